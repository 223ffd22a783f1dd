/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.type;

import java.util.Collection;
import java.util.Collections;

/**
 * Describes an object type. The stand-in's types define no relationship attributes.
 */
public class CentraSiteTypeDescription {

	private final String type;

	/**
	 * @param type the object type as {ns}local
	 */
	public CentraSiteTypeDescription(String type) {
		this.type = type;
	}

	/**
	 * The relationship attributes of the type: none.
	 */
	public Collection<CentraSiteRelationShipAttribute> getRelationShipAttributes() {
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return type;
	}
}
