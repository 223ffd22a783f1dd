package com.zallador.metadata.query.api;

import com.zallador.metadata.api.IMetadataAsset;

import java.util.Collection;

/**
 * Use this interface to recieve the Partial and Complete results
 * that were sent by the API.
 */
public interface IQueryCallback {	
	/**
	 * Called with the results of one store; status tells whether more results for the query may
	 * still follow.
	 */
	public void complete (Collection<IMetadataAsset> result, 
						  IQueryConstants.StoreTypes store, 
						  IQueryConstants.Status status);
}
