package com.zallador.metadata.publisher.uri;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Utility class that help with the case were we need to convert from an URN to an URL
 */
public class UrlUtils {

	/**
	 * Indexed by char value. Only ASCII entries are ever set, so every non-ASCII char tests false.
	 */
	private static BitSet dontNeedEncoding;
	private static boolean encodeToUpperCase = false;

	/**
	 * Default characters are alphanumeric and some special characters.
	 */

	static {
		dontNeedEncoding = new BitSet(256);


		// alpha characters - careful not to deal with unicode or it will lood into
		// those chars that mean something different than these (like acircumflex)
		int iCtr = 0;
		for (iCtr = 'a'; iCtr <= 'z'; iCtr++) {
			dontNeedEncoding.set(iCtr);
		}
		for (iCtr = 'A'; iCtr <= 'Z'; iCtr++) {
			dontNeedEncoding.set(iCtr);
		}
		// numerics
		for (iCtr = '0'; iCtr <= '9'; iCtr++) {
			dontNeedEncoding.set(iCtr);
		}
		// Other unreserved chars 
		dontNeedEncoding.set(' '); // allowed, but is encoded as a '+'
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		dontNeedEncoding.set('@');
		dontNeedEncoding.set('/');
		dontNeedEncoding.set(':');

		// Set here, so hex digits in escapes are always uppercase, e.g. "%C3%A9".
		encodeToUpperCase = true;
	}

	/**
	 * This method uses the default semantics of not encoding ASCII characters and UTF-8 as encoding,
	 * and removes a trailing slash from the result.
	 * 
	 * @param strToEncode  String To Encode.
	 * @return Returns the encoded string.
	 */
	public static String uriEncode(String strToEncode) {
		String ret = null;
		try {
			ret = removeTrailingSlash(uriEncode(strToEncode, null));
		} catch (UnsupportedEncodingException e) {
		}
		return ret;
	}

	private static String removeTrailingSlash(String namespace) {
		if (namespace.endsWith(UriKeywords.SCHEME_SUFFIX)) {
			return namespace;
		}

		if (namespace.endsWith("/")) {
			return namespace.substring(0, namespace.length() - 1);
		} else {
			return namespace;
		}
	}


	/**
	 * This method uses the default semantics of not encoding ASCII characters.
	 * 
	 * @param str	  String to be encoded.
	 * @param enc The encoding semantics to be used.
	 * @return Returns the encoded string.
	 */
	public static String uriEncode(String str, String enc) throws UnsupportedEncodingException {
		return uriEncode(str, enc, true);
	}

	/**
	 * This method is to encode a string according to the URI convention.
	 * @param strToEncode String to be encoded.
	 * @param enc The encoding semantics to be used.
	 * @param dontEncodeAscii If this flag is true, then the ASCII characters are not enoded.
	 * @return Returns the encoded string.
	 */
	public static String uriEncode(String strToEncode,
			String enc, boolean dontEncodeAscii) throws UnsupportedEncodingException {
		// A null input yields the four-character string "null", not null.
		if (strToEncode == null) {
			return "null";
		}

		final String FOWARD_SLASH = "/";
		ByteArrayOutputStream out = new ByteArrayOutputStream(strToEncode.length());

		for (int i = 0; i < strToEncode.length(); i++) {
			int currentChar = strToEncode.charAt(i);
			if (dontNeedEncoding.get(currentChar)) {

				if (currentChar == ' ') {
					out.write('+');
				} else if (currentChar == '=') {
					out.write('-');
				} else if (currentChar == '_') {
					out.write('-');
				} else if (currentChar == '?') {
					out.write('-');
				} else {
					out.write(currentChar);
				}

			} else if (dontEncodeAscii && currentChar > '!' && currentChar < 127) {
				out.write(currentChar);
			} else {
				// Reached by non-ASCII chars, control chars and '!' (or by all of these when ASCII
				// is not spared). Separators here map to '-'; everything else becomes one %XX per
				// byte.
				String substring = strToEncode.substring(i, i+1);				
				if (FOWARD_SLASH.equals(substring)) {
					out.write('-');
					continue;
				} else if ("_".equals(substring)) {
					out.write('-');
					continue;
				} else if (":".equals(substring)) {
					out.write('-');
					continue;
				} else if ("=".equals(substring)) {
					out.write('-');
					continue;
				} else if ("?".equals(substring)) {
					out.write('-');
					continue;
				} else if ("&".equals(substring)) {
					out.write('-');
					continue;
				} 

				// A surrogate pair is encoded as the one character it makes.
				if (Character.isHighSurrogate((char) currentChar) && i + 1 < strToEncode.length()
						&& Character.isLowSurrogate(strToEncode.charAt(i + 1))) {
					substring = strToEncode.substring(i, i + 2);
					i++;
				}
				byte[] bytes;
				if ((enc == null)||(enc.length() == 0)) {
					bytes = substring.getBytes(DEFAULT_ENCODING);  
				} else {
					bytes = substring.getBytes(enc);
				}

				if (encodeToUpperCase) {
					for (byte element : bytes) {
						out.write('%');
						out.write(Character.toUpperCase(Character.forDigit((element >> 4) & 0xF, 16)));
						out.write(Character.toUpperCase(Character.forDigit(element & 0xF, 16)));
					}
				} else {
					for (byte element : bytes) {
						out.write('%');
						out.write(Character.toLowerCase(Character.forDigit((element >> 4) & 0xF, 16)));
						out.write(Character.toLowerCase(Character.forDigit(element & 0xF, 16)));
					}
				}
			}
		}
		// With no encoding given, the output bytes are read back as UTF-8.
		if (enc == null) {
			return (out.toString(DEFAULT_ENCODING));
		} else {
			return (out.toString());
		}
	}

	/**
	 * Check if the URI fragment passed in has a scheme.
	 * 
	 * @param uriFragment
	 *            the URI fragment to check
	 * @return
	 *         true if the URI fragment has a scheme
	 */
	public static boolean hasScheme(String uriFragment) {

		if (startsWithKnownScheme(uriFragment)) {
			return true;
		}

		// Not a known pattern - does it *look* like a URI. 
		// Check for an http:// style scheme 
		int schemeDelim = uriFragment.indexOf(UriKeywords.SCHEME_SUFFIX);
		if (schemeDelim > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Check if the URI fragment passed in starts with a known scheme.
	 * 
	 * @param uriFragment
	 *            the URI fragment to check
	 * @return
	 *         true if the URI fragment starts with a known scheme
	 */
	public static boolean startsWithKnownScheme(String uriFragment) {
		final UriScheme[] supportedSchemes = UriScheme.values();
		for (UriScheme scheme : supportedSchemes) {
			final String schemeSuffix = UriKeywords.SCHEME_SUFFIX.toString(); 
			// Also accepts a single slash, such as "file:/x", the form File.toURL produces.
			if (uriFragment.startsWith(scheme.toUriFrag())							// uri starts with scheme name plus ://
					|| (uriFragment.startsWith(scheme.toString() + schemeSuffix.substring(0, schemeSuffix.length() - 1)))) {			// uri starts with scheme name plus :/
				return true;
			}
		}

		return false;
	}
	
	public static final String DEFAULT_ENCODING = "UTF8";
	private static final String FOWARD_SLASH = "/";

}
