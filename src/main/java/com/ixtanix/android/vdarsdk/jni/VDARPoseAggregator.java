/*
 * Java handle on a native pose aggregator; VisionSensorController hands it out without ownership.
 * setPoseFilter gives the aggregator a filter by address, and getCurrentHomography returns a
 * wrapper around the aggregator's own current homography.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARPoseAggregator {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected VDARPoseAggregator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARPoseAggregator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_VDARPoseAggregator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setPoseFilter(VDARPoseFilter filter) {
    // A null filter reaches native code as address 0.
    VDARSDKEngineJNI.VDARPoseAggregator_setPoseFilter(swigCPtr, this, VDARPoseFilter.getCPtr(filter), filter);
  }

  public VDARMatrix3x3 getCurrentHomography() {
    // Non-owning: the matrix belongs to the aggregator.
    return new VDARMatrix3x3(VDARSDKEngineJNI.VDARPoseAggregator_getCurrentHomography(swigCPtr, this), false);
  }

}
