/*
 * One named attribute in an extraction tree, exposing its value node.
 */
package com.zallador.metadata.publisher.api;

public interface AssetAttribute  extends AssetExtractionNode{

	public String getAttributeName();
	
	public AttributeValue getValue();
}
