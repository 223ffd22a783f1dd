/*
 * Exception for query operations that adds no state or behaviour of its own. Each constructor
 * passes its arguments straight to the matching LocalizedException constructor. Message keys,
 * substitutions, bundle names, class loaders, causes and thrower objects are all handled there.
 */
package com.zallador.metadata.query.api;

import com.webmethods.sc.LocalizedException;

public class QueryException extends LocalizedException {

	/**
	 * Keep this value fixed: Java serialization checks it, and changing it makes streams written
	 * with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1158756208440860144L;

	public QueryException(String msgKey, Object exceptionThrower) {
		super(msgKey, exceptionThrower);
	}

	/**
	 * Takes one substitution object where the constructors below take an array.
	 */
	public QueryException(String messageKey, Object msgSubstitution,
			String bundleBaseName, ClassLoader bundleClassLoader) {
		super(messageKey, msgSubstitution, bundleBaseName, bundleClassLoader);
	}

	public QueryException(String messageKey, Object[] messageSubstitutions,
			Object exceptionThrower) {
		super(messageKey, messageSubstitutions, exceptionThrower);
	}

	public QueryException(String messageKey, Object[] messageSubstitutions,
			String bundleBaseName, ClassLoader bundleClassLoader) {
		super(messageKey, messageSubstitutions, bundleBaseName,
				bundleClassLoader);
	}

	public QueryException(String messageKey, Object[] messageSubstitutions,
			Throwable exceptionCause, Object exceptionThrower) {
		super(messageKey, messageSubstitutions, exceptionCause, exceptionThrower);
	}

	public QueryException(String messageKey, Object[] messageSubstitutions,
			Throwable exceptionCause, String bundleBaseName,
			ClassLoader bundleClassLoader) {
		super(messageKey, messageSubstitutions, exceptionCause, bundleBaseName,
				bundleClassLoader);
	}

	public QueryException(String messageKey, String bundleBaseName,
			ClassLoader bundleClassLoader) {
		super(messageKey, bundleBaseName, bundleClassLoader);
	}

	/**
	 * The only form with neither a thrower nor a bundle: just a message key and a cause.
	 */
	public QueryException(String messageKey, Throwable exceptionCause) {
		super(messageKey, exceptionCause);
	}

	public QueryException(String msgKey, Throwable exceptionCause,
			Object exceptionThrower) {
		super(msgKey, exceptionCause, exceptionThrower);
	}
}
