/*
 * Lets ODI user procedure lines be read as legacy SnpLineTrt objects: the constructor hands
 * OdiUserProcedureLine to the superclass, getDwgObjectClass names the legacy class, and
 * getIdentifierAsSnpsParams turns the numeric id into one NUMERIC parameter named I_LINE_TRT.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiUserProcedureLine;

/**
 * A DWG Object bridge to read ODI User Procedure Lines as legacy SnpLineTrt.
 */
public class OdiUserProcedureLineDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public OdiUserProcedureLineDwgObjectBridge()
    {
        super(OdiUserProcedureLine.class);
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
        // The id must be a Number and is widened with longValue, so Integer 7 becomes 7L, while a
        // null or non-numeric id throws here.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_LINE_TRT") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
