/*
 * Holds the package's custom permission name as a string constant.
 */
package com.ixtanix.android.vdarsdk;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixtanix.android.vdarsdk.permission.C2D_MESSAGE";
		
	}
}
