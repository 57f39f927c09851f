/*
 * Adds ODI repository objects to a version control system in batches. addToVcs checks the
 * configuration and the VCS repository, saves the head revision and can put modified or
 * non-versioned dependencies first. It then walks each object's children in reverse and adds
 * scenarios, then non-container children, then each container, and finally the object itself.
 * addToVcsAndUpdateInOdi exports and stages each batch inside a repository transaction and records
 * placeholder versions; commitAddedFilesToVcsAndUpdateOdi then commits and writes the real
 * revision and date. After that it runs a subclass hook and syncs dependencies. Unless the
 * tag-operation flag is set, it also reconciles removals, renames and moves.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Add objects to VCS 
 */
public abstract class OdiVcsAdd extends OdiVcsOperation {
  protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
  /**
   * Target VCS repository, given to every helper delegate and to the remove, rename and move calls
   * made by this class.
   */
  private OdiVcsRepositoryInfo vcsRepoInfo = null;

  public OdiVcsAdd(OdiInstance instance, OdiVcsRepositoryInfo vcsRepoInfo) {
    super(instance);
    this.vcsRepoInfo = vcsRepoInfo;

  }

  /**
   * Add the selected objects to vcs
   */
  public void addToVcs(List<DwgObject> objects, String commitMessage,
                       boolean includeDependencies,
                       boolean regenerateScen) throws Exception {

    // Repository configuration is checked before any contact with the version control system.
    checkOdiRepositoryConfiguration();
    //talk with source control system to see if we can read latest version id
    OdiVcsOperationHelperDelegate helperdelegate =
      new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
    helperdelegate.validateRepository(); //throws exception if there is any issue in reading the vcs repository
    // Taken before anything is added, so addToVcsPostProcessing receives the revision that existed
    // before this operation.
    String headRevision =
      helperdelegate.getLatestRepositoryVersionId(); //save the revision before we add into the system, passed to the post processing
    //get dependent objects
    Object[] dependentObjs = null;
    // The list at dependentObjects[0][0] is inserted at the front of the caller's own list, so
    // dependencies are processed first. dependentObjects[1] is kept for syncDependencies once all
    // adds are done.
    if (includeDependencies) {
      Object[][] dependentObjects =
        OdiVcsUtils.getModifiedAndNonVersionedDependencies(getOdiInstance(),
                                                           objects,
                                                           VcsRes.getString("addToVcs"),
                                                           regenerateScen);
      objects.addAll(0, (List)dependentObjects[0][0]);
      dependentObjs = dependentObjects[1];
    }
    //process the object children and add based on type of objects
      List<DwgObject> addedObject = new ArrayList<DwgObject>();
      // Maps a global id to the VCS path computed before adding. It is compared at the end with a
      // freshly computed path to detect a move.
      Map<String, String> vcsPathMap = new HashMap<String, String>();
      List<DwgObject> nonContainerChild = new ArrayList<DwgObject>();//will hold child which are non container;
      List<DwgObject> scenariosList = new ArrayList<DwgObject>(); //scenarios to be added to vcs
      OdiVcsRepositoryConfiguration repoConfig =
        new OdiVcsRepositoryConfiguration(getOdiInstance());
      repoConfig.getSelectedVcsType();
      String vcsPath;
      String exportFileName;
      for (DwgObject object : objects) {
        //compute the path  so that later we can verify if the path is 
        //changed or not so that we can do a move
        exportFileName = OdiVcsUtils.getExportFileName(object);
        vcsPath =
            helperdelegate.getVcsRepositoryPath(object, exportFileName);
        // The path is recorded before the already-added check, so every object in the list has an
        // entry for the move comparison.
        vcsPathMap.put(object.getGlobalId(), vcsPath);

        // The object may already have been added as a child of an earlier object in the list.
        if (addedObject.contains(object))
          continue; //already added so continue
        if (includeDependencies) {
          object.refreshAll();
        }
        List<DwgObject> childObjects =
          OdiVcsUtils.getChildObjectsWithLevels(object)[0];
        //process in the reverse order so that we get all the childs..this will include scenarios.
        int count = childObjects.size();
        // When regeneration is on, a scenario that has a parent is replaced by its regenerated
        // instance, and that instance is what gets added at the end.
        if (regenerateScen && object instanceof SnpScen &&
            OdiVcsUtils.getParentObject(object) != null) {
          object =
              OdiVcsUtils.regenerateScen((SnpScen)object, getOdiInstance());
        }
        boolean isScen;
        // Children are visited from the last index to the first. Example, with children visited in
        // the order A (plain), S (scenario), C (container), B (plain): A is held and S is held. At
        // C, S is added, then A, then C. B is left over and is flushed after the loop.
        for (int i = count - 1; i >= 0; i--) {
          DwgObject dwgObject = childObjects.get(i);
          isScen = dwgObject instanceof SnpScen;
          //only handle children that are part of the selected objects, or scenarios whose parent is selected
          if (!objects.contains(dwgObject) &&
              !(regenerateScen && isScen &&
                objects.contains(OdiVcsUtils.getParentObject(dwgObject))))
            continue;
          // Skips children added earlier in this run or already versioned before it.
          if (addedObject.contains(dwgObject) ||
              OdiVcsUtils.isObjectAddedToVcs(dwgObject))
            continue; //skip this as its added already
          if (regenerateScen && isScen)
            dwgObject =
                OdiVcsUtils.regenerateScen((SnpScen)dwgObject, getOdiInstance());
          if (isScen)
            scenariosList.add(dwgObject);
          else { //separate container and add the pending non container objects first, then the container itself
            // A container is only added after the scenarios and non-container children gathered
            // before it have been added.
            if (!OdiVcsUtils.isContainerObject(dwgObject))
              nonContainerChild.add(dwgObject);
            else {
              addToVcsAndUpdateInOdi(scenariosList,
                                     commitMessage); //add scenarios found till now
              addedObject.addAll(scenariosList); //store added objects
              addToVcsAndUpdateInOdi(nonContainerChild,
                                     commitMessage); //add non container child objects till now
              addedObject.addAll(nonContainerChild);
              scenariosList.clear();
              nonContainerChild.clear();
              addToVcsAndUpdateInOdi(Collections.singletonList(dwgObject),
                                     commitMessage);
              addedObject.add(dwgObject);
              continue;
            }
          }
        }
        // Remaining scenarios, then remaining non-container children, are added before the object
        // itself.
        if (!scenariosList.isEmpty()) {
          addToVcsAndUpdateInOdi(scenariosList, commitMessage);
          addedObject.addAll(scenariosList); //store added objects
          scenariosList.clear();
        }
        if (!nonContainerChild.isEmpty()) {
          addToVcsAndUpdateInOdi(nonContainerChild, commitMessage);
          addedObject.addAll(nonContainerChild);
          nonContainerChild.clear();
        }
        addToVcsAndUpdateInOdi(Collections.singletonList(object), commitMessage);
        addedObject.add(object);
      }
      // Subclass hook; it receives the full list, including any prepended dependencies, and the
      // revision saved at the start.
      addToVcsPostProcessing(objects,headRevision);
      // Dependencies are synced only when the dependency lookup ran.
      if (dependentObjs != null)
        helperdelegate.syncDependencies(commitMessage, dependentObjs);
    
      IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(getOdiInstance());
    //sync removed, renamed and moved objects in vcs
      if (!OdiVcsOperation.isCalledFromTagOperation.get()) {        
        for (DwgObject object: objects) {
          // Reloads the stored copy by class name and global id, using the object's own
          // connections and token.
          DwgObject repoObject = 
          SmartImportUtil.getInstance().queryDwgObjectByGlobalId(object.getClass().getName(), object.getGlobalId(), null, object.getRepositoryConnection(), object.getSecurityConnection(), object.getSecurityToken());
          // An object no longer found in the repository is removed from VCS.
          if (repoObject == null) //obj not in repo: rem from vcs
            vcsDelegate.remove(vcsRepoInfo, object);
            else {
              // A changed instance name triggers a rename using the stored copy.
              if (! object.getObjectInstanceName().equals(repoObject.getObjectInstanceName())) { //name changed
                 vcsDelegate.rename(vcsRepoInfo, repoObject);
              } else{//check for move
                // If the path computed from the stored copy differs from the path recorded before
                // adding, the object is moved under its stored parent.
                exportFileName = OdiVcsUtils.getExportFileName(repoObject);
                vcsPath =
                    helperdelegate.getVcsRepositoryPath(repoObject, exportFileName);
                String originalPath = vcsPathMap.get(object.getGlobalId());
                if (!vcsPath.equals(originalPath)) {
                 vcsDelegate.move(vcsRepoInfo, repoObject, repoObject.getParentObject());
                }
              
              }
            }
        }
      }
    
    

  }


  /**
   * No-op by default; subclasses can override it to act after all batches are committed.
   */
  protected void addToVcsPostProcessing(List<DwgObject> objects, String headRevision) throws Exception  
  {
      //do nothing     
  }

  /**
   * Adds the objects to Vcs Repository and updates the ODI with additional info
   */
  private void addToVcsAndUpdateInOdi(List<DwgObject> objects,
                                      final String commitMessage) throws Exception {
    // An empty or null batch returns before any delegate or transaction is created.
    if (objects == null || objects.isEmpty())
      return;
    // Both arrays run parallel to objects; slot i is filled when the i-th object is exported.
    String[] repositoryFilePaths = new String[objects.size()];
    String[] addedFilePath = new String[objects.size()];
    OdiVcsOperationHelperDelegate helperDelegate =
      new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
    String workingFolderPath = helperDelegate.getWorkingFolderConfigured();
    final String commitMessageReturned;
    try {
      String currentUser =
        getOdiInstance().getSecurityManager().getCurrentAuthentication().getUniqueUserName();
      //stitch the comment with user name.
      commitMessageReturned =
          OdiVcsUtils.getOdiCommitMessage(currentUser, commitMessage);      
      final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(getOdiInstance());
      //use transaction template
      TransactionTemplate transactionTemplate =
        new TransactionTemplate(getOdiInstance().getTransactionManager(),
                                new DefaultTransactionDefinition());
      // Export and staging run inside one repository transaction. dwgTemplate supplies the master
      // and work connections and the security token to the callback.
      transactionTemplate.execute(new ITransactionCallback() {
          @Override
          public Object doInTransaction(ITransactionStatus pStatus) {
            dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                       DwgConnectConnection pWorkRepository) {
                  // The decrypted key is held only in a char array, which the finally block wipes.
                  char[] pVcsKey = null;
                  int i = 0;
                  try {
                    final char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
                    if (pVcsKeyEncrypted !=null) {
                    	pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
                    }
                    for (DwgObject object: objects) {
                      // The object's connections and token are saved and replaced by those of the
                      // callback; they are put back once the object has been processed.
                      DwgConnectConnection saveReposConn = object.getRepositoryConnection();
                      DwgConnectConnection saveSecConn = object.getSecurityConnection();
                      DwgSecurityManager saveSecToken = object.getSecurityToken();
                      object.setRepositoryConnection(pWorkRepository);
                      object.setSecurityConnection(pMasterRepository);
                      object.setSecurityToken(pSecurityToken);
                      // Throws if the object is already versioned or the user lacks permission,
                      // which stops the whole batch.
                      validateAddToVcs(object); //check if object added to vcs, permission ok etc
                      String exportFileName = OdiVcsUtils.getExportFileName(object);
                      String exportFilePath =
                        helperDelegate.getExportPath(object, workingFolderPath,
                                                     exportFileName);
                      boolean isContainer = isContainerObject(object);
                      String displayNameType =
                        OdiVcsUtils.getObjectTypeDisplayName(object) + ":" + object.getObjectInstanceName();
                      debugLog("Exporting [" + displayNameType +
                               "] into working folder");
                      // Writes the object as XML into the working folder; the container flag is
                      // passed along.
                      exportAsXml(object, exportFilePath, isContainer);
                      repositoryFilePaths[i] =
                          helperDelegate.getVcsRepositoryPath(object, exportFileName);
                      // make sure the file does not exists
                      if (helperDelegate.isExists(repositoryFilePaths[i])) {
                        logger.error(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS,
                                         getOdiInstance().getMasterRepository().getVcsName(),
                                         displayNameType);
                        throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS,
                                                           getOdiInstance().getMasterRepository().getVcsName(),
                                                           displayNameType);
                      }
                      // Export paths are recorded only when the export folder differs from the
                      // repository folder; otherwise this array stays null-filled and is not
                      // staged.
                      if (!helperDelegate.isExportFolderAndVcsRepositoryFolderSame())
                        addedFilePath[i] = exportFilePath;
                      // The index advances only after an object is fully exported, which keeps the
                      // arrays aligned with objects.
                      i++;
                      //restore
                      object.setRepositoryConnection(saveReposConn);
                      object.setSecurityConnection(saveSecConn);
                      object.setSecurityToken(saveSecToken);                      

                    } //all objects are exported into working folder
                    debugLog("Adding objects to VCS repository");
                    List<String[]> filePaths = new ArrayList<String[]>();
                    //Adding the repository paths
                    filePaths.add(repositoryFilePaths);
                    if (!helperDelegate.isExportFolderAndVcsRepositoryFolderSame())
                        filePaths.add(addedFilePath);
                    // Files are staged without committing; the commit happens after the
                    // transaction.
                    helperDelegate.addWithOutCommit(filePaths);
                    debugLog("Successfully added objects to VCS repository, still not committed");                    
                    int j = 0;
                    Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
                    //iterate thru the added files and update version references to object
                    for (DwgObject dwgObject : objects) {
                      // Each object gets the placeholder version "NO_VERSION" and the no-date
                      // constant; both are replaced once the commit succeeds.
                      versionInfos.add(createOdiVcsVersionInfo(repositoryFilePaths[j],
                                                  dwgObject, "NO_VERSION",
                                                  OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE));
                      j++;
                    }
                    //add version information to the context for later use when we update the ODI
                    addVersionInformation(versionInfos);

                  } catch (Exception e) {
                    // On any failure the helper is reset, then the error is rethrown unchecked
                    // because doAction declares no checked exceptions.
                    try {
                      helperDelegate.reset(null);
                    } catch (OdiVcsOperationException e1) {
                      throw new RuntimeException(e1);
                    }
                    throw new RuntimeException(e);
                  } finally {
                    // delete the exported folder
                    if (!helperDelegate.isExportFolderAndVcsRepositoryFolderSame())
                        OdiVcsUtils.deleteExportedDir(helperDelegate.getExportRootFolder(workingFolderPath),
                                          false);                    
                    DwgObject.snpsCleanPasswordCharArray(pVcsKey);
                  
                 }
                  return null;
                }
              });
            return null;
          }
        });
    // commit the added files to the VCS
      commitAddedFilesToVcsAndUpdateOdi(objects, repositoryFilePaths,commitMessageReturned);
    } catch (Exception e) {
      throw e;
    }


  }


  /**
   * Commit the added files to VCS and updates the ODI repository with additional info like date, revision etc..
   */
  private void commitAddedFilesToVcsAndUpdateOdi(List<DwgObject> objects,
                                                 String[] repositoryFilePaths,
                                                 String commitMessage) throws Exception {
    OdiVcsCommitInfo commitInfoReturned = null;
    OdiVcsOperationHelperDelegate helperDelegate =
      new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
    try {
      // If the commit fails, the placeholder version information stored for each object is removed
      // and the exception is rethrown.
      commitInfoReturned = helperDelegate.commit(repositoryFilePaths, commitMessage);
    } catch (Exception e) {
      Collection<OdiVcsVersionInfo> vcsVerInfos = new ArrayList<OdiVcsVersionInfo>();
      for (DwgObject dwgObject : objects) {
        vcsVerInfos.add(OdiVcsUtils.getVersionInformation(dwgObject));
      }
      removeVersionInformation(vcsVerInfos);
      throw e;
    }
    final OdiVcsCommitInfo commitInfo = commitInfoReturned;
    // Get the version information associated with each object and update it with the commit info
    Collection<OdiVcsVersionInfo> vcsInfos = new ArrayList<OdiVcsVersionInfo>();
    for (DwgObject dwgObject : objects) {
      OdiVcsVersionInfo vcsVerInfo = OdiVcsUtils.getVersionInformation(dwgObject);
      // Every object in the batch receives the same revision identifier and date from this single
      // commit.
      vcsVerInfo.setVersionIdentifier(String.valueOf(helperDelegate.getVersionIdentifierAsString(commitInfo)));
      vcsVerInfo.setVersionDate(commitInfo.getDate());
      vcsInfos.add(vcsVerInfo);        
    }
    // We are done with the job, update the new versions
    updateVersionInformation(vcsInfos);
    //update indchange to null
    OdiVcsUtils.updateIndChangeToNull(objects, getOdiInstance());
  


  }

  /**
   * Checks if object can be added to vcs
   */
  private void validateAddToVcs(DwgObject object) throws OdiVcsOperationException {
    // The checks run in order: already versioned, permission on the object, then permission on the
    // parent.
    if (isObjectAddedToVcs(object)) {
      logger.error(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS,
                       VcsRes.getString("Add"),
                       object.getObjectInstanceName());
      throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS,
                                         VcsRes.getString("Add"),
                                         object.getObjectInstanceName());
    }
    if (!checkPermission(object, "addToVcs")) {
      //no permission throw exception
      logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                       VcsRes.getString("Add"),
                       object.getObjectInstanceName(),
                       "addToVcs");
      throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT,
                                         VcsRes.getString("Add"),
                                         object.getObjectInstanceName(),
                                         "addToVcs");
    }
    // also check if user has permission on the parent object
    try {
      // Any failure of the parent check is wrapped in an OdiVcsOperationException that carries the
      // parent-permission message.
      OdiVcsUtils.checkParentObjectPermission(object, "addToVcs");
    } catch (Exception e) {
      logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_PARENT_OBJECT,
                       VcsRes.getString("Add"),
                       object.getObjectInstanceName(),
                       "addToVcs");
      throw new OdiVcsOperationException(e,
                                         Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_PARENT_OBJECT,
                                         VcsRes.getString("Add"),
                                         object.getObjectInstanceName(),
                                         "addToVcs");
    }
  }

}
