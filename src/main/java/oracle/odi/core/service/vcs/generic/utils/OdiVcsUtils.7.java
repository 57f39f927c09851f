package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsUtils
{
  protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  /**
   * This method will return true if the work repository is empty
   *
   * @param pOdiInstance
   *          ODI Instance
   * @return true if work repository is empty.
   */
  public static boolean isWorkRepositoryEmpty(OdiInstance pOdiInstance)
  {
    return LCMImportExportService.isWorkRepositoryEmpty(pOdiInstance);
  }

  /**
   * Removes empty parent directory
   *
   * @param file
   */
  public static void removeParentDirIfEmpty(File file)
  {
    // This walks up the tree, deleting each empty directory, and stops at the first missing path,
    // the first non-directory or the first directory that is not empty.
    if (file == null || !file.exists())
    {
      return;
    }
    if (file.isDirectory())
    {
      if (file.listFiles().length == 0)
      {
        file.delete();
        removeParentDirIfEmpty(file.getParentFile());
      }
      else
      {
        return;
      }
    }
  }

  /**
   * cleanup the given directory and all its sub-directories and files if the
   * deleteRootDir is true, delete the given directory otherwise, delete
   * files/sub-dir under the given directory
   *
   * @param pFilePath
   *          root dir that need to be deleted
   * @param deleteRootDir
   *          true if delete the given root directory else false
   */
  public static void deleteDirectory(String pFilePath, boolean deleteRootDir)
  {
    // Contents are always removed recursively; only the root itself depends on deleteRootDir. A
    // null path or a missing path does nothing.
    if (pFilePath != null)
    {
      File file = new File(pFilePath);
      if (!file.exists())
        return;
      if (file.isDirectory())
      {
        // Each entry is deleted with deleteRootDir true, so subdirectories are emptied before they
        // are removed.
        for (File f : file.listFiles())
        {
          deleteDirectory(f.getAbsolutePath(), true);
        }
      }
      if (deleteRootDir)
      {
        file.delete();
      }
    }
  }

  private static boolean checkPermissionForGettingPendingChanges(DwgObject dwgObject) throws Exception
  {
    // Viewing pending changes requires consult permission plus at least one of create-version or
    // restore permission.
    return  (checkPermission(dwgObject, "consult") &&
            (checkPermission(dwgObject, "createVersionInVcs") ||
            checkPermission(dwgObject, "restoreFromVcs")));
  }

  /**
   * Returns all Pending Changes in the repository. The list of
   * List<OdiObjectInfo> infolist contains the following attributes:
   *
   * public String instanceName; public String type; public String objectPath;
   * public ActionType actionType;
   *
   * Throws an exception if the component fails to get the List of changes.
   *
   * @param vcsRepoInfo
   * @param odiInstance
   * @throws OdiVcsException
   * @return List<OdiObjectInfo> list of Pending Changes.
   */
  public static List<OdiObjectInfo> getAllPendingChangesInRepository(OdiVcsRepositoryInfo vcsRepoInfo, OdiInstance odiInstance)
          throws OdiVcsException
  {
    DwgConnectConnection pMasterRepoConn = null;
    DwgConnectConnection pWorkRepoConn = null;

    try
    {
      OdiVcsOperationHelperDelegate odiVcsOperationHelperDelegate = new OdiVcsOperationHelperDelegate(
              odiInstance, vcsRepoInfo);
      // The operation check runs before any connection is opened. A refused operation therefore
      // fails without touching the repositories.
      odiVcsOperationHelperDelegate.checkVcsOperationAllowed("viewPendingChanges");

      List<OdiObjectInfo> allModifiedObjects = new ArrayList<OdiObjectInfo>();
      pMasterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
      pWorkRepoConn = OdiVcsUtils.getWorkRepositoryConnection(pMasterRepoConn,
              odiInstance);
      DwgSecurityManager pSecurityToken = odiInstance.getSecurityManager()
              .getCurrentAuthentication().getDwgSecurityManager();

      // Get the version information of the root level objects
      List<OdiVcsVersionInfo> versionInfoRootLevelObjects = getVersionInformationForRootLevelObjects(
              odiInstance, pMasterRepoConn, pWorkRepoConn, pSecurityToken);
      DwgObject rootLevelObject;
      OdiObjectInfo roolLevelObjectInfo;
      OdiObjectInfo.ActionType actionType = null;
      OdiVcsSync vcsSync = new OdiVcsSync(odiInstance, vcsRepoInfo);

      // For each of the Root Level Objects:
      for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfoRootLevelObjects)
      {
        rootLevelObject = getDwgObjectFromVcsVersionInfo(odiInstance,
                pSecurityToken, pMasterRepoConn, pWorkRepoConn, odiVcsVersionInfo);

        /*
         * if delete synch is required add this deleted object to the list
         * else find if the current root object is modified and add it to
         * ModifiedList
         */
        if (odiVcsVersionInfo.isDeleteSyncRequired())
        {
          String currPath = odiVcsVersionInfo.getObjCurrentPath();
          // The object name is the text after the first '_' that follows the last path separator,
          // up to ".xml". For "Proj/Folder/MAP_Load.xml" with separator "/", this gives "Load". If
          // there is no '_' after the separator, indx is -1 and the name starts right after the
          // separator, which includes the type prefix.
          int indx = currPath.indexOf('_',
                  currPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance)));
          String objType = OdiVcsUtils.getObjectTypeFromFilePath(currPath, odiInstance);
          String odiPath = odiVcsOperationHelperDelegate.
                  getOdiObjectPathFromVcsPath(odiVcsVersionInfo.getObjCurrentPath(), true);
          OdiObjectInfo odiObjInfo = new OdiObjectInfo(
                  currPath.substring(indx + 1, currPath.indexOf(".xml")), objType,
                  odiPath, OdiObjectInfo.ActionType.DELETED);
          odiObjInfo.setDwgObject(null);
          odiObjInfo.setOdiVcsVersionInfo(odiVcsVersionInfo);
          // Duplicates are detected with OdiObjectInfo equality, so the same object is listed once
          // even if it is reached twice.
          if (!allModifiedObjects.contains(odiObjInfo))
          {
            allModifiedObjects.add(odiObjInfo);
          }
        }
        else if (checkPermissionForGettingPendingChanges(rootLevelObject)
                && (odiVcsVersionInfo.isMoveSyncRequired() ||
                        vcsSync.isRefreshRequired(odiVcsVersionInfo, rootLevelObject, false)))
        {
          actionType = OdiObjectInfo.ActionType.MODIFIED;
          roolLevelObjectInfo = getOdiObjectInfoListSnp(
                  Collections.singletonList(rootLevelObject),
                  Collections.singletonList(odiVcsVersionInfo),
                  Collections.singletonList(actionType), odiInstance, true, vcsRepoInfo).get(0);
          if (!allModifiedObjects.contains(roolLevelObjectInfo))
          {
            allModifiedObjects.add(roolLevelObjectInfo);
          }

          // returns all pending changes in children of this Root Level
          // Object
          List<OdiObjectInfo> odiObjectInfos = getModifiedChildObjects(
                  rootLevelObject, odiInstance,
                  "viewPendingChanges", vcsRepoInfo);

          // adding the pending changes(if any) of children of this Root
          // Level Objects
          List<String> deletedContainersPath = new ArrayList<String>();
          for (OdiObjectInfo odiObjectInfo : odiObjectInfos)
          {
            // Deleted entries have no DwgObject, so they fall through to the DELETED branch. ADDED
            // children with a DwgObject are never added to the pending list here. Other children
            // need the same consult-plus-VCS permission as their root object.
            if (odiObjectInfo.getDwgObject() != null && (!odiObjectInfo.getActionType().equals(OdiObjectInfo.ActionType.ADDED)) &&
              checkPermissionForGettingPendingChanges(odiObjectInfo.getDwgObject()))
            {
              allModifiedObjects.add(odiObjectInfo);
            }
            else if (odiObjectInfo.getActionType().equals(OdiObjectInfo.ActionType.DELETED))
            {
              String filePath = odiObjectInfo.getObjectPath();
              boolean isFound = false;

              // Once a deleted container is listed, deleted entries under its directory are left
              // out so the container is reported only once. This works only when the container's
              // entry comes before its children in odiObjectInfos.
              for (String containerObjectPath : deletedContainersPath)
              {
                if (filePath.contains(containerObjectPath))
                {
                  isFound = true;
                  break;
                }
              }
              if (!isFound)
              {
                allModifiedObjects.add(odiObjectInfo);
              }
              String fileName = OdiVcsUtils.getFileNameFromPath(filePath, odiInstance);
              if (OdiVcsUtils.isContainerObjectFileName(fileName))
              {
                // The path up to the file name is kept as a directory prefix, so that later
                // deleted entries below this container can be matched with contains().
                deletedContainersPath.add(
                        filePath.substring(0, filePath.indexOf(fileName)));
              }
            }
          }
        }
      }
      return allModifiedObjects;
    }
    catch (OdiVcsException ve)
    {
      // VCS exceptions are rethrown as they are, so that only other failures get wrapped in an
      // operation-failed exception.
      throw ve;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED,
              VcsRes.getString("viewPendingChanges"));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString("viewPendingChanges"));
    }
    finally
    {
      // Both connections are closed on success and on failure. They can still be null if the
      // failure came before they were opened.
      OdiVcsUtils.closeConnections(pMasterRepoConn, pWorkRepoConn);
    }
  }

  /**
   * Finds pending changes in the children objects of this object.
   *
   * @param dwgObject
   *          dwgObject fo which pending changes are to be checked.
   * @param odiInstance
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @throws OdiVcsException
   * @return List<OdiObjectInfo> List of pending changes.
   */
  public static List<OdiObjectInfo> getModifiedChildObjects(DwgObject dwgObject,
                                                            OdiInstance odiInstance, String operationName,
                                                            OdiVcsRepositoryInfo vcsRepoInfo)
          throws OdiVcsException
  {
    List<OdiObjectInfo> odiObjectInfos;

    logger.debug(":getModifiedChildObjects(): invoked for object:"
            + dwgObject);
    // Version information of the given object
    OdiVcsVersionInfo dwgObjectVInfo = getVersionInformation(dwgObject);

    OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
    try
    {
      Object[] children =
              getModifiedChildren(dwgObject, dwgObjectVInfo, odiInstance,
                      operationName, vcsRepoInfo, false);
      // getModifiedChildren returns the modified children, their version infos, their action types
      // and the non-versioned scenarios, in that order. The fourth element is not used here. Note
      // that null is returned, not an empty list, when the shape does not match.
      if (children == null || children.length != 4)
      {
        return null;
      }
      List<DwgObject> modifiedChildren = (List<DwgObject>) children[0];
      List<OdiVcsVersionInfo> mChildrenVinfo = (List<OdiVcsVersionInfo>) children[1];
      List<OdiObjectInfo.ActionType> mChildrenActionType =
              (List<OdiObjectInfo.ActionType>) children[2];
      // The DwgObject and version info are attached only for viewPendingChanges. Other operations
      // get plain name, type and path entries.
      boolean includeDwgObjAndvInfo = operationName.equals(
              "viewPendingChanges");
      odiObjectInfos = getOdiObjectInfoListSnp(modifiedChildren, mChildrenVinfo,
              mChildrenActionType, odiInstance, includeDwgObjAndvInfo, vcsRepoInfo);

      // get the deleted children under the given dwgObject
      List<OdiVcsVersionInfo> deletedChildrenVInfo =
              getVersionInformationOfChildrenForDeleteSync(dwgObject, odiInstance, operationName);

      for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
      {
        String currPath = vInfo.getObjCurrentPath();
        int indx =
                currPath.indexOf('_', currPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance)));
        String objType = OdiVcsUtils.getObjectTypeFromFilePath(currPath, odiInstance);
        String odiPath = helperdelegate.getOdiObjectPathFromVcsPath(vInfo.getObjCurrentPath(), true);
        OdiObjectInfo odiObjInfo =
                new OdiObjectInfo(currPath.substring(indx + 1, currPath.indexOf(".xml")),
                        objType, odiPath, OdiObjectInfo.ActionType.DELETED);
        if (includeDwgObjAndvInfo)
        {
          odiObjInfo.setDwgObject(null);
          odiObjInfo.setOdiVcsVersionInfo(vInfo);
        }
        odiObjectInfos.add(odiObjInfo);
      }
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }

    logger.debug("getModifiedChildObjects(): returning : " + odiObjectInfos);
    return odiObjectInfos;
  }

  /**
   * This method fills and returns odiObjectInfos list
   *
   * @param mObjects
   * @param mObjVInfo
   * @param actionTypes
   * @param odiInstance
   * @param includeDwgObjectAndVInfo
   * @param vcsRepoInfo
   * @return List<OdiObjectInfo>
   */
  private static List<OdiObjectInfo> getOdiObjectInfoListSnp(
          List<DwgObject> mObjects,
          List<OdiVcsVersionInfo> mObjVInfo,
          List<OdiObjectInfo.ActionType> actionTypes,
          OdiInstance odiInstance,
          boolean includeDwgObjectAndVInfo,
          OdiVcsRepositoryInfo vcsRepoInfo)
          throws Exception
  {
    List<OdiObjectInfo> modifiedObjInfo = new ArrayList<OdiObjectInfo>();
    OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);

    if ((mObjVInfo != null) && (mObjVInfo.size() > 0) && mObjects != null && mObjects.size() > 0)
    {
      // The three lists are read in parallel by index. mObjects and actionTypes must be at least
      // as long as mObjVInfo. If either input list is null or empty, an empty list is returned.
      int i = 0;
      for (OdiVcsVersionInfo vInfo : mObjVInfo)
      {
        DwgObject mObject = mObjects.get(i);
        String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(mObject);
        String odiPath = helperdelegate.getOdiObjectPathFromVcsPath(vInfo.getObjCurrentPath(), true);
        OdiObjectInfo odiObjInfo =
                new OdiObjectInfo(vInfo.getInstanceCurrentName(), objTypeDisplayName,
                        odiPath, actionTypes.get(i));
        if (includeDwgObjectAndVInfo)
        {
          odiObjInfo.setDwgObject(mObject);
          odiObjInfo.setOdiVcsVersionInfo(vInfo);
        }
        modifiedObjInfo.add(odiObjInfo);
        i++;
      }
    }
    return modifiedObjInfo;
  }

  public static List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(
          DwgObject dwgObject, OdiInstance odiInstance, String operationName)
          throws OdiVcsOperationException
  {
    logger.debug(":getVersionInformationOfChildrenForDeleteSync(): invoked for object:" + dwgObject);

    // The object type id comes back as a string and is parsed as a long. A non-numeric value
    // throws NumberFormatException before the try block, so it is not wrapped.
    long objInstId = dwgObject.getObjectInstanceIdentifier().getLongValue();
    String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
    long objId = Long.parseLong(objIdStr);

    List<OdiVcsVersionInfo> vInfoList = null;

    try
    {
      vInfoList = getVersionInformationOfChildrenForDeleteSync(objInstId, objId, odiInstance);
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }

    return vInfoList;

  }

  /**
   * Find modified children for given dwg object.
   *
   * @param dwgObject
   *          DwgObject
   * @param dwgObjectVInfo
   * @param odiInstance
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @param regenerateScen
   * @throws OdiVcsException
   */
  public static Object[] getModifiedChildren(DwgObject dwgObject,
                                             OdiVcsVersionInfo dwgObjectVInfo, OdiInstance odiInstance,
                                             String operationName, OdiVcsRepositoryInfo vcsRepoInfo,
                                             boolean regenerateScen)
          throws OdiVcsException
  {
    logger.debug(":getModifiedChildren(): invoked for object:"
            + dwgObject);
    List<DwgObject> mChildren = new ArrayList<DwgObject>();
    List<OdiVcsVersionInfo> mChildrenVInfo = new ArrayList<OdiVcsVersionInfo>();
    List<OdiObjectInfo.ActionType> mChildrenActionType = new ArrayList<OdiObjectInfo.ActionType>();
    List<DwgObject> nonVersionedChildrenScen =
            new ArrayList<DwgObject>();

    collectModifiedChildren(dwgObject, dwgObjectVInfo, mChildren, mChildrenVInfo,
            mChildrenActionType, odiInstance, operationName, vcsRepoInfo, nonVersionedChildrenScen, regenerateScen);
    // The fixed element order here is the contract that getModifiedChildObjects unpacks by index.
    return new Object[] { mChildren, mChildrenVInfo, mChildrenActionType, nonVersionedChildrenScen };
  }

  /**
   * Collects modified children for given dwg object.
   *
   * @param dwgObject
   *          DwgObject
   * @param dwgObjectVInfo
   * @param mChildren
   *          List<DwgObject>
   * @param mChildrenVInfo
   *          List<OdiVcsVersionInfo>
   * @param mChildrenActionType
   * @param odiInstnace
   *          OdiInstance
   * @param operationName
   * @param vcsRepoInfo
   * @param nonVersionedChildrenScen
   * @param regenerateScen
   * @throws OdiVcsException
   */
  private static boolean collectModifiedChildren(DwgObject dwgObject,
                                                 OdiVcsVersionInfo dwgObjectVInfo, List<DwgObject> mChildren,
                                                 List<OdiVcsVersionInfo> mChildrenVInfo,
                                                 List<OdiObjectInfo.ActionType> mChildrenActionType,
                                                 OdiInstance odiInstnace, String operationName,
                                                 OdiVcsRepositoryInfo vcsRepoInfo,
                                                 List<DwgObject> nonVersionedChildrenScen,
                                                 boolean regenerateScen)
          throws OdiVcsException
  {
    List<DwgObject> children;
    boolean hasModifiedChild = false;
    logger.debug(":collectModifiedChildren(): invoked for object:"
            + dwgObject);
    try
    {
      children = getImmediateChildObjects(dwgObject);
      List<SnpChildFCO> childFcos = null;
      boolean containsChildFCO = containsChildFCO(dwgObject);
      OdiVcsSync odiVcsSync = new OdiVcsSync(odiInstnace, vcsRepoInfo);
      if (containsChildFCO) {
        childFcos = odiVcsSync.getChildFcos(dwgObject, dwgObjectVInfo);
      }

      if (children != null && children.size() > 0)
      {
        boolean includeScen = false;
        // Scenarios are regenerated only when regeneration is requested and this object generates
        // scenarios and has changed since its last version.
        if (regenerateScen && isScenarioGenerator(dwgObject))
        {
          OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(dwgObject);
          if (isObjectModifiedAfterLastVersion(dwgObject, vcsVersionInfo))
          {
            includeScen = true;
          }
        }
        for (int i = 0; i < children.size(); i++)
        {
          DwgObject child = children.get(i);
          if (includeScen && (child instanceof SnpScen))
          {
            child = regenerateScen((SnpScen)child, odiInstnace);
          }
          OdiVcsVersionInfo vInfo = getVersionInformation(child);
          // Children that were never versioned are skipped. Only regenerated scenarios among them
          // are collected, so the caller can handle them separately.
          if (vInfo == null)
          {
            if (includeScen)
            {
              nonVersionedChildrenScen.add(child);
            }
            continue;
          }
          // For createVersion, one child without the createVersionInVcs permission makes the whole
          // operation fail; the child is not just skipped.
          if ((operationName.equals("createVersion"))
                  && !checkPermission(child, "createVersionInVcs"))
          {
            logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                    VcsRes.getString(operationName), child.getObjectInstanceName(),
                    VcsRes.getString(operationName));
            throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                    VcsRes.getString(operationName),
                    child.getObjectInstanceName(),
                    VcsRes.getString(operationName));
          }

          boolean isContainerChild = containsChildFCO(child);
          if (isContainerChild)
          {
            // hasModifiedChild takes the result of the recursion, so it reflects the descendants
            // of this container child. A container is then listed as MODIFIED when any of its
            // descendants changed, even if the container itself did not.
            hasModifiedChild = collectModifiedChildren(child, vInfo, mChildren,
                    mChildrenVInfo, mChildrenActionType, odiInstnace,
                    operationName, vcsRepoInfo, nonVersionedChildrenScen, regenerateScen);
          }
          // Items are appended to the three lists together, keeping mChildren, mChildrenVInfo and
          // mChildrenActionType index-aligned for getOdiObjectInfoListSnp.
          if (vInfo.isMoveSyncRequired()
                  || isObjectModifiedAfterLastVersion(child, vInfo)
                  || (isContainerChild && hasModifiedChild))
          {
            logger.debug("Adding child ["
                    + child.getObjectInstanceName() + ", (M)] to the processing list...");
            mChildren.add(child);
            mChildrenVInfo.add(vInfo);

            mChildrenActionType.add(OdiObjectInfo.ActionType.MODIFIED);
            hasModifiedChild = true;
          }
          else if (containsChildFCO && (!odiVcsSync.isChildFcosContainVersionInfo(childFcos, vInfo)))
          {
            logger.debug("Adding child ["
                    + child.getObjectInstanceName() + ", (A)] to the processing list...");
            mChildren.add(child);
            mChildrenVInfo.add(vInfo);

            mChildrenActionType.add(OdiObjectInfo.ActionType.ADDED);
            hasModifiedChild = true;
          }
        }
      }
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }
    return hasModifiedChild;
  }

  /**
   * Finds Modified and non-versioned dependencies for the given dwg objects.
   *
   * @param odiInstance
   *          OdiInstance
   * @param objects
   *          List<DwgObject>
   * @param operationName
   * @param regenerateScen
   * @throws OdiVcsException
   */
  public static Object[][] getModifiedAndNonVersionedDependencies(
          OdiInstance odiInstance, List<DwgObject> objects,
          String operationName, boolean regenerateScen)
          throws OdiVcsException
  {
    List<ISnpFCO> allFCOObjects = new ArrayList<ISnpFCO>();
    for (DwgObject dwgObject : objects) {
      ISnpFCO fco = (ISnpFCO) dwgObject;
      // Container objects are left out of the dependency search. Their references are found
      // through their child objects instead.
      if (isContainerObjectsWithoutRefs(dwgObject)) //Skipping Container objects fetching references of children objects.
      {
        continue;
      }
      allFCOObjects.add(fco);
    }
    // A LinkedHashMap keeps dependencies in discovery order, so the result lists come out in a
    // stable order.
    Map<String, IOdiDependencyObject> objMap =
            new LinkedHashMap<String, IOdiDependencyObject>();
    try
    {
      DependencyUtils.getDependencies(odiInstance, allFCOObjects, objMap, null, false);
      List<DwgObject> mVersionedDependency = new ArrayList<DwgObject>();
      List<OdiVcsVersionInfo> mVersionedDependencyVInfo = new ArrayList<OdiVcsVersionInfo>();
      List<OdiObjectInfo.ActionType> mVersionedDependencyActionType =
              new ArrayList<OdiObjectInfo.ActionType>();
      List<DwgObject> aNonVersionedDependency = new ArrayList<DwgObject>();
      OdiDependencyObject dependentObject;
      DwgObject dwgObject;
      DwgConnectConnection connection;
      Iterator<IOdiDependencyObject> iterDependentObjects =
              objMap.values().iterator();
      while (iterDependentObjects.hasNext())
      {
        dependentObject = (OdiDependencyObject) iterDependentObjects.next();
        dwgObject = dependentObject.getDwgObject();
        // Master repository entities are pointed at their security connection before they are
        // checked, when one is available.
        if (dwgObject instanceof IDwgMasterPersistableEntity)
        {
          connection = dwgObject.getSecurityConnection();
          if (connection != null)
          {
            dwgObject.setRepositoryConnection(connection);
          }
        }
        // Only VCS FCO dependencies that are not part of the given objects are processed
        if(isVcsFcoObject(dwgObject) && !objects.contains(dwgObject))
        {
          addDependenciesIntoList(odiInstance, regenerateScen,
                  mVersionedDependency, mVersionedDependencyVInfo,
                  mVersionedDependencyActionType, aNonVersionedDependency, dwgObject);
        }
      }
      // Result shape: row 0 holds only the non-versioned dependencies. Row 1 holds the modified
      // versioned dependencies, their version infos and their action types as parallel lists.
      return new Object[][] { { aNonVersionedDependency }, { mVersionedDependency,
              mVersionedDependencyVInfo, mVersionedDependencyActionType } };
    }
    catch (OdiVcsException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString(operationName));
      throw new OdiVcsOperationException(e,
              Messages.VCS_OPERATION_FAILED,
              VcsRes.getString(operationName));
    }
  }

}
