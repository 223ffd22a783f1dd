package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtractionVisitor;
import com.zallador.metadata.publisher.api.AttributeValue;

/**
 * A name/value pair representing some piece of information about an object is XML. 
 *
 */
public class AssetAttributeImpl implements AssetAttribute {
	
	/**
	 * The name portion of the attribute.
	 */
	private String atributeName = null;

	/**
	 * The value portion of the attribute.
	 */
	private AttributeValue value = null;
	
	/**
	 * Neither argument is checked, yet equals and hashCode dereference both, so a null name or
	 * value fails only later when the attribute is hashed or compared.
	 */
	public AssetAttributeImpl (String attributeName, AttributeValue attributeValue) {
		this.atributeName = attributeName;
		this.value = attributeValue;
	}

	public String getAttributeName() {
		return atributeName;
	}

	public AttributeValue getValue() {
		return value;
	}
	
	public String toString() {
		return atributeName + " -> " + value;
	}
	
	/**
	 * Two attributes are equal when both name and value match; the value's own equals decides, so
	 * an asset value compares by URI alone.
	 */
	public boolean equals(Object o) {
		if (o instanceof AssetAttributeImpl) {
			AssetAttribute compare = (AssetAttribute) o;
			if (compare.getAttributeName().equals(getAttributeName()) &&
					compare.getValue().equals(getValue())) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Hash combines name and value so a set of attributes can hold several values under one name
	 * without collapsing them.
	 */
	public int hashCode() {
		return atributeName.hashCode() + value.hashCode();
	}
	
	/**
	 * Double dispatch lets a visitor handle attributes separately from assets and literals.
	 */
	public void accept(AssetExtractionVisitor av) {
		av.visit(this);
	}
}
