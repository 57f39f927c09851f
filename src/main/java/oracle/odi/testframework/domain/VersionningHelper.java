package oracle.odi.testframework.domain;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpVersion;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.WorkRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.domain.IOdiEntity;

/**
 * Helper static class to deal with versions of entities. 
 */
public class VersionningHelper {

    
    /**
     * Deletes all versions of a list of entities
     * @param pObjectList The object list
     * @param pOdiInstance The instance from which we retrieve a work repository callback
     */
    public static void deleteVersions(final List<IOdiEntity> pObjectList, OdiInstance pOdiInstance) {
        // A null or empty list returns before any repository callback is opened, so no connection
        // is taken for nothing.
        if (pObjectList == null || pObjectList.isEmpty()) {
            return;
        }
        DwgObjectTemplate lTemplate = new DwgObjectTemplate(pOdiInstance);
        lTemplate.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {

            @Override
            public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
                                              DwgConnectConnection pMasterRepository,
                                              DwgConnectConnection pWorkRepository) throws SQLMasterReposException {
                for (IOdiEntity lEntity: pObjectList) {
                    // Null entries are skipped so the rest of the list still has its versions
                    // removed.
                    if (lEntity == null) continue;
                    //get the DWG object   
                    DbInt iObjects = null;
                    DbInt iInstance = null;
                    // The bridge is looked up by the entity's runtime class, so each entity in a
                    // mixed list gets its own bridge.
                    IDwgObjectBridge bridge = 
                    DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(lEntity.getClass());
                    DwgObject lDwgObject = bridge.getDwgObject(lEntity,
                            pMasterRepository, pWorkRepository, pSecurityToken);
                    try {
                        // The type identifier and the instance identifier together select the
                        // version rows; both are needed for the filter in retrieveVersions.
                        iObjects = lDwgObject.getThisIObjects();
                    } catch (NoSuchMethodException e) {
                        throw new OdiRuntimeException(new StringBuilder("Failed to retrieve iObjects for object of type ").append(lDwgObject.getClass().getName()).toString());
                    }
                    iInstance = lDwgObject.getObjectInstanceIdentifier();
                    try {
                        // Versions are fetched per entity and deleted one by one; an entity with
                        // no versions gives an empty vector and nothing is deleted.
                        Vector<SnpVersion> lVersions = retrieveVersions(pSecurityToken, pMasterRepository, iObjects, iInstance);
                        /* For each version, delete the version */
                        for (SnpVersion snpVersion : lVersions) {
                            snpVersion.delete();
                        }
                    } catch (SQLException e) {
                        // SQL failures are rethrown as master repository errors, matching the
                        // callback's declared exception; any other failure is wrapped as a runtime
                        // exception.
                        throw new SQLMasterReposException(e);
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            }
            /**
             * Retrieve all the versions with the filter I_INSTANCE and I_OBJECTS
             * @param pIObjects The object type identifier
             * @param pIInstance The object instance identifier
             * @return The matching versions
             */
            private Vector<SnpVersion> retrieveVersions(DwgSecurityManager pSecurityToken,
                                                        DwgConnectConnection pMasterRepository,
                                                        DbInt pIObjects, DbInt pIInstance) throws Exception, SQLException {
                // The two parameter names must match the named binds in the filter string below.
                SnpsParam[] lParams = {
                                new SnpsParam(pIObjects, java.sql.Types.INTEGER, "I_OBJECTS"),
                                new SnpsParam(pIInstance, java.sql.Types.INTEGER, "I_INSTANCE")}; 
                // The master connection is passed in both connection slots because the version
                // rows are read from the master repository.
                Vector<SnpVersion> lVersions = SnpVersion.getObjectLst(lParams, pMasterRepository,
                                                               pMasterRepository, pSecurityToken,
                                                               "I_OBJECTS=:I_OBJECTS AND I_INSTANCE=:I_INSTANCE");
                return lVersions;
            }

        });
    }

    /**
     * Creates a version of an object in a work repository. 
     * @param pOdiEntity ODI entity is any instance of IOdiEntity
     * @param pVersionName The version name
     * @param pVersionComment The version comment
     * @param pOdiInstance The instance from which we retrieve a work repository callback
     */
    public static void versionObject(final IOdiEntity pOdiEntity, final String pVersionName, final String pVersionComment, OdiInstance pOdiInstance) {
        // The version is written inside a work repository callback, so the master and work
        // connections come from the same template call.
        new DwgObjectTemplate(pOdiInstance).execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {

            @Override
            public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
                                              DwgConnectConnection pMasterRepository,
                                              DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
                IDwgObjectBridge lBridge = DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(pOdiEntity.getClass());
                DwgObject lDwgObject = lBridge.getDwgObject(pOdiEntity, pMasterRepository, pWorkRepository, pSecurityToken);
                try {
                    // Any failure while versioning, checked or not, surfaces as an
                    // OdiRuntimeException.
                    lDwgObject.version(pVersionName, pVersionComment);
                } catch (Exception e1) {
                    throw new OdiRuntimeException(e1);
                }
            }
        });

    } 

    /**
     * Checks out the given version of an entity into the work repository and reloads the entity
     * @param pOdiEntity The entity that we want to checkout
     * @param pVersionName The version name
     * @param pOdiInstance The instance from which we retrieve a work repository callback
     */
    public static <T extends IOdiEntity> T checkoutVersion(final T pOdiEntity, final String pVersionName, OdiInstance pOdiInstance) {

        new DwgObjectTemplate(pOdiInstance).execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {
            
            @Override
            public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
                                              DwgConnectConnection pMasterRepository,
                                              DwgConnectConnection pWorkRepository) throws SQLWorkReposException, SQLMasterReposException {
                IDwgObjectBridge lBridge = DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(pOdiEntity.getClass());
                DwgObject lDwgObject = lBridge.getDwgObject(pOdiEntity, pMasterRepository, pWorkRepository, pSecurityToken);
                try {
                    // The checkout reads the named version through the master connection and
                    // writes it into the work repository.
                    lDwgObject.versionCheckOut(pMasterRepository, pVersionName);
                } catch (Exception e1) {
                    throw new OdiRuntimeException(e1);
                }
            }
        });

        // The entity is looked up again by class and internal id after the callback, so the caller
        // gets the checked-out state rather than the stale instance passed in.
        return (T) pOdiInstance.getTransactionalEntityManager().findById(pOdiEntity.getClass(), pOdiEntity.getInternalId());
    }
}
