package oracle.odi.runtime.agent.execution.control;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLpInst;
import com.torrorix.dwg.dbobj.SnpLpiRun;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.runtime.agent.utils.ConnRetryTxnDwgObjectTemplate;

/** Concurrent Execution Controller for Load Plans */
public class LoadPlanCecController extends CecController {

    private static final String SNP_CEC_LP = "SNP_CEC_LP";
    private static final String SNP_LP_INST = "SNP_LP_INST";
    private static final String SNP_LPI_RUN = "SNP_LPI_RUN";
    private static final String CEC_LPR_REQ_ID = "CEC_LPR_REQ_ID";
    private static final String GLOBAL_ID = "GLOBAL_ID";
    private static final String I_LOAD_PLAN = "I_LOAD_PLAN";
    private static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    private static final String I_LP_INST = "I_LP_INST";
    private static final String NB_RUN = "NB_RUN";
    private static final String STATUS = "STATUS";

    /**
     * The increment runs in the database, so concurrent submitters each see a distinct value once
     * their transactions commit; a zero row count means no counter row exists yet for the load
     * plan.
     */
    private static final String SQL_UPDATE_INCR_CEC_LP_REQ_ID =
        "update " + SNP_CEC_LP + " set " + CEC_LPR_REQ_ID + " = " + CEC_LPR_REQ_ID + " + 1 where " + I_LOAD_PLAN +
        " = :" + I_LOAD_PLAN;
    
    /**
     * The counter row is seeded with 0 and then incremented, so the first request id handed out
     * for a load plan is 1.
     */
    private static final String SQL_INSERT_CEC_LP =
        "insert into " + SNP_CEC_LP + " (" + GLOBAL_ID + ", " + CEC_LPR_REQ_ID + ", " + I_LOAD_PLAN + ") values (:" +
        GLOBAL_ID + ", :" + CEC_LPR_REQ_ID + ", :" + I_LOAD_PLAN + ")";
    
    private static final String SQL_SELECT_CEC_LP =
        "select " + CEC_LPR_REQ_ID + " from " + SNP_CEC_LP + " where " + I_LOAD_PLAN + " = :" + I_LOAD_PLAN;
    
    private static final String SQL_UPDATE_LPI_RUN_CEC_REQ_ID =
        "update " + SNP_LPI_RUN + " set " + CEC_LPR_REQ_ID +
        " = :" + CEC_LPR_REQ_ID + " where " + I_LP_INST + " = :" + I_LP_INST + " and " + NB_RUN + " =:" + NB_RUN;
    
    private static final String SQL_UPDATE_LPI_RUN_MSG =
        "update " + SNP_LPI_RUN + " set " + ERROR_MESSAGE +
        " = :" + ERROR_MESSAGE + " where " + I_LP_INST + " = :" + I_LP_INST + " and " + NB_RUN + " =:" + NB_RUN +
        " and " + STATUS + " = 'W'";

    private static final String SQL_LPI_IN_SELECT_SNPLPI_OF_LP = I_LP_INST + " in (select " + I_LP_INST +
        " from " + SNP_LP_INST + " where " + I_LOAD_PLAN + " = :" + I_LOAD_PLAN + ")";

    /**
     * Selects waiting runs of any instance of the same load plan whose request id is not above
     * this run's own, which includes this run itself, ordered oldest request first.
     */
    private static final String SQL_WHERE_WAITING_CEC_LPR = STATUS + " = 'W' and " +
        CEC_LPR_REQ_ID + " <= (select " + CEC_LPR_REQ_ID + " from " + SNP_LPI_RUN + " where " + I_LP_INST +
        " = :" + I_LP_INST + " and " + NB_RUN + " =:" + NB_RUN + ") and " + SQL_LPI_IN_SELECT_SNPLPI_OF_LP +
        " order by " + CEC_LPR_REQ_ID;
    
    /**
     * Running runs are counted across every instance of the load plan, not only the parent
     * instance of this run.
     */
    private static final String SQL_WHERE_RUNNABLE_CEC_LPR = STATUS + " = 'R' and " +
    		SQL_LPI_IN_SELECT_SNPLPI_OF_LP + " order by " + CEC_LPR_REQ_ID;

    /** Factory method for instantiating a LoadPlanCecController and perform CEC processing.
     * @param lpr             SnpLpiRun to check for CEC constraints
     * @throws OdiCecException Timeout or other error has occurred
     * @throws Exception General Error
     */
    public static void control(SnpLpiRun lpr) throws OdiCecException, Exception {
        SnpLpInst lpi = (SnpLpInst)lpr.getSnpLinkLpiRunLpInst().getInstance();
        // CEC applies only when a positive maximum of concurrent runs is set; zero or negative
        // skips all control and no request id is assigned.
        if (lpi.getMaxCecLpr().getLongValue() > 0) {
            new LoadPlanCecController(lpr, lpi).control();
        }
    }

    /** Create and initialize a Load Plan CEC Controller
     * @param lpr Parent Load Plan Run of this job.
     * @param lpi Parent Load Plan Instance of this job.
     */
    private LoadPlanCecController(SnpLpiRun lpr, SnpLpInst lpi) {
        super(lpr, lpi);
        // Maximum and poll interval are narrowed from long to int, so values beyond the int range
        // wrap.
        initCecParameters((int)lpi.getMaxCecLpr().getLongValue(), lpi.getCecLprBehavior(), (int)lpi.getCecLprPollIntv().getLongValue());
    }

    private SnpLpiRun getLpr() {
        return (SnpLpiRun)getExecutionObject();
    }

    private SnpLpInst getParentLpi() {
        return (SnpLpInst)getParentObject();
    }

    @Override
    String getJobTypeName() {
        return MSG_CEC_LPR_JOB_TYPE;
    }
    
    /** Generate a new value for the Concurrent Execution Request Id for a Load Plan. See: SNP_CEC_LP table.
     * @param conn            DB Connection
     * @param lp_no           Load Plan id
     * @return                New Request Id value
     * @throws SnpsInexistantObjectException
     * @throws SnpsQueryException
     * @throws SQLException
     */
    private DbInt updateToNextCecReqId(SnpsConnection conn, DbInt lp_no)
    throws SnpsInexistantObjectException, SnpsQueryException, SQLException {
        SnpsQuery query = new SnpsQuery();
        try {
            query.setDbConnection(conn);
    
            // Try to update Current Execution Req id
            query.setSqlTxt(SQL_UPDATE_INCR_CEC_LP_REQ_ID);
            query.addParam(lp_no, Types.NUMERIC, I_LOAD_PLAN);
            int result = query.executeUpdate();
    
            // If update failed, the record doesn't exist. Insert it
            if (result == 0) {
                try {
                    query.setSqlTxt(SQL_INSERT_CEC_LP);
                    query.addParam(UUID.randomUUID().toString(), Types.VARCHAR, GLOBAL_ID);
                    query.addParam(Integer.valueOf(0), Types.NUMERIC, CEC_LPR_REQ_ID);
                    query.addParam(lp_no, Types.NUMERIC, I_LOAD_PLAN);
                    result = query.executeUpdate();
                } catch (Exception e) {
                    AgentLogger.log(Level.FINE, new OdiAgentException(AgentExceptionKey.AGENT_CEC_FAILED_INSERT, e, SNP_CEC_LP, e.getLocalizedMessage()));
                }
                // try again to update Current Execution Req id
                query.setSqlTxt(SQL_UPDATE_INCR_CEC_LP_REQ_ID);
                query.addParam(lp_no, Types.NUMERIC, I_LOAD_PLAN);
                result = query.executeUpdate();
            }
    
            // Now the record must exist. Retrieve it.
            query.setSqlTxt(SQL_SELECT_CEC_LP);
            query.addParam(lp_no, Types.NUMERIC, I_LOAD_PLAN);
    
            // Reading back inside the same transaction returns the value this connection just
            // incremented, since its row update holds the row.
            ResultSet rs = query.executeQuery();
            if (rs.next()) {
                return new DbInt(rs.getLong(CEC_LPR_REQ_ID));
            } else {
                // Reached only if neither the insert nor a concurrent submitter produced the row.
                throw new SnpsInexistantObjectException(MessageFormat.format("{0}.{1} = {2}", SNP_CEC_LP, I_LOAD_PLAN, lp_no));
            }
        } finally {
            query.close();
        }
    }

    /** Set the Concurrent Execution Request Id for the given job
     * @param conn            DB Connection
     * @param lpiId           Parent Load Plan Instance of the job
     * @param runNo           Run Number of the job
     * @param cecReqId        Request Id value for the job 
     * @return                Number of jobs updated
     * @throws SnpsQueryException
     * @throws SQLException
     */
    private int updateLprCecReqId(SnpsConnection conn, DbInt lpiId, DbInt runNo, DbInt cecReqId)
    throws SnpsQueryException, SQLException {
        SnpsQuery query = new SnpsQuery();
        try {
            query.setDbConnection(conn);
            query.setSqlTxt(SQL_UPDATE_LPI_RUN_CEC_REQ_ID);
            query.addParam(cecReqId, Types.NUMERIC, CEC_LPR_REQ_ID);
            query.addParam(lpiId, Types.NUMERIC, I_LP_INST);
            query.addParam(runNo, Types.NUMERIC, NB_RUN);
            return query.executeUpdate();
        } finally {
            query.close();
        }
    }
    
    /** Update the message field of the given job
     * @param lpr     Run-time Load Plan object representing the given job
     * @param msg     String to write to message field
     * @return        Number of jobs updated
     * @throws SnpsQueryException
     * @throws SQLException
     */
    private int updateLprMessage(SnpLpiRun lpr, String msg)
    throws SnpsQueryException, SQLException {
        SnpsQuery query = new SnpsQuery();
        try {
            // Runs on the run's own repository connection, not in the request id transaction.
            query.setDbConnection(lpr.getRepositoryConnection().getConnectConnection());
            // The status condition means the message is written only while the run is still
            // waiting; a run that has already moved on keeps its message.
            query.setSqlTxt(SQL_UPDATE_LPI_RUN_MSG);
            query.addParam(msg, Types.VARCHAR, ERROR_MESSAGE);
            query.addParam(lpr.getILpInst(), Types.NUMERIC, I_LP_INST);
            query.addParam(lpr.getNbRun(), Types.NUMERIC, NB_RUN);
            return query.executeUpdate();
        } finally {
            query.close();
        }
    }

    /** Begin the CEC Control process and generate the new Concurrent Execution Request Id for the job.
     * This must be done first, before adding it to the waiting queue, to guarantee correct ordering of jobs
     * submitted simultaneously.
     * Not doing this in a single transaction would result in a situation where the order of two processes submitting jobs in
     * simultaneous concurrent requests is different from the order of the job ids of those jobs.
     * @throws SQLException
     * @throws Exception
     */
    @Override
    void beginCeControl() throws SQLException, Exception {
        final SnpLpiRun lpr = getLpr();
        final SnpLpInst lpi = getParentLpi();
        // Id generation and the write to the run row share one transaction, so request id order
        // matches the order in which the counter was taken.
        ITransactionDefinition txDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);
        
        final ConnRetryTxnDwgObjectTemplate template = new ConnRetryTxnDwgObjectTemplate(
            lpr.getSecurityToken().getOdiInstance(), txDefinition);
        
        // Checked exceptions are wrapped as RuntimeException so they can leave doAction, whose
        // signature allows only repository exceptions.
        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
                    throws SQLWorkReposException, SQLMasterReposException {
                SnpsConnection txnConn = pWorkRepository.getConnectConnection();
                try {
                    DbInt reqId = updateToNextCecReqId(txnConn, lpi.getILoadPlan());
                    updateLprCecReqId(txnConn, lpr.getILpInst(), lpr.getNbRun(), reqId);
                    // The in-memory run gets the id only after both updates succeed within the
                    // callback.
                    lpr.setCecLprReqId(reqId);
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        throw (RuntimeException)e;
                    } else {
                        throw new RuntimeException(e);
                    }
                }
                return null;
            }
        });
    }
    
    /** Check if the status of the job is still 'W'. If not, throw a CEC exception.
     * @throws Exception
     */
    @Override
    void verifyCeConditions() throws Exception {
        SnpLpiRun lpr = getLpr();
        // The run is reloaded from the repository because its status may have been changed by
        // another process while this one was waiting.
        SnpLpiRun reloadedLpr = (SnpLpiRun)SnpLpiRun.getObjectByIdent(
            new SnpsParam[]{
                new SnpsParam(lpr.getILpInst(), Types.NUMERIC, I_LP_INST),
                new SnpsParam(lpr.getNbRun(), Types.NUMERIC, NB_RUN), },
            lpr.getRepositoryConnection(), lpr.getSecurityConnection(), lpr.getSecurityToken()
            );
        
        String lprStatus = reloadedLpr.getStatus();
        // Copying status and return code onto the in-memory run before throwing lets the caller
        // see the new state without reloading.
        if (!SnpLpiRun.STATUS_WAITING_CODE.equals(lprStatus)) {
            lpr.setStatus(reloadedLpr.getStatus());
            lpr.setReturnCode(reloadedLpr.getReturnCode());
            throw new OdiCecException(AgentExceptionKey.AGENT_CEC_JOB_STATUS_CHANGED, getJobTypeName(), getStatusDisplayText(SnpLpiRun.STATUS_WAITING_CODE), getStatusDisplayText(lprStatus));
        }
    }
    
    /** Get a list of waiting job that were submitted before this waiting job.
     * @return List of waiting jobs submitted before this job
     * @throws SQLException
     * @throws Exception
     */
    @Override
    List<DwgObject> getWaitingAheadCeJobs() throws SQLException, Exception {
        SnpLpiRun lpr = getLpr();
        SnpLpInst lpi = getParentLpi();
        
        // The three parameters fill, in order, the subquery that reads this run's request id and
        // the load plan filter.
        List<DwgObject> lprLst = SnpLpiRun.getObjectLst(
            new SnpsParam[]{
                new SnpsParam(lpr.getILpInst(), Types.NUMERIC, I_LP_INST),
                new SnpsParam(lpr.getNbRun(), Types.NUMERIC, NB_RUN),
                new SnpsParam(lpi.getILoadPlan(), Types.NUMERIC, I_LOAD_PLAN), },
            lpr.getRepositoryConnection(),
            lpr.getSecurityConnection(),
            lpr.getSecurityToken(),
            SQL_WHERE_WAITING_CEC_LPR);
        
        return lprLst;
    }

    /* (non-Javadoc)
     * @see oracle.odi.runtime.agent.execution.control.CecController#getRunningCeJobs()
     */
    @Override
    List<DwgObject> getRunningCeJobs() throws SQLException, Exception {
        SnpLpiRun lpr = getLpr();
        SnpLpInst lpi = getParentLpi();
        
        List<DwgObject> lprLst = SnpLpiRun.getObjectLst(
            new SnpsParam[]{
                new SnpsParam(lpi.getILoadPlan(), Types.NUMERIC, I_LOAD_PLAN), },
            lpr.getRepositoryConnection(),
            lpr.getSecurityConnection(),
            lpr.getSecurityToken(),
            SQL_WHERE_RUNNABLE_CEC_LPR);
        
        return lprLst;
    }

    /* (non-Javadoc)
     * @see oracle.odi.runtime.agent.execution.control.CecController#getJobObjectInfo(com.torrorix.dwg.DwgObject)
     */
    @Override
    JobInfo getJobObjectInfo(DwgObject obj) {
        SnpLpiRun lpr = (SnpLpiRun)obj;
        // The identifier combines instance id and run number, since a run is identified by both.
        return new JobInfo(lpr.getLoadPlanName(), String.valueOf(lpr.getILpInst()) + ", run: " + String.valueOf(lpr.getNbRun()), lpr.getStatus(), lpr.getPagentName());
    }
    
    @Override
    void onCeViolation(boolean isFirstViolation, String msg) throws Exception {
        // Both first and repeated violations overwrite the message; isFirstViolation is not used
        // here.
        SnpLpiRun lpr = getLpr();
        updateLprMessage(lpr, msg);
    }
    
    @Override
    void endCeControl() throws Exception {
        SnpLpiRun lpr = getLpr();
        // Clears the message left by onCeViolation, and only if the run is still waiting.
        updateLprMessage(lpr, null);
    }
    
}
