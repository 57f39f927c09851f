/*
 * Lets ODI target mappings be read as legacy SnpPopMapping objects, keyed by one NUMERIC parameter
 * named I_POP_COL. It also replaces doGetDwgObject: it finds the legacy class's getObjectLst by
 * reflection, calls it with an explicit filter clause, and returns the first object in the list.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPopMapping;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.List;

import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.domain.project.interfaces.TargetMapping;

/**
 * A DWG Object bridge to read ODI target mappings as legacy SnpPopMapping.
 */
public class TargetMappingDwgObjectBridge extends AbstractDwgObjectBridge
{
    /**
     * Constructor.
     */
    public TargetMappingDwgObjectBridge()
    {
        super(TargetMapping.class);
    }

    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken)
    {
        return SnpPopMapping.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId)
    {
        return new SnpsParam[] { new SnpsParam(new DbInt(((Number) pOdiEntityInternalId).longValue(), false),
            Types.NUMERIC, "I_POP_COL") };
    }

    @Override
    protected boolean isWorkRepositoryObject()
    {
        return true;
    }

    @Override
    protected DwgObject doGetDwgObject(Serializable pInternalId, DwgConnectConnection pMasterConnection,
        DwgConnectConnection pWorkConnection, DwgSecurityManager pSecurityToken)
    {
        try
        {
            // The method is looked up by its exact parameter types, so a change to its signature
            // surfaces as NoSuchMethodException, which is wrapped below.
            Method loadMethod = getDwgObjectClass(pMasterConnection, pWorkConnection, pSecurityToken).getMethod(
                "getObjectLst",
                new Class[] { SnpsParam[].class, DwgConnectConnection.class, DwgConnectConnection.class,
                    DwgSecurityManager.class, String.class });
            // The null target requires getObjectLst to be static. The work connection comes before
            // the master connection, and the filter binds the I_POP_COL parameter built from
            // pInternalId. An empty list makes get(0) throw IndexOutOfBoundsException.
            return (DwgObject) ((List) loadMethod.invoke(null,
                new Object[] { getIdentifierAsSnpsParams(pInternalId), pWorkConnection, pMasterConnection,
                    pSecurityToken, "I_POP_COL =:I_POP_COL" })).get(0);
        }
        catch (Exception se)
        {
            // Every failure in the try block, including a bad id cast, reflection errors and an
            // empty result, surfaces as this exception.
            throw new UncategorizedRepositoryAccessException(se);
        }
    }
}
