package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.AttributeValue;

/**
 * Factory for constraining access to AssetAttributes 
 */
public class AssetAttributeFactory {
	
	/**
	 * @param attributeName
	 * the attribute name portion of the AssetAttribute object
	 * @param attributeValue
	 * the object value of the AssetAttribute object
	 * @return
	 * an instance of AssetAttributeImpl representing the attribute name/value
	 */
	public static AssetAttributeImpl getAssetAttribute(String attributeName, AttributeValue attributeValue) {
		// Every call builds a new attribute object; callers that need set semantics rely on the
		// equals and hashCode of the returned instance, not identity.
		return new AssetAttributeImpl(attributeName, attributeValue);
	}
}
