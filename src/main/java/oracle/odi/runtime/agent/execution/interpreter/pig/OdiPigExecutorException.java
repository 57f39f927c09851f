/*
 * Unchecked-style wrapper used for Pig configuration and execution failures, with message, cause,
 * or both.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import oracle.odi.runtime.agent.exception.ExecutionEngineException;

public class OdiPigExecutorException extends ExecutionEngineException {

  private static final long serialVersionUID = 1L;

  public OdiPigExecutorException(String pMessage) {
    super(pMessage);
  }

  public OdiPigExecutorException(Throwable pCause) {
    super(pCause);
  }

  public OdiPigExecutorException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
