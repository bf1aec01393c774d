/*
 * Lists engine system events, each with an integer code; swigValue gives the code and swigToEnum
 * maps a code back to its constant.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum SystemEvent {
  INVALID_EVENT,
  IN_CONTEXT,
  OUT_CONTEXT,
  CONTEXT_LOADED,
  CONTEXT_UNLOADED,
  APP_STARTED,
  APP_ENDED,
  SENSOR_DETECTED,
  SENSOR_LOST;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first and accepts that constant only if its code agrees, then
   * falls back to a linear scan. With codes 0 to 8, swigToEnum(3) returns CONTEXT_LOADED, and 9 or
   * -1 throws IllegalArgumentException.
   */
  public static SystemEvent swigToEnum(int swigValue) {
    SystemEvent[] swigValues = SystemEvent.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SystemEvent swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SystemEvent.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SystemEvent() {
    // Constants declared with no argument take the running counter, so INVALID_EVENT gets 0 and
    // SENSOR_LOST gets 8.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SystemEvent(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SystemEvent(SystemEvent swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because Java forbids enum constructors from reading the
   * enum's own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
