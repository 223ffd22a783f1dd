/*
 * Exception meant to signal that the requested or default meta store is not set for a query
 * operation. It carries no fields of its own. Each constructor forwards its arguments unchanged to
 * the matching LocalizedException constructor. Messages therefore come from a message key,
 * optional substitutions, and either a thrower object or a bundle base name with a class loader,
 * plus an optional cause.
 */
package com.zallador.metadata.query.api;

import com.webmethods.sc.LocalizedException;

/**
 * This exception is thrown when the requested or the default meta store is not
 * set for the Query API operation.
 */
public class StoreNotFoundException extends LocalizedException {

	/**
	 * Differs from QueryException's value; keep it fixed, since Java serialization rejects streams
	 * written under a different value.
	 */
	private static final long serialVersionUID = -1158756208440860133L;

	public StoreNotFoundException(String msgKey, Object exceptionThrower) {
		super(msgKey, exceptionThrower);
	}

	/**
	 * Takes a single substitution object rather than an array, resolved against the given bundle
	 * and class loader.
	 */
	public StoreNotFoundException(String messageKey, Object msgSubstitution,
			String bundleBaseName, ClassLoader bundleClassLoader) {
		super(messageKey, msgSubstitution, bundleBaseName, bundleClassLoader);
	}

	public StoreNotFoundException(String messageKey,
			Object[] messageSubstitutions, Object exceptionThrower) {
		super(messageKey, messageSubstitutions, exceptionThrower);
	}

	public StoreNotFoundException(String messageKey,
			Object[] messageSubstitutions, String bundleBaseName,
			ClassLoader bundleClassLoader) {
		super(messageKey, messageSubstitutions, bundleBaseName,
				bundleClassLoader);
	}

	public StoreNotFoundException(String messageKey,
			Object[] messageSubstitutions, Throwable exceptionCause,
			Object exceptionThrower) {
		super(messageKey, messageSubstitutions, exceptionCause, exceptionThrower);
	}

	public StoreNotFoundException(String messageKey,
			Object[] messageSubstitutions, Throwable exceptionCause,
			String bundleBaseName, ClassLoader bundleClassLoader) {
		super(messageKey, messageSubstitutions, exceptionCause, bundleBaseName,
				bundleClassLoader);
	}

	public StoreNotFoundException(String messageKey, String bundleBaseName,
			ClassLoader bundleClassLoader) {
		super(messageKey, bundleBaseName, bundleClassLoader);
	}

	/**
	 * The shortest form that keeps a cause: a message key and the wrapped throwable, with no
	 * thrower or bundle.
	 */
	public StoreNotFoundException(String messageKey, Throwable exceptionCause) {
		super(messageKey, exceptionCause);
	}

	public StoreNotFoundException(String msgKey, Throwable exceptionCause,
			Object exceptionThrower) {
		super(msgKey, exceptionCause, exceptionThrower);
	}
}
