/*
 * Java handle on a native speech-synthesis annotation that passes readiness to native code. delete
 * frees through its own native call and clears the shared flag before the parent zeroes its
 * pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARSpeechSynthAnnotationInternal extends VDARAnnotationInternal {
  private long swigCPtr;

  protected VDARSpeechSynthAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARSpeechSynthAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARSpeechSynthAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARSpeechSynthAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void prepared() {
    VDARSDKEngineJNI.VDARSpeechSynthAnnotationInternal_prepared(swigCPtr, this);
  }

}
