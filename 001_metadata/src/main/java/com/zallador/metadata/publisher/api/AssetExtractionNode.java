package com.zallador.metadata.publisher.api;

/**
 * Every node in the extraction tree accepts a visitor, using double dispatch.
 */
public interface AssetExtractionNode {

	/**
	 * Accept the visitor.
	 * @param visitor
	 */
	void accept(AssetExtractionVisitor visitor);
}
