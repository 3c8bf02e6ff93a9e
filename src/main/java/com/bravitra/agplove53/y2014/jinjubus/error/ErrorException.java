/*
 * Checked exception that only passes its message string to Exception.
 */
package com.bravitra.agplove53.y2014.jinjubus.error;

public class ErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorException(String str) {
		super(str);
	}
}
