/*
 * Holds a width, height and depth in a native struct that every getter and setter reads or writes
 * directly. The public constructors create and own that struct, so delete or finalization frees
 * it. Wrappers built with a false flag, such as those SceneNode returns, only drop the pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

/**
 * A simple 3D size structure (with float precision)
 */
public class Size {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Size(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Size obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Resetting ownership before the native delete keeps the finalizer from freeing the struct
        // a second time.
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_Size(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setWidth(float value) {
    VDARSDKEngineJNI.Size_width_set(swigCPtr, this, value);
  }

  public float getWidth() {
    return VDARSDKEngineJNI.Size_width_get(swigCPtr, this);
  }

  public void setHeight(float value) {
    VDARSDKEngineJNI.Size_height_set(swigCPtr, this, value);
  }

  public float getHeight() {
    return VDARSDKEngineJNI.Size_height_get(swigCPtr, this);
  }

  public void setDepth(float value) {
    VDARSDKEngineJNI.Size_depth_set(swigCPtr, this, value);
  }

  public float getDepth() {
    return VDARSDKEngineJNI.Size_depth_get(swigCPtr, this);
  }

  public Size() {
    this(VDARSDKEngineJNI.new_Size__SWIG_0(), true);
  }

  public Size(float w, float h, float d) {
    this(VDARSDKEngineJNI.new_Size__SWIG_1(w, h, d), true);
  }

  public Size(float w, float h) {
    // Only width and height are passed; the depth is left to the native constructor.
    this(VDARSDKEngineJNI.new_Size__SWIG_2(w, h), true);
  }

  public boolean isZero() {
    return VDARSDKEngineJNI.Size_isZero(swigCPtr, this);
  }

}
