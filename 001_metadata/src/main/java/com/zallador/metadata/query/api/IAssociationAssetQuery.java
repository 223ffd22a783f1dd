package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

/**
 * Gets the associated asset of the provided metadata asset
 * 
 */
public interface IAssociationAssetQuery {
	/**
	 * The associated asset of the provided metadata asset. The provided
	 * metadata association is defined in ontology as a key value pair. Note,
	 * the associated asset(s) has nothing to do with md_association relation
	 * defined in md_association_set. Eg:(sao ontology),
	 * nsoperations-nsendpoint--is associated with--nsoperation, the key will be
	 * nsendpoint and asset started with nsendpoint will be required to be
	 * return. Hence this query should be directly getting the associated asset
	 * 
	 * @param metadataAsset
	 * @param associationMetadataName
	 * @return
	 */
	public IMetadataAsset getAssociationAsset(
			final IMetadataAsset metadataAsset,
			String associationMetadataName, IMetaStore metaStore);
}
