/*
 * Maps the OdiLogicalSchema topology entity onto SnpLschema for the bridge base class. The
 * constructor registers the entity type, and the overrides supply the target class, an I_LSCHEMA
 * key parameter and a flag marking it as not a work-repository object.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.topology.OdiLogicalSchema;

/**
 * This class provide a bridge between {@link OdiLogicalSchema} and
 * {@link SnpLschema}.
 */
public class OdiLogicalSchemaDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiLogicalSchemaDwgObjectBridge()
  {
    super(OdiLogicalSchema.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    return SnpLschema.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id is widened through longValue, e.g. Integer 11 gives NUMERIC 11 for I_LSCHEMA; null
    // throws NullPointerException.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_LSCHEMA")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    // False keeps logical schemas with the other topology objects rather than the work repository.
    return false;
  }
}
