/*
 * Reads boolean permission flags from a native certificate rights record. Each getter asks
 * VDARSDKEngineJNI for one field on every call, so the values reflect the native record at that
 * moment. Wrappers from VDARCertificate.getRights do not own the record, while the public
 * constructor creates a standalone one and owns it.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARCertificateRights {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCertificateRights(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCertificateRights obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * When the wrapper does not own the record, as with getRights results, this only zeroes the
   * address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCertificateRights(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean getInsertNewModel() {
    return VDARSDKEngineJNI.VDARCertificateRights_insertNewModel_get(swigCPtr, this);
  }

  public boolean getRemoteModelFetch() {
    return VDARSDKEngineJNI.VDARCertificateRights_remoteModelFetch_get(swigCPtr, this);
  }

  public boolean getSendVisualClickNotifications() {
    return VDARSDKEngineJNI.VDARCertificateRights_sendVisualClickNotifications_get(swigCPtr, this);
  }

  public boolean getSendAppInstallationNotifications() {
    return VDARSDKEngineJNI.VDARCertificateRights_sendAppInstallationNotifications_get(swigCPtr, this);
  }

  public boolean getCustomServer() {
    return VDARSDKEngineJNI.VDARCertificateRights_customServer_get(swigCPtr, this);
  }

  public boolean getImageRecognition() {
    return VDARSDKEngineJNI.VDARCertificateRights_imageRecognition_get(swigCPtr, this);
  }

  public boolean getAnnotationJSRendering() {
    return VDARSDKEngineJNI.VDARCertificateRights_annotationJSRendering_get(swigCPtr, this);
  }

  /**
   * The standalone record is freed by delete or finalize.
   */
  public VDARCertificateRights() {
    this(VDARSDKEngineJNI.new_VDARCertificateRights(), true);
  }

}
