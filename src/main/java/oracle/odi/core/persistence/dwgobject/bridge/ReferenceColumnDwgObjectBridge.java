/*
 * Lets ODI model reference columns be read as legacy SnpJoinCol objects. Unlike the single-id
 * bridges, this key is composite: getIdentifierAsSnpsParams expects a
 * ReferenceColumn.ReferenceColumnId and emits two NUMERIC parameters, I_JOIN and then I_COL_FK.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpJoinCol;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.ReferenceColumn;

/**
 * A DWG Object bridge to read ODI Model Reference Columns as legacy SnpJoinCol.
 */
public class ReferenceColumnDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public ReferenceColumnDwgObjectBridge()
    {
        super(ReferenceColumn.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpJoinCol.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // The id is cast to ReferenceColumnId twice, and any other Serializable throws
        // ClassCastException. For reference id 5 and foreign key column id 9 the array is
        // [I_JOIN=5, I_COL_FK=9], in that order.
        return new SnpsParam[] {
            new SnpsParam(new DbInt(
                ((ReferenceColumn.ReferenceColumnId) pOdiEntityInternalId).getReferenceId().longValue(), false),
                Types.NUMERIC, "I_JOIN"),
            new SnpsParam(new DbInt(
                ((ReferenceColumn.ReferenceColumnId) pOdiEntityInternalId).getForeignKeyColumnId().longValue(), false),
                Types.NUMERIC, "I_COL_FK") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
