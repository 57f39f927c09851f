/*
 * Adds ODI objects to Git by wrapping the generic add with remote synchronisation. Before the base
 * class does the add, an online setup pulls from the remote, while a shared-branch setup instead
 * refuses to run if the local repository is in a merge state. After the add, the post-processing
 * hook pushes when online; if that push fails it resets the repository to the given head revision,
 * removes the objects' version records and rethrows. Exceptions caught in addToVcs leave it as an
 * OdiGitOperationException.
 */
package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsAdd;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Class for ODI-Git integration for ODI-Git "Add" operations.
 */

public class OdiGitAdd extends OdiVcsAdd {

	public static OdiLogger logger = OdiLogger
			.getLogger("oracle.odi.core.service.vcs");

	private OdiGitRepositoryInfo gitRepoInfo;
	/**
	 * True when the master repository uses a shared VCS branch; read once in the constructor, and
	 * when true no pull or push is done.
	 */
	private boolean isGitOffline = false;

	/**
	 * Constructor.
	 * 
	 * @param odiInstance
	 * @param gitRepoInfo
	 */
	public OdiGitAdd(OdiInstance odiInstance, OdiGitRepositoryInfo gitRepoInfo) {
		super(odiInstance, gitRepoInfo);
		this.gitRepoInfo = gitRepoInfo;
		this.isGitOffline = odiInstance.getMasterRepository()
				.isVcsSharedBranch();
	}

	@Override
	/**
	 * Method to perform ODI-Git "Add" operation.
	 * Invokes the parent method for performing the Add operation.
	 * 
	 * @param objects
	 * @param commitMessage
	 * @param includeDependencies
	 * @param regenerateScen
	 * @throws OdiGitOperationException
	 */
	public void addToVcs(List<DwgObject> objects, String commitMessage,
			boolean includeDependencies, boolean regenerateScen)
			throws OdiGitOperationException {

		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			if (!isGitOffline) {
				// Pulling first makes the local repository match the remote before the base add
				// builds its commit.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			} else if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
				logger.debug(Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("Add"));
				throw new OdiGitOperationException(
						Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("Add"));
			}
			super.addToVcs(objects, commitMessage, includeDependencies,
					regenerateScen);

		} catch (OdiGitAdapterException ae) {
			throw new OdiGitOperationException(ae);
		} catch (OdiGitOperationException e) {
			// Rethrown as is so the general Exception branch below does not wrap it a second time.
			throw e;
		} catch (RuntimeException re) {
			Throwable cause = re.getCause();
			// A runtime exception whose cause is an OdiVcsOperationException is wrapped without
			// logging or a message; any other is logged and wrapped with the generic failure
			// message.
			if (cause != null && cause instanceof OdiVcsOperationException) {
				throw new OdiGitOperationException(re);
			} else {
				logger.error(
						oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
						VcsRes.getString("Add"));
				throw new OdiGitOperationException(
						re,
						oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
						VcsRes.getString("Add"));
			}
		} catch (Exception e) {
			// Checked exceptions from the base add end here.
			logger.error(
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("Add"));
			throw new OdiGitOperationException(
					e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("Add"));

		}
	}

	@Override
	/**
	 * Method to perform ODI-Git "Add" post-processing operation.
	 * Pushes to the remote repository unless Git is offline.
	 * 
	 * @param objects
	 * @param headRevision
	 */
	protected void addToVcsPostProcessing(List<DwgObject> objects,
			String headRevision) throws Exception {

		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			if (!isGitOffline) {
				gitAdapter.pushToRemoteRepository(gitRepoInfo, false, false);
			}
		} catch (OdiGitAdapterException e) {

			// When push fails, reset the Git to state before Add operation and
			// remove version information from repository
			gitAdapter.reset(gitRepoInfo, headRevision);

			// Looks up the version record of each object so removeVersionInformation can drop them
			// all in one call; an empty object list yields an empty collection.
			Collection<OdiVcsVersionInfo> vcsVerInfos = new ArrayList<OdiVcsVersionInfo>();
			for (DwgObject dwgObject : objects) {
				vcsVerInfos.add(OdiVcsUtils.getVersionInformation(dwgObject));
			}
			removeVersionInformation(vcsVerInfos);
			// The push failure is rethrown only after the reset and cleanup, so callers see the
			// repository already rolled back.
			throw new OdiGitOperationException(e);

		}
	}
}
