/*
 * Maps the OdiLogicalAgent topology entity onto SnpLagent for AbstractDwgObjectBridge. The
 * constructor registers the entity type, and the overrides give the target class, one I_LAGENT key
 * parameter and a flag placing the object outside the work repository.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiLogicalAgent;

/**
 * This class provide a bridge between {@link OdiLogicalAgent} and
 * {@link SnpLagent}.
 */
public class OdiLogicalAgentDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiLogicalAgentDwgObjectBridge()
  {
    super(OdiLogicalAgent.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpLagent.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // Integer 9 becomes NUMERIC 9 for I_LAGENT through longValue; a null or non-Number id throws.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LAGENT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    // False, like the other topology bridges here, so this object is not looked up in the work
    // repository.
    return false;
  }
}
