/*
 * Wraps a native vector of recognized codes for Java: the wrapper keeps the native address and a
 * flag saying whether it owns that memory, and iterator() opens a native iterator over the vector.
 * delete frees the vector only when owned, then zeroes the address, so a second call does nothing.
 */
package com.ixtanix.android.vdarsdk.jni;

/**
 * Implements raw Iterable, so for-each yields Object and each item must be cast to VDARCodeImpl.
 */
public class VDARCodeImplVector implements Iterable {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCodeImplVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCodeImplVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCodeImplVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call creates a new iterator wrapper that owns its native iterator, and that wrapper's own
   * delete or finalize frees it.
   */
  public VDARCodeImplVectorIterator iterator() {
    return new VDARCodeImplVectorIterator(VDARSDKEngineJNI.VDARCodeImplVector_iterator(swigCPtr, this), true);
  }

}
