/*
 * Middle layer between VDARJavaPoseFilter and VDARObject: it keeps the filter-typed address and
 * hands the parent its base-typed address. When owned, delete frees through the filter's native
 * call, then clears the flag, so VDARObject's delete only zeroes its pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARPoseFilter extends VDARObject {
  private long swigCPtr;

  protected VDARPoseFilter(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARPoseFilter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARPoseFilter obj) {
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
        VDARSDKEngineJNI.delete_VDARPoseFilter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

}
