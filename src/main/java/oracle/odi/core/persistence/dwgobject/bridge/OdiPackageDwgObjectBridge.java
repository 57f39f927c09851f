/*
 * Maps the OdiPackage entity onto SnpPackage for the bridge base class. The constructor registers
 * the entity type, and the overrides supply the fixed target class, an I_PACKAGE key parameter and
 * the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiPackage;

/**
 * This class provide a bridge between {@link OdiPackage} and
 * {@link SnpPackage}.
 */
public class OdiPackageDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiPackageDwgObjectBridge()
  {
    super(OdiPackage.class);
  }
  
  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connection and security arguments are ignored, so the result never varies.
    return SnpPackage.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // longValue widens the id, e.g. Integer 17 becomes NUMERIC 17 for I_PACKAGE; null or
    // non-numeric ids throw.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_PACKAGE")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
