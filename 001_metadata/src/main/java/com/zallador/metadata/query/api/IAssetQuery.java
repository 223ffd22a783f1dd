/*
 * Declares two single-asset lookups in a given meta store, one by content URI, one by string.
 */
package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.net.URI;

public interface IAssetQuery {
	public IMetadataAsset getAsset(final URI assetContentURI,IMetaStore metaStore);
	public IMetadataAsset getAsset(final String queryPropertyValue,IMetaStore metaStore); 
}
