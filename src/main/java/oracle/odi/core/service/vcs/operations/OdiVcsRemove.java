/*
 * Flags an ODI object or entity, and its versioned children, for deletion from version control by
 * updating their stored version information, then may push the delete through an auto-versioning
 * sync. Both remove overloads follow the same order: return if the repository is locked, reject a
 * non-container that was never added, read the parent's version info, collect children and ask
 * whether a sync is needed, set the delete flag and cancel any pending move, persist every record,
 * then commit when auto-versioning and VCS are enabled. The isCalledFromImport field switches both
 * overloads to a narrower path that handles only the given object. removeWorkRepositoryArtifacts
 * stands apart and deletes a work repository's folder from VCS when that folder exists.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Base class used by adapters to carry out delete operation with a version control system.
 */
public abstract class OdiVcsRemove extends OdiVcsOperation
{
    /**
     * A separate logger per instance, under the shared VCS logging category.
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Set only by the two-argument constructor and null otherwise; the entity overload skips
     * auto-versioning when it is null, while the object overload hands it to OdiVcsSync as is.
     */
    private OdiVcsRepositoryInfo vcsRepoInfo = null;

    /**
     * When true, both overloads flag only the given object, skip the child lookup and sync-enable
     * check, write version info through explicit connections and never commit; it starts false.
     */
    private boolean isCalledFromImport = false;

    /**
     * Creates the delete operation for the given VCS repository.
     * @param instance - ODI instance
     * @param repoInfo - ODI-object encapsulating ODI VCS repository information.
     */
    public OdiVcsRemove(OdiInstance instance, OdiVcsRepositoryInfo repoInfo)
    {
        super(instance);
        vcsRepoInfo = repoInfo;
    }

    /**
     * Creates the delete operation without VCS repository information.
     * @param instance - ODI instance
     */
    public OdiVcsRemove(OdiInstance instance)
    {
        super(instance);
    }

    /**
     * This API is invoked to remove the odi object from vcs.
     * @param  object - ODI object which needs to be removed from vcs.
     * @throws OdiVcsOperationException - If the requested operation cannot be
     *                                     performed.
     */
    public void remove(DwgObject object) throws OdiVcsOperationException, Exception
    {
        // This runs outside the try, so a null object fails here with an unwrapped
        // NullPointerException rather than an OdiVcsOperationException.
        logger.debug("remove() invoked for ODI object: " + object.getObjectInstanceName());
        try
        {
            /*
             * If the repository is being locked by the user then user should not be able to carry out any operations.
             */
            if(OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                // Returns quietly, raising no error and leaving every version record untouched.
                return;
            }

            boolean isContainer = OdiVcsUtils.isContainerObject(object);

            boolean isObjectVersioned = isObjectAddedToVcs(object);

            // A container gets through even when not itself versioned, so its versioned children
            // can still be flagged; a plain object that was never added is an error.
            if(!isObjectVersioned && !isContainer)
            {
                logger.error(Messages.VCS_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_VCS, object.getObjectInstanceName());
                throw new OdiVcsOperationException(Messages.VCS_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_VCS,
                                                   object.getObjectInstanceName());
            }

            List<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();

            // Read before the children so the parent is the first entry in the list written back.
            OdiVcsVersionInfo vcsInfoParent = getVersionInformation(object);

            /*
             * The object and its versioned children are all flagged for delete sync;
             * a pending move sync is reverted to the original path.
             */
            List<DwgObject> childObjects = new ArrayList<>();

            if(!isCalledFromImport)
            {
                childObjects = getAllChildObjectsAddedtoVCS(object);
                // A false answer means there is nothing to sync, so the method returns before any
                // record is changed.
                if(!isSyncEnableRequired(object, isContainer, isObjectVersioned, childObjects, "Delete"))
                {
                    return;
                }
            }

            // Flags are stored as the strings "1" and "0", not booleans.
            vcsInfoParent.setDeleteSyncRequired("1");

            // A pending move is cancelled by clearing its flag and restoring the current path, so
            // the record points at the original path; e.g. original /A/x.xml with current /B/x.xml
            // becomes current /A/x.xml, move flag "0".
            if(vcsInfoParent.isMoveSyncRequired())
            {
                vcsInfoParent.setMoveSyncRequired("0");
                vcsInfoParent.setObjCurrentPath(vcsInfoParent.getObjOriginalPath());
            }

            vcsVersionInfos.add(vcsInfoParent);

            if(!isCalledFromImport)
            {
                // Each child gets the same delete flag and move reversal as the parent.
                for (DwgObject childEntity : childObjects)
                {
                    OdiVcsVersionInfo vcsInfoChild = getVersionInformation(childEntity);
                    vcsInfoChild.setDeleteSyncRequired("1");

                    if(vcsInfoChild.isMoveSyncRequired())
                    {
                        vcsInfoChild.setMoveSyncRequired("0");
                        vcsInfoChild.setObjCurrentPath(vcsInfoChild.getObjOriginalPath());
                    }

                    vcsVersionInfos.add(vcsInfoChild);
                }

                // Parent and children are written in one call.
                updateVersionInformation(vcsVersionInfos);
            }
            else
            {
                // The import path reuses the object's own security and repository connections and
                // token, so nothing is opened or closed here.
                OdiVcsUtils.updateVersionInformation(vcsVersionInfos,
                                                     object.getSecurityConnection(),
                                                     object.getRepositoryConnection(),
                                                     object.getSecurityToken());
            }

            // Committing needs three things: not an import, auto-versioning on for this operation,
            // and VCS enabled for the instance.
            if(!isCalledFromImport && isAutoVersioningEnabled())
            {
                if (OdiVcsRepositoryConfiguration.isVcsEnabled(getOdiInstance()))
                {
                    String operation = VcsRes.getString("Delete");
                    // The commit message combines the localized "Delete" label, the object's type
                    // display name and its instance name.
                    String commitMessage =
                        getCommitMessageForAutoVersion(operation,
                                                       OdiVcsUtils.getObjectTypeDisplayName(object),
                                                       object.getObjectInstanceName());
                    OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), this.vcsRepoInfo);
                    // The raw List cast lets DwgObject children through here and IOdiEntity
                    // children in the entity overload.
                    vcsSync.syncForAutoVersioning(getOdiInstance(), vcsRepoInfo, vcsVersionInfos, object,
                                                  (List) childObjects, operation, commitMessage);
                }
            }
        }
        catch (OdiVcsOperationException e)
        {
            // Rethrown unchanged so the "not added to VCS" error and other operation errors keep
            // their own message instead of becoming a generic delete failure.
            throw e;
        }
        catch (Exception e)
        {
            logger.error(Messages.VCS_DELETE_OBJECT_FAILED, object.getObjectInstanceName());
            // Any other failure is logged and wrapped with the object name as its argument,
            // keeping the cause.
            throw new OdiVcsOperationException(e, Messages.VCS_DELETE_OBJECT_FAILED, object.getObjectInstanceName());
        }
    }

    /**
     * This API is invoked to remove the odi object from vcs.
     * @param  entity - ODI entity which needs to be removed from vcs.
     * @throws OdiVcsOperationException - If the requested operation cannot be
     *                                     performed.
     */

    public void remove(IOdiEntity entity) throws OdiVcsOperationException, Exception
    {
        // Also outside the try, so a null entity fails before the lock check.
        logger.debug("remove(IOdiEntity) invoked for ODI entity: " + entity.getName());

        try
        {
            /*
             * If the repository is being locked by the user then user should not be able to carry out any operations.
             */
            if(OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                return;
            }

            // Same container and versioned checks as the object overload, using the
            // entity-specific lookups.
            boolean isContainer = OdiVcsUtils.isContainerObject(entity);

            boolean isObjectVersioned = isEntityAddedToVcs(entity);

            if(!isObjectVersioned && !isContainer)
            {
                logger.error(Messages.VCS_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_VCS, entity.getName());
                throw new OdiVcsOperationException(Messages.VCS_DELETE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_VCS,
                                                   entity.getName());
            }

            // Held as a Collection here, since only add and the later calls use it.
            Collection<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();

            OdiVcsVersionInfo vcsInfoParent = getVersionInformation(entity);

            /*
             * The entity and its versioned children are all flagged for delete sync;
             * a pending move sync is reverted to the original path.
             */
            List<IOdiEntity> childObjects = new ArrayList<IOdiEntity>();

            if(!isCalledFromImport)
            {
                childObjects = getAllChildEntitiesAddedtoVcs(entity);
                // Note the entity variant is spelled isSynEnableRequired; the operation key is
                // again "Delete".
                if(!isSynEnableRequired(entity, isContainer, isObjectVersioned, childObjects, "Delete"))
                {
                    return;
                }
            }

            vcsInfoParent.setDeleteSyncRequired("1");

            if(vcsInfoParent.isMoveSyncRequired())
            {
                vcsInfoParent.setMoveSyncRequired("0");
                vcsInfoParent.setObjCurrentPath(vcsInfoParent.getObjOriginalPath());
            }

            vcsVersionInfos.add(vcsInfoParent);

            if(!isCalledFromImport)
            {
                for (IOdiEntity childEntity : childObjects)
                {
                    OdiVcsVersionInfo vcsInfoChild = getVersionInformation(childEntity);
                    vcsInfoChild.setDeleteSyncRequired("1");

                    if(vcsInfoChild.isMoveSyncRequired())
                    {
                        vcsInfoChild.setMoveSyncRequired("0");
                        vcsInfoChild.setObjCurrentPath(vcsInfoChild.getObjOriginalPath());
                    }

                    vcsVersionInfos.add(vcsInfoChild);
                }

                // Without import the records are written through the inherited
                // updateVersionInformation, as in the object overload.
                updateVersionInformation(vcsVersionInfos);
            }
            else
            {
                // An entity carries no connections, so master and work repository connections are
                // opened here; both start null so the finally block can reach whichever were
                // opened.
                DwgConnectConnection masterRepoConn = null;
                DwgConnectConnection workRepoConn = null;
                try
                {
                    masterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
                    // The work repository connection is obtained through the master connection, so
                    // it must be opened second.
                    workRepoConn = OdiVcsUtils.getWorkRepositoryConnection(masterRepoConn, getOdiInstance());

                    // The security token comes from the instance's current authentication rather
                    // than from the entity.
                    DwgSecurityManager pSecurityToken =
                        getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

                    OdiVcsUtils.updateVersionInformation(vcsVersionInfos, masterRepoConn, workRepoConn, pSecurityToken);
                }
                finally
                {
                    // Runs even when the update throws, so the connections opened above are
                    // released on every path.
                    OdiVcsUtils.closeConnections(masterRepoConn, workRepoConn);
                }
            }

            // Unlike the object overload, this also requires repository info, so an instance built
            // without it never auto-commits.
            if(!isCalledFromImport && isAutoVersioningEnabled() && vcsRepoInfo != null)
            {
                if (OdiVcsRepositoryConfiguration.isVcsEnabled(getOdiInstance()))
                {
                    String operation = VcsRes.getString("Delete");
                    String commitMessage =
                        getCommitMessageForAutoVersion(operation,
                                                       OdiVcsUtils.getObjectTypeDisplayName(entity),
                                                       entity.getName());
                    OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), this.vcsRepoInfo);
                    vcsSync.syncForAutoVersioning(getOdiInstance(), vcsRepoInfo, vcsVersionInfos, entity,
                                                  (List) childObjects, operation, commitMessage);
                }
            }
        }
        catch (OdiVcsOperationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            logger.error(Messages.VCS_DELETE_OBJECT_FAILED, entity.getName());
            throw new OdiVcsOperationException(e, Messages.VCS_DELETE_OBJECT_FAILED, entity.getName());
        }
    }

    /**
     * This function deletes artifacts corresponding to workModel
     * from VCS repository as specified in the input arguments
     * @param vcsRepoInfo VCS Repository configuration details
     * @param workRepoName Name of work repository
     * @throws OdiVcsOperationException
     */
    public void removeWorkRepositoryArtifacts(OdiVcsRepositoryInfo vcsRepoInfo,
                                              String workRepoName) throws OdiVcsOperationException
    {
        try
        {
            // Built from the argument, not the vcsRepoInfo field, so this works even on an
            // instance created without repository info.
            OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(),
                                                                                             vcsRepoInfo);
            String workRepPath = helperDelegate.getWorkRepositoryPath();
            // If the work repository path is absent in VCS, nothing is deleted and no error is
            // raised.
            if (helperDelegate.isExists(workRepPath))
            {
                // The commit message pairs the logged-in user name with the localized
                // work-repository delete text.
                String commitMessage = OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(getOdiInstance()),
                                                                       VcsRes.getString("deleteWorkRepoMsg"));
                logger.debug("Deleting artifacts of work repo with name:" + workRepoName + "from vcs " + "repo in path" +
                    workRepPath);
                helperDelegate.deleteFromVcs(workRepPath, commitMessage, true);
            }
        }
        catch (Exception e)
        {
            // Every failure, including the existence check, is logged and rethrown as one wrapped
            // error without the repository name.
            logger.error(Messages.VCS_DELETE_WORK_REPO_ARTIFACTS_FAILED);
            throw new OdiVcsOperationException(e, Messages.VCS_DELETE_WORK_REPO_ARTIFACTS_FAILED);
        }
    }
}
