/*
 * Proxy for a native image texture that accepts a 3x3 transform. Subclasses such as file and
 * camera textures pass their upcast pointers into it.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ImageTexture extends VDARObject {
  private long swigCPtr;

  protected ImageTexture(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.ImageTexture_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ImageTexture obj) {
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
        VDARSDKEngineJNI.delete_ImageTexture(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The matrix travels both as its native pointer and as the Java object.
   */
  public void setTextureTransform(VDARMatrix3x3 transform) {
    VDARSDKEngineJNI.ImageTexture_setTextureTransform(swigCPtr, this, VDARMatrix3x3.getCPtr(transform), transform);
  }

}
