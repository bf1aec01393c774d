package com.ixtanix.android.vdarsdk;

/**
 * This enum represents each type of barcode supported.
 *
 */
public enum VDARCodeType {
    /**
     * Each value is a single bit and crosses to native code through swigValue(). 0x0080 is
     * skipped, so ordinals and values differ.
     */
    VDAR_CODE_TYPE_NONE (0x0000),     /* code type for non-existent code */
    /* EAN-2 supplemental */
    VDAR_CODE_TYPE_EAN2 (0x0001),
    /* EAN-5 supplemental */
    VDAR_CODE_TYPE_EAN5 (0x0002),
    /* EAN/UPC indexes to this value (subset of EAN) */
    VDAR_CODE_TYPE_EAN8 (0x0004),
    /* EAN/UPC indexes to this value (subset of EAN) */
    VDAR_CODE_TYPE_UPCE (0x0008),
    /* ISBN-10 (from EAN-13) */
    VDAR_CODE_TYPE_ISBN10 (0x0010),
    /* UPC-A (subset of EAN) */
    VDAR_CODE_TYPE_UPCA (0x0020),
    /* EAN-13 (excluding ISBN) */
    VDAR_CODE_TYPE_EAN13 (0x0040),
    /* ISBN-13 (from EAN-13) */
    VDAR_CODE_TYPE_ISBN13 (0x0100),
    /* EAN/UPC composite */
    VDAR_CODE_TYPE_COMPOSITE (0x0200),
    /* Interleaved 2 of 5 */
    VDAR_CODE_TYPE_I25 (0x0400),
    /* Code 3/9 */
    VDAR_CODE_TYPE_CODE39 (0x0800),
    /* QR Code */
    VDAR_CODE_TYPE_QRCODE (0x1000);

    
    public final int swigValue() {
        return swigValue;
    }

    public static VDARCodeType swigToEnum(int swigValue) {
        VDARCodeType[] swigValues = VDARCodeType.class.getEnumConstants();
        // The fast path works only where the value equals the ordinal, which holds for NONE, EAN2
        // and EAN5 (0, 1, 2). All other values fall through to a linear search.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (VDARCodeType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        // A value outside the list, for example 0x0080, throws rather than returning NONE.
        throw new IllegalArgumentException("No enum " + VDARCodeType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private VDARCodeType() {
        // SwigNext only feeds constructors that have no explicit value. Every constant here passes
        // one.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private VDARCodeType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private VDARCodeType(VDARCodeType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
