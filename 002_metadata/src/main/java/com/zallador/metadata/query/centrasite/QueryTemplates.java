/*
 * Looks up query text in the parser's templates bundle, which is loaded once when the class is
 * first used; a missing key gives null from getTemplate and the key between exclamation marks from
 * getString.
 */
package com.zallador.metadata.query.centrasite;

import com.zallador.metadata.query.api.IQueryConstants;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class QueryTemplates {

	public static final String BUNDLE_NAME = "com.zallador.metadata.query.parser.templates"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static final String DEFAULT_TEMPLATE_KEY = "default";

	private QueryTemplates() {
	}
	
	/**
	 * The key is prefix(objType): both dependency types map to dependentsOf and both reference
	 * types to referencesOf, so directDependencies on Service reads dependentsOf(Service), while
	 * any other type leaves the prefix empty and reads (Service).
	 */
	public static String getTemplate(String objType, IQueryConstants.QueryTypes qType) {
		try {
			String qKey = "";
			if (qType.equals(IQueryConstants.QueryTypes.directDependencies) || qType.equals(IQueryConstants.QueryTypes.indirectDependencies)) {
				qKey = "dependentsOf";
			} else if (qType.equals(IQueryConstants.QueryTypes.directReferences) || qType.equals(IQueryConstants.QueryTypes.indirectReferences)) {
				qKey = "referencesOf";
			}
			return RESOURCE_BUNDLE.getString(qKey + "(" + objType + ")"); //$NON-NLS-3$ //$NON-NLS-1$
		} catch (MissingResourceException e) {
			return null;
		}
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

}
