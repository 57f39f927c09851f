/*
 * Maps sub model entities to SnpSubModel and, unlike most bridges here, also overrides the object
 * load itself. The id may be a single value or a Serializable array whose first two elements are
 * used. Either form becomes raw NUMERIC parameters with no DbInt conversion. doGetDwgObject finds
 * the getObjectLst method on the mapped class by reflection. It calls it with those parameters,
 * both connections, the token and a fixed I_SMOD filter, then returns the first element of the
 * list.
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
import oracle.odi.domain.model.OdiSubModel;

/**
 * IDwgObjectBridge implementation for OdiSubModel.
 */
public class OdiSubModelDwgObjectBridge extends AbstractDwgObjectBridge {
    /**
     * Default constructor.
     */
    public OdiSubModelDwgObjectBridge() {
        super(OdiSubModel.class);
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected Class getDwgObjectClass(DwgConnectConnection pMasterConnection,
                                      DwgConnectConnection pWorkConnection,
                                      DwgSecurityManager pSecurityToken) {
        // Also the class on which doGetDwgObject looks up getObjectLst.
        return SnpSubModel.class;
    }

    @Override
    protected SnpsParam[] getIdentifierAsSnpsParams(Serializable pOdiEntityInternalId) {
        SnpsParam[] params;
        // A Serializable[] is itself Serializable, so this check separates the composite form.
        // Otherwise the whole array would be bound as a single I_SMOD value.
        if(pOdiEntityInternalId instanceof Serializable[]) {
            // Composite identifier: model id followed by sub model id
            Serializable[] pIds = (Serializable[])pOdiEntityInternalId;
            // Example: {10L, 42L} yields I_MOD=10 and I_SMOD=42, with values passed as given.
            // Elements after the second are ignored, and an array shorter than two throws
            // ArrayIndexOutOfBoundsException.
            params = new SnpsParam[] {new SnpsParam(pIds[0], Types.NUMERIC, "I_MOD"),
                                      new SnpsParam(pIds[1], Types.NUMERIC, "I_SMOD")};
        }
        else {
            // OdiSubModel identifier is a Long
            params = new SnpsParam[]{new SnpsParam(pOdiEntityInternalId, Types.NUMERIC, "I_SMOD")};
        }

        return params;
    }

    @Override
    protected boolean isWorkRepositoryObject() {
        return true;
    }

    @Override
    protected DwgObject doGetDwgObject(Serializable pInternalId,
                                     DwgConnectConnection pMasterConnection,
                                     DwgConnectConnection pWorkConnection,
                                     DwgSecurityManager pSecurityToken) {
        try {
            // always filter on I_SMOD only, even for a composite identifier
            String query = "I_SMOD =:I_SMOD";
            // getObjectLst is found by its exact parameter types and invoked with a null target.
            // It must therefore be a public static method on the class returned by
            // getDwgObjectClass.
            Method loadMethod = getDwgObjectClass(pMasterConnection, pWorkConnection, pSecurityToken).
                    getMethod("getObjectLst",
                              new Class[] {SnpsParam[].class, DwgConnectConnection.class, DwgConnectConnection.class,
                                           DwgSecurityManager.class, String.class});
            @SuppressWarnings("unchecked")
            List<DwgObject> loadedObjects =
                (List<DwgObject>)loadMethod.invoke(null,
                                                   new Object[] {getIdentifierAsSnpsParams(pInternalId), pWorkConnection, pMasterConnection,
                                                                 pSecurityToken, query});
            // An empty result makes get(0) throw, which the generic catch below wraps. With
            // several matches, only the first is returned.
            return loadedObjects.get(0);
        }
        catch (InvocationTargetException ite) {
            // Unwraps the reflection wrapper, so the exception raised inside getObjectLst becomes
            // the cause.
            throw new UncategorizedRepositoryAccessException(ite.getCause());
        }
        catch (Exception ex) {
            // Covers lookup, access and cast failures, a bad composite id and an empty result, all
            // surfaced as UncategorizedRepositoryAccessException.
            throw new UncategorizedRepositoryAccessException(ex);
        }
    }

}
