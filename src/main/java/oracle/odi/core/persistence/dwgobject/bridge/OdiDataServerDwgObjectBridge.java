/*
 * Maps OdiDataServer to SnpConnect and, unlike most bridges here, widens type matching so subtypes
 * of the supported class are accepted too. The id is handed over unchanged as a NUMERIC parameter
 * without a column name, and the entity is flagged as not being a work repository object.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.topology.OdiDataServer;

/**
 * DwgObjectBridge for OdiDataServer.
 * 
 */
public class OdiDataServerDwgObjectBridge
 extends AbstractDwgObjectBridge {
	public OdiDataServerDwgObjectBridge() {
		super(OdiDataServer.class);
	}

	@Override
	protected Class getDwgObjectClass(
		DwgConnectConnection pMasterConnection,
		DwgConnectConnection pWorkConnection,
		DwgSecurityManager pSecurityToken) {
		return SnpConnect.class;
	}

	/**
	 * No Number cast or DbInt wrapping happens here, so whatever Serializable arrives goes
	 * straight to SnpsParam with no column name attached.
	 */
	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
		// single-column primary key is supported for this entity
		return new SnpsParam[] { new SnpsParam(pOdiEntityInternalId, Types.NUMERIC)};
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return false;
	}

	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#supports(java.lang.Class)
	 */
	@Override
	public boolean supports(Class<? extends IRepositoryEntity> pEntityType) {
		// isAssignableFrom is true for mSupportClass itself and for any subtype of it; a null
		// entity type throws NullPointerException.
		return mSupportClass.isAssignableFrom(pEntityType);
	}
	
	
}
