package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.interfaces.interactive.IInterfaceAction;

/**
 * <p>An Unknown Action Exception generated when an action is not to be managed by the
 * ODI Core</p>
 * 
 *
 */
public class UnknownActionException
    extends OdiRuntimeException
{
  /**
   * Construct an Unknown Action Exception.
   * 
   * @param pAction the action unknown.
   */
  public UnknownActionException( IInterfaceAction pAction )
  {
    // The action's text is the whole message, so a null action throws NullPointerException while
    // building the exception.
    super( pAction.toString() );
  }
}
