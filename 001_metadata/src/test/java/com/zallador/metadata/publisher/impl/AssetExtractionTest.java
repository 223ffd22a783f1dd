/*
 * Builds a small asset extraction, checks its validation rules, writes it to an XML file and
 * parses it back with the SAX parser, expecting a deep-equal copy. Each call to build() gives a
 * test a fresh extraction, and the test then adds assets that either keep it valid or break one
 * rule.
 */
package com.zallador.metadata.publisher.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.metadata.publisher.api.Asset;
import com.zallador.metadata.publisher.api.AssetExtraction;
import com.zallador.metadata.publisher.api.AssetExtractionFactory;
import com.zallador.metadata.publisher.api.METException;
import com.zallador.metadata.vocab.IXsdTypeConstants;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Build an extraction, save it as XML and read it back.
 */
public class AssetExtractionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a root process, an extracted step whose parent is the root, and a referenced service
	 * that the step uses. Every referenced asset is the value of some attribute, so validate()
	 * passes.
	 */
	private AssetExtraction build() {
		AssetExtraction extraction = AssetExtractionFactory.getAssetExtraction(URI.create("urn:///process/p"));
		Asset root = extraction.getRootAsset();
		root.addType("BPMProcess");
		// The quotes, ampersand and angle brackets check that saving escapes the value and reading
		// it back restores it exactly.
		root.addAttribute("name", IXsdTypeConstants.XSD_STRING, "en", "Order <&> \"process\"");
		// a typed literal with no language
		root.addAttribute("priority", IXsdTypeConstants.XSD_INT, null, "42");
		Asset step = extraction.createAsset(URI.create("urn:///process/p/step"), false);
		step.addType("BPMStep");
		step.addAttribute("HasParent", root);
		// The second argument marks the asset as referenced rather than extracted, as
		// isReferencedAsset confirms after reading back.
		Asset service = extraction.createAsset(URI.create("uri://is/ns/.service/a:b"), true);
		step.addAttribute("Uses", service);
		return extraction;
	}

	@Test
	public void savedExtractionReadsBackEqual() throws Exception {
		AssetExtraction extraction = build();
		Asset group = extraction.createAsset(URI.create("urn:///tn/group"), false);
		// The classification TNGroupAsset is expected to add exactly the three types checked on
		// the next line.
		assertTrue(Util.addModelClassification(group, "TNGroupAsset"));
		assertEquals(new HashSet<String>(Arrays.asList("TNGroup", "TNAsset", "webMethods Trading Networks")), new HashSet<String>(group.getTypes()));
		extraction.validate();
		File file = folder.newFile("x.xml");
		extraction.saveToFile(file);
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<extraction uri=\"urn:///process/p\">"));

		// Reading back must reproduce the whole extraction, including the group asset added after
		// build().
		AssetExtractionImpl read = (AssetExtractionImpl) new AssetExtractionSAXParser().parseExtractionFile(file);
		assertTrue(read.toString(), read.deepEquals(extraction));
		assertEquals("Order <&> \"process\"", read.getRootAsset().getLiteralAttribute("name"));
		assertEquals("42", read.getRootAsset().getLiteralAttribute("priority"));
		Asset service = read.getAssetMap().get(URI.create("uri://is/ns/.service/a:b"));
		assertTrue(service.isReferencedAsset());
	}

	@Test
	public void validateRefusesUnlinkedReferencedAsset() {
		AssetExtraction extraction = build();
		// A referenced asset that no attribute points to makes validate() throw, and the message
		// lists it.
		extraction.createAsset(URI.create("uri://is/ns/.service/unused"), true);
		try {
			extraction.validate();
			fail();
		} catch (METException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("These referenced assets are not the value of any attribute: [uri://is/ns/.service/unused"));
		}
	}

	@Test
	public void assetFromAnotherExtractionIsRefused() {
		// Each build() call makes a separate extraction, so the first root is foreign to the
		// second one and cannot be an attribute value there.
		Asset foreign = build().getRootAsset();
		try {
			build().getRootAsset().addAttribute("Uses", foreign);
			fail();
		} catch (METException e) {
			assertEquals("The asset urn:///process/p belongs to another extraction.", e.getMessage());
		}
	}

	@Test
	public void unparsableUriIsRefused() {
		try {
			// The space makes the string unparsable as a URI, so createURI throws METException.
			Util.createURI("a b");
			fail();
		} catch (METException e) {
			assertEquals("Not a valid URI: a b", e.getMessage());
		}
	}
}
