package com.zallador.metadata.publisher.api;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface to be implemented by an asset publisher.
 */
public interface AssetPublisher {

	/**
	 * Publish an AssetExtraction into the target metadata store.
	 * @param assetExtraction
	 */
	public void publishAssetExtraction(AssetExtraction assetExtraction) throws METException;
	
	/**
	 * Retract the given URI.
	 * @param assetURI
	 * @return an AssetExtraction of the retracted assets
	 */
	public AssetExtraction retractAssetExtraction(URI assetURI) throws METException;
	
	/** 
	 * Get all assets associated with the given asset URI.
	 * @param assetURI
	 * @return map of association names to lists of URIs of the associated assets.
	 */
	Map<String,List<URI>> getAssociatedAssets(URI assetURI) throws METException;
	
	/**
	 * Check and possibly initialize the store.
	 * @return true if the store was set up and/or initialized successfully, false otherwise.
	 */
	boolean isStoreSetUp() throws METException;
	
	/**
	 * Connect the publisher to backend.
	 * @throws METException
	 */
	void connectToBackend() throws METException;
	
	/**
	 * Disconnect from the backend.
	 * @throws METException
	 */
	Collection<Exception> disconnectFromBackend() throws METException;
	
	/**
	 * Disconnect from the backend.
	 * @param silent whether exceptions should be returned instead of thrown
	 * @return exceptions that occurred while disconnecting
	 * @throws METException 
	 */
	Collection<Exception> disconnectFromBackend(boolean silent) throws METException;
}
