/*
 * Lets ODI source data stores be read as legacy SnpSourceTab objects. The superclass receives
 * SourceDataStore as the supported entity type, and lookups use SnpSourceTab with a one-parameter
 * key, I_SOURCE_TAB, taken from the numeric internal id.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.SourceDataStore;

/**
 * A DWG Object bridge to read ODI Source Data Stores as legacy SnpSourceTab.
 */
public class SourceDataStoreDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public SourceDataStoreDwgObjectBridge()
    {
        super(SourceDataStore.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        // The legacy class does not depend on the connections or security token, which are
        // ignored.
        return SnpSourceTab.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // A non-Number id fails the cast with ClassCastException.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_SOURCE_TAB") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
