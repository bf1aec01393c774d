/*
 * Walks a StringBoolUnorderedMap on the native side: hasNext, next and remove each forward to
 * VDARSDKEngineJNI with the iterator's own native address. Each next call wraps the returned pair
 * in a new owning StringBoolUnorderedMapIteratorElement, so every element is freed separately from
 * the iterator, by its own delete or finalize.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Iterator;

public class StringBoolUnorderedMapIterator implements Iterator<StringBoolUnorderedMapIteratorElement> {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringBoolUnorderedMapIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringBoolUnorderedMapIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringBoolUnorderedMapIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Builds an iterator over map that this wrapper owns; getCPtr passes a null map as address zero.
   */
  public StringBoolUnorderedMapIterator(StringBoolUnorderedMap map) {
    this(VDARSDKEngineJNI.new_StringBoolUnorderedMapIterator(StringBoolUnorderedMap.getCPtr(map), map), true);
  }

  public boolean hasNext() {
    return VDARSDKEngineJNI.StringBoolUnorderedMapIterator_hasNext(swigCPtr, this);
  }

  public void remove() {
    VDARSDKEngineJNI.StringBoolUnorderedMapIterator_remove(swigCPtr, this);
  }

  public StringBoolUnorderedMapIteratorElement next() {
    return new StringBoolUnorderedMapIteratorElement(VDARSDKEngineJNI.StringBoolUnorderedMapIterator_next(swigCPtr, this), true);
  }

}
