package com.zallador.metadata.api;

import com.zallador.metadata.query.api.IQueryConstants;
import com.zallador.metadata.vocab.JAXRVocab;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class MetadataAsset. An abstract implementation of {@link IMetadataAsset}
 * based on attributes, associations and types.
 */
public abstract class MetadataAsset implements IMetadataAsset{
	
	/** The attributes. */
	Map<String,String> attributes;
	/** The associations. */
	Map<String,List<URI>> associations;
	/** The types. */
	List<String> types;
	/** The storetype which represents the originating store. */
	IQueryConstants.StoreTypes storetype=null;
	/**
	 * Instantiates a new metadata asset object.
	 */
	public MetadataAsset(){
		// The three collections start empty, so the getters never return null for them and the add
		// methods need no null checks.
		this.attributes= new HashMap<String, String>();
		this.associations= new HashMap<String, List<URI>>();
		this.types=new ArrayList<String>();
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getAttribute(java.lang.String)
	 */
	public String getAttribute(String attributeName){
		return attributes.get(attributeName);
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getAttributes()
	 */
	public Map<String,String> getAttributes(){
		// This returns the live map, not a copy, so changes made by callers also change this asset
		// and its hashCode and equals.
		return attributes;
	}
	/**
	 * Adds the attribute.
	 * @param attributeName the attribute name
	 * @param value the value
	 */
	public void addAttribute(String attributeName,String value){
		attributes.put(attributeName, value);
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getAssociatedAssets()
	 */
	public List<URI> getAssociatedAssets(){
		List<URI> assets = new ArrayList<URI>();
		// Lists are concatenated in map iteration order, and a URI held under two association
		// names appears twice.
		for (List<URI> assetSubset:associations.values()){
			assets.addAll(assetSubset);
		}
		return assets;
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getAssociatedAssets(java.lang.String)
	 */
	public List<URI> getAssociatedAssets(String associationName){
		// Returns null, not an empty list, when no association has this name.
		return associations.get(associationName);
	}
	/**
	 * Adds the associated asset.
	 * @param associationName the association name
	 * @param values the values
	 */
	public void addAssociatedAsset(String associationName,List<URI> values ){
		// This replaces any list already stored under the name instead of merging with it, and the
		// caller's list is kept by reference.
		associations.put(associationName, values);
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getTypes()
	 */
	public List<String> getTypes(){
		return types;
	}
	/**
	 * Adds the type.
	 * @param type the type
	 */
	public void addType(String type){
		types.add(type);
	}
	


		@Override
	public int hashCode() {
			// The hash key follows the same order as equals: the webMethods URI first, then the
			// CentraSite URI, then the UUID, then identity.
			String uri=this.getAttribute("{http://namespaces.zallador.com/webMethods/metadata}hasURI");
			if (uri==null){
				uri=this.getAttribute("{http://namespaces.CentraSite.com/Schema}HasURI");
			}
			if (uri!=null){
				return uri.hashCode();
			}else{
				//no URI attribute, fall back to the UUID
				String uuid=this.getUUID();
				if (uuid!=null){
					return uuid.hashCode();
				}else{
					return super.hashCode();
				}
			}
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		boolean result=false;
		// Only MetadataAsset instances can compare equal, so another IMetadataAsset implementation
		// always gives false.
		if (obj instanceof MetadataAsset){
			MetadataAsset asset = (MetadataAsset)obj;
			String compareuri=asset.getAttribute("{http://namespaces.zallador.com/webMethods/metadata}hasURI");
			if (compareuri==null){
				compareuri=asset.getAttribute("{http://namespaces.CentraSite.com/Schema}HasURI");
			}
			IQueryConstants.StoreTypes comparetype=asset.getOriginatingStoreType();
			String thisuri=this.getAttribute("{http://namespaces.zallador.com/webMethods/metadata}hasURI");
			if (thisuri==null){
				thisuri=this.getAttribute("{http://namespaces.CentraSite.com/Schema}HasURI");
			}
			// Equal assets need the same originating store type as well as the same key. Two null
			// store types also match here.
			if (compareuri!=null && thisuri!=null){
				if (storetype == comparetype){
					result=compareuri.equals(thisuri);
				}else{
					return false;
				}
			}else if (compareuri==null && thisuri==null){
				//no URIs on both sides, compare by UUID
				String compareuuid = asset.getUUID();
				String thisuuid = this.getUUID();
				// If either side has no UUID, the result stays false, even when both objects are the
				// same instance. An asset with a URI never equals one without, as hashCode keys them
				// apart.
				if (compareuuid!=null && thisuuid!=null){
					if (storetype == comparetype){
						result=compareuuid.equals(thisuuid);
					}else{
						return false;
					}
				}
			}
		}
		return result;
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#isUserPublished()
	 */
	public boolean isUserPublished() {
		return types.contains("PublishedAsset");
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#isSearchable()
	 */
	public boolean isSearchable() {
		return types.contains("SearchAsset");
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#isOfReusableType()
	 */
	public boolean isOfReusableType() {
		// An asset that also has the "IS Specification" type does not count as reusable, even when
		// it has the "ReusableAsset" type.
		return types.contains("ReusableAsset")&& !types.contains("IS Specification");
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#isMemberOf(java.lang.String)
	 */
	@Override
	public boolean isMemberOf(String type) {
		return types.contains(type);
	}
	public URI getURI() {
		try {
			String uri=this.getAttribute("{http://namespaces.zallador.com/webMethods/metadata}hasURI");
			// Unlike equals and hashCode, an empty webMethods URI also falls back to the
			// CentraSite attribute.
			if (uri==null || uri.length()==0){
				uri=this.getAttribute("{http://namespaces.CentraSite.com/Schema}HasURI");
			}
			// When both attributes are missing, or the value is not a valid URI, the exception is
			// caught and the method returns null.
			return new URI(uri);
		}catch (Exception e){
			return null;
		}
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return this.getAttribute("name");
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getOriginatingStoreType()
	 */
	@Override
	public IQueryConstants.StoreTypes getOriginatingStoreType(){
		return storetype;
	}
	/**
	 * sets the originating StoreType.
	 * @param thetype the store type
	 */
	public void setOriginatingStoreType(IQueryConstants.StoreTypes thetype){
		//sets the StoreType
		storetype=thetype;
	}
	/* (non-Javadoc)
	 * @see IMetadataAsset#getObjectType()
	 */
	@Override
	public String getObjectType() {
		// The first type, in list order, that is a known object type wins. Returns null when no
		// type matches.
		for (String type:getTypes()){
			if (JAXRVocab.getObjectTypes().contains(type)){
				return type;
			}
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "name: "+ getDisplayName()+" "+getObjectType();
	}
}
