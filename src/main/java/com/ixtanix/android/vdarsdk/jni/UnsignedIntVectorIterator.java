/*
 * Iterates an UnsignedIntVector natively, holding its own native iterator address and ownership
 * flag. next_cpp returns each value as a primitive long, and next wraps it for the raw Iterator
 * interface, so a value of 7 comes back from next as a boxed Long.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Iterator;

public class UnsignedIntVectorIterator implements Iterator {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected UnsignedIntVectorIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UnsignedIntVectorIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_UnsignedIntVectorIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Object next() { return next_cpp(); }

  /**
   * Creates a native iterator over vector and owns it; delete or finalize frees it.
   */
  public UnsignedIntVectorIterator(UnsignedIntVector vector) {
    this(VDARSDKEngineJNI.new_UnsignedIntVectorIterator(UnsignedIntVector.getCPtr(vector), vector), true);
  }

  public boolean hasNext() {
    return VDARSDKEngineJNI.UnsignedIntVectorIterator_hasNext(swigCPtr, this);
  }

  public void remove() {
    VDARSDKEngineJNI.UnsignedIntVectorIterator_remove(swigCPtr, this);
  }

  public long next_cpp() {
    return VDARSDKEngineJNI.UnsignedIntVectorIterator_next_cpp(swigCPtr, this);
  }

}
