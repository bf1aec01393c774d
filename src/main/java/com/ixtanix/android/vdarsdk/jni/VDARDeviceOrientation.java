/*
 * Maps native device-orientation numbers to Java constants. Each constant stores its native
 * number, swigValue() passes that number to native code, and swigToEnum turns a number back into a
 * constant. PORTRAIT uses the no-argument constructor, so its number is 0.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum VDARDeviceOrientation {
  VDAR_DEVICE_ORIENTATION_PORTRAIT;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the number as an array index first, then scans every constant, and throws if none
   * matches. For 0 the index check finds PORTRAIT at once, while 5 fails the bounds test, matches
   * nothing in the scan and throws.
   */
  public static VDARDeviceOrientation swigToEnum(int swigValue) {
    VDARDeviceOrientation[] swigValues = VDARDeviceOrientation.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VDARDeviceOrientation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VDARDeviceOrientation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private VDARDeviceOrientation() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private VDARDeviceOrientation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private VDARDeviceOrientation(VDARDeviceOrientation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum's constructors cannot read the enum's own
   * static fields. Each constructor sets or advances it, so a constant without an explicit number
   * gets the number after the previous constant.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
