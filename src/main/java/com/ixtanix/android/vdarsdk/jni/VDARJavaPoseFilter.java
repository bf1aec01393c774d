/*
 * Lets Java code act as the engine's pose filter. The public constructor creates a native filter
 * and then links it to this Java object, so native calls reach the Java overrides. The methods
 * pass matrices to native code as a native address together with the wrapper. delete frees through
 * the filter's own native call, then clears ownership, so the VDARPoseFilter and VDARObject layers
 * only zero their pointers.
 */
package com.ixtanix.android.vdarsdk.jni;

/**
 * Subclass it to filter the engine's poses in Java: native code calls the overrides.
 */
public class VDARJavaPoseFilter extends VDARPoseFilter {
  private long swigCPtr;

  protected VDARJavaPoseFilter(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.VDARJavaPoseFilter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VDARJavaPoseFilter obj) {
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
        VDARSDKEngineJNI.delete_VDARJavaPoseFilter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public VDARJavaPoseFilter() {
    this(VDARSDKEngineJNI.new_VDARJavaPoseFilter(), true);
    // The link must come after this(...), because it needs the address and ownership flag that the
    // protected constructor stores.
    VDARSDKEngineJNI.VDARJavaPoseFilter_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void filterPoseNormal(VDARMatrix4x4 pose) {
    // A null matrix reaches native code as address 0.
    VDARSDKEngineJNI.VDARJavaPoseFilter_filterPoseNormal(swigCPtr, this, VDARMatrix4x4.getCPtr(pose), pose);
  }

  public float predictHomography(VDARMatrix3x3 currentHomography, VDARMatrix3x3 predictedHomography, float scaleFactor, double timestamp) {
    return VDARSDKEngineJNI.VDARJavaPoseFilter_predictHomography(swigCPtr, this, VDARMatrix3x3.getCPtr(currentHomography), currentHomography, VDARMatrix3x3.getCPtr(predictedHomography), predictedHomography, scaleFactor, timestamp);
  }

  public void correctHomographyPrediction(VDARMatrix3x3 predictedHomography, VDARMatrix3x3 correctedHomography, double timestamp) {
    VDARSDKEngineJNI.VDARJavaPoseFilter_correctHomographyPrediction(swigCPtr, this, VDARMatrix3x3.getCPtr(predictedHomography), predictedHomography, VDARMatrix3x3.getCPtr(correctedHomography), correctedHomography, timestamp);
  }

  public void reset() {
    VDARSDKEngineJNI.VDARJavaPoseFilter_reset(swigCPtr, this);
  }

}
