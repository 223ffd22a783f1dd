package com.zallador.metadata.publisher.api;

/**
 * Has one overload per node type. Each node calls the overload that matches its own type.
 */
public interface AssetExtractionVisitor {
	
	/** 
	 * Visit an asset extraction.
	 * @param assetExtraction
	 */
	void visit(AssetExtraction assetExtraction);
	
	/** 
	 * Visit an asset.
	 * @param asset
	 */
	void visit(Asset asset);
	
	/** 
	 * Visit an asset attribute.
	 * @param assetAttribute
	 */
	void visit(AssetAttribute assetAttribute);

	/** 
	 * Visit an attribute value.
	 * @param attributeValue
	 */
	void visit(AttributeValue attributeValue);
}
