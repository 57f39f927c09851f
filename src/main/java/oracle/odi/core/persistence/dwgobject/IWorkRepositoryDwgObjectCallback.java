package oracle.odi.core.persistence.dwgobject;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

/**
 * <p>
 * Callback interface for work-repository DwgObject code.
 * To be used with
 * {@link DwgObjectTemplate}'s execute method.
 * 
 * 实现者可以使用提供
 * DwgConnectConnection进行操作.
 * 
 *  
 *          {@code DwgObjectTemplate t = new DwgObjectTemplate(oi);
 *          t.execute(new IWorkRepositoryDwgObjectCallback() {
 *          	public Object doAction(
 *          		DwgSecurityManager pSecurityToken, 
 *          		DwgConnectConnection pMasterConnection,
 *          		DwgConnectConnection pWorkConnection) throws SQLWorkReposException, SQLMasterReposException {
 *          		...
 *          	}
 *          });}
 * 
 * @see DwgObjectTemplate
 * @see WorkRepositoryDwgObjectCallbackWithoutResult
 */
public interface IWorkRepositoryDwgObjectCallback {

	/**
	 * 被DwgObjectTemplate调用一个DwgConnectConnection对象.
	 * 
	 * @param pSecurityToken   	安全令牌
	 * @param pMasterConnection 与master仓库的连接
	 * @param pWorkConnection       与work仓库的连接
	 * 
	 * @return 一个结果对象，如果没有则为null
	 * @throws SQLMasterReposException 
	 * @throws  SQLWorkReposException 
	 */
	Object doAction(DwgSecurityManager pSecurityToken, 
	        DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection) throws SQLWorkReposException, SQLMasterReposException;
	
}
