/*
 * Maps Filter entities to SnpPopClause rows in the work repository, giving the base loader a fixed
 * class and a numeric I_POP_CLAUSE key.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.Filter;

public class FilterDwgObjectBridge extends AbstractDwgObjectBridge {

	public FilterDwgObjectBridge() {
		super(Filter.class);
	}

	/**
	 * Filter has no class of its own here; it shares SnpPopClause with the Join and GenericClause
	 * bridges and does not use the base lookup.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		// Filter is transfered via SnpPopClause
		return SnpPopClause.class;
	}

	/**
	 * An id of 17 becomes one NUMERIC parameter I_POP_CLAUSE = 17. A non-Number id fails with
	 * ClassCastException, which doGetDwgObject wraps as UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pFilterId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pFilterId).longValue(), false),
				Types.NUMERIC, "I_POP_CLAUSE") };
	}

	/**
	 * Because this returns true, the master-only getDwgObject overloads refuse this bridge with
	 * IllegalStateException.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
