/*
 * Maps MapPhysicalDesign entities to SnpDeploySpec in the work repository, giving the inherited
 * reflective getObjectByIdent call its fixed class and a numeric I_DEPLOY_SPEC key.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpDeploySpec;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.mapping.physical.MapPhysicalDesign;

public class MapPhysicalDesignDwgObjectBridge extends AbstractDwgObjectBridge {

	public MapPhysicalDesignDwgObjectBridge() {
		super(MapPhysicalDesign.class);
	}

	/**
	 * A fixed class replaces the base lookup, so the connections and security token are not
	 * consulted.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return SnpDeploySpec.class;
	}

	/**
	 * A Number id such as 11 becomes one NUMERIC parameter I_DEPLOY_SPEC = 11. This builds DbInt
	 * with the one-argument constructor. A non-numeric id fails and is wrapped as
	 * UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pEntityId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pEntityId).longValue()), Types.NUMERIC,
				"I_DEPLOY_SPEC") };
	}

	/**
	 * Calling the master-only getDwgObject overloads on this bridge throws IllegalStateException.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
