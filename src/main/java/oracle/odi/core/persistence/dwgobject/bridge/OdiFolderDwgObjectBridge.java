/*
 * Maps OdiFolder to SnpFolder with I_FOLDER as its one key column and flags it as a work
 * repository object. The connection and security arguments play no part in choosing the class.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiFolder;

/**
 * DwgObjectBridge for OdiFolder.
 * 
 */
public class OdiFolderDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiFolderDwgObjectBridge() {
		super(OdiFolder.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpFolder.class;
	}

	/**
	 * Unlike the sibling bridges, builds DbInt with the one-argument constructor, without the
	 * extra false flag. Id 14 still binds as I_FOLDER = 14, and a null id throws
	 * NullPointerException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue()), Types.NUMERIC, "I_FOLDER")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
