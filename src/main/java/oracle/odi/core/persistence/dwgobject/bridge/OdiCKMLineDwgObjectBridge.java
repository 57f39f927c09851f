/*
 * Ties the OdiCKMLine entity to the SnpLineTrt repository class, keyed on the single NUMERIC
 * column I_LINE_TRT and flagged as a work repository object. The connection and security arguments
 * play no part in picking the class.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiCKMLine;

/**
 * DwgObjectBridge for OdiCKMLine.
 * 
 */
public class OdiCKMLineDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiCKMLineDwgObjectBridge() {
		super(OdiCKMLine.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpLineTrt.class;
	}

	/**
	 * The id's long value is wrapped before binding, so an Integer 3 and a Long 3 give the same
	 * I_LINE_TRT parameter; null or non-Number ids throw.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LINE_TRT")};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
