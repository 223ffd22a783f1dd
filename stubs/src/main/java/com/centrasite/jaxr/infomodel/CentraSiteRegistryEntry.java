/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryEntry;

/**
 * A registry entry that may be of a virtual type (a kind of a stored base type).
 */
public interface CentraSiteRegistryEntry extends CentraSiteRegistryObject, RegistryEntry {

	/**
	 * The virtual object type as {ns}local, or null when the entry's type is not virtual.
	 */
	default String getVirtualObjectType() throws JAXRException {
		return null;
	}
}
