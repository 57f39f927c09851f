/*
 * Maps the OdiPhysicalAgent topology entity onto SnpAgent for the bridge base class. The
 * constructor registers the entity type, and the overrides give the fixed target class, one
 * I_AGENT key parameter and a flag placing it outside the work repository.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiPhysicalAgent;

/**
 * This class provide a bridge between {@link OdiPhysicalAgent} and
 * {@link SnpAgent}.
 */
public class OdiPhysicalAgentDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiPhysicalAgentDwgObjectBridge()
  {
    super(OdiPhysicalAgent.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpAgent.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is widened via longValue, e.g. Integer 10 becomes NUMERIC 10 for I_AGENT; null or
    // non-Number ids throw.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_AGENT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    // False, matching the logical agent bridge, so physical agents are not work-repository
    // objects.
    return false;
  }
}
