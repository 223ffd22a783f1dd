/*
 * Checks, against fixed expected strings, the URIs built by UriGenerator, LocalUriGenerator and
 * UriFactory and the encoding done by UrlUtils. Each generator comes from its static instance
 * getter, and each assertion stands on its own.
 */
package com.zallador.metadata.uri;

import static org.junit.Assert.assertEquals;

import com.zallador.metadata.publisher.uri.LocalUriGenerator;
import com.zallador.metadata.publisher.uri.UriFactory;
import com.zallador.metadata.publisher.uri.UrlUtils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * URIs for artifacts.
 */
public class UriGeneratorTest {

	@Test
	public void processUrisArePunycodedOnce() {
		UriGenerator generator = UriGenerator.getInstance();
		assertEquals(URI.create("urn:///process/proj/My-Process"), generator.generateProcessUri("/proj/My_Process.process"));
		URI encoded = generator.generateRefProcessUri("proj/Bestellung prüfen");
		// The expected id is in encoded form, and the next assertion feeds that same form back in
		// to show it comes out unchanged.
		assertEquals("urn:///process/proj/Bestellungprfen-wta659b", encoded.toString());
		// an id that is already encoded is not encoded again
		assertEquals(encoded, generator.generateRefProcessUri("proj/Bestellungprfen-wta659b"));
		// For an .iprocess path, the expected URI keeps only the parent folders a/b.
		assertEquals(URI.create("urn:///process/a/b"), generator.generateFrom("/a/b/c.iprocess", "/a/b/c.iprocess"));
	}

	@Test
	public void uriParametersAreSortedIgnoringCase() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("b", "2");
		params.put("A", "1");
		// The parameters were put in as b then A, yet the query lists A=1 first: the order ignores
		// insertion order and letter case, and the pairs are joined with '+'.
		assertEquals("file:///x/y.txt?A=1+b=2", UriGenerator.getInstance().generateFrom("file:///x/y.txt", "y.txt", params).toString());
	}

	@Test
	public void localUris() {
		LocalUriGenerator generator = LocalUriGenerator.getLocalGeneratorInstance();
		// The expected string adds a slash after the base URL, encodes the port name's space as
		// '+', and carries port, operation and file name as query parameters.
		assertEquals("http://example.com/orders/?w.po.t.na=Order+Port+w.o=ship+w.na=orders.wsdl",
				generator.wsdlOperationToUri("http://example.com/orders", "Order Port", "ship", "orders.wsdl"));
		assertEquals("file:///tmp/a+b/C.java?c=C", generator.pathToUri(new Path("/tmp/a b/C.java"), "C"));
		assertEquals(URI.create("uri://is/ns/.service/a:b"), UriFactory.createURI(UriFactory.NS, UriFactory.SERVICE, "a:b", false));
		// The space becomes '+', é becomes its UTF-8 bytes %C3%A9, '?' stays and the trailing '/'
		// is gone.
		assertEquals("a+b?%C3%A9", UrlUtils.uriEncode("a b?é/"));
	}
}
