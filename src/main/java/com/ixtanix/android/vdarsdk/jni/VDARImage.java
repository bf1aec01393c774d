/*
 * Java handle on a native image. The public constructor creates and owns an image of the given
 * size, width and height read that size back, and setData or setDataNormalArray pass pixel bytes
 * from a direct ByteBuffer or from a plain array. tryLock reports whether the native lock was
 * taken, and unlock goes to the same native image.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARImage {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARImage(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARImage obj) {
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
        VDARSDKEngineJNI.delete_VDARImage(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The new image is owned, so delete or finalize frees it.
   */
  public VDARImage(long width, long height) {
    this(VDARSDKEngineJNI.new_VDARImage__SWIG_1(width, height), true);
  }

  public void unlock() {
    VDARSDKEngineJNI.VDARImage_unlock(swigCPtr, this);
  }

  public boolean tryLock() {
    return VDARSDKEngineJNI.VDARImage_tryLock(swigCPtr, this);
  }

  public long width() {
    return VDARSDKEngineJNI.VDARImage_width(swigCPtr, this);
  }

  public long height() {
    return VDARSDKEngineJNI.VDARImage_height(swigCPtr, this);
  }

  public void setData(java.nio.ByteBuffer data) {
    VDARSDKEngineJNI.VDARImage_setData__SWIG_1(swigCPtr, this, data);
  }

  public void setDataNormalArray(byte[] data) {
    VDARSDKEngineJNI.VDARImage_setDataNormalArray__SWIG_1(swigCPtr, this, data);
  }

}
