package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * Typically anonymous implementation of the IMasterRepositoryDwgObjectCallback
 * interface for cases where no return object is required.
 * 
 * @see DwgObjectTemplate
 * @see IMasterRepositoryDwgObjectCallback
 */
public abstract class MasterRepositoryDwgObjectCallbackWithoutResult
	implements IMasterRepositoryDwgObjectCallback {

	/**
	 * Adapts the void callback to the result-returning interface, so execute always returns null
	 * for these callbacks.
	 */
	@Override
	public Object doAction(DwgSecurityManager pSecurityToken, 
			DwgConnectConnection pMasterRepository) throws SQLMasterReposException {
		doActionWithoutResult(pSecurityToken, pMasterRepository);
		return null;
	}
	
	/**
	 * Gets called by {@link #doAction} with the master repository connection.
	 * 
	 * @param pSecurityToken
	 *          the current Dwg Master Repository Security Token
	 * @param pMasterConnection
	 *          a DwgConnectConnection provided for callback code
	 */
	public abstract void doActionWithoutResult(DwgSecurityManager pSecurityToken, 
			DwgConnectConnection pMasterConnection) throws SQLMasterReposException;

}
