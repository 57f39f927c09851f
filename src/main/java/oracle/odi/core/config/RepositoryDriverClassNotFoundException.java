package oracle.odi.core.config;

import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown when the JDBC driver class of a repository cannot be found.
 */
public abstract class RepositoryDriverClassNotFoundException extends OdiConfigurationException {

  /**
   * Abstract with protected constructors, so only a concrete subclass can be thrown; the message
   * arguments go to the message handle unchanged.
   */
  protected RepositoryDriverClassNotFoundException(MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Instantiates a new RepositoryDriverClassNotFoundException.
   * 
   * @param pCause   the cause
   */
  protected RepositoryDriverClassNotFoundException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
