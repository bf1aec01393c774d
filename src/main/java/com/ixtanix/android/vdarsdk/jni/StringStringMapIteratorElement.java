/*
 * Wraps one native pair of a string key and a string value, either handed out by
 * StringStringMapIterator or built from two Java strings; the getters fetch from native memory
 * each time they are called.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StringStringMapIteratorElement {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringStringMapIteratorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns zero for a null element so it can be passed on as an empty native address.
   */
  protected static long getCPtr(StringStringMapIteratorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringStringMapIteratorElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringStringMapIteratorElement(String key, String value) {
    this(VDARSDKEngineJNI.new_StringStringMapIteratorElement(key, value), true);
  }

  public String getKey() {
    return VDARSDKEngineJNI.StringStringMapIteratorElement_key_get(swigCPtr, this);
  }

  public String getValue() {
    return VDARSDKEngineJNI.StringStringMapIteratorElement_value_get(swigCPtr, this);
  }

}
