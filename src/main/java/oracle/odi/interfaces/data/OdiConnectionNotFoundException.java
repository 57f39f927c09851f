package oracle.odi.interfaces.data;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;

/**
 * Exception thrown by some implementations of {@link IOdiInterfaceDataAccessHelper} where there is a connection that
 * cannot be found, for a logical schema for example.
 * 
 */
public class OdiConnectionNotFoundException extends OdiUncheckedException {

  /**
   * Constructor
   */
  public OdiConnectionNotFoundException() {
    // The message key is fixed, so every instance carries the same message handle and no cause.
    super(new InterfaceExceptionMsgHandle("CONNECTION_NOTFOUND"));
  }

}
