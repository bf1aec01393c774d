/*
 * Iterates a StringVector through its own native iterator, advancing through VDARSDKEngineJNI.
 * next meets the raw Iterator contract by returning the String from next_cpp as an Object, while
 * next_cpp gives typed access without a cast.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Iterator;

public class StringVectorIterator implements Iterator {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringVectorIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVectorIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringVectorIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Object next() { return next_cpp(); }

  /**
   * Owns the native iterator it creates over vector; a null vector is passed as address zero.
   */
  public StringVectorIterator(StringVector vector) {
    this(VDARSDKEngineJNI.new_StringVectorIterator(StringVector.getCPtr(vector), vector), true);
  }

  public boolean hasNext() {
    return VDARSDKEngineJNI.StringVectorIterator_hasNext(swigCPtr, this);
  }

  public void remove() {
    VDARSDKEngineJNI.StringVectorIterator_remove(swigCPtr, this);
  }

  public String next_cpp() {
    return VDARSDKEngineJNI.StringVectorIterator_next_cpp(swigCPtr, this);
  }

}
