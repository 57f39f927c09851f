/*
 * Lets ODI XKM lines be read as legacy SnpLineTrt objects, keyed by one NUMERIC parameter named
 * I_LINE_TRT built from the line's internal id; it mirrors the user procedure line bridge, which
 * maps to the same legacy class and parameter name.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiXKMLine;

/**
 * A DWG Object bridge to read ODI XKM lines as legacy SnpLineTrt.
 */
public class OdiXKMLineDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public OdiXKMLineDwgObjectBridge()
    {
        super(OdiXKMLine.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpLineTrt.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // A null id throws NullPointerException and a non-Number id throws ClassCastException
        // before any parameter is built.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_LINE_TRT") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
