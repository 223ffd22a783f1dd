/*
 * Stand-in for the outside IXMLSerializerInfo, written from the project's calls only.
 */
package com.webmethods.core.xml;

/**
 * Information handed to an object while it is read from or written to XML.
 */
public interface IXMLSerializerInfo {
}
