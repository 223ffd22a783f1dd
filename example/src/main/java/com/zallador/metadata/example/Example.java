/*
 * Drives the metadata library end to end as a caller would and prints each result. main builds a
 * process extraction, writes it to a temporary XML file and parses it back. That parsed copy goes
 * first to the Local store run and then to the registry publish, so both stores start from the
 * same assets. publishToShared adds a second step and a billing process to that same copy before
 * republishing it. The later registry queries and the retract therefore see these extra assets,
 * which the Local store never received. Each publish, association read and retract sits between
 * connectToBackend and disconnectFromBackend on its publisher.
 */
package com.zallador.metadata.example;

import com.zallador.metadata.api.IMetadataAsset;
import com.zallador.metadata.api.IMetadataConstants;
import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.AssetPublisher;
import com.zallador.metadata.publisher.api.AssetPublisherFactory;
import com.zallador.metadata.publisher.api.PublisherConstants;
import com.zallador.metadata.publisher.impl.AssetExtractionSAXParser;
import com.zallador.metadata.publisher.uri.LocalUriGenerator;
import com.zallador.metadata.query.api.IMetaStore;
import com.zallador.metadata.query.api.IQueryConstants.QueryTypes;
import com.zallador.metadata.query.api.IQueryConstants.StoreTypes;
import com.zallador.metadata.query.api.QueryFactory;
import com.zallador.metadata.query.parser.AssetPattern;
import com.zallador.metadata.query.parser.ConditionConstants;
import com.zallador.metadata.query.parser.ConditionList;
import com.zallador.metadata.query.parser.LiteralPattern;
import com.zallador.metadata.query.parser.SearchParser;
import com.zallador.metadata.query.parser.SingleSearchCondition;
import com.zallador.metadata.uri.UriGenerator;
import com.zallador.metadata.vocab.IXsdTypeConstants;
import com.zallador.metadata.vocab.JAXRVocab;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the library's jobs from their entry points, the way a caller would, and prints what came back.
 */
public class Example {

	/** The registry the Shared jobs use: the stand-in keeps one in memory per URL. */
	private static final String SHARED_HOST = "http://localhost/registry";

	/**
	 * @param args an optional process id to make the extraction from (default "orders/ShipOrder")
	 */
	public static void main(String[] args) throws Exception {
		// With no argument the id is orders/ShipOrder. It feeds the process URI, the process name
		// and the subflow id orders/ShipOrder-sub that the later searches look for.
		String processId = args.length > 0 ? args[0] : "orders/ShipOrder";
		AssetExtraction extraction = buildExtraction(processId);
		File file = File.createTempFile("extraction", ".xml");
		// The temporary file is removed when the JVM exits normally, so repeated runs leave
		// nothing behind.
		file.deleteOnExit();
		extraction.validate();
		extraction.saveToFile(file);
		System.out.println("Saved " + extraction.getAssets().size() + " assets to " + file);
		// Everything after this works on the parsed copy rather than on the built extraction, so
		// the file round trip runs before any publish.
		AssetExtraction read = new AssetExtractionSAXParser().parseExtractionFile(file);
		// Turns carriage returns into line feeds, so that a bare \r in toString does not send the
		// console back to the start of the line and overwrite what was printed.
		System.out.println("Read back: " + read.toString().replace('\r', '\n'));

		// A space, brackets and a non-ASCII letter are appended to show what the generator makes
		// of such characters in a URI.
		System.out.println("Ref process URI: " + UriGenerator.getInstance().generateRefProcessUri(processId + " (ü)"));
		System.out.println("WSDL operation URI: " + LocalUriGenerator.getLocalGeneratorInstance()
				.wsdlOperationToUri("http://example.com/orders", "OrderPort", "ship", "orders.wsdl"));
		// The string mixes and, or, a quoted phrase and a word prefixed with a minus, so the
		// printed result shows how the parser groups each of them.
		System.out.println("Search: " + new SearchParser().parseSearchStr("order and ship or \"sales order\" -draft"));

		// Runs first, so the Local store is published and retracted before publishToShared adds
		// step2 and the billing process to read.
		runLocalStore(read, processId);
		AssetPublisher shared = publishToShared(read);
		// Shared queries reach the registry through this store's connection properties. These
		// repeat the host, user and password the publisher was given, so the queries read the
		// registry it wrote to.
		IMetaStore store = new IMetaStore(StoreTypes.Shared);
		Map<String, String> connection = new HashMap<String, String>();
		connection.put(PublisherConstants.CENTRASITE_HOSTNAME, SHARED_HOST);
		connection.put(PublisherConstants.CENTRASITE_USERNAME, "admin");
		connection.put(PublisherConstants.CENTRASITE_PASSWORD, "admin");
		store.put(IMetaStore.CONNECTION_PROPERTIES_KEY, connection);
		queryShared(read, processId, store);

		// publishToShared hands back its publisher disconnected, so it has to connect again before
		// the retract.
		shared.connectToBackend();
		System.out.println("Shared retract: " + shared.retractAssetExtraction(read.getRootAsset().getURI()).getAssets());
		shared.disconnectFromBackend();
		// Looks the root up again after the retract, with the publisher disconnected, to print
		// what the registry still holds for it.
		System.out.println("Shared after the retract: " + QueryFactory.getAssetQueryImpl(StoreTypes.Shared).getAsset(read.getRootAsset().getURI(), store));
	}

	/**
	 * Queries the extraction published to the registry through QueryFactory.
	 */
	static void queryShared(AssetExtraction extraction, String processId, IMetaStore store) {
		// get(0) throws when nothing matches. The word stock is meant to find the step named Check
		// stock from buildExtraction; step2, named Ship order, does not contain it.
		IMetadataAsset step = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Shared).simpleSearch("BPMStep", "stock", store).get(0);
		System.out.println("Shared search: " + step.getURI() + " " + step.getAttributes());
		IMetadataAsset process = QueryFactory.getAssetQueryImpl(StoreTypes.Shared).getAsset(extraction.getRootAsset().getURI(), store);
		System.out.println("Shared asset by URI: " + process.getURI() + " " + process.getTypes());
		System.out.println("Shared dependencies of the step: " + QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Shared).getRelatedAssets(step, QueryTypes.directDependencies, store));
		System.out.println("Shared references to the process: " + QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Shared).getRelatedAssets(process, QueryTypes.directReferences, store));
		System.out.println("Shared parent of the step: " + QueryFactory.getAssociationAssetQueryImpl(StoreTypes.Shared).getAssociationAsset(step, "HasParent", store));
		ConditionList conditions = new ConditionList();
		// Matches the subflow attribute that buildExtraction gives step1, for example
		// orders/ShipOrder-sub for the default id.
		conditions.addCondition(new SingleSearchCondition(JAXRVocab.WMARISSubFlowID, new LiteralPattern(ConditionConstants.SearchConditional.is, processId + "-sub")));
		System.out.println("Shared steps with the subflow: " + QueryFactory.getAdvancedSearchQueryImpl(StoreTypes.Shared).advancedSearch(new AssetPattern("BPMStep", conditions), store));
		System.out.println("Shared processes invoking the subflow: " + QueryFactory.getBPMAssetQueryImpl(StoreTypes.Shared).findProcessesThatInvokeArisSubflow(processId + "-sub", store));
	}

	/**
	 * Publishes the extraction to the registry (the stand-in in stubs/), republishes it
	 * with a change and reads associated assets.
	 * @return the publisher, for the retract
	 */
	static AssetPublisher publishToShared(AssetExtraction extraction) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		// The ASSET_PUBLISHER_CLASS entry picks which publisher the factory builds; the other
		// three entries are the registry's host and login.
		parameters.put(AssetPublisherFactory.ASSET_PUBLISHER_CLASS, PublisherConstants.CENTRASITE_PUBLISHER_CLASS_NAME);
		parameters.put(PublisherConstants.CENTRASITE_USERNAME, "admin");
		parameters.put(PublisherConstants.CENTRASITE_PASSWORD, "admin");
		parameters.put(PublisherConstants.CENTRASITE_HOSTNAME, SHARED_HOST);
		AssetPublisher publisher = AssetPublisherFactory.getAssetPublisher(parameters);
		URI root = extraction.getRootAsset().getURI();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(extraction);
		publisher.disconnectFromBackend();

		// This changes the caller's extraction itself, so the second step and the billing process
		// stay in it for the queries and the retract in main. The second publish sends the whole
		// extraction again, now with step2 (root plus /step2) as a child of the root that uses
		// billing.
		Asset step = extraction.createAsset(URI.create(root + "/step2"), false);
		step.addType("BPMStep");
		step.addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", "Ship order");
		step.addAttribute("HasParent", extraction.getRootAsset());
		URI subprocess = UriGenerator.getInstance().generateProcessUri("orders/Billing.process");
		Asset billing = extraction.createAsset(subprocess, true);
		billing.addType("BPMProcess");
		step.addAttribute("Uses", billing);
		publisher.connectToBackend();
		publisher.publishAssetExtraction(extraction);
		publisher.disconnectFromBackend();

		publisher.connectToBackend();
		// Reads associations for the root and for the billing process, which entered the
		// extraction only through step2's Uses link.
		System.out.println("Shared: assets associated with " + root + ": " + publisher.getAssociatedAssets(root));
		System.out.println("Shared: assets associated with " + subprocess + ": " + publisher.getAssociatedAssets(subprocess));
		publisher.disconnectFromBackend();
		return publisher;
	}

	/**
	 * Publishes the extraction to a Local store in a temporary folder, queries it
	 * through QueryFactory and retracts it.
	 */
	static void runLocalStore(AssetExtraction extraction, String processId) throws Exception {
		// Points the Local store at a new, empty temporary directory on each run. It is set before
		// the publisher is created and before the queries that read the store.
		System.setProperty(IMetadataConstants.LOCAL_RDF_STORE_LOCATION_PROPERTY, Files.createTempDirectory("local-store").toString());
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(AssetPublisherFactory.ASSET_PUBLISHER_CLASS, PublisherConstants.LUCENE_PUBLISHER_CLASS_NAME);
		AssetPublisher publisher = AssetPublisherFactory.getAssetPublisher(parameters);
		publisher.isStoreSetUp();
		publisher.connectToBackend();
		publisher.publishAssetExtraction(extraction);
		publisher.disconnectFromBackend();

		IMetaStore store = new IMetaStore(StoreTypes.Local);
		// Local queries take an IMetaStore with no connection properties, unlike the Shared ones
		// in main.
		List<IMetadataAsset> steps = QueryFactory.getSimpleSearchQueryImpl(StoreTypes.Local).simpleSearch("BPMStep", "stock", store);
		System.out.println("Local search: " + steps.get(0).getURI() + " " + steps.get(0).getAttributes());
		System.out.println("Local dependencies: " + QueryFactory.getRelatedAssetQueryImpl(StoreTypes.Local).getRelatedAssets(steps.get(0), QueryTypes.directDependencies, store));
		System.out.println("Local processes invoking the subflow: " + QueryFactory.getBPMAssetQueryImpl(StoreTypes.Local).findProcessesThatInvokeArisSubflow(processId + "-sub", store));

		publisher.connectToBackend();
		// The retract returns an extraction whose assets are printed. It runs before main
		// publishes anything to the registry.
		System.out.println("Local retract: " + publisher.retractAssetExtraction(extraction.getRootAsset().getURI()).getAssets());
		publisher.disconnectFromBackend();
	}

	/**
	 * Builds an extraction of a process with a step that uses a referenced service.
	 */
	static AssetExtraction buildExtraction(String processId) {
		UriGenerator generator = UriGenerator.getInstance();
		// For the default id the generator receives orders/ShipOrder.process. The step URIs below
		// append /step1 or /step2 to whatever URI it returns.
		URI processUri = generator.generateProcessUri(processId + ".process");
		AssetExtraction extraction = AssetExtractionFactory.getAssetExtraction(processUri);
		Asset process = extraction.getRootAsset();
		process.addType("BPMProcess");
		process.addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", processId);
		Asset step = extraction.createAsset(URI.create(processUri + "/step1"), false);
		step.addType("BPMStep");
		step.addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", "Check stock");
		// This subflow id is what the advanced search in queryShared and both
		// findProcessesThatInvokeArisSubflow calls look for.
		step.addAttribute(JAXRVocab.WMARISSubFlowID, IXsdTypeConstants.XSD_STRING, "en", processId + "-sub");
		step.addAttribute("HasParent", process);
		// The service gets its own URI from the reference orders:checkStock. The step links to it
		// by Uses, which gives the step a dependency that the related-asset queries can follow.
		Asset service = extraction.createAsset(generator.generateISExternalReferenceService("orders:checkStock"), true);
		service.addType("ESBFlowServiceAsset");
		step.addAttribute("Uses", service);
		return extraction;
	}
}
