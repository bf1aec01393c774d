/*
 * Proxy for the native rendering engine instance. getInstance wraps it, and the methods render a
 * frame at a time value, post events, add callbacks, toggle debug display and unload rendering
 * data.
 */
package com.ixtanix.android.vdarsdk.jni;

public class RenderingEngine extends VDARObject {
  private long swigCPtr;

  protected RenderingEngine(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.RenderingEngine_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RenderingEngine obj) {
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
        VDARSDKEngineJNI.delete_RenderingEngine(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setDisplayDebugMode(boolean debug) {
    VDARSDKEngineJNI.RenderingEngine_setDisplayDebugMode(swigCPtr, this, debug);
  }

  public void unloadRenderingData() {
    VDARSDKEngineJNI.RenderingEngine_unloadRenderingData(swigCPtr, this);
  }

  public void render(double time) {
    VDARSDKEngineJNI.RenderingEngine_render(swigCPtr, this, time);
  }

  /**
   * A null event is passed as pointer 0, since Event.getCPtr returns 0 for null.
   */
  public void postEvent(Event e) {
    VDARSDKEngineJNI.RenderingEngine_postEvent(swigCPtr, this, Event.getCPtr(e), e);
  }

  /**
   * A null callback is passed as pointer 0 through RenderingCallbackJava.getCPtr.
   */
  public void addRenderingCallback(RenderingCallbackJava callback) {
    VDARSDKEngineJNI.RenderingEngine_addRenderingCallback(swigCPtr, this, RenderingCallbackJava.getCPtr(callback), callback);
  }

  public static RenderingEngine getInstance() {
    long cPtr = VDARSDKEngineJNI.RenderingEngine_getInstance();
    // Each call builds a new non-owning wrapper, so deleting or collecting it never frees the
    // engine; a zero pointer gives null.
    return (cPtr == 0) ? null : new RenderingEngine(cPtr, false);
  }

}
