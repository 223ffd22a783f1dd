/*
 * String constants for element and attribute names; the ATTR_ entries are the attribute names, and
 * a class implementing the interface inherits all of them.
 */
package com.zallador.metadata.publisher.impl;

public interface XmlConstants {

	public final static String EXTRACTION = "extraction";
	public final static String ASSET = "asset";
	public final static String CLASSIFICATION = "classification";
	public final static String ATTRIBUTE = "attribute";
	public final static String ATTR_URI = "uri";
	public final static String ATTR_REFERENCE = "reference";
	public final static String ATTR_NAME = "name";
	public final static String ATTR_TYPE = "type";
	public final static String ATTR_LANGUAGE = "language";
	public final static String ATTR_VALUE = "value";

}
