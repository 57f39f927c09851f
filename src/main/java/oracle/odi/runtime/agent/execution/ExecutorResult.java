/*
 * Holds one executor thread's outcome: invokeOnThread fills it with the failure flag and SQL
 * record count.
 */
package oracle.odi.runtime.agent.execution;

public class ExecutorResult {

  private Boolean m_HasFailed;
  private long    m_NRows;


  public ExecutorResult(Boolean pHasFailed, long pNRows) {
    m_HasFailed = pHasFailed;
    m_NRows= pNRows;
  }

  public Boolean getHasFailed() {
    return m_HasFailed;
  }

  public long getNRows() {
    return m_NRows;
  }
}
