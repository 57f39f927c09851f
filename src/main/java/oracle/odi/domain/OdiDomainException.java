package oracle.odi.domain;

import oracle.odi.core.exception.OdiException;

/**
 * This class is the parent of the ODI domain exceptions.
 */
public abstract class OdiDomainException extends OdiException {

  /**
   * If you throw an exception as a result of catching a SQLException and you wish you pass on javadoc for that exception as
   * well use this constructor.
   * 
   * @param pMessage
   *          an error message.
   * @param pThrowable
   *          the throwable that caused the current exception.
   */
  public OdiDomainException(final String pMessage, final Throwable pThrowable) {
    // Keeps the caught throwable as the cause so its trace stays with this exception.
    super(pMessage, pThrowable);
  }

  /**
   * Construct an OdiException.
   * 
   * @param pMessage
   *          an error message.
   */
  public OdiDomainException(final String pMessage) {
    // Used when there is no underlying throwable to chain.
    super(pMessage);
  }

  /**
   * Construct.
   * 
   * @param pThrowable
   *          the throwable that caused the current exception.
   */
  public OdiDomainException(final Throwable pThrowable) {
    // The message comes from whatever the parent type derives from the throwable.
    super(pThrowable);
  }

}
