/*
 * Binds an ODI repository to a branch of a local Git clone and keeps up the two files that record
 * that binding: a control (lock) file holding the repository global id, branch name and
 * shared/locked status, and a VCS key file holding a checksum of the VCS key. The main configure
 * method checks admin rights, the clone's origin, remote reachability and the branch, normalizes
 * the root folder, then inside a transaction writes and commits these files, updates the master
 * repository information and pushes. Each helper that writes stages a file, updates ODI, then
 * commits; on any failure it resets the clone to a HEAD revision recorded beforehand and rethrows
 * as a RuntimeException. Other methods list branches and tags, create a branch from a tag without
 * the binding files, replace the VCS key, and move the Master/Work Repository folders when the
 * root path changes. A static map caches, per user and remote URL, whether the clone was verified
 * against the configured remote.
 */
package oracle.odi.core.service.vcs.git.config;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.merge.SmartMergeService;
import oracle.odi.core.service.vcs.generic.cipher.OdiVcsCipher;
import oracle.odi.core.service.vcs.generic.config.OdiVcsLockFileConfigInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsLockFileConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitCommitInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitException;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Git implementation of the VCS repository configuration; every disk path it builds starts from
 * the clone directory in gitRepoInfo, and the Git-relative paths use the Git separator.
 */
public class OdiGitRepositoryConfiguration extends OdiVcsRepositoryConfiguration {
	private static OdiLogger logger =  OdiLogger.getLogger("oracle.odi.core.service.vcs");
	/**
	 * Clone directory and remote URL passed to every adapter call; set only by the constructor.
	 */
	private OdiGitRepositoryInfo gitRepoInfo = null;
	/**
	 * Static, so shared by all instances; keys are "user:remoteUrl" built by getClonedRepoKey,
	 * values are the last verification result; filled lazily by
	 * isClonedRepositoryFromCurrentlyConfiguredRepo and reset by updateClonedRepoDetails.
	 */
	private static final Map<String, Boolean> clonedRepoDetails = new HashMap<String, Boolean>();
	
	/**
	 * Create an instance of OdiGitRepositoryConfiguration
	 * @param odiInstance
	 * @param gitRepoInfo
	 */
	public OdiGitRepositoryConfiguration(OdiInstance odiInstance, OdiGitRepositoryInfo gitRepoInfo) {
		// The superclass keeps the instance in the odiInstance field used throughout for security,
		// transactions and master repository access.
		super(odiInstance);
		this.gitRepoInfo = gitRepoInfo;
	}
	
	
	/**
	 * 1) Validate the user is a vcs admin of the ODI repository
	 * 2) Create or Update the Master Repository Information
	 * 3) Create or Update the Control File in Git
	 * 4) Create or Update the Control File information in ODI
	 * 5) Create or Update the VCS KEY File in Git
	 * 6) Create or Update the VCS KEY in ODI
	 */
    public void configureOdiRepositoryWithGit(final String gitRepositoryName, final String branchName, final boolean autoVersioning,
                                           final boolean updateGUID, final char[] vcsKey, final boolean  isSharedBranch, String vcsRootPath) throws OdiVcsRepositoryConfigurationException {
        // The whole sequence sits in one try so that failures from the checks and from the
        // transaction are mapped by the catch blocks at the end.
        try {
            logger.debug(":configureOdiRepositoryWithGit(): invoked for repo: " + gitRepositoryName + "Branch" + branchName + "autoVersioning" + autoVersioning + "updateGUID" + updateGUID + "SharedBranch: "+isSharedBranch);
            // First gate: only a VCS admin may configure; the user name is looked up only to put
            // it in the error.
            if (!OdiVcsUtils.isVcsAdmin(odiInstance)) {
                String userName = odiInstance.getSecurityManager().getCurrentAuthentication().getUniqueUserName();
                logger.error(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
                throw new OdiVcsRepositoryConfigurationException(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
            }
            // Uses the cached verification, so a clone made from some other remote is rejected
            // before any Git command runs.
            if ( ! isClonedRepositoryFromCurrentlyConfiguredRepo()) {
            	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.GIT_LOCAL_REPO_NOT_CLONED_FROM_CONFIGURED_REPO, gitRepoInfo.getRepoDirectory());
            	throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.GIT_LOCAL_REPO_NOT_CLONED_FROM_CONFIGURED_REPO, gitRepoInfo.getRepoDirectory());
            }

            // One adapter is obtained here and captured by the transaction callback below, which
            // also uses it to reset the clone on failure.
            final IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            new OdiGitRepositoryConnection(odiInstance);
            
            
            //Check remote git is reachable
            if ( ! gitAdapter.isRemoteGitReachable(gitRepoInfo)) {
            	// The message takes the operation name and the remote URL as arguments; the same
            	// pair goes into the exception.
            	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.REMOTE_GIT_UNREACHABLE, VcsRes.getString("Configure"), gitRepoInfo.getRepositoryUrl());
                throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.REMOTE_GIT_UNREACHABLE, VcsRes.getString("Configure"), gitRepoInfo.getRepositoryUrl());
            }
          
            // Emptiness is decided before normalization and this flag is reused later; if the Git
            // separator is '/', a Windows value "\odi\\proj\" becomes "/odi//proj/", then
            // "/odi/proj/", then "odi/proj".
            boolean isNullOrEmptyRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath);
            if(! isNullOrEmptyRootPath){
                //In case of customer is providing File.separator
            	if (!OdiGitConstants.GIT_SEPERATOR.equals(File.separator) && vcsRootPath.contains(File.separator)) {
            		vcsRootPath = vcsRootPath.replace(File.separator, OdiGitConstants.GIT_SEPERATOR);
                }     

            	// Collapses every run of consecutive separators into one, so that the
            	// single-character strips below leave no leading or trailing separator.
            	vcsRootPath = vcsRootPath.replaceAll(OdiGitConstants.GIT_SEPERATOR+"+", OdiGitConstants.GIT_SEPERATOR);
            	// Only one leading separator is removed; after collapsing, there can be no more
            	// than one.
            	if(vcsRootPath.startsWith(OdiGitConstants.GIT_SEPERATOR)) {
            		vcsRootPath = vcsRootPath.substring(1);
            	}
            	if (vcsRootPath.endsWith(OdiGitConstants.GIT_SEPERATOR)) {
            		vcsRootPath = vcsRootPath.substring(0, vcsRootPath.length()-1);
            	}
            	
            }
            
            // Computed after normalization, so the disk path and the Git path built below agree on
            // the same root folder.
            final String controlFileDiskPath = getControlKeyFileDiskPath(vcsRootPath);
            // Relative to the clone root; prefixed with the normalized root path when one was
            // given.
            String controlFileGitPath = OdiGitConstants.ODI_GIT_CONTROL_FILE_GIT_PATH;
            // Fetch first so that the branch lookup and the adapter state are based on the
            // remote's latest refs.
            gitAdapter.fetchFromRemoteRepository(gitRepoInfo);          
            if ( ! gitAdapter.isBranchExists(gitRepoInfo.getRepoDirectory(), branchName) ) {
            	// A missing branch ends configuration here, before any folder is created or
            	// transaction started.
            	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.BRANCH_DOES_NOT_EXIST, branchName);
            	throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.BRANCH_DOES_NOT_EXIST, branchName);           	
            }
            //Check out the requested branch if another branch is currently checked out.
            String currentCheckoutBranch = gitAdapter.getCurrentCheckoutBranch(gitRepoInfo);
            // A null current branch skips the checkout, leaving the clone as it is.
            if(currentCheckoutBranch != null && ! currentCheckoutBranch.equals(branchName)) {
            	gitAdapter.checkoutBranch(gitRepoInfo, branchName);
            }
            // Master Repository folder lives under the root path when one is given, otherwise
            // directly under the clone; it is created if absent.
            File masterDirectory = new File(gitRepoInfo.getRepoDirectory()+File.separator+"Master Repository");
            if(! isNullOrEmptyRootPath) {
                controlFileGitPath = vcsRootPath+OdiGitConstants.GIT_SEPERATOR+controlFileGitPath;
                masterDirectory = new File(gitRepoInfo.getRepoDirectory()+File.separator+vcsRootPath+File.separator+"Master Repository");
            }
            
            if ( ! masterDirectory.exists() ) {
            	masterDirectory.mkdirs();  
            }
            
            // Effectively final copies are needed because the anonymous callback below captures
            // them.
            final String controlFileGitPath1 = controlFileGitPath;
            final String odiUserName = OdiVcsUtils.getLoggedInUserName(odiInstance);
            // HEAD is recorded before any change; every failure path inside the transaction resets
            // the clone to this revision, including commits made earlier in this same call.
            final String headRevision =  gitAdapter.getHEADRevision(gitRepoInfo);
            final String gitRootPath = vcsRootPath;
            // One outer transaction wraps all steps; the add helpers open their own templates on
            // the same transaction manager.
            TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
            template.execute(new ITransactionCallback() {
    			@Override
    			public Object doInTransaction(ITransactionStatus pStatus) {
    				// The root-path move runs first in every branch of the logic below, so a later
    				// rejection relies on the reset in the catch to undo it.
    				try {
    					
    					//Update the VCS Root Path if its modified
    					OdiGitRepositoryConfiguration.this.updateVcsRootPathIfRequired(gitRepositoryName, branchName, gitRootPath, gitAdapter);
    					// Updating GUID for Master Repository information without re-initializing other attributes
                	    if (updateGUID) {   
                	    	// updateGUID is refused for a shared branch; the check is inside the
                	    	// transaction, after the root-path move, so that move is reset too.
                	    	if (isSharedBranch) {
                        		logger.error(oracle.odi.core.service.vcs.git.resources.Messages.GIT_UPDATE_GUID_CANT_BE_TRUE_FOR_SHARED_BRANCH);
                        		throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.GIT_UPDATE_GUID_CANT_BE_TRUE_FOR_SHARED_BRANCH); 
                        	}
                	    	// The updateGUID path rewrites the control file with this repository's
                	    	// global id (unlocked), commits it with the master info, writes the
                	    	// key file and pushes, skipping the already-configured checks.
                	    	String commitMsg = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Updating lock file, while configuring GIT Repo with ODI Repo.");
                	    	OdiGitRepositoryConfiguration.this.updateControlFile(OdiGitRepositoryConfiguration.this.odiInstance.getMasterRepository().getGlobalId(), branchName, controlFileDiskPath, isSharedBranch, false);
                	    	OdiGitRepositoryConfiguration.this.addControlFileInGitAndOdi(gitRepositoryName, branchName, autoVersioning, controlFileGitPath1, commitMsg, headRevision,false, gitRootPath);
                	    	OdiGitRepositoryConfiguration.this.createOrUpdateVcsKeyFileInGitAndOdi(vcsKey, gitAdapter, odiUserName, headRevision, gitRootPath);
                	    	gitAdapter.pushToRemoteRepository(OdiGitRepositoryConfiguration.this.gitRepoInfo, false, false);
                            return null;
                        }
                        //Validate the branch first to determine if the current repo is already configured
                        boolean isGitRepoAlreadyConfigured = OdiGitRepositoryConfiguration.this.isControlFileExists(branchName, gitRootPath);
                        // updateGUID is always false at this point because its branch returned
                        // above, so only the control file's presence decides the path.
                        if (isGitRepoAlreadyConfigured && !updateGUID ) {                        
                        	if (!isSharedBranch) {
                        		// A non-shared branch already bound is accepted only when the
                        		// control file validates against this repository; then only master
                        		// info and the key file are refreshed.
                        		boolean validated = OdiGitRepositoryConfiguration.this.validate(controlFileDiskPath);
                                if (validated) {
                                	OdiGitRepositoryConfiguration.this.updateMasterRepositoryInfo(gitRepositoryName, null, branchName, autoVersioning, true, false, gitRootPath);
                                	createOrUpdateVcsKeyFileInGitAndOdi(vcsKey, gitAdapter, odiUserName, headRevision, gitRootPath);
                                	gitAdapter.pushToRemoteRepository(OdiGitRepositoryConfiguration.this.gitRepoInfo, false, false);
                                    return null;   
                                } else {
                                	// The control file belongs to another repository or branch, so
                                	// configuring here is refused and the catch resets the clone.
                                	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.GIT_REPO_ALREADY_CONFIGURED, gitRepositoryName, branchName);
                            		throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.GIT_REPO_ALREADY_CONFIGURED, gitRepositoryName, branchName);
                                }
                        	} else {
	                        	//Here either This Repo will be the very first to register now (or) Just update the Master Repository details   
	                        	String commitMsg = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Updating lock file, while configuring GIT Repo with ODI Repo.");
	                        	// Only shared branches reach here, so the isSharedBranch test
	                        	// below is always true and the decision depends on whether the
	                        	// lock file carries a GUID.
	                        	OdiVcsLockFileConfigInfo lockFileConfigInfo = OdiVcsLockFileConfiguration.getConfigInfo(controlFileDiskPath);
	                        	boolean isControlFileSame = false;
	                        	
	                        	//If the tracking information dont have GUID, So we dont have to compare with current GUID because the information present in the file could be 
	                        	// current odi repository information
	                        	if(isSharedBranch && lockFileConfigInfo.getGuid() == null) {
		                        	// A lock file without a GUID is left as it is and only the
		                        	// master repository information is recorded.
		                        	isControlFileSame = true;                       		
	                        	}
	                        	
	                        	if(isControlFileSame) {
	                        		OdiGitRepositoryConfiguration.this.updateMasterRepositoryInfo(gitRepositoryName, null, branchName, autoVersioning, true, isSharedBranch, gitRootPath);                   		
	                            } else {
	                                //Update existing control file info
		                        	OdiGitRepositoryConfiguration.this.updateControlFile(null, branchName, controlFileDiskPath, isSharedBranch, false);	                        	
	                                // Otherwise the control file is rewritten with null as the id,
	                                // then staged, recorded in ODI and committed.
	                                OdiGitRepositoryConfiguration.this.addControlFileInGitAndOdi(gitRepositoryName, branchName, autoVersioning, controlFileGitPath1, commitMsg, headRevision,isSharedBranch, gitRootPath);
	                            }
	                        	OdiGitRepositoryConfiguration.this.createOrUpdateVcsKeyFileInGitAndOdi(vcsKey, gitAdapter, odiUserName, headRevision, gitRootPath);
	                        	// The key file and push follow whichever of the two shared-branch
	                        	// cases ran.
	                        	gitAdapter.pushToRemoteRepository(OdiGitRepositoryConfiguration.this.gitRepoInfo, false, false);
	                        	return null;
                        	}
                        } else {
                        	// No control file for this branch found in git, so clean up any existing version information.
                        	boolean isReconfigure = OdiGitRepositoryConfiguration.this.odiInstance.getMasterRepository().isVcsConfigured();
                        	// Reconfiguring a repository that already had VCS set up drops all its
                        	// version and merge information, since none of it matches the new
                        	// branch that has no control file.
                        	if(isReconfigure) {
                        		OdiVcsUtils.removeAllVersionInformation(OdiGitRepositoryConfiguration.this.odiInstance);
                                SmartMergeService.removeAllMergeInformation(OdiGitRepositoryConfiguration.this.odiInstance);
                        	}
                            // The new control file carries this repository's global id and the
                            // shared flag, and is then committed together with the master info.
                            OdiGitRepositoryConfiguration.this.createControlFile(OdiGitRepositoryConfiguration.this.odiInstance.getMasterRepository().getGlobalId(), branchName, controlFileDiskPath, isSharedBranch);      
                            String commitMessage = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Adding lock file, while configuring GIT Repo with ODI Repo.");
                            OdiGitRepositoryConfiguration.this.addControlFileInGitAndOdi(gitRepositoryName, branchName, autoVersioning, controlFileGitPath1, commitMessage, headRevision,isSharedBranch, gitRootPath);
                            OdiGitRepositoryConfiguration.this.createOrUpdateVcsKeyFileInGitAndOdi(vcsKey, gitAdapter, odiUserName, headRevision, gitRootPath);
                             //finally update details to remote
                            
                            gitAdapter.pushToRemoteRepository(OdiGitRepositoryConfiguration.this.gitRepoInfo, false, false);
                        }
                        return null;
                    }
    				catch(Exception e)  {
    					// Reset to the HEAD recorded before the transaction; if the reset itself
    					// fails, its exception replaces the original one.
    					try {
							gitAdapter.reset(OdiGitRepositoryConfiguration.this.gitRepoInfo, headRevision);
						} catch (OdiGitAdapterException e1) {
							throw new RuntimeException(e1);
						}
    					// Wrapping as a RuntimeException lets the failure leave the callback; the
    					// outer catch unwraps one level.
    					throw new RuntimeException(e);
    				}
    			}
    		});
        } catch (RuntimeException re) {
            // Only the direct cause is inspected: an adapter exception is wrapped whole, a
            // configuration exception is rethrown as is, anything else becomes a generic failure;
            // a helper's RuntimeException wrapped again here has a RuntimeException as cause and
            // so takes the generic path.
            Throwable cause = re.getCause();
            if (cause != null && cause instanceof OdiGitAdapterException) {
                throw new OdiVcsRepositoryConfigurationException(re);
            }
            if (cause != null && cause instanceof OdiVcsRepositoryConfigurationException) {
                throw (OdiVcsRepositoryConfigurationException) cause;
            }
            logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
            throw new OdiVcsRepositoryConfigurationException(re, Messages.ODI_VCS_CONFIGURATION_FAILED);
        } catch (OdiVcsRepositoryConfigurationException e) {
            // Keeps the explicit exceptions from the checks above from being rewrapped by the
            // generic catch below.
            throw e; // Rethrow the exception.
        } catch(Exception e){
        	logger.error(Messages.ODI_VCS_CONFIGURATION_FAILED);
            throw new OdiVcsRepositoryConfigurationException(e, Messages.ODI_VCS_CONFIGURATION_FAILED);
        }
    }

    /**
     * Create VCS Key file in Git and ODI repository
     * @param vcsKey
     * @param gitAdapter
     * @param odiUserName
     * @param headRevision
     * @param vcsRootPath
     * @throws OdiVcsException
     */
	private void createOrUpdateVcsKeyFileInGitAndOdi(char[] vcsKey, IOdiGitAdapter gitAdapter, String odiUserName, String headRevision, String vcsRootPath) throws OdiVcsException {
		// With a null key the hash stays empty and the encoded key stays null, so the file records
		// an empty hash and ODI receives null.
		String vcsKeyhashValue = "";
		String enc_vcs_key = null;
        if (vcsKey != null) {
        	// The checksum goes into the Git file, while the encoded form below goes into the ODI
        	// repository.
        	vcsKeyhashValue = OdiVcsCipher.computeChecksum(String.valueOf(vcsKey));
        	enc_vcs_key = SnpsStringTools.snpsEncode_backward_support(vcsKey, null);
        }
        // Path uses the caller's root path; validateVcsKeyHash derives its own root path from the
        // clone directory.
        File vcsKeyFile = new File(getVcsKeyFileDiskPath(vcsRootPath));
        // If the VCS Key file already exists and its hash matches the given VCS key,
        // only update the key stored in the ODI repository when it differs.
        if(vcsKeyFile.exists() && validateVcsKeyHash(vcsKey)) {
        	char[] vcsKeyFromOdiRepo = getVcsKeyFromOdiRepo();
        	// Update cases: the given key is null but ODI holds one, or the given key differs from
        	// ODI's by content; two nulls or equal arrays skip the write.
        	if (((vcsKey == null && vcsKeyFromOdiRepo != null) || (vcsKey != null && !Arrays.equals(vcsKey, vcsKeyFromOdiRepo)))) {
        		updateOdiRepoWithVCSKey(enc_vcs_key);
        	}
        	return;        	
        }
        
        // Reached when the file is missing or its hash does not match: the file is rewritten with
        // the new hash and committed.
        String vcsKeyDiskFilePath = getVcsKeyFileDiskPath(vcsRootPath);
        String vcsKeyGitFilePath = OdiGitConstants.ODI_GIT_VCS_FILE_GIT_PATH;
        if(! OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
        	vcsKeyGitFilePath = vcsRootPath+OdiGitConstants.GIT_SEPERATOR+vcsKeyGitFilePath;
        }
        createVcsKeyFile(vcsKeyDiskFilePath, vcsKeyhashValue);
        String commitMsg = null;
        if (gitAdapter.isExists(vcsKeyDiskFilePath)) {
            commitMsg = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Updating VCS Key file, while configuring GIT Repo with ODI Repo.");
        } else {
        	commitMsg = OdiVcsUtils.getOdiCommitMessage(odiUserName, "Adding VCS Key file, while configuring GIT Repo with ODI Repo.");
        }
        // The helper reports failures as RuntimeExceptions; they are mapped to configuration
        // exceptions below.
        try {
        	addVcsKeyFileInGitAndOdi(enc_vcs_key, vcsKeyGitFilePath, commitMsg, headRevision);
        } catch(RuntimeException re) {
        	Throwable cause = re.getCause();
            if (cause != null && cause instanceof OdiGitAdapterException) {
                throw new OdiVcsRepositoryConfigurationException(re);
            }
            if (cause != null && cause instanceof OdiVcsRepositoryConfigurationException) {
                throw re;
            }
        	// The key itself is never logged; a fixed mask is passed as the message argument.
        	logger.error(Messages.FAILED_TO_COMMIT_VCS_KEY_FILE, "********");
        	throw new OdiVcsRepositoryConfigurationException(re, Messages.FAILED_TO_COMMIT_VCS_KEY_FILE, "********");
        }
	}
	
	
    /**
     * 1) Commit Control file in Git
     * 2) Update the Master Repository information in ODI Repository
     */
    private void addControlFileInGitAndOdi(final String gitRepoName, final String branchName, final boolean autoVersioning, final String controlFileGitPath, final String commitMessage, final String headRevision, final boolean isSharedBranch, final String vcsRootPath) {
    	logger.debug(":addControlFileInGitAndOdi(): invoked for repo: " + gitRepoName + "Branch" + branchName + "autoVersioning" + autoVersioning);
        TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {
				// Declared outside the try so the catch can use it for the reset.
				IOdiGitAdapter adapter = null;
				try {
					adapter = OdiGitUtils.getGitAdapter();
					// Order: stage the file, record master information in ODI, then commit, so a
					// failure in the ODI step leaves only an uncommitted stage that the reset
					// discards.
					adapter.addWithOutCommit(OdiGitRepositoryConfiguration.this.gitRepoInfo, new String[]{controlFileGitPath});
					OdiGitRepositoryConfiguration.this.updateMasterRepositoryInfo(gitRepoName, null, branchName, autoVersioning, true, isSharedBranch, vcsRootPath);
					adapter.commit(OdiGitRepositoryConfiguration.this.gitRepoInfo, new String[]{controlFileGitPath}, commitMessage);
					logger.debug("addControlFileInGitAndOdi(" + controlFileGitPath + ") : completed successfully.");
				} catch (Exception e) {
					// The reset target is the caller's recorded HEAD, which can predate commits
					// already made in the same configure call.
					try {
						adapter.reset(OdiGitRepositoryConfiguration.this.gitRepoInfo, headRevision);
					} catch (OdiGitAdapterException e1) {
						throw new RuntimeException(e1);
					}
					// Rethrown as a RuntimeException so it leaves the transaction callback;
					// callers unwrap the cause.
					throw new RuntimeException(e);
				}
				return null;
			}
		});
		
	}

	/**
     * 1) Commit VCS Key file in Git
     * 2) Store the VCS Key in ODI Repository
     */
    private void addVcsKeyFileInGitAndOdi(final String vcsKey, final String vcsKeyFilePath, final String commitMessage, final String headRevision) {
    	logger.debug(":addVcsKeyFileInGitAndOdi(): invoked ");
        TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
        template.execute(new ITransactionCallback() {

			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {
				IOdiGitAdapter gitAdpater = null;
				try {
					// Same stage, update-ODI, commit order as addControlFileInGitAndOdi, here for
					// the key file.
					gitAdpater = OdiGitUtils.getGitAdapter();
					gitAdpater.addWithOutCommit(OdiGitRepositoryConfiguration.this.gitRepoInfo, new String[]{vcsKeyFilePath});
	                // Stores the encoded key, which is null when the caller passed no key.
	                updateOdiRepoWithVCSKey(vcsKey);
	                gitAdpater.commit(OdiGitRepositoryConfiguration.this.gitRepoInfo, new String[]{vcsKeyFilePath}, commitMessage);
	                logger.debug("OdiGitRepositoryConfiguration:addVcsKeyFileInSvnAndOdi(" + vcsKeyFilePath + ") : completed successfully.");
				} catch (Exception e) {
					try {
						// If the adapter lookup failed, no reset target is reachable through it;
						// otherwise the clone goes back to the caller's HEAD.
						gitAdpater.reset(OdiGitRepositoryConfiguration.this.gitRepoInfo, headRevision);
					} catch (OdiGitAdapterException e1) {
						throw new RuntimeException(e1);
					}
					throw new RuntimeException(e);
				}
				return null;			
			}
		});
	}
	
	/**
	 * Compare Git and ODI Repos: true when the branch has a control file that does not match the current ODI Repo
	 * @return boolean
	 * @throws OdiVcsException
	 */
	public boolean isGitRepoConfiguredWithAnotherOdiRepo(String branchName) throws OdiVcsException {
		// The root path is read as recorded for the given branch, not from the master repository.
		String vcsRootPath = OdiGitUtils.getVcsRootPath(gitRepoInfo, branchName);
        // Returns true only when a control file for this branch exists and fails validation; no
        // control file gives false.
        if (isControlFileExists(branchName, vcsRootPath)) {
        	boolean configuredWithSameBranchandRepoId = validate(getControlKeyFileDiskPath(vcsRootPath));
            return ! configuredWithSameBranchandRepoId;
        }
		return false;
	}

    /**
     * Counterpart of the method above, except that both return false when the branch has no
     * control file.
     */
    public boolean isGitRepoConfiguredWithCurrentOdiRepo(String branchName) throws OdiVcsException {
        String vcsRootPath = OdiGitUtils.getVcsRootPath(gitRepoInfo, branchName);
        if (isControlFileExists(branchName, vcsRootPath)) {
            return validate(getControlKeyFileDiskPath(vcsRootPath));
        }
        return false;
    }

	
	/**
	 * Check out the branch and verify that the Control File exists in it and belongs to the same branch
	 * @return boolean
	 * @throws OdiVcsRepositoryConfigurationException
	 */   
    private boolean isControlFileExists(String branchName, String vcsRootPath) throws OdiVcsRepositoryConfigurationException {
    	// Side effect: the requested branch is checked out and stays checked out after return.
    	try {
    		logger.debug(":isControlFileExists(): invoked for branch: " + branchName);
        	IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();         
        	// A missing branch raises a configuration exception directly; only adapter exceptions
        	// are mapped by the catch below.
        	if ( ! gitAdapter.isBranchExists(gitRepoInfo.getRepoDirectory(), branchName) ) {
        		logger.error(oracle.odi.core.service.vcs.git.resources.Messages.BRANCH_DOES_NOT_EXIST, branchName);
        		throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.BRANCH_DOES_NOT_EXIST, branchName);           	
        	}
        	//Check out the requested branch if another branch is currently checked out.
        	String currentCheckoutBranch = gitAdapter.getCurrentCheckoutBranch(gitRepoInfo);
        	if(currentCheckoutBranch != null && ! currentCheckoutBranch.equals(branchName)) {
        		gitAdapter.checkoutBranch(gitRepoInfo, branchName);
        	}
        	// The file must exist on disk and also name this branch; a control file copied from
        	// another branch counts as absent.
        	boolean isControlFileExists = gitAdapter.isExists(getControlKeyFileDiskPath(vcsRootPath));
        	if(isControlFileExists) {
        		boolean isControlFileExistsInBranch = isControlFileWithSameBranchName(getControlKeyFileDiskPath(vcsRootPath), branchName);
        		isControlFileExists = isControlFileExistsInBranch;
        	}
        	return isControlFileExists;
    	} catch (OdiGitAdapterException e) {
    		logger.error(Messages.ERR_IO_DISK_LOCK_FILE);
            throw new OdiVcsRepositoryConfigurationException(e, Messages.ERR_IO_DISK_LOCK_FILE);
        }
	}

    
    
    /**
     * 1) Replace Old VCS KEY with New VCS KEY in Git and ODI Repos
     * @throws OdiVcsRepositoryConfigurationException 
     */
	public void replaceVcsKey(char[] newVcsKey) throws OdiVcsRepositoryConfigurationException {
		// A null new key clears the key: an empty hash is written to the file and null is stored
		// in ODI.
		try {
			//Initialize to null
			String enc_vcs_key =null;
			String vcsKeyhashValue ="";
		    String odiUserName = OdiVcsUtils.getLoggedInUserName(odiInstance);
		    if(null != newVcsKey) { 
		    	// Validation runs before encoding, so a rejected key changes nothing on disk or in
		    	// ODI.
		    	OdiVcsCipher.validateVcsKey(newVcsKey);
			    enc_vcs_key = SnpsStringTools.snpsEncode_backward_support(newVcsKey, null);
			    vcsKeyhashValue = OdiVcsCipher.computeChecksum(String.valueOf(newVcsKey));
		    }
		    // Root path is derived from the clone directory, not from a branch.
		    String vcsRootPath=OdiGitUtils.getVcsRootPath(gitRepoInfo.getRepoDirectory());
		    String vcsKeyFilePath = getVcsKeyFileDiskPath(vcsRootPath);                  
            //Create VCS Key File
            createVcsKeyFile(vcsKeyFilePath, vcsKeyhashValue);
            //Verify if VcsKey file is created properly
            IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            // Guards against the file write not producing a file before anything is staged.
            if ( ! gitAdapter.isExists(vcsKeyFilePath)) { 
            	throw new OdiVcsRepositoryConfigurationException(Messages.REPLACE_VCS_KEY_FAILED);
            }
            String vcsKeyGitFilePath = OdiGitConstants.ODI_GIT_VCS_FILE_GIT_PATH;
            if(! OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
            	vcsKeyGitFilePath = vcsRootPath+OdiGitConstants.GIT_SEPERATOR+vcsKeyGitFilePath;
            }
            // HEAD is taken after the file is written but before the commit, so a failure resets
            // back to it.
            String headRevision = gitAdapter.getHEADRevision(gitRepoInfo);
            addVcsKeyFileInGitAndOdi(enc_vcs_key, vcsKeyGitFilePath, OdiVcsUtils.getOdiCommitMessage(odiUserName, "Updating VCS Key file, while configuring GIT Repo with ODI Repo."), headRevision);
            // The session's key is updated last, only after Git and ODI both succeeded.
            InternalAuthentication ia = (InternalAuthentication)this.odiInstance.getSecurityManager().getCurrentAuthentication();
            ia.updateVcsKey(newVcsKey);
        } catch (OdiVcsXMLConfigException ce) {      	
        	 throw new OdiVcsRepositoryConfigurationException(ce);
        } catch(OdiVcsRepositoryConfigurationException e) {
        	logger.error(Messages.REPLACE_VCS_KEY_FAILED);
            throw e;
        } catch(RuntimeException re) {
        	Throwable cause = re.getCause();
            if (cause != null && cause instanceof OdiGitAdapterException) {
                throw new OdiVcsRepositoryConfigurationException(re);
            }
            // Only the direct cause is checked; an adapter cause is wrapped, a configuration cause
            // passes through unchanged.
            if (cause != null && cause instanceof OdiVcsRepositoryConfigurationException) {
                throw re;
            }
        	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.GIT_OPERATION_FAILED, VcsRes.getString("replaceVcsKey"));
            throw new OdiVcsRepositoryConfigurationException(re, oracle.odi.core.service.vcs.git.resources.Messages.GIT_OPERATION_FAILED, VcsRes.getString("replaceVcsKey"));
        } catch(Exception ge) {
        	logger.error(oracle.odi.core.service.vcs.git.resources.Messages.GIT_OPERATION_FAILED, VcsRes.getString("replaceVcsKey"));
            throw new OdiVcsRepositoryConfigurationException(ge, oracle.odi.core.service.vcs.git.resources.Messages.GIT_OPERATION_FAILED, VcsRes.getString("replaceVcsKey"));
        } 
	}
	
	  /**
     * common to both configure and reconfigure
     * user provided vcs key, hash value of vcs key will be calculated and compared
     * with current vcs key hash value stored in vcs key file.
     * If no vcs key file present, considered as valid hash
     *
     * @param vcsKey
     * @return true for match or no vcs key present
     *         false when there is mismatch
     * @throws OdiVcsException 
     */
	public boolean validateVcsKeyHash(char[] vcsKey) throws OdiVcsException {
		logger.debug(":validateVcsKeyHash(): invoked ");
	    // Root path comes from the clone directory, so the file checked may differ from one built
	    // from a branch-specific root path.
	    String vcsRootPath=OdiGitUtils.getVcsRootPath(gitRepoInfo.getRepoDirectory());
	    String vcsKeyFileDiskPath = getVcsKeyFileDiskPath(vcsRootPath);
        boolean isValidVcsKeyHash = false;
        String vcsKeyHashValue = "";
        IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
        // No key file counts as valid, so a first configuration with any key passes.
        if (gitAdapter.isExists(vcsKeyFileDiskPath)) {
        	// A null key hashes to the empty string; it matches only a file holding an empty hash,
        	// such as one written by replaceVcsKey(null).
        	if (vcsKey != null) {
        		vcsKeyHashValue = OdiVcsCipher.computeChecksum(String.valueOf(vcsKey));
        	}
            // A null hash read from the file never matches, even for a null key.
            String gitVcsKeyHashValue = getVCSKeyHashValueFromControlFile(vcsKeyFileDiskPath);
            if (null != gitVcsKeyHashValue && vcsKeyHashValue.equals(gitVcsKeyHashValue)) {
                logger.debug("Current vcs key hash value is matched with user provided vcs key");
                isValidVcsKeyHash = true;
            } else {
                logger.debug("Current vcs key hash value is not matched with user provided vcs key.");
            }
        } else {
            //this may be a case in fresh dataset
            isValidVcsKeyHash = true;
        }
        return isValidVcsKeyHash;
    }

	
	/**
	 * 1) Return all the available branches for the Git Repository
	 */
	public Set<String> getAllBranches() throws OdiGitException {
		// The shared-branch flag is used as the offline mode switch for refreshing the clone.
		boolean isGitoffline = odiInstance.getMasterRepository().isVcsSharedBranch();
		Set<String> allBranches = new HashSet<String>();
		IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
		// If we are working in online mode, then refresh the local repo by doing git pull
		if(! isGitoffline) {
			// Non-shared mode pulls unconditionally, so an unreachable remote makes this call
			// fail.
			gitAdapter.pullFromRemoteRepository(gitRepoInfo);
		} else {
			//If we are working in offline mode, then just perform git fetch when the remote is reachable
			if(gitAdapter.isRemoteGitReachable(gitRepoInfo)) {
				// Shared mode fetches only when the remote answers and otherwise lists the
				// branches known locally.
				gitAdapter.fetchFromRemoteRepository(gitRepoInfo);
			}
		}
		// The HashSet created above is replaced by the adapter's result.
		allBranches = gitAdapter.getAllBranches(gitRepoInfo.getRepoDirectory());
		return allBranches;
	}
	
	public List<String> getAllTags() throws OdiGitException {
		// Null branch with isFromBranch false asks the adapter for tags without a branch filter.
		return getTags(null, false);
	}
	
	public List<String> getTags(String branchName, boolean isFromBranch) throws OdiGitException {
		boolean isGitoffline = odiInstance.getMasterRepository().isVcsSharedBranch();
		List<String> allTags = new ArrayList<String>();
		IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
		// If we are working in online mode or the remote is reachable, then refresh the local repo by doing git fetch
		if(! isGitoffline || gitAdapter.isRemoteGitReachable(gitRepoInfo)) {
			gitAdapter.fetchFromRemoteRepository(gitRepoInfo);
		}
		allTags = gitAdapter.getTags(gitRepoInfo.getRepoDirectory(), branchName, isFromBranch);
		return allTags;
	}
	
	public void createBranch(String branchName, String tagName, String commitMessage) throws OdiGitException {
		IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
		// Recorded before anything changes so the original branch can be checked out again at the
		// end.
		String currentCheckOutBranch =  gitAdapter.getCurrentCheckoutBranch(gitRepoInfo);
		boolean isGitoffline = odiInstance.getMasterRepository().isVcsSharedBranch();
		// If we are working in online mode, then refresh the local repo by doing git pull
		if(! isGitoffline) {
			gitAdapter.pullFromRemoteRepository(gitRepoInfo);
		} else {
			//If we are working in offline mode, then just perform git fetch
			gitAdapter.fetchFromRemoteRepository(gitRepoInfo);
		}
		// The new branch starts from the tag and is checked out so the key-file deletion below is
		// committed on it.
		gitAdapter.createBranchFromTag(gitRepoInfo.getRepoDirectory(), branchName, tagName);
		gitAdapter.checkoutBranch(gitRepoInfo, branchName);
		String vcsRootPath=OdiGitUtils.getVcsRootPath(gitRepoInfo.getRepoDirectory());
		String sControlKeyPath = OdiGitConstants.ODI_GIT_CONTROL_FILE_GIT_PATH;
		String sVcsKeyPath = OdiGitConstants.ODI_GIT_VCS_FILE_GIT_PATH;
    	// Git-relative paths get the root prefix only when the root path is non-null.
    	if(vcsRootPath != null) {
    		sControlKeyPath = vcsRootPath + OdiGitConstants.GIT_SEPERATOR+sControlKeyPath;
    		sVcsKeyPath=vcsRootPath + OdiGitConstants.GIT_SEPERATOR + sVcsKeyPath;
    	}
    	//Call git delete if control file and VCS key file are present in the branch
    	String sControlKeyPathDiskPath = getControlKeyFileDiskPath(vcsRootPath);
    	String sVcsKeyPathDiskPath = getVcsKeyFileDiskPath(vcsRootPath);
    	// The control and key files are deleted in one commit only when both exist on disk, so the
    	// new branch starts without a binding to any ODI repository.
    	if(new File(sControlKeyPathDiskPath).exists() && new File(sVcsKeyPathDiskPath).exists()) {
    		String[] sKeyFiles = { sControlKeyPath, sVcsKeyPath};
    		gitAdapter.delete(gitRepoInfo, sKeyFiles, getBranchCreateCommitMessage(branchName, tagName, commitMessage));
    	}
		
    	//Push the changes
    	if(! isGitoffline) {
    		// Non-shared mode uses the generic push; shared mode pushes only the new branch.
    		gitAdapter.pushToRemoteRepository(gitRepoInfo, true, false);
    	} else {
    		gitAdapter.pushToRemoteRepository(gitRepoInfo, branchName);
    	}
    	// A null recorded branch leaves the new branch checked out.
    	if ( currentCheckOutBranch != null) {
    		//Do the check out again if we were on different branch previously
    		gitAdapter.checkoutBranch(gitRepoInfo, currentCheckOutBranch);
    	}
	}

    /**
     * Provides Control Key File path which will be used to store in disk by appending vcsroot path if any.
     * @param vcsRootPath
     * @return String
     */
	public String getControlKeyFileDiskPath(String vcsRootPath) {
		// With clone directory D and root path "odi/proj" the result is D, separator, "odi/proj",
		// separator, then the control file constant; an empty or null root gives D, separator,
		// constant.
		if(! OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
    		return gitRepoInfo.getRepoDirectory()+File.separator+vcsRootPath+File.separator+OdiGitConstants.ODI_GIT_CONTROL_FILE_DISK_PATH;
    	}
		return gitRepoInfo.getRepoDirectory()+File.separator+OdiGitConstants.ODI_GIT_CONTROL_FILE_DISK_PATH;
	}
	
	/**
	 * Provides VCS Key File Path which will be used to store in disk by appending vcsroot path if any
	 * @param vcsRootPath
	 * @return string
	 */
	public String getVcsKeyFileDiskPath(String vcsRootPath) {
		// Same construction as the control file path, with the key file constant.
		if(! OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
    		return gitRepoInfo.getRepoDirectory()+File.separator+vcsRootPath+File.separator+OdiGitConstants.ODI_GIT_VCS_FILE_DISK_PATH;
    	}
		return gitRepoInfo.getRepoDirectory()+File.separator+OdiGitConstants.ODI_GIT_VCS_FILE_DISK_PATH;
	}
	
	/**
	 * Provides the comment to commit to git when a branch is created
	 * @param branchName
	 * @param tagName
	 * @param commitMessage
	 * @return
	 */
	public String getBranchCreateCommitMessage(String branchName, String tagName, String commitMessage) {
		// Pieces are joined without spaces: branch "rel1", tag "v1" and message "m" give "Creating
		// branchrel1fromv1:m".
		return "Creating branch" + branchName + "from" + tagName + ":" + commitMessage;
	}
	
	/**
	 * Verifies whether this local Repository is cloned from currently configured remote repository or not from repository' config file containing gitRemotes url.
	 * @return
	 */
	public boolean isClonedRepositoryFromCurrentlyConfiguredRepo() {
		// Any failure, including a missing authentication when building the key, yields false; in
		// that case nothing is stored in the cache.
		boolean isVerified = false;
		try {
			String clonedRepokey = getClonedRepoKey(gitRepoInfo);
			if(clonedRepoDetails.containsKey(clonedRepokey)) {
				// A cached false is returned as well, so a failed verification is not retried
				// until updateClonedRepoDetails resets the map.
				isVerified = clonedRepoDetails.get(clonedRepokey);
			} else {
				IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
				isVerified = gitAdapter.verifyClonedRepository(gitRepoInfo);
				// The result is cached under the user and remote URL, so later calls for the same
				// pair skip the adapter check.
				clonedRepoDetails.put(clonedRepokey, isVerified);
			}
		} catch (Exception e) {
			logger.debug("Could not verify the cloned repository returning false ");
		}
		return isVerified;
	}
	
	@Override
	public String getGlobalIdFromControlFile() throws OdiVcsRepositoryConfigurationException {
	    try {
	        // Uses the root path stored in the master repository rather than one read from a
	        // branch.
	        String controlFileDiskPath = getControlKeyFileDiskPath(odiInstance.getMasterRepository().getVcsRootPath());
	        OdiVcsLockFileConfigInfo lockFileConfigInfo = OdiVcsLockFileConfiguration.getConfigInfo(controlFileDiskPath);
	        // The GUID may be null, for example in a shared-branch lock file written without one.
	        return lockFileConfigInfo.getGuid(); 
	    } catch(OdiVcsXMLConfigException e) {
	        throw new OdiVcsRepositoryConfigurationException(e);
	    } catch (Exception e) {
	        logger.error(Messages.ERR_VALIDATE_LOCK_DATA, e.getMessage());
	        throw new OdiVcsRepositoryConfigurationException(e, Messages.ERR_VALIDATE_LOCK_DATA, e.getMessage());
	    }
	}
	
	public void updateClonedRepoDetails(boolean isVerified) throws OdiVcsException {
		// Clears the entries of every user and URL, not only the current one, before storing this
		// result.
		clonedRepoDetails.clear();
		clonedRepoDetails.put(getClonedRepoKey(gitRepoInfo), isVerified);
	}
	
	private String getClonedRepoKey(OdiGitRepositoryInfo gitRepoInfo) throws OdiVcsException {
		// Each link in the chain is checked, so a missing instance, manager or authentication
		// raises a VCS exception instead of a null dereference.
		if(odiInstance == null || odiInstance.getSecurityManager() == null || odiInstance.getSecurityManager().getCurrentAuthentication() == null) {
			logger.error(Messages.CONN_ERR_GET_USER_NAME);
			throw new OdiVcsException(Messages.CONN_ERR_GET_USER_NAME);
		}
		String user = odiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
		// User "dev" and remote URL U give the key "dev:U".
		return user+":"+gitRepoInfo.getRepositoryUrl();
	}
	
	
	/**
	 * Update the Lock File for sharedBranch modification
	 * @param controlFilePath
	 * @param isLocked
	 * @throws Exception on any error
	 */
	public void updateBranchStatusInControlFile(final String controlFilePath, boolean isLocked) throws Exception {
		// Declared before the try so the catch can reset with them.
		IOdiGitAdapter adapter = null;
		String headRevision=null;
		try {
			adapter = OdiGitUtils.getGitAdapter();
			headRevision = adapter.getHEADRevision(gitRepoInfo);
			// Branch name and GUID are taken from the existing lock file and written back
			// unchanged; only the lock flag and the shared flag come from the caller and the
			// master repository.
			OdiVcsLockFileConfigInfo lockFileConfigInfo = OdiVcsLockFileConfiguration.getConfigInfo(controlFilePath);
			String branchName = lockFileConfigInfo.getBranchName();
	    	boolean isSharedBranch = odiInstance.getMasterRepository().isVcsSharedBranch();
	    	updateControlFile(lockFileConfigInfo.getGuid(), branchName, controlFilePath, isSharedBranch, isLocked);
	    	String controlFileGitPath = OdiGitConstants.ODI_GIT_CONTROL_FILE_GIT_PATH;
	    	String vcsRootPath=odiInstance.getMasterRepository().getVcsRootPath();
	        if(! OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
	        	// Git-relative path is prefixed with the root path stored in the master repository
	        	// when it is set.
	        	controlFileGitPath = vcsRootPath+OdiGitConstants.GIT_SEPERATOR+OdiGitConstants.ODI_GIT_CONTROL_FILE_GIT_PATH;
	        }
	        adapter.commit(gitRepoInfo, new String[]{controlFileGitPath}, "Updating lock file");
	        logger.debug("updateControlFileInGit(" + controlFileGitPath + ") : completed successfully.");
	        // Only the lock file's branch is pushed.
	        adapter.pushToRemoteRepository(gitRepoInfo, branchName);
		} catch(Exception e) {
			try {
				// Resets to the HEAD read at the start; a reset failure is thrown in place of the
				// original error, otherwise the original is rethrown.
				adapter.reset(gitRepoInfo, headRevision);
			} catch (OdiGitAdapterException ae) {
				throw ae;
			}
			throw e;
		}
	}
	
	private void updateVcsRootPathIfRequired(String gitRepositoryName, String branchName, String vcsRootPath, IOdiGitAdapter gitAdapter) throws Exception {
		// Compares the root path recorded for the branch with the requested one; nothing happens
		// unless the superclass reports a change.
		String branchVcsRootPath = OdiGitUtils.getVcsRootPath(gitRepoInfo, branchName);
		boolean isChangeInVcsRootPath = isVcsRootPathChanged(branchVcsRootPath, vcsRootPath);
		if(isChangeInVcsRootPath) {
			// Disk targets for the moved folders; an empty new root puts them directly under the
			// clone directory.
			String newMasterDirectory = gitRepoInfo.getRepoDirectory()+File.separator+(OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" :vcsRootPath)+File.separator+"Master Repository";
			String newWorkDirectory = gitRepoInfo.getRepoDirectory()+File.separator+(OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" :vcsRootPath)+File.separator+"Work Repository";
			// Git-relative prefixes end with a separator, or are empty for no root: old "a" and
			// new "b/c" give "a/Master Repository" moved to "b/c/Master Repository".
			String newVcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" :vcsRootPath+OdiGitConstants.GIT_SEPERATOR;
			branchVcsRootPath = OdiVcsUtils.isNullOrEmpty(branchVcsRootPath) ? "":branchVcsRootPath+OdiGitConstants.GIT_SEPERATOR;
			String newMasterVcsPath = newVcsRootPath+"Master Repository";
			String newWorkVcsPath = newVcsRootPath+"Work Repository";
			
			String oldMasterVcsPath = branchVcsRootPath+"Master Repository";
			String oldWorkVcsPath = branchVcsRootPath+"Work Repository";
			OdiGitCommitInfo masterCommit = null;
			if(gitAdapter.isExists(gitRepoInfo, oldMasterVcsPath)) {
				// Clears the target location on disk before moving the old folder there.
				OdiVcsUtils.deleteDirectory(newMasterDirectory, true);
				masterCommit = gitAdapter.move(gitRepoInfo, oldMasterVcsPath, newMasterVcsPath, "change in root folder");
			}
			OdiGitCommitInfo workCommit = null;
			if(gitAdapter.isExists(gitRepoInfo, oldWorkVcsPath)) {
				OdiVcsUtils.deleteDirectory(newWorkDirectory, true);
				workCommit = gitAdapter.move(gitRepoInfo, oldWorkVcsPath, newWorkVcsPath, "change in root folder");
			}
			
			//There are no files which are moved
			if (workCommit == null && masterCommit == null) {
				return;
			}
			// A folder that was not moved gets null revision and date, and the update receives
			// only the moved one's data.
			String workCommitVersionId = workCommit == null? null : String.valueOf(workCommit.getRevision());
			String masterCommitVersionId =  masterCommit == null? null : String.valueOf(masterCommit.getRevision());
			Date workCommitDate = workCommit == null? null : workCommit.getDate();
			Date masterCommitDate = masterCommit == null ? null : masterCommit.getDate();
			
			// Passes the separator-terminated old and new prefixes, since branchVcsRootPath was
			// reassigned above.
			updateVersionInfoForRootPathChange(gitRepositoryName, branchName, null, branchVcsRootPath, newVcsRootPath, masterCommitVersionId, workCommitVersionId,masterCommitDate, workCommitDate);
		}
		
	}
}
