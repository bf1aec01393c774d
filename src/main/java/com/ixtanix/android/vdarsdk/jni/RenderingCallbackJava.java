/*
 * Native rendering callback that Java code can subclass. The public constructor connects the
 * native director to this object, and run chooses a plain or explicit native call by runtime
 * class.
 */
package com.ixtanix.android.vdarsdk.jni;

public class RenderingCallbackJava extends VDARObject {
  private long swigCPtr;

  protected RenderingCallbackJava(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.RenderingCallbackJava_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RenderingCallbackJava obj) {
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
        VDARSDKEngineJNI.delete_RenderingCallbackJava(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Hands the native director to native code, which then keeps this object alive.
   */
  public void swigReleaseOwnership() {
    // Ownership is cleared in Java before the native side takes it, so delete will not free it.
    swigCMemOwn = false;
    VDARSDKEngineJNI.RenderingCallbackJava_change_ownership(this, swigCPtr, false);
  }

  /**
   * state must not be null, since its swigValue is read.
   */
  public void run(RenderingState state, long width, long height) {
    // A subclass goes through the explicit base call, so the virtual run does not dispatch back
    // into its override.
    if (getClass() == RenderingCallbackJava.class) VDARSDKEngineJNI.RenderingCallbackJava_run(swigCPtr, this, state.swigValue(), width, height); else VDARSDKEngineJNI.RenderingCallbackJava_runSwigExplicitRenderingCallbackJava(swigCPtr, this, state.swigValue(), width, height);
  }

  public RenderingCallbackJava() {
    this(VDARSDKEngineJNI.new_RenderingCallbackJava(), true);
    // The director is connected after the native callback exists and swigCPtr is set; the
    // ownership passed is true.
    VDARSDKEngineJNI.RenderingCallbackJava_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
