/*
 * Runs a Pig script in local mode. execute builds a local PigServer, registers the script, runs it
 * as one batch, audits the first resulting job into the session task context and shuts the server
 * down whatever the outcome. Errors are rethrown as OdiPigExecutorException, carrying the root
 * PigException's message when one can be found in the cause chain.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import java.util.List;

import oracle.odi.runtime.agent.execution.ISessionTaskContext;

import org.apache.pig.PigException;
import org.apache.pig.PigServer;
import org.apache.pig.backend.executionengine.ExecJob;
import org.apache.pig.impl.PigContext;
import org.apache.pig.impl.util.LogUtils;

public class OdiPigLocalExecutor extends AbstractOdiPigExecutor {

  PigContext mPigContext = null;
  /**
   * Kept as a field so killJobs can reach the server created by the last execute call.
   */
  PigServer mPigServer = null;

  public OdiPigLocalExecutor(OdiPigJobConf pOdiPigConfiguration) {
    mOdiPigConfiguration = pOdiPigConfiguration;
  }

  public ExecJob execute(String pScript,
                         ISessionTaskContext pSessTaskCtx) throws OdiPigExecutorException {

    try {
      // create the local pig server
      mPigServer = createLocalPigServer(mOdiPigConfiguration);

      // register query
      mPigServer.registerQuery(pScript);

      // execute pig jobs
      
      mPigServer.setBatchOn();
      // Batch mode is switched on before execution, so the registered statements run together as
      // one batch.
      List<ExecJob> jobList = mPigServer.executeBatch();

      ExecJob lExecJob = null;

      if (jobList != null && !jobList.isEmpty()) {            
      	// Only the first job in the batch is audited and returned; with an empty or null list
      	// nothing is audited and null is returned.
      	lExecJob = jobList.get(0);
        doAudit(OdiPigConstants.LOCAL_MODE, pSessTaskCtx, lExecJob);
      }

      return lExecJob;
    }
    catch (Exception e) {
		// LogUtils digs through the exception's causes for a PigException so its message, not the
		// wrapper's, reaches the caller.
		PigException pe = LogUtils.getPigException(e);
		  if (null != pe) {
			  throw new OdiPigExecutorException(pe.getLocalizedMessage(), pe);
		  }
		  throw new OdiPigExecutorException(e.getLocalizedMessage(), e);
    }finally {
      // Runs on success and on failure, so the server is shut down before execute returns.
      if(mPigServer != null)
        mPigServer.shutdown();
    }
  }

  /**
   * Uses the server from the most recent execute; before any execute mPigServer is null and this
   * call throws NullPointerException.
   */
  public void killJobs(ISessionTaskContext pSessTaskCtx) {
	  mPigServer.shutdown();
  }
}
