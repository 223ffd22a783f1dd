/*
 * Declares a pattern-based search over one meta store that returns matching assets as a list.
 */
package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.query.parser.AssetPattern;

import java.util.List;

public interface IAdvancedSearchQuery {
	public List<IMetadataAsset> advancedSearch(final AssetPattern queryPattern,
			IMetaStore metaStore);

}
