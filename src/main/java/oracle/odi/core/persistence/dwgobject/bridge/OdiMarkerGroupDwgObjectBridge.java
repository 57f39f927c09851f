/*
 * Maps the OdiMarkerGroup entity onto SnpGrpState for AbstractDwgObjectBridge. The constructor
 * registers the entity type, and the overrides return the fixed target class, one I_GRP_STATE key
 * parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.marker.OdiMarkerGroup;

/**
 * This class provide a bridge between {@link OdiMarkerGroup} and
 * {@link SnpGrpState}.
 */
public class OdiMarkerGroupDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiMarkerGroupDwgObjectBridge()
  {
    super(OdiMarkerGroup.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connection and security arguments are ignored, so the mapped class is always
    // SnpGrpState.
    return SnpGrpState.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // longValue converts any Number id, e.g. Integer 6 to NUMERIC 6 for I_GRP_STATE; a null or
    // non-numeric id throws.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_GRP_STATE")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
