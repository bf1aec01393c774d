/*
 * Wraps the native sensor controller, which getInstance returns as a non-owning wrapper, so delete
 * only clears the pointer. Callers start, stop and clear processing through it, each call
 * reporting success as a boolean. Callers also ask it for the controller of one sensor kind, which
 * is sent as the SensorType's integer value.
 */
package com.ixtanix.android.vdarsdk.jni;

public class SensorController extends VDARObject {
  private long swigCPtr;

  protected SensorController(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.SensorController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SensorController obj) {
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
        VDARSDKEngineJNI.delete_SensorController(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static SensorController getInstance() {
    long cPtr = VDARSDKEngineJNI.SensorController_getInstance();
    // Zero from the native side means no controller exists and yields null.
    return (cPtr == 0) ? null : new SensorController(cPtr, false);
  }

  public void setAutosave(boolean autosave) {
    VDARSDKEngineJNI.SensorController_setAutosave(swigCPtr, this, autosave);
  }

  public void ensureRoomForSensors(long nbSensors) {
    VDARSDKEngineJNI.SensorController_ensureRoomForSensors(swigCPtr, this, nbSensors);
  }

  public boolean startProcessing(boolean backgroundMode) {
    return VDARSDKEngineJNI.SensorController_startProcessing(swigCPtr, this, backgroundMode);
  }

  public boolean stopProcessing(boolean backgroundMode) {
    return VDARSDKEngineJNI.SensorController_stopProcessing(swigCPtr, this, backgroundMode);
  }

  public boolean clearProcessing() {
    return VDARSDKEngineJNI.SensorController_clearProcessing(swigCPtr, this);
  }

  public AbstractSensorController getControllerForSensorType(Sensor.SensorType sType) {
    long cPtr = VDARSDKEngineJNI.SensorController_getControllerForSensorType(swigCPtr, this, sType.swigValue());
    // Returns null when the native side has no controller for that kind; the result is non-owning,
    // so deleting it leaves the native controller alone.
    return (cPtr == 0) ? null : new AbstractSensorController(cPtr, false);
  }

}
