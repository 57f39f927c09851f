/*
 * Maps the OdiJKM entity onto SnpTrt for the bridge base class. The constructor registers the
 * entity type, and the overrides return the target class, an I_TRT key parameter and the
 * work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiJKM;

/**
 * This class provide a bridge between {@link OdiJKM} and
 * {@link SnpTrt}.
 */
public class OdiJKMDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiJKMDwgObjectBridge()
  {
    super(OdiJKM.class);
  }

  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // SnpTrt is also the target of the LKM bridge, so both kinds resolve to one class and differ
    // only in the entity registered in the constructor.
    return SnpTrt.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id goes through Number.longValue, e.g. Integer 3 gives NUMERIC 3 for I_TRT; null throws.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_TRT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
