package oracle.odi.runtime.agent.execution;

/**
 * Interface for execution unit to provide execution summary.
 */
public interface IExecutionSummary {
  /**
   * @return a summary of the execution the statistics information
   */
  public String getExecutionSummary();
  
}
