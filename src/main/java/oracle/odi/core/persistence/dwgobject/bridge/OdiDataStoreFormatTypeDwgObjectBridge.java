/*
 * Maps OdiDataStoreFormatType to the SnpTableFormatType repository class, with I_TABLE_FORMAT_TYPE
 * as its key column, and marks it as a work repository object. The connection and security
 * arguments never affect which class is chosen.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTableFormatType;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiDataStoreFormatType;

public class OdiDataStoreFormatTypeDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiDataStoreFormatTypeDwgObjectBridge() {
		super(OdiDataStoreFormatType.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpTableFormatType.class;
	}

	/**
	 * Builds one NUMERIC parameter from the id's long value, so 11 gives I_TABLE_FORMAT_TYPE = 11;
	 * a null id throws NullPointerException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_TABLE_FORMAT_TYPE")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
