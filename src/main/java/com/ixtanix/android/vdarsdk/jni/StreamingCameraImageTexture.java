/*
 * Proxy for a native camera-streaming texture under ImageTexture, which receives the upcast
 * pointer and handles the transform.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StreamingCameraImageTexture extends ImageTexture {
  private long swigCPtr;

  protected StreamingCameraImageTexture(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.StreamingCameraImageTexture_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StreamingCameraImageTexture obj) {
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
        VDARSDKEngineJNI.delete_StreamingCameraImageTexture(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public StreamingCameraImageTexture() {
    // The new native texture is owned by this proxy; delete frees it and then runs the
    // ImageTexture delete.
    this(VDARSDKEngineJNI.new_StreamingCameraImageTexture(), true);
  }

}
