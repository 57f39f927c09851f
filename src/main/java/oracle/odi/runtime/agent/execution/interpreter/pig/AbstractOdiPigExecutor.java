/*
 * Base class for executors that run Pig scripts, with helpers to build a PigServer in local or
 * MapReduce mode and to copy a finished job's statistics into the session task context. Both
 * builders pass the shared configuration through setOdiPigProperties, which copies its Pig
 * properties into the server's PigContext and, in local mode, first forces the local runner and
 * file system. Subclasses set mOdiPigConfiguration, create a server, run the script and then call
 * doAudit with the resulting ExecJob.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.hadoop.audit.model.AuditSessionTask;

import org.apache.pig.PigServer;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.backend.executionengine.ExecJob;
import org.apache.pig.impl.PigContext;

public abstract class AbstractOdiPigExecutor implements IOdiPigExecutor {

  /**
   * Set by each subclass constructor; the create methods take the configuration as a parameter
   * instead of reading this field.
   */
  protected OdiPigJobConf mOdiPigConfiguration;

  /**
   * execute to be implemented by sub-classes
   */
  abstract public ExecJob execute(String pScript,
                                  ISessionTaskContext pSessTaskCtx) throws OdiPigExecutorException;


  public OdiPigJobConf getOdiPigConfiguration() {
    return mOdiPigConfiguration;
  }

  /**
   * Fails on a null job before touching the context; otherwise wraps the job in an
   * AuditSessionTask and copies its summary, external id, console URL, row counts, retrieval time
   * and progress into the task context, with output rows going to NbIns and input rows to NbRow.
   */
  protected void doAudit(String pExecType, ISessionTaskContext pSessTaskCtx,
                         ExecJob pExecJob) throws OdiPigExecutorException {

    if (pExecJob == null)
      throw new OdiPigExecutorException("No Execjob data available");

    AuditSessionTask pigAuditTask = new AuditSessionTask(pExecJob, pExecType);

    pSessTaskCtx.setExecutionSummary(pigAuditTask.getExecutionSummary());
    pSessTaskCtx.setExtId(pigAuditTask.getId());
    pSessTaskCtx.setExtUrl(pigAuditTask.getConsoleURL());
    pSessTaskCtx.setNbIns(pigAuditTask.getNOutputRows());
    pSessTaskCtx.setNbRow(pigAuditTask.getNInputRows());
    pSessTaskCtx.setLastUpdated(pigAuditTask.getRetrievalTime());
    pSessTaskCtx.setProgress(pigAuditTask.getProgress());

  }

  /**
   * Properties are applied to a fresh PigContext before the PigServer is constructed, so the
   * server starts with them; any failure, checked or not, is rethrown as OdiPigExecutorException.
   */
  protected PigServer createMRPigServer(OdiPigJobConf pOdiPigConfiguration) {

    PigServer lPigServer = null;

    try {

      PigContext lPigContext = new PigContext();

      setOdiPigProperties(lPigContext, pOdiPigConfiguration,
                          OdiPigConstants.MR_MODE);

      lPigServer = new PigServer(lPigContext);

    }
    catch (ExecException e) {
      throw new OdiPigExecutorException(e);
    }
    catch (Exception e) {
      throw new OdiPigExecutorException(e);
    }

    return lPigServer;

  }

  /**
   * Here the server is built from the exec type first and the properties are then written into its
   * own PigContext, with the local-mode overrides applied.
   */
  protected PigServer createLocalPigServer(OdiPigJobConf pOdiPigConfiguration) {

    PigServer lPigServer = null;

    try {

      lPigServer = new PigServer(pOdiPigConfiguration.getExecType());

      setOdiPigProperties(lPigServer.getPigContext(), pOdiPigConfiguration,
                          OdiPigConstants.LOCAL_MODE);

    }
    catch (ExecException e) {
      throw new OdiPigExecutorException(e);
    }
    catch (IOException e) {
      throw new OdiPigExecutorException(e);
    }


    return lPigServer;

  }

  /* This function reads the pig properties defined and creates
   * identical PigContext property
   */
  private void setOdiPigProperties(PigContext pPigContext,
                                   OdiPigJobConf pOdiPigConfiguration,
                                   String pExecType) {

    // This is the configuration's own Properties object, so the local-mode overrides below are
    // written into the OdiPigJobConf and stay there for later callers.
    Properties odiPigConfProps = pOdiPigConfiguration.getPigProperties();

    if (odiPigConfProps != null) {
      if (OdiPigConstants.LOCAL_MODE.equals(pExecType)) {
        // force the local job runner and the local file system in local mode
         odiPigConfProps.setProperty("mapreduce.framework.name", "local");
         odiPigConfProps.setProperty("mapred.job.tracker", "local");
         odiPigConfProps.setProperty("fs.default.name", "file:///");
         odiPigConfProps.setProperty("fs.defaultFS", "file:///");
         odiPigConfProps.setProperty("hadoop.security.authentication", "simple");
         
         // An explicit "false" is left unchanged in the properties, since only the local variable
         // is reassigned; an absent or any other value becomes "true".
         String isHadoopConfigsOverriden=odiPigConfProps.getProperty("pig.use.overriden.hadoop.configs");
         if(isHadoopConfigsOverriden!=null && isHadoopConfigsOverriden.equals("false")){
        	 isHadoopConfigsOverriden="true";
         }else{
        	 odiPigConfProps.setProperty("pig.use.overriden.hadoop.configs", "true");
          }
      }

      
      // propertyNames also returns keys held only in the Properties defaults, so those are copied
      // into the PigContext as well.
      Enumeration<?> names = odiPigConfProps.propertyNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        pPigContext.getProperties()
                   .setProperty(name, odiPigConfProps.getProperty(name));
      }

    }

    // Runs even when the configuration had no properties, so an import list already present in the
    // context is still registered.
    if (pPigContext.getProperties()
                   .get("udf.import.list") != null)
      PigContext.initializeImportList((String) pPigContext.getProperties()
                                                          .get("udf.import.list"));

  }
}
