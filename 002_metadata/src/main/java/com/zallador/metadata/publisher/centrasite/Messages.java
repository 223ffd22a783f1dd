package com.zallador.metadata.publisher.centrasite;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the publisher's log lines and errors, read from the messages bundle of this package.
 */
public class Messages {

	public static final String BUNDLE_NAME = "com.zallador.metadata.publisher.centrasite.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, when the class initialises. If it is missing, the class fails to
	 * initialise, and getString is never reached.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * The text of key, or the key between '!' marks when the bundle has no such key.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields visible text such as "!name!" instead of an exception to the
			// caller.
			return '!' + key + '!';
		}
	}
}
