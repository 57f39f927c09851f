package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsMove;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnSyncException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Records a pending move or rename of a versioned object and its versioned children as path
 * changes in their version information; the version control side is only touched later, by
 * syncforAutoVersioning() or, for an entity rename, inside the same transaction.
 */
public class OdiSvnMove extends OdiVcsMove
{
    /**
     * Logger shared by the version control operations under the "oracle.odi.core.service.vcs"
     * category.
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Stays null when the single-argument constructor is used, in which case the entity rename
     * skips its auto-versioning sync.
     */
    private OdiSvnRepositoryInfo svnRepoInfo;
    /**
     * State of the last move or rename, held until syncforAutoVersioning() consumes and clears it,
     * so one instance should carry only one pending operation at a time.
     */
    private List<OdiVcsVersionInfo> vcsVersionInfos;
    private DwgObject objectMoved;
    private List<DwgObject> childObjects; //kept for autoversioning
    private String operation; //kept for autoversioning

    /**
     * When true, child objects are not collected or updated, and version information is written
     * through the connections of the object or of the master and work repositories instead of the
     * base class helper.
     */
    private boolean isCalledFromImport = false;

    public OdiSvnMove(OdiInstance odiInstance, OdiSvnRepositoryInfo svnRepositoryInfo)
    {
        super(odiInstance);
        this.svnRepoInfo = svnRepositoryInfo;
    }

    /**
     * Without repository info, svnRepoInfo stays null, which the entity rename checks before
     * syncing.
     */
    public OdiSvnMove(OdiInstance odiInstance)
    {
        super(odiInstance);
    }

    /**
     * This is an SVN specific move method.
     * @param dwgObject DwgObject to be moved.
     * @param dwgTargetObject Target(Parent) Dwg Object into which this object is moved.
     * @throws OdiSvnOperationException Will be thrown if the move operation fails(exception shall contain the real exception if any)
     *
     * If the target is null or the object itself, the target path is built from the object:
     * "/<repository-name>", followed by the label folder for models and model folders.
     * Otherwise the complete repository path of the target is used.
     */
    @Override
    public void move (DwgObject dwgObject, DwgObject dwgTargetObject)
    throws OdiSvnOperationException
    {
        // Any failure other than OdiSvnOperationException is logged and wrapped, so callers only
        // ever see OdiSvnOperationException.
        try
        {
            //case of moving a datastore into a model: use the model's default submodel
            if((dwgObject instanceof SnpTable) && (dwgTargetObject instanceof SnpModel))
            {
                // A datastore cannot sit directly under a model, so it goes into the model's
                // default submodel; if there is none, the model itself stays the target.
                SnpSubModel defaultSubModel = ((SnpModel)dwgTargetObject).getDefaultSubModel();
                if(defaultSubModel != null)
                {
                    dwgTargetObject = defaultSubModel;
                }
            }

            // scenarios that do not need syncing are not stored to VCS
            if(dwgObject instanceof SnpScen && !isSyncRequiredForScen(dwgObject))
            {
                // Returns without recording anything, so no version information changes for such a
                // scenario.
                return;
            }

            // Moving an object onto itself is treated like having no target at all.
            String targetPath = "";
            //rule when is has a targetParent
            if(dwgTargetObject != null && !dwgObject.equals(dwgTargetObject))
            {
                targetPath = OdiVcsUtils.getCompleteRepositoryFilePath(dwgTargetObject);
            }
            else //use the shortcut: build path from the current object
            {
                // For example, a model with label folder "L" in repository "R" gives the target
                // path "/R/L".
                targetPath = "/" + OdiVcsUtils.getRepositoryName(dwgObject);

                //models and model folders get their label folder appended
                if (dwgObject instanceof SnpModel || dwgObject instanceof SnpModFolder)
                    targetPath += "/" + OdiVcsUtils.getLabelFolder(dwgObject);
            }

            //now just call move with custom target path
            move(dwgObject, targetPath);
        }
        catch(OdiSvnOperationException ex)
        {
            throw ex; //OdiSvnOperationException
        }
        catch (Exception ex)
        {
            //throw exception
            logger.error(Messages.SVN_MOVE_OPERATION_FAILED, dwgObject.getObjectInstanceName());
            throw new OdiSvnOperationException(ex, Messages.SVN_MOVE_OPERATION_FAILED, dwgObject.getObjectInstanceName());
        }
    }

    /**
     * This is an SVN specific move method.
     *
     * The new path is built from the configured path prefix, the given target path,
     * the label folder path of the object (if any) and the export file name.
     * Versioned child objects get their new paths relative to the same prefix.
     *
     * @param dwgObject DwgObject to be moved.
     * @param targetOdiPath target path (relative!) to move the object to.
     * @throws OdiSvnOperationException Will be thrown if the move operation fails(exception shall contain the real exception if any)
     *
     */
    @Override
    public void move (DwgObject dwgObject, String targetOdiPath)
    throws OdiSvnOperationException
    {
        // Builds the new repository path from the configured prefix, the target path, the label
        // folder and the export file name, then stores it as the current path in each version
        // record.
        logger.debug("move() invoked for object: " + dwgObject.getObjectInstanceName());

        try
        {
            //check preconditions
            //whether the object itself is added to svn?
            boolean isContainer 		= OdiVcsUtils.isContainerObject(dwgObject);
            boolean isObjectVersioned 	= isObjectAddedToVcs(dwgObject);

            if ( !isObjectVersioned && !isContainer)
            {
                logger.error(Messages.SVN_MOVE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        dwgObject.getObjectInstanceName());
                throw new OdiSvnOperationException(Messages.SVN_MOVE_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        dwgObject.getObjectInstanceName());
            }

            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            //Build target relative path
            //now add contextual target path (branch name) to this
            String oldPathPrefix = OdiSvnUtils.getPathPrefix(new OdiVcsRepositoryConfiguration(dwgObject.getOdiInstance()));
            // For example, a prefix of "p/" and target "/R" give "p//R/"; the prefix is used
            // exactly as getPathPrefix returns it, with no slash cleanup.
            String newPathPrefix = oldPathPrefix + targetOdiPath + "/";

            String labelFolderPath = OdiVcsUtils.getLabelFolderPath(dwgObject);
            // An empty or null label folder adds no extra path segment, so no "//" is produced
            // there.
            String targetSvnPath = newPathPrefix +
                    ((labelFolderPath == null || labelFolderPath.equals(""))
                            ?
                                    "" :
                                        labelFolderPath + "/")
                                        + exportFileName;

            OdiVcsVersionInfo versionInfo = getVersionInformation(dwgObject);

            if (!isCalledFromImport)
            {
                // VCS AUTOVERSIONING
                childObjects = getAllChildObjectsAddedtoVCS(dwgObject);
                // If no sync is required, this returns before any version information or instance
                // state changes.
                if(!isSyncEnableRequired(dwgObject, isContainer, isObjectVersioned, 
                        childObjects, "Move"))
                {
                    return;
                }
            }

            //now set details in versioninfo
            versionInfo.setMoveSyncRequired("1");
            versionInfo.setObjCurrentPath(targetSvnPath);
            //path unchanged: no move sync needed
            if(versionInfo.getObjOriginalPath().equals(targetSvnPath))
                versionInfo.setMoveSyncRequired("0");

            vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
            vcsVersionInfos.add(versionInfo);

            if (!isCalledFromImport)
            {
                //also set these details for the childs in respective versionInfo
                for (DwgObject childObj : childObjects)
                {
                    // scenarios that do not need syncing are not stored to VCS
                    if(!(childObj instanceof SnpScen) || isSyncRequiredForScen(childObj))
                    {
                        String childName = OdiVcsUtils.getExportFileName(childObj);
                        // Child paths always include the parent's label folder followed by "/",
                        // even when that label folder is empty.
                        String targetSVNPathChild = newPathPrefix + OdiVcsUtils.getLabelFolderPath(dwgObject) + "/" +
                                OdiVcsUtils.getRepositoryFilePath(childObj, true, dwgObject) + "/" + childName;

                        OdiVcsVersionInfo childVersionInfo = getVersionInformation(childObj);
                        childVersionInfo.setMoveSyncRequired("1");
                        childVersionInfo.setObjCurrentPath(targetSVNPathChild);
                        //path unchanged: no move sync needed
                        if(childVersionInfo.getObjOriginalPath().equals(targetSVNPathChild))
                            childVersionInfo.setMoveSyncRequired("0");

                        vcsVersionInfos.add(childVersionInfo);
                    }
                }
                //now update the details in database..
                updateVersionInformation(vcsVersionInfos);
            }
            else
            {
                //Updating the db, from which the import requires this information
                OdiVcsUtils.updateVersionInformation(
                        vcsVersionInfos,
                        dwgObject.getSecurityConnection(),
                        dwgObject.getRepositoryConnection(),
                        dwgObject.getSecurityToken());
            }

            // Store as instance variable to be used during autoversioning
            objectMoved = dwgObject;
            // Saved only after the version information is written, so a failed update leaves no
            // pending auto-versioning state.
            operation = VcsRes.getString("Move");

        }
        catch(OdiSvnOperationException ex)
        {
            throw ex; //OdiSvnOperationException
        }
        catch (Exception ex)
        {
            //throw exception
            logger.error(Messages.SVN_MOVE_OPERATION_FAILED, dwgObject.getObjectInstanceName());
            throw new OdiSvnOperationException(ex, Messages.SVN_MOVE_OPERATION_FAILED, dwgObject.getObjectInstanceName());
        }
    }

    /**
     * Renames an entity by recomputing its path from the configured repository, project, branch
     * and root path; it also renames its versioned children, then writes the changes and syncs
     * within a single transaction.
     */
    @Override
    public void rename(IOdiEntity odiObject)
    throws OdiSvnOperationException
    {
        logger.debug("rename() invoked");

        try
        {
            //whether the object itself is added to svn?
            boolean isContainer = OdiVcsUtils.isContainerObject(odiObject);
            boolean isObjectVersioned = isEntityAddedToVcs(odiObject);

            if(!isObjectVersioned && !isContainer)
            {
                logger.error(Messages.SVN_RENAME_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        odiObject.getName());
                throw new OdiSvnOperationException(Messages.SVN_RENAME_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        odiObject.getName());
            }

            OdiVcsRepositoryConfiguration odiVcsRepositoryConfiguration = new OdiVcsRepositoryConfiguration(getOdiInstance());

            String newPathPrefix = OdiSvnUtils.getPathPrefix(
                    odiVcsRepositoryConfiguration.getConfiguredRepositoryName(),
                    odiVcsRepositoryConfiguration.getConfiguredProjectName(),
                    odiVcsRepositoryConfiguration.getConfiguredBranchName(),
                    false,
                    odiVcsRepositoryConfiguration.getConfiguredRootPath());
            String targetPath = newPathPrefix + getCompleteRepositoryFilePath(odiObject);
            String targetPathComplete = targetPath + "/" + OdiVcsUtils.getExportFileName(odiObject, getOdiInstance());

            OdiVcsVersionInfo odiVcsVersionInfo = getVersionInformation(odiObject);

            // Stays empty on import, so no children are processed on that path.
            List<IOdiEntity> childrens = new ArrayList<IOdiEntity>();

            if (!isCalledFromImport)
            {
                childrens = getAllChildEntitiesAddedtoVcs(odiObject);

                if(!isSynEnableRequired(odiObject, isContainer, isObjectVersioned, 
                        childrens, "Rename"))
                {
                    return;
                }
            }

            //now set details in versioninfo
            odiVcsVersionInfo.setMoveSyncRequired("1");
            odiVcsVersionInfo.setObjCurrentPath(targetPathComplete);
            // The new name is recorded even when the path does not change.
            odiVcsVersionInfo.setInstanceCurrentName(odiObject.getName());

            if(odiVcsVersionInfo.getObjOriginalPath().equals(targetPathComplete))
                odiVcsVersionInfo.setMoveSyncRequired("0");

            Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
            versionInfos.add(odiVcsVersionInfo);

            if (!isCalledFromImport)
            {
                //also set these details for the childs in respective versionInfo
                for (IOdiEntity child : childrens)
                {
                    DwgObject childObj = OdiVcsUtils.getDwgObject(child, getOdiInstance());

                    String childName = OdiVcsUtils.getExportFileName(childObj);
                    String parentPath = null;
                    try
                    {
                        // This flag changes how OdiVcsUtils computes paths while the parent
                        // path is built, and the finally block resets it even if that fails.
                        // The flag is kept per thread, so concurrent renames do not affect each
                        // other.
                        OdiVcsUtils.isCalledFromRename.set(true);
                        parentPath = newPathPrefix + getCompleteRepositoryFilePath(childObj.getParentObjForExpWithParents(childObj));
                    }
                    finally
                    {
                        OdiVcsUtils.isCalledFromRename.set(false);
                    }

                    String labelFolderPath = OdiVcsUtils.getLabelFolderPath(childObj);
                    String targetSvnPathChild = parentPath + "/" +
                            ((labelFolderPath == null || labelFolderPath.equals(""))
                                    ?
                                            "" :
                                                labelFolderPath + "/")
                                                + childName;

                    OdiVcsVersionInfo childVersionInfo = getVersionInformation(child);
                    childVersionInfo.setMoveSyncRequired("1");
                    childVersionInfo.setObjCurrentPath(targetSvnPathChild);
                    //path unchanged: no move sync needed
                    if(childVersionInfo.getObjOriginalPath().equals(targetSvnPathChild))
                        childVersionInfo.setMoveSyncRequired("0");

                    versionInfos.add(childVersionInfo);
                }
                TransactionTemplate template = new TransactionTemplate(
						getOdiInstance().getTransactionManager());
                // Assigned to final local variables so the anonymous callback can use them.
                final List<IOdiEntity> finalChildrens = childrens;
                final Collection<OdiVcsVersionInfo> vcsVersionInfos = versionInfos;
                // The version update and the auto-versioning sync run in one transaction, so a
                // sync failure rolls the database update back.
                template.execute(new ITransactionCallback()
                {
					@Override
					public Object doInTransaction(ITransactionStatus pStatus)
					{
						try
						{
                            updateVersionInformation(vcsVersionInfos);

                            if(isAutoVersioningEnabled() && svnRepoInfo != null)
                            {
                                OdiSvnUtils.syncForAutoVersioning(getOdiInstance(), svnRepoInfo, vcsVersionInfos,
                                        odiObject, finalChildrens, "Rename");
                            }
						}
						catch (Exception ex)
						{
							// Checked exceptions are wrapped as RuntimeException so the callback
							// can throw them and the template can roll back; the outer catch then
							// wraps them again as OdiSvnOperationException.
							throw new RuntimeException(ex);
						}
                    	//nothing to return to framework
                    	return null;
					}
                });
            }
            else
            {
                // The connections are opened only for the import path and are closed in the
                // finally block even when the update fails.
                DwgConnectConnection srcMasterRepCon = null;
                DwgConnectConnection wrkRepCon = null;
                try
                {
                    srcMasterRepCon = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
                    wrkRepCon = OdiVcsUtils.getWorkRepositoryConnection(srcMasterRepCon, getOdiInstance());
                    DwgSecurityManager securityManager = getOdiInstance().getSecurityManager()
                        .getCurrentAuthentication().getDwgSecurityManager();
                    OdiVcsUtils.updateVersionInformation(versionInfos, srcMasterRepCon, wrkRepCon, securityManager);
                }
                finally
                {
                    OdiVcsUtils.closeConnections(srcMasterRepCon, wrkRepCon);
                }
            }
        }
        catch(OdiSvnOperationException ex)
        {
            throw ex; //OdiSvnOperationException
        }
        catch (Exception ex)
        {
            //throw exception
            logger.error(Messages.SVN_RENAME_OPERATION_FAILED, odiObject.getName());
            throw new OdiSvnOperationException(ex, Messages.SVN_RENAME_OPERATION_FAILED, odiObject.getName());
        }
    }

    /**
     * Same as the entity rename, except that the sync is not run here; the state is kept for
     * syncforAutoVersioning().
     */
    @Override
    public void rename(DwgObject dwgObject)
    throws OdiSvnOperationException
    {
        logger.debug("rename() invoked");

        try
        {
            //whether the object itself is added to svn?
            boolean isContainer = OdiVcsUtils.isContainerObject(dwgObject);
            boolean isObjectVersioned = isObjectAddedToVcs(dwgObject);

            if(!isObjectVersioned && !isContainer)
            {
                logger.error(Messages.SVN_RENAME_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        dwgObject.getObjectInstanceName());
                throw new OdiSvnOperationException(Messages.SVN_RENAME_OPERATION_FAILED_OBJECT_NOT_ADDED_TO_SVN,
                        dwgObject.getObjectInstanceName());
            }

            OdiVcsRepositoryConfiguration odiVcsRepositoryConfiguration = new OdiVcsRepositoryConfiguration(getOdiInstance());

            String newPathPrefix = OdiSvnUtils.getPathPrefix(
                    odiVcsRepositoryConfiguration.getConfiguredRepositoryName(),
                    odiVcsRepositoryConfiguration.getConfiguredProjectName(),
                    odiVcsRepositoryConfiguration.getConfiguredBranchName(),
                    false,
                    odiVcsRepositoryConfiguration.getConfiguredRootPath());
            String targetPath = newPathPrefix + getCompleteRepositoryFilePath(dwgObject);
            String targetPathComplete = targetPath + "/" + OdiVcsUtils.getExportFileName(dwgObject);

            OdiVcsVersionInfo odiVcsVersionInfo = getVersionInformation(dwgObject);

            if (!isCalledFromImport)
            {
                childObjects = getAllChildObjectsAddedtoVCS(dwgObject);

                if(!isSyncEnableRequired(dwgObject, isContainer, isObjectVersioned, 
                        childObjects, "Rename"))
                {
                    return;
                }
            }

            //now set details in versioninfo
            odiVcsVersionInfo.setMoveSyncRequired("1");
            odiVcsVersionInfo.setObjCurrentPath(targetPathComplete);
            // The name is stored in its version control form, as returned by
            // getVcsObjectInstanceName.
            odiVcsVersionInfo.setInstanceCurrentName(OdiVcsUtils.getVcsObjectInstanceName(
                    dwgObject.getObjectInstanceName(), dwgObject.getOdiInstance()));
            if(odiVcsVersionInfo.getObjOriginalPath().equals(targetPathComplete))
                odiVcsVersionInfo.setMoveSyncRequired("0");

            vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
            vcsVersionInfos.add(odiVcsVersionInfo);

            if (!isCalledFromImport)
            {
                //also set these details for the childs in respective versionInfo
                for (DwgObject childObj : childObjects)
                {
                    String childName = OdiVcsUtils.getExportFileName(childObj);
                    String parentPath = null;
                    try
                    {
                        OdiVcsUtils.isCalledFromRename.set(true);
                        parentPath = newPathPrefix + getCompleteRepositoryFilePath(childObj.getParentObjForExpWithParents(childObj));
                    }
                    finally
                    {
                        OdiVcsUtils.isCalledFromRename.set(false);
                    }

                    String labelFolderPath = OdiVcsUtils.getLabelFolderPath(childObj);
                    String targetSVNPathChild = parentPath + "/" +
                        ((labelFolderPath == null || labelFolderPath.equals(""))
                                ?
                                        "" :
                                            labelFolderPath + "/")
                                            + childName;

                    OdiVcsVersionInfo childVersionInfo = getVersionInformation(childObj);
                    childVersionInfo.setMoveSyncRequired("1");
                    childVersionInfo.setObjCurrentPath(targetSVNPathChild);
                    //path unchanged: no move sync needed
                    if(childVersionInfo.getObjOriginalPath().equals(targetSVNPathChild))
                        childVersionInfo.setMoveSyncRequired("0");

                    vcsVersionInfos.add(childVersionInfo);
                }
                //now update the details in database..
                updateVersionInformation(vcsVersionInfos);
            }
            else
            {
                //Updating the db, from which the import requires this information
                updateVersionInformation(
                        vcsVersionInfos,
                        dwgObject.getSecurityConnection(),
                        dwgObject.getRepositoryConnection(),
                        dwgObject.getSecurityToken());
            }

            // Store as instance variable to be used during autoversioning
            objectMoved = dwgObject;
            operation = VcsRes.getString("Rename");
        }
        catch(OdiSvnOperationException ex)
        {
            throw ex; //OdiSvnOperationException
        }
        catch (Exception ex)
        {
            //throw exception
            logger.error(Messages.SVN_RENAME_OPERATION_FAILED, dwgObject.getObjectInstanceName());
            throw new OdiSvnOperationException(ex, Messages.SVN_RENAME_OPERATION_FAILED, dwgObject.getObjectInstanceName());
        }
    }

    /**
     * Pushes the last recorded move or rename to version control when auto-versioning and version
     * control are both enabled. If nothing is pending, it does nothing.
     */
    public void syncforAutoVersioning() throws OdiSvnOperationException
    {
        if(isAutoVersioningEnabled() &&  OdiVcsRepositoryConfiguration.isVcsEnabled(getOdiInstance())){
            if(objectMoved== null){
                debugLog("OdiSvnMove.syncforAutoVersioning() invoked.. But, objectMoved = null. Returning...");
                return;
            }
            try
            {
                // VCS AUTOVERSIONING
                OdiSvnUtils.syncForAutoVersioning(getOdiInstance(), svnRepoInfo, vcsVersionInfos, objectMoved,
                        childObjects, operation);
                // The pending state is cleared only after a successful sync, so after a failure
                // the same operation can be synced again.
                objectMoved = null;
                vcsVersionInfos = null;
                childObjects = null;
                operation = null;
            }
            catch (OdiSvnSyncException odiSvnSyncException)
            {
                // Sync failures are rethrown as OdiSvnOperationException, matching the exception
                // type the other operations throw.
                throw new OdiSvnOperationException(odiSvnSyncException);
            }
        }
    }

    @Override
    public boolean isCalledFromImport() 
    {
        return isCalledFromImport;
    }

    @Override
    public void setCalledFromImport(boolean isCalledFromImport) 
    {
        this.isCalledFromImport = isCalledFromImport;
    }
}
