/*
 * Checked exception that carries only a message string, so callers must catch or declare it.
 */
package com.ixtanix.android.vdarsdk.RootTools.exceptions;

/**
 * Exception thrown when root access is denied.
 */
public class RootDeniedException extends Exception {

	private static final long serialVersionUID = -8713947214162841310L;

	public RootDeniedException(String string) {
		super(string);
	}
}
