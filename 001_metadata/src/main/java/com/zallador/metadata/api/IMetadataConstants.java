package com.zallador.metadata.api;

/**
 * The Interface IMetadataConstants constants used in the metadata api.
 */
public interface IMetadataConstants {

	/** The Constant LOCAL_RDF_STORE_LOCATION_PROPERTY, the property naming the local store folder. */
	public static final String LOCAL_RDF_STORE_LOCATION_PROPERTY="com.zallador.metadata.local.storefolder";

	/** The Constant LOCAL_RDF_STORE, the name of the local store.
	 */
	public static final String LOCAL_RDF_STORE="Local";
	/** The Constant LOCAL_RDF_STORE_LOCATION_SUBFOLDER, the name of the local store subfolder.
	 */
	public static final String LOCAL_RDF_STORE_LOCATION_SUBFOLDER="index";
	/** The Constant SHARED_RDF_STORE, the name of the shared store.
	 */
	public static final String SHARED_RDF_STORE = "Shared";
}
