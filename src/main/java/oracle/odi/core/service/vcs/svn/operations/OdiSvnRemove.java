package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Class for Performing Svn Delete Operation
 */
public class OdiSvnRemove extends OdiVcsOperation {

    /**
     * Logger handle for ODI VCS service
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * SVN Repository Information
     */
    private OdiSvnRepositoryInfo svnRepoInfo = null;
    
    /**
     * Flag to identify whether this operation is called from import or not. 
     */
    private boolean isCalledFromImport = false;
    
    /**
     * 
     * @param instance
     */
    @Deprecated
    public OdiSvnRemove(OdiInstance instance) {
        // This constructor leaves the SVN repository information null, so the entity variant of
        // remove never syncs, while the object variant passes null to the sync.
        super(instance);
    }

    /**
     * 
     * @param instance
     * @param repoInfo
     */
    public OdiSvnRemove(OdiInstance instance, OdiSvnRepositoryInfo repoInfo) {
        super(instance);
        svnRepoInfo = repoInfo;
    }

    /**
     * - Set the delete sync flag in the version information of the object
     * and its versioned child objects. - Reset the move flag of moved
     * artifacts. - Sync with SVN if auto-versioning is enabled.
     * 
     * @param object
     * @throws OdiSvnOperationException
     */
    public void remove(DwgObject object) throws OdiSvnOperationException {

        logger.debug("remove() invoked for object: "
                + object.getObjectInstanceName());

        try {
            boolean isContainer = OdiVcsUtils.isContainerObject(object);
            boolean isObjectVersioned = isObjectAddedToVcs(object);

            // Containers may be removed even when they are not versioned themselves, because their
            // versioned children still need delete flags.
            if (!isObjectVersioned && !isContainer) {
                // Object must be added to source control else generate error.
                logger.error(
                        Messages.SVN_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        object.getObjectInstanceName());
                throw new OdiSvnOperationException(
                        Messages.SVN_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        object.getObjectInstanceName());
            }

            List<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();

            // get the vcs version information of object passed
            OdiVcsVersionInfo vcsInfoParent = getVersionInformation(object);

            List<DwgObject> childObjects = new ArrayList<DwgObject>();

            // During import the child objects are neither collected nor flagged, and the
            // sync-enable check is skipped, so only the object's own version information is marked
            // for delete.
            if (!isCalledFromImport) {
                childObjects=getAllChildObjectsAddedtoVCS(object);
                
                // When this check returns false the method returns before any flag is written, so
                // no version information changes.
                if(!isSyncEnableRequired(object, isContainer, isObjectVersioned, childObjects, "Delete")){
                    return;
                }
            }
            
            // set isDeleteSyncRequired flag of parent object
            vcsInfoParent.setDeleteSyncRequired("1");
            
            /* 
             * if the current artifact is moved, reset the move flag and make 
             * the origin path and current path same.
             */
            if (vcsInfoParent.isMoveSyncRequired()) {
                vcsInfoParent.setMoveSyncRequired("0");
                vcsInfoParent.setObjCurrentPath(vcsInfoParent
                        .getObjOriginalPath());
            }

            // The parent is added first, so it always comes before its children in the list passed
            // to the update and the sync.
            vcsVersionInfos.add(vcsInfoParent);
            
            if(!isCalledFromImport){
                for (DwgObject childEntity : childObjects) {
                    // get the child objects and set the delete flag as yes
                    OdiVcsVersionInfo vcsInfoChild = getVersionInformation(childEntity);
                    vcsInfoChild.setDeleteSyncRequired("1");
                                
                    // if the child object was move from its original location
                    // reset the move flag
                    if (vcsInfoChild.isMoveSyncRequired()) {
                        vcsInfoChild.setMoveSyncRequired("0");
                        vcsInfoChild.setObjCurrentPath(vcsInfoChild
                                .getObjOriginalPath());
                    }
                                
                    vcsVersionInfos.add(vcsInfoChild);
                }

                // update version information table with changes to parent and
                // its child objects
                this.updateVersionInformation(vcsVersionInfos);
            }else{
                // On the import path the connections and security token are taken from the object
                // itself, and this method does not close them.
                OdiVcsUtils.updateVersionInformation(vcsVersionInfos, object.getSecurityConnection(), 
                        object.getRepositoryConnection(), object.getSecurityToken());
            }
            
            /**
             * Try to sync if auto-versioning enabled and vcs is 
             * enabled on this work repository. 
             */
            if (!isCalledFromImport 
                    && isAutoVersioningEnabled() 
                    && OdiVcsRepositoryConfiguration.isVcsEnabled(this.getOdiInstance())) {
                OdiSvnUtils.syncForAutoVersioning(this.getOdiInstance(),
                    svnRepoInfo, vcsVersionInfos, object, childObjects, 
                    "Delete");
            }

        } catch (OdiSvnOperationException odisvnEx) {
            throw odisvnEx;
        } catch (Exception e) {
            logger.error(Messages.SVN_DELETE_OPERATION_FAILED, object.getObjectInstanceName());
            throw new OdiSvnOperationException(e, Messages.SVN_DELETE_OPERATION_FAILED, 
                    object.getObjectInstanceName());
        }

    }

    /**
     * - Set the delete sync flag in the version information of the entity
     * and its versioned child entities. - Reset the move flag of moved
     * artifacts. - Sync with SVN if auto-versioning is enabled.
     * 
     * @param entity
     * @throws OdiSvnOperationException
     */
    public void remove(IOdiEntity entity) throws OdiSvnOperationException {

        logger.debug("remove() invoked for entity: "
                + entity.getName());

        try {

            boolean isContainer = OdiVcsUtils.isContainerObject(entity);
            boolean isObjectVersioned = this.isEntityAddedToVcs(entity);
            // The versioned check is run a second time here instead of reusing isObjectVersioned;
            // both calls must give the same answer for the error and the later check to agree.
            if (!isEntityAddedToVcs(entity) && !isContainer) {
                // Object must be added to source control else generate error.
                logger.error(
                       Messages.SVN_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        entity.getName());
                throw new OdiSvnOperationException(
                        Messages.SVN_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        entity.getName());
            }

            Collection<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();

            // get the vcs version information of object passed
            OdiVcsVersionInfo vcsInfoParent = getVersionInformation(entity);

            List<IOdiEntity> childObjects = new ArrayList<IOdiEntity>();
            
            if (!isCalledFromImport) {
                childObjects=getAllChildEntitiesAddedtoVcs(entity);
                
                if(!isSynEnableRequired(entity, isContainer, isObjectVersioned, childObjects, "Delete")){
                    return;
                }
            }
            
            // set isDeleteSyncRequired flag of parent object
            vcsInfoParent.setDeleteSyncRequired("1");
            
            /* 
             * if the current artifact is moved, reset the move flag and make 
             * the origin path and current path same.
             */
            if (vcsInfoParent.isMoveSyncRequired()) {
                vcsInfoParent.setMoveSyncRequired("0");
                vcsInfoParent.setObjCurrentPath(vcsInfoParent
                        .getObjOriginalPath());
            }

            vcsVersionInfos.add(vcsInfoParent);
            
            if(!isCalledFromImport){
                for (IOdiEntity odiEntity : childObjects) {
                    // get the child objects and set the delete flag as yes
                    OdiVcsVersionInfo vcsInfoChild = getVersionInformation(odiEntity);
                    vcsInfoChild.setDeleteSyncRequired("1");
                    
                    
                    // if the child object was move from its original location
                    // reset the move flag
                    if (vcsInfoChild.isMoveSyncRequired()) {
                        vcsInfoChild.setMoveSyncRequired("0");
                        vcsInfoChild.setObjCurrentPath(vcsInfoChild
                                .getObjOriginalPath());
                    }
                    
                    vcsVersionInfos.add(vcsInfoChild);
                }
                
                // update version information table with changes to parent and
                // its child objects
                this.updateVersionInformation(vcsVersionInfos);
            }else{
                
                // On the import path the entity carries no connections of its own, so master and
                // work repository connections are opened here and closed in the finally block even
                // when the update throws.
                DwgConnectConnection masterRepoConn = null;
                DwgConnectConnection workRepoConn = null;
                
                try {
                    masterRepoConn = OdiVcsUtils
                            .getMasterRepositoryConnection(this.getOdiInstance());
                    workRepoConn = OdiVcsUtils.getWorkRepositoryConnection(
                            masterRepoConn, this.getOdiInstance());
                    // The security token is taken from the current authentication of the instance,
                    // so a user must be logged in for the import path to work.
                    DwgSecurityManager pSecurityToken = this.getOdiInstance()
                            .getSecurityManager().getCurrentAuthentication()
                            .getDwgSecurityManager();
                
                    OdiVcsUtils.updateVersionInformation(vcsVersionInfos,
                            masterRepoConn, workRepoConn, pSecurityToken);
                } finally {
                    OdiVcsUtils.closeConnections(masterRepoConn,workRepoConn);
                }
            
            }
           
            /**
             * Try to sync if auto-versioning set and svn config is 
             * available.
             */
            if (!isCalledFromImport
                    && isAutoVersioningEnabled() 
                    && svnRepoInfo != null 
                    && OdiVcsRepositoryConfiguration.isVcsEnabled(this.getOdiInstance())) {
                OdiSvnUtils.syncForAutoVersioning(this.getOdiInstance(),
                        svnRepoInfo, vcsVersionInfos, entity, childObjects, 
                        "Delete");
            }

        } catch (OdiSvnOperationException odisvnEx) {
            throw odisvnEx;
        } catch (Exception e) {
            logger.error(Messages.SVN_DELETE_OPERATION_FAILED,entity.getName());
            throw new OdiSvnOperationException(e, Messages.SVN_DELETE_OPERATION_FAILED,
                    entity.getName());
        }
    }

    /**
     * @param svnRepoInfo
     * @param workRepoName
     * @throws OdiSvnOperationException
     */
    public void removeWorkRepositoryArtifacts(
            OdiSvnRepositoryInfo svnRepoInfo, String workRepoName)
            throws OdiSvnOperationException {
        try {
            // The Subversion SvnKit adapter is looked up each time this method is called, and the
            // result is cast to the SVN adapter interface.
            IOdiSvnAdapter svnAdapter = (IOdiSvnAdapter) OdiVcsAdapterLocator
                    .getInstance().getAdapter(
                            OdiVcsAdapterType.Subversion_SvnKit
                                    .getAdapterName());

            String vcsRootPath = getOdiInstance().getMasterRepository().getVcsRootPath();
            // An unset root path adds nothing, so the branch path is followed directly by "Work
            // Repository/"; a set root such as "odi" gives "<branch>/odi/Work Repository/".
            vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath+"/";
            
            String workRepPath = OdiVcsUtils.getConfiguredBranchPath(this
                    .getOdiInstance())
                    + "/"
                    + vcsRootPath 
                    + "Work Repository"
                    + "/";

            // The message variable is still null when it is concatenated below, so the text passed
            // on begins with "null" followed by the fixed suffix.
            String commitMessage = null;
            
            commitMessage = OdiVcsUtils
                    .getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(this
                            .getOdiInstance()), commitMessage + " [Deleting as part of work repo dettach or erase] ");

            
            logger.debug("Deleting artifacts of work repo with name:"
                    + workRepoName + "from svn repo in path" + workRepPath);

            // The delete runs only when the work repository folder exists as a directory in SVN;
            // when it is absent the method returns without a commit or an error.
            if (svnAdapter.isExistsAsDir(svnRepoInfo, workRepPath)){
                // The delete is committed with the message built above, and the last argument is
                // passed as true.
                svnAdapter.delete(svnRepoInfo, workRepPath, commitMessage,true);
            }
        } catch (Exception e) {
            logger.error(Messages.SVN_DELETE_WORK_REPO_ARTIFACTS_FAILED
                    );
            throw new OdiSvnOperationException(e,
                    Messages.SVN_DELETE_WORK_REPO_ARTIFACTS_FAILED);
        }

    }

    public boolean isCalledFromImport() {
        return isCalledFromImport;
    }

    /**
     * Set this before calling remove; it chooses whether children are handled and whether a sync
     * may follow.
     */
    public void setCalledFromImport(boolean isCalledFromImport) {
        this.isCalledFromImport = isCalledFromImport;
    }

}
