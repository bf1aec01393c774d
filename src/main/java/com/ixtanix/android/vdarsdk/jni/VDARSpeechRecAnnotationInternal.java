/*
 * Java handle on a native speech-recognition annotation: the methods pass readiness, loudness
 * changes in decibels and recognized text to native code. delete frees through its own native
 * call, then clears the shared flag, so VDARAnnotationInternal's delete only zeroes its pointer.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARSpeechRecAnnotationInternal extends VDARAnnotationInternal {
  private long swigCPtr;

  protected VDARSpeechRecAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARSpeechRecAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARSpeechRecAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARSpeechRecAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void prepared() {
    VDARSDKEngineJNI.VDARSpeechRecAnnotationInternal_prepared(swigCPtr, this);
  }

  public void rmsChanged(float rmsdB) {
    VDARSDKEngineJNI.VDARSpeechRecAnnotationInternal_rmsChanged(swigCPtr, this, rmsdB);
  }

  public void recognizedText(String text) {
    VDARSDKEngineJNI.VDARSpeechRecAnnotationInternal_recognizedText(swigCPtr, this, text);
  }

}
