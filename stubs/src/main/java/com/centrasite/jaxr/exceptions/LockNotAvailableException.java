/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.exceptions;

import javax.xml.registry.JAXRException;

/**
 * Thrown when an object is locked by another connection.
 */
public class LockNotAvailableException extends JAXRException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text, naming the object's key
	 */
	public LockNotAvailableException(String message) {
		super(message);
	}
}
