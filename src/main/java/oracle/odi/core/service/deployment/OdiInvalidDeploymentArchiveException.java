/*
 * Narrower DeploymentServiceException for invalid deployment archives, so handlers for the parent
 * type also catch it. Each constructor only forwards its message handle, arguments and optional
 * cause to the parent.
 */
package oracle.odi.core.service.deployment;

import oracle.odi.internal.util.MessageHandle;

public class OdiInvalidDeploymentArchiveException extends
        DeploymentServiceException
{
  private static final long serialVersionUID = 1L;

  public OdiInvalidDeploymentArchiveException(MessageHandle pErrorMsg,
                                              Object... pMsgArgs)
  {
    super(pErrorMsg, pMsgArgs);
  }

  public OdiInvalidDeploymentArchiveException(MessageHandle pErrorMsg)
  {
    super(pErrorMsg);
  }

  public OdiInvalidDeploymentArchiveException(Throwable pCause,
                                              MessageHandle pErrorMsg,
                                              Object... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
