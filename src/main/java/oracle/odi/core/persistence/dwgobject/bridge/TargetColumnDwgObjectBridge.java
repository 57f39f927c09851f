/*
 * Lets ODI interface target columns be read as legacy SnpPopCol objects: TargetColumn goes to the
 * superclass, the legacy class is fixed as SnpPopCol, and the key is the column's numeric id as
 * one NUMERIC parameter named I_POP_COL.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.TargetColumn;

/**
 * A DWG Object bridge to read ODI Interface Target columns as legacy SnpPopCol.
 */
public class TargetColumnDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public TargetColumnDwgObjectBridge()
    {
        super(TargetColumn.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpPopCol.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // Only longValue of the id is used, so Integer 21 gives I_POP_COL=21; a null id throws
        // NullPointerException and a non-Number id throws ClassCastException.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_POP_COL") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
