/*
 * Maps user entities to SnpUser with a false work-repository flag. Unlike the other bridges, it
 * binds the id as given in a single NUMERIC parameter with no name.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.security.OdiUser;

/**
 * IDwgObjectBridge implementation for OdiUser.
 */
public class OdiUserDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Dafault constructor.
     */
    public OdiUserDwgObjectBridge() {
        super(OdiUser.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Returned regardless of the arguments.
        return SnpUser.class;
    }

    /**
     * No Number cast is made, so the id's runtime type reaches the parameter unchanged. The
     * two-argument SnpsParam constructor is used, so no parameter name is supplied.
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // OdiUser identifier is passed unconverted
        return new SnpsParam[]{new SnpsParam(pOdiEntityInternalId, Types.NUMERIC)};
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        // False, grouping users with the physical schema and technology bridges.
        return false;
    }
}
