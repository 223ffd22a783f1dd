package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetAttribute;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionVisitor;
import com.zallador.metadata.publisher.api.METException;
import com.webmethods.core.xml.IXMLSerializerInfo;
import com.webmethods.core.xml.XmlFile;
import com.webmethods.exceptions.WmException;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * An asset extraction is the top-level view of a representation of Objects
 * and their literal values from some source (e.g. a file, directory
 * of files, etc.) There is only one such extraction per root file/directory.
 */
public class AssetExtractionImpl extends XmlFile implements AssetExtraction {
	/**
	 * The root object for the extracted objects.
	 */
	private AssetImpl asset = null;
	
	/**
	 * All assets of this extraction, keyed by their URI.
	 */
	private Map<URI, Asset> assetMap = new LinkedHashMap<URI, Asset>();
	
	protected Map<URI, Asset> getAssetMap() {
		return assetMap;
	}
	
	protected void setAssetMap(Map<URI, Asset> assetMap) {
		this.assetMap = assetMap;
	}
	
	/**
	 * The root asset is put in the map before it is added as its own attribute, because
	 * addAttribute refuses an asset the owning extraction does not already list.
	 */
	public AssetExtractionImpl(URI assetURI) {
		asset = AssetFactory.createAsset(assetURI, false, this);
		assetMap.put(asset.getURI(), asset);
		// The root records itself as an extracted asset, so it always appears among its own
		// attributes.
		asset.addAttribute("extractedAsset", asset);
	}
	
	public AssetImpl getRootAsset() {
		return asset;
	}
	
	/**
	 * A duplicate URI only prints a warning and then replaces the earlier map entry; no exception
	 * is thrown from here.
	 */
	public AssetImpl createAsset(URI assetURI, boolean isReferencedAsset) throws METException {
		if (assetMap.containsKey(assetURI)) {
			System.out.println("warning: duplicate key: " + assetURI);
		}
		AssetImpl asset = AssetFactory.createAsset(assetURI, isReferencedAsset, this);
		// The new asset must be in the map before the root links to it, or addAttribute would
		// reject it as not in this extraction.
		assetMap.put(assetURI, asset);
		// non-referenced assets are recorded as extracted assets of the root
		if (!isReferencedAsset) {
			this.asset.addAttribute("extractedAsset", asset);
		}
		return asset;
	}
	
	public Collection<Asset> getAssets() {
		return assetMap.values();
	}
	
	/**
	 * Null assets and assets without a URI are dropped; the replacement map is a HashMap, so
	 * iteration no longer follows insertion order.
	 */
	public void setAssets(Collection<Asset> assets) {
		assetMap = new HashMap<URI, Asset>();
		for (Asset asset : assets) {
			if (asset == null) {
				continue;
			} else {
				if (asset.getURI() == null) {
					continue;
				} else {
					assetMap.put(asset.getURI(), asset);
				}
			}
		}
	}
	
	/**
	 * The old root's URI entry is removed first so the map never holds two roots; if both share a
	 * URI the put simply replaces it.
	 */
	protected void setRootAsset(AssetImpl asset) {
		// remove old root asset from map to not current so we don't have registered objects representing this extraction URI
		assetMap.remove(this.asset.getURI());
		// set root asset for this extraction to passed-in URI
		this.asset = asset;
		// add new root asset into the map
		assetMap.put(asset.getURI(), asset);
	}
	
	/**
	 * Every referenced asset must be the value of some attribute of an extracted asset; any
	 * referenced asset left unlinked raises a METException listing them.
	 */
	public void validate() throws METException {
		Collection<Asset> assets = getAssets();
		
		// A HashSet works here because asset equality and hash depend only on the URI.
		Collection<Asset> referencedAssets = new HashSet<Asset>();
		for (Asset asset : assets) {
			if (((AssetImpl)asset).isReferencedAsset()) {
				referencedAssets.add(asset);
			}
		}
		for (Asset asset : assets) {
			if (!((AssetImpl)asset).isReferencedAsset()) {
				Collection<AssetAttribute> attrs = ((AssetImpl)asset).getAttributes();
				for (AssetAttribute attribute : attrs) {
					if (attribute.getValue() instanceof AssetImpl) {
						referencedAssets.remove(attribute.getValue());
					}
				}
			}
		}
		if (!referencedAssets.isEmpty()) {
			throw new METException("MetadataExtractorToolkit.Asset.ReferencedAssetNotReferenced", new Object[] {referencedAssets},  "com.zallador.metadata.publisher.api.messages", getClass().getClassLoader());
		}
	}
	
	public String toString() {
		// Lines end with a bare carriage return rather than a newline.
		String output = "AssetExtraction for " + asset.getURI() + "\r";
		Collection<Asset> assets = getAssets();
		for (Asset asset : assets) {
			if (((AssetImpl)asset).isReferencedAsset()) {
				output += "Referenced Asset " + asset.getURI() + "\r";
			} else {
				output += "Extracted Asset " + asset.getURI() + "\r";
			}
			Collection<String> types = asset.getTypes();
			for (String type : types) {
				output += "-->Type " + type + "\r";
			}
			Collection<AssetAttribute> attrs = ((AssetImpl)asset).getAttributes();
			for (AssetAttribute attribute : attrs) {
				output += "--->Attribute " + attribute + "\r";
			}
		}
		return output;
	}
	
	public void accept(AssetExtractionVisitor v) {
		v.visit(this);
	}
	
	protected QName getXmlDocumentQName() {
		return new QName("extraction");
	}

	/**
	 * Reading is done by AssetExtractionSAXParser, so this method leaves the element unchanged.
	 */
	public void readXML(Element el, IXMLSerializerInfo info) throws WmException {
	}

	/**
	 * The visitor writes the root URI onto the given element and appends one child per asset.
	 */
	public void writeXML(Element el, IXMLSerializerInfo info) throws WmException {
		accept(new AssetExtractionXmlWriterVisitor(el));
	}
	
	public void saveToFile(File xmlFile) {
		super.save(xmlFile);
	}
	
	/**
	 * Compares that the {@link Object} passed in as an argument is both an instance of {@link AssetExtractionImpl}
	 * and equals all values inside the extraction. Not Overriding standard <code>equals()</code> method in order
	 * to maintain true pointer-based compare, deep equals needed for unit testing and some XML serialization
	 * integrity tests.
	 *
	 * @param o extraction to compare
	 * @return <code>true</code> if the object to compare is an instance of {@link AssetExtractionImpl}, references
	 * the same root asset URI and all its assets/referenced assets as deep equals, <code>false</code> otherwise.
	 */
	public boolean deepEquals(Object o) {
		if (o instanceof AssetExtractionImpl) {
			AssetExtractionImpl compare = (AssetExtractionImpl) o;
			Map<URI, Asset> compareAssetMap = compare.getAssetMap();
			// Map equality compares keys and values by URI only, so the loop below is still needed
			// to compare referenced flags, types and attributes.
			if (compare.getRootAsset().equals(asset) && compareAssetMap.equals(assetMap)) {
				// root and map are equal, go verify every entry in map
				Set<URI> assetURIs = assetMap.keySet();
				for (URI assetURI : assetURIs) {
					AssetImpl compareAsset = (AssetImpl) compareAssetMap.get(assetURI);
					AssetImpl asset = (AssetImpl) assetMap.get(assetURI);
					if (asset.isReferencedAsset() != compareAsset.isReferencedAsset()) {
						return false;
					}
					if (!asset.deepEquals(compareAsset)) {
						return false;
					}
				}
			} else {
				return false;
			}
			// everything passes, true!
			return true;
		} else {
			return false;
		}
	}

}
