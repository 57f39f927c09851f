/*
 * Writes the version information held by a VersionInfoAction through
 * OdiVcsUtils.updateVersionInformation, using the master and work connections and security token
 * the callback is given. It returns null, and any exception is rethrown wrapped in a
 * RuntimeException.
 */
package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;

class VersionInfoCallback implements IMasterMaybeWorkRepositoryDwgObjectCallback {

	final VersionInfoAction action;

	VersionInfoCallback(VersionInfoAction action) {
		this.action = action;
	}

	public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		try {
			OdiVcsUtils.updateVersionInformation(action.versionInfos, pMasterRepository, pWorkRepository, pSecurityToken);
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
