package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * <p>Exception is thrown when an interactive interface is not ready to persist.
 * The {@code IInterfaceIssue} array has to mention the problem using with a fixed
 * vocabulary to say for example that the problem code is use case 1 of an
 * out-connector existance.</p>
 * 
 *
 */
public class OdiInterfaceNotReadyForPersistException 
  extends OdiUncheckedException
{
  /**
   * <p>
   * Arguments to use to build the exception's message.
   * </p>
   */
  private Object[] mMessageArgs;
  
  public OdiInterfaceNotReadyForPersistException( MessageHandle pErrorMsg,
                                                  Object... pMsgArgs
                                                )
  {
    // The same array passed to the superclass is kept, so the arguments remain available to
    // callers after the message is built.
    super( pErrorMsg, pMsgArgs );
    
    // Store arguments
    mMessageArgs = pMsgArgs;
  }
  
  /**
   * @return the arguments used to build the exception's message.
   */
  public Object[] getMessageArgs( )
  {
    // Returns the stored array itself, so changes made by a caller are visible through later
    // calls.
    return mMessageArgs; 
  }

  
}
