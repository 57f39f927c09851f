/*
 * Agent request failure raised while preparing a request; unlike ExecutionException, it also
 * accepts a message together with a cause.
 */
package oracle.odi.runtime.agent;

public class PreparationException
  extends AgentRequestException
{
  public PreparationException(String pRequestName, int pCode, String pMessage)
  {
    super(pRequestName, pCode, pMessage);
  }
  
  public PreparationException(String pRequestName, int pCode, Exception pException)
  {
    super(pRequestName, pCode, pException);
  }
  
  public PreparationException(String pRequestName, int pCode, String pMessage, Exception pException)
  {
    super(pRequestName, pCode, pMessage, pException);
  }
}
