/*
 * Declares one lookup that takes a process GUID and store and returns assets.
 */
package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.Collection;

public interface IBPMAssetQuery {
	public Collection<IMetadataAsset> findProcessesThatInvokeArisSubflow(
			String processGUID, IMetaStore metaStoreRef);
}
