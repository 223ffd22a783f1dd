/*
 * Exception of the publisher API that carries a message key, resolved through LocalizedException
 * with optional substitutions, a cause and a resource bundle.
 */
package com.zallador.metadata.publisher.api;

import com.webmethods.sc.LocalizedException;

public class METException extends LocalizedException {

	private static final long serialVersionUID = -7473452425380075450L;

	public METException(){
        super();
    }

	public METException(String msgKey, Object[] msgSubstitutions, String bundleBaseName, ClassLoader bundleClassLoader) {
        super(msgKey, msgSubstitutions, bundleBaseName, bundleClassLoader);
    }

	public METException(String msgKey, Object[] msgSubstitutions, Throwable exceptionCause, String bundleBaseName, ClassLoader bundleClassLoader) {
        super(msgKey, msgSubstitutions, exceptionCause, bundleBaseName, bundleClassLoader);
    }

	/**
	 * AssetPublisherFactory uses this form, passing its message key and the error raised while
	 * creating the publisher.
	 */
	public METException(String msgKey, Throwable exceptionCause) {
        super(msgKey, exceptionCause);
    }
	
}
