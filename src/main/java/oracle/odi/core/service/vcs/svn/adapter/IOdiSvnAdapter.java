package oracle.odi.core.service.vcs.svn.adapter;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;

/**
 * Subversion operations used by ODI versioning; every repository call takes the connection
 * settings and reports failures as OdiSvnAdapterException.
 */
public interface IOdiSvnAdapter extends IOdiVcsAdapter {
	/**
	 * Checks out url at the given revision into targetDir; overwrite decides whether existing
	 * local content may be replaced.
	 */
	void checkout(OdiSvnRepositoryInfo svnRepository, String url,
			String targetDir, long revision, boolean overwrite)
			throws OdiSvnAdapterException;

	OdiSvnCommitInfo commit(OdiSvnRepositoryInfo svnRepository, String path,
			String pathType, String comment) throws OdiSvnAdapterException;

	/**
	 * Array form commits several paths at once; location and pathType are matched by index, so
	 * both arrays must have the same length.
	 */
	OdiSvnCommitInfo commit(OdiSvnRepositoryInfo svnRepository,
			String[] location, String[] pathType, String comment)
			throws OdiSvnAdapterException;

	boolean acknowledgeAuthentication(OdiSvnRepositoryInfo pRepositoryInfo);

	OdiSvnCommitInfo add(OdiSvnRepositoryInfo svnRepositoryInfo, String repositoryPath,
			String addedFilePath, String commitMessage) throws OdiSvnAdapterException;

	/**
	 * Adds several paths in one call; repositoryPath and addedFilePath are matched by index.
	 */
	OdiSvnCommitInfo add(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String[] repositoryPath, String[] addedFilePath, String commitMessage)
			throws OdiSvnAdapterException;

	/**
	 * Schedules the additions without committing; a later commit(operationKey) sends them.
	 */
	void addWithOutCommit(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String[] repositoryPath, String[] addedFilePath, String commitMessage, String operationKey)
			throws OdiSvnAdapterException;

	/**
	 * Commits whatever the WithOutCommit operations have scheduled under the operation key.
	 */
	OdiSvnCommitInfo commit(String operationKey) throws OdiSvnAdapterException;

	void update(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path,
			String destinationPath, boolean pRecursiveFlag) throws OdiSvnAdapterException;

	void delete(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path,
			String message) throws OdiSvnAdapterException;

	void delete(OdiSvnRepositoryInfo svnRepositoryURLInfo, String path,
			String message, boolean deleteContainingFolder) throws OdiSvnAdapterException;

	void restore(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String url,
			String path, long revision) throws OdiSvnAdapterException;

	OdiSvnCommitInfo copy(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String from,
			String to, long revision, String logMessage)
			throws OdiSvnAdapterException;

	/**
	 * Source, target and revision lists are matched by index; the copies are only scheduled, not
	 * committed.
	 */
	void copyWithOutCommit(OdiSvnRepositoryInfo svnRepositoryURLInfo,
			List<String> source, List<String> to, List<Long> revisions,
			String commitMessage, String operationKey) throws OdiSvnAdapterException;

	OdiSvnCommitInfo copy(OdiSvnRepositoryInfo repositoryInfo, String[] source,
			String[] dest, String message) throws OdiSvnAdapterException;

	OdiSvnCommitInfo move(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String from, String to, String logMessage)
			throws OdiSvnAdapterException;

	/**
	 * The boolean flag moves every versioned file of the source's folder into the target's folder
	 * instead of the one file.
	 */
	OdiSvnCommitInfo move(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String from, String to, String logMessage, boolean moveContainingFolder)
			throws OdiSvnAdapterException;

	/**
	 * Returns history entries between startRevision and endRevision, capped at limit entries.
	 */
	Collection<OdiSvnVersionInfo> getVersionHistory(
			OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path,
			long startRevision, long endRevision, long limit)
			throws OdiSvnAdapterException;

	long getLastRevision(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path)
			throws OdiSvnAdapterException;

	long getLatestRepositoryRevision(
			OdiSvnRepositoryInfo pSvnRepositoryURLInfo)
			throws OdiSvnAdapterException;

	void getFile(OdiSvnRepositoryInfo svnRepositoryURLInfo, String path,
			String logMessage, long revision) throws OdiSvnAdapterException;

	/**
	 * createDirIfNoPresent lets the call create missing parent directories of localFile.
	 */
	void getFile(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path,
			String localFile, long revision, boolean createDirIfNoPresent)
			throws OdiSvnAdapterException;

	OdiSvnCommitInfo createBranch(OdiSvnRepositoryInfo svnRepo,
			String sourceURL, String targetURL, long revision, String logMessage)
			throws OdiSvnAdapterException;

	/**
	 * @param pSvnRepositoryURLInfo
	 *            SVN Repository Info object
	 * @return returns basic information about all the files and directories
	 *         that have been put in the SVN repository. Returned in a Map keyed
	 *         by the file path.
	 * @throws OdiSvnAdapterException
	 *             for any SVN exceptions encountered
	 */
	Map<String, OdiSvnVersionInfo> getVersionedFileList(
			OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path)
			throws OdiSvnAdapterException;

	/**
	 * Same as the two-argument form but lists the tree as of revision rev.
	 */
	Map<String, OdiSvnVersionInfo> getVersionedFileList(
			OdiSvnRepositoryInfo pSvnRepository, String path, long rev) throws OdiSvnAdapterException ;

	List<String> getDirectories(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String dirUrl, OdiSvnConstants.DIR_TYPE type)
			throws OdiSvnAdapterException;

	/**
	 * dirFilter narrows the names returned; deep controls whether subdirectories are searched
	 * below startDir.
	 */
	List<String> getDirectories(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String startDir, OdiSvnConstants.DIR_TYPE type, String dirFilter,
			boolean deep) throws OdiSvnAdapterException;

	/**
	 * Lists dirEntries from a repository
	 * @param pSvnRepositoryURLInfo
	 *            The remote repository
	 * @param startDir
	 *            Where to start the listing
	 * @param type
	 *            The kind of entries to list
	 * @return A list of dirEntries in a repository
	 * @throws OdiSvnAdapterException
	 */
	List<String> getEntries(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String startDir, OdiSvnConstants.DIR_TYPE type)
			throws OdiSvnAdapterException;

	List<String> getFilesInDir(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String fileUrl) throws OdiSvnAdapterException;

	boolean isExists(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path)
			throws OdiSvnAdapterException;

	boolean isExists(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String path,
			long revision) throws OdiSvnAdapterException;

	boolean isExistsAsDir(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String dir)
			throws OdiSvnAdapterException;

	/**
	 * All filters are optional criteria for finding deleted entries; recurse and showFiles widen
	 * the search below rootDir.
	 */
	Collection<OdiSvnVersionInfo> getDeletedEntriesVersionInfo(
			OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String rootDir, String authorFilter, String comment,
			String fileName, Long prevRevisionNumber, Long afterRevisionNumber,
			Date afterDate, Date beforeDate, boolean recurse, boolean showFiles)
			throws OdiSvnAdapterException;

	boolean isDirectoryEmpty(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String dir) throws OdiSvnAdapterException;

	void createDir(OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String dir,
			String comment) throws OdiSvnAdapterException;

	/**
	 * Result is keyed by revision number, starting from pStartRev.
	 */
	Map<Long, OdiSvnVersionInfo> getVersionTree(
			OdiSvnRepositoryInfo pSvnRepositoryURLInfo, String pFileName,
			long pStartRev, String pFileOrFolder) throws OdiSvnAdapterException;

	boolean isRepositoryExists(OdiSvnRepositoryInfo pSvnRepositoryURLInfo);

	/**
	 * Update counterpart of addWithOutCommit: changes are only scheduled until commit(operationKey).
	 */
	void updateWithOutCommit(OdiSvnRepositoryInfo pSvnRepositoryURLInfo,
			String[] repositoryPath, String[] modifiedFilePath, String commitMessage, String operationKey)
			throws OdiSvnAdapterException;

}
