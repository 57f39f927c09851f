/*
 * Maps KeyColumn entities to SnpKeyCol in the work repository. Unlike the single-key bridges, the
 * identifier is composite and yields two lookup parameters.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpKeyCol;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.KeyColumn;

public class KeyColumnDwgObjectBridge extends AbstractDwgObjectBridge {

	public KeyColumnDwgObjectBridge() {
		super(KeyColumn.class);
	}

	/**
	 * Returns the fixed class instead of using the SnpObject.getObjectClassFromIObjects lookup of
	 * the base class.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return SnpKeyCol.class;
	}

	/**
	 * The id must be a KeyColumn.KeyColumnId. Key 7 with column 12 gives two NUMERIC parameters,
	 * I_KEY = 7 then I_COL = 12. Any other id type fails the cast, which doGetDwgObject wraps as
	 * UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((KeyColumn.KeyColumnId) pId).getKeyId().longValue(), false),
				Types.NUMERIC, "I_KEY"),
				new SnpsParam(
						new DbInt(((KeyColumn.KeyColumnId) pId).getColumnlId().longValue(),
								false), Types.NUMERIC, "I_COL") };
	}

	/**
	 * Because this returns true, both connections are required, and the master-only overloads
	 * throw IllegalStateException.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
