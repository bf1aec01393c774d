/*
 * Wraps a native string-to-boolean map reached through the address in swigCPtr, and every method
 * forwards to VDARSDKEngineJNI with that address and this wrapper. The public constructors create
 * a native map and own it, and delete or finalize frees it. Iteration goes through
 * StringBoolUnorderedMapIterator, whose next yields StringBoolUnorderedMapIteratorElement pairs,
 * so the map can drive a for-each loop.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StringBoolUnorderedMap implements Iterable<StringBoolUnorderedMapIteratorElement> {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringBoolUnorderedMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Turns a null wrapper into address zero instead of dereferencing it.
   */
  protected static long getCPtr(StringBoolUnorderedMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Repeat calls do nothing: the owner flag is cleared before the native free and the address is
   * zeroed, so a finalize after an explicit delete does not free the map again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringBoolUnorderedMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringBoolUnorderedMap() {
    this(VDARSDKEngineJNI.new_StringBoolUnorderedMap__SWIG_0(), true);
  }

  public StringBoolUnorderedMap(StringBoolUnorderedMap other) {
    // The new wrapper owns the pointer returned for the copy, whatever the ownership flag of other
    // is.
    this(VDARSDKEngineJNI.new_StringBoolUnorderedMap__SWIG_1(getCPtr(other), other), true);
  }

  public long size() {
    return VDARSDKEngineJNI.StringBoolUnorderedMap_size(swigCPtr, this);
  }

  public boolean empty() {
    return VDARSDKEngineJNI.StringBoolUnorderedMap_empty(swigCPtr, this);
  }

  public void clear() {
    VDARSDKEngineJNI.StringBoolUnorderedMap_clear(swigCPtr, this);
  }

  public StringBoolUnorderedMapIterator iterator() {
    return new StringBoolUnorderedMapIterator(VDARSDKEngineJNI.StringBoolUnorderedMap_iterator(swigCPtr, this), true);
  }

  public boolean get(String key) {
    return VDARSDKEngineJNI.StringBoolUnorderedMap_get(swigCPtr, this, key);
  }

  public void set(String key, boolean x) {
    VDARSDKEngineJNI.StringBoolUnorderedMap_set(swigCPtr, this, key, x);
  }

  public void del(String key) {
    VDARSDKEngineJNI.StringBoolUnorderedMap_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return VDARSDKEngineJNI.StringBoolUnorderedMap_has_key(swigCPtr, this, key);
  }

}
