/*
 * Lists the share targets and their integer codes 1 to 4 for native calls, and maps a code back to
 * a constant with swigToEnum.
 */
package com.ixtanix.android.vdarsdk.jni;

/**
 * Represents the types of shares available
 */
public enum ShareType {
  SHARE_BY_EMAIL(1),
  SHARE_BY_FACEBOOK(2),
  SHARE_BY_TWITTER(3),
  SHARE_BY_SAVING_INTO_PHONE(4);

  public final int swigValue() {
    return swigValue;
  }

  public static ShareType swigToEnum(int swigValue) {
    ShareType[] swigValues = ShareType.class.getEnumConstants();
    // Codes start at 1, so the index shortcut never matches. For example, 2 indexes
    // SHARE_BY_TWITTER (3), fails the check, and the scan returns SHARE_BY_FACEBOOK; 0 or 5
    // throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ShareType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ShareType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ShareType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ShareType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ShareType(ShareType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
