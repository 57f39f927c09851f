/*
 * Maps the OdiLKMLine entity onto SnpLineTrt for AbstractDwgObjectBridge. The constructor
 * registers the entity type, and the overrides return the fixed target class, the I_LINE_TRT key
 * parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiLKMLine;

/**
 * This class provide a bridge between {@link OdiLKMLine} and
 * {@link SnpLineTrt}.
 */
public class OdiLKMLineDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiLKMLineDwgObjectBridge()
  {
    super(OdiLKMLine.class);
  }

  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The IKM and JKM line bridges share this target class; only the entity passed to the
    // constructor differs.
    return SnpLineTrt.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // Any Number id is converted with longValue, e.g. Long 30 gives NUMERIC 30; null throws
    // NullPointerException.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LINE_TRT")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
