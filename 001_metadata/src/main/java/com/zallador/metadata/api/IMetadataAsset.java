package com.zallador.metadata.api;

import com.zallador.metadata.query.api.IQueryConstants;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The Interface IMetadataAsset. Represents a metadata asset described by
 * attributes, types and associations. {@link MetadataAsset} is an abstract
 * implementation of this interface.
 */
public interface IMetadataAsset extends IRelatable{
	/**
	 * Returns the attribute with this name if it exists on the object as a string.
	 * @param attributeName an attribute name
	 * @return the attribute value as a String
	 */
	public abstract String getAttribute(String attributeName);
	/**
	 * Returns attributes.
	 * @return a <code>Map<String,String></code> of attributes.
	 */
	public abstract Map<String,String> getAttributes();
	/**
	 * Returns the list of types.
	 * @return a list of types.
	 */
	public abstract List<String> getTypes();
	/**
	 * Returns a list of associated assets irrespective of the type of 
	 * association.
	 * @return a List of {@link URI}
	 */
	public abstract List<URI> getAssociatedAssets();
	/**
	 * Return assets associated with this one via a given relationship.
	 * @param associationName the association type
	 * @return a List of {@link URI}
	 */
	public abstract List<URI> getAssociatedAssets(String associationName);
	/**
	 * Returns true if equal
	 * @param obj
	 * @return true if equal
	 */
	public abstract boolean equals(Object obj);
	/**
	 * Returns true if searchable.
	 * @return boolean true if searchable
	 */
	public abstract boolean isSearchable();
	/**
	 * @return boolean true if reusable.
	 */
	public abstract boolean isOfReusableType();
	/**
	 * @return boolean true if user Published.
	 */
	public abstract boolean isUserPublished();
	/**
	 * @param type
	 * @return boolean true if a member of the type passed in, false otherwise
	 */
	public abstract boolean isMemberOf(String type);
	/**
	 * @return the Display Name for the asset
	 */
	public abstract String getDisplayName();
	/**
	 * returns the originating StoreType
	 * @return the StoreType 
	 */
	public abstract IQueryConstants.StoreTypes getOriginatingStoreType();
	/**
	 * @return the object type as determined by {@link com.zallador.metadata.vocab.JAXRVocab#getObjectTypes()}
	 */
	public abstract String getObjectType();

}
