/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.common;

import com.centrasite.jaxr.JAXRAccessor;
import com.centrasite.jaxr.RegistryStore;

import javax.xml.registry.JAXRException;

/**
 * The registry's document repository (where registered WSDL documents are kept).
 */
public class XMLWebDAVAccess {

	private final RegistryStore store;

	/**
	 * @param accessor the accessor of the connection to work through
	 */
	public XMLWebDAVAccess(JAXRAccessor accessor) {
		this.store = RegistryStore.of(accessor);
	}

	/**
	 * Removes the document under the repository path; a path holding none gives a JAXRException.
	 */
	public void remove(String path) throws JAXRException {
		store.removeDocument(path);
	}
}
