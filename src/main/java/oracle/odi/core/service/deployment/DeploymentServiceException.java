/*
 * Checked exception for deployment service failures, with its text taken from a MessageHandle plus
 * optional format arguments.
 */
package oracle.odi.core.service.deployment;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class DeploymentServiceException extends OdiCheckedException
{

  /**
   * Constructs an exception with the specified message.
   * 
   * @param pErrorMsg MessageHandle containing the message.
   */
  public DeploymentServiceException( MessageHandle pErrorMsg, Object... pMsgArgs )
  {
    super( pErrorMsg, pMsgArgs );
  }

  public DeploymentServiceException(MessageHandle pErrorMsg)
  {
    super(pErrorMsg);
  }

  /**
   * Keeps the underlying failure as the cause, with the message built from the handle and its
   * arguments.
   */
  public DeploymentServiceException(Throwable pCause, MessageHandle pErrorMsg,
                                    Object... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
