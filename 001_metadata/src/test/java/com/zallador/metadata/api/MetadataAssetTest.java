/*
 * Checks how MetadataAsset decides equality, hash codes and sort order, using a small subclass
 * that only supplies a UUID, plus the comparator used to order query results.
 */
package com.zallador.metadata.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.zallador.metadata.query.api.IMetadataAssetComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Order and compare query results.
 */
public class MetadataAssetTest {

	/**
	 * Supplies the UUID that MetadataAsset's equality falls back on when no URI attribute is set.
	 */
	private static class Result extends MetadataAsset {
		private final String uuid;

		Result(String uuid) {
			this.uuid = uuid;
		}

		public String getUUID() {
			return uuid;
		}
	}

	/**
	 * Every asset built here has the UUID uuid-1, so any difference in equality comes from the URI
	 * attribute alone.
	 */
	private static MetadataAsset asset(String uriAttribute, String uri) {
		MetadataAsset asset = new Result("uuid-1");
		asset.addAttribute(uriAttribute, uri);
		return asset;
	}

	@Test
	public void assetsCompareByUri() {
		MetadataAsset a = asset("{http://namespaces.zallador.com/webMethods/metadata}hasURI", "urn:///process/a");
		MetadataAsset b = asset("{http://namespaces.CentraSite.com/Schema}HasURI", "urn:///process/b");
		// This has the same URI value as a, but under the other namespace's attribute name, and
		// the test expects both names to count as the URI.
		MetadataAsset a2 = asset("{http://namespaces.CentraSite.com/Schema}HasURI", "urn:///process/a");
		assertEquals(a, a2);
		assertEquals(a.hashCode(), a2.hashCode());
		assertNotEquals(a, b);
		// A null UUID never equals another null UUID.
		assertFalse(new Result(null).equals(new Result(null)));
		// the same UUID, but only one side has a URI: not equal, as their hash codes differ
		assertNotEquals(a, new Result("uuid-1"));
		assertEquals(new Result("uuid-1"), new Result("uuid-1"));

		// Starting with b before a checks that the comparator sorts by URI, putting .../a first.
		List<IMetadataAsset> results = new ArrayList<IMetadataAsset>(Arrays.asList(b, a));
		Collections.sort(results, new IMetadataAssetComparator());
		assertEquals(Arrays.asList(a, b), results);
	}
}
