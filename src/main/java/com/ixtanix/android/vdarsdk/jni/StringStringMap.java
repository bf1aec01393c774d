/*
 * Wraps a native map from strings to strings through the address in swigCPtr, sending every call
 * to VDARSDKEngineJNI with that address and this wrapper. Instances from the public constructors
 * own their native map and free it in delete. The protected constructor can wrap a map without
 * owning it, and then delete only clears the address. Iteration yields
 * StringStringMapIteratorElement pairs through StringStringMapIterator.
 */
package com.ixtanix.android.vdarsdk.jni;

public class StringStringMap implements Iterable<StringStringMapIteratorElement> {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected StringStringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringStringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs when the collector reclaims the wrapper, so an owned map that was never deleted is still
   * freed; after an explicit delete this does nothing.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_StringStringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringStringMap() {
    this(VDARSDKEngineJNI.new_StringStringMap__SWIG_0(), true);
  }

  public StringStringMap(StringStringMap other) {
    this(VDARSDKEngineJNI.new_StringStringMap__SWIG_1(getCPtr(other), other), true);
  }

  public long size() {
    return VDARSDKEngineJNI.StringStringMap_size(swigCPtr, this);
  }

  public boolean empty() {
    return VDARSDKEngineJNI.StringStringMap_empty(swigCPtr, this);
  }

  public void clear() {
    VDARSDKEngineJNI.StringStringMap_clear(swigCPtr, this);
  }

  public StringStringMapIterator iterator() {
    return new StringStringMapIterator(VDARSDKEngineJNI.StringStringMap_iterator(swigCPtr, this), true);
  }

  public String get(String key) {
    return VDARSDKEngineJNI.StringStringMap_get(swigCPtr, this, key);
  }

  public void set(String key, String x) {
    VDARSDKEngineJNI.StringStringMap_set(swigCPtr, this, key, x);
  }

  public void del(String key) {
    VDARSDKEngineJNI.StringStringMap_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return VDARSDKEngineJNI.StringStringMap_has_key(swigCPtr, this, key);
  }

}
