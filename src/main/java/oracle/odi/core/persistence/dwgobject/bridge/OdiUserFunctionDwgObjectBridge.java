/*
 * Maps user function entities to SnpUfunc, keyed by a numeric I_UFUNC parameter, and marks them as
 * work-repository objects.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpUfunc;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.project.OdiUserFunction;

/**
 * IDwgObjectBridge implementation for OdiUserFunction.
 */
public class OdiUserFunctionDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiUserFunctionDwgObjectBridge() {
        super(OdiUserFunction.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // The class is constant; none of the arguments change it.
        return SnpUfunc.class;
    }

    /**
     * An id of 64, Integer or Long, becomes DbInt 64, typed NUMERIC and named I_UFUNC. A null or
     * non-numeric id throws an unchecked exception.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiUserFunction identifier is a Long
        return new SnpsParam[]{new SnpsParam((new DbInt(
                ((Number)pOdiEntityInternalId).longValue(), false)), Types.NUMERIC, "I_UFUNC")};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // True, like the other project-package bridges.
        return true;
    }
}
