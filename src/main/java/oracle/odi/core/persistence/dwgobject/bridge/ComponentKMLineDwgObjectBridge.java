/*
 * Maps ComponentKMLine entities to SnpLineTrt stored in the work repository, giving doGetDwgObject
 * a fixed target class and a single numeric key to pass to the reflective getObjectByIdent call.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.ComponentKMLine;

public class ComponentKMLineDwgObjectBridge extends AbstractDwgObjectBridge {

	public ComponentKMLineDwgObjectBridge() {
		super(ComponentKMLine.class);
	}

	/**
	 * Bypasses the SnpObject.getObjectClassFromIObjects lookup in the base class, so the result is
	 * always SnpLineTrt whatever connections are given.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		// ComponentKMLine is transferred as SnpLineTrt in the SDK!
		return SnpLineTrt.class;
	}

	/**
	 * For example, id 9 becomes one NUMERIC parameter named I_LINE_TRT with value 9. A cast
	 * failure on a non-Number id is caught by doGetDwgObject and rethrown as
	 * UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pKmLine) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pKmLine).longValue(), false), Types.NUMERIC,
				"I_LINE_TRT") };
	}

	/**
	 * A true result restricts this bridge to the getDwgObject overloads that take both a master
	 * and a work connection.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

}
