/*
 * Maps OdiPartition onto SnpPartition for AbstractDwgObjectBridge. Unlike the other bridges in
 * this package, it passes the raw identifier into the key parameter without conversion, and it
 * overrides supports so that subtypes of the supported class are matched too.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPartition;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiPartition;

public class OdiPartitionDwgObjectBridge extends AbstractDwgObjectBridge {

	public OdiPartitionDwgObjectBridge() {
		super(OdiPartition.class);
	}

	@Override
	protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
			DwgConnectConnection pWorkConnection,
			DwgSecurityManager pSecurityToken) {
		return SnpPartition.class;
	}

	@Override
	protected SnpsParam[] getIdentifierAsSnpsParams(
			Serializable pOdiEntityInternalId) {
		// The id reaches SnpsParam unchanged, with no Number-to-DbInt conversion, though it is
		// still typed NUMERIC under I_PARTITION.
		return new SnpsParam[] { new SnpsParam(pOdiEntityInternalId,
				Types.NUMERIC, "I_PARTITION") };
	}

	@Override
	protected boolean isWorkRepositoryObject() {
		return true;
	}

	@Override
	public boolean supports(Class<? extends IRepositoryEntity> pEntityType) {
		// isAssignableFrom is true for the inherited mSupportClass itself and for any subclass of
		// it passed as pEntityType.
		return mSupportClass.isAssignableFrom(pEntityType);
	}

}
