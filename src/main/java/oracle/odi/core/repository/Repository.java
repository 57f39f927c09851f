package oracle.odi.core.repository;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.manager.RepositoryVersions;
import com.torrorix.security.DwgSecurityManager;

import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.IllegalMasterRepositoryStatusException;
import oracle.odi.core.config.IllegalWorkRepositoryStatusException;
import oracle.odi.core.config.MasterRepositoryResourceFailureException;
import oracle.odi.core.config.MasterRepositoryVersionMismatchException;
import oracle.odi.core.config.NotMasterRepositorySchemaException;
import oracle.odi.core.config.NotWorkRepositorySchemaException;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.config.WorkRepositoryResourceFailureException;
import oracle.odi.core.config.WorkRepositoryVersionMismatchException;
import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.resources.Messages;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.util.UCPErrorHandler;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class represents the ODI repository. Methods on the ODI repository are limited to retrieving information about 
 * the ODI repository. The actual contents of an ODI repository is determined either by the Master or Work Repository class.
 *
 */
public abstract class Repository
{
	/** 
	 * This attribute points to the data source for the repository
	 */
	private DataSource mDataSource;
	/**
	 * This attributes gives for the technology in the configuration. Do note that the master repository doesn't know
	 * about the technology of the work repository, the MasterRepository initially only knows the technology for the 
	 * master repository.
	 */
	private String mTechnologyCode;
	/**
	 * The name of the repository
	 */
	private String mName;
	/**
	 * The SnpConnect for the Master or Work Repository
	 */
	private SnpConnect	mSnpConnect;
	/**
	 * The short integer ID for Master or Work Repository.
	 */
	private int mShortId;
	
	/**
	 * The following variable contains the global auto-generated Globally Unique ID (GUID) for this repository.
	 */
	protected String mGlobalId;
	
	/**
	 * True when the repository is in the legacy mode, using integer based IDs instead of GUID string based IDs.
	 */
	protected boolean mLegacyCompatibleMode;
	
	/**
	 * Factory method to retrieve the Master Repository. 
	 * @param pDataSource the data source to connect to
	 * @return the Master Repository
	 */
	public static MasterRepository getMasterRepository(DataSource pDataSource) throws OdiConfigurationException
	{
		// Load the basic information about the repository
		RepositoryUtils.RepositoryInfo masterRepositoryInfo = null;
		
		// Resource failures from loading the repository info are split in two: a wrong schema
		// becomes NotMasterRepositorySchemaException, everything else becomes
		// MasterRepositoryResourceFailureException.
		try {
			masterRepositoryInfo = RepositoryUtils.loadMasterRepositoryInfo(pDataSource);
		} catch (DataAccessResourceFailureException e) {
			Throwable cause = e.getCause();

			// Only the first UniversalConnectionPoolException in the cause chain is examined; a
			// pool error with any other code stops the walk, and the generic resource failure is
			// thrown.
			while (cause != null) {
				
				if (cause instanceof UniversalConnectionPoolException) {
					
					UniversalConnectionPoolException originalCause = (UniversalConnectionPoolException)cause;
					
					// A bad UCP connection error means the schema is not a usable master repository
					if (originalCause.getErrorCode() == UCPErrorHandler.getVendorCode(151)) {
						// We cannot specify the wrong schema/user in the exception since we do not know it here.
						throw new NotMasterRepositorySchemaException(e);
					} else {
						break;
					}
				} else {
					// Walk down the cause chain
					cause = cause.getCause();
				}
			}

			// Reached when the chain holds no matching pool error, either because it ran out or
			// because the loop broke on another error code.
			throw new MasterRepositoryResourceFailureException(e);
			
		} catch (DataAccessException e) {
			// Other access errors should indicate something is wrong with the JDBC connection Url or the MREP.
			throw new NotMasterRepositorySchemaException(e);
		}
		
		// If it's not a master repository we post an exception
		if (!masterRepositoryInfo.isMasterRepository())
		{
			// These checks run in a fixed order: schema kind first, then status, then version, so
			// a foreign schema is never reported as a status or version problem.
			throw new NotMasterRepositorySchemaException();
		} else if (!masterRepositoryInfo.isStatusOK()) {
			throw new IllegalMasterRepositoryStatusException(Messages.ERR_REPOSITORY_STATUS_ISNT_OK);			
		}

		// Check the version, compare with the current version. The repository version number must be compliant with
		// the code version number.
		if (!RepositoryVersions.isCompliantWithCurrentVersion(masterRepositoryInfo.getRepositoryVersion())) {
			throw new MasterRepositoryVersionMismatchException(RepositoryVersions.CURRENT, masterRepositoryInfo.getRepositoryVersion());
		}

		// Creates the transitory DwgConnectConnection so that we have access to the technology and the connection
		// definition
		DwgConnectConnection masterDwgConnect = DwgConnectConnection.createMasterDwgConnectConnection(pDataSource, true);
		
		// The DwgConnectConnection is only needed while the technology and connection definition
		// are read; the finally block disconnects it on success and on failure alike.
		try {
			// From the DWGConnect we read the technology name
			String technoName = masterDwgConnect.getConnectionTechno().getTechIntName();
			// Reading the whole catalog of object kinds (SNP_OBJECT) caches the I_OBJECTS of every kind by class.
			SnpObject.getObjectLst(null, masterDwgConnect, masterDwgConnect, null, null);
			
			// We create the SnpConnect for the master repository
			SnpConnect masterSnpConnect = new SnpConnect(masterDwgConnect.getDefaultConnectDefinition());
            // The mode, global ID and version control settings are copied from the loaded info
            // after construction, so they are never seen by the constructor itself.
            MasterRepository mr = new MasterRepository(pDataSource, technoName, masterSnpConnect, masterRepositoryInfo.getRepositoryShortId(), masterRepositoryInfo.getRepositoryTimestamp());
            mr.mLegacyCompatibleMode = masterRepositoryInfo.isLegacyCompatibleMode();
            mr.mGlobalId = masterRepositoryInfo.getGlobalId();
            mr.mUpgradeKey = masterRepositoryInfo.getUpgradeKey();
            
            mr.isVcsEnabled = masterRepositoryInfo.isVcsEnabled();
            mr.mVcsName = masterRepositoryInfo.getVcsName();
            mr.mVcsRepoName = masterRepositoryInfo.getVcsRepositoryName();
            mr.mVcsProjectName = masterRepositoryInfo.getVcsProjectName();
            mr.mVcsBranchName = masterRepositoryInfo.getVcsBranchName();
            mr.mVcsAutoVersioning = masterRepositoryInfo.isVcsAutoVersioningEnabled();
            mr.isVcsConfigured = masterRepositoryInfo.isVcsConfigured();
            mr.isVcsSharedBranch = masterRepositoryInfo.isVcsSharedBranch();
            mr.mVcsRootPath = masterRepositoryInfo.getVcsRootPath();
            
            
            return mr;            
		} catch (Exception e) {
			// Any failure while building the repository object, checked or unchecked, is wrapped
			// in one exception type for the caller.
			throw new UncategorizedRepositoryAccessException(e);
		} finally {
			// Closes the connection
			masterDwgConnect.getConnectConnection().disconnect();
		}
	}
	
	/**
	 * Factory method to create the work repository
	 * 
	 * @param pMasterRepository the master repository where to load stuff from
	 * @param pDataSource the data source for the repository
	 * @param pWorkSnpConnect the SnpConnect instance to access the repository
	 * @param pWorkRemRep the work repository binding to check the repository against
	 * @return the created work repository
	 * @throws OdiConfigurationException in case of an error, especially  
	 * {@link WorkRepositoryResourceFailureException} if the repository is not accessible
	 * {@link NotWorkRepositorySchemaException} if the target schema is not a valid work repository schema
	 * {@link IllegalWorkRepositoryStatusException} if the repository status is not ok
	 * {@link WorkRepositoryVersionMismatchException} if the repository is of an incompatible version with the client
	 */
	public static WorkRepository getWorkRepository(final MasterRepository pMasterRepository, final DataSource pDataSource, final SnpConnect pWorkSnpConnect, SnpRemRep pWorkRemRep) throws OdiConfigurationException
	{
		// Load the basic information about the repository
		RepositoryUtils.RepositoryInfo _workRepositoryInfo = null;
				
		// Same cause-chain handling as for the master repository, but mapped to the work
		// repository exception types.
		try {
			_workRepositoryInfo = RepositoryUtils.loadWorkRepositoryInfo(pDataSource);
		} catch (DataAccessResourceFailureException e) {
			Throwable cause = e.getCause();

			while (cause != null) {
				
				if (cause instanceof UniversalConnectionPoolException) {
					
					UniversalConnectionPoolException originalCause = (UniversalConnectionPoolException)cause;
					
					// A bad UCP connection error means the schema is not a usable work repository
					if (originalCause.getErrorCode() == UCPErrorHandler.getVendorCode(151)) {
						// We cannot specify the wrong schema/user in the exception since we do not know it here.
						throw new NotWorkRepositorySchemaException(e);
					} else {
						break;
					}
				} else {
					// Walk down the cause chain
					cause = cause.getCause();
				}
			}

			throw new WorkRepositoryResourceFailureException(e);
			
		} catch (DataAccessException e) {
			// Other access errors should indicate something is wrong with the JDBC connection Url or the WREP.
			throw new NotWorkRepositorySchemaException(e);
		}
		
		// Check that it's a work repository
		if (!_workRepositoryInfo.isWorkRepository()) {
			throw new NotWorkRepositorySchemaException();
		} else if (!_workRepositoryInfo.isStatusOK()) {
			throw new IllegalWorkRepositoryStatusException(Messages.ERR_REPOSITORY_STATUS_ISNT_OK);			
		}

		// We check for the version compatibility of the WREP with the current
		// 1) Design time - the repository version must be compliant with the current version
		// 2) RT - the runtime required version must be compliant with the current version
		if (_workRepositoryInfo.isWorkDevelopmentRepository()) {
			// A design work repository must match on its own repository version, while a runtime
			// one is checked only against the version it declares it requires at runtime.
			if (!RepositoryVersions.isCompliantWithCurrentVersion(_workRepositoryInfo.getRepositoryVersion())) {
				throw new WorkRepositoryVersionMismatchException(RepositoryVersions.CURRENT, _workRepositoryInfo.getRepositoryVersion());
			}
		} else {
			String version = _workRepositoryInfo.getRuntimeRequiredVersion();
			if (!RepositoryVersions.isCompliantWithCurrentVersion(version)) {
				throw new WorkRepositoryVersionMismatchException(RepositoryVersions.CURRENT, _workRepositoryInfo.getRuntimeRequiredVersion());
			}
		}
				
		// Assert that we are retrieving the work binding for the correct repository
		RepositoryUtils.assertRepositoryBinding(pWorkRemRep, _workRepositoryInfo);
		
		// We then connect to the Master Repository to retrieve basic information about the repository
		final RepositoryUtils.RepositoryInfo finalWorkRepositoryInfo = _workRepositoryInfo;
		// The repository object is built inside a master repository callback, because the work
		// SnpConnect needs the master connection before its technology can be read.
		DwgObjectTemplate template = new DwgObjectTemplate(pMasterRepository, null);
		return (WorkRepository)template.execute(new IMasterRepositoryDwgObjectCallback() {
			@Override
			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
					throws SQLMasterReposException {
                try {
                    // Both connections must be set before getLinkConnectTechno is called below,
                    // since that lookup is done through the master repository.
                    pWorkSnpConnect.setSecurityConnection(pMasterRepository);
                    pWorkSnpConnect.setRepositoryConnection(pMasterRepository);
                    
                    // Read the technology name from the work connection
                    String technoName = ((SnpTechno)pWorkSnpConnect.getLinkConnectTechno().getInstance()).getTechIntName();
                    WorkRepository wr = new WorkRepository(pDataSource, 
                                                           finalWorkRepositoryInfo.getRepositoryName(), 
                                                           technoName, 
                                                           pWorkSnpConnect, 
                                                           finalWorkRepositoryInfo.getRepositoryShortId(),
                                                           finalWorkRepositoryInfo.isWorkDevelopmentRepository() ? WorkRepository.WorkType.DESIGN : WorkRepository.WorkType.RUNTIME,
                                                           finalWorkRepositoryInfo.getVersionTimestamp());
                    // Global ID and legacy mode are set after construction, as for the master
                    // repository.
                    wr.mGlobalId = finalWorkRepositoryInfo.getGlobalId();
                    wr.mLegacyCompatibleMode = finalWorkRepositoryInfo.isLegacyCompatibleMode();
                    return wr;                                
                } catch (Exception e) {
                    throw new UncategorizedRepositoryAccessException(e);
                }				
			}
		});
	}
	
	/**
	 * Creates a repository object
	 * @param pDataSource the data source for the repository
	 * @param pName the name of the repository
	 * @param pTechnologyCode the code for the technology
	 * @param pSnpConnect the connection definition
	 * @param pShortId the short id of the repository
	 */
	Repository(DataSource pDataSource, String pName, String pTechnologyCode, SnpConnect pSnpConnect, int pShortId) 
	{
		this.mDataSource = pDataSource;
		this.mTechnologyCode = pTechnologyCode;
		this.mName = pName;
		this.mSnpConnect = pSnpConnect;
		this.mShortId = pShortId;
	}

	/**
	 * This variable contains all the RepositoryModeListener registered (GUID mode / LEGACY mode)
	 */
	private Vector<RepositoryModeListener> mModeListeners = new Vector<RepositoryModeListener>();
	
	/**
	 * @return the global unique ID for this ODI repository (generated automatically)
	 */
	public String getGlobalId()
	{
		return mGlobalId;
	}
	
	/**
	 *
	 * @return true if this repository is in the legacy mode when it is using all integer IDs instead if 
	 * GUIDs (Globally Unique IDs) 
	 */
	public boolean isLegacyIdCompatibleMode()
	{		
	    return mLegacyCompatibleMode;	    
	}
	
	/**
	 * @return the data source
	 */
	public DataSource getDataSource()
	{
		return mDataSource;
	}
	
	/**
	 * @return the technology code for the connection
	 */
	public String getTechnologyCode()
	{
		return mTechnologyCode;
	}

	/**
	 * @return the name for the repository
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * @return the legacy connection definition
	 */
	public SnpConnect getLegacyConnectionDef()
	{
		return mSnpConnect;
	}
	
	/**
	 * Pings the repository. Throws a {@link RepositoryResourceFailureException} on error.
	 * @return the time it takes in millisecond to ping the repository
	 */
	public long ping() throws RepositoryResourceFailureException
	{
		// Wall-clock time around doPing; if doPing throws, no duration is returned and the
		// exception propagates.
		long starttime = System.currentTimeMillis();
		doPing();
		return System.currentTimeMillis() - starttime;
	}
	
	/**
	 * This method must be implemented by the repository implementation to ping the repository
	 * @throws RepositoryResourceFailureException
	 */
	protected abstract void doPing() throws RepositoryResourceFailureException;
	
	/**
	 * @return the short id for the repository
	 */
	public int getShortId()
	{
		return mShortId;
	}
	
	/**
	 * Call this method to switch off legacy ID compatible mode of the ODI repository. If some entity is 
	 * inserted/modified after disabling the legacy mode the ID generated as its primary key will be a GUID instead of integer number.
	 * 
	 * @param inst the ODI instance containing shared listener names etc.
	 */
	public void switchOffLegacyIdCompatibleMode(OdiInstance inst)
	{
	    switchLegacyIdCompatibleMode(inst, false);
	}
		
	/**
	* This method retrieves the dwgConnection creator implementation to be used.
	*/
	protected IDwgConnectConnectionCreator getDwgConnectConenctionCreator(OdiInstance inst)
	{
	    return new DwgConnectConnectionCreatorImpl(inst);
	}
	
	   /**
     * This method retrieves a temporary MREP DwgConnectionConnection instance for internal usage.
     * ATTENTION: Caller must call disconnect on the returned object when done with it.
     * This method has to be overriden by classes extending Repository to be able to return appropriate connection instance
     * either a MREP one for the master repository or a WREP instance for the work repository
     */
    protected DwgConnectConnection getConnection(OdiInstance inst) throws ConnectionDefinitionException {
        // Default returns a master repository connection; callers must disconnect it, as
        // switchLegacyIdCompatibleMode does in its finally block.
        return DwgConnectConnection.createMasterDwgConnectConnection(getDataSource(), true);
    }
	
	/**
	 * Switches the repository between the legacy integer ID mode and the GUID mode by updating the sequences
	 * of the designated tables and the repository mode flag.
	 * 
	 * @param to11g the direction of the update 
	 * @param inst the ODI instance containing shared listener names etc.
	 */
	void switchLegacyIdCompatibleMode(OdiInstance inst, final boolean to11g)
	{
	    final DwgConnectConnection conn;
	    
	    // Kept apart from the final conn so that the finally block can tell whether a connection
	    // was actually opened.
	    DwgConnectConnection tempConn = null;
	    
	    try {
	        // Retrieve master/work repository specific stuff
	        boolean isMaster = getRepositoryType() == RepositoryResourceFailureException.RepositoryType.MASTER;
	        TransactionTemplate template = new TransactionTemplate(inst.getTransactionManager());	        
	        tempConn = getConnection(inst);
	        conn = tempConn;
            // The master and the work repository keep their sequences in different tables.
            final String seqTable = isMaster ? "SNP_ENT_ID" : "SNP_ID";
	            
            // The sequences are updated in a transaction before the mode SQL is run, so the mode
            // flag is only switched once the IDs are converted.
            template.execute(new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        RepositorySequenceUtils.updateAllSequences(seqTable, getDatabaseTables(), conn, to11g);
                        return null;
                    } catch (Exception e) {
                        throw new UncategorizedRepositoryAccessException(e);
                    }
                }
            });
	            
	        // This statement runs through its own JdbcTemplate and is outside the transaction
	        // above.
	        JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());
	        jdbcTemplate.execute(getSwitchModeSQL(to11g));
	        
	        // Finally update the mode flag in the Repository
            mLegacyCompatibleMode = to11g;
	        
	    } catch (Exception ex) {
	        // Every failure becomes a RepositoryResourceFailureException; its cause is kept when
	        // one exists, otherwise a generic message is used.
	        RepositoryResourceFailureException failureException;
	        if (ex.getCause() != null) {
	            failureException = new RepositoryResourceFailureException(ex.getCause(), getRepositoryType());
	        } else {
	            failureException = new RepositoryResourceFailureException(getRepositoryType(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
	        }
	        throw failureException;
	    } finally {
	        // Closes the connection
            if (tempConn != null) {
                tempConn.getConnectConnection().disconnect();
            }
	    }
	}
	

	
	/**
	 * Registers a repository mode listener, which is called back if the mode is switched from the legacy to the
	 * GUID mode or vice-versa 
	 * 
	 * @param ln the listener to register
	 */
	public void addRepositoryModeListener(RepositoryModeListener ln)
	{
		// A new listener is told the current mode at once, so it need not wait for a later change
		// to learn it.
		mModeListeners.add(ln);
		{
			boolean leg = isLegacyIdCompatibleMode();
			ln.repositoryModeInit(leg ? RepositoryModeListener.RepositoryMode.ODI_11G : RepositoryModeListener.RepositoryMode.ODI_12C);
		}
	}
	
	/**
	 * Cleans the mode listener
	 */
	public void cleanModeListeners()
	{
		mModeListeners.clear();
	}
	
	/**
	 * Notifies all the listeners that the mode changed
	 * 
	 * @param oldLeg the old repository mode
	 * @param newLeg the new repository mode
	 */
	void repositoryModeChanged(boolean oldLeg, boolean newLeg)
	{
		// true (legacy integer IDs) maps to ODI_11G, false (GUIDs) maps to ODI_12C.
		RepositoryModeListener.RepositoryMode oldMode = oldLeg ? RepositoryModeListener.RepositoryMode.ODI_11G : RepositoryModeListener.RepositoryMode.ODI_12C;
		RepositoryModeListener.RepositoryMode newMode = newLeg ? RepositoryModeListener.RepositoryMode.ODI_11G : RepositoryModeListener.RepositoryMode.ODI_12C;
		// Iterating by index over the Vector lets each element read be synchronized; a listener
		// added during the loop is also called if it lands before the end.
		for (int i=0;i<mModeListeners.size();i++) {
			RepositoryModeListener ln = mModeListeners.elementAt(i);
			ln.repositoryModeChanged(oldMode, newMode);
		}
	}
	
	/**
	 * Retrieves the SQL statement to switch modes
	 * @param to11g the target mode
	 * @return the SQL to be used for switching modes
	 */
	protected abstract String getSwitchModeSQL(boolean to11g);
	/**
	 * Retrieve the type of repository
	 * @return the type of repository
	 */
	public abstract RepositoryResourceFailureException.RepositoryType getRepositoryType();
	/**
	 * Retrieves the list of tables in which to insert internal sequence IDs so that they can be converted afterwards
	 * 
	 * @return the list of tables to check
	 */
	protected abstract String[] getDatabaseTables();		
}
