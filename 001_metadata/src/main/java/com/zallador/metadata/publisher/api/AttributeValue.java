package com.zallador.metadata.publisher.api;

import java.net.URI;

/**
 * A value is either a literal, which may have a data type and a language, or a URI reference.
 */
public interface AttributeValue extends AssetExtractionNode{

	/**
	 * Is this literal or URI reference?
	 * @return true if this AttributeValue's value is literal, false if it is URI reference.
	 */
	public boolean isLiteral();
	
	/**
	 * Get attribute's value data type if this is a literal value.
	 * @return data type URI
	 */
	public URI getDataType();
	
	/**
	 * Get attribute's value
	 * @return value
	 */
	public String getValue();
	
	/**
	 * Get value's language identifier.
	 * @return value's language identifier
	 */
	public String getLanguage();
}
