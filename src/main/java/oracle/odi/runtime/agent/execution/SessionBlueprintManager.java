/*
 * Hands out session blueprints (SnpSb) by number or by scenario through one process-wide instance,
 * and can keep them in a cache keyed by work repository name. On a cache miss the blueprint is
 * loaded from the repository, its security token and connections are cleared across its object
 * graph, and it is cached. When a scenario snapshot has no SNP_SB row yet, one is built in a new
 * transaction by copying the scenario's header, steps, tasks, variables and sequences with
 * insert-select statements. Each copied child row then gets a fresh random GLOBAL_ID. The cache
 * exists only after getInstance has been called with a non-null agent, and until then every lookup
 * reads the repository.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpExpTxtHeader;
import com.torrorix.dwg.dbobj.SnpRtBrp;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSbStep;
import com.torrorix.dwg.dbobj.SnpSbTask;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSeqSb;
import com.torrorix.dwg.dbobj.SnpVarSb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.runtime.agent.execution.cache.SessionBlueprintCache;
import oracle.odi.runtime.agent.utils.ConnRetryTxnDwgObjectTemplate;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.TransactionDefinition;

/**
 * One shared instance, built lazily through the holder class below, and carrying an optional
 * blueprint cache.
 */
@SuppressWarnings("deprecation")
public final class SessionBlueprintManager {

    /**
     * Stays null until init receives an agent, so every method checks it and works without caching
     * when it is null.
     */
    private SessionBlueprintCache sbCache = null;

    /**
     * The JVM initializes this holder on first access only, so the single instance is created on
     * the first getInstance call.
     */
    private static class SessionBlueprintManagerHolder { 
        public static final SessionBlueprintManager instance = new SessionBlueprintManager();
    }

    private SessionBlueprintManager() {}
    
    /**
     * init(null) never creates the cache, so this returns the instance with whatever cache an
     * earlier agent call set up, or none.
     */
    public static SessionBlueprintManager getInstance() {
        SessionBlueprintManagerHolder.instance.init(null);
        return SessionBlueprintManagerHolder.instance;
    }

    /**
     * Only the first call with a non-null agent builds the cache from that agent's limits; later
     * agents do not rebuild it, and updateCacheConfiguration is the way to change those limits.
     */
    public static SessionBlueprintManager getInstance(SnpAgent pSnpAgent) {
        SessionBlueprintManagerHolder.instance.init(pSnpAgent);
        return SessionBlueprintManagerHolder.instance;
    }    

    /**
     * Both conditions are needed: an existing cache is kept as it is, and without an agent there
     * are no limits to build one from.
     */
    private void init(SnpAgent pSnpAgent) {
        if (this.sbCache == null && pSnpAgent != null) {
            this.sbCache = new SessionBlueprintCache(pSnpAgent.getSbCacheMaxEntries().getLongValue(), 
                    pSnpAgent.getSbCacheMaxIdleTime().getLongValue());
        }
    }

    /**
     * Does nothing when no cache was ever created.
     */
    public void shutdownSBCacheMonitor() {
        if (this.sbCache != null)
            this.sbCache.shutdownCacheMonitor();
    }

    /**
     * New limits are ignored when no cache exists, and they do not create one.
     */
    public void updateCacheConfiguration(long pSbCacheMaxEntries, long pSbCacheMaxIdleTime) {
        if(this.sbCache != null)
            this.sbCache.updateCacheConfiguration(pSbCacheMaxEntries, pSbCacheMaxIdleTime);
    }

    /**
     * The repository name is the second part of every cache key, so the same SB number in two work
     * repositories gives two separate entries.
     */
    private static String getWorkRepoName(OdiInstance odiInst) {
        WorkRepository workRepo = odiInst.getWorkRepository();
        return workRepo.getName();
    }

    /**
     * Tries the cache first using the number and repository name; on a miss it loads the blueprint
     * by its number, clears its links, and caches it. The token must not be null because the
     * repository name is taken from it.
     */
    public SnpSb getSB( final DbInt pSbNo,
                        final DwgConnectConnection pRepositoryConnection,
                        final DwgConnectConnection pSecurityConnection, 
                        final DwgSecurityManager pSecurityToken) throws Exception {

        String workRepoName = getWorkRepoName(pSecurityToken.getOdiInstance());
        SnpSb sb = (this.sbCache == null ? null : this.sbCache.get(pSbNo, workRepoName));

        if( sb == null ) {

            //If the SB is not in cache, fetch it from the RT repository.
            sb = (SnpSb)SnpSb.getObjectByIdent(new SnpsParam[]{new SnpsParam(pSbNo, Types.NUMERIC)}, 
                                               pRepositoryConnection, 
                                               pSecurityConnection, 
                                               pSecurityToken);

            // Runs before caching, so the object stored in the cache holds no caller's token or
            // connections; the object returned to this caller has them cleared too.
            refreshLinkedObjects(sb);

            if(this.sbCache != null)
                this.sbCache.add(sb, workRepoName);
        }

        return sb;
    }


    /**
     * Stores the blueprint as it is, without clearing its connections, and returns the same object
     * even when there is no cache. The blueprint's own token must be set, because the repository
     * name is read from it.
     */
    public SnpSb addSBtoCache(SnpSb pSb) throws Exception {
        if(this.sbCache != null) {
            String workRepoName = getWorkRepoName(pSb.getSecurityToken().getOdiInstance());
            this.sbCache.add(pSb, workRepoName);
        }
        return pSb;
    }

    /**
     * Finds the blueprint row for the scenario's number and snapshot number, creates one if there
     * is none, and then loads it by number through the caching path above.
     */
    public SnpSb getSB(final SnpScen pScen, 
                       final SnpsQuery Qry_work, 
                       final DwgConnectConnection pRepositoryConnection,
                       final DwgConnectConnection pSecurityConnection, 
                       final DwgSecurityManager pSecurityToken) throws Exception {

        //First check if there exists a SB for this Scenario
        DbInt sbNo = getSbNo(Qry_work, pScen);

        // Null means SNP_SB has no row for this scenario number and snapshot number pair.
        if(sbNo == null) {
            // create SB
            sbNo = createSbForScenario(pScen, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        }

        return getSB(sbNo, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }

    /**
     * Walks variables, sequences, then each step's tasks with their SnpRtBrp links and the step's
     * own SnpRtBrp links, clearing each object; every list is read through its parent before that
     * parent is cleared, and the blueprint itself is cleared last.
     */
    private void refreshLinkedObjects(SnpSb pSb) throws SecurityAccessException, Exception {
        Vector<SnpVarSb> sbVarList = (Vector<SnpVarSb>) pSb.getLinkSbVarSb().getInstanceLst();

        for(SnpVarSb snpVarSb: sbVarList) {
            resetConnections(snpVarSb);
        }

        Vector<SnpSeqSb> sbSeqList = (Vector<SnpSeqSb>) pSb.getLinkSbSeqSb().getInstanceLst();

        for(SnpSeqSb snpSeqSb: sbSeqList) {
            resetConnections(snpSeqSb);
        }

        Vector<SnpSbStep> sbStepList = (Vector<SnpSbStep>)pSb.getLinkSbSbStep().getInstanceLst();

        for ( SnpSbStep snpSbStep : sbStepList ) {
            Vector<SnpSbTask> sbTaskList = (Vector<SnpSbTask>)snpSbStep.getLinkSbStepSbTask().getInstanceLst();

            for ( SnpSbTask snpSbTask : sbTaskList ) {
                Vector<SnpRtBrp> sbRtRrpTaskList = (Vector<SnpRtBrp>)snpSbTask.getLinkSbTaskRtBrp().getInstanceLst();
                for ( SnpRtBrp sbRtBrttask : sbRtRrpTaskList ) {
                    resetConnections(sbRtBrttask);
                }
                resetConnections(snpSbTask);
            }
            
            Vector<SnpRtBrp> sbRtRrpStepList = (Vector<SnpRtBrp>)snpSbStep.getLinkSbStepRtBrp().getInstanceLst();
            for ( SnpRtBrp sbRtBrpStep : sbRtRrpStepList ) {
                resetConnections(sbRtBrpStep);
            }
            resetConnections(snpSbStep);
        }
        resetConnections(pSb);
    }

    /**
     * Sets all three references to null, so the object cannot reach the repository again until new
     * ones are set.
     */
    private void resetConnections(DwgObject obj) {
        obj.setSecurityToken(null);
        obj.setSecurityConnection(null);
        obj.setRepositoryConnection(null);
    }
    
    /**
     * Reuses the caller's query object, replacing its SQL text and adding two parameters. If
     * several rows match, only the first SB_NO is returned; if none match, null is returned.
     */
    private static DbInt getSbNo(SnpsQuery Qry_work, SnpScen pScen) throws SQLException, Exception {
        String request = "select SB_NO from SNP_SB where SCEN_NO = :SCEN_NO and SCEN_SNAPSHOT_NO = :SCEN_SNAPSHOT_NO";
        Qry_work.setSqlTxt(request);

        Qry_work.addParam(pScen.getScenNo(), Types.NUMERIC, "SCEN_NO");
        Qry_work.addParam(pScen.getScenSnapshotNo(), Types.NUMERIC, "SCEN_SNAPSHOT_NO");

        ResultSet rs = Qry_work.executeQuery();
        if(rs.next())
            return new DbInt(rs.getLong(1));

        return null;
    }

    /**
     * Creates a SB for the scenario and populates it from the Scen/VarScen etc.
     * 
     * @return the number of the new SB
     */
    private DbInt createSbForScenario(final SnpScen pScen, 
                                      final DwgConnectConnection pRepositoryConnection,
                                      final DwgConnectConnection pSecurityConnection, 
                                      final DwgSecurityManager pSecurityToken) throws Exception {

        // With REQUIRES_NEW propagation the blueprint rows are written in a new transaction,
        // separate from any transaction the caller has open.
        ITransactionDefinition defaultTransactionDefinition = 
            new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        
        // The template runs the callback below and passes it the token and connections of the new
        // transaction.
        ConnRetryTxnDwgObjectTemplate template = new ConnRetryTxnDwgObjectTemplate(pSecurityToken.getOdiInstance(), 
                                                                                   defaultTransactionDefinition);
        
        return (DbInt)template.execute(new IWorkRepositoryDwgObjectCallback() {
            
            @Override
            public DbInt doAction(DwgSecurityManager pTxn_SecurityToken, 
                                   DwgConnectConnection pTxn_MasterRepository, 
                                   DwgConnectConnection pTxn_WorkRepository) {

                // The next id is computed with the caller's token and connections, while the
                // inserts below use the transaction's ones.
                SnpSb tempSb = new SnpSb(pSecurityToken);
                tempSb.setSecurityConnection(pSecurityConnection);
                tempSb.setRepositoryConnection(pRepositoryConnection);

                DbInt sbNo;
                try {
                    // doAction declares no checked exceptions, so checked failures are wrapped in
                    // RuntimeException and runtime ones are rethrown unchanged.
                    sbNo = tempSb.computeNextId();
                } catch (Exception e) {
                    if(e instanceof RuntimeException) {
                        throw (RuntimeException)e;
                    }
                    throw new RuntimeException(e);
                }

                AgentLogger.finer("Next sbId: " + sbNo);            
                // The rows are written through the transaction's token and connections, which the
                // callback receives as arguments.
                return doCreateSbForScenario(sbNo,pScen,pTxn_SecurityToken, pTxn_MasterRepository, pTxn_WorkRepository);
            }
            
        });
    }

    /**
     * Fills five tables in order: SNP_SB, SNP_SB_STEP, SNP_SB_TASK, SNP_VAR_SB and SNP_SEQ_SB.
     * Each insert-select copies the scenario's rows under the new SB number, including their
     * GLOBAL_ID, and a second pass over each child table then writes a new UUID per row. Returns
     * the number it was given.
     */
    private DbInt doCreateSbForScenario(final DbInt pSbNo, final SnpScen pScen, 
                                        final DwgSecurityManager pSecurityToken,
                                        final DwgConnectConnection pMasterRepository, 
                                        final DwgConnectConnection pWorkRepository) {

        final DbInt scenNo = pScen.getScenNo();
        // One query object serves all five inserts, each preceded by new SQL text and parameters;
        // the per-row selects and updates use separate query objects.
        final SnpsQuery Qry_work = new SnpsQuery();
        try {
            try {
            Qry_work.setDbConnection(pWorkRepository.getConnectConnection());
            
            // scenario columns copied into SNP_SB
            StringBuffer sbScenCols = new StringBuffer(", SCEN_NO, SCEN_SNAPSHOT_NO, SCEN_NAME, SCEN_VERSION, IND_PROMPT_PARAM")
                                .append(", I_TXT_SCEN, I_PACKAGE, I_POP, I_TRT, I_VAR, I_MAPPING, I_DEPLOY_SPEC")
                                .append(", MAX_CEC_SESS, CEC_SESS_BEHAVIOR, CEC_SESS_POLL_INTV, RESTART_TYPE");

            // insert into SNP_SB ...
            StringBuffer insertSbFromScenReq = new StringBuffer("insert into SNP_SB (GLOBAL_ID, SB_NO")
                .append(sbScenCols).append(") ").append("select :GLOBAL_ID, :SB_NO")
                .append(sbScenCols).append(" from SNP_SCEN where SCEN_NO = :SCEN_NO");

            // The same column list is used on both sides of the header insert, so each target
            // column receives the SNP_SCEN column of the same name, with the given GLOBAL_ID and
            // SB_NO placed first.
            Qry_work.setSqlTxt(insertSbFromScenReq.toString());
            
            // Only the header gets its new GLOBAL_ID during the insert itself; the child rows copy
            // the scenario's value and have it replaced afterwards.
            Qry_work.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            Qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");
            Qry_work.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            
            Qry_work.executeUpdate();

            // insert into SNP_SB_STEP ...
            String request = "insert into SNP_SB_STEP (GLOBAL_ID, SB_NO,NNO,STEP_NAME,STEP_TYPE,CONTEXT_CODE,VAR_NAME" +
                ",VAR_INCR,VAR_OP,VAR_VALUE,OK_EXIT_CODE,OK_EXIT,OK_NEXT_STEP" +
                ",KO_RETRY,KO_RETRY_INTERV,KO_EXIT_CODE,KO_EXIT,KO_NEXT_STEP " +
                ",MAX_ERR , MAX_ERR_PRCT, IND_LOG_METHOD, VAR_LONG_VALUE, LSCHEMA_NAME" +
                ", MOD_CODE, TABLE_NAME, RES_NAME, F_CONTEXT_CODE, BRP_ID, CLEANUP_ON_ERROR" +
                ", GEN_INFO, JAGENT_LSCHEMA_NAME)" +
                " select GLOBAL_ID, :SB_NO,SCS.NNO,SCS.STEP_NAME,SCS.STEP_TYPE,SCS.CONTEXT_CODE,SCS.VAR_NAME" +
                ",VAR_INCR,SCS.VAR_OP,SCS.VAR_VALUE,SCS.OK_EXIT_CODE,SCS.OK_EXIT,SCS.OK_NEXT_STEP,SCS.KO_RETRY" +
                ",SCS.KO_RETRY_INTERV,SCS.KO_EXIT_CODE,SCS.KO_EXIT,SCS.KO_NEXT_STEP " +
                ", SCS.MAX_ERR , SCS.MAX_ERR_PRCT , SCS.IND_LOG_METHOD, SCS.VAR_LONG_VALUE, SCS.LSCHEMA_NAME" +
                ", SCS.MOD_CODE, SCS.TABLE_NAME, SCS.RES_NAME, SCS.F_CONTEXT_CODE, BRP_ID, CLEANUP_ON_ERROR" +
                ", SCS.GEN_INFO, SCS.JAGENT_LSCHEMA_NAME from SNP_SCEN_STEP SCS where SCS.SCEN_NO = :SCEN_NO";

            // Copies every step of the scenario, keeping its NNO, so steps in the new blueprint
            // match the scenario's steps by number.
            Qry_work.setSqlTxt(request);
            Qry_work.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            Qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");
            
            Qry_work.executeUpdate();

            // Each copied step is found again by SB_NO and NNO, and that pair is what the update
            // below uses to identify the row.
            String guidQuery = "select NNO from SNP_SB_STEP where SB_NO = :SB_NO";
            // Every later select binds only SB_NO, so this parameter list is reused for the task,
            // variable and sequence passes.
            Vector<SnpsParam> qParams = new Vector<SnpsParam>();
            qParams.add(new SnpsParam(pSbNo, Types.NUMERIC, "SB_NO"));
            // The helper opens its own query on the work connection, and each row's update opens
            // another query while the select's result set is still being read.
            executeQuery(pWorkRepository, guidQuery, qParams, new RowCallbackHandler() {
                public void processRow(ResultSet pRs) throws SQLException {
                    try {
                        long nno = pRs.getLong("NNO");
                        Vector<SnpsParam> params = new Vector<SnpsParam>();

                        params.add(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID"));
                        params.add(new SnpsParam(pSbNo, Types.NUMERIC, "SB_NO"));
                        params.add(new SnpsParam(new DbInt(nno), Types.NUMERIC, "NNO"));

                        executeUpdate(pWorkRepository,"update SNP_SB_STEP set GLOBAL_ID=:GLOBAL_ID "
                                                                  + "where SB_NO=:SB_NO and NNO=:NNO", params);
                    } catch (SnpsQueryException e) {
                        // processRow may only throw SQLException, so query errors are wrapped in
                        // it and any other exception is wrapped in RuntimeException.
                        throw new SQLException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            
            // insert into SNP_SB_TASK ...
            request = "insert into SNP_SB_TASK " +
                "(GLOBAL_ID, SB_NO, NNO, SCEN_TASK_NO, TASK_TYPE, TASK_NAME1, TASK_NAME2, TASK_NAME3, " +
                "PAR_SCEN_TASK_NO, DEF_CONTEXT_CODE , DEF_LSCHEMA_NAME,  DEF_CONNECT_ID , DEF_IND_COMMIT," +
                " DEF_ISOL_LEVEL, COL_CONTEXT_CODE , COL_LSCHEMA_NAME, COL_CONNECT_ID, COL_ISOL_LEVEL, " +
                "COL_IND_COMMIT, ORD_TRT , IND_ERR , LOG_LEV_DET , IND_LOG_NB  , EXE_CHANNEL, " +
                "DEF_TECH_INT_NAME, COL_TECH_INT_NAME, COL_TXT, COL_IND_ENC, COL_ENC_KEY, COL_ENC_KEY_VECT, " +
                "DEF_TXT, DEF_IND_ENC, DEF_ENC_KEY, DEF_ENC_KEY_VECT, IND_LOG_FINAL_CMD, BRP_ID, MAP_TASK_TYPE)" +
                " select GLOBAL_ID, :SB_NO, NNO, SCEN_TASK_NO, TASK_TYPE, " +
                "TASK_NAME1, TASK_NAME2, TASK_NAME3, PAR_SCEN_TASK_NO, DEF_CONTEXT_CODE , DEF_LSCHEMA_NAME, " +
                "DEF_CONNECT_ID , DEF_IND_COMMIT, DEF_ISOL_LEVEL, COL_CONTEXT_CODE , COL_LSCHEMA_NAME, " +
                "COL_CONNECT_ID, COL_ISOL_LEVEL, COL_IND_COMMIT, ORD_TRT , IND_ERR , LOG_LEV_DET , IND_LOG_NB  , " +
                "EXE_CHANNEL, DEF_TECH_INT_NAME, COL_TECH_INT_NAME, COL_TXT, COL_IND_ENC, COL_ENC_KEY, COL_ENC_KEY_VECT, " +
                "DEF_TXT, DEF_IND_ENC, DEF_ENC_KEY, DEF_ENC_KEY_VECT, IND_LOG_FINAL_CMD, BRP_ID, MAP_TASK_TYPE from SNP_SCEN_TASK where " +
                "SCEN_NO = :SCEN_NO";

            // Copies the scenario's tasks, keeping their NNO and SCEN_TASK_NO values, into the new
            // blueprint.
            Qry_work.setSqlTxt(request);
            Qry_work.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            Qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");
            
            Qry_work.executeUpdate();

            // A task row is identified by SB_NO, NNO and SCEN_TASK_NO together, so the update
            // matches on all three.
            guidQuery = "select NNO, SCEN_TASK_NO from SNP_SB_TASK where SB_NO = :SB_NO";
            executeQuery(pWorkRepository, guidQuery, qParams, new RowCallbackHandler() {
                public void processRow(ResultSet pRs) throws SQLException {
                    try {
                        long nno = pRs.getLong("NNO");
                        long stid = pRs.getLong("SCEN_TASK_NO");
                        Vector<SnpsParam> params = new Vector<SnpsParam>();

                        params.add(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID"));
                        params.add(new SnpsParam(pSbNo, Types.NUMERIC, "SB_NO"));
                        params.add(new SnpsParam(new DbInt(nno), Types.NUMERIC, "NNO"));
                        params.add(new SnpsParam(new DbInt(stid), Types.NUMERIC, "SCEN_TASK_NO"));

                        executeUpdate(pWorkRepository,"update SNP_SB_TASK set GLOBAL_ID=:GLOBAL_ID "
                                                                  + "where SB_NO=:SB_NO and NNO=:NNO and SCEN_TASK_NO=:SCEN_TASK_NO", params);
                    } catch (SnpsQueryException e) {
                        throw new SQLException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            // insert into SNP_VAR_SB ...
            request = "insert into SNP_VAR_SB (GLOBAL_ID, SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE, DEF_N, DEF_V, DEF_DATE," +
                " VAR_PARAM, VAR_PARAM_ORDER, VAR_LONG_VALUE, I_TXT_VAR) select GLOBAL_ID, :SB_NO, VAR_NAME, IND_STORE, VAR_DATATYPE," +
                " DEF_N, DEF_V, DEF_DATE, VAR_PARAM, VAR_PARAM_ORDER, VAR_LONG_VALUE, I_TXT_VAR from SNP_VAR_SCEN where SCEN_NO = :SCEN_NO";
            // Copies the scenario's variables, including their I_TXT_VAR link, which the pass
            // below replaces.
            Qry_work.setSqlTxt(request);
            Qry_work.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            Qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");

            Qry_work.executeUpdate();
            
            guidQuery = "select VAR_NAME, I_TXT_VAR from SNP_VAR_SB where SB_NO = :SB_NO";
            // The INSERT above copies the scenario's I_TXT_VAR link, which is replaced here.
            // A variable whose text exists and is not empty gets a new text header
            // of its own, and its id is written here. When the id is 0 or less, or the text is
            // empty, I_TXT_VAR is written as null. The GLOBAL_ID is refreshed in the same UPDATE.
            executeQuery(pWorkRepository, guidQuery, qParams, new RowCallbackHandler() {
                public void processRow(ResultSet pRs) throws SQLException {
                    try {
                        // JDBC getLong returns 0 for SQL NULL, so a variable with no text link
                        // falls into the "0 or less" case.
                        DbInt iVarTxt = new DbInt(pRs.getLong("I_TXT_VAR"));
                        DbInt duplicatedIVarTxt = null;
                        if(iVarTxt.getLongValue() > 0) {
                            String varTxt = SnpExpTxtHeader.getString(iVarTxt, pWorkRepository, pMasterRepository, pSecurityToken);
                            if(!SnpsStringTools.replaceNVL(varTxt).equals("")) {
                                duplicatedIVarTxt = SnpExpTxtHeader.setString(null, varTxt, pWorkRepository, pMasterRepository, pSecurityToken);
                            }
                        }

                        // Variable rows are identified within the blueprint by SB_NO and VAR_NAME.
                        String varName = pRs.getString("VAR_NAME");
                        Vector<SnpsParam> params = new Vector<SnpsParam>();

                        params.add(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID"));
                        params.add(new SnpsParam(pSbNo, Types.NUMERIC, "SB_NO"));
                        params.add(new SnpsParam(duplicatedIVarTxt, Types.NUMERIC, "I_TXT_VAR"));
                        params.add(new SnpsParam(varName, Types.VARCHAR, "VAR_NAME"));

                        executeUpdate(pWorkRepository,"update SNP_VAR_SB set GLOBAL_ID=:GLOBAL_ID, I_TXT_VAR=:I_TXT_VAR "
                                                                  + "where SB_NO=:SB_NO and VAR_NAME=:VAR_NAME", params);
                    } catch (SnpsQueryException e) {
                        throw new SQLException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            // insert into SNP_SEQ_SB ...
            request = "insert into SNP_SEQ_SB" +
                " (GLOBAL_ID, SB_NO,SEQ_NAME,INCR,IND_STD,STD_MAX,SPC_TAB,SPC_COL,LSCHEMA_NAME,DB_SEQ_NAME,SPC_WHERE_TXT)" +
                " select GLOBAL_ID, :SB_NO, SEQ_NAME,INCR,IND_STD,STD_MAX,SPC_TAB,SPC_COL,LSCHEMA_NAME,DB_SEQ_NAME,SPC_WHERE_TXT" +
                " from SNP_SEQ_SCEN where SCEN_NO=:SCEN_NO";
            // Copies the scenario's sequences into the new blueprint.
            Qry_work.setSqlTxt(request);
            Qry_work.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
            Qry_work.addParam(pSbNo.toString(), Types.NUMERIC, "SB_NO");

            Qry_work.executeUpdate();
            
            // Sequence rows are identified by SB_NO and SEQ_NAME, and the update below matches on
            // both.
            guidQuery = "select SEQ_NAME from SNP_SEQ_SB where SB_NO = :SB_NO";
            executeQuery(pWorkRepository, guidQuery, qParams, new RowCallbackHandler() {
                public void processRow(ResultSet pRs) throws SQLException {
                    try {
                        String seqName = pRs.getString("SEQ_NAME");
                        Vector<SnpsParam> params = new Vector<SnpsParam>();

                        params.add(new SnpsParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID"));
                        params.add(new SnpsParam(pSbNo, Types.NUMERIC, "SB_NO"));
                        params.add(new SnpsParam(seqName, Types.VARCHAR, "SEQ_NAME"));

                        executeUpdate(pWorkRepository,"update SNP_SEQ_SB set GLOBAL_ID=:GLOBAL_ID "
                                                                  + "where SB_NO=:SB_NO and SEQ_NAME=:SEQ_NAME", params);
                    } catch (SnpsQueryException e) {
                        throw new SQLException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            } catch(RuntimeException rExc) {
                // Runtime exceptions are rethrown unchanged, and checked ones are wrapped, so the
                // transaction template sees every failure as an unchecked exception.
                throw rExc;
            } catch (Exception snpsExc) {
                throw new RuntimeException(snpsExc);
            }
            
        } finally {
            try {
                // Runs on both success and failure; if close throws, its RuntimeException replaces
                // any exception already propagating from the block above.
                Qry_work.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        // Returns the number it received, which the caller then uses to load the new blueprint.
        return pSbNo;
    }


    /**
     * Opens a new query on the given connection and binds the parameters only when they are
     * non-null. Each result row is passed to the handler, and the query is closed even when the
     * handler throws.
     */
    private static void executeQuery(DwgConnectConnection pRepoConnection, String pSqlQuery, 
                                     Vector<SnpsParam> pParams, RowCallbackHandler pRowCallbackHandler)
        throws SQLException, SnpsQueryException {
        
        SnpsQuery query = new SnpsQuery();
        query.setDbConnection(pRepoConnection.getConnectConnection());
        query.setSqlTxt(pSqlQuery);
        if (pParams != null) {
            query.setParams(pParams);
        }
        try {
            ResultSet rs = query.executeQuery();
            while(rs.next())
                pRowCallbackHandler.processRow(rs);
        } finally {
            query.close();
        }
    }

    /**
     * Same setup as executeQuery, and it returns the count of rows affected by the statement; the
     * query is closed whether or not the update succeeds.
     */
    private static int executeUpdate(DwgConnectConnection pRepoConnection, String pSqlQuery, Vector<SnpsParam> pParams)
        throws SQLException, SnpsQueryException {
        SnpsQuery query = new SnpsQuery();
        query.setDbConnection(pRepoConnection.getConnectConnection());
        query.setSqlTxt(pSqlQuery);
        if (pParams != null) {
            query.setParams(pParams);
        }
        try {
            return query.executeUpdate();
        } finally {
            query.close();
        }
    }

}
