/*
 * Maps the OdiIKMLine domain entity onto the SnpLineTrt repository class for
 * AbstractDwgObjectBridge. The constructor registers the entity type, and the overrides supply the
 * fixed target class, the key lookup parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiIKMLine;

/**
 * This class provide a bridge between {@link OdiIKMLine} and
 * {@link SnpLineTrt}.
 */
public class OdiIKMLineDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiIKMLineDwgObjectBridge()
  {
    super(OdiIKMLine.class);
  }

  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpLineTrt.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is read through Number.longValue, so any boxed number works: Integer 42 becomes
    // NUMERIC 42 bound to I_LINE_TRT. A null id throws NullPointerException and a non-Number id
    // throws ClassCastException.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LINE_TRT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
