package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsRemove;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * 
 *  This class provides removal operation of VCS artifacts from VCS Repository
 *  Currently provides the following operations:
 *  remove(IOdiEntity) - removes a corresponding entity file from vcs repository
 *  remove(DwgObject)) - removes a corresponding DwgObject file from vcs repository
 *  removeWorkRepositoryArtifacts (String workRepoName)
 *
 */
public class OdiGitRemove extends OdiVcsRemove { 
     OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
     
     private OdiGitRepositoryInfo gitRepoInfo;
     /**
      * True when the master repository uses a shared branch; in that mode no pull from the remote
      * is made before a removal.
      */
     private boolean isGitOffline = false;
     
     /**
     * Constructor for object to remove repository objects from VCS.
     * @param instance Odi Instance
     * @param repoInfo VCS repository information
     */
     public OdiGitRemove(OdiInstance instance, OdiGitRepositoryInfo repoInfo) {
         super(instance, repoInfo);
         gitRepoInfo = repoInfo;
         // Read once at construction, so a later change to the shared-branch setting does not
         // affect an existing instance.
         isGitOffline = instance.getMasterRepository().isVcsSharedBranch();
     }
     
     /**
     * Constructor for object to remove repository objects from VCS repository.
     * @param instance OdiInstance instance
     */
     public OdiGitRemove(OdiInstance instance) {
         // This constructor leaves gitRepoInfo null and isGitOffline false; only
         // remove(IOdiEntity) and remove(DwgObject) guard against the null repository info.
         super(instance);
     }

    /**
    * Removes file(s) corresponding to an Entity from VCS 
    * @param dwgObject Dwg object whose corresponding artifact is to be deleted from VCS
    * @throws OdiGitOperationException
    */
    @Override
    public void remove(DwgObject dwgObject) throws OdiGitOperationException {
    
        IOdiGitAdapter gitAdapter = null;
        try {
            // Get the Git Adapter
            gitAdapter = OdiGitUtils.getGitAdapter();
            
            // If Auto-Version is enabled, then pull the latest code from remote repository
            if(isAutoVersioningEnabled() && gitRepoInfo != null && !isGitOffline) {
                // The pull runs before the super call so the removal applies to the latest remote
                // content and the later commit is less likely to conflict.
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            }
            
            //call super to remove artifacts from vcs
            super.remove(dwgObject);
            
        } catch (Exception e) {
            // Every failure, including a failed pull, is wrapped; the artifact is not removed if
            // the pull throws.
            throw new OdiGitOperationException(e);
        } 
     }
    
    /**
    * Removes file(s) corresponding to IOdiEntity from VCS 
    * @param entity OdiEntity object whose corresponding artifact is to be deleted from VCS
    * @throws OdiGitOperationException
    */
    @Override
    public void remove(IOdiEntity entity) throws OdiGitOperationException {
        
        IOdiGitAdapter gitAdapter = null;
        try {
            // Get the Git Adapter
            gitAdapter = OdiGitUtils.getGitAdapter();
            
            // If Auto-Version is enabled, then pull the latest code from remote repository
            if(isAutoVersioningEnabled() && gitRepoInfo != null && !isGitOffline) {
                // The null check makes this method usable with the single-argument constructor,
                // where the pull is then skipped.
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            }            
            //call super to remove artifacts from vcs
            super.remove(entity);
            
        } catch (Exception e) {
            throw new OdiGitOperationException(e);
        }    
    }
    
    /**
    * Removes artifacts from VCS corresponding to a Work Repository 
    * @param workRepoName Work Repository name
    * @throws OdiGitOperationException
    */
    public void removeWorkRepositoryArtifacts(String workRepoName) throws OdiGitOperationException {
        IOdiGitAdapter gitAdapter = null;
        try {
            gitAdapter = OdiGitUtils.getGitAdapter();
            if (!isGitOffline) {
                // Unlike remove(), this pull does not depend on auto-versioning; it runs whenever
                // the branch is not shared.
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            }
            super.removeWorkRepositoryArtifacts(gitRepoInfo, workRepoName);
        } catch (Exception e) {
            throw new OdiGitOperationException(e);
        }
    }
}
