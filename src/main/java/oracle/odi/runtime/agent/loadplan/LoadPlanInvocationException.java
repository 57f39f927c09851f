/*
 * Reports failures while preparing to start a load plan execution, passing a message key and its
 * arguments to the agent exception base class; numeric arguments are first converted with
 * String.valueOf.
 */
package oracle.odi.runtime.agent.loadplan;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.agent.logging.logFramework.OdiAgentException;

/**
 * Exception raised while preparing to start an execution of a load plan.
 *
 */
public class LoadPlanInvocationException extends OdiAgentException
{

  public LoadPlanInvocationException(AbstractExceptionKey messageKey, long pArg1)
  {
    super(messageKey, String.valueOf(pArg1));
  }

  public LoadPlanInvocationException(AbstractExceptionKey messageKey, long pArg1, long pArg2)
  {
    super(messageKey, String.valueOf(pArg1), String.valueOf(pArg2));
  }

  public LoadPlanInvocationException(AbstractExceptionKey messageKey, long pArg1, String pArg2, String pArg3)
  {
    super(messageKey, String.valueOf(pArg1), pArg2, pArg3);
  }

  /**
   * Passes the string arguments through unchanged, in the given order.
   */
  public LoadPlanInvocationException(AbstractExceptionKey messageKey, String... pArgs)
  {
    super(messageKey, pArgs);
  }

}
