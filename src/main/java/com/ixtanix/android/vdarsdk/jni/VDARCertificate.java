/*
 * Wraps a native certificate and exposes its rights record as a VDARCertificateRights wrapper.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARCertificate {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCertificate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCertificate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCertificate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A zero address becomes null. Otherwise the rights wrapper does not own its memory, so deleting
   * it never frees the rights, and it holds no reference that keeps this certificate reachable.
   */
  public VDARCertificateRights getRights() {
    long cPtr = VDARSDKEngineJNI.VDARCertificate_rights_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VDARCertificateRights(cPtr, false);
  }

  public VDARCertificate() {
    this(VDARSDKEngineJNI.new_VDARCertificate(), true);
  }

}
