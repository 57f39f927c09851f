/*
 * Maps the OdiIndexType topology entity onto SnpIndexType for AbstractDwgObjectBridge. The
 * constructor registers the entity type, and the overrides give the target class, the
 * single-column key parameter and the repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpIndexType;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiIndexType;

/**
 * This class provide a bridge between {@link OdiIndexType} and
 * {@link SnpIndexType}.
 */
public class OdiIndexTypeDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiIndexTypeDwgObjectBridge()
  {
    super(OdiIndexType.class);
  }
  
  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpIndexType.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is widened via Number.longValue, so Integer 7 and Long 7 both become NUMERIC 7 for
    // I_INDEX_TYPE; null or non-numeric ids fail with an exception.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_INDEX_TYPE")};
  }
  
  @Override
  protected boolean isWorkRepositoryObject()
  {
    // False places index types outside the work repository, as with the other topology bridges
    // here.
    return false;
  }
}
