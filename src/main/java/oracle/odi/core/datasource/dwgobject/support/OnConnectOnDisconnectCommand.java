/*
 * Runs the SQL command set on a data server connection for either its on-connect or its
 * on-disconnect phase. The constructor reads the settings for one phase from an SnpConnect.
 * Callers then supply the session, task, variables, interpreter and current transaction before
 * calling executeConnectionPreparationCommand. That method runs the command only when the current
 * transaction label is in the apply list, and it resolves the command text one of two ways. With a
 * session it interprets, binds session variables and interprets again, logging the task. Without a
 * session it binds the given variables, or global variable defaults read from the work repository.
 * It may turn off autocommit, executes and optionally commits, then reports failures as
 * OnConnectCommandException or OnDisconnectCommandException unless errors are ignored.
 */
package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.query.VariableValueGetter;
import oracle.odi.query.VariableValueImpl;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.interpreter.SessionTaskCodeInterpreter;

/**
 * Holds one phase's command settings plus the runtime context the caller sets before execution;
 * the fields are mutated without synchronization, so an instance serves one execution at a time.
 */
public class OnConnectOnDisconnectCommand
{
	/**
	 * initCommand tests only for ON_CONNECT, so any preparationPhase value other than 0 is handled
	 * as the disconnect phase.
	 */
	public static final int ON_CONNECT   = 0;
	public static final int ON_DISCONNECT   = 1;
	public static final String ON_DISCONNECT_TASK_TYPE = "D";
	public static final String ON_CONNECT_TASK_TYPE = "O";
	public static final String ON_DISCONNECT_STEP_TYPE = "OD";
	public static final String ON_CONNECT_STEP_TYPE = "OC";
	/**
	 * Indicator flags count as true only on an exact "1" match; null or any other value yields
	 * false.
	 */
	private static final String IND_IGNORE_ERROR_TRUE   = "1";
	private static final String IND_COMMIT_TRUE   = "1";
    /**
     * Session and global variable names carry this prefix, so a global variable X is known as "#X"
     * or "#GLOBAL.X".
     */
    private static String SESSVAR_KEYWORD = "#";
    private static String GLOBAL_VAR_PREFIX = SESSVAR_KEYWORD + "GLOBAL.";
    /**
     * Return code written to the task log when the failure is not an SQLException and so has no
     * vendor error code.
     */
    public static final String NON_SQL_ERRCODE ="7000";
    public static final String TASK_SUCC_CODE ="0";

	private String	commandTxt;
	private boolean	ignoreError;
	private boolean	isCommit;
	private String logLevel;
    /**
     * Transaction labels the command applies to, compared case-insensitively with
     * getApplicableTransactionLabel in shouldExecute; null means the command never runs.
     */
    private String[] applyOnTransaction;
    private ISessionContext curSession;
    private ISessionTaskContext curSessTask;
    private int preparationPhase;
    private String connectionName;
    /**
     * Raw transaction name of the connection, turned into a label by
     * getApplicableTransactionLabel; when a session is present a null value maps to "AUTOCOMMIT".
     */
    private String curConnectionTransaction;
    private SnpSessTask onConnectDisconnectSessTask;
    private OdiInstance mOdiInstance;
    /**
     * Variables used only on the no-session path; when null, global variable defaults are loaded
     * instead.
     */
    private SnpsSortedVector<SnpsStringPair> sortedVariables;
    /**
     * Work repository times in milliseconds; their difference gives the logged task duration.
     */
    private long timeStart;
    private long timeEnd;
    /**
     * When null, codeInterpretation builds its own SnpCodeInterpretor from curSessTask and
     * curSession.
     */
    private SessionTaskCodeInterpreter codeInterpretor;

	/**
	 * The phase must be known before initCommand because it picks which set of SnpConnect getters
	 * is read.
	 */
	public OnConnectOnDisconnectCommand(int preparationPhase, SnpConnect pConnect, OdiInstance pOdiInstance)
	{
        this.preparationPhase = preparationPhase;
        this.mOdiInstance = pOdiInstance;
        initCommand(pConnect);
	}

	/**
	 * Copies the command, apply list, commit flag, ignore-error flag and log level for the chosen
	 * phase; the connection name is read for both phases.
	 */
	private void initCommand(SnpConnect pConnect)
	{
        if (preparationPhase == ON_CONNECT)
        {
            commandTxt  = pConnect.getOnConCmd();
            applyOnTransaction = pConnect.getOnConApplyCondList();
            setCommit(pConnect.getOnConIndCommit());
            setIgnoreError(pConnect.getOnConIndErr());
            logLevel = pConnect.getOnConLogLevel();
        }
        else //OnDisconnect command
        {
            commandTxt    = pConnect.getOnDcnCmd();
            applyOnTransaction = pConnect.getOnDcnApplyCondList();
            setCommit(pConnect.getOnDcnIndCommit());
            setIgnoreError(pConnect.getOnDcnIndErr());
            logLevel = pConnect.getOnDcnLogLevel();
        }
        connectionName   = pConnect.getConName();
	}

    public ISessionTaskContext getSessTask() {
        return curSessTask;
    }

    public void setSessTask(ISessionTaskContext sessTask) {
        this.curSessTask = sessTask;
    }

    public ISessionContext getSession() {
        return curSession;
    }

    public void setSession(ISessionContext session) {
        this.curSession = session;
    }

   	public String getCommandTxt()
	{
		return commandTxt;
	}

	public boolean isIgnoreError()
	{
		return ignoreError;
	}

	private void setIgnoreError(String ignoreError)
	{
		this.ignoreError = IND_IGNORE_ERROR_TRUE.equals(ignoreError);
	}

	public boolean isCommit()
	{
		return isCommit;
	}

	private void setCommit(String isCommit)
	{
		this.isCommit = IND_COMMIT_TRUE.equals(isCommit);
	}

	public String getLogLevel()
	{
		return logLevel;
	}

	public String[] getApplyOnTransaction()
	{
		return applyOnTransaction;
	}

    public void setVariables(SnpsSortedVector<SnpsStringPair> sortedVariables) {
        this.sortedVariables = sortedVariables;
    }

    public void setCodeInterpretor(SessionTaskCodeInterpreter pCodeInterpretor) {
        this.codeInterpretor = pCodeInterpretor;
    }

    /**
     * Starts the task log only when a session exists and shouldLog allows it; any failure,
     * including a missing task on onConnectDisconnectSessTask, is rethrown as SQLException so the
     * caller's error handling covers it.
     */
    private void createSessTaskLog() throws SQLException
    {
        if (curSession == null || !shouldLog())
        {
            return;
        }

        try
        {
            timeStart = curSession.getCurrentWorkRepTime();
            curSession.createConnectionPreparationTaskLog(this);
            onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskBeg(new Timestamp(timeStart));
        }
        catch (Exception ex)
        {
            throw new SQLException(ex);
        }
    }

    /**
     * Logs when the command's numeric level is at most the session level, e.g. "3" against session
     * level 5 logs while "6" does not; a null or non-numeric logLevel, or any exception reading
     * the session level, gives false.
     */
    private boolean shouldLog()
    {
        boolean result = false;
        try
        {
            result = Long.parseLong(logLevel) <= curSession.getLogLevel().getLongValue();
        }
        catch(Exception ex)
        {
           result = false;
        }
        return result;
    }

    public int getPreparationPhase() {
        return preparationPhase;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getCurConnectionTransaction() {
        return curConnectionTransaction;
    }

    public void setCurConnectionTransaction(String curConnectionTransaction) {
        this.curConnectionTransaction = curConnectionTransaction;
    }

    public SnpSessTask getOnConnectOnDisconnectSessTask() {
        return onConnectDisconnectSessTask;
    }

    public void setOnConnectOnDisconnectSessTask(SnpSessTask onConnectDisconnectSessTask) {
        this.onConnectDisconnectSessTask = onConnectDisconnectSessTask;
    }

    /**
     * Without a session the label is "NO_TX" unless the upper-cased transaction equals an entry of
     * SnpConnect.VALID_CONDS. With a session the text after the first "-" is trimmed and must
     * parse as an int, e.g. "Transaction - 3" gives "3". With no "-" the indexOf of -1 plus 1
     * keeps the whole string. A non-numeric result or a null transaction falls to "AUTOCOMMIT".
     */
    public String getApplicableTransactionLabel()
    {
        String txnId = "NO_TX";

        if (getSession() == null)
        {
            for (int i = 0; getCurConnectionTransaction() != null && i < SnpConnect.VALID_CONDS.length; i++)
            {
                if (SnpConnect.VALID_CONDS[i].equals(getCurConnectionTransaction().toUpperCase()))
                {
                    txnId = getCurConnectionTransaction().toUpperCase();
                }
            }
        }
        else
        {
            try
            {
                String id = getCurConnectionTransaction().substring(getCurConnectionTransaction().indexOf("-")+1).trim();
                Integer.parseInt(id);
                txnId = id.trim();
            }
            catch (Exception ex)
            {
                txnId = "AUTOCOMMIT";
            }
        }
        return txnId;
    }

    /**
     * Case-insensitive membership test of the current label in the apply list; a null or empty
     * list means no execution.
     */
    private boolean shouldExecute()
    {
        String txnId = getApplicableTransactionLabel();
        String[] txnArray = getApplyOnTransaction();

        for (int i = 0; txnArray != null && i < txnArray.length; i++)
        {
            if (txnId.equalsIgnoreCase(txnArray[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A null connection, an empty command or a non-matching transaction label returns without
     * doing anything or logging.
     */
    public void executeConnectionPreparationCommand(Connection con) throws SQLException
    {
        if(con == null)
        {
            return;
        }

        if (!SnpsStringTools.isEmpty(commandTxt) && shouldExecute())
        {
            Statement stmt = null;
            String commandToExecute = commandTxt;
            try
            {
                 //Create ODI Task Level Log
                 if (getSession() != null)
                 {
                     // The log is opened before interpretation, so timeStart and the logged
                     // duration include interpretation and binding time.
                     createSessTaskLog();

                    //interpret task code
                    commandToExecute = codeInterpretation(commandToExecute, 1);
                    if (onConnectDisconnectSessTask != null)
                    {
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setDefTxt(commandToExecute);
                    }
                    //substitute variable if any
                    SnpsSortedVector<SnpVarSess> varList =  getSession().getVarLst();
                    //Convert SnpVarSess list to SnpsStringPair list
                    commandToExecute = bindSessVar(commandToExecute, getSnpsStringPairFromSnpVarSess(varList));

                    //interpret task code
                    commandToExecute = codeInterpretation(commandToExecute, 3);
                 }
                 else
                 {
                     // Variables supplied through setVariables take precedence; global defaults
                     // are fetched only when none were set.
                     SnpsSortedVector<SnpsStringPair> varList = sortedVariables;
                     if(varList == null)
                     {
                        varList = getGlobalVariablesAsSnpsSortedVector();
                     }
                     commandToExecute = bindSessVar(commandToExecute, varList);
                 }

                //set autocommit if necessary
                 if (preparationPhase == OnConnectOnDisconnectCommand.ON_CONNECT
                     && !getApplicableTransactionLabel().equals("NO_TX")
                     && !getApplicableTransactionLabel().equals("AUTOCOMMIT"))
                {
                     DatabaseMetaData dbmd = con.getMetaData();
                     if (dbmd != null)
                     {
                        if (dbmd.supportsTransactions())
                        {
                            //autoCommit=false
                            con.setAutoCommit(false);
                        }
                    }
                }

                 stmt = con.createStatement();

                stmt.execute(commandToExecute);

                // Commit happens only when the connection is not in autocommit and the commit flag
                // is set; otherwise the work is left to the connection's own mode.
                if (!con.getAutoCommit() && isCommit())
                {
                      con.commit();
                }

                //Log Affected Rows if session is available
                if (curSession != null && onConnectDisconnectSessTask != null)
                {
                    // Walks every result of the statement following the JDBC rule that results end
                    // when getMoreResults is false and getUpdateCount is -1; update counts are
                    // summed, e.g. counts 2 then 3 give 5, while result sets report -1 and add
                    // nothing.
                    long rowsAffected = 0;
                    int rowCount = stmt.getUpdateCount();
                    boolean moreResults;
                    do
                    {
                        if (rowCount > -1)
                        {
                            rowsAffected += rowCount;
                        }
                        moreResults = stmt.getMoreResults();
                        rowCount = stmt.getUpdateCount();
                    } while (moreResults || rowCount != -1);

                    // The row count is logged only when positive, so a command that changes no
                    // rows leaves it unset.
                    if (rowsAffected > 0)
                    {
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setNbRow(new DbInt(rowsAffected, false));
                    }

                    // Duration is stored in whole seconds by integer division, e.g. 2500 ms gives
                    // 2; status "D" with return code "0" marks success.
                    timeEnd = curSession.getCurrentWorkRepTime();
                    onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskEnd(new Timestamp(timeEnd));
                    onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskDur(new DbInt((timeEnd - timeStart) / 1000, false));
                    onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskStatus("D");
                    onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskRc(TASK_SUCC_CODE);
                    onConnectDisconnectSessTask.getCurrentSessTaskLog().update();
                }
            }
            catch (Exception ex)
            {
                // The fully qualified task name, or null when no task exists, travels with the
                // exception.
                String fqTaskName = onConnectDisconnectSessTask != null ? onConnectDisconnectSessTask.getFQTaskName() : null;

                // The wrapper type follows the phase; both carry the connection name, transaction
                // label and original cause.
                OdiAgentException agentEx = preparationPhase == OnConnectOnDisconnectCommand.ON_CONNECT
                                            ? new OnConnectCommandException(connectionName, getApplicableTransactionLabel(), ex, fqTaskName)
                                            : new OnDisconnectCommandException(connectionName, getApplicableTransactionLabel(), ex, fqTaskName);
                // The wrapped exception's stack trace text becomes the task log message and, on
                // disconnect, the session message.
                StringWriter sw = new StringWriter();
                agentEx.printStackTrace(new PrintWriter(sw));

                // Log update failures are swallowed so the original execution error is what
                // decides the outcome.
                try
                {
                    if (getSession() != null && onConnectDisconnectSessTask != null)
                    {
                        timeEnd = curSession.getCurrentWorkRepTime();
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskEnd(new Timestamp(timeEnd));
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskDur(new DbInt((timeEnd - timeStart) / 1000, false));
                        // Status "M" marks an ignored error, "E" a failing one; the return code is
                        // the SQL vendor code or NON_SQL_ERRCODE.
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskStatus(isIgnoreError() ? "M" : "E");
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskMess(sw.toString());
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().setTaskRc(ex instanceof SQLException ? ((SQLException)ex).getErrorCode() +"" : NON_SQL_ERRCODE);
                        onConnectDisconnectSessTask.getCurrentSessTaskLog().update();
                    }
                }
                catch(Exception ex1)
                {
                    //do nothing
                }

                // When errors are ignored the exception is dropped here and the method returns
                // normally after logging.
                if (!isIgnoreError())
                {
                    // With no session there is nothing to mark, so the wrapped error is thrown at
                    // once.
                    if (curSession == null)
                    {
                        throw agentEx; //fail immediately
                    }

                    SnpSession curSnpSession = curSession.getSnpSession();
                    try
                    {
                        // A disconnect failure marks the session as errored unless it already is,
                        // which keeps an earlier error message; failure to update the session is
                        // ignored and the error is thrown anyway.
                        if (preparationPhase == OnConnectOnDisconnectCommand.ON_DISCONNECT
                            && !curSnpSession.getSessStatus().equals(SnpSession.STATUS_ERROR_CODE))
                        {
                            curSnpSession.setSessMess(sw.toString());
                            curSnpSession.setSessStatus(SnpSession.STATUS_ERROR_CODE);
                            curSnpSession.update();
                        }
                    }
                    catch (Exception ex1)
                    {
                    }
                    //throw the error
                    throw agentEx;
                }
            }
            finally
            {
                // The statement is closed on every path, and close errors are ignored so they
                // cannot hide an execution error.
                try
                {
                    if (stmt != null)
                        stmt.close();
                }
                catch (SQLException ex)
                {
                     //Do nothing
                }

            }
        }
    }

    /**
     * Substitutes the variables of the given list in an expression.
     * @param pText Expression containing variable names to substitute.
     * @param tmpvarlst Variable names and values to substitute.
     * @return The expression with the variables replaced by their values.
     */
    protected String bindSessVar(String pText, SnpsSortedVector<SnpsStringPair> tmpvarlst) throws Exception
    {
        // A null text is returned as is, and a null variable list leaves the text unchanged.
        // Entries are registered from last to first with null values bound as empty strings. A
        // name such as "#GLOBAL.X" is also registered under the short form "#X".
        if (pText == null)
            return pText;

        if (tmpvarlst != null)
        {
            SubstitutionHelper substitutionHelper = new SubstitutionHelper();
            for (int i = tmpvarlst.size() - 1; i >= 0; i--)
            {
                String varName = tmpvarlst.elementAt(i).getName();
                String varVal = (tmpvarlst.elementAt(i).getValue() != null ? tmpvarlst.elementAt(i).getValue() : "");
                VariableValueGetter var = new VariableValueGetter(new VariableValueImpl(varName, Types.VARCHAR, varVal));
                substitutionHelper.put(varName, var);
                if (varName.startsWith(GLOBAL_VAR_PREFIX))
                {
                    //add the short name
                    substitutionHelper.put(SESSVAR_KEYWORD + varName.substring(GLOBAL_VAR_PREFIX.length()), var);
                }
            }

            pText = substitutionHelper.getSubstitutedText(pText);
        }
        return pText;
    }

    /**
     * Converts session variables to "#"-prefixed name and value pairs, skipping any without a
     * value; a null list yields null, which bindSessVar treats as nothing to bind.
     */
    private SnpsSortedVector<SnpsStringPair> getSnpsStringPairFromSnpVarSess(Vector<SnpVarSess> tmpvarlst) throws Exception
    {
        if (tmpvarlst != null)
        {
            SnpsSortedVector<SnpsStringPair> sortedVector = new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());

            for(SnpVarSess snpVar: tmpvarlst)
            {
                if(!snpVar.isHaveValue() || snpVar.getValue() == null)
                {
                    continue;
                }

                String varName = SESSVAR_KEYWORD + snpVar.getVarName();
                String varVal = snpVar.getValue().toString();
                sortedVector.add(new SnpsStringPair(varName, varVal));
            }
            return sortedVector;
        }
        return null;
    }

    /**
     * Each global variable with a default is added twice, as "#NAME" and "#GLOBAL.NAME", so both
     * spellings resolve; variables without a default are skipped, and a null list from the
     * repository yields null.
     */
    private SnpsSortedVector<SnpsStringPair> getGlobalVariablesAsSnpsSortedVector() throws Exception
    {
        List<SnpVar> varLst = getGlobalVariablesAsSnpVar();

        if (varLst != null)
        {
            SnpsSortedVector<SnpsStringPair> sortedVector = new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());
            for(SnpVar snpVar: varLst)
            {
                String varValue = getVariableDefaultValue(snpVar);
                if(varValue == null)
                {
                    continue;
                }

                sortedVector.add(new SnpsStringPair(SESSVAR_KEYWORD + snpVar.getVarName(), varValue));
                sortedVector.add(new SnpsStringPair(GLOBAL_VAR_PREFIX + snpVar.getVarName(), varValue));
             }
            return sortedVector;
       }
        return null;
    }

    /**
     * The datatype code picks the getter: "N" reads getDefN unless it is flagged null, "A" reads
     * getDefV, "D" reads getDefDate, and any other code reads getDefT; null means no default.
     */
    private String getVariableDefaultValue(SnpVar snpVar) throws Exception
    {
         String varValue = null;
         if(snpVar.getVarDatatype().equals("N"))
         {
            if(!snpVar.getDefN().isIsNull())
            {
            varValue = snpVar.getDefN().toString();
            }
         }
        else if(snpVar.getVarDatatype().equals("A"))
         {
             if(snpVar.getDefV() != null)
            {
                varValue = snpVar.getDefV();
            }
         }
        else if(snpVar.getVarDatatype().equals("D"))
         {
            if(snpVar.getDefDate() != null)
            {
                 varValue = snpVar.getDefDate().toString();
            }
         }
          else
         {
             if(snpVar.getDefT() != null)
            {
                varValue = snpVar.getDefT().toString();
            }
        }
        return varValue;
    }

    /**
     * Reads variables whose VAR_TYPE is "G" inside a transaction on the work repository; no work
     * repository or any query failure yields null, so binding then leaves the text unchanged.
     */
    private List<SnpVar> getGlobalVariablesAsSnpVar() throws Exception
    {
        if (mOdiInstance.getWorkRepository() != null)
        {
            return (List<SnpVar>) new TransactionalDwgObjectTemplate(mOdiInstance, new DefaultTransactionDefinition())
                .execute(new IWorkRepositoryDwgObjectCallback()
                    {
                        @Override
                        public Object doAction(DwgSecurityManager pSecurityToken,
                                               DwgConnectConnection pMasterRepository,
                                               DwgConnectConnection pWorkRepository)
                        throws SQLWorkReposException, SQLMasterReposException
                        {
                            try
                            {
                                return SnpVar.getObjectLst(new SnpsParam[]{new SnpsParam("G", Types.VARCHAR, "TYPE")}, pWorkRepository, pMasterRepository, pSecurityToken,
                                                            "VAR_TYPE=:TYPE");
                            }
                            catch(Exception ex)
                            {
                                return null;
                            }
                        }
                    });

        }
        return null;
    }

    /**
     * Without a SessionTaskCodeInterpreter the method needs curSessTask and curSession to be set.
     * It builds an SnpReferenceInterne for the phase and takes an SnpCodeInterpretor keyed by the
     * hash of the session number. Phase 1 uses "<?" and "?>" tags and any other phase uses "<@"
     * and "@>". With an interpreter set, the call goes to it with the task's step, the task and
     * the phase, and its transformed code is returned.
     */
    public String codeInterpretation(String pCode, int pPhase) throws Exception
    {
        String code = null;
        if(codeInterpretor == null)
        {
          SnpReferenceInterne snpReference = null;
            snpReference = new SnpReferenceInterne(pPhase,
                                             curSessTask.getRepositoryConnection(),
                                             curSessTask.getSecurityConnection(),
                                             curSessTask.getSecurityToken());

            snpReference.setLegacyIdCompatible(curSessTask.getOdiInstance()
                                               .getMasterRepository().
                                               isLegacyIdCompatibleMode());

            SnpCodeInterpretor snpCodeInterpretor = SnpCodeInterpretor.
                getInstance(String.valueOf(curSession.getSessNo().hashCode()), snpReference,
                            SnpCodeInterpretor.ClasspathSource.NONE);

            if(pPhase == 1)
            {
                snpCodeInterpretor.setTagDebut("<?");
                snpCodeInterpretor.setTagFin("?>");
            }
            else
            {
                snpCodeInterpretor.setTagDebut("<@");
                snpCodeInterpretor.setTagFin("@>");
            }



            // The reference gets the task's contexts, logical schemas, data servers, session, step
            // and task before transform, so expressions in the command resolve against the current
            // task.
            snpReference.setSrcContextCode(curSessTask.getColContextCode());
            snpReference.setDestContextCode(curSessTask.getDefContextCode());
            snpReference.setDestLSchemaName(curSessTask.getDefLschemaName());
            snpReference.setSrcLSchemaName(curSessTask.getColLschemaName());
            snpReference.setSrcConnect(curSessTask.getSrcDataServer());
            snpReference.setDestConnect(curSessTask.getTargetDataServer());
            snpReference.setCurrentSession(curSession);
            snpReference.setCurrentStep(curSessTask.getSessStep());
            snpReference.setCurrentTask(curSessTask);
          snpReference.setTaskName3Internal(curSessTask.getTaskName3());
            code = snpCodeInterpretor.transform(pCode, curSessTask.getTaskName3());
        }
        else
        {
          SessionTaskCodeInterpreter.CIResult ciResult = codeInterpretor.codeInterpretation(curSessTask.getSessStep(), curSessTask, pCode, null, pPhase);
            code = ciResult.getTransformedCode();
        }
        return code;
    }
}
