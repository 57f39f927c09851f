package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * Typically anonymous implementation of the IWorkRepositoryDwgObjectCallback
 * interface for cases where no return object is required.
 * 
 * 
 * @see DwgObjectTemplate
 * @see IWorkRepositoryDwgObjectCallback
 */
public abstract class WorkRepositoryDwgObjectCallbackWithoutResult
	implements IWorkRepositoryDwgObjectCallback {

	/**
	 * Adapts the void callback to the result-returning interface; execute always returns null for
	 * these callbacks.
	 */
	@Override
	public Object doAction(DwgSecurityManager pSecurityToken,
			DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
		doActionWithoutResult(pSecurityToken, pMasterRepository, pWorkRepository);
		return null;
	}
	
	/**
	 * Gets called by {@link #doAction} with the master and work repository connections.
	 * 
	 * @param pSecurityToken
	 *          the current Dwg Master Repository Security Token
	 * @param pMasterConnection
	 *          a DwgConnectConnection provided for callback code
	 * @param pWorkConnection
	 *          a DwgConnectConnection provided for callback code
	 */
	public abstract void doActionWithoutResult(DwgSecurityManager pSecurityToken,
			DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection) throws SQLWorkReposException, SQLMasterReposException;

}
