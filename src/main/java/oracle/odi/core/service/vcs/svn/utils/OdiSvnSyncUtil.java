package oracle.odi.core.service.vcs.svn.utils;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnKitAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnSyncException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnVersionHistory;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * Utility class to handle sync operations with the underlying SVN repository.
 */
public class OdiSvnSyncUtil
{
    private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    private static boolean autoVersioningEnabled = false;

    // ODI error code for commit failures
    private static final String ERR_CODE_SVN_COMMIT_FAILED = "ODI-12009";

    /**
     * This method syncs the Object and the corresponding version properties (version & date) with SVN. If the Object is
     * modified since last versioning, it will be versioned, otherwise it will not be versioned. <b>NOTES:</b> Use
     * "<code>sync(.., boolean, boolean)</code>" method to control version information update and move-sync operations
     *
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @throws OdiSvnSyncException
     *             on failures while communicating with the SVN repository.
     */
    public static void sync(OdiSvnRepositoryInfo pRepositoryInfo, OdiVcsVersionInfo pVersionInfo,
            final OdiInstance pOdiInstance, String pCommitMessage) throws OdiSvnSyncException
    {

        sync(pRepositoryInfo, pVersionInfo, pOdiInstance, pCommitMessage, false, true);

    }

    /**
     * This method syncs the renamed Object and the corresponding version properties(version & date) with SVN. This
     * method does versioning only for rename operation and no other modifies are done on the SVN Object.
     *
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @param pMustSyncFlag
     *            <b><code>true</code></b> means last-modified time from ODI repo and Last Version in SVN should be same
     *            . Version info in ODI Repo will be <b>synced</b> (versioned) with SVN Repository version if versions
     *            are not in sync; <br/>
     *            <b><code>false</code></b> means last-modified time from ODI repo and Last Version in SVN may or may not
     *            be same. No Version info in ODI Repo will be updated. However, new version will be created in SVN if
     *            the Object is modified after last versioning.
     * @param pCheckForChildFco
     *            <b><code>true</code></b>checks for childFco detail of the current object<br/>
     * @return boolean true if sync is done successfully otherwise false
     * @throws OdiSvnSyncException
     *             on failures while communicating with the SVN repository.
     */
    public static boolean sync(OdiSvnRepositoryInfo pRepositoryInfo, OdiVcsVersionInfo pVersionInfo,
            final OdiInstance pOdiInstance, String pCommitMessage, boolean pMustSyncFlag, boolean pCheckForChildFco)
            throws OdiSvnSyncException
    {

        // This stays null when the object is being deleted. No object is loaded in that case, and
        // syncInternal handles deletion from the version info alone.
        DwgObject dwgObjectGlobal = null;
        try
        {
            final OdiVcsConfiguration svnConfig = OdiVcsConfiguration.getInstance();
            final String workingFolder = svnConfig.getConfigInfo().getWorkingFolderPath();
            // A one-element array lets the nested callbacks hand back the export path, since they
            // can only assign into captured final variables. It stays null when no export was
            // needed.
            final String[] exportFileName = new String[1];
            if (!pVersionInfo.isDeleteSyncRequired())
            {
                // Loading the object and exporting it happen inside one repository transaction, so
                // the exported XML reflects the same state that was read.
                TransactionTemplate transactionTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager(),
                        new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
                dwgObjectGlobal = (DwgObject)transactionTemplate.execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus transactionStatus)
                    {
                        DwgObjectTemplate dwgObjectTemplate = new DwgObjectTemplate(pOdiInstance);
                        DwgObject dwgObjectLocal = null;
                        logger.debug("sync(): Trying to get DwgObject instance for: "
                                + OdiVcsUtils.getObjectTypeDisplayName(pVersionInfo.getType()) + ":"
                                + pVersionInfo.getInstanceCurrentName());
                        // Master-repository objects are read with the master connection for both
                        // loading and security. Work-repository objects are read from the work
                        // connection, with the master connection used for security.
                        if (OdiVcsUtils.isMasterRepoObjectType(pVersionInfo.getType()))
                        {
                            dwgObjectLocal = (DwgObject)dwgObjectTemplate
                                    .execute(new IMasterRepositoryDwgObjectCallback() {
                                        public Object doAction(DwgSecurityManager pSecurityToken,
                                                DwgConnectConnection pRepository)
                                        {
                                            try
                                            {
                                                DwgObject dwgObjectInTransaction = getDwgObject(pVersionInfo, pRepository,
                                                        pRepository, pSecurityToken, workingFolder, pRepositoryInfo,
                                                        pMustSyncFlag, pCheckForChildFco, exportFileName);
                                                return dwgObjectInTransaction;
                                            }
                                            catch (Exception e)
                                            {
                                                // Checked exceptions cannot leave doAction, so they
                                                // are wrapped here and reach the catch-all at the
                                                // end of sync as a generic failure.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    });
                        }
                        else
                        {
                            dwgObjectLocal = (DwgObject)dwgObjectTemplate
                                    .execute(new IWorkRepositoryDwgObjectCallback() {
                                        public Object doAction(DwgSecurityManager pSecurityToken,
                                                DwgConnectConnection pMasterRepository,
                                                DwgConnectConnection pWorkRepository)
                                        {
                                            try
                                            {
                                                DwgObject dwgObjectInTransaction = getDwgObject(pVersionInfo,
                                                        pWorkRepository, pMasterRepository, pSecurityToken,
                                                        workingFolder, pRepositoryInfo, pMustSyncFlag,
                                                        pCheckForChildFco, exportFileName);
                                                return dwgObjectInTransaction;
                                            }
                                            catch (Exception e)
                                            {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    });
                        }
                        return dwgObjectLocal;
                    }
                });
            }
            // A non-null export path tells syncInternal to commit. Without an export, only a
            // pending move or a first-time version lookup can change anything.
            return syncInternal(pRepositoryInfo, pVersionInfo, dwgObjectGlobal, pOdiInstance, pCommitMessage,
                    workingFolder, exportFileName[0], (exportFileName[0] != null));
        }
        catch (final OdiSvnSyncException svnEx)
        {
            throw svnEx;
        }
        catch (final OdiSvnAdapterException adapEx)
        {
            // Only a commit failure gets an object-specific message. Other adapter errors are
            // wrapped as they are.
            if (ERR_CODE_SVN_COMMIT_FAILED.equals(adapEx.getErrorID()))
            {
                // This may run with dwgObjectGlobal still null when the failure came during
                // deletion.
                String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(dwgObjectGlobal);
                logger.error(Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
                throw new OdiSvnSyncException(adapEx, Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
            }
            throw new OdiSvnSyncException(adapEx);
        }
        catch (final OdiSvnException svnEx)
        {
            throw new OdiSvnSyncException(svnEx);
        }
        catch (final OdiVcsException vcsEx)
        {
            throw new OdiSvnSyncException(vcsEx);
        }
        catch (Exception e)
        {
            String cName = OdiVcsUtils.getObjectTypeDisplayName(pVersionInfo.getType()) + ":"
                    + pVersionInfo.getInstanceCurrentName();
            logger.error(Messages.SVN_SYNC_FAILED_COMMON, cName);
            throw new OdiSvnSyncException(e, Messages.SVN_SYNC_FAILED_COMMON, cName);
        }
    }

    /**
     * This method gets the DwgObject based on major repo type
     * 
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param pRepositoryConnection
     *            The repository connection the object is loaded from
     * @param pSecurityConnection
     *            The Master Repository connection used for security
     * @param pSecurityToken
     *            security token of current login
     * @param pWorkingFolder
     *            working folder path
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pMustSyncFlag
     *            <b><code>true</code></b> means object must be versioned if there are changes from last version; <br/>
     *            <b><code>false</code></b> means object will only be moved
     * @param pCheckForChildFco
     *            <b><code>true</code></b> means child object version information is checked to make sure version matches
     *            with SVN repository; <br/>
     *            <b><code>false</code></b> means child object version does <b>not</b> need to match with SVN Repository
     * @param pExportFileName
     *            File name for export
     * @return DwgObject to perform sync operation
     */

    private static DwgObject getDwgObject(OdiVcsVersionInfo pVersionInfo, DwgConnectConnection pRepositoryConnection,
            DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWorkingFolder,
            OdiSvnRepositoryInfo pRepositoryInfo, boolean pMustSyncFlag, boolean pCheckForChildFco,
            String[] pExportFileName)
    {
        try
        {
            DwgObject dwgObjectLocal = DwgObject.getInstanceFor(pVersionInfo.getType(), pVersionInfo.getInstanceId(),
                    pVersionInfo.getParentInstanceId(), pRepositoryConnection, pSecurityConnection, pSecurityToken);
            // An export is done when the sync is forced, when the file name changed, or when the
            // object or its children changed since the last version. Otherwise nothing is exported
            // and no commit follows.
            if (pMustSyncFlag || isRenameRequired(pVersionInfo) || isRefreshRequired(pVersionInfo, dwgObjectLocal,
                    pWorkingFolder, pRepositoryInfo, pCheckForChildFco))
            {
                boolean isContainer = OdiVcsUtils.isContainerObject(dwgObjectLocal);
                pExportFileName[0] = OdiVcsUtils.exportAsXml(dwgObjectLocal, pWorkingFolder, isContainer);
            }
            return dwgObjectLocal;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method syncs the Object and the corresponding version properties(version & date) with SVN. If the Object is
     * modified since last versioning, it will be versioned, otherwise it will not be versioned.
     * 
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param odiEntity
     *            Actual ODI Object Entity
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @throws OdiSvnSyncException
     *             on failures while communicating with the SVN repository.
     */
    public static void sync(OdiSvnRepositoryInfo pRepositoryInfo, OdiVcsVersionInfo pVersionInfo, DwgObject odiEntity,
            final OdiInstance pOdiInstance, String pCommitMessage) throws OdiSvnSyncException
    {
        try
        {
            // Passing false means a commit happens only when a rename, modification or added child
            // is detected.
            syncInternal(pRepositoryInfo, pVersionInfo, odiEntity, pOdiInstance, false, pCommitMessage);
        }
        catch (final OdiSvnSyncException svnEx)
        {
            throw svnEx;
        }
        catch (final OdiSvnAdapterException adapEx)
        {
            if (ERR_CODE_SVN_COMMIT_FAILED.equals(adapEx.getErrorID()))
            {
                String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(odiEntity);
                logger.error(Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
                throw new OdiSvnSyncException(adapEx, Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
            }
            throw new OdiSvnSyncException(adapEx);
        }
        catch (final OdiSvnException svnEx)
        {
            throw new OdiSvnSyncException(svnEx);
        }
        catch (final OdiVcsException vcsEx)
        {
            throw new OdiSvnSyncException(vcsEx);
        }
        catch (Exception e)
        {
            logger.error(Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
            throw new OdiSvnSyncException(e, Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
        }
    }

    /**
     * This method syncs the Object and the corresponding version properties(version & date) with SVN. If the Object is
     * modified since last versioning, it will be versioned, otherwise it will not be versioned.
     * 
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param odiEntity
     *            Actual ODI Object Entity
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @throws OdiSvnSyncException
     *             on failures while communicating with the SVN repository.
     */
    public static void sync(OdiSvnRepositoryInfo pRepositoryInfo, OdiVcsVersionInfo pVersionInfo, IOdiEntity odiEntity,
            final OdiInstance pOdiInstance, String pCommitMessage) throws OdiSvnSyncException
    {
        try
        {
            syncInternal(pRepositoryInfo, pVersionInfo, odiEntity, pOdiInstance, false, pCommitMessage);
        }
        catch (final OdiSvnSyncException svnEx)
        {
            throw svnEx;
        }
        catch (final OdiSvnAdapterException adapEx)
        {
            if (ERR_CODE_SVN_COMMIT_FAILED.equals(adapEx.getErrorID()))
            {
                String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(odiEntity);
                logger.error(Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
                throw new OdiSvnSyncException(adapEx, Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
            }
            throw new OdiSvnSyncException(adapEx);
        }
        catch (final OdiSvnException svnEx)
        {
            throw new OdiSvnSyncException(svnEx);
        }
        catch (final OdiVcsException vcsEx)
        {
            throw new OdiSvnSyncException(vcsEx);
        }
        catch (Exception e)
        {
            logger.error(Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
            throw new OdiSvnSyncException(e, Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
        }
    }

    /**
     * This is true only when a move is pending and the last path segment differs. Example:
     * "/a/X.xml" to "/b/X.xml" is a move only, giving false, while "/a/X.xml" to "/a/Y.xml" is a
     * rename, giving true.
     */
    private static boolean isRenameRequired(OdiVcsVersionInfo pVersionInfo) throws Exception
    {
        boolean isRenameRequired = false;
        if (pVersionInfo.isMoveSyncRequired())
        {
            String origObjPath = pVersionInfo.getObjOriginalPath();
            String currObjPath = pVersionInfo.getObjCurrentPath();
            // With no '/', lastIndexOf returns -1, so the whole path is used as the file name.
            String origFileName = origObjPath.substring(origObjPath.lastIndexOf('/') + 1);
            String currFileName = currObjPath.substring(currObjPath.lastIndexOf('/') + 1);
            if (!origFileName.equals(currFileName))
            {
                isRenameRequired = true;
            }
        }
        return isRenameRequired;
    }

    /**
     * This method compares modified date-time of an Object with the Date mentioned in Version Informations for the
     * Object
     * 
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pVersionInfo
     *            Version Info of the Object
     * @param dwgObject
     *            ODI Object
     * @param checkForChildFco
     *            true means checks whether child components were added otherwise false
     * @return true if last modified date-time of an odi object is greater then version date mentioned in Version
     *         Informations for the Object otherwise false
     */
    public static boolean isRefreshRequired(final OdiInstance pOdiInstance, final OdiVcsVersionInfo pVersionInfo,
            final DwgObject dwgObject, final boolean checkForChildFco) throws Exception
    {
        // This public overload builds the SVN connection from the instance's stored configuration
        // for callers that have no connection info of their own.
        OdiVcsConfiguration svnConfig = OdiVcsConfiguration.getInstance();
        String pWorkingFolder = svnConfig.getConfigInfo().getWorkingFolderPath();
        OdiSvnRepositoryConnection svnRepCon = new OdiSvnRepositoryConnection(pOdiInstance);
        OdiSvnRepositoryInfo svnRepoInfo = svnRepCon.getConnection();
        return isRefreshRequired(pVersionInfo, dwgObject, pWorkingFolder, svnRepoInfo, checkForChildFco);
    }

    private static boolean isRefreshRequired(OdiVcsVersionInfo pVersionInfo, Object odiObject, String pWorkingFolder,
            OdiSvnRepositoryInfo pSvnRepositoryInfo, boolean pCheckForChildFco) throws Exception
    {
        // checks for last modified date of the parent object
        if (odiObject != null && OdiVcsUtils.isObjectModifiedAfterLastVersion(odiObject, pVersionInfo))
        {
            return true;
        }
        else if (pCheckForChildFco)
        {
            // checks whether child components were added to the current object
            return isChildAddedInOdiRepo(odiObject, pVersionInfo, pWorkingFolder, pSvnRepositoryInfo);
        }
        return false;
    }

    private static void syncInternal(OdiSvnRepositoryInfo pRepositoryInfo, OdiVcsVersionInfo pVersionInfo,
            Object pOdiObject, final OdiInstance pOdiInstance, boolean pCreateVersionForAll,
            String pCommitMessage) throws Exception
    {
        OdiVcsConfiguration svnConfig = OdiVcsConfiguration.getInstance();
        String workingFolder = svnConfig.getConfigInfo().getWorkingFolderPath();

        String exportFileName = null;

        // A deletion is never exported. Otherwise export happens when the sync is forced, when
        // there is a rename, or when the object or its children changed.
        if (!pVersionInfo.isDeleteSyncRequired() && (pCreateVersionForAll || isRenameRequired(pVersionInfo)
                || isRefreshRequired(pVersionInfo, pOdiObject, workingFolder, pRepositoryInfo, true)))
        {
            // Both container detection and export depend on the object's runtime kind. The object
            // must be a DwgObject or an IOdiEntity, or the cast fails.
            boolean isContainer = (pOdiObject instanceof DwgObject) ? OdiVcsUtils
                    .isContainerObject((DwgObject)pOdiObject) : OdiVcsUtils.isContainerObject((IOdiEntity)pOdiObject);
            exportFileName = (pOdiObject instanceof DwgObject) ? OdiVcsUtils
                    .exportAsXml((DwgObject)pOdiObject, workingFolder, isContainer) : OdiVcsUtils.exportAsXml(
                    (IOdiEntity)pOdiObject, workingFolder, pOdiInstance);
        }

        syncInternal(pRepositoryInfo, pVersionInfo, pOdiObject, pOdiInstance, pCommitMessage, workingFolder,
                exportFileName, (exportFileName != null));
    }

    /**
     * This method syncs the Object and the corresponding version properties(version & date) with SVN.
     * 
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param odiObject
     *            repository connection of ODI Object
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @throws OdiSvnSyncException
     *             on failures while communicating with the SVN repository.
     */
    public static void syncAll(final OdiSvnRepositoryInfo pRepositoryInfo, final OdiVcsVersionInfo pVersionInfo,
            final DwgObject odiObject, final OdiInstance pOdiInstance, final String pCommitMessage) throws Exception
    {
        try
        {
            // Passing true always exports and commits, even if nothing changed since the last
            // version.
            syncInternal(pRepositoryInfo, pVersionInfo, odiObject, pOdiInstance, true, pCommitMessage);
        }
        catch (final OdiSvnSyncException svnEx)
        {
            throw svnEx;
        }
        catch (final OdiSvnAdapterException adapEx)
        {
            if (ERR_CODE_SVN_COMMIT_FAILED.equals(adapEx.getErrorID()))
            {
                String objTypeDisplayName = OdiVcsUtils.getObjectTypeDisplayName(odiObject);
                logger.error(Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
                throw new OdiSvnSyncException(adapEx, Messages.SVN_SYNC_ERR_ADAPTER_COMMIT, objTypeDisplayName,
                        pVersionInfo.getInstanceCurrentName());
            }
            throw new OdiSvnSyncException(adapEx);
        }
        catch (final OdiSvnException svnEx)
        {
            throw new OdiSvnSyncException(svnEx);
        }
        catch (final OdiVcsException vcsEx)
        {
            throw new OdiSvnSyncException(vcsEx);
        }
        catch (Exception e)
        {
            logger.error(Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
            throw new OdiSvnSyncException(e, Messages.SVN_SYNC_FAILED_COMMON, pVersionInfo.getInstanceCurrentName());
        }
    }

    /**
     * This method syncs the Object and the corresponding version properties(version & date) with SVN.
     * <p>
     * <b>Notes</b>
     * <ul>
     * <li>{@link OdiVcsVersionInfo} instance will be modified after successful operation</li>
     * <li>If {@link OdiVcsVersionInfo#isDeleteSyncRequired()} is true, the corresponding version info row will be
     * deleted.</li>
     * <li>In versioning operations - if {@link OdiVcsVersionInfo#isMoveSyncRequired()} is true, the Import will be moved
     * first ( <code>pDoVersioningForAllItems</code>will still do move too).</li>
     * <li>In versioning operations - if <code>pDoVersioningForAllItems</code> is true, the corresponding object will do
     * be updated/committed.</li>
     * </ul>
     * </p>
     * 
     * @param pRepositoryInfo
     *            connection information for the SVN repository.
     * @param pVersionInfo
     *            Version Info of the Object.
     * @param pOdiObject
     *            Connected instance of ODI Object {@link DwgObject} or {@link IOdiEntity}
     * @param pOdiInstance
     *            The instance of ODI. Required during DB operations.
     * @param pCommitMessage
     *            commit message for SVN operations.
     * @param pWorkingFolder
     *            working folder where all objects can export their Import files.
     * @param pExportFileName
     *            actual Import file name(complete path).
     * @param pDoVersioningForAllItems
     *            if <code>true</code>, commits corresponding files to SVN, even if there are no changes. If
     *            <code>false</code>, versioning will be done only for move operations or when there is some
     *            modification (based on last-modified date detection).
     * @return <code>true</code> if the corresponding object version info was updated; <code>false</code> otherwise.
     * @throws Exception
     *             during any failures.
     */
    private static boolean syncInternal(final OdiSvnRepositoryInfo pRepositoryInfo,
            final OdiVcsVersionInfo pVersionInfo, final Object pOdiObject,
            final OdiInstance pOdiInstance, String pCommitMessage, final String pWorkingFolder,
            final String pExportFileName, boolean pDoVersioningForAllItems) throws Exception
    {
        logger.debug("syncInternal(): invoked for: " + pVersionInfo.getInstanceCurrentName() + ", version-info: \n"
                + pVersionInfo);
        // An object that has never been versioned (identifier "NO_VERSION" or the empty-date
        // constant) first takes the latest revision and date already in SVN for its current path.
        // The later checks then compare against a real revision rather than the placeholder.
        if (pVersionInfo.getVersionIdentifier().equals("NO_VERSION")
                || pVersionInfo.getVersionDate().equals(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE))
        {
            OdiSvnVersionHistory verHistory = new OdiSvnVersionHistory(pOdiInstance, pRepositoryInfo);
            if (pVersionInfo.isMoveSyncRequired())
            {
                // A move pending on a never-versioned object is dropped here: original path and
                // name are set to the current ones, so the move branch below is skipped and the
                // object is looked up at its current path only.
                pVersionInfo.setObjOriginalPath(pVersionInfo.getObjCurrentPath());
                pVersionInfo.setInstanceOriginalName(pVersionInfo.getInstanceCurrentName());
                pVersionInfo.setMoveSyncRequired("0");
            }
            OdiSvnVersionInfo svnVerInfo = verHistory.getLatestVersionInfo(pVersionInfo.getObjCurrentPath());
            pVersionInfo.setVersionDate(svnVerInfo.getDate());
            pVersionInfo.setVersionIdentifier(String.valueOf(svnVerInfo.getRevision()));
            OdiVcsUtils.updateVersionInformation(Collections.singletonList(pVersionInfo), pOdiInstance);
        }
        // A null message is replaced with an empty one so that getOdiCommitMessage always receives
        // text.
        if (pCommitMessage == null)
        {
            pCommitMessage = "";
        }
        String cMessage = OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(pOdiInstance), pCommitMessage);
        final OdiSvnKitAdapter pSvnAdapter = (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
        final String objOrigPath = pVersionInfo.getObjOriginalPath();
        final String objCurrPath = pVersionInfo.getObjCurrentPath();
        if (pVersionInfo.isDeleteSyncRequired())
        {
            // first check whether parent is marked for deletion.
            OdiVcsVersionInfo parentVInfo = OdiVcsUtils.getVersionInformation(pVersionInfo.getParentInstanceId()
                    .getLongValue(), pVersionInfo.getParentObjectType().getLongValue(), pOdiInstance);
            // A child whose parent is also marked for deletion is not deleted on its own, because
            // deleting the parent's SVN entry removes it too. This returns true so callers treat
            // it as handled.
            if (parentVInfo != null && parentVInfo.isDeleteSyncRequired())
            {
                boolean isScenGeneratorParent = OdiVcsUtils.isScenarioGenerator(parentVInfo.getType());
                boolean deletWithParent = true;
                // A scenario generator parent is an exception. Its entry does not carry the child
                // unless the generator's own container is also being deleted. Without that, the
                // child is deleted here separately.
                if (isScenGeneratorParent)
                {
                    OdiVcsVersionInfo containerParentVInfo = OdiVcsUtils.getVersionInformation(parentVInfo
                            .getParentInstanceId().getLongValue(), parentVInfo.getParentObjectType().getLongValue(),
                            pOdiInstance);
                    // A missing row for the generator's container counts as not being deleted.
                    if (containerParentVInfo == null || !containerParentVInfo.isDeleteSyncRequired())
                    {
                        deletWithParent = false;
                    }
                }
                if (deletWithParent)
                { // don't delete. It will be deleted as part of parent deletion
                    logger.debug("sync(): Parent [" + parentVInfo.getInstanceCurrentName()
                            + "] is marked for deletion. Not deleting current object from SVN. Will be deleted as part of parent-deletion. Returning..");
                    return true;
                }
            }
            boolean isContainer = OdiVcsUtils.isContainerObject(pVersionInfo.getType());
            List<OdiVcsVersionInfo> allVerInfo = null;
            // For a container, the child rows are collected as well, so that removing the
            // container in SVN does not leave version rows for children that no longer have a file
            // there.
            if (isContainer)
            { // get all the dependent objects version info
                allVerInfo = OdiVcsUtils.getVersionInformationOfChildrenForDeleteSync(pVersionInfo.getInstanceId()
                        .getLongValue(), pVersionInfo.getType().getLongValue(), pOdiInstance);

                // The container's own row is appended last, so one removeVersionInformation call
                // clears the container and all its children together.
                allVerInfo.add(pVersionInfo); // add parents version info
                logger.debug("sync(): Delete sync enabled... Parent deletion with # of child version info:"
                        + allVerInfo.size());
            }
            else
            { // non-container
                allVerInfo = Collections.singletonList(pVersionInfo);
            }
            logger.debug("sync(): Delete sync enabled...Deleting the version info(s) from the repository...");

            final List<OdiVcsVersionInfo> allVersionInfos = allVerInfo;
            TransactionTemplate transTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());
            transTemplate.execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus status)
                {
                    try
                    {
                        // The version rows are removed before the SVN delete inside the same
                        // transaction. If the SVN delete throws, the RuntimeException rolls back
                        // the row removal, so the repository rows and SVN stay consistent.
                        OdiVcsUtils.removeVersionInformation(allVersionInfos, pOdiInstance);
                        // A missing SVN entry is not an error. The object may never have been
                        // committed, or it may have been removed earlier, and the rows are still
                        // cleared.
                        if (!pSvnAdapter.isExists(pRepositoryInfo, objCurrPath))
                        {
                            logger.debug("sync(): Delete sync enabled...But, entity not found in SVN repo.");
                        }
                        else
                        {
                            logger.debug("sync(): Deleting entry from Subversion...: " + objCurrPath);
                            pSvnAdapter.delete(pRepositoryInfo, objCurrPath, cMessage + " "
                                    + VcsRes.getString("internalSyncUpDeleteMsg"), isContainer);
                        }
                        return null;
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
            return true;
        }

        OdiVcsRepositoryConfiguration vcsRepConf = new OdiVcsRepositoryConfiguration(pOdiInstance);
        // The flag is stored in a static field rather than passed along, so it is shared by all
        // threads. updateParentForBookKeeping reads whatever value the most recent sync stored
        // here.
        autoVersioningEnabled = vcsRepConf.isAutoVersioningEnabled(); // Used in updateParentForBookKeeping(..)

        boolean isVersioned = false;
        // This is captured before the move branch resets the move flag. The return value still
        // reports true for a move even when no new commit followed it.
        final boolean isMoveReq = pVersionInfo.isMoveSyncRequired();

        boolean isContainerObj = (pOdiObject instanceof DwgObject) ? OdiVcsUtils
                .isContainerObject((DwgObject)pOdiObject) : OdiVcsUtils.isContainerObject((IOdiEntity)pOdiObject);
        if (pVersionInfo.isMoveSyncRequired())
        {
            logger.debug("sync(): Move sync enabled...");
            // The original path may be gone because an earlier sync already moved it in SVN and
            // then failed before resetting the move flag. In that case the current path must
            // exist; if neither path exists, the sync fails.
            if (!pSvnAdapter.isExists(pRepositoryInfo, objOrigPath))
            {
                logger.debug("sync(): Move sync enabled...But, entity not found in SVN repo. Could be moved in an earlier sync op..");
                if (!pSvnAdapter.isExists(pRepositoryInfo, objCurrPath))
                {
                    logger.error(Messages.SVN_SYNC_ERR_TARGET_NOT_FOUND, objOrigPath, objCurrPath);
                    throw new OdiSvnSyncException(Messages.SVN_SYNC_ERR_TARGET_NOT_FOUND, objOrigPath, objCurrPath);
                }
                else
                {
                    logger.debug("sync(): Move sync enabled...But, entity moved already. Updating version-info.");
                    OdiSvnVersionInfo svnVerInfo = pSvnAdapter.getLastVersionInfo(pRepositoryInfo, objCurrPath);
                    pVersionInfo.setVersionIdentifier("" + svnVerInfo.getRevision());
                    pVersionInfo.setVersionDate(svnVerInfo.getDate());
                }
            }
            else
            {
                // Check if parent deleted by user and when export is done only export of child is there and parent
                // entry is not there in OdiVcsVersionInfo
                String origFileName = objOrigPath.substring(objOrigPath.lastIndexOf('/') + 1);
                String currFileName = objCurrPath.substring(objCurrPath.lastIndexOf('/') + 1);
                // Only a pure move, where the file name stays the same, is checked. When the
                // parent has no version row, the child's file was exported on its own, and moving
                // it would place it under a parent path that SVN does not track. The sync fails
                // instead.
                if (origFileName.equals(currFileName) && pOdiObject instanceof DwgObject)
                {
                    DwgObject childObject = (DwgObject)pOdiObject;
                    DwgObject parentDwgObject = childObject.getParentObjForExpWithParents(childObject);
                    if (parentDwgObject != null && OdiVcsUtils.getVersionInformation(parentDwgObject) == null)
                    {
                        String pObjDsName = OdiVcsUtils.getObjectTypeDisplayName(parentDwgObject);
                        String cObjDsName = OdiVcsUtils.getObjectTypeDisplayName(childObject);
                        logger.debug(Messages.SVN_SYNC_ERR_PARENT_NOT_ADDED, cObjDsName,
                                childObject.getObjectInstanceName(), pObjDsName,
                                parentDwgObject.getObjectInstanceName());
                        throw new OdiSvnSyncException(Messages.SVN_SYNC_ERR_PARENT_NOT_ADDED, cObjDsName,
                                childObject.getObjectInstanceName(), pObjDsName,
                                parentDwgObject.getObjectInstanceName());
                    }
                }
                List<Object> returnObj = new ArrayList<Object>();
                TransactionTemplate transTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());
                returnObj = (List<Object>)transTemplate.execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus status)
                    {
                        try
                        {
                            Boolean isVersionedBoolean = false;
                            // Clear existing information. This will trigger insert (or select-update) of every version
                            // information with correct parent info of each object.
                            pVersionInfo.setVersionIdentifier("NO_VERSION");
                            pVersionInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);

                            // insert/update version info to avoid inserting duplicates while move-sync
                            OdiVcsUtils.updateVersionInformation(Collections.singletonList(pVersionInfo), pOdiInstance);

                            OdiSvnCommitInfo svnCommitInfo = pSvnAdapter.move(pRepositoryInfo, objOrigPath, objCurrPath,
                                    cMessage + " " + VcsRes.getString("internalSyncUpMoveMsg"), isContainerObj);

                            // These names are recomputed inside the callback because the outer
                            // variables with the same names are not effectively final and cannot
                            // be captured. A change of the last path segment means the content
                            // must be committed again after the move.
                            String origFileName = objOrigPath.substring(objOrigPath.lastIndexOf('/') + 1);
                            String currFileName = objCurrPath.substring(objCurrPath.lastIndexOf('/') + 1);
                            if (!origFileName.equals(currFileName))
                            { // rename detected. commit the file
                                logger.debug("sync(): Object renamed.. exporting the content & committing again..");
                                svnCommitInfo = pSvnAdapter.commit(pRepositoryInfo, objCurrPath, pExportFileName,
                                        cMessage + " " + VcsRes.getString("internalSyncUpUpdateMsg"));
                                // The exported file is deleted only after a successful commit. On
                                // failure, the exception leaves it in the working folder.
                                OdiVcsUtils.deleteExportedFile(pExportFileName);

                                // This flag tells the general commit step further down that a
                                // commit has already been made, so the object is not committed
                                // twice in one sync.
                                isVersionedBoolean = true;
                            }

                            // Return objects
                            List<Object> returnObj = new ArrayList<Object>();
                            returnObj.add(isVersionedBoolean);
                            returnObj.add(svnCommitInfo);
                            return returnObj;
                        }
                        catch (Exception e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                });
                // Result list layout: index 0 holds whether a rename commit happened, and index 1
                // holds the commit info from the move or rename, whichever ran last.
                isVersioned = (Boolean)returnObj.get(0);
                OdiSvnCommitInfo svnCommitInfo = (OdiSvnCommitInfo)returnObj.get(1);
                pVersionInfo.setVersionIdentifier("" + svnCommitInfo.getRevision());
                pVersionInfo.setVersionDate(svnCommitInfo.getDate());
            }
            // This runs after either branch of the move. It clears the pending move and stores the
            // new revision, so a later sync does not try to move again from the old path.
            TransactionTemplate transTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());
            transTemplate.execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus status)
                {
                    try
                    {
                        // reset move sync required
                        pVersionInfo.setObjOriginalPath(pVersionInfo.getObjCurrentPath());
                        pVersionInfo.setInstanceOriginalName(pVersionInfo.getInstanceCurrentName());
                        pVersionInfo.setMoveSyncRequired("0");
                        // update version-info
                        logger.debug("sync(): Updating the modified-versioninfo in the repository...");
                        OdiVcsUtils.updateVersionInformation(Collections.singletonList(pVersionInfo), pOdiInstance);

                        if (pOdiObject instanceof DwgObject)
                        {
                            // Clearing the change indicator marks the object as unmodified since
                            // this version. This step applies only to DwgObject, since IOdiEntity
                            // objects are not passed to updateIndChangeToNull here.
                            OdiVcsUtils.updateIndChangeToNull(Collections.singletonList((DwgObject)pOdiObject),
                                    pOdiInstance);
                        }
                        return null;
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        // Here pDoVersioningForAllItems means an export file exists. Callers pass true only when
        // exportFileName is non-null, so a commit is never attempted without content.
        if (!isVersioned && pDoVersioningForAllItems)
        {
            logger.debug("sync(): 'Must Sync' / Object modified after last versioning.. creating new version.");

            OdiSvnCommitInfo svnCommitInfo = null;

            TransactionTemplate transTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());
            // The commit runs in its own transaction that first blanks the version row. The real
            // revision is written in a second transaction afterwards, so a failure between the two
            // leaves the row marked unversioned rather than carrying stale revision data.
            svnCommitInfo = (OdiSvnCommitInfo)transTemplate.execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus status)
                {
                    try
                    {
                        // Clear existing information. This will trigger insert (or select-update) of every version
                        // information with correct parent info of each object.
                        pVersionInfo.setVersionIdentifier("NO_VERSION");
                        pVersionInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);

                        // insert/update version info to avoid inserting duplicates while move-sync
                        OdiVcsUtils.updateVersionInformation(Collections.singletonList(pVersionInfo), pOdiInstance);

                        OdiSvnCommitInfo svnCommitInfo = pSvnAdapter.commit(pRepositoryInfo, objCurrPath,
                                pExportFileName, cMessage + " " + VcsRes.getString("internalSyncUpUpdateMsg"));
                        OdiVcsUtils.deleteExportedFile(pExportFileName);
                        return svnCommitInfo;
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
            pVersionInfo.setVersionIdentifier("" + svnCommitInfo.getRevision());
            pVersionInfo.setVersionDate(svnCommitInfo.getDate());

            TransactionTemplate transTemplateInner = new TransactionTemplate(pOdiInstance.getTransactionManager());
            transTemplateInner.execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus status)
                {
                    try
                    {
                        OdiVcsUtils.updateVersionInformation(Collections.singletonList(pVersionInfo), pOdiInstance);

                        if (pOdiObject instanceof DwgObject)
                        {
                            OdiVcsUtils.updateIndChangeToNull(Collections.singletonList((DwgObject)pOdiObject),
                                    pOdiInstance);
                        }
                        return null;
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
            isVersioned = true;
        }
        // The result is true when a move was pending or a new version was committed. A plain sync
        // of an unchanged object returns false.
        return (isMoveReq || isVersioned);
    }

    private static boolean isChildAddedInOdiRepo(final Object odiObject, OdiVcsVersionInfo pVersionInfo,
            String pWorkingFolder, OdiSvnRepositoryInfo pSvnRepositoryInfo) throws Exception
    {
        // IOdiEntity objects are never checked for added children, so only DwgObject containers
        // can trigger a refresh this way.
        if (odiObject == null || odiObject instanceof IOdiEntity)
        {
            return false;
        }
        else
        { // we are checking only for child SnpFCO
            if (!OdiVcsUtils.containsChildFCO((DwgObject)odiObject))
            {
                return false; // this object does not have any child SnpFco
            }
        }
        logger.debug("OdiSvnSyncUtil.isChildAddedInOdiRepo(): invoked for : "
                + ((DwgObject)odiObject).getObjectInstanceName());
        List<SnpChildFCO> childFcos = getChildFcos(pWorkingFolder, ((DwgObject)odiObject), pVersionInfo,
                pSvnRepositoryInfo);
        List<DwgObject> childDwg = OdiVcsUtils.getImmediateChildObjects(((DwgObject)odiObject));
        boolean isChildAdded = false;
        // Children with no version row are skipped: they are not yet tracked in SVN, so their
        // absence from the container XML does not count. The first tracked child missing from that
        // XML is enough to return true.
        for (DwgObject dwgObj : childDwg)
        {
            OdiVcsVersionInfo vInfo = OdiVcsUtils.getVersionInformation(dwgObj);
            if (vInfo == null)
            { // not versioned
                continue;
            }
            if (!isChildFcosContainVersionInfo(childFcos, vInfo))
            {
                isChildAdded = true;
                break;
            }
        }
        logger.debug("OdiSvnSyncUtil.isChildAddedInOdiRepo(): returning " + isChildAdded);
        return isChildAdded;
    }

    /**
     * A child matches only when compact name, type class name and version identifier all equal the
     * row's values. A child that was re-versioned without its container being committed again
     * therefore counts as added.
     */
    public static boolean isChildFcosContainVersionInfo(List<SnpChildFCO> childFcos, OdiVcsVersionInfo vInfo)
            throws Exception
    {
        for (SnpChildFCO childFco : childFcos)
        {
            // This depends only on vInfo, so it gives the same value on every pass. An empty list
            // returns false.
            String childClassName = DwgImportObjectNames.getObjectTypeClassName(DwgImportObjectNames
                    .getIObjectObjectType(vInfo.getType()));
            if (childFco.getCompactName().equals(vInfo.getInstanceOriginalName())
                    && childFco.getType().equals(childClassName)
                    && childFco.getVersion().equals(vInfo.getVersionIdentifier()))
            {
                return true;
            }
        }
        return false;
    }

    public static List<SnpChildFCO> getChildFcos(String pWorkingFolder, DwgObject dwgObject,
            OdiVcsVersionInfo pVersionInfo, OdiSvnRepositoryInfo pSvnRepositoryInfo) throws Exception
    {
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();

        String objOrigPath = pVersionInfo.getObjOriginalPath();
        String srcPath = objOrigPath;
        // After a rename done in ODI but not yet synced, the file is still at the original path.
        // If that path is gone, a move was already applied in SVN, and the current path is used
        // instead.
        if (!svnAdapter.isExists(pSvnRepositoryInfo, srcPath))
        { // its renamed in ODI repo. hence its file will be not be present at
          // its original path
            srcPath = pVersionInfo.getObjCurrentPath();
        }
        // A revision of -1 requests the latest revision, so the comparison is made against the
        // head contents of the container file.
        svnAdapter.getFile(pSvnRepositoryInfo, srcPath, pWorkingFolder, -1L); // get the latest version of the file

        String sourceFile = pWorkingFolder + OdiSvnUtils.getOdiObjectPath(srcPath, false);
        return OdiVcsUtils.getChildrensVersionInfoFromContainerXml(sourceFile,
                dwgObject.getSecurityToken());
    }

    /**
     * This commits every ancestor up the chain, from parent to grandparent, with a fresh export.
     * Each ancestor must have a version row, because its original path is used as the commit
     * target.
     */
    private static void updateParentForBookKeeping(final OdiInstance pOdiInstance, final Object pOdiObject,
            final IOdiSvnAdapter pSvnAdapter, final OdiSvnRepositoryInfo pRepositoryInfo,
            final String pWorkingFolder, final String pCommitMessage) throws Exception
    {
        // This does nothing unless the last syncInternal call found auto-versioning enabled.
        if (!autoVersioningEnabled || pOdiObject == null)
        {
            return;
        }
        if (pOdiObject instanceof DwgObject)
        {
            DwgObject parent = ((DwgObject)pOdiObject).getParentObject();
            while (parent != null)
            {
                OdiVcsVersionInfo parentVerInfo = OdiVcsUtils.getVersionInformation(parent);

                // Creating export file series for every parent (parent.ids parent file, grand parent filename etc)
                String exportFileName = OdiVcsUtils.exportAsXml(parent, pWorkingFolder, true);

                // The original path is used, so an ancestor with a pending move is committed at
                // its old location.
                OdiSvnCommitInfo svnCommitInfo = pSvnAdapter.commit(pRepositoryInfo, parentVerInfo.getObjOriginalPath(),
                        exportFileName, pCommitMessage + " " + VcsRes.getString("internalSyncUpUpdateParentMsg"));

                OdiVcsUtils.deleteExportedFile(exportFileName);

                parentVerInfo.setVersionIdentifier("" + svnCommitInfo.getRevision());
                parentVerInfo.setVersionDate(svnCommitInfo.getDate());
                OdiVcsUtils.updateVersionInformation(Collections.singletonList(parentVerInfo), pOdiInstance);

                OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(parent), pOdiInstance);
                parent = parent.getParentObject();
            }
        }
        else if (pOdiObject instanceof IOdiEntity)
        {
            IOdiEntity parent = (IOdiEntity)((IOdiEntity)pOdiObject).getSecurityContainer();
            while (parent != null)
            {
                OdiVcsVersionInfo parentVerInfo = OdiVcsUtils.getVersionInformation(parent, pOdiInstance);
                String exportFileName = OdiVcsUtils.exportAsXml(parent, pWorkingFolder, pOdiInstance);
                OdiSvnCommitInfo svnCommitInfo = pSvnAdapter.commit(pRepositoryInfo, parentVerInfo.getObjOriginalPath(),
                        exportFileName, pCommitMessage + " " + VcsRes.getString("internalSyncUpUpdateParentMsg"));
                OdiVcsUtils.deleteExportedFile(exportFileName);
                parentVerInfo.setVersionIdentifier("" + svnCommitInfo.getRevision());
                parentVerInfo.setVersionDate(svnCommitInfo.getDate());
                OdiVcsUtils.updateVersionInformation(Collections.singletonList(parentVerInfo), pOdiInstance);
                parent = (IOdiEntity)parent.getSecurityContainer();
            }
        }

    }

}
