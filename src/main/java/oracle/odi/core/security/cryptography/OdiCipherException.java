package oracle.odi.core.security.cryptography;

import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Base class for all exceptions related to specific ODI cryptography exceptions.
 */
public class OdiCipherException
  extends OdiSecurityException
{
  /**
   * Construct an OdiCipherException around another exception, with a new specific message.
   * @param pCause Exception which caused the cryptography failure.
   * @param pErrorMsg Error message describing the failure.
   * @param pMsgArgs Arguments of the errorMsg if necessary.
   */
  public OdiCipherException(Throwable pCause,
                            MessageHandle pErrorMsg,
                            Object... pMsgArgs)
  {
    // Keeps the original failure as the cause, so the underlying cryptography exception stays
    // visible in the exception chain.
    super(pCause, pErrorMsg, pMsgArgs);
  }
  

  /**
   * Construct an OdiCipherException only with a new message.
   * @param pErrorMsg Error message describing the failure.
   */
  public OdiCipherException(MessageHandle pErrorMsg)
  {
    // No cause is recorded here. Use this when the failure is detected locally rather than raised
    // by a library call.
    super(pErrorMsg);
  }
}
