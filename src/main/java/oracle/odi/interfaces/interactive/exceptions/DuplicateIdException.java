package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.core.exception.OdiException;

/**
 * <p>This exception is thrown when an attempt to register an ID to an object failed due
 * to the object already being registered.</p>
 * 
 */
public class DuplicateIdException extends OdiException
{

  /**
   * Wraps an underlying failure while keeping its cause for the caller, used when registering a
   * duplicate ID.
   */
  public DuplicateIdException( String pMessage, Throwable pCause )
  {
    super( pMessage, pCause );
  }

  public DuplicateIdException( String pMessage )
  {
    super( pMessage );
  }

  public DuplicateIdException( Throwable pCause )
  {
    super( pCause );
  }

}
