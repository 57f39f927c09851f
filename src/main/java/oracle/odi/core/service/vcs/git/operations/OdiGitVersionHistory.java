package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.operations.OdiVcsVersionHistory;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Git specific version history.
 * 
 */
public class OdiGitVersionHistory extends OdiVcsVersionHistory {

	private OdiGitRepositoryInfo gitRepoInfo;

	/**
	 * Trace logger.
	 */
	public static OdiLogger logger = OdiLogger
			.getLogger("oracle.odi.core.service.vcs");
	/**
	 * This cache is shared across all instances and threads with no synchronisation, and it is
	 * cleared only through initializeBaseVersions().
	 */
	private static final Map<String, OdiGitVersionInfo> branchBaseVersions = new HashMap<String, OdiGitVersionInfo>();

	private boolean isGitOffline = false;

	/**
	 * Constructor.
	 * 
	 * @param odiInstance
	 *            Odi Instance
	 * @param gitRepoInfo
	 *            Git repository
	 */
	public OdiGitVersionHistory(OdiInstance odiInstance,
			OdiGitRepositoryInfo gitRepoInfo) {
		super(odiInstance, gitRepoInfo);
		this.gitRepoInfo = gitRepoInfo;
		// On a shared-branch master repository the remote is never pulled. History is then read
		// from the local clone as it stands.
		isGitOffline = odiInstance.getMasterRepository().isVcsSharedBranch();
	}

	/**
	 * Clears the cached branch base versions.
	 */
	public static void initializeBaseVersions() {
		branchBaseVersions.clear();
	}

	/**
	 * The remote is pulled first unless the repository is on a shared branch, so the revision
	 * returned reflects the remote state.
	 */
	public OdiGitVersionInfo getLatestVersionInfo(String filePath)
			throws OdiGitOperationException {
		try {
			IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
			if (!isGitOffline)
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);
			return gitAdapter.getLastRevision(gitRepoInfo, filePath);
		} catch (OdiGitAdapterException e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Returns the deleted version info for objects matching the search
	 * criteria.
	 * 
	 * @param filterInfo
	 *            filter arguments
	 * @return List of deleted version infos matching the filter.
	 */
	public Collection<OdiGitVersionInfo> getDeletedVersions(
			OdiVcsFilterInfo filterInfo) throws OdiGitOperationException {
		try {
			// Filters are validated before any repository access, so invalid input fails without a
			// pull.
			validateFilters(filterInfo);
			// Check if ODI repository is configured with VCS
			checkIfOdiConfiguredWithVcs();

			OdiGitUtils.validateRepository(gitRepoInfo, getOdiInstance());

			IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
			if (!isGitOffline)
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);

			// Null arguments leave the revision, author and branch criteria unused. Only path,
			// message, name, dates and the match flags narrow the result.
			return gitAdapter.getDeletedVersionInfo(gitRepoInfo, null, filterInfo.getPath(), filterInfo
	                .getCommitMessage(), filterInfo.getObjectName(), null,
	                null, filterInfo.getStartDate(), filterInfo.getEndDate(),
	                filterInfo.isExactMatch(), filterInfo.isRetrieveAll());

		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Retrieves the file version history for the filepath passed <br>
	 * This method returns the unfiltered history on the configured branch.
	 * 
	 * @param filePath
	 *            Vcs file path of the checked in object.
	 * @param startRevision
	 *            Not used
	 * @param endRevision
	 *            Not used
	 * @return file version history
	 */
	@Override
	protected Collection<OdiVersionInfo> getVersionHistoryForFile(
			String filePath, Object startRevision, Object endRevision)
			throws OdiGitOperationException {
		Collection<? extends OdiVersionInfo> history = new ArrayList<OdiGitVersionInfo>();
		try {
			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			// Depth 0 and null bounds request the full history of the configured branch;
			// startRevision and endRevision are ignored.
			history = adapter.getVersionHistory(gitRepoInfo, filePath, 0, null,
					null, getOdiInstance().getMasterRepository()
							.getVcsBranchName(), false);

			logger.debug("getVersionHistoryForFile(file: " + filePath
					+ ") returning with elements (unfiltered): "
					+ history.size());

		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}

		// This unchecked cast relies on the adapter returning OdiVersionInfo subtypes only.
		return (Collection<OdiVersionInfo>) history;
	}

	/**
	 * Retrieves the version history for the object passed by invoke the
	 * underlying VCS provider's interfaces <br>
	 * This method returns the filtered data based on the arguments passed.
	 * 
	 * @param object
	 *            ODI repository object
	 * @param filterInfo
	 *            filter arguments
	 * @return object version history
	 */
	@Override
	public Collection<OdiGitVersionInfo> getVersionHistory(DwgObject object,
			OdiVcsFilterInfo filterInfo) throws OdiVcsException {

		try {
			IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
			if (!isGitOffline)
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);

			// The pull must happen before the generic history lookup so that it reads the updated
			// clone.
			return (Collection<OdiGitVersionInfo>) super.getVersionHistory(
                object, filterInfo);
		} catch (OdiVcsException e) {
			throw new OdiGitOperationException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.odi.core.service.vcs.operations.OdiVcsVersionHistory#getVersionTree
	 * (com.torrorix.dwg.DwgObject,
	 * oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo)
	 */
	public Map<String, ? extends OdiVersionInfo> getVersionTree(
			DwgObject dwgObject, OdiVcsFilterInfo filterInfo)
			throws OdiGitOperationException {
		try {
			// The order matters: validation, then a pull, then the sync, so the stored original
			// path reflects the latest remote state before the tree is read.
			validateVersionTree(dwgObject);

			OdiGitUtils.validateRepository(gitRepoInfo, getOdiInstance());

			Map<String, OdiGitVersionInfo> treeData = null;

			OdiVcsVersionInfo verInfo = OdiVcsUtils
					.getVersionInformation(dwgObject);

			IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
			if (!isGitOffline)
				gitAdapter.pullFromRemoteRepository(gitRepoInfo);

			// Sync Git objects
			OdiVcsSync vcsSync = new OdiVcsSync(getOdiInstance(), gitRepoInfo);
			vcsSync.updateVersionInfoIfRequired(verInfo, VcsRes
					.getString("VersionTree"));

			String branchName = null;
			List<String> branches = filterInfo.getBranches();
			// A branch or tag filter is passed to the adapter only when exactly one value is
			// given. With zero or several values the tree is unrestricted, and filtering is left
			// to applyAllFilters.
			if (branches != null && branches.size() == 1) {
				branchName = branches.get(0);
			}

			List<String> tags = filterInfo.getLabels();
			String tagName = null;
			if (tags != null && tags.size() == 1)
				tagName = tags.get(0);

			treeData = gitAdapter.getVersionTree(gitRepoInfo, verInfo
					.getObjOriginalPath(), 0, null,
					null, branchName, tagName);

			// Apply the filters to the objects in version tree.
			Collection<OdiGitVersionInfo> history = new ArrayList<OdiGitVersionInfo>();
			history.addAll(treeData.values());
			// The filters run against the object's current path, whereas the tree was fetched by
			// its original path.
			history = (Collection<OdiGitVersionInfo>) applyAllFilters(
					verInfo.getObjCurrentPath(), filterInfo, history);
			// The adapter's map is reused and rebuilt keyed by revision, so only the entries that
			// pass the filters remain.
			treeData.clear();

			for (OdiGitVersionInfo gitVerInfo : history) {
				treeData.put(gitVerInfo.getRevision(), gitVerInfo);
			}

			return treeData;
		} catch (OdiVcsException ex) {
			throw new OdiGitOperationException(ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.odi.core.service.vcs.operations.OdiVcsVersionHistory#applyVcsPathFilter
	 * (java.util.Collection, java.lang.String,
	 * oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo)
	 */
	@Override
	protected Collection<? extends OdiVersionInfo> applyVcsPathFilter(
			Collection<? extends OdiVersionInfo> history, String targetFile,
			OdiVcsFilterInfo filterInfo) throws OdiVcsException {
		// No path filtering is applied, the history is returned unchanged
		return history;
	}

	/**
	 * Identifies the change on given object <br>
	 * This API supports 3-way merge for Composite changes.
	 * 
	 * @param sourceName
	 *            Name of the source Git branch/tag.
	 * @param sourceVcsPath
	 *            Vcs path of the object to merge.
	 * @param isSourceTag
	 *            <code>true</code> if the source is tag. <code>false</code>
	 *            otherwise.
	 * @param targetObject
	 *            Target object
	 * @param sourceObjectLastMergeVersion
	 *            Version information (Git version id) of the source object when
	 *            last merged.
	 * @param targetObjectLastMergeVersion
	 *            Version information (Git version id) of the target branch when
	 *            last merged.
	 * @return Enum CHANGE_TYPE
	 */
	public OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(
			String sourceName, String sourceVcsPath, boolean isSourceTag,
			DwgObject targetObject, String sourceObjectLastMergeVersion,
			String targetObjectLastMergeVersion) throws OdiGitOperationException {
		// The helper delegate is built and then discarded; nothing here keeps a reference to it.
		new OdiVcsOperationHelperDelegate(getOdiInstance(), gitRepoInfo);

		try {
			OdiVcsVersionInfo verInfo = OdiVcsUtils
					.getVersionInformation(targetObject);
			// if the target object is locally created and never committed, the
			// vers info might be empty
			String targetVcsPath = verInfo != null ? verInfo
					.getObjOriginalPath() : "";
			OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(
					getOdiInstance());
			String targetName = vcsRepoConfig.getConfiguredBranchName();

			// targetIndChange is true whenever the object has a non-null IndChange. It is forced
			// true when the object has no IndChange field or no version info, so such objects
			// count as target-changed.
			boolean targetIndChange = targetObject.hasIndChangeField()
					&& targetObject.getIndChange() != null;
			if( ! targetObject.hasIndChangeField() || verInfo == null){
				targetIndChange = true;
			}
			return getSourceTargetObjectChange(sourceName, sourceVcsPath,
					sourceObjectLastMergeVersion, targetObjectLastMergeVersion,
					targetVcsPath, targetName, targetIndChange);

		} catch (Exception e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Identifies the change on given object <br>
	 * This API supports 3-way merge for Composite changes.
	 * 
	 * @param sourceName
	 *            Name of the source Git branch/tag.
	 * @param sourceVcsPath
	 *            Vcs path of the object to merge.
	 * @param sourceObjectLastMergeVersion
	 *            Version information (Git version id) of the source object when
	 *            last merged.
	 * @param targetObjectLastMergeVersion
	 *            Version information (Git version id) of the target branch when
	 *            last merged.
	 * @param targetVcsPath
	 *            Vcs path of the target object
	 * @param targetName
	 *            Name of the target Git branch/tag.
	 * @param targetIndChange
	 *            indChange of the target object
	 * @return Enum CHANGE_TYPE
	 * @throws OdiGitAdapterException 
	 */
	public OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(
			String sourceName, String sourceVcsPath,
			String sourceObjectLastMergeVersion,
			String targetObjectLastMergeVersion, String targetVcsPath,
			String targetName, boolean targetIndChange) throws OdiGitAdapterException  {
		boolean isTargetChanged = false;
		String targetLastVersion = null;

		// When source and target are the same branch, the recorded merge versions are dropped and
		// the target is read at HEAD. This forces the branch-base path below and keeps the cache
		// key distinct, for example "main:HEAD" rather than "main:main".
		if (sourceName.equals(targetName)) {
			// In case of same branch merge, do not use last synced version.
			targetObjectLastMergeVersion = null;
			sourceObjectLastMergeVersion = null;
			targetName = "HEAD";
		}

		// Check if it's a locally created object
		if (targetIndChange || targetVcsPath == null
				|| targetVcsPath.length() == 0) {
			isTargetChanged = true;
			targetLastVersion = "";
		}
		// Get last revisions of the objects.
		IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();

		OdiGitVersionInfo targetLastVersionInfo = null;
		String moveCommitMessage = VcsRes.getString("internalSyncUpMoveMsg");

		OdiGitVersionInfo sourceLastVersionInfo = adapter.getLastRevision(gitRepoInfo,
				sourceVcsPath, sourceName, true);
		
		String sourceCommitMsg = sourceLastVersionInfo.getMessage();
		String sourceOldPath = sourceLastVersionInfo.getOldPath();
		
		String sourceLastVersion = sourceLastVersionInfo.getRevision();
		
		boolean isSourceChanged = false;
		
		// Check if source change is an only move operation
		boolean isSourceOnlyMoved = sourceCommitMsg != null
				&& sourceCommitMsg.contains(moveCommitMessage)
				&& sourceOldPath != null;
		
		boolean isTargetOnlyMoved = false;

		if (!isTargetChanged) {
			targetLastVersionInfo = adapter.getLastRevision(gitRepoInfo, targetVcsPath, targetName, false);

			// A missing last revision on the target branch is treated the same as a local change.
			if (targetLastVersionInfo == null) {
				isTargetChanged = true;
				targetLastVersion = "";
			} else {
				String targetCommitMsg = targetLastVersionInfo.getMessage();
				String targetCopyPath = targetLastVersionInfo.getOldPath();

				isTargetOnlyMoved = targetCommitMsg != null
						&& targetCommitMsg.contains(moveCommitMessage)
						&& targetCopyPath != null;

				targetLastVersion = targetLastVersionInfo.getRevision();
			}
		}

		// targetLastVersion is never null here: it is "" for a locally created, changed or missing
		// target and a revision string otherwise. A source revision never equals "", so those
		// cases fall through to the change analysis.
		if (targetLastVersion.equals(sourceLastVersion)){
			return OdiVcsUtils.CHANGE_TYPE.NONE;
		}

		// Both merge versions must be non-empty for the 3-way comparison against the last-merge
		// commits. Otherwise the comparison falls back to the branch divergence point.
		if (sourceObjectLastMergeVersion != null
				&& sourceObjectLastMergeVersion.length() > 0
				&& targetObjectLastMergeVersion != null
				&& targetObjectLastMergeVersion.length() > 0) {

			return getSourceTargetObjectChange(adapter, sourceObjectLastMergeVersion, 
				targetObjectLastMergeVersion, sourceLastVersionInfo, targetLastVersionInfo,
				isSourceOnlyMoved, isTargetOnlyMoved, isTargetChanged);
			
		} else {
			// Check the cached version info
			OdiGitVersionInfo branchBaseVersion = branchBaseVersions.get(sourceName + ":" + targetName);
			if (branchBaseVersion == null) {
				// Get the version at which source and target branches are diverged.
				branchBaseVersion = adapter.getBranchOrTagBaseVersion(gitRepoInfo, targetName, sourceName);
				// Cache the branch base version information
				branchBaseVersions.put(sourceName + ":" + targetName, branchBaseVersion);
			}

			logger.debug("Base version of " + sourceName + " and " + targetName
					+ "is " + branchBaseVersion);

			// If the last modified date of object is before the branch base version date, 
			// then it's not modified.
			if (!isSourceOnlyMoved && sourceLastVersionInfo.getDate().after(branchBaseVersion.getDate()))
				isSourceChanged = true;

			/* Handle cases:
			 	1)Target branch has updated source file after the source branch was created.
			 	2)Source branch file was created after the target created the file.
			 */
			if (isSourceChanged == false && targetName == "HEAD" && 
					isSourceOnlyMoved == false) {
				
				if (targetVcsPath != null && targetVcsPath.length() != 0) {
					OdiGitVersionInfo commonAncestor = 
						adapter.getCommonAncestor(gitRepoInfo, sourceName, sourceVcsPath, targetName, targetVcsPath);
					// A null ancestor means no shared history was found for the two paths. The
					// source is then treated as changed rather than left unchanged.
					if (commonAncestor == null || sourceLastVersionInfo.getDate().after(commonAncestor.getDate()))
						isSourceChanged = true;
				} else {
					isSourceChanged = true;
				}
			}

			// targetLastVersionInfo is non-null here. isTargetChanged stays false only when the
			// target lookup above returned a revision.
			if (!isTargetChanged && !isTargetOnlyMoved && targetLastVersionInfo.getDate().after(branchBaseVersion.getDate()))
				isTargetChanged = true;

			return getChangeType(isSourceChanged, isTargetChanged);
		}
	}
	
	/**
	 * This compares each side's last commit date with the date of the commit recorded at the last
	 * merge. A side is changed only when its last commit is strictly later. Moves are ignored, and
	 * a target already marked changed stays changed.
	 */
	private OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(IOdiGitAdapter adapter,
			String sourceObjectLastMergeVersion, String targetObjectLastMergeVersion,
			OdiGitVersionInfo sourceLastVersionInfo, OdiGitVersionInfo targetLastVersionInfo,
			boolean isSourceOnlyMoved, boolean isTargetOnlyMoved,
			boolean isTargetChanged) throws OdiGitAdapterException {
		
		boolean isSourceChanged = false;

		// Both merge version ids must resolve to commits. The dates read below are not guarded
		// against null.
		OdiGitVersionInfo sourceObjectLastMergeVersionInfo = adapter.getOdiGitVersionInfo(gitRepoInfo, sourceObjectLastMergeVersion);
		OdiGitVersionInfo targetObjectLastMergeVersionInfo = adapter.getOdiGitVersionInfo(gitRepoInfo, targetObjectLastMergeVersion);

		// Changed if the last modification is after the version recorded at the last merge
		if (!isSourceOnlyMoved && sourceLastVersionInfo.getDate().after(sourceObjectLastMergeVersionInfo.getDate()))
			isSourceChanged = true;

		if (!isTargetChanged && !isTargetOnlyMoved && targetLastVersionInfo.getDate().after(targetObjectLastMergeVersionInfo.getDate()))
			isTargetChanged = true;

		return getChangeType(isSourceChanged, isTargetChanged);
	}

	/**
	 * The change type to be returned. This method is used by the getSourceTargetObjectChange APIs.
	 *
	 * @param isSourceChanged
	 *            flag which says if the source object is changed.
	 * @param isTargetChanged
	 * 			  flag which says if the target object is changed.
	 * 	
	 * @return CHANGE_TYPE. Possible types are SOURCE_ONLY, TARGET_ONLY, BOTH and NONE.
	 */

	private OdiVcsUtils.CHANGE_TYPE getChangeType(boolean isSourceChanged, boolean isTargetChanged) {
		if (isSourceChanged && isTargetChanged){
			return OdiVcsUtils.CHANGE_TYPE.BOTH;
		}
		else if (isSourceChanged && !isTargetChanged){
			return OdiVcsUtils.CHANGE_TYPE.SOURCE_ONLY;
		}
		else if (!isSourceChanged && isTargetChanged){
			return OdiVcsUtils.CHANGE_TYPE.TARGET_ONLY;
		}
		else
			return OdiVcsUtils.CHANGE_TYPE.NONE;
	}
	/**
	 * Retrieves the nearest common ancestor for the source and the target
	 * objects <br>
	 * This API effectively calculates the closest divergence point in the
	 * version history for two objects
	 * 
	 * @param sourceName
	 *            branch/tag name of source object
	 * @param sourceVcsPath
	 *            vcs path of source object
	 * @param targetObject
	 *            target object of the merge
	 * @return version information of common ancestor
	 */
	public OdiGitVersionInfo getCommonAncestor(String sourceName,
			String sourceVcsPath, DwgObject targetObject)
			throws OdiGitOperationException {

		logger.debug("getCommonAncestor is invoked for source " + sourceName
				+ ", source vcs path [" + sourceVcsPath
				+ "] and target object " + targetObject.getObjectInstanceName());

		try {
			OdiVcsVersionInfo verInfo = OdiVcsUtils
					.getVersionInformation(targetObject);

			// Objects never versioned have no common ancestor, so the result is null rather than
			// an exception.
			if (verInfo == null) {
                return null;
            }

			String targetVcsPath = verInfo.getObjOriginalPath();

			OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(
					getOdiInstance());

			String targetName = vcsRepoConfig.getConfiguredBranchName();

			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			// When the source is the configured branch itself, the target side is read at HEAD.
			if (targetName.equals(sourceName)) {
                targetName = "HEAD";
            }

			OdiGitVersionInfo versionInfo = adapter.getCommonAncestor(gitRepoInfo, sourceName,
					sourceVcsPath, targetName, targetVcsPath);

			logger.debug("Common ancestor is:" + versionInfo);

			return versionInfo;

		} catch (Exception e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Retrieves the nearest common ancestor for the two Git versions passed as
	 * inputs.
	 * 
	 * @param version1
	 *            first Git version
	 * @param version2
	 *            second Git version
	 * @return version information of common ancestor
	 * @throws OdiGitOperationException
	 */
	public OdiGitVersionInfo getCommonAncestor(OdiGitVersionInfo version1,
			OdiGitVersionInfo version2) throws OdiGitOperationException {
		try {
			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			// A null branch leaves the ancestor search unrestricted to any branch.
			return adapter.getCommonAncestor(gitRepoInfo, version1, version2, null);
		} catch (OdiGitAdapterException e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Retrieves the nearest common ancestor for a Git version and the last
	 * revision of a repository object.
	 * 
	 * @param version1
	 *            Git version
	 * @param dwgObject
	 *            ODI repository object
	 * @return version information of common ancestor, or <code>null</code>
	 *         if the object has no version information
	 * @throws OdiGitOperationException
	 */
	public OdiGitVersionInfo getCommonAncestor(OdiGitVersionInfo version1,
			DwgObject dwgObject) throws OdiGitOperationException {
		logger.debug("getCommonAncestor is invoked for " + version1
				+ " and repository object "
				+ dwgObject.getObjectInstanceName());

		try {
			OdiVcsVersionInfo versionInfo2 = OdiVcsUtils
					.getVersionInformation(dwgObject);

			if (versionInfo2 == null) {
                return null;
            }

			String vcsPath2 = versionInfo2.getObjOriginalPath();

			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();

			// The object's last revision is taken without a branch argument. The ancestor search
			// is then limited to the configured branch.
			OdiGitVersionInfo version2 = adapter.getLastRevision(gitRepoInfo, vcsPath2);

			return adapter.getCommonAncestor(gitRepoInfo, version1, version2,
					getOdiInstance().getMasterRepository().getVcsBranchName());
		} catch (OdiGitAdapterException e) {
			throw new OdiGitOperationException(e);
		}
	}

	/**
	 * Get all the branches containing the given commit.
	 * @param versionId Commit Id
	 * @return List of branches for the given commit.
	 * @throws OdiGitOperationException
	 */
	public List<String> getAllBranchesForVersion(String versionId) throws OdiGitOperationException {
		logger.debug("getAllBranchesForVersion is invoked for " + versionId);

		try {
			IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
			return adapter.getAllBranchesForVersion(gitRepoInfo, versionId);
		} catch (OdiGitAdapterException e) {
			throw new OdiGitOperationException(e);
		}
	}

}
