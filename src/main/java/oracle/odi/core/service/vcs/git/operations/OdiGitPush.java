package oracle.odi.core.service.vcs.git.operations;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConfiguration;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * 
 *  This class provides Git push operations
 *  Currently provide the following operations:
 *  pushToRemoteRepository - pushes the content of local repository to remote repository
 *
 */
public class OdiGitPush extends OdiVcsOperation {
    /**
     * Logger shared by the VCS operation classes under the "oracle.odi.core.service.vcs" category.
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    private OdiGitRepositoryInfo gitRepoInfo;

    /**
     *  Constructor to create a instance of OdiGitPush
     *  @param odiInstance Odi Instance
     *  @param repoInfo VCS repository information
     */
    public OdiGitPush(OdiInstance odiInstance, OdiGitRepositoryInfo repoInfo) {
        super(odiInstance);
        gitRepoInfo = repoInfo;
    }

    /**
     *  This method pushes the content of local repository to remote repository
     *  @throws OdiGitOperationException
     *
     */
    public void pushToRemoteRepository() throws OdiGitOperationException {
        // The checks run cheapest-first and all of them run before anything is sent, so a failed
        // check leaves the remote untouched.
        try {
            IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
            /*If remote repository is unreachable, abort the operation*/
            if (!adapter.isRemoteGitReachable(gitRepoInfo)) {
                throw new OdiGitOperationException(Messages.REMOTE_GIT_UNREACHABLE,
                                                  VcsRes.getString("Push"), gitRepoInfo.getRepositoryUrl());
            }
            
            /*  if local repository is in merge state abort operation*/
            if (adapter.isVcsInMergeState(gitRepoInfo)) {
                logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString( "Push"));
                throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                                                  VcsRes.getString( "Push"));
            }

            // A required sync is refused here, not performed; the caller must pull or merge first
            // and then push again.
            if (adapter.isSyncRequired(gitRepoInfo)) {
                throw new OdiGitOperationException(Messages.GIT_SYNC_REQUIRED,
                                                  VcsRes.getString( "Push"));
            }
            /*Check if the Odi VCS Repository branch is locked, then operation should be aborted*/
            OdiGitRepositoryConfiguration repoConfig = new OdiGitRepositoryConfiguration(getOdiInstance(), gitRepoInfo);
            // The lock flag lives in a control file under the master repository's VCS root, so the
            // lock is read from disk and not from the remote.
            String controlFilePath = repoConfig.getControlKeyFileDiskPath(getOdiInstance().getMasterRepository().getVcsRootPath());
            OdiVcsRepositoryConfiguration vcsRepConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
            if (vcsRepConfig.isVcsRepositoryBranchLocked(controlFilePath)) {
                throw new OdiGitOperationException(Messages.REMOTE_GIT_BRANCH_LOCKED,
                                                  VcsRes.getString("Push"),
                                                  getOdiInstance().getMasterRepository().getVcsBranchName());
            }
            // Both flags are passed as false; this path never asks the adapter for the alternative
            // push behaviour those flags select.
            adapter.pushToRemoteRepository(gitRepoInfo, false, false);
        } catch (OdiGitOperationException e) {
            // Rethrown unchanged so the specific message from a check is not wrapped a second time
            // by the generic handler below.
            throw e;    //re-throw the exception raised by the checks above
        } catch (OdiVcsException e) {
            // Generic VCS failures keep their own message and are only converted to the Git
            // exception type.
            throw new OdiGitOperationException(e);
        } catch (Exception e) {
            // Any other failure is logged and reported as a generic push failure, with the
            // original exception kept as the cause.
            logger.error(Messages.GIT_OPERATION_FAILED, VcsRes.getString( "Push"));
            throw new OdiGitOperationException(e, Messages.GIT_OPERATION_FAILED,
                                              VcsRes.getString( "Push"));           
        }
    }
}
