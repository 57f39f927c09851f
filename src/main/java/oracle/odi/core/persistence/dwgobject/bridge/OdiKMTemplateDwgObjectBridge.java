/*
 * Maps the OdiKMTemplate entity onto SnpKmTemplate for AbstractDwgObjectBridge. The constructor
 * registers the entity type, and the overrides give the target class, a single I_KM_TEMPLATE key
 * parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiKMTemplate;

/**
 * This class provide a bridge between {@link OdiKMTemplate} and
 * {@link SnpKmTemplate}.
 */
public class OdiKMTemplateDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiKMTemplateDwgObjectBridge()
  {
    super(OdiKMTemplate.class);
  }

  @Override
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // The connection and security arguments are ignored, so every call returns SnpKmTemplate.
    return SnpKmTemplate.class;
  }
  
  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // The id must be a Number; longValue turns Integer 21 into NUMERIC 21 for I_KM_TEMPLATE, and
    // null raises NullPointerException.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_KM_TEMPLATE")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
}
