/*
 * Maps OdiContext to SnpContext with I_CONTEXT as its only key column. Unlike the model and
 * project bridges here, it returns false from isWorkRepositoryObject.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiContext;

/**
 * DwgObjectBridge for OdiContext.
 * 
 */
public class OdiContextDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiContextDwgObjectBridge() {
		super(OdiContext.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpContext.class;
	}

	/**
	 * Casting to Number means a Long 2 and an Integer 2 both bind I_CONTEXT = 2; a null id throws
	 * NullPointerException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_CONTEXT")};
	}

	/**
	 * Returns false, as the data server and data type bridges do; all three of those entities come
	 * from the topology package.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return false;
	}

}
