/*
 * Android proximity layer proxy that forwards sensor readings to native code.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ProximityOSLayer_Android extends ProximityOSLayer {
  private long swigCPtr;

  protected ProximityOSLayer_Android(long cPtr, boolean cMemoryOwn) {
    // Each level converts the pointer with its own upcast before passing it up, so every class
    // keeps the pointer its calls expect.
    super(VDARSDKEngineJNI.ProximityOSLayer_Android_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProximityOSLayer_Android obj) {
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
        VDARSDKEngineJNI.delete_ProximityOSLayer_Android(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Sends one reading, made of an ID, an RSSI and a distance, and returns the native boolean
   * result.
   */
  public boolean updateSensorData(String sensorID, int rssi, float distance) {
    return VDARSDKEngineJNI.ProximityOSLayer_Android_updateSensorData(swigCPtr, this, sensorID, rssi, distance);
  }

}
