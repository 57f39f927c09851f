package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.internal.InternalAuthentication;

import org.springframework.util.Assert;

/**
 * The class is designed to simplify the use of Dwg object data access code. Doing
 * the right thing is handled seamlessly within this class, leaving the specific
 * sql-generating code to the callback implementation.
 * 
 * <p>This class opens the master (and, when needed, work) repository
 * DwgConnectConnection objects, passes them to the callback together with the
 * security token, translates repository SQL exceptions into runtime exceptions
 * and disconnects the connections afterwards.
 */
public class DwgObjectTemplate {

	/** The legacy master repo connection that wraps a SnpConnect instance */
	private SnpConnect mMasterSnpConnect;
	
	/** The datasource for master repository connections */
	private DataSource mMasterRepositoryDataSource;

	/** The legacy work repo connection that wraps a SnpConnect instance
	* */
	private SnpConnect mWorkSnpConnect;
	
	
	
	/* Related to the dataSource field but for work repository. Therefore
	may be null */
	private DataSource mWorkRepositoryDataSource;
	
	/**
	 * This flag is never read here; master and work connections are always requested through the
	 * overloads that pass false for the statement cache.
	 */
	private boolean mUsePreparedStatementCache = false;
	
	/** The UseAutoCommit property. Default is false. */
	private boolean mUseAutoCommit = false;
	
	/** The security manager to use. */
	private oracle.odi.core.security.SecurityManager mSecurityManager;
	
	/** The exception translator */
	private RepositoryAccessExceptionTranslator translator = new RepositoryAccessExceptionTranslator();

	
	/**
	 * Create a new DwgObjectTemplate for the master repository only.
	 * 
	 * 
	 * @param pMasterRepository  the master repository
	 * @param pSecurityManager   the security manager
	 */
	public DwgObjectTemplate(MasterRepository pMasterRepository,
			oracle.odi.core.security.SecurityManager pSecurityManager) {
		// Passing a null work repository leaves both work fields null, so the work-only execute
		// refuses to run and the master-maybe-work execute opens no work connection.
		this(pMasterRepository, null, pSecurityManager);
	}
	
	/**
	 * Create a new DwgObjectTemplate for the master and work repositories.
	 * 
	 *  
	 * @param pMasterRepository  the master repository
	 * @param pWorkRepository    the work repository. Could be null
	 * @param pSecurityManager   the security manager
	 */
	public DwgObjectTemplate(MasterRepository pMasterRepository,
			WorkRepository pWorkRepository, oracle.odi.core.security.SecurityManager pSecurityManager) {
		// The work connection definition and data source are taken together, so both are null or
		// both come from the same repository.
		this(pMasterRepository.getLegacyConnectionDef(), pMasterRepository.getDataSource(),
				(pWorkRepository != null ? pWorkRepository.getLegacyConnectionDef() : null), 
				(pWorkRepository != null ? pWorkRepository.getDataSource() : null),
				pSecurityManager
				);
	}
	
	/**
	 * Constructor
	 * 
	 * @param pOdiInstance  the odi instance
	 */
	public DwgObjectTemplate(OdiInstance pOdiInstance) {
		this(pOdiInstance.getMasterRepository(), pOdiInstance.getWorkRepository(), 
				pOdiInstance.getSecurityManager());
	}
	
	/**
	 * Constructor
	 * 
	 * @param pMasterSnpConnect  the master connection definition
	 * @param pMasterDataSource  the master data source
	 * @param pWorkSnpConnect    the work connection definition. Could be null.
	 * @param pWorkDataSource    the work data source. Could be null.
	 * @param pSecMgr            the security manager
	 */
	private DwgObjectTemplate(SnpConnect pMasterSnpConnect, DataSource pMasterDataSource, 
			SnpConnect pWorkSnpConnect, DataSource pWorkDataSource, oracle.odi.core.security.SecurityManager pSecMgr) {
		// Only the master side is required; the work connection and data source may be null and
		// the security manager is not checked.
		Assert.notNull(pMasterSnpConnect, "pMasterSnpConnect cannot be null");
		Assert.notNull(pMasterDataSource, "pMasterDataSource cannot be null");
		
		mMasterSnpConnect = pMasterSnpConnect;
		mMasterRepositoryDataSource = pMasterDataSource;
		mWorkSnpConnect = pWorkSnpConnect;
		mWorkRepositoryDataSource = pWorkDataSource;
		mSecurityManager = pSecMgr; 
	}

	/**
	 * 
	 * Execution of a master repository callback with access to the DwgConnectConnection that
	 * is passed to the callback as a method parameter. As it only requires access to the master 
	 * repository, no work repository connection is opened.
	 * 
	 * @param pAction 
	 *          callback object that specifies the action
	 * @return a result object or null if none
	 */
	public Object execute(IMasterRepositoryDwgObjectCallback pAction) {
		// The connection is opened before the try, so a failure to connect propagates unchanged
		// and the finally block never sees a null connection.
		DwgConnectConnection masterConn = doGetMasterDwgConnectConnection();
		try {
			DwgSecurityManager token = null;
			
			if (mSecurityManager != null) {
				// Only this master-only path checks for a missing authentication; the other
				// execute methods and getDwgSecurityManager cast straight away and fail with a
				// NullPointerException instead.
				if (mSecurityManager.getCurrentAuthentication() == null) {
					throw new InvalidAuthenticationAPIUsageException(Messages.ERR_SECURITY_NO_AUTHENTICATION_IS_SET);
				}
				token = ((InternalAuthentication) mSecurityManager.getCurrentAuthentication()).getDwgSecurityManager();
			}
			return pAction.doAction(token, masterConn);
		} catch (SQLMasterReposException sqe) {
			// Only SQLMasterReposException is translated; runtime exceptions from the callback
			// pass through after the connection is disconnected.
			throw translator.translateSQLException(sqe);
		} finally {
			// Unlike the other execute methods, a failure here is not caught, so it can replace an
			// exception already thrown by the callback.
			masterConn.getConnectConnection().disconnect();
		}
	}
	
	
	/**
	 * Execute a pure work repository callback.
	 * 
	 * @param pAction  the work repository action
	 * 
	 * @return  a result object or null if none
	 */
	public Object execute(IWorkRepositoryDwgObjectCallback pAction) {
		// The check is done before any connection is opened, so a template without a work
		// repository fails without touching the master database.
		if (mWorkRepositoryDataSource == null) {
			throw new InvalidRepositoryAccessApiUsageException(Messages.ERR_REPOSITORY_ACCESS_INSTANCE_ISNT_CONNECTED);
		}
		DwgConnectConnection masterConn = null;
		DwgConnectConnection workConn = null;
		try {
			// The master connection must exist first because the work connection uses it for its
			// security and repository lookups.
			masterConn = doGetMasterDwgConnectConnection();
			workConn = doGetWorkDwgConnectConnection(masterConn);
			DwgSecurityManager token = null;
			if (mSecurityManager != null) {
				token = ((InternalAuthentication) mSecurityManager.getCurrentAuthentication()).getDwgSecurityManager();
			}
			return pAction.doAction(token, masterConn, workConn);
		} catch (SQLMasterReposException sqe) {
			// translate to a runtime exception
			throw translator.translateSQLException(sqe);
		} catch (SQLWorkReposException sqe) {
			// translate to a runtime exception
			throw translator.translateSQLException(sqe);
		} finally {
			// Each disconnect has its own try so that a failure closing the master connection
			// still lets the work connection be closed; the failures are dropped.
			try {
				if (masterConn != null)
					masterConn.getConnectConnection().disconnect();
			} catch (Exception e) {
			}
			
			try {
				if (workConn != null)
					workConn.getConnectConnection().disconnect();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Execute an action on the master repository and, if one is defined, on the work repository.
	 * 
	 * @param pAction  the action to execute
	 * 
	 * @return  a result object or null if none
	 */
	public Object execute(IMasterMaybeWorkRepositoryDwgObjectCallback pAction) {
		DwgConnectConnection masterConn = null;
		DwgConnectConnection workConn = null;
		try {
			masterConn = doGetMasterDwgConnectConnection();
			// With no work data source the callback receives a null work connection, and it must
			// handle that case.
			workConn = (hasWorkRepositoryDataSource() ?  
					doGetWorkDwgConnectConnection(masterConn) : null);
			DwgSecurityManager token = null;
			if (mSecurityManager != null) {
				token = ((InternalAuthentication) mSecurityManager.getCurrentAuthentication()).getDwgSecurityManager();
			}
			return pAction.doAction(token, masterConn, workConn);
		} catch (SQLMasterReposException sqe) {
			// translate to a runtime exception
			throw translator.translateSQLException(sqe);
		} catch (SQLWorkReposException sqe) {
			// translate to a runtime exception
			throw translator.translateSQLException(sqe);
		} finally {
			try {
				if (masterConn != null)
					masterConn.getConnectConnection().disconnect();
			} catch (Exception e) {
			}
			
			try {
				if (workConn != null)
					workConn.getConnectConnection().disconnect();
			} catch (Exception e) {
			}
		}
	}

	
	/** 
	 * Whether the auto commit is used or not.
	 * 
	 * @return  the auto commit setting
	 */
	public boolean isUseAutoCommit() {
		return mUseAutoCommit;
	}
	

	/**
	 * Set the auto commit
	 * 
	 * @param pUseAutoCommit  the auto commit setting
	 */
	public void setUseAutoCommit(final boolean pUseAutoCommit) {
		mUseAutoCommit = pUseAutoCommit;
	}
	
	/**
	 * Get the current DwgSecurityManager
	 * 
	 * @return  the DwgSecurityManager of the current authentication
	 */
	public DwgSecurityManager getDwgSecurityManager() {
		// Precondition: a security manager is set and has a current authentication, otherwise this
		// throws a NullPointerException.
		return ((InternalAuthentication) mSecurityManager.getCurrentAuthentication()).getDwgSecurityManager();
	}
	
	
	private DwgConnectConnection doGetMasterDwgConnectConnection() {			 
		return 
		 DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(mMasterRepositoryDataSource, mMasterSnpConnect, isUseAutoCommit()); 
	}
	
	private DwgConnectConnection  doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection) {
		return DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(pMasterConnection, mWorkRepositoryDataSource, mWorkSnpConnect, isUseAutoCommit());
	}
	
	
	private boolean hasWorkRepositoryDataSource() {
		return mWorkRepositoryDataSource != null;
	}

	
}
