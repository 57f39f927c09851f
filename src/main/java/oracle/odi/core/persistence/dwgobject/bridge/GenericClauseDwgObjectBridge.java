/*
 * Maps GenericClause entities to SnpPopClause in the work repository. The same target class and
 * key column as the Filter and Join bridges are used, but this bridge supports a different entity
 * class.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.GenericClause;

public class GenericClauseDwgObjectBridge extends AbstractDwgObjectBridge {

	public GenericClauseDwgObjectBridge() {
		super(GenericClause.class);
	}

	/**
	 * A fixed class replaces the SnpObject.getObjectClassFromIObjects lookup, so every generic
	 * clause loads as SnpPopClause.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		// generic clause is transfered via SnpPopClause
		return SnpPopClause.class;
	}

	/**
	 * The clause id is read as a Number: 3 gives one NUMERIC parameter I_POP_CLAUSE = 3. Null or
	 * another type fails inside doGetDwgObject and is rethrown as
	 * UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pGenericClauseId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pGenericClauseId).longValue(), false),
				Types.NUMERIC, "I_POP_CLAUSE") };
	}

	/**
	 * Forces callers onto the getDwgObject overloads that take both a master and a work
	 * connection.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
