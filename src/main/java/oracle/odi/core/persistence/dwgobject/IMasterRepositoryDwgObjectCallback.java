package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * <p>
 * Callback interface for master-repository DwgObject code. To be used with
 * {@link DwgObjectTemplate}'s execute method.
 * 
 * Implementers can use the provided
 * connection and marker object to perform an arbitrary number of actions on the
 * master repository tables in a cross-table manner.
 * 
 * <p>
 * Typically implemented as anonymous inner class, for example:
 *  
 * 
 *          {@code DwgObjectTemplate t = new DwgObjectTemplate(oi);
 *          t.execute(new IMasterRepositoryDwgObjectCallback() {
 *          	public Object doAction(
 *          		DwgSecurityManager pSecurityToken, 
 *          		DwgConnectConnection pMasterConnection) throws SQLMasterReposException {
 *          		...
 *          	}
 *          });}
 * 
 * @see DwgObjectTemplate
 * @see MasterRepositoryDwgObjectCallbackWithoutResult
 */
public interface IMasterRepositoryDwgObjectCallback {

	/**
	 * Gets called by DwgObjectTemplate with a {@link DwgConnectConnection}
	 * object.
	 * 
	 * @param pSecurityToken        the security token
	 * @param pMasterConnection     the connection to the master repository.
	 * 
	 * @return a result object, or <code>null</code> if none
	 * @throws SQLMasterReposException 
	 */
	Object doAction(DwgSecurityManager pSecurityToken, 
			DwgConnectConnection pMasterConnection) throws SQLMasterReposException;
	
}
