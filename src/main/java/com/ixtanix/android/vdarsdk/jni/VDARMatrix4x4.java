/*
 * Java handle on a native 4x4 matrix. It has no public constructor, so wrappers come only from
 * code in this package. delete frees the matrix only when the wrapper owns it, and a second call
 * does nothing.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARMatrix4x4 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARMatrix4x4(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARMatrix4x4 obj) {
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
        VDARSDKEngineJNI.delete_VDARMatrix4x4(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
