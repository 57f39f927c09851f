/*
 * Entry point that runs a Pig script for a session task and can later stop the jobs it started.
 * execute asks the factory for an executor matching the configuration's exec type, keeps it in
 * mPigExecutor and runs the script; a job that ends in FAILED status and any other failure both
 * surface as OdiAgentException with the PIG_EXECUTION_FAILED key. killJobs delegates to that same
 * executor, so it needs execute to have been called first on this engine.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;

import org.apache.pig.backend.executionengine.ExecJob;

public class OdiPigEngine {

  private OdiPigJobConf mOdiPigJobConf;
  /**
   * Assigned only in execute and reused by killJobs.
   */
  private IOdiPigExecutor mPigExecutor=null;

  public OdiPigEngine(OdiPigJobConf pOdiPigJobConf) {
    mOdiPigJobConf = pOdiPigJobConf;
  }

  public void execute(String pPigScript,
                      ISessionTaskContext pSessTaskCtx) throws OdiAgentException {
    
    ExecJob execJob;
    try {
    	AgentLogger.log(Level.FINE,"Pig Execution mode -"+ mOdiPigJobConf.getExecType());
      
      // The factory returns null for an exec type other than local or mapreduce; the call below
      // then throws NullPointerException, which the generic catch wraps.
      mPigExecutor = OdiPigExecutorFactory.getPigExecutor(mOdiPigJobConf);
      
      execJob =mPigExecutor.execute(pPigScript, pSessTaskCtx);
      // A null job, which the local executor returns when no batch job was produced, is not
      // treated as a failure here.
      if (execJob != null && execJob.getStatus() == ExecJob.JOB_STATUS.FAILED) {
        // report a failed job instead of failing silently
        throw new OdiAgentException(AgentExceptionKey.PIG_EXECUTION_FAILED,
                                    execJob.getException());
    }

    }
    
   
    
    catch (OdiAgentException e) {
      // Rethrown as is, so a failed-job exception is neither wrapped a second time nor logged by
      // the generic handler.
      throw e;
    }catch (Exception e) {
      OdiAgentException exceptionToReport =
        new OdiAgentException(AgentExceptionKey.PIG_EXECUTION_FAILED, e);
      AgentLogger.log(exceptionToReport);
      throw exceptionToReport;
    }

  }

  public void killJobs(ISessionTaskContext pSessTaskCtx) throws OdiAgentException {
	  
	  try {
		  AgentLogger.log(Level.FINE,"Pig Execution mode -"+ mOdiPigJobConf.getExecType());
		  
		  // A null context only logs a warning; any exception from the executor, including one
		  // from a missing executor, is wrapped and logged like an execution failure.
		  if(pSessTaskCtx != null){
			  mPigExecutor.killJobs(pSessTaskCtx);
		  }else{
			  AgentLogger.log(Level.WARNING,"Session Task Context is Null. Hence session kill for pig jobs not processed.");
	      }
		}catch (Exception e) {
		  OdiAgentException exceptionToReport =
		    new OdiAgentException(AgentExceptionKey.PIG_EXECUTION_FAILED, e);
		  AgentLogger.log(exceptionToReport);
		  throw exceptionToReport;
		}
  }
}
