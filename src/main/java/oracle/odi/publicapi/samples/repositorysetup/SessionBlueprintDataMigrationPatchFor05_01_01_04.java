/*
 * Migrates a work repository's sessions to session blueprints in one run. main builds connection
 * details from up to seven positional arguments, the constructor opens the instance and
 * authenticates the current thread, and executePatch runs three steps inside one transaction
 * callback on the work repository connection. The first step gives each session without a
 * blueprint a new blueprint number, links the session to it and copies its steps, tasks, variables
 * and sequences under that number. The second copies each session's blueprint number onto rows of
 * seven session-related tables, and the third fills empty connection names in task logs from their
 * matching tasks. All SQL goes through executeUpdate or executeQuery.
 */
package oracle.odi.publicapi.samples.repositorysetup;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.internal.util.MessageHandle;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Example class to execute SQL clustered operations to upgrade sessions.
 * 1. Creates a Session Blueprint for each existing Session
 * 2. Updates any references to the old Session IDs to the new Session Blueprint IDs
 *
 */
public class SessionBlueprintDataMigrationPatchFor05_01_01_04
{

    /**
     * Created in the constructor and closed in executePatch's finally block, whether the patch
     * succeeds or fails.
     */
    private OdiInstance odiInstance;

    public static void main(String[] args)
    {
        // Arguments are positional, and each one is read only when enough arguments are given;
        // otherwise the default on the right applies. For example, two arguments set the URL and
        // driver and leave the user, both passwords and the work repository name at their
        // defaults.
        String masterRepositoryJdbcUrl = args.length > 0 ? args[0] : "jdbc:oracle:thin:@localhost:1521:ora111";
        String masterRepositoryJdbcDriver = args.length > 1 ? args[1] : "oracle.jdbc.OracleDriver";
        String masterRepositoryJdbcUser = args.length > 2 ? args[2] : "ODI_MASTER";
        String masterRepositoryJdbcPassword = args.length > 3 ? args[3] : "ODI_MASTER";
        String odiSupervisorUser = args.length > 4 ? args[4] : "SUPERVISOR";
        String odiSupervisorPassword = args.length > 5 ? args[5] : "TORRORIX";
        String workRepositoryName = args.length > 6 ? args[6] : "WORKREP";

        System.out.println(" 1 masterRepositoryJdbcUrl :        "+masterRepositoryJdbcUrl);
        System.out.println(" 2 masterRepositoryJdbcDriver :     "+masterRepositoryJdbcDriver);
        System.out.println(" 3 masterRepositoryJdbcUser :       "+masterRepositoryJdbcUser);
        // Both passwords are printed as a fixed mask instead of their values, so the console
        // output never shows them.
        System.out.println(" 4 masterRepositoryJdbcPassword :   "+"********");
        System.out.println(" 5 odiSupervisorUser :              "+odiSupervisorUser);
        System.out.println(" 6 odiSupervisorPassword :          "+"********");
        System.out.println(" 7 workRepositoryName :             "+workRepositoryName);

        // Create a Master Repository connection info object
        MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(masterRepositoryJdbcUrl,
                                                                       masterRepositoryJdbcDriver,
                                                                       masterRepositoryJdbcUser,
                                                                       masterRepositoryJdbcPassword.toCharArray(),
                                                                       new PoolingAttributes());
        // Create a Work Repository connection info object using WorkRep connection
        WorkRepositoryDbInfo workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());

        // Construction already authenticates the current thread, so executePatch must be called
        // afterwards, from this same thread.
        SessionBlueprintDataMigrationPatchFor05_01_01_04 patch =
            new SessionBlueprintDataMigrationPatchFor05_01_01_04(masterInfo, workInfo, odiSupervisorUser,
                                                                 odiSupervisorPassword);
        patch.executePatch();
    }

    private SessionBlueprintDataMigrationPatchFor05_01_01_04(MasterRepositoryDbInfo pMasterInfo, WorkRepositoryDbInfo pWorkInfo,
                                               String pOdiSupervisorUser, String pOdiSupervisorPassword)
    {
        // The instance joins the master and work repository details; the security manager,
        // transaction manager and object template used later are all reached through it.
        this.odiInstance = OdiInstance.createInstance(new OdiInstanceConfig(pMasterInfo, pWorkInfo));

        // Authenticate SUPERVISOR user and cache the authenticated token for the lifetime of the executing thread
        Authentication auth =
            this.odiInstance.getSecurityManager().createAuthentication(pOdiSupervisorUser, pOdiSupervisorPassword.toCharArray());
        // The binding is per thread, so the work done later in executePatch relies on running on
        // the thread that built this object.
        this.odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
    }


    private void executePatch()
    {
        try
        {
            // All three migration steps run within this single transaction callback; a
            // RuntimeException from any of them leaves execute and reaches the catch below.
            TransactionTemplate txn = new TransactionTemplate(odiInstance.getTransactionManager());
            txn.execute(new ITransactionCallback()
                {
                    public Object doInTransaction(ITransactionStatus pStatus)
                    {
                        DwgObjectTemplate objTmpl = new DwgObjectTemplate(odiInstance);
                        // The template hands the callback a security token and both repository
                        // connections; only the token and the work repository connection are used.
                        objTmpl.execute(new IWorkRepositoryDwgObjectCallback()
                            {
                                public Object doAction(DwgSecurityManager pSecurityToken,
                                                       DwgConnectConnection pMasterRepository,
                                                       DwgConnectConnection pWorkRepository)
                                {
                                    // Order matters: createSessionBlueprints sets
                                    // SNP_SESSION.SB_NO, which updateSessionBlueprintIds then
                                    // reads for every dependent table. Swapping the two would copy
                                    // NULL blueprint numbers for sessions not yet migrated.
                                    createSessionBlueprints(pWorkRepository, pSecurityToken);
                                    updateSessionBlueprintIds(pWorkRepository);
                                    // Does not use blueprint numbers; it only fills task log
                                    // connection names that are still NULL.
                                    updateTaskLogDataServerNames(pWorkRepository);
                                    return null;
                                }
                            }
                            );
                        return null;
                    }
                });
            // Reached only when the whole transaction callback returns without throwing.
            System.out.println("Sessions successfully patched.");
        }
        catch (RuntimeException re)
        {
            // A RuntimeException is printed, not rethrown, so main returns normally even when the
            // patch fails.
            re.printStackTrace();
        }
        finally
        {
            // Runs on both success and failure, so the instance is closed either way.
            odiInstance.close();
        }
    }

    /**
     * Creates a Session Blueprint for each existing Session
     */
    private void createSessionBlueprints(final DwgConnectConnection workConnectConnection,
                                         final DwgSecurityManager pSecurityToken) 
    {
        try
        {
            // Filtering on SB_NO IS NULL skips sessions already linked to a blueprint, so a rerun
            // creates blueprints only for sessions that still lack one.
            String query =
                "SELECT SESS_NO, SCEN_NAME, SCEN_VERSION FROM SNP_SESSION WHERE SB_NO IS NULL";

            executeQuery(workConnectConnection,query, null, new RowCallbackHandler()
                {
                    public void processRow(ResultSet rs) throws SQLException
                    {
                        try
                        {
                        // Each row is handled while the cursor over SNP_SESSION is still open; the
                        // inserts and updates below run on the same work connection between
                        // fetches.
                        int sess_no = rs.getInt(1);
                        String scen_name = rs.getString(2);
                        String scen_version = rs.getString(3);
                        String sqlQuery = "";
                        Vector<SnpsParam> params = new Vector<SnpsParam>();
                        params.add(new SnpsParam(scen_name, Types.VARCHAR,"SCEN_NAME"));
                        params.add(new SnpsParam(scen_version, Types.VARCHAR,"SCEN_VERSION"));
                        // A new SnpSb object is built for each row only to get the next blueprint
                        // number from computeNextId; the blueprint row itself is written by the
                        // INSERT below.
                        SnpSb sb = new SnpSb(pSecurityToken);
                        sb.setRepositoryConnection(workConnectConnection);
                        DbInt sb_no = sb.computeNextId();
                        params.add(new SnpsParam(sb_no, Types.NUMERIC,"SB_NO"));
                        params.add(new SnpsParam(new DbInt(0L), Types.NUMERIC,"SCEN_SNAPSHOT_NO"));  // 0 for Scenario Snapshot No.
                        // Each blueprint row carries its session's scenario name and version,
                        // bound by name from params.
                        sqlQuery =
                                "insert into SNP_SB (SB_NO, SCEN_NAME, SCEN_VERSION, SCEN_SNAPSHOT_NO) " +
                                "VALUES (:SB_NO, :SCEN_NAME, :SCEN_VERSION, :SCEN_SNAPSHOT_NO)";
                        executeUpdate(workConnectConnection,sqlQuery, params);

                        // Link the previous Session ID to the new Session Blueprint ID
                        params = new Vector<SnpsParam>();
                        params.add(new SnpsParam(sb_no, Types.NUMERIC,"SB_NO"));
                        params.add(new SnpsParam(Integer.valueOf(sess_no), Types.NUMERIC,"SESS_NO"));
                        sqlQuery = "UPDATE SNP_SESSION SET SB_NO = :SB_NO WHERE SESS_NO = :SESS_NO";
                        executeUpdate(workConnectConnection, sqlQuery, params);

                        // Map to old Session information to the new Session Blueprint information
                        String upgradeSbStepSql = "INSERT into SNP_SB_STEP (SB_NO, NNO, STEP_NAME, STEP_TYPE, CONTEXT_CODE, VAR_NAME, VAR_INCR, VAR_OP, VAR_VALUE, OK_EXIT_CODE, OK_EXIT, OK_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, KO_EXIT_CODE, KO_EXIT, KO_NEXT_STEP, MAX_ERR, MAX_ERR_PRCT, IND_LOG_METHOD, LSCHEMA_NAME, MOD_CODE, TABLE_NAME, RES_NAME, F_CONTEXT_CODE, VAR_LONG_VALUE) " +
                        "SELECT :SB_NO as SB_NO, NNO, STEP_NAME, STEP_TYPE, CONTEXT_CODE, VAR_NAME, VAR_INCR, VAR_OP, VAR_VALUE, OK_EXIT_CODE, OK_EXIT, OK_NEXT_STEP, KO_RETRY, KO_RETRY_INTERV, KO_EXIT_CODE, KO_EXIT, KO_NEXT_STEP, MAX_ERR, MAX_ERR_PRCT, IND_LOG_METHOD, LSCHEMA_NAME, MOD_CODE, TABLE_NAME, RES_NAME, F_CONTEXT_CODE, VAR_LONG_VALUE  " +
                        "FROM SNP_SESS_STEP WHERE SESS_NO = :SESS_NO";
                        // Copies every step of the session into SNP_SB_STEP, with the new
                        // blueprint number in place of the session key; a session with no steps
                        // inserts nothing here.
                        executeUpdate(workConnectConnection, upgradeSbStepSql, params);

                        // Tasks are copied the same way, with NNO and SCEN_TASK_NO kept unchanged
                        // from the session rows.
                        String upgradeSbTaskSql = "INSERT into SNP_SB_TASK (SB_NO, NNO, SCEN_TASK_NO, TASK_TYPE, TASK_NAME1, TASK_NAME2, TASK_NAME3, EXE_CHANNEL, DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, COL_CONTEXT_CODE, COL_LSCHEMA_NAME, COL_CONNECT_ID, COL_ISOL_LEVEL, COL_IND_COMMIT, ORD_TRT, IND_ERR, LOG_LEV_DET, IND_LOG_NB,  DEF_TECH_INT_NAME, COL_TECH_INT_NAME, COL_TXT, COL_IND_ENC, COL_ENC_KEY, DEF_TXT, DEF_IND_ENC, DEF_ENC_KEY, IND_LOG_FINAL_CMD) " +
                        "SELECT :SB_NO as SB_NO, NNO, SCEN_TASK_NO, TASK_TYPE, TASK_NAME1, TASK_NAME2, TASK_NAME3, EXE_CHANNEL, DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, COL_CONTEXT_CODE, COL_LSCHEMA_NAME, COL_CONNECT_ID, COL_ISOL_LEVEL, COL_IND_COMMIT, ORD_TRT, IND_ERR, LOG_LEV_DET, IND_LOG_NB,  DEF_TECH_INT_NAME, COL_TECH_INT_NAME, COL_TXT, COL_IND_ENC, COL_ENC_KEY, DEF_TXT, DEF_IND_ENC, DEF_ENC_KEY, IND_LOG_FINAL_CMD  " +
                        "FROM SNP_SESS_TASK WHERE SESS_NO = :SESS_NO";
                        executeUpdate(workConnectConnection, upgradeSbTaskSql, params);

                        // Session variables, and sequences after them, follow the same pattern,
                        // giving zero or more rows per blueprint.
                        String upgradeVarSbSql = "INSERT into SNP_VAR_SB (SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V, DEF_DATE, I_TXT_VAR, VAR_LONG_VALUE) " +
                        "SELECT :SB_NO as SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V, DEF_DATE, I_TXT_VAR, VAR_LONG_VALUE  " +
                        "FROM SNP_VAR_SESS WHERE SESS_NO = :SESS_NO";
                        executeUpdate(workConnectConnection, upgradeVarSbSql, params);

                        String upgradeSeqSbSql = "INSERT into SNP_SEQ_SB (SB_NO, SEQ_NAME, INCR, IND_STD, STD_MAX, SPC_TAB, SPC_COL, SPC_WHERE_TXT, LSCHEMA_NAME, DB_SEQ_NAME) " +
                        "SELECT :SB_NO as SB_NO, SEQ_NAME, INCR, IND_STD, STD_MAX, SPC_TAB, SPC_COL, SPC_WHERE_TXT, LSCHEMA_NAME, DB_SEQ_NAME " +
                        "FROM SNP_SEQ_SESS WHERE SESS_NO = :SESS_NO";
                        executeUpdate(workConnectConnection, upgradeSeqSbSql, params);
                    }
                    catch (Exception ex)
                    {
                        // Any failure in a row, from SQL or from id generation, is wrapped so it
                        // can leave processRow, whose signature allows only SQLException. The
                        // first failing session stops the whole loop.
                        throw new RuntimeException(ex);
                    }
                }
                }
                );
        }
        catch (Exception ex)
        {
           // Wrapping keeps this method free of checked exceptions, so the callback in
           // executePatch can call it directly.
           throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the keyword padded with one space on each side, or a single space when the
     * technology has none. Example: "AS" gives " AS ", so the update text reads "UPDATE
     * SNP_VAR_SESS  AS  t1"; null gives "UPDATE SNP_VAR_SESS   t1".
     */
    private String getTabAliasWord(DwgConnectConnection pRepoConnection) 
    throws Exception
    {
        String tabAliasWord;
        // A alias word for use on table updates : some DB has ALIAS AS alias_name
        tabAliasWord = pRepoConnection.getConnectionTechno().getTabAliasWord();
        if (tabAliasWord == null)
        {
            tabAliasWord = " ";
        }
        else
        {
            // Trimming first leaves exactly one space on each side, whatever padding the
            // technology returns.
            tabAliasWord = " " + tabAliasWord.trim() + " ";
        }
        return tabAliasWord;
    }

    /**
     * Updates any references to the old Session IDs to the new Session Blueprint IDs
     */
    private void updateSessionBlueprintIds(final DwgConnectConnection workConnectConnection)
    {
        try
        {
            // The statements below have no WHERE clause, so every row of each table is rewritten
            // with the SB_NO of its session, found by the correlated subquery. A row whose SESS_NO
            // matches no session gets NULL.
            String tabAliasWord = getTabAliasWord(workConnectConnection);
            // Relies on createSessionBlueprints having set SNP_SESSION.SB_NO. Sessions it skipped
            // because they already had a blueprint have that existing number copied here too.
            executeUpdate(workConnectConnection, "UPDATE SNP_VAR_SESS " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_STEP " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            // Log tables are included, so existing step and task logs point at the same blueprint
            // as their session.
            executeUpdate(workConnectConnection, "UPDATE SNP_STEP_LOG " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_TASK " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_TASK_LOG " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_TASK_LS " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);

            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_STEP_LV " + tabAliasWord +
                               " t1  SET SB_NO =  " +
                               " (SELECT SB_NO FROM SNP_SESSION " + tabAliasWord + " t2  " +
                               " WHERE t2.SESS_NO = t1.SESS_NO) ", null);
        }
        catch (Exception ex)
        {
           throw new RuntimeException(ex);
        }
    }

    /**
     * Updates all the logs in Session Task Logs which have NULL Data Server names.
     */
    private void updateTaskLogDataServerNames(final DwgConnectConnection workConnectConnection)
    {
        try
        {
            // Matching uses session, NNO and SCEN_TASK_NO together. A log row with no matching
            // task gets NULL from the subquery, so it stays NULL.
            String tabAliasWord = getTabAliasWord(workConnectConnection);
            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_TASK_LOG " + tabAliasWord +
                               " t1 SET COL_CONN_NAME = (SELECT COL_CON_NAME FROM SNP_SESS_TASK " +
                               tabAliasWord+" t2 " +
                               "WHERE t1.SESS_NO = t2.SESS_NO AND t1.NNO = t2.NNO AND t1.SCEN_TASK_NO = t2.SCEN_TASK_NO) " +
                               "WHERE t1.COL_CONN_NAME IS NULL", null);

            // The definition-side name is filled the same way; the two statements are independent,
            // and each changes only rows where its own column is NULL.
            executeUpdate(workConnectConnection, "UPDATE SNP_SESS_TASK_LOG " + tabAliasWord +
                               " t1 SET DEF_CONN_NAME = (SELECT DEF_CON_NAME FROM SNP_SESS_TASK " +
                               tabAliasWord+" t2 " +
                               "WHERE t1.SESS_NO = t2.SESS_NO AND t1.NNO = t2.NNO AND t1.SCEN_TASK_NO = t2.SCEN_TASK_NO) " +
                               "WHERE t1.DEF_CONN_NAME IS NULL", null);
        }
        catch (Exception ex)
        {
           throw new RuntimeException(ex);
        }
    }

    /**
     * This utility method wraps the update logic to help us log any exceptions and failed queries. 
     */
    private int  executeUpdate(final DwgConnectConnection pDesignRepoConnection,
                               String pSqlQuery, Vector<SnpsParam> pParams)
        throws SQLException, SnpsQueryException
    {
        // Each call builds its own query on the raw connection behind the repository wrapper and
        // closes it in finally, so the query is released even when the update fails.
        SnpsQuery query = new SnpsQuery();
        query.setDbConnection(pDesignRepoConnection.getConnectConnection());
        query.setSqlTxt(pSqlQuery);
        // Null params means a statement with no bind variables, as in the bulk updates.
        if (pParams != null)
        {
            query.setParams(pParams);
        }
       
        try
        {
            // Returns the number of affected rows; the callers here ignore it.
            return query.executeUpdate();
        }
        catch (SQLException ex)
        {
            // Builds name=value pairs from the parameters the query holds, for example "SB_NO=5,
            // SESS_NO=12, " with a trailing separator. These are logged with the SQL text under
            // the repository.upgrade.error message.
            StringBuilder builder = new StringBuilder();
            Vector<SnpsParam> params = query.getParams();
            for (SnpsParam snpsParam : params)
            {
                builder.append(snpsParam.getName()).append("=").append(snpsParam.getRawValue()).append(", ");
            }
            MessageHandle errorMessage = RepositorySetupLogger.getMessageHandle("repository.upgrade.error");
            RepositorySetupLogger.LOGGER.error(errorMessage, pSqlQuery, builder.toString());
            // The same SQLException is rethrown after logging, so callers still see and wrap the
            // failure. Only SQLException is logged here; a SnpsQueryException passes through
            // without a log entry.
            throw ex;
        }
        finally
        {
            query.close();
        }

    }

    /** 
    * This utility method wraps the query execution logic to help us log any exceptions and failed queries. 
    */
    private void executeQuery(DwgConnectConnection pDesignRepoConnection, String pSqlQuery, Vector<SnpsParam> pParams,
                              RowCallbackHandler pRowCallbackHandler)
        throws SQLException, DataAccessException, SnpsQueryException
    {
        SnpsQuery query = new SnpsQuery();
        query.setDbConnection(pDesignRepoConnection.getConnectConnection());
        query.setSqlTxt(pSqlQuery);
        
        if (pParams != null)
        {
            query.setParams(pParams);
        }
        
        try
        {
            ResultSet rs = query.executeQuery();
            try
            {
                // Rows go to the handler one at a time. An exception from the handler ends the
                // loop, and both finally blocks still run.
                while (rs.next())
                {
                    pRowCallbackHandler.processRow(rs);
                }
            }
            finally
            {
                // The result set is closed before the query, because the inner finally runs first,
                // so the cursor is released even when processRow throws.
                JdbcUtils.closeResultSet(rs);
            }
        }
        finally
        {
            query.close();
        }
    }
}
