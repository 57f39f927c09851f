package oracle.odi.core.service.vcs.operations;

import com.torrorix.core.SnpsNamespaceException;
import com.torrorix.dwg.CheckImportRepCoherenceCallBackForNonGui;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.impexp.OdiImportExportException;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.impexp.OdiImportException;

/**
 * Abstract class for Vcs restore operations. Provide basic functionality to restore a single object and deleted object hierarchies
 **/

public abstract class OdiVcsRestore extends OdiVcsOperation {

    private OdiVcsRepositoryInfo vcsRepoInfo = null;
    protected OdiVcsOperationHelperDelegate helperDelegate = null;
    private DwgImportReport report;
    protected static final String VCS_RESTORE_OPERATION_NAME = "Vcs_Restore";

    /**
     * Parameterized constructor for {@link  OdiVcsRestore}
     * @param instance {@link OdiInstance}
     * @param repoInfo {@link OdiVcsRepositoryInfo}
     */
    public OdiVcsRestore(OdiInstance instance, OdiVcsRepositoryInfo repoInfo) {
        super(instance);
        this.vcsRepoInfo = repoInfo;
        this.helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), this.vcsRepoInfo);
    }

    /**
     * Restore and import a deleted top level object and its children from vcs repository.
     * @param versionInfos The vcs version infos to restore
     * @throws OdiVcsException
     */
    public DwgImportReport restoreDeletedObject(final Set<OdiVersionInfo> versionInfos) throws OdiVcsException {
        validateRestoreDeleted(versionInfos, true);

        String destinationPath = helperDelegate.getRestoreLocalPath();
        OdiVcsUtils.deleteExportedDir(destinationPath, true);
        return restoreDeletedObject(versionInfos, true);
    }

    /**
     * Restore and import a deleted top level object and its children from vcs repository
     * @param deletedVersionInfos The vcs version infos to restore
     * @param isSyncDone Whether called from sync operation or not
     * @throws OdiVcsException
     */
    private DwgImportReport restoreDeletedObject(final Set<OdiVersionInfo> deletedVersionInfos, final boolean isSyncDone) throws OdiVcsException {
        // The caller's set is copied because copyToWorkingFolder adds child scenario version infos
        // to it. The caller's set stays unchanged, and LinkedHashSet keeps the given entries first
        // and in their original order.
        final Set<OdiVersionInfo> versionInfos = new LinkedHashSet<OdiVersionInfo>(deletedVersionInfos);
        String restoreDeleted = VcsRes.getString("RestoreDeleted");

        try {
            final String commitMsg = getOdiCommitMessage("Restore deleted object");
            final String vcsRepoHeadRevision = helperDelegate.getLatestRepositoryVersionId();
            final String destinationPath = helperDelegate.getRestoreCheckoutPath();
            final Collection<OdiVcsVersionInfo> vcsVersionInfos = new ArrayList<OdiVcsVersionInfo>();
            final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(getOdiInstance());
            TransactionTemplate transactionTemplate = new TransactionTemplate(getOdiInstance().getTransactionManager(), new DefaultTransactionDefinition());
            transactionTemplate.execute(new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {

                        @Override
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                            char[] pVcsKey = null;
                            try {
                                String operationKey = OdiVcsOperation.getOperationKey(getOdiInstance(), VCS_RESTORE_OPERATION_NAME);

                                // Delete destination path before exporting file from vcs
                                OdiVcsUtils.deleteDirectory(destinationPath, false);
                                // Copy file from vcs repository to working path
                                copyToWorkingFolder(versionInfos, destinationPath, isSyncDone);

                                // This runs after copyToWorkingFolder, so any child scenarios it
                                // added count toward the size. One version info is passed only
                                // when exactly one object is restored; otherwise null is passed,
                                // and each imported object's version is looked up on its own.
                                OdiVersionInfo versionInfo = (versionInfos.size() == 1) ? versionInfos.iterator().next() : null;
                                // Import from working folder to odi repository
                                pVcsKey = importFromVcsFolderAndUpdateOdi(destinationPath, pVcsKey, vcsVersionInfos, versionInfo, isSyncDone);
                                if (isSyncDone) {
                                    // Restore deleted object in vcs if its parent is deleted
                                    restoreDeletedInVcs(versionInfos, destinationPath, isSyncDone, commitMsg, operationKey, vcsVersionInfos, pMasterRepository,
                                            pWorkRepository, pSecurityToken);

                                    // Post processing activities, to be implemented by the sub classes
                                    restoreDeletedPostProcessing();
                                }
                                return operationKey;
                            } catch (Exception e) {
                                try {
                                    // On any failure the local working copy is reset to the head
                                    // revision read before the transaction started. This keeps the
                                    // local VCS state matching the remote repository while the ODI
                                    // transaction rolls back.
                                    helperDelegate.reset(vcsRepoHeadRevision);
                                } catch (OdiVcsOperationException e1) {
                                    throw new RuntimeException(e1);
                                }
                                // A name conflict anywhere in the cause chain becomes a dedicated
                                // object name conflict error. Any other exception is passed
                                // through unchanged.
                                Exception exception = getExceptionCause(e);
                                // Checked exceptions cannot leave the callback directly. They are
                                // wrapped here and unwrapped again by the outer catch, which
                                // rethrows an OdiVcsException cause as is.
                                throw new RuntimeException(exception);
                            } finally {
                                // This finally block runs on success and on failure. The checkout
                                // folder is always removed, and the decrypted key characters are
                                // always wiped.
                                OdiVcsUtils.deleteExportedDir(destinationPath, false);
                                DwgObject.snpsCleanPasswordCharArray(pVcsKey);
                            }
                        }
                    });
                    return null;
                }
            });
            // This runs in its own transaction after the import transaction has committed. It uses
            // the report field that importFromVcsFolderAndUpdateOdi set inside the callback.
            updateVersionInfoAndIndChange(vcsVersionInfos, report.getImportedVcsFcoObjectList(), isSyncDone);
            return report;
        } catch (RuntimeException e) {
            // Only an OdiVcsException cause keeps its own type. Every other runtime failure is
            // logged and wrapped as a generic restore-deleted failure.
            Throwable cause = e.getCause();
            if (cause instanceof OdiVcsException) {
                throw (OdiVcsException) cause;
            }
            logger.error(Messages.VCS_OPERATION_FAILED, restoreDeleted);
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, restoreDeleted);
        } catch (OdiVcsException e) {
            throw e;
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, restoreDeleted);
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, restoreDeleted);
        }
    }

    /**
     * Return restore deleted operation commit message, to be implemented by subclass if any changes required
     * @param commitMessage restore/sync commit message
     * @param versionInfo {@link OdiVersionInfo}
     * @return commit message
     */
    protected String getRestoreDeletedCommitMsg(String commitMessage, OdiVersionInfo versionInfo) {
        return commitMessage;
    }

    /**
     * Additional processing after restore of deleted objects, to be implemented by subclass
     * @throws OdiVcsException
     */
    protected void restoreDeletedPostProcessing() throws OdiVcsException {

    }

    /**
     * Get version information with path for given dwg objects
     * @param dwgObjects List of {@link DwgObject}s to check
     * @return version information with path as {@link Collection} of {@link OdiVcsVersionInfo}s
     * @throws Exception
     */
    public Collection<OdiVcsVersionInfo> getVcsVersionInfoByPath(List<DwgObject> dwgObjects) throws Exception {
        Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
        for (DwgObject dwgObject : dwgObjects) {
            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            String completePath = helperDelegate.getVcsRepositoryPath(dwgObject, exportFileName);
            boolean isMasterRepoObject = OdiVcsUtils.isMasterRepoObject(dwgObject);
            OdiVcsVersionInfo odiVcsVersionInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(completePath, getOdiInstance(), isMasterRepoObject);
            if (odiVcsVersionInfo != null) {
                versionInfos.add(odiVcsVersionInfo);
            }
        }
        return versionInfos;
    }

    /**
     * Update version information with LAST_REST_DATE for the imported objects and reset IndChange flags
     * @param versionInfos {@link OdiVcsVersionInfo}
     * @param importedObjects {@link List} of imported {@link DwgObject}s
     * @param isSyncDone Whether called from sync operation or not
     * @throws Exception
     */
    private void updateVersionInfoAndIndChange(final Collection<OdiVcsVersionInfo> versionInfos, final List<DwgObject> importedObjects, final boolean isSyncDone) throws Exception {
        TransactionTemplate template1 = new TransactionTemplate(getOdiInstance().getTransactionManager());
        template1.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    if (isSyncDone) {
                        updateVersionInformation(versionInfos);
                    }
                    OdiVcsUtils.updateIndChangeToNull(importedObjects, getOdiInstance());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            }

        });
    }

    /**
     * Import to Odi repository from the working folder using LCM and update version information, should be called within transaction
     * @param destinationPath The working folder path to import from
     * @param pVcsKey Holder for the decrypted vcs key
     * @param versionInfos Imported version information to be updated with LAST_REST_DATE
     * @param deletedVersionInfo Version information of the restored object when a single object is restored, otherwise null
     * @param isSyncDone Whether called from sync operation or not
     * @return Vcs key
     * @throws GeneralSecurityException
     * @throws OdiImportException
     * @throws IOException
     * @throws OdiImportExportException
     * @throws Exception
     */
    private char[] importFromVcsFolderAndUpdateOdi(String destinationPath, char[] pVcsKey, Collection<OdiVcsVersionInfo> versionInfos, final OdiVersionInfo deletedVersionInfo, final boolean isSyncDone) throws GeneralSecurityException,
            OdiImportException, IOException, OdiImportExportException, Exception {
        List<DwgObject> importedObjects = new ArrayList<DwgObject>();
        char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
        // With no stored VCS key, the import skips cipher data. The same happens below if the key
        // does not match the exported files, so a wrong key lowers the import to one without
        // cipher data instead of failing it.
        boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;
        if (pVcsKeyEncrypted != null) {
            pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
        }
        if (!pImportWithoutCipherData) {
            boolean isValid = CipherTextMigrationUtility.isExportKeyValidForFile(destinationPath, pVcsKey);
            if (!isValid) {
                pImportWithoutCipherData = true;
            }
        }
        // This replaces the report field. Later steps of this operation, and the public return
        // value, read from this field.
        report = LCMImportExportService.importOdiObjectsFromVCSFolder(getOdiInstance(), destinationPath, null, null, null, true, true);

        importedObjects.addAll(report.getImportedVcsFcoObjectList());
        if (!isSyncDone) {
            Collection<OdiVcsVersionInfo> odiVcsVersionInfo = getVcsVersionInfoByPath(report.getImportedVcsFcoObjectList());
            // When not called from sync, existing version records for the imported paths are
            // removed first. New records are then added for every imported object.
            removeVersionInformation(odiVcsVersionInfo);
        }
        // When more than one object was imported, the parent's version info is not applied to all
        // of them. Null is passed so each object gets the latest version of its own path.
        addImportedObjectVersionInfo(importedObjects, (importedObjects.size() > 1) ? null : deletedVersionInfo, versionInfos, !isSyncDone);
        return pVcsKey;
    }

    /**
     * Create, add and update version information with last restored date
     * @param importedObjects List of imported {@link DwgObject}s
     * @param versionInfo Parent version information
     * @param versionInfos Imported information to be updated with LAST_REST_DATE
     * @param userVersionInfo Whether to use given version information or not
     * @throws Exception
     */
    private void addImportedObjectVersionInfo(List<DwgObject> importedObjects, final OdiVersionInfo versionInfo, Collection<OdiVcsVersionInfo> versionInfos, boolean userVersionInfo) throws Exception {
        for (DwgObject dwgObject : importedObjects) {
            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            String completePath = helperDelegate.getVcsRepositoryPath(dwgObject, exportFileName);
            // When userVersionInfo is false, as in sync, the placeholder identifier and the
            // no-value date are stored. Only the last restored date is then set.
            String versionIdentifier = "NO_VERSION";
            Date versionDate = OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE;

            if (userVersionInfo) {
                if (versionInfo == null) {
                    // For child scenario
                    OdiVersionInfo versionInfoLatest = helperDelegate.getLatestVersionInfo(completePath);
                    versionIdentifier = helperDelegate.getVersionIdentifierAsString(versionInfoLatest);
                    versionDate = versionInfoLatest.getDate();
                } else {
                    versionIdentifier = helperDelegate.getVersionIdentifierAsString(versionInfo);
                    versionDate = versionInfo.getDate();
                }
            }
            OdiVcsVersionInfo odiVcsVersionInfo = createOdiVcsVersionInfo(completePath, dwgObject, versionIdentifier, versionDate);
            Date curDate = new Date(System.currentTimeMillis());
            // Setting the restore time lets isImportRequired later tell whether the object changed
            // after this restore.
            odiVcsVersionInfo.setLastRestoredDate(curDate);
            versionInfos.add(odiVcsVersionInfo);
        }
        addVersionInformation(versionInfos);
    }

    /**
     * Map a name conflict in the cause chain to a vcs operation exception
     * @param e The exception to inspect
     * @return The mapped exception, or the given exception if no name conflict is found
     */
    private Exception getExceptionCause(Exception e) {
        Throwable cause = e.getCause();
        boolean nameConflict = false;
        // The walk starts at the cause, so the given exception itself is never tested. It stops at
        // the first SnpsNamespaceException found.
        while (cause != null) {
            if (cause instanceof SnpsNamespaceException) {
                nameConflict = true;
                break;
            }
            cause = cause.getCause();
        }

        if (nameConflict) {
            // The cast is valid only because the loop broke while cause still referenced the
            // namespace exception.
            SnpsNamespaceException snpsNamespaceException = (SnpsNamespaceException) cause;
            e = new OdiVcsOperationException(Messages.VCS_ERR_OBJECT_NAME_CONFLICT, VcsRes.getString("RestoreDeleted"), snpsNamespaceException.getConflictingObject()
                    .getObjectInstanceName(), snpsNamespaceException.getMessage());
        }
        return e;
    }

    /**
     * Return the container file path from given complete repository path
     * @param completeRepoPath complete repository path of the given file
     * @return container repository path string
     */
    protected String getContainerPath(String completeRepoPath) {
        String vcsSeparator = OdiVcsUtils.getVcsPathSeperator(getOdiInstance());
        // If the separator is absent, lastIndex is -1 and substring throws. For example, with "/"
        // as the separator, "proj/folder/ODI.xml" gives "proj/folder".
        int lastIndex = completeRepoPath.lastIndexOf(vcsSeparator);
        // First we compute the repository path to the folder container that contains the ODI.xml file
        return completeRepoPath.substring(0, lastIndex);
    }

    /**
     * Check the restore permission for each object and, when called from sync, that it is not already present in vcs
     * @param versionInfos The vcs version infos to restore
     * @param isSyncDone Whether called from sync operation or not
     * @throws OdiVcsException
     */
    private void validateRestoreDeleted(final Set<OdiVersionInfo> versionInfos, final boolean isSyncDone) throws OdiVcsException {
        checkOdiRepositoryConfiguration();
        helperDelegate.validateRepository();
        String restoreDeleted = VcsRes.getString("RestoreDeleted");
        try {
            for (OdiVersionInfo versionInfo : versionInfos) {
                if (!(OdiVcsUtils.checkPermission(versionInfo, "restoreFromVcs", getOdiInstance()))) {
                    logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, restoreDeleted, versionInfo.getName(), "restoreFromVcs");
                    throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, restoreDeleted, versionInfo.getName(),
                            "restoreFromVcs");

                }
                String path = versionInfo.getPath();
                // The already-present check applies only on the sync path. A restore called from
                // restore() with isSyncDone false may target a path that still exists.
                if (isSyncDone && helperDelegate.isExists(path)) {
                    String instanceName = OdiVcsUtils.getObjectInstanceName(path);
                    logger.error(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS, restoreDeleted, instanceName);
                    throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_OBJECT_ALREADY_ADDED_TO_VCS, restoreDeleted, instanceName);
                }
            }
        } catch (OdiVcsException e) {
            throw e;
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, restoreDeleted);
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, restoreDeleted);
        }

    }

    /**
     * Restore and import the required version of the given objects from versioned repository. If dwgObject is null it will
     * restore the deleted object from vcs repository
     * @param dwgObject {@link DwgObject} to restore
     * @param versionInfo {@link OdiVersionInfo} of the given object
     * @param mergeEnabled Whether to enabled merge during import or not
     * @return {@link DwgImportReport}
     * @throws OdiVcsException
     */
    public DwgImportReport restore(DwgObject dwgObject, OdiVersionInfo versionInfo, boolean mergeEnabled) throws OdiVcsException {
        // The local restore folder is cleared before any work, so leftover files from an earlier
        // run are not imported.
        String destinationPath = helperDelegate.getRestoreLocalPath();
        checkOdiRepositoryConfiguration();
        helperDelegate.validateRepository();
        OdiVcsUtils.deleteExportedDir(destinationPath, true);
        // A null object means the object no longer exists in ODI, so the deleted-object path is
        // taken without the sync-only existence check.
        if (dwgObject == null) {
            validateRestoreDeleted(Collections.singleton(versionInfo), false);
            restoreDeletedObject(Collections.singleton(versionInfo), false);
        } else {
            OdiVcsVersionInfo vInfo = getVersionInformation(dwgObject);
            restore(dwgObject, versionInfo, vInfo, mergeEnabled, destinationPath);
        }
        // This returns the report field, which is whatever the last import in this instance
        // stored.
        return report;
    }

    /**
     * Restore and import the required version of the given object from versioned repository, this method assumes that the
     * given dwgObject is not null
     * @param dwgObject {@link DwgObject} to restore
     * @param versionInfo {@link OdiVersionInfo} of the given object
     * @param vInfo {@link OdiVcsVersionInfo}
     * @param mergeEnabled Whether to enabled merge during import or not
     * @param restoreDestFilePath Restore destination working folder to export a specific version object
     * @return {@link DwgImportReport}
     * @throws OdiVcsException
     */
    private DwgImportReport restore(DwgObject dwgObject, OdiVersionInfo versionInfo, OdiVcsVersionInfo vInfo, boolean mergeEnabled, String restoreDestFilePath)
            throws OdiVcsException {
        Collection<DwgImportReport> dwgImportReports = new ArrayList<DwgImportReport>();

        logger.debug("OdiVcsRestore.restore(DwgObject, " + helperDelegate.getVersionIdentifierAsString(versionInfo) + ", merge:" + mergeEnabled + ") invoked...");
        // Permission is checked first. The object must also have version information, because the
        // calls that follow dereference vInfo.
        validateVcsRestoreObject(dwgObject, vInfo);

        OdiVersionInfo vcsVersionInfo = helperDelegate.getLatestVersionInfo(vInfo);
        OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), vcsRepoInfo);
        // A pending move or rename is synced before the comparison, so the stored path and version
        // reflect the current VCS state.
        vcsSync.updateVersionInfoIfRequired(vInfo, VcsRes.getString("Restore"));

        // The latest VCS revision is captured before any file is fetched. IndChange is reset only
        // when the restored version equals this head.
        OdiVersionInfo headRevision = vcsVersionInfo;

        // When the object already matches the requested version and was not edited since, nothing
        // is fetched or imported, and null is returned.
        if (!isImportRequired(helperDelegate, dwgObject, vInfo, versionInfo)) {
            logger.debug("Import is not required... returning.");
            return null;
        }
        String destFilePath = null;
        try {
            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            String objSrcPath = helperDelegate.getVcsRepositoryPath(dwgObject, exportFileName);
            String path = versionInfo.getPath();
            getFileFromVcs(vInfo, restoreDestFilePath, versionInfo);
            // This is the disk location of the fetched file inside the working folder. It is
            // deleted in the finally block whatever the outcome.
            destFilePath = restoreDestFilePath + helperDelegate.getOdiObjectPathFromVcsPath(path, false);

            if (OdiVcsUtils.containsChildFCO(dwgObject)) {
                List<SnpChildFCO> childrens = OdiVcsUtils.getChildrensVersionInfoFromContainerXml(destFilePath, dwgObject.getSecurityToken());
                for (SnpChildFCO snpChildFCO : childrens) {
                    // The child type name is qualified with this package to build the class name
                    // used in the lookup by global id.
                    String fullClassName = "com.torrorix.dwg.dbobj." + snpChildFCO.getType();
                    DwgObject childObject = SmartImportUtil.getInstance().queryDwgObjectByGlobalId(fullClassName, snpChildFCO.getGlobalId(), null, dwgObject.getRepositoryConnection(), dwgObject.getSecurityConnection(), dwgObject.getSecurityToken());
                    // A child missing from ODI is restored as a deleted object. An existing child
                    // is restored recursively, but only when the container file records a version
                    // for it.
                    if (childObject == null) {
                        DwgImportReport restorReport = restoreDeletedChild(snpChildFCO, dwgObject);
                        if (restorReport != null)
                            dwgImportReports.add(restorReport);
                    } else {
                        if (snpChildFCO.getVersion() != null) {
                            OdiVcsVersionInfo childVersionInfo = OdiVcsUtils.getVersionInformation(childObject);
                            OdiVersionInfo childVcsVersionInfo = helperDelegate.getVersionInfo(childVersionInfo.getObjOriginalPath(), snpChildFCO.getVersion());
                            // The recursion shares the same working folder. Each child deletes
                            // only its own exported file in its finally block.
                            DwgImportReport restorReport = restore(childObject, childVcsVersionInfo, childVersionInfo, mergeEnabled, restoreDestFilePath);
                            if (restorReport != null)
                                dwgImportReports.add(restorReport);
                        }
                    }
                }
            }

            // The parent is imported after all of its children.
            importArtifactAndUpdateVcsVersion(dwgObject, destFilePath, path, objSrcPath, vInfo, headRevision, versionInfo);
            logger.debug("Temporary disk file [" + destFilePath + "]");
            // The children's reports are merged into the report set by the parent import.
            prepareFinalReport(dwgImportReports);
        } catch (OdiVcsException e) {
            throw e;
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
        } finally {
            if (destFilePath != null) {
                OdiVcsUtils.deleteExportedFile(destFilePath);
            }
        }
        return report;
    }

    /**
     * This method retrieves the specific version of the object to be restored by passing in the version information
     * about the object, its destination path and its Version Identifier.
     * @param vInfo {@link OdiVcsVersionInfo}
     * @param destinationPath The export destination file path
     * @param versionInfo {@link OdiVersionInfo}
     * @throws OdiVcsException
     */
    private void getFileFromVcs(OdiVcsVersionInfo vInfo, String destinationPath, OdiVersionInfo versionInfo) throws OdiVcsException {
        if (vInfo.isMoveSyncRequired()) {
            // Fetching a specific version settles a pending move, so the flag is cleared before
            // the restore.
            vInfo.setMoveSyncRequired("0");
        }
        helperDelegate.restore(versionInfo, destinationPath);
        // The in-memory version record takes the fetched identifier and date. It is persisted
        // later in importArtifactAndUpdateVcsVersion.
        vInfo.setVersionIdentifier("" + helperDelegate.getVersionIdentifierAsString(versionInfo));
        vInfo.setVersionDate(versionInfo.getDate());
    }

    /**
     * Restore a deleted child object with target folder and import from the vcs repository using {@link OdiVcsRestore#restoreDeletedObject(Set, boolean)}
     * @param snpChildFCO Information of the child need to be restored
     * @param parentDwgObject Child DwgObject reference for parent level
     * @return {@link DwgImportReport}
     * @throws Exception
     */
    private DwgImportReport restoreDeletedChild(SnpChildFCO snpChildFCO, DwgObject parentDwgObject) throws Exception {
        String vcsSeperator = OdiVcsUtils.getVcsPathSeperator(getOdiInstance());
        String path = helperDelegate.getVcsRepositoryPath(parentDwgObject,  null) + vcsSeperator + snpChildFCO.getPath();
        boolean isMasterRepoObject = OdiVcsUtils.isMasterRepoObject(parentDwgObject);
        OdiVcsVersionInfo vcsVersionInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(path, getOdiInstance(), isMasterRepoObject);
        // The child is restored from its own version when the delete was not synced, or when the
        // path still exists in VCS. Otherwise a subclass supplies the version info and sync mode
        // is used.
        boolean isDeleteNotSyncUp = OdiVcsUtils.isDeleteNotSyncUp(vcsVersionInfo) || helperDelegate.isExists(path);
        if (isDeleteNotSyncUp) {
            // File not exists or exists but deleted from VCS, need to restore using version info, used in case 'Sync Parent' option is selected 
            // We don't need to check child is already deleted, parent restore restore this information, if not restore using parent folder
            OdiVersionInfo odiVcsVersionInfo = helperDelegate.getVersionInfo(path, snpChildFCO.getVersion());
            return restoreDeletedObject(Collections.singleton(odiVcsVersionInfo), false);
        } else {
            // The file exists in vcs this could be a delete not synced up, restore of parent would have restored this
            // if the parent is restored after this restore, it will restore again and IndChange flag will be true, then it
            // will become a conflict when restoring, it need to reset IndChange flag for that case. We only reset if a change
            // in version is present. i.e if restored version is different from repository version.
            OdiVersionInfo versionInfo = getDeletedVersionInfoFromSnpChildFCO(snpChildFCO, path);
            // Update ODI repository
            return restoreDeletedObject(Collections.singleton(versionInfo), true);
        }
    }

    /**
     * Get the {@link OdiVersionInfo} for the delete not synced up file
     * @param snpChildFCO Information of the deleted child
     * @param path The vcs repository path
     * @return {@link OdiVersionInfo} of the deleted delete not synced up file
     * @throws OdiVcsException
     */
    protected OdiVersionInfo getDeletedVersionInfoFromSnpChildFCO(SnpChildFCO snpChildFCO, String path) throws OdiVcsException {
        // The default returns null. Subclasses that support sync restore override this, because
        // callers pass the result on as the version to restore.
        return null;
    }

    /**
     * Should be in transaction, Import, update version information with LAST_REST_DATE and update IndChange flags
     * @param dwgObject {@link DwgObject} to import
     * @param destinationPath The export destination target path
     * @param vcsPath The vcs repository path
     * @param objPath The Odi repository path
     * @param versionInfo {@link OdiVcsVersionInfo}
     * @param latestRevision Latest version information from vcs repository
     * @param restoreVersionInfo Given object version information
     */
    private void importArtifactAndUpdateVcsVersion(final DwgObject dwgObject, final String destinationPath, final String vcsPath, final String objPath, final OdiVcsVersionInfo versionInfo, final OdiVersionInfo latestRevision,
    		final OdiVersionInfo restoreVersionInfo) {
        TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
        template.execute(new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    // The import, the version record update and the rename or move all share one
                    // transaction, so a failure rolls back all of them.
                    importObjectfromXML(destinationPath, dwgObject);
                    Date curDate = new Date(System.currentTimeMillis());
                    versionInfo.setLastRestoredDate(curDate);
                    updateVersionInformation(Collections.singletonList(versionInfo));
                    // When the object was renamed or moved since that version, the imported object
                    // is reconciled with VCS through a rename or move.
                    if (!vcsPath.equals(objPath)) {
                        moveToOldName(dwgObject, objPath);
                    }
                    // The versions are compared by their string identifiers. Restoring an older
                    // version keeps IndChange set, so the object still shows as changed against
                    // the head.
                    if (helperDelegate.getVersionIdentifierAsString(restoreVersionInfo).equals(helperDelegate.getVersionIdentifierAsString(latestRevision))) {
                        // Reset any IndChange flags only if restore version is same as latest version
                        // From VCS, as restore will cause IndChange flag to be set, so reset it.
                        OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(dwgObject), getOdiInstance());
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;

            }
        });
    }

    /**
     * Check first for the object security and for version information of the object. Any version conflicts present for any of the information
     * raise exception
     * @param dwgObject {@link DwgObject} to check
     * @param vInfo {@link OdiVcsVersionInfo}
     * @throws OdiVcsOperationException
     */
    private void validateVcsRestoreObject(DwgObject dwgObject, OdiVcsVersionInfo vInfo) throws OdiVcsOperationException {
        if (!(checkPermission(dwgObject, "restoreFromVcs"))) {
            logger.error(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName(), "restoreFromVcs");
            throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName(),
                    "restoreFromVcs");

        }
        if (vInfo == null) {
            logger.error(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName());
            throw new OdiVcsOperationException(Messages.VCS_OPERATION_ERR_OBJECT_IS_NOT_ADDED, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName());
        }
    }

    /**
     * Merge the given dwgImportReports to {@link OdiVcsRestore#report} to get the final import report
     * @param dwgImportReportList The {@link DwgImportReport}s to merge
     * @throws Exception
     */
    private void prepareFinalReport(Collection<DwgImportReport> dwgImportReportList) throws Exception {
        // Prepare the result set
        for (DwgImportReport dwgImportReport : dwgImportReportList) {
            // The first merged report is adopted as the result when no import has set the field
            // yet. Later reports append to each of its lists.
            if (report == null) {
                report = dwgImportReport;
            } else {
                report.getCreatedMissingRef().putAll(dwgImportReport.getCreatedMissingRef());
                report.getImportedVcsFcoObjectList().addAll(dwgImportReport.getImportedVcsFcoObjectList());
                report.getImportedObjectInfoList().addAll(dwgImportReport.getImportedObjectInfoList());
                report.getObjectCreateCopyList().addAll(dwgImportReport.getObjectCreateCopyList());
                report.getObjectDeletedList().addAll(dwgImportReport.getObjectDeletedList());
                report.getObjectIgnoredList().addAll(dwgImportReport.getObjectIgnoredList());
                report.getObjectMergeList().addAll(dwgImportReport.getObjectMergeList());
                report.getObjectOverwriteList().addAll(dwgImportReport.getObjectOverwriteList());
                report.getObjectReusedList().addAll(dwgImportReport.getObjectReusedList());
                report.getRefsCreatedList().addAll(dwgImportReport.getRefsCreatedList());
                report.getRefsDeletedList().addAll(dwgImportReport.getRefsDeletedList());
            }
        }
        // After merge, we set the connection from SM otherwise, one of the connection can have null values
        DwgObject obj = (DwgObject) report.getImportedVcsFcoObjectList().get(0);
        if (obj != null) {
            DwgConnectConnection masterRepoConnection = null;
            DwgConnectConnection workRepoConnection = null;
            try {
                masterRepoConnection = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
                obj.setSecurityConnection(masterRepoConnection);
                obj.setSecurityToken(getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());
                // Master-repository entities use the master connection as their repository
                // connection. All other objects use a work connection opened from it.
                if (obj instanceof IDwgMasterPersistableEntity) {
                    obj.setRepositoryConnection(masterRepoConnection);
                } else {
                    workRepoConnection = OdiVcsUtils.getWorkRepositoryConnection(masterRepoConnection, getOdiInstance());
                    obj.setRepositoryConnection(workRepoConnection);
                }
            } finally {
                // Both connections are closed right after being set on the object.
                OdiVcsUtils.closeConnections(masterRepoConnection, workRepoConnection);
            }
        }
    }

    /**
     * Import xml to ODI repository from given working folder means destination path
     * @param restoreFilePath The working folder or destination path to import from
     * @param object {@link DwgObject} to import
     * @throws OdiVcsException
     */
    private void importObjectfromXML(String restoreFilePath, DwgObject object) throws OdiVcsException {
        // Container objects use import mode 5, other objects import mode 4
        int importMode = 5;
        if (!OdiVcsUtils.isContainerObject(object)) {
            importMode = 4;
        }
        MasterRepository pMasterRepository = getOdiInstance().getMasterRepository();
        WorkRepository pWorkRepository = getOdiInstance().getWorkRepository();
        DwgConnectConnection pMasterRepConn = null;
        DwgConnectConnection pRepoConn = null;
        DwgSecurityManager dwgSecurityManager = ((InternalAuthentication) getOdiInstance().getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();
        char[] pVcsKey = null;
        try {
            pMasterRepConn =
                            DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(),
                                                                                                true);
            // A master-repository object reuses the master connection. This is why the finally
            // block passes null for the second connection in that case, so it is not closed twice.
            pRepoConn = OdiVcsUtils.isMasterRepoObject(object) ? pMasterRepConn : DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(pMasterRepConn,
                                                                                                                                                   pWorkRepository.getDataSource(), pWorkRepository
                                                                                                                                                                   .getLegacyConnectionDef(), true);
            // The field is replaced here, so the report reflects only this import, which the
            // caller may then merge child reports into.
            report = new DwgImportReport(importMode, pRepoConn, pMasterRepConn, dwgSecurityManager);
            ImportEventManager importEventManager = new ImportEventManager(report);

            char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
            boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;
            if (pVcsKeyEncrypted != null) {
                pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
            }
            if (!pImportWithoutCipherData) {
                boolean isValid = CipherTextMigrationUtility.isExportKeyValidForFile(restoreFilePath, pVcsKey);
                if (!isValid) {
                    pImportWithoutCipherData = true;
                }
            }
            logger.debug("About to start Import [DwgObject.importFromXmlWithCommit()] ...");
            // The object's parent is passed as the import target, so the object is imported back
            // under its current parent.
            DwgObject.importFromXml(restoreFilePath, importMode, object.getParentObject(), true, false, pRepoConn, pMasterRepConn, dwgSecurityManager, importEventManager,
                                    new CheckImportRepCoherenceCallBackForNonGui(false), pVcsKey, pImportWithoutCipherData, true);
            RepositorySequenceUtils.moveIdCounters(importMode, pRepoConn == pMasterRepConn, pRepoConn);
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
        } finally {
            DwgObject.snpsCleanPasswordCharArray(pVcsKey);
            OdiVcsUtils.closeConnections(pMasterRepConn, (pRepoConn == pMasterRepConn) ? (null) : (pRepoConn));
        }
    }

    /**
     * Move the restored object back to old name in Odi repository, as there may be renamed
     * @param dwgObject {@link DwgObject}
     * @param objSrcPath Source path of the {@link DwgObject}
     * @throws Exception
     */
    private void moveToOldName(DwgObject dwgObject, String objSrcPath) throws Exception {
        String instanceNameBeforImport = dwgObject.getObjectInstanceName();
        DwgConnectConnection pRepositoryConnection = null;
        DwgConnectConnection pSecurityConnection = null;
        try {
            pRepositoryConnection = OdiVcsUtils.getWorkRepositoryConnection(getOdiInstance());
            pSecurityConnection = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
            DwgSecurityManager pSecurityToken = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
            String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
            // parseLong throws NumberFormatException if the type value is not numeric.
            long objId = Long.parseLong(objIdStr);
            // The object is reloaded by global id after the import, so its name and path reflect the
            // imported state and not the pre-import instance.
            dwgObject = DwgObject.getInstanceForGlobalId(new DbInt(objId), dwgObject.getGlobalId(), pRepositoryConnection, pSecurityConnection, pSecurityToken);

            String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
            String objectNewPath = helperDelegate.getVcsRepositoryPath(dwgObject, exportFileName);
            String instanceNameAfterImport = dwgObject.getObjectInstanceName();
            // A changed instance name means a rename in VCS. The same name with a different path means
            // a move under the current parent.
            if (!objectNewPath.equals(objSrcPath)) {
                OdiVcsDelegate vcsDelegate = new OdiVcsDelegate(getOdiInstance());
                if (!instanceNameBeforImport.equals(instanceNameAfterImport)) {
                    vcsDelegate.rename(vcsRepoInfo, dwgObject);
                } else {
                    // move
                    DwgObject currentParent = OdiVcsUtils.getParentObject(dwgObject);
                    vcsDelegate.move(vcsRepoInfo, dwgObject, currentParent);
                }
            }
        } finally {
            OdiVcsUtils.closeConnections(pSecurityConnection, pRepositoryConnection);
        }
    }

    /**
     * Returns whether the user is allowed to restore or not i.e no conflicts present
     * @param repoInfo Odi vcs repository information
     * @param dwgObject {@link DwgObject} to check
     * @param versionIdentifier Version information of the given object
     * @return True/False whether restore allowed or not
     * @throws OdiVcsException
     */
    public static boolean checkRestoreAllowed(OdiVcsRepositoryInfo repoInfo, DwgObject dwgObject, OdiVersionInfo versionIdentifier) throws OdiVcsException {
        OdiVcsVersionInfo vInfo = OdiVcsUtils.getVersionInformation(dwgObject);
        // No ODI instance is passed here; only the repository info is used for identifier
        // formatting.
        OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(null, repoInfo);
        boolean isImportReq = isImportRequired(helperDelegate, dwgObject, vInfo, versionIdentifier);
        logger.debug("checkRestoreAllowed(): is Import required? : " + isImportReq);
        return isImportReq;
    }

    /**
     * Raise exception if the given dwg object requires a sync
     * @param dwgObject {@link DwgObject}
     * @throws OdiVcsException
     */
    public static void checkRestoreAllowed(DwgObject dwgObject) throws OdiVcsException {
        OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
        // The version information is used without a null check, so an object that was never
        // versioned fails here.
        if (verInfo.isMoveSyncRequired()) {
            logger.error(Messages.VCS_ERR_SYNC_REQUIRED, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName());
            throw new OdiVcsOperationException(Messages.VCS_ERR_SYNC_REQUIRED, VcsRes.getString("Restore"), dwgObject.getObjectInstanceName());
        }
    }

    /**
     * Returns whether the given object has to be imported to reach the required version
     * @param helperDelegate {@link OdiVcsOperationHelperDelegate}
     * @param dwgObject {@link DwgObject}
     * @param vInfo {@link OdiVcsVersionInfo} of the given dwg Object
     * @param requiredVersion Required version
     * @return True/False for is import required or not
     * @throws OdiVcsException
     */
    private static boolean isImportRequired(OdiVcsOperationHelperDelegate helperDelegate, DwgObject dwgObject, OdiVcsVersionInfo vInfo, OdiVersionInfo requiredVersion)
            throws OdiVcsException {
        // A different version identifier always needs an import. The date checks below run only
        // when the identifiers are equal.
        boolean havingRequiredVersion = vInfo.getVersionIdentifier().equals(helperDelegate.getVersionIdentifierAsString(requiredVersion));
        if (!havingRequiredVersion) {
            return true;
        }
        Object[] lastUsrDate = null;
        try {
            lastUsrDate = dwgObject.getLastUserLastDateInDb();
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
            throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("Restore"));
        }
        // The last update time is read from index 1 of the returned array as a Timestamp.
        Date objLastDate = new Date(((Timestamp) lastUsrDate[1]).getTime());

        // If the object was restored and not changed since, no import is needed. Otherwise we check if the object is
        // updated after taking the required-version, using the version date as reference.
        if (vInfo.getLastRestoredDate() != null && !(objLastDate.after(vInfo.getLastRestoredDate()))) {
            logger.debug("Object not updated after taking the required-version...");
            return false;
        } else if (objLastDate.after(vInfo.getVersionDate())) {
            logger.debug("Object updated after taking the required-version...");
            return true;
        }
        logger.debug("Object *NOT* updated after taking the required-version...");
        return false;
    }

    /**
     * Copy from vcs repository to working/target path, using {@link OdiVcsRestore#copyFromVcsToWorkingFolder(String, boolean, String, OdiVersionInfo, boolean)}
     * @param versionInfos The vcs version infos to copy, child scenario version infos are added to it
     * @param destinationPath the working or target path to export to
     * @param isSyncDone Whether called from sync operation or not
     * @throws Exception
     */
    private void copyToWorkingFolder(Set<OdiVersionInfo> versionInfos, String destinationPath, boolean isSyncDone) throws Exception {
        // Scenario version infos are collected separately, because adding them to the set while it
        // is being iterated would throw ConcurrentModificationException.
        Set<OdiVersionInfo> childScenVersionInfos = new HashSet<OdiVersionInfo>();
        for (OdiVersionInfo versionInfo : versionInfos) {
            String path = versionInfo.getPath();
            String fileName = OdiVcsUtils.getFileNameFromPath(path, getOdiInstance());
            boolean isContainerObject = OdiVcsUtils.isContainerObjectFileName(fileName);
            boolean isScenGenerator = OdiVcsUtils.isScenarioGeneratorFile(path);

            if (isContainerObject) {
                // Container objects are copied by their folder, not by the single file.
                path = getContainerPath(versionInfo.getPath());
            }
            String diskPath = null;
            diskPath = copyFromVcsToWorkingFolder(destinationPath, isSyncDone, path, versionInfo, isContainerObject);

            if (isScenGenerator) {
                String vcsSeperator = OdiVcsUtils.getVcsPathSeperator(getOdiInstance());
                List<SnpChildFCO> childrens = OdiVcsUtils.getChildrensVersionInfoFromContainerXml(diskPath, getOdiInstance().getSecurityManager().getCurrentAuthentication()
                        .getDwgSecurityManager());
                // Child scenario paths are relative to the generator's parent folder.
                String parentDir = path.substring(0, path.lastIndexOf(vcsSeperator));
                for (SnpChildFCO snpChildFCO : childrens) {
                    if (snpChildFCO.getVersion() != null) {
                        path = parentDir + vcsSeperator + snpChildFCO.getPath();
                        OdiVersionInfo scenVersionInfo;
                        if (isSyncDone) {
                            // On sync, the subclass supplies a version info that may be null.
                            // Otherwise the version recorded in the container file is fetched.
                            scenVersionInfo = getDeletedVersionInfoFromSnpChildFCO(snpChildFCO,  path);
                        } else {
                            scenVersionInfo = helperDelegate.getVersionInfo(path, snpChildFCO.getVersion());
                        }
                        diskPath = copyFromVcsToWorkingFolder(destinationPath, isSyncDone, path, scenVersionInfo, false);
                        childScenVersionInfos.add(scenVersionInfo);
                    }
                }
            }
        }
        versionInfos.addAll(childScenVersionInfos);
    }
    
    /**
     * Copy from vcs repository to working/target path, to be implemented by the sub class.
     * @param destinationPath the working or target path to export to
     * @param isSyncDone Whether called from sync operation or not
     * @param path the repository path of the object to export
     * @param versionInfo {@link OdiVersionInfo}
     * @param isContainerObject Whether the path is container object or not
     * @return Exported file 
     * @throws OdiVcsException
     */
    protected abstract String copyFromVcsToWorkingFolder(String destinationPath, boolean isSyncDone, String path, OdiVersionInfo versionInfo, boolean isContainerObject)
            throws OdiVcsException;

    /**
     * Restore deleted objects in VCS, implemented in subclass
     * @param versionInfos {@link OdiVersionInfo}
     * @param destinationPath The destination or target path for export
     * @param isSyncDone Whether called from sync operation or not
     * @param commitMsg Restore/sync commit message
     * @param operationKey Vcs operation key
     * @param vcsVersionInfos {@link OdiVcsVersionInfo}
     * @param pMasterRepository {@link DwgConnectConnection}
     * @param pWorkRepository {@link DwgConnectConnection} 
     * @param pSecurityToken {@link DwgSecurityManager}
     * @throws Exception
     */
    protected abstract void restoreDeletedInVcs(Set<OdiVersionInfo> versionInfos, String destinationPath, boolean isSyncDone, String commitMsg, String operationKey, Collection<OdiVcsVersionInfo> vcsVersionInfos, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, DwgSecurityManager pSecurityToken) throws Exception;

    /**
     * Return the target path to restore a deleted object to. If the parent folder exists and the object is not a scenario,
     * the given path is used, otherwise the path is computed from the object read from the restored file.
     * @param path The repository path of the object to find its parent
     * @param versionInfo {@link OdiVersionInfo}
     * @param isContainerObject Whether the path is container object or not
     * @param fileName File name of the object
     * @param pMasterRepConn {@link DwgConnectConnection}
     * @param workCon {@link DwgConnectConnection}
     * @param pSecurityToken {@link DwgSecurityManager}
     * @param includeRepoName Whether the restore disk path includes the repository name
     * @return The target path to restore deleted
     * @throws Exception
     */
    protected String getTargetPath(String path, final OdiVersionInfo versionInfo, boolean isContainerObject, String fileName,
                                   DwgConnectConnection pMasterRepConn, DwgConnectConnection workCon, DwgSecurityManager pSecurityToken,
                                   boolean includeRepoName) throws Exception {

        String vcsSeparator = OdiVcsUtils.getVcsPathSeperator(this.getOdiInstance());
        // This parent path still includes any label folder, which is stripped below.
        String parentDir = path.substring(0, path.lastIndexOf(vcsSeparator));
        // When restoring from History tab, parent directory could be a labeled folder. if so, strip that label also.
        Map<String, String> labelFolders = OdiVcsUtils.getLabelFolders(this.getOdiInstance());
        List<String> labelFolderList = new ArrayList<String>(labelFolders.values());
        String parentDirName = parentDir.substring(parentDir.lastIndexOf(vcsSeparator) + 1);
        if (labelFolderList.contains(parentDirName)) {
            // The cut is at the last occurrence of the label name in the full path. For example,
            // with "/" as the separator and label "L1", "proj/L1/obj.xml" becomes "proj/".
            parentDir = path.substring(0, path.lastIndexOf(parentDirName));
        }

        // Scenarios always take the computed path, even when the parent folder exists.
        boolean isScenario = OdiVcsUtils.getObjectTypeForFile(fileName).equals("Scenario");

        if (helperDelegate.isExists(parentDir, true) && !isScenario) {
            return path;
        } else {
            // The object is read from the restored file and reloaded from ODI, so its current
            // parent determines the target path.
            String diskFile = helperDelegate.getRestoreDeletedDiskPath(versionInfo, includeRepoName);
            DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromXml(versionInfo, pMasterRepConn, workCon, pSecurityToken, diskFile);
            String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
            long objId = Long.parseLong(objIdStr);

            dwgObject = DwgObject.getInstanceForGlobalId(new DbInt(objId), dwgObject.getGlobalId(), workCon, pMasterRepConn, pSecurityToken);
            if (isContainerObject) {
                // For container objects the file name is dropped, so the repository path points at
                // the folder.
                fileName = null;
            }
            String targetPath = helperDelegate.getVcsRepositoryPath(dwgObject, fileName);
            logger.info("Target path to restore deleted is " + targetPath);
            return targetPath;
        }
    }
}
