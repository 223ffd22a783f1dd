/*
 * Stand-in for the outside WmException, written from the project's calls only.
 */
package com.webmethods.exceptions;

/**
 * A checked exception thrown by XML serialization.
 */
public class WmException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public WmException(String message) {
		super(message);
	}
}
