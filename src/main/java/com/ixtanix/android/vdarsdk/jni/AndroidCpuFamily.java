/*
 * Enum whose constants each carry an int swigValue, used to convert between these constants and
 * integer codes in both directions.
 */
package com.ixtanix.android.vdarsdk.jni;

public enum AndroidCpuFamily {
  ANDROID_CPU_FAMILY_UNKNOWN(0),
  ANDROID_CPU_FAMILY_ARM,
  ANDROID_CPU_FAMILY_X86,
  ANDROID_CPU_FAMILY_MIPS,
  ANDROID_CPU_FAMILY_MAX;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an index first, then scans all constants. A value with no match throws
   * IllegalArgumentException.
   */
  public static AndroidCpuFamily swigToEnum(int swigValue) {
    AndroidCpuFamily[] swigValues = AndroidCpuFamily.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AndroidCpuFamily swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AndroidCpuFamily.class + " with value " + swigValue);
  }

  /**
   * Unnumbered constants take the next counter value: UNKNOWN(0) sets it to 1, giving ARM=1,
   * X86=2, MIPS=3, MAX=4.
   */
  private AndroidCpuFamily() {
    this.swigValue = SwigNext.next++;
  }

  private AndroidCpuFamily(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private AndroidCpuFamily(AndroidCpuFamily swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors cannot read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
