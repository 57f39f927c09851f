/*
 * Maps OdiFilter to SnpCond with I_COND as its key, the same class and column the condition bridge
 * uses, so filters and conditions are looked up through one repository class. The id is cast to
 * Number, so id 5 binds I_COND = 5 and a null id throws NullPointerException. These methods carry
 * no @Override annotation, so the compiler will not report it if a base signature changes and they
 * stop overriding.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCond;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.sql.Types;

import oracle.odi.domain.model.OdiFilter;

/**
 * DwgObjectBridge for OdiFilter.
 * 
 */
public class OdiFilterDwgObjectBridge extends AbstractDwgObjectBridge {
    public OdiFilterDwgObjectBridge() {
        super(OdiFilter.class);
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#getIdentifierAsSnpsParams(java.io.Serializable)
     */
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // single-column primary key is supported for this entity
        return new SnpsParam[] { new SnpsParam(new DbInt(
            ((Number) pOdiEntityInternalId).longValue(), false), Types.NUMERIC, "I_COND") };
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#isWorkRepositoryObject()
     */
    protected boolean isWorkRepositoryObject() {
        // Returns true, marking filters as work repository objects just as conditions are.
        return true;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#getDwgObjectClass(com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.security.DwgSecurityManager)
     */
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
        DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken) {
        return SnpCond.class;
    }
}
