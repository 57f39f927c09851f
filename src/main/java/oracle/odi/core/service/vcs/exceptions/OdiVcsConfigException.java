/*
 * Exception for failures while examining or configuring VCS; both constructors pass a message
 * handle and its format arguments, optionally with a cause, straight to the base VCS exception.
 */
package oracle.odi.core.service.vcs.exceptions;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.internal.util.MessageHandle;

/**
 * 
 * Exceptions in examining or configuring VCS.
 */
public class OdiVcsConfigException extends OdiVcsException {
  private static final long serialVersionUID = -7034081225714378209L;
  
  public OdiVcsConfigException(MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pErrorMsg, pMsgArgs);
  }
  
  public OdiVcsConfigException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
