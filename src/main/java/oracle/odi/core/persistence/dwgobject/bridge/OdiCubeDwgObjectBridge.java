/*
 * Binds OdiCube to the SnpCube repository class, keyed on I_CUBE and marked as a work repository
 * object. Apart from the id conversion, each override returns a fixed answer.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCube;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.dimension.OdiCube;

/**
 * DwgObjectBridge for OdiCube.
 * 
 */
public class OdiCubeDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiCubeDwgObjectBridge() {
		super(OdiCube.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpCube.class;
	}

	/**
	 * The single NUMERIC parameter carries the id's long value, so cube id 9 gives I_CUBE = 9; a
	 * non-Number id throws ClassCastException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_CUBE")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
