/*
 * Proxy for a native annotation scene node. SceneNode receives the upcast pointer, and stop
 * forwards to native code.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARAnnotationInternal extends SceneNode {
  private long swigCPtr;

  protected VDARAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Returns the native boolean result of stopping this annotation.
   */
  public boolean stop() {
    return VDARSDKEngineJNI.VDARAnnotationInternal_stop(swigCPtr, this);
  }

}
