/*
 * Proxy for a native texture loaded from an image file path, with a mipmap flag. It sits under
 * ImageTexture, which receives the upcast pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ImageFileTexture extends ImageTexture {
  private long swigCPtr;

  protected ImageFileTexture(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.ImageFileTexture_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ImageFileTexture obj) {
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
        VDARSDKEngineJNI.delete_ImageFileTexture(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ImageFileTexture(String path, boolean mipmap) {
    // The new native texture is owned by this proxy. delete frees it, then runs the ImageTexture
    // delete.
    this(VDARSDKEngineJNI.new_ImageFileTexture(path, mipmap), true);
  }

}
