/*
 * Java proxy for a native sensor controller. It keeps its own native pointer, passes it with
 * itself to each JNI call, and frees the native object when it owns it.
 */
package com.ixtanix.android.vdarsdk.jni;

public class AbstractSensorController extends VDARObject {
  private long swigCPtr;

  protected AbstractSensorController(long cPtr, boolean cMemoryOwn) {
    // VDARObject receives the upcast pointer, while swigCPtr keeps this class's own pointer for
    // its calls.
    super(VDARSDKEngineJNI.AbstractSensorController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AbstractSensorController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object at most once, clearing ownership first, then lets VDARObject release
   * its part.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_AbstractSensorController(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public boolean startProcessing() {
    return VDARSDKEngineJNI.AbstractSensorController_startProcessing(swigCPtr, this);
  }

  public boolean stopProcessing() {
    return VDARSDKEngineJNI.AbstractSensorController_stopProcessing(swigCPtr, this);
  }

  public void setBlockStarting(boolean block) {
    VDARSDKEngineJNI.AbstractSensorController_setBlockStarting(swigCPtr, this, block);
  }

}
