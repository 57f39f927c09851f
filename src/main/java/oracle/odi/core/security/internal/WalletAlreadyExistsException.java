package oracle.odi.core.security.internal;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

/**
 * A wallet is to be created where one already exists.
 */
public class WalletAlreadyExistsException extends OdiSecurityException
{
  /**
   * Thrown by createWallet when ewallet.p12 already exists in the directory.
   */
  public WalletAlreadyExistsException(MessageHandle pMessage)
  {
    super(pMessage);
  }
}
