package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsPopulateOdiRepository;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * The populateOdiRepositroy class of the Odi Git is used to synchronize the
 * Artifacts from Git Repository to Working Repository.
 * 
 * populateOdiRepository method is used to import objects from Git Repository
 * 
 */
public class OdiGitPopulateOdiRepository extends OdiVcsPopulateOdiRepository {

	/**
	 * Logger instance for OdiGitPopulateOdiRepository
	 */
	public static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

	private OdiGitRepositoryInfo gitRepoInfo;
	private boolean isGitOffline = false;
	/**
	 * This constructor is used for the online mode of operation
	 * 
	 * @param odiInstance
	 *            OdiInstance - An instance to ODI (Already initialized)
	 * @param gitRepoInfo
	 *            (to specify parameters) contains the connection details.
	 * 
	 * @see OdiGitRepositoryInfo
	 * @see OdiInstance
	 */
	public OdiGitPopulateOdiRepository(OdiInstance odiInstance,
			OdiGitRepositoryInfo gitRepoInfo) {
		super(odiInstance, gitRepoInfo);
		this.gitRepoInfo = gitRepoInfo;
		// Read once at construction; a later change to the shared-branch setting is not seen by
		// this object.
		isGitOffline = odiInstance.getMasterRepository().isVcsSharedBranch();
	}

	/**
	 * 
	 * PopulateOdi Repository Imports (Synchronizes) Artifacts from Git
	 * Repository to Repository.
	 * 
	 * @param tagName
	 *            This parameter indicates the tag, which is used to import
	 *            artifacts from version control.
	 * 
	 * 
	 * @return the DwgImportReport of the import.
	 * 
	 */

	public DwgImportReport populateOdiRepository(String tagName,
			ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback)
			throws OdiGitOperationException {
		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			// always do a git pull before do pull from git repository
			if (!isGitOffline) {
				// Online mode always pulls first, so the import works from the latest remote
				// state; a pull failure stops the import before anything is written.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			} else if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
				logger.debug(Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));

				// This is thrown inside the try, so it falls to the generic Exception handler and
				// is wrapped again with VCS_OPERATION_FAILED.
				throw new OdiGitOperationException(
						Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));
			}

			return super.populateOdiRepository(tagName, pImportEventManager,
					pICheckImportRepCoherenceCallback);
		}

		catch (OdiGitAdapterException ge) {

			// Adapter and VCS failures are wrapped without a message key and without an error log.
			throw new OdiGitOperationException(ge);

		} catch (OdiVcsOperationException e) {

			throw new OdiGitOperationException(e);
		} catch (Exception e) {
			// Only failures outside the two specific types are logged at error level before being
			// wrapped.
			logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
			throw new OdiGitOperationException(e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
		}
	}

	/**
	 * 
	 * This method imports artifacts from GIT Repository to local repository for
	 * specific tag/version or for the latest version
	 * 
	 * 
	 * @param tagName
	 *            This parameter indicates the tag, which is used to import
	 *            artifacts from Git.
	 * 
	 * @param deleteWorkRepositoryObjects
	 *            delete work repository objects
	 * 
	 * @return the DwgImportReport of the import.
	 */

	public DwgImportReport populateRestoredOdiRepository(String tagName,
			ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
			boolean deleteWorkRepositoryObjects) throws OdiGitOperationException {

		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			// always do a git pull before do pull from git repository
			if (!isGitOffline) {
				// The same pull-or-merge-check order as populateOdiRepository applies before a
				// restore import.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			} else if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
				logger.debug(Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));

				throw new OdiGitOperationException(
						Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));
			}
			// The deleteWorkRepositoryObjects flag is passed to the parent unchanged.
			return super.populateRestoredOdiRepository(tagName,
					pImportEventManager, pICheckImportRepCoherenceCallback,
					deleteWorkRepositoryObjects);

		} catch (OdiGitAdapterException e) {

			throw new OdiGitOperationException(e);

		} catch (OdiVcsOperationException e) {

			throw new OdiGitOperationException(e);

		} catch (Exception e) {
			logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
			throw new OdiGitOperationException(e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
		}
	}

	/**
	 * This method is used to import selected artifacts to local repository
	 * which contains a list/set of artifacts
	 * 
	 * 
	 * 
	 * @param tagName
	 *            This parameter indicates the tag, which is used to import
	 *            artifacts from Git.
	 * 
	 * @param deleteWorkRepObjects
	 *            delete work repository objects
	 * 
	 * @param selectedOdiObjectInfos
	 *            The objects to import
	 * 
	 * @return the DwgImportReport of the import.
	 */

	public DwgImportReport populateOdiRepositoryWithSelectedObjects(
			String tagName, ImportEventManager pImportEventManager,
			ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
			boolean deleteWorkRepObjects,
			List<OdiObjectInfo> selectedOdiObjectInfos)
			throws OdiGitOperationException {

		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			// always do a git pull before do pull from git repository
			if (!isGitOffline) {
				// The selected objects are imported only after a pull in online mode, or after the
				// merge check in offline mode.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			} else if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
				logger.debug(Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));

				throw new OdiGitOperationException(
						Messages.GIT_REPO_IN_MERGE_STATE,
						VcsRes.getString("PopulateOdiRepository"));
			}
			return super.populateOdiRepositoryWithSelectedObjects(
					tagName,
					pImportEventManager, pICheckImportRepCoherenceCallback,
					deleteWorkRepObjects, selectedOdiObjectInfos);
		} catch (OdiGitAdapterException e) {

			throw new OdiGitOperationException(e);

		} catch (OdiVcsOperationException e) {

			throw new OdiGitOperationException(e);

		} catch (Exception e) {
			logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
			throw new OdiGitOperationException(e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("PopulateOdiRepository"));
		}
	}

	/**
	 * This methods returns the all objects information from Repository
	 * {@link OdiObjectInfo}.
	 * 
	 * @return List of OdiObjectInfo objects
	 * @throws OdiGitOperationException
	 */
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository()
			throws OdiGitOperationException {
		
		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();

			// always do a git pull before do pull from git repository
			if (!isGitOffline) {
				// Listing performs no merge-state check, so offline it may read a repository that
				// is in the middle of a merge.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			}

			// The stored repository info is passed here; it may be null if a null was given to the
			// constructor.
			return super.getAllArtifactsObjectInfoFromVcsRepository(gitRepoInfo);

		} catch (OdiGitAdapterException e) {

			throw new OdiGitOperationException(e);

		} catch (OdiVcsOperationException e) {

			throw new OdiGitOperationException(e);

		} catch (Exception e) {
			// The operation name logged here differs from the one used by the populate methods, so
			// the two can be told apart in logs.
			logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("getObjectsInfoFromVcsRepository"));
			throw new OdiGitOperationException(e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("getObjectsInfoFromVcsRepository"));
		}
	}

	/**
	 * This method returns objects {@link OdiObjectInfo} of the given tag.
	 * 
	 * @param tagName
	 *            List objects under this tag name
	 * 
	 * @return List of OdiObjectInfo objects
	 * @throws OdiGitOperationException
	 */
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepositoryTag(
			String tagName) throws OdiGitOperationException {

		IOdiGitAdapter gitAdapter = null;
		try {
			gitAdapter = OdiGitUtils.getGitAdapter();
			// always do a git pull before do pull from git repository
			if (!isGitOffline) {
				// Online mode pulls first so that tags created remotely can be listed.
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			}
			return super.getAllArtifactsObjectInfoFromVcsRepositoryTag(

			gitRepoInfo, tagName);

		} catch (OdiGitAdapterException ge) {

			throw new OdiGitOperationException(ge);

		} catch (OdiVcsOperationException e) {

			throw new OdiGitOperationException(e);
		} catch (Exception e) {
			// Failures logged here are named as tag listings, not as populate operations.
			logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("getObjectsInfoFromVcsRepositoryTag"));
			throw new OdiGitOperationException(e,
					oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
					VcsRes.getString("getObjectsInfoFromVcsRepositoryTag"));
		}
	}

}
