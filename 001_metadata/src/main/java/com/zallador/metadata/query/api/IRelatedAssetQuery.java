/*
 * Declares retrieval of assets related to a given asset, with the relation chosen by a QueryTypes
 * value.
 */
package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.List;

public interface IRelatedAssetQuery {
	public List<IMetadataAsset> getRelatedAssets(
			final IMetadataAsset metadataAsset, 
			final IQueryConstants.QueryTypes queryType, IMetaStore iMetaStore);
}
