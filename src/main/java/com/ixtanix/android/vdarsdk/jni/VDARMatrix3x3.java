/*
 * Java handle on a native 3x3 matrix: the public constructor creates an owned matrix,
 * setFromRowMajorArray fills it from floats, and delete frees it only when owned.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARMatrix3x3 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARMatrix3x3(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public VDARMatrix3x3() {
    this(VDARSDKEngineJNI.new_VDARMatrix3x3__SWIG_0(), true);
  }

  protected static long getCPtr(VDARMatrix3x3 obj) {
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
        VDARSDKEngineJNI.delete_VDARMatrix3x3(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Row-major order means values[1] is the first row's second entry; the array length is not
   * checked on this side.
   */
  public void setFromRowMajorArray(float[] values) {
    VDARSDKEngineJNI.VDARMatrix3x3_setFromRowMajorArray(swigCPtr, this, values);
  }

}
