package com.zallador.metadata.publisher.api;

import java.net.URI;
import java.util.Collection;

/**
 * An asset node in an extraction tree. Attributes can be literal values or references to other
 * assets.
 */
public interface Asset extends AssetExtractionNode{

	/**
	 * Add a new attribute relationship, attribute URI and attribute value 
	 * to this asset.
	 * @param attributeName attribute relationship
	 * @param uri attribute URI
	 * @param attributeValue attribute value
	 * @param language attribute language identifier
	 */
	public void addAttribute(String attributeName, URI uri, String language, String attributeValue);

	/**
	 * Add an asset attribute to this asset.
	 * @param attributeName
	 * @param asset
	 */
	public void addAttribute(String attributeName, Asset asset);
	
	/**
	 * Get asset URI.
	 * @return asset URI.
	 */
	public URI getURI();
	
	/**
	 * Add asset type to this asset.
	 * @param assetType
	 */
	public void addType(String assetType);
	
	/**
	 * Get asset types.
	 * @return asset types
	 */
	public Collection<String> getTypes();
	
	/**
	 * Get asset attributes.
	 * @return asset attributes
	 */
	public Collection<AssetAttribute> getAttributes();
	
	/**
	 * Get attribute value.
	 * @param attributeName
	 * @return attribute value
	 */
	public String getLiteralAttribute(String attributeName);
	
	/**
	 * Set whether this asset is a referenced asset.
	 */
	public void setReferenced(boolean referenced);
	
	/**
	 * Is this a referenced asset.
	 * @return true if this is a referenced asset, false otherwise.
	 */
	public boolean isReferencedAsset();

}
