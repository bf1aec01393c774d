/*
 * Wraps a native growable list of strings through the address in swigCPtr; size, capacity, element
 * access and appends all go through VDARSDKEngineJNI. Iterable is implemented raw, so a for-each
 * loop over it sees Object values even though StringVectorIterator delivers Strings underneath.
 * The public constructor creates an empty native list and owns it.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StringVector implements Iterable {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free and zeroes the address, so a later finalize finds
   * nothing to release.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector() {
    this(VDARSDKEngineJNI.new_StringVector(), true);
  }

  public long size() {
    return VDARSDKEngineJNI.StringVector_size(swigCPtr, this);
  }

  public long capacity() {
    return VDARSDKEngineJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    VDARSDKEngineJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return VDARSDKEngineJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VDARSDKEngineJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    VDARSDKEngineJNI.StringVector_add(swigCPtr, this, x);
  }

  /**
   * Each call returns a new iterator wrapper that owns the native address returned for it.
   */
  public StringVectorIterator iterator() {
    return new StringVectorIterator(VDARSDKEngineJNI.StringVector_iterator(swigCPtr, this), true);
  }

  public String get(int i) {
    return VDARSDKEngineJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    VDARSDKEngineJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
