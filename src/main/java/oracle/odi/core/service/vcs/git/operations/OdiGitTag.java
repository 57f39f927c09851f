package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsTag;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * 
 * provides tag operation of VCS artifacts
 *
 */
public class OdiGitTag extends OdiVcsTag {
    public static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

     private OdiGitRepositoryInfo gitRepoInfo;
     /**
      * Read from the shared-branch setting. When true, tagging skips the pull and only checks for
      * an unfinished merge.
      */
     private boolean isGitOffline = false;

    /**
     * Constructor to create a instance of OdiGitTag
     * @param odiInstance OdiInstance object
     * @param gitRepoInfo GitRepositoryInfo Object
     */
    public OdiGitTag(OdiInstance odiInstance, OdiGitRepositoryInfo gitRepoInfo) {
        super(odiInstance, gitRepoInfo);
        this.gitRepoInfo = gitRepoInfo;
        this.isGitOffline = odiInstance.getMasterRepository().isVcsSharedBranch();
    }

    /**
     * This method tags all the ODI objects using the tag name specified in the parameters as part of VCS operation.
     * @param tagName label to tag the ODI objects
     * @param commitMessage to use while commiting objects
     * @param onlyVersionedObjects flag which tell if modified objects should also be tagged or not
     * @param regenerateScen flag which tell if tag should re-generate and re-version modified scenarios
     * @error OdiGitOperationException
     */
    public void createTag(String tagName, String commitMessage,
                          boolean onlyVersionedObjects, boolean regenerateScen)
            throws OdiGitOperationException {
                // Delegates with offline-parameter validation turned off.
                createTag(tagName, commitMessage, onlyVersionedObjects, regenerateScen, false);
    }


    /**
     * This method tags all the ODI objects using the tag name specified in the parameters as part of VCS operation.
     * @param tagName label to tag the ODI objects
     * @param commitMessage to use while commiting objects
     * @param onlyVersionedObjects flag which tell if modified objects should also be tagged or not
     * @param regenerateScen flag which tell if tag should re-generate and re-version modified scenarios
     * @param validateGitOfflineParameters flag which tell if tag should validate the Git parameters that will be provided if Git is offline
     * @error OdiGitOperationException
     */
     @Override
    public void createTag(String tagName, String commitMessage,
                          boolean onlyVersionedObjects, boolean regenerateScen, boolean validateGitOfflineParameters)
            throws OdiGitOperationException {

        IOdiGitAdapter gitAdapter = null;
        try {
            gitAdapter = OdiGitUtils.getGitAdapter();
            // The pull runs first so the tag covers the current remote state. Pull failures
            // surface as OdiGitAdapterException and are wrapped below.
            if (!isGitOffline) {
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            } else {            
                 // In shared-branch mode a pending merge would leave the tagged content undefined,
                 // so the tag is refused.
                 if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
                     logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString("CreateFullTag"));
                      throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                                                         VcsRes.getString("CreateFullTag"));
                 }
            }

            // The validation flag is passed through; its checks are done by the superclass.
            super.createTag(tagName, commitMessage, onlyVersionedObjects, regenerateScen, validateGitOfflineParameters);
        } catch (OdiGitAdapterException ge) {
            throw new OdiGitOperationException(ge);
        } catch (OdiVcsException e) {
            throw new OdiGitOperationException(e);
        }
    }

     /**
     * This method tags selected ODI objects using the tag name specified in the parameters as part of VCS operation.
     * @param tagName label to tag the ODI objects
     * @param dwgObjects list of objects to tag
     * @param includeSecurityObjects true - security objects are tagged. false - security objects are not tagged
     * @param commitMessage to use while commiting objects
     * @param regenerateScen flag which tell if tag should re-generate and re-version modified scenarios
     * @error OdiGitOperationException
     */
    public void createPartialTag(String tagName,
                                 List<DwgObject> dwgObjects,
                                 boolean includeSecurityObjects,
                                 String commitMessage, boolean regenerateScen)
            throws OdiGitOperationException {
                // Delegates with offline-parameter validation turned off.
                createPartialTag(tagName, dwgObjects, includeSecurityObjects, commitMessage, regenerateScen, false);
    }



     /**
     * This method tags selected ODI objects using the tag name specified in the parameters as part of VCS operation.
     * @param tagName label to tag the ODI objects
     * @param dwgObjects list of objects to tag
     * @param includeSecurityObjects true - security objects are tagged. false - security objects are not tagged
     * @param commitMessage to use while commiting objects
     * @param regenerateScen flag which tell if tag should re-generate and re-version modified scenarios
     * @param validateVcsOfflineParameters flag which tell if the VCS offline parameters needs to be validated
     * @error OdiGitOperationException
     */
    @Override
    public void createPartialTag(String tagName,
                                 List<DwgObject> dwgObjects,
                                 boolean includeSecurityObjects,
                                 String commitMessage, boolean regenerateScen,
                                 boolean validateVcsOfflineParameters)
            throws OdiGitOperationException {

        IOdiGitAdapter gitAdapter = null;
        try {
            gitAdapter = OdiGitUtils.getGitAdapter();
            // Same pre-check as a full tag: pull when not shared, otherwise refuse while a merge
            // is pending.
            if (!isGitOffline) {
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            } else {            
                 if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
                     logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString("CreatePartialTag"));
                      throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                                                         VcsRes.getString("CreatePartialTag"));
                 }
            }

            super.createPartialTag(tagName, dwgObjects, includeSecurityObjects,
                                   commitMessage, regenerateScen, validateVcsOfflineParameters);
        } catch (OdiGitAdapterException ge) {
            throw new OdiGitOperationException(ge);
        } catch (OdiVcsException e) {
            throw new OdiGitOperationException(e);
        }
      }      

    /**
     * This method will fetch commit message used while tagging specified label in vcs repository
     * @param tagName label to find out commit message
     * @return commit message you used while tagging repository
     * @errors OdiVcsException
     */
    public String getTagCommitMessage(String tagName)
            throws OdiVcsException {
        logger.debug("OdiGitTag.getTagCommitMessage(): invoked for tag [" + tagName + "]");
        
        // Fails early if ODI has no VCS configured, before the adapter is used. Unlike the tag
        // operations, no pull is made first.
        checkIfOdiConfiguredWithVcs();
        IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
        // The last argument is passed as false here.
        return gitAdapter.getTagMessage(gitRepoInfo, tagName, false);
    }
}
