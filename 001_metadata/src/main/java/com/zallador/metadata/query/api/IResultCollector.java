package com.zallador.metadata.query.api;

import java.util.Collection;

/**
 * This interface will be exposed to UI applications to collect the search results
 *
 */
public interface IResultCollector {
	/**
	 * May be called many times before complete; results are raw collections with no element type.
	 */
	public void partial(Collection result);
	public void complete();
	public void complete(Collection result); 
}
