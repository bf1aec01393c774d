/*
 * Gives Java code access to a native camera object and passes frame and screen dimensions to it
 * through VDARSDKEngineJNI.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARCamera {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCamera(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCamera obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCamera(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCameraDeviceFrameSize(long width, long height) {
    VDARSDKEngineJNI.VDARCamera_setCameraDeviceFrameSize(swigCPtr, this, width, height);
  }

  public void setScreenSize(long width, long height) {
    VDARSDKEngineJNI.VDARCamera_setScreenSize(swigCPtr, this, width, height);
  }

  /**
   * Wraps the returned address without ownership, so delete and finalize only drop the address and
   * never free the native camera; each call makes a new wrapper.
   */
  public static VDARCamera get() {
    return new VDARCamera(VDARSDKEngineJNI.VDARCamera_get(), false);
  }

}
