package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.Collection;
import java.util.List;

/**
 * Keyword search by asset type and name pattern; implementations are stateful because hints are
 * set before the search.
 */
public interface ISimpleSearchQuery {

	/**
	 * Retrieves a Uniform Resource Identifier (URI) of a metadata asset that holds metadata as a model.
	 * <br>
	 * <b>Note:</b>
	 * <br>
	 * The returning objects from this method are defined as generic types on Java. 
	 * If your implementation class is expecting a simple string value or a derived javax.xml.namespace.QName 
	 * object then parse accordingly since this is a valid QName for asset identification. Your implementation 
	 * of <code>parseResult()</code> in class {@link IMetadataResultDescriptor} will be changing accordingly.
	 * @param assetTypeURI the type of asset to  search for
	 * @param assetName the name of the asset. Can contain wildcard '*' or '?'
	 * @return Collection of IMetadataAsset
	 * @see com.zallador.metadata.api.IMetadataAsset
	 */
	public List<IMetadataAsset> simpleSearch(String assetTypeURI, String assetName, IMetaStore metaStore);

	/**
	 * Set the query hints using this method before calling any simple search methods in this API
	 * @param hints
	 */
	public void setQueryHints(Collection<IQueryConstants.QueryHints> hints);

}
