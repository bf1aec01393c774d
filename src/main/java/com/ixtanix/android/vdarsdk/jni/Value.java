/*
 * Java handle on a native value with no accessors here: it only carries the address between native
 * calls and frees it on delete when owned.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Value {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Value(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Value obj) {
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
        VDARSDKEngineJNI.delete_Value(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

}
