/*
 * Connects the OdiInterface entity with the SnpPop repository class. The constructor's class
 * literal names the handled entity, while the overrides return SnpPop, build the I_POP key
 * parameter and flag the object as a work-repository object.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiInterface;

/**
 * This class provide a bridge between {@link OdiInterface} and
 * {@link SnpPop}.
 */
public class OdiInterfaceDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiInterfaceDwgObjectBridge()
  {
    super(OdiInterface.class);
  }
  
  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connections and security token are ignored, so the target class never varies per
    // session.
    return SnpPop.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
      // A Short, Integer or Long id is converted with longValue, e.g. 15 becomes NUMERIC 15 for
      // I_POP; a null id raises NullPointerException.
      return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_POP")};
  }
  
  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
