/*
 * Creates VCS tags for ODI repository content, either a full tag or a partial tag over a chosen
 * object list. A full tag (createTag) adds the objects that are not yet versioned: either all of
 * them, or only the unversioned dependencies of versioned objects. It then walks every root-level
 * container tree with syncObjectsRecursively and tags the branch. A partial tag (createPartialTag)
 * runs processOdiObjects over the selected objects, optionally the security objects, and always
 * the topology contexts. That adds unversioned objects, syncs changed ones and collects paired
 * source and tag-target paths, from which the partial tag is made. Both methods validate first,
 * then take the repository lock (and the shared-branch lock when configured), set
 * isCalledFromTagOperation, and undo all of this in finally.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.OdiLogger;

/**
 * Abstract, so instances come from subclasses. The VCS repository info given at construction is
 * handed to every helper delegate, OdiVcsSync and addToVcs call made in this class.
 */
public abstract class OdiVcsTag
    extends OdiVcsOperation
{
    /**
     * Shared by all instances and visible to subclasses; logs under the
     * "oracle.odi.core.service.vcs" category.
     */
    protected static OdiLogger logger =
        OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * The only instance state. It is assigned once in the constructor and read by each operation
     * to build delegates and sync helpers.
     */
    private OdiVcsRepositoryInfo vcsRepoInfo = null;

    public OdiVcsTag(final OdiInstance instance,
                     final OdiVcsRepositoryInfo vcsRepoInfo)
    {
        super(instance);
        this.vcsRepoInfo = vcsRepoInfo;
    }

    /**
     * Full tag. Every failure reaches the caller as an OdiVcsOperationException. Exceptions
     * already of that type are rethrown unchanged. Any other exception is wrapped with
     * VCS_OPERATION_FAILED and the "CreateFullTag" resource string. onlyVersionedObjects picks
     * which unversioned objects are added before tagging. regenerateScen adds scenario
     * regeneration and scenario collection. validateVcsOfflineParameters turns on the
     * offline-parameter check.
     */
    public void createTag(final String tagName,
                          String commitMessage,
                          final boolean onlyVersionedObjects,
                          final boolean regenerateScen,
                          final boolean validateVcsOfflineParameters)
        throws OdiVcsException
    {
        // A null or zero-length name is rejected before any connection, lock or delegate exists.
        // The finally block still runs, but it finds nothing to release.
        if (tagName == null || tagName.length() == 0)
        {
            logger.error(Messages.VCS_INVALID_TAG_NAME,
                         VcsRes.getString("CreateFullTag"));
            throw new OdiVcsOperationException(Messages.VCS_INVALID_TAG_NAME,
                                               VcsRes.getString("CreateFullTag"));
        }

        // Declared outside the try so finally can release whatever was acquired. A null connection
        // or delegate, or a false repositoryLocked, means that step was never reached.
        DwgConnectConnection pMasterRepoConn = null;
        DwgConnectConnection pWorkRepoConn = null;
        OdiVcsOperationHelperDelegate helperdelegate = null;
        boolean repositoryLocked = false;

        try
        {
            // Wall-clock start for the completion log. The duration there is whole seconds by
            // integer division, so 125400 ms is reported as 125.
            long fullTagStartTime = System.currentTimeMillis();
            logger.info(VcsRes.getString("FullTag.started"), tagName,
                        OdiVcsUtils.getDateTimeString(fullTagStartTime));

            checkOdiRepositoryConfiguration();

            // Created before the admin and lock checks so the offline and repository validations
            // can use it. If checkOdiRepositoryConfiguration throws first, it stays null, and
            // finally guards the branch unlock against that.
            helperdelegate =
                    new OdiVcsOperationHelperDelegate(getOdiInstance(),
                                                      vcsRepoInfo);
            // Offline parameters are checked only on request, and are reported under the
            // "CreateFullTag" operation key.
            if(validateVcsOfflineParameters)
            {
                helperdelegate.validateVcsOfflineParameters("CreateFullTag");
            }
            
            helperdelegate.validateRepository();

            // check if the user is a VCS Admin
            if (!OdiVcsUtils.isVcsAdmin(getOdiInstance()))
            {
                // The user name is looked up only to fill the error message and exception.
                final String userName =
                    getOdiInstance().getSecurityManager()
                        .getCurrentAuthentication()
                        .getUniqueUserName();
                logger.error(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
                throw new OdiVcsOperationException(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN,
                                                   userName);
            }

            // Refuses to start while another operation holds the ODI repository lock. The failure
            // is reported with the locked-for-sync message.
            if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                logger.error(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
                throw new OdiVcsOperationException(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
            }

            // Tag validation runs before any repository connection is opened and before scenarios
            // are regenerated.
            helperdelegate.validateTag(tagName);

            // The work-repository connection is obtained through the master connection, so the
            // master connection must be opened first. Both are closed together in finally.
            pMasterRepoConn =
                    OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
            pWorkRepoConn =
                    OdiVcsUtils.getWorkRepositoryConnection(pMasterRepoConn,
                                                            getOdiInstance());
            // The security token of the current authentication is used for every object lookup and
            // version-info query that follows.
            DwgSecurityManager pSecurityToken =
                getOdiInstance().getSecurityManager()
                    .getCurrentAuthentication()
                    .getDwgSecurityManager();

            // Scenario regeneration happens before the repository lock is taken and before the
            // unversioned objects are collected.
            if (regenerateScen)
            {
                processRegenerateScen(onlyVersionedObjects, pMasterRepoConn,
                                      pWorkRepoConn, pSecurityToken,
                                      vcsRepoInfo);
            }

            // repositoryLocked is set right after the lock succeeds, so finally unlocks only a
            // lock this call holds.
            OdiRepositoryLockManager.lockRepository(getOdiInstance());
            repositoryLocked = true;
            // The VCS branch itself is locked only for a shared branch. Finally asks the delegate
            // whether the branch is actually locked before unlocking it.
            if (getOdiInstance().getMasterRepository().isVcsSharedBranch())
            {
                helperdelegate.lockVcsRepositoryBranch();
            }
            // The flag is raised only after both locks are held. It stays up through the add, sync
            // and tag steps and is cleared first thing in finally.
            isCalledFromTagOperation.set(true);

            // getNonVersionedObjects
            List<DwgObject> allNonVersionControlledObjects =
                new ArrayList<DwgObject>();
            // Versioned-only mode starts from the version records of every version-controlled
            // object and resolves each to its repository object. A record whose object no longer
            // resolves (null) is skipped, so it contributes neither itself nor dependencies.
            if (onlyVersionedObjects)
            {
                List<ISnpFCO> allVersionControlledObjects =
                    new ArrayList<ISnpFCO>();
                List<OdiVcsVersionInfo> allVersionInfos =
                    (List<OdiVcsVersionInfo>)OdiVcsUtils.getVersionInformationForVersionControlledObjects(getOdiInstance());

                for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos)
                {
                    DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(),
                                                                                     pSecurityToken,
                                                                                     pMasterRepoConn,
                                                                                     pWorkRepoConn,
                                                                                     odiVcsVersionInfo);
                    if (dwgObject != null)
                    {
                        // Every resolved object is cast to ISnpFCO, because the dependency lookup
                        // below takes a list of that type.
                        ISnpFCO fco = (ISnpFCO)dwgObject;
                        allVersionControlledObjects.add(fco);
                        // With regeneration on, the scenarios of each versioned scenario generator
                        // that are not yet in VCS are queued for adding. This way the regenerated
                        // scenarios are versioned before tagging.
                        if (regenerateScen &&
                            OdiVcsUtils.isScenarioGenerator(dwgObject))
                        {
                            Collection<SnpScen> childScens =
                                ((DwgScenSource)dwgObject).getScenarios();
                            for (SnpScen childScen : childScens)
                            {
                                if (!OdiVcsUtils.isObjectAddedToVcs(childScen))
                                {
                                    allNonVersionControlledObjects.add(childScen);
                                }
                            }
                        }
                    }
                }
                // If none of the version records resolved to an object, there is nothing to tag
                // from. The method fails here, and finally releases the locks taken above.
                if (allVersionControlledObjects.isEmpty())
                {
                    logger.error(Messages.VCS_ERR_NO_OBJECT_TO_CRATE_TAG,
                                 tagName);
                    throw new OdiVcsOperationException(Messages.VCS_ERR_NO_OBJECT_TO_CRATE_TAG,
                                                       tagName);
                }
                // Get the dependent objects, that are not yet placed under VP
                // and
                // add it under current branch.
                Map<String, IOdiDependencyObject> objMap =
                    new HashMap<String, IOdiDependencyObject>();
                // DependencyUtils fills objMap with the dependencies of the versioned objects,
                // keyed by string. Only the map's values are used below, so each dependency is
                // visited once.
                DependencyUtils.getDependencies(getOdiInstance(),
                                                allVersionControlledObjects,
                                                objMap, null, false);
                // For each dependency, only a VCS FCO that is not yet added is queued. When
                // regenerating, the scenarios of a dependency that is itself a scenario generator
                // are queued as well.
                for (IOdiDependencyObject dependentObject : objMap.values())
                {
                    OdiDependencyObject object =
                        (OdiDependencyObject)dependentObject;
                    DwgObject dwgObject = object.getDwgObject();
                    boolean isVcsFcoObject =
                        OdiVcsUtils.isVcsFcoObject(dwgObject);
                    if (isVcsFcoObject && !isObjectAddedToVcs(dwgObject))
                    {
                        allNonVersionControlledObjects.add(dwgObject);
                    }
                      /*
                       * collect all child scenarios of regenerate objects
                       * in dependencies to add in a batch
                       */
                    if (regenerateScen && isVcsFcoObject &&
                        OdiVcsUtils.isScenarioGenerator(dwgObject))
                    {
                        Collection<SnpScen> childScens =
                            ((DwgScenSource)dwgObject).getScenarios();
                        for (SnpScen childScen : childScens)
                        {
                            // The contains check keeps a scenario from being queued twice when it
                            // was already queued from the versioned-object loop or from another
                            // dependency. The check is a linear scan of the list.
                            if (!allNonVersionControlledObjects.contains(childScen) &&
                                !OdiVcsUtils.isObjectAddedToVcs(childScen))
                            {
                                allNonVersionControlledObjects.add(childScen);
                            }
                        }
                    }
                }
            }
            else
            {
                // Without the versioned-only restriction, every unversioned object in the
                // repository is taken from OdiVcsUtils, with an unchecked raw-list cast.
                allNonVersionControlledObjects =
                        (List)OdiVcsUtils.getNonVersionControlledObjects(getOdiInstance());
            }

            long startTime = OdiVcsUtils.startTimer("Getting Non-Versioned objects");
            OdiVcsUtils.stopTimer("Getting Non-Versioned objects",startTime);

            // This second helper delegate, built from the same instance and repository info, is
            // the one passed to the sync passes.
            final IOdiVcsDelegate vcsDelegate =
                new OdiVcsDelegate(getOdiInstance());

            final OdiVcsOperationHelperDelegate helperDelegate =
                new OdiVcsOperationHelperDelegate(getOdiInstance(),
                                                  vcsRepoInfo);

            // When objects must be added, the sync runs in three steps around the add. First,
            // SYNC_FOR_FLAGS syncs leaf objects and any pending move or delete. Second, the batch
            // add. Third, SYNC_FOR_CHILD_FCO re-checks containers against their container XML,
            // since new children now exist. With nothing to add, a single SYNC_COMPLETE pass does
            // both kinds of work.
            if (allNonVersionControlledObjects.size() > 0)
            {
                startTime = OdiVcsUtils.startTimer("SYNC_FOR_FLAGS");
                syncRepositoryObjects(commitMessage, SyncType.SYNC_FOR_FLAGS,
                                      helperDelegate, pMasterRepoConn,
                                      pWorkRepoConn, pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_FOR_FLAGS", startTime);

                startTime = OdiVcsUtils.startTimer("Adding all Non-Versioned objects");
                logger.debug("Adding [" +
                             allNonVersionControlledObjects.size() + "]" +
                             " non versioned objects");
                // The add uses its own commit message: the user's message, a space and a resource
                // suffix, passed through getOdiCommitMessage. For example, "Release" becomes
                // "Release " plus the suffix text.
                final String commitMessageForAdd =
                    getOdiCommitMessage(commitMessage + " " +
                                        VcsRes.getString("FullTag.addingNonVersionedObjects"));
                // All queued objects are added in one addToVcs call rather than one call per
                // object.
                vcsDelegate.addToVcs(vcsRepoInfo,
                                     allNonVersionControlledObjects,
                                     commitMessageForAdd, false, false);
                OdiVcsUtils.stopTimer("Adding all Non-Versioned objects", startTime);

                startTime = OdiVcsUtils.startTimer("SYNC_FOR_CHILD_FCO");
                syncRepositoryObjects(commitMessage,
                                      SyncType.SYNC_FOR_CHILD_FCO,
                                      helperDelegate, pMasterRepoConn,
                                      pWorkRepoConn, pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_FOR_CHILD_FCO", startTime);

            }
            else
            {
                logger.debug("No objects need to be added to VCS now.. Starting sync...");
                startTime = OdiVcsUtils.startTimer("SYNC_COMPLETE");
                syncRepositoryObjects(commitMessage, SyncType.SYNC_COMPLETE,
                                      helperDelegate, pMasterRepoConn,
                                      pWorkRepoConn, pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_COMPLETE", startTime);
            }

            startTime = OdiVcsUtils.startTimer("Vcs Tag Creation");
            // The commit message is formatted only now. The sync passes above received the raw
            // user message.
            commitMessage = getOdiCommitMessage(commitMessage);

            // The tag message is built with the partial flag false, which distinguishes a full tag
            // from the partial tag message built in createPartialTag.
            String tagMessage = helperdelegate.getVcsTagCommitMessage(commitMessage, tagName, false);
            
            helperdelegate.createTag(tagName,tagMessage);
            OdiVcsUtils.stopTimer("Vcs Tag Creation", startTime);

            long fullTagEndTime = System.currentTimeMillis();
            // Logs the tag name, end time and elapsed whole seconds.
            logger.info(VcsRes.getString("FullTag.completed"), tagName,
                        OdiVcsUtils.getDateTimeString(fullTagEndTime),
                        (fullTagEndTime - fullTagStartTime) / 1000);
        }
        catch (OdiVcsOperationException vce)
        {
            // Rethrown as is, so validation failures keep their specific message keys instead of
            // being wrapped as a generic failure.
            throw vce;
        }
        catch (Exception e)
        {
            // Any other exception, including runtime ones, is logged and wrapped with the original
            // as cause.
            logger.error(Messages.VCS_OPERATION_FAILED,
                         VcsRes.getString("CreateFullTag"));
            throw new OdiVcsOperationException(e,
                                               Messages.VCS_OPERATION_FAILED,
                                               VcsRes.getString("CreateFullTag"));
        }
        finally
        {
            // Runs on every exit, including the early throws for a bad admin check, an existing
            // repository lock or a failed tag validation, which happen before this method takes
            // the lock; the repository lock is therefore released only when this method acquired
            // it.
            isCalledFromTagOperation.set(false);
            // The lock-release rule explained above also holds when the repository lock was taken
            // but a later step failed: repositoryLocked is already true, so the unlock runs.
            if (repositoryLocked)
            {
                OdiRepositoryLockManager.unlockRepository(getOdiInstance());
            }
            // The null check covers a failure in checkOdiRepositoryConfiguration, before the
            // delegate exists. The isVcsRepositoryBranchLocked check covers failures before
            // lockVcsRepositoryBranch ran.
            if (getOdiInstance().getMasterRepository().isVcsSharedBranch() &&
                helperdelegate != null &&
                helperdelegate.isVcsRepositoryBranchLocked())
            {
                helperdelegate.unlockVcsRepositoryBranch();
            }

            // Closes both connections. They are still null if the method failed before opening
            // them.
            OdiVcsUtils.closeConnections(pMasterRepoConn, pWorkRepoConn);
        }
    }

    /**
     * Selects what one recursive sync pass does. FLAGS syncs leaf children and pending move or
     * delete, but never syncs a container for content reasons. CHILD_FCO skips leaf children and
     * checks containers against their container XML. COMPLETE does both.
     */
    private enum SyncType
    {
        SYNC_FOR_FLAGS, SYNC_FOR_CHILD_FCO, SYNC_COMPLETE;
    }

    /**
     * Fetches the version records of all root-level objects and walks each tree separately. The
     * per-root return values are not used; only the side effects of syncing matter here.
     */
    private void syncRepositoryObjects(final String commitMsg,
                                       final SyncType syncType,
                                       final OdiVcsOperationHelperDelegate helperDelegate,
                                       DwgConnectConnection pMasterRepoConn,
                                       DwgConnectConnection pWorkRepoConn,
                                       DwgSecurityManager pSecurityToken)
        throws Exception
    {
        List<OdiVcsVersionInfo> allVersionInfos =
            OdiVcsUtils.getVersionInformationForRootLevelObjects(getOdiInstance(),
                                                                 pMasterRepoConn,
                                                                 pWorkRepoConn,
                                                                 pSecurityToken);
        for (OdiVcsVersionInfo verInfo : allVersionInfos)
        {
            syncObjectsRecursively(verInfo, commitMsg, syncType,
                                   pMasterRepoConn, pWorkRepoConn,
                                   pSecurityToken, helperDelegate);
        }
    }

    /**
     * Depth-first over one container. It returns true when a descendant container reported a sync,
     * when a leaf sync returned true, or when a child is missing from this container's XML. The
     * object's own refresh, move or delete state does not affect the return value; it only decides
     * whether this object itself is synced.
     */
    private boolean syncObjectsRecursively(final OdiVcsVersionInfo verInfo,
                                           final String commitMsg,
                                           final SyncType syncType,
                                           final DwgConnectConnection masterRepoCon,
                                           final DwgConnectConnection workRepoCon,
                                           final DwgSecurityManager pSecurityToken,
                                           final OdiVcsOperationHelperDelegate helperDelegate)
        throws Exception
    {
        logger.debug("syncObjectsRecursively() invoked for : " +
                     verInfo.getInstanceCurrentName());

        // A fresh OdiVcsSync is built for each container visited, from the same instance and
        // repository info.
        final OdiVcsSync vcsSync =
            new OdiVcsSync(getOdiInstance(), vcsRepoInfo);

        // Loads the version records of the direct children only, using the shared connections.
        // Deeper levels are reached by the recursion below.
        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance(),
                                                                  masterRepoCon,
                                                                  workRepoCon,
                                                                  pSecurityToken);

        boolean isSyncRequired = false;
        for (OdiVcsVersionInfo cVerInfo : children)
        {
            boolean childSynced = false;
            // A child that can hold FCOs is recursed into, so children are always synced before
            // their parent. A leaf child is synced directly, except in the CHILD_FCO pass, which
            // leaves leaves alone.
            if (OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                childSynced =
                        syncObjectsRecursively(cVerInfo, commitMsg, syncType,
                                               masterRepoCon, workRepoCon,
                                               pSecurityToken, helperDelegate);

                logger.debug("syncObjectsRecursively() : child " +
                             cVerInfo.getInstanceCurrentName() +
                             " synced? : " + childSynced);
            }
            else
            {
                if (syncType != SyncType.SYNC_FOR_CHILD_FCO )
                {
                    childSynced =
                            vcsSync.sync(cVerInfo, commitMsg, false, false,
                                         masterRepoCon, workRepoCon,
                                         pSecurityToken,
                                         VcsRes.getString("CreateFullTag"));
                }
            }
            // Each child is processed before the OR, so every child is visited even after one has
            // already required a sync.
            isSyncRequired = isSyncRequired || childSynced;
        }

        // The container XML is read only when no child has already forced a sync, and never in the
        // FLAGS pass. Its path is the configured working folder joined with the object's original
        // path. For example, folder W and original path P give W, separator, P.
        if (!isSyncRequired && syncType != SyncType.SYNC_FOR_FLAGS)
        {
            String containterXmlPath =
                helperDelegate.getWorkingFolderConfigured() +
                File.separator + verInfo.getObjOriginalPath();
            List<SnpChildFCO> childFcos =
                OdiVcsUtils.getChildrensVersionInfoFromContainerXml(containterXmlPath,
                                                                    getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());

            logger.debug("doSyncObjectsRecursively(" +
                         verInfo.getInstanceCurrentName() +
                         "): child FCOs:  " + childFcos);

            // The first child not listed among the XML's child FCOs marks the container for sync
            // and stops the scan.
            for (OdiVcsVersionInfo cVerInfo : children)
            {
                if (!vcsSync.isChildFcosContainVersionInfo(childFcos,
                                                           cVerInfo))
                {
                    isSyncRequired = true;
                    break;
                }
            }
        }

        // The repository object may be null. The path check and the refresh check below both
        // tolerate that.
        final DwgObject dwgObject =
            OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(),
                                                       pSecurityToken,
                                                       masterRepoCon,
                                                       workRepoCon, verInfo);

        // This must run before the move check at the next step, because it can set the move-sync
        // flag and the new current path on verInfo.
        modifyVcsPathIfRequired(verInfo, dwgObject, helperDelegate);

        // In the FLAGS pass the content-based flag is always false. Otherwise a sync is needed
        // when children or the XML demanded one, or when the resolved object reports a refresh is
        // required.
        final boolean syncReqFlag =
            (syncType == SyncType.SYNC_FOR_FLAGS) ? false : (isSyncRequired ||
                                                             (dwgObject !=
                                                              null && vcsSync.isRefreshRequired(verInfo,
                                                                                                dwgObject,
                                                                                                false)));

        // A pending delete or move forces a sync in every pass type, including FLAGS.
        if (syncReqFlag || verInfo.isDeleteSyncRequired() ||
            verInfo.isMoveSyncRequired())
        {
            logger.debug("doSyncObjectsRecursively() : sync required for object : " +
                         verInfo.getInstanceCurrentName());
            vcsSync.sync(verInfo, commitMsg, true, false, masterRepoCon,
                         workRepoCon, pSecurityToken,
                         VcsRes.getString("CreateFullTag"));
        }
        else
        {
            logger.debug("doSyncObjectsRecursively() : sync *NOT* required for object : " +
                         verInfo.getInstanceCurrentName());
        }
        // Returns the child and XML result only, which is what the parent level ORs into its own
        // decision.
        return isSyncRequired;
    }

    /**
     * Partial tag. The name, configuration, offline, repository and admin checks run before the
     * try. Failures there propagate without the generic wrapping, and no finally cleanup runs for
     * them. From the lock check on, the full-tag pattern applies: rethrow validation exceptions,
     * wrap the rest as VCS_OPERATION_FAILED with "CreatePartialTag", and release everything in
     * finally.
     */
    public void createPartialTag(final String tagName,
                                 final List<DwgObject> dwgObjects,
                                 final boolean includeSecurityObjects,
                                 String commitMessage,
                                 final boolean regenerateScen,
                                 final boolean validateVcsOfflineParameters)
        throws OdiVcsException
    {
        // Captured before validation, so the final duration includes the validation time.
        final long startTime = System.currentTimeMillis();
        if (tagName == null || tagName.length() == 0)
        {
            logger.error(Messages.VCS_INVALID_TAG_NAME,
                         VcsRes.getString("CreateFullTag"));
            throw new OdiVcsOperationException(Messages.VCS_INVALID_TAG_NAME,
                                               VcsRes.getString("CreateFullTag"));

        }

        logger.debug("OdiVcsTag.createPartialTag(): invoked for tag [" +
                     tagName + "], SecurityObjs:" + includeSecurityObjects +
                     ", CommitMsg:" + commitMessage);

        checkOdiRepositoryConfiguration();

        // Created outside the try, so it is never null in this method's finally.
        OdiVcsOperationHelperDelegate helperdelegate =
                new OdiVcsOperationHelperDelegate(getOdiInstance(),
                                                  vcsRepoInfo);
        if(validateVcsOfflineParameters)
        {
            helperdelegate.validateVcsOfflineParameters("CreatePartialTag");
        }
        
        helperdelegate.validateRepository();

        // check if the user is a VCS Admin
        if (!OdiVcsUtils.isVcsAdmin(getOdiInstance()))
        {
            final String userName =
                getOdiInstance().getSecurityManager().getCurrentAuthentication().getUniqueUserName();
            logger.error(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
            throw new OdiVcsOperationException(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN,
                                               tagName, userName);
        }

        DwgConnectConnection masterRepoConn = null;
        DwgConnectConnection workRepoConn = null;
        boolean repositoryLocked = false;

        try
        {
            // The lock check sits inside the try, so its exception reaches the caller through the
            // rethrow branch. Finally runs with repositoryLocked still false.
            if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                logger.error(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
                throw new OdiVcsOperationException(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
            }

            helperdelegate.validateTag(tagName);

            // Regeneration here works on the selected objects only, through the list overload of
            // processRegenerateScen. It runs before the repository lock is taken.
            if (regenerateScen)
            {
                processRegenerateScen(dwgObjects, vcsRepoInfo);
            }

            //Lock 'ODI' repository
            OdiRepositoryLockManager.lockRepository(getOdiInstance());
            repositoryLocked = true;
            if (getOdiInstance().getMasterRepository().isVcsSharedBranch())
            {
                helperdelegate.lockVcsRepositoryBranch();
            }
            isCalledFromTagOperation.set(true);

            final IOdiVcsDelegate vcsDelegate =
                new OdiVcsDelegate(getOdiInstance());

            final OdiVcsSync vcsSync =
                new OdiVcsSync(getOdiInstance(), vcsRepoInfo);

            masterRepoConn =
                    OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
            workRepoConn =
                    OdiVcsUtils.getWorkRepositoryConnection(masterRepoConn,
                                                            getOdiInstance());
            // Insertion-ordered sets fill in three passes: user objects, then security objects,
            // then topology contexts. A path produced twice is kept once. For example, an object
            // reached both as a selection and as a security object contributes one source path.
            Set<String> sourcePaths = new LinkedHashSet<String>();
            Set<String> targetPaths = new LinkedHashSet<String>();

            debugLog("createPartialTag() : Received user selected objects (including dependencies): " +
                     dwgObjects.size());
            // Every internal commit made while processing shares this prefix. For example, message
            // "Nightly" and tag "T1" give "Nightly - Creating Partial Tag [T1] : ", to which the
            // add step appends its own text.
            final String internalCommitMessage =
                commitMessage + " - Creating Partial Tag [" + tagName + "] : ";

            // The ignore flag here is includeSecurityObjects. When security objects are included,
            // users and profiles in the selection are skipped in this pass and handled by the
            // dedicated security pass below.
            processOdiObjects(dwgObjects, vcsDelegate, vcsSync,
                              helperdelegate, sourcePaths, targetPaths,
                              internalCommitMessage,
                              includeSecurityObjects, masterRepoConn,
                              workRepoConn);

            // Checked after the user objects only. If the selection yields no path, the tag fails,
            // even though the security and topology passes would have added paths.
            if (sourcePaths.size() == 0)
            {
                logger.error(Messages.VCS_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG);
                throw new OdiVcsOperationException(Messages.VCS_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG);

            }

            /* process security objects */
            if (includeSecurityObjects)
            {
                // The security pass gets its own repository manager, backed by a new master
                // connection. The inner finally disconnects it even when processing fails.
                // Security objects are processed with ignoring off, so users and profiles are
                // kept.
                final RepositoryManager repoManager =
                    getRepositoryManager(getOdiInstance());
                try
                {
                    final List<DwgObject> securityObjs =
                        repoManager.getSecurityObjectsList();
                    debugLog("createPartialTag() : Received security-objects: " +
                             securityObjs.size());

                    processOdiObjects(securityObjs, vcsDelegate, vcsSync,
                                      helperdelegate, sourcePaths,
                                      targetPaths, internalCommitMessage,
                                      false, masterRepoConn, workRepoConn);
                }
                finally
                {
                    repoManager.disconnectCreatedConnection();
                }

            }

            /* process topology related objects */
            final List<DwgObject> topologyObjs =
                getTopologyContextActionObjects(getOdiInstance());
            debugLog("createPartialTag() : Received topology-objects: " +
                     topologyObjs.size());

            processOdiObjects(topologyObjs, vcsDelegate, vcsSync,
                              helperdelegate, sourcePaths, targetPaths,
                              internalCommitMessage, false, masterRepoConn,
                              workRepoConn);

            commitMessage = getOdiCommitMessage(commitMessage);

            // The count logged is the number of distinct source paths.
            final int count = sourcePaths.size();
            debugLog("createPartialTag() : Creating partial tag with entry count: " +
                     count);

            String tagMessage = helperdelegate.getVcsTagCommitMessage(commitMessage, tagName, true);
            
            // The partial tag is built from the target paths, each being the tag prefix followed
            // by the ODI object path.
            helperdelegate.createPartialTag(targetPaths, tagName,tagMessage);

            long endTime = System.currentTimeMillis();
            debugLog("createPartialTag() : Creating partial tag [" +
                     tagName + "] DONE in seconds: " +
                     (endTime - startTime) / 1000);
        }
        catch (OdiVcsOperationException ve)
        {
            throw ve;
        }
        catch (Exception e)
        {
            logger.error(Messages.VCS_OPERATION_FAILED,
                         VcsRes.getString("CreatePartialTag"));
            throw new OdiVcsOperationException(e,
                                               Messages.VCS_OPERATION_FAILED,
                                               VcsRes.getString("CreatePartialTag"));
        }
        finally
        {
            isCalledFromTagOperation.set(false);
            if (repositoryLocked)
            {
                OdiRepositoryLockManager.unlockRepository(getOdiInstance());
            }
            // There is no null check here because the delegate was created before the try.
            if (getOdiInstance().getMasterRepository().isVcsSharedBranch() &&
                helperdelegate.isVcsRepositoryBranchLocked())
            {
                helperdelegate.unlockVcsRepositoryBranch();
            }

            OdiVcsUtils.closeConnections(masterRepoConn, workRepoConn);
        }

    }

    /**
     * Handles one list in four stages. It classifies objects as versioned or not, first syncing
     * any pending move or delete recorded at an unversioned object's path. It adds all
     * unversioned, non-deleted objects in one batch and records their paths. It syncs changed
     * versioned objects and records their paths. Finally it re-checks newly added containers
     * against their container XML. Adding must come first, because an added object's paths come
     * from the version record the add creates.
     */
    private void processOdiObjects(final List<DwgObject> dwgObjects,
                                   final IOdiVcsDelegate vcsDelegate,
                                   final OdiVcsSync vcsSync,
                                   final OdiVcsOperationHelperDelegate helperDelegate,
                                   final Set<String> sourcePaths,
                                   final Set<String> targetPaths,
                                   final String internalCommitMessage,
                                   final boolean ignoreSecObjs,
                                   final DwgConnectConnection masterRepoConn,
                                   final DwgConnectConnection workRepoConn)
        throws Exception
    {
        // A HashSet drops duplicate objects in the list, but its iteration order is not the list
        // order. versionInfos maps global id to the version record read just after adding.
        Set<DwgObject> versionedObjects = new HashSet<DwgObject>();
        Set<DwgObject> newlyAddedContainerObj = new HashSet<DwgObject>();
        List<DwgObject> nonVersionedObjects = new ArrayList<DwgObject>();
        Map<String, OdiVcsVersionInfo> versionInfos =
            new HashMap<String, OdiVcsVersionInfo>();
        DwgSecurityManager pSecurityToken =
            getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        // Prepended to each ODI object path to form that object's location under the tag.
        String tagPrefix = helperDelegate.getVcsTagPrefix();

        for (final DwgObject dwgObject : dwgObjects)
        {
            boolean objectDeleted = false;
            // Null objects, non-FCO objects and, when requested, security objects produce no paths
            // and no VCS changes.
            if (ignoreObject(dwgObject, ignoreSecObjs))
            {
                continue;
            }

            // get the version information for the object
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(dwgObject);

            // No version record means the object is not versioned. Its expected repository path is
            // still looked up, because a record may exist at that path with a pending move or
            // delete. Such a record is synced first: recursively for a container, directly for a
            // leaf.
            if (vcsVerInfo == null)
            {
                // check if the place holder object is updated/added in this
                // branch
                String path =
                    helperDelegate.getVcsRepositoryPath(dwgObject,
                                                        OdiVcsUtils.getExportFileName(dwgObject));
                boolean isMasterRepoObject =
                    OdiVcsUtils.isMasterRepoObject(dwgObject);
                OdiVcsVersionInfo versionInfo =
                    OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(path,
                                                                                       getOdiInstance(),
                                                                                       isMasterRepoObject);
                if (versionInfo != null &&
                    (versionInfo.isMoveSyncRequired() ||
                     versionInfo.isDeleteSyncRequired()))
                {
                    if (OdiVcsUtils.containsChildFCO(dwgObject))
                    {
                        doSyncParentObjectsRecursively(versionInfo,
                                                       internalCommitMessage,
                                                       vcsSync,
                                                       masterRepoConn,
                                                       workRepoConn,
                                                       pSecurityToken);
                    }
                    else
                    {
                        vcsSync.sync(versionInfo, internalCommitMessage,
                                     false, false, masterRepoConn,
                                     workRepoConn, pSecurityToken,
                                     VcsRes.getString("CreatePartialTag"));
                    }
                }
                debugLog(" -- processEntity(): Object not versioned yet... adding to the branch.");
                // A deleted object is only logged. It is neither added nor tagged, and it is not
                // remembered as a container.
                objectDeleted = OdiVcsUtils.checkObjectIsDeleted(dwgObject);
                if (!objectDeleted)
                {
                    nonVersionedObjects.add(dwgObject);
                    // Containers are remembered so their child-FCO lists can be reconciled after
                    // the batch add, once their version records exist.
                    if (OdiVcsUtils.containsChildFCO(dwgObject))
                    {
                        // add the object so that it can be synced later
                        newlyAddedContainerObj.add(dwgObject);
                    }
                }
                else
                {
                    logger.info(dwgObject.getObjectInstanceName() +
                                " is deleted so can not be added to vcs");
                }
            }
            else
            {
                versionedObjects.add(dwgObject);
            }
        }

        // add all the non versioned objects under the vcs
        vcsDelegate.addToVcs(vcsRepoInfo, nonVersionedObjects,
                             internalCommitMessage +
                             "Adding non versioned entity.", false, false);

        // add all of them to source and target paths
        for (DwgObject addedObject : nonVersionedObjects)
        {
            // The version record is read again after the add, and its current path becomes the
            // source path. Its mapped ODI path, behind the tag prefix, becomes the target path.
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(addedObject);
            String objectPath =
                helperDelegate.getOdiObjectPathFromVcsPath(vcsVerInfo.getObjCurrentPath(),
                                                           true);
            sourcePaths.add(vcsVerInfo.getObjCurrentPath());
            targetPaths.add(tagPrefix + objectPath);
            versionInfos.put(addedObject.getGlobalId(), vcsVerInfo);
        }

        for (final DwgObject dwgObject : versionedObjects)
        {
            boolean objectDeleted = false;
            // get the version information for the object
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(dwgObject);
            // A pending delete keeps the object out of the path adjustment and out of the tag
            // paths. It still reaches the sync decision below.
            objectDeleted = vcsVerInfo.isDeleteSyncRequired();
            if (!objectDeleted)
            {
                modifyVcsPathIfRequired(vcsVerInfo, dwgObject, helperDelegate);
            }
            // check if sync is required
            if (OdiVcsUtils.isSyncRequired(dwgObject, vcsVerInfo))
            {
                debugLog(" -- processEntity(): Sync required... invoking sync util.");
                if (OdiVcsUtils.containsChildFCO(dwgObject))
                {
                    doSyncParentObjectsRecursively(vcsVerInfo,
                                                   internalCommitMessage,
                                                   vcsSync, masterRepoConn,
                                                   workRepoConn,
                                                   pSecurityToken);
                }
                else
                {
                    vcsSync.sync(vcsVerInfo, internalCommitMessage, false,
                                 false, masterRepoConn, workRepoConn,
                                 pSecurityToken,
                                 VcsRes.getString("CreatePartialTag"));
                }

            }
            else
            {
                debugLog(" -- processEntity(): Object is up-to-date. No Sync required.");
            }
            // get the path from vcs and then corresponding ODI path which will
            // be the subpath under tag path
            if (!objectDeleted)
            {
                String objectPath =
                    helperDelegate.getOdiObjectPathFromVcsPath(vcsVerInfo.getObjCurrentPath(),
                                                               true);
                sourcePaths.add(vcsVerInfo.getObjCurrentPath());
                targetPaths.add(tagPrefix + objectPath);
            }
            else
            {
                logger.info(dwgObject.getObjectInstanceName() +
                            " is deleted so can not be copied to tag");
            }
        }

        // sync the objects which have been added
        for (DwgObject dwgObject : newlyAddedContainerObj)
        {
            // Prefers the record captured right after the add. It falls back to a fresh lookup
            // when the global id is not in the map.
            OdiVcsVersionInfo verInfo =
                versionInfos.get(dwgObject.getGlobalId());
            if (verInfo == null)
            {
                verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
            }
            doSyncParentObjectsRecursivelyForChildFco(verInfo, vcsSync,
                                                      helperDelegate,
                                                      internalCommitMessage,
                                                      masterRepoConn,
                                                      workRepoConn,
                                                      pSecurityToken);
        }

    }

    /**
     * Returns true, meaning skip, for a null or non-FCO object, or for a user or profile when
     * ignoreSecObjs is set. Every other object returns false and is processed.
     */
    private boolean ignoreObject(final DwgObject dwgObject,
                                 boolean ignoreSecObjs)
    {
        String objectType = OdiVcsUtils.getObjectType(dwgObject);

        if (dwgObject == null || !OdiVcsUtils.isVcsFcoObject(dwgObject))
        {
            debugLog("processEntity(): ODI Entity [" + objectType +
                     "]: Null object / Not an FCO.. will not version.");

            return true;
        }

        debugLog("processEntity(): ODI Entity [" + objectType + "]: " +
                 dwgObject.getObjectInstanceName());

        if (ignoreSecObjs)
        {
            if (isSecurityObject(dwgObject))
            {
                debugLog("processEntity(): ignoring security object...");
                return true;
            }
        }

        return false;
    }

    /**
     * Loads all topology contexts over a dedicated master connection, which serves as both
     * connection arguments. The finally closes it, with no work connection to close. The result is
     * a new list owned by the caller.
     */
    private List<DwgObject> getTopologyContextActionObjects(final OdiInstance odiInstance)
        throws Exception
    {
        debugLog("getTopologyObjects() invoked...");
        DwgConnectConnection pMasterRepConn = null;
        List<DwgObject> dwgObjects = new ArrayList<DwgObject>();
        try
        {
            pMasterRepConn =
                    OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            DwgSecurityManager pSecurityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

            // Topology Contexts
            dwgObjects.addAll(SnpContext.getObjectLst(null, pMasterRepConn,
                                                      pMasterRepConn,
                                                      pSecurityToken, null));
        }
        finally
        {
            OdiVcsUtils.closeConnections(pMasterRepConn,
                                         null);
        }

        debugLog("getTopologyObjects() returning [" + dwgObjects.size() +
                 "] ODI objects.");
        return dwgObjects;
    }

    /**
     * On success the new master connection is not closed here; it stays with the returned manager.
     * The caller releases it through disconnectCreatedConnection. Only an OdiVcsException during
     * setup closes it here before rethrowing.
     */
    private RepositoryManager getRepositoryManager(final OdiInstance odiInstance)
        throws OdiVcsException
    {
        DwgConnectConnection pMasterRepConn = null;
        try
        {
            pMasterRepConn =
                    OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            DwgSecurityManager pSecurityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

            return new RepositoryManager(pMasterRepConn, pMasterRepConn,
                                         pSecurityToken);
        }
        catch (OdiVcsException odiVcsException)
        {
            OdiVcsUtils.closeConnections(pMasterRepConn, null);
            throw odiVcsException;
        }
    }

    /**
     * Only users and profiles count as security objects for the ignore check.
     */
    private boolean isSecurityObject(final DwgObject dwgObject)
    {
        if (dwgObject instanceof SnpUser || dwgObject instanceof SnpProfile)
        {
            return true;
        }
        return false;
    }

    /**
     * Syncs a container's whole subtree without checking whether anything changed. Leaves are
     * synced as found, nested containers are handled recursively, and each container is synced
     * last with the fourth flag true. Child records come from the overload without connections,
     * unlike syncObjectsRecursively.
     */
    private void
        doSyncParentObjectsRecursively(final OdiVcsVersionInfo verInfo,
                                       final String commitMsg,
                                       final OdiVcsSync vcsSync,
                                       final DwgConnectConnection masterRepoConn,
                                       final DwgConnectConnection workRepoConn,
                                       final DwgSecurityManager pSecurityToken)
        throws Exception
    {
        logger.debug("doSyncParentObjectsRecursively() invoked for : " +
                     verInfo.getInstanceCurrentName());

        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance());

        for (OdiVcsVersionInfo cVerInfo : children)
        {
            if (OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                doSyncParentObjectsRecursively(cVerInfo, commitMsg, vcsSync,
                                               masterRepoConn,
                                               workRepoConn, pSecurityToken);
                logger.debug("doSyncParentObjectsRecursively() : child " +
                             cVerInfo.getInstanceCurrentName());
            }
            else
            {
                vcsSync.sync(cVerInfo, commitMsg, false, false,
                             masterRepoConn, workRepoConn, pSecurityToken,
                             VcsRes.getString("CreatePartialTag"));
            }
        }

        // sync the verInfo itself so that flags are set properly
        vcsSync.sync(verInfo, commitMsg, false, true, masterRepoConn,
                     workRepoConn, pSecurityToken,
                     VcsRes.getString("CreatePartialTag"));
    }

    /**
     * Checks out the container file and reads its listed child FCOs. It recurses into child
     * containers first. The container is synced only when a descendant container was synced or a
     * child is missing from the list, and that result is returned so ancestors sync in turn. For
     * example, with children A and B but only A listed, B is missing, so the container syncs and
     * returns true.
     */
    private boolean
        doSyncParentObjectsRecursivelyForChildFco(final OdiVcsVersionInfo verInfo,
                                                  final OdiVcsSync vcsSync,
                                                  final OdiVcsOperationHelperDelegate helperDelegate,
                                                  final String commitMsg,
                                                  final DwgConnectConnection masterRepoConn,
                                                  final DwgConnectConnection workRepoConn,
                                                  final DwgSecurityManager pSecurityToken)
        throws Exception
    {
        logger.debug("doSyncParentObjectsRecursivelyForChildFco() invoked for : " +
                     verInfo.getInstanceCurrentName());

        String path =
            helperDelegate.checkoutFile(verInfo.getObjCurrentPath());
        List<SnpChildFCO> childFcos =
            OdiVcsUtils.getChildrensVersionInfoFromContainerXml(path,
                                                                pSecurityToken);

        logger.debug("doSyncParentObjectsRecursivelyForChildFco(" +
                     verInfo.getInstanceCurrentName() + "): child FCOs:  " +
                     childFcos);

        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance());
        boolean isSyncRequired = false;
        for (OdiVcsVersionInfo cVerInfo : children)
        {
            boolean childSynced = false;
            if (OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                childSynced =
                        doSyncParentObjectsRecursivelyForChildFco(cVerInfo,
                                                                  vcsSync,
                                                                  helperDelegate,
                                                                  commitMsg,
                                                                  masterRepoConn,
                                                                  workRepoConn,
                                                                  pSecurityToken);
                logger.debug("doSyncParentObjectsRecursivelyForChildFco() : child " +
                             cVerInfo.getInstanceCurrentName() +
                             " synced? : " + childSynced);
            }
            // The recursion result is computed before the OR. The XML membership check runs only
            // while both earlier operands are false.
            isSyncRequired =
                    isSyncRequired || childSynced || !vcsSync.isChildFcosContainVersionInfo(childFcos,
                                                                                            cVerInfo);
        }
        logger.debug("doSyncParentObjectsRecursivelyForChildFco() : sync required? (" +
                     isSyncRequired + ") for object : " +
                     verInfo.getInstanceCurrentName());

        if (isSyncRequired)
        {
            vcsSync.sync(verInfo, commitMsg, false, true, masterRepoConn,
                         workRepoConn, pSecurityToken,
                         VcsRes.getString("CreatePartialTag"));
        }
        return isSyncRequired;
    }
    
    /*
     * This functions modifies the vcs path if it is 
     * required
     */
    private void modifyVcsPathIfRequired(final OdiVcsVersionInfo verInfo,
                       final DwgObject dwgObject,
                       final OdiVcsOperationHelperDelegate helperDelegate)
          throws Exception
    {
         // Only a group state with no parent object is checked. Its repository path is recomputed
         // from the object. If the path differs from the recorded current path, the record is
         // marked for move sync ("1") and given the new path. For example, a recorded path under
         // folder a, recomputed under folder b, becomes a pending move to b.
         boolean checkForModification = false;
         // A null object leaves verInfo unchanged. syncObjectsRecursively can pass null when a
         // record no longer resolves.
         if(dwgObject == null)
         {
             return;
         }
         if(dwgObject instanceof SnpGrpState)
         {
             if(OdiVcsUtils.getParentObject(dwgObject) == null)
             {
                 checkForModification = true;
             }
         }
        
         if(checkForModification)
         {
             String vcsPath = helperDelegate.getVcsRepositoryPath(dwgObject, 
                                                               OdiVcsUtils.getExportFileName(dwgObject));
             if(!vcsPath.equals(verInfo.getObjCurrentPath()))
             {
                 verInfo.setMoveSyncRequired("1");
                 verInfo.setObjCurrentPath(vcsPath);
             }
         }
    }

}
