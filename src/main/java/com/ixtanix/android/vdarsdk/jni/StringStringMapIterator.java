/*
 * Steps through a StringStringMap natively. The iterator keeps its own native address and
 * ownership flag, separate from the map's, and hasNext, next and remove act on that address
 * through VDARSDKEngineJNI.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Iterator;

public class StringStringMapIterator implements Iterator<StringStringMapIteratorElement> {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringStringMapIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringStringMapIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringStringMapIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringStringMapIterator(StringStringMap map) {
    this(VDARSDKEngineJNI.new_StringStringMapIterator(StringStringMap.getCPtr(map), map), true);
  }

  public boolean hasNext() {
    return VDARSDKEngineJNI.StringStringMapIterator_hasNext(swigCPtr, this);
  }

  public void remove() {
    VDARSDKEngineJNI.StringStringMapIterator_remove(swigCPtr, this);
  }

  /**
   * Each call allocates a new owned element, so a loop over n entries leaves n native pairs
   * waiting on delete or finalize.
   */
  public StringStringMapIteratorElement next() {
    return new StringStringMapIteratorElement(VDARSDKEngineJNI.StringStringMapIterator_next(swigCPtr, this), true);
  }

}
