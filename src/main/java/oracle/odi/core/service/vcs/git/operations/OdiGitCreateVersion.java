/*
 * Creates Git versions of ODI objects by running one sync check before each base class operation.
 * Every public entry point first calls preProcessingCreateVersion, which pulls from the remote
 * when online and, with a shared branch, refuses to continue while the repository is in a merge
 * state. It then delegates to OdiVcsCreateVersion or, for getModifiedChildObjects, to OdiVcsUtils.
 * Each OdiVcsException raised along the way leaves as an OdiGitOperationException.
 */
package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsCreateVersion;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

public class OdiGitCreateVersion extends OdiVcsCreateVersion {

	public static OdiLogger logger = OdiLogger
			.getLogger("oracle.odi.core.service.vcs");

	private OdiGitRepositoryInfo gitRepoInfo;
	/**
	 * True for a shared VCS branch; fixed at construction and read by every pre-processing call.
	 */
	private boolean isGitOffline = false;

	/**
	 * Constructor.
	 * 
	 * @param odiInstance
	 * @param gitRepoInfo
	 */
	public OdiGitCreateVersion(OdiInstance odiInstance,
			OdiGitRepositoryInfo gitRepoInfo) {
		super(odiInstance, gitRepoInfo);
		this.gitRepoInfo = gitRepoInfo;
		this.isGitOffline = odiInstance.getMasterRepository()
				.isVcsSharedBranch();
	}

	@Override
	public boolean createVersionForAutoVersion(DwgObject dwgObject)
			throws OdiGitOperationException {

		try {
			// Runs before the base class so the version is built from a repository that is synced
			// or known not to be mid-merge.
			preProcessingCreateVersion();
			return super.createVersionForAutoVersion(dwgObject);
		} catch (OdiVcsException e) {
			// Also catches the OdiGitOperationException thrown by the merge-state check, wrapping
			// it once more as the cause.
			throw new OdiGitOperationException(e);
		}
	}

	@Override
	public boolean createVersion(DwgObject dwgObject, String commitMessage,
			boolean includeDependencies, boolean regenerateScen)
			throws OdiGitOperationException {

		try {
			preProcessingCreateVersion();
			return super.createVersion(dwgObject, commitMessage,
					includeDependencies, regenerateScen);
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}
	}

	@Override
	public void createVersionForAllObjects(String commitMessage)
			throws OdiGitOperationException {

		try {
			preProcessingCreateVersion();
			super.createVersionForAllObjects(commitMessage);
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Not an override: runs the same pre-check, then asks OdiVcsUtils for modified children under
	 * the "createVersion" operation name using this connection's repository info.
	 */
	public List<OdiObjectInfo> getModifiedChildObjects(DwgObject dwgObject)
			throws OdiGitOperationException {
		try {
			preProcessingCreateVersion();
			return OdiVcsUtils.getModifiedChildObjects(dwgObject,
					getOdiInstance(), "createVersion",
					this.gitRepoInfo);
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}

	}

	@Override
	public void createVersion(List<OdiObjectInfo> odiObjectInfos,
			String commitMessage, boolean includeDependencies,
			boolean regenerateScen) throws OdiGitOperationException {
		try {
			preProcessingCreateVersion();
			super.createVersion(odiObjectInfos, commitMessage,
					includeDependencies, regenerateScen);
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}

	}

	// Pulls from the remote when online; when offline, refuses to proceed while in merge state.
	private void preProcessingCreateVersion() throws OdiVcsException {
		IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();

		// Offline mode never contacts the remote; it only inspects the local merge state.
		if (!this.isGitOffline) {
			gitAdapter.pullFromRemoteRepository(this.gitRepoInfo);
		} else if (gitAdapter.isVcsInMergeState(this.gitRepoInfo)) {
			logger.debug(Messages.GIT_REPO_IN_MERGE_STATE,
					VcsRes.getString("createVersion"));
			// Throwing here stops the caller before any base-class work starts.
			throw new OdiGitOperationException(
					Messages.GIT_REPO_IN_MERGE_STATE,
					VcsRes.getString("createVersion"));
		}
	}

}
