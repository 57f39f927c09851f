/*
 * Maps the OdiColumn entity onto the SnpCol repository class and its I_COL key. The base class
 * receives the entity type in the constructor and relies on these overrides for the class, the key
 * parameters and the repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiColumn;

/**
 * DwgObjectBridge for OdiColumn.
 * 
 */
public class OdiColumnDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiColumnDwgObjectBridge() {
		super(OdiColumn.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpCol.class;
	}

	/**
	 * Produces a one-element array: an id of 120 yields I_COL bound to 120 as NUMERIC, while a
	 * null id throws NullPointerException at longValue.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_COL")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
