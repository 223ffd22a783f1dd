/*
 * Stand-in for the outside XmlUtils, written from the project's calls only.
 */
package com.webmethods.core.xml;

import org.w3c.dom.Element;

/**
 * DOM helpers.
 */
public class XmlUtils {

	/**
	 * Sets an attribute on an element; a null value sets nothing.
	 */
	public static void addAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}
}
