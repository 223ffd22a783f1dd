package com.zallador.metadata.example;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.impl.AssetExtractionSAXParser;
import com.zallador.metadata.publisher.uri.LocalUriGenerator;
import com.zallador.metadata.query.parser.SearchParser;
import com.zallador.metadata.uri.UriGenerator;

import java.io.File;
import java.net.URI;

/**
 * Runs the library's jobs from their entry points, the way a caller would, and prints what came back.
 */
public class Example {

	private static final URI STRING_TYPE = URI.create("http://www.w3.org/2001/XMLSchema#string");

	/**
	 * @param args an optional process id to make the extraction from (default "orders/ShipOrder")
	 */
	public static void main(String[] args) throws Exception {
		String processId = args.length > 0 ? args[0] : "orders/ShipOrder";
		AssetExtraction extraction = buildExtraction(processId);
		File file = File.createTempFile("extraction", ".xml");
		file.deleteOnExit();
		extraction.validate();
		extraction.saveToFile(file);
		System.out.println("Saved " + extraction.getAssets().size() + " assets to " + file);
		AssetExtraction read = new AssetExtractionSAXParser().parseExtractionFile(file);
		System.out.println("Read back: " + read.toString().replace('\r', '\n'));

		System.out.println("Ref process URI: " + UriGenerator.getInstance().generateRefProcessUri(processId + " (ü)"));
		System.out.println("WSDL operation URI: " + LocalUriGenerator.getLocalGeneratorInstance()
				.wsdlOperationToUri("http://example.com/orders", "OrderPort", "ship", "orders.wsdl"));
		System.out.println("Search: " + new SearchParser().parseSearchStr("order and ship or \"sales order\" -draft"));
	}

	/**
	 * Builds an extraction of a process with a step that uses a referenced service.
	 */
	static AssetExtraction buildExtraction(String processId) {
		UriGenerator generator = UriGenerator.getInstance();
		URI processUri = generator.generateProcessUri(processId + ".process");
		AssetExtraction extraction = AssetExtractionFactory.getAssetExtraction(processUri);
		Asset process = extraction.getRootAsset();
		process.addType("BPMProcess");
		process.addAttribute("name", STRING_TYPE, "en", processId);
		Asset step = extraction.createAsset(URI.create(processUri + "/step1"), false);
		step.addType("BPMStep");
		step.addAttribute("name", STRING_TYPE, "en", "Check stock");
		step.addAttribute("HasParent", process);
		Asset service = extraction.createAsset(generator.generateISExternalReferenceService("orders:checkStock"), true);
		step.addAttribute("Uses", service);
		return extraction;
	}
}
