package com.zallador.metadata.publisher.api;

import java.io.File;
import java.net.URI;
import java.util.Collection;

/**
 * The root node of the visitor tree, holding the root asset and every asset created through it.
 */
public interface AssetExtraction extends AssetExtractionNode{

	/**
	 * Get root asset.
	 * @return root asset
	 */
	Asset getRootAsset();
	
	/**
	 * Create a new asset within the context of this AssetExtraction.
	 * @param assetURI
	 * @param referenced should we consider this as a referenced asset?
	 * @return a new asset
	 * @throws METException if the asset cannot be created
	 */
	Asset createAsset(URI assetURI, boolean referenced) throws METException;
	
	/**
	 * Get all the assets within this AssetExtraction.
	 * @return all the assets within this AssetExtraction.
	 */
	Collection<Asset> getAssets();
	
	/**
	 * Validate this AssetExtraction structure.
	 */
	void validate() throws METException;
	
	/**
	 * Save this AssetExtraction to a file.
	 * @param file
	 */
	void saveToFile(File file);
}
