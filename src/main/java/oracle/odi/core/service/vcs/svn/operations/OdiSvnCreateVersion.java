/*
 * Creates new Subversion revisions for repository objects that already have a first version, with
 * one path for SDK entities (IOdiEntity) and one for DwgObject repository objects. Each
 * createVersion entry point first runs pre-checks: repository configuration, working folder,
 * permission, and that every parent is versioned and has no pending move-sync. It then gathers the
 * modified and deleted children of container objects and passes everything to a doSyncAll
 * overload, which calls OdiSvnSyncUtil once per object. Success is judged by parsing the object's
 * version identifier before and after syncing, so a new revision is only detected when syncing
 * updates that same version-info object. The getModifiedChildObjects methods reuse the child
 * collection to report pending changes without committing, and svnRepoInfo from the constructor is
 * shared by every call.
 */
package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo.ActionType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnSyncException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnSyncUtil;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.support.OdiEntityClassToIObjects;

/**
 * The {@code OdiSvnCreateVersion} class implements the Create Version operation for 
 * Subversion as a Version Control System for ODI Objects.
 */
public class OdiSvnCreateVersion extends OdiVcsOperation
{
  /**
   * Repository connection details passed unchanged to every sync and adapter call made by this
   * instance.
   */
  private OdiSvnRepositoryInfo svnRepoInfo;
  
  /**
   * The constructor of the OdiSvnCreateVersion class.
   * 
   * @param odiInstance The Odi instance.
   * @param repoInfo The Subversion repository information.
   */
  public OdiSvnCreateVersion(OdiInstance odiInstance, OdiSvnRepositoryInfo repoInfo)
  {
    super(odiInstance);
    this.svnRepoInfo = repoInfo;
  }
  
  /**
   * This method is for creating a new version for SDK Objects.
   * 
   * @param odiEntity The ODI object.
   * @param commitMessage Commit Message.
   * 
   * @return boolean Indicates whether a new version has been created.
   * 
   * @throws OdiSvnOperationException Throws exception if operation fails. 
   */
  public boolean createVersion(IOdiEntity odiEntity, String commitMessage) throws OdiSvnOperationException
  {
    // Pre-Checks
    try
    {
      // Configuration is checked before the working folder. The folder path returned here is
      // discarded, so the call is made only for the check it performs.
      checkOdiRepositoryConfiguration();
      getWorkingFolderConfigured();
      if (!checkPermission(odiEntity, "createVersionInVcs"))
      {
        // This is thrown inside the try, so the catch below wraps it in an
        // OdiSvnOperationException like every other pre-check failure.
        throw new SecurityAccessException();
      }
      
      // Check if its parent object is been added to version control
      List<IOdiEntity> entities = OdiVcsUtils.getParentObjects(odiEntity);
      // Every ancestor must already have version information and must not be waiting for a
      // move-sync. The first ancestor that breaks either rule aborts the operation before anything
      // is committed.
      for (IOdiEntity parentEntity : entities)
      {
	      OdiVcsVersionInfo parentVersionInfo = OdiVcsUtils.getVersionInformation(parentEntity, getOdiInstance());
	      if(parentVersionInfo == null)
	      {
	        logger.debug(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString("createVersion"), odiEntity.getName(), parentEntity.getName());
	        throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString("createVersion"), odiEntity.getName(), parentEntity.getName());
	      }
	      else if (OdiVcsUtils.getVersionInformation(parentEntity, getOdiInstance()).isMoveSyncRequired())
	      {
	        // Throw if parent object has requirement for move-sync.
	        logger.error(Messages.SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED, odiEntity.getName());
	        throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED, odiEntity.getName());
	      }
      }
    }
    catch (Exception e)
    {
      // Pre-check failures are wrapped again here, including the OdiSvnOperationExceptions thrown
      // inside the parent loop.
      throw new OdiSvnOperationException(e);
    }
    
    // Object Processing
    OdiVcsVersionInfo odiEntityVInfo = getVersionInformation(odiEntity);

    // Null version information means the entity was never added to version control, and a new
    // version can only follow an existing first version.
    if (odiEntityVInfo == null)
    {
      logger.error(Messages.SVN_CREATEVERSION_NO_FIRST_VERSION, odiEntity.getName());
      throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_NO_FIRST_VERSION, odiEntity.getName());
    }
    // The identifier is expected to be a numeric revision, because it is compared as a long after
    // syncing.
    long origVersion = Long.parseLong(odiEntityVInfo.getVersionIdentifier());
    
    // Do we really need to process the object now? Even if there isn't any modification in the given object's lineage,
    //  we need to do processing, in case a deleted-entry exists for one of the children.
    if (isContainerObject(odiEntity))
    {
      List<OdiVcsVersionInfo> deletedChildrenVInfo = getVersionInformationOfChildrenForDeleteSync(odiEntity);
      Object[] children = getModifiedChildren(odiEntity);      
      // getModifiedChildren returns two index-aligned lists: entities and their version info. Both
      // are null when the entity has no children, and doSyncAll replaces null lists with empty
      // ones.
      List<IOdiEntity> modifiedChildren = (List<IOdiEntity>)children[0];
      List<OdiVcsVersionInfo> mChildrenVInfo = (List<OdiVcsVersionInfo>)children[1];
      doSyncAll(odiEntity, odiEntityVInfo, modifiedChildren, mChildrenVInfo, deletedChildrenVInfo, commitMessage);
    }
    else
    {
      // A non-container has no child lists to pass, so only the entity itself is synced.
      doSyncAll(odiEntity, odiEntityVInfo, null, null, null, commitMessage);
    }
      
    long newVersion = Long.parseLong(odiEntityVInfo.getVersionIdentifier());
    logger.debug("CreateVersion(" + odiEntityVInfo.getInstanceCurrentName() + "): original-version: " + origVersion + ", new-version: " + newVersion);
    // For example, an original revision of 120 that becomes 125 after syncing returns true. If
    // nothing was committed, the identifier stays at 120 and the result is false.
    return (newVersion > origVersion);
  }


  /**
   * Appends the root entity to the end of the modified lists, so children are synced before their
   * parent. Entries with delete-sync are processed after all the modified ones. The two lists must
   * stay index-aligned, because entry i of mObjectsVInfo is synced with entry i of
   * modifiedObjects.
   */
  private List<OdiObjectInfo> doSyncAll(IOdiEntity odiEntity,
                                        OdiVcsVersionInfo  odiEntityVInfo,
                                        List<IOdiEntity> modifiedObjects,
                                        List<OdiVcsVersionInfo> mObjectsVInfo,
                                        List<OdiVcsVersionInfo> deletedChildrenVInfo,
                                        String commitMessage
                                        ) throws OdiSvnOperationException
  {
    if (modifiedObjects == null)
    {
      modifiedObjects = new ArrayList<IOdiEntity>();
    }
    if (mObjectsVInfo == null)
    {
      mObjectsVInfo = new ArrayList<OdiVcsVersionInfo>();
    }

    // This mutates the list passed in by the caller. The root is always last and always synced,
    // even when none of its children changed.
    modifiedObjects.add(odiEntity);
    mObjectsVInfo.add(odiEntityVInfo);
                
    try
    {
      int i = 0;

      // MODIFIED Case
      // DELETED Case
      OdiInstance odiInstance = getOdiInstance();
      // Index i walks modifiedObjects in step with mObjectsVInfo, which relies on both lists
      // having the same length and order.
      for (OdiVcsVersionInfo vInfo : mObjectsVInfo)
      {
        OdiSvnSyncUtil.sync(svnRepoInfo, vInfo, modifiedObjects.get(i), odiInstance, commitMessage);
        ++i;
      }
      
      if (deletedChildrenVInfo != null)
      {
        // Process deleted children. 
        for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
        {
          // A deleted child has no live entity any more, so only its version info is passed,
          // together with a null entity.
          OdiSvnSyncUtil.sync(svnRepoInfo, vInfo, (IOdiEntity)null, odiInstance, commitMessage);
        }
      }
    }
    catch (OdiSvnSyncException e)
    {
      // Only OdiSvnSyncException is translated here. A runtime exception from sync propagates
      // unchanged.
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }    

    try
    {
      // Because the object list is passed as null, getOdiObjectInfoListSnp finds no objects and
      // returns an empty list.
      return getOdiObjectInfoListSnp(null, mObjectsVInfo, null);
    }        
    catch (Exception e)
    {
      throw new OdiSvnOperationException(e);
    }    
  }
  
  
  /**
   * Walks the immediate children from getChildObjects and skips any child that is not under
   * version control. Each versioned child needs createVersionInVcs permission, and a single denial
   * fails the whole operation. A child is kept only when it has a pending move-sync or was
   * modified after its last version. The result is Object[2] holding parallel entity and
   * version-info lists, and both lists stay null when there are no children.
   */
  private Object[] getModifiedChildren(IOdiEntity odiEntity) throws OdiSvnOperationException
  {
    List<IOdiEntity> mChildren = null;
    List<OdiVcsVersionInfo> mChildrenVInfo = null;
    try
    {
      List<IOdiEntity> children = getChildObjects(odiEntity);
      
      if (children != null && children.size() > 0)
      {
        mChildren = new ArrayList<IOdiEntity>();
        mChildrenVInfo = new ArrayList<OdiVcsVersionInfo>();
        
        for (IOdiEntity child : children)
        {
          // Ignore children not added to version control.
          if (!isEntityAddedToVcs(child)) continue;
  
          if (!checkPermission(child, "createVersionInVcs"))
          {
            logger.error(Messages.SVN_CREATEVERSION_DENIED_FOR_CHILD);
            throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_DENIED_FOR_CHILD);           
          }
                
          OdiVcsVersionInfo vInfo = getVersionInformation(child);
          
          // For example, a child with no pending move and no change since its last version is left
          // out, so it is not re-committed.
          if ((!vInfo.isMoveSyncRequired()) && !OdiVcsUtils.isObjectModifiedAfterLastVersion(child, vInfo))
          {
            continue;
          }
          
          mChildren.add(child);
          mChildrenVInfo.add(vInfo);
        }
      }
    }
    catch (OdiSvnOperationException e)
    {
      // Rethrown as is, so the permission-denial message is not replaced by the generic failure
      // message below.
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);  
    }

    return new Object[]{mChildren, mChildrenVInfo};
  }
  
  /**
   * Recursively fills four shared output lists. The first three (objects, version info, action
   * type) are index-aligned, and the fourth collects regenerated scenarios that have no version
   * information. Nested children are appended before the container child that holds them, because
   * the recursion runs before that child is evaluated. The method returns whether the last
   * evaluated child led to an entry being added.
   */
  private boolean collectModifiedChildren(DwgObject dwgObject,
                                          OdiVcsVersionInfo dwgObjectVInfo,
                                          List<DwgObject> mChildren,
                                          List<OdiVcsVersionInfo> mChildrenVInfo,
                                          List<ActionType> mChildrenActionType,
                                          List<DwgObject> nonVersionedChildrenScen,
                                          boolean regenerateScen
                                          ) throws OdiSvnOperationException
  {
    boolean hasModifiedChild = false;
    try
    {
      List<DwgObject> children = OdiVcsUtils.getImmediateChildObjects(dwgObject);
      
      List<SnpChildFCO> childFcos = null;    
      
      // For a container, the child list stored in its last committed XML is loaded. A versioned
      // child missing from that list is reported as ADDED rather than MODIFIED.
      boolean containsChildFCO = OdiVcsUtils.containsChildFCO(dwgObject);
      if (containsChildFCO)
      {
        childFcos = getChildFcos(dwgObject, dwgObjectVInfo);
      }
      
      if (children != null && children.size() > 0)
      {
        boolean includeScen = false;
        // Scenarios are regenerated only when this is requested, the object generates scenarios,
        // and the object changed since its last version. Every immediate child is then cast to
        // SnpScen and regenerated, so such an object's children must all be scenarios.
        if (regenerateScen && OdiVcsUtils.isScenarioGenerator(dwgObject))
        {
          OdiVcsVersionInfo vcsVersionInfo = getVersionInformation(dwgObject);
          if (OdiVcsUtils.isObjectModifiedAfterLastVersion(dwgObject, vcsVersionInfo))
          {
            includeScen = true;
          }
        }
        
        for (int i = 0; i < children.size(); i++)
        {
          DwgObject child = children.get(i);
          if (includeScen)
          {
            child = OdiVcsUtils.regenerateScen((SnpScen)child, getOdiInstance());            
          }
          
          OdiVcsVersionInfo vInfo = getVersionInformation(child);
          // Children without version information are skipped. When they are freshly regenerated
          // scenarios, they are kept in nonVersionedChildrenScen so the caller can add them.
          if (vInfo == null)
          {
            if (includeScen)
            {
              nonVersionedChildrenScen.add(child);
            }
            continue;
          }
          
          // Permission is checked only for versioned children, so unversioned ones never cause a
          // denial.
          if (!checkPermission(child, "createVersionInVcs"))
          {
            logger.error(Messages.SVN_CREATEVERSION_DENIED_FOR_CHILD);
            throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_DENIED_FOR_CHILD);           
          }
          
          boolean isContainerChild = OdiVcsUtils.containsChildFCO(child);
          if (isContainerChild)
          {
            // The recursive result replaces hasModifiedChild. The condition below then uses that
            // value to decide whether the container child itself is listed.
            hasModifiedChild =
              collectModifiedChildren(child, vInfo, mChildren, mChildrenVInfo, mChildrenActionType, nonVersionedChildrenScen,
                                      regenerateScen);
          }

          // The child is versioned, but the container's committed child list does not contain its
          // version info, so the container has not yet recorded it.
          if (containsChildFCO && !OdiSvnSyncUtil.isChildFcosContainVersionInfo(childFcos, vInfo))
          {
              // Added child
              logger.debug("Adding child ["+child.getObjectInstanceName()+", (A)] to the processing list...");
              mChildren.add(child);
              mChildrenVInfo.add(vInfo);
              mChildrenActionType.add(ActionType.ADDED);
              hasModifiedChild = true;
          }
          else if ((!vInfo.isMoveSyncRequired()) &&
               (!OdiVcsUtils.isObjectModifiedAfterLastVersion(child, vInfo)) &&
               ((!isContainerChild) || (isContainerChild && !hasModifiedChild)))
          {
            continue;
          }
          else
          {
            // Modified child
            logger.debug("Adding child ["+child.getObjectInstanceName()+", (M)] to the processing list...");
            mChildren.add(child);
            mChildrenVInfo.add(vInfo);
            mChildrenActionType.add(ActionType.MODIFIED);
            hasModifiedChild = true;
          }
        }
      }
    }
    catch (OdiSvnOperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);  
    }
    // True when the last child evaluated at this level was added, either directly or through its
    // own recursion.
    return hasModifiedChild;
  }
  
  /**
   * Fetches the container's file at its original repository path into the working folder, passing
   * -1L as the revision argument. It then reads the children's version info from that XML using
   * the object's security token.
   */
  private List<SnpChildFCO> getChildFcos(DwgObject dwgObject, OdiVcsVersionInfo dwgObjectVInfo) throws Exception
  {
    String path = dwgObjectVInfo.getObjOriginalPath();
    String diskFile = getWorkingFolderConfigured();
    IOdiSvnAdapter adapter = OdiSvnUtils.getSvnAdapter();
    adapter.getFile(svnRepoInfo, path, diskFile, -1L);
    // The local file sits under the working folder at the object path derived from the repository
    // path, so it matches where the fetch above placed it.
    diskFile += OdiSvnUtils.getOdiObjectPath(path, false);
    return OdiVcsUtils.getChildrensVersionInfoFromContainerXml(diskFile, dwgObject.getSecurityToken());  
  }
  
  
  /**
   * Unlike the entity variant, all four lists are always created. The caller therefore receives
   * empty lists rather than null when nothing changed.
   */
  private Object[] getModifiedChildren(DwgObject dwgObject, OdiVcsVersionInfo dwgObjectVInfo, boolean regenerateScen) throws OdiSvnOperationException
  {
    List<DwgObject> mChildren = new ArrayList<DwgObject>();
    List<OdiVcsVersionInfo> mChildrenVInfo = new ArrayList<OdiVcsVersionInfo>();
    List<ActionType> mChildrenActionType = new ArrayList<ActionType>();
    List<DwgObject> nonVersionedChildrenScen = new ArrayList<DwgObject>();
     
    collectModifiedChildren(dwgObject, dwgObjectVInfo, mChildren, mChildrenVInfo, mChildrenActionType, nonVersionedChildrenScen, regenerateScen);

    return new Object[]{mChildren, mChildrenVInfo, mChildrenActionType, nonVersionedChildrenScen};
  }

  /**
   * Lists what creating a version of the entity would commit, without committing anything. The
   * Object[] from getModifiedChildren always has two entries, so the block below always runs.
   */
  public List<OdiObjectInfo> getModifiedChildObjects(IOdiEntity odiEntity) throws OdiSvnOperationException
  {
    Object[] children = getModifiedChildren(odiEntity);
    
    if (children != null && children.length == 2)
    {
      List<IOdiEntity> modifiedChildren = (List<IOdiEntity>)children[0];
      List<OdiVcsVersionInfo> mChildrenVinfo = (List<OdiVcsVersionInfo>)children[1];        
     
      try
      {
        // getOdiObjectInfoListSdk returns null for null or empty lists, which happens when the
        // entity has no children, so an empty list is used instead.
        List<OdiObjectInfo> odiObjectInfos = getOdiObjectInfoListSdk(modifiedChildren, mChildrenVinfo);
        if (odiObjectInfos == null)
        {
          odiObjectInfos = new ArrayList<OdiObjectInfo>();
        }

        List<OdiVcsVersionInfo> deletedChildrenVInfo = getVersionInformationOfChildrenForDeleteSync(odiEntity);
        for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
        {
          // Add object entry for the deleted object. 
          String currPath = vInfo.getObjCurrentPath();
          // The display name is the part of the file name between its first underscore and ".xml".
          // For example, "/a/b/T_MyObj.xml" gives "MyObj". With no underscore after the last
          // slash, indx is -1, and the whole path before ".xml" is used.
          int indx = currPath.indexOf('_', currPath.lastIndexOf('/'));
          OdiObjectInfo odiObjInfo =
            new OdiObjectInfo(currPath.substring(indx+1, currPath.indexOf(".xml")),
                              DwgImportObjectNames.getObjectTypeDisplayName(DwgImportObjectNames.getIObjectObjectType(vInfo.getType()),true),
                              OdiSvnUtils.getOdiObjectPath(currPath, true),
                              ActionType.DELETED);
          odiObjectInfos.add(odiObjInfo);
        }
  
        return odiObjectInfos;
      }
      catch (Exception e)
      {
        throw new OdiSvnOperationException(e);
      }
    }
    return null;
  }
  
  /**
   * Builds one OdiObjectInfo per entity, pairing entity i with version info i. A missing version
   * info marks the entity ADDED with its computed repository path; otherwise it is MODIFIED at its
   * current path. The method returns null, not an empty list, when there are no entities.
   */
  private List<OdiObjectInfo> getOdiObjectInfoListSdk(List<IOdiEntity> mObjects,  List<OdiVcsVersionInfo> mObjVInfo) throws Exception
  {
    List<OdiObjectInfo> modifiedObjInfo = null;
    if (mObjects != null && mObjects.size() > 0)
    {
      modifiedObjInfo = new ArrayList<OdiObjectInfo>();
      
      int i = 0;
      for (IOdiEntity child : mObjects)
      {
        OdiVcsVersionInfo vInfo = mObjVInfo.get(i);
        
        OdiObjectInfo odiObjInfo = null;
        if (vInfo == null)
        {
          odiObjInfo =
            new OdiObjectInfo(child.getName(),
                              getObjectType(child),
                              OdiVcsUtils.getCompleteRepositoryFilePath(child, getOdiInstance()),
                              ActionType.ADDED);          
        }
        else
        {
          odiObjInfo =
            new OdiObjectInfo(child.getName(),
                              getObjectType(child),
                              OdiSvnUtils.getOdiObjectPath(vInfo.getObjCurrentPath(), true),
                              ActionType.MODIFIED);
        }
       modifiedObjInfo.add(odiObjInfo);
       
       i++;
      }
    }
    return modifiedObjInfo;
  }

  /**
   * Creates a version of a repository object and, for containers, of its modified, added and
   * deleted children, optionally syncing dependencies and regenerating scenarios. It returns true
   * only when the object's revision number increased. The finally block removes the commit and
   * checkout working copies under the inherited workingFolder on success and failure alike.
   */
  public boolean createVersion(DwgObject dwgObject, String commitMessage, boolean includeDependencies, boolean regenerateScen) throws OdiSvnOperationException
  {
  	OdiVcsVersionInfo dwgObjectVInfo = null;
    
  	try
    {
  	  
  	  // Pre-Checks
      {
      	// Make sure that ODI Connection Information has been added to VCS Connection Information
        checkOdiRepositoryConfiguration();
  
        // Before executing any operation, it is necessary to set the Vcs Working Folder
        getWorkingFolderConfigured();
              
        // See if this is allowed
        if (!checkPermission(dwgObject, "createVersionInVcs"))
        {
          // Thrown inside the try, so the generic catch below wraps it in an
          // OdiSvnOperationException.
          throw new SecurityAccessException();
        }
                  
        dwgObjectVInfo = getVersionInformation(dwgObject);
  
        if (dwgObjectVInfo == null)
        {
          logger.error(Messages.SVN_CREATEVERSION_NO_FIRST_VERSION, dwgObject.getObjectInstanceName());
          throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_NO_FIRST_VERSION, dwgObject.getObjectInstanceName());           
        }               
        
        // When no usable revision or date is stored, both are taken from the latest SVN history
        // entry for the current path. This must happen before the Long.parseLong call below, which
        // cannot parse "NO_VERSION".
        if (dwgObjectVInfo.getVersionIdentifier().equals("NO_VERSION") ||
            dwgObjectVInfo.getVersionDate().equals(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE))
        { // Version Information has to be populated from SVN History
          OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(getOdiInstance(), svnRepoInfo);
          // A pending move is collapsed here: original path and name are set to the current ones
          // and the flag is cleared, so the object is treated as already living at its current
          // path.
          if (dwgObjectVInfo.isMoveSyncRequired())
          {              
            dwgObjectVInfo.setObjOriginalPath(dwgObjectVInfo.getObjCurrentPath());
            dwgObjectVInfo.setInstanceOriginalName(dwgObjectVInfo.getInstanceCurrentName());
            dwgObjectVInfo.setMoveSyncRequired("0");
          }
          OdiSvnVersionInfo svnVersionInfo = versionHistory.getLatestVersionInfo(dwgObjectVInfo.getObjCurrentPath());
          dwgObjectVInfo.setVersionDate(svnVersionInfo.getDate());
          dwgObjectVInfo.setVersionIdentifier(String.valueOf(svnVersionInfo.getRevision()));
          // The recovered revision and date are saved to the repository straight away, so they
          // stay stored even if a later step fails.
          updateVersionInformation(Collections.singletonList(dwgObjectVInfo));                    
        }

        // Check if its parent object is been added to version control
        List<DwgObject> objects = dwgObject.getParentsForExpWithParents();
        for (DwgObject parentObject:objects)
      {
        OdiVcsVersionInfo parentVersionInfo = OdiVcsUtils.getVersionInformation(parentObject);
        if(parentVersionInfo == null)
        {
          logger.debug(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString("createVersion"), dwgObject.getObjectInstanceName(), parentObject.getObjectInstanceName());
          throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString("createVersion"), dwgObject.getObjectInstanceName(), parentObject.getObjectInstanceName());
        }
        else if (parentVersionInfo.isMoveSyncRequired())
        {
          // Throw if parent object has requirement for move-sync.
          logger.error(Messages.SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED, dwgObject.getObjectInstanceName());
          throw new OdiSvnOperationException(Messages.SVN_CREATEVERSION_FAILED_PARENT_IS_MODIFIED, dwgObject.getObjectInstanceName());
        }
      }
      }

      // Read after any history fill-in above, so it is the revision the object had before this
      // commit.
      long origVersion = Long.parseLong(dwgObjectVInfo.getVersionIdentifier());
      
      // Object Processing
      if (OdiVcsUtils.containsChildFCO(dwgObject))
      {
        List<OdiVcsVersionInfo> deletedChildrenVInfo = getVersionInformationOfChildrenForDeleteSync(dwgObject);
        Object[] children = getModifiedChildren(dwgObject, dwgObjectVInfo, regenerateScen);      
        List<DwgObject> modifiedChildren = (List<DwgObject>)children[0];
        List<OdiVcsVersionInfo> mChildrenVInfo = (List<OdiVcsVersionInfo>)children[1];
        List<ActionType> mChildrenActionType = (List<ActionType>)children[2];
        List<DwgObject> nonVersionedChildrenScen = (List<DwgObject>)children[3];
        
        doSyncAll(dwgObject, dwgObjectVInfo, modifiedChildren, mChildrenVInfo, mChildrenActionType, deletedChildrenVInfo, nonVersionedChildrenScen,
                  commitMessage, includeDependencies, regenerateScen);
      }
      else
      {
        doSyncAll(dwgObject, dwgObjectVInfo, null, null, null, null, null, commitMessage, includeDependencies, regenerateScen);
      }
           
      long newVersion = Long.parseLong(dwgObjectVInfo.getVersionIdentifier());
      logger.debug("CreateVersion(" + dwgObjectVInfo.getInstanceCurrentName() + "): original-version: " + origVersion + ", new-version: " + newVersion);
      return (newVersion > origVersion);
    }
    catch (OdiSvnOperationException e)
    {
      // Rethrown unchanged to keep its message. Any other exception, including
      // SecurityAccessException, is wrapped.
      throw e;
    }
  	catch (Exception e)
    {
    	throw new OdiSvnOperationException(e);
    }
  	finally
    {
      // We don't need both working-copies anymore.
      String commitFolder = workingFolder + File.separator + "commit";
      OdiVcsUtils.deleteExportedDir(commitFolder, false);
      
      String checkoutFolder = workingFolder + File.separator + "checkout";
      OdiVcsUtils.deleteExportedDir(checkoutFolder, false);
    }
  }

  /**
   * Appends the root object last with action MODIFIED, so entry i of each list still matches.
   * Dependencies and non-versioned scenarios are handled first, then every deleted child is
   * synced, then each modified object with the root last. The result combines the modified entries
   * with the deleted entries built along the way.
   */
  private List<OdiObjectInfo> doSyncAll(DwgObject dwgObject,
                                      OdiVcsVersionInfo  dwgObjectVInfo,
                                      List<DwgObject> modifiedObjects,
                                      List<OdiVcsVersionInfo> mObjectsVInfo, 
                                      List<ActionType> mObjectsActionType,
                                      List<OdiVcsVersionInfo> deletedChildrenVInfo,
                                      List<DwgObject> nonVersionedChildrenScen, 
                                      String commitMessage, boolean includeDependencies, boolean regenerateScen) throws OdiSvnOperationException
  {
    if (modifiedObjects == null)
    {
      modifiedObjects = new ArrayList<DwgObject>();
    }
    if (mObjectsVInfo == null)
    {
      mObjectsVInfo = new ArrayList<OdiVcsVersionInfo>();
    }
    if (mObjectsActionType == null)
    {
      mObjectsActionType = new ArrayList<ActionType>();
    }

    modifiedObjects.add(dwgObject);
    mObjectsVInfo.add(dwgObjectVInfo);
    mObjectsActionType.add(ActionType.MODIFIED);
    
    List<OdiObjectInfo> delOdiObjs = null;
    
    try
    {
      OdiInstance odiInstance = getOdiInstance();
      // Dependencies are synced only when requested and something will actually change. That means
      // the root has a pending move, the root changed, there is any modified child (size above 1
      // because the root was just appended), or there is a deleted child. For example, an
      // unchanged root with no changed or deleted children turns the flag off.
      includeDependencies = includeDependencies &&
        (
         dwgObjectVInfo.isMoveSyncRequired() ||
         (OdiVcsUtils.isObjectModifiedAfterLastVersion(dwgObject, dwgObjectVInfo)) ||
         ((modifiedObjects.size() > 1) || (deletedChildrenVInfo != null && !deletedChildrenVInfo.isEmpty()))
        );
      // Runs before any deletion or commit and receives the list that already contains the root.
      syncDependenciesAndAddNonVersionedScen(modifiedObjects, nonVersionedChildrenScen, commitMessage, regenerateScen, VcsRes.getString("createVersion"), includeDependencies);

      if (deletedChildrenVInfo != null)
      {          
        delOdiObjs = new ArrayList<OdiObjectInfo>();
          
        // Process deleted children.
        for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
        {
          // Add object entry for the deleted object. 
          String currPath = vInfo.getObjCurrentPath();
          // Same name derivation as above. For example, "/a/b/T_MyObj.xml" yields "MyObj".
          int indx = currPath.indexOf('_', currPath.lastIndexOf('/'));
          OdiObjectInfo odiObjInfo =
            new OdiObjectInfo(currPath.substring(indx+1, currPath.indexOf(".xml")),
                              DwgImportObjectNames.getObjectTypeDisplayName(DwgImportObjectNames.getIObjectObjectType(vInfo.getType()),true),
                              OdiSvnUtils.getOdiObjectPath(currPath, true),
                              ActionType.DELETED);          
          delOdiObjs.add(odiObjInfo);
          // The reported entry is built before its sync. If the sync throws, the catch below fails
          // the whole operation and no list is returned.
          OdiSvnSyncUtil.sync(svnRepoInfo, vInfo, (DwgObject)null, odiInstance, commitMessage);
        }
      }
      
      int i = 0;
      for (OdiVcsVersionInfo vInfo : mObjectsVInfo)
      {
        DwgObject object = modifiedObjects.get(i);
        String exportFileName = OdiVcsUtils.getExportFileName(object);
        
        // Set isMoveSyncRequired
        String vcsPath = getCompleteRepositoryFilePathWithBranchName(object) + "/" + exportFileName;
        if (!vcsPath.equals(vInfo.getObjCurrentPath()))
        {
          vInfo.setMoveSyncRequired("1");        
          vInfo.setObjCurrentPath(vcsPath);
          vInfo.setInstanceCurrentName(OdiVcsUtils.getVcsObjectInstanceName(object.getObjectInstanceName(), "/"));
        }
        OdiSvnSyncUtil.sync(svnRepoInfo, vInfo, object, odiInstance, commitMessage);
        ++i;
      }
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }    

    try
    {
      // Modified entries come first, in the same order they were synced, and deleted entries are
      // appended after them.
      List<OdiObjectInfo> retOdiObjs = getOdiObjectInfoListSnp(modifiedObjects, mObjectsVInfo, mObjectsActionType);
      if (delOdiObjs != null)
      {
        retOdiObjs.addAll(delOdiObjs);
      }
      return retOdiObjs;
    }        
    catch (Exception e)
    {
      throw new OdiSvnOperationException(e);
    }    
  }
  
  /**
   * Returns an empty list, never null, when either list is null or empty. Otherwise each object
   * gets an entry named after its version info's current name and its action type at the same
   * index, so actionTypes must be non-null and aligned whenever objects are present.
   */
  private List<OdiObjectInfo> getOdiObjectInfoListSnp(List<DwgObject> mObjects, List<OdiVcsVersionInfo> mObjVInfo, List<ActionType> actionTypes) throws Exception
  {
    List<OdiObjectInfo> modifiedObjInfo = new ArrayList<OdiObjectInfo>();
    if (mObjVInfo != null && mObjVInfo.size() > 0 && mObjects != null && mObjects.size() > 0)
    {
      int i = 0;
      for (OdiVcsVersionInfo vInfo : mObjVInfo)
      {
        DwgObject mObject = mObjects.get(i);
        String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(mObject);
        OdiObjectInfo odiObjInfo =
          new OdiObjectInfo(vInfo.getInstanceCurrentName(),
                            objTypeDisplayName,
                            OdiSvnUtils.getOdiObjectPath(vInfo.getObjCurrentPath(), true),
                            actionTypes.get(i));
        modifiedObjInfo.add(odiObjInfo);
        i++;
      }
    }
    return modifiedObjInfo;
  }
  
  
  /**
   * Lists what a version of the object would commit, without committing. Scenario regeneration is
   * turned off here, so listing changes never regenerates anything, and the Object[] always has
   * four entries.
   */
  public List<OdiObjectInfo> getModifiedChildObjects(DwgObject dwgObject) throws OdiSvnOperationException
  {
    OdiVcsVersionInfo dwgObjectVInfo = getVersionInformation(dwgObject);       
    Object[] children = getModifiedChildren(dwgObject, dwgObjectVInfo, false);
    if (children != null && children.length == 4)
    {
      List<DwgObject> modifiedChildren = (List<DwgObject>)children[0];
      List<OdiVcsVersionInfo> mChildrenVinfo = (List<OdiVcsVersionInfo>)children[1];        
      List<ActionType> mChildrenActionType = (List<ActionType>)children[2];
      
      try
      {
        // Only the first three lists are used, so regenerated scenarios without versions never
        // appear in this list.
        List<OdiObjectInfo> odiObjectInfos = getOdiObjectInfoListSnp(modifiedChildren, mChildrenVinfo, mChildrenActionType);
        
        List<OdiVcsVersionInfo> deletedChildrenVInfo = getVersionInformationOfChildrenForDeleteSync(dwgObject);
        for (OdiVcsVersionInfo vInfo : deletedChildrenVInfo)
        {
          // Add object entry for the deleted object. 
          String currPath = vInfo.getObjCurrentPath();
          int indx = currPath.indexOf('_', currPath.lastIndexOf('/'));
          OdiObjectInfo odiObjInfo =
            new OdiObjectInfo(currPath.substring(indx+1, currPath.indexOf(".xml")),
                              DwgImportObjectNames.getObjectTypeDisplayName(DwgImportObjectNames.getIObjectObjectType(vInfo.getType()),true),
                              OdiSvnUtils.getOdiObjectPath(currPath, true),
                              ActionType.DELETED);          
          odiObjectInfos.add(odiObjInfo);
        }
        
        logger.debug("getModifiedChildObjects(): returning : " + odiObjectInfos);
      
        return odiObjectInfos;
      }
      catch (Exception e)
      {
        throw new OdiSvnOperationException(e);
      }
    }
    return null;
  }

  /**
   * Stamps every entry with the commit's date and revision, converted to a string, then saves them
   * all with the inherited single-argument overload. Any failure while saving becomes the generic
   * create-version failure.
   */
  private void updateVersionInformation(OdiSvnCommitInfo commitInfo, List<OdiVcsVersionInfo> mObjectsVInfo) throws OdiSvnOperationException
  {
    for (OdiVcsVersionInfo vcsVersionInfo : mObjectsVInfo)
    {
      vcsVersionInfo.setVersionDate(commitInfo.getDate());
      vcsVersionInfo.setVersionIdentifier("" + commitInfo.getRevision());
    }
    try
    {
      updateVersionInformation(mObjectsVInfo);
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }
       
  /**
   * Flags are stored as strings. Only "1" counts as set, while null, "0" or any other value counts
   * as unset.
   */
  private boolean isEnabled(String option)
  {
    return (option != null && option.equals("1"));
  }

  /**
   * Two SVN stages run for each entry: a move from the original to the current path when move-sync
   * is flagged, then a delete when delete-sync is flagged. Moved entries are saved with their new
   * revision and deleted entries are removed from the repository only after every adapter call has
   * succeeded. If an adapter call fails, the loop stops and neither list is written to the
   * repository.
   */
  private void doSync(List<OdiVcsVersionInfo> cObjectsVInfo, String commitMessage) throws OdiSvnOperationException
  {
    logger.debug("Internal Sync invoked during Create Version.");

    if (cObjectsVInfo == null)
    {
      logger.debug("Internal Sync *NOT* required, as list of version-info is null");
      return;
    }
    
    IOdiSvnAdapter svnAdapter = null;
    try
    {
      svnAdapter =
          (IOdiSvnAdapter) OdiVcsAdapterLocator.getInstance().getAdapter(OdiVcsAdapterType.Subversion_SvnKit.getAdapterName());
    }
    catch (OdiVcsAdapterException e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }

    List<OdiVcsVersionInfo> moved = new ArrayList<OdiVcsVersionInfo>();
    List<OdiVcsVersionInfo> deleted = new ArrayList<OdiVcsVersionInfo>();
    
    try
    {
      for (OdiVcsVersionInfo vInfo : cObjectsVInfo)
      {
        OdiSvnCommitInfo commitInfo = null;
        // --------------
        // STAGE 1: Move
        // --------------
        if (isEnabled(vInfo.getMoveSyncRequired()))
        {
          // The move commits from the original path to the current path and returns that commit's
          // revision and date.
          commitInfo = svnAdapter.move(svnRepoInfo, vInfo.getObjOriginalPath(), vInfo.getObjCurrentPath(), commitMessage);
          
          // Update "vInfo", as it will be used by stage-2, if the update below happens later, then it won't have accurate information, for stage-2.
          vInfo.setMoveSyncRequired("0");
          vInfo.setVersionIdentifier("" + commitInfo.getRevision());
          vInfo.setVersionDate(commitInfo.getDate());
          
          // It's good to make this available for processing, before reaching stage-two.
          moved.add(vInfo);
        }
        
        // --------------
        // STAGE 2: Delete
        // --------------
        if (isEnabled(vInfo.getDeleteSyncRequired()))
        {
          // The delete targets the current path, which for an entry moved in stage one is its new
          // location.
          svnAdapter.delete(svnRepoInfo, vInfo.getObjCurrentPath(), commitMessage);
          deleted.add(vInfo);
        }
      }
    }
    catch (OdiSvnAdapterException e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }  
     
    // It's good if the data is updated in repository. Let this method throw exception, if it fails.
    try
    {
      // An entry that was both moved and deleted is in both lists, so it is first updated and then
      // removed.
      updateVersionInformation(moved);
      removeVersionInformation(deleted);
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }

  /**
   * The parent is identified by its instance id plus a numeric type id looked up by object name.
   * That parse happens outside the try, so a NumberFormatException from it propagates as is.
   */
  private List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(DwgObject dwgObject) throws OdiSvnOperationException
  {
    long objInstId = dwgObject.getObjectInstanceIdentifier().getLongValue();
    String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
    long objId = Long.parseLong(objIdStr);
    
    try
    {
      return OdiVcsUtils.getVersionInformationOfChildrenForDeleteSync(objInstId, objId, getOdiInstance());
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }
  
  /**
   * For an entity, the instance id comes from its internal id as a Number, and the type id comes
   * from a mapping of the entity's class.
   */
  private List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(IOdiEntity odiEntity) throws OdiSvnOperationException
  {
    long objInstId = ((Number)odiEntity.getInternalId()).longValue();
    long objId = OdiEntityClassToIObjects.getIObjects(odiEntity.getClass());

    try
    {
      return OdiVcsUtils.getVersionInformationOfChildrenForDeleteSync(objInstId, objId, getOdiInstance());
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }

  /**
   * Re-syncs every object that has version information in the repository. Objects that can still
   * be loaded get a full sync, and the rest get a minimal sync from their version info alone.
   * Returns early, without opening connections, when there is no such collection.
   */
  public void createVersionForAllObjects(String commitMessage) throws OdiSvnOperationException
  {
    try
    {
      // Pre-Checks
      checkOdiRepositoryConfiguration();
      
      // Before executing any operation, it is necessary to set the Vcs Working Folder
       getWorkingFolderConfigured();
    }
    catch (OdiVcsOperationException e)
    {
      // Only the message handle of the pre-check failure is carried over into the new exception.
      throw new OdiSvnOperationException(e.getErrorMsgHandle());
    }

    try
    {  
      Collection<OdiVcsVersionInfo> allVersionControlledObjs = OdiVcsUtils.getVersionInformationForVersionControlledObjects(getOdiInstance());
      if (allVersionControlledObjs == null)
      {
        return;
      }
      
      DwgConnectConnection pMasterRepConn = null;
      DwgConnectConnection workCon = null;
      DwgSecurityManager pSecurityToken = null;
      
      try
      {
        pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance()); 
        workCon = OdiVcsUtils.getWorkRepositoryConnection(pMasterRepConn, getOdiInstance());
        
        // Master and work connections and the current user's security token are obtained once and
        // reused to load every object in the loop.
        pSecurityToken = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
      
    		for (OdiVcsVersionInfo vInfo : allVersionControlledObjs)
    		{
    		  // A null result means no DwgObject could be built from this version info.
    		  DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(), pSecurityToken, pMasterRepConn, workCon, vInfo);
    		  if (dwgObject != null)
    		  {
    		    OdiSvnSyncUtil.syncAll(svnRepoInfo, vInfo, dwgObject, getOdiInstance(), commitMessage);
    		  }
    		  else
    		  {
    		    // Cannot find the DwgObject, use minimal sync
    		    OdiSvnSyncUtil.sync(svnRepoInfo, vInfo, getOdiInstance(), commitMessage, false, false);
    		  }
        }
      }
      finally
      {
        // Both connections are closed even when a sync throws partway through the loop.
        OdiVcsUtils.closeConnections(pMasterRepConn, workCon);        
      }
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }

  
  /**
   * This method creates the version for a set of objects.
   * 
   * @param odiObjectInfos List of objects  
   * @param commitMessage Commit comment/message
   * 
   * @throws OdiSvnOperationException Throws exception if operation fails.
   */
  public void createVersion(List<OdiObjectInfo> odiObjectInfos, String commitMessage, boolean includeDependencies, boolean regenerateScen) throws OdiSvnOperationException  
  {
    // Deletions are synced first, directly from their version info. Every other entry must carry a
    // DwgObject, which is collected for a second pass. In that pass each container is versioned on
    // its own, while a non-container whose parent is also selected is skipped. Each createVersion
    // call removes its working copies in its own finally block.
    try
    {
      List<DwgObject> dwgObjects = new ArrayList<DwgObject>();

      // First process all delete-commands
      for (OdiObjectInfo odiObjectInfo : odiObjectInfos)
      {
        if (odiObjectInfo.getVcsVersionInfo().isDeleteSyncRequired())
        {
          OdiSvnSyncUtil.sync(svnRepoInfo, odiObjectInfo.getVcsVersionInfo(), getOdiInstance(), commitMessage, false, false);
        }
        else
        {
          DwgObject dwgObject = odiObjectInfo.getDwgObject();
          dwgObjects.add(dwgObject);
        }
      }
      
      //check to see if parent is there in the list of selection
      //If parent is selected, then don't process the child separately
      
      for (DwgObject dwgObject : dwgObjects)
      {
        if (OdiVcsUtils.containsChildFCO(dwgObject))
        {
          // Containers are always versioned, because they are the objects that collect their own
          // changed children.
          createVersion(dwgObject, commitMessage, includeDependencies, regenerateScen);
        }
        else
        {
          DwgObject parentObject = OdiVcsUtils.getParentObject(dwgObject);
          // Relies on equals between DwgObjects. When the parent is in the selection, the child is
          // left to the parent's own call.
          if (dwgObjects.contains(parentObject))
          {
            //continue and don't do anything
          }
          else
          {
            createVersion(dwgObject, commitMessage, includeDependencies, regenerateScen);
          }
        }
      }
    }
    catch (OdiSvnOperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(Messages.SVN_CREATEVERSION_FAILED_COMMON);
      throw new OdiSvnOperationException(e, Messages.SVN_CREATEVERSION_FAILED_COMMON);
    }
  }
}
