/*
 * Stand-in for the outside XmlFile, written from the project's calls only.
 */
package com.webmethods.core.xml;

import com.webmethods.exceptions.WmException;

import java.io.File;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object kept as an XML document whose root element it fills itself.
 */
public abstract class XmlFile {

	/**
	 * @return the name of the document's root element
	 */
	protected abstract QName getXmlDocumentQName();

	/**
	 * Reads this object from the root element.
	 */
	public abstract void readXML(Element el, IXMLSerializerInfo info) throws WmException;

	/**
	 * Writes this object into the root element.
	 */
	public abstract void writeXML(Element el, IXMLSerializerInfo info) throws WmException;

	/**
	 * Writes the document to the file.
	 */
	public void save(File file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			QName qname = getXmlDocumentQName();
			Element root = doc.createElementNS(qname.getNamespaceURI().isEmpty() ? null : qname.getNamespaceURI(), qname.getLocalPart());
			doc.appendChild(root);
			writeXML(root, null);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new IllegalStateException("Could not save " + file, e);
		}
	}
}
