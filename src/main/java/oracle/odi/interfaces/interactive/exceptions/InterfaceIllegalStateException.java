package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * <p>This exception is thrown when a user action on an ODI object could not be processed
 * due to the object being in an illegal state.</p>
 * 
 * <p><b>Note:</b> The possible causes for this state are internal
 * and <b>not</b> linked to user actions such as providing null
 * parameters for some functions. Such problems will throw an
 * InterfaceIllegalArgumentException.</p>
 * 
 *
 */
public class InterfaceIllegalStateException extends OdiUncheckedException
{

  public InterfaceIllegalStateException( MessageHandle pErrorMsg, 
                                         Object... pMsgArgs
                                       )
  {
    super( pErrorMsg, pMsgArgs );
  }
  
  /**
   * Shorthand that wraps the key in an InterfaceExceptionMsgHandle, so the key must be defined in
   * the interface message bundle.
   */
  public InterfaceIllegalStateException( String pErrorMsgKey, 
                                         Object... pMsgArgs
                                       )
  {
    super( new InterfaceExceptionMsgHandle( pErrorMsgKey ), pMsgArgs );
  }
  
  /**
   * Keeps the underlying throwable as the cause while still formatting a localized message from
   * the handle and arguments.
   */
  public InterfaceIllegalStateException( Throwable cause,
                                         MessageHandle pErrorMsg,
                                         Object... pMsgArgs
                                       )
  {
    super( cause, pErrorMsg, pMsgArgs ); 
  }
}
