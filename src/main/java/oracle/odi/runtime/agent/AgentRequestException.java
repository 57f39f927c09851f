/*
 * Abstract base for agent request failures, carrying the failing request's name and an integer
 * error code alongside the message and an optional cause.
 */
package oracle.odi.runtime.agent;

import oracle.odi.core.exception.OdiRuntimeException;

public abstract class AgentRequestException
  extends OdiRuntimeException
{
  /**
   * Both fields are set only by the constructors and have no setters.
   */
  private String mRequestName;
  private int mErrorCode;
  
  public AgentRequestException(String pRequestName, int pCode, String pMessage)
  {
    super(pMessage);
    mRequestName = pRequestName;
    mErrorCode = pCode;
  }
  
  public AgentRequestException(String pRequestName, int pCode, String pMessage, Exception pException)
  {
    super(pMessage, pException);
    mRequestName = pRequestName;
    mErrorCode = pCode;
  }
  
  public AgentRequestException(String pRequestName, int pCode, Exception pException)
  {
    super(pException);
    mRequestName = pRequestName;
    mErrorCode = pCode;
  }
  
  public int getErrorCode()
  {
    return mErrorCode;
  }
  
  public String getRequestName()
  {
    return mRequestName;
  }
}
