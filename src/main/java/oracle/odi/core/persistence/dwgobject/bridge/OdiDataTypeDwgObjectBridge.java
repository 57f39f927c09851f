/*
 * Ties OdiDataType to SnpDt, keyed on the single column I_DT. Like the context and data server
 * bridges, it returns false from isWorkRepositoryObject, and the class choice ignores the
 * connections passed in.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiDataType;

/**
 * DwgObjectBridge for OdiDataType.
 * 
 */
public class OdiDataTypeDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiDataTypeDwgObjectBridge() {
		super(OdiDataType.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpDt.class;
	}

	/**
	 * Id 6 binds as I_DT = 6. The Number cast rejects non-numeric ids with ClassCastException, and
	 * a null id throws NullPointerException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_DT")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return false;
	}

}
