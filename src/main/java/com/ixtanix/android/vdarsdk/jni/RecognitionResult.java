/*
 * Proxy for a native recognition result with no accessors. It has its own ownership flag, so
 * delete frees the native object only when this proxy owns it, and only once.
 */
package com.ixtanix.android.vdarsdk.jni;

public class RecognitionResult {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected RecognitionResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionResult obj) {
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
        VDARSDKEngineJNI.delete_RecognitionResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
