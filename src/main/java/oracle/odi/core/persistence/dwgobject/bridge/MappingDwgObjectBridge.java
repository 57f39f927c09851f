/*
 * Maps Mapping entities to SnpMapping in the work repository, providing the target class and a
 * single numeric key that AbstractDwgObjectBridge uses to load the object.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.mapping.Mapping;

public class MappingDwgObjectBridge extends AbstractDwgObjectBridge {

	public MappingDwgObjectBridge() {
		super(Mapping.class);
	}

	/**
	 * Returning SnpMapping directly avoids the lookup through
	 * SnpObject.getObjectClassFromIObjects.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return SnpMapping.class;
	}

	/**
	 * Mapping id 21 yields one NUMERIC parameter I_MAPPING = 21. A null or non-Number id fails
	 * inside doGetDwgObject and reaches the caller as UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pEntityId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pEntityId).longValue(), false),
				Types.NUMERIC, "I_MAPPING") };
	}

	/**
	 * Because this returns true, callers must use the getDwgObject overloads that take both a
	 * master and a work connection.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
