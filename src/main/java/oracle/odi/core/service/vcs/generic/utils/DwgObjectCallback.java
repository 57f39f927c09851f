package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;

/**
 * Callback that resolves the legacy DwgObject for action.entity using the repository connections
 * supplied by the caller.
 */
class DwgObjectCallback implements IWorkRepositoryDwgObjectCallback {

	final DwgObjectAction action;

	/**
	 * The action is held by reference, so fields changed after construction are seen when doAction
	 * runs.
	 */
	DwgObjectCallback(DwgObjectAction action) {
		this.action = action;
	}

	/**
	 * The connections and token come from the caller. The result is returned as Object, and the
	 * caller casts it to DwgObject.
	 */
	public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		// The flush must happen before the bridge reads the entity, or the legacy object would
		// miss unflushed changes.
		DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
		// flush the TransactionalEntityManager so that pending changes are written to the work repository
		action.odiInstance.getTransactionalEntityManager().flush();
		// get the bridge for the entity's class
		IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(action.entity.getClass());
		// get the "legacy" object
		DwgObject dwgObject = bridge.getDwgObject(action.entity, pMasterRepository, pWorkRepository, pSecurityToken);
		return dwgObject;
	}
}
