/*
 * Lets ODI source sets be read as legacy SnpSrcSet objects: SourceSet is passed to the superclass,
 * and each lookup uses the SnpSrcSet class and a key holding the set's numeric id as one NUMERIC
 * parameter named I_SRC_SET.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSrcSet;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.interfaces.SourceSet;

/**
 * A DWG Object bridge to read ODI Source Sets as legacy SnpSrcSet.
 */
public class SourceSetDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public SourceSetDwgObjectBridge()
    {
        super(SourceSet.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpSrcSet.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        // The id is read through longValue, so Integer 8 gives I_SRC_SET=8; a null or non-numeric
        // id throws before the array exists.
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_SRC_SET") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }
}
