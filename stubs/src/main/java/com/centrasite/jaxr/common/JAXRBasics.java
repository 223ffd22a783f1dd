/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.common;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.FindQualifier;

/**
 * Common JAXR settings.
 */
public final class JAXRBasics {

	private JAXRBasics() {
	}

	/**
	 * The find qualifiers of a plain find: exact name match.
	 */
	public static Collection<String> getDefaultFindQualifier() {
		Collection<String> qualifiers = new ArrayList<>();
		qualifiers.add(FindQualifier.EXACT_NAME_MATCH);
		return qualifiers;
	}
}
