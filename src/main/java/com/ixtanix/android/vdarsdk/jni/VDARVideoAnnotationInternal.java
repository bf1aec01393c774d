/*
 * Java handle on a native video annotation that reports readiness to native code. delete frees
 * through its own native call and clears the shared flag before the parent's delete runs.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARVideoAnnotationInternal extends VDARAnnotationInternal {
  private long swigCPtr;

  protected VDARVideoAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARVideoAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARVideoAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARVideoAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void prepared() {
    VDARSDKEngineJNI.VDARVideoAnnotationInternal_prepared(swigCPtr, this);
  }

}
