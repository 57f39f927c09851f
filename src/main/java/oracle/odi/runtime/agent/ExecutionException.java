/*
 * Agent request failure raised during execution, built from either a message or a cause, plus the
 * request name and error code.
 */
package oracle.odi.runtime.agent;

public class ExecutionException
  extends AgentRequestException
{
  public ExecutionException(String pRequestName, int pCode, String pMessage)
  {
    super(pRequestName, pCode, pMessage);
  }
  
  public ExecutionException(String pRequestName, int pCode, Exception pException)
  {
    super(pRequestName, pCode, pException);
  }
}
