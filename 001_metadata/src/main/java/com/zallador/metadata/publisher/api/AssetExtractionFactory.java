package com.zallador.metadata.publisher.api;

import com.zallador.metadata.publisher.impl.AssetExtractionImpl;

import java.net.URI;

public class AssetExtractionFactory {
	
	/**
	 * Create an asset extraction.
	 * @param assetURI
	 * @return a new extraction instance
	 */
	public static AssetExtraction getAssetExtraction(URI assetURI) {
		// Every call returns a new, independent extraction for the given root URI.
		return new AssetExtractionImpl(assetURI);
	}
}
