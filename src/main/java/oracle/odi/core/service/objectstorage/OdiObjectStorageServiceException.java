/*
 * Checked exception for object storage failures, carrying a message handle with arguments and
 * optionally a cause; ObjectStorageService wraps unexpected errors through the cause constructor.
 */
package oracle.odi.core.service.objectstorage;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiObjectStorageServiceException extends OdiCheckedException {
      
  private static final long serialVersionUID = 7941455195548890021L;

  public OdiObjectStorageServiceException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    super(pErrorMsg, pMsgArgs);
  }

  public OdiObjectStorageServiceException(Throwable pCause, MessageHandle pErrorMsg, Object ... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
