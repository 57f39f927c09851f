package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.RepositoryResourceFailureException;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.resources.Messages;

import org.springframework.util.Assert;

/**
 * Helper class that provides static methods for obtaining connected
 * DwgConnectConnection objects from a {@link MasterRepository} or
 * {@link WorkRepository} instance, or from a given DataSource and
 * SnpConnect definition.
 */
public abstract class DwgRepositoryConnectConnectionUtils {

	
	/**
	 * Get a connection to the master repository with PreparedStatement cache disabled
	 * 
	 * @param pMasterRepository  the master repository instance
	 * @param pUseAutocommit     is autocommit mode active
	 * @return  the connected master repository connection
	 */
	public static DwgConnectConnection doGetMasterDwgConnectConnection(
			MasterRepository pMasterRepository, boolean pUseAutocommit) {
		
		// This sentinel transaction id is passed on to DwgConnectConnection wherever the caller
		// supplies none.
		return doGetMasterDwgConnectConnection(pMasterRepository, pUseAutocommit, "NO_CONNECT_ID_SPECIAL_VALUE");
	}
	
	public static DwgConnectConnection doGetMasterDwgConnectConnection(
			MasterRepository pMasterRepository, boolean pUseAutocommit,
			String pTransactionId) {
		return doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), 
				pMasterRepository.getLegacyConnectionDef(), pUseAutocommit, pTransactionId);
	}
	
	/**
	 * Get a connection to the master repository matching the given connection
	 * attributes and the specified PreparedStatement cache flag
	 */
	
	public static DwgConnectConnection doGetMasterDwgConnectConnection(DataSource pDataSource,
			SnpConnect pSnpConnect, boolean pUsePreparedStatementcache, boolean pUseAutommit) {
		return doGetMasterDwgConnectConnection(pDataSource, pSnpConnect, 
					pUsePreparedStatementcache, pUseAutommit, "NO_CONNECT_ID_SPECIAL_VALUE");
	}

	/**
	 * Get a connection to the master repository matching the given connection
	 * attributes. psCache is disabled.
	 */
	
	public static DwgConnectConnection doGetMasterDwgConnectConnection(DataSource pDataSource,
			SnpConnect pSnpConnect, boolean pUseAutommit) {
		return doGetMasterDwgConnectConnection(pDataSource, pSnpConnect, false, pUseAutommit);
	}
	
	/**
	 * Get a connection to the master repository matching the given connection
	 * attributes and the specified PreparedStatement cache flag
	 */
	
	public static DwgConnectConnection doGetMasterDwgConnectConnection(DataSource pDataSource,
			SnpConnect pSnpConnect, boolean pUsePreparedStatementcache, boolean pUseAutommit,
			String pTransactionId) {
		// These checks run before the SnpConnect is copied, so a null argument fails fast with
		// IllegalArgumentException.
		Assert.notNull(pDataSource);
		Assert.notNull(pSnpConnect);
		
		// Each connection works on its own copy, so setting the security and repository
		// connections below never changes the shared definition held by the caller.
		SnpConnect snpConnect = createSnpConnect(pSnpConnect);
		
		DwgConnectConnection dwgConnect = new DwgConnectConnection(pDataSource, snpConnect, pUseAutommit, pTransactionId);

		// The connection type is set before connect so that the connect call runs as a master
		// repository connection.
		dwgConnect.getConnectConnection().setConnectionTypeMaster();

		// A master connection acts as its own security and repository connection.
		snpConnect.setSecurityConnection(dwgConnect);
		snpConnect.setRepositoryConnection(dwgConnect);
		
		try {
			// On failure the SQLException is wrapped in an unchecked
			// RepositoryResourceFailureException tagged MASTER, and no connection is returned to
			// clean up.
			dwgConnect.getConnectConnection().connect();
		} catch (SQLException e) {
			throw new RepositoryResourceFailureException(e, RepositoryResourceFailureException.RepositoryType.MASTER,
					Messages.ERR_REPOSITORY_ACCESS_UNABLE_TO_CREATE_CONNECTION, 
					RepositoryResourceFailureException.RepositoryType.MASTER);
		}
		return dwgConnect;
	}
	
	/**
	 * Get a connection to the master repository matching the given connection
	 * attributes. psCache is disabled.
	 */
	
	public static DwgConnectConnection doGetMasterDwgConnectConnection(DataSource pDataSource,
			SnpConnect pSnpConnect, boolean pUseAutommit, String pTransactionId) {
		return doGetMasterDwgConnectConnection(pDataSource, pSnpConnect, false, pUseAutommit, pTransactionId);
	}

	
	/**
	 * Get a connection to the work repository matching the given connection
	 * attributes and the specified PreparedStatement cache flag
	 */	
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			DataSource pDataSource, SnpConnect pSnpConnect, boolean pUsePreparedStatementcache, boolean pUseAutommit) {
		
		return doGetWorkDwgConnectConnection(pMasterConnection, pDataSource, pSnpConnect, 
				pUsePreparedStatementcache, pUseAutommit, "NO_CONNECT_ID_SPECIAL_VALUE");
	}
	
	
	/**
	 * Get a connection to the work repository matching the given connection
	 * attributes. psCache is disabled.
	 */	
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			DataSource pDataSource, SnpConnect pSnpConnect, boolean pUseAutommit) {
		return doGetWorkDwgConnectConnection(pMasterConnection, pDataSource, 
				pSnpConnect, false, pUseAutommit, "NO_CONNECT_ID_SPECIAL_VALUE");
	}
	
	
	/**
	 * Get a connection to the work repository matching the given connection
	 * attributes and the specified PreparedStatement cache flag
	 */	
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			DataSource pDataSource, SnpConnect pSnpConnect, boolean pUsePreparedStatementcache, 
			boolean pUseAutommit, String pTransactionId) {
		
		// A work connection cannot be created on its own; an open master connection is required.
		Assert.notNull(pMasterConnection);
		Assert.notNull(pDataSource);
		Assert.notNull(pSnpConnect);
		
		SnpConnect snpConnect = createSnpConnect(pSnpConnect);
		
		DwgConnectConnection dwgConnect = new DwgConnectConnection(pDataSource, snpConnect, pUseAutommit, pTransactionId);
		dwgConnect.getConnectConnection().setConnectionTypeWork();
		
		// security and repository lookups go through the master connection
		snpConnect.setSecurityConnection(pMasterConnection);
		// The work connection is not closed here, and the master connection must stay open for as
		// long as the work connection is used.
		snpConnect.setRepositoryConnection(pMasterConnection);
		
		try {
			dwgConnect.getConnectConnection().connect();
		} catch (SQLException e) {
			// The same failure wrapping as for the master, tagged WORK.
			throw new RepositoryResourceFailureException(e, RepositoryResourceFailureException.RepositoryType.WORK, 
					Messages.ERR_REPOSITORY_ACCESS_UNABLE_TO_CREATE_CONNECTION, 
					RepositoryResourceFailureException.RepositoryType.WORK);
		}
		return dwgConnect;
	}
	
	
	/**
	 * Get a connection to the work repository matching the given connection
	 * attributes. psCache is disabled.
	 */	
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			DataSource pDataSource, SnpConnect pSnpConnect, boolean pUseAutommit, String pTransactionId) {
		return doGetWorkDwgConnectConnection(pMasterConnection, pDataSource, 
				pSnpConnect, false, pUseAutommit, pTransactionId);
	}

	/**
	 * Protected factory method for creating new SnpConnect instances.
	 * Default implementation just returns a plain SnpConnect for the given definition.
	 * 
	 * @param pDefinition the definition for the connection
	 * 
	 * @return  a new SnpConnect copied from the definition
	 */
	protected static SnpConnect createSnpConnect(SnpConnect pDefinition) {
		// Returning a fresh instance is what keeps the per-connection settings out of the caller's
		// definition.
		return new SnpConnect(pDefinition);
	}
	
	/**
	 * Get a connection to the work repository matching the given work repository
	 */
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			WorkRepository pWorkRepository, boolean pUseAutommit) {
		return doGetWorkDwgConnectConnection(pMasterConnection, pWorkRepository, pUseAutommit, "NO_CONNECT_ID_SPECIAL_VALUE");
	}
	
	
	/**
	 * Get a connection to the work repository matching the given work repository
	 */
	public static DwgConnectConnection doGetWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
			WorkRepository pWorkRepository, boolean pUseAutommit, String pTransactionId) {
		// The statement cache is always disabled on this path.
		return doGetWorkDwgConnectConnection(pMasterConnection, pWorkRepository.getDataSource(),
				pWorkRepository.getLegacyConnectionDef(), false, pUseAutommit, pTransactionId);
	}
	

}
