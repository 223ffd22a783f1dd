package com.zallador.metadata.uri;

import com.webmethods.sc.LocalizedException;

/**
 * Every constructor below passes its arguments unchanged to the matching LocalizedException
 * constructor, so message lookup and formatting are decided there.
 */
public class UriGenerationException extends LocalizedException {
   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code> and is for
    * nested exceptions.
    *
    * @param messageKey non-<code>null</code>, non-empty message key in the message file
    * @param messageSubstitutions substitution elements for the message
    * @param exceptionCause exception that caused this exception to be raised or <code>null</code> if no specific exception caused this exception to be raised
    * @param exceptionThrower the object throwing this exception or <code>null</code> if the thrower is not known
    */
   public UriGenerationException(String messageKey, Object[] messageSubstitutions, Throwable exceptionCause, Object exceptionThrower) {
      // The message key, its substitutions, the cause and the thrower all go to the superclass in
      // the same order they are received.
      super(messageKey, messageSubstitutions, exceptionCause, exceptionThrower);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code> and is for
    * nested exceptions.
    *
    * @param messageKey non-<code>null</code>, non-empty message key in the message file
    * @param messageSubstitutions substitution elements for the message
    * @param exceptionCause exception that caused this exception to be raised or <code>null</code> if no specific exception caused this exception to be raised
    * @param bundleBaseName non-<code>null</code>, non-empty name of the bundle (basically the file which contains the messages)
    * @param bundleClassLoader a resource loader for the bundle, this must not be <code>null</code>
    */
   public UriGenerationException(String messageKey, Object[] messageSubstitutions, Throwable exceptionCause, String bundleBaseName, ClassLoader bundleClassLoader) {
      // This form names the bundle and its class loader directly, for messages that come from a
      // specific resource bundle.
      super(messageKey, messageSubstitutions, exceptionCause, bundleBaseName, bundleClassLoader);
   }

   /**
    * This method is different from <code>UriGenerationException(String, Object)</code>
    * in providing an exception's cause.
    *
    * @param messageKey non-<code>null</code> non-empty message key
    * @param exceptionCause exception that caused this exception to be raised or <code>null</code> if no specific exception caused this exception to be raised
    * @param exceptionThrower the object throwing this exception or <code>null</code> if the thrower is not known
    */
   public UriGenerationException(String messageKey, Throwable exceptionCause, Object exceptionThrower) {
      // This is the cause-carrying variant without substitutions; the thrower may be null when it
      // is not known.
      super(messageKey, exceptionCause, exceptionThrower);
   }

   /**
    * Creates the exception with a message key and the exception that caused it.
    *
    * @param messageKey non-null, non-empty message key in the message file
    * @param exceptionCause exception that caused this exception to be raised or <code>null</code> if no specific exception caused this exception to be raised
    */
   public UriGenerationException(String messageKey, Throwable exceptionCause) {
      // Only a key and a cause are given, so the superclass decides which bundle the key is
      // resolved against.
      super(messageKey, exceptionCause);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code>.
    *
    * @param messageKey non-null, non-empty message key in the message file
    * @param bundleBaseName non-null, non-empty name of the bundle (basically the file which contains the messages)
    * @param bundleClassLoader a resource loader for the bundle, this must not be null
    */
   public UriGenerationException(String messageKey, String bundleBaseName, ClassLoader bundleClassLoader) {
      // The bundle is named explicitly, but no cause or substitutions are passed.
      super(messageKey, bundleBaseName, bundleClassLoader);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code>.
    *
    * @param messageKey non-null, non-empty message key in the message file
    * @param msgSubstitution substitution elements for the message
    * @param bundleBaseName non-null, non-empty name of the bundle (basically the file which contains the messages)
    * @param bundleClassLoader a resource loader for the bundle, this must not be null
    */
   public UriGenerationException(String messageKey, Object msgSubstitution, String bundleBaseName, ClassLoader bundleClassLoader) {
      // A single substitution object is passed as it is, not wrapped in an array here.
      super(messageKey, msgSubstitution, bundleBaseName, bundleClassLoader);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code> and is for
    * nested exceptions.
    *
    * @param messageKey non-<code>null</code>, non-empty message key in the message file
    * @param messageSubstitutions substitution elements for the message
    * @param exceptionThrower the object throwing this exception or <code>null</code> if the thrower is not known
    */
   public UriGenerationException(String messageKey, Object[] messageSubstitutions,
                            Object exceptionThrower) {
      // Substitutions and thrower are passed without a cause, so no exception chain is recorded.
      super(messageKey, messageSubstitutions, exceptionThrower);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Throwable)</code>.
    *
    * @param messageKey non-null, non-empty message key in the message file
    * @param messageSubstitutions substitution elements for the message
    * @param bundleBaseName non-null, non-empty name of the bundle (basically the file which contains the messages)
    * @param bundleClassLoader a resource loader for the bundle, this must not be null
    */
   public UriGenerationException(String messageKey, Object[] messageSubstitutions,
                            String bundleBaseName, ClassLoader bundleClassLoader) {
      // This mirrors the bundle-based constructor above, taking an array of substitutions instead
      // of a single object.
      super(messageKey, messageSubstitutions, bundleBaseName, bundleClassLoader);
   }

   /**
    * This constructor is more generic than <code>UriGenerationException(String, Object)</code>.
    *
    * @param msgKey non-<code>null</code>, non-empty message key in the message file
    * @param exceptionThrower the object throwing this exception or <code>null</code> if the thrower is not known
    */
   public UriGenerationException(String msgKey, Object exceptionThrower) {
      // This is the smallest form: a key and an optional thrower.
      super(msgKey, exceptionThrower);
   }

   /**
    * The thrower comes before the cause here, which is the reverse of the order used in the
    * (String, Throwable, Object) constructor.
    */
   public UriGenerationException(String msgKey, Object exceptionThrower, Throwable exceptionCause) {
       super(msgKey, exceptionThrower, exceptionCause);
   }

   /**
    * The serial version is fixed, so serialized instances stay compatible while the class shape is
    * kept.
    */
   private static final long serialVersionUID = 1L;
}
