/*
 * Native callback that Java code can subclass. The public constructor connects the native director
 * to this object, and run picks a plain or explicit native call depending on the runtime class.
 */
package com.ixtanix.android.vdarsdk.jni;

public class JournalCallbackJava extends VDARObject {
  private long swigCPtr;

  protected JournalCallbackJava(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.JournalCallbackJava_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JournalCallbackJava obj) {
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
        VDARSDKEngineJNI.delete_JournalCallbackJava(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Hands the native director to native code, which then keeps this object alive.
   */
  public void swigReleaseOwnership() {
    // The flag is cleared first so that delete will not free the native object native code now
    // holds.
    swigCMemOwn = false;
    VDARSDKEngineJNI.JournalCallbackJava_change_ownership(this, swigCPtr, false);
  }

  public void run(String eventParameters) {
    // Only the exact base class uses the virtual call. A subclass calling super.run uses the
    // explicit base form, so it does not loop back into its own override.
    if (getClass() == JournalCallbackJava.class) VDARSDKEngineJNI.JournalCallbackJava_run(swigCPtr, this, eventParameters); else VDARSDKEngineJNI.JournalCallbackJava_runSwigExplicitJournalCallbackJava(swigCPtr, this, eventParameters);
  }

  public JournalCallbackJava() {
    this(VDARSDKEngineJNI.new_JournalCallbackJava(), true);
    // The director is connected only after the native object exists and swigCPtr is set.
    VDARSDKEngineJNI.JournalCallbackJava_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
