/*
 * Maps the three rendering states to the integers used across the native boundary. The constants
 * take 0, 1 and 2 from a counter, in declaration order, and swigToEnum turns an integer back into
 * a constant.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum RenderingState {
  RENDERING_EMPTY,
  RENDERING_FULL,
  RENDERING_TRACKING_STARTED;

  public final int swigValue() {
    return swigValue;
  }

  public static RenderingState swigToEnum(int swigValue) {
    RenderingState[] swigValues = RenderingState.class.getEnumConstants();
    // The values here match their positions, so the index shortcut hits for 0 to 2; any other
    // value falls through to the scan and then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RenderingState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RenderingState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RenderingState() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private RenderingState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private RenderingState(RenderingState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
