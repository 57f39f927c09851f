/*
 * Holds one session's input variables and input sequences on top of AbstractContext; each setter
 * replaces the stored object and each getter returns it as is, null until set.
 */
package oracle.odi.runtime.agent.execution;

import oracle.odi.query.InputSequences;
import oracle.odi.query.InputVariables;

/**
 * Context specific to a session.
 * Contains input variables, sequences, etc.
 */
public class SessionContext
  extends AbstractContext
{

  private InputVariables mInputVariables;

  private InputSequences mInputSequences;
  
  public void setInputVariables(InputVariables pInputVariables)
  {
    mInputVariables = pInputVariables;
  }
  
  public void setInputSequences(InputSequences pInputSequences)
  {
    mInputSequences = pInputSequences;
  }

  public InputVariables getInputVariables()
  {
    return mInputVariables;
  }
  
  public InputSequences getInputSequences()
  {
    return mInputSequences;
  }
}
