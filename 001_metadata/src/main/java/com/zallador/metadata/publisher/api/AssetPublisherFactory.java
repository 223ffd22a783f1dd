/*
 * Builds an AssetPublisher whose class is chosen at run time from a configuration map.
 */
package com.zallador.metadata.publisher.api;

import java.lang.reflect.Constructor;
import java.util.Map;

public class AssetPublisherFactory {

	public static final String ASSET_PUBLISHER_CLASS = "asset.publisher.class";


	/**
	 * The map must name, under ASSET_PUBLISHER_CLASS, a class with a public constructor taking a
	 * Map; the whole map is handed to that constructor.
	 */
	public static AssetPublisher getAssetPublisher(Map parameters) throws METException {
		AssetPublisher assetPublisher = null;
		try {
			// get asset publisher class name
			String assetPublisherClassName = (String) parameters.get(ASSET_PUBLISHER_CLASS);
			
			// construct asset publisher class
			Class assetPublisherClass = Class.forName(assetPublisherClassName);
			
			// get asset publisher constructor
			Constructor constructor = assetPublisherClass.getConstructor(new Class[] {Map.class});
			
			// create instance of asset publisher
			assetPublisher = (AssetPublisher) constructor.newInstance(new Object[] {parameters});
		
		} catch(Throwable ex) {
			// Any failure, such as a null class name or a throwing constructor, becomes one
			// METException.
			throw new METException("MetadataToolkit.AssetPublisherFactory.AssetPublisherCreationException", ex);
		}

		return assetPublisher;
	}
}
