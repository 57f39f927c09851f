/*
 * Provides the shared base for version-control operations: each instance holds the OdiInstance
 * given at construction, and most public methods forward to static OdiVcsUtils helpers, passing
 * that instance when the helper needs it. Before an operation runs,
 * checkOdiRepositoryConfiguration, checkPermission and the isSyncEnableRequired pair enforce the
 * preconditions on configuration, repository lock, permission and parent/child versioning.
 * importArtifactsAndUpdateVcsInformation imports objects from a working folder inside a
 * transaction and a work-repository callback, then replaces their version records with new ones.
 * The processRegenerateScen overloads and syncDependenciesAndAddNonVersionedScen regenerate
 * scenarios and push unversioned scenarios or dependencies to the VCS. A per-thread tag flag and a
 * cached working-folder path are the only state kept between calls.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.delegate.IOdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.OdiLogger;

/**
 * OdiVcsOperation is the abstract class that provides vcs related functionalities to subclasses 
 * For eg.  checkIfOdiConfiguredWithVcs()
 * Operations which are specific to particular VCS can be exposed from child classes of this class 
 */
public abstract class OdiVcsOperation {

    /**
     * Flag to indicate tag operation, kept per thread
     */
    public static final ThreadLocal<Boolean> isCalledFromTagOperation = new ThreadLocal<Boolean>() {
        // Every thread starts with FALSE, so the repository-lock check in
        // checkOdiRepositoryConfiguration applies unless the current thread has set the flag to
        // TRUE. The value stays with the thread until it is set again.
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Static and shared by every instance and subclass; debugLog writes its debug messages here.
     */
    protected static OdiLogger                        logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
    /**
     * Set only in the constructor. Every method that needs repository access, configuration or the
     * security manager reads it through getOdiInstance.
     */
    private OdiInstance                               instance;

    /**
     * Set the OdiInstance.
     * @param in the OdiInstance.
     */
    public OdiVcsOperation(OdiInstance in) {
        // No null check is made. With a null instance, calls such as
        // getOdiInstance().getMasterRepository() throw NullPointerException on first use.
        instance = in;
    }

    /**
     * Get the OdiInstance.
     * @return the OdiInstance.
     */
    public OdiInstance getOdiInstance() {
        return instance;
    }

    public boolean isObjectLockedByOtherUser(DwgObject object) throws Exception {
        return OdiVcsUtils.isObjectLockedByOtherUser(object);
    }

    /**
     * Unlike getChildObjects(IOdiEntity), this entity overload passes no OdiInstance to the
     * helper.
     */
    public List<IOdiEntity> getParentObjects(IOdiEntity enity) {
        return OdiVcsUtils.getParentObjects(enity);
    }

    public List<DwgObject> getParentObjects(DwgObject object) throws Exception {
        return OdiVcsUtils.getParentObjects(object);
    }

    public List<DwgObject> getChildObjects(DwgObject object) throws Exception {
        return OdiVcsUtils.getChildObjects(object);
    }

    public List<IOdiEntity> getChildObjects(IOdiEntity entity) throws Exception {
        return OdiVcsUtils.getChildObjects(entity, instance);
    }

    /**
     * The DwgObject form needs no instance, while isEntityAddedToVcs resolves the entity through
     * the held instance. Parent checks in isSyncEnableRequired and isSynEnableRequired go through
     * these two methods.
     */
    public boolean isObjectAddedToVcs(DwgObject object) {
        return OdiVcsUtils.isObjectAddedToVcs(object);
    }

    public boolean isEntityAddedToVcs(IOdiEntity entity) {
        return OdiVcsUtils.isObjectAddedToVcs(entity, getOdiInstance());
    }

    /**
     * Checks if the current user has permission to perform the operation specified on the given object.
     * @param odiEntity the entity to check.
     * @param permission the operation to check.
     * @return true, if the operation can be performed on the given object.
     * @throws OdiVcsOperationException
     */
    public boolean checkPermission(IOdiEntity odiEntity, String permission) throws OdiVcsOperationException {
        // Resolves the entity to its DwgObject through the held instance, then reuses the
        // DwgObject overload, so both forms share the same error wrapping.
        DwgObject dwgObject = OdiVcsUtils.getDwgObject(odiEntity, getOdiInstance());
        return checkPermission(dwgObject, permission);
    }

    public boolean checkPermission(DwgObject object, String permission) throws OdiVcsOperationException {
        // Receives whatever OdiVcsUtils.checkPermission returns. On failure the method throws, so
        // the initial false is never returned from the catch path.
        boolean isVcsEnableRequired = false;
        try {
            // Any exception from the check, checked or runtime, is logged and rethrown as
            // OdiVcsOperationException carrying the original text, so callers handle a single
            // exception type.
            isVcsEnableRequired = OdiVcsUtils.checkPermission(object, permission);
        } catch (Exception err) {
            logger.error(Messages.VCS_ERR_CHECK_PERMISSION, err.toString());
            throw new OdiVcsOperationException(err, Messages.VCS_ERR_CHECK_PERMISSION, err.toString());
        }
        return isVcsEnableRequired;
    }


    /**
     * The plain forms return the repository path without the branch name, and the WithBranchName
     * forms add it. The DwgObject forms need no instance.
     */
    public String getCompleteRepositoryFilePath(DwgObject dwgObject) throws Exception {
        return OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject);
    }

    public String getCompleteRepositoryFilePathWithBranchName(DwgObject dwgObject) throws Exception {
        return OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(dwgObject);
    }

    public String getCompleteRepositoryFilePath(IOdiEntity entity) throws Exception {
        return OdiVcsUtils.getCompleteRepositoryFilePath(entity, instance);
    }

    public String getCompleteRepositoryFilePathWithBranchName(IOdiEntity entity) throws Exception {
        return OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(entity, instance);
    }

    public String getCompleteVcsRepositoryFilePath(DwgObject dwgObject) throws Exception {
        return null;
    }

    /**
     * Filters getChildObjects by isObjectAddedToVcs and keeps the child order. It returns an empty
     * list when no child is versioned. Both are instance calls, so a subclass override of either
     * changes the result.
     */
    public List<DwgObject> getAllChildObjectsAddedtoVCS(DwgObject object) throws Exception {
        List<DwgObject> allChildObjectsAddedToVCS = new ArrayList<DwgObject>();
        List<DwgObject> allChildObjects = getChildObjects(object);
        for (DwgObject childObject : allChildObjects) {
            if (isObjectAddedToVcs(childObject))
                allChildObjectsAddedToVCS.add(childObject);
        }
        return allChildObjectsAddedToVCS;
    }

    public List<IOdiEntity> getAllChildEntitiesAddedtoVcs(IOdiEntity entity) throws Exception {
        return OdiVcsUtils.getAllChildEntitiesAddedtoVcs(entity, instance);
    }

    public boolean canPerformAddOperation(DwgObject object) throws Exception {
        return OdiVcsUtils.canPerformAddOperation(object);
    }

    /**
     * Order of checks: open the VCS connection (any failure is wrapped), build the helper delegate
     * from it, verify the configuration, and only then test the repository lock. A repository that
     * is not configured therefore reports the configuration error before any lock error.
     */
    public void checkOdiRepositoryConfiguration() throws OdiVcsOperationException {

        IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(getOdiInstance());
        OdiVcsRepositoryInfo vcsRepoInfo = null;
        try {
            vcsRepoInfo = vcsDelegate.getConnection();
        } catch (Exception e) {
            throw new OdiVcsOperationException(e);
        }
        OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
        // The private check returns false only when VCS is disabled. A configuration bound to a
        // different repository throws from inside the check, so this branch covers only the
        // disabled case.
        if (!checkIfOdiRepoIsConfiguredWithVCS(helperdelegate.getVcsRepositoryConfiguration())) {
            logger.error(Messages.ODI_NOT_CONFIGURED_WITH_VCS);
            throw new OdiVcsOperationException(Messages.ODI_NOT_CONFIGURED_WITH_VCS);
        }

        // Tag operations skip the repository-lock check. Every other operation fails while the
        // repository is locked for sync. The flag is kept per thread, so it covers only the
        // steps of the tag operation running on this thread.
        if(isCalledFromTagOperation.get() == false && OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance())){
            logger.error(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
            throw new OdiVcsOperationException(Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
        }
    }

    /**
     * Public and lighter: it tests only the enabled flag and skips the shared-branch and
     * repository GUID comparison done by the private overload.
     */
    public boolean checkIfOdiRepoIsConfiguredWithVCS() {
        return OdiVcsRepositoryConfiguration.isVcsEnabled(getOdiInstance());
    }
    
    /**
     * Trace: VCS disabled returns false; a shared branch returns true; a master GUID from cache or
     * control file equal to the repository GUID returns true. Otherwise the method logs and
     * throws. Example: cached GUID "A" against repository GUID "B" throws
     * ODI_VCS_ERR_VCS_CONFIGURED_TO_DIFF_ODI_REPO.
     */
    private boolean checkIfOdiRepoIsConfiguredWithVCS(OdiVcsRepositoryConfiguration configuration) throws OdiVcsOperationException {

        if(!OdiVcsRepositoryConfiguration.isVcsEnabled(getOdiInstance()))
            return false;
        try {
            if(configuration.isVcsSharedBranch())
                return true;
            // equals is called on the value read from cache or control file, and it is compared
            // against the configuration's own repository GUID.
            String masterRepoGuid = configuration.getMasterGlobalIdFromCacheOrControlFile();
            if (masterRepoGuid.equals(configuration.getRepositoryGUID()))
                return true;
        } catch (OdiVcsRepositoryConfigurationException e) {
            // Configuration read errors are rewrapped, so callers see only
            // OdiVcsOperationException.
            throw new OdiVcsOperationException(e);
        }
        logger.error(Messages.ODI_VCS_ERR_VCS_CONFIGURED_TO_DIFF_ODI_REPO);
        throw new OdiVcsOperationException(Messages.ODI_VCS_ERR_VCS_CONFIGURED_TO_DIFF_ODI_REPO);
    }
    
    public OdiVcsRepositoryConfiguration checkIfOdiConfiguredWithVcs() throws OdiVcsOperationException {
        // Unlike checkOdiRepositoryConfiguration, opens no VCS connection. It passes null
        // repository info and returns the configuration the helper delegate yields.
        OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(),null); 
        return helperDelegate.checkIfOdiConfiguredWithVcs();
    }

    public String getWorkingFolderConfigured() throws OdiVcsOperationException {

        // Lazy cache: the path is read once and then reused for the life of this object, so a
        // later change to the configured folder is not seen. A failed lookup caches nothing, and
        // the next call tries again.
        if(workingFolder == null) {
            try {
                workingFolder = OdiSvnUtils.getWorkingFolderpath();
            } catch (OdiVcsConfigException e) {
                
                logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_WORKING_FOLDER_NOT_CONFIGURED);
                // The configuration exception is wrapped with the folder-not-configured message as
                // the cause.
                throw new OdiVcsOperationException(e,oracle.odi.core.service.vcs.svn.resources.Messages.SVN_WORKING_FOLDER_NOT_CONFIGURED);
            }
        }
        
        return workingFolder;
    }

    /**
     * Cache behind getWorkingFolderConfigured. It is public, so a value set directly here is
     * returned without any lookup.
     */
    public String workingFolder;
    
    /**
     * Static so that code without an operation instance can log through the shared logger.
     */
    public static void debugLog(String msg) {
        logger.debug(msg);
    }

    public String getObjectType(DwgObject dwgObject) {
        return OdiVcsUtils.getObjectType(dwgObject);
    }

    public String getObjectType(IOdiEntity odiEntity) {
        return OdiVcsUtils.getObjectType(odiEntity);
    }

    public boolean isContainerObject(DwgObject dwgObject) {
        return OdiVcsUtils.isContainerObject(dwgObject);
    }

    public boolean isContainerObject(IOdiEntity odiEntity) {
        return OdiVcsUtils.isContainerObject(odiEntity);
    }

    /**
     * The instance-based add, update and remove methods pass the held OdiInstance.
     * importArtifactsAndUpdateVcsInformation calls addVersionInformation after its removals.
     */
    public void addVersionInformation(Collection<OdiVcsVersionInfo> versionInfos) throws Exception {
        OdiVcsUtils.addVersionInformation(versionInfos, getOdiInstance());
    }

    public void updateVersionInformation(Collection<OdiVcsVersionInfo> versionInfos) throws Exception {
        OdiVcsUtils.updateVersionInformation(versionInfos, getOdiInstance());
    }

    /**
     * Static form that takes explicit master and work connections plus a security token instead of
     * an OdiInstance, so it runs against connections the caller already holds.
     */
    public static void updateVersionInformation(Collection<OdiVcsVersionInfo> versionInfos, DwgConnectConnection mRepoConn, DwgConnectConnection wRepoConn, DwgSecurityManager pSecurityToken) throws Exception {
        OdiVcsUtils.updateVersionInformation(versionInfos, mRepoConn, wRepoConn, pSecurityToken);
    }

    public void removeVersionInformation(Collection<OdiVcsVersionInfo> versionInfos) throws Exception {
        OdiVcsUtils.removeVersionInformation(versionInfos, getOdiInstance());
    }

    public OdiVcsVersionInfo getVersionInformation(DwgObject dwgObject) {
        return OdiVcsUtils.getVersionInformation(dwgObject);
    }

    public OdiVcsVersionInfo getVersionInformation(IOdiEntity odiEntity) {
        return OdiVcsUtils.getVersionInformation(odiEntity, getOdiInstance());
    }

    /**
     * Looks up a version record by numeric instance id and object id rather than by object.
     */
    public OdiVcsVersionInfo getVersionInformation(long instanceId, long objectId) {
        return OdiVcsUtils.getVersionInformation(instanceId, objectId, getOdiInstance());
    }

    /**
     * Combines the logged-in user name, read through the held instance, with the user's message
     * into the stored commit text.
     */
    protected String getOdiCommitMessage(String userCommitMsg) throws OdiVcsOperationException {
        return OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(instance), userCommitMsg);
    }

    /**
     * Returns a key built from the current user's unique name, a random UUID and the operation name.
     * 
     * @param odiInstance the OdiInstance.
     * @param operationName the operation name to be appended to the OperationKey.
     * @return the operation key.
     */
    public static String getOperationKey(OdiInstance odiInstance, String operationName) {
        // The parts are concatenated with no separators. Example: user "u1" and operation "Commit"
        // give "u1", then a 36-character random UUID, then "Commit". Because the UUID is random,
        // two calls with the same user and operation yield different keys.
        return odiInstance.getSecurityManager().getCurrentAuthentication().getUniqueUserName() + UUID.randomUUID() + operationName;
    }

    /**
     * Reads the master repository flag on each call. Nothing is cached.
     */
    public boolean isAutoVersioningEnabled() {
        return getOdiInstance().getMasterRepository().isVcsAutoVersioningEnabled();
    }

    /******************************************************************
     *
     *  Helper methods for sub classes  
     *
     **********************************************************************/

    protected OdiVcsVersionInfo createOdiVcsVersionInfo(String objSrcPath, DwgObject dwgObject, String versionIdentifier, Date lastCommitDate) throws Exception {
        return OdiVcsUtils.createOdiVcsVersionInfo(objSrcPath, dwgObject, versionIdentifier, lastCommitDate);
    }


    /**
     * Checks whether the given operation requires sync to be enabled for an object.
     * Fails if a parent of a versioned object is not versioned, or if a non versioned
     * container has child objects.
     * @param  object DwgObject to check the parent objs details.
     * @param  childObjects Gets the first child example for the error message 
     * 
     * @return false for a non versioned container without children, else true.
     */
    protected boolean isSyncEnableRequired(DwgObject object, boolean isContainer, boolean isObjectVersioned, List<DwgObject> childObjects, String operation) throws Exception {

        // Two rules, checked in order. First, for a versioned object, the first parent not in VCS
        // raises VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED; a null parent list skips this. Second,
        // an unversioned container with children raises VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED,
        // naming the first child. childObjects is read only in that second case, so it may be null
        // otherwise.
        List<DwgObject> parentObjects = OdiVcsUtils.getParentObjects(object);
        if (isObjectVersioned && parentObjects != null) {
            for (DwgObject parentObject : parentObjects) {
                if (!isObjectAddedToVcs(parentObject)) {
                    logger.error(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString(operation), object.getObjectInstanceName(), parentObject.getObjectInstanceName());
                    throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString(operation), object.getObjectInstanceName(), parentObject.getObjectInstanceName());
                }
            }
        }

        // Examples: an unversioned container with no children returns false; an unversioned
        // non-container returns true; a versioned object whose parents are all versioned returns
        // true.
        if (isContainer && !isObjectVersioned) {
            if (childObjects.isEmpty()) {
                return false;
            } else {
                logger.error(Messages.VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED, VcsRes.getString(operation), object.getObjectInstanceName(), childObjects.get(0).getObjectInstanceName());
                throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED, VcsRes.getString(operation), object.getObjectInstanceName(), childObjects.get(0).getObjectInstanceName());
            }
        }
        return true;
    }
    
    /**
     * Applies the same two rules as isSyncEnableRequired to entities, using entity names in the
     * messages. childObjects is again read only for an unversioned container.
     */
    protected boolean isSynEnableRequired(IOdiEntity entity, boolean isContainer, boolean isObjectVersioned, List<IOdiEntity> childObjects, String operation) throws OdiVcsOperationException {
        List<IOdiEntity> parentObjects = OdiVcsUtils.getParentObjects(entity);
        if (isObjectVersioned && parentObjects != null) {
            for (IOdiEntity parentObject : parentObjects) {
                if (!isEntityAddedToVcs(parentObject)) {
                    logger.error(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString(operation), entity.getName(), parentObject.getName());
                    throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED, VcsRes.getString(operation),  entity.getName(), parentObject.getName());
                }
            }
        }

        if (isContainer && !isObjectVersioned) {
            if (childObjects.isEmpty()) {
                return false;
            } else {
                logger.error(Messages.VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED, VcsRes.getString(operation),  entity.getName(), childObjects.get(0).getName());
                throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_OBJECT_IS_NOT_ADDED, VcsRes.getString(operation), entity.getName(), childObjects.get(0).getName());
            }
        }
        return true;
    }

    /***********************************************************************
     * 
     * Low level methods 
     * 
     ************************************************************************/

    public static String exportAsXml(DwgObject dwgObject, String exportFullPath, boolean isContainerObject) throws Exception {
        // Static, so it needs no instance; the export goes to exportFullPath through
        // OdiVcsUtils.exportToXmlFile.
        return OdiVcsUtils.exportToXmlFile(dwgObject, exportFullPath, isContainerObject);
    }

    public String getCommitMessageForAutoVersion(String operation, String typeDisplayName, String name) {
        // The resource arguments are ordered type display name, name, then operation, which
        // differs from the parameter order.
        return VcsRes.getString("Autoversioning", typeDisplayName, name, operation);
    }

    /**
     * The branch comes from a fresh configuration read on each call. Any failure, including
     * reading that configuration, is logged and wrapped, and the original exception is kept as the
     * cause.
     */
    public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository(OdiVcsRepositoryInfo vcsRepoInfo) throws OdiVcsException {

        List<OdiObjectInfo> objectInfos = new ArrayList<OdiObjectInfo>();
        try {
            OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
            String branchName = odiVcsRepoConfig.getConfiguredBranchName();
            OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
            objectInfos = helperDelegate.getAllArtifactsObjectInfoFromVcsRepository(branchName);
        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("getObjectsInfoFromVcsRepository"));
            throw new OdiVcsOperationException(e,Messages.VCS_OPERATION_FAILED, VcsRes.getString("getObjectsInfoFromVcsRepository"));
        }
        return objectInfos;
    }

    public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepositoryTag(OdiVcsRepositoryInfo vcsRepoInfo, String tagName) throws OdiVcsException {
        List<OdiObjectInfo> objectInfos = new ArrayList<OdiObjectInfo>();;
        String workingFolderPath = null;

        try {

            // A null tag returns the empty list before any local folder is created, so the finally
            // block has nothing to delete.
            if(tagName == null)
                return objectInfos;

            OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(),vcsRepoInfo);
            workingFolderPath = helperDelegate.getPopulateRepositoryLocalPath();
            // Copies the tag's files into the local populate folder and returns their version
            // records. Each record's path then yields an object name and type.
            List<IOdiVersionInfo> versionInfos = helperDelegate.getVersionInfoAndCopyToFolder(tagName, true, workingFolderPath, true,false);

            for (IOdiVersionInfo versionInfo : versionInfos) {
                String tagFilePath = versionInfo.getPath();
                OdiObjectInfo objectInfo = new OdiObjectInfo(OdiVcsUtils.getObjectInstanceName(tagFilePath), OdiVcsUtils.getObjectTypeForFile(tagFilePath),tagFilePath);
                objectInfos.add(objectInfo);
            }

        } catch (Exception e) {
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("getObjectsInfoFromVcsRepositoryTag"));
            throw new OdiVcsOperationException(e,Messages.VCS_OPERATION_FAILED, VcsRes.getString("getObjectsInfoFromVcsRepositoryTag"));
        } finally {
            // The temporary folder is removed whether the listing succeeds or fails, but only once
            // its path has been obtained.
            if(workingFolderPath != null) {
                OdiVcsUtils.deleteDirectory(workingFolderPath, false);
            }
        }
        return objectInfos;
    }

    /**
     * Imports from workingFolderPath inside a transaction, within a work-repository callback. When
     * a coherence callback is given and not cancelled, it then rebuilds version records for every
     * imported and not-imported VCS object: found records are removed, and new ones are added.
     * artifactsVersionInfo maps a repository path, either the branch path or the tag path when
     * tagName is set, to the artifact's version. The finally block removes the working folder
     * unless it is the VCS repository folder, and wipes the decrypted key.
     */
    public DwgImportReport importArtifactsAndUpdateVcsInformation(final ImportEventManager pImportEventManager, final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, 
            final OdiVcsOperationHelperDelegate helperDelegate,String workingFolderPath,Map<String, OdiVersionInfo> artifactsVersionInfo,String tagName) throws Exception { 

        char[] pVcsKey = null;
        char[] pVcsKeyEncrypted = null;
        // Read once before the transaction starts; it drives the fallback record lookup for
        // objects with no record at their path.
        boolean isSharedBranch = getOdiInstance().getMasterRepository().isVcsSharedBranch();

        try {

            DwgImportReport report = null;
            // No stored key means import without cipher data, and vcsKey stays null.
            pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
            final boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;

            if (pVcsKeyEncrypted != null)
                pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);

            // Copies captured by the anonymous callbacks below.
            final String pWorkingFolderPath = workingFolderPath;
            final char[] vcsKey = pVcsKey;

            final DwgObjectTemplate template  = new DwgObjectTemplate(getOdiInstance());

            TransactionTemplate txTemplate = new TransactionTemplate(getOdiInstance().getTransactionManager(), new DefaultTransactionDefinition());
            // The transaction wraps the template call, so the import and the version-record
            // changes run in the same transaction.
            report= (DwgImportReport) txTemplate.execute(new ITransactionCallback() {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    DwgImportReport report;
                    report = (DwgImportReport) template.execute(new IWorkRepositoryDwgObjectCallback()   { 


                        @SuppressWarnings("unchecked")
                        @Override
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) { 
                            try {
                                // Import the objects from the VCS folder
                                DwgImportReport pDwgImportReport = LCMImportExportService.importOdiObjectsFromVCSFolder(getOdiInstance(), pWorkingFolderPath, pImportEventManager, pICheckImportRepCoherenceCallback, vcsKey, pImportWithoutCipherData, false);

                                // With no callback, or after cancellation, the import report is
                                // returned as is and no version records are touched.
                                if(pICheckImportRepCoherenceCallback != null && !pICheckImportRepCoherenceCallback.isCancelled()){

                                    List<DwgObject> importedObjects = pDwgImportReport.getImportedVcsFcoObjectList();
                                    List<DwgObject> notImportedObjects = pDwgImportReport.getNotImportedVcsFcoObjectList();
                                    // Imported objects come first, so when an object appears in
                                    // both lists, the imported entry is the one processed.
                                    List<DwgObject> vcsFCOObjects = new ArrayList<DwgObject>(importedObjects);
                                    vcsFCOObjects.addAll(notImportedObjects);

                                    Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
                                    Collection<OdiVcsVersionInfo> versionInfosToDelete = new ArrayList<OdiVcsVersionInfo>();

                                    //to prevent from adding duplicate odivcsversioninfo data 
                                    HashSet<String> versionInfoKeys = new HashSet<String>();

                                    Date currentTime = new Date();

                                    OdiInstance odiInstance = getOdiInstance();
                                    for (DwgObject dwgObject : vcsFCOObjects) {

                                        String objType = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
                                        // The type value is parsed as a long. A non-numeric value
                                        // throws, and the exception is wrapped below.
                                        DbInt objectType = new DbInt(Long.parseLong(objType));

                                        //key made of the instance id and the object type
                                        StringBuffer versionInfoKey = new StringBuffer().append(dwgObject.getObjectInstanceIdentifier().getLongValue());
                                        // Key format is instance id, a dot, then the numeric type,
                                        // for example instance 1234 and type 42 give "1234.42".
                                        // Any later entry with the same key is skipped.
                                        versionInfoKey.append(".").append(objectType.getLongValue());
                                        if(versionInfoKeys.contains(versionInfoKey.toString())){

                                            logger.info("==>> OdiVcsOperation.importArtifactsAndUpdateVcsInformation skipping " + dwgObject.getObjectName() + " " + versionInfoKey.toString() + " since a OdiVcsVersionInfo has already been added for it.");
                                            continue;


                                        }

                                        versionInfoKeys.add(versionInfoKey.toString());

                                        OdiVcsVersionInfo odiVcsVersionInfo = new OdiVcsVersionInfo(dwgObject.getObjectInstanceIdentifier(), objectType);
                                        // Parent id and type are set only when the object has an
                                        // export parent.
                                        DwgObject parentObject = dwgObject.getParentObjForExpWithParents(dwgObject);
                                        if (parentObject != null) {
                                            odiVcsVersionInfo.setParentInstanceId(parentObject.getObjectInstanceIdentifier());
                                            odiVcsVersionInfo.setParentObjectType(new DbInt(Long.parseLong(DwgImportObjectNames.getObjectTypeIObjectValue(OdiVcsUtils.getObjectType(parentObject)))));
                                        }
                                        // Original and current names start out identical for a
                                        // newly built record.
                                        odiVcsVersionInfo.setInstanceOriginalName(OdiVcsUtils.getVcsObjectInstanceName(dwgObject.getObjectInstanceName(), getOdiInstance()));
                                        odiVcsVersionInfo.setInstanceCurrentName(OdiVcsUtils.getVcsObjectInstanceName(dwgObject.getObjectInstanceName(), getOdiInstance()));
                                        String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);

                                        String completeBranchPath = null;
                                        // Both paths start as the branch path. For a tag import,
                                        // completePath switches to the tag path, which is used
                                        // only for the artifactsVersionInfo lookup, while the
                                        // record keeps branch paths.
                                        String  completePath = completeBranchPath = helperDelegate.getVcsRepositoryPath(dwgObject, exportFileName);

                                        if(tagName != null) {  

                                            completePath = helperDelegate.getVcsRepositoryPathForTag(dwgObject, exportFileName,tagName);
                                            odiVcsVersionInfo.setObjOriginalPath(completeBranchPath);
                                            OdiVersionInfo vinfo = null;
                                            try{
                                                // Any lookup failure is treated as "no version
                                                // found", which falls into the else branch below.
                                                vinfo = helperDelegate.getLatestVersionInfo(odiVcsVersionInfo);
                                            }catch(OdiVcsException oex){
                                                vinfo = null;
                                            }

                                            // A latest version at a different path means the
                                            // object moved. Example: latest at p1 and branch path
                                            // p2 give original p1, current p2 and move-sync "1";
                                            // equal paths give current p2 and "0".
                                            if (vinfo != null && !((vinfo.getPath()).equals(completeBranchPath))) {

                                                odiVcsVersionInfo.setObjOriginalPath(vinfo.getPath());
                                                odiVcsVersionInfo.setObjCurrentPath(completeBranchPath);
                                                odiVcsVersionInfo.setMoveSyncRequired("1");
                                            }else{
                                                odiVcsVersionInfo.setObjCurrentPath(completeBranchPath);
                                                odiVcsVersionInfo.setMoveSyncRequired("0");
                                            }
                                        }else{

                                            odiVcsVersionInfo.setObjOriginalPath(completeBranchPath);
                                            odiVcsVersionInfo.setObjCurrentPath(completeBranchPath);
                                            odiVcsVersionInfo.setMoveSyncRequired("0");
                                        }
                                        // An object with no artifact at completePath is skipped
                                        // completely: no new record, no removal of an old one, and
                                        // its change indicator stays set.
                                        OdiVersionInfo versInfoFromAllArtifacts = artifactsVersionInfo.get(completePath);
                                        if(versInfoFromAllArtifacts == null) {
                                            logger.info("-->> OdiVcsOperation.importArtifactsAndUpdateVcsInformation skipping " + dwgObject.getObjectName() + " in version creation loop.");
                                            continue;

                                        }

                                        odiVcsVersionInfo.setVersionIdentifier(helperDelegate.getVersionIdentifierAsString(versInfoFromAllArtifacts));
                                        // Objects without a change-indicator field get the import
                                        // time as their version date; the others get the
                                        // artifact's commit date.
                                        if (!dwgObject.hasIndChangeField()) {
                                            odiVcsVersionInfo.setVersionDate(currentTime);
                                        } else {
                                            odiVcsVersionInfo.setVersionDate((versInfoFromAllArtifacts.getDate()));
                                        }

                                        // Only branch imports record a restore time; tag imports
                                        // leave it unset.
                                        if(tagName == null){
                                            odiVcsVersionInfo.setLastRestoredDate(currentTime);
                                        }

                                        odiVcsVersionInfo.setDeleteSyncRequired("0");
                                        versionInfos.add(odiVcsVersionInfo);

                                        boolean isMasterRepoObject = OdiVcsUtils.isMasterRepoObjectType(odiVcsVersionInfo.getType());
                                        // Looks for an existing record by original path, in the
                                        // master or the work repository depending on the object
                                        // type.
                                        OdiVcsVersionInfo vcsVersionInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(odiVcsVersionInfo.getObjOriginalPath(),getOdiInstance(), isMasterRepoObject);
                                        
                                        // Fallback for tag imports or shared branches when no
                                        // record exists at that path. The callback's connections
                                        // are attached so the object can read its own record. If
                                        // that record has a different original path, and the new
                                        // original path does not exist in VCS, the older path is
                                        // kept and a move sync is flagged.
                                        if(vcsVersionInfo == null && (tagName != null || isSharedBranch)) {
                                            
                                            dwgObject.setSecurityConnection(pMasterRepository);
                                            dwgObject.setRepositoryConnection(pWorkRepository);
                                                                                    
                                            vcsVersionInfo = OdiVcsUtils.getVersionInformation(dwgObject);
                                            if(vcsVersionInfo != null && !vcsVersionInfo.getObjOriginalPath().equals(odiVcsVersionInfo.getObjOriginalPath()) && !helperDelegate.isExists(odiVcsVersionInfo.getObjOriginalPath())){
                                                odiVcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjOriginalPath());
                                                odiVcsVersionInfo.setMoveSyncRequired("1");
                                            }
                                        }

                                        // Any record found by path or by fallback is replaced by
                                        // the new one.
                                        if(vcsVersionInfo != null)
                                            versionInfosToDelete.add(vcsVersionInfo);

                                        // Cleared per object as the loop goes, before the version
                                        // records are written at the end.
                                        OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(dwgObject), odiInstance);
                                    }
                                    // Removal runs before addition, so each object ends with its
                                    // new record in place of the one found.
                                    OdiVcsUtils.removeVersionInformation(versionInfosToDelete, getOdiInstance());
                                    addVersionInformation(versionInfos);
                                }
                                return pDwgImportReport;

                            } catch (Exception e) {      
                                // doAction here declares no checked exceptions, so failures are
                                // wrapped unchecked. They leave through both execute calls and
                                // reach the caller.
                                throw new RuntimeException(e);
                            } }   });   
                    return report;
                }});

            return report;
        } finally {
            // Runs after success or failure. The folder is kept when it is the VCS repository
            // folder itself, and the decrypted key is wiped either way.
            if (!helperDelegate.isExportFolderAndVcsRepositoryFolderSame(workingFolderPath)) {
                OdiVcsUtils.deleteExportedDir(workingFolderPath, false);
            }
            DwgObject.snpsCleanPasswordCharArray(pVcsKey);
        }
    }


    protected void syncDependenciesAndAddNonVersionedScen(List<DwgObject> dwgObjects, List<DwgObject> nonVersionedChildrenScen, String commitMessage,
            boolean regenerateScen,String operationName,boolean includeDependencies) throws OdiVcsException {

        // Collects everything to add to VCS in one call. Unversioned child scenarios are included
        // only when regenerateScen is true.
        List<DwgObject> nonVersionedObjects = new ArrayList<DwgObject>();

        if (regenerateScen && nonVersionedChildrenScen != null && !nonVersionedChildrenScen.isEmpty()) {
            nonVersionedObjects.addAll(nonVersionedChildrenScen);
        }

        IOdiVcsDelegate vcsDelegate = new OdiVcsDelegate(getOdiInstance());
        // The connection is opened even when nothing ends up being added or synced.
        OdiVcsRepositoryInfo vcsRepoInfo = vcsDelegate.getConnection();
        Object[][] dependentObjects = null;
        if(includeDependencies){

            // Row 0, column 0 holds a list that is merged into the objects to add; row 1 is passed
            // to syncDependencies. Without includeDependencies, neither step happens.
            dependentObjects = OdiVcsUtils.getModifiedAndNonVersionedDependencies(getOdiInstance(),dwgObjects,operationName,regenerateScen);
            nonVersionedObjects.addAll((List)dependentObjects[0][0]);

        }

        // addToVcs is skipped when the list is empty, so no empty commit is attempted.
        if (!nonVersionedObjects.isEmpty()) {
            vcsDelegate.addToVcs(vcsRepoInfo, nonVersionedObjects, commitMessage, false,false);
        }

        if(dependentObjects != null){
            OdiVcsOperationHelperDelegate helperDelegate =new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
            helperDelegate.syncDependencies(commitMessage, dependentObjects[1]);
        }

    }

    /**
     * Only scenarios whose parent is a DwgScenSource are considered; other objects are ignored. A
     * scenario is regenerated when its parent has no version record, or when the sync helper
     * reports that the parent needs refresh. Example: a parent with a record that needs no refresh
     * leaves its scenario untouched.
     */
    protected void processRegenerateScen(List<DwgObject> dwgObjects, OdiVcsRepositoryInfo vcsRepoInfo) throws Exception {

        OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), vcsRepoInfo);
        for (DwgObject dwgObject : dwgObjects) {
            if (dwgObject instanceof SnpScen) {
                DwgObject parent = OdiVcsUtils.getParentObject(dwgObject);
                if (parent != null && parent instanceof DwgScenSource) {
                    OdiVcsVersionInfo parentVersionInfo = OdiVcsUtils.getVersionInformation(parent);
                    if (parentVersionInfo == null || vcsSync.isRefreshRequired(parentVersionInfo,parent, false)) {
                    	// Reloaded first, so regeneration starts from the scenario's current
                    	// repository state.
                    	dwgObject.refreshAll();
                        OdiVcsUtils.regenerateScen((SnpScen) dwgObject, getOdiInstance());
                    }
                }
            }
        }
    }

	/**
	 * Two modes. When onlyVersionedObjects is false, every scenario in the work repository is
	 * checked. When it is true, only scenarios under version-controlled scenario generators, and
	 * under the generators those depend on, are checked. Both modes end in the list overload.
	 */
	protected void processRegenerateScen(boolean onlyVersionedObjects, DwgConnectConnection pMasterRepoConn, DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken, OdiVcsRepositoryInfo vcsRepoInfo) throws Exception {
        if (!onlyVersionedObjects) {
            //get all the scen in the work repository and regenerate them
            Vector<SnpScen> objectLst = SnpScen.getObjectLst(new SnpsParam[0], pWorkRepoConn, pMasterRepoConn, pSecurityToken, null);
            processRegenerateScen(new ArrayList<DwgObject>(objectLst), vcsRepoInfo);
        } else {

            //the scen need to be searched from the version controlled scen generator 

            List<DwgObject> objectLst = new ArrayList<DwgObject>();
            List<DwgObject> objects = new ArrayList<DwgObject>();
            List<ISnpFCO> allVersionControlledObjects = new ArrayList<ISnpFCO>();

            List<OdiVcsVersionInfo> allVersionInfos = (List) OdiVcsUtils.getVerInfoOfVersionControlledScenGeneratorAndScenRef(pSecurityToken, pWorkRepoConn, pMasterRepoConn);

            for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos) {
                // A null result is still added to objects, but the instanceof test below skips it;
                // only non-null objects go to the dependency lookup.
                DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(), pSecurityToken, pMasterRepoConn, pWorkRepoConn, odiVcsVersionInfo);
                objects.add(dwgObject);
                if (dwgObject != null) {
                    // Every non-null object returned here must implement ISnpFCO, or the cast
                    // throws ClassCastException.
                    ISnpFCO fco = (ISnpFCO) dwgObject;
                    allVersionControlledObjects.add(fco);
                }
            }
            //add the version controlled scenario generators the objects depend on
            Map<String, IOdiDependencyObject> objMap = new HashMap<String, IOdiDependencyObject>();
            // Fills objMap with the dependencies of the version-controlled objects.
            DependencyUtils.getDependencies(getOdiInstance(), allVersionControlledObjects, objMap, null, false);

            for (IOdiDependencyObject dependentObject : objMap.values()) {

                OdiDependencyObject object = (OdiDependencyObject) dependentObject;
                DwgObject dwgObject = object.getDwgObject();

                // Adds only dependencies that are VCS objects and scenario generators.
                if (OdiVcsUtils.isVcsFcoObject(dwgObject) && OdiVcsUtils.isScenarioGenerator(dwgObject)) {

                    // contains uses DwgObject equality, so a generator already in the list is not
                    // added twice.
                    if (!objects.contains(dwgObject)) {
                    	objects.add(dwgObject);
                    }
                }
            }

            // Expands each scenario source into its child scenarios; entries that are not scenario
            // sources, including null ones, add nothing.
            for (DwgObject dwgObject : objects) {
                if (dwgObject instanceof DwgScenSource) {
                    Collection<SnpScen> childScens = ((DwgScenSource) dwgObject).getScenarios();
                    for (SnpScen childScen : childScens) {
                        objectLst.add(childScen);
                    }
                }
            }
            processRegenerateScen(objectLst, vcsRepoInfo);
        }
    }
}
