/*
 * Maps Join entities to SnpPopClause stored in the work repository, supplying a fixed class and a
 * single numeric key to the reflective load in AbstractDwgObjectBridge.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.Join;

public class JoinDwgObjectBridge extends AbstractDwgObjectBridge {

	public JoinDwgObjectBridge() {
		super(Join.class);
	}

	/**
	 * Joins share SnpPopClause with filters and generic clauses. The base class lookup is skipped
	 * and the connections are ignored.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		// Join is transfered via SnpPopClause
		return SnpPopClause.class;
	}

	/**
	 * For example, join id 8 becomes one NUMERIC parameter I_POP_CLAUSE = 8. A non-Number id
	 * causes ClassCastException, which surfaces as UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pJoinId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pJoinId).longValue(), false), Types.NUMERIC,
				"I_POP_CLAUSE") };
	}

	/**
	 * With true here, the single-connection getDwgObject overloads throw IllegalStateException.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
