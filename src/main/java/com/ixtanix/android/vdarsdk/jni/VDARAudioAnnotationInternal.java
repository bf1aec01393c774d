/*
 * Audio annotation proxy under VDARAnnotationInternal, adding a prepared notification that is
 * forwarded to native code.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARAudioAnnotationInternal extends VDARAnnotationInternal {
  private long swigCPtr;

  protected VDARAudioAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARAudioAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARAudioAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARAudioAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Forwards the call with no arguments; nothing is returned.
   */
  public void prepared() {
    VDARSDKEngineJNI.VDARAudioAnnotationInternal_prepared(swigCPtr, this);
  }

}
