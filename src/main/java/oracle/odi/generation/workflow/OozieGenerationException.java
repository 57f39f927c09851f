/*
 * Checked exception for workflow generation failures. The two-argument form wraps a cause and free
 * text under a fixed message handle, while the three-argument form lets callers choose the handle
 * and its arguments.
 */
package oracle.odi.generation.workflow;

import oracle.odi.domain.resources.Messages;
import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception thrown by Oozie Generation
 */
public class OozieGenerationException extends OdiCheckedException
{

  public OozieGenerationException(
    Throwable pCause,
    String pMessage)
  {
    super(pCause, Messages.ERR_GENERATION_OOZIE_WORKFLOW_EXCEPTION, pMessage);
  }

  public OozieGenerationException(
    Throwable pCause, 
    MessageHandle pErrorMsg, 
    Object[] pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
