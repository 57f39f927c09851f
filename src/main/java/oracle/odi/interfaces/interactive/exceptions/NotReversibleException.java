package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;

/**
 * <p>This exception is thrown when an action to be reversed is not prepared to be
 * reversed.</p>
 * 
 *
 */
public class NotReversibleException extends OdiUncheckedException
{
  public NotReversibleException( )
  {
    // Always uses the same fixed key and no arguments, so every instance carries the same message.
    super( new InterfaceExceptionMsgHandle( "ACTION_NOT_REVERSIBLE" ) );
  }
}
