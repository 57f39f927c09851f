package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.core.SnpsUtils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpLinkModelAllTables;
import com.torrorix.dwg.dbobj.SnpLockedObject;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiAction;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsUtils {
    protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
    public static Map<String, String> labelFolders;
    private static List<String> emptyLabelFolderObjectNames;
    private static Set<String> scenarioSourceObjectNames = new HashSet<String>();
    public static List<String> globalFolders;
    private static Set<Class> sdkClassesWithoutBridge;
    public static boolean isCalledFromRename;

    /**
     * Only OdiObject and OdiAction are resolved; any other type gives null. Lookup failures are
     * rethrown unchecked.
     */
    public static DwgObject getSnpObjectFromGlobalId(OdiInstance pOdiInstance, Class<? extends IOdiEntity> type,
                                                     String globalId, DwgConnectConnection pMasterRepository,
                                                     DwgConnectConnection pWorkRepository,
                                                     DwgSecurityManager pSecurityToken) {
        DwgObject obj = null;
        try {
            if (type.equals(OdiObject.class)) {
                obj = SnpObject.getObjectByGlobalId(globalId, pWorkRepository, pMasterRepository, pSecurityToken);
            } else if (type.equals(OdiAction.class)) {
                obj = SnpAction.getObjectByGlobalId(globalId, pWorkRepository, pMasterRepository, pSecurityToken);
            } else {
                obj = null;
            }
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getCompleteRepositoryFilePathWithBranchName(IOdiEntity entity,
                                                                    OdiInstance instance) throws Exception {
        return getCompleteRepositoryFilePathWithBranchName(getDwgObject(entity, instance));
    }

    public static String getRepositoryFilePath(IOdiEntity entity, OdiInstance instance, final boolean isSvnPath) throws Exception {
        DwgObjectTemplate template = new DwgObjectTemplate(instance);

        return (String) template.execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                SQLMasterReposException {
                try {
                    DwgObject dwgObject = null;
                    // Entities with no domain bridge are resolved by a separate lookup instead of
                    // getDwgObject.
                    if (sdkClassesWithoutBridge.contains(entity.getClass())) {
                        dwgObject = OdiVcsUtils.getSnpObjectFromOdiEntity(instance, entity);
                    } else {
                        dwgObject = OdiVcsUtils.getDwgObject(entity, instance);
                    }
                    // Rebinds the object to the template's connections before building the path.
                    dwgObject.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
                    return getRepositoryFilePath(dwgObject, isSvnPath);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static String getRepositoryFilePath(DwgObject object, boolean isVcsPath) throws Exception {
        return getRepositoryFilePath(object, isVcsPath, null);
    }

    /**
     * Builds the folder path of an object by joining the paths of its parents, their label folders
     * and container names. When isVcsPath is false the platform file separator is used instead of
     * the VCS one. When isCalledFromRename is set, the object's current connections are used
     * unchanged.
     */
    public static String getRepositoryFilePath(DwgObject object, boolean isVcsPath,
                                               DwgObject parent) throws Exception {
        String completePath = "";


        String labelFolder = null;
        DwgObject parentObject = null;

        DwgConnectConnection masterConnOrig = null;
        DwgConnectConnection workConnOrig = null;
        DwgSecurityManager securityTokenOrig = null;
        DwgConnectConnection masterConn = null;
        DwgConnectConnection workConn = null;
        DwgSecurityManager securityToken = null;
        // Work on fresh connections for the lookups below; the object's own ones are restored afterwards.
        if (!isCalledFromRename) {
            masterConnOrig = object.getSecurityConnection();
            workConnOrig = object.getRepositoryConnection();
            securityTokenOrig = object.getSecurityToken();
            OdiInstance odiInstance = object.getOdiInstance();
            masterConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            workConn = OdiVcsUtils.getWorkRepositoryConnection(masterConn, odiInstance);
            securityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
            object.setSecurityConnection(masterConn);
            object.setRepositoryConnection(workConn);
            object.setSecurityToken(securityToken);
        }


        try {

            labelFolder = OdiVcsUtils.getLabelFolder(object);

            parentObject = OdiVcsUtils.getParentObject(object);

        } finally {
            // Restores the object's own connections even when a lookup throws. The parent is reset
            // to the same originals because it was resolved through the temporary connections, and
            // only then are those connections closed.
            if (!isCalledFromRename) {
                object.setSecurityConnection(masterConnOrig);
                object.setRepositoryConnection(workConnOrig);
                object.setSecurityToken(securityTokenOrig);
                if (parentObject != null) {
                    parentObject.setSecurityConnection(masterConnOrig);
                    parentObject.setRepositoryConnection(workConnOrig);
                    parentObject.setSecurityToken(securityTokenOrig);
                }
                closeConnections(masterConn, workConn);
            }
        }
        // Called for its side effect of filling emptyLabelFolderObjectNames before the contains
        // check below.
        OdiVcsUtils.getemptyLabelFolderObjectNames();
        // Types listed as having an empty label folder drop their label only when nested under a
        // parent; at top level they keep it.
        if (emptyLabelFolderObjectNames.contains(object.getClass().getName()) && parentObject != null) {
            labelFolder = null;
        }

        String objectInstanceName = "";
        String objectName = "";
        String separator = getVcsPathSeperator(object.getOdiInstance());
        if (!isVcsPath) {
            separator = File.separator;
        }
        if (isContainerObject(object)) {
            objectName = getVcsObjectInstanceName(object.getObjectInstanceName(), separator);
            objectInstanceName = separator + objectName;
        }

        // Recursion climbs the parent chain and stops at the caller-supplied parent, so the path
        // becomes relative to that ancestor. With parent null it runs up to the root, e.g. label
        // "Models" + separator + "M1" + separator + "SM1".
        if (parentObject != null && (parent == null || !parentObject.equals(parent))) {
            String labelPath = labelFolder == null ? "" : (separator + labelFolder);
            completePath =
                    getRepositoryFilePath(parentObject, isVcsPath, parent) + labelPath + objectInstanceName;
        } else {
            // completePath is always "" at this point, so this branch always runs and the else
            // below is never reached; the check compares references, not contents.
            if (completePath == "") {
                if (labelFolder != null) {
                    if (object instanceof SnpKmTemplate) {
                        String langName = ((SnpKmTemplate) object).getLangName();
                        langName = langName == null ? "GENERIC" : langName;
                        completePath = labelFolder + separator + langName + objectInstanceName;
                    } else {
                        completePath = labelFolder + objectInstanceName;
                    }
                } else if (parent != null && isContainerObject(object)) {
                    completePath = objectName;
                }
            } else {
                String labelPath = labelFolder == null ? "" : (separator + labelFolder);
                completePath = completePath + labelPath + objectInstanceName;
            }
        }

        return completePath;
    }

    /**
     * Returns the export parent of the object, or null for a top-level object. The object's
     * isUsedLinkLst flag is left as it was found.
     */
    public static DwgObject getParentObject(DwgObject object) throws Exception {
        boolean isUsedLinkLst = object.getIsUsedLinkLst();
        // Sub-models resolve their parent only through the link list, so the flag is switched on
        // just for this lookup and then restored to its previous value.
        if (SnpSubModel.class.equals(object.getClass())) {
            object.setIsUsedLinkLst(true);
        }
        DwgObject parentObject = object.getParentObjForExpWithParents((DwgObject) object);
        object.setIsUsedLinkLst(isUsedLinkLst);
        return parentObject;
    }

    /**
     * The key is the class name plus a suffix for the variant: "_Global" when the object has no
     * parent, a type code for traitements, "_Roles" for role users. Reusable mappings and
     * traitements return early, so the later branches never apply to them. Traitement types not
     * listed keep the bare class name.
     */
    private static String constructkeyForLabelFolders(DwgObject object) throws Exception {
        String key = object.getClass().getName();
        if (object instanceof SnpMapping) {
            SnpMapping mapping = (SnpMapping) object;
            if (mapping.isReusable()) {
                if (OdiVcsUtils.getParentObject(mapping) == null) {
                    key = key + "_Reusable" + "_Global";
                } else {
                    key = key + "_Reusable";
                }
            }
            return key;
        } else if (object instanceof SnpTrt) {
            SnpTrt trt = (SnpTrt) object;
            // getTrtType() must not be null here, or equals throws NullPointerException.
            if (trt.getTrtType().equals("KR")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KR" + "_Global";
                } else {
                    key = key + "KR";
                }
            } else if (trt.getTrtType().equals("KL")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KL" + "_Global";
                } else {
                    key = key + "KL";
                }
            } else if (trt.getTrtType().equals("KC")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KC" + "_Global";
                } else {
                    key = key + "KC";
                }
            } else if (trt.getTrtType().equals("KI")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KI" + "_Global";
                } else {
                    key = key + "KI";
                }
            } else if (trt.getTrtType().equals("KJ")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KJ" + "_Global";
                } else {
                    key = key + "KJ";
                }
            } else if (trt.getTrtType().equals("KS")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "KS" + "_Global";
                } else {
                    key = key + "KS";
                }
            } else if (trt.getTrtType().equals("CK")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "CK" + "_Global";
                } else {
                    key = key + "CK";
                }
            } else if (trt.getTrtType().equals("EK")) {
                if (OdiVcsUtils.getParentObject(trt) == null) {
                    key = key + "EK" + "_Global";
                } else {
                    key = key + "EK";
                }
            }
            return key;
        } else if (object instanceof SnpVar) {
            if (OdiVcsUtils.getParentObject(object) == null) {
                key = key + "_Global";
            } else {
                // Variables with a parent get the "P" suffix; global ones get "_Global".
                key = key + "P";
            }
        } else if (globalFolders.contains(object.getClass().getName())) {
            if (OdiVcsUtils.getParentObject(object) == null) {
                key = object.getClass().getName() + "_Global";
            }
        } else if (object instanceof SnpUser) {
            if (((SnpUser) object).isRole()) {
                key = object.getClass().getName() + "_Roles";
            }

        } else if (object instanceof SnpScen) {
            DwgObject parent = OdiVcsUtils.getParentObject(object);
            if (parent == null) {
                key = object.getClass().getName() + "_Global";
            } else if (!(parent instanceof DwgScenSource)) {
                key = object.getClass().getName() + "_Global";
            }
        }

        return key;
    }

    /**
     * Objects that are not lockable, or that have no lock, count as not locked by another user. A
     * lock whose user name is null is compared as an empty name through replaceNVL.
     */
    public static boolean isObjectLockedByOtherUser(DwgObject object) throws Exception {
        boolean isLockedByDifferentUser = false;

        if (SnpLockedObject.LOCKABLE_OBJECTS.contains(object.getClass()) ||
            SnpLockedObject.IMPLICIT_LOCKABLE_OBJECTS.contains(object.getClass())) {
            SnpLockedObject lock = object.isObjectLocked();
            if (lock != null) {

                if (!SnpsStringTools.replaceNVL(lock.getUserName()).equals((object.getSecurityToken()).getUniqueUserName())) {
                    isLockedByDifferentUser = true;
                }
            } else {

                isLockedByDifferentUser = false;
            }
        }

        return isLockedByDifferentUser;
    }


    /**
     * Walks the security containers upward, nearest parent first, until one returns null.
     */
    public static List<IOdiEntity> getParentObjects(IOdiEntity entity) {
        List<IOdiEntity> res = new ArrayList<IOdiEntity>();

        IRepositoryEntity parentObj = entity.getSecurityContainer();
        if (parentObj != null) {
            res.add((IOdiEntity) parentObj);
        }
        while (parentObj != null) {
            parentObj = parentObj.getSecurityContainer();
            if (parentObj != null) {
                res.add((IOdiEntity) parentObj);
            }
        }
        return res;
    }

    public static List<DwgObject> getParentObjects(DwgObject object) throws Exception {
        return SnpsUtils.getParentObjects(object);
    }

    public static List[] getChildObjectsWithLevels(DwgObject object) throws Exception {
        return getChildObjectsWithLevels(object, 0);
    }

    public static List<DwgObject> getChildObjects(DwgObject object) throws Exception {
        // -1 disables level tracking, so only the first list is filled.
        List[] lists = getChildObjectsWithLevels(object, (int) -1);
        return (List<DwgObject>) lists[0];
    }

    /**
     * A negative level turns off level tracking, and the second list is then null. Otherwise
     * lists[1][i] holds the depth of lists[0][i]: direct children are level+1, their children
     * level+2. Duplicates are dropped by the LinkedHashSet while insertion order is kept, so
     * levels can fall out of step with the child list when a child repeats.
     */
    private static List[] getChildObjectsWithLevels(DwgObject object, int level) throws Exception {
        boolean isShortCut = isShortCut(object);
        boolean isShortCutAccessCheckOn = false;

        // The shortcut access check is switched off while a shortcut is traversed and switched
        // back on at every exit below. An exception thrown in between leaves it off.
        if (isShortCut && (isShortCutAccessCheckOn = DwgObject.getToCheckShortcutAccess())) {
            DwgObject.turnShortcutAccessCheckOff();
        }

        DwgLink[] dwgLinks = object.getLinkLst();
        if (dwgLinks == null) {
            if (isShortCut && isShortCutAccessCheckOn) {
                DwgObject.turnShortcutAccessCheckOn();
            }
            // Both entries are null. Callers such as getChildObjects receive null for the list in
            // this case.
            return new List[2];
        }

        Set<DwgObject> childrens = new LinkedHashSet<DwgObject>();


        boolean isLevelNeeded = level >= 0;

        List<Integer> levels = null;

        if (isLevelNeeded) {
            levels = new ArrayList<Integer>();
            level++;
        }

        for (int i = 0; i < dwgLinks.length; i++) {

            DwgLink link = dwgLinks[i];

            if (link instanceof DwgToChildLink) {
                // The all-tables link of a model is skipped, so tables are reached only through
                // the model's other links.
                if (object instanceof SnpModel && link instanceof SnpLinkModelAllTables) {
                    continue;
                }
                object.refreshLinks();

                Vector<DwgObject> children = link.getInstanceLst();

                Iterator<DwgObject> iter = children.iterator();

                while (iter.hasNext()) {
                    DwgObject child = iter.next();
                    if (child instanceof SnpConnect) {
                        SnpConnect connect = (SnpConnect) child;
                        // Connections of type "R" are never collected or descended into.
                        if (connect.getConnectType().equals("R")) {
                            continue;
                        }
                    }

                    if (OdiVcsUtils.isVcsFcoObject(child)) {
                        childrens.add(child);
                        if (isLevelNeeded) {
                            levels.add(level);
                        }
                    }

                    // Recursion continues through containers and scenario sources even when the
                    // child itself is not an FCO, so FCOs nested below them are still collected.
                    if (isContainerObjectName(child.getObjectName()) || scenarioSourceObjectNames.contains(child.getObjectName())) {

                        if (child.getLinkLst() != null) {

                            List[] childLists = getChildObjectsWithLevels(child, level);
                            if(childLists[0] != null){
                                childrens.addAll((List<DwgObject>) childLists[0]);
                                if (isLevelNeeded) {
                                    levels.addAll((List<Integer>) childLists[1]);
                                }
                            }

                        }

                    }
                }
            }
        }

        if (isShortCut && isShortCutAccessCheckOn) {
            DwgObject.turnShortcutAccessCheckOn();
        }

        return new List[] {new ArrayList<DwgObject>(childrens), levels};
    }


    public static List<DwgObject> getImmediateChildObjects(DwgObject object) throws Exception {
        return SnpsUtils.getImmediateChildObjects(object);
    }

    public static boolean isShortCut(DwgObject object) {
        return SnpsUtils.isShortCut(object);
    }

    public static List<IOdiEntity> getChildObjects(IOdiEntity entity,
                                                   OdiInstance instance) throws Exception {
        List<IOdiEntity> entities = new ArrayList<IOdiEntity>();
        List<DwgObject> objects = OdiVcsUtils.getChildObjects(OdiVcsUtils.getDwgObject(entity, instance));
        for (DwgObject dwgObject : objects) {
            Class<? extends IRepositoryEntity> entClass =
                OdiEntityClassToIObjects.getEntityClassFromSnpClass(dwgObject.getClass());
            IOdiEntity ent =
                (IOdiEntity) instance.getTransactionalEntityManager().findById(entClass,
                                                                               dwgObject.getObjectInstanceIdentifier().getLongValue());


            entities.add(ent);
        }
        return entities;
    }

    public static boolean checkPermissionToAdd(DwgObject object) throws Exception {
        return checkPermission(object, "addToVcs");
    }

    public static boolean checkPermission(DwgObject object, String permission) throws Exception {
        return SnpsUtils.checkPermission(object, permission);
    }

    /**
     * Checks the permission by object type alone, derived from the file path, with no object
     * instance; a null path is always denied. The master connection opened here is closed even if
     * the check throws.
     */
    public static boolean checkPermission(OdiVersionInfo versionInfo, String permission,
                                          OdiInstance instance) throws Exception {
        String filePath = versionInfo.getPath();
        if (filePath == null) {
            return false;
        }
        String objectType = getObjectType(filePath, false);
        DwgConnectConnection connection = getMasterRepositoryConnection(instance);
        String className = DwgImportObjectNames.getFullClassNameForImportObjectName(objectType);
        DwgSecurityManager pSecurityToken =
            instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

        try {
            return SnpsUtils.checkPermission(permission, connection, pSecurityToken, className,
                                             null);
        } finally {
            closeConnections(connection, null);
        }

    }


    /**
     * Throws on the first ancestor that lacks the permission, after logging it; ancestors later in
     * the list are not checked.
     */
    public static void checkParentObjectPermission(DwgObject object, String permission) throws Exception {
        List<DwgObject> parentObjects = getParentObjects(object);
        for (DwgObject parentObject : parentObjects) {
            if (!checkPermission(parentObject, permission)) {
                logger.error(Messages.USER_LACKS_PARENT_OBJECT_PERMISSION,
                             parentObject.getObjectInstanceName());
                throw new OdiVcsOperationException(Messages.USER_LACKS_PARENT_OBJECT_PERMISSION,
                                                   parentObject.getObjectInstanceName());
            }
        }
    }

    /**
     * Returns the label folder, then the container name, then for KM templates the language name,
     * joined with the VCS separator, e.g. "Knowledge Modules/GENERIC". If there is no label and
     * the object is not a container, the path is empty, so a KM template path then starts with the
     * separator.
     */
    public static String getLabelFolderPath(DwgObject object) throws Exception {
        String labelFolder = OdiVcsUtils.getLabelFolder(object);
        OdiVcsUtils.getemptyLabelFolderObjectNames();
        if (emptyLabelFolderObjectNames.contains(object.getClass().getName()) &&
            ((object.getParentObjForExpWithParents((DwgObject) object) != null))) {
            labelFolder = null;
        }
        String path = "";
        if (labelFolder == null) {
            if (isContainerObject(object)) {
                path =
                        getVcsObjectInstanceName(object.getObjectInstanceName(), object.getOdiInstance());
            }
        } else {
            if (isContainerObject(object)) {
                path =
                        labelFolder + OdiVcsUtils.getVcsPathSeperator(object.getOdiInstance()) + getVcsObjectInstanceName(object.getObjectInstanceName(),
                                                                                                                          object.getOdiInstance());
            } else {
                path = labelFolder;
            }
        }

        if (object instanceof SnpKmTemplate) {
            String langName = ((SnpKmTemplate) object).getLangName();
            // A template with no language is filed under "GENERIC".
            langName = langName == null ? "GENERIC" : langName;
            path =
                    path + OdiVcsUtils.getVcsPathSeperator(object.getOdiInstance()) + langName;
        }

        return path;
    }

    /**
     * Label folders are loaded lazily on first use from this object's instance. A key missing from
     * the map gives null, meaning no label folder.
     */
    public static String getLabelFolder(DwgObject object) throws Exception {
        if (labelFolders == null ||
            labelFolders.isEmpty()) {
            OdiVcsUtils.getLabelFolders(object.getOdiInstance());
        }
        String labelFolder = labelFolders.get(constructkeyForLabelFolders(object));
        return labelFolder;
    }

    public static void deleteExportedFile(String pFilePath) {
        if (pFilePath != null) {
            File file = new File(pFilePath);
            if (file.exists()) {
                // The result of delete is ignored, so a file that cannot be deleted stays without
                // any error.
                file.delete();
            }
        }
    }

    /**
     * Returns null for objects that are not VCS first-class objects. The object type code must
     * parse as a long, or NumberFormatException is thrown.
     */
    public static OdiVcsVersionInfo getVersionInformation(DwgObject object) {
        if (isVcsFcoObject(object)) {
            long objInstId = object.getObjectInstanceIdentifier().getLongValue();
            String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(object.getObjectName());
            long objId = Long.parseLong(objIdStr);

            return getVersionInformation(objInstId, objId, object.getRepositoryConnection(),
                                         object.getSecurityConnection(), object.getSecurityToken());
        }
        return null;
    }


    public static OdiVcsVersionInfo getVersionInformation(IOdiEntity odiEntity,
                                                          OdiInstance instance) {
        if ((odiEntity != null) &&
            isVcsFcoObject(odiEntity)) {
            long objInstId;
            if (odiEntity instanceof AbstractOdiSubModel) {
                // Sub-model internal ids are composite; the second element holds the instance id.
                Serializable[] ids =
                    (Serializable[]) (Serializable[]) odiEntity.getInternalId();
                objInstId = ((Number) ids[1]).longValue();
            } else {
                objInstId = ((Number) odiEntity.getInternalId()).longValue();
            }
            long objId = OdiEntityClassToIObjects.getIObjects(odiEntity.getClass());

            return getVersionInformation(objInstId, objId, instance);
        }
        return null;
    }
}
