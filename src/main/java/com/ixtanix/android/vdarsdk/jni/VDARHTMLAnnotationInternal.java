/*
 * Java handle on a native HTML annotation: it sends JavaScript to be evaluated and reads the model
 * path through native calls. delete frees the object through the HTML-specific native call, clears
 * the ownership flag it shares with the parent, and then lets the parent zero its own pointer
 * without freeing a second time.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARHTMLAnnotationInternal extends VDARAnnotationInternal {
  private long swigCPtr;

  protected VDARHTMLAnnotationInternal(long cPtr, boolean cMemoryOwn) {
    // The parent receives the address cast to its base type, which can differ from cPtr, so each
    // class in the chain keeps its own pointer.
    super(VDARSDKEngineJNI.VDARHTMLAnnotationInternal_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARHTMLAnnotationInternal obj) {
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
        VDARSDKEngineJNI.delete_VDARHTMLAnnotationInternal(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void evalAnnotationJS(String js) {
    VDARSDKEngineJNI.VDARHTMLAnnotationInternal_evalAnnotationJS(swigCPtr, this, js);
  }

  public String getModelPath() {
    return VDARSDKEngineJNI.VDARHTMLAnnotationInternal_getModelPath(swigCPtr, this);
  }

}
