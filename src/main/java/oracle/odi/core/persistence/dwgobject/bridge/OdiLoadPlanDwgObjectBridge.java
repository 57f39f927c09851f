/*
 * Maps the OdiLoadPlan runtime entity onto SnpLoadPlan for the bridge base class. The constructor
 * registers the entity type, and the overrides supply the fixed target class, one I_LOAD_PLAN key
 * parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;

/**
 * This class provide a bridge between {@link OdiLoadPlan} and
 * {@link SnpLoadPlan}.
 */
public class OdiLoadPlanDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiLoadPlanDwgObjectBridge()
  {
    super(OdiLoadPlan.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connections and security token are not consulted, so the result is the same for every
    // session.
    return SnpLoadPlan.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // longValue lets any boxed number serve as the id, e.g. Integer 4 becomes NUMERIC 4 for
    // I_LOAD_PLAN; null or non-numeric ids throw.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LOAD_PLAN")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
