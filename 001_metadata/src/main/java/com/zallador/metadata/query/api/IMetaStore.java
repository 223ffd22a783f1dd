package com.zallador.metadata.query.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains MetaStore information and is used as reference to
 * MetadataQuery methods.</br> <br>
 * <code>IMetaStore</code> contains attribute <b>STORE_TYPE</b>, an enum
 * corresponding to the store type. Reserved key <b>CONNECTION</b>, contains an
 * instance of <i>Connection</i> at runtime corresponding to <code>StoreType.
 * Shared </code> store.
 */
public class IMetaStore {

	/**
	 * Raw map so the store type and arbitrary objects such as a connection share one bag; callers
	 * must cast what get returns.
	 */
	private Map map = new HashMap();

	/**
	 * Initialize IMetaStore object with store type.
	 */
	public IMetaStore(IQueryConstants.StoreTypes storetype) {
		// The store type is stored under a reserved key, so a later put with STORETYPE_KEY
		// replaces it and getStoreType then casts whatever was put.
		map.put(IMetaStore.STORETYPE_KEY, storetype);
	}

	/**
	 * Returns a meta store type.
	 * 
	 * @return com.zallador.metadata.query.api.IQueryConstants.StoreTypes
	 */
	public IQueryConstants.StoreTypes getStoreType() {
		// Throws ClassCastException if STORETYPE_KEY was overwritten with a non-StoreTypes value.
		return (IQueryConstants.StoreTypes) map.get(IMetaStore.STORETYPE_KEY);
	}

	/**
	 * Keys are unchecked; reserved keys below can be overwritten here.
	 */
	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}
	
	public static final String STORETYPE_KEY = "STORE_TYPE";
	public static final String CONNECTION_KEY = "CONNECTION";
	public static final String CONNECTION_PROPERTIES_KEY = "CONNECTION_PROPERTIES";

}
