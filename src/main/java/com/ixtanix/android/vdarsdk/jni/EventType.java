/*
 * Touch event types whose integer values for JNI come from a counter. Constructors without a value
 * take the next number, and explicit values reset the counter. All four constants use the
 * no-argument form, so TOUCH_BEGAN is 0 and TOUCH_CANCELLED is 3.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum EventType {
  /**
   * The touch events of the AR view.
   */
  TOUCH_BEGAN,
  TOUCH_MOVED,
  TOUCH_ENDED,
  TOUCH_CANCELLED;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, which matches while values run from 0 with no gaps;
   * otherwise it searches linearly. For example, 2 indexes TOUCH_ENDED directly, and an unknown
   * value throws IllegalArgumentException.
   */
  public static EventType swigToEnum(int swigValue) {
    EventType[] swigValues = EventType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EventType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EventType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EventType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EventType(EventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * A nested holder is used because enum constructors cannot read the enum's own non-constant
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
