/*
 * Wraps a native list of unsigned integers through the address in swigCPtr, forwarding sizing,
 * access and appends to VDARSDKEngineJNI. Element values travel as Java long because Java int has
 * no unsigned form, while indexes for get and set are int. The raw Iterable hands out
 * UnsignedIntVectorIterator, whose next boxes each value.
 */
package com.ixtanix.android.vdarsdk.jni;

public class UnsignedIntVector implements Iterable {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected UnsignedIntVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UnsignedIntVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Only an owning wrapper frees the native list; either way the address drops to zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_UnsignedIntVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UnsignedIntVector() {
    this(VDARSDKEngineJNI.new_UnsignedIntVector(), true);
  }

  public long size() {
    return VDARSDKEngineJNI.UnsignedIntVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VDARSDKEngineJNI.UnsignedIntVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VDARSDKEngineJNI.UnsignedIntVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VDARSDKEngineJNI.UnsignedIntVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VDARSDKEngineJNI.UnsignedIntVector_clear(swigCPtr, this);
  }

  /**
   * Takes a long so that values above Integer.MAX_VALUE, such as 3000000000, can be passed in.
   */
  public void add(long x) {
    VDARSDKEngineJNI.UnsignedIntVector_add(swigCPtr, this, x);
  }

  public UnsignedIntVectorIterator iterator() {
    return new UnsignedIntVectorIterator(VDARSDKEngineJNI.UnsignedIntVector_iterator(swigCPtr, this), true);
  }

  public long get(int i) {
    return VDARSDKEngineJNI.UnsignedIntVector_get(swigCPtr, this, i);
  }

  public void set(int i, long val) {
    VDARSDKEngineJNI.UnsignedIntVector_set(swigCPtr, this, i, val);
  }

}
