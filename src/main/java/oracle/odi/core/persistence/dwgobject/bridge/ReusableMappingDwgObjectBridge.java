/*
 * Lets ODI reusable mappings be read as legacy SnpMapping objects: ReusableMapping is registered
 * with the superclass, the legacy class is fixed as SnpMapping, and the key is the mapping's
 * numeric id sent as one NUMERIC parameter named I_MAPPING.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.mapping.ReusableMapping;

/**
 * A DWG Object bridge to read ODI Reusable Mappings as legacy SnpMapping.
 */
public class ReusableMappingDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public ReusableMappingDwgObjectBridge()
    {
        super(ReusableMapping.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpMapping.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // Any Number works because only longValue is read, so a mapping id of 100 becomes
        // I_MAPPING=100; a null id throws.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_MAPPING") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
