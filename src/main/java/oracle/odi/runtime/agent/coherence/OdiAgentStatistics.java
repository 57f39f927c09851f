package oracle.odi.runtime.agent.coherence;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class OdiAgentStatistics implements Serializable
{
  private static final long        serialVersionUID = -7290034730751234741L;
  public static final String       KEY              = "ODI_AGENT_STATISTICS";
 
  private transient OdiAgentCoherenceCache         cache;

  /**
   * Inner class holding the data structure definition for this class.
   */
  // NOTE: Note: Do not change the data structure here (add fields is fine). Different instances of the agent will share the
  // object. If one agent startes up with a different data structure layout and if an older agent reads it from the
  // coherence instance of the data then one of the agent might fail to get up or may fail to process properly.
  private class AgentStatisticsData implements Serializable
  {

    private static final long  serialVersionUID        = 194643901496553316L;

    public int                mSucceededSessionCount   = 0;

    public int                mWarningSessionCount     = 0;

    public int                mFailedSessionCount      = 0;

    public int                mPreparedSessionCount    = 0;

    public BigDecimal         mSessionExecutionTime    = BigDecimal.ZERO;

    public BigDecimal         mSessionPreparationTime  = BigDecimal.ZERO;

    public Date               mStartDate;

    public AgentStatisticsData()
    {
      mStartDate = new Date();
    }
  }

  public OdiAgentStatistics(OdiAgentCoherenceCache coherenceCache)
  {
    cache = coherenceCache;
    cache.lock(getKey());
    try
    {
      if (!cache.containsKey(getKey()))
      {
        AgentStatisticsData statsData = new AgentStatisticsData();
        // These assignments repeat the field initialisers, so both totals start at zero.
        statsData.mSessionPreparationTime = BigDecimal.ZERO;
        statsData.mSessionExecutionTime = BigDecimal.ZERO;
        cache.put(getKey(), statsData);
      }
    } finally
    {
      cache.unlock(getKey());
    }
  }

  protected String getKey()
  {
    return KEY;
  }

  /**
   * Removes sessionId from running list of sessions.
   */
  public void removeRunningSession(Long pSessionId)
  {
    cache.getRunningSessions().removeSession(pSessionId);
  }

  /**
   * Marks every given session as failed and marks the Work repositories they used as disconnected.
   * A null array is ignored.
   */
  public void cleanupRunningSession(Long[] pSessionId)
  {    
    if (pSessionId == null)
    {
      return;
    }
    
    // The lock is taken before the running-session lookup, so the repository and session updates
    // run while the statistics key is held.
    cache.lock(getKey());
    try
    {
      // Repositories must be looked up before the sessions are removed, since removal drops the
      // mapping they come from.
      String[] workReps = cache.getRunningSessions().getWorkRepForSessions(pSessionId);
      cache.getDisconnectedRepositoryList().repositoryDown(workReps);

      cache.getRunningSessions().removeSessions(pSessionId);

      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());   
      // Each id in the array counts as one failure, so an array of 3 ids adds 3 to the failed
      // count.
      agentStats.mFailedSessionCount += pSessionId.length;
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Fetches current number of sessions which are running.
   */
  public int getRunningSessionCount()
  {    
    return cache.getRunningSessions().getRunningSessionCount();
  }

  /**
   * Updates the number of sessions prepared successfully.
   */
  public void sessionPrepared(long pStartTime)
  {
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
      agentStats.mPreparedSessionCount++;
      // Elapsed time is now minus the start time in milliseconds; for example, a start 1500 ms ago
      // adds 1500 to the preparation total.
      agentStats.mSessionPreparationTime = agentStats.mSessionPreparationTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Updates the number of sessions executed successfully.
   */
  public void sessionExecuted(long pStartTime)
  {
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
      agentStats.mSucceededSessionCount++;
      // Both successful and warning executions add to the same execution-time total; the average
      // divides it by the sum of both counts.
      agentStats.mSessionExecutionTime = agentStats.mSessionExecutionTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Updates the number of sessions executed with warning.
   */
  public void sessionExecutedWithWarning(long pStartTime)
  {
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
      agentStats.mWarningSessionCount++;
      agentStats.mSessionExecutionTime = agentStats.mSessionExecutionTime.add(new BigDecimal(System.currentTimeMillis() - pStartTime));
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Updates the number of failed sessions.
   */
  public void sessionFailed()
  {
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
      agentStats.mFailedSessionCount++;
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }

  /**
   * Updates the number of failed sessions with number of failed sessions.
   */
  public void sessionsFailed(Long[] sessionId)
  {    
    if (sessionId == null)
    {
      return;
    }
    
    // Same counting as cleanupRunningSession, but without touching running sessions or
    // repositories.
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());    
      agentStats.mFailedSessionCount += sessionId.length;
      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }

  }

  /**
   * Returns the number of sessions executed successfully.
   */
  public int getSucceededSessionCount()
  {
    // Getters read without the lock, so a value may be overwritten by another agent right after it
    // is returned.
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    return agentStats.mSucceededSessionCount;
  }

  /**
   * Returns number of sessions executed with warning.
   */
  public int getWarningSessionCount()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    return agentStats.mWarningSessionCount;
  }

  /**
   * Returns the number of failed sessions.
   */
  public int getFailedSessionCount()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    return agentStats.mFailedSessionCount;
  }

  /**
   * Returns number of sessions prepared.
   */
  public int getPreparedSessionCount()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    return agentStats.mPreparedSessionCount;
  }

  /**
   * Returns the average session execution duration in milliseconds.
   */
  public long getAverageSessionExecutionDurationInMilliseconds()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    // A zero count returns 0 rather than dividing by zero.
    if (agentStats.mSucceededSessionCount + agentStats.mWarningSessionCount == 0)
    {
      return 0;
    }
    else
    {
      // Integral division truncates; for example, 1000 ms over 3 sessions gives 333.
      return agentStats.mSessionExecutionTime.divideToIntegralValue(new BigDecimal(agentStats.mSucceededSessionCount + agentStats.mWarningSessionCount)).longValue();
    }

  }

  /**
   * Returns average session preparation duration in milliseconds.
   */
  public long getAverageSessionPreparationDurationInMilliseconds()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    if (agentStats.mPreparedSessionCount == 0)
    {
      return 0;
    }
    else
    {
      return agentStats.mSessionPreparationTime.divideToIntegralValue(new BigDecimal(agentStats.mPreparedSessionCount)).longValue();
    }
  }

  /**
   * Returns the start date of session statistics collection process.
   */
  public Date getMetricsStartDate()
  {
    AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
    return agentStats.mStartDate;
  }

  /**
   * Resets all statistics values.
   */
  public void resetMetrics()
  {
    cache.lock(getKey());
    try
    {
      AgentStatisticsData agentStats = (AgentStatisticsData) cache.get(getKey());
      agentStats.mSucceededSessionCount = 0;
      agentStats.mWarningSessionCount = 0;
      agentStats.mFailedSessionCount = 0;
      agentStats.mPreparedSessionCount = 0;
      agentStats.mSessionExecutionTime = BigDecimal.ZERO;
      agentStats.mSessionPreparationTime = BigDecimal.ZERO;
      // Resetting also moves the start date, so averages and counts always cover the period since
      // the last reset.
      agentStats.mStartDate = new Date();

      cache.put(getKey(), agentStats);
    }
    finally
    {
      cache.unlock(getKey());
    }
  }
}
