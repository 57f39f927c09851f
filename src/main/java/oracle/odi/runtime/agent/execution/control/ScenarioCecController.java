/*
 * Limits how many sessions of the same scenario may run at once: the static control entry point
 * builds a controller only when the scenario's maximum concurrent session count is positive, and
 * the overridden hooks supply the per-scenario data. beginCeControl must run before the
 * waiting-session query, because it stamps this session with a request id taken from a
 * per-scenario counter row in SNP_CEC_SCEN and sets it to waiting status. That query then compares
 * request ids against the stamped one, while the running query counts the scenario's sessions in
 * 'R' or 'Q' status. verifyCeConditions reloads the session to confirm it still waits, and the
 * violation and end hooks write or clear its error message.
 */
package oracle.odi.runtime.agent.execution.control;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSession;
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
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.utils.ConnRetryTxnDwgObjectTemplate;

public class ScenarioCecController extends CecController {

	//table and columns
	private static final String SNP_CEC_SCEN="SNP_CEC_SCEN";
	private static final String SNP_SB="SNP_SB";
	private static final String SNP_SESSION="SNP_SESSION";
	private static final String CEC_SESS_REQ_ID="CEC_SESS_REQ_ID";
	private static final String GLOBAL_ID="GLOBAL_ID";
	private static final String SCEN_NO="SCEN_NO";
	private static final String ERROR_MESSAGE="ERROR_MESSAGE";
	private static final String SB_NO="SB_NO";
	private static final String SESS_NO="SESS_NO";
	private static final String SESS_STATUS="SESS_STATUS";
		
	/**
	 * Returns zero updated rows when the scenario has no counter row yet; updateToNextCecReqId
	 * uses that zero to detect first use.
	 */
	private static final String SQL_UPDATE_INCR_CEC_SCEN_REQ_ID = "update "+ SNP_CEC_SCEN +" set "+ CEC_SESS_REQ_ID +" = "+ CEC_SESS_REQ_ID +" + 1 where "+ SCEN_NO +" = :"+ SCEN_NO;		
	private static final String SQL_INSERT_CEC_SCEN = "insert into "+ SNP_CEC_SCEN +" ("+ GLOBAL_ID +", "+ CEC_SESS_REQ_ID +", "+ SCEN_NO +") values (:"+ GLOBAL_ID +", :"+ CEC_SESS_REQ_ID +", :"+ SCEN_NO +")";
	private static final String SQL_SELECT_CEC_SCEN = "select "+ CEC_SESS_REQ_ID +" from "+ SNP_CEC_SCEN +" where "+ SCEN_NO +" = :" + SCEN_NO;
	
	/**
	 * Status and request id are set in one statement, so a session never holds the new id without
	 * also being in waiting status.
	 */
	private static final String SQL_UPDATE_SESS_CEC_REQ_ID = "update "+ SNP_SESSION +" set "+ SESS_STATUS +" =:"+ SESS_STATUS +", "+ CEC_SESS_REQ_ID +" = :"+ CEC_SESS_REQ_ID +" where "+ SESS_NO +" = :"+ SESS_NO;
	/**
	 * The status filter means the message is written only while the session still waits; once it
	 * has moved on, the update matches no row.
	 */
	private static final String SQL_UPDATE_SESS_MSG = "update "+ SNP_SESSION +" set "+ ERROR_MESSAGE +" = :"+ ERROR_MESSAGE +" where "+ SESS_NO +" = :"+ SESS_NO +" and "+ SESS_STATUS +" = 'W'";
	
	private static final String SQL_SB_IN_SELECT_SNPSB_OF_SCEN_NO = SB_NO +" in (select "+ SB_NO +" from "+ SNP_SB +" where "+ SCEN_NO +" = :"+ SCEN_NO +")";
	/**
	 * Matches waiting sessions of any SNP_SB row with this scenario number whose request id is at
	 * or below this session's own, so the current session is itself included; ordering by request
	 * id puts earlier requests first.
	 */
	private static final String SQL_WHERE_WAITING_CEC_SESS = SESS_STATUS +" = 'W' and "+ CEC_SESS_REQ_ID +" <= (select "+ CEC_SESS_REQ_ID +" from "+ SNP_SESSION +" where "+ SESS_NO +" = :"+ SESS_NO +") "
	+	"and "+ SQL_SB_IN_SELECT_SNPSB_OF_SCEN_NO +" "
	+	"order by "+ CEC_SESS_REQ_ID +"";

	/**
	 * Sessions in 'R' or 'Q' status are the ones counted as occupying a concurrent slot for the
	 * scenario.
	 */
	private static final String SQL_WHERE_RUNNABLE_CEC_SESS = SESS_STATUS +" in ('R', 'Q') and "+ SQL_SB_IN_SELECT_SNPSB_OF_SCEN_NO +" order by "+ CEC_SESS_REQ_ID +"";
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//Main class method
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void control(SnpSession sess) throws OdiCecException, Exception {
		SnpSb sb = (SnpSb) sess.getLinkSessionSb().getInstance();
		// A limit of zero or less means no limit, so no controller is created and the session
		// proceeds unchecked.
		if( sb.getMaxCecSess().getLongValue() > 0 ) {
			new ScenarioCecController(sess, sb).control();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//Object init
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	private ScenarioCecController(SnpSession sess, SnpSb sb) {
		super(sess, sb);
		// The long settings are cast to int, so values outside the int range would wrap.
		initCecParameters((int)sb.getMaxCecSess().getLongValue(), sb.getCecSessBehavior(), (int)sb.getCecSessPollIntv().getLongValue());
		
	}

	private SnpSession getSession() {
		return (SnpSession) getExecutionObject();
	}

	private SnpSb getParentSb() {
		return (SnpSb) getParentObject();
	}
	
	String getJobTypeName() {
		return MSG_CEC_SESS_JOB_TYPE;
	}
		
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//CEC Database access method
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private DbInt updateToNextCecReqId(SnpsConnection conn, DbInt scen_no) throws SnpsInexistantObjectException, SnpsQueryException, SQLException {

		SnpsQuery query = new SnpsQuery();
		try {
			query.setDbConnection(conn);

			//Update counter
			query.setSqlTxt(SQL_UPDATE_INCR_CEC_SCEN_REQ_ID);
			query.addParam(scen_no, Types.NUMERIC, SCEN_NO);
			int result = query.executeUpdate();
			
			// No counter row exists yet. One is inserted with 0, and the increment is retried so
			// the first request id is 1: for a new scenario, insert 0, update to 1, and the select
			// below returns 1.
			if( result == 0 ) {
				
				// If the insert fails, for example because a row now exists, the failure is only
				// logged at FINE and the retried update still runs against whatever row is
				// present.
				try {
					query.setSqlTxt(SQL_INSERT_CEC_SCEN);
					query.addParam(UUID.randomUUID().toString(), Types.VARCHAR, GLOBAL_ID);
					query.addParam(Integer.valueOf(0), Types.NUMERIC, CEC_SESS_REQ_ID);
					query.addParam(scen_no, Types.NUMERIC, SCEN_NO);
	
					//INSERT INTO SNP CEC
					result = query.executeUpdate();
				} catch (Exception e) {
					AgentLogger.log(Level.FINE, new OdiAgentException(AgentExceptionKey.AGENT_CEC_FAILED_INSERT, e, SNP_CEC_SCEN , e.getLocalizedMessage()));
				}
				
				//Retry to update ID
				query.setSqlTxt(SQL_UPDATE_INCR_CEC_SCEN_REQ_ID);
				query.addParam(scen_no, Types.NUMERIC, SCEN_NO);
				result = query.executeUpdate();
			}
			
			// Reads the counter back on the same connection after the increment. A missing row,
			// such as both update attempts matching nothing, ends in SnpsInexistantObjectException
			// naming the scenario.
			query.setSqlTxt(SQL_SELECT_CEC_SCEN);
			query.addParam(scen_no, Types.NUMERIC, SCEN_NO);
			ResultSet rs = query.executeQuery();
			if( rs.next() ) {
		        return new DbInt(rs.getLong(CEC_SESS_REQ_ID));
			} else {
				throw new SnpsInexistantObjectException(MessageFormat.format("{0}.{1} = {2}", SNP_CEC_SCEN , SCEN_NO , scen_no));
			}
		} finally {
			query.close();
		}
	}

	/**
	 * Returns the number of updated session rows; beginCeControl does not check it.
	 */
	private int updateSessCecReqId(SnpsConnection conn, DbInt sessId, DbInt cecReqId) throws SnpsQueryException, SQLException {
		
		SnpsQuery query = new SnpsQuery();
		try {
			query.setDbConnection(conn);

			query.setSqlTxt(SQL_UPDATE_SESS_CEC_REQ_ID);
			query.addParam(cecReqId, Types.NUMERIC, CEC_SESS_REQ_ID);
			query.addParam(SnpSession.STATUS_WAITING_CODE, Types.VARCHAR, SESS_STATUS);
			query.addParam(sessId, Types.NUMERIC, SESS_NO);

			return query.executeUpdate();
		} finally {
			query.close();
		}
		
	}

	private int updateSessMessage(SnpSession sess, String msg) throws SnpsQueryException, SQLException {
		
		SnpsQuery query = new SnpsQuery();
		try {
			query.setDbConnection(sess.getRepositoryConnection().getConnectConnection());

			query.setSqlTxt(SQL_UPDATE_SESS_MSG);
			query.addParam(msg, Types.VARCHAR, ERROR_MESSAGE);
			query.addParam(sess.getSessNo(), Types.NUMERIC, SESS_NO);

			return query.executeUpdate();
		} finally {
			query.close();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//CEC Control overriden method
	///////////////////////////////////////////////////////////////////////////////////////////

	
	@Override
	void beginCeControl() throws SQLException, Exception {
		final SnpSession sess = getSession();
		final SnpSb sb = getParentSb();
		
		//Init transaction definition for CEC_REQ_ID commit
		ITransactionDefinition txDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		ConnRetryTxnDwgObjectTemplate template = new ConnRetryTxnDwgObjectTemplate(sb.getSecurityToken().getOdiInstance(), txDefinition);

		template.execute( new IWorkRepositoryDwgObjectCallback() {
			
			@Override
			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
				SnpsConnection txnConn = pWorkRepository.getConnectConnection();
				DbInt reqId = null;
				try {
					// Both updates share txnConn, so the counter increment and the session stamp
					// commit or fail together.
					reqId = updateToNextCecReqId(txnConn, sb.getScenNo());
					updateSessCecReqId(txnConn, sess.getSessNo(), reqId);
				 } catch( Exception ex ) {
				     if (ex instanceof RuntimeException) {
				       throw (RuntimeException) ex;
				     } else {
				       throw new RuntimeException(ex);
				     }
				 }
				 // The in-memory request id is set only after both database updates succeeded.
				 sess.setCecSessReqId(reqId);
				 return null;
			}
			});		

	}
		
	@Override
	void verifyCeConditions() throws Exception {
		SnpSession sess = getSession();
		
        ISessionInformation sessInfo = sess.getSessionInformation();

        // A pending stop request for this session number aborts control with an
        // InterruptedException carrying an empty message.
        if( sessInfo.checkSessionToStop(sess.getSessNo().getLongValue()) ) {
            //Raise exception since session must stop
            throw new InterruptedException("");
        }

        SnpSession reloadedSess = null;
		try {
			// The session is reloaded from the repository so that status changes made elsewhere
			// are seen. A session that no longer exists is reported as a status change with no new
			// status.
			reloadedSess = (SnpSession)SnpSession.getObjectByIdent(new SnpsParam[] {new SnpsParam (sess.getSessNo(), Types.NUMERIC, SESS_NO)}, sess.getRepositoryConnection(), sess.getSecurityConnection(), sess.getSecurityToken());
		} catch(SnpsInexistantObjectException ex) {
			throw new OdiCecException(AgentExceptionKey.AGENT_CEC_JOB_STATUS_CHANGED, ex, 
					getJobTypeName(),
					getStatusDisplayText(SnpSession.STATUS_WAITING_CODE),
					null);
		}

		String sessStatus = reloadedSess.getSessStatus();
		// Any status other than waiting ends control, with the expected and actual status display
		// texts in the exception.
		if( ! SnpSession.STATUS_WAITING_CODE.equals(sessStatus) ) {
			throw new OdiCecException(AgentExceptionKey.AGENT_CEC_JOB_STATUS_CHANGED, 
					getJobTypeName(),
					getStatusDisplayText(SnpSession.STATUS_WAITING_CODE),
					getStatusDisplayText(sessStatus));
		}
		
	}

	@Override
	List<DwgObject> getWaitingAheadCeJobs() throws SQLException, Exception {
		//Get waiting jobs ahead
		SnpSession sess = getSession();
		SnpSb sb = getParentSb();
		// Both SESS_NO and SCEN_NO are bound because the where clause uses the session number in
		// its request-id subquery and the scenario number in its SNP_SB subquery.
		List<DwgObject> sessLst = SnpSession.getObjectLst(new SnpsParam[] {
				new SnpsParam(sess.getSessNo(), Types.NUMERIC, SESS_NO),
				new SnpsParam(sb.getScenNo(), Types.NUMERIC, SCEN_NO)}, 
			sess.getRepositoryConnection(), sess.getSecurityConnection(), sess.getSecurityToken(),
			SQL_WHERE_WAITING_CEC_SESS);
		return sessLst;
	}

	@Override
	List<DwgObject> getRunningCeJobs() throws SQLException, Exception {
		SnpSession sess = getSession();
		SnpSb sb = getParentSb();
		
		List<DwgObject> sessLst = SnpSession.getObjectLst(new SnpsParam[] {
				new SnpsParam(sb.getScenNo(), Types.NUMERIC, SCEN_NO)}, 
			sess.getRepositoryConnection(), sess.getSecurityConnection(), sess.getSecurityToken(),
			SQL_WHERE_RUNNABLE_CEC_SESS);
		return sessLst;
	}

	@Override
	JobInfo getJobObjectInfo(DwgObject obj) {
		SnpSession sess = (SnpSession) obj;
		// The session number is turned into text with String.valueOf for the job description.
		return new JobInfo(sess.getSessName(), String.valueOf(sess.getSessNo()), sess.getSessStatus(), sess.getAgentName());
	}

	@Override
	void onCeViolation(boolean isFirstViolation, String msg) throws Exception {
		SnpSession sess = getSession();
		// Records the violation text on the session row, which matches only while the session is
		// still waiting; the returned row count is ignored.
		updateSessMessage(sess,msg);
	}

	@Override
	void endCeControl() throws Exception {
		SnpSession sess = getSession();
		// Passing null clears the error message, again only if the session is still in waiting
		// status.
		updateSessMessage(sess,null);
	}

}
