package oracle.odi.core.security;

import oracle.odi.internal.util.MessageHandle;

/**
  * Exception throws when the configuration (during login, refresh or verification) with an 
  * external authentication provider is invalid. The message for this exception should say how 
  * the configuration is invalid.
  * <p>This exception is deprecated in favor of {@link InvalidExternalAuthenticationConfigurationException}.</p>
  */
 @Deprecated
 public class InvalidExternalAuthenticationConfiguration extends InvalidExternalAuthenticationConfigurationException {

   /**
    * Create a new InvalidExternalAuthenticationConfiguration
    *
    * @param pUsername The username currently using the invalid configuration.
    * @param pCause The {@link Throwable} that caused this exception to be triggered
    */
   public InvalidExternalAuthenticationConfiguration(String pUsername, Throwable pCause) {
     // Keeps the same construction as the replacement exception, so existing callers still work
     // while they migrate.
     super(pUsername, pCause);
   }

   /**
    * Create a new InvalidExternalAuthenticationConfiguration
    *
    * @param pUsername The username currently using the invalid configuration.
    * @param pMessageHandle how the configuration is invalid
    * @param pArgs Optional arguments for the message, if needed
    */
   public InvalidExternalAuthenticationConfiguration(String pUsername, MessageHandle pMessageHandle, Object... pArgs) {
     // The message handle and its arguments are passed on unchanged. When no arguments are needed,
     // pArgs arrives as an empty array.
     super(pUsername, pMessageHandle, pArgs);
   }
 }
