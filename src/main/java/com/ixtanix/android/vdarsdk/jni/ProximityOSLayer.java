/*
 * Base proxy for a native proximity layer; it keeps its own pointer and passes the upcast one to
 * VDARObject.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ProximityOSLayer extends VDARObject {
  private long swigCPtr;

  protected ProximityOSLayer(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.ProximityOSLayer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProximityOSLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees this level's native object only when owned, then lets VDARObject release its part;
   * repeated calls free nothing more here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_ProximityOSLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

}
