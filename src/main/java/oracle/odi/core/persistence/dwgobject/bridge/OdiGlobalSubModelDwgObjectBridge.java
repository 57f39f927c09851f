/*
 * Loads sub-model rows of SnpSubModel by id, where the id is either a single value or a two-part
 * array. doGetDwgObject replaces the base loading: by reflection it calls the static getObjectLst
 * of the class returned by getDwgObjectClass, passing the parameters from
 * getIdentifierAsSnpsParams and a fixed I_SMOD filter, then returns the first row. Every failure
 * on that path surfaces as UncategorizedRepositoryAccessException.
 */
package oracle.odi.core.persistence.dwgobject.bridge;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.List;

import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.domain.model.OdiGlobalSubModel;

public class OdiGlobalSubModelDwgObjectBridge extends AbstractDwgObjectBridge {
    public OdiGlobalSubModelDwgObjectBridge() {
        super(OdiGlobalSubModel.class);
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#getIdentifierAsSnpsParams(java.io.Serializable)
     */
    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        // A Serializable[] is read as model id then sub-model id, so {3, 12} gives I_MOD = 3 and
        // I_SMOD = 12. Fewer than two elements throws ArrayIndexOutOfBoundsException, and extra
        // elements are ignored.
        if (pOdiEntityInternalId instanceof Serializable[]) {
            Serializable[] ids = (Serializable[]) pOdiEntityInternalId;
            return new SnpsParam[] {new SnpsParam(ids[0], Types.NUMERIC, "I_MOD" ),
                                    new SnpsParam(ids[1], Types.NUMERIC, "I_SMOD")};
        } else {
            // Any other id, null included, becomes the single I_SMOD parameter and is passed
            // without a Number cast.
            return new SnpsParam[] { new SnpsParam(pOdiEntityInternalId, Types.NUMERIC, "I_SMOD") };
        }
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#isWorkRepositoryObject()
     */
    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#getDwgObjectClass(com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.security.DwgSecurityManager)
     */
    @Override
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
        DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken) {
        return SnpSubModel.class;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.persistence.dwgobject.bridge.AbstractDwgObjectBridge#doGetDwgObject(java.io.Serializable, com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.dwg.dbobj.DwgConnectConnection, com.torrorix.security.DwgSecurityManager)
     */
    @Override
    protected DwgObject doGetDwgObject(Serializable pInternalId,
        DwgConnectConnection pMasterConnection,
        DwgConnectConnection pWorkConnection,
        DwgSecurityManager pSecurityToken) {
        try {
            // Needs the exact five parameter types; if the class has no such method, the
            // NoSuchMethodException is wrapped by the general catch.
            Method loadMethod =
                getDwgObjectClass(pMasterConnection, pWorkConnection, pSecurityToken).getMethod("getObjectLst",
                    new Class[] { SnpsParam[].class, DwgConnectConnection.class, DwgConnectConnection.class,
                        DwgSecurityManager.class, String.class });
            // The null target means getObjectLst must be static. The work connection fills the
            // first connection slot and the master connection the second. The filter names only
            // I_SMOD, even when an I_MOD parameter is also passed. An empty result list makes
            // get(0) throw, and that exception is wrapped too.
            return (DwgObject) ((List) loadMethod.invoke(null, new Object[] { getIdentifierAsSnpsParams(pInternalId), pWorkConnection,
                    pMasterConnection, pSecurityToken, "I_SMOD =:I_SMOD" })).get(0);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the exception thrown inside getObjectLst is kept
            // as the cause.
            throw new UncategorizedRepositoryAccessException(e.getCause());
        } catch (Exception e) {
            throw new UncategorizedRepositoryAccessException(e);
        }
    }
}
