/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.webservice;

import java.util.Collection;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * What a web service registration made and what it replaces.
 */
public class WebServiceObjects {

	private final Collection<RegistryObject> importObjects;
	private final Collection<RegistryObject> removeObjects;
	private final Collection<String> removeWebdav;

	WebServiceObjects(Collection<RegistryObject> importObjects, Collection<RegistryObject> removeObjects, Collection<String> removeWebdav) {
		this.importObjects = importObjects;
		this.removeObjects = removeObjects;
		this.removeWebdav = removeWebdav;
	}

	/**
	 * The objects registered: a Service per wsdl:service and an Operation entry per portType
	 * operation.
	 */
	public Collection<RegistryObject> getImportObjects() {
		return importObjects;
	}

	/**
	 * The objects of an earlier registration of the same WSDL.
	 */
	public Collection<RegistryObject> getRemoveObjects() {
		return removeObjects;
	}

	/**
	 * The repository paths of the WSDL documents of earlier registrations of the same WSDL.
	 */
	public Collection<String> getRemoveWebdav() {
		return removeWebdav;
	}
}
