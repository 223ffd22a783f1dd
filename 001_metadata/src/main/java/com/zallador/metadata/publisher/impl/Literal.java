package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.AssetExtractionVisitor;
import com.zallador.metadata.publisher.api.AttributeValue;

import java.net.URI;
import java.util.Objects;

/**
 * A literal is a terminal subject or predicate in a concept ontology. Simply
 * put, they are a name/value pair.
 * 
 */
public class Literal implements AttributeValue {
	/**
	 * Denotes the data type of the literal, used to determine how to interpret it's
	 * value.
	 */
	private URI dataType = null;

	/**
	 * Indicates the language of the value (used to interpret a description, character
	 * encoding, character set or various other language-specific overlays to make
	 * the value enable broader input/output operations.)
	 */
	private String language = null;

	/**
	 * The value of the literal, whether stringified or
	 * already resident in the desired form.
	 */
	private String value = null;
	
	/**
	 * Always true for literals.
	 */
	private boolean isLiteral = true;
	
	/**
	 * Base constructor instantiates a {@link Literal} from its datatype, language and value
	 * @param dataTypeURI
	 * the primitive datatype to be applied to the value 
	 * @param language
	 * the language of the value
	 * @param value
	 * the string representation of the value.
	 */
	public Literal(URI dataTypeURI, String language, String value) {
		// No argument is checked; equals and hashCode take a null data type, language or value, and
		// a null value prints as "null".
		this.dataType = dataTypeURI;
		this.language = language;
		this.value = value;
	}

	public URI getDataType() {
		return dataType;
	}

	/**
	 * @param dataType the datatype to set
	 */
	protected void setDataType(URI dataType) {
		this.dataType = dataType;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	protected void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns the string representation of the value.
	 * 
	 * @return the value as a string.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the value of this literal to a specified string.
	 */
	protected void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the literal as a string.
	 * 
	 * @return the value, language and datatype of this literal.
	 */
	public String toString() {
		// Prints value, then language after "^^", then data type after "@".
		return value + "^^" + language + "@" + dataType;
	}
	
	/**
	 * Shallow literal compare to other passed in objects.
	 * @param o
	 * object to compare
	 * @return
	 * true if the object is an instance of {@link Literal} and value, language and datatype are the same.
	 * false otherwise.
	 */
	public boolean equals(Object o) {
		if (o instanceof Literal) {
			Literal compare = (Literal) o;
			if ( Objects.equals(compare.getDataType(), dataType) &&
					Objects.equals(compare.getLanguage(), language) &&
					Objects.equals(compare.getValue(), value) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return the hashcode representing this literal, based on datatype, language and value.
	 */
	public int hashCode() {
		// Sum of three field hashes, consistent with equals, which also uses all three fields.
		return Objects.hashCode(dataType) + Objects.hashCode(language) + Objects.hashCode(value);
	}

	public boolean isLiteral() {
		return isLiteral;
	}

	public void accept(AssetExtractionVisitor a) {
		a.visit(this);
		
	}
	
	
}
