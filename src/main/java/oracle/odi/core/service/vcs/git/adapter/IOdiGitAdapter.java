package oracle.odi.core.service.vcs.git.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapter;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitCommitInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;

/**
 * Git flavour of the VCS adapter; unless the method says otherwise, errors are reported as
 * OdiGitAdapterException.
 */
public interface IOdiGitAdapter extends IOdiVcsAdapter {

	/**
	 * The constants in this enumeration represent the local branch difference with remote branch
	 */
	public static enum SyncState {
		/** Indicates that the local and the remote branch is in sync, nothing to sync **/
		Equal,
		/** Indicates that the local branch is ahead of the remote branch, requires Push to sync **/
		Ahead,
		/** Indicates that the local branch is behind of remote branch, requires Pull to sync, should be a Fast-Forward merge **/
		Behind,
		/** Indicates that the local and remote branch is not in sync, requires Pull with merge to sync **/
		Diverged;
	}

	/**
	 * Keys of the map returned by getLocalGitStatus; each maps to a set of path strings.
	 */
	public enum GitStatusKey {
		STATUS_CONFLICTED, STATUS_ADDED, STATUS_MODIFIED, STATUS_REMOVED, STATUS_UNCOMMITTED
	}

	/**
	 * Verify the connection to GIT remote repository
	 * 
	 * @param pVCSRepositoryInfo
	 * @throws OdiGitAdapterException
	 */
	boolean acknowledgeConnection(OdiGitRepositoryInfo pVCSRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * Tag and branch operations in this group take a local repository directory rather than an
	 * OdiGitRepositoryInfo.
	 */
	boolean isTagExists(File repositoryDir, String tagName) throws OdiGitAdapterException;

	void createTag(File repositoryDir, String tagName, String commitId) throws OdiGitAdapterException;

	List<String> getAllTags(File repositoryDir) throws OdiGitAdapterException;

	/**
	 * The filter narrows the returned tag names, and isSortedToRecent asks for the most recent
	 * ones first.
	 */
	List<String> getTags(File repositoryDir, String filter, boolean isSortedToRecent) throws OdiGitAdapterException;

	void deleteTag(File repositoryDir, String tagName) throws OdiGitAdapterException;

	boolean isBranchExists(File repositoryDir, String branchName) throws OdiGitAdapterException;

	/**
	 * Creates newBranchName starting at the revision of tagRevision.
	 */
	public void createBranchFromTag(File repositoryDir, String newBranchName, String tagRevision) throws OdiGitAdapterException;

	void deleteBranch(File repositoryDir, String branchName) throws OdiGitAdapterException;

	Set<String> getAllBranches(File repositoryDir) throws OdiGitAdapterException;

	/**
	 * Takes a File and declares no exception, so callers can use it as a plain check before
	 * cloning.
	 */
	boolean isRepositoryExists(File file);

	/**
	 * Returns {@link OdiGitCommitInfo} in case there is anything to commit
	 */
	OdiGitCommitInfo commitAll(OdiGitRepositoryInfo pVCSRepositoryInfo, String pComment) throws OdiGitAdapterException;

	/**
	 * Clones remoteUrl into the location described by pVCSRepositoryInfo.
	 */
	void cloneRemoteRepository(OdiGitRepositoryInfo pVCSRepositoryInfo, String remoteUrl) throws OdiGitAdapterException;

	/**
	 * Tags are pushed only when pushTags is true; forcePush allows overwriting remote history.
	 */
	void pushToRemoteRepository(OdiGitRepositoryInfo pVCSRepositoryInfo, boolean pushTags, boolean forcePush) throws OdiGitAdapterException;

	/**
	 * Adds the given resources without committing them.
	 * 
	 * @param pVCSRepositoryInfo
	 * @param pResources
	 * @throws OdiGitAdapterException
	 */
	void addWithOutCommit(OdiGitRepositoryInfo pVCSRepositoryInfo, String[] pResources) throws OdiGitAdapterException;

	/**
	 * Returns the commit info of the new commit made from pResources and pComment.
	 */
	OdiGitCommitInfo addAndCommit(OdiGitRepositoryInfo pVCSRepositoryInfo, String[] pResources, String pComment) throws OdiGitAdapterException;

	void pullFromRemoteRepository(OdiGitRepositoryInfo pVCSRepositoryInfo) throws OdiGitAdapterException;
	
	/**
	 * Compares the local branch with its remote branch; see SyncState for what each result
	 * requires.
	 */
	SyncState getSyncState(OdiGitRepositoryInfo gitRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * Lets a caller decide whether to pull or push before it does remote work.
	 */
	boolean isSyncRequired(OdiGitRepositoryInfo gitRepositoryInfo) throws OdiGitAdapterException;
	
	/**
	 * Removes pResources and commits with pComment; deleteWithoutCommit leaves the removal
	 * uncommitted.
	 */
	void delete(OdiGitRepositoryInfo pVCSRepositoryInfo, String[] pResources, String pComment) throws OdiGitAdapterException;

	void deleteWithoutCommit(OdiGitRepositoryInfo pVCSRepositoryInfo, String[] pResources) throws OdiGitAdapterException;

	/**
	 * Renames pSource to pTarget in a single commit and returns that commit.
	 */
	OdiGitCommitInfo move(OdiGitRepositoryInfo pVCSRepositoryInfo, String pSource, String pTarget, String pComment) throws OdiGitAdapterException;

	/**
	 * At most pRevisionLimit entries; author and date strings filter the history, and follow
	 * tracks the resource across renames.
	 */
	Collection<OdiGitVersionInfo> getVersionHistory(OdiGitRepositoryInfo pVCSRepositoryInfo, String pResource, int pRevisionLimit, String pAuthor, String pBeforeDate, String pAfterDate, boolean follow) throws OdiGitAdapterException;

	OdiGitVersionInfo getLastRevision(OdiGitRepositoryInfo pVCSRepositoryInfo, String pResource) throws OdiGitAdapterException;

	/**
	 * Returns the last revision number of a file in a branch. If @param pRemote is true, the remote branch would be queried to determine the revision.
	 */
	OdiGitVersionInfo getLastRevision(OdiGitRepositoryInfo pVCSRepositoryInfo, String pBranch, String pResource, boolean pRemote) throws OdiGitAdapterException;

	/**
	 * Returns the hash map of file path and its version information of the latest commit in the branch @param pBranch.
	 */
	Map<String, OdiGitVersionInfo> getVersionedFileList(OdiGitRepositoryInfo pVCSRepositoryInfo, String pBranch) throws OdiGitAdapterException;

	/**
	 * Returns the deleted version information for given file/director path, i.e list and version of all deleted files from given file/directory.
	 */
	Collection<OdiGitVersionInfo> getDeletedVersionInfo(OdiGitRepositoryInfo pVCSRepositoryInfo, String pResource, String pBranch, String pAuthor, String pComment, String pBeforeDate, String pAfterDate, Date pCreatedBefore, Date pCreatedAfter, boolean pIncludeBranches, boolean pIncludeCommitDetails) throws OdiGitAdapterException;

	/**
	 * Moves the repository back to pRevisionNumber.
	 */
	void reset(OdiGitRepositoryInfo pGitRepositoryInfo, String pRevisionNumber) throws OdiGitAdapterException;

	/**
	 * Maps file paths to version info for the branch, capped at commitFetchLimit commits and
	 * limited to restrictedFolder.
	 */
	Map<String, OdiGitVersionInfo> getVersionTree(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchName, int commitFetchLimit, String restrictedFolder, String pAuthor, String pStartDate, String pEndDate) throws OdiGitAdapterException;

	void checkoutBranch(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranch) throws OdiGitAdapterException;

	String getCurrentCheckoutBranch(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * Returns {@link OdiGitCommitInfo} in case there is anything to commit
	 */
	OdiGitCommitInfo commit(OdiGitRepositoryInfo pGitRepositoryInfo, String[] pResource, String pComment) throws OdiGitAdapterException;

	/**
	 * Checks a local path string, unlike the three-argument isExists that asks the remote
	 * repository.
	 */
	boolean isExists(String repositoryPath);

	boolean isExistsInBranchOrTag(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranch, String pResource) throws OdiGitAdapterException;

	/**
	 * Checks that the local clone matches the repository that pGitRepositoryInfo describes.
	 */
	boolean verifyClonedRepository(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * Writes pResource as it is in pBranch into pDirPath; overloads below differ in whether a
	 * commit is used and whether existing files are overwritten.
	 */
	void getFile(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranch, String pResource, String pDirPath) throws OdiGitAdapterException;

	/**
	 * Unlike other VCS, Git all lines of development are allowed in the same source directory. In fact, there is no way to have independent file structures out of a single GIT repository other than separating them as individual branches or separate GIT repositories completely. Hence, unlike SVN and
	 * CVS, ODI branch and git branch have one to one mapping.
	 * <p>
	 * For example, lets say <i>Dev_Branch</i> and <i>Enhancement_Branch</i> have different set of projects, <p>project1 in <i>Dev</i> and project2 in <i>Enhancement</i>, then its imposible to have both these developer environments coexist in same source repository.
	 * <p>
	 * So this API is used to get a source version that is intended by ODI context, i.e, ODI source version that belong to a specific branch than under latest version of a source branch. Hence, if a file <i>D:\ws\Dev_Snp_375.xml</i> belong to <i>Dev</i> ODI branch would be equivalent to <i>D:\ws\Dev\Dev_Snp_357.xml</i>
	 * and <i>D:\ws\Enhancement_Snp_583.xml</i> in <i>Enhancement</i> ODI branch would be <i>D:\ws\Enhancement\Enhancement_Snp_583.xml</i>.
	 * 
	 * @throws OdiGitAdapterException
	 */
	void getFile(OdiGitRepositoryInfo pGitRepositoryInfo, String pCommit, String pResource, boolean overwrite, String pDirPath) throws OdiGitAdapterException;

	/**
	 * Same as the four-argument form, with overwrite deciding whether an existing file in pDirPath
	 * is replaced.
	 */
	void getFile(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranch, String pResource, String pDirPath, boolean overwrite) throws OdiGitAdapterException;

	/**
	 * Brings back pResource as it was at pRevision in pBranch.
	 */
	void restoreDeleted(OdiGitRepositoryInfo pGitRepositoryInfo, String pResource, String pRevision, String pBranch) throws OdiGitAdapterException;

	/**
	 * Return the OdiGit Tag Message of the given tag from remote repository if includeRemote parameter is true otherwise local repository is used.
	 */
	String getTagMessage(OdiGitRepositoryInfo gitRepositoryInfo, String tagName, boolean includeRemote) throws OdiGitAdapterException;

	/**
	 * Returns head revision of remote branch.
	 */
	String getHEADRevision(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * Checks whether the given file is exists in the specified branch/tag in remote repository.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pBranchOrTag
	 * @param pResourcePath
	 *            Git root path of the resource
	 */
	boolean isExists(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchOrTag, String pResourcePath) throws OdiGitAdapterException;

	/**
	 * Checks whether the path exists in the current (HEAD) revision of the repository.
	 */
	boolean isExists(OdiGitRepositoryInfo pGitRepositoryInfo, String pPath) throws OdiGitAdapterException;

	/**
	 * Writes the file at the given revision to the destination path of the working tree.
	 */
	void checkout(OdiGitRepositoryInfo pGitRepositoryInfo, String pFilePath, String pDestinationPath, String pRevision) throws OdiGitAdapterException;

	/**
	 * Use two git commands i.e. ‘git read-tree’ and ‘git checkout-index’ to list the contents of the pBranchOrTag, to the current active branch.
	 * <p>
	 * <ol>
	 * <li>git read-tree ‘pBranchOrTag’: read tree information into the index </li>
	 * <li>git checkout-index: <quote>Will copy all files listed from the index to the working directory (not overwriting existing files).</quote></li>
	 * </ol>
	 * </p>
	 * Create a branch ‘pTagName’ from this checkout and then tag it.
	 * 
	 * @param pGitRepositoryInfo
	 *            The Git Connection object
	 * @param pTagName
	 *            The branch name to create
	 * @param pBranchOrTag
	 *            The tag to check out from
	 * @param pResourcePath
	 *            The root Git resource
	 * @throws OdiGitAdapterException
	 */
	void createPartialTag(OdiGitRepositoryInfo pGitRepositoryInfo, String pTagName, String pBranchOrTag, String pResourcePath) throws OdiGitAdapterException;

	/**
	 * For a given branch or tag, return the version information and copy the file objects to a folder.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pBranchOrTag
	 * @param pAlsoSubFolder
	 * @param pTargetFolder
	 * @param pIncludePattern
	 * @param pOverwrite
	 * @param pFolderExclusions
	 * @param pIncludeDeleted
	 * @throws OdiGitAdapterException
	 */
	List<OdiGitVersionInfo> getVersionInfoAndCopyToFolder(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchOrTag, boolean pAlsoSubFolder, String pTargetFolder, ArrayList<Pattern> pIncludePattern, boolean pOverwrite, ArrayList<String> pFolderExclusions, boolean pIncludeDeleted) throws OdiGitAdapterException;

	/**
	 * For a given branch or tag, return the base version or version where they are branched.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pBranchName
	 * @param pBranchOrTag
	 * @throws OdiGitAdapterException
	 */
	OdiGitVersionInfo getBranchOrTagBaseVersion(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchName, String pBranchOrTag) throws OdiGitAdapterException;

	/**
	 * For a given revision, returns the revision information.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pRevision
	 * @throws OdiGitAdapterException
	 */
	OdiGitVersionInfo getOdiGitVersionInfo(OdiGitRepositoryInfo pGitRepositoryInfo, String pRevision) throws OdiGitAdapterException;

	/**
	 * For given two revision and branch/tag, returns the common parent version.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pRevision1
	 * @param pRevision2
	 * @param pRevision1BranchOrTag
	 * @param pRevision2BranchOrTag
	 * @throws OdiGitAdapterException
	 */
	OdiGitVersionInfo getCommonAncestor(OdiGitRepositoryInfo pGitRepositoryInfo, String pRevision1, String pRevision2, String pRevision1BranchOrTag, String pRevision2BranchOrTag) throws OdiGitAdapterException;

	/**
	 * For given two versions, returns the common parent version.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pVersion1
	 * @param pVersion2
	 * @param pTargetBranch
	 * @throws OdiGitAdapterException
	 */
	OdiGitVersionInfo getCommonAncestor(OdiGitRepositoryInfo pGitRepositoryInfo, OdiGitVersionInfo pVersion1, OdiGitVersionInfo pVersion2, String pTargetBranch) throws OdiGitAdapterException;

	/**
	 * For a given revision/commit of a file, returns the list of all branch or tag contains the file.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pRevision
	 * @throws OdiGitAdapterException
	 */
	List<String> getAllBranchesForVersion(OdiGitRepositoryInfo pGitRepositoryInfo, String pRevision) throws OdiGitAdapterException;

	/**
	 * Checks the name only; this method does not touch any repository.
	 */
	boolean isValidTagName(String pTagName);

	/**
	 * Update the refs for remote branches based on the values that are stored on the remote.
	 * 
	 * @param pGitRepositoryInfo
	 * @throws OdiGitAdapterException
	 */
	void fetchFromRemoteRepository(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;

	/**
	 * For a given branch or tag, return the version information and copy the file objects to a folder.
	 * 
	 * @param pGitRepositoryInfo
	 * @param pBranchOrTag
	 * @param pTargetFolder
	 * @throws OdiGitAdapterException
	 */
	Object[] getVersionInfoAndCopyRemoteChanges(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchOrTag, String pTargetFolder) throws OdiGitAdapterException;

	/**
	 * pState, normally from getSyncState, tells whether a fast-forward or a real merge is needed.
	 */
	void mergeRemoteBranchToLocal(OdiGitRepositoryInfo pGitRepositoryInfo, SyncState pState) throws OdiGitAdapterException;
	
	Map<GitStatusKey, Set<String>> getLocalGitStatus(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;
	
	/**
	 * True while a merge has not been finished, for example after conflicts.
	 */
	boolean isVcsInMergeState(OdiGitRepositoryInfo pGitRepositoryInfo) throws OdiGitAdapterException;
	
	/**
	 * Pushes only pBranchName, unlike the overload that controls tags and force.
	 */
	void pushToRemoteRepository(OdiGitRepositoryInfo pGitRepositoryInfo, String pBranchName) throws OdiGitAdapterException;
	
	/**
	 * Declares no exception, so an unreachable remote is reported as false.
	 */
	boolean isRemoteGitReachable(OdiGitRepositoryInfo pGitRepositoryInfo);
	
	/**
	 * Resolves pResourcePath to its path under the Git root, in the remote branch when pRemote is
	 * true.
	 */
	String getGitRootPath(OdiGitRepositoryInfo pGitRepositoryInfo, String pResourcePath, String pBranchName, boolean pRemote) throws OdiGitAdapterException;
}
