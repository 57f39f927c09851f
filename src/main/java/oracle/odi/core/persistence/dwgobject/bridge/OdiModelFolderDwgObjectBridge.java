/*
 * Maps the OdiModelFolder entity onto SnpModFolder for AbstractDwgObjectBridge. The constructor
 * registers the entity type, and the overrides return the fixed target class, one I_MOD_FOLDER key
 * parameter and the work-repository flag.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiModelFolder;

/**
 * This class provide a bridge between {@link OdiModelFolder} and
 * {@link SnpModFolder}.
 */
public class OdiModelFolderDwgObjectBridge
         extends AbstractDwgObjectBridge
{
  public OdiModelFolderDwgObjectBridge()
  {
    super(OdiModelFolder.class);
  }

  @Override  
  protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
  {
    // Every call returns SnpModFolder, whatever connections or security token are passed.
    return SnpModFolder.class;
  }

  @Override
  protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
  {
    // Any boxed number is accepted through longValue, e.g. Long 40 gives NUMERIC 40 for
    // I_MOD_FOLDER; null raises NullPointerException.
    return new SnpsParam[] {new SnpsParam(new DbInt(((Number)pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_MOD_FOLDER")};
  }

  @Override
  protected boolean isWorkRepositoryObject()
  {
    return true;
  }
  
}
