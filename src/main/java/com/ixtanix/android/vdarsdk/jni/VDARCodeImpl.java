/*
 * Proxy for a native code result that exposes its data string, its type and a special-code flag.
 * It keeps its own ownership flag.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARCodeImpl {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCodeImpl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCodeImpl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when owned, and only once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCodeImpl(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getCodeData() {
    return VDARSDKEngineJNI.VDARCodeImpl_getCodeData(swigCPtr, this);
  }

  public com.ixtanix.android.vdarsdk.VDARCodeType getCodeType() {
    // The native integer is mapped through VDARCodeType.swigToEnum, which is outside the jni
    // package.
    return com.ixtanix.android.vdarsdk.VDARCodeType.swigToEnum(VDARSDKEngineJNI.VDARCodeImpl_getCodeType(swigCPtr, this));
  }

  public boolean isSpecialCode() {
    return VDARSDKEngineJNI.VDARCodeImpl_isSpecialCode(swigCPtr, this);
  }

}
