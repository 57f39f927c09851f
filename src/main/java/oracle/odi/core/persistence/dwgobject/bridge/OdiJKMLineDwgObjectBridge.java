/*
 * Maps the OdiJKMLine entity onto SnpLineTrt for the bridge base class. The constructor registers
 * the entity type and the overrides supply the fixed target class, the I_LINE_TRT key parameter
 * and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiJKMLine;

/**
 * This class provide a bridge between {@link OdiJKMLine} and
 * {@link SnpLineTrt}.
 */
public class OdiJKMLineDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiJKMLineDwgObjectBridge()
  {
    super(OdiJKMLine.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The IKM and LKM line bridges return the same class, so all three line kinds share one target
    // and one key column.
    return SnpLineTrt.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // Numeric ids are widened with longValue, e.g. Integer 8 becomes NUMERIC 8; a null or
    // non-Number id throws.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LINE_TRT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
