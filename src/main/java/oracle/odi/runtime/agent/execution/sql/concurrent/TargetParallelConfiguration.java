/*
 * Holds the number of parallel target consumers together with the reason it was chosen, and
 * optionally an error value. It turns these into localized summary text through the agent message
 * bundle, using each ConfigType's message key. Reads always give at least one consumer.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

import oracle.odi.internal.util.ErrorMessageUtils;

public class TargetParallelConfiguration 
{
  private static final String AGENT_MESSAGES_BUNDLE_NAME = "oracle/odi/agent/logging/agent_logging";
  public final static int DEFAULT_VALUE = 1;
  public final static int MAX_VALUE = 99;

  /**
   * Each constant carries a message key; toString() returns that key, which getConfigType() uses
   * for the bundle lookup.
   */
  public enum ConfigType 
  {
    DEFAULT("agent.execution.summary.Default"),
    NOT_APPLICABLE("agent.execution.summary.NotApplicable"),
    DATA_SERVER("agent.execution.summary.DataServerConfiguration"),
    DATA_SERVER_ERROR("agent.execution.summary.DataServerError"),
    IS_NON_AUTOCOMMIT("agent.execution.summary.NonAutoCommit"),
    REDUCED_PARALLELISM("agent.execution.summary.ReducedParallelism");
    
    private final String m_Id;
    
    ConfigType(String pId)
    {
      m_Id = pId;
    }
    
    @Override
    public String toString() 
    {
      return m_Id;
    }
  }

  private int m_NConsumers = 1;
  private ConfigType m_ConfigType = ConfigType.DEFAULT;
  private String m_ErrorValue = null;
  
  /**
   * The type stays DEFAULT until one of the setNConsumers methods replaces it.
   */
  public TargetParallelConfiguration(int pNConsumers)
  {
    m_NConsumers  = pNConsumers;
  }
  
  public void setNConsumers(ConfigType pType, int pNConsumers)
  {
	m_ConfigType = pType;
    m_NConsumers  = pNConsumers;
  }
  
  /**
   * The error value becomes an argument to the message, so this overload chooses the message form
   * that takes an argument.
   */
  public void setNConsumers(ConfigType pType, int pNConsumers, String pErrorValue)
  {
	setNConsumers(pType,pNConsumers);
	m_ErrorValue = pErrorValue;
  }

  public int getNConsumers()
  {
    // Counts below 1 are reported as 1; for example, 0 or -3 both read as 1, while 8 stays 8.
    return (m_NConsumers < 1) ? 1 : m_NConsumers;
  }
  
  /**
   * Returns a human readable description of the enum type for the current parallelism configuration
   * @return the localized description
   */
  public String getConfigType()
  {
   if (m_ErrorValue != null)
   {
	  return ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, m_ConfigType.toString(), m_ErrorValue);
   }
   else
   {
	  return ErrorMessageUtils.buildErrorMessageNoPrefix(AGENT_MESSAGES_BUNDLE_NAME, m_ConfigType.toString());
   }
  }
    
  public String getConfigDetails()
  {
    // Combines the clamped count with the localized reason, such as "4 " followed by the
    // DATA_SERVER message text.
    return Integer.toString(getNConsumers()) + " " + getConfigType();
  }
}
