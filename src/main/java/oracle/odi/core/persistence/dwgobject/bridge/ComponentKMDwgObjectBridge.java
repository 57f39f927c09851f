/*
 * Maps ComponentKM entities to SnpTrt for the work repository;
 * AbstractDwgObjectBridge.doGetDwgObject calls the static getObjectByIdent found by reflection on
 * the class returned here, passing the identifier parameters built below.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.ComponentKM;

public class ComponentKMDwgObjectBridge extends AbstractDwgObjectBridge {

	public ComponentKMDwgObjectBridge() {
		super(ComponentKM.class);
	}

	/**
	 * Returning the class directly skips the base class lookup through
	 * SnpObject.getObjectClassFromIObjects, so the connections and security token are not used
	 * here.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		// ComponentKM is transferred as SnpTrt in the SDK!
		return SnpTrt.class;
	}

	/**
	 * The id must be a Number: 42 becomes one NUMERIC parameter named I_TRT with value 42. A null
	 * or non-numeric id fails inside doGetDwgObject and reaches the caller as
	 * UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pKm) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pKm).longValue(), false), Types.NUMERIC,
				"I_TRT") };
	}

	/**
	 * Because this returns true, the master-only getDwgObject overloads throw
	 * IllegalStateException, and callers must supply a separate work connection.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
