/*
 * Maps the OdiModel entity onto SnpModel for the bridge base class. The constructor registers the
 * entity type, and the overrides give the target class, a single I_MOD key parameter and the
 * work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiModel;

/**
 * This class provide a bridge between {@link OdiModel} and
 * {@link SnpModel}.
 */
public class OdiModelDwgObjectBridge 
         extends AbstractDwgObjectBridge
{
  public OdiModelDwgObjectBridge()
  {
    super(OdiModel.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connections and security token play no part, so the target class is fixed.
    return SnpModel.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is read with longValue, e.g. Integer 2 becomes NUMERIC 2 for I_MOD; null or
    // non-Number ids throw.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_MOD")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
