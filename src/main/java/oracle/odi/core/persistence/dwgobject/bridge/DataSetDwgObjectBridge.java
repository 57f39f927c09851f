/*
 * Maps DataSet entities to SnpDataSet in the work repository, supplying the target class and a
 * single numeric key to the loading logic of AbstractDwgObjectBridge.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpDataSet;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.DataSet;

public class DataSetDwgObjectBridge extends AbstractDwgObjectBridge {

	public DataSetDwgObjectBridge() {
		super(DataSet.class);
	}

	/**
	 * A fixed class replaces the base lookup through SnpObject.getObjectClassFromIObjects.
	 */
	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return SnpDataSet.class;
	}

	/**
	 * A Number id such as 5 yields one NUMERIC parameter I_DATA_SET = 5. Any other id type raises
	 * ClassCastException, which doGetDwgObject wraps as UncategorizedRepositoryAccessException.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pEntityId) {
		return new SnpsParam[] { new SnpsParam(new DbInt(
				((Number) pEntityId).longValue(), false),
				Types.NUMERIC, "I_DATA_SET") };
	}

	/**
	 * Calling the master-only getDwgObject overloads on this bridge throws IllegalStateException.
	 */
	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}
}
