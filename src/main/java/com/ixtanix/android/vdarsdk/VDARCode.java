package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.VDARCodeImpl;

/**
 * A VDARCode is a barcode code that has been detected in the image.
 *
 */
public class VDARCode {
	
	String codeData;
	VDARCodeType codeType;
	boolean specialCode;
	
	/**
	 * Returns the data contained in the code.
	 * 
	 * @return the code data
	 */
	public String getCodeData() {
		return codeData;
	}

	/**
	 * Returns the type of the code
	 * 
	 * @return The type of the code. Can be used to guess the format of the data returned by {@link #getCodeData()}.
	 */
	public VDARCodeType getCodeType() {
		return codeType;
	}

	/**
	 * Determines if this code can be used to configure the application.
	 * If this code is a special code, then the configuration can be directly obtained by {@link #getCodeData()}.
	 * Otherwise, use {@link #getCodeData()} and {@link #getCodeType()} to guess the meaning of the code.
	 * 
	 * @return
	 * 			true if this barcode is a special code.
	 */
	public boolean isSpecialCode() {
		return specialCode;
	}

	/**
	 * All three values are read from the native code once here; the getters only return these
	 * fields.
	 */
	VDARCode(VDARCodeImpl cImpl) {
		specialCode=cImpl.isSpecialCode();
		codeData=cImpl.getCodeData();
		codeType=cImpl.getCodeType();
	}
	
	@Override
	public String toString() {
		// Shows the code data only, not its type.
		return super.toString()+"[Code data="+codeData+"]";
	}

}
