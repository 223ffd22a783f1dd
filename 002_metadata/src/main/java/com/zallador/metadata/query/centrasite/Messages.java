/*
 * Fills the static fields by name from the messages bundle when the class first loads, so each
 * field name must match a key in that bundle.
 */
package com.zallador.metadata.query.centrasite;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.metadata.query.centrasite.messages"; //$NON-NLS-1$
	public static String CentraSiteHelper_8;
	public static String CentraSiteHelper_9;
	public static String CentraSiteHelper_storeNotFound;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
