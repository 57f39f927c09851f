package oracle.odi.interfaces.data;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;

/**
 * Exception thrown by some implementations of {@link IOdiInterfaceDataAccessHelper}. This takes place when two logical
 * schemas involved in a query have the same name but refer to two different physical schemas.
 * 
 */
public class PhysicalSchemasConflictException extends OdiUncheckedException {

  /**
   * Constructor
   */
  public PhysicalSchemasConflictException() {
    // The message key is fixed, so no schema names are recorded on the exception.
    super(new InterfaceExceptionMsgHandle("PHYSICAL_SCHEMAS_CONFLICT"));
  }

}
