/*
 * Runs one step of an ODI session blueprint as an Oozie Java action, selected by the first
 * command-line argument. run() first calls init(), which puts the JPS config path and the
 * repository connection settings into JVM system properties. Next, depending on the operation
 * flag, it either builds an OdiRetrieveHadoopLog command line and hands it to
 * OdiToolRunnerForOozie, or it imports sb.xml into in-memory step and task maps. Those maps then
 * feed a session or task handler, or they drive the writing of native Hive or Pig script and
 * job.xml files to HDFS. Every map filled by the import is shared by the later lookups and
 * handlers, so the import must run before any of them.
 */
package oracle.odi.runtime.oozie.execution;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpFfValue;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSbStep;
import com.torrorix.dwg.dbobj.SnpSbTask;
import com.torrorix.dwg.dbobj.SnpVarSb;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.OdiToolRunnerForOozie;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.generation.workflow.WorkflowActionIdArg;
import oracle.odi.generation.workflow.WorkflowGenerator;
import oracle.odi.oozie.util.OdiEncryptionUtil;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.runtime.oozie.execution.support.OozieSessionHandler;
import oracle.odi.runtime.oozie.execution.support.OozieTaskHandler;

/**
 * Not thread-safe: one instance holds the blueprint loaded by a single import, and later calls
 * read these fields directly.
 */
public class OdiJavaActionRunner
  {
    /**
     * Blueprint header from the last SnpSb object in the imported file; stays null until an import
     * runs.
     */
    private SnpSb mSb;
    /**
     * Steps keyed by their step number (getNno), so a second step with the same number replaces
     * the first.
     */
    private Map<Long, SnpSbStep> mSbSteps = new HashMap<Long, SnpSbStep>();
    /**
     * Two-level index: step number, then scenario task number, then the task. getSbTask reads it,
     * and populateSnpSbStepWithTasksMap uses it to build the step-to-tasks map.
     */
    private Map<Long, Map<Long, SnpSbTask>> mSbStepTasksMap =
        new HashMap<Long, Map<Long, SnpSbTask>>();
    /**
     * Keyed by the step objects themselves; the value is that step's task map from
     * mSbStepTasksMap, or null when the step has no tasks.
     */
    private Map<SnpSbStep, Map<Long, SnpSbTask>> mSnpStepsWithAllTasksMap =
        new HashMap<SnpSbStep, Map<Long, SnpSbTask>>();
    /**
     * Each entry is a one-element array holding a variable name, in the order the file lists the
     * variables.
     */
    private Vector<String[]> mSnpSbVarList = new Vector<String[]>();
    /**
     * Encryption info and admin info from the parser, merged into one map; on a duplicate key the
     * admin value wins because it is added second.
     */
    private Map<String, String> mEncAttrs = new HashMap<String, String>();

    /**
     * Opening of the Hadoop configuration document; createNativeActionJobXml appends property
     * elements after it and closes it with JOB_XML_END.
     */
    private static final String JOB_XML_BEGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                                "  <configuration>\n";
    private static final String JOB_XML_END   = "  </configuration>";

    /**
     * Must run before any tool or handler is created, since both helpers only set JVM system
     * properties. Passing false leaves ODI_SECU_WORK_REP unset.
     */
    private void init(boolean pWorkRepoRequired)
      {
        setJpsConfigPath();
        setOdiRepositoryParams(pWorkRepoRequired);
      }

    private void setJpsConfigPath()
      {
        // With no configured directory, the JPS system property is left as it was.
        if (SnpsStringTools.isEmptyOrBlank(OdiOozieProperties.getJpsConfigFileDir()))
          {
            return;
          }

        // Example: a directory of /opt/conf on a Unix host gives /opt/conf/jps-config-jse.xml.
        String configfile =
          OdiOozieProperties.getJpsConfigFileDir() + File.separator + "jps-config-jse.xml";
        System.setProperty("oracle.security.jps.config", configfile);
      }

    private void setOdiRepositoryParams(boolean pWorkRepoRequired)
      {
        try
          {

            // The configured passwords are stored encoded. Both are decoded with the transient
            // cipher and then stored as strings in the ODI_MASTER_ENCODED_PASS and
            // ODI_ENCODED_PASS properties.
            char masterpwd[] =
              OdiEncryptionUtil.decodeByTransientCipher(OdiOozieProperties.getOdiMasterPassword().toCharArray());
            char userpwd[] =
              OdiEncryptionUtil.decodeByTransientCipher(OdiOozieProperties.getOdiPassword().toCharArray());

            System.setProperty("ODI_MASTER_DRIVER", OdiOozieProperties.getOdiMasterDriver());
            System.setProperty("ODI_MASTER_URL", OdiOozieProperties.getOdiMasterUrl());
            System.setProperty("ODI_MASTER_USER", OdiOozieProperties.getOdiMasterUserName());
            System.setProperty("ODI_MASTER_ENCODED_PASS", String.valueOf(masterpwd));
            // The work repository name is set only for operations that pass true.
            if (pWorkRepoRequired)
              {
                System.setProperty("ODI_SECU_WORK_REP", OdiOozieProperties.getWorkRepositoryName());
              }
            System.setProperty("ODI_USER", OdiOozieProperties.getOdiUserName());
            System.setProperty("ODI_ENCODED_PASS", String.valueOf(userpwd));
          }
        catch (Exception e)
          {
            // Any failure here (decoding, or a missing property value reaching setProperty) is
            // logged and rethrown unchecked, which stops run() before any command or import.
            AgentLogger.severe(e, "error when setOdiRepositoryParams from OdiJavaActionRunnner.");
            throw new RuntimeException(e);
          }
      }

    /**
     * Dispatches on args[0]. Each branch reads fixed positions after the flag, so an array shorter
     * than a branch expects throws ArrayIndexOutOfBoundsException. An empty array does nothing at
     * all.
     */
    public void run(String[] args)
      {
        if (args.length >= 1)
          {
            // Needs args[1..4]: blueprint number, log level, context and agent name. This is the
            // only log branch that imports sb.xml, because it reads the scenario name and version
            // from mSb.
            if ("SessionInit".equals(args[0]))
              {
                init(true);
                importSbXml();
                String sbNo = args[1];
                String logLevel = args[2];
                String odiContext = args[3];
                String agentName = args[4];
                // addParam drops blank values, so a scenario with no version contributes no
                // -SCEN_VERSION argument. This holds as long as replaceNVL yields a blank for it.
                String retrieveCommand = "OdiRetrieveHadoopLog" +
                                         addParam("-VERIFY_SESSION_JOBID", "true") +
                                         addParam("-LOG_LEVEL", logLevel) +
                                         addParam("-SCEN_NAME", SnpsStringTools.replaceNVL(mSb.getScenName())) +
                                         addParam("-SCEN_VERSION",
                                                  SnpsStringTools.replaceNVL(mSb.getScenVersion())) +
                                         addParam("-CONTEXT", odiContext) + addParam("-SB_NO", sbNo) +
                                         addParam("-OOZIE_ENGINE", agentName);
                performCommand(retrieveCommand);
              }
            else if ("OdiSessionLog".equals(args[0]))
              {
                // Needs args[1..5]. The repository is opened without a work repository name, and
                // sb.xml is not read.
                init(false);
                String agentName = args[1];
                String workRepos = args[2];
                String sessionList = args[3];
                String timeOut = args[4];
                String pollFrequency = args[5];
                String retrieveCommand = "OdiRetrieveHadoopLog" +
                                         addParam("-SESSION_LIST", sessionList) +
                                         addParam("-TIMEOUT", timeOut) +
                                         addParam("-POLLINT", pollFrequency) +
                                         addParam("-WORK_REPOS", workRepos) +
                                         addParam("-OOZIE_ENGINE", agentName);
                performCommand(retrieveCommand);
              }
            else if ("OdiCleanUpSBs".equals(args[0]))
              {
                // Needs args[1..2]. The work repository is set, but no blueprint is imported.
                init(true);
                String agentName = args[1];
                String workRepos = args[2];
                String retrieveCommand = "OdiRetrieveHadoopLog" +
                                         addParam("-CLEANUP_SBS", "true") +
                                         addParam("-WORK_REPOS", workRepos) +
                                         addParam("-OOZIE_ENGINE", agentName);
                performCommand(retrieveCommand);
              }
            else if ("OdiRetrieveLog".equals(args[0]))
              {
                // Needs args[1..5]: agent, start time, end time, schedule frequency and poll
                // interval. The command asks for all work repositories.
                init(false);
                String agentName = args[1];
                String startTime = args[2];
                String endTime = args[3];
                String schedFrequency = args[4];
                String pollFrequency = args[5];

                String retrieveCommand = "OdiRetrieveHadoopLog" +
                                         addParam("-ALL_WORK_REPOS", "true") +
                                         addParam("-OOZIE_ENGINE", agentName) +
                                         addParam("-POLLINT", pollFrequency) +
                                         addParam("-SCHEDULE_FREQUENCY", schedFrequency) +
                                         addParam("-START_TIME", startTime) +
                                         addParam("-END_TIME", endTime);
                performCommand(retrieveCommand);
              }
            else
              {
                // Any other flag must be SbWorkflowExec or ResolveOdiScript, otherwise it is
                // rejected before init runs.
                boolean isExecTask = "SbWorkflowExec".equals(args[0]);
                boolean isResolveTaskCode = "ResolveOdiScript".equals(args[0]);
                if ((!isExecTask) && (!isResolveTaskCode))
                  {
                    throw new IllegalArgumentException("Unexpected ODI Oozie Action operation flag: " +
                                                       args[0]);
                  }

                // Both remaining operations need the work repository and the full blueprint maps
                // loaded before args[1] is decoded.
                init(true);
                importSbXml();

                // args[1] carries the blueprint, step and task ids packed together;
                // WorkflowActionIdArg splits them apart.
                WorkflowActionIdArg actionArgs = new WorkflowActionIdArg(args[1]);

                String sbId = actionArgs.getSBId();
                // Guards against running an action against a different blueprint's sb.xml. A
                // non-numeric id throws NumberFormatException from Long.valueOf.
                if (mSb.getSbNo().getLongValue() != Long.valueOf(sbId).longValue())
                  {
                    throw new IllegalArgumentException("The session blueprint id: " + sbId +
                                                       " that was passed in for the ODI Oozie Java action does not match the value in sb.xml: " +
                                                       mSb.getSbNo().getLongValue());
                  }
                String sbStepId = actionArgs.getStepId();
                String sbTaskId = actionArgs.getTaskId();
                String logLevel = args[2];
                String odiContext = args[3];
                String agentName = args[4];
                if (isExecTask)
                  {
                    // In session mode, the whole session goes to OozieSessionHandler and the step
                    // and task ids are not used.
                    if (actionArgs.isSessExecMode())
                      {
                        performOozieSessionExecution(logLevel, odiContext, agentName);
                      }
                    else
                      {
                        performOozieTaskExecution(sbStepId, sbTaskId, logLevel, odiContext, agentName);
                      }
                  }
                else if (isResolveTaskCode)
                  {
                    performOozieTaskCodeResolution(sbStepId, sbTaskId, logLevel, odiContext, agentName);
                  }
              }
          }
      }

    /**
     * Formats one quoted NAME=value argument with a leading space and doubles any embedded double
     * quote. Example: ("-LOG_LEVEL", "5") gives  "-LOG_LEVEL=5", and a value a"b gives  "-X=a""b".
     * A blank value gives the empty string.
     */
    private String addParam(String pName, String pValue)
      {
        return SnpsStringTools.isEmptyOrBlank(pValue) ? "" : " \"" + pName + "=" +
                                                             pValue.replaceAll("\"", "\"\"") + "\"";
      }

    /**
     * Runs one ODI tool command line after checking it with SnpsFunctionBase.useReservedPrefix. On
     * a failed check it logs and throws IllegalArgumentException without running anything.
     */
    private void performCommand(String pCommandText)
      {

        if (!SnpsFunctionBase.useReservedPrefix(pCommandText))
          {
            IllegalArgumentException iaex =
              new IllegalArgumentException("Action command argument is not a valid ODI Tool:" +
                                           pCommandText);
            AgentLogger.severe(iaex, "Error running ODI Java Action");
            throw iaex;
          }

        // The complete command text is passed as a single argument; the tool runner does its own
        // parsing.
        OdiToolRunnerForOozie tool_runner = new OdiToolRunnerForOozie();
        tool_runner.run(new String[]
            {
            pCommandText
            });
      }

    /**
     * The handler receives the blueprint, the step-to-tasks map and the encryption attributes
     * built by the import, so importSbXml must have run first.
     */
    private void performOozieSessionExecution(String pLogLevel, String pContext, String pAgentName)
      {
        OozieSessionHandler oozieSessionHandler =
          new OozieSessionHandler(getSb(), getSnpSbStepWithAllTasks(), getEncryptionAttributes(),
                                  pLogLevel, pContext, pAgentName);
        oozieSessionHandler.execute();
      }

    private void performOozieTaskExecution(String pStepId, String pTaskId, String pLogLevel,
                                           String pContext, String pAgentName)
      {
        // Ids that are not numeric throw NumberFormatException here, before the handler is built.
        Long stepId = new Long(pStepId);
        Long taskId = new Long(pTaskId);

        OozieTaskHandler oozieTaskHandler =
          new OozieTaskHandler(getSb(), getSnpSbStepWithAllTasks(), getEncryptionAttributes());
        oozieTaskHandler.executeTask(pLogLevel, pContext, pAgentName, stepId, taskId);
      }

    /**
     * Writes the resolved script file first and the job.xml second. An IOException from either is
     * only logged at WARNING, so run() returns normally. When the script write fails, job.xml is
     * not attempted.
     */
    private void performOozieTaskCodeResolution(String pStepId, String pTaskId, String pLogLevel,
                                                String pContext, String pAgentName)
      {
        Long stepId = new Long(pStepId);
        Long taskId = new Long(pTaskId);

        OozieTaskHandler oozieTaskHandler =
          new OozieTaskHandler(getSb(), getSnpSbStepWithAllTasks(), getEncryptionAttributes());
        try
          {
            createNativeActionScriptFile(oozieTaskHandler, stepId, taskId, pLogLevel, pContext,
                                         pAgentName);
            createNativeActionJobXml(oozieTaskHandler, stepId, taskId, pContext);
          }
        catch (IOException e)
          {
            AgentLogger.log(Level.WARNING, AgentLogger.getShortTrace(e), e);
          }
      }

    /**
     * Builds the action name from the step name plus "s" followed by the step number and "t"
     * followed by the task number, joined by WorkflowGenerator.concat with "-". Example: step 3
     * and task 7 give the parts s3 and t7. Both the step and the task must exist, or the
     * dereference throws.
     */
    private String getNativeActionName(Long pStepId, Long pTaskId)
      {
        SnpSbStep step = getSbStep(pStepId);
        SnpSbTask task = getSbTask(pStepId, pTaskId);
        return WorkflowGenerator.constructActionName(step.getStepName(),
                                                     WorkflowGenerator.concat("-", "s" +
                                                                                   step.getNno().getLongValue(),
                                                                              "t" +
                                                                              task.getScenTaskNo().getLongValue()));
      }

    /**
     * Hive is checked before Pig. A task that matches neither technology (including one with both
     * source and target text) gets null.
     */
    private String getNativeScriptFilename(SnpSbTask pSbTask)
      {
        if (isSourceForTechnology(pSbTask, "HIVE") || isTargetForTechnology(pSbTask, "HIVE"))
          {
            return "odi_hive.q";
          }
        else if (isSourceForTechnology(pSbTask, "PIG") || isTargetForTechnology(pSbTask, "PIG"))
          {
            return "odi_pig.pig";
          }
        return null;
      }

    /**
     * True only when the source technology matches case-insensitively, the source command has
     * text, and the target command is blank. A task with both commands is therefore neither a
     * source nor a target task.
     */
    private boolean isSourceForTechnology(SnpSbTask sbTask, String pTechnoName)
      {
        return (pTechnoName.equalsIgnoreCase(sbTask.getColTechIntName())) &&
               (SnpsStringTools.hasText(sbTask.getColTxt())) &&
               (SnpsStringTools.isEmptyOrBlank(sbTask.getDefTxt()));
      }

    /**
     * Mirror of isSourceForTechnology for the target side: target technology matches, target
     * command has text, and source command is blank.
     */
    private boolean isTargetForTechnology(SnpSbTask sbTask, String pTechnoName)
      {
        return (pTechnoName.equalsIgnoreCase(sbTask.getDefTechIntName())) &&
               (SnpsStringTools.hasText(sbTask.getDefTxt())) &&
               (SnpsStringTools.isEmptyOrBlank(sbTask.getColTxt()));
      }

    /**
     * Resolves the task's command text through the handler and writes it to the HDFS path that
     * OdiOozieProperties derives from the blueprint number, action name and script filename.
     */
    private void createNativeActionScriptFile(OozieTaskHandler pOozieTaskHandler, Long pStepId,
                                              Long pTaskId, String pLogLevel, String pContext,
                                              String pAgentName) throws IOException
      {
        SnpSbTask sbTask = getSbTask(pStepId, pTaskId);

        long sbId = getSb().getSbNo().getLongValue();

        String actionName = getNativeActionName(pStepId, pTaskId);
        String filename = getNativeScriptFilename(sbTask);

        // The same blueprint number and action name are used for job.xml, so both files end up
        // under one action location.
        String scriptHdfsFilePath =
          OdiOozieProperties.getCurrentOdiScriptFilePath(sbId, actionName, filename);

        String execCmd =
          pOozieTaskHandler.getResolvedTaskCommand(pLogLevel, pContext, pAgentName, pStepId, pTaskId);

        OdiOozieProperties.writeHdfsFile(scriptHdfsFilePath, execCmd);
      }

    /**
     * Only Hive and Pig tasks get a job.xml; every other task returns without writing anything.
     * The document gets the metastore and Hive properties for Hive tasks only, and the sharelib
     * property for both.
     */
    private void createNativeActionJobXml(OozieTaskHandler pOozieTaskHandler, Long pStepId,
                                          Long pTaskId, String pContext) throws IOException
      {
        SnpSbTask sbTask = getSbTask(pStepId, pTaskId);

        boolean isHiveTask = false;
        boolean isPigTask = false;
        boolean isSource = false;
        boolean isTarget = false;

        // isSource is kept for later: it tells getTaskDataServer whether to take the source or the
        // target data server. When the Hive checks fail, the Pig checks overwrite it.
        isSource = isSourceForTechnology(sbTask, "HIVE");
        if (!isSource)
          {
            isTarget = isTargetForTechnology(sbTask, "HIVE");
          }
        isHiveTask = isSource || isTarget;

        if (!isHiveTask)
          {
            isSource = isSourceForTechnology(sbTask, "PIG");
            if (!isSource)
              {
                isTarget = isTargetForTechnology(sbTask, "PIG");
              }
            isPigTask = isSource || isTarget;
          }

        if (!isHiveTask && !isPigTask)
          {
            return;
          }

        long sbId = getSb().getSbNo().getLongValue();

        String actionName = getNativeActionName(pStepId, pTaskId);
        String filename = "job.xml";

        String jobXmlHdfsFilePath =
          OdiOozieProperties.getCurrentOdiScriptFilePath(sbId, actionName, filename);

        StringBuilder jobXmlContent = new StringBuilder();
        jobXmlContent.append(JOB_XML_BEGIN);

        // taskDS may come back null. The Hive snippet and the sharelib snippet then fall back to
        // their defaults instead of failing.
        SnpConnect taskDS = pOozieTaskHandler.getTaskDataServer(sbTask, pContext, isSource);

        if (isHiveTask)
          {
            jobXmlContent.append(getHiveJobXmlSnippet(pOozieTaskHandler, sbTask, pContext, taskDS));
          }

        // Added after any Hive properties and before the closing tag, for both Hive and Pig.
        jobXmlContent.append(getActionSharelibJobXmlSnippet(taskDS));

        jobXmlContent.append(JOB_XML_END);

        OdiOozieProperties.writeHdfsFile(jobXmlHdfsFilePath, jobXmlContent.toString());
      }

    /**
     * Builds the Hive property elements: the metastore mode and URIs, the scratch directory, every
     * property of the data server, and a default reducer count when the data server has none.
     */
    private String getHiveJobXmlSnippet(OozieTaskHandler pOozieTaskHandler, SnpSbTask pSbTask,
                                        String pContext, SnpConnect taskDS)
      {
        SnpConnect hiveDS = taskDS;
        String hiveMetastoreUri = "";

        // The metastore URI is looked up only when the task names a source or target logical
        // schema; otherwise the local metastore setting is written.
        if (SnpsStringTools.hasText(pSbTask.getDefLschemaName()) ||
            SnpsStringTools.hasText(pSbTask.getColLschemaName()))
          {
            try
              {
                if (hiveDS != null)
                  {
                    Collection<SnpFfValue> ffValues = hiveDS.getFFValues();
                    // Takes the first flex-field whose code is HIVE_METASTORE_URIS and stops
                    // there, so later duplicates are ignored.
                    for (SnpFfValue value : ffValues)
                      {
                        if (value.getFfCode().equals("HIVE_METASTORE_URIS"))
                          {
                            hiveMetastoreUri = (String)value.getValue();
                            break;
                          }
                      }
                  }
              }
            catch (Exception e)
              {
                throw new RuntimeException(e);
              }
          }

        StringBuilder jobXmlContent = new StringBuilder();
        // A non-blank URI switches the metastore to remote and lists the URI; a missing or blank
        // one marks it local.
        if (SnpsStringTools.hasText(hiveMetastoreUri))
          {
            jobXmlContent.append(getJobXmlPropText("hive.metastore.local", "false"));
            jobXmlContent.append(getJobXmlPropText("hive.metastore.uris", hiveMetastoreUri));
          }
        else
          {
            jobXmlContent.append(getJobXmlPropText("hive.metastore.local", "true"));
          }
        // The scratch directory is named after the user in the odi.oozie.wf.user system property,
        // for example /tmp/hive-alice for alice.
        String userName = System.getProperty("odi.oozie.wf.user");

        jobXmlContent.append(getJobXmlPropText("hive.exec.scratchdir", "/tmp/hive-" + userName));

        boolean foundMRTasks = false;
        try
          {
            // Every data server property is copied as-is. If hiveDS is null or reading the
            // properties throws, the catch logs at FINE and the properties appended so far are
            // kept.
            for (Object obj : hiveDS.getDataServerProperties())
              {
                SnpConnectProp connProp = (SnpConnectProp)obj;
                jobXmlContent.append(getJobXmlPropText(connProp.getPropKey(),
                                                       connProp.getPropValue()));
                // Notes whether the data server already sets the reducer count, so the default
                // below is not written twice.
                if (connProp.getPropKey().equals("mapred.reduce.tasks"))
                  {
                    foundMRTasks = true;
                  }
              }
          }
        catch (Exception e)
          {
            AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(e), e);
          }
        if (!foundMRTasks)
          {
            // no reducer count set on the data server: write -1
            jobXmlContent.append(getJobXmlPropText("mapred.reduce.tasks", "-1"));
          }

        return jobXmlContent.toString();
      }

    /**
     * Builds a single property naming the Oozie sharelibs for the task's technology.
     */
    private String getActionSharelibJobXmlSnippet(SnpConnect pTaskDS)
      {
        StringBuilder jobXmlContent = new StringBuilder();

        String actionName;
        // If the technology cannot be read, including when pTaskDS is null, the error is logged
        // and an empty snippet is returned, so job.xml is still written without it.
        try
          {
            actionName = pTaskDS.getTechno().toLowerCase();
          }
        catch (Exception e)
          {
            AgentLogger.log(Level.WARNING, AgentLogger.getShortTrace(e), e);
            return "";
          }

        // Example: technology HIVE gives the key oozie.action.sharelib.for.hive and the value
        // hive,hcatalog.
        String actionSharelibPropKey = "oozie.action.sharelib.for." + actionName;
        String actionSharelib = actionName;
        String additionalActionSharelibs = "hcatalog";
        String actionSharelibPropValue = actionSharelib + "," + additionalActionSharelibs;

        String propXml = getJobXmlPropText(actionSharelibPropKey, actionSharelibPropValue);

        jobXmlContent.append(propXml);

        return jobXmlContent.toString();
      }

    /**
     * Escapes XML characters in both the name and the value, so data server property text cannot
     * break the generated document.
     */
    private String getJobXmlPropText(String propName, String propValue)
      {
        return "    <property>\n" + "      <name>" + SnpsStringTools.escapeXMLChars(propName) +
               "</name>\n" + "      <value>" + SnpsStringTools.escapeXMLChars(propValue) + "</value>\n" +
               "    </property>\n";
      }

    /**
     * Loads sb.xml from the process working directory and fills mSb, the step map, the task index,
     * the variable list and mEncAttrs. It then builds the step-to-tasks map. Any failure is logged
     * and rethrown as RuntimeException.
     */
    private void importSbXml()
      {
        File sbXmlFile = new File("sb.xml");
        // A constant true, so the progress printing to standard output always runs.
        final boolean debug = true;

        if (debug)
          {
            System.out.println("Importing sb.xml from path: " + sbXmlFile.getAbsolutePath());
          }
        DwgXmlObjectParser<?> snpsparser =
          new DwgXmlObjectParser<Object>(new InternalSecurityManager());
        try
          {
            // The parser is set up with a fetch size of 50 and the file length, and validates
            // against the ODI export schema.
            snpsparser.setObjectFetchSize(50);
            snpsparser.setParseSourceLength(sbXmlFile.length());
            snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
            snpsparser.parseXmlFile(sbXmlFile.toURI().toURL());

            // Encryption info is copied first and admin info second, both into mEncAttrs. Null or
            // empty maps are skipped.
            Map<String, String> encAttrs = snpsparser.getEncryptionInfo();
            Map<String, String> admAttrs = snpsparser.getAdminInfo();

            if (encAttrs != null && !encAttrs.isEmpty())
              {
                mEncAttrs.putAll(encAttrs);
              }
            if (admAttrs != null && !admAttrs.isEmpty())
              {
                mEncAttrs.putAll(admAttrs);
              }

            // Objects are classified by the first instanceof test that matches, in the order
            // written. Anything that is not one of the four blueprint types is only printed.
            List<?> objectList = snpsparser.getObjectList();
            for (Object obj : objectList)
              {
                if (debug)
                  {
                    System.out.println("==================");
                  }
                // When the file holds several SnpSb objects, the last one becomes mSb.
                if (obj instanceof SnpSb)
                  {
                    SnpSb sb = (SnpSb)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + sb.getObjectName());
                        System.out.println(" Objec\ttID: " + sb.getSbNo());
                        System.out.println(" ObjectName: " + sb.getScenName());
                      }
                    mSb = sb;
                  }
                else if (obj instanceof SnpVarSb)
                  {
                    SnpVarSb var = (SnpVarSb)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + var.getObjectName());
                        System.out.println(" VarName: " + var.getVarName());
                        System.out.println(" VarType: " + var.getVarDatatype());
                      }
                    // Only the variable name is kept; the datatype is printed but not stored.
                    mSnpSbVarList.add(new String[]{var.getVarName()});
                  }
                else if (obj instanceof SnpSbStep)
                  {
                    SnpSbStep sbstep = (SnpSbStep)obj;
                    if (debug)
                      {
                        System.out.println("  ObjectType: " + sbstep.getObjectName());
                        System.out.println("  StepName: " + sbstep.getStepName());
                        System.out.println("  StepType: " + sbstep.getStepType());
                        System.out.println("  StepNumber: " + sbstep.getNno());
                      }
                    mSbSteps.put(sbstep.getNno().getLongValue(), sbstep);
                  }
                else if (obj instanceof SnpSbTask)
                  {
                    SnpSbTask sbtask = (SnpSbTask)obj;
                    if (debug)
                      {
                        System.out.println("\tObjectType: " + sbtask.getObjectName());
                        System.out.println("\tStepNo: " + sbtask.getNno());
                        System.out.println("\tTaskNo: " + sbtask.getScenTaskNo());
                        System.out.println("\tSourceCommand: " + sbtask.getColTxt());
                        System.out.println("\tTargetCommand: " + sbtask.getDefTxt());
                        System.out.println("\tTaskType: " + sbtask.getTaskType());
                        System.out.println("\tExeChannel: " + sbtask.getExeChannel());
                      }
                    // Creates a step's inner task map the first time a task for that step number
                    // appears. A repeated task number within a step replaces the earlier task.
                    Map<Long, SnpSbTask> sbStepTasks =
                      mSbStepTasksMap.get(sbtask.getNno().getLongValue());
                    if (sbStepTasks == null)
                      {
                        sbStepTasks = new HashMap<Long, SnpSbTask>();
                        mSbStepTasksMap.put(sbtask.getNno().getLongValue(), sbStepTasks);
                      }
                    sbStepTasks.put(sbtask.getScenTaskNo().getLongValue(), sbtask);
                  }
                else if (obj instanceof DwgObject)
                  {
                    DwgObject dwgObj = (DwgObject)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + dwgObj.getObjectName());
                        System.out.println(" ObjectID: " + dwgObj.getObjectInstanceIdentifier());
                        System.out.println(" ObjectName: " + dwgObj.getObjectName());
                      }
                  }
                else if (debug)
                  {
                    System.out.println(" Object: " + obj.toString());
                  }
              }

            // Sums the tasks across all steps only for the printed summary; the count is not
            // stored anywhere.
            if (debug)
              {
                System.out.println("Added " + mSbSteps.size() + " Step(s)");
                int totalTasks = 0;
                for (Map<Long, SnpSbTask> sbStepTasks : mSbStepTasksMap.values())
                  {
                    totalTasks += sbStepTasks.size();
                  }
                System.out.println("Added " + totalTasks + " Task(s)");
              }
            // Must run after the loop, once mSb and both step maps are filled.
            populateSnpSbStepWithTasksMap();
          }
        catch (Exception e)
          {
            AgentLogger.severe(e, "Error importing sb.xml: " + sbXmlFile.getAbsolutePath());
            throw new RuntimeException(e);
          }
      }

    /**
     * Same import, but from the given path. It reads only the object list and does not touch
     * mEncAttrs.
     */
    public void importSbXml(String pSbXMLFilePath)
      {
        File sbXmlFile = new File(pSbXMLFilePath);
        final boolean debug = true;

        if (debug)
          {
            System.out.println("Importing sb.xml from path: " + sbXmlFile.getAbsolutePath());
          }
        // Uses the same parser settings as the no-argument import.
        DwgXmlObjectParser snpsparser =
          new DwgXmlObjectParser<Object>(new InternalSecurityManager());
        try
          {
            snpsparser.setObjectFetchSize(50);
            snpsparser.setParseSourceLength(sbXmlFile.length());
            snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
            snpsparser.parseXmlFile(sbXmlFile.toURI().toURL());

            List<?> objectList = snpsparser.getObjectList();
            for (Object obj : objectList)
              {
                if (debug)
                  {
                    System.out.println("==================");
                  }
                if (obj instanceof SnpSb)
                  {
                    SnpSb sb = (SnpSb)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + sb.getObjectName());
                        System.out.println(" ObjectID: " + sb.getSbNo());
                        System.out.println(" ObjectName: " + sb.getScenName());
                      }
                    mSb = sb;
                  }
                else if (obj instanceof SnpVarSb)
                  {
                    SnpVarSb var = (SnpVarSb)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + var.getObjectName());
                        System.out.println(" VarName: " + var.getVarName());
                        System.out.println(" VarType: " + var.getVarDatatype());
                      }
                    mSnpSbVarList.add(new String[]{var.getVarName()});
                  }
                else if (obj instanceof SnpSbStep)
                  {
                    SnpSbStep sbstep = (SnpSbStep)obj;
                    if (debug)
                      {
                        System.out.println("  ObjectType: " + sbstep.getObjectName());
                        System.out.println("  StepName: " + sbstep.getStepName());
                        System.out.println("  StepType: " + sbstep.getStepType());
                        System.out.println("  StepNumber: " + sbstep.getNno());
                      }
                    mSbSteps.put(sbstep.getNno().getLongValue(), sbstep);
                  }
                else if (obj instanceof SnpSbTask)
                  {
                    SnpSbTask sbtask = (SnpSbTask)obj;
                    if (debug)
                      {
                        System.out.println("\tObjectType: " + sbtask.getObjectName());
                        System.out.println("\tStepNo: " + sbtask.getNno());
                        System.out.println("\tTaskNo: " + sbtask.getScenTaskNo());
                        System.out.println("\tSourceCommand: " + sbtask.getColTxt());
                        System.out.println("\tTargetCommand: " + sbtask.getDefTxt());
                        System.out.println("\tTaskType: " + sbtask.getTaskType());
                        System.out.println("\tExeChannel: " + sbtask.getExeChannel());
                      }
                    Map<Long, SnpSbTask> sbStepTasks =
                      mSbStepTasksMap.get(sbtask.getNno().getLongValue());
                    if (sbStepTasks == null)
                      {
                        sbStepTasks = new HashMap<Long, SnpSbTask>();
                        mSbStepTasksMap.put(sbtask.getNno().getLongValue(), sbStepTasks);
                      }
                    sbStepTasks.put(sbtask.getScenTaskNo().getLongValue(), sbtask);
                  }
                else if (obj instanceof DwgObject)
                  {
                    DwgObject dwgObj = (DwgObject)obj;
                    if (debug)
                      {
                        System.out.println(" ObjectType: " + dwgObj.getObjectName());
                        System.out.println(" ObjectID: " + dwgObj.getObjectInstanceIdentifier());
                        System.out.println(" ObjectName: " + dwgObj.getObjectName());
                      }
                  }
                else if (debug)
                  {
                    System.out.println(" Object: " + obj.toString());
                  }
              }

            if (debug)
              {
                System.out.println("Added " + mSbSteps.size() + " Step(s)");
                int totalTasks = 0;
                for (Map<Long, SnpSbTask> sbStepTasks : mSbStepTasksMap.values())
                  {
                    totalTasks += sbStepTasks.size();
                  }
                System.out.println("Added " + totalTasks + " Task(s)");
              }
            // Builds the step-to-tasks map from whatever this call and any earlier import loaded.
            populateSnpSbStepWithTasksMap();
          }
        catch (Exception e)
          {
            AgentLogger.severe(e, "Error importing sb.xml: " + sbXmlFile.getAbsolutePath());
            throw new RuntimeException(e);
          }
      }

    /**
     * Runs only when a blueprint header has been loaded. It maps each loaded step to its task map,
     * which is null for steps without tasks, and adds to the map rather than clearing it first.
     */
    private void populateSnpSbStepWithTasksMap()
      {
        if (getSb() != null)
          {
            for (SnpSbStep step : mSbSteps.values())
              {
                this.mSnpStepsWithAllTasksMap.put(step, mSbStepTasksMap.get(step.getNno().getLongValue()));
              }
          }
      }

    /**
     * Null until an import has run.
     */
    public SnpSb getSb()
      {
        return this.mSb;
      }

    /**
     * Returns null for a step number that is not loaded.
     */
    public SnpSbStep getSbStep(long pSbStepId)
      {
        return mSbSteps.get(pSbStepId);
      }

    /**
     * Returns null when either the step number or the task number is unknown.
     */
    public SnpSbTask getSbTask(long pSbStepId, long pSbTaskId)
      {
        Map<Long, SnpSbTask> sbStepTasks = mSbStepTasksMap.get(pSbStepId);
        return sbStepTasks == null ? null : sbStepTasks.get(pSbTaskId);
      }

    /**
     * Returns the field itself, so the handlers see the same map that later imports update.
     */
    public Map<SnpSbStep, Map<Long, SnpSbTask>> getSnpSbStepWithAllTasks()
      {
        return this.mSnpStepsWithAllTasksMap;
      }

    /**
     * Returns the field itself, holding the encryption and admin entries merged during the
     * no-argument import.
     */
    public Map<String, String> getEncryptionAttributes()
      {
        return this.mEncAttrs;
      }

  }
