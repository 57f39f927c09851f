package oracle.odi.domain.project;

import oracle.odi.domain.OdiDomainException;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * Represents the exception thrown when the same technology is already used by an existing User Function
 */
@Deprecated
public class OdiTechnologyAlreadyImplementedException extends OdiDomainException {

  private OdiUserFunction userFunction;

  private OdiTechnology technology;

  /**
   * Creates a new exception
   * @param pMessage The associated message.
   */
  public OdiTechnologyAlreadyImplementedException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates a new exception
   * @param pUserFunction The user function
   * @param pTechnology The technology that is already implemented
   */
  public OdiTechnologyAlreadyImplementedException(OdiUserFunction pUserFunction, OdiTechnology pTechnology) {
    // A null technology or user function shows as an empty name in the message instead of
    // throwing.
    super("Technology " + (pTechnology != null ? pTechnology.getInternalName() : "") + " is already implemented by User Function " +
                                                                                (pUserFunction != null ?
                                                                                pUserFunction.getName() : "") +
                                                                                " and cannot be included.");
    userFunction = pUserFunction;
    technology = pTechnology;
  }

  /**
   * Gets the technology that is already implemented.
   * @return The technology that is already implemented.
   */
  public OdiTechnology getTechnology() {
    return technology;
  }

  /**
   * Gets the user function.
   * @return The user function.
   */
  public OdiUserFunction getUserFunction() {
    return userFunction;
  }
}
