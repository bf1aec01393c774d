/*
 * Proxy for a native journal on which Java callbacks are registered by event ID.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Journal extends VDARObject {
  private long swigCPtr;

  protected Journal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.Journal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Journal obj) {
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
        VDARSDKEngineJNI.delete_Journal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A null callback is passed as pointer 0, since JournalCallbackJava.getCPtr returns 0 for null.
   */
  public void addJournalCallback(int eventID, JournalCallbackJava callback) {
    VDARSDKEngineJNI.Journal_addJournalCallback(swigCPtr, this, eventID, JournalCallbackJava.getCPtr(callback), callback);
  }

}
