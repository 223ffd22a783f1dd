/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.exceptions;

import javax.xml.registry.JAXRException;

/**
 * Reports an object that changed in the registry after it was read. The stand-in keeps no
 * versions, so it never throws this.
 */
public class ObjectOutdatedException extends JAXRException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the text, naming the object's key
	 */
	public ObjectOutdatedException(String message) {
		super(message);
	}
}
