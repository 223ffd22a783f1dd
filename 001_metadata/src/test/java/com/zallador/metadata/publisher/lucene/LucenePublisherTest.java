/*
 * Runs the Local store publisher end to end: it is made through AssetPublisherFactory, publishes a
 * small process extraction into a temporary folder, reads associations back, retracts them and
 * checks what is committed. Each store operation runs between connectToBackend and
 * disconnectFromBackend. Disconnecting with true or with no argument makes changes visible to the
 * next session, while false drops them. The store folder comes only from a system property that
 * @Before sets and @After clears. LuceneQueryTest reuses the static helpers.
 */
package com.zallador.metadata.publisher.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.metadata.api.IMetadataConstants;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AssetPublisherFactory;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.publisher.api.PublisherConstants;
import com.zallador.metadata.publisher.impl.AssetExtractionImpl;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants.StoreTypes;
import com.zallador.metadata.query.api.QueryFactory;
import com.zallador.metadata.vocab.IXsdTypeConstants;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LucenePublisherTest {

	/**
	 * STEP is the root URI with a fragment added, while SERVICE lies outside the root.
	 */
	static final URI ROOT = URI.create("local:/project/order.process");
	static final URI STEP = URI.create("local:/project/order.process#check");
	static final URI SERVICE = URI.create("local:/is/stock:check");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The store location is read from this property, so it must be set before any publisher or
	 * query touches the store.
	 */
	@Before
	public void setStoreFolder() {
		System.setProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY, folder.getRoot().getPath());
	}

	@After
	public void clearStoreFolder() {
		// Cleared so that the temporary folder, which is deleted after each test, does not leak
		// into later tests.
		System.clearProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
	}

	/** A Local publisher made the way a caller makes it. */
	public static AssetPublisher publisher() {
		// The factory picks the implementation by the class name given under
		// ASSET_PUBLISHER_CLASS.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(AssetPublisherFactory.ASSET_PUBLISHER_CLASS, PublisherConstants.LUCENE_PUBLISHER_CLASS_NAME);
		return AssetPublisherFactory.getAssetPublisher(parameters);
	}

	/**
	 * A process (the root) with a step that is its child and uses a referenced service.
	 */
	static AssetExtraction extraction(String processName) {
		AssetExtraction extraction = AssetExtractionFactory.getAssetExtraction(ROOT);
		Asset process = extraction.getRootAsset();
		process.addType("BPMProcessAsset");
		process.addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", processName);
		Asset step = extraction.createAsset(STEP, false);
		step.addType("BPMStepAsset");
		step.addAttribute("name", IXsdTypeConstants.XSD_STRING, null, "Check stock");
		// Passing true marks the service as referenced rather than extracted.
		Asset service = extraction.createAsset(SERVICE, true);
		service.addType("IS Service");
		step.addAttribute("HasParent", process);
		step.addAttribute("Uses", service);
		return extraction;
	}

	/**
	 * Publish to the Local store, read the associations, retract what was published.
	 */
	@Test
	public void publishesAndRetractsThroughTheFactory() {
		AssetPublisher publisher = publisher();
		// The freshly set folder counts as set up before anything is published, and a search there
		// finds no processes.
		assertTrue(publisher.isStoreSetUp());
		assertTrue(QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local).simpleSearch("BPMProcessAsset", "", new IMetaStore(StoreTypes.Local)).isEmpty());
		AssetExtraction published = extraction("Order");
		publisher.connectToBackend();
		publisher.publishAssetExtraction(published);
		// A clean publish is expected to make disconnect return an empty list.
		assertEquals(Collections.emptyList(), publisher.disconnectFromBackend());

		publisher.connectToBackend();
		// Associations come back keyed by attribute name, each holding the target URIs; here there
		// is one per name.
		Map<String, List<URI>> associations = publisher.getAssociatedAssets(STEP);
		assertEquals(Arrays.asList(ROOT), associations.get("HasParent"));
		assertEquals(Arrays.asList(SERVICE), associations.get("Uses"));
		// Retracting by the root URI returns the stored extraction, deep-equal to what was
		// published.
		AssetExtraction retracted = publisher.retractAssetExtraction(ROOT);
		publisher.disconnectFromBackend();
		assertTrue(((AssetExtractionImpl) retracted).deepEquals(published));

		publisher.connectToBackend();
		// After retraction the step keeps no associations.
		assertTrue(publisher.getAssociatedAssets(STEP).isEmpty());
		publisher.disconnectFromBackend();
	}

	/**
	 * A second publish of a root replaces all that the first stored; a dropped session changes
	 * nothing.
	 */
	@Test
	public void republishReplacesAndUncommittedChangesAreDropped() {
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(extraction("Order"));
		AssetExtraction second = AssetExtractionFactory.getAssetExtraction(ROOT);
		second.getRootAsset().addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", "Order v2");
		// The second extraction has only the root, so republishing drops the step and its
		// associations, and a query in the same session already sees that.
		publisher.publishAssetExtraction(second);
		assertTrue(publisher.getAssociatedAssets(STEP).isEmpty());
		// Passing true commits the republish.
		publisher.disconnectFromBackend(true);

		publisher.connectToBackend();
		publisher.retractAssetExtraction(ROOT);
		// Passing false drops the retraction, so the stored extraction is still the second one
		// when it is retracted again below.
		publisher.disconnectFromBackend(false);

		publisher.connectToBackend();
		assertTrue(((AssetExtractionImpl) publisher.retractAssetExtraction(ROOT)).deepEquals(second));
		publisher.disconnectFromBackend();
	}

	@Test
	public void errorPaths() {
		AssetPublisher publisher = publisher();
		publisher.connectToBackend();
		try {
			// Retracting a root that was never published throws.
			publisher.retractAssetExtraction(URI.create("local:/never/published"));
			fail();
		} catch (METException e) {
			assertEquals("local:/never/published was never published to the local store.", e.getMessage());
		}
		publisher.disconnectFromBackend();

		// With the property gone, both connecting and asking whether the store is set up throw,
		// even on a publisher made while the property was set.
		System.clearProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY);
		try {
			publisher.connectToBackend();
			fail();
		} catch (METException e) {
			assertEquals("No local store folder is set; set the system property " + IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY + " to a folder.", e.getMessage());
		}
		try {
			publisher.isStoreSetUp();
			fail();
		} catch (METException e) {
			assertTrue(e.getMessage().startsWith("No local store folder is set"));
		}
	}
}
