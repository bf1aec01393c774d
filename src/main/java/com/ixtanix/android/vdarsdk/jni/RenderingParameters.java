/*
 * Proxy for native rendering parameters with no accessors. It keeps its own ownership flag, and
 * delete frees an owned native object only once.
 */
package com.ixtanix.android.vdarsdk.jni;

public class RenderingParameters {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected RenderingParameters(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RenderingParameters obj) {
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
        VDARSDKEngineJNI.delete_RenderingParameters(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
