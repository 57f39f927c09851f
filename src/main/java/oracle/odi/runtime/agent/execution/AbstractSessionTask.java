/*
 * Runs one task of a session step and records its outcome in a task log row. execute creates or
 * reuses that log, saves it, fires begin and end task events, hands the real work to the subclass
 * through doExecuteTask, and routes any failure into a treat method that fills in the return code,
 * the error message and the failure exception. postProcess then settles the final status, times
 * the task, adds its row counters to the parent under the executor lock, and pushes step-level
 * errors or data-error tolerance checks onto the step. Source and target data server connections
 * are resolved lazily, opened in a fixed order, and handed back to the serial train's connection
 * provider when a non-container task ends.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantSchemaException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpsTooMuchErrorException;
import com.torrorix.res.SnpResObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.IConnectionCustomizer;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import oracle.di.util.DiLoggerUtils;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.execution.connection.DataServerConnectionCustomizer;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.execution.connection.IDwgConnectConnectionAware;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionStep;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionTask;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;

import org.springframework.util.Assert;

/**
 * Base for concrete task kinds: subclasses supply doExecuteTask, doPostProcess and
 * updateTaskAndTaskLog, while this class owns the task log, the error bookkeeping and the lifetime
 * of the source and target connections.
 */
public abstract class AbstractSessionTask
        implements IDebuggableSessionTask, IExecInfo, ISessionTask, ISessionTaskContext, IDataServerConnectionProvider {
    protected static final String DOMAIN_MESSAGES_BUNDLE_NAME = "oracle/odi/domain/resources/messages";
    /**
     * Built once, when the class loads, from the domain message bundle in the JVM default locale;
     * treatBadRowsFileCollect uses it as the message of the SQLException it throws when the
     * bad-row limit is passed.
     */
    protected static final String SNPS_COLLMAXERR_MESS =
            ErrorMessageUtils.buildErrorMessage(DOMAIN_MESSAGES_BUNDLE_NAME, Locale.getDefault(),
                    "SNPS_-_Trop_d'erreurs");
    protected static String MSG_SNPS_WARN_BADROW = "Number of bad rows actually detected:";
    public static final String CODE_TARGET = "D";

    /**
     * Resource key whose text replaces a blank task or connection name in the source and target
     * task error messages.
     */
    private static final String EMPTY_VALUE_KEY = "agent.field.emptyValue";

    // The session executor this task belongs to
    protected SessionExecutor sessExecutor;
    /**
     * Step that owns this task; it supplies the run number, the error limits and the task log
     * persistence, and it receives the step-level status, return code and error message when this
     * task fails.
     */
    protected SessionStep sessStep;
    /**
     * Execution node of this task; most getters read the task definition from it, and its parent
     * decides whether a failure is pushed up to the step.
     */
    protected TaskNode sessTaskNode;
    /**
     * Persistent session task row taken from the node; the constructor links it to the step's
     * persistent row.
     */
    protected SnpSessTask snpSessTask;
    /**
     * Node whose row counters are increased by this task's counters in postProcess when the task
     * ends well.
     */
    protected IExecInfo parent;
    /**
     * Session row from the executor; execute reads its clean-up mode, and the data server lookups
     * use it to check that a logical schema exists.
     */
    protected SnpSession CurrentSnpSession;
    protected boolean suspended;

    /**
     * Log row that every status, return code, message and counter setter writes to; it starts as a
     * placeholder and createTaskLog replaces it when the task runs.
     */
    protected SnpSessTaskLog currentSessTaskLog;
    /**
     * Start time in milliseconds, taken from the executor's repository clock in initializeTaskLog
     * and written to the log as the task begin.
     */
    protected long TimeStart;

    /** true if the task has a non-empty source command */
    protected boolean hasNonEmptySrcCmd;
    /** true if the task has a non-empty target command */
    protected boolean hasNonEmptyTgtCmd;

    protected static final String OS_COMMAND_EXE_CHANNEL = "O"; // Execute on Agent Operating System
    protected static final String SCRIPTING_EXE_CHANNEL = "B"; // Execution of scripting language


    /**
     * Last failure recorded by a treat method or by a stop; treatStepTaskError and
     * getExceptionOnStepTaskFailure wrap it as the cause of the step error.
     */
    private Throwable failureException;
    /**
     * Task context fetched from the serial train on first use; see getOdiTaskContext.
     */
    private TaskContext mTaskContext;
    /**
     * Source connection for this task, created on demand and handed back in
     * returnDataServerConnections; null until a source connection is opened.
     */
    private DwgConnectConnection mCollectDwgConnectConnection;
    /**
     * Target connection for this task, created on demand and handed back in
     * returnDataServerConnections; getTgtConnection exposes it and returns null before it is
     * opened.
     */
    private DwgConnectConnection mDefaultDwgConnectConnection;
    /**
     * Serial train that runs this task; it provides the task context, the task event dispatcher
     * and the data server connection provider.
     */
    protected SessionExecutor.SerialTrain serialTrain;

    /** Target data server resolving yet to be done */
    private boolean tgtDataServerRetrieve = true;
    /** Target data server of the task */
    private SnpConnect tgtDataServer;

    /** Same as target, about source */
    private boolean srcDataServerRetrieve = true;
    /** Same as target, about source */
    private SnpConnect srcDataServer;

    /**
     * Cached answer of srcIsJDBCDriver; null means not yet computed, so the technology lookup runs
     * at most once per task.
     */
    private Boolean mSrcIsJDBCDriver;
    private Boolean mTgtIsJDBCDriver;

    /**
     * Log prefix built on first use by getLogId and then reused.
     */
    private String m_LogId = null;

    /**
     * Source connection failure recorded when the source was opened only implicitly; it is thrown
     * later, when the source connection is explicitly requested.
     */
    private OdiAgentException srcConnFailureException;
    /**
     * Target connection failure recorded while the source was the explicit request; it is thrown
     * later, when the target connection is requested.
     */
    private OdiAgentException tgtConnFailureException;


    // ------------------------------------------------------------------------------------------
    public AbstractSessionTask(SessionExecutor.SerialTrain serTrain, SessionStep sessStep, IExecInfo parent,
            TaskNode sessTaskNode) {
        // Uses the executor that belongs to the given serial train.
        this(serTrain, serTrain.getSessionExecutor(), sessStep, parent, sessTaskNode);
    }

    // ------------------------------------------------------------------------------------------
    AbstractSessionTask(SessionExecutor.SerialTrain serTrain, SessionExecutor pSessExecutor, SessionStep sessStep,
            IExecInfo parent, TaskNode sessTaskNode) {
        // Step, node and parent must be non-null; these asserts run only when assertions are
        // enabled, otherwise a null fails later with a NullPointerException.
        assert sessStep != null;
        assert sessTaskNode != null;
        assert parent != null;

        // save the passed information
        this.serialTrain = serTrain;
        this.sessTaskNode = sessTaskNode;
        this.snpSessTask = sessTaskNode.getSnpSessTask();
        assert snpSessTask != null;
        this.sessStep = sessStep;
        this.parent = parent;
        this.sessExecutor = pSessExecutor;
        // The executor must be non-null here, since its session is read at once.
        this.CurrentSnpSession = sessExecutor.getSnpSession();

        // Links the persistent task to the persistent step so that logs and saves refer to the
        // right step row.
        snpSessTask.setSessStep(sessStep.getSnpSessStep());
        // Placeholder log bound to the executor's security token, so the getters and setters work
        // before execute runs; createTaskLog replaces it.
        currentSessTaskLog = new SnpSessTaskLog(getSecurityToken());
        currentSessTaskLog.setTaskStatus(Status.W.toString());
    }

    /**
     * Updates the task and its log (1: task initialized, 2: task processed).
     */
    protected abstract void updateTaskAndTaskLog(int updateType) throws Exception;

    /**
     * Subclass hook run first in postProcess; returning false marks post-processing as failed, and
     * the task ends in error unless the session was stopped.
     */
    protected abstract boolean doPostProcess(String status, String returnCode, String errorMessage);

    /**
     * Does the actual work of the task; any Throwable it throws is caught in execute and passed to
     * the treat method that matches its type.
     */
    protected abstract void doExecuteTask() throws Throwable;

    /**
     * Returns the session context of this task
     */
    @Override
    public ISessionContext getSessionContext() {
        return sessExecutor;
    }

    /**
     * Returns the step of this task
     */
    @Override
    public IDebuggableSessionStep getDebuggableSessionStep() {
        return sessStep;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVarTask() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String getExecNodeFQId() {
        return sessTaskNode.getFQId();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isParallel() {
        return sessTaskNode.isParallel();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSerial() {
        return sessTaskNode.isSerial();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isContainer() {
        return sessTaskNode.isContainer();
    }

    @Override
    public DbInt getNNo() {
        return snpSessTask.getNno();
    }

    @Override
    public DbInt getScenTaskNo() {
        return sessTaskNode.getScenTaskNo();
    }


    @Override
    public String getId() {
        // Step id, a dot, then the scenario task number, for example step id 5 and task number 3
        // give "5.3"; getLogId embeds this value.
        return sessStep.getId() + "." + snpSessTask.getScenTaskNo();
    }

    /** {@inheritDoc} */
    @Override
    public Status getStatus() {
        // The stored log status must be the name of a Status constant; any other text makes
        // valueOf throw IllegalArgumentException, and a null stored through setStatus(null) makes
        // it throw NullPointerException.
        return Status.valueOf(currentSessTaskLog.getTaskStatus());
    }

    @Override
    public String getErrorMessage() {
        return currentSessTaskLog.getErrorMessage();
    }

    @Override
    public String getExecutionSummary() {
        return currentSessTaskLog.getExecutionSummary();
    }

    /** {@inheritDoc} */
    @Override
    public String getReturnCode() {
        return currentSessTaskLog.getTaskRc();
    }

    /** {@inheritDoc} */
    @Override
    public IExecNode getParentExecNode() {
        return sessTaskNode.getParent();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setStatus(Status status) {
        // A null status is stored as null rather than as text.
        currentSessTaskLog.setTaskStatus(status != null ? status.toString() : null);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setReturnCode(String returnCode) {
        currentSessTaskLog.setTaskRc(returnCode);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setErrorMessage(String errorMessage) {
        currentSessTaskLog.setErrorMessage(errorMessage);
    }

    @Override
    public synchronized void setExecutionSummary(String summaryMessage) {
        currentSessTaskLog.setExecutionSummary(summaryMessage);
    }

    @Override
    public String getIdentifier() {
        StringBuilder identifier = new StringBuilder();
        // Builds the debugger key from the session number, the step node number and the task node
        // id, for example session 42, step 7 and task id T give
        // O_D_I_DBG_SESSION.42-O_D_I_DBG_STEP.7-O_D_I_DBG_TASK.T.
        identifier.append("O_D_I_DBG_SESSION.").append(sessExecutor.getSessNo().getLongValue());
        identifier.append("-").append("O_D_I_DBG_STEP.")
                .append(sessStep.getStepNode().getNno().getLongValue());
        identifier.append("-").append("O_D_I_DBG_TASK.").append(sessTaskNode.getId());
        return identifier.toString();
    }

    /** {@inheritDoc} */
    @Override
    public DbInt getSbNo() {
        return sessStep.getSbNo();
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskName1() {
        return sessTaskNode.getTaskName1();
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskName2() {
        return sessTaskNode.getTaskName2();
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskName3() {
        return sessTaskNode.getTaskName3();
    }

    /** {@inheritDoc} */
    @Override
    public String getMaxErrPrct() {
        return sessStep.getMaxErrPrct();
    }

    @Override
    public IDataServerConnectionProvider getDataServerConnProvider() {

        // The provider belongs to the serial train, so all tasks of one train draw their
        // connections from the same provider.
        return serialTrain.getDataServerConnProvider();
    }

    @Override
    public void updateColTxt(String pColTxt) throws Exception {
        // The new source text goes to the log, is persisted at once through saveTaskLog, is
        // mirrored on the node and is exposed as the SourceCode attribute of the task context,
        // which is created here if needed.
        currentSessTaskLog.setColTxt(pColTxt);
        saveTaskLog(currentSessTaskLog);
        sessTaskNode.setColTxt(pColTxt);
        this.getOdiTaskContext().setAttribute("SourceCode", pColTxt);
    }

    @Override
    public void updateDefTxt(String pDefTxt) throws Exception {
        // Same sequence as updateColTxt, for the target text and the DefaultCode context
        // attribute.
        currentSessTaskLog.setDefTxt(pDefTxt);
        saveTaskLog(currentSessTaskLog);
        sessTaskNode.setDefTxt(pDefTxt);
        this.getOdiTaskContext().setAttribute("DefaultCode", pDefTxt);
    }

    @Override
    public String getInterpretedSourceCommand() throws Exception {
        // Before createTaskLog this reads the placeholder log created in the constructor.
        return currentSessTaskLog != null ? currentSessTaskLog.getClearColTxt() : null;
    }

    @Override
    public String getInterpretedTargetCommand() throws Exception {
        return currentSessTaskLog != null ? currentSessTaskLog.getClearDefTxt() : null;
    }

    @Override
    public OdiInstance getOdiInstance() {
        return sessExecutor.getOdiInstance();
    }

    /**
     * Sets the number of deleted rows generated by this task.
     *
     * @param nbDel
     *            the number of deleted rows
     */
    @Override
    public void setNbDel(long nbDel) {
        // The DbInt second argument is passed as false for every counter written here.
        this.currentSessTaskLog.setNbDel(new DbInt(nbDel, false));
    }

    /**
     * Returns the number of deleted rows generated by this task.
     *
     * @return the number of deleted rows
     */
    @Override
    public long getNbDel() {
        // Returns 0 when there is no log; otherwise the stored counter is read as a long.
        return currentSessTaskLog != null ? currentSessTaskLog.getNbDel().getLongValue() : 0;
    }

    /**
     * Sets the number of inserted rows generated by this task.
     *
     * @param nbIns
     *            the number of inserted rows
     */
    @Override
    public void setNbIns(long nbIns) {
        this.currentSessTaskLog.setNbIns(new DbInt(nbIns, false));
    }

    /**
     * Returns the number of inserted rows generated by this task.
     *
     * @return the number of inserted rows
     */
    @Override
    public long getNbIns() {
        return currentSessTaskLog != null ? currentSessTaskLog.getNbIns().getLongValue() : 0;
    }

    /**
     * Sets the number of updated rows generated by this task.
     *
     * @param nbUpd
     *            the number of updated rows
     */
    @Override
    public void setNbUpd(long nbUpd) {
        this.currentSessTaskLog.setNbUpd(new DbInt(nbUpd, false));
    }

    /**
     * Returns the number of updated rows generated by this task.
     *
     * @return the number of updated rows
     */
    @Override
    public long getNbUpd() {
        return currentSessTaskLog != null ? currentSessTaskLog.getNbUpd().getLongValue() : 0;
    }

    /**
     * Sets the number of rows processed by this task.
     *
     * @param nbRow
     *            the number of rows processed
     */
    @Override
    public void setNbRow(long nbRow) {
        this.currentSessTaskLog.setNbRow(new DbInt(nbRow, false));
    }

    /**
     * Returns the number of rows processed by this task.
     *
     * @return the number of rows processed
     */
    @Override
    public long getNbRow() {
        return currentSessTaskLog != null ? currentSessTaskLog.getNbRow().getLongValue() : 0;
    }

    /**
     * Sets the number of error rows generated by this task.
     *
     * @param nbErr
     *            the number of error rows
     */
    @Override
    public void setNbErr(long nbErr) {
        this.currentSessTaskLog.setNbErr(new DbInt(nbErr, false));
    }

    /**
     * Returns the number of error rows generated by this task.
     *
     * @return the number of error rows
     */
    @Override
    public long getNbErr() {
        return currentSessTaskLog != null ? currentSessTaskLog.getNbErr().getLongValue() : 0;
    }

    @Override
    public void setExtId(String pExtId) {
        currentSessTaskLog.setExtId(pExtId);
    }

    @Override
    public void setExtUrl(String pExtUrl) {
        currentSessTaskLog.setExtUrl(pExtUrl);
    }

    @Override
    public SessionStep getSessStep() {
        return sessStep;
    }

    @Override
    public void setLastUpdated(Date pLastUpdated) {
        // Copies the time into a new Timestamp; a null date throws NullPointerException.
        this.currentSessTaskLog.setLastUpdated(new Timestamp(pLastUpdated.getTime()));
    }

    @Override
    public void setProgress(float pProgress) {
        // new BigDecimal(float) widens the float to double and keeps its exact binary value, so
        // 0.1f is stored as 0.100000001490116119384765625.
        this.currentSessTaskLog.setProgress(new DbFloat(new BigDecimal(pProgress)));
    }

    @Override
    public String getColContextCode() {
        return sessTaskNode.getColContextCode();
    }

    @Override
    public String getColLschemaName() {
        return sessTaskNode.getColLschemaName();
    }

    @Override
    public String getDefContextCode() {
        return sessTaskNode.getDefContextCode();
    }

    @Override
    public String getDefIndCommit() {
        return sessTaskNode.getDefIndCommit();
    }

    @Override
    public String getDefLschemaName() {
        return sessTaskNode.getDefLschemaName();
    }

    /** {@inheritDoc} */
    @Override
    public String getDefConnectId() {
        return sessTaskNode.getDefConnectId();
    }

    /** {@inheritDoc} */
    @Override
    public String getColConnectId() {
        return sessTaskNode.getColConnectId();
    }

    @Override
    public String getDefIsolLevel() {
        return sessTaskNode.getDefIsolLevel();
    }

    @Override
    public String getColIsolLevel() {
        return sessTaskNode.getColIsolLevel();
    }

    @Override
    public String getColTechIntName() {
        return sessTaskNode.getColTechIntName();
    }

    @Override
    public String getDefTechIntName() {
        return sessTaskNode.getDefTechIntName();
    }

    @Override
    public String getExeChannel() {
        return sessTaskNode.getExeChannel();
    }

    @Override
    public String getIndLogFinalCmd() {
        return sessTaskNode.getIndLogFinalCmd();
    }

    @Override
    public String getIndLogNb() {
        return sessTaskNode.getIndLogNb();
    }

    @Override
    public SnpSessTask getSnpSessTask() {
        return snpSessTask;
    }

    public TaskContext getOdiTaskContext() throws SecurityAccessException, Exception {
        // Fetched once from the serial train and tagged with this task under the ISessionTask key,
        // so code that reads the context can find the running task.
        if (mTaskContext == null) {
            mTaskContext = serialTrain.getTaskContext();
            mTaskContext.setAttribute(ISessionTask.class, this);
        }
        return mTaskContext;
    }

    @Override
    public void treatSourceSQLException(SQLException pexcept) {

        // The return code is the driver's vendor error code, or 8000 when the driver reports 0.
        setReturnCode("" + (pexcept.getErrorCode() != 0 ? pexcept.getErrorCode() : 8000));

        // The connection name stays "DEFAULT" when no source server is resolved or its lookup
        // throws.
        String connName = "DEFAULT";
        SnpConnect connection;
        try {
            connection = getSrcDataServer();
            if (connection != null) {
                connName = connection.getConName();
            }

        } catch (Exception e) {
        }
        // The wrapped agent exception supplies both the task error message and the recorded
        // failure exception.
        OdiAgentException agentExcept = getSourceTaskErrorAgentException(pexcept, connName);
        setErrorMessage(agentExcept.getFullMessageText());
        setFailureException(agentExcept);

        // When debugging with break on error is on, the observer is told about the error; an
        // interrupt while waiting is ignored and execution goes on.
        if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                && sessExecutor.getSessionDebugObserver() != null) {
            try {
                sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
            } catch (InterruptedException e) {
                // todo : mode trace logguée
            }
        }
    }

    @Override
    public void treatTargetSQLException(SQLException pexcept) {

        // Same handling as treatSourceSQLException, but it names the target data server and builds
        // a target error.
        setReturnCode("" + (pexcept.getErrorCode() != 0 ? pexcept.getErrorCode() : 8000));

        String connName = "DEFAULT";
        SnpConnect connection;
        try {
            connection = getTargetDataServer();
            if (connection != null) {
                connName = connection.getConName();
            }

        } catch (Exception e) {
        }
        OdiAgentException agentExcept = getTargetTaskErrorAgentException(pexcept, connName);
        setErrorMessage(agentExcept.getFullMessageText());
        setFailureException(agentExcept);

        if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                && sessExecutor.getSessionDebugObserver() != null) {
            try {
                sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
            } catch (InterruptedException e) {
                // todo : mode trace logguée
            }
        }
    }

    @Override
    public void treatBadRowsFileCollect(SQLWarning pWarnMsg, boolean pcheckforprct, long pRowNumber)
            throws SQLException, SecurityAccessException {
        // nberr stays 0 when no warning is passed, so neither limit check below can throw.
        int nberr = 0;
        String PWarnString = null;
        boolean maxerrprct = false;

        if (sessStep.isMaxErrPrctConfigured()) {
            maxerrprct = true;
        }

        if (pWarnMsg != null) {
            PWarnString = pWarnMsg.toString();
            // The error count is the text after the last colon of the warning, parsed with the
            // default locale's number format, so ": 1,234" gives 1234 under an English locale;
            // with no colon the whole text is parsed and a ParseException becomes a SQLException.
            String numErrors = PWarnString.substring(PWarnString.lastIndexOf(':') + 1, PWarnString.length());
            NumberFormat nf = NumberFormat.getInstance();
            try {
                nberr = nf.parse(numErrors.trim()).intValue();
            } catch (ParseException e) {
                throw new SQLException(e);
            }
        }

        // Count mode, used when the caller does not ask for a percentage and the step has none
        // configured: for example a limit of 10 throws at 11 bad rows.
        if (!pcheckforprct && nberr > 0 && !maxerrprct && !sessStep.getMaxErr().isIsNull()
                && nberr > sessStep.getMaxErr().getLongValue()) {
            throw new SQLException(SNPS_COLLMAXERR_MESS, null, 2);
        }
        // Percentage mode: the limit is taken as a percentage of pRowNumber, so a limit of 5 with
        // 2000 rows gives a threshold of 100 and 101 bad rows throw; the thrown SQLException
        // carries vendor code 2.
        if (pcheckforprct && nberr > 0 && maxerrprct && !sessStep.getMaxErr().isIsNull()
                && nberr > ((float) sessStep.getMaxErr().getLongValue() * pRowNumber / 100)) {
            throw new SQLException(SNPS_COLLMAXERR_MESS, null, 2);
        }
    }

    @Override
    public DwgConnectConnection getSrcDwgConnectConnection(SnpConnect pConnect, String pTransactionId,
            boolean pSrcScriptingConnection) throws SQLException, Exception {

        // Spring's Assert throws IllegalArgumentException when the flag is false, so only
        // scripting callers may use this entry point.
        Assert.isTrue(pSrcScriptingConnection,
                "The scripting code has passed in-correct value for pSrcScriptingConnection argument, Expected Value:"
                        + " true," + " PassedValue: false");

        // With no cached source connection, the fixed-order creation resolves the data server
        // itself and ignores pConnect; with one cached, a fresh connection for pConnect is fetched
        // and a failure throws because the source is requested explicitly.
        if (mCollectDwgConnectConnection == null) {
            getCollectDwgConnectConnection(true, pSrcScriptingConnection);
        } else {
            mCollectDwgConnectConnection = getSrcDataServerConnection(pConnect, pTransactionId,
                    pSrcScriptingConnection, true);
        }
        // The returned connection is first connected and customized for the transaction id.
        proxyConnection(mCollectDwgConnectConnection, pTransactionId);
        return mCollectDwgConnectConnection;
    }

    @Override
    public DwgConnectConnection getTgtDwgConnectConnection(SnpConnect pConnect, String pTransactionId,
            boolean pTgtScriptingConnection) throws SQLException, Exception {

        // Mirrors getSrcDwgConnectConnection for the target connection; the target is created
        // through the default path with the scripting flag.
        Assert.isTrue(pTgtScriptingConnection,
                "The scripting code has passed in-correct value for pSrcScriptingConnection argument, Expected Value:"
                        + " true," + " PassedValue: false");

        if (mDefaultDwgConnectConnection == null) {
            getDefaultDwgConnectConnection(true, pTgtScriptingConnection);
        } else {
            mDefaultDwgConnectConnection = getTgtDataServerConnection(pConnect, pTransactionId,
                    pTgtScriptingConnection, true);
        }
        proxyConnection(mDefaultDwgConnectConnection, pTransactionId);
        return mDefaultDwgConnectConnection;
    }

    @Override
    public void returnDwgConnectConnection(DwgConnectConnection pDwgConnectConnection, String pTransactionId,
            boolean pReturnedByScriptingCode) {
        // Hands the connection back to the serial train's provider together with its transaction
        // id.
        getDataServerConnProvider().returnDwgConnectConnection(pDwgConnectConnection, pTransactionId,
                pReturnedByScriptingCode);
    }

    private void proxyConnection(DwgConnectConnection pDwgConnection, String pTransactionId) throws SQLException {
        // The customizer knows the provider and the transaction id and is bound to this connection
        // before the underlying connection is opened.
        IConnectionCustomizer customizer =
                new DataServerConnectionCustomizer(getDataServerConnProvider(), pTransactionId);
        ((IDwgConnectConnectionAware) customizer).setDwgConnectConnection(pDwgConnection);
        pDwgConnection.getConnectConnection().connect();
        // Customization is applied only when the underlying database connection is not customized
        // yet, so a connection that is reused is not customized twice.
        if (!customizer.isConnectionCustomized(pDwgConnection.getConnectConnection().getdBConnection())) {
            pDwgConnection.getConnectConnection().customizeConnection(customizer);
        }
    }

    protected DwgConnectConnection getCollectDwgConnectConnection() throws SQLException, Exception {
        // Task-code entry point: no creation when the command is empty, and not a scripting
        // connection.
        return getCollectDwgConnectConnection(false, false);
    }

    private DwgConnectConnection getCollectDwgConnectConnection(boolean pCreateEvenIfEmptyCmd,
            boolean pScriptingConnection) throws SQLException, Exception {
        if (mCollectDwgConnectConnection == null) {
            // When no source server resolves, a task that names neither a connection nor a logical
            // schema cannot get a source connection, so it fails with
            // LOGICAL_SCHEMA_NOT_SPECIFIED.
            if (getSrcDataServer() == null) {
                String connName = sessTaskNode.getColConName();
                if (connName == null && getColLschemaName() == null) {
                    throw new OdiAgentException(AgentExceptionKey.LOGICAL_SCHEMA_NOT_SPECIFIED,
                            sessTaskNode.getTaskName2());
                }
            }

            // The source is the explicit request here, so a source failure throws and a target
            // failure is only recorded; the result can still be null when the source is not valid
            // to create, for example an empty command on a non-JDBC technology.
            createSrcTargetConnectionsInFixedOrder(pCreateEvenIfEmptyCmd, pScriptingConnection, false, true);
        }
        return mCollectDwgConnectConnection;
    }

    protected DwgConnectConnection getDefaultDwgConnectConnection() throws SQLException, Exception {
        return getDefaultDwgConnectConnection(false, false);
    }

    private DwgConnectConnection getDefaultDwgConnectConnection(boolean pCreateEvenIfEmptyCmd,
            boolean pScriptingConnection) throws SQLException, Exception {
        if (mDefaultDwgConnectConnection == null) {
            if (getTargetDataServer() == null) {
                String connName = sessTaskNode.getDefConName();
                if (connName == null && getDefLschemaName() == null) {
                    throw new OdiAgentException(AgentExceptionKey.LOGICAL_SCHEMA_NOT_SPECIFIED,
                            sessTaskNode.getTaskName2());
                }
            }
            // Target variant: the source is treated as implicit, so a target failure throws and a
            // source failure is only recorded.
            createSrcTargetConnectionsInFixedOrder(pCreateEvenIfEmptyCmd, false, pScriptingConnection, false);
        }
        return mDefaultDwgConnectConnection;
    }


    public boolean execute() throws Exception {
        boolean postProcessStatus = true;
        boolean onBeginTaskCalled = false;
        try {

            // The task runs unless the session is in clean-up mode and the task is not a clean-up
            // task; in that case the method returns true without running it.
            if ((!this.CurrentSnpSession.inCleanUpMode()) || (this.snpSessTask.isCleanUp())) {
                // Creation of the SessTaskLog. One might already exist in case of a Restart

                this.createTaskLog();
                // Saved right after creation so the log row exists before the begin event and any
                // later update.
                saveTaskLog(this.getCurrentSessTaskLog());


                if (!sessTaskNode.isContainer()) {
                    // Container nodes get no begin or end events; the flag makes sure onEndTask is
                    // sent only when onBeginTask was.
                    serialTrain.getTaskEventDispatcher().onBeginTask(this);
                    onBeginTaskCalled = true;
                }
                AgentLogger.finer("AbstractSessionTask.execute " + getLogId());
                // check if session is stopped. If yes => then task is in error
                if (sessExecutor.isSessionStopped()) {
                    // A stopped session puts the task in error with the stop exception's code and
                    // text before any work is done.
                    OdiAgentException agentException = getStopTaskAgentException();
                    setStatus(Status.E);
                    setReturnCode(agentException.getStringOdiErrorCode());
                    setErrorMessage(agentException.getFullMessageText());
                    // Clears the thread's interrupt flag so that later repository and connection
                    // calls are not disrupted by a stop interrupt.
                    Thread.interrupted(); // reset interrupted flag
                    // Java fixes the return value before the finally block runs, so the
                    // postProcess result assigned there does not change what this return or the
                    // clean-up return yields.
                    return postProcessStatus = false;
                }

                // Initialise the SessTaskLog
                initializeTaskLog();

                if (!isContainer()) {
                    SnpSessTaskLog currTaskLog = this.getCurrentSessTaskLog();
                    // Tags monitoring with session, node, run and scenario task numbers for the
                    // duration of the task; postProcess resets the tag.
                    DMSSensorManager.setActionTag(currTaskLog.getSessNo().toString(), currTaskLog.getNno().toString(),
                            currTaskLog.getNbRun().toString(), currTaskLog.getScenTaskNo().toString());
                }

                doExecuteTask();
            } else {
                return postProcessStatus = true;
            }

        } catch (SQLException pexcept) {
            // SQLException is caught before OdiAgentException and Throwable so that the most
            // specific treatment fills the return code and message.
            treatSqlException(pexcept);
        } catch (OdiAgentException e) {
            treatOdiAgentException(e);
        } catch (Throwable t) {
            treatException(t);
        } finally {
            // For non-container tasks the finally block always notifies the debugger,
            // post-processes with whatever the log holds, sends onEndTask and returns the
            // connections, even after a failure or an early return.
            if (!sessTaskNode.isContainer()) {
                if (sessExecutor.isDebuggable() && sessExecutor.getSessionDebugObserver() != null) {
                    sessExecutor.getSessionDebugObserver().onSessionStepTaskEnd(this);
                }
                try {
                    postProcessStatus =
                            postProcess(currentSessTaskLog.getTaskStatus(), currentSessTaskLog.getTaskRc(), currentSessTaskLog.getErrorMessage());
                } catch (Throwable t) {
                    // An exception from postProcess is recorded like a task failure and makes the
                    // task report false.
                    treatException(t);
                    postProcessStatus = false;
                }
                if (onBeginTaskCalled) {
                    serialTrain.getTaskEventDispatcher().onEndTask(this);
                }
                returnDataServerConnections();
            }
        }
        return postProcessStatus;
    }

    /** {@inheritDoc} */
    @Override
    public DwgConnectConnection getRepositoryConnection() {
        return this.sessExecutor.getRepositoryConnection();
    }

    /** {@inheritDoc} */
    @Override
    public DwgConnectConnection getSecurityConnection() {
        return this.sessExecutor.getSecurityConnection();
    }

    /** {@inheritDoc} */
    @Override
    public DwgSecurityManager getSecurityToken() {
        return this.sessExecutor.getSecurityToken();
    }

    public String getClearDefTxt() throws Exception {
        return this.snpSessTask.getClearDefTxt();
    }

    public String getClearColTxt() throws Exception {
        return this.snpSessTask.getClearColTxt();
    }

    protected void createTaskLog() throws SQLException, Exception {
        SnpSessTaskLog actualTaskLog = null;

        // On a restarted step or a retry, reuse the task log already existing for this task
        if (!sessStep.isRestartedStep() && sessExecutor.getNbRetries() <= 1) {
            // First run of the step with at most one retry: a new log is built from the persistent
            // task and the step's run number and is bound to the repository and security
            // connections.
            actualTaskLog = new SnpSessTaskLog(snpSessTask, sessStep.getNbRun());

            actualTaskLog.setRepositoryConnection(this.getRepositoryConnection());
            actualTaskLog.setSecurityConnection(this.getSecurityConnection());
            actualTaskLog.setSecurityToken(this.getSecurityToken());
        } else {
            // Get the SessTaskLog already taken by a previous execution.
            actualTaskLog = sessStep.getExecutedTaskLog(sessTaskNode);
        }
        // Whether new or reused, the log is marked running before it becomes the current log.
        actualTaskLog.setTaskStatus(Status.R.toString());


        currentSessTaskLog = actualTaskLog;
    }


    @Override
    public void saveTaskLog(SnpSessTaskLog taskLog) throws SnpsInexistantObjectException, SecurityAccessException,
            SQLException, Exception {
        // Only saved when the current task log has a scenario task number and a node number
        if (!currentSessTaskLog.getScenTaskNo().isIsNull() && !currentSessTaskLog.getNno().isIsNull()) {
            // The check reads the current log's numbers, not those of the log passed in, so a
            // placeholder log without scenario task or node number is never saved.
            sessStep.saveTaskLog(taskLog);
        }
    }

    protected void setCurrentSessTaskLog(SnpSessTaskLog taskLog) {
        currentSessTaskLog = taskLog;
    }

    @Override
    public SnpSessTaskLog getCurrentSessTaskLog() {
        return currentSessTaskLog;
    }

    protected SnpSession getCurrentSnpSesssion() {
        return CurrentSnpSession;
    }

    @Override
    public SnpRtBrp getBreakpoint() {
        SnpRtBrp rtBrt = null;
        try {
            // The breakpoint row is loaded only when a breakpoint id is set; any lookup error is
            // printed and null is returned.
            if (getBreakpointID() != -1) {
                rtBrt = (SnpRtBrp) snpSessTask.getSbTask().getLinkSbTaskRtBrp().getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtBrt;
    }

    @Override
    public long getBreakpointID() {

        // Returns -1 when there is no scenario task or its breakpoint id is null.
        if ((snpSessTask.getSbTask() != null) && (!snpSessTask.getSbTask().getBrpId().isIsNull())) {
            return snpSessTask.getSbTask().getBrpId().getLongValue();
        } else {
            return -1;
        }
    }

    public TaskNode getTaskNode() {
        return sessTaskNode;
    }

    protected void initializeTaskLog() throws Exception {

        // Start time comes from the executor's repository clock, and postProcess computes the
        // duration against that same clock.
        TimeStart = this.sessExecutor.getCurrentWorkRepTime();

        // Value tracking is stored as "1" or "0" from the executor setting.
        currentSessTaskLog.setIndValueTrack(sessExecutor.isTrackingEnabled() ? "1" : "0");
        setStatus(Status.R);
        // Resets the return code to "0" and clears the error message so a reused log from an
        // earlier run does not keep old failure data.
        setReturnCode("0");
        setErrorMessage(null);
        currentSessTaskLog.setTaskBeg(new Timestamp(TimeStart));
        currentSessTaskLog.initializeCounters();
        // Update type 1 tells the subclass the task is initialized; postProcess later uses type 2.
        updateTaskAndTaskLog(1);
    }

    public void treatSqlException(SQLException pexcept) {
        AgentLogger.log(Level.FINE, DiLoggerUtils.getNonNullExceptionMessage(pexcept), pexcept);
        SQLException ptexcept;
        String fullMsg = new String();

        // The raw SQLException is kept as the failure cause before the message is built.
        setFailureException(pexcept);
        try {
            fullMsg = new String();
            // Same return code rule as the source and target handlers: vendor code, or 8000 when
            // the vendor code is 0.
            setReturnCode(new String(
                    "" + (pexcept.getErrorCode() != 0 ? pexcept.getErrorCode() : 8000)));
            ptexcept = pexcept;
            // Walks the chain of next exceptions; each entry is the top exception's code, the
            // entry's SQL state and its text, joined without a separator.
            while (ptexcept != null) {
                fullMsg =
                        fullMsg + "" + (pexcept.getErrorCode() != 0 ? pexcept.getErrorCode() : 8000)
                                + " : " + ptexcept.getSQLState() + " : " + ptexcept;
                ptexcept = ptexcept.getNextException();
            }
            // Adding stack after SQL Error message
            StringWriter stackWriter = new StringWriter();
            // The stack trace of the top exception follows the chained messages after a newline.
            pexcept.printStackTrace(new PrintWriter(stackWriter));
            fullMsg += '\n' + stackWriter.toString();
            setErrorMessage(fullMsg);

            if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                    && sessExecutor.getSessionDebugObserver() != null) {
                try {
                    sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
                } catch (InterruptedException e) {
                    // todo : mode trace logguée
                }
            }
        } catch (SecurityAccessException e) {
        }
    }

    public void treatOdiAgentException(OdiAgentException t) {
        // A null exception is ignored and leaves the log unchanged.
        if (t != null) {
            if (AgentLogger.isLoggable(Level.FINEST)) {
                AgentLogger.log(Level.FINEST, t);
            }
            setFailureException(t);
            // Agent exceptions always get return code 7000 and their full message text.
            setReturnCode(new String("7000"));
            setErrorMessage(t.getFullMessageText());
            if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                    && sessExecutor.getSessionDebugObserver() != null) {
                try {
                    sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
                } catch (InterruptedException e) {
                    // todo : mode trace logguée
                }
            }

        }

    }

    // ------------------------------------------------------------------------------------------
    public void treatException(Throwable t) {
        AgentLogger.log(Level.FINE, DiLoggerUtils.getNonNullExceptionMessage(t), t);
        try {
            // Any other throwable gets return code 7000, and its full stack trace becomes the
            // error message.
            setReturnCode(new String("7000"));
            StringWriter stackWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(stackWriter));
            String msgDetails = stackWriter.toString();
            setFailureException(t);
            setErrorMessage(msgDetails);

            if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                    && sessExecutor.getSessionDebugObserver() != null) {
                try {
                    sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
                } catch (InterruptedException e) {
                    // todo : mode trace logguée
                }
            }
        } catch (SecurityAccessException e) {
        }

    }

    private OdiAgentException getStopTaskAgentException() {
        SessionInformationBean.StopSessionInfo stopSessInfo = sessExecutor.getStopSessionInfo();
        // The stop type from the executor's stop information chooses the message key.
        AgentExceptionKey agentExceptionKey = getStopTaskAgentExceptionKey(stopSessInfo.getStopType());

        // The previous failure is read before setFailureException replaces it, so it becomes the
        // cause of the stop exception.
        OdiAgentException ex = new OdiAgentException(agentExceptionKey, this.getFailureException(),
                this.sessTaskNode.getName(), this.sessExecutor.getUserName());
        setFailureException(ex);
        return ex;
    }

    /**
     * Returns the agent exception key matching the given stop type.
     */
    public static AgentExceptionKey getStopTaskAgentExceptionKey(StopType pStopType) {
        AgentExceptionKey agentExceptionKey = null;
        // IMMEDIATE maps to the immediate stop key and every other type to the normal one; a null
        // stop type throws NullPointerException.
        if (pStopType.equals(StopType.IMMEDIATE)) {
            agentExceptionKey = AgentExceptionKey.TASK_STOP_IMMEDIATE_ERROR;
        } else {
            agentExceptionKey = AgentExceptionKey.TASK_STOP_NORMAL_ERROR;
        }
        return agentExceptionKey;
    }

    // ------------------------------------------------------------------------------------------
    protected boolean postProcess(String status, String returnCode, String errorMessage)
            throws Exception, SQLException {
        boolean res = true;
        AgentLogger.finer("AbstractSessionTask.postProcess " + getLogId());
        // Ends the monitoring tag set in execute before any outcome is recorded.
        DMSSensorManager.resetActionTag();

        // The subclass hook runs before the status is decided, and its result counts as a failure
        // alongside taskHasFailed.
        boolean postProcessFailed = !doPostProcess(status, returnCode, errorMessage);
        if (postProcessFailed || taskHasFailed(status, returnCode, errorMessage)) {
            // check session is stopped. If yes => then task is in error
            if (sessExecutor.isSessionStopped()) {
                OdiAgentException agentException = getStopTaskAgentException();
                setStatus(Status.E);
                setReturnCode(agentException.getStringOdiErrorCode());
                setErrorMessage(agentException.getFullMessageText());

                Thread.interrupted(); // reset interrupted flag
                res = false;
            } else if (postProcessFailed && !taskHasFailed(status, returnCode, errorMessage)) {
                setStatus(Status.E);
                res = false;
            } else {
                // A real failure is tolerated when the node's error flag is "1" or the node is a
                // clean-up node: the task is set to status M and reports true; clean-up tasks are
                // also registered with the executor.
                if (SnpsStringTools.replaceNVL(sessTaskNode.getIndErr()).equals("1")
                        || sessTaskNode.isCleanUp()) {
                    // A failure whose message starts with the license fatal exception class name
                    // is never tolerated and ends in error.
                    if (!currentSessTaskLog.getErrorMessage().trim()
                            .startsWith("com.torrorix.license.SnpsLicenseFatalException")) {
                        if (snpSessTask.isCleanUp()) {
                            sessExecutor.appendCleanUpErrorTask(snpSessTask, currentSessTaskLog, getFailureException());
                        }
                        setStatus(Status.M);
                        res = true;
                    } else {
                        setStatus(Status.E);
                        res = false;
                    }
                } else {
                    setStatus(Status.E);
                    res = false;
                }

            }
        } else {
            // Status can only be Done or Warning
            Status taskStatus = Status.valueOf(status);
            // A task that did not fail keeps D or M and any other status is logged as D; for
            // example a log still at R after a successful run ends as D.
            Status statusToLog = (Status.D != taskStatus) && (Status.M != taskStatus) ? Status.D : taskStatus;
            setStatus(statusToLog);
        }

        if (sessTaskNode.isContainer()) {
            // Container tasks write back the return code and message that were passed in.
            setReturnCode(returnCode);
            setErrorMessage(errorMessage);
        }

        try {
            long endTime = this.sessExecutor.getCurrentWorkRepTime();
            this.currentSessTaskLog.setTaskEnd(new Timestamp(endTime));
            // Duration is stored in whole seconds from integer division, so 2500 ms gives 2.
            this.currentSessTaskLog.setTaskDur(
                    new DbInt((endTime - currentSessTaskLog.getTaskBeg().getTime()) / 1000, false));
            // update the task
            updateTaskAndTaskLog(2);
        } catch (SQLException e) {
            throw e;
        }


        // In this execution mode the method returns here, skipping the counter roll-up and step
        // error handling below.
        if ((sessExecutor.isOozieExecution() && (sessExecutor.isTaskExecMode()))) {
            return res;
        }


        if (res) {
            // The counters of the parent are updated under the executor lock
            sessExecutor.acquireLock();
            try {
                // The log-counter flag of the scenario task excludes one counter from the roll-up:
                // "d" skips deletes, "u" updates and "i" inserts; errors and rows are always
                // added.
                String logCounter = snpSessTask.getSbTask().getIndLogNb();
                if (!"d".equals(logCounter)) {
                    parent.setNbDel(parent.getNbDel() + getNbDel());
                }

                if (!"u".equals(logCounter)) {
                    parent.setNbUpd(parent.getNbUpd() + getNbUpd());
                }

                if (!"i".equals(logCounter)) {
                    parent.setNbIns(parent.getNbIns() + getNbIns());
                }

                parent.setNbErr(parent.getNbErr() + getNbErr());
                parent.setNbRow(parent.getNbRow() + getNbRow());
            } finally {
                sessExecutor.releaseLock();
            }

            // A task that ended well can still fail the step when the step's accumulated error
            // count passes its limit.
            res = !treatDataErrorTolerance();

        } else {
            // A failed task directly under a step sets the step in error
            IExecNode parentNode = sessTaskNode.getParent();
            // Only a task placed directly under a step puts that step in error; failures of nested
            // tasks are left to their container.
            if ((parentNode != null) && parentNode.isStep()) {

                sessStep.setStatus(SnpSession.STATUS_ERROR_CODE);
                treatStepTaskError();

                // use the step KO exit code unless the session failed on a stop request
                IStepNode stepNode = sessStep.getStepNode();
                // The step takes the node's KO exit code as its return code unless the session
                // failed because of a stop request.
                if ((stepNode.getKoExitCode() != null)
                        && !sessExecutor.isSessionFailedByStopRequest(currentSessTaskLog.getTaskRc())) {
                    sessStep.setReturnCode(stepNode.getKoExitCode());
                }
            }
        }
        return res;
    }

    public void treatStepTaskError() throws Exception, SQLException, ClassNotFoundException {

        // The step's return code starts as this task's return code; postProcess may then replace
        // it with the KO exit code.
        sessStep.setReturnCode(getCurrentSessTaskLog().getTaskRc());

        Throwable previousException = getExceptionOnStepTaskFailure();

        OdiAgentException ex = null;
        // A stopped session gets the step's stop exception; otherwise a step failure message names
        // the step and the executor's retry count.
        if (sessExecutor.isSessionStopped()) {
            ex = sessStep.getStepStopAgentException(previousException);
        } else {
            ex = new OdiAgentException(AgentExceptionKey.STEP_FAIL_MESSAGE, previousException,
                    sessStep.getStepNode().getStepName(), Integer.toString(sessExecutor.getNbRetries()));
        }
        sessStep.setFailureException(ex);

        StringBuilder message = new StringBuilder(ex.getFullMessageText());
        // With no cause to carry the detail, the task's own error message is appended to the step
        // message.
        if (previousException == null) {
            message.append("\n").append(getCurrentSessTaskLog().getErrorMessage());
        }
        sessStep.setErrorMessage(message.toString());

        if (sessExecutor.isDebuggable() && sessExecutor.isBreakOnError()
                && sessExecutor.getSessionDebugObserver() != null) {
            try {
                sessExecutor.getSessionDebugObserver().onSessionStepTaskError(this);
            } catch (InterruptedException e) {
                // todo : mode trace logguée
            }
        }
    }

    protected Throwable getExceptionOnStepTaskFailure() {

        Throwable pexcept = getFailureException();

        // The session's first failed task node is preferred over this one, so the step error
        // describes the first failure.
        ITaskNode failedSessTaskNode =
                sessExecutor.getFirstFailedTaskNode() != null ? sessExecutor.getFirstFailedTaskNode() : sessTaskNode;

        if (failedSessTaskNode != null) {
            // Combines the failed node's task type with the step type to choose a more specific
            // message; combinations not listed return the raw failure exception.
            if (failedSessTaskNode.getTaskType().equals("J")) { // INTERFACE
                String type = this.getSessStep().getStepType();
                if (type.equals("M")) { // Mapping in an Interface
                    return new OdiAgentException(AgentExceptionKey.STEP_INTERFACE_ERROR, this.getFailureException(),
                            this.getSessStep().getStepName(), failedSessTaskNode.getName(),
                            this.getSessStep().getTargetTableName());
                } else {
                    return pexcept;
                }
            } else if (failedSessTaskNode.getTaskType().equals("C") || failedSessTaskNode.getTaskType().equals("R")) {
                String type = this.getSessStep().getStepType();
                String model = this.getSessStep().getModCode();
                String dataStore = this.getSessStep().getTargetTableName();
                if (type.equals("CM")) { // Control on a Model
                    return new OdiAgentException(AgentExceptionKey.STEP_MODEL_OPERATION_ERROR, pexcept, "Control",
                            model);
                } else if (type.equals("CS")) { // Control on a Sub-Model
                    return new OdiAgentException(AgentExceptionKey.STEP_SUBMODEL_OPERATION_ERROR, pexcept, "Control",
                            this.getSessStep().getStepName(), model);
                } else if (type.equals("CD")) { // Control on a DataStore
                    return new OdiAgentException(AgentExceptionKey.STEP_DATASTORE_OPERATION_ERROR, pexcept, "Control",
                            dataStore);
                } else if (type.equals("JM")) { // Journalizing on a Model
                    return new OdiAgentException(AgentExceptionKey.STEP_MODEL_OPERATION_ERROR, pexcept, "Journal",
                            model);
                } else if (type.equals("JD")) { // Journalizing on a DataStore
                    return new OdiAgentException(AgentExceptionKey.STEP_DATASTORE_OPERATION_ERROR, pexcept, "Journal",
                            dataStore);
                } else if (type.equals("RM") || type.equals("R")) { // Reverse on a Model
                    return new OdiAgentException(AgentExceptionKey.STEP_MODEL_OPERATION_ERROR, pexcept, "Reverse",
                            model);
                } else if (type.equals("F")) { // Flow
                    return new OdiAgentException(AgentExceptionKey.STEP_INTERFACE_ERROR, this.getFailureException(),
                            this.getSessStep().getStepName(), failedSessTaskNode.getName(),
                            this.getSessStep().getTargetTableName());
                } else {
                    // For these task types with an unlisted step type, the failure is reported as
                    // a source error on the failed node's source connection name.
                    return this.getSourceTaskErrorAgentException(pexcept, failedSessTaskNode.getColConName());
                }
            } else if (failedSessTaskNode.getTaskType().equals("V")) { // VARIABLE
                return pexcept;
            } else if (failedSessTaskNode.getTaskType().equals("S")) {
                String type = this.getSessStep().getStepType();
                if (type.equals("OE")) { // OsCommand
                    return new OdiAgentException(AgentExceptionKey.OS_COMMAND_ERROR, this.getFailureException());
                } else if (type.equals("SE")) { // ODI tool
                    return new OdiAgentException(AgentExceptionKey.ODI_TOOL_ERROR, this.getFailureException());
                } else if (type.equals("T")) { // Procedure
                    return new OdiAgentException(AgentExceptionKey.STEP_PROCEDURE_ERROR, this.getFailureException(),
                            failedSessTaskNode.getTaskName2());
                } else {
                    return pexcept;
                }
            } else {
                return pexcept;
            }
        } else {
            return pexcept;
        }
    }

    /**
     * Checks whether the tolerated number of data errors of the step has been exceeded.
     *
     * @return true if the step was set in error because of too many data errors
     */
    public boolean treatDataErrorTolerance() throws SnpsTooMuchErrorException, SQLException, ClassNotFoundException,
            Exception {
        boolean dataErrorToleranceReached = false;

        IStepNode stepNode = sessStep.getStepNode();
        // A percentage tolerance is not checked here
        if ((sessStep.getMaxErr().toString() != null) && (!stepNode.isMaxErrPrctConfigured())) {
            long maxErr = sessStep.getMaxErr().getLongValue();
            long noOfErrors = sessStep.getNbErr();
            // Uses the step's accumulated error count, which already includes this task's errors;
            // for example a limit of 10 is passed at 11 errors and the step is set in error with
            // return code 7000.
            if (noOfErrors > maxErr) {
                sessStep.setReturnCode(new Integer("7000").toString());
                OdiAgentException except = new OdiAgentException(AgentExceptionKey.STEP_INTERFACE_MAX_NUM_ERROR,
                        stepNode.getStepName(), maxErr + "", stepNode.getTargetTableName());

                // creates agent exception
                OdiAgentException stepExcept = new OdiAgentException(AgentExceptionKey.STEP_FAIL_MESSAGE, except,
                        stepNode.getStepName(), Integer.toString(sessExecutor.getNbRetries()));

                sessStep.setErrorMessage(stepExcept.getFullMessageText());
                sessStep.setFailureException(stepExcept);

                sessStep.setStatus(SnpSession.STATUS_ERROR_CODE);
                dataErrorToleranceReached = true;
            }
        }

        return dataErrorToleranceReached;
    }

    protected boolean taskHasFailed(String status, String errorCode, String errorMessage) {
        boolean nonZeroErrorCode = false;
        if (errorCode != null) {
            try {
                // A numeric code counts as an error when it is not 0; a non-numeric code counts
                // when it is non-empty, so "0" is fine and "ABC" is an error code.
                int intErrorCode = Integer.parseInt(errorCode);
                nonZeroErrorCode = intErrorCode != 0;
            } catch (NumberFormatException e) {
                nonZeroErrorCode = errorCode.length() > 0;
            }
        }
        // The task failed when its status is the error code, when an error code comes with a
        // non-empty message, or when the session is stopped; for example "0" with a message is not
        // a failure.
        return (SnpSession.STATUS_ERROR_CODE.equals(status)
                || (nonZeroErrorCode && !SnpsStringTools.isEmpty(errorMessage)) || sessExecutor.isSessionStopped());
    }

    protected void setFailureException(Throwable t) {
        failureException = t;
    }

    protected Throwable getFailureException() {
        return failureException;
    }

    @Override
    public SnpConnect getTargetDataServer() throws SnpsInexistantSchemaException, Exception {
        try {
            // If a target data server retrieve is needed
            if (this.tgtDataServerRetrieve) {
                // Resolved once: the flag is cleared only after a successful lookup, so a lookup
                // that throws is tried again on the next call; a null result is cached too.
                this.tgtDataServer = this.sessExecutor.getSnpConnect(sessTaskNode.getDefLschemaName(),
                        sessTaskNode.getDefContextCode(), this.sessTaskNode.getTaskType(), true);
                // No need to execute this block again
                this.tgtDataServerRetrieve = false;
            }
        } catch (SnpsInexistantSchemaException e) {
            // Report a missing logical schema before a missing context mapping
            try {
                // Checks the logical schema itself first, so a missing schema is reported instead
                // of the missing context mapping.
                if (!SnpsStringTools.isEmpty(this.sessTaskNode.getDefLschemaName())) {
                    this.CurrentSnpSession.getLSchema(this.sessTaskNode.getDefLschemaName());
                }
            } catch (SnpsInexistantSchemaException e1) {
                throw new OdiAgentException(AgentExceptionKey.SESSION_LOGICAL_SCHEMA_NOT_FOUND,
                        this.CurrentSnpSession.getAgentName(), e.getSchemaName());
            }
            // The error names the schema, the context and the task, using TaskName3 when set and
            // TaskName2 otherwise.
            throw new OdiAgentException(AgentExceptionKey.SESS_TGT_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND, e,
                    this.sessTaskNode.getDefLschemaName(), this.sessTaskNode.getDefContextCode(),
                    sessTaskNode.getTaskName3() != null ? sessTaskNode.getTaskName3() : this.sessTaskNode.getTaskName2());
        }
        return this.tgtDataServer;
    }

    @Override
    public SnpConnect getSrcDataServer() throws SnpsInexistantSchemaException, Exception {
        try {
            // If a source data server retrieve is needed
            if (this.srcDataServerRetrieve) {
                // Same lazy resolution as getTargetDataServer, using the source schema and context
                // and false as the last argument.
                this.srcDataServer = this.sessExecutor.getSnpConnect(sessTaskNode.getColLschemaName(),
                        sessTaskNode.getColContextCode(), this.sessTaskNode.getTaskType(), false);
                // No need to execute this block again
                this.srcDataServerRetrieve = false;
            }

        } catch (SnpsInexistantSchemaException e) {
            // Report a missing logical schema before a missing context mapping
            try {
                if (!SnpsStringTools.isEmpty(this.sessTaskNode.getColLschemaName())) {
                    this.CurrentSnpSession.getLSchema(this.sessTaskNode.getColLschemaName());
                }
            } catch (SnpsInexistantSchemaException e1) {
                throw new OdiAgentException(AgentExceptionKey.SESSION_LOGICAL_SCHEMA_NOT_FOUND,
                        this.CurrentSnpSession.getAgentName(), e.getSchemaName());
            }
            throw new OdiAgentException(AgentExceptionKey.SESS_SRC_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND, e,
                    this.sessTaskNode.getColLschemaName(), this.sessTaskNode.getColContextCode(),
                    sessTaskNode.getTaskName3() != null ? sessTaskNode.getTaskName3() : this.sessTaskNode.getTaskName2());
        }
        return this.srcDataServer;
    }

    /**
     * Create both Source and Target data servers connection in some fixed order to avoid DeadLock scenario. It also
     * validates that if explicit connection request for Source server was made and connection creation fails, then it
     * will throw that exception directly as this is the task specific requirement. However, if it was implicit
     * connection request to Source server and connection fails, then it will not throw exception rather in this case if
     * Target server creation fails, then it will throw exception.
     *
     * @param pCreateEvenIfEmptyCmd
     *            the task needs a connection even if command is empty
     * @param pSrcScriptingConnection
     * @param pTgtScriptingConnection
     * @param pSrcConnectionExplicitlyRequested
     *
     * @throws Exception
     */
    private void createSrcTargetConnectionsInFixedOrder(boolean pCreateEvenIfEmptyCmd,
            boolean pSrcScriptingConnection, boolean pTgtScriptingConnection,
            boolean pSrcConnectionExplicitlyRequested) throws Exception {
        SnpConnect srcDataServer = getSrcDataServer();
        SnpConnect tgtDataServer = getTargetDataServer();

        String srcTransactionId = sessTaskNode.getColConnectId();
        String tgtTransactionId = sessTaskNode.getDefConnectId();

        // A side is opened only when its data server resolved, its technology is JDBC, JMS or Java
        // connector, and it has a command, must be committed, or the caller forces creation.
        boolean isSrcValidToCreate = srcDataServer != null && srcIsJDBCDriver() && (this.hasNonEmptySrcCmd
                || pCreateEvenIfEmptyCmd || this.shouldSrcCmdBeCommitted());
        boolean isTgtValidToCreate = tgtDataServer != null && tgtIsJDBCDriver() && (this.hasNonEmptyTgtCmd
                || pCreateEvenIfEmptyCmd || this.shouldTgtCmdBeCommitted());

        // A failure recorded earlier for the side now being requested is thrown before any new
        // connection attempt.
        if (pSrcConnectionExplicitlyRequested && srcConnFailureException != null) {
            throw srcConnFailureException;
        } else if (!pSrcConnectionExplicitlyRequested && tgtConnFailureException != null) {
            throw tgtConnFailureException;
        }
        if (isSrcValidToCreate && isTgtValidToCreate) {
            // connect to both servers
            // construct a unique string for source and target servers
            String srcDataServerSortId =
                    srcDataServer.getIConnect().getLongValue() + SnpsStringTools.replaceNVL(srcTransactionId);
            String tgtDataServerSortId =
                    tgtDataServer.getIConnect().getLongValue() + SnpsStringTools.replaceNVL(tgtTransactionId);
            // The keys are compared as text, not as numbers: for example 12 with transaction T1
            // gives "12T1" and 3 with T2 gives "3T2", and since "1" sorts before "3" the source is
            // opened first.
            if (srcDataServerSortId.compareTo(tgtDataServerSortId) <= 0) {
                mCollectDwgConnectConnection = getSrcDataServerConnection(srcDataServer, srcTransactionId,
                        pSrcScriptingConnection, pSrcConnectionExplicitlyRequested);
                // Only the requested side may throw; a failure on the other side is recorded in
                // its failure field and leaves its connection null.
                mDefaultDwgConnectConnection = getTgtDataServerConnection(tgtDataServer, tgtTransactionId,
                        pTgtScriptingConnection, !pSrcConnectionExplicitlyRequested);
            } else {
                mDefaultDwgConnectConnection = getTgtDataServerConnection(tgtDataServer, tgtTransactionId,
                        pTgtScriptingConnection, !pSrcConnectionExplicitlyRequested);
                mCollectDwgConnectConnection = getSrcDataServerConnection(srcDataServer, srcTransactionId,
                        pSrcScriptingConnection, pSrcConnectionExplicitlyRequested);
            }
        } else if (isSrcValidToCreate) {
            mCollectDwgConnectConnection = getSrcDataServerConnection(srcDataServer, srcTransactionId,
                    pSrcScriptingConnection, pSrcConnectionExplicitlyRequested);
        } else if (isTgtValidToCreate) {
            mDefaultDwgConnectConnection = getTgtDataServerConnection(tgtDataServer, tgtTransactionId,
                    pTgtScriptingConnection, !pSrcConnectionExplicitlyRequested);
        }

        // Each opened connection is bound to this task, to the executor and to its code
        // interpreter, and gets the node's isolation level when one is set.
        if (mCollectDwgConnectConnection != null) {
            mCollectDwgConnectConnection.setSessionTask(this);
            mCollectDwgConnectConnection.setSession(sessExecutor);
            mCollectDwgConnectConnection.setCodeInterpretor(sessExecutor.getCodeInterpretor());
            if (sessTaskNode.getColIsolLevel() != null) {
                sessExecutor.changeIsolationLevel(mCollectDwgConnectConnection, sessTaskNode.getColIsolLevel());
            }
        }
        if (mDefaultDwgConnectConnection != null) {
            mDefaultDwgConnectConnection.setSessionTask(this);
            mDefaultDwgConnectConnection.setSession(sessExecutor);
            mDefaultDwgConnectConnection.setCodeInterpretor(sessExecutor.getCodeInterpretor());
            if (sessTaskNode.getDefIsolLevel() != null) {
                sessExecutor.changeIsolationLevel(mDefaultDwgConnectConnection, sessTaskNode.getDefIsolLevel());
            }
        }
    }

    private DwgConnectConnection getTgtDataServerConnection(SnpConnect tgtDataServer, String tgtTransactionId,
            boolean pScriptingConnection, boolean pTgtConnectionRequested) throws Exception {
        DwgConnectConnection tgtDataServerConnection = null;
        try {
            tgtDataServerConnection = getDataServerConnProvider().getTgtDwgConnectConnection(tgtDataServer,
                    tgtTransactionId, pScriptingConnection);
        } catch (Exception e) {
            // When this side was requested the error is rethrown; otherwise it is wrapped as a
            // connection failure naming the data server, logged at INFO and kept for a later
            // explicit request.
            if (pTgtConnectionRequested) {
                throw e;
            } else {
                tgtConnFailureException = new OdiAgentException(AgentExceptionKey.ODI_AGENT_DATA_SERVER_CONN_FAILED, e,
                        tgtDataServer.getConName());
                AgentLogger.log(Level.INFO, tgtConnFailureException);
            }
        }
        return tgtDataServerConnection;
    }

    private DwgConnectConnection getSrcDataServerConnection(SnpConnect srcDataServer, String srcTransactionId,
            boolean pScriptingConnection, boolean pSrcConnectionRequested) throws Exception {
        DwgConnectConnection srcDataServerConnection = null;
        try {
            srcDataServerConnection = getDataServerConnProvider().getSrcDwgConnectConnection(srcDataServer,
                    srcTransactionId, pScriptingConnection);
        } catch (Exception e) {
            // Same rule as getTgtDataServerConnection for the source side.
            if (pSrcConnectionRequested) {
                throw e;
            } else {
                srcConnFailureException = new OdiAgentException(AgentExceptionKey.ODI_AGENT_DATA_SERVER_CONN_FAILED, e,
                        srcDataServer.getConName());
                AgentLogger.log(Level.INFO, srcConnFailureException);
            }
        }
        return srcDataServerConnection;
    }

    /**
     * Called from execute's finally block for non-container tasks, handing each opened connection
     * back with its own transaction id as a non-scripting return.
     */
    private void returnDataServerConnections() {
        if (mCollectDwgConnectConnection != null) {
            getDataServerConnProvider().returnDwgConnectConnection(mCollectDwgConnectConnection,
                    sessTaskNode.getColConnectId(), false);
        }
        if (mDefaultDwgConnectConnection != null) {
            getDataServerConnProvider().returnDwgConnectConnection(mDefaultDwgConnectConnection,
                    sessTaskNode.getDefConnectId(), false);
        }
    }


    /**
     * True if source technology is a JDBC, JMS or Java connector technology. False otherwise.
     *
     * @return True if source technology is a JDBC, JMS or Java connector technology. False otherwise.
     */
    protected boolean srcIsJDBCDriver() throws SQLException, Exception {
        if (mSrcIsJDBCDriver == null) {
            // Starts as false, so a task with no resolvable technology is treated as non-JDBC and
            // the answer is cached.
            mSrcIsJDBCDriver = Boolean.FALSE;
            SnpTechno sourceTechno = null;
            // Retrieve the source data server physical technology
            if (getSrcDataServer() != null) {
                sourceTechno = (SnpTechno) getSrcDataServer().getLinkConnectTechno().getInstance();
            } else if (snpSessTask.getColTechIntName() != null) {
                sourceTechno = getTechnoFromTechnoCode(sessTaskNode.getColTechIntName());
            }
            if (sourceTechno != null) {
                // JMS and Java connector technologies count as JDBC here because they too are
                // reached through a connection.
                if (sourceTechno.isJDBCTechno() || sourceTechno.isJMSTechno() || sourceTechno.isJavaConnectorTechno()) {
                    mSrcIsJDBCDriver = Boolean.TRUE;
                }
            }
        }
        return mSrcIsJDBCDriver.booleanValue();
    }

    /**
     * Same cached logic as srcIsJDBCDriver, for the target side.
     */
    protected boolean tgtIsJDBCDriver() throws SQLException, Exception {
        if (mTgtIsJDBCDriver == null) {
            mTgtIsJDBCDriver = Boolean.FALSE;
            SnpTechno tgtTechno = null;
            if (getTargetDataServer() != null) {
                tgtTechno = (SnpTechno) getTargetDataServer().getLinkConnectTechno().getInstance();
            } else if (snpSessTask.getDefTechIntName() != null) {
                tgtTechno = getTechnoFromTechnoCode(sessTaskNode.getDefTechIntName());
            }
            if (tgtTechno != null) {
                if (tgtTechno.isJDBCTechno() || tgtTechno.isJMSTechno() || tgtTechno.isJavaConnectorTechno()) {
                    mTgtIsJDBCDriver = Boolean.TRUE;
                }
            }
        }
        return mTgtIsJDBCDriver.booleanValue();
    }

    protected SnpTechno getTechnoFromTechnoCode(String techNoCode) throws SQLException, Exception {
        SnpTechno techno = null;
        // Queries the repository for technologies whose internal name equals the code and returns
        // the first match, or null when there is none.
        Vector<?> technoLst = SnpTechno.getObjectLst(new SnpsParam[] {
                new SnpsParam(techNoCode, java.sql.Types.VARCHAR, "TECH_INT_NAME") }, getRepositoryConnection(),
                getSecurityConnection(), getSecurityToken(), "TECH_INT_NAME=:TECH_INT_NAME");
        if (technoLst.size() > 0) {
            techno = (SnpTechno) technoLst.get(0);
        }
        return techno;
    }

    protected String getLogId() {
        // Built once; for example session 42, step Load and task id 5.3 give "[session=42]
        // [step=Load] [task=5.3]".
        if (m_LogId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("[session=").append(getSessStep().getSessNo().getLongValue());
            sb.append("] [step=").append(getSessStep().getStepName());
            sb.append("] [task=").append(getId()).append("]");
            m_LogId = sb.toString();
        }
        return m_LogId;
    }

    private OdiAgentException getSourceTaskErrorAgentException(Throwable pexcept, String connName) {
        String emptyValue = SnpResObject.getString(EMPTY_VALUE_KEY);
        // Blank task or connection names are replaced by the resource text for an empty value, so
        // the message always has something in both slots.
        OdiAgentException agentExcept = new OdiAgentException(AgentExceptionKey.TASK_SOURCE_ERROR, pexcept,
                SnpsStringTools.replaceBlank(this.sessTaskNode.getName(), emptyValue),
                SnpsStringTools.replaceBlank(connName, emptyValue));
        return agentExcept;
    }

    private OdiAgentException getTargetTaskErrorAgentException(Throwable pexcept, String connName) {
        String emptyValue = SnpResObject.getString(EMPTY_VALUE_KEY);
        OdiAgentException agentExcept = new OdiAgentException(AgentExceptionKey.TASK_TARGET_ERROR, pexcept,
                SnpsStringTools.replaceBlank(this.sessTaskNode.getName(), emptyValue),
                SnpsStringTools.replaceBlank(connName, emptyValue));
        return agentExcept;
    }

    protected boolean shouldTgtCmdBeCommitted() {
        String defIndCommit = sessTaskNode.getDefIndCommit();
        // Commit flag "1" or "2" means the command must be committed, which makes the connection
        // needed even for an empty command; null or any other value means false.
        return ("1".equals(defIndCommit) || "2".equals(defIndCommit));
    }

    protected boolean shouldSrcCmdBeCommitted() {
        String colIndCommit = sessTaskNode.getColIndCommit();
        return ("1".equals(colIndCommit) || "2".equals(colIndCommit));
    }

    @Override
    public DwgConnectConnection getTgtConnection() {
        // Null until a target connection has been opened for this task.
        return mDefaultDwgConnectConnection;
    }
}
