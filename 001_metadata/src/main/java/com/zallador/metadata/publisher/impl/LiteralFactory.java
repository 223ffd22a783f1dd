package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.METException;

import java.net.URI;

/**
 * Factory for constraining access to literals.
 *
 */
public class LiteralFactory {
	
	/**
	 * Generates a {@link Literal} object from various strings representing various
	 * elements of the value (datatype, character encoding, etc.)
	 * 
	 * @param datatypeURI
	 * an {@link URI} representing the type of object being represented
	 * @param language
	 * the language the value will eventually be read by
	 * @param value
	 * the string-encoded representation of the literal value.
	 * @return
	 * a new {@link Literal} object representing the various input values in a new format.
	 * @throws METException
	 * when the value, if dependent on other input values, cannot be instantiated as the
	 * represented value type given the input parameters.
	 */
	public static Literal getLiteral(URI datatypeURI, String language, String value) throws METException {
		// The trailing braces create an anonymous subclass, so getClass differs from Literal;
		// equals uses instanceof, so comparison still works.
		return new Literal(datatypeURI, language, value) {};
	}
}
