/*
 * Lets ODI XKMs be read as legacy SnpTrt objects: OdiXKM is registered with the superclass, and
 * each lookup uses the legacy class SnpTrt and a key made of one NUMERIC parameter named I_TRT.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiXKM;

/**
 * A DWG Object bridge to read ODI XKMs as legacy SnpTrt.
 */
public class OdiXKMDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public OdiXKMDwgObjectBridge()
    {
        super(OdiXKM.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpTrt.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // Only numeric ids are accepted, and any Number subtype is widened through longValue, so
        // Short 3 and Long 3 yield the same parameter.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_TRT") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
