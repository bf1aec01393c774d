/*
 * Read-only view of a native point; each getter crosses JNI on every call, so nothing is cached in
 * Java.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Point {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * A borrowed proxy only drops its pointer; an owning one also frees the native point.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public float getX() {
    return VDARSDKEngineJNI.Point_x_get(swigCPtr, this);
  }

  public float getY() {
    return VDARSDKEngineJNI.Point_y_get(swigCPtr, this);
  }

}
