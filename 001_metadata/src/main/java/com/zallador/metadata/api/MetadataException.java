package com.zallador.metadata.api;

import com.webmethods.sc.LocalizedException;

/**
 * This is the checked exception of the metadata API. Every constructor passes its arguments
 * unchanged to LocalizedException, whose message key selects a localized text.
 */
public class MetadataException extends LocalizedException {
    
	/**
	 * This is the same serial UID as METException. Changing it breaks deserializing instances that
	 * were serialized earlier.
	 */
	private static final long serialVersionUID = -7473452425380075450L;

	/**
     * Default constructor.
     */
    public MetadataException(){
        // Creates an exception with no message key and no cause.
        super();
    }

    /**
     * @param msgKey
     * @param exceptionThrower
     * @param exceptionCause
     */
    public MetadataException(String msgKey, Object exceptionThrower, Throwable exceptionCause) {
        // Keeps the message key, the object that raised the error, and the underlying cause.
        super(msgKey, exceptionThrower, exceptionCause);
    }

    /**
     * @param msgKey
     * @param exceptionThrower
     */
    public MetadataException(String msgKey, Object exceptionThrower) {
        super(msgKey, exceptionThrower);
    }

    /**
     * @param msgKey
     * @param msgSubstitution
     * @param bundleBaseName
     * @param bundleClassLoader
     */
    public MetadataException(String msgKey, Object msgSubstitution, String bundleBaseName, ClassLoader bundleClassLoader) {
        // The bundle base name and class loader choose which resource bundle resolves the message
        // key.
        super(msgKey, msgSubstitution, bundleBaseName, bundleClassLoader);
    }

    /**
     * @param msgKey
     * @param msgSubstitutions
     * @param exceptionThrower
     */
    public MetadataException(String msgKey, Object[] msgSubstitutions, Object exceptionThrower) {
        super(msgKey, msgSubstitutions, exceptionThrower);
    }

    /**
     * @param msgKey
     * @param msgSubstitutions
     * @param bundleBaseName
     * @param bundleClassLoader
     */
    public MetadataException(String msgKey, Object[] msgSubstitutions, String bundleBaseName, ClassLoader bundleClassLoader) {
        super(msgKey, msgSubstitutions, bundleBaseName, bundleClassLoader);
    }

    /**
     * @param msgKey
     * @param msgSubstitutions
     * @param exceptionCause
     * @param exceptionThrower
     */
    public MetadataException(String msgKey, Object[] msgSubstitutions, Throwable exceptionCause, Object exceptionThrower) {
        super(msgKey, msgSubstitutions, exceptionCause, exceptionThrower);
    }

    /**
     * @param msgKey
     * @param msgSubstitutions
     * @param exceptionCause
     * @param bundleBaseName
     * @param bundleClassLoader
     */
    public MetadataException(String msgKey, Object[] msgSubstitutions, Throwable exceptionCause, String bundleBaseName, ClassLoader bundleClassLoader) {
        super(msgKey, msgSubstitutions, exceptionCause, bundleBaseName, bundleClassLoader);
    }

    /**
     * @param msgKey
     * @param bundleBaseName
     * @param bundleClassLoader
     */
    public MetadataException(String msgKey, String bundleBaseName, ClassLoader bundleClassLoader) {
        super(msgKey, bundleBaseName, bundleClassLoader);
    }

    /**
     * @param msgKey
     * @param exceptionCause
     */
    public MetadataException(String msgKey, Throwable exceptionCause) {
        super(msgKey, exceptionCause);
    }

    /**
     * @param msgKey
     * @param exceptionCause
     * @param exceptionThrower
     */
    public MetadataException(String msgKey, Throwable exceptionCause, Object exceptionThrower) {
        super(msgKey, exceptionCause, exceptionThrower);
    }

}
