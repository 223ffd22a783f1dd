package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.METException;

import java.net.URI;

/**
 * Factory for constraining access to Assets
 *
 */
public class AssetFactory {
	
	/**
	 * Generate a new asset representation
	 * @param assetURI
	 * the URI of the asset
	 * @param isReferencedAsset
	 * whether the asset was extracted in full or just referred to
	 * @param extraction
	 * the parent extraction for this asset
	 * @return
	 * a new AssetImpl object ready for metadata
	 * @throws METException
	 * if there is a problem
	 */
	public static AssetImpl createAsset(URI assetURI, boolean isReferencedAsset, AssetExtraction extraction) throws METException {
		// The extraction is stored as the owner, and addAttribute later checks owners against it;
		// the asset is not added to the extraction here.
		return new AssetImpl(assetURI, isReferencedAsset, extraction);
	}
}
