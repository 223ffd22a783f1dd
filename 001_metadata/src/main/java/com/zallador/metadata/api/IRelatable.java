package com.zallador.metadata.api;

import java.net.URI;

/**
 * The Interface IRelatable.  A supertype for the IMetadataAsset interface to provide access to identifier properties.
 */
public interface IRelatable {
	/**
	 * Returns an identifier for the object as a URI
	 * @return the identifying URI
	 */
	public URI getURI();
	
	/**
	 * Returns the UUID of the object.
	 * @return the UUID
	 */
	public String getUUID();

}
