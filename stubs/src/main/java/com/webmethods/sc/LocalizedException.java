/*
 * Stand-in for the outside LocalizedException, written from the project's calls only.
 */
package com.webmethods.sc;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An unchecked exception whose message is the text of a key in a resource bundle.
 */
public class LocalizedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageKey;
	private final Object[] messageSubstitutions;
	private final String bundleBaseName;
	private final ClassLoader bundleClassLoader;

	/**
	 * Creates an exception with no message key and no cause.
	 */
	public LocalizedException() {
		this(null, null, null, null, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param exceptionThrower the object throwing this exception, or null
	 */
	public LocalizedException(String messageKey, Object exceptionThrower) {
		this(messageKey, null, null, exceptionThrower, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param exceptionCause the cause, or null
	 */
	public LocalizedException(String messageKey, Throwable exceptionCause) {
		this(messageKey, null, exceptionCause, null, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param exceptionThrower the object throwing this exception, or null
	 * @param exceptionCause the cause, or null
	 */
	public LocalizedException(String messageKey, Object exceptionThrower, Throwable exceptionCause) {
		this(messageKey, null, exceptionCause, exceptionThrower, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param exceptionCause the cause, or null
	 * @param exceptionThrower the object throwing this exception, or null
	 */
	public LocalizedException(String messageKey, Throwable exceptionCause, Object exceptionThrower) {
		this(messageKey, null, exceptionCause, exceptionThrower, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param messageSubstitution the one substitution for the message
	 * @param bundleBaseName the bundle holding the message
	 * @param bundleClassLoader the loader of the bundle
	 */
	public LocalizedException(String messageKey, Object messageSubstitution, String bundleBaseName, ClassLoader bundleClassLoader) {
		this(messageKey, new Object[] {messageSubstitution}, null, null, bundleBaseName, bundleClassLoader);
	}

	/**
	 * @param messageKey the message key
	 * @param messageSubstitutions substitutions for the message
	 * @param exceptionThrower the object throwing this exception, or null
	 */
	public LocalizedException(String messageKey, Object[] messageSubstitutions, Object exceptionThrower) {
		this(messageKey, messageSubstitutions, null, exceptionThrower, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param messageSubstitutions substitutions for the message
	 * @param bundleBaseName the bundle holding the message
	 * @param bundleClassLoader the loader of the bundle
	 */
	public LocalizedException(String messageKey, Object[] messageSubstitutions, String bundleBaseName, ClassLoader bundleClassLoader) {
		this(messageKey, messageSubstitutions, null, null, bundleBaseName, bundleClassLoader);
	}

	/**
	 * @param messageKey the message key
	 * @param messageSubstitutions substitutions for the message
	 * @param exceptionCause the cause, or null
	 * @param exceptionThrower the object throwing this exception, or null
	 */
	public LocalizedException(String messageKey, Object[] messageSubstitutions, Throwable exceptionCause, Object exceptionThrower) {
		this(messageKey, messageSubstitutions, exceptionCause, exceptionThrower, null, null);
	}

	/**
	 * @param messageKey the message key
	 * @param messageSubstitutions substitutions for the message
	 * @param exceptionCause the cause, or null
	 * @param bundleBaseName the bundle holding the message
	 * @param bundleClassLoader the loader of the bundle
	 */
	public LocalizedException(String messageKey, Object[] messageSubstitutions, Throwable exceptionCause, String bundleBaseName, ClassLoader bundleClassLoader) {
		this(messageKey, messageSubstitutions, exceptionCause, null, bundleBaseName, bundleClassLoader);
	}

	/**
	 * @param messageKey the message key
	 * @param bundleBaseName the bundle holding the message
	 * @param bundleClassLoader the loader of the bundle
	 */
	public LocalizedException(String messageKey, String bundleBaseName, ClassLoader bundleClassLoader) {
		this(messageKey, null, null, null, bundleBaseName, bundleClassLoader);
	}

	private LocalizedException(String messageKey, Object[] messageSubstitutions, Throwable exceptionCause,
			Object exceptionThrower, String bundleBaseName, ClassLoader bundleClassLoader) {
		super(messageKey, exceptionCause);
		this.messageKey = messageKey;
		this.messageSubstitutions = messageSubstitutions;
		this.bundleBaseName = bundleBaseName;
		this.bundleClassLoader = bundleClassLoader;
	}

	/**
	 * The text of the key from the named bundle, formatted with the substitutions; without a
	 * bundle or text, the key and the substitutions as they are.
	 */
	@Override
	public String getMessage() {
		if (messageKey == null) {
			return null;
		}
		if (bundleBaseName != null) {
			try {
				ClassLoader loader = bundleClassLoader != null ? bundleClassLoader : getClass().getClassLoader();
				String text = ResourceBundle.getBundle(bundleBaseName, java.util.Locale.getDefault(), loader).getString(messageKey);
				return messageSubstitutions == null ? text : MessageFormat.format(text, messageSubstitutions);
			} catch (MissingResourceException e) {
				// falls through to the key
			}
		}
		return messageSubstitutions == null ? messageKey : messageKey + " " + Arrays.deepToString(messageSubstitutions);
	}
}
