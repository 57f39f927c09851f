/*
 * Runs one task of a session step. createTaskLog interprets the task's target and source command
 * texts, can tag temporary-object names and translate them from a logical to a physical language,
 * and writes the task log. processTask picks a handler based on which texts are non-empty, while
 * getExecutor chooses an executor from the task's execution channel and publishes the code,
 * connections and a JDBCTemplate as attributes of the shared task context. executeOdiCommand
 * configures a parsed tool from session state, runs it under a stop-aware blocking call and maps
 * its result onto the task status. doPostProcess commits connections only when the task succeeded.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.function.FunctionNeedsSession;
import com.torrorix.dwg.function.SnpsFunction;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsStorageBase;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.dwg.tools.Ftp;
import com.torrorix.dwg.tools.ObjectStorageDelete;
import com.torrorix.dwg.tools.ObjectStorageDownload;
import com.torrorix.dwg.tools.ObjectStorageUpload;
import com.torrorix.dwg.tools.RefreshVar;
import com.torrorix.dwg.tools.RemoveTemporaryObjects;
import com.torrorix.dwg.tools.RetrieveHadoopLog;
import com.torrorix.dwg.tools.Sftp;
import com.torrorix.dwg.tools.StartOwbJob;
import com.torrorix.dwg.tools.StartScen;
import com.torrorix.dwg.tools.StorageCSDownload;
import com.torrorix.dwg.tools.StorageCSUpload;
import com.torrorix.dwg.tools.WaitForData;
import com.torrorix.language.parser.SnpsLangParser;
import com.torrorix.language.translator.SnpsExprTagMapperLanguage;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.di.util.DiLoggerUtils;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.query.JDBCTemplate;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.cmd.OSCommandExecutor;
import oracle.odi.runtime.agent.execution.cmd.OdiCommandExecutor;
import oracle.odi.runtime.agent.execution.cmd.ScriptingExecutor;
import oracle.odi.runtime.agent.execution.cmd.TextCommand;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskScriptingInterpretor;
import oracle.odi.runtime.agent.execution.sql.SQLDataProvider;
import oracle.odi.runtime.agent.execution.sql.SQLExecutor;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;

import org.springframework.util.StringUtils;

/**
 * Supplies the concrete execution, logging and tool-handling steps for a task; the executor, step,
 * task node and current task log it works with are held by AbstractSessionTask.
 */
public class SessionTask extends AbstractSessionTask {

    /**
     * Order-type markers passed to the code interpreter and stored as "CodeType" for the scripting
     * channel: CODE_SOURCE marks source-side (Col) text and CODE_TARGET marks target-side (Def)
     * text.
     */
    private static final String CODE_SOURCE = "C";
    private static final String CODE_TARGET = "D";

    /**
     * Reference used for scripting and code interpretation. scripting creates it only when it is
     * still null, but every codeInterpretation call replaces it, so getSnpReference returns
     * whichever was built last and returns null before either has run.
     */
    private SnpReferenceInterne snpReference;

    /**
     * Captures a double-quoted token that starts with %COL_PRF and does not already end with
     * %UNIQUE_STEP_TAG. The lookbehind sits just before the closing quote, so a token that has
     * already been tagged never matches again, and tagging the same text twice changes nothing.
     */
    private static Pattern pattern = Pattern.compile("\"(%COL_PRF[^\"]*(?<!%UNIQUE_STEP_TAG))\"");
    /**
     * Same rule as pattern, but for tokens that start with %INT_PRF.
     */
    private static Pattern intPattern = Pattern.compile("\"(%INT_PRF[^\"]*(?<!%UNIQUE_STEP_TAG))\"");
    /**
     * isStorageTool and callingFunc are set only while a storage tool's result is being checked.
     * They let checkAndProcessChildSessFailure record that tool's row counts, and the finally
     * block of executeOdiCommand resets them.
     */
    private boolean isStorageTool = false;
    private SnpsFunctionBase callingFunc = null;

    public SessionTask( SessionExecutor.SerialTrain serTrain, SessionStep sessStep, IExecInfo parentExecInfo, TaskNode sessTaskNode) {
        super( serTrain, sessStep, parentExecInfo, sessTaskNode );
    }

    @Override
    public SnpReference getSnpReference() {
        return snpReference;
    }

    @Override
    public void scripting(String pCode, String pOrderType) throws Exception {
        // Built once per task, on the first scripting call, from the task's own repository and
        // security connections, and then reused by later scripting calls.
        if (snpReference == null) {
            snpReference = new SnpReferenceInterne(3, getRepositoryConnection(), getSecurityConnection(), getSecurityToken());
            snpReference.setLegacyIdCompatible(sessExecutor.getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());
        }
        // Every interpreter obtained from the scripting manager is released in finally, so a
        // failing script still returns its instance.
        try {
            SessionTaskScriptingInterpretor interpretor = sessExecutor.getScriptingManager().getScriptingInterpretor();
            interpretor.scripting(snpReference, getSessStep(), this, pCode, pOrderType);
        } finally {
            sessExecutor.getScriptingManager().releaseInstance();
        }
    }

    @Override
    protected void doExecuteTask() throws Throwable {
        processTask();
    }

    /**
     * Chooses how the task runs. With both source and target text, the source rows feed the target
     * executor through a DataMovementTaskExecutionHandler. With only one of them, that text runs
     * alone on its own side. With neither, nothing runs. Connection failures during setup are
     * reported by the side-specific handlers, and the method then returns without executing
     * anything.
     */
    protected void processTask() throws Throwable {
        AgentLogger.finer("SessionTask.processTask " + getLogId() + " on thread=" + Thread.currentThread());
        initializeTaskLog();
        TaskContext taskContext = getOdiTaskContext();
        TaskExecutionHandler taskHandler = null;
        String sourceCode = currentSessTaskLog.getClearColTxt();
        String targetCode = currentSessTaskLog.getClearDefTxt();
        // remember those to avoid duplicate calls
        hasNonEmptySrcCmd = StringUtils.hasText(sourceCode);
        hasNonEmptyTgtCmd = StringUtils.hasText(targetCode);

        // Data movement. SQLDataProvider reads the source query and connection from the
        // "SourceCode" and "SourceConnection" context attributes set here. The target executor is
        // built with pExecutorOnly false, so any JDBCTemplate it stores is bound to the source
        // connection, or to both connections on the SQL path.
        if (hasNonEmptySrcCmd && hasNonEmptyTgtCmd) {
            // check the source technology before handling the work
            validateSrcIsJDBCDriver();
            taskContext.setAttribute("SourceCode", sourceCode);
            try {
                // The source connection is opened before the target executor is built; a failure
                // here is reported as a source error and the task stops.
                getCollectDwgConnectConnection().getConnectConnection().connect();
            } catch (SQLException e) {
                treatSourceSQLException(e);
                return;
            }
            taskContext.setAttribute("SourceConnection", getCollectDwgConnectConnection());
            Executor<?> executor = getExecutor(false, targetCode, false); // default target
            taskHandler = new DataMovementTaskExecutionHandler(new SQLDataProvider(taskContext), executor);
        } else if (hasNonEmptySrcCmd) {
            try {
                taskHandler = new TaskExecutionHandler(getExecutor(true, sourceCode, true));
            } catch (SQLException e) {
                treatSourceSQLException(e);
                return;
            }
        } else if (hasNonEmptyTgtCmd) {
            try {
                taskHandler = new TaskExecutionHandler(getExecutor(true, targetCode, false));
            } catch (SQLException e) {
                treatTargetSQLException(e);
                return;
            }
        } else { // empty command, return
            return;
        }

        // Resolve-only mode builds the command from the "DefaultCode" attribute that getExecutor
        // just stored, initializes it against the context, and records its final text instead of
        // executing it.
        if (taskContext.isResolveTaskCommandOnly()) {
            ICommand command = taskHandler.mExecutor.makeCommand(taskHandler.mContext.getAttribute("DefaultCode").toString());
            command.initialize(taskHandler.mContext);
            String execCmd = ((TextCommand) command).getTextCommandToExecute();
            taskContext.setResolvedTaskCommand(execCmd);
            AgentLogger.finer("SessionTask.processTask getResolvedTaskCommand End " + getLogId());
            return;
        }

        // The debug observer is told about the task before it runs. A connection is passed only
        // when that side has text and a JDBC technology, and a failed lookup leaves it null
        // instead of failing the task.
        if (sessExecutor.isDebuggable() && (sessExecutor.getSessionDebugObserver() != null)) {
            DwgConnectConnection srcConnection = null;
            DwgConnectConnection tgtConnection = null;
            if (hasNonEmptySrcCmd && srcIsJDBCDriver()) {
                try {
                    srcConnection = getCollectDwgConnectConnection();
                } catch (Exception ignored) {
                    // no source connection is passed to the debugger
                }
            }
            if (hasNonEmptyTgtCmd && tgtIsJDBCDriver()) {
                try {
                    tgtConnection = getDefaultDwgConnectConnection();
                } catch (Exception ignored) {
                    // no target connection is passed to the debugger
                }
            }
            sessExecutor.getSessionDebugObserver().onSessionStepTaskStart(this, srcConnection, tgtConnection);
        }

        // An ExecutionEngineException is unwrapped so that callers see the underlying cause rather
        // than the engine wrapper.
        try {
            taskHandler.handleTask();
        } catch (ExecutionEngineException e) {
            throw e.getCause();
        } finally {
            AgentLogger.finer("SessionTask.processTask End " + getLogId());
        }
    }

    /**
     * Maps the task's execution channel to an executor: "B" gives ScriptingExecutor, "O" gives
     * OSCommandExecutor, "S" gives OdiCommandExecutor, and any other value gives SQLExecutor. For
     * example, channel "O" with pExecutorOnly true returns an OSCommandExecutor and stores no
     * JDBCTemplate. An unknown channel opens the chosen side's connection, which can throw
     * SQLException to the caller.
     */
    protected Executor<?> getExecutor(boolean pExecutorOnly, String pCode, boolean pInSource) throws SecurityAccessException, Exception {
        String exeChannel = sessTaskNode.getExeChannel();
        String type;
        // 1. Set the execution side and code
        if (pInSource) {
            getOdiTaskContext().setAttribute("ExecutedInSource", Boolean.TRUE);
            type = CODE_SOURCE;
        } else {
            getOdiTaskContext().setAttribute("ExecutedInSource", Boolean.FALSE);
            type = CODE_TARGET;
        }
        // processTask reads "DefaultCode" back in resolve-only mode to rebuild the command text.
        getOdiTaskContext().setAttribute("DefaultCode", pCode);

        // Registered under its class key so that executors reading the context can reach this
        // task.
        getOdiTaskContext().setAttribute(SessionTask.class, this);

        // On the three non-SQL channels, a template on the source connection is added only when
        // pExecutorOnly is false, which is the data-movement case. Of these channels, only
        // scripting also receives "CodeType".
        if ("B".equals(exeChannel)) {
            if (!pExecutorOnly) {
                getOdiTaskContext().setAttribute(JDBCTemplate.class,
                        JDBCTemplate.createJDBCTemplate(getCollectDwgConnectConnection()));
            }
            getOdiTaskContext().setAttribute("CodeType", type);
            return new ScriptingExecutor(getOdiTaskContext());
        } else if ("O".equals(exeChannel)) {
            if (!pExecutorOnly) {
                getOdiTaskContext().setAttribute(JDBCTemplate.class,
                        JDBCTemplate.createJDBCTemplate(getCollectDwgConnectConnection()));
            }
            return new OSCommandExecutor(getOdiTaskContext());
        } else if ("S".equals(exeChannel)) {
            if (!pExecutorOnly) {
                getOdiTaskContext().setAttribute(JDBCTemplate.class,
                        JDBCTemplate.createJDBCTemplate(getCollectDwgConnectConnection()));
            }
            return new OdiCommandExecutor(getOdiTaskContext());
        }
        // everything else defaults to SQL
        DwgConnectConnection connectConnection;
        if (pInSource) {
            connectConnection = getCollectDwgConnectConnection();
        } else {
            connectConnection = getDefaultDwgConnectConnection();
        }
        connectConnection.getConnectConnection().connect();

        // A standalone executor gets a template on its own connection only. In data movement the
        // template wraps the source and the target connections together.
        if (pExecutorOnly) {
            getOdiTaskContext().setAttribute(JDBCTemplate.class,
                    JDBCTemplate.createJDBCTemplate(connectConnection));
        } else {
            getOdiTaskContext().setAttribute(JDBCTemplate.class,
                    JDBCTemplate.createJDBCTemplate(getCollectDwgConnectConnection(), getDefaultDwgConnectConnection()));

        }
        getOdiTaskContext().setAttribute("Connection", connectConnection);
        return new SQLExecutor(getOdiTaskContext());
    }

    @Override
    protected boolean doPostProcess(String status, String returnCode, String errorMessage) {
        boolean hasCommitErrors = false;
        try {
            if (!taskHasFailed(status, returnCode, errorMessage)) {
                // only commit the connections upon success
                if (shouldTgtCmdBeCommitted() && getDefaultDwgConnectConnection() != null
                        && getDefaultDwgConnectConnection().getConnectConnection() != null
                        && getDefaultDwgConnectConnection().getConnectConnection().getdBConnection() != null)
                {
                    getDefaultDwgConnectConnection().getConnectConnection().getdBConnection().commit();
                }
                if (shouldSrcCmdBeCommitted() && getCollectDwgConnectConnection() != null
                        && getCollectDwgConnectConnection().getConnectConnection() != null
                        && getCollectDwgConnectConnection().getConnectConnection().getdBConnection() != null)
                {
                    getCollectDwgConnectConnection().getConnectConnection().getdBConnection().commit();
                }
            }
        } catch (SQLException se) {
            treatSqlException(se);
            hasCommitErrors = true;
        } catch (Exception e) {
            treatException(e);
            hasCommitErrors = true;
        }
        return !hasCommitErrors;
    }

    @Override
    protected void createTaskLog() throws Exception {
        super.createTaskLog();
        String colTxt = getClearColTxt();
        String colTxtEncKey = snpSessTask.getColEncKey();
        String colTxtEncKeyVect = snpSessTask.getColEncKeyVect();
        String defTxt = getClearDefTxt();
        String defTxtEncKey = snpSessTask.getDefEncKey();
        String defTxtEncKeyVect = snpSessTask.getDefEncKeyVect();
        String origTaskName = currentSessTaskLog.getTaskName3();
        // The task start time comes from the work repository clock held by the executor.
        currentSessTaskLog.setTaskBeg(new Timestamp(sessExecutor.getCurrentWorkRepTime()));

        // Get the command text from the Def.Txt raw field
        if (defTxt != null) {
            // Both prefix patterns are applied, so %COL_PRF and %INT_PRF tokens are tagged before
            // interpretation sees them.
            if(sessExecutor.isUseUniqueTemporaryObjectNames())
            {
                // inject the unique step tag in the raw text prior to interpreting
                defTxt = addUniqueStepTag(pattern, defTxt);
                defTxt = addUniqueStepTag(intPattern, defTxt);
            }
            SessionTaskCodeInterpreter.CIResult ciResult = sessExecutor.getCodeInterpretor().codeInterpretation(getSessStep(), this, defTxt, CODE_TARGET, 1);
            defTxt = ciResult.getTransformedCode();
            // Both sides compare against the name captured before any interpretation. If target
            // interpretation renames the task to X and source interpretation returns the original
            // name, X is kept; if source interpretation returns Y, Y overwrites X.
            setTaskName3IfChanged(origTaskName, ciResult.getSnpReference().getTaskName());

            // Look for a logical schema to translate the text
            if (!SnpsStringTools.replaceNVL(snpSessTask.getDefLschemaName()).equals("")) {
                // Retrieve the Connection of the Logical Schema
                SnpLschema currentLSchema = CurrentSnpSession.getLSchema(snpSessTask.getDefLschemaName(),
                        getRepositoryConnection(), getSecurityConnection(), getSecurityToken());

                // Check whether this Connection is Logical
                SnpTechno logicalTechno = (SnpTechno) currentLSchema.getLinkLschemaTechno().getInstance();

                // Translation happens only when the schema's technology has its logical flag "1"
                // and its physical flag "0". The target side takes the physical technology from
                // the task's default connection, and the source side takes it from the source data
                // server.
                if (SnpsStringTools.replaceNVL(logicalTechno.getIndLogical()).equals("1")
                        && SnpsStringTools.replaceNVL(logicalTechno.getIndPhysical()).equals("0")) {
                    // If so retrieve the Physical Technology of this Logical Connection
                    SnpTechno physicalTechno = (SnpTechno) snpSessTask.getDefaultConnection().getLinkConnectTechno().getInstance();

                    // Translation from the logical language into the physical language
                    defTxt = (new SnpsTranslatorLang(new SnpsLangParser(null, logicalTechno.getDefaultLanguage(), false),
                            new SnpsExprTagMapperLanguage(logicalTechno.getDefaultLanguage(),
                                    physicalTechno.getDefaultLanguage()), SnpsTranslatorLang.getFailSafeInteractor()))
                            .translate(defTxt,
                                    physicalTechno.getTechIntName());
                }
            }
            // Replaces the raw target text in the log with the interpreted and possibly translated
            // text, keeping the key and vector read before interpretation.
            currentSessTaskLog.setDefTxt(defTxt, defTxtEncKey, defTxtEncKeyVect);
        }
        // Get the command text from the Col.Txt raw field
        if (colTxt != null) {
            // Source text goes through the same tagging, interpretation and translation steps.
            // Here the logical schema name comes from the task node and is looked up through
            // SnpLschema.
            if(sessExecutor.isUseUniqueTemporaryObjectNames())
            {
                // inject the unique step tag in the raw text prior to interpreting
                colTxt = addUniqueStepTag(pattern, colTxt);
                colTxt = addUniqueStepTag(intPattern, colTxt);
            }

            SessionTaskCodeInterpreter.CIResult ciResult = sessExecutor.getCodeInterpretor().codeInterpretation(getSessStep(), this, colTxt, CODE_SOURCE, 1);
            colTxt = ciResult.getTransformedCode();
            setTaskName3IfChanged(origTaskName, ciResult.getSnpReference().getTaskName());

            // Look for a logical schema to translate the text
            if (!SnpsStringTools.replaceNVL(sessTaskNode.getColLschemaName()).equals("")) {
                // Retrieve the Connection of the Logical Schema
                SnpLschema currentLSchema = SnpLschema.getLschemaByName(sessTaskNode.getColLschemaName(),
                        getRepositoryConnection(), getSecurityConnection(), getSecurityToken());

                // Check whether this Connection is Logical
                SnpTechno logicalTechno = (SnpTechno) currentLSchema.getLinkLschemaTechno().getInstance();
                if (SnpsStringTools.replaceNVL(logicalTechno.getIndLogical()).equals("1")
                        && SnpsStringTools.replaceNVL(logicalTechno.getIndPhysical()).equals("0")) {
                    // If so retrieve the Physical Technology of this Logical Connection
                    SnpTechno physicalTechno = (SnpTechno) getSrcDataServer().getLinkConnectTechno().getInstance();

                    // Translation from the logical language into the physical language
                    colTxt = (new SnpsTranslatorLang(new SnpsLangParser(null, logicalTechno.getDefaultLanguage()),
                            new SnpsExprTagMapperLanguage(logicalTechno.getDefaultLanguage(),
                                    physicalTechno.getDefaultLanguage()), SnpsTranslatorLang.getFailSafeInteractor()))
                            .translate(
                                    colTxt,
                                    physicalTechno.getTechIntName());
                }
            }
            currentSessTaskLog.setColTxt(colTxt, colTxtEncKey, colTxtEncKeyVect);
        }
        // Finish Log with Write Request
        snpSessTask.setCurrentSessTaskLog(currentSessTaskLog);
        sessStep.getSessTaskLogWriter().createTaskLog(currentSessTaskLog);
    }

    /**
     * Appends %UNIQUE_STEP_TAG inside each matching quoted token. For example, "%COL_PRFTAB"
     * becomes "%COL_PRFTAB%UNIQUE_STEP_TAG". The matcher scans the original text, while the
     * replacements build the returned string.
     */
    private String addUniqueStepTag(Pattern p, String txtToModify)
    {
        Matcher m = p.matcher(txtToModify);
        while (m.find())
        {
            String s = m.group(1);
            // String.replace rewrites every occurrence of the token at once. A later match of the
            // same token therefore finds no untagged copy left, and no token is tagged twice.
            txtToModify = txtToModify.replace(s + "\"", s + "%UNIQUE_STEP_TAG" + "\"");
        }
        return txtToModify;
    }

    @Override
    public String codeInterpretation(String pCode, String pOrderType) throws Exception {
        snpReference = new SnpReferenceInterne(3, sessExecutor.getRepositoryConnection(), sessExecutor.getSecurityConnection(), sessExecutor.getSecurityToken());
        SessionTaskCodeInterpreter.CIResult ciResult = sessExecutor.getCodeInterpretor().codeInterpretation(snpReference, getSessStep(), this, pCode, pOrderType, 3);
        String code = ciResult.getTransformedCode();
        return code;
    }

    /**
     * Executes the task action as an ODI tool.
     *
     * @param pTaskText        the text that identifies the ODI tool
     * @param pAlreadySubstituted indicates if the task text has already been variable substituted
     * @throws Exception
     */
    @Override
    public void executeOdiCommand(String pTaskText, boolean pAlreadySubstituted) throws Exception {

        int retcode = 0;
        SnpsFunctionBase callingfunction = null;
        try {
            String bindedTaskText = null;
            if (pAlreadySubstituted) {
                bindedTaskText = pTaskText;
            }
            // The interpreted text is what SnpsFunctionBase parses into a tool instance, so the
            // later instanceof branches depend on its result.
            String tasktext = codeInterpretation(bindedTaskText, CODE_TARGET);
            callingfunction = SnpsFunctionBase.getTorrorixApi(tasktext, getRepositoryConnection(), getSecurityConnection(), getSecurityToken());

            // Each tool type receives only the session state it accepts, such as context code,
            // agent name, log level, parent session or work repository name.
            if (callingfunction instanceof RefreshVar) {
                ((RefreshVar) callingfunction).setCurrentSessionContext(
                        sessExecutor.getContextCode());
                ((RefreshVar) callingfunction).setCurrentSessionAgent(
                        sessExecutor.getAgentName());
                ((RefreshVar) callingfunction).setCurrentSessionLogLevel(
                        sessExecutor.getLogLevel().toString());
            } else if (callingfunction instanceof StartScen) {
                ((StartScen) callingfunction).setCurrentSessionContext(
                        sessExecutor.getContextCode());
                // A blank agent name, or "Internal" in any letter case, passes null as the agent.
                // For example, "internal" gives null, while any other name is passed unchanged.
                if (SnpsStringTools.replaceNVL(sessExecutor.getAgentName()).length() == 0) {
                    ((StartScen) callingfunction).setAgentName(null);
                } else if (sessExecutor.getAgentName().toUpperCase().equals("Internal".toUpperCase())) {
                    ((StartScen) callingfunction).setAgentName(null);
                } else {
                    ((StartScen) callingfunction).setAgentName(sessExecutor.getAgentName());
                }
                ((StartScen) callingfunction).setParentSession(sessExecutor.getSnpSession());
                ((StartScen) callingfunction).setWorkRepositoryName(sessExecutor.getSnpSession().getWorkRepositoryName());
            } else if (callingfunction instanceof StartOwbJob) {
                ((StartOwbJob) callingfunction).setCurrentSessionContext(
                        sessExecutor.getSnpSession().getContextCode());
                ((StartOwbJob) callingfunction).setParentSession(
                        sessExecutor.getSnpSession());
                ((StartOwbJob) callingfunction).setWorkRepositoryName(
                        sessExecutor.getSnpSession().getWorkRepositoryName());
            } else if (callingfunction instanceof RetrieveHadoopLog) {
                ((RetrieveHadoopLog) callingfunction).setWorkRepositoryName(
                        sessExecutor.getSnpSession().getWorkRepositoryName());
                ((RetrieveHadoopLog) callingfunction).setAgentName(
                        sessExecutor.getAgentName());
            } else if (callingfunction instanceof WaitForData) {
                ((WaitForData) callingfunction).setCurrentlyExecuting(true);
                ((WaitForData) callingfunction).setCurrentSession(sessExecutor);

                //handle -RESUME_KEY_VARIABLE parameter specially to allow an ODI variable instead of a literal
                Vector<String[]> params = SnpsObject.extractParametersLine(pTaskText);
                String varName = null;
                for (int j = 0, m = params.size(); j < m; j++) {
                    String[] currentParam = params.elementAt(j);
                    if (SnpsStringTools.replaceNVL(currentParam[0]).equals("-RESUME_KEY_VARIABLE"))
                    {
                        varName = currentParam[1];
                        String subStringToRemove = "-RESUME_KEY_VARIABLE="+varName;
                        varName = varName.replace('\'',' ').trim();
                        pTaskText = pTaskText.substring(0, pTaskText.indexOf(subStringToRemove)-1) + " " +
                            pTaskText.substring(pTaskText.indexOf(subStringToRemove) + subStringToRemove.length() + 1);
                        break;
                    }
                }

                // The value is passed to the tool only when its first character is '#' or ':'. For
                // example, "#V" and ":V" are passed, while "V" is ignored.
                if (SnpsStringTools.replaceNVL(varName).length() > 0 &&
                    (SnpsStringTools.replaceNVL(varName.trim().substring(0,1)).equals("#") 
                     || SnpsStringTools.replaceNVL(varName.trim().substring(0,1)).equals(":")))
                {
                    ((WaitForData) callingfunction).setResumeKeyVariable(varName.trim());
                }
            }

            // Session-aware tools receive the executor, the step and this task before execution.
            if (callingfunction instanceof FunctionNeedsSession) {
                ((FunctionNeedsSession) callingfunction).setSessionInfo(sessExecutor, sessStep, this);
            }
            if (callingfunction instanceof StartScen) { // Specific notification for OdiStartScen tool, raise event to start debugging child session
                // even before executing the tool itself (for asynchronous, all is needed is the agent info, for synchronous we can actually get the resulting id)
                StartScen command = (StartScen) callingfunction;
                if (mayRaiseChildSessionNotification(command)) {
                    // A notification sent before execution carries a null session id and is used
                    // only when the sync mode is null or "1".
                    if (command.getSyncMode() == null || "1".equals(command.getSyncMode())) { // no session id
                        notifyChildSessionStart(null, command);
                    } // else Sync, no session id yet, see further
                } // else no debugging
            } // else not OdiStartScen

            // Runs the tool while it is registered as a blocking call, so a stop request for the
            // session can reach it.
            execIntegratedFunction(callingfunction);

            boolean childSessionFailed = false;
            // After StartScen runs, its execution info may mark the task failed. With sync mode
            // "2", the debugger gets the child session id, unless the child failed or is still
            // queued.
            if (callingfunction instanceof StartScen) {// Specific handling for OdiStartScen tool
                StartScen command = (StartScen) callingfunction;
                ExecutionInfo execInfo = command.getExecInfo();
                childSessionFailed = checkAndProcessChildSessFailure(execInfo);
                if (mayRaiseChildSessionNotification(command) && "2".equals(command.getSyncMode())
                        && !childSessionFailed && !ExecutionInfo.SessionStatus.QUEUED.equals(execInfo.getSessionStatus())) {
                    notifyChildSessionStart(Long.toString(execInfo.getSessionId()), command);
                }
            } else if (callingfunction instanceof StartOwbJob) {
                // StartOwbJob's execution info is examined only when its sync mode is "1".
                if (((StartOwbJob) callingfunction).getSyncMode().equals("1")) {
                    ExecutionInfo execInfo = ((StartOwbJob) callingfunction).getExecInfo();
                    childSessionFailed = checkAndProcessChildSessFailure(execInfo);
                }
            } else if (callingfunction instanceof RemoveTemporaryObjects) {
                ExecutionInfo execInfo = ((RemoveTemporaryObjects) callingfunction).getExecInfo();
                childSessionFailed = checkAndProcessChildSessFailure(execInfo);
            } else if (callingfunction instanceof Ftp) {
                ExecutionInfo execInfo = ((Ftp) callingfunction).getExecInfo();
                childSessionFailed = checkAndProcessChildSessFailure(execInfo);
            } else if (callingfunction instanceof Sftp) {
                ExecutionInfo execInfo = ((Sftp) callingfunction).getExecInfo();
                childSessionFailed = checkAndProcessChildSessFailure(execInfo);
            } else if (callingfunction instanceof ObjectStorageDelete || callingfunction instanceof ObjectStorageDownload
                    || callingfunction instanceof ObjectStorageUpload || callingfunction instanceof StorageCSDownload
                    || callingfunction instanceof StorageCSUpload) {
                // These flags are set before the check so that a "D" status records the tool's
                // inserted, deleted and errored row counts.
                isStorageTool = true;
                callingFunc = callingfunction;
                ExecutionInfo execInfo = ((SnpsStorageBase) callingfunction).getExecInfo();
                childSessionFailed = checkAndProcessChildSessFailure(execInfo);
            }

            // Return code "0" is set only when the log shows zero errors. The sequence request
            // tags are cleared on every run where no child failure was detected.
            if (!childSessionFailed) {
                if (currentSessTaskLog.getNbErr().getLongValue() == 0) {
                    retcode = 0;
                    setReturnCode(new Integer(retcode).toString());
                }

                clearSeqLstTag();
            }

        } catch (Exception pexcept) {
            currentSessTaskLog.setNbLines(1,
                    "E");
            treatException(pexcept);
            if (SnpsStringTools.replaceNVL(sessTaskNode.getIndErr()).equals("1")) {
                return;
            }
        } finally {
            // Sequences are advanced and unlocked after every tool run, whether it succeeded or
            // failed. WaitForData is marked as no longer executing, and the storage flags are
            // cleared so the next tool does not see this tool's state.
            updateSeqLst(true);
            if (callingfunction instanceof WaitForData) {
                ((WaitForData) callingfunction).setCurrentlyExecuting(false);
            }
            if (callingfunction instanceof ObjectStorageDelete || callingfunction instanceof ObjectStorageUpload
                    || callingfunction instanceof ObjectStorageDownload
                    || callingfunction instanceof StorageCSDownload
                    || callingfunction instanceof StorageCSUpload) {
                isStorageTool = false;
                callingFunc = null;
            }
        }
    }

    /**
     * Works in two passes over the executor's sequence list. The first pass advances the next id
     * of each locked sequence when pupdate is true. The second pass unlocks each locked sequence,
     * so all updates happen before any unlock. An unlock failure on the first locked sequence is
     * rethrown, while failures on later ones are ignored.
     */
    protected void updateSeqLst(boolean pupdate) throws Exception, SQLException {
        // A null sequence list means the session has no sequences, so there is nothing to advance
        // or unlock.
        if (sessExecutor.getSeqLst() == null) {
            return;
        }

        for (int i = 0; i < sessExecutor.getSeqLst().size(); i++) {
            SnpSeqSess ptseq = sessExecutor.getSeqLst().elementAt(i);
            if (ptseq.getState() == SnpSeqSess.SnpSequenceState.LOCK) {
                if (pupdate) {
                    ptseq.nextIdUpdate(getOdiTaskContext().getSessionContext());
                }

            }
        }

        boolean first = true;
        for (int i = 0; i < sessExecutor.getSeqLst().size(); i++) {
            SnpSeqSess ptseq = sessExecutor.getSeqLst().elementAt(i);
            if (ptseq.getState() == SnpSeqSess.SnpSequenceState.LOCK) {
                try {
                    ptseq.unlock();
                } catch (SQLException sqlException) {
                    if (first) {
                        throw sqlException;
                    }

                }

                first = false;
            }
        }
    }

    /**
     * Resets the request tag of every sequence in the executor's list to 0.
     */
    protected void clearSeqLstTag() throws SecurityAccessException, SQLException, Exception {
        int seqlstsize = sessExecutor.getSeqLst().size();

        for (int i = 0; i < seqlstsize; i++) {
            sessExecutor.getSeqLst().elementAt(i).setRequestTag(0);
        }
    }

    @Override
    protected void updateTaskAndTaskLog(int pphase) throws ClassNotFoundException, Exception {
        if (AgentLogger.isLoggable(Level.FINER)) {
            AgentLogger.log(Level.FINER, "SnpSessTask.updateTask: TaskName={0}", sessTaskNode.getName());
        }

        try {
            if (pphase == 1) {
                SnpsQuery Qry_work = new SnpsQuery();

                Qry_work.setDbConnection(sessExecutor.getRepositoryConnection().getConnectConnection());
                Qry_work.setSqlTxt("update SNP_SESS_TASK set DEF_CON_NAME =:DEF_CON_NAME , COL_CON_NAME=:COL_CON_NAME where SESS_NO=:SESS_NO and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO");

                Qry_work.addParam(sessExecutor.getSessNo(), Types.NUMERIC, "SESS_NO");
                Qry_work.addParam(sessStep.getStepNode().getNno(), Types.NUMERIC, "NNO");
                Qry_work.addParam(sessTaskNode.getScenTaskNo(), Types.NUMERIC, "SCEN_TASK_NO");
                if (getSrcDataServer() != null) {
                    Qry_work.addParam(getSrcDataServer().getConName(), Types.VARCHAR, "COL_CON_NAME");
                } else {
                    Qry_work.addParam(sessTaskNode.getColConName(), Types.VARCHAR, "COL_CON_NAME");
                }
                if (getTargetDataServer() != null) {
                    Qry_work.addParam(getTargetDataServer().getConName(), Types.VARCHAR, "DEF_CON_NAME");
                } else {
                    Qry_work.addParam(sessTaskNode.getDefConName(), Types.VARCHAR, "DEF_CON_NAME");
                }

                try {
                    // The query is closed in finally, so it is released even when the update
                    // throws.
                    Qry_work.executeUpdate();
                } finally {
                    Qry_work.close();
                }

                if (getSrcDataServer() != null) {
                    currentSessTaskLog.setColConnName(getSrcDataServer().getConName());
                }
                if (getTargetDataServer() != null) {
                    currentSessTaskLog.setDefConnName(getTargetDataServer().getConName());
                }

            }
            saveTaskLog(currentSessTaskLog);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Escapes XML processing instructions enclosed in the given tags.
     *
     */
    public static String escapeXMLpi(String defTxt, String beginTag, String endTag) {
        String unescapedOpen = escapeForRegex(beginTag);
        String unescapedClose = escapeForRegex(endTag);
        String escapedOpen = escapeForRegex(escapeTag(beginTag));
        String escapedClose = escapeForRegex(escapeTag(endTag));

        // Group 1 is the open tag, group 2 is "xml", group 3 is the content and group 4 is the
        // close tag. The reluctant .+? stops at the first close tag, so each instruction is
        // matched separately. Because '.' skips line breaks by default, an instruction that spans
        // lines is not matched.
        Pattern unescapedPattern = Pattern.compile("(" + unescapedOpen + ")([xX][mM][lL])(.+?)(" + unescapedClose + ")");
        Matcher unescapedMatcher = unescapedPattern.matcher(defTxt);
        // escapeForRegex doubles the backslash in the escaped tags, and replaceAll reads a
        // backslash as an escape. The output therefore contains a single literal backslash, and a
        // '$' in a tag is not read as a group reference.
        return unescapedMatcher.replaceAll(escapedOpen + "$2" + "$3" + escapedClose);
    }

    /**
     * For example, "<?" becomes "<\?" and "?>" becomes "?\>". A one-character or empty string
     * comes back unchanged.
     */
    private static String escapeTag(String s) {
        StringBuffer sb = new StringBuffer();
        // inserts a backslash after the first character
        char[] cc = s.toCharArray();
        for (char c : cc) {
            if (sb.length() == 1) {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Escapes the regex characters ? + | . $ * and backslash.
     */
    private static String escapeForRegex(String s) {
        StringBuffer sb = new StringBuffer();
        char[] cc = s.toCharArray();

        for (char c : cc) {
            if (c == '?' || c == '+' || c == '|' || c == '.' || c == '$' || c == '*' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Uses the technology named by the task node's code when one is set, and otherwise the source
     * data server's technology. When no technology is found, the check passes. Otherwise the
     * technology must be JDBC, JMS or Java connector, or an OdiAgentException naming the
     * technology and the task is thrown.
     */
    private void validateSrcIsJDBCDriver() throws SQLException, Exception {
        SnpTechno sourceTechno = null;
        if (sessTaskNode.getColTechIntName() != null) {
            sourceTechno = getTechnoFromTechnoCode(sessTaskNode.getColTechIntName());
        } else {
            if (getSrcDataServer() != null) {
                sourceTechno = (SnpTechno) getSrcDataServer().getLinkConnectTechno().getInstance();
            }
        }
        // source techno drivers can be any of JDBC or JMS or JavaConnector because they are used for data movements
        if (sourceTechno != null && !sourceTechno.isJDBCTechno() && !sourceTechno.isJMSTechno()
                && !sourceTechno.isJavaConnectorTechno()) {
            throw new OdiAgentException(AgentExceptionKey.SESSION_SOURCE_TECHNO_NOT_JDBC, sourceTechno.getTechnoName(), sessTaskNode.getTaskName3());
        }
    }

    /**
     * Registers a blocking call for as long as the tool runs. A stop request calls unblock, which
     * looks up this session's stop information and forwards its stop type and the requesting user
     * to the tool; with no stop information it does nothing. push returns the previous blocking
     * call, and pop receives it back in finally.
     */
    private void execIntegratedFunction(SnpsFunction pCallingFunction) throws Exception {
        class OdiToolBlockingCall implements IBlockingCall {
            private SnpsFunction mFunction;

            public void setSnpsFunction(SnpsFunction pFunction)    {
                mFunction = pFunction;
            }

            @Override
            public void unblock(String pOdiUser)   {
                SessionInformationBean.StopSessionInfo stopSessInfo = sessExecutor.getSessionInformation().getStopSessionInfo(sessExecutor.getSessNo().getLongValue());
                if(stopSessInfo != null)  {
                    mFunction.stop(stopSessInfo.getStopType(), pOdiUser);
                }
            }
        }

        OdiToolBlockingCall odiToolExecutionBlockingCall = new OdiToolBlockingCall();
        odiToolExecutionBlockingCall.setSnpsFunction(pCallingFunction);
        IBlockingCall savedBlockingCall = sessExecutor.getBlockingCallsListener().push(odiToolExecutionBlockingCall);
        try {
            pCallingFunction.execute();
        } finally {
            sessExecutor.getBlockingCallsListener().pop(odiToolExecutionBlockingCall, savedBlockingCall);
        }
    }

    /**
     * Exceptions here are logged at FINE and never reach the caller.
     */
    private void notifyChildSessionStart(String pSessionId, StartScen command) {
        try { // don't let debugging notification failures affect the execution
            AgentInfo info = extractAgentInfo(command);
            // The observer is notified when a physical agent name is known or when no URL was
            // given. If only a URL is present, with no name, a warning is logged instead.
            if (StringUtils.hasText(info.physicalAgentName) || !StringUtils.hasText(info.agentURL)) {
                getSessStep().getSessExecutor().getSessionDebugObserver().onStartScenToolInvocation(SessionTask.this, pSessionId, info.physicalAgentName, info.agentURL);
            } else {
                AgentLogger.log(Level.WARNING, "OdiStartScen tool had URL but could not find physical agent name.");
            }
        } catch (Exception e) {
            AgentLogger.log(Level.FINE, DiLoggerUtils.getNonNullExceptionMessage(e), e);
        }
    }

    /**
     * Returns true only when the session is debuggable, an observer exists and the observer
     * reports active debugging. In that case the tool's own debuggable setting, when present,
     * takes priority over the executor's setting for debugging descendants.
     */
    private boolean mayRaiseChildSessionNotification(StartScen command) {
        if (getSessStep().getSessExecutor().isDebuggable() && getSessStep().getSessExecutor().getSessionDebugObserver() != null
                && getSessStep().getSessExecutor().getSessionDebugObserver().isBeingDebugged()) {
            return StringUtils.hasText(command.getDebuggable()) ? SnpsFunctionBase.booleanValueOf(command.getDebuggable()) : getSessStep().getSessExecutor().isDebugDescendants();
        } else {
            return false;
        }
    }

    /**
     * Null info or a null repository status changes nothing and returns false. The error status
     * sets E with the child's message and return code and returns true. "M" sets status M but
     * still returns false. "D" records row counts only for the current storage tool. Any other
     * status sets the message as the execution summary when it has text.
     */
    private boolean checkAndProcessChildSessFailure(ExecutionInfo pExecInfo) throws Exception {
        boolean childSessionFailed = false;
        if (pExecInfo != null) {
            if (pExecInfo.getSessionStatusInRepository() != null) {
                if (pExecInfo.getSessionStatusInRepository().equals(SnpSession.STATUS_ERROR_CODE)) { // child execution failed
                    setStatus(Status.E);
                    setErrorMessage(pExecInfo.getStatusMessage());
                    setReturnCode(pExecInfo.getReturnCode().toString());
                    currentSessTaskLog.setNbLines(1, "E");
                    childSessionFailed = true;
                } else if (pExecInfo.getSessionStatusInRepository().equals("M")) {
                    setStatus(Status.M);
                    setErrorMessage(pExecInfo.getStatusMessage());
                    setReturnCode(pExecInfo.getReturnCode().toString());
                } else if (isStorageTool && callingFunc != null && pExecInfo.getSessionStatusInRepository().equals("D")) {
                    setStatus(Status.D);
                    setReturnCode(pExecInfo.getReturnCode().toString());
                    currentSessTaskLog.setNbLines(((SnpsStorageBase) callingFunc).getInsertedRecords(), "I");
                    currentSessTaskLog.setNbLines(((SnpsStorageBase) callingFunc).getDeletedRecords(), "D");
                    currentSessTaskLog.setNbLines(((SnpsStorageBase) callingFunc).getErroredRecords(), "E");
                } else {
                    if(SnpsStringTools.hasLenght(pExecInfo.getStatusMessage())) {
                        setExecutionSummary(pExecInfo.getStatusMessage());
                    }
                }
            }
        }
        return childSessionFailed;
    }

    /**
     * Unescapes XML processing instructions enclosed in the given tags.
     *
     */
    public static String unescapeXMLpi(String defTxt, String beginTag, String endTag) {
        String unescapedOpen = escapeForRegex(beginTag);
        String unescapedClose = escapeForRegex(endTag);
        String escapedOpen = escapeForRegex(escapeTag(beginTag));
        String escapedClose = escapeForRegex(escapeTag(endTag));

        // 1 = open escaped & 2 = "xml" string & 3= xml content & 4=close escaped
        Pattern escapedPattern = Pattern.compile("(" + escapedOpen + ")([xX][mM][lL])(.+?)(" + escapedClose + ")");
        Matcher escapedMatcher = escapedPattern.matcher(defTxt);
        // The unescaped tags passed through escapeForRegex are used as replacement text, where
        // each backslash escapes the next character. As a result "<\?" is output as the literal
        // tag "<?".
        return escapedMatcher.replaceAll(unescapedOpen + "$2" + "$3" + unescapedClose);
    }

    /**
     * Writes the name to the log only when the interpreted name differs from the name captured
     * before interpretation.
     */
    private void setTaskName3IfChanged(String pOrigTaskName, String pNewTaskName) {
        if (!SnpsStringTools.replaceNVL(pOrigTaskName).equals(SnpsStringTools.replaceNVL(pNewTaskName))) {
            currentSessTaskLog.setTaskName3(pNewTaskName);
        }
    }

    /**
     * Works from what the tool was given. With no code, no URL and a blank or "Internal" name, the
     * result is "Internal" with no URL. With only a URL, that URL is kept with no name. Otherwise
     * the agent is looked up and its name is used, with the URL taken from the tool if it has one
     * and from the agent if not.
     */
    private AgentInfo extractAgentInfo(StartScen pToolInstance) throws Exception {
        AgentInfo info = new AgentInfo();

        SnpAgent agent = null;

        if( !StringUtils.hasText(pToolInstance.getAgentCode()) && !StringUtils.hasText(pToolInstance.getAgentURL())
                && (!StringUtils.hasText(pToolInstance.getAgentName()) || "Internal".equals(pToolInstance.getAgentName())) ) {
            info.physicalAgentName = "Internal";
        } else if (!StringUtils.hasText(pToolInstance.getAgentName()) && !StringUtils.hasText(pToolInstance.getAgentCode())) {
            // only a URL may be given, keep what the tool tells us
            if (StringUtils.hasText(pToolInstance.getAgentURL())) {
                info.agentURL = pToolInstance.getAgentURL();
            }
        } else {
            // A given agent name takes priority over an agent code. A code lookup uses the tool's
            // context, or the current session context when the tool has none.
            if (StringUtils.hasText(pToolInstance.getAgentName())) {
                agent = SnpAgent.getAgentByName(pToolInstance.getAgentName(),
                        pToolInstance.getRepositoryConnection(),
                        pToolInstance.getSecurityConnection(),
                        pToolInstance.getSecurityToken());
            } else {
                agent = SnpAgent.getAgent(pToolInstance.getAgentCode(),
                        (pToolInstance.getContext() == null) ? pToolInstance.getCurrentSessionContext() : pToolInstance.getContext(),
                        pToolInstance.getRepositoryConnection(),
                        pToolInstance.getSecurityConnection(),
                        pToolInstance.getSecurityToken());
            }
            info.physicalAgentName = agent.getAgentName();
            if (StringUtils.hasText(pToolInstance.getAgentURL())) { // override, use tool's URL
                info.agentURL = pToolInstance.getAgentURL();
            } else if (agent != null) { // use physical agent URL
                info.agentURL = agent.getAgentUrl();
            }
        }
        return info;
    }

    /**
     * Holds the values that notifyChildSessionStart reads. Each field stays null unless
     * extractAgentInfo sets it.
     */
    private class AgentInfo {
        private String physicalAgentName;
        private String agentURL;
    }

}
