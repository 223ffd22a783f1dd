package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionVisitor;
import com.zallador.metadata.publisher.api.AttributeValue;
import com.zallador.metadata.publisher.api.METException;
import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;
import com.webmethods.sc.logging.log4j2.logger.WmLoggerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 *  
 * An Asset is a resource. A resource, in the general sense, is anything at all that has identity.
 * 
 */
public class AssetImpl implements Asset, AttributeValue {
	/**
	 * Assets are never literal attribute values.
	 */
	private boolean isLiteral = false;

	/**
	 * Every asset has its own URI to uniquely identify it in the repository.
	 */
	private URI uri = null;

	/**
	 * Every asset has any number of attributes that are either literal or
	 * reference-to-distinct-asset values.
	 */
	private Set<AssetAttribute> attributes = new HashSet<AssetAttribute>();

	/**
	 * Assets can have multiple types associated with them such as "Alias" or
	 * "CanonicalName" or "Address" since object properties are not creating a
	 * tree structure thus not a type hierarchcy, type to be added and maintained by
	 * the object itself.
	 */
	private Set<String> types = new HashSet<String>();

	/**
	 * Denotes whether this asset was actually encountered and parsed for extraction or a
	 * reference to a distinct, separate asset occurrence based on its own metadata.
	 */
	private boolean isReferencedAsset = false;
	
	/**
	 * The parent extraction for this asset.
	 */
	private AssetExtraction owningExtraction = null;
	/**
	   * The logger to journal the actions taken.
	   */
	  	private WmJournalLogger logger = null;
	  	/**
		   * The name of the logger component.
		   */
		  final protected static String LOGGER_COMPONENT_NAME = "metadataToolkit";
		  /**
		   * The name of the logger initialization facility.
		   */
		  final protected static String LOGGER_FACILITY_NAME = "AssetImpl";
	
	
	/**
	 * A logger is created for every asset instance; the URI is not checked, but equals, hashCode
	 * and toString dereference it.
	 */
	protected AssetImpl(URI uri, boolean isReferencedAsset, AssetExtraction extraction) throws METException {
		this.uri = uri;
		this.isReferencedAsset = isReferencedAsset;
		this.owningExtraction = extraction;
		logger = WmLoggerFactory.getInstance().create("com.zallador.metadata.publisher.api.messages",this.getClass().getClassLoader(),LOGGER_COMPONENT_NAME,LOGGER_FACILITY_NAME);
	}

	public URI getURI() {
		return uri;
	}

	/**
	 * The value must already be listed by this extraction and have an equal owning extraction;
	 * otherwise a METException is thrown and nothing is added.
	 */
	public void addAttribute(String attributeName, Asset attributeValue) {
		if (!owningExtraction.getAssets().contains(attributeValue)) {
			throw new METException("MetadataExtractorToolKit.Asset.AssetNotInThisExtraction", new Object[] {attributeValue}, "com.zallador.metadata.publisher.api.messages", getClass().getClassLoader());
		}
		// The cast assumes every Asset here is an AssetImpl; any other implementation fails with
		// ClassCastException.
		if (((AssetImpl)attributeValue).getOwningExtraction().equals(owningExtraction)) {
			attributes.add(AssetAttributeFactory.getAssetAttribute(attributeName, (AssetImpl) attributeValue));
		} else {
			throw new METException("MetadataExtractorToolKit.Asset.AssetNotFromThisExtraction", new Object[] {attributeValue}, "com.zallador.metadata.publisher.api.messages", getClass().getClassLoader());
		}
	}

	/**
	 * The literal is added without checks; a null language or data type is kept as null.
	 */
	public void addAttribute(String attributeName, URI dataTypeURI,
			String language, String attributeValue) {
		attributes.add(AssetAttributeFactory.getAssetAttribute(attributeName,
				LiteralFactory.getLiteral(dataTypeURI, language, attributeValue)));
	}

	/**
	 * Returns the live set, so changes made by callers change this asset directly.
	 */
	public Collection<AssetAttribute> getAttributes() {
		return attributes;
	}

	public void addType(String assetType) {
		types.add(assetType);
	}

	protected boolean removeType(String assetType) {
		return types.remove(assetType);
	}

	public Collection<String> getTypes() {
		return types;
	}

	public void setReferenced(boolean isReferenced) {
		isReferencedAsset = isReferenced;
	}

	public boolean isReferencedAsset() {
		return isReferencedAsset;
	}
	
	public AssetExtraction getOwningExtraction() {
		return owningExtraction;
	}

	public String toString() {
		return uri.toString();
	}

	/**
	 * Identity is the URI alone, so two assets with the same URI but different attributes are
	 * equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof AssetImpl) {
			AssetImpl compare = (AssetImpl) o;
			return compare.getURI().equals(getURI());
		}
		return false;
	}
	
	/**
	 * Null and non-assets give false.
	 */
	public boolean deepEquals(Object o) {
		boolean isMatch = o instanceof AssetImpl;
		if (o instanceof AssetImpl) {
			Asset compare = (Asset) o;
			if (!equals(compare)) {
				isMatch = false;
			} else {
				Collection<String> compareTypes = compare.getTypes();
				if (!types.equals(compareTypes)) {
					isMatch = false;
				} else {
					Collection<AssetAttribute> compareAttributes = compare.getAttributes();
					if (!attributes.equals(compareAttributes)) {
						isMatch = false;
					}
				}

			}
		}
		return isMatch;
	}

	public int hashCode() {
		return uri.hashCode();
	}
	
	public boolean isLiteral() {
		return isLiteral;
	}
	
	public void accept(AssetExtractionVisitor av) {
		av.visit((Asset) this);
	}

	/**
	 * A new relative URI "object" marks asset-valued attributes; the literal text never fails to
	 * parse, so the catch does not run.
	 */
	public URI getDataType() {
		URI typeObject = null;
		try {
			typeObject = new URI("object");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return typeObject;
	}

	public String getValue() {
		return getURI().toString();
	}

	public String getLanguage() {
		return null;
	}

	/**
	 * Matches names without regard to case; when several match, the last in set iteration order
	 * wins, and an absent name gives null.
	 */
	@Override
	public String getLiteralAttribute(String attr) {
		String value = null;
		for (AssetAttribute att: this.getAttributes()) {
			if (att.getAttributeName().equalsIgnoreCase(attr)) {
				value = att.getValue().getValue();
			}
		}
		return value;
	}

}
