package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionVisitor;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.webmethods.core.xml.XmlUtils;

import java.util.Collection;
import java.util.Stack;

import org.w3c.dom.Element;

/**
 * Concrete AssetExtractionVisitor class that takes in an extraction and adds
 * the XML representation into the DOM element passed to the constructor. This
 * XML visitor is for when an existing {@link org.w3c.dom.Document} exists that only needs
 * the extraction appended as a new <code>&lt;extraction&gt;</code>
 * {@link Element}.
 * 
 */
public class AssetExtractionXmlWriterVisitor implements AssetExtractionVisitor,
		XmlConstants {
	/**
	 * The element that receives the root URI; it also sits at the bottom of the stack.
	 */
	Element topLevel; // root node
	/**
	 * The top of the stack is always the element that the next visited node appends into.
	 */
	Stack<Element> stack; // stack used as temp holder for elements

	/**
	 * This is the constructor for the visitor. The {@link Element } passed in this
	 * constructor represents the XML tree where the extraction will be appended.
	 */
	public AssetExtractionXmlWriterVisitor(Element element) {
		topLevel = element;
		stack = new Stack<Element>();
		stack.push(element);
	}

	/**
	 * Writes the root URI onto the element already on the stack rather than creating a new
	 * extraction element.
	 */
	public void visit(AssetExtraction extr) {
		// top level call into the XML representation from a newly instantiated
		// AssetExtraction Impl.
		Element elExtraction = stack.peek();
		XmlUtils.addAttribute(elExtraction, ATTR_URI, extr.getRootAsset().getURI()
				.toString());
		Collection<Asset> assets = extr.getAssets();
		for (Asset asset : assets) {
			asset.accept(this);
		}
	}

	public void visit(Asset asset) {
		Element elParent = stack.peek();
		Element elAsset = elParent.getOwnerDocument().createElement(ASSET);
		elParent.appendChild(elAsset);
		XmlUtils.addAttribute(elAsset, ATTR_URI, asset.getURI().toString());
		if (asset.isReferencedAsset()) {
			XmlUtils.addAttribute(elAsset, ATTR_REFERENCE, "true");
		} else {
			XmlUtils.addAttribute(elAsset, ATTR_REFERENCE, "false");
		}
		Collection<String> classifications = asset.getTypes();
		for (String classification : classifications) {
			Element elClassification = elAsset.getOwnerDocument().createElement(
					CLASSIFICATION);
			elAsset.appendChild(elClassification);
			XmlUtils.addAttribute(elClassification, ATTR_TYPE, classification);
		}
		Collection<AssetAttribute> attributes = asset.getAttributes();
		// The asset element is pushed before each attribute and popped afterward, so the stack
		// returns to its previous depth.
		for (AssetAttribute attribute : attributes) {
			// each attribute is written as a child of the asset element
			stack.push(elAsset);
			attribute.accept(this);
			stack.pop();
		}
	}

	public void visit(AssetAttribute attr) {
		Element elAsset = stack.peek();
		Element elAttribute = elAsset.getOwnerDocument().createElement(
				ATTRIBUTE);
		elAsset.appendChild(elAttribute);
		XmlUtils.addAttribute(elAttribute, ATTR_NAME, attr.getAttributeName());
		AttributeValue value = attr.getValue();
		// Asset values are written only as their URI, with no type or language; the parser depends
		// on that absence to tell references from literals.
		if (!value.isLiteral()) {
			XmlUtils.addAttribute(elAttribute, ATTR_VALUE, value.getValue());
		} else {
			stack.push(elAttribute);
			value.accept(this);
			stack.pop();
		}
	}

	/**
	 * Writes value, type and language on the attribute element itself, so an attribute element has
	 * no child elements.
	 */
	public void visit(AttributeValue value) {
		// literals are added to the attribute under the "value" attribute to
		// allow for short selects in XPath
		// into the XML for " /extraction/asset/attribute/@value='value' "
		Element elAttribute = stack.peek();
		XmlUtils.addAttribute(elAttribute, ATTR_VALUE, value.getValue());
		XmlUtils.addAttribute(elAttribute, ATTR_TYPE, value.getDataType()
				.toString());
		XmlUtils.addAttribute(elAttribute, ATTR_LANGUAGE, value.getLanguage());
	}
}
