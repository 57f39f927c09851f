/*
 * Writes audit data collected from an external execution engine into the work repository's log
 * tables: SNP_SESSION, SNP_STEP_LOG, SNP_SESS_TASK_LOG, SNP_SESS_STEP_LV and SNP_SESS_TASK_LS.
 * load(AuditSession) passes this loader to the session model's load, then updates or purges the
 * session row and commits. The step and task overloads each try an UPDATE first and INSERT only
 * when no row matched. They pass down a flag that skips the update once a parent row was newly
 * inserted. Every engine time is shifted by a millisecond offset fixed at construction, which
 * initReposTimeOffset can measure. The static verifySession and createSession ensure a SNP_SESSION
 * row exists for a scenario run.
 */
package oracle.odi.runtime.hadoop.audit.load;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessStepLv;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSessTaskLs;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.runtime.hadoop.audit.model.AuditObject;
import oracle.odi.runtime.hadoop.audit.model.AuditSession;
import oracle.odi.runtime.hadoop.audit.model.AuditSessionStep;
import oracle.odi.runtime.hadoop.audit.model.AuditSessionTask;

/**
 * Loads data being processed into the repository.
 * */
public class ReposAuditLoader {

    //ODI API provides a core entry point such that connections can be obtained etc.
    private OdiInstance m_OdiInstance;

    /**
     * Repository handle used to purge a session's logs and to obtain m_ReposConnection; it must be
     * non-null when the constructor runs.
     */
    private DwgConnectConnection m_WorkRepository;

    private long m_offsetReposOozieEngine = 0; //offset in ms added to engine times to get repository times

    /**
     * Shared connection behind every query built by the instance methods, so all writes of one
     * load call share its transaction unless it is in auto-commit.
     */
    SnpsConnection m_ReposConnection = null;

    private static Logger s_Logger = Logger.getLogger(ReposAuditLoader.class.getName());

    /**
     * Quoted SQL IN-list built by joining with the delimiter "', '" and wrapping in quotes, giving
     * 'D', 'E', 'M'. Both session updates refuse to touch a row whose SESS_STATUS is in this list.
     */
    private static final String SESS_COMPLETE_STATUS_LIST = "'" +
            SnpsStringTools.arrayToDelimitedString(new String[] {"D", "E", "M"}, "', '") + "'";

    /**
     * Same quoting pattern applied to the three session-stop error codes. updateSession skips a
     * row whose SESS_RC is one of them, and updateSpecialSession drops that guard.
     */
    private static final String SESS_STOPPED_RETURN_CODE_LIST= "'" +
            SnpsStringTools.arrayToDelimitedString(new String[] {
                    AgentExceptionKey.SESSION_STOP_NORMAL_ERROR.getStringErrorCode(),
                    AgentExceptionKey.SESSION_STOP_IMMEDIATE_ERROR.getStringErrorCode(),
                    AgentExceptionKey.SESSION_STOP_ABORT_ERROR.getStringErrorCode()},
                                                   "', '") + "'";

    /**
     * Select-list fragment reading the per-session totals from the derived table aliased ST.
     * COALESCE turns the nulls produced by the outer join into 0 for a session with no step logs.
     * It ends with a comma, so the next fragment must follow directly.
     */
    private static final String s_ProjectAggregatedStepLogCols=
            "COALESCE(ST.NB_INS,0), COALESCE(ST.NB_ROW,0), " +
                    "COALESCE(ST.NB_UPD,0)," +
                    "COALESCE(ST.NB_DEL,0), COALESCE(ST.NB_ERR,0), COALESCE(ST.NB_MRG,0),";

    /**
     * Derived table ST sums the six counters over all SNP_STEP_LOG rows, grouped by SESS_NO. The
     * session updates outer-join it with ST.SESS_NO(+)=S.SESS_NO, so a session without step rows
     * still yields one row with zero counts.
     */
    private static final String s_AggregateStepLog =
            "(SELECT SESS_NO, " +
                    "COALESCE(SUM(NB_INS),0) AS NB_INS, COALESCE(SUM(NB_ROW),0) AS NB_ROW, " +
                    "COALESCE(SUM(NB_UPD),0) AS NB_UPD, COALESCE(SUM(NB_DEL),0) AS NB_DEL, " +
                    "COALESCE(SUM(NB_ERR),0) AS NB_ERR, COALESCE(SUM(NB_MRG),0) AS NB_MRG" +
                    " FROM SNP_STEP_LOG GROUP BY SESS_NO)" +
                    " ST";

    /**
     * Derived table LAST_STEP picks the most recent step of :STEP_SESS_NO. It finds the latest
     * STEP_BEG, then the highest NNO among rows with that start. It returns that row's status,
     * return code (defaulting to '0') and error message. Example: steps (NNO 1, 10:00) and (NNO 2,
     * 10:05) give NNO 2. Both joins are outer, so a session without step logs still yields one row
     * of nulls; STEP_RC still reads '0' because of the COALESCE.
     */
    private static final String s_LastStepClause =
            "(SELECT SL.STEP_STATUS, COALESCE(SL.STEP_RC, '0') AS STEP_RC, SL.ERROR_MESSAGE" +
                    " FROM " +
                    " (SELECT MAX(ML.NNO) AS MAX_NNO FROM  " +
                    "  (SELECT MAX(STEP_BEG) AS MAX_STEP_BEG FROM SNP_STEP_LOG WHERE SESS_NO=:STEP_SESS_NO) DSL  " +
                    " LEFT OUTER JOIN SNP_STEP_LOG ML" +
                    " ON ML.SESS_NO=:STEP_SESS_NO AND ML.STEP_BEG=DSL.MAX_STEP_BEG" +
                    ") MAXL" +
                    " LEFT OUTER JOIN SNP_STEP_LOG SL" +
                    " ON SL.SESS_NO=:STEP_SESS_NO AND SL.NNO = MAXL.MAX_NNO" +
                    ") LAST_STEP";

    /**
     * ReposAuditLoader constructor.
     *
     * @param pOdiInstance ODI Instanace
     * @param pWorkRepository Work Repositoyr
     * @param pTimeOffset time offset
     * @throws Exception any invalid state
     */
    public ReposAuditLoader(OdiInstance pOdiInstance, DwgConnectConnection pWorkRepository, long pTimeOffset) throws Exception {
        m_OdiInstance = pOdiInstance;
        m_WorkRepository = pWorkRepository;
        // The connection is taken once here, so a later change of connection on the repository
        // object is not seen by this loader.
        m_ReposConnection = pWorkRepository.getConnectConnection();
        // Milliseconds added to engine times by getReposTimeStamp before they are written.
        m_offsetReposOozieEngine = pTimeOffset;
    }

    /**
     * Updates ODI repository
     * @param pSession Session
     * @throws Exception any exception
     */
    public void load(AuditSession pSession) throws Exception {
        String logSessionId = "AuditSession::" + pSession.toString();
        s_Logger.info("ReposAuditLoader.load(" + logSessionId + ")");
        s_Logger.info(pSession.dump(""));

        // A failure while the model loads steps and tasks is only logged. The session row is still
        // updated and committed, and steps written before the failure stay in place.
        try {
            pSession.load(this, false);
        } catch (Exception ex) {
            s_Logger.log(Level.WARNING, "load(AuditSession raised ", ex);
        }


        // A session whose status is "D" and that is not loggable has its logs purged instead of
        // updated. This path needs m_OdiInstance because getSession builds its template from it.
        if (m_OdiInstance != null
                && "D".equals(pSession.getStatusAsODI())
                && !pSession.isLoggable()) {
            deleteSession(pSession);
        }
        else {
            updateSession(pSession);
        }

        // Commits only when the connection is not in auto-commit. Otherwise every update and
        // insert made through m_ReposConnection during this call would stay in an open
        // transaction.
        if (!m_ReposConnection.getAutoCommit()) {
            m_ReposConnection.getdBConnection().commit();
        }

        s_Logger.info("End ReposAuditLoader.load(" + logSessionId + ")");
    }

    /**
     * Loads workflow execution data into log table.
     * @param pStep AuditSessionStep
     * @param pIsNewSession boolean
     * @throws SQLException if SQL exception
     * @throws SnpsQueryException if query exception
     */
    public void load(AuditSessionStep pStep, boolean pIsNewSession) throws SQLException,
            SnpsQueryException {

        // Session and scenario numbers are read from the step's parent session and are used to key
        // every row written for this step.
        long sess_no = pStep.getSession().getSessNo();
        long sb_no = pStep.getSession().getSBNo();

        s_Logger.info("load(AuditSessionStep) " + pStep.traceInfo()
                + " isNewSession=" + pIsNewSession);

        // A step with NNO -1 has no repository position. It is logged at FINE and skipped, and its
        // tasks are skipped with it because the step's own load is never called.
        if (pStep.getNNO() != -1) {
            // A non-loadable step writes nothing, and its tasks are not reached either.
            if (!pStep.isLoadable()) {
                return;
            }
            boolean isNewStepLog = false;
            // For a new session no step row can exist yet, so the short-circuit skips the update.
            // Otherwise the update runs first, and a false result (0 rows) triggers the insert.
            // Example: pIsNewSession=false and the update matches 0 rows, so the step is inserted,
            // isNewStepLog becomes true, and its tasks are inserted without trying updates.
            if (pIsNewSession || !updateStepLog(pStep, sess_no, sb_no)) {
                insertStepLog(pStep, sess_no, sb_no);
                isNewStepLog = true;
            }

            // Hands the loader back to the step with the combined flag, so children of a newly
            // inserted step go straight to insert.
            pStep.load(this, pIsNewSession || isNewStepLog);
        } else {
            s_Logger.fine("load(AuditSessionStep) Step "
                    + pStep.getName() + " not loaded because Step NNO is -1.");
        }
    }

    /**
     * Loads Session Task into log table.
     * @param pTask AuditSessionTask
     * @param pIsNewStepLog boolean
     * @throws SQLException if SQL exception
     * @throws SnpsQueryException if query exception
     */
    public void load(AuditSessionTask pTask, boolean pIsNewStepLog) throws SQLException,
            SnpsQueryException {
        // Session and scenario numbers come from the task itself, not from a step argument.
        long sess_no = pTask.getSessNo();
        long sb_no = pTask.getSBNo();
        boolean isNewTaskLog = false;
        // A non-loadable task writes nothing, including its variable and sequence values.
        if (!pTask.isLoadable()) {
            return;
        }
        // Same update-then-insert rule as for steps. When the parent step row is new, the update
        // is skipped and the task row is inserted directly.
        if (pIsNewStepLog || !updateTaskLog(pTask, sess_no)) {
            insertTaskLog(pTask, sess_no, sb_no);
            isNewTaskLog = true;
        }

        pTask.load(this, pIsNewStepLog || isNewTaskLog);

        // Variable and sequence values are written only when the session has tracking enabled.
        // Each of these loaders makes its own update-or-insert choice against its table.
        if (pTask.getSession().isTrackingEnabled()) {
            loadVariableData(pTask, sess_no, sb_no, pIsNewStepLog || isNewTaskLog);
            loadSequenceData(pTask, sess_no, sb_no, pIsNewStepLog || isNewTaskLog);
        }
    }

    /**
     * Purges through an SnpSession object fetched on a separate template connection rather than
     * m_ReposConnection. Errors from the purge are logged at SEVERE and swallowed, so load still
     * goes on to commit.
     */
    private void deleteSession(AuditSession pSession) throws SQLException, SnpsQueryException {
        s_Logger.info("deleteSession(AuditSession) " + pSession.toString() + ")");

        SnpSession session = getSession(pSession.getSessNo());
        try {
            session.purgeLog(m_WorkRepository);
        } catch (Exception e) {
            AgentLogger.logStackTrace(Level.SEVERE, e);
        }
    }

    /**
     * Obtains SnpSession by session number belonging to current logical schema
     * @param sessId Session Identifier
     * @return SnpSession
     */
    private SnpSession getSession(final long sessId) {

        // Runs the lookup inside a DwgObjectTemplate configured for auto-commit. The callback
        // receives the template's own security token and master and work connections.
        DwgObjectTemplate template = new DwgObjectTemplate(m_OdiInstance);
        template.setUseAutoCommit(true);
        return (SnpSession)
                template.execute(
                        new IWorkRepositoryDwgObjectCallback() {
                            public SnpSession doAction(DwgSecurityManager pSecurityToken,
                                                       DwgConnectConnection pMasterRepository,
                                                       DwgConnectConnection pWorkRepository)
                                    throws SQLWorkReposException, SQLMasterReposException {
                                try {
                                    // Identifies the session by SESS_NO bound as NUMERIC, and
                                    // casts the generic result to SnpSession.
                                    SnpSession sess = (SnpSession)
                                            SnpSession
                                                    .getObjectByIdent(new SnpsParam[] {
                                                                    new SnpsParam(
                                                                            new DbInt(sessId, false),
                                                                            Types.NUMERIC,
                                                                            "SESS_NO")},
                                                            pWorkRepository,
                                                    pMasterRepository,
                                                            pSecurityToken);

                                    return sess;
                                }
                                catch (SQLException e) {
                                    // Every failure is wrapped in SQLWorkReposException so it fits
                                    // the callback's declared exceptions. Non-SQL exceptions are
                                    // first wrapped in an SQLException.
                                    throw new SQLWorkReposException(e);
                                }
                                catch (Exception e) {
                                    throw new SQLWorkReposException(new SQLException(e));
                                }
                            }
                        }
                );
    }


    /**
     * Updates information from AuditSession passed in as parameter into schema SNP_SESSION.
     * @param pSession AuditSession
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception.
     */
    private void updateSession(AuditSession pSession) throws SQLException, SnpsQueryException {
        SnpsQuery updateQuery = null;
        int nrows = 0;
        s_Logger.info("updateSession(AuditSession) " + pSession.toString() + ") status is now " + pSession.getStatusAsODI());

        // Builds one row-value UPDATE: SET (columns) = (SELECT ...). The counters come from the
        // aggregated step logs, SESS_RC and ERROR_MESSAGE come from the last step, and the other
        // values come from bind parameters. The session's numbers are bound twice, as SESS_NO for
        // the outer WHERE and as STEP_SESS_NO for the subquery.
        try {
            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);
            // Decides which of EXECUTION_SUMMARY, EXT_URL and EXT_NAME are written, namely those
            // with non-null values. Column names and parameter names come from the same object, so
            // positions in the SET list and the SELECT list line up.
            ReposClobColums clobColumns = new ReposClobColums(pSession);
            // Apart from the key, the WHERE clause has two guards. The row must not already have a
            // status in the completed list, and SESS_RC must be null or not one of the stop codes.
            // A row failing either guard is left untouched and nrows stays 0.
            updateQuery.setSqlTxt("UPDATE SNP_SESSION " +
                    "SET  (SESS_STATUS, " +
                    "FIRST_DATE, SESS_BEG,   LAST_DATE, SESS_END, SESS_DUR,   " +
                    "NB_INS, NB_ROW, NB_UPD, NB_DEL, NB_ERR, NB_MRG, SESS_RC, ERROR_MESSAGE," +
                    clobColumns.getTgtClobNames() +
                    "   NB_RUN, NB_CHILD_RUN, NB_CHILD_OK, NB_CHILD_KO) = " +
                    "(SELECT :SESS_STATUS, :FIRST_DATE, :SESS_BEG,    :LAST_DATE, :SESS_END, :SESS_DUR," +
                    s_ProjectAggregatedStepLogCols +
                    "  LAST_STEP.STEP_RC, LAST_STEP.ERROR_MESSAGE," +
                    clobColumns.getClobParamNames() +
                    "     :NB_RUN, :NB_CHILD_RUN, :NB_CHILD_OK, :NB_CHILD_KO    FROM SNP_SESSION S," +
                    s_LastStepClause +
                    ","
                    + s_AggregateStepLog +
                    "    WHERE S.SESS_NO=:STEP_SESS_NO AND ST.SESS_NO(+)=S.SESS_NO) "
                    + "WHERE SESS_NO=:SESS_NO "
                    + "  AND SESS_STATUS NOT IN (" + SESS_COMPLETE_STATUS_LIST + ")"
                    + "   AND (SESS_RC IS NULL OR SESS_RC NOT IN (" + SESS_STOPPED_RETURN_CODE_LIST + "))");

            // Binds a value for each clob name that was placed in the SQL text above.
            clobColumns.addClobParams(updateQuery);
            updateQuery.addParam(new SnpsParam(pSession.getSessNo(), Types.BIGINT, "SESS_NO"));
            // STEP_SESS_NO feeds s_LastStepClause and the inner WHERE; SESS_NO selects the row
            // being updated.
            updateQuery.addParam(new SnpsParam(pSession.getSessNo(), Types.BIGINT, "STEP_SESS_NO"));

            updateQuery.addParam(new SnpsParam(pSession.getStatusAsODI(), Types.VARCHAR, "SESS_STATUS"));
            // FIRST_DATE and SESS_BEG both take the engine start time, and LAST_DATE takes the
            // retrieval time. All are shifted into repository time, and null stays null.
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getStartTime()), Types.TIMESTAMP, "FIRST_DATE"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getStartTime()), Types.TIMESTAMP, "SESS_BEG"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getRetrievalTime()), Types.TIMESTAMP, "LAST_DATE"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getEndTime()), Types.TIMESTAMP, "SESS_END"));
            updateQuery.addParam(new SnpsParam(pSession.getDuration(), Types.BIGINT, "SESS_DUR"));
            updateQuery.addParam(new SnpsParam(pSession.getRun(), Types.BIGINT, "NB_RUN"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildRun(), Types.BIGINT, "NB_CHILD_RUN"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildOk(), Types.BIGINT, "NB_CHILD_OK"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildKo(), Types.BIGINT, "NB_CHILD_KO"));

            // Counts only rows that passed the status and return-code guards, which decides below
            // whether the fallback update runs.
            nrows = updateQuery.executeUpdate();
        } finally {
            // Close errors are swallowed so they cannot hide the update's own result or exception.
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }

        // Retries without the stop-code guard when nothing matched and the status is "D" or "E".
        // Example: the row has a stop code in SESS_RC and a status outside the completed list, so
        // this update matches 0 rows and updateSpecialSession runs. A row already in the completed
        // list is still skipped there.
        if (nrows == 0 && ("D".equals(pSession.getStatusAsODI()) || "E".equals(pSession.getStatusAsODI()))) {
            // need to update without the stopped return code restriction
            updateSpecialSession(pSession);
        }

    }

    /**
     * Updates information from AuditSession passed in as parameter into schema SNP_SESSION,
     * without the stopped return code restriction applied by updateSession.
     * @param pSession AuditSession
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception.
     */
    private void updateSpecialSession(AuditSession pSession) throws SQLException, SnpsQueryException {
        SnpsQuery updateQuery = null;
        s_Logger.info("updateSpecialSession(AuditSession) " + pSession.toString() + ") status is now " + pSession.getStatusAsODI());

        try {
            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);
            ReposClobColums clobColumns = new ReposClobColums(pSession);
            // Differs from updateSession in two ways. SESS_RC keeps the stored value when it is
            // non-null and otherwise takes the last step's code. ERROR_MESSAGE appends the last
            // step's message to the stored one. Only the completed-status guard remains. NB_RUN
            // sits in another place in the column list, but its value is in the matching position.
            updateQuery.setSqlTxt("UPDATE SNP_SESSION " +
                    "SET (SESS_STATUS, FIRST_DATE, SESS_BEG, LAST_DATE, SESS_END, SESS_DUR, " +
                    "NB_INS, NB_ROW, NB_UPD, NB_DEL, NB_ERR, NB_MRG, NB_RUN, SESS_RC, ERROR_MESSAGE," +
                    clobColumns.getTgtClobNames() +
                    " NB_CHILD_RUN, NB_CHILD_OK, NB_CHILD_KO)= "
                    + "(SELECT :SESS_STATUS, :FIRST_DATE, :SESS_BEG, :LAST_DATE, :SESS_END, :SESS_DUR,"
                    + s_ProjectAggregatedStepLogCols
                    + "   :NB_RUN, COALESCE(S.SESS_RC, LAST_STEP.STEP_RC), S.ERROR_MESSAGE || LAST_STEP.ERROR_MESSAGE,"
                    + clobColumns.getClobParamNames()
                    + "   :NB_CHILD_RUN, :NB_CHILD_OK, :NB_CHILD_KO"
                    + "   FROM SNP_SESSION S, "
                    + s_LastStepClause
                    + ","
                    + s_AggregateStepLog
                    + "   WHERE S.SESS_NO=:STEP_SESS_NO AND ST.SESS_NO(+)=S.SESS_NO)"
                    + "  WHERE SESS_NO=:SESS_NO   AND SESS_STATUS NOT IN (" + SESS_COMPLETE_STATUS_LIST + ")");

            // Binds a value for each clob name chosen by this object, matching the names it placed
            // in the SQL text.
            clobColumns.addClobParams(updateQuery);
            updateQuery.addParam(new SnpsParam(pSession.getSessNo(), Types.BIGINT, "SESS_NO"));
            updateQuery.addParam(new SnpsParam(pSession.getSessNo(), Types.BIGINT, "STEP_SESS_NO"));

            updateQuery.addParam(new SnpsParam(pSession.getStatusAsODI(), Types.VARCHAR, "SESS_STATUS"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getStartTime()), Types.TIMESTAMP, "FIRST_DATE"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getStartTime()), Types.TIMESTAMP, "SESS_BEG"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getRetrievalTime()), Types.TIMESTAMP, "LAST_DATE"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pSession.getEndTime()), Types.TIMESTAMP, "SESS_END"));
            updateQuery.addParam(new SnpsParam(pSession.getDuration(), Types.BIGINT, "SESS_DUR"));
            updateQuery.addParam(new SnpsParam(pSession.getRun(), Types.BIGINT, "NB_RUN"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildRun(), Types.BIGINT, "NB_CHILD_RUN"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildOk(), Types.BIGINT, "NB_CHILD_OK"));
            updateQuery.addParam(new SnpsParam(pSession.getNBChildKo(), Types.BIGINT, "NB_CHILD_KO"));

            // The row count is not checked. If the row is already complete, nothing changes and no
            // error is raised.
            updateQuery.executeUpdate();

        }  finally {
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }

    }

    /**
     * Updates information from AuditSessionStep passed in as parameter into schema
     * SNP_STEP_LOG.
     * @param pStep AuditSessionStep
     * @param pSessNo session number
     * @param pSBNo  scenario number
     * @return true if the step log entry was updated in the repository
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception.
     */
    private boolean updateStepLog(AuditSessionStep pStep, long pSessNo, long pSBNo)
            throws SQLException, SnpsQueryException {
        SnpsQuery updateQuery = null;

        try {
            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);

            // Rows are matched on SESS_NO, SB_NO, NNO and NB_RUN. A new run of the same step has a
            // different NB_RUN, matches nothing, and leads the caller to insert a fresh row. Every
            // value written is the step's aggregated figure.
            updateQuery.setSqlTxt("UPDATE SNP_STEP_LOG " +
                    "SET STEP_STATUS=:STEP_STATUS, STEP_BEG=:STEP_BEG, STEP_END=:STEP_END, " +
                    "LAST_UPDATED=:LAST_UPDATED, STEP_DUR=:STEP_DUR, " +
                    "NB_INS=:NB_INS, NB_ROW=:NB_ROW, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, " +
                    "NB_MRG=:NB_MRG, NB_UPD=:NB_UPD, " +
                    "ERROR_MESSAGE=:ERROR_MESSAGE, EXECUTION_SUMMARY=:EXEC_SUMMARY, " +
                    "STEP_RC=:STEP_RC " +
                    "WHERE SESS_NO=:SESS_NO AND SB_NO=:SB_NO AND NNO=:NNO AND NB_RUN=:NB_RUN");

            // The four key values must be the same ones insertStepLog writes, or a later update
            // would never find the inserted row.
            updateQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            updateQuery.addParam(new SnpsParam(pSBNo, Types.BIGINT, "SB_NO"));
            updateQuery.addParam(new SnpsParam(pStep.getNNO(), Types.BIGINT, "NNO"));
            updateQuery.addParam(new SnpsParam(pStep.getNbRun(), Types.BIGINT, "NB_RUN"));

            updateQuery.addParam(new SnpsParam(pStep.getName(), Types.VARCHAR, "STEP_NAME"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedStatusAsODI(), Types.VARCHAR, "STEP_STATUS"));
            // The update writes the aggregated start time into STEP_BEG, whereas insertStepLog
            // uses the step's own start time.
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getAggregatedStart()), Types.TIMESTAMP, "STEP_BEG"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getAggregatedEnd()), Types.TIMESTAMP, "STEP_END"));
            // LAST_UPDATED is the session's retrieval time, so every row written in one load gets
            // the same stamp.
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getSession().getRetrievalTime()), Types.TIMESTAMP, "LAST_UPDATED"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedDuration(), Types.BIGINT, "STEP_DUR"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedErrorCode(), Types.VARCHAR, "STEP_RC"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedErrorMessage(), Types.CLOB, "ERROR_MESSAGE"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedSummary(), Types.CLOB, "EXEC_SUMMARY"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbIns(), Types.BIGINT, "NB_INS"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbRow(), Types.BIGINT, "NB_ROW"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbDel(), Types.BIGINT, "NB_DEL"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbErr(), Types.BIGINT, "NB_ERR"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbMrg(), Types.BIGINT, "NB_MRG"));
            updateQuery.addParam(new SnpsParam(pStep.getAggregatedNbUpd(), Types.BIGINT, "NB_UPD"));

            int rows = updateQuery.executeUpdate();

            // A false return tells load(AuditSessionStep, boolean) to insert the row instead.
            if (rows <= 0) {
                return false;
            }

            return true;

        } finally {
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Inserts information from AuditSessionStep passed in as parameter into schema
     * SNP_STEP_LOG.
     * @param pStep Session step
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception
     */
    private void insertStepLog(AuditSessionStep pStep, long pSessNo, long pSBNo)
            throws SQLException, SnpsQueryException {

        SnpsQuery insertQuery = null;
        s_Logger.info("insertStepLog(AuditSessionStep) insert StepLog " + pStep.traceInfo());

        try {

            insertQuery = new SnpsQuery();
            insertQuery.setDbConnection(m_ReposConnection);

            // Only step text columns with non-null values are listed: ERROR_MESSAGE,
            // EXECUTION_SUMMARY or EXT_URL. Null ones are left out of both the column list and the
            // SELECT list.
            ReposClobColums clobColumns = new ReposClobColums(pStep);
            // INSERT ... SELECT with COUNT(LOGS.SESS_NO)+1 numbers the step by how many step rows
            // the session already has. An aggregate without GROUP BY always returns exactly one
            // row, so the insert also works for the first step. Example: 3 existing rows give
            // EXECUTION_ORDER 4, and none gives 1.
            insertQuery.setSqlTxt("INSERT INTO SNP_STEP_LOG " +
                    "(SESS_NO, SB_NO, STEP_BEG, STEP_END, LAST_UPDATED, " +
                    "NNO, NB_RUN,  STEP_RC, GLOBAL_ID, IS_CLEANED_UP," +
                    clobColumns.getTgtClobNames() +
                    " STEP_STATUS, EXECUTION_ORDER, STEP_DUR, NB_INS, " +
                    " NB_ROW, NB_UPD, NB_DEL, NB_ERR, NB_MRG, EXT_ID, IND_VALUE_TRACK) " +
                    "SELECT :SESS_NO, :SB_NO, :STEP_BEG, :STEP_END, :LAST_UPDATED, :NNO, :NB_RUN, " +
                    ":STEP_RC, :GLOB_ID, :IS_CLEAN," +
                    clobColumns.getClobParamNames() +
                    " :STEP_STATUS, COUNT(LOGS.SESS_NO)+1, :STEP_DUR, :NB_INS, "
                    + " :NB_ROW, :NB_UPD, :NB_DEL,:NB_ERR, :NB_MRG, :EXT_ID,:IND_VALUE_TRACK " +
                    "FROM SNP_STEP_LOG LOGS WHERE LOGS.SESS_NO=:STEP_SESS_NO");

            clobColumns.addClobParams(insertQuery);
            insertQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            insertQuery.addParam(new SnpsParam(pSBNo, Types.BIGINT, "SB_NO"));
            insertQuery.addParam(new SnpsParam(pStep.getNNO(), Types.BIGINT, "NNO"));
            insertQuery.addParam(new SnpsParam(pStep.getNbRun(), Types.BIGINT, "NB_RUN"));

            insertQuery.addParam(new SnpsParam(pStep.getAggregatedStatusAsODI(), Types.VARCHAR, "STEP_STATUS"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getStartTime()), Types.TIMESTAMP, "STEP_BEG"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getAggregatedEnd()), Types.TIMESTAMP, "STEP_END"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pStep.getSession().getRetrievalTime()), Types.TIMESTAMP, "LAST_UPDATED"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedDuration(), Types.BIGINT, "STEP_DUR"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedErrorCode(), Types.VARCHAR, "STEP_RC"));
            // Each inserted row gets a freshly generated random UUID as its GLOBAL_ID.
            insertQuery.addParam(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOB_ID"));
            // STEP_SESS_NO restricts the COUNT to this session's rows, which drives
            // EXECUTION_ORDER.
            insertQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "STEP_SESS_NO"));
            // New step rows are always marked with IS_CLEANED_UP "1".
            insertQuery.addParam(new SnpsParam("1", Types.VARCHAR, "IS_CLEAN"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbIns(), Types.BIGINT, "NB_INS"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbRow(), Types.BIGINT, "NB_ROW"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbUpd(), Types.BIGINT, "NB_UPD"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbDel(), Types.BIGINT, "NB_DEL"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbErr(), Types.BIGINT, "NB_ERR"));
            insertQuery.addParam(new SnpsParam(pStep.getExternalId(), Types.VARCHAR, "EXT_ID"));
            insertQuery.addParam(new SnpsParam(pStep.getAggregatedNbMrg(), Types.BIGINT, "NB_MRG"));
            // A char '1' or '0' taken from the session's tracking flag is bound as VARCHAR;
            // insertTaskLog sets the same indicator.
            insertQuery.addParam(new SnpsParam(pStep.getSession().isTrackingEnabled() ? '1' : '0', Types.VARCHAR,
                                               "IND_VALUE_TRACK"));


            insertQuery.executeUpdate();

        } finally {
            try {
                if (insertQuery != null) {
                    insertQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Updates information from AuditSessionTask passed in as parameter into repository.
     * @param pTask Session task
     * @param pSessNo Session number
     * @return true if the task log entry was updated in the repository
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception.
     */
    private boolean updateTaskLog(AuditSessionTask pTask, long pSessNo)
            throws SQLException, SnpsQueryException {
        SnpsQuery updateQuery = null;
        s_Logger.info("updateTaskLog(AuditSessionTask) " + pTask.traceInfo()
                + " status is now " + pTask.getStatusAsODI());

        try {
            // When a repository task log object is attached, TASK_NAME3, COL_CONN_NAME and
            // DEF_CONN_NAME are added to the SET list. setTaskLogParams binds them further down.
            String extraCols = "";
            if (pTask.getOdiTaskLog() != null) {
                extraCols=",TASK_NAME3=:TASK_NAME3, COL_CONN_NAME=:COL_CONN_NAME," +
                        "DEF_CONN_NAME=:DEF_CONN_NAME";
            }

            // Rows are matched on SESS_NO, NNO, NB_RUN and SCEN_TASK_NO. Unlike the step update,
            // SB_NO is not part of the key.
            String updateStr =
                    "UPDATE SNP_SESS_TASK_LOG "
                    + "SET TASK_STATUS=:TASK_STATUS "
                    + ", TASK_RC=:TASK_RC "
                    + ", ERROR_MESSAGE=:ERROR_MESSAGE "
                    + ", EXECUTION_SUMMARY=:EXEC_SUMMARY" + extraCols
                    + " , EXT_URL=:EXT_URL "
                    + ", EXT_ID=:EXT_ID "
                    + ", NB_ROW=:NB_ROW , NB_INS=:NB_INS "
                    + ", NB_DEL=:NB_DEL , NB_ERR=:NB_ERR "
                    + ", NB_MRG=:NB_MRG , NB_UPD=:NB_UPD "
                    + ", COL_TXT=:COLTXT , DEF_TXT=:DEFTXT "
                    + ", PROGRESS=:PROGRESS "
                    + ", TASK_BEG=:TASK_BEG "
                    + ", TASK_END=:TASK_END "
                    + ", TASK_DUR=:TASK_DUR "
                    + ", IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD "
                    + ", LAST_UPDATED=:LAST_UPDATED "
                    + "WHERE SESS_NO=:SESS_NO "
                    + "AND NNO=:NNO "
                    + "AND NB_RUN=:NB_RUN "
                    + "AND SCEN_TASK_NO=:SCEN_TASK_NO";

            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);
            updateQuery.setSqlTxt(updateStr);
            updateQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            updateQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedStatusAsODI(), Types.VARCHAR, "TASK_STATUS"));
            updateQuery.addParam(new SnpsParam(pTask.getColTxt(), Types.CLOB, "COLTXT"));
            updateQuery.addParam(new SnpsParam(pTask.getDefTxt(), Types.CLOB, "DEFTXT"));
            // TASK_BEG takes the task's own start time, while TASK_END and TASK_DUR use aggregated
            // values.
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getStartTime()), Types.TIMESTAMP, "TASK_BEG"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getAggregatedEndTime()), Types.TIMESTAMP, "TASK_END"));
            updateQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getSession().getRetrievalTime()), Types.TIMESTAMP, "LAST_UPDATED"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedDuration(), Types.BIGINT, "TASK_DUR"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedErrorCode(), Types.VARCHAR, "TASK_RC"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedErrorMessage(), Types.CLOB, "ERROR_MESSAGE"));
            updateQuery.addParam(new SnpsParam(pTask.getExecutionSummary(), Types.CLOB, "EXEC_SUMMARY"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbIns(), Types.BIGINT, "NB_INS"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbRow(), Types.BIGINT, "NB_ROW"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbDel(), Types.BIGINT, "NB_DEL"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbErr(), Types.BIGINT, "NB_ERR"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbMrg(), Types.BIGINT, "NB_MRG"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedNbUpd(), Types.BIGINT, "NB_UPD"));
            updateQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            updateQuery.addParam(new SnpsParam(pTask.getScenTaskNo(), Types.BIGINT, "SCEN_TASK_NO"));
            // The update writes the aggregated tracking URL and external id, while insertTaskLog
            // writes the task's own getTrackingURL and getExternalId values.
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedTrackingURL(), Types.CLOB, "EXT_URL"));
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedExternalId(), Types.VARCHAR, "EXT_ID"));
            // Progress is bound as FLOAT, unlike the BIGINT counters.
            updateQuery.addParam(new SnpsParam(pTask.getAggregatedProgress(), Types.FLOAT, "PROGRESS"));
            updateQuery.addParam(new SnpsParam("0", Types.VARCHAR, "IND_LOG_FINAL_CMD"));

            if (pTask.getOdiTaskLog() != null) {
                setTaskLogParams(pTask.getOdiTaskLog(),updateQuery);
            }

            int rows = updateQuery.executeUpdate();

            // A false return tells load(AuditSessionTask, boolean) to insert the row instead.
            if (rows <= 0) {
                return false;
            }

            return true;

        } finally {
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Inserts information from AuditSessionTask passed in as parameter into schema
     * SNP_SESS_TASK_LOG.
     * @param pTask Session task
     * @param pSessNo Session number
     * @param pSBNo  scenario number
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception
     */
    private void insertTaskLog(AuditSessionTask pTask, long pSessNo, long pSBNo)
            throws SQLException, SnpsQueryException {

        SnpsQuery insertQuery = null;
        s_Logger.info("insertTaskLog(AuditSessionTask) " + pTask.traceInfo()
                + " status is now " + pTask.getStatusAsODI());

        try {
            String extraCols = "";
            String extraParams = "";

            // The extra columns and their parameters are inserted at the same point of the two
            // lists. VALUES is positional, so both strings must keep the same order.
            if (pTask.getOdiTaskLog() != null) {
                extraCols = "TASK_NAME3, COL_CONN_NAME, DEF_CONN_NAME,";
                extraParams = ":TASK_NAME3, :COL_CONN_NAME, :DEF_CONN_NAME,";
            }

            // A plain INSERT with no existence check. A second call for the same task run adds
            // another row unless the table forbids it, which is why callers use it only after a
            // failed update or under a new parent row.
            String insertStr = "INSERT INTO SNP_SESS_TASK_LOG "
                    + "(SESS_NO, SB_NO, TASK_BEG, TASK_END, LAST_UPDATED, "
                    + "NNO, NB_RUN, ERROR_MESSAGE, TASK_RC, GLOBAL_ID, "
                    + "TASK_STATUS, SCEN_TASK_NO,  COL_TXT, DEF_TXT, "
                    + "IND_VALUE_TRACK, IND_LOG_FINAL_CMD," + extraCols
                    + " NB_ROW, NB_INS, NB_ERR, NB_DEL, "
                    + "NB_UPD, NB_MRG, TASK_DUR, EXECUTION_SUMMARY, EXT_ID, EXT_URL, PROGRESS) "
                    + "VALUES (:SESS_NO, :SB_NO, :TASK_BEG, :TASK_END, :LAST_UPDATED, "
                    + ":NNO, :NB_RUN, :ERROR_MESSAGE, :TASK_RC, :GLOB_ID, "
                    + ":TASK_STATUS, :SCEN_TASK_NO,  :COL_TXT, :DEF_TXT, "
                    + ":IND_VALUE_TRACK, :IND_LOG_FINAL_CMD, " + extraParams
                    + " :NB_ROW, :NB_INS, :NB_ERR, :NB_DEL, "
                    + ":NB_UPD, :NB_MRG, :TASK_DUR, :EXEC_SUMMARY, :EXT_ID, :EXT_URL, :PROGRESS)";

            insertQuery = new SnpsQuery();
            insertQuery.setDbConnection(m_ReposConnection);
            insertQuery.setSqlTxt(insertStr);
            insertQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            insertQuery.addParam(new SnpsParam(pSBNo, Types.BIGINT, "SB_NO"));
            insertQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedStatusAsODI(), Types.VARCHAR, "TASK_STATUS"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getStartTime()), Types.TIMESTAMP, "TASK_BEG"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getAggregatedEndTime()), Types.TIMESTAMP, "TASK_END"));
            insertQuery.addParam(new SnpsParam(pTask.getColTxt(), Types.CLOB, "COL_TXT"));
            insertQuery.addParam(new SnpsParam(pTask.getDefTxt(), Types.CLOB, "DEF_TXT"));
            insertQuery.addParam(new SnpsParam(getReposTimeStamp(pTask.getSession().getRetrievalTime()), Types.TIMESTAMP, "LAST_UPDATED"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedDuration(), Types.BIGINT, "TASK_DUR"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedErrorCode(), Types.VARCHAR, "TASK_RC"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedErrorMessage(), Types.CLOB, "ERROR_MESSAGE"));
            insertQuery.addParam(new SnpsParam(pTask.getExecutionSummary(), Types.CLOB, "EXEC_SUMMARY"));
            // Each task row gets its own random UUID as GLOBAL_ID.
            insertQuery.addParam(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOB_ID"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbIns(), Types.BIGINT, "NB_INS"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbRow(), Types.BIGINT, "NB_ROW"));
            insertQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            insertQuery.addParam(new SnpsParam(pTask.getScenTaskNo(), Types.BIGINT, "SCEN_TASK_NO"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbErr(), Types.BIGINT, "NB_ERR"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbDel(), Types.BIGINT, "NB_DEL"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbUpd(), Types.BIGINT, "NB_UPD"));
            insertQuery.addParam(new SnpsParam(pTask.getExternalId(), Types.VARCHAR, "EXT_ID"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedNbMrg(), Types.BIGINT, "NB_MRG"));
            insertQuery.addParam(new SnpsParam(pTask.getTrackingURL(), Types.CLOB, "EXT_URL"));
            insertQuery.addParam(new SnpsParam(pTask.getAggregatedProgress(), Types.FLOAT, "PROGRESS"));
            insertQuery.addParam(new SnpsParam("0", Types.VARCHAR, "IND_LOG_FINAL_CMD"));
            // Records whether value tracking was on for the session, as '1' or '0'.
            insertQuery.addParam(new SnpsParam(pTask.getSession().isTrackingEnabled() ? '1' : '0', Types.VARCHAR,
                                               "IND_VALUE_TRACK"));
            if (pTask.getOdiTaskLog() != null) {
                setTaskLogParams(pTask.getOdiTaskLog(),insertQuery);
            }

            insertQuery.executeUpdate();

        } finally {
            try {
                if (insertQuery != null) {
                    insertQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Binds the parameters that go with the extra task-log columns. A failing connection-name
     * getter binds null instead of aborting the write. The other two getters are not guarded, so
     * their exceptions propagate.
     */
    private void setTaskLogParams(SnpSessTaskLog pTaskLog, SnpsQuery pQuery) {
        pQuery.addParam(new SnpsParam(pTaskLog.getTaskName3(),Types.VARCHAR, "TASK_NAME3"));
        pQuery.addParam(new SnpsParam(pTaskLog.getIndLogFinalCmd(),Types.VARCHAR, "IND_LOG_FINAL_CMD"));

        try {
            pQuery.addParam(new SnpsParam(pTaskLog.getColConName(),Types.VARCHAR, "COL_CONN_NAME"));
        } catch(Exception uqEx) {
            pQuery.addParam(new SnpsParam(null ,Types.VARCHAR, "COL_CONN_NAME"));
        }

        try {
            pQuery.addParam(new SnpsParam(pTaskLog.getDefConName(),Types.VARCHAR, "DEF_CONN_NAME"));
        } catch(Exception uqEx) {
            pQuery.addParam(new SnpsParam(null,Types.VARCHAR, "DEF_CONN_NAME"));
        }
    }

    /**
     * Logs "location sessNo:scenTaskNo extId nno=.. nbrun=..)" and then the suffix parts, which
     * are joined with an empty delimiter.
     */
    private void logTaskInfo(String location, long pSessNo, AuditSessionTask pTask, String... suffix) {
        s_Logger.info(location + " "
                + pSessNo + ":"
                + pTask.getScenTaskNo() + " "
                + pTask.getExternalId()
                + " nno=" + pTask.getNNO()
                + " nbrun=" + pTask.getNbRun()
                + ") " + SnpsStringTools.arrayToDelimitedString(suffix, ""));
    }

    /**
     * Loads information from AuditSessionTask passed in as parameter into schema
     * SNP_SESS_STEP_LV.
     * @param pTask Session task
     * @param pSessNo Session number
     * @param pSBNo scenario number
     * @param pIsNewLog boolean
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception
     */
    private void loadVariableData(AuditSessionTask pTask, long pSessNo, long pSBNo, boolean pIsNewLog)
            throws SQLException, SnpsQueryException {
        // By the way this code indexes it, element 0 of the array holds the start values and
        // element 1 the end values.
        SnpSessStepLv[] varData = pTask.getVariableData();
        logTaskInfo("loadVariableData(AuditSessionTask)", pSessNo, pTask,
                "varData=" + varData + "," + (varData != null ? varData[0] : " was null"));
        // Nothing is written without a start entry.
        if (varData == null || varData[0] == null) {
            s_Logger.info("Skip loadVariableData");
            return;
        }

        // Tries the update first. When it changes any row, no insert follows.
        if (updateVariableData(pTask, pSessNo, pSBNo)) {
            return;
        }

        logTaskInfo("loadVariableData(AuditSessionTask)", pSessNo, pTask);
        SnpsQuery insertQuery = null;

        try {
            // Writes one row per task run holding the first variable's name, its global id, and
            // start and end values in numeric, date, short-text and long-text forms.
            String insertStr = "INSERT INTO SNP_SESS_STEP_LV "
                    + "(SESS_NO, SB_NO, NNO, NB_RUN, "
                    + "VAR_NAME, GLOBAL_ID, "
                    + " START_NUM_VALUE, END_NUM_VALUE, "
                    + "START_DATE_VALUE, END_DATE_VALUE, "
                    + " START_SHORT_VALUE, END_SHORT_VALUE, "
                    + "START_LONG_VALUE, END_LONG_VALUE) "
                    + "VALUES (:SESS_NO, :SB_NO, :NNO, :NB_RUN, "
                    + ":VAR_NAME, :GLOB_ID, "
                    + " :START_NUM_VALUE, :END_NUM_VALUE, "
                    + ":START_DATE_VALUE, :END_DATE_VALUE, "
                    + " :START_SHORT_VALUE, :END_SHORT_VALUE, "
                    + ":START_LONG_VALUE, :END_LONG_VALUE)";

            insertQuery = new SnpsQuery();
            insertQuery.setDbConnection(m_ReposConnection);
            insertQuery.setSqlTxt(insertStr);
            insertQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            insertQuery.addParam(new SnpsParam(pSBNo, Types.BIGINT, "SB_NO"));
            insertQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            insertQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            insertQuery.addParam(new SnpsParam(varData[0].getVarName(), Types.VARCHAR, "VAR_NAME"));
            insertQuery.addParam(new SnpsParam(varData[0].getGlobalId(), Types.VARCHAR, "GLOB_ID"));
            insertQuery.addParam(new SnpsParam(varData[0].getStartNumValue(), Types.BIGINT, "START_NUM_VALUE"));
            insertQuery.addParam(new SnpsParam(varData[0].getStartDateValue(), Types.TIMESTAMP, "START_DATE_VALUE"));
            insertQuery.addParam(new SnpsParam(varData[0].getStartShortValue(), Types.VARCHAR, "START_SHORT_VALUE"));
            insertQuery.addParam(new SnpsParam(varData[0].getStartLongValue(),Types.CLOB, "START_LONG_VALUE"));

            // With no end entry and an aggregated status of "R", the end columns take element 0's
            // own end getters. Otherwise each end column takes element 1's end value through
            // setVarDataParam, falling back to the start value. Example: element 1 null with
            // status "E" makes END_NUM_VALUE equal START_NUM_VALUE.
            if (varData[1] == null
                    && "R".equals(pTask.getAggregatedStatusAsODI())) {
                insertQuery.addParam(new SnpsParam(varData[0].getEndNumValue(), Types.BIGINT, "END_NUM_VALUE"));
                insertQuery.addParam(new SnpsParam(varData[0].getEndDateValue(), Types.TIMESTAMP, "END_DATE_VALUE"));
                insertQuery.addParam(new SnpsParam(varData[0].getEndShortValue(), Types.VARCHAR, "END_SHORT_VALUE"));
                insertQuery.addParam(new SnpsParam(varData[0].getEndLongValue(), Types.CLOB, "END_LONG_VALUE"));

            } else {
                setVarDataParam(insertQuery, varData[0].getStartNumValue(),
                                varData[1] != null ? varData[1].getEndNumValue() : null, Types.BIGINT, "END_NUM_VALUE");
                setVarDataParam(insertQuery, varData[0].getStartDateValue(),
                                varData[1] != null ? varData[1].getEndDateValue() : null, Types.DATE, "END_DATE_VALUE");
                setVarDataParam(insertQuery, varData[0].getStartShortValue(),
                                varData[1] != null ? varData[1].getEndShortValue() : null, Types.VARCHAR, "END_SHORT_VALUE");
                setVarDataParam(insertQuery, varData[0].getStartLongValue(),
                                varData[1] != null ? varData[1].getEndLongValue() : null, Types.CLOB, "END_LONG_VALUE");
            }

            insertQuery.executeUpdate();

        } finally {
            try {
                if (insertQuery != null) {
                    insertQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Updates information from AuditSessionTask passed in as parameter into schema
     * SNP_SESS_STEP_LV.
     * @param pTask Session task
     * @param pSessNo Session Number
     * @param pSBNo Scenario number
     * @return true if the variable data entry was updated in the repository
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception
     */
    private boolean updateVariableData(AuditSessionTask pTask, long pSessNo, long pSBNo)
            throws SQLException, SnpsQueryException {
        // Caller must have checked that the array and element 0 are non-null. The code indexes
        // element 0 and element 1 without its own check.
        SnpSessStepLv[] varData = pTask.getVariableData();

        SnpsQuery updateQuery = null;
        logTaskInfo("updateVariableData(AuditSessionTask)", pSessNo, pTask);
        try {
            // Only the end columns change, so start values written by the first insert are kept.
            // Rows are matched on SESS_NO, NNO and NB_RUN, so every variable row of that task run
            // receives the same end values.
            String updateStr = "UPDATE SNP_SESS_STEP_LV "
                    + " SET END_NUM_VALUE=:END_NUM_VALUE, END_DATE_VALUE=:END_DATE_VALUE, "
                    + "    END_SHORT_VALUE=:END_SHORT_VALUE, END_LONG_VALUE=:END_LONG_VALUE "
                    + " WHERE SESS_NO=:SESS_NO AND NNO=:NNO AND NB_RUN=:NB_RUN";

            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);
            updateQuery.setSqlTxt(updateStr);
            updateQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            updateQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            updateQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            // Unlike the insert, the update has no "R" case. The end values come from element 1
            // when present, and otherwise from element 0's start values.
            setVarDataParam(updateQuery, varData[0].getStartNumValue(), varData[1] != null ? varData[1].getEndNumValue() : null,
                            Types.BIGINT, "END_NUM_VALUE");
            setVarDataParam(updateQuery, varData[0].getStartDateValue(), varData[1] != null ? varData[1].getEndDateValue() : null,
                            Types.DATE, "END_DATE_VALUE");
            setVarDataParam(updateQuery, varData[0].getStartShortValue(), varData[1] != null ? varData[1].getEndShortValue() : null,
                            Types.VARCHAR, "END_SHORT_VALUE");
            setVarDataParam(updateQuery, varData[0].getStartLongValue(), varData[1] != null ? varData[1].getEndLongValue() : null,
                            Types.CLOB, "END_LONG_VALUE");

            int rows = updateQuery.executeUpdate();

            // A false return tells loadVariableData to insert a new row.
            if (rows <= 0) {
                return false;
            }

            return true;

        } finally {
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }

    }

    // Binds the end value if present, otherwise the start value.
    private void setVarDataParam(SnpsQuery pQuery, Object pStartVal, Object pEndVal, int pType, String pParamName) {
        // Example: start 10 and end 42 bind 42; start 10 and end null bind 10; both null bind
        // null.
        Object value = (pEndVal != null ? pEndVal : pStartVal);

        pQuery.addParam(new SnpsParam(value, pType, pParamName));
    }

    /**
     * Loads information from AuditSessionTask passed in as parameter into schema
     * SNP_SESS_TASK_LS.
     * @param pTask Session task
     * @param pSessNo Session number
     * @param pSBNo scenario number
     * @param pIsNewLog boolean
     * @throws SQLException SQL Exception
     * @throws SnpsQueryException Query exception
     */
    private void loadSequenceData(AuditSessionTask pTask, long pSessNo, long pSBNo, boolean pIsNewLog)
            throws SQLException, SnpsQueryException {
        // Follows the variable-data layout: element 0 holds the start values and element 1 the end
        // values.
        SnpSessTaskLs[] seqData = pTask.getSequenceData();
        // Nothing is written without a start entry.
        if (seqData == null || seqData[0] == null) {
            return;
        }

        // Tries the update first. When it changes any row, no insert follows.
        if (updateSequenceData(pTask, pSessNo, pSBNo)) {
            return;
        }

        logTaskInfo("loadSequenceData(AuditSessionTask)", pSessNo, pTask);

        SnpsQuery insertQuery = null;

        try {
            // Unlike the variable table, rows here also carry SCEN_TASK_NO, and only one numeric
            // start value and one end value.
            String insertStr = "INSERT INTO SNP_SESS_TASK_LS "
                    + "(SESS_NO, SB_NO, NNO, NB_RUN, "
                    + "SEQ_NAME, GLOBAL_ID, "
                    + "SCEN_TASK_NO,  START_VALUE, END_VALUE) "
                    + "VALUES (:SESS_NO, :SB_NO, :NNO, :NB_RUN, "
                    + ":SEQ_NAME, :GLOB_ID, "
                    + ":SCEN_TASK_NO,  :START_VALUE, :END_VALUE)";


            insertQuery = new SnpsQuery();
            insertQuery.setDbConnection(m_ReposConnection);
            insertQuery.setSqlTxt(insertStr);
            insertQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            insertQuery.addParam(new SnpsParam(pSBNo, Types.BIGINT, "SB_NO"));
            insertQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            insertQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            insertQuery.addParam(new SnpsParam(pTask.getScenTaskNo(), Types.BIGINT, "SCEN_TASK_NO"));
            insertQuery.addParam(new SnpsParam(seqData[0].getSeqName(), Types.VARCHAR, "SEQ_NAME"));
            insertQuery.addParam(new SnpsParam(seqData[0].getGlobalId(), Types.VARCHAR, "GLOB_ID"));
            insertQuery.addParam(new SnpsParam(seqData[0].getStartValue(), Types.BIGINT, "START_VALUE"));

            // Same choice as for variables. With no end entry and status "R", END_VALUE comes from
            // element 0's own end value. Otherwise it comes from element 1's end value, falling
            // back to element 0's start value.
            if (seqData[1] == null
                    && "R".equals(pTask.getAggregatedStatusAsODI())) {
                insertQuery.addParam(new SnpsParam(seqData[0].getEndValue(), Types.BIGINT, "END_VALUE"));

            } else {
                setVarDataParam(insertQuery, seqData[0].getStartValue(),
                                seqData[1] != null ? seqData[1].getEndValue() : null, Types.BIGINT, "END_VALUE");
            }

            insertQuery.executeUpdate();

        } finally {
            try {
                if (insertQuery != null) {
                    insertQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Updates only END_VALUE, matching on SESS_NO, NNO and NB_RUN. Without SCEN_TASK_NO in the
     * key, every sequence row of that task run gets the same end value. Returns false when no row
     * matched, which makes loadSequenceData insert. Needs a non-null element 0, which the caller
     * checks.
     */
    private boolean updateSequenceData(AuditSessionTask pTask, long pSessNo, long pSBNo)
            throws SQLException, SnpsQueryException {
        SnpSessTaskLs[] seqData = pTask.getSequenceData();

        SnpsQuery updateQuery = null;
        logTaskInfo("updateSequenceData(AuditSessionTask)", pSessNo, pTask);
        try {
            String updateStr = "UPDATE SNP_SESS_TASK_LS "
                    + " SET END_VALUE=:END_VALUE "
                    + " WHERE SESS_NO=:SESS_NO AND NNO=:NNO AND NB_RUN=:NB_RUN";

            updateQuery = new SnpsQuery();
            updateQuery.setDbConnection(m_ReposConnection);
            updateQuery.setSqlTxt(updateStr);
            updateQuery.addParam(new SnpsParam(pSessNo, Types.BIGINT, "SESS_NO"));
            updateQuery.addParam(new SnpsParam(pTask.getNNO(), Types.BIGINT, "NNO"));
            updateQuery.addParam(new SnpsParam(pTask.getNbRun(), Types.BIGINT, "NB_RUN"));
            setVarDataParam(updateQuery, seqData[0].getStartValue(),
                            seqData[1] != null ? seqData[1].getEndValue() : null, Types.BIGINT, "END_VALUE");

            int rows = updateQuery.executeUpdate();

            if (rows <= 0) {
                return false;
            }

            return true;

        } finally {
            try {
                if (updateQuery != null) {
                    updateQuery.close();
                }
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Ensures a session exists for the given scenario number and external id:
     * creates it if missing, otherwise marks it as running.
     */
    public static void verifySession(
            OdiInstance pOdiInst,
            String pKeywords,
            String pContextCode,
            String pAgentName,
            DbInt pSbNo,
            String pScenName,
            String pScenVersion,
            String pSessIndLogMethod,
            String pStepIndLogMethod,
            Integer pLogLevel,
            String pSessionName,
            Long pParentSessNo,
            final String pExtId,
            final String pVariables) {
        // Static, so it works from an OdiInstance alone, before any loader exists. The template
        // supplies the connections and security token.
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInst);
        // Asks the template for auto-commit, so the created or updated session row is not held in
        // a loader transaction.
        template.setUseAutoCommit(true);
        template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository)
                    throws SQLWorkReposException, SQLMasterReposException {
                SnpsQuery selectQuery = null;
                try {
                    selectQuery = new SnpsQuery();
                    selectQuery.setDbConnection(pWorkRepository.getConnectConnection());
                    // A session is identified by scenario number plus external id. Only the first
                    // matching row is used.
                    selectQuery.setSqlTxt("SELECT SESS_NO FROM SNP_SESSION WHERE SB_NO=:SB_NO AND EXT_ID=:EXT_ID");

                    selectQuery.addParam(new SnpsParam(pExtId, Types.VARCHAR, "EXT_ID"));
                    // The scenario number is passed as its string form with a NUMERIC type, as
                    // createSession also does.
                    selectQuery.addParam(new SnpsParam(pSbNo.toString(), Types.NUMERIC, "SB_NO"));
                    ResultSet rs = selectQuery.executeQuery();
                    // No matching session: the result set is closed early and a new session is
                    // created with status "R".
                    if (!rs.next()) {
                        try {
                            rs.close();
                        } catch (SQLException e) {}

                        ReposAuditLoader.createSession(pSecurityToken,
                                      pMasterRepository,
                                      pWorkRepository,
                                      pSbNo,
                                      pScenName,
                                      pScenVersion,
                                      pSessionName,
                                      pContextCode,
                                      pAgentName,
                                      pKeywords,
                                      pLogLevel,
                                      pSessIndLogMethod,
                                      pStepIndLogMethod,
                                      pParentSessNo,
                                      "R",
                                      pExtId,
                                      pVariables);
                    } else {
                        // An existing session is set back to status "R" and stamped with the
                        // current thread's hash code and the current time in milliseconds. These
                        // are the same thread columns createSession fills for "R".
                        String sqlText =
                            "UPDATE SNP_SESSION SET SESS_STATUS=:SESS_STATUS, THREAD_ID=:THREAD_ID, THREAD_CREATION=:THREAD_CREATION" +
                            " WHERE SESS_NO=:SESS_NO";

                        SnpsQuery updateQuery = new SnpsQuery();
                        updateQuery.setDbConnection(pWorkRepository.getConnectConnection());
                        updateQuery.setSqlTxt(sqlText);

                        updateQuery.addParam(new SnpsParam(rs.getLong(1), Types.BIGINT, "SESS_NO"));
                        updateQuery.addParam(new SnpsParam("R", Types.VARCHAR, "SESS_STATUS"));
                        updateQuery.addParam(Thread.currentThread().hashCode(), Types.VARCHAR, "THREAD_ID");
                        updateQuery.addParam(Long.toString(System.currentTimeMillis()), Types.VARCHAR, "THREAD_CREATION");

                        updateQuery.executeUpdate();
                    }
                } catch (SQLException e) {
                    // Wraps failures the same way as getSession, so callers see only
                    // SQLWorkReposException.
                    throw new SQLWorkReposException(e);
                } catch (Exception e) {
                    throw new SQLWorkReposException(new SQLException(e));
                } finally {
                    if (selectQuery != null) {
                        try {
                            selectQuery.close();
                        } catch (SQLException e) {}
                    }
                }
                // The template's result is discarded by verifySession, so null is returned.
                return null; //will not be used.
            }
        });
    }


    /**
     * Static fct to create an SnpSession in repository
     *
     * @param pSecurityToken         Security token is needed to create an SnpSession.
     * @param pMasterRepository      A master repository
     * @param pWorkRepository        A work repository
     * @param pSbNo                  Scenario number
     * @param pScenName              Name of the scenario
     * @param pScenVersion           Version of the scenario
     * @param pSessionName           Name of the session, the scenario name if empty
     * @param pContextCode           Context in which the agent executes the session
     * @param pAgentName             An agent
     * @param pKeywords              Session keywords
     * @param pLogLevel              The log level
     * @param pSessIndLogMethod      Session log level
     * @param pStepIndLogMethod      Session step log level
     * @param pParentSessNo          Parent session number
     * @param pSessStatus            The status of a session
     * @param pExtId                 External identifier
     * @param pVariables             The execution variable setting, e.g., var1=value1, var2=value2
     * @return SnpSession
     * @throws SQLWorkReposException if SQL exception occurs
     */
    public static SnpSession createSession(
                        DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository,
                        DbInt pSbNo,
                        String pScenName,
                        String pScenVersion,
                        String pSessionName,
                        String pContextCode,
                        String pAgentName,
                        String pKeywords,
                        Integer pLogLevel,
                        String pSessIndLogMethod,
                        String pStepIndLogMethod,
                        Long pParentSessNo,
                        String pSessStatus,
                        String pExtId,
                        String pVariables)
            throws SQLWorkReposException {
        SnpsQuery qry_work = null;

        try {

            qry_work = new SnpsQuery();
            qry_work.setDbConnection(pWorkRepository.getConnectConnection());

            // Turns on auto-commit if it is off, so the session insert and the parameter rows
            // below are committed at once. The connection keeps this mode for anything that uses
            // it afterwards.
            if (! qry_work.getDbConnection().getAutoCommit()){
                qry_work.getDbConnection().setAutoCommit( true );
            }

            SnpSession tempSession = new SnpSession(pSecurityToken);
            tempSession.setSecurityConnection(pMasterRepository);
            tempSession.setRepositoryConnection(pWorkRepository);

            // The new SESS_NO is taken from SnpSession.computeNextId before the insert and is used
            // again for the parameter rows and the final lookup.
            DbInt tmpsessno = tempSession.computeNextId();
            AgentLogger.finer("Next sessId: " + tmpsessno);

            String currentUser = pSecurityToken.getUserName();

            // The connection technology's date expression is inlined twice, so FIRST_DATE and
            // LAST_DATE are set by the database, not by the local clock.
            String dateFunct = pWorkRepository.getConnectionTechno().getDateFct();
            String extraCols = "";
            String extraParams = "";
            // The thread columns and their parameters are added only for status "R", matching the
            // update in verifySession.
            if ("R".equals(pSessStatus)) {
                extraCols += "THREAD_ID,THREAD_CREATION,";
                extraParams += ":THREAD_ID,:THREAD_CREATION,";
            }
            StringBuffer sb = new StringBuffer("INSERT INTO SNP_SESSION ( ")
            .append("AGENT_NAME, CONTEXT_CODE, GLOBAL_ID, IND_LOG_METHOD, LOG_LEVEL, MASTER_AGENT_NAME, PARENT_SESS_NO, ")
            .append("SB_NO, SCEN_NAME, SCEN_VERSION, SESS_KEYWORDS, SESS_NAME, SESS_NO, SESS_STATUS, SYNCHRO, USER_NAME, ")
            .append ("SESS_TYPE, EXT_ID, STARTUP_VARIABLES,")
            .append(extraCols)
            .append("FIRST_DATE, FIRST_USER, LAST_DATE, LAST_USER) ")
            .append( "VALUES (")
            .append (":AGENT_NAME,:CONTEXT_CODE,:GLOBAL_ID,:IND_LOG_METHOD,:LOG_LEVEL,:MASTER_AGENT_NAME,:PARENT_SESS_NO,")
            .append(":SB_NO,:SCEN_NAME,:SCEN_VERSION,:SESS_KEYWORDS,:SESS_NAME,:SESS_NO,:SESS_STATUS,:SYNCHRO,:USER_NAME,")
            .append(":SESS_TYPE,:EXT_ID,:STARTUP_VARIABLES,")
            .append(extraParams)
            .append(dateFunct)
            .append(", :FIRST_USER, ")
            .append(dateFunct)
            .append(", :LAST_USER").append(")");

            qry_work.setSqlTxt(sb.toString());

            qry_work.addParam(UUID.randomUUID().toString(),Types.VARCHAR,"GLOBAL_ID");
            qry_work.addParam(tmpsessno.toString(), Types.NUMERIC, "SESS_NO");
            qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");
            // A blank session name falls back to the scenario name. Example: pSessionName " " and
            // pScenName "LOAD_X" store "LOAD_X".
            qry_work.addParam(SnpsStringTools.isEmptyOrBlank(pSessionName)? pScenName : pSessionName, Types.VARCHAR, "SESS_NAME");
            qry_work.addParam(pLogLevel, Types.NUMERIC, "LOG_LEVEL");
            qry_work.addParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE");
            qry_work.addParam(pSessStatus, Types.VARCHAR, "SESS_STATUS");
            qry_work.addParam(pScenName, Types.VARCHAR, "SCEN_NAME");
            qry_work.addParam(pScenVersion, Types.VARCHAR, "SCEN_VERSION");
            qry_work.addParam("0", Types.VARCHAR, "SYNCHRO");
            qry_work.addParam(pSessIndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");
            qry_work.addParam(currentUser, Types.VARCHAR, "USER_NAME");
            qry_work.addParam(pAgentName, Types.VARCHAR, "AGENT_NAME");
            // The same agent name fills both AGENT_NAME and MASTER_AGENT_NAME.
            qry_work.addParam(pAgentName, Types.VARCHAR, "MASTER_AGENT_NAME");

            // Blank keywords, external ids and variables are stored as null rather than as empty
            // text.
            qry_work.addParam(SnpsStringTools.isEmptyOrBlank(pKeywords) ? null : pKeywords, Types.VARCHAR, "SESS_KEYWORDS");

            // A null parent session number binds SQL null; otherwise its decimal string is bound
            // as NUMERIC.
            qry_work.addParam(pParentSessNo == null ? null : String.valueOf(pParentSessNo), Types.NUMERIC, "PARENT_SESS_NO");
            qry_work.addParam(currentUser, Types.VARCHAR, "FIRST_USER");
            qry_work.addParam(currentUser, Types.VARCHAR, "LAST_USER");
            // Sessions created here always get SESS_TYPE "Z" and SYNCHRO "0".
            qry_work.addParam("Z", Types.VARCHAR, "SESS_TYPE");
            qry_work.addParam(SnpsStringTools.isEmptyOrBlank(pExtId) ? null : pExtId, Types.VARCHAR, "EXT_ID");
            qry_work.addParam(SnpsStringTools.isEmptyOrBlank(pVariables) ? null: pVariables, Types.CLOB, "STARTUP_VARIABLES");
            if ("R".equals(pSessStatus)) {
                qry_work.addParam(Thread.currentThread().hashCode(), Types.VARCHAR, "THREAD_ID");
                qry_work.addParam(Long.toString(System.currentTimeMillis()), Types.VARCHAR, "THREAD_CREATION");
            }

            qry_work.executeUpdate();

            // The step log method is stored as a session parameter only when it is non-null.
            if ( pStepIndLogMethod != null ) {
                SnpSession.insertParamSess(pWorkRepository, tmpsessno, "SessionStepIndLogMethod",
                                pStepIndLogMethod, false, null);
            }

            // Startup variables are stored as a parameter whenever they are non-null, even if
            // blank. A blank value therefore leaves the column null but still inserts a parameter
            // row.
            if ( pVariables != null ) {
                SnpSession.insertParamSess(pWorkRepository, tmpsessno, "STARTUP_VARIABLES",
                                pVariables, false, null);
            }

            if(AgentLogger.isLoggable(Level.FINER)){
                AgentLogger.log(Level.FINER, "ReposAuditLoader.createSession: Create SnpSession for scenario: {0}, {1}", pScenName, pScenVersion);
            }

            // Re-reads the new row by its number, so the caller receives a fully populated
            // SnpSession rather than the temporary one used for numbering.
            return (SnpSession)SnpSession.getObjectByIdent(
                    new SnpsParam[]{
                        new SnpsParam(tmpsessno.toString(), Types.NUMERIC)
                    },
                    pWorkRepository,
                    pMasterRepository,
                    pSecurityToken);

        } catch (SQLException e) {
            // Any failure, including one from the parameter inserts after the session row was
            // committed, is wrapped in SQLWorkReposException.
            throw new SQLWorkReposException(e);
        } catch (Exception e) {
            throw new SQLWorkReposException(new SQLException(e));
        } finally{
            if (qry_work != null) {
                try {
                    qry_work.close();
                } catch (SQLException e) {
                    // ignore;
                }
            }
        }
    }

    /**
     * Measures repository time minus local time in milliseconds. Example: repository 10:00:05.000
     * and local 10:00:02.000 give 3000. On any failure, the offset stays 0 and only an info
     * message is logged, so engine times are then written unshifted. The boxed result of the
     * callback is cast back to long.
     */
    public static long initReposTimeOffset(OdiInstance pOdiInstance) {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        return (long)
                template.execute(
                        new IWorkRepositoryDwgObjectCallback() {
                            public Object doAction(DwgSecurityManager pSecurityToken,
                                                   DwgConnectConnection pMasterRepository,
                                                   DwgConnectConnection pWorkRepository)
                                    {
                                long repTime;
                                long localTime;
                                long offset = 0;
                                try {
                                    // The repository time is read before the local clock, so the
                                    // offset also absorbs the delay of the getCurrentDate call.
                                    repTime = pWorkRepository.getCurrentDate().getTime();
                                    localTime = System.currentTimeMillis();
                                    offset = repTime - localTime;
                                } catch (Exception ex) {
                                    AgentLogger.info(
                                        "Exception raised when obtaining the time offset between Repos and Execution Environment");
                                }

                                return offset;
                            }
                        }
                );
    }

    /**
     * Shifts an engine time into repository time; null maps to null so nullable columns are
     * written as null. Example: 1,000,000 ms with an offset of 3000 gives 1,003,000.
     */
    private Date getReposTimeStamp(Date pOozieD) {
        return (pOozieD == null) ? null : new Date(pOozieD.getTime() + m_offsetReposOozieEngine);
    }

    /**
     * Inverse of getReposTimeStamp, subtracting the given offset. Example: 1,003,000 with an
     * offset of 3000 gives back 1,000,000; null stays null.
     */
    public static Timestamp getOozieTimeStamp(Timestamp pReposTS, long pTimeOffset) {
        return (pReposTS == null) ? null : new Timestamp(pReposTS.getTime() - pTimeOffset);
    }

    /**
     * Holds, for one session or step, the text columns whose values are non-null. It produces
     * matching SQL fragments of column names and ":name" parameters, each ending with a comma, and
     * later binds those values to the query.
     */
    private static class ReposClobColums {
        private String m_tgtClobNames = "";
        private String m_ClobParamNames = "";
        /**
         * Each inner array is a {column name, value} pair, read through NAME_INDEX and
         * VALUE_INDEX.
         */
        private String[][] m_ClobDetails = null;

        private static final int NAME_INDEX = 0;
        private static final int VALUE_INDEX = 1;
        /**
         * Static, so once one driver reports that it cannot create Clobs, every later instance in
         * the JVM binds plain strings.
         */
        private static boolean c_ReposSupportsClobs = true;

        /**
         * Creates a list of colums based on values in the parameter.
         * @param pObject the object to base the list of clobs on
         */
        protected ReposClobColums(AuditObject pObject) {
            // Any object other than a session or step leaves the details null. Both fragments are
            // then empty strings and addClobParams binds nothing.
            if (pObject instanceof AuditSession) {
                m_ClobDetails = getClobDetails((AuditSession) pObject);
            } else
                if (pObject instanceof AuditSessionStep) {
                    m_ClobDetails = getClobDetails((AuditSessionStep) pObject);
                }
            init();
        }

        public String getTgtClobNames() {
            return m_tgtClobNames;
        }

        public String getClobParamNames() {
            return m_ClobParamNames;
        }

        /**
         * Uses the same non-null filter as init, so every ":name" placed in the SQL text gets
         * exactly one binding.
         */
        public void addClobParams(SnpsQuery pQuery) throws SQLException {
            if (m_ClobDetails != null) {
                for (String[] clob : m_ClobDetails) {
                    if (isClobToAdd(clob[VALUE_INDEX])) {
                        addClobParam(pQuery, clob[NAME_INDEX], clob[VALUE_INDEX]);
                    }

                }
            }
        }

        /**
         * Example: summary "x", URL null and app path "p" give "EXECUTION_SUMMARY,EXT_NAME," and
         * ":EXECUTION_SUMMARY,:EXT_NAME,". Each parameter is named after its column.
         */
        private void init() {
            if (m_ClobDetails != null) {
                StringBuilder clobNames = new StringBuilder();
                StringBuilder clobParams = new StringBuilder();
                for (String[] clob : m_ClobDetails) {
                    if (isClobToAdd(clob[VALUE_INDEX])) {
                        String colName = clob[NAME_INDEX];
                        clobNames.append(colName).append(",");
                        clobParams.append(":").append(colName).append(",");
                    }
                }

                m_tgtClobNames = clobNames.toString();
                m_ClobParamNames = clobParams.toString();
            }
        }

        /**
         * Session text columns: the execution summary, the console URL stored as EXT_URL, and the
         * application path stored as EXT_NAME.
         */
        private String[][] getClobDetails(AuditSession pSession) {
            return new String[][] { { "EXECUTION_SUMMARY", pSession.getExecutionSummary() },
                                    { "EXT_URL", pSession.getConsoleURL() }, { "EXT_NAME", pSession.getAppPath() } };
        }

        /**
         * Step text columns: the aggregated error message, the aggregated summary, and the console
         * URL stored as EXT_URL.
         */
        private String[][] getClobDetails(AuditSessionStep pStep) {
            return new String[][] { { "ERROR_MESSAGE", pStep.getAggregatedErrorMessage() },
                                    { "EXECUTION_SUMMARY", pStep.getAggregatedSummary() }, { "EXT_URL", pStep.getConsoleURL() } };
        }

        /**
         * Only null is left out; an empty string is still written.
         */
        private boolean isClobToAdd(String pValue) {
            return pValue != null;
        }

        private void addClobParam(SnpsQuery pQuery, String pName, String pValue) throws SQLException {
            // Chooses the JDBC Clob form until a driver has reported it unsupported, and the
            // String form after that.
            if (c_ReposSupportsClobs) {
                addClobParamAsClob(pQuery, pName, pValue);
            } else {
                addClobParamAsString(pQuery, pName, pValue);
            }
        }

        /**
         * This uses the Clob object instead of SnpsParam String parameter type.
         * Falls back to a String parameter if the driver cannot create Clobs.
         * @param pQuery SnpsQuery
         * @param pName string
         * @param pClobValue string
         * @throws SQLException if SQL exception
         */
        private void addClobParamAsClob(SnpsQuery pQuery, String pName, String pClobValue) throws SQLException {
            try {
                // Creates the Clob on the underlying JDBC connection and writes the text from
                // position 1, since JDBC Clob positions count from 1.
                Clob param = pQuery.getDbConnection().getdBConnection().createClob();
                param.setString(1, pClobValue);
                pQuery.addParam(new SnpsParam(param, Types.CLOB, pName));
            } catch (SQLFeatureNotSupportedException ex) {
                // The flag change is permanent for the JVM, and this value is re-bound as a String
                // so the current query still gets its parameter.
                c_ReposSupportsClobs = false;
                addClobParamAsString(pQuery, pName, pClobValue);
            }
        }

        private void addClobParamAsString(SnpsQuery pQuery, String pName, String pStringValue) throws SQLException {
            // The value is a plain String, still tagged as CLOB so the parameter keeps the
            // column's type.
            pQuery.addParam(new SnpsParam(pStringValue, Types.CLOB, pName));
        }

    }
}
