package oracle.odi.core.security.cryptography;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Cipher texts could not be decrypted with the key they came with, or encrypted again with the
 * repository key.
 */
public class CipherTextMigrationException extends OdiSecurityException
{
  public CipherTextMigrationException(MessageHandle pMessage)
  {
    super(pMessage);
  }

  /**
   * pMsgArgs fill in the message of pMessage, and pCause is kept as the cause.
   */
  public CipherTextMigrationException(Throwable pCause, MessageHandle pMessage, Object... pMsgArgs)
  {
    super(pCause, pMessage, pMsgArgs);
  }
}
