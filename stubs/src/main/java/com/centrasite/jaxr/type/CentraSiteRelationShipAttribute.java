/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.type;

/**
 * A named relationship attribute of an object type.
 */
public class CentraSiteRelationShipAttribute {

	private final String name;

	/**
	 * @param name the attribute's name
	 */
	public CentraSiteRelationShipAttribute(String name) {
		this.name = name;
	}

	/**
	 * The attribute's name.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
