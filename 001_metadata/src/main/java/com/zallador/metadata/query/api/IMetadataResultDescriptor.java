package com.zallador.metadata.query.api;

/**
 * The implementation of this interface handles the incoming result set using
 * store API and translates it into a result set compatible to Result Set
 * Manager using {@link #parseResult(Object)} method.
 */
public interface IMetadataResultDescriptor {

	/**
	 * In the implementation, based on the type and content of incoming queryResult,
	 * parse the queryResult into a stream of result objects. Each result
	 * object(s) is then passed to the caller through the object caller.
	 * 
	 * @param queryResult
	 * @return
	 */
	public IMetadataResultSet parseResult(Object queryResult);
}
