/*
 * Java handle on the native vision controller. getInstance wraps the native instance without
 * owning it, and the methods pass camera frames, orientation, engine locking and code-recognition
 * settings to native code. recognizeCodes returns an owned vector, and its iterator yields owned
 * codes, so the caller frees both. delete on a wrapper it does not own only zeroes the pointers
 * through each layer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VisionSensorController extends AbstractSensorController {
  private long swigCPtr;

  protected VisionSensorController(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VisionSensorController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VisionSensorController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VisionSensorController(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static VisionSensorController getInstance() {
    long cPtr = VDARSDKEngineJNI.VisionSensorController_getInstance();
    // The wrapper is not owned, so deleting it leaves the native controller alive; an address of 0
    // from native code gives null.
    return (cPtr == 0) ? null : new VisionSensorController(cPtr, false);
  }

  public VDARPoseAggregator getPoseAggregator() {
    long cPtr = VDARSDKEngineJNI.VisionSensorController_getPoseAggregator(swigCPtr, this);
    // The aggregator belongs to the controller, so this wrapper never frees it; an address of 0
    // gives null.
    return (cPtr == 0) ? null : new VDARPoseAggregator(cPtr, false);
  }

  public void processNewFrame(VDARImage frame, double timestamp, RecognitionResult result) {
    // A null frame or result reaches native code as address 0.
    VDARSDKEngineJNI.VisionSensorController_processNewFrame(swigCPtr, this, VDARImage.getCPtr(frame), frame, timestamp, RecognitionResult.getCPtr(result), result);
  }

  public void setDeviceOrientation(VDARDeviceOrientation orientation) {
    // orientation must not be null, because its swigValue is read.
    VDARSDKEngineJNI.VisionSensorController_setDeviceOrientation(swigCPtr, this, orientation.swigValue());
  }

  public void lockEngine() {
    VDARSDKEngineJNI.VisionSensorController_lockEngine(swigCPtr, this);
  }

  public void unlockEngine() {
    VDARSDKEngineJNI.VisionSensorController_unlockEngine(swigCPtr, this);
  }

  public long getNbModelsInDB() {
    return VDARSDKEngineJNI.VisionSensorController_getNbModelsInDB(swigCPtr, this);
  }

  public void setCodeRecognitionState(boolean enabled) {
    VDARSDKEngineJNI.VisionSensorController_setCodeRecognitionState(swigCPtr, this, enabled);
  }

  /**
   * codeTypes is a mask of VDARCodeType values.
   */
  public void setRecognizableCode(int codeTypes) {
    VDARSDKEngineJNI.VisionSensorController_setRecognizableCode__SWIG_0(swigCPtr, this, codeTypes);
  }

  public VDARCodeImplVector recognizeCodes() {
    long cPtr = VDARSDKEngineJNI.VisionSensorController_recognizeCodes(swigCPtr, this);
    // The caller owns the returned vector and deletes it.
    return (cPtr == 0) ? null : new VDARCodeImplVector(cPtr, true);
  }

}
