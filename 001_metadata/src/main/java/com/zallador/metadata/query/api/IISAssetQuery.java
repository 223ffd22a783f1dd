/*
 * Declares two lookups starting from an asset in a store: one returns a single asset, the other a
 * collection.
 */
package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.Collection;

public interface IISAssetQuery {
	
	public IMetadataAsset findISDeployedOn(final IMetadataAsset assetBulkForm,IMetaStore metaStore);
	
	public Collection<IMetadataAsset> findAllISDeployedOn(final IMetadataAsset assetBulkForm,IMetaStore metaStore); 

}
