package com.torrorix.dwg.diffing;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Checked exception raised by the smart diff when the objects to compare cannot be read or compared.
 */
public class OdiSmartDiffException extends OdiCheckedException {

  public OdiSmartDiffException(MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Keeps the failure that stopped the diff as the cause. The arguments fill the placeholders of
   * the handle's text.
   */
  public OdiSmartDiffException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
