package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * Callback interface for DwgObject code. 
 * Implementers can use the provided
 * connection and marker object to perform an arbitrary number of actions on the
 * master or work repository tables.
 * 
 * 
 */
public interface IMasterMaybeWorkRepositoryDwgObjectCallback {
	
	/**
	 * Gets called by DwgObjectTemplate with a {@link DwgConnectConnection}
	 * object.
	 * 
	 * @param pSecurityToken        the security token
	 * @param pMasterConnection     the connection to the master repository.
	 * @param pWorkConnection     the connection to the work repository. Could be null
	 * if there is no work repository defined.
	 * 
	 * @return a result object, or <code>null</code> if none
	 * 
	 * @throws SQLWorkReposException 
	 * @throws SQLMasterReposException 
	 */
	Object doAction(DwgSecurityManager pSecurityToken, 
			DwgConnectConnection pMasterConnection, 
			DwgConnectConnection pWorkConnection) throws SQLWorkReposException, SQLMasterReposException;

}
