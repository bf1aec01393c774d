/*
 * Steps through the native code vector from Java: hasNext and next_cpp pass the iterator's address
 * to native code, and next calls next_cpp to satisfy the raw Iterator interface. The wrapper owns
 * its native iterator. delete frees the iterator once, then zeroes the address, so any later
 * delete does nothing.
 */
package com.ixtanix.android.vdarsdk.jni;

import java.util.Iterator;

/**
 * Raw Iterator: next returns Object, while next_cpp gives the typed VDARCodeImpl.
 */
public class VDARCodeImplVectorIterator implements Iterator {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARCodeImplVectorIterator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARCodeImplVectorIterator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARCodeImplVectorIterator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Object next() { return next_cpp(); }

  public boolean hasNext() {
    return VDARSDKEngineJNI.VDARCodeImplVectorIterator_hasNext(swigCPtr, this);
  }

  public VDARCodeImpl next_cpp() {
    // When native code returns address 0, the method gives null instead of a wrapper.
    long cPtr = VDARSDKEngineJNI.VDARCodeImplVectorIterator_next_cpp(swigCPtr, this);
    // The caller owns each code and deletes it; deleting the vector does not free its codes.
    return (cPtr == 0) ? null : new VDARCodeImpl(cPtr, true);
  }

}
