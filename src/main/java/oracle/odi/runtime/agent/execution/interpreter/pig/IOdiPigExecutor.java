/*
 * Contract for running a Pig script for a session task and for stopping the jobs that run started.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import oracle.odi.runtime.agent.execution.ISessionTaskContext;

import org.apache.pig.backend.executionengine.ExecJob;

public interface IOdiPigExecutor {
  public ExecJob execute(String pScript, ISessionTaskContext pSessTaskCtx) throws OdiPigExecutorException;
  public void killJobs(ISessionTaskContext pSessTaskCtx);                                
}
