/*
 * Moves and renames versioned repository objects by working out their new VCS paths and updating
 * their stored version records, for the object itself and for each versioned child.
 * move(DwgObject, DwgObject) turns a target parent into a path string and hands it to
 * move(DwgObject, String). The rename methods instead ask a helper delegate for each path. Every
 * record is flagged for move sync with "1", or "0" when its new path equals its original path. The
 * import flag, set through setCalledFromImport before a call, skips child collection and the
 * sync-enable check, and writes the records through a different update route.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Base class for move operations. This class provides methods like move(), rename()
 * & functionality to update version information. Extending this class will enable
 * support for move functionality
 */
public abstract class OdiVcsMove extends OdiVcsOperation {
  
  OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
  /**
   * Read by move(DwgObject, String) and by both rename methods. When true, only the parent's
   * record is built and the sync-enable check is skipped.
   */
  private boolean isCalledFromImport = false;
  /**
   * Filled by the non-import paths of move(DwgObject, String) and rename(DwgObject); on an import
   * call the previous value is reused. rename(IOdiEntity) neither reads nor assigns it.
   */
  private List<DwgObject> childObjects;
  /**
   * Replaced on every pass of move(DwgObject, String) and rename(DwgObject) that gets past the
   * early returns. rename(IOdiEntity) builds its own local collection, so this field keeps its
   * earlier contents there.
   */
  private List<OdiVcsVersionInfo> vcsVersionInfos;
  /**
   * Assigned only at the very end of a successful move(DwgObject, String) or rename(DwgObject).
   * Early returns and exceptions leave the previous value.
   */
  private DwgObject objectMoved;
  /**
   * Holds the localized "Move" or "Rename" label. It is set together with objectMoved.
   */
  private String operation;
  /**
   * Stays null when the single-argument constructor is used. The helper delegates then receive
   * null, and rename(IOdiEntity) skips its auto-versioning sync.
   */
  private OdiVcsRepositoryInfo vcsRepoInfo = null;

  /**
  * Constructor that passes instance to parent class
  *
  * @param instance OdiInstance
  * 
  */
  public OdiVcsMove(OdiInstance instance, OdiVcsRepositoryInfo repoInfo) {
    super(instance);
    // The repository info is kept for the helper delegates and for the auto-versioning sync in
    // rename(IOdiEntity).
    this.vcsRepoInfo = repoInfo;
  }
  
  /**
  * Constructor that passes instance to parent class
  *
  * @param instance OdiInstance
  * 
  */
  public OdiVcsMove(OdiInstance instance) {
    // Leaves vcsRepoInfo null.
    super(instance);
  }

  /**
   * method which moves an object to the specified path parameter
   * and also updates version information
   *
   * @param object DwgObject
   * @param targetPath String
   * 
   * @exception OdiVcsException
   */
  public void move(DwgObject object, String targetPath) throws OdiVcsException {
    logger.debug("move() invoked for object: " + object.getObjectInstanceName());
    try {
      // A container that is not itself versioned may still be moved, because its children can be
      // versioned.
      boolean isContainer = OdiVcsUtils.isContainerObject(object);
      boolean isObjectVersioned = isObjectAddedToVcs(object);
      // The move is rejected only when the object is neither versioned nor a container.
      if (!isObjectVersioned && !isContainer) {
        logger.error(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED, 
            VcsRes.getString("Move"),
            object.getObjectInstanceName());
        throw new OdiVcsOperationException(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED,
                        VcsRes.getString("Move"),
                        object.getObjectInstanceName());
      }    
      OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());   
      String exportFileName = OdiVcsUtils.getExportFileName(object);
      OdiVcsType vcsType = repoConfig.getSelectedVcsType();
      String seperator = OdiVcsPathSeperatorFactory.getVcsPathSeperator(vcsType);
      String vcsRootPath = getOdiInstance().getMasterRepository().getVcsRootPath();
      // With root "odi", separator "/" and target "Folder1", the target becomes "odi/Folder1". A
      // null or empty root leaves the target unchanged.
      targetPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ?
          targetPath : vcsRootPath + seperator + targetPath;
      // Continuing that example with label folder L and export file F, the object's new path is
      // "odi/Folder1/L/F".
      String vcsObjectTargetPath = targetPath + 
                                    seperator + OdiVcsUtils.getLabelFolderPath(object) +                               
                                    seperator + exportFileName;
      OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(object);
      // On import no children are collected. childObjects keeps whatever an earlier call left in
      // it, and the child loop below is skipped.
      if (!isCalledFromImport) {
        childObjects = getAllChildObjectsAddedtoVCS(object);
        // A false result ends the move silently, before any record is touched or any field is set.
        if (!isSyncEnableRequired(object, isContainer, isObjectVersioned,
          childObjects, "Move")) {
          return;
        }
      }
      // The flag is raised first and then cleared when the path is unchanged, so moving an object
      // to where it already is needs no sync.
      vcsVersionInfo.setMoveSyncRequired("1");
      vcsVersionInfo.setObjCurrentPath(vcsObjectTargetPath);
      if (vcsVersionInfo.getObjOriginalPath().equals(vcsObjectTargetPath))
      {
          vcsVersionInfo.setMoveSyncRequired("0");
      }
      vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
      vcsVersionInfos.add(vcsVersionInfo);
      if (!isCalledFromImport) {
        for (DwgObject childObject : childObjects) {
          // Scenarios whose export parent is neither absent nor a scenario folder keep their
          // records unchanged, because isSyncRequiredForScen returns false for them.
          if (childObject instanceof SnpScen && !isSyncRequiredForScen(childObject)) {
              continue;
          }
          String exportFileNameChild = OdiVcsUtils.getExportFileName(childObject);
          // Every child path uses the moved object's label folder. After it comes the child's file
          // path relative to the moved object, then the child's export file name.
          String vcsChildPath = targetPath + 
          seperator + OdiVcsUtils.
          getLabelFolderPath(object) + seperator + 
          OdiVcsUtils.getRepositoryFilePath(childObject, true, object) + 
          OdiVcsPathSeperatorFactory.getVcsPathSeperator(vcsType) + 
          exportFileNameChild;
          OdiVcsVersionInfo vcsVersionInfoChild = getVersionInformation(childObject);
          vcsVersionInfoChild.setMoveSyncRequired("1");
          vcsVersionInfoChild.setObjCurrentPath(vcsChildPath);
          if (vcsVersionInfoChild.getObjOriginalPath().equals(vcsChildPath))
          {
              vcsVersionInfoChild.setMoveSyncRequired("0");
          }
          vcsVersionInfos.add(vcsVersionInfoChild);
        }
        // Non-import moves update the records through the inherited updateVersionInformation
        // overload.
        updateVersionInformation(vcsVersionInfos);
      } else {
        // Import moves write the single parent record using the object's own security connection,
        // repository connection and security token.
        OdiVcsUtils.updateVersionInformation(vcsVersionInfos,
           object.getSecurityConnection(), object.getRepositoryConnection(),
           object.getSecurityToken());
      }
      
      objectMoved = object;
      operation = VcsRes.getString("Move");
    } catch (OdiVcsOperationException ve) {
      // An OdiVcsOperationException passes through unchanged and is not logged again here.
      throw ve;
    } catch (RuntimeException re) {
      Throwable cause = re.getCause();
      // A runtime exception that wraps an OdiVcsOperationException is rewrapped without a log
      // entry. Any other runtime failure is logged as a generic move failure.
      if (cause != null && cause instanceof OdiVcsOperationException) {
          throw new OdiVcsOperationException(re);
      }else {
        logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Move"));
        throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Move"));
      }
    } catch (Exception e) {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Move"));
      throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED,
                                         VcsRes.getString("Move"));
    }

  }

  /**
   * method that moves specified object under the target parent object
   * and updates version information
   *
   * @param object DwgObject
   * @param targetParentObj DwgObject
   * 
   * @exception OdiVcsException
   */
    @SuppressWarnings("restriction")
  public void move(DwgObject object, DwgObject targetParentObj) throws OdiVcsException {
    try{ 
      // When the repository is locked, the move becomes a silent no-op with no exception.
      if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance())){
          return;
      }
      // A table moved onto a model ends up under the model's default submodel when the model has
      // one. Otherwise the model itself stays the target.
      if (object instanceof SnpTable && targetParentObj instanceof SnpModel) {
          SnpSubModel defaultSubModel = ((SnpModel) targetParentObj).getDefaultSubModel();
          if (defaultSubModel != null) {
              targetParentObj = defaultSubModel;
          }
      }
    // Scenarios that do not need sync are skipped here before any path is computed.
    if (object instanceof SnpScen && !isSyncRequiredForScen(object)) {
            return;
      }
      String targetPath = "";
      // When there is no parent, or the parent is the object itself, the target falls back to the
      // repository name that the helper delegate gives for the object.
      if (targetParentObj != null && !object.equals(targetParentObj))
      {
        targetPath = OdiVcsUtils.getCompleteRepositoryFilePath(targetParentObj, true, false);
      }
      else {
        OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
        targetPath = helperDelegate.getOdiRepositoryNameForVcs(object);
      }
      // The string overload does not check the repository lock again; the check above covers this
      // route only.
      move(object,targetPath);
    } catch (OdiVcsException ve) {
        // This catch also lets OdiVcsOperationExceptions from the string overload through
        // unchanged.
        throw ve;
    } catch (Exception e) {
        logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Move"));
        throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Move"));
    }
  }

  /**
   * method that checks if the move operation is called from import
   * 
   *
   * @return boolean
   */
  public boolean isCalledFromImport() {
    // setCalledFromImport must be called before move or rename for this flag to take effect.
    return isCalledFromImport;
  }

   /**
    * method used to set if the move operation is called from import or not
    *
    * @param isCalledFromImport boolean
    * 
    */
  public void setCalledFromImport(boolean isCalledFromImport) {
    this.isCalledFromImport = isCalledFromImport;
  }

  /**
   * method which renames an object specified by IOdiEntity parameter 
   * and also updates version information
   *
   * @param renamedEntity IOdiEntity
   * 
   * @exception OdiVcsException
   */
  public void rename(IOdiEntity renamedEntity) throws OdiVcsException {
    logger.debug("rename() invoked");
    try {
      // Skip if work repo is locked
      if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance())) {
          return;
      }
      // This entity-based variant mirrors rename(DwgObject). The difference is that child entities
      // are converted to DwgObjects so they can be passed to the auto-versioning sync.
      boolean isContainer = OdiVcsUtils.isContainerObject(renamedEntity);
      boolean isObjectVersioned = isEntityAddedToVcs(renamedEntity);
      if (!isObjectVersioned && !isContainer) {
        logger.error(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED, 
            VcsRes.getString("Rename"),
            renamedEntity.getName());
        throw new OdiVcsOperationException(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED,
                            VcsRes.getString("Rename"),
                            renamedEntity.getName());
      } 
      
      OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());      
      OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo); 
      String exportFileName = OdiVcsUtils.getExportFileName(renamedEntity, getOdiInstance());
      // The entity is converted to its DwgObject, and the helper delegate derives the full VCS
      // path from it together with the export file name.
      String vcsParentPath = helperDelegate.getVcsRepositoryPath(
          OdiVcsUtils.getDwgObject(renamedEntity, getOdiInstance()),
          exportFileName);
      // The return value is discarded, so this call has no effect on the paths computed here.
      repoConfig.getSelectedVcsType();
      OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(renamedEntity);
      // The list starts empty, so an import rename builds a record for the parent only.
      List<IOdiEntity> childEntities = new ArrayList<IOdiEntity>();
      if (!isCalledFromImport) {
        childEntities = getAllChildEntitiesAddedtoVcs(renamedEntity);
        // The entity overload isSynEnableRequired is used here. A false result ends the rename
        // without updating anything.
        if (!isSynEnableRequired(renamedEntity, isContainer, isObjectVersioned,
            childEntities, "Rename")) {
            return;
        }
      }
      vcsVersionInfo.setMoveSyncRequired("1");
      vcsVersionInfo.setObjCurrentPath(vcsParentPath);
      // The current name is taken directly from the entity, whereas rename(DwgObject) passes the
      // name through getVcsObjectInstanceName.
      vcsVersionInfo.setInstanceCurrentName(renamedEntity.getName());
      if (vcsVersionInfo.getObjOriginalPath().equals(vcsParentPath))
      {
          vcsVersionInfo.setMoveSyncRequired("0");
      }
      // This local collection shadows the vcsVersionInfos field.
      Collection<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
      vcsVersionInfos.add(vcsVersionInfo);   
      if (!isCalledFromImport) {
        // It is final because the anonymous transaction callback below reads it.
        final List<DwgObject> renamedChildObjects = new ArrayList<DwgObject>();
        for (IOdiEntity childEntity : childEntities) {
          DwgObject childObject = OdiVcsUtils.getDwgObject(childEntity, getOdiInstance());
          renamedChildObjects.add(childObject);
          String exportFileNameChild = OdiVcsUtils.getExportFileName(childObject);
          String vcsChildPath = null;
          try {
            // The flag changes how paths are computed for children during a rename. The
            // finally block clears it even when the lookup fails, so later callers are not
            // affected. The flag is kept per thread, so concurrent renames do not share it.
            OdiVcsUtils.isCalledFromRename.set(true);
            vcsChildPath = helperDelegate.getVcsRepositoryPath(childObject, exportFileNameChild);
          } finally {
            OdiVcsUtils.isCalledFromRename.set(false);
          }
          
          // Unlike the path lookup, the version record is fetched through the entity, not the
          // converted DwgObject.
          OdiVcsVersionInfo vcsVersionInfoChild = getVersionInformation(childEntity);
          vcsVersionInfoChild.setMoveSyncRequired("1");
          vcsVersionInfoChild.setObjCurrentPath(vcsChildPath);
          if (vcsVersionInfoChild.getObjOriginalPath().equals(vcsChildPath))
          {
              vcsVersionInfoChild.setMoveSyncRequired("0");
          }
          
          vcsVersionInfos.add(vcsVersionInfoChild);
        }
        
        // The record update and the optional auto-versioning sync run inside one callback that is
        // executed by a template over the instance's transaction manager.
        TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
        template.execute(new ITransactionCallback() {
          
          public Object doInTransaction(ITransactionStatus transactionStatus) {
            try {
              updateVersionInformation(vcsVersionInfos);
              // The auto-versioning sync runs only when auto-versioning is enabled and repository
              // info was supplied to the constructor.
              if (isAutoVersioningEnabled() && vcsRepoInfo != null) {
                String operation = VcsRes.getString("Rename");
                String commitMessage = getCommitMessageForAutoVersion(operation,
                    OdiVcsUtils.getObjectTypeDisplayName(renamedEntity), 
                    renamedEntity.getName());
                OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), vcsRepoInfo);
                vcsSync.syncForAutoVersioning(getOdiInstance(), vcsRepoInfo, vcsVersionInfos, renamedEntity, 
                    (List) renamedChildObjects, operation, commitMessage);
              }
            } catch (Exception e) {
              // Checked exceptions are wrapped so they can leave the callback. The outer handler
              // rewraps them without logging when the cause is an OdiVcsOperationException.
              throw new RuntimeException(e);
            }
            return null;
          }
        });    
      } else {
        // The import route opens its own master and work connections, because no DwgObject
        // connections are available here.
        DwgConnectConnection masterRepoConn = null;
        DwgConnectConnection workRepoConn = null;
        try {
            masterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
            workRepoConn = OdiVcsUtils.getWorkRepositoryConnection(masterRepoConn, getOdiInstance());
            // The security token comes from the current authentication of the instance.
            DwgSecurityManager securityToken = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
            OdiVcsUtils.updateVersionInformation(vcsVersionInfos, masterRepoConn, workRepoConn, securityToken);
        } finally {
            // The connections are closed even when the update throws.
            OdiVcsUtils.closeConnections(masterRepoConn, workRepoConn);
        }
      }
    } catch (OdiVcsOperationException ve) {
      throw ve;
    } catch (RuntimeException re) {
        Throwable cause = re.getCause();
        if (cause != null && cause instanceof OdiVcsOperationException) {
            throw new OdiVcsOperationException(re);
        }else {
          logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
          throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
        }
    } catch (Exception e) {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
      throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED,
                                         VcsRes.getString("Rename"));
    }
  }

  /**
  * method which renames an object specified by DwgObject parameter 
  * and also updates version information
  * @param renamedObject
  * @throws OdiVcsException
  */
  public void rename(DwgObject renamedObject) throws OdiVcsException {
    logger.debug("rename() invoked");
    try {

      // Skip if work repo is locked
      if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance())) {
          return;
      }

      // Same validation as in move: an object that is not versioned is accepted only when it is a
      // container.
      boolean isContainer = OdiVcsUtils.isContainerObject(renamedObject);
      boolean isObjectVersioned = isObjectAddedToVcs(renamedObject);
      if (!isObjectVersioned && !isContainer) {
          logger.error(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED, 
          VcsRes.getString("Rename"),
          renamedObject.getObjectInstanceName());
          throw new OdiVcsOperationException(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED,
                          VcsRes.getString("Rename"),
                          renamedObject.getObjectInstanceName());
      }        
      
      OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo); 
      String exportFileName = OdiVcsUtils.getExportFileName(renamedObject);
      // The new path of the renamed object comes from the helper delegate, not from string
      // concatenation as in move.
      String vcsParentPath = helperDelegate.getVcsRepositoryPath(renamedObject, exportFileName);
      OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(renamedObject);
      if (!isCalledFromImport) {
        // This fills the childObjects field that move may later reuse when it runs in import mode.
        childObjects = getAllChildObjectsAddedtoVCS(renamedObject);
        if (!isSyncEnableRequired(renamedObject, isContainer, isObjectVersioned,
          childObjects, "Rename")) {
            return;
        }
      }
      vcsVersionInfo.setMoveSyncRequired("1");
      vcsVersionInfo.setObjCurrentPath(vcsParentPath);
      // The stored name is the instance name passed through getVcsObjectInstanceName, not the raw
      // name.
      vcsVersionInfo.setInstanceCurrentName(OdiVcsUtils.getVcsObjectInstanceName(
          renamedObject.getObjectInstanceName(), getOdiInstance()));
      if (vcsVersionInfo.getObjOriginalPath().equals(vcsParentPath))
      {
          vcsVersionInfo.setMoveSyncRequired("0");
      }

      vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
      vcsVersionInfos.add(vcsVersionInfo);   
      if (!isCalledFromImport) {
        // Unlike move, scenario children are not filtered here; every collected child gets an
        // updated record.
        for (DwgObject childObject : childObjects) {
          String exportFileNameChild = OdiVcsUtils.getExportFileName(childObject);
          String targetVcsPathChild = null;
          try {
            // The per-thread rename flag is set only for the child path lookup and is cleared in
            // finally, as in the entity variant.
            OdiVcsUtils.isCalledFromRename.set(true);
            targetVcsPathChild = helperDelegate.getVcsRepositoryPath(childObject, exportFileNameChild);         
          } finally {
            OdiVcsUtils.isCalledFromRename.set(false);
          }
          OdiVcsVersionInfo vcsVersionInfoChild = getVersionInformation(childObject);
          vcsVersionInfoChild.setMoveSyncRequired("1");
          vcsVersionInfoChild.setObjCurrentPath(targetVcsPathChild);
          if (vcsVersionInfoChild.getObjOriginalPath().equals(targetVcsPathChild))
          {
              vcsVersionInfoChild.setMoveSyncRequired("0");
          }
          vcsVersionInfos.add(vcsVersionInfoChild);
      
      }
      updateVersionInformation(vcsVersionInfos);
    } else {
        // The import route uses the object's own connections and token, passing only the parent's
        // record.
        updateVersionInformation(vcsVersionInfos, renamedObject.getSecurityConnection(), 
          renamedObject.getRepositoryConnection(), renamedObject.getSecurityToken());
    }
      // These fields are reached only after the records have been updated without an exception.
      objectMoved = renamedObject;
      operation = VcsRes.getString("Rename");
    } catch (OdiVcsOperationException ve) {
      throw ve;
    } catch (RuntimeException re) {
      Throwable cause = re.getCause();
      if (cause != null && cause instanceof OdiVcsOperationException) {
          throw new OdiVcsOperationException(re);
      }else {
        logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
        throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
      }
    } catch (Exception e) {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Rename"));
      throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, 
            VcsRes.getString("Rename"));
    }
  }
    
  /**
   * method used to determine if sync is required for a SnpScen object
   *
   * @param object DwgObject
   *        
   * @return boolean
   */
  protected boolean  isSyncRequiredForScen(DwgObject object) throws Exception {
    // Returns true when the scenario has no export parent or its export parent is a scenario
    // folder, and false for any other parent. For example, a scenario under a scenario folder
    // needs sync, while one under any other kind of parent does not.
    DwgObject curentParent = object.getParentObjForExpWithParents(object);
    if ((curentParent == null || (curentParent instanceof SnpScenFolder )))
    {       
        return true;
    }
    return false;    
  }
  
}
