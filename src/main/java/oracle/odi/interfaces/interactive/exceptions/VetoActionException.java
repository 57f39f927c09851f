package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is generated when an action listener veto an action.
 *
 */
public class VetoActionException extends OdiUncheckedException
{
  /**
   * Public constructor.
   *
   * @param pErrorMsg    Error key message to be displayed to the user
   * @param pMsgArgs  Arguments to use to build the exception's message
   */
  public VetoActionException( final MessageHandle pErrorMsg, final Object... pMsgArgs )
  {
    // The handle and arguments pass straight to the superclass, which builds the message shown
    // when the listener vetoes the action.
    super( pErrorMsg, pMsgArgs );
  }

}
