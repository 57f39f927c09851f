package oracle.odi.domain;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/*
 * Generic runtime exception for domain, indicating
 * a condition that should have never happened.
 */
public class DomainRuntimeException
  extends OdiUncheckedException
{
  /**
   * The message handle and its arguments are handed unchanged to the parent exception type.
   */
  public DomainRuntimeException(MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pErrorMsg, pMsgArgs);
  }

  public DomainRuntimeException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
    super(pCause, pErrorMsg, pMsgArgs);
  }

  public DomainRuntimeException(Throwable pCause) {
    // The message handle is null here, so the text has to come from the cause.
    super(pCause, null);

    // With assertions enabled this constructor always fails, which keeps it out of normal use.
    assert(false);
  }
}
