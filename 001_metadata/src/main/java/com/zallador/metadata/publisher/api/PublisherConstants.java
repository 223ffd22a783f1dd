/*
 * Property keys for a registry connection, namely user name, password, host name and connection,
 * plus the class names of two publisher implementations.
 */
package com.zallador.metadata.publisher.api;

public interface PublisherConstants {
	
	/** Centrasite connection property names */
	public static final String CENTRASITE_USERNAME="centrasite.username";
	public static final String CENTRASITE_PASSWORD="centrasite.password";
	public static final String CENTRASITE_HOSTNAME="centrasite.hostname";
	public static final String CENTRASITE_CONNECTION="centrasite.connection";
	
	/**
	 * A class name of this form is what AssetPublisherFactory loads from its ASSET_PUBLISHER_CLASS
	 * entry.
	 */
	public static final String CENTRASITE_PUBLISHER_CLASS_NAME = "com.zallador.metadata.publisher.centrasite.CentrasitePublisher";
	public static final String LUCENE_PUBLISHER_CLASS_NAME = "com.zallador.metadata.publisher.lucene.LucenePublisher";
}
