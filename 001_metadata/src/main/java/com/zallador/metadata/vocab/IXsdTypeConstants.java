/*
 * Holds the XML Schema datatypes as java.net.URI constants, each made by adding the type's local
 * name as a fragment after the schema namespace and '#'. All are built once, when the interface is
 * first initialized; a malformed string would make URI.create throw IllegalArgumentException and
 * fail that initialization.
 */
package com.zallador.metadata.vocab;

import java.net.URI;

/**
 * Fields of an interface are implicitly public, static and final, so any class can read these
 * constants without implementing the interface.
 */
public interface IXsdTypeConstants {
  // Primitive types
  // Strings
  static final URI XSD_STRING = URI.create("http://www.w3.org/2001/XMLSchema#string");
  static final URI XSD_CHAR = URI.create("http://www.w3.org/2001/XMLSchema#character");

  /**
   * hexBinary and base64Binary are separate URIs that compare unequal, although both describe
   * binary content.
   */
  static final URI XSD_HEXBINARY = URI.create("http://www.w3.org/2001/XMLSchema#hexBinary");

  // Numbers
  static final URI XSD_INT = URI.create("http://www.w3.org/2001/XMLSchema#int");
  static final URI XSD_INTEGER = URI.create("http://www.w3.org/2001/XMLSchema#integer");
  static final URI XSD_FLOAT = URI.create("http://www.w3.org/2001/XMLSchema#float");

  static final URI XSD_DOUBLE = URI.create("http://www.w3.org/2001/XMLSchema#double");

  // dates
  static final URI XSD_DATE = URI.create("http://www.w3.org/2001/XMLSchema#date");
  static final URI XSD_DATETIME = URI.create("http://www.w3.org/2001/XMLSchema#dateTime");
  static final URI XSD_BYTE = URI.create("http://www.w3.org/2001/XMLSchema#byte");
  static final URI XSD_BASE64BINARY = URI.create("http://www.w3.org/2001/XMLSchema#base64Binary");
  static final URI XSD_SHORT = URI.create("http://www.w3.org/2001/XMLSchema#short");
  static final URI XSD_BOOLEAN = URI.create("http://www.w3.org/2001/XMLSchema#boolean");
  static final URI XSD_LONG = URI.create("http://www.w3.org/2001/XMLSchema#long");
  static final URI XSD_TIME = URI.create("http://www.w3.org/2001/XMLSchema#time");
  static final URI XSD_NORMALIZEDSTRING = URI.create("http://www.w3.org/2001/XMLSchema#normalizedString");
  static final URI XSD_TOKEN = URI.create("http://www.w3.org/2001/XMLSchema#token");

  static final URI XSD_LANGUAGE = URI.create("http://www.w3.org/2001/XMLSchema#language");

  /**
   * URI.equals compares fragments case-sensitively, so NMTOKEN, Name and NCName only match with
   * exactly this capitalization.
   */
  static final URI XSD_NMTOKEN = URI.create("http://www.w3.org/2001/XMLSchema#NMTOKEN");
  static final URI XSD_NAME = URI.create("http://www.w3.org/2001/XMLSchema#Name");
  static final URI XSD_NCNAME = URI.create("http://www.w3.org/2001/XMLSchema#NCName");
  static final URI XSD_DECIMAL = URI.create("http://www.w3.org/2001/XMLSchema#decimal");
  static final URI XSD_POSITIVEINTEGER = URI.create("http://www.w3.org/2001/XMLSchema#positiveInteger");
  static final URI XSD_NONPOSITIVEINTEGER = URI.create("http://www.w3.org/2001/XMLSchema#nonPositiveInteger");
  static final URI XSD_NEGATIVEINTEGER = URI.create("http://www.w3.org/2001/XMLSchema#negativeInteger");
  static final URI XSD_NONNEGATIVEINTEGER = URI.create("http://www.w3.org/2001/XMLSchema#nonNegativeInteger");

  /**
   * XML Schema's unsignedLong reaches 18446744073709551615, which is above Long.MAX_VALUE, so its
   * values don't fit a Java long.
   */
  static final URI XSD_UNSIGNEDLONG = URI.create("http://www.w3.org/2001/XMLSchema#unsignedLong");
  static final URI XSD_UNSIGNEDINT = URI.create("http://www.w3.org/2001/XMLSchema#unsignedInt");

  static final URI XSD_UNSIGNEDSHORT = URI.create("http://www.w3.org/2001/XMLSchema#unsignedShort");
  static final URI XSD_UNSIGNEDBYTE = URI.create("http://www.w3.org/2001/XMLSchema#unsignedByte");
  static final URI XSD_ANYURI = URI.create("http://www.w3.org/2001/XMLSchema#anyURI");
}
