/*
 * Unchecked error for invalid action arguments; both constructors pass a message handle and its
 * format arguments to the parent, the second building the handle from a bare key.
 */
package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * <p>This exception is thrown when an invalid argument is passed to an action.</p>
 * 
 */
public class InterfaceIllegalArgumentException extends OdiUncheckedException
{

  public InterfaceIllegalArgumentException( MessageHandle pErrorMsg, 
                                            Object... pMsgArgs 
                                          )
  {
    super( pErrorMsg, pMsgArgs );
  }
  
  public InterfaceIllegalArgumentException( String pErrorMsgKey, 
                                            Object... pMsgArgs
                                          ) 
  {
    // Wrapping the key in an interface handle makes its lookup use the interface messages bundle.
    super( new InterfaceExceptionMsgHandle( pErrorMsgKey ), pMsgArgs );
  }
}
