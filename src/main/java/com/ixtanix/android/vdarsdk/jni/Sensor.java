/*
 * Wraps a native sensor whose destructor is not publicly reachable, and defines the sensor kinds
 * passed to the sensor controller as integers. The class declares no finalizer, so collecting the
 * wrapper does not run delete.
 */
package com.ixtanix.android.vdarsdk.jni;

public class Sensor extends VDARObject {
  private long swigCPtr;

  protected Sensor(long cPtr, boolean cMemoryOwn) {
    super(VDARSDKEngineJNI.Sensor_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Sensor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // For an owning wrapper, delete clears the flag and then throws, which leaves the pointer
        // set and skips the base delete; a non-owning wrapper just drops the pointer.
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public enum SensorType {
    PROXIMITY,
    VISION;

    public final int swigValue() {
      return swigValue;
    }

    public static SensorType swigToEnum(int swigValue) {
      SensorType[] swigValues = SensorType.class.getEnumConstants();
      // PROXIMITY is 0 and VISION is 1, so both resolve by index.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SensorType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SensorType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private SensorType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private SensorType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private SensorType(SensorType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
