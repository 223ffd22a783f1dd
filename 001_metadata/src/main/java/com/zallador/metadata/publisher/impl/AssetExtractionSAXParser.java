package com.zallador.metadata.publisher.impl;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.METException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssetExtractionSAXParser extends DefaultHandler implements
		XmlConstants {
	
	// the extraction being built from the parsed file
	AssetExtraction extraction = null;
	
	// the asset whose element is currently being parsed
	Asset currentAsset = null;

	/**
	 * Returns null when no extraction element was parsed; parse errors are printed and whatever
	 * was built so far is returned.
	 */
	public AssetExtraction parseExtractionFile(File xmlFile) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(xmlFile, this);
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return extraction;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The extraction element must come first; later elements use the extraction and current
		// asset it sets up and would hit null otherwise.
		if (EXTRACTION.equals(qName)) {
			try {
				URI extrURI = new URI(attributes.getValue(ATTR_URI));
				extraction = AssetExtractionFactory.getAssetExtraction(extrURI);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else if (ASSET.equals(qName)) {
			String assetUri = attributes.getValue(ATTR_URI);
			boolean isReferenced = Boolean.parseBoolean(attributes
					.getValue(ATTR_REFERENCE));
			try {
				URI assetURI = new URI(assetUri);
				// The asset already known under this URI (the root, or one an earlier attribute
				// referenced) is reused and its referenced flag taken from the element.
				currentAsset = findAssetInExtraction(assetUri);
				if (currentAsset == null) {
					currentAsset = extraction.createAsset(assetURI, isReferenced);
				}
				currentAsset.setReferenced(isReferenced);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (METException e) {
				currentAsset = findAssetInExtraction(assetUri);
				currentAsset.setReferenced(isReferenced);
			}
		} else if (CLASSIFICATION.equals(qName)) {
			String type = attributes.getValue(ATTR_TYPE);
			currentAsset.addType(type);
		} else if (ATTRIBUTE.equals(qName)) {
			String name = attributes.getValue(ATTR_NAME);
			String language = attributes.getValue(ATTR_LANGUAGE);
			String type = attributes.getValue(ATTR_TYPE);
			String value = attributes.getValue(ATTR_VALUE);
			try {
				// An attribute missing its type is read as an asset reference whose value is a
				// URI; otherwise it is a typed literal, with or without a language.
				if (type == null || type.length() <= 0) {
					Asset asset = findAssetInExtraction(value);
					// create a referenced asset if the extraction doesn't know it yet
					if (asset == null) {
						URI assetURI = new URI(value);
						asset = extraction.createAsset(assetURI, true);
					}
					currentAsset.addAttribute(name, asset);
				} else {
					URI typeURI = new URI(type);
					currentAsset.addAttribute(name, typeURI, language, value);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search by URI; returns null when nothing matches or the string is not a valid URI.
	 */
	private Asset findAssetInExtraction(String assetUri) {
		Asset foundAsset = null;
		try {
			URI assetURI = new URI(assetUri);
			Collection<Asset> assets = extraction.getAssets();
			Iterator iterator = assets.iterator();
			while (iterator.hasNext()) {
				Asset asset = (Asset) iterator.next();
				if (asset.getURI().equals(assetURI)) {
					foundAsset = asset;
					break;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return foundAsset;
	}
}
