/*
 * Holds one native pair of a string key and a boolean value, either produced by iteration or built
 * directly from Java values; getKey and getValue read the native fields on every call rather than
 * caching them.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StringBoolUnorderedMapIteratorElement {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringBoolUnorderedMapIteratorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringBoolUnorderedMapIteratorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringBoolUnorderedMapIteratorElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a standalone native pair owned by this wrapper and freed by delete or finalize.
   */
  public StringBoolUnorderedMapIteratorElement(String key, boolean value) {
    this(VDARSDKEngineJNI.new_StringBoolUnorderedMapIteratorElement(key, value), true);
  }

  public String getKey() {
    return VDARSDKEngineJNI.StringBoolUnorderedMapIteratorElement_key_get(swigCPtr, this);
  }

  public boolean getValue() {
    return VDARSDKEngineJNI.StringBoolUnorderedMapIteratorElement_value_get(swigCPtr, this);
  }

}
