/*
 * Lets ODI variables be read as legacy SnpVar objects by giving the superclass the entity type,
 * the legacy class and a single-parameter key built from the variable's numeric internal id.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiVariable;

/**
 * A DWG Object bridge to read ODI Variables as legacy SnpVar.
 */
public class OdiVariableDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public OdiVariableDwgObjectBridge()
    {
        super(OdiVariable.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        // The result is fixed; the connections and security token passed in play no part in it.
        return SnpVar.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // A non-Number id fails the cast; otherwise Long 12, for example, gives one NUMERIC
        // parameter I_VAR with value 12.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_VAR") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
