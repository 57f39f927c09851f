/*
 * Maps the OdiKey model entity onto SnpKey for AbstractDwgObjectBridge. The constructor registers
 * the entity type, and the overrides return the fixed target class, one I_KEY parameter built from
 * the numeric id, and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiKey;

public class OdiKeyDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiKeyDwgObjectBridge()
  {
    super(OdiKey.class);
  }

  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpKey.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // longValue accepts any Number, e.g. Integer 12 gives NUMERIC 12 for I_KEY; null or
    // non-numeric ids throw.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_KEY")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
