/*
 * Builds hierarchical URIs with the scheme "uri" and host "is" from a location, node type and
 * name. createURI assembles the path and passes it to createHierarchicalURI, which adds a leading
 * slash and calls the java.net.URI constructor. The static identifier is shared by all callers, so
 * setIdentifier must run before any physical URI is created.
 */
package com.zallador.metadata.publisher.uri;

import java.net.URI;
import java.net.URISyntaxException;

public class UriFactory {

	public static final String IS = "is";
	public static final String NS = "ns";
	public static final String TN = "tn";

	/* <node> suffix constants */
	public static final String SERVER = ".is";
	public static final String PACKAGE = ".package";
	public static final String FOLDER = ".folder";
	public static final String SERVICE = ".service";
	public static final String DOC_TYPE = ".doctype";
	public static final String SPECIFICATION = ".spec";
	public static final String PROFILE = ".profile";
	public static final String DOCUMENT = ".doctype";
	public static final String OTHER = ".other";
	public static final String ACL = ".acl";

	/* URI construction constants */
	public static final String NO_FRAGMENT = null;
	public static final String NO_IDENTIFIER = null;
	public static final String NO_QUERY = null;
	public static final String NO_HOST = "";
	
	/**
	 * If this is still null when createURI runs with isPhysical true, string concatenation appends
	 * the text "null" to the host.
	 */
	private static String identifier = null;
	
	public static void setIdentifier(String ident) {
		identifier = ident;		
	}
	
	public static String getIdentifier() {
		return identifier;
	}

	public static URI createURI(String location, String type, String name,
			boolean isPhysical) {

		String path = null;
		StringBuffer buf = new StringBuffer();
		// Each part is added only if the one before it is present. For example, location "a", type
		// "b", name "c" gives "a/b/c", while a null type gives just "a". A null location leaves
		// the path null.
		if (location != null) {
			buf.append(location);
			if (type != null) {
				buf.append("/").append(type);
				if (name != null) {
					buf.append("/").append(name);
				}
			}
			path = buf.toString();
		}

		String host = IS;

		if (isPhysical) {
			host += "/";
			host += getIdentifier();
		}

		return createHierarchicalURI("uri", host, path, NO_QUERY, NO_FRAGMENT);
	}

	public static String toString(URI uri) {
		return (uri == null) ? null : uri.toString();	
	}

	public static URI createHierarchicalURI(String scheme, String host, String path, String query, String fragment) {
		final String userInfo = null;
		final int port = -1;
		String pathArg = path;

		// "a/b/c" becomes "/a/b/c", because the multi-argument URI constructor needs an absolute
		// path when a host is given.
		if ((pathArg != null) && (pathArg.charAt(0) != '/')) {
			pathArg = "/" + pathArg;
		}

		try {
			return new URI(scheme, userInfo, host, port, pathArg, query,	fragment);
		} catch (URISyntaxException use) {
			// Callers get null rather than an exception when the parts do not form a valid URI.
			return null;
		}
	}
}
