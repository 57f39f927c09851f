/*
 * Maps the OdiLKM entity onto SnpTrt for the bridge base class. The constructor registers the
 * entity type and the overrides give the target class, an I_TRT key parameter and the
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

import oracle.odi.domain.project.OdiLKM;

/**
 * This class provide a bridge between {@link OdiLKM} and
 * {@link SnpTrt}.
 */
public class OdiLKMDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiLKMDwgObjectBridge()
  {
    super(OdiLKM.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The JKM bridge also returns SnpTrt, so only the registered entity type tells these two
    // mappings apart.
    return SnpTrt.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is widened with longValue, e.g. Integer 5 becomes NUMERIC 5 for I_TRT; a null id
    // throws.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_TRT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
