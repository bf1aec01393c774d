/*
 * Proxy for a native event. It does not extend VDARObject, so it keeps its own ownership flag.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Event {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Event(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Event obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Only an owning proxy frees the native event, and only once; the pointer is then cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_Event(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A touch event: the touch point, its previous point and the size of the touched view.
   */
  public Event(EventType type, float x, float y, float previousX, float previousY, float viewWidth, float viewHeight) {
    // The new native event is owned, so delete or finalization frees it.
    this(VDARSDKEngineJNI.new_Event__SWIG_2(type.swigValue(), x, y, previousX, previousY, viewWidth, viewHeight), true);
  }

  /**
   * Builds an event from a type and one long parameter; like the touch form, this proxy owns the
   * result.
   */
  public Event(EventType type, long param) {
    // type must not be null, because its swigValue is read.
    this(VDARSDKEngineJNI.new_Event__SWIG_1(type.swigValue(), param), true);
  }

}
