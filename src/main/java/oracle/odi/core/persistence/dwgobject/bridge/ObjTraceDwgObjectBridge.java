/*
 * Connects the ObjTrace entity type to the SnpObjTrace repository class and turns an entity's
 * internal id into one NUMERIC key parameter. The constructor hands the entity type to the base
 * class, and none of the overrides keeps state.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpObjTrace;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.ObjTrace;

/**
 * DwgObjectBridge for {@link ObjTrace}.
 * 
 */
public class ObjTraceDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public ObjTraceDwgObjectBridge() {
		super(ObjTrace.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpObjTrace.class;
	}

	/**
	 * The id must be a Number: null throws NullPointerException and any other type throws
	 * ClassCastException. An id of 7 binds 7 to I_OBJ_TRACE.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_OBJ_TRACE")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
