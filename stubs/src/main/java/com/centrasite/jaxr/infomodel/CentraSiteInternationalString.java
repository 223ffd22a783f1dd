/*
 * Stand-in for the registry server's client class of this name, written from the project's calls only.
 */
package com.centrasite.jaxr.infomodel;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.LocalizedString;

import org.apache.ws.scout.registry.infomodel.InternationalStringImpl;

/**
 * A name or description of a registry object.
 */
public class CentraSiteInternationalString extends InternationalStringImpl {

	/**
	 * An empty string.
	 */
	public CentraSiteInternationalString() {
		super();
	}

	/**
	 * A string with one value in the default locale.
	 */
	public CentraSiteInternationalString(String value) {
		super(value);
	}

	/**
	 * The value in the given locale; with a null locale the default locale's value, else the first
	 * value held, else null.
	 */
	public String getLocalStringValue(Locale locale) throws JAXRException {
		if (locale != null) {
			return getValue(locale);
		}
		String value = getValue();
		Iterator<LocalizedString> values = getLocalizedStrings().iterator();
		return value != null || !values.hasNext() ? value : values.next().getValue();
	}
}
