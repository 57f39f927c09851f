/*
 * Binds an ODI repository to a Subversion project branch through two files: a control (lock) file
 * holding the master repository's global ID and the branch name, and a key file holding a checksum
 * of the VCS key. The binding is also recorded in the master repository.
 * configureOdiRepositoryWithSvn first normalises the root path and opens the shared svnRepo
 * connection once. It then checks the branch, moves the repository folders if the root path
 * changed, and either creates both files or rewrites the GUID in the existing control file. Most
 * write helpers stage an add or update under an operation key, update ODI inside a
 * TransactionTemplate, and commit the staged change last. The static helpers list projects,
 * branches and tags, and create or check the trunk/branches/tags layout; they use a connection
 * from getSvnRepoInoForRepo rather than svnRepo.
 */
package oracle.odi.core.service.vcs.svn.config;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.merge.SmartMergeService;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.cipher.OdiVcsCipher;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfigurationInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsKeyFileConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsKeyInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsLockFileConfigInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsLockFileConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnTag;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.internal.util.OdiLogger;

/**
 * Class which serves the purpose of configuring the ODI Work Repository with information
 * needed for the Svn Repository
 */
public class OdiSvnRepositoryConfiguration extends OdiVcsRepositoryConfiguration
{

    private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    /**
     * Connection shared by the instance methods. It stays null until initializeSvnRepoConnection
     * fills it, and it is never reset in this class. getFile, checkFileExists and
     * validateSvnRepositoryBranch pass it straight to the adapter without opening it themselves,
     * so a caller must have initialised it first.
     */
    OdiSvnRepositoryInfo svnRepo;

    /**
     * Repository path of the control file. It is recomputed by configureOdiRepositoryWithSvn,
     * isSvnRepoConfigureWithAnotherOdiRepo and getGlobalIdFromControlFile. addLockFileInSvnAndOdi
     * and updateLockFileInSvnAndOdi read this field instead of taking the path as a parameter, so
     * they only work after one of those methods has set it.
     */
    private String lockFileSvnPath;

    /**
     * Name given to OdiVcsOperation.getOperationKey. Each helper fetches a key with it, stages the
     * add or update under that key, and later commits the same key.
     */
    private final String SVN_REPOSITORY_CONFIG = "Svn_Repo_Config";


    /**
     * odiInstance handed to the parent is the protected field that every instance method below
     * uses for security, transactions and the master repository.
     */
    public OdiSvnRepositoryConfiguration(OdiInstance odiInstance)
    {
        super(odiInstance);
    }

    /**
     * Configures the ODI repository with the given SVN repository, project and branch, or
     * updates the lock file GUID when updateGUID is set.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param branchName
     * @param autoVersioning
     * @param updateGUID
     * @param vcsKey
     * @param vcsRootPath
     * @throws OdiVcsException
     */
    public void configureOdiRepositoryWithSvn(final String svnRepositoryName, final String svnProjectName,
        final String branchName, final boolean autoVersioning, final boolean updateGUID, final char[] vcsKey, String vcsRootPath)
        throws OdiVcsException {
        try {
            logger.debug(":configureOdiRepositoryWithSvn(): invoked for repo: " + svnRepositoryName + "Proj Name" +
                            svnProjectName + "Branch" + branchName + "autoVersioning" + autoVersioning + "updateGUID" +
                            updateGUID);

            // Only a VCS administrator may configure. Anyone else gets a configuration exception
            // carrying their unique user name, raised before any connection is opened or any file
            // is written.
            if (!(OdiVcsUtils.isVcsAdmin(odiInstance))) {
                String userName =
                    odiInstance.getSecurityManager().getCurrentAuthentication().getUniqueUserName();
                logger.error(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
                throw new oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN,
                                                                                                                userName);
            }

            // Prefix of the branch inside the repository. Both the branch existence check and the
            // control file path are built from it.
            String branchPath =
                OdiSvnUtils.getPathPrefix(svnRepositoryName, svnProjectName, branchName, false);

            //normalise the vcs root path
            boolean isNullOrEmptyRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath);
            // Normalisation example on Windows: "\odi\\root\" becomes "/odi//root/", then
            // "/odi/root/", then "odi/root". An already clean "odi/root" passes through unchanged.
            // Collapsing runs first, so at most one leading and one trailing slash can remain for
            // the two trims to strip. A null or empty root skips all of this and puts the control
            // file directly under the branch.
            if(!isNullOrEmptyRootPath){
                // On systems whose separator is already "/" the replace is skipped. Elsewhere,
                // only the platform separator is turned into "/", since repository paths always
                // use "/".
                if(!"/".equals(File.separator) && vcsRootPath.contains(File.separator)){
                    //replace the windows path separator
                    vcsRootPath = vcsRootPath.replace(File.separator , "/");
                }
                //remove the multiple occurrence of path separator
                vcsRootPath = vcsRootPath.replaceAll("/+", "/");
                //remove the begining separator if any exists
                if(vcsRootPath.startsWith("/")){
                    vcsRootPath = vcsRootPath.substring(1);
                }
                //remove the end separator
                if(vcsRootPath.endsWith("/")){
                    vcsRootPath = vcsRootPath.substring(0, vcsRootPath.length()-1);
                }
            }

            String vcsSeparator = "/";
            // Example: with branchPath "B" and root "odi/root" this is "B/odi/root/Master
            // Repository/odi_control_file.xml". With no root it is "B/Master
            // Repository/odi_control_file.xml".
            lockFileSvnPath =
                    branchPath + getVcsControlFilePath(vcsRootPath, vcsSeparator, true);
                    


            final String workinFolder = getWorkingFolder();
            // Local copy of the control file in the VCS working folder. getFile downloads into the
            // folder, and the later reads and writes use this full path, so the file name here
            // must match the one in the repository path.
            final String lockFilePathDisk =
                workinFolder + File.separator + "odi_control_file.xml";
            
            IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();

            // Validate the branch
            initializeSvnRepoConnection();
            validateSvnRepositoryBranch(svnAdapter, svnRepositoryName, svnProjectName, branchName,
                                        branchPath);

            // Folders are moved to the new root before the control file lookup below. The lookup
            // uses lockFileSvnPath, which is built from the new root, so a control file moved
            // along with its Master Repository folder is still found.
            updateVcsRootPathIfRequired(svnRepositoryName, svnProjectName, branchName, vcsRootPath,
                        branchPath, svnAdapter);


            // Two modes. updateGUID false performs the initial (re)configuration and may create
            // files. updateGUID true only rewrites the GUID and branch in the control file already
            // stored on the branch.
            if (!updateGUID) {
                // Only during initial configuration, the user/VCS Admin is warned if already VCS Repo is configured with selected Repo/Branch
                boolean isSvnRepoAlreadyConfigured = false;
                // The branch counts as already configured only when a control file exists at the
                // path and, once downloaded, names this same branch
                // (isControlFileWithSameBranchName is inherited). With no control file the flag
                // stays false.
                boolean isControlFileExists = svnAdapter.isExists(svnRepo, lockFileSvnPath);
                if (isControlFileExists) {
                    this.getFile(lockFileSvnPath, workinFolder);
                    isSvnRepoAlreadyConfigured =
                            isControlFileWithSameBranchName(lockFilePathDisk, branchName);
                }else{
                    isSvnRepoAlreadyConfigured = isControlFileExists;
                }

                if (isSvnRepoAlreadyConfigured && !updateGUID) {
                    // If the downloaded file's GUID matches this master repository, the same ODI
                    // repository is reconnecting. Only the master repository info is updated and
                    // the method returns without writing either file. A different GUID means
                    // another ODI repository owns the branch, so configuration is refused.
                    boolean validated = this.validate(lockFilePathDisk);
                    if (validated) {
                        this.updateMasterRepositoryInfo(svnRepositoryName, svnProjectName,
                                                        branchName, autoVersioning, true, false, vcsRootPath);
                        return;
                    } else {
                        // Text for the error message: branchName "trunk" gives "trunk", while
                        // "dev" gives "branch: dev".
                        String trunkOrBranch =
                            "trunk".equals(branchName) ? branchName :
                                                                                 "branch: " +
                                                                                 branchName;
                        logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_REPO_ALREADY_CONFIGURED,
                                     new Object[] { svnRepositoryName, svnProjectName,
                                                    trunkOrBranch });
                        throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_REPO_ALREADY_CONFIGURED,
                                                                         svnRepositoryName,
                                                                         svnProjectName,
                                                                         trunkOrBranch);
                    }
                }
                // vcsRootPath is reassigned during normalisation, so it is not effectively final
                // and cannot be captured by the anonymous callback; this final copy can.
                final String svnRootPath = vcsRootPath;
                TransactionTemplate template =
                    new TransactionTemplate(odiInstance.getTransactionManager());
                // Inside the callback every exception is wrapped in a RuntimeException. The outer
                // catch then unwraps a wrapped OdiVcsRepositoryConfigurationException, so callers
                // see the specific message, such as a key file commit failure.
                template.execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            // When reconfiguring, the existing version and merge information is removed
                            boolean isReconfigure =odiInstance.getMasterRepository().isVcsConfigured();
                            if(isReconfigure)
                            {

                                OdiVcsUtils.removeAllVersionInformation(odiInstance);
                                SmartMergeService.removeAllMergeInformation(odiInstance);
                            }                        
                            
                            String odiUserName =
                                OdiVcsUtils.getLoggedInUserName(odiInstance);

                            OdiVcsLockFileConfigInfo lockFileConfigInfo =
                                new OdiVcsLockFileConfigInfo();
                            // A fresh control file content holding only this master repository's
                            // global ID and the branch name. It is written to the local path and
                            // replaces any copy downloaded by the check above.
                            lockFileConfigInfo.setGuid(odiInstance.getMasterRepository().getGlobalId());
                            lockFileConfigInfo.setBranchName(branchName);
                            OdiVcsLockFileConfiguration.configure(lockFileConfigInfo,
                                                                  lockFilePathDisk);
                            try {
                                // Stages the add of the control file, records the binding in the
                                // master repository, then commits. Any failure is logged and
                                // rethrown as ODI_VCS_CONFIGURATION_FAILED.
                                addLockFileInSvnAndOdi(svnRepositoryName, svnProjectName,
                                                       branchName, autoVersioning,
                                                       lockFilePathDisk,
                                                       OdiVcsUtils.getOdiCommitMessage(odiUserName,
                                               "Adding lock file, while configuring SVN Repo with ODI Repo."),svnRootPath);
                            } catch (Exception e) {
                                logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
                                throw new OdiVcsRepositoryConfigurationException(e,
                                     Messages.ODI_VCS_CONFIGURATION_FAILED);
                            }
                            // Defaults for a null key: the key file stores the hash "" and null is
                            // passed as the encoded key for ODI. With a key, the file gets only
                            // its checksum, and the encoded form goes to the ODI repository
                            // through updateOdiRepoWithVCSKey.
                            String vcsKeyhashValue = "";
                            String enc_vcs_key = null;
                            // Hash of the VCS key goes to the key file, the encoded key to the ODI repository
                            if (vcsKey != null)
                            {
                                vcsKeyhashValue =
                                        OdiVcsCipher.computeChecksum(String.valueOf(vcsKey));
                                enc_vcs_key =
                                        SnpsStringTools.snpsEncode_backward_support(vcsKey, null);
                              }
                            // Index 0 is the repository path "/<project>/odi_vcs_key.xml" and
                            // index 1 is the local copy. The repository path does not contain the
                            // branch, so one key file serves every branch of the project.
                            String[] vcsKeyFilePath=getVcsKeySvnAndDiskFilePath(svnProjectName);
                            // The local key file is written before the existence check, so the add
                            // and update branches below both upload the same new content.
                            createVcsKeyDiskFile(vcsKeyFilePath[1], vcsKeyhashValue);
                            // The adapter offers separate staged add and staged update operations.
                            // An existing key file is therefore updated, and a missing one is
                            // added.
                            if (checkFileExists(vcsKeyFilePath[0])) {
                                try {
                                    updateVcsKeyFileInSvnAndOdi(enc_vcs_key,
                                                                vcsKeyFilePath[0],
                                                                vcsKeyFilePath[1],
                                                                OdiVcsUtils.getOdiCommitMessage(odiUserName,
                                                                                                "Updating VCS Key file, while configuring SVN Repo with ODI Repo."));
                                } catch (Exception e) {
                                    logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.FAILED_TO_COMMIT_VCS_KEY_FILE);
                                    throw new OdiVcsRepositoryConfigurationException(e,
                                                                                     oracle.odi.core.service.vcs.svn.resources.Messages.FAILED_TO_COMMIT_VCS_KEY_FILE);
                                }
                            } else {
                                try {
                                    addVcsKeyFileInSvnAndOdi(enc_vcs_key,
                                                             vcsKeyFilePath[0],
                                                             vcsKeyFilePath[1],
                                                             OdiVcsUtils.getOdiCommitMessage(odiUserName,
                                                                                             "Adding VCS Key file, while configuring SVN Repo with ODI Repo."));
                                } catch (Exception e) {
                                    logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.FAILED_TO_COMMIT_VCS_KEY_FILE);
                                    throw new OdiVcsRepositoryConfigurationException(e,
                                                                                     oracle.odi.core.service.vcs.svn.resources.Messages.FAILED_TO_COMMIT_VCS_KEY_FILE);
                                }
                            }
                            return null;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            } else {
                // updateGUID mode: the existing control file is downloaded, given this
                // repository's GUID and the branch name, and committed back. Failures become
                // ODI_VCS_CONFIGURATION_FAILED.
                try {
                    // Update the lock file in svn and the odi repository with the current GUID
                    updateLockFileInSvnAndOdi(svnRepositoryName, svnProjectName, branchName,
                                              autoVersioning, workinFolder, lockFilePathDisk, vcsRootPath);
                } catch (Exception e) {
                    logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
                    throw new OdiVcsRepositoryConfigurationException(e,
                                                                     Messages.ODI_VCS_CONFIGURATION_FAILED);
                }
            }

        } catch (RuntimeException re) {
            // When the direct cause of a RuntimeException is a configuration exception, that
            // cause is rethrown as it is. Any other RuntimeException is wrapped in a new
            // OdiVcsRepositoryConfigurationException.
            Throwable cause = re.getCause();
            if (cause != null &&
                cause instanceof OdiVcsRepositoryConfigurationException) {
                throw (OdiVcsRepositoryConfigurationException)cause;
            } else {
                logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
                throw new OdiVcsRepositoryConfigurationException(re,
                                                                 Messages.ODI_VCS_CONFIGURATION_FAILED);
            }

        } catch (OdiVcsRepositoryConfigurationException e) {
            // Configuration exceptions raised directly, such as the administrator check or the
            // already-configured refusal, are rethrown unchanged.
            throw e;

        } catch (Exception e) {
            // Any other exception, such as one from the branch check or from a failed root path
            // move, is logged and wrapped with the generic configuration failure message.
            logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.ODI_VCS_CONFIGURATION_FAILED);
        }

    }
    
    /**
     * Reports whether a path exists in the repository reached through svnRepo, so the connection
     * must already be open. Adapter errors become ODI_VCS_CONFIGURATION_FAILED rather than a false
     * result.
     */
    private boolean checkFileExists(String svnFilePath)throws OdiVcsException
    {
        boolean isVcsKeyFileExists=false;
        try
        {
        OdiVcsAdapterLocator locator = OdiVcsAdapterLocator.getInstance();
        IOdiSvnAdapter svnAdapter = (IOdiSvnAdapter)locator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
         isVcsKeyFileExists =svnAdapter.isExists(svnRepo, svnFilePath);
         return isVcsKeyFileExists;
        }
        catch (OdiSvnAdapterException e)
         {
             logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
             throw new OdiVcsRepositoryConfigurationException(e,
                                                              Messages.ODI_VCS_CONFIGURATION_FAILED);
        }


    }

    /**
     * Runs in one transaction: download the control file into the folder given as
     * lockFilePathLocation, rewrite its GUID and branch, stage the update, record the binding in
     * the master repository, then commit. The commit comes last, so a failure in
     * updateMasterRepositoryInfo throws before the staged change is committed.
     */
    private void updateLockFileInSvnAndOdi(final String svnRepositoryName,
                                           final String svnProjectName,
                                           final String branchName,
                                           final boolean autoVersioning,
                                           final String lockFilePathLocation,
                                           final String lockFilePathDisk, final String vcsRootPath) {
        TransactionTemplate template =
            new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {

                    // lockFileSvnPath must already point to an existing control file.
                    // updateLockFile parses the downloaded copy before changing it, so a failed
                    // download ends the operation.
                    getFile(lockFileSvnPath, lockFilePathLocation);
                    updateLockFile(odiInstance.getMasterRepository().getGlobalId(), branchName,
                                   lockFilePathDisk);
                    String odiUserName =
                        OdiVcsUtils.getLoggedInUserName(odiInstance);

                    // The staged update and the final commit use this same key.
                    String operationKey = OdiVcsOperation.getOperationKey(odiInstance, SVN_REPOSITORY_CONFIG);
                    String commitMsg = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Updating lock file, while configuring SVN Repo with ODI Repo.");
                    updateLockFileInSvn(lockFileSvnPath, lockFilePathDisk, commitMsg,  operationKey);
                    updateMasterRepositoryInfo(svnRepositoryName, svnProjectName, branchName,
                                               autoVersioning, true, false, vcsRootPath );
                    IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                    svnAdapter.commit(operationKey);
                    return null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * Downloads the repository file into the given local folder using the shared svnRepo, so the
     * connection must be open. It returns true on every completed call; any failure surfaces as an
     * exception instead of false.
     */
    private boolean getFile(String svnFilePath, String diskFilePath) throws OdiVcsException, OdiSvnAdapterException 
    {
        OdiVcsAdapterLocator locator = OdiVcsAdapterLocator.getInstance();
        IOdiSvnAdapter svnAdapter =
            (IOdiSvnAdapter)locator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
        svnAdapter.getFile(svnRepo, svnFilePath, diskFilePath, -1l);


        logger.debug("OdiSvnRepositoryConfiguration:getFile(" + svnFilePath + ") : completed successfully.");
        return true;

    }

    /**
     * A branch path that does not exist, and any adapter error while checking, both become
     * OdiVcsConfigException with INVALID_REPO_OR_BRANCH. The arguments are branch, repository and
     * project, in that order.
     */
    private void validateSvnRepositoryBranch(IOdiSvnAdapter svnAdapter, String repoName,
                                             String projName, String branchName,
                                             String branchPath) throws OdiVcsConfigException {
        try {
            boolean branchExists = svnAdapter.isExists(svnRepo, branchPath);
            if (!branchExists) {
                throw new OdiVcsConfigException(oracle.odi.core.service.vcs.svn.resources.Messages.INVALID_REPO_OR_BRANCH,
                                                branchName, repoName, projName);
            }
        } catch (OdiSvnAdapterException e) {
            throw new OdiVcsConfigException(e,
                                            oracle.odi.core.service.vcs.svn.resources.Messages.INVALID_REPO_OR_BRANCH,
                                            branchName, repoName, projName);
        }
    }

    @Override
    public boolean validate(String exportedFilePath) throws OdiVcsException {
        try {
            OdiVcsLockFileConfigInfo lockFileConfigInfo =
                OdiVcsLockFileConfiguration.getConfigInfo(exportedFilePath);

            String repoGuid = getRepositoryGUID();

            if (repoGuid != null &&
                repoGuid.equals(lockFileConfigInfo.getGuid())) {
                logger.debug("ODI Repository GUID & the GUID from Subversion branch are matching..");
                return true;
            }
            logger.debug("ODI Repository GUID & the GUID from Subversion branch are *NOT* matching..");
            return false;

        } catch (OdiVcsXMLConfigException e) {
            logger.error(Messages.ERR_VALIDATE_LOCK_DATA);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.ERR_VALIDATE_LOCK_DATA);
        }

    }

    /**
     * Adds the local control file at lockFileSvnPath and records the binding in ODI within one
     * transaction. The add is only staged until the final commit, so an exception from
     * updateMasterRepositoryInfo is thrown before anything is committed. Every exception is
     * wrapped in a RuntimeException for the caller to unwrap.
     */
    private void addLockFileInSvnAndOdi(final String svnRepositoryName,
                                        final String intgProjectName,
                                        final String branchName,
                                        final boolean autoVersioning,
                                        final String diskLockFilePath,
                                        final String commitMessage, final String vcsRootPath) {
        TransactionTemplate template =
            new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {

                    OdiVcsAdapterLocator locator = OdiVcsAdapterLocator.getInstance();
                    IOdiSvnAdapter svnAdapter =
                        (IOdiSvnAdapter)locator.getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
                    String operationKey = OdiVcsOperation.getOperationKey(odiInstance, SVN_REPOSITORY_CONFIG);
                    svnAdapter.addWithOutCommit(svnRepo, new String[] { lockFileSvnPath }, new String[] {  diskLockFilePath  } , commitMessage, operationKey);

                    updateMasterRepositoryInfo(svnRepositoryName, intgProjectName, branchName,
                                               autoVersioning, true, false, vcsRootPath);
                    svnAdapter.commit(operationKey);
                    logger.debug("addLockFileInSvnAndOdi(" + lockFileSvnPath + ") : completed successfully.");
                    return null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * Same staged pattern for the key file: add it under an operation key, store the encoded key
     * in the ODI repository, then commit. Unlike the update variant it does not open the
     * connection itself, so svnRepo must already be initialised.
     */
    private void addVcsKeyFileInSvnAndOdi(final String vcsKey, final String svnVcsKeyFilePath, final String diskVcsKeyFilePath, String commitMessage
                                              ) throws OdiVcsException{
        TransactionTemplate template =  new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {

                    IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                    String operationKey = OdiVcsOperation.getOperationKey(odiInstance, SVN_REPOSITORY_CONFIG);
                    svnAdapter.addWithOutCommit(svnRepo,  new String[] { svnVcsKeyFilePath }, new String[] {  diskVcsKeyFilePath  } , commitMessage, operationKey);
                    updateOdiRepoWithVCSKey(vcsKey);
                    svnAdapter.commit(operationKey);
                    logger.debug("OdiSvnRepositoryConfiguration:addVcsKeyFileInSvnAndOdi("+ svnVcsKeyFilePath + ") : completed successfully.");
                    return null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    /**
     * Reads the working folder from the OdiVcsConfiguration singleton; a failure to read that
     * configuration becomes ODI_VCS_CONFIGURATION_FAILED. The control file and the key file both
     * use fixed names in this folder, so each download or write replaces the previous local copy.
     */
    private String getWorkingFolder() throws OdiVcsRepositoryConfigurationException {
        OdiVcsConfiguration svnConfig = OdiVcsConfiguration.getInstance();
        OdiVcsConfigurationInfo svnConfigInfo;
        try {
            svnConfigInfo = svnConfig.getConfigInfo();
        } catch (OdiVcsConfigException e1) {
            throw new OdiVcsRepositoryConfigurationException(e1,
                                                             Messages.ODI_VCS_CONFIGURATION_FAILED);
        }
        String workinFolder = svnConfigInfo.getWorkingFolderPath();
        
        return workinFolder;
        
    }

    /**
     * Opens a new connection from the instance's settings on every call, independent of the
     * svnRepo field. This lets the static helpers work without a configuration object.
     */
    private static OdiSvnRepositoryInfo getSvnRepoInoForRepo(String svnRepositoryName,
                                                             OdiInstance odiInstance) throws OdiSvnConnectionException {
        OdiSvnRepositoryConnection repoConn = new OdiSvnRepositoryConnection(odiInstance);

        return repoConn.getConnection();
    }


    /**
     * Lists every directory at the repository root ("") as candidate projects.
     */
    public static List<String> getSvnProjects(String svnRepositoryName, OdiInstance odiInstance) throws OdiSvnException 
    {
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        return svnAdapter.getDirectories(svnRepoInfo, "", OdiSvnConstants.DIR_TYPE.DIR_ALL);
    }

    public static List<String> getBranches(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance) throws OdiSvnException 
    {
        return getBranchesFromSvn(svnRepositoryName, svnProjectName, odiInstance, OdiSvnConstants.DIR_TYPE.DIR_NON_EMPTY);
    }

    public static List<String> getEmptyBranches(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance) throws OdiSvnException 
    {
        return getBranchesFromSvn(svnRepositoryName, svnProjectName, odiInstance, OdiSvnConstants.DIR_TYPE.DIR_EMPTY);
    }

    
    /**
     * Branches are the subdirectories of the branch parent directory. Here DIR_NON_EMPTY or
     * DIR_EMPTY filters them. Adapter errors are logged with "Branch" and rethrown unchanged.
     */
    private static List<String> getBranchesFromSvn(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance, OdiSvnConstants.DIR_TYPE dirType) 
            throws OdiSvnException 
    {
        String branchDir = OdiSvnUtils.getPathPrefixForBranch(svnRepositoryName, svnProjectName, "");
        // The parent is the branch prefix for an empty branch name, cut at its last "/". For
        // example, a prefix "/proj/branches/" becomes "/proj/branches". A prefix without any "/"
        // would make substring throw.
        String parentDir = branchDir.substring(0, branchDir.lastIndexOf("/"));

        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        try {
            return svnAdapter.getDirectories(svnRepoInfo, parentDir, dirType);
        }
        catch(OdiSvnAdapterException ex) {
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES, "Branch");
            throw ex;
        }
    }


    /**
     * Tag listing with no branch filter: branchName null and isFromBranch false.
     */
    private static List<String> getTagsFromSvn(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance, OdiSvnConstants.DIR_TYPE dirType) 
            throws OdiSvnException 
    {
        return OdiSvnRepositoryConfiguration.getTags(svnRepositoryName, svnProjectName, odiInstance, dirType, null, false);
    }


    /**
     * Lists the tag directories of the given project. branchName and isFromBranch are
     * passed on to the adapter to filter the result.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param odiInstance
     * @param dirType
     * @param branchName
     * @param isFromBranch
     * @return
     * @throws OdiSvnException
     */
    public static List<String> getTags(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance, OdiSvnConstants.DIR_TYPE dirType, String branchName, boolean isFromBranch) 
        throws OdiSvnException 
    {
        // Same cut as for branches: the tag prefix for an empty tag name, up to its last "/",
        // gives the directory that holds the tags.
        String tagDir = OdiSvnUtils.getPathPrefixForTag(svnRepositoryName, svnProjectName, "");
        String parentDir = tagDir.substring(0, tagDir.lastIndexOf("/"));
        
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        try  {
            return svnAdapter.getDirectories(svnRepoInfo, parentDir, dirType, branchName, isFromBranch);
        }
        catch(OdiSvnAdapterException ex) {
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES, "Tag");
            throw ex;
        }
    }




    /**
     * Only tags whose directories are not empty.
     */
    public static List<String> getNonEmptyTags(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance) 
        throws OdiSvnException 
    {
       return getTagsFromSvn(svnRepositoryName, svnProjectName, odiInstance, OdiSvnConstants.DIR_TYPE.DIR_NON_EMPTY);
    }


    /**
     * The method is used to create a branch on svnRepositroy, svnProject, on tagName, and commitMessage is used in svn commit.
     * The actual action of creating the branch is deferred to OdiSvnTag. This method is responsible for retrieving the svn connection
     * information from the odiInstance, from which it will create the svn repository information.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param branchName
     * @param tagName
     * @param commitMessage
     * @param odiInstance
     * @throws OdiSvnException
     */
    public static void createBranch(String svnRepositoryName, String svnProjectName, String branchName, String tagName, String commitMessage, OdiInstance odiInstance) throws OdiSvnException 
    {
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        OdiSvnTag.createBranchFromTag(svnRepoInfo, svnRepositoryName, svnProjectName, branchName, tagName, commitMessage, odiInstance);
    }


    /**
     * Creates trunk, branches, tags directories within the given project.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param odiInstance
     * @throws OdiSvnException
     * 
     * @deprecated use
     * {@link #createProjectStructure(String, String, String, OdiInstance)} method instead
     */
    @Deprecated
    public static void createProjectStructure(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance) 
        throws OdiSvnException 
    {
        
        // Each createDir is a separate commit with the same message. trunk and branches are
        // created before the tags check, so an existing tags directory raises
        // ERR_CREATE_DEFAULT_STRUCTURE_FAILED after those two have already been created.
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        
        // A failure to get the logged-in user name is rethrown as OdiSvnOperationException so the
        // method keeps its declared exception type.
        String odiCommitMsg;
        try {
          odiCommitMsg =
              OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(odiInstance),
                                              "Creating default project structure");
        } catch (OdiVcsOperationException e) {
          throw new OdiSvnOperationException(e);
        }
        
        
        // Create <repo>:/<project>/trunk
        String svnPath = OdiSvnUtils.getPathPrefixForTrunk(svnRepositoryName, svnProjectName);
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
        
        // Create <repo>:/<project>/branches
        svnPath = OdiSvnUtils.getParentDirForBranch(svnRepositoryName, svnProjectName);
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
        
        // Fail if the tags directory already exists
        svnPath = OdiSvnUtils.getParentDirForTag(svnRepositoryName, svnProjectName);
        boolean exists = svnAdapter.isExistsAsDir(svnRepoInfo, svnPath);
        if(exists) {
          logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.ERR_CREATE_DEFAULT_STRUCTURE_FAILED, svnProjectName);
          throw new OdiSvnAdapterException(oracle.odi.core.service.vcs.svn.resources.Messages.ERR_CREATE_DEFAULT_STRUCTURE_FAILED, svnProjectName);
      }
        // Create <repo>:/<project>/tags
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
    }
    
    /**
     * Creates trunk, branches, tags directories within the given project.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param commitMessage
     * @param odiInstance
     * @throws OdiSvnException
     * 
     */
    public static void createProjectStructure(String svnRepositoryName, String svnProjectName, String commitMessage, OdiInstance odiInstance) 
        throws OdiSvnException 
    {
        
        // Same sequence as the deprecated variant: trunk, then branches, then a check that fails
        // if tags already exists, then tags. Each step is its own commit with a message built from
        // the logged-in user name.
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        
        String odiCommitMsg;
        try {
          odiCommitMsg =
              OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(odiInstance),
                                              "Creating default project structure");
        } catch (OdiVcsOperationException e) {
          throw new OdiSvnOperationException(e);
        }
        
        
        // Create <repo>:/<project>/trunk
        String svnPath = OdiSvnUtils.getPathPrefixForTrunk(svnRepositoryName, svnProjectName);
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
        
        // Create <repo>:/<project>/branches
        svnPath = OdiSvnUtils.getParentDirForBranch(svnRepositoryName, svnProjectName);
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
        
        // Fail if the tags directory already exists
        svnPath = OdiSvnUtils.getParentDirForTag(svnRepositoryName, svnProjectName);
        // The check applies only to tags. For trunk and branches, the createDir result is left to
        // the adapter's own behaviour when the directory exists.
        boolean exists = svnAdapter.isExistsAsDir(svnRepoInfo, svnPath);
        if(exists) {
          logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.ERR_CREATE_DEFAULT_STRUCTURE_FAILED, svnProjectName);
          throw new OdiSvnAdapterException(oracle.odi.core.service.vcs.svn.resources.Messages.ERR_CREATE_DEFAULT_STRUCTURE_FAILED, svnProjectName);
      }
        // Create <repo>:/<project>/tags
        svnAdapter.createDir(svnRepoInfo, svnPath, odiCommitMsg);
    }

    /**
     * Kept for backward compatibility; does nothing.
     * 
     * @param svnRepositoryName
     * @param svnProjectName
     * @param commitMsg
     * @throws OdiSvnOperationException
     * 
     * @deprecated use
     * {@link #createProjectStructure(String, String, String, OdiInstance)} method instead
     */
    @Deprecated
    public static void createProjectStructure(String svnRepositoryName, String svnProjectName, String commitMsg) 
        throws OdiSvnOperationException 
    {
        
    } 
  
  
    
    /**
     * Kept for backward compatibility; always returns an empty list.
     * 
     * @return
     */
    @Deprecated
    public List<String> getSvnRepositoryList() {
        return new ArrayList<String>();
    }

    /**
     * Read-modify-write of an existing control file: the GUID and branch are replaced while any
     * other parsed content is written back. This differs from configureOdiRepositoryWithSvn, which
     * starts from an empty OdiVcsLockFileConfigInfo. Parse or write errors become
     * ERR_UPDATING_LOCK_FILE.
     */
    public void updateLockFile(String newRepositoryGUID, String branchName,
                               String exportedFilePath) throws OdiVcsException {

        try {
            OdiVcsLockFileConfigInfo lockFileConfigInfo =
                OdiVcsLockFileConfiguration.getConfigInfo(exportedFilePath);
            lockFileConfigInfo.setGuid(newRepositoryGUID);
            lockFileConfigInfo.setBranchName(branchName);
            OdiVcsLockFileConfiguration.configure(lockFileConfigInfo,
                                                  exportedFilePath);

            logger.debug("OdiSvnRepositoryConfiguration:updateLockFile("  + exportedFilePath + ") : completed successfully.");
            return;
        } catch (OdiVcsXMLConfigException e) {
            logger.error(Messages.ERR_UPDATING_LOCK_FILE);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.ERR_UPDATING_LOCK_FILE);
        }

    }

    /**
     * Only stages the update under the caller's operation key; nothing is committed here, so the
     * caller must commit that key. initializeSvnRepoConnection does nothing when svnRepo is
     * already open.
     */
    private void updateLockFileInSvn(String filePath, String localFilePath,
                                     String commitMessage, String operationKey) throws OdiVcsException 
    {
        try {
            IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
            initializeSvnRepoConnection();
            svnAdapter.updateWithOutCommit(svnRepo, new String[] { filePath }, new String[] { localFilePath }, commitMessage, operationKey);
            logger.debug("OdiSvnRepositoryConfiguration:updateLockFileInSvn("  + lockFileSvnPath + ") : completed successfully.");
            return;
        } catch (OdiSvnAdapterException e) {
            logger.error(Messages.FAILED_TO_COMMIT_LOCK_FILE);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.FAILED_TO_COMMIT_LOCK_FILE);
        }

    }

    /**
     * Commits the file straight away instead of staging it, so it is not tied to any operation key
     * or ODI transaction. Adapter errors become FAILED_TO_COMMIT_LOCK_FILE, and the debug log runs
     * only after success.
     */
    public void commitLockFile(String filePath, String localFilePath,
                               String commitMessage) throws OdiVcsException {
        try {
            IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
            initializeSvnRepoConnection();
            svnAdapter.commit(svnRepo, filePath, localFilePath, commitMessage);
        } catch (OdiSvnAdapterException e) {
            logger.error(Messages.FAILED_TO_COMMIT_LOCK_FILE);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.FAILED_TO_COMMIT_LOCK_FILE);
        }
        logger.debug("OdiSvnRepositoryConfiguration:commitLockFile("  + lockFileSvnPath + ") : completed successfully.");

    }

    /**
     * Stages the key file update, stores the encoded key (null when no key was given) in the ODI
     * repository, and commits, all in one transaction. It opens the connection itself, so it can
     * run on a fresh object.
     */
    private void updateVcsKeyFileInSvnAndOdi(final String vcsKey,
            final String svnVcsKeyFilePath,
            final String localFilePath,
            final String commitMessage) throws OdiVcsException {

        TransactionTemplate template =
            new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                        initializeSvnRepoConnection();
                        String operationKey = OdiVcsOperation.getOperationKey(odiInstance, SVN_REPOSITORY_CONFIG);
                        svnAdapter.updateWithOutCommit(svnRepo,
                                                       new String[] { svnVcsKeyFilePath },
                                                       new String[] { localFilePath },
                                                       commitMessage, operationKey);
                        updateOdiRepoWithVCSKey(vcsKey);
                        svnAdapter.commit(operationKey);
                        logger.debug("OdiSvnRepositoryConfiguration:updateVcsKeyFileInSvnAndOdi("+ svnVcsKeyFilePath + ") : completed successfully.");
                        return null;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

    }


    /**
     * Lazy one-time setup. A connection call that returns null raises
     * SVN_CONNECTION_NOT_AVAILABLE. A connection exception is logged and wrapped as
     * ODI_VCS_CONFIGURATION_FAILED.
     */
    private void initializeSvnRepoConnection() throws OdiVcsRepositoryConfigurationException {
        // Open the svn connection only once
        if(svnRepo == null)  {
          try {
            svnRepo = (new OdiSvnRepositoryConnection(odiInstance)).getConnection();
            if(svnRepo == null){
                logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_CONNECTION_NOT_AVAILABLE);
                throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.svn.resources.Messages.SVN_CONNECTION_NOT_AVAILABLE);
            }
        } catch (OdiSvnConnectionException e) {
            logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.ODI_VCS_CONFIGURATION_FAILED);
        }
          
        }
      }

    /**
     * Returns true only when three things hold: a control file exists at the branch's own root
     * path (read from the repository, not taken from the input), it names this branch, and its
     * GUID differs from this repository's. No control file, or a file for another branch, gives
     * false, and so does a file whose GUID matches.
     */
    public boolean isSvnRepoConfigureWithAnotherOdiRepo(String svnRepositoryName,String svnProjectName,String branchName) throws OdiVcsException {

        try {
            IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
            initializeSvnRepoConnection();
                        
            String branchPath = OdiSvnUtils.getPathPrefix(svnRepositoryName, svnProjectName, branchName, false);
            // The root path comes from the branch in the repository, so the check follows where
            // the branch keeps its files and not what the master repository has recorded.
            String vcsRootDirectory =
                OdiSvnUtils.getVcsRootPath(svnRepo, svnRepositoryName, svnProjectName, branchName, false);
            String vcsSeparator = "/";
            lockFileSvnPath =
                    branchPath + getVcsControlFilePath(vcsRootDirectory, vcsSeparator, true);
            String workingFolder = getWorkingFolder();
            final String lockFilePathDisk =
                workingFolder + File.separator + "odi_control_file.xml";
            validateSvnRepositoryBranch(svnAdapter, svnRepositoryName, svnProjectName, branchName,
                                        branchPath);
            boolean isSvnRepoAlreadyConfigured = false;
            boolean isControlFileExists = svnAdapter.isExists(svnRepo, lockFileSvnPath);
            if (isControlFileExists) {
                this.getFile(lockFileSvnPath, workingFolder);
                isSvnRepoAlreadyConfigured =
                        isControlFileWithSameBranchName(lockFilePathDisk, branchName);
            } else {
                isSvnRepoAlreadyConfigured = isControlFileExists;
            }
            // Example: a control file naming branch "dev" read while checking "dev", holding a
            // different GUID, makes validate return false and this method return true.
            if (!isSvnRepoAlreadyConfigured) {
                return false;
            } else {
                this.getFile(lockFileSvnPath, workingFolder);
                boolean configuredWithCurrentOdiRepo = this.validate(lockFilePathDisk);
                if (configuredWithCurrentOdiRepo) {
                    return false;
                } else {
                    return true;
                }
            }


        } catch (OdiSvnAdapterException e) {
            logger.error(Messages.ERR_VALIDATE_LOCK_DATA);
            throw new OdiVcsRepositoryConfigurationException(e,
                                                             Messages.ERR_VALIDATE_LOCK_DATA);
        }
    }

    /**
     * Replaces the VCS key with a new one.
     * @param newVcsKey
     * 
     * @throws OdiVcsException
     */
    public void replaceVcsKey(final char[] newVcsKey) throws OdiVcsException {
        try {
            String enc_vcs_key = null;
            String vcsKeyhashValue = "";
            String odiUserName =
                OdiVcsUtils.getLoggedInUserName(odiInstance);
            initializeSvnRepoConnection();
            // A null key skips validation and leaves the stored hash as "" and the encoded key as
            // null, so the key is cleared.
            if (null != newVcsKey) {
                OdiVcsCipher.validateVcsKey(newVcsKey);
                enc_vcs_key =
                        SnpsStringTools.snpsEncode_backward_support(newVcsKey, null);
                vcsKeyhashValue =
                        OdiVcsCipher.computeChecksum(String.valueOf(newVcsKey));
            }
            // The key file path comes from the project name already recorded for this
            // configuration, not from a parameter.
            String[] vcsKeyFilePath=getVcsKeySvnAndDiskFilePath(this.getConfiguredProjectName());
            createVcsKeyDiskFile(vcsKeyFilePath[1], vcsKeyhashValue);
            
            if(!checkFileExists(vcsKeyFilePath[0]))
            {
                // Replacing requires an existing key file; this method never adds one.
                throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.svn.resources.Messages.REPLACE_VCS_KEY_FAILED);
            }
            updateVcsKeyFileInSvnAndOdi(enc_vcs_key, vcsKeyFilePath[0],
                                        vcsKeyFilePath[1],
                                        OdiVcsUtils.getOdiCommitMessage(odiUserName,
                                                                        "Updating VCS Key file, while configuring SVN Repo with ODI Repo."));
          ((InternalAuthentication) this.odiInstance.getSecurityManager().getCurrentAuthentication()).updateVcsKey(newVcsKey);
            return;
        } 
         catch (OdiVcsRepositoryConfigurationException e) 
         {
                         throw e;

                     } 
        catch (Exception e) {
            logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.REPLACE_VCS_KEY_FAILED);
            throw new OdiVcsRepositoryConfigurationException(e,oracle.odi.core.service.vcs.svn.resources.Messages.REPLACE_VCS_KEY_FAILED);
        }

    }

    /**
     * This method validate the entered Vcs key is matching with currently configured VCS Key
     * @param vcsKey
     * @param svnProjectName
     * @return
     * @throws OdiVcsException
     */
    public boolean validateVcsKeyHash(char[] vcsKey,String svnProjectName) throws OdiVcsException {
        String[] vcsKeyFilePath = getVcsKeySvnAndDiskFilePath(svnProjectName);
        boolean isValidVcsKeyHash = false;
        String vcsKeyHashValue = "";
        initializeSvnRepoConnection();
        if (checkFileExists(vcsKeyFilePath[0])) {
            
            if (vcsKey != null) {
                vcsKeyHashValue =OdiVcsCipher.computeChecksum(String.valueOf(vcsKey));
            }
            String svnVcsKeyHashValue =
                getVCSKeyHashValueFromControlFile(vcsKeyFilePath[0],
                                                  vcsKeyFilePath[1]);
            if (null != svnVcsKeyHashValue &&
                vcsKeyHashValue.equals(svnVcsKeyHashValue)) {
                logger.debug("Current vcs key hash value is matched with user provided vcs key");
                isValidVcsKeyHash = true;
            } else {
                logger.debug("Current vcs key hash value is not matched with user provided vcs key.");
            }
        } else {
            // No key file means no key was ever recorded, so there is nothing to compare against.
            isValidVcsKeyHash = true;
        }
       

        return isValidVcsKeyHash;


    }
    
    /**
     * This method validates the VCS key stored in the ODI repository against the hash in the VCS key file
     * @return
     * @throws OdiVcsException
     */
    public boolean validateOdiRepoVcsKeyWithVcsHash()throws OdiVcsException
    {
        char[] clearVcsKey = getVcsKeyFromOdiRepo();
        String odiRepoVcsKeyHashValue  = "";
        initializeSvnRepoConnection();
        String[] vcsKeyFilePath=getVcsKeySvnAndDiskFilePath(this.getConfiguredProjectName());
        String strControlFileHashValue = null;
        if(clearVcsKey != null)
        {
            odiRepoVcsKeyHashValue = OdiVcsCipher.computeChecksum(String.valueOf(clearVcsKey));
        }
        strControlFileHashValue= getVCSKeyHashValueFromControlFile(vcsKeyFilePath[0], vcsKeyFilePath[1]);   
        if(!odiRepoVcsKeyHashValue.equals(strControlFileHashValue))   
        {
            if(!(null == clearVcsKey && strControlFileHashValue.equals(""))) 
            {
               return false;
            }
        }
        return true;
    }
        
        
        /**
         * Downloads the key file into the working folder, then parses the local copy at the given
         * path. Any failure in either step becomes ERR_VALIDATE_VCS_KEY_FILE.
         */
        private String getVCSKeyHashValueFromControlFile(String vcsKeyFileSvnPath, String vcsKeyDiskFilePath) throws OdiVcsException {
            String svnVcsKeyHashValue = null;
            
            try {
                this.getFile(vcsKeyFileSvnPath, getWorkingFolder());
                OdiVcsKeyInfo vcsKeyFileInfo = OdiVcsKeyFileConfiguration.getVcsKeyInfo(vcsKeyDiskFilePath);
                svnVcsKeyHashValue = vcsKeyFileInfo.getVcsKeyHash();
            } catch (Exception e) {
                logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.ERR_VALIDATE_VCS_KEY_FILE);   
                throw new OdiVcsRepositoryConfigurationException(e,oracle.odi.core.service.vcs.svn.resources.Messages.ERR_VALIDATE_VCS_KEY_FILE);
            }
            
            return svnVcsKeyHashValue;
        }
    
    
                   
    
     /**
      * Writes a local key file containing only the given hash, never the key itself. An existing
      * local copy is replaced.
      */
     private void createVcsKeyDiskFile(String vcsKeyFilePathLocation,String vcsKeyhashValue) throws OdiVcsXMLConfigException {
                           OdiVcsKeyInfo vcsKeyInfo = new OdiVcsKeyInfo();
                           vcsKeyInfo.setVcsKeyHash(vcsKeyhashValue);
                           OdiVcsKeyFileConfiguration.configure(vcsKeyInfo,
                                                                 vcsKeyFilePathLocation);
                       
     }
      /**
       * Example: project "sales" gives "/sales/odi_vcs_key.xml" in the repository and "<working
       * folder><separator>odi_vcs_key.xml" on disk.
       */
      private String[] getVcsKeySvnAndDiskFilePath(String projectName) throws OdiVcsRepositoryConfigurationException {

                           String vcsKeyDiskFilePath =
                               getWorkingFolder() + File.separator +
                               "odi_vcs_key.xml";
                           String vcsKeyFileSvnPath =
                               "/" + projectName + "/" + "odi_vcs_key.xml";
                           return new String[] { vcsKeyFileSvnPath, vcsKeyDiskFilePath
                };
                  
     }
    

    /**
     * Checks trunk, then branches, then tags, each as a directory, and stops at the first one
     * missing. True only when all three exist.
     */
    public static boolean isDefaultProjectStructureExists(String svnRepositoryName, String svnProjectName, OdiInstance odiInstance) throws OdiSvnException 
    {
        OdiSvnRepositoryInfo svnRepoInfo = getSvnRepoInoForRepo(svnRepositoryName, odiInstance);

        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        
        // TRUNK check 
        String svnPath = OdiSvnUtils.getPathPrefixForTrunk(svnRepositoryName, svnProjectName);
        boolean exists =  svnAdapter.isExistsAsDir(svnRepoInfo, svnPath);
        if(!exists) {
            return false;
        }
        
        // BRANCHES check
        svnPath = OdiSvnUtils.getParentDirForBranch(svnRepositoryName, svnProjectName);
        exists =  svnAdapter.isExistsAsDir(svnRepoInfo, svnPath);
        if(!exists) {
            return false;
        }
        
        // TAGS check
        svnPath = OdiSvnUtils.getParentDirForTag(svnRepositoryName, svnProjectName);
        exists =  svnAdapter.isExistsAsDir(svnRepoInfo, svnPath);
        if(!exists) {
            return false;
        }

        return true;
    }
    

    public void deConfigureOdiRepositoryWithSvn() throws OdiVcsRepositoryConfigurationException {
        // Removal of the binding is handled entirely by the parent's
        // deConfigureOdiRepositoryWithVcs.
        super.deConfigureOdiRepositoryWithVcs();
    }

    @Override
    public String getGlobalIdFromControlFile() throws OdiVcsRepositoryConfigurationException {
        try {
            String branchPath =
                OdiSvnUtils.getPathPrefix(this.getConfiguredRepositoryName(), this.getConfiguredProjectName(), this.getConfiguredBranchName(), false);
            String vcsRootPath = this.odiInstance.getMasterRepository().getVcsRootPath();
            String vcsSeparator = "/";
            lockFileSvnPath =
                    branchPath + getVcsControlFilePath(vcsRootPath, vcsSeparator, true);
            final String workingFolder = getWorkingFolder();
            final String lockFilePathDisk =
                workingFolder + File.separator + "odi_control_file.xml";
            IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
            initializeSvnRepoConnection();
            validateSvnRepositoryBranch(svnAdapter, this.getConfiguredRepositoryName(), this.getConfiguredProjectName(),
                                        this.getConfiguredBranchName(), branchPath);
           
                this.getFile(lockFileSvnPath, workingFolder);
                OdiVcsLockFileConfigInfo lockFileConfigInfo =
                    OdiVcsLockFileConfiguration.getConfigInfo(lockFilePathDisk);
                return lockFileConfigInfo.getGuid();
            
        } catch (OdiVcsException e) {
            // VCS exceptions are wrapped without a message key. Anything else is logged and
            // wrapped as ERR_VALIDATE_LOCK_DATA together with its own message.
            throw new OdiVcsRepositoryConfigurationException(e);
        }  catch (Exception e) {
            logger.error(Messages.ERR_VALIDATE_LOCK_DATA,e.getMessage());
            throw new OdiVcsRepositoryConfigurationException(e, Messages.ERR_VALIDATE_LOCK_DATA, e.getMessage());
        }
    }


    /**
     * Builds the control file path relative to the branch. For example, root "odi/root" with
     * separator "/" and a leading separator gives "/odi/root/Master
     * Repository/odi_control_file.xml". A null or empty root gives "/Master
     * Repository/odi_control_file.xml".
     */
    private String getVcsControlFilePath(String vcsRootPath, String vcsPathSeparator, boolean startWithSeparator){

        String vcsControlFilePath = "";
        if(startWithSeparator){
            vcsControlFilePath = vcsPathSeparator;
        }
        if(vcsRootPath != null && !vcsRootPath.isEmpty()){

            vcsControlFilePath = vcsControlFilePath + vcsRootPath + vcsPathSeparator;
        }
        vcsControlFilePath =
            vcsControlFilePath + "Master Repository" + vcsPathSeparator +
            "odi_control_file.xml";
        return vcsControlFilePath;

    }

    /**
   * Moves the Master and Work Repository folders of the branch when the VCS root path
   * has changed, and records the resulting versions.
   * 
   * @param svnRepositoryName
   * @param svnProjectName
   * @param branchName
   * @param vcsRootPath
   * @param branchPath
   * @param svnAdapter
   * @throws Exception 
   */
    private void updateVcsRootPathIfRequired(String svnRepositoryName, String svnProjectName,
                                             String branchName, String vcsRootPath,
                                             String branchPath, IOdiSvnAdapter svnAdapter) throws Exception 
    {
        // Root path the branch currently uses, read from the repository. The normalised root
        // requested by the caller is compared against it by the inherited isVcsRootPathChanged.
        String branchVcsRootPath =
            OdiSvnUtils.getVcsRootPath(svnRepo, svnRepositoryName, svnProjectName, branchName, false);

        // No change in the VCS root path means nothing to do
        boolean isChangeInVcsRootPath = isVcsRootPathChanged(branchVcsRootPath, vcsRootPath);
        if (isChangeInVcsRootPath) {
            // Each non-empty root gains a trailing "/" and an empty one becomes "". For example,
            // an old root "" and a new root "odi" move "B/Master Repository" to "B/odi/Master
            // Repository", and the same for Work Repository.
            String newVcsRootPath = (OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : (vcsRootPath + "/"));
            branchVcsRootPath = (OdiVcsUtils.isNullOrEmpty(branchVcsRootPath) ? "" : (branchVcsRootPath + "/"));
            String newMasterVcsPath = branchPath + "/" + newVcsRootPath + "Master Repository";
            String newWorkVcsPath = branchPath + "/" + newVcsRootPath + "Work Repository";
            String oldMasterVcsPath = branchPath + "/" + branchVcsRootPath + "Master Repository";
            String oldWorkVcsPath =  branchPath + "/" + branchVcsRootPath + "Work Repository";
            OdiSvnCommitInfo masterCommit = null;
            // Each folder is moved only if it exists at the old location. Every move is its own
            // commit, so a failure on the Work Repository move leaves the Master Repository move
            // already committed.
            if(svnAdapter.isExists(svnRepo, oldMasterVcsPath)){
                  masterCommit = svnAdapter.move(svnRepo, oldMasterVcsPath, newMasterVcsPath, "change in root folder");
            }

            OdiSvnCommitInfo workCommit = null;
            if(svnAdapter.isExists(svnRepo, oldWorkVcsPath)){
                workCommit = svnAdapter.move(svnRepo, oldWorkVcsPath, newWorkVcsPath, "change in root folder");
            }
            // When neither folder existed, no version records need changing.
            if(workCommit == null && masterCommit == null){
                // nothing has been committed, so need to do nothing
                return;
            }
            // Revision and date stay null for any folder that was not moved.
            // updateVersionInfoForRootPathChange receives both roots with their trailing "/" (or
            // "") and both commits' revisions and dates.
            String workCommitVersionId = (workCommit == null) ? null : String.valueOf(workCommit.getRevision());
            String masterCommitVersionId = (masterCommit == null) ? null : String.valueOf(masterCommit.getRevision());
            Date workCommitDate = (workCommit == null) ? null : workCommit.getDate();
            Date masterCommitDate = (masterCommit == null) ? null : masterCommit.getDate();
            this.updateVersionInfoForRootPathChange(svnRepositoryName, branchName, svnProjectName, 
                        branchVcsRootPath, newVcsRootPath, masterCommitVersionId, workCommitVersionId,
                        masterCommitDate, workCommitDate);
        }
      }
}
