/*
 * Carries out ODI version-control operations against a Subversion server through the SVNKit
 * low-level repository API. Most public methods build a fresh SVNRepository from an
 * OdiSvnRepositoryInfo through getRepository, which parses the URL and attaches an authentication
 * manager picked by authentication type. init has to register the DAV, svn and file protocol
 * factories before repositories for those URL schemes can be created. Writes go through commit
 * editors in a fixed order: openRoot, openDir for each parent via doSvnOpenDir, the file or
 * directory operation, the matching closeDir calls via doSvnCloseDir, then closeEdit. Missing
 * parent folders are created in a separate commit that runs first. History methods read log
 * entries and follow copy sources across branches and tags, while two static maps keyed by an
 * operation key keep an open editor and its repository between the *WithOutCommit methods and
 * commit(operationKey).
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants.DIR_TYPE;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.internal.util.OdiLogger;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSHAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSLAuthentication;
import org.tmatesoft.svn.core.auth.SVNUserNameAuthentication;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.util.SVNSSLUtil;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/**
 * Instances keep no per-call state beyond the logger; every call opens and closes its own
 * repository sessions, except the deferred-commit methods, which park an editor and its repository
 * in the static maps until commit(String) is called with the same key.
 */
public class OdiSvnKitAdapter implements IOdiSvnAdapter {

    /**
     * Both debugLog and debugPrint write to this logger at debug level, so all trace output here
     * depends on the debug level of the shared "oracle.odi.core.service.vcs" category.
     */
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
    /** adapter name */
    private static final String ADAPTER_NAME = "OdiSvnKitAdapter";
    
    /** Revision at which a file / object was introduced to repository */
    private static final long START_REVISION = 1L;
    
    /** Revision denoting the latest revision in the repository*/
    private static final long HEAD_REVISION = -1L;
    /**
     * Put into error messages in place of the numeric -1 whenever a lookup was made at the latest
     * revision; getRevisionParm chooses between this text and the revision number.
     */
    private static final String HEAD_REVISION_TXT = "HEAD_REVISION";
    
    /**
     * A path counts as a tag when it contains this text anywhere, so "/proj/tags/t1/..." is a tag
     * path while "/proj/branches/b1/..." is not.
     */
    private static final String SVN_PATH_TAG_WITH_SEPARATOR = "/tags/";
    
    /**
     * Holds editors whose edits were filled but not closed by addWithOutCommit,
     * updateWithOutCommit and copyWithOutCommit; commit(String) closes the edit and removes the
     * entry. The map is static, so it is shared by every adapter instance, and a second prepare
     * call with the same key replaces the earlier editor.
     */
    private static final Map<String, ISVNEditor> commitEditorMap = new HashMap<String, ISVNEditor>();
    /**
     * Stores, under the same operation key as the editor map, the repository whose session owns
     * the parked edit; commit(String) closes that session after closeEdit and then drops the
     * entry.
     */
    private static final Map<String, SVNRepository> svnrepositoryMap = new HashMap<String, SVNRepository>();
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter#isExists(oracle.odi
     * .core.service.vcs.svn.adapter.OdiSvnRepositoryInfo, java.lang.String)
     */
    @Override
    public boolean isExists(OdiSvnRepositoryInfo repositoryInfo,
            String path) throws OdiSvnAdapterException {
        // Opens a repository only for this probe and checks at the latest revision with no
        // node-kind filter; the finally block ends the session even when the check throws.
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            return isExists(repository, path, null);
        } finally {
            repository.closeSession();
        }
    }
    
    @Override
    public boolean isExistsAsDir(OdiSvnRepositoryInfo repositoryInfo,
            String path) throws OdiSvnAdapterException {
        // Passing SVNNodeKind.DIR means a file at the path yields false; only an existing
        // directory at the latest revision yields true.
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            return isExists(repository, path, SVNNodeKind.DIR);
        } finally {
            repository.closeSession();
        }
    }
    
    /**
     * Checks whether the file / folder exists in the specified SVN path.
     * 
     * @param repository
     * @param path
     * @param typeToCheck
     * @return
     * @throws OdiSvnAdapterException
     */
    private boolean isExists(SVNRepository repository, String path,
            SVNNodeKind typeToCheck) throws OdiSvnAdapterException {
        // HEAD_REVISION is -1, which SVNKit reads as the latest revision, so this overload always
        // checks the current tree.
        return isExists(repository, path, typeToCheck, HEAD_REVISION);
    }

    @Override
    public boolean isExists(OdiSvnRepositoryInfo repositoryInfo,
            String path, long revision) throws OdiSvnAdapterException {
        // Same as the HEAD variant but checks at the caller's revision, with no node-kind filter,
        // so either a file or a directory counts.
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            return isExists(repository, path, null, revision);
        } finally {
            repository.closeSession();
        }
    }

    /**
     * Checks whether the file / folder exists in the specified SVN path at the specified revision.
     * 
     * @param repository
     * @param path
     * @param typeToCheck
     * @param revision
     * @return
     * @throws OdiSvnAdapterException
     */
    private boolean isExists(SVNRepository repository, String path,
            SVNNodeKind typeToCheck, long revision)
            throws OdiSvnAdapterException {
        SVNNodeKind nodeKind;
        try {
            // A failure of the path check itself is not turned into false; it is logged and
            // rethrown as the "no entry" adapter error, with -1 shown as the HEAD text.
            nodeKind = repository.checkPath(path, revision);
        } catch (SVNException e) {
            logger.error(Messages.SVN_NO_ENTRY_AT_PATH, path, getRevisionParm(revision));
            throw new OdiSvnAdapterException(e, Messages.SVN_NO_ENTRY_AT_PATH, path, getRevisionParm(revision));
        }
        // Without a kind, anything other than NONE counts as existing; with a kind, the node must
        // match exactly, so a directory fails a FILE check and the other way round.
        return (typeToCheck != null) ? nodeKind == typeToCheck : 
            nodeKind != SVNNodeKind.NONE;
    }

    @Override
    public void checkout(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String destinationPath, long revision, boolean recursive)
            throws OdiSvnAdapterException {

        debugLog(":checkout: invoked with sourcePath: " + sourcePath
                + ", desnPath: " + destinationPath + ", recursive: "
                + recursive);
        SVNRepository repository = this.getRepository(repositoryInfo);
        SVNNodeKind nodeKind;
        try {
            // This first lookup only decides between file export and directory export. Any
            // SVNException is mapped to NONE, so a failing lookup and a missing path both end in
            // the same "no entry" error below.
            nodeKind = repository.checkPath(sourcePath, revision);
        } catch (SVNException e) {
            nodeKind = SVNNodeKind.NONE;
        } finally {
            repository.closeSession();
        }

        if (nodeKind == SVNNodeKind.NONE) {
            logger.error(Messages.SVN_NO_ENTRY_AT_PATH, sourcePath, getRevisionParm(revision));
            throw new OdiSvnAdapterException(Messages.SVN_NO_ENTRY_AT_PATH, sourcePath, getRevisionParm(revision));
        }

        // A single file is written by the private getFile, which adds the ODI object path (or the
        // key file name) to destinationPath rather than writing to destinationPath itself.
        if (nodeKind == SVNNodeKind.FILE) {
            getFile(repository, sourcePath, destinationPath, revision);
            return;
        }

        // directory export
        try {
            // The copied info keeps the original credentials but points its URL at the source
            // directory, so the update below runs relative to that directory; for example, the
            // base URL plus "/" plus "trunk/Obj" becomes the new root.
            OdiSvnRepositoryInfo repoInfoCopy = repositoryInfo.clone();
            repoInfoCopy.setRepositoryURL(repoInfoCopy.getRepositoryURL() + "/" + sourcePath);
            debugLog("Directory Checkout. New URL for Repository access: ---> " + repoInfoCopy.getRepositoryURL());

            repository = getRepository(repoInfoCopy);
            File exportDir = new File(destinationPath);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // The reporter baton needs a concrete number, so -1 is turned into the latest revision
            // here; the update call itself still gets the original revision value.
            long reporterBeanRevision = revision;
            if (revision == HEAD_REVISION) {
                reporterBeanRevision = repository.getLatestRevision();
            }

            ISVNReporterBaton reporterBaton = new OdiSvnKitExportReporterBaton(
                    reporterBeanRevision);
            ISVNEditor exportEditor = new OdiSvnKitExportEditor(exportDir);
            // With recursive set the whole subtree is exported; otherwise SVNDepth.FILES limits
            // the export to files directly inside the directory, with no subfolders.
            SVNDepth depth = recursive ? SVNDepth.INFINITY : SVNDepth.FILES;
            // The null target means the update covers the whole directory the repository is rooted
            // at; the export editor receives the tree changes for exportDir.
            repository.update(revision, null, depth, false, reporterBaton,
                    exportEditor);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Checkout"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Checkout"));
        } finally {
            // Closes the directory-rooted repository created for the export; the probe session
            // opened at the start was already closed in the earlier finally block.
            repository.closeSession();
        }
    }

    @Override
    public OdiSvnCommitInfo commit(OdiSvnRepositoryInfo repositoryInfo,
            String[] repositoryPath, String[] modifiedFilePath,
            String commitMessage) throws OdiSvnAdapterException {

        debugLog(":commit(multiple files): is invoked...");

        File f;
        // Null arrays return null without contacting the server and without any commit.
        if (repositoryPath == null || modifiedFilePath == null)
            return null;

        // Repository paths and disk files are paired by index, so differing lengths are rejected
        // before any repository is opened.
        if (repositoryPath.length != modifiedFilePath.length) {
            logger.error(Messages.SVN_ADDALL_COUNT_DIFFER);
            throw new OdiSvnAdapterException(Messages.SVN_ADDALL_COUNT_DIFFER);
        }

        SVNRepository repository = this.getRepository(repositoryInfo);
        // Revisions are read through this second repository, so the lookups made while the commit
        // editor is open do not go through the session that owns the edit.
        SVNRepository repoForRev = this.getRepository(repositoryInfo);

        // Check if all files exist in the repository and on disk
        long[] revisions = new long[repositoryPath.length];
        // Validation pass: every repository path has to be a file at the latest revision and every
        // disk file has to exist; the first failure throws before any edit starts.
        for (int i = 0; i < repositoryPath.length; i++) {
            if (!isExists(repository, repositoryPath[i], SVNNodeKind.FILE)) {
                logger.error(Messages.SVN_FILE_NOT_FOUND, modifiedFilePath[i]);
                throw new OdiSvnAdapterException(Messages.SVN_FILE_NOT_FOUND, modifiedFilePath[i]);
            }

            f = new File(modifiedFilePath[i]);
            if (!f.exists()) {
                logger.error(Messages.SVN_DISK_FILE_NOT_FOUND, repositoryPath[i], VcsRes.getString("Commit-All"));
                throw new OdiSvnAdapterException(Messages.SVN_DISK_FILE_NOT_FOUND, 
                        repositoryPath[i], VcsRes.getString("Commit-All"));
            }

            // Baseline last-changed revision of each file, kept so that a change by someone else
            // between this point and the commit can be detected.
            revisions[i] = getLastRevision(repoForRev, repositoryPath[i]);
        }

        try {

            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            ISVNEditor commitEditor = repository.getCommitEditor(commitMessage,
                    null);
            // The edit is based on the latest revision, and each file is opened with the same
            // base, so the commit expects the HEAD state of every file.
            commitEditor.openRoot(HEAD_REVISION);

            for (int i = 0; i < repositoryPath.length; i++) {

                String svnPath = repositoryPath[i];
                // Opens every ancestor directory below the root and returns how many were opened;
                // for "/trunk/A/f.xml" it opens "/trunk" and "/trunk/A" and returns 2, which
                // doSvnCloseDir uses to close them in the same editor.
                int cdCount = doSvnOpenDir(commitEditor, svnPath);
                commitEditor.openFile(svnPath, HEAD_REVISION);
                // A null base checksum skips checking the base text; sendDelta then streams the
                // full disk content as the new text and returns the checksum that closeFile needs.
                commitEditor.applyTextDelta(svnPath, null);

                InputStream sourceStream;
                // The whole disk file is read into memory before the delta is sent.
                byte[] fileText = getDiskFileContent(modifiedFilePath[i]);
                sourceStream = new ByteArrayInputStream(fileText);
                String checksum = deltaGenerator.sendDelta(svnPath,
                        sourceStream, commitEditor, true);
                commitEditor.closeFile(svnPath, checksum);
                doSvnCloseDir(commitEditor, cdCount);
            }

            // Check for any concurrent updates
            for (int i = 0; i < repositoryPath.length; i++) {
                long revision = getLastRevision(repoForRev, repositoryPath[i]);
                // Second look at every file's last-changed revision: if any differs from its
                // baseline (for example baseline 12, now 15), the edit is aborted and nothing of
                // this batch is committed.
                if (revisions[i] != revision) {
                    commitEditor.abortEdit();
                    logger.error(Messages.SVN_COMMIT_FAILED, repositoryPath[i]);
                    throw new OdiSvnAdapterException(Messages.SVN_COMMIT_FAILED, repositoryPath[i]);
                }
            }
            // closeEdit commits all files together, so the whole batch becomes one new revision.
            SVNCommitInfo svnCommitInfo = commitEditor.closeEdit();
            debugLog(":commit-all: " + svnCommitInfo.toString());
            return getOdiCommitInfo(svnCommitInfo);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit-All"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit-All"));
        }
    }

    @Override
    public OdiSvnCommitInfo commit(OdiSvnRepositoryInfo repositoryInfo,
            String baseFilePath, String modifiedFilePath, String commitMessage)
            throws OdiSvnAdapterException {

        debugLog("::commit:: SVN filePath : " + baseFilePath + ", disk-file: "
                + modifiedFilePath);
        // The baseline revision is read through this repository before the disk check and before
        // any edit is opened, so a missing repository file fails here through getLastRevision.
        SVNRepository repository = this.getRepository(repositoryInfo);

        // Check for concurrent updates
        long latestRev1 = getLastRevision(repository, baseFilePath);

        // File should exist in destination Disk Path
        File f = new File(modifiedFilePath);
        if (!f.exists()) {
            logger.error(Messages.SVN_DISK_FILE_NOT_FOUND, modifiedFilePath, VcsRes.getString("Commit"));
            throw new OdiSvnAdapterException(Messages.SVN_DISK_FILE_NOT_FOUND, 
                    modifiedFilePath, VcsRes.getString("Commit"));
        }

        try {

            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            ISVNEditor commitEditor = repository.getCommitEditor(commitMessage,
                    null);
            // The parent directories are opened, the file is opened at its HEAD base, and the full
            // disk text is sent as the new content, in the same order as the multi-file commit.
            commitEditor.openRoot(HEAD_REVISION);
            int dirCount = doSvnOpenDir(commitEditor, baseFilePath);
            commitEditor.openFile(baseFilePath, HEAD_REVISION);
            commitEditor.applyTextDelta(baseFilePath, null);

            InputStream sourceStream;
            byte[] fileText = getDiskFileContent(modifiedFilePath);
            sourceStream = new ByteArrayInputStream(fileText);

            String checksum = deltaGenerator.sendDelta(baseFilePath,
                    sourceStream, commitEditor, true);
            commitEditor.closeFile(baseFilePath, checksum);
            doSvnCloseDir(commitEditor, dirCount);

            // Check for any concurrent updates
            long latestRev2 = getLastRevision(repositoryInfo, baseFilePath);
            // The second revision read goes through the public overload, which opens and closes
            // its own repository instead of the session that holds the open edit; a mismatch
            // aborts the edit and reports a concurrent change.
            if (latestRev1 != latestRev2) {
                commitEditor.abortEdit();
                logger.error(Messages.SVN_COMMIT_FAILED, baseFilePath);
                throw new OdiSvnAdapterException(Messages.SVN_COMMIT_FAILED, baseFilePath);
            }

            SVNCommitInfo svnCommitInfo = commitEditor.closeEdit();
            return getOdiCommitInfo(svnCommitInfo);

        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit"));
        } finally {
            // Closes the session that owned the editor whether the commit succeeded, was aborted
            // or failed.
            repository.closeSession();
        }
    }

    /**
     * Adds a file to the repository. Iterates through the
     * "/branch-or-trunk/[object-type-dir]/ODI-OBJECT-GUID" folders to see if
     * any of them do not exist. If any of them are not present, creates them
     * and then adds the object to the repository.
     */
    @Override
    public OdiSvnCommitInfo add(OdiSvnRepositoryInfo repositoryInfo,
            String repositoryPath, String addedFilePath, String commitMessage)
            throws OdiSvnAdapterException {

        debugLog("::add:: SVN Path : " + repositoryPath + ", disk-file: "
                + addedFilePath);
        SVNRepository repository = this.getRepository(repositoryInfo);
        // File should exist in destination Disk Path
        File f = new File(addedFilePath);
        // The disk file is checked before anything is written to the repository, so a missing
        // source file creates no folders.
        if (!f.exists()) {
            logger.error(Messages.SVN_DISK_FILE_NOT_FOUND, addedFilePath, VcsRes.getString("Add"));
            throw new OdiSvnAdapterException(Messages.SVN_DISK_FILE_NOT_FOUND, addedFilePath, VcsRes.getString("Add"));
        }

        try {
            return addFileToSVNRepository(repository, repositoryPath,
                    addedFilePath, commitMessage);
        } finally {
            repository.closeSession();
        }
    }

    /**
     * Adds a file to the repository. Iterates through the
     * "/branch-or-trunk/[object-type-dir]/ODI-OBJECT-GUID" folders to see if any of
     * them do not exist. If any of them are not present, creates them and then
     * adds the object to the repository.
     * 
     * @param repository
     * @param filePath
     * @param addedFilePath
     * @param commitMessage
     * @return OdiSvnCommitInfo
     * @throws OdiSvnAdapterException
     */
    private OdiSvnCommitInfo addFileToSVNRepository(SVNRepository repository,
            String filePath, String addedFilePath, String commitMessage)
            throws OdiSvnAdapterException {
        try {
            // The path is split on "/" with empty segments dropped, so "/trunk/Type/GUID/f.xml"
            // gives four tokens.
            String[] filePathTokens = getFilePathTokens(filePath);

            // Object-Type/GUID folder needs to be added. Before that, if
            // folders are not yet present, they need to be added.
            if (filePathTokens.length > 3) {
                // Only paths with more than three tokens get missing parents created, in a commit
                // of their own; shorter paths such as "/trunk/f.xml" rely on their parent already
                // existing.
                addFoldersIfNecessary(repository, filePath, filePathTokens,
                        commitMessage);
            }
            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            ISVNEditor commitEditor = repository.getCommitEditor(commitMessage,
                    null);
            commitEditor.openRoot(HEAD_REVISION);
            int dirCount = doSvnOpenDir(commitEditor, filePath);
            // A null copy source makes this a plain add of new content, and the file text is then
            // sent in full, as for a modification.
            commitEditor.addFile(filePath, null, HEAD_REVISION);
            commitEditor.applyTextDelta(filePath, null);

            InputStream sourceStream;
            byte[] fileText = getDiskFileContent(addedFilePath);
            sourceStream = new ByteArrayInputStream(fileText);
            String checksum = deltaGenerator.sendDelta(filePath, sourceStream,
                    commitEditor, true);
            commitEditor.closeFile(filePath, checksum);
            doSvnCloseDir(commitEditor, dirCount);
            // The file is committed in its own revision, after the one that may have created its
            // parent folders.
            SVNCommitInfo svnCommitInfo = commitEditor.closeEdit();
            debugLog(":add: " + svnCommitInfo.toString());
            return getOdiCommitInfo(svnCommitInfo);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
        }
    }

    /**
     * Method iterates through the "/tree/Object-Type/GUID" folders of each
     * file path to see if any of them do not exist. If some are not present,
     * creates them (all the required folders to the last level).
     * 
     * @param repository
     * @param filePaths
     * @param commitMessage
     * @throws OdiSvnAdapterException
     */
    private void addFoldersIfNecessary(SVNRepository repository,
            String[] filePaths, String commitMessage)
            throws OdiSvnAdapterException {

        try {

            for (String filePath : filePaths) {
                String[] filePathTokens = getFilePathTokens(filePath);

                // Starts from the file's parent directory; for "/7/11/42/12.xml" this is
                // "/7/11/42".
                String folderPath = filePath
                        .substring(0, filePath.lastIndexOf("/"));
                // tokenInd points at the token of the parent directory; for tokens [7, 11, 42,
                // 12.xml] it starts at 2 ("42").
                int tokenInd = filePathTokens.length - 2;

                // If the Object-Type / GUID level folders do not exist in
                // repository, they are created in a separate commit.
                if (repository.checkPath(folderPath, HEAD_REVISION) == SVNNodeKind.NONE) {

                    // Moves up one level per step until an existing folder is found; if "/7"
                    // exists but "/7/11" does not, the steps give tokenInd 1 for "/7/11", then
                    // tokenInd 0 for "/7", which exists, so token 0 is the deepest existing
                    // folder.
                    do {

                        tokenInd--;
                        folderPath = folderPath.substring(0,
                                folderPath.lastIndexOf("/"));
                    } while (repository.checkPath(folderPath, HEAD_REVISION) == SVNNodeKind.NONE);

                    // The folders are created in their own commit, with "_add-dirs" added to the
                    // message, before the caller's file commit.
                    ISVNEditor commitEditor = repository.getCommitEditor(
                            commitMessage + "_add-dirs", null);
                    commitEditor.openRoot(HEAD_REVISION);

                    int i = 0;
                    int closeDirCount = 0;
                    String absolutePath = "";
                    // Reopens the existing folders from the root down to tokenInd; in the example
                    // this opens only "/7".
                    for (; i <= tokenInd; i++) {

                        absolutePath += "/" + filePathTokens[i];
                        commitEditor.openDir(absolutePath, HEAD_REVISION);
                        closeDirCount++;
                    }

                    // Adds each missing folder below the deepest existing one, down to the file's
                    // parent; in the example "/7/11" and then "/7/11/42", giving closeDirCount 3.
                    for (; i < filePathTokens.length - 1; i++) {
                        folderPath += "/" + filePathTokens[i];
                        commitEditor.addDir(folderPath, null, HEAD_REVISION);
                        closeDirCount++;
                    }

                    /*
                     * Pseudo sample how it works: File entered: /7/11/42/12.xml 
                     * Root or trunk:   /
                     * Object-Type:     /11
                     * GUID:            /42
                     * File:            /12.xml
                     */
                    for (i = 0; i < closeDirCount; i++) {
                        // Every opened or added directory has to be closed before closeEdit, so
                        // the loop runs closeDirCount times, deepest first.
                        commitEditor.closeDir();
                    }

                    commitEditor.closeEdit();
                }
            }

        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
        }
    }

    /**
     * Util method to get tokens from the file-path.
     * 
     * @param filePath
     * @return String[]
     */
    private String[] getFilePathTokens(String filePath) {
        // Empty segments are skipped, so "/a//b" gives [a, b]; when the path has no token at all,
        // such as "" or "/", null is returned, and callers that read its length need at least one
        // token.
        String[] tokens = null;
        StringTokenizer st = new StringTokenizer(filePath, "/");
        if (st.hasMoreTokens())
            tokens = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            tokens[i++] = st.nextToken();
        }

        return tokens;
    }

    /**
     * Get the content of the disk file.
     * 
     * @param filePath
     * @return byte[]
     * @throws OdiSvnAdapterException
     */
    private byte[] getDiskFileContent(String filePath)
            throws OdiSvnAdapterException {

        File file = new File(filePath);
        byte[] data;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from the file length at this moment and filled by a single read
            // call.
            data = new byte[(int) file.length()];
            fis.read(data);
        } catch (IOException e) {
            logger.error(Messages.SVN_ERROR_READING_FILE, filePath);
            throw new OdiSvnAdapterException(e, Messages.SVN_ERROR_READING_FILE, filePath);
        } finally {
            // A failure while closing is ignored, so it cannot replace a successful read or the
            // read error already being thrown.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ioe) {
            }
        }

        return data;
    }

    @Override
    public OdiSvnCommitInfo add(OdiSvnRepositoryInfo repositoryInfo,
            String[] repositoryPath, String[] addedFilePath,
            String commitMessage) throws OdiSvnAdapterException {

        debugLog(":add(multiple files): is invoked...");

        // Null arrays return null without any commit, as in the multi-file commit.
        if (repositoryPath == null || addedFilePath == null)
            return null;

        if (repositoryPath.length != addedFilePath.length) {
            logger.error(Messages.SVN_ADDALL_COUNT_DIFFER);
            throw new OdiSvnAdapterException(Messages.SVN_ADDALL_COUNT_DIFFER);
        }

        // Missing parent folders are committed first, one commit per file whose parent is missing,
        // so they stay in the repository even if the file commit that follows fails.
        SVNRepository repository = this.getRepository(repositoryInfo);

        // Create the parent folder
        addFoldersIfNecessary(repository, repositoryPath, commitMessage);

        // All files go into one commit; each is added as new, so none of them may already exist at
        // its path.
        return addFilesToSVNRepository(repository, repositoryPath,
                addedFilePath, commitMessage);
    }

    @Override
    public void update(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String destinationPath, boolean recursive)
            throws OdiSvnAdapterException {
        debugLog(":update(): invoked.. SVN Path: " + sourcePath
                + ", target disk-file: " + destinationPath);
        // An update is a new export at the latest revision (-1) through checkout, with no
        // working-copy state kept between calls.
        checkout(repositoryInfo, sourcePath, destinationPath, -1, recursive);
    }

    @Override
    public void delete(OdiSvnRepositoryInfo repositoryInfo, String targetPath,
            String commitMessage) throws OdiSvnAdapterException {
        delete(repositoryInfo, targetPath, commitMessage, false);
    }
    
    @Override
    public void delete(OdiSvnRepositoryInfo repositoryInfo, String targetPath,
            String commitMessage, boolean deleteContainingFolder) throws OdiSvnAdapterException {
        SVNRepository repository = this.getRepository(repositoryInfo);
        debugLog("::delete():: " + targetPath);

        try {
            // With the flag set, the target's whole folder goes in two commits: first every
            // versioned file under it, then the folder itself.
            if (deleteContainingFolder) {
                
                // Cuts at the last "/", so "/trunk/T/G/f.xml" gives "/trunk/T/G".
                String dir = targetPath.substring(0, targetPath.lastIndexOf('/'));
                // The returned names are relative to dir and each begins with "/", such as
                // "/f.xml" or "/sub/g.xml", so dir plus a name is the full path.
                List<String> odiEntries = getVersionedFileNames(repository, dir);
                
                ISVNEditor editor = repository.getCommitEditor(commitMessage,
                        null);
                editor.openRoot(HEAD_REVISION);
                
                for (int i = 0; i < odiEntries.size(); i++) {
                    String srcFile = dir + odiEntries.get(i);
                    // deleteEntry takes the full path from the root, so no parent directories are
                    // opened in this edit.
                    editor.deleteEntry(srcFile, HEAD_REVISION);
                }
                
                SVNCommitInfo commitInfo = editor.closeEdit();
                debugLog("OdiSvnKitAdapter_delete: " + commitInfo.toString());
                
                // delete the parent dir, as well, in a new transaction
                editor = repository.getCommitEditor(commitMessage + "_deleting parent dir", null);
                editor.openRoot(HEAD_REVISION);
                editor.deleteEntry(dir, HEAD_REVISION);
                editor.closeEdit();
            } else {
                ISVNEditor editor = repository.getCommitEditor(commitMessage,
                        null);
                editor.openRoot(HEAD_REVISION);
                
                // Only the given path is deleted; for a directory SVN removes the directory
                // together with its contents.
                editor.deleteEntry(targetPath, HEAD_REVISION);
                SVNCommitInfo commitInfo = editor.closeEdit();
                debugLog("OdiSvnKitAdapter_delete: " + commitInfo.toString());
            }
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Delete"));
            throw new OdiSvnAdapterException(e, 
                    Messages.SVN_OPERATION_FAILED, VcsRes.getString("Delete"));
        } finally {
            repository.closeSession();
        }
    }

    @Override
    public void restore(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String destinationPath, long revision) throws OdiSvnAdapterException {
        debugLog(":restore(): invoked.. SVN Path: " + sourcePath
                + ", target disk-file: " + destinationPath);
        // Goes through the public getFile without the current-branch fallback, so a path that is
        // missing at the given revision is reported as an error.
        getFile(repositoryInfo, sourcePath, destinationPath, revision);
    }

    @Override
    public OdiSvnCommitInfo copy(OdiSvnRepositoryInfo repositoryInfo,
            String sourcePath, String destinationPath, long revision,
            String commitMessage) throws OdiSvnAdapterException {

        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            // ignoreIfTargetExists is true, so an existing destination is not checked here; the
            // parent directory still has to exist.
            return copy(repository, sourcePath, destinationPath, revision,
                    commitMessage, true);
        } finally {
            repository.closeSession();
        }
    }

    private OdiSvnCommitInfo copy(SVNRepository repository, String sourcePath,
            String destinationPath, long revision, String commitMessage,
            boolean ignoreIfTargetExists) throws OdiSvnAdapterException {

        // The source has to exist, as a file or a directory, at the requested revision.
        if (!isExists(repository, sourcePath, null, revision)) {
            logger.error(Messages.SVN_ERR_COPY_NO_SRC, sourcePath);
            throw new OdiSvnAdapterException(Messages.SVN_ERR_COPY_NO_SRC, sourcePath);
        }

        // With the flag false, any node already at the destination at the latest revision stops
        // the copy; both callers shown pass true.
        if (!ignoreIfTargetExists && isExists(repository, destinationPath, null)) {
            logger.error(Messages.SVN_COPY_DESTINATION_PATH_EXISTS, destinationPath);
            throw new OdiSvnAdapterException(Messages.SVN_COPY_DESTINATION_PATH_EXISTS, destinationPath);
        }

        // The destination's parent is cut at the last "/", so "/proj/branches/b1" needs
        // "/proj/branches" to be an existing directory; missing parents are not created here.
        String parentDir = destinationPath.substring(0,
                destinationPath.lastIndexOf('/'));

        if (!isExists(repository, parentDir, SVNNodeKind.DIR)) {
            logger.error(Messages.SVN_ERR_PARENT_NOT_EXISTS, parentDir);
            throw new OdiSvnAdapterException(Messages.SVN_ERR_PARENT_NOT_EXISTS, parentDir);
        }

        OdiSvnCommitInfo commitInfo = null;
        try {
            SVNNodeKind nodeKind = repository.checkPath(sourcePath, revision);
            // A -1 revision is replaced by the latest revision number, so the copy source is
            // pinned to a concrete revision.
            revision = (revision == HEAD_REVISION) ? repository.getLatestRevision()
                    : revision;

            // Only directories and files are copied; any other node kind leaves commitInfo null,
            // which is returned as is.
            if (nodeKind == SVNNodeKind.DIR) {
                commitInfo = copyDir(repository, sourcePath, destinationPath,
                        revision, commitMessage);
            } else if (nodeKind == SVNNodeKind.FILE) {
                commitInfo = copyFile(repository, sourcePath, destinationPath,
                        revision, commitMessage);
            }
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy"));
        }

        return commitInfo;
    }

    private OdiSvnCommitInfo copyDir(SVNRepository repository, String sourcePath,
            String destinationPath, long revision, String commitMessage)
            throws OdiSvnAdapterException {

        ISVNEditor editor = null;

        try {

            editor = repository.getCommitEditor(commitMessage, null);
            editor.openRoot(HEAD_REVISION);
            // Opens the destination's parents and adds the destination as a copy of sourcePath at
            // revision, so the whole tree is copied on the server in one commit without sending
            // any file content.
            int dirCount = doSvnOpenDir(editor, destinationPath);
            debugLog(":copyDir():: trying to copy the FOLDER [rev:" + revision + "]: " + sourcePath);
            editor.addDir(destinationPath, sourcePath, revision);
            doSvnCloseDir(editor, dirCount);

            return getOdiCommitInfo(editor.closeEdit());
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-Dir"));
            // The edit is aborted before the wrapped error is thrown, so no transaction stays open
            // on failure.
            rollbackEdit(editor);
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-Dir"));
        }
    }
    
    /**
     * Aborts the edit when there is one; a failure while aborting is thrown as a "Rollback-Copy"
     * error and replaces the caller's copy error.
     */
    private void rollbackEdit(ISVNEditor editor) throws OdiSvnAdapterException {
        try {
            if(editor != null) {
                editor.abortEdit();
            }
        } catch (SVNException e) {
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Rollback-Copy"));
        }
    }

    private OdiSvnCommitInfo copyFile(SVNRepository repository, String sourcePath,
            String destinationPath, long revision, String commitMessage)
            throws OdiSvnAdapterException {

        ISVNEditor editor = null;
        try {

            editor = repository.getCommitEditor(commitMessage, null);
            editor.openRoot(HEAD_REVISION);
            int dirCount = doSvnOpenDir(editor, destinationPath);
            // A file copy is an addFile with a copy source and revision, so the new file shares
            // the history of the source.
            editor.addFile(destinationPath, sourcePath, revision);
            doSvnCloseDir(editor, dirCount);

            return getOdiCommitInfo(editor.closeEdit());
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-File"));
            rollbackEdit(editor);
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-File"));
        }
    }

    @Override
    public OdiSvnCommitInfo copy(OdiSvnRepositoryInfo repositoryInfo,
            String[] sourcePath, String[] destinationPath, String commitMessage)
            throws OdiSvnAdapterException {

        SVNRepository repository = this.getRepository(repositoryInfo);
        // Destination parent folders are committed first, in their own commits, before the copies.
        addFoldersIfNecessary(repository, destinationPath, commitMessage);

        try {
            // One latest revision is read before the edit and used as the copy-from revision for
            // every source, so all copies in the commit come from the same snapshot.
            long latestRepoRev = repository.getLatestRevision();
            ISVNEditor editor = repository.getCommitEditor(commitMessage, null);
            editor.openRoot(HEAD_REVISION);

            // The loop length comes from sourcePath, so destinationPath needs at least as many
            // entries.
            for (int i = 0; i < sourcePath.length; i++) {
                int dirCount = doSvnOpenDir(editor, destinationPath[i]);
                editor.addFile(destinationPath[i], sourcePath[i], latestRepoRev);
                doSvnCloseDir(editor, dirCount);
            }

            return getOdiCommitInfo(editor.closeEdit());
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-Files"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Copy-Files"));
        } finally {
            repository.closeSession();
        }
    }

    @Override
    public OdiSvnCommitInfo move(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String targetPath, String commitMessage)
            throws OdiSvnAdapterException {

        // The default move handles a single file and leaves its folder in place.
        return move(repositoryInfo, sourcePath, targetPath, commitMessage, false);

    }

    @Override
    public OdiSvnCommitInfo move(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String targetPath, String commitMessage, boolean moveContainingFolder)
            throws OdiSvnAdapterException {

        debugLog(":move(): invoked.. SVN source path: " + sourcePath
                + ", target path: " + targetPath);

        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            OdiSvnCommitInfo commitInfo = null;
    
            // Snapshot revision used both as the copy-from revision and as the base revision of
            // the deletes in the same edit.
            long latestRepoRev = repository.getLatestRevision();
    
            if(!moveContainingFolder) {
                // Now we do a copy(from the source) and add the same files to the target location
                // We also have to add missing folders required to create the target-path
                String[] filePathTokens = getFilePathTokens(targetPath);
                addFoldersIfNecessary(repository, targetPath, filePathTokens, commitMessage);
                
                // Single-file move: after the target's parents are created, one commit copies the
                // source to the target and deletes the source, so the move is one revision and the
                // target keeps the source history.
                ISVNEditor editor = repository.getCommitEditor(commitMessage, null);
                editor.openRoot(HEAD_REVISION);
    
                int dirCount = doSvnOpenDir(editor, targetPath);
                editor.addFile(targetPath, sourcePath, latestRepoRev);
                doSvnCloseDir(editor, dirCount);
    
                // now we delete the source file
                editor.deleteEntry(sourcePath, latestRepoRev);
                commitInfo = getOdiCommitInfo(editor.closeEdit());
            } else {
                
                // get the versioned files of the source folder and compile the target paths (target dir + file name)
                int srcLastSepI = sourcePath.lastIndexOf("/");
                // Splits source and target at their last "/"; for "/b1/T/G/a.xml" this gives
                // srcDir "/b1/T/G" and srcFileName "/a.xml", with the file name keeping its
                // leading slash.
                int trgLastSepI = targetPath.lastIndexOf("/");
                String srcDir = sourcePath.substring(0, srcLastSepI);
                String trgDir = targetPath.substring(0, trgLastSepI);
                
                String srcFileName = sourcePath.substring(srcLastSepI);
                String trgFileName = targetPath.substring(trgLastSepI); 
                
                // Step 0 - If source-file and target-file names are different, then first do a rename
                if(!srcFileName.equals(trgFileName)) {
                    // When names differ, the source is first renamed inside its own folder in a
                    // separate commit; for "/b1/T/G/a.xml" moved to ".../b.xml" this commits
                    // "/b1/T/G/b.xml" copied from the source and deletes "/b1/T/G/a.xml".
                    String targetPathTemp = srcDir + trgFileName;
                    ISVNEditor editor = repository.getCommitEditor(commitMessage, null);
                    editor.openRoot(HEAD_REVISION);
        
                    // The source's parents are opened, and the renamed file lives in the same
                    // folder, so the same count of directories is closed after the add and the
                    // delete.
                    int dirCount = doSvnOpenDir(editor, sourcePath);
                    editor.addFile(targetPathTemp, sourcePath, latestRepoRev);
                    
                    // now we delete the source file
                    editor.deleteEntry(sourcePath, latestRepoRev);
                    doSvnCloseDir(editor, dirCount);
                    commitInfo = getOdiCommitInfo(editor.closeEdit());
                    
                    // Reread so the copies that follow see the renamed file, which exists only in
                    // the revision just committed.
                    latestRepoRev = repository.getLatestRevision();
                }
                
                // Step 1
                List<String> odiEntries = getVersionedFileNames(repository, srcDir);
                // Each target is the target folder plus the relative name, so a folder move keeps
                // the layout of subfolders under the new folder.
                String[] trgFiles = new String[odiEntries.size()];
                
                for (int i = 0; i < odiEntries.size(); i++) {
                    trgFiles[i] = trgDir + odiEntries.get(i);
                }
    
                // Missing target folders are created in separate commits before the file copies,
                // with "_Adding folders" added to the message.
                addFoldersIfNecessary(repository, trgFiles, commitMessage + "_Adding folders");
                
                // Step 2
                ISVNEditor editor = repository.getCommitEditor(commitMessage, null);
                editor.openRoot(HEAD_REVISION);
    
                // Opens the parents of targetPath; every file then opens its own subfolders
                // relative to trgDir, so the editor is always inside the right directory for each
                // add.
                int dirCount = doSvnOpenDir(editor, targetPath);
    
                for (int i = 0; i < odiEntries.size(); i++) {
                    // With the third argument as prefix, a relative name "/sub/x.xml" under trgDir
                    // "/b2/T/G" opens "/b2/T/G/sub" and returns 1; a name directly in the folder
                    // opens nothing and returns 0.
                    int sDirCount = doSvnOpenDir(editor, odiEntries.get(i), trgDir);
                    String srcFile = srcDir + odiEntries.get(i);
                    editor.addFile(trgFiles[i], srcFile, latestRepoRev);
                    doSvnCloseDir(editor, sDirCount);
                }
    
                doSvnCloseDir(editor, dirCount);
                
                // Step 3
                // now we delete all the source files
                for (int i = 0; i < odiEntries.size(); i++) {
                    // The source files are deleted in the same commit as their copies, so every
                    // file move lands in one revision.
                    String srcFile = srcDir + odiEntries.get(i);
                    editor.deleteEntry(srcFile, latestRepoRev);
                }
                // This commit's info is what the method returns; the info of any earlier rename
                // commit is replaced, and the folder delete below does not change it.
                commitInfo = getOdiCommitInfo(editor.closeEdit());
                
                // Now delete the actual source folder
                latestRepoRev = repository.getLatestRevision();
                // The emptied source folder is removed in a last commit, based on the revision
                // that was just created.
                editor = repository.getCommitEditor(commitMessage, null);
                editor.openRoot(HEAD_REVISION);
    
                editor.deleteEntry(srcDir, latestRepoRev);
                editor.closeEdit();
            }
            return commitInfo;
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Move"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Move"));
        } finally{
            repository.closeSession();
        }

    }


    @Override
    public List<OdiSvnVersionInfo> getVersionHistory(OdiSvnRepositoryInfo repositoryInfo,
            String targetPath, long limit, long startRevision, long endRevision) throws OdiSvnAdapterException {

        debugLog("::getVersionHistory():: " + targetPath);

        // A negative limit is rejected and zero means no limit, so Long.MAX_VALUE is used as the
        // cap.
        if (limit < 0) {
            throw new OdiSvnAdapterException(Messages.SVN_HISTORY_PARAMETER_LIMIT_ERR, limit, targetPath);
        } else if (limit == 0) {
            limit = Long.MAX_VALUE;
        }

        SVNRepository repository = this.getRepository(repositoryInfo);
        // Second repository handed to getOdiVersionInfo, so the revision lookups done while each
        // entry is built go through a session other than the one that read the log.
        SVNRepository svnRepoLastVer = this.getRepository(repositoryInfo);

        List<OdiSvnVersionInfo> vHistory = new ArrayList<OdiSvnVersionInfo>();
        try {
            long repoEndRevision = repository.getLatestRevision();
            // && binds before ||, so the result is empty when both bounds are 0, or when
            // startRevision is beyond the latest revision.
            if (startRevision == 0 && endRevision == 0 || startRevision > repoEndRevision) {
                return Collections.EMPTY_LIST;
            }
            // An end beyond the latest revision is clamped, for example 80 becomes 50 when the
            // latest is 50; -1 stays -1, which the log reads as HEAD.
            endRevision = (endRevision > repoEndRevision) ? repoEndRevision
                    : endRevision;

            // The target has to be a file at the clamped end revision, or the whole call fails
            // before any log is read.
            if (!isExists(repository, targetPath, SVNNodeKind.FILE, endRevision)) {
                logger.error(Messages.SVN_FILE_NOT_FOUND, targetPath);
                throw new OdiSvnAdapterException(Messages.SVN_FILE_NOT_FOUND, targetPath);
            }

            getVersionHistory(repository, svnRepoLastVer, targetPath,
                    limit, startRevision, endRevision, vHistory);

        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("History"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("History"));
        } finally {
            repository.closeSession();
            svnRepoLastVer.closeSession();
        }

        return vHistory;
    }

    /**
     * Recursive method to get the history of the ODI objects. This handles the
     * scenario of copying of ODI objects from branches or trunk.
     * 
     * @param repository
     * @param svnRepoLastVer
     * @param targetPath
     * @param limit
     * @param startRevision
     * @param endRevision
     * @param vHistory
     * @throws SVNException
     * @throws OdiSvnAdapterException
     */
    private void getVersionHistory(SVNRepository repository, SVNRepository svnRepoLastVer,
            String targetPath, long limit, long startRevision, long endRevision,
            List<OdiSvnVersionInfo> vHistory) throws SVNException, OdiSvnAdapterException {

        debugLog("------> getVersionHistory("+targetPath+") invoked...");
        // Strict node history stops the log at a copy, so copies are followed by the recursion
        // below instead; entries come in ascending order when startRevision is below endRevision.
        @SuppressWarnings("unchecked")
        Collection<SVNLogEntry> logEntries = repository.log(
                new String[] { targetPath }, null, startRevision, endRevision,
                true, true);

        Iterator<SVNLogEntry> entries = logEntries.iterator();
        while (entries.hasNext()) {

            SVNLogEntry logEntry = entries.next();
            OdiSvnVersionInfo history = getOdiVersionInfo(logEntry, targetPath, svnRepoLastVer, false);
            String copiedFrom = history.getCopyPath();
            debugLog("Got an entry ["+history.getRevision()+"]: " + copiedFrom);

            if (copiedFrom != null) {
                long copyRev = history.getCopyRevision();
                debugLog("startRevision:"+startRevision+",copyRev:"+copyRev);
                // Follow the copy source only if it exists as a file at the
                // copy revision and the copy revision is not before startRevision
                if (isExists(repository, copiedFrom, SVNNodeKind.FILE, copyRev) && startRevision <= copyRev) {
                    // The recursive call adds the source's older entries before the entry that
                    // records the copy, so the list stays oldest first across copies.
                    getVersionHistory(repository, svnRepoLastVer, copiedFrom, limit, startRevision, copyRev, vHistory);
                    debugLog("After getting copy-path history, size: "+vHistory.size());
                } else {
                    debugLog("Not proceeding further, as its a directory...  or copyRev is less than startRevision");
                }
            }

            vHistory.add(history);
            // Stops once the accumulated list, including entries added by recursive calls, holds
            // exactly limit entries at this check.
            if (vHistory.size() == limit)
                break;
        }
    }

    @Override
    public long getLastRevision(OdiSvnRepositoryInfo repositoryInfo, String filePath)
            throws OdiSvnAdapterException {
        debugLog(":getLastRevision(): SVN path: " + filePath);
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            return getLastRevision(repository, filePath);
        } finally {
            repository.closeSession();
        }
    }

    private long getLastRevision(SVNRepository repository, String filePath)
            throws OdiSvnAdapterException {
        return getLastRevision(repository, filePath, HEAD_REVISION);
    }
    
    private long getLastRevision(SVNRepository repository, String filePath, long revision)
            throws OdiSvnAdapterException {
        
        try {
            // info returns the node's last-changed revision, not the revision asked for: a file
            // changed in revision 12 and read at HEAD 40 gives 12.
            SVNDirEntry entry = repository.info(filePath, revision);
            // A null entry means nothing is at the path; the message always shows the HEAD text,
            // even when an explicit revision was asked for.
            if (entry == null) {
                logger.error(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
                throw new OdiSvnAdapterException(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
            }

            return entry.getRevision();

        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastRevision"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastRevision"));
        }
    }


    /**
	 * Get Last Modification Information for the given SVN filepath
	 *
	 * @param repositoryInfo
	 *            OdiSvnRepositoryInfo corresponding to your SVN Repository
	 * @param filePath
	 *            File path for which you need to get information
	 * @return {@link OdiSvnVersionInfo}
	 * @throws OdiSvnAdapterException
	 */
    public OdiSvnVersionInfo getLastModifiedRevision(OdiSvnRepositoryInfo repositoryInfo, String filePath) throws OdiSvnAdapterException {
        // Finds the last change of a file and, while the change found lies under a tags path,
        // follows the tag's copy source back to the change it was copied from.
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            debugLog(":getLastModifyRevision(): SVN path: " + filePath);
            long revision = HEAD_REVISION;
            SVNDirEntry entry = null;
            OdiSvnVersionInfo odiSvnVersionInfo = null;
            long endRevision = HEAD_REVISION;
            while (filePath != null) {
	            // On the first pass this reads the path at HEAD; on later passes it reads the copy
	            // source at the revision of the tag entry taken from the previous pass.
	            entry = repository.info(filePath, revision);
	            if (entry == null) {
	                logger.error(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
	                throw new OdiSvnAdapterException(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
	            }
	            @SuppressWarnings("rawtypes")
	            Collection<OdiSvnVersionInfo> svnVersion = getVersionHistory(repositoryInfo, filePath, 1L,entry.getRevision(), endRevision);
	            odiSvnVersionInfo = svnVersion.iterator().next();
	            String path = odiSvnVersionInfo.getPath();
	            // Only the entry's path decides: anything outside "/tags/" is returned as the
	            // answer straight away.
	            boolean isTag = path.contains(SVN_PATH_TAG_WITH_SEPARATOR);
	            if (!isTag) {
	                // If not a tag, return. Else follow the path and revision the Tag was copied from
	                return odiSvnVersionInfo;
	            }else {
	                revision = entry.getRevision();
	                // The next pass follows the tag's copy source; when the tag entry has no copy
	                // path, filePath becomes null, the loop ends and the tag's own entry is
	                // returned.
	                filePath = odiSvnVersionInfo.getCopyPath();
	                endRevision = odiSvnVersionInfo.getCopyRevision();
	            }
            }
            return odiSvnVersionInfo;
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastModifyRevision"));
            throw new OdiSvnAdapterException(e,Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastModifyRevision"));
        }finally {
            repository.closeSession();
        }

    }

    /**
     * Describes the latest change of a path from its HEAD info entry; a path ending ".xml" is used
     * as the full path, any other path gets the entry name appended.
     */
    public OdiSvnVersionInfo getLastVersionInfo(OdiSvnRepositoryInfo repositoryInfo,String filePath)
            throws OdiSvnAdapterException {
        
        debugLog(":getLastRevision(): SVN path: " + filePath);
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            SVNDirEntry entry = repository.info(filePath, HEAD_REVISION);
            if (entry == null) {
                logger.error(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
                throw new OdiSvnAdapterException(Messages.SVN_NO_ENTRY_AT_PATH, filePath, HEAD_REVISION_TXT);
            }
            return getOdiVersionInfo(entry, filePath);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastRevision"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("LastRevision"));
        }finally {
            repository.closeSession();
        }
    }

    @Override
    public long getLatestRepositoryRevision(OdiSvnRepositoryInfo repositoryInfo)
            throws OdiSvnAdapterException {
        debugLog(":getLatestRepositoryRevision(): invoked...");
        // Reads the youngest revision number of the whole repository, not of a path, and closes
        // the session afterwards.
        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            return repository.getLatestRevision();
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("LatestRevision"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("LatestRevision"));
        } finally {
            repository.closeSession();
        }
    }

    /**
     * Creates the authentication manager for the authentication type of the
     * OdiSvnRepositoryInfo
     * 
     * @param repoInfo
     * @return ISVNAuthenticationManager
     * @throws SVNException
     */
    private ISVNAuthenticationManager getAuthenticationManager(
            OdiSvnRepositoryInfo repoInfo) throws SVNException {
        BasicAuthenticationManager manager = null;

        // The manager is picked by authentication type; a type with no case leaves it null, and
        // getRepository then sets a null manager.
        switch (repoInfo.getAuthenticationType()) {
        case HTTP_BASIC:
            // Plain user and password; the password char array is turned into a String because the
            // manager takes it that way.
            manager = new BasicAuthenticationManager(repoInfo.getUserName(),
                    new String(repoInfo.getUserPassword()));
            break;
        case HTTP_BASIC_PROXY:
            // Same user and password, plus a proxy when a proxy URL is set; the proxy password is
            // optional and stays null when absent.
            BasicAuthenticationManager bam = new BasicAuthenticationManager(
                    repoInfo.getUserName(), new String(repoInfo.getUserPassword()));
            if (repoInfo.getProxyUrl() != null) {
                String proxyUserPwd = repoInfo.getProxyUserPassword() == null ? null
                        : new String(repoInfo.getProxyUserPassword());
                bam.setProxy(repoInfo.getProxyUrl(),
                        repoInfo.getProxyPort(), repoInfo.getProxyUserName(),
                        proxyUserPwd);
            }
            manager = bam;
            break;
        case SVN_BASIC:
            manager = new BasicAuthenticationManager(repoInfo.getUserName(),
                    new String(repoInfo.getUserPassword()));
            break;
            case SVN_SSH:
            // The SSH authentication is bound to the repository URL, which is parsed here.
            SVNURL svnUrl = SVNURL.parseURIEncoded(repoInfo
                    .getRepositoryURL());
            // When a private key file is given, key-based login with passphrase and SSH port is
            // used; otherwise the user password is sent over SSH.
            if (repoInfo.getPrivateKeyFile() != null) {
                SVNSSHAuthentication svnSSH = new SVNSSHAuthentication(
                        repoInfo.getUserName(), repoInfo.getPrivateKeyFile(),
                        repoInfo.getPassphrase(), repoInfo.getSshPort(), false,
                        svnUrl, false);
                manager = new BasicAuthenticationManager(
                        new SVNAuthentication[] { svnSSH });
            } else {
                SVNSSHAuthentication svnSSH = new SVNSSHAuthentication(
                        repoInfo.getUserName(),new String(repoInfo.getUserPassword()), repoInfo.getSshPort(), false,
                        svnUrl, false);
                manager = new BasicAuthenticationManager(
                        new SVNAuthentication[] { svnSSH });
            }
            break;
        case FILE:
            // For local file repositories only a user name is needed, and it comes from the JVM's
            // "user.name" property, not from the repository info.
            String userName = System.getProperty("user.name");
            SVNAuthentication userNameAuth = new SVNUserNameAuthentication(
                    userName, true);
            manager = new BasicAuthenticationManager(
                    new SVNAuthentication[] { userNameAuth });
            break;
        case HTTPS_SSL:
            BasicAuthenticationManager httpsAuthManager;
            SVNURL url = SVNURL.parseURIEncoded(repoInfo
                    .getRepositoryURL());

            // When a certificate path is set, a client-certificate authentication is added after
            // the user-password one; the certificate itself is read from getCertificateFile, with
            // the passphrase given as a String.
            if(repoInfo.getCertificatePath() != null) {
                char[] certPass = repoInfo
                    .getCertPassPhrase();
                String certPassStr = OdiVcsUtils.getStringFromCharArray(certPass);
                SVNAuthentication sslCertAuth = new SVNSSLAuthentication(
                        repoInfo.getCertificateFile(), certPassStr,
                        false, url, false);
    
                SVNAuthentication userPasswordAuth = new SVNPasswordAuthentication(
                        repoInfo.getUserName(), new String(repoInfo.getUserPassword()),
                        false, url, false);
    
                httpsAuthManager = new BasicAuthenticationManager(new SVNAuthentication[] {
                        userPasswordAuth, sslCertAuth });
            }else {
                SVNAuthentication userPasswordAuth = new SVNPasswordAuthentication(
                        repoInfo.getUserName(), new String(repoInfo.getUserPassword()),
                        false, url, false);
    
                httpsAuthManager = new BasicAuthenticationManager(new SVNAuthentication[] {userPasswordAuth });
            }

            // The HTTPS proxy is set on whichever manager was built above, under the same
            // optional-password rule as the basic proxy case.
            if (repoInfo.getProxyUrl() != null) {
                String proxyUserPwd = repoInfo.getProxyUserPassword() == null ? null
                        : new String(repoInfo.getProxyUserPassword());
                httpsAuthManager.setProxy(repoInfo.getProxyUrl(),
                        repoInfo.getProxyPort(), repoInfo.getProxyUserName(),
                        proxyUserPwd);
            }
            manager = httpsAuthManager;
            break;
        default:
            break;
        }

        return manager;
    }
    
    /**
     * This method gets the SVN certificate from SVN server.
     * @param info
     * @return
     * @throws Exception
     */
    public String getServerCertificateForSSLConnection(OdiSvnRepositoryInfo info) throws Exception {
        // Fetches the server's certificate over a direct HTTPS connection and returns it as
        // SVNKit's certificate prompt text for display.
        logger.debug("getServerCertificateForSSLConnection():  SVN Repository Info: " + info);
        
        char[] certPass = info.getCertPassPhrase();
        String certPassStr = OdiVcsUtils.getStringFromCharArray(certPass);
        // OdiVcsUtils derives the proxy from the repository info; a null proxy makes
        // getServerCertificate connect directly.
        Proxy proxy = OdiVcsUtils.getProxyObject(info);
        
        Certificate cert = getServerCertificate(info.getRepositoryURL(), 
                info.getCertificatePath(), certPassStr, proxy);
        String url = info.getRepositoryURL();
        // The host name is taken from the repository URL for the prompt text, next to the full
        // URL.
        String hostName = new URL(url).getHost();
        // The first certificate returned is cast to X509Certificate, as the prompt builder needs
        // it.
        return SVNSSLUtil.getServerCertificatePrompt((X509Certificate) cert, info.getRepositoryURL(), hostName).toString();
    }
    
    /**
     * Trust manager for the certificate fetch: the check methods never throw, so the handshake
     * goes on whatever chain the server sends, and checkServerTrusted keeps the presented chain in
     * the field.
     */
    private static class X509TrustManagerImpl implements X509TrustManager {
        X509Certificate[] chain;

        public boolean isClientTrusted(X509Certificate[] chain) {
            return true;
        }

        public boolean isServerTrusted(X509Certificate[] chain) {
            return true;
        }

        /**
         * An empty array means no certificate issuer is named as accepted.
         */
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] chain, String input) {
        }

        /**
         * Only records the chain; since nothing is thrown here, the connection is not rejected on
         * certificate grounds.
         */
        public void checkServerTrusted(X509Certificate[] chain, String input) {
            this.chain = chain;
        }
    }
    
    /**
     * Returns the SSL server certificate
     * @param repoUrl
     * @param clientCertFile
     * @param passPhrase
     * @param proxy
     * @return
     * @throws Exception
     */
    private Certificate getServerCertificate(String repoUrl, String clientCertFile, String passPhrase,Proxy proxy) throws Exception {
        
        // A client certificate file is passed through JVM-wide system properties as a PKCS12
        // keystore; these properties stay set for the whole process after this method returns.
        if(clientCertFile != null) {
            System.setProperty("javax.net.ssl.keyStore", clientCertFile);
            System.setProperty("javax.net.ssl.keyStoreType","PKCS12");
        }

        // The keystore password is set only when a passphrase was given, again as a process-wide
        // property.
        if(passPhrase != null)
            System.setProperty("javax.net.ssl.keyStorePassword",passPhrase);

        // Host name verifier that accepts any name, so a certificate whose names differ from the
        // URL host still lets the connection go ahead.
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) 
            {
                return true;
            }
        };

        URL httpsURL = new URL(repoUrl);
        HttpsURLConnection connection = null;
        // A proxy from the repository info is used when present; otherwise the connection is
        // direct.
        if(proxy != null) {
            connection = (HttpsURLConnection) httpsURL.openConnection(proxy);
        }else {
            connection = (HttpsURLConnection) httpsURL.openConnection();
        }
        connection.setHostnameVerifier(allHostsValid);
        try {

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The context uses default key managers (null), the recording trust manager and a new
            // SecureRandom, and its socket factory is set on this connection only.
            sslContext.init(null, new X509TrustManager[] { new X509TrustManagerImpl() }, new java.security.SecureRandom()); 
            SSLSocketFactory sf = sslContext.getSocketFactory();  
            connection.setSSLSocketFactory(sf); 
            connection.connect(); 
        }catch(SSLHandshakeException e){
            // A failed handshake is only logged; execution goes on to read the server certificates
            // from the connection.
            debugLog("ssl hand shake failed:" + e.getMessage()); 
        }

        Certificate[] serverCertificates = connection.getServerCertificates();
        // The first certificate in the server's chain is the server's own, as TLS sends the chain
        // leaf first.
        return serverCertificates[0];
    }

    @Override
    public void getFile(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String targetPath, long revision) throws OdiSvnAdapterException {

        // The default overload reports a path that is missing at the revision as an error, without
        // the branch fallback.
        getFile(repositoryInfo, sourcePath, targetPath, revision, false);
    }

    @Override
    public void getFile(OdiSvnRepositoryInfo repositoryInfo, String sourcePath,
            String targetPath, long revision, boolean useRevisionOnCurrentBranch)
            throws OdiSvnAdapterException {

        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            // When the file is missing at the requested revision, the flag decides between failing
            // now and looking for a usable revision on the branch.
            if (!isExists(repository, sourcePath, null, revision)) {
                if (!useRevisionOnCurrentBranch) {
                    logger.error(Messages.SVN_NO_ENTRY_AT_PATH, sourcePath, getRevisionParm(revision));
                    throw new OdiSvnAdapterException(Messages.SVN_NO_ENTRY_AT_PATH, 
                            sourcePath, getRevisionParm(revision));
                } else {
                    try {
                        // If the file does not exist in current branch, try to get 
                        // file from its parent branch @ branch-creation revision.
                        // Otherwise get the revision on the current branch.
                        if(!isExists(repository, sourcePath, null, repository.getLatestRevision())) {
                            // Missing even at the latest revision: the branch or tag prefix of the
                            // object path is found and its creation-by-copy revision is looked up.
                            String branchOrTagPath = OdiSvnUtils.getPathPrefixFromOdiObjectPath(sourcePath);
                            long branchOrTagRevision = getBranchOrTagCopyVersion(
                                    repository, branchOrTagPath);
                            // Only when the file existed at the branch's copy revision is the
                            // requested revision replaced; otherwise it stays as given, and the
                            // fetch below fails on it.
                            if(isExists(repository, sourcePath, null, branchOrTagRevision)) {
                                @SuppressWarnings("unchecked")
                                Collection<SVNLogEntry> logEntries = repository.log(
                                        new String[] { sourcePath }, null, START_REVISION, 
                                        branchOrTagRevision, true, true);
                                // The log runs in ascending order from revision 1, so this takes
                                // the first listed change; for changes in revisions 3 and 7 up to
                                // a copy at 10, revision becomes 3.
                                SVNLogEntry logEntry = logEntries.iterator().next();
                                revision = logEntry.getRevision();
                            }
                        } else {
                            // The file exists at HEAD, so the revision comes from the first entry
                            // of its log up to the latest revision, as traced in
                            // getRevisionOnCurrentBranch.
                            revision = getRevisionOnCurrentBranch(repository, sourcePath);
                        }
                    } catch (SVNException e) {
                        logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("GetFile"));
                        throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("GetFile"));
                    }
                }
            }

            // Writes the file at the requested revision, or at the one worked out above, then the
            // finally block closes the session.
            getFile(repository, sourcePath, targetPath, revision);
        } finally {
            repository.closeSession();
        }
    }
    
    /**
     * Returns the revision of the first log entry of the branch or tag that
     * has copy information. For a tag, the log is read starting from the
     * tag's revision and its first entry is used. If no such entry is found,
     * -1 is returned.
     * 
     * @param repository
     * @param branchOrTagPath
     * @return
     * @throws SVNException
     */
    private long getBranchOrTagCopyVersion(SVNRepository repository,
            String branchOrTagPath) throws SVNException {

        // Branches are searched from revision 1; for a tag the search starts at the tag's
        // last-changed revision.
        long versionFrom = START_REVISION;

        // Revision before which creation entry exists
        boolean isTag = branchOrTagPath.contains(SVN_PATH_TAG_WITH_SEPARATOR);
        if (isTag) {
            SVNDirEntry taggedEntry = repository.info(branchOrTagPath, HEAD_REVISION);
            versionFrom = taggedEntry.getRevision();
        }

        // Strict node history stops at the copy that created the path, so for a branch copied at
        // revision 15 the first entry is 15 and carries the copy source.
        @SuppressWarnings("unchecked")
        Collection<SVNLogEntry> entries = repository.log(
                new String[] { branchOrTagPath }, null, versionFrom, HEAD_REVISION,
                true, true);

        for (SVNLogEntry svnLog : entries) {
            OdiSvnVersionInfo history = getOdiVersionInfo(svnLog, branchOrTagPath, 
                    repository, true);
            // For a tag the first entry is returned whether or not it carries copy data; for a
            // branch the first entry with a copy path is returned.
            if ((history != null && history.getCopyPath() != null) || isTag) {
                return history.getRevision();
            }
        }

        // No entry carried copy data, so -1 (HEAD) is returned.
        return HEAD_REVISION;
    }

    /**
     * Writes the contents of the given repository file to a file under the
     * destination path on disk.
     */
    private void getFile(SVNRepository repository, String sourcePath,
            String destinationPath, long revision) throws OdiSvnAdapterException {

        try {
            // The key file goes straight under destinationPath with its own name; any other file
            // goes under destinationPath plus the object path that OdiSvnUtils.getOdiObjectPath
            // returns for it.
            if (sourcePath.endsWith("odi_vcs_key.xml"))
                destinationPath += "/" + "odi_vcs_key.xml";
            else
                destinationPath += OdiSvnUtils.getOdiObjectPath(sourcePath, false);

            // Creates the missing folders up to the file's parent before opening the output
            // stream.
            String folderPath = destinationPath.substring(0,
                    destinationPath.lastIndexOf("/"));
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(destinationPath);
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(file));
            // A null properties map means only the file content is fetched; the content is
            // streamed into the file and the stream is closed after the fetch.
            repository.getFile(sourcePath, revision, null, out);
            out.close();
        } catch (IOException e) {
            logger.error(Messages.SVN_ERROR_READING_FILE, destinationPath);
            throw new OdiSvnAdapterException(e, Messages.SVN_ERROR_READING_FILE, destinationPath);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("GetFile"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("GetFile"));
        }
    }

    @Override
    public OdiSvnCommitInfo createBranch(OdiSvnRepositoryInfo repositoryInfo,
            String sourcePath, String targetPath, long revision,
            String commitMessage) throws OdiSvnAdapterException {

        debugLog(":createBranch(): SVN Path: " + sourcePath+", targetPath: "+targetPath);
        SVNRepository repository = this.getRepository(repositoryInfo);

        // Target path directory can exist now, as long as it is empty.
        // In that case we proceed with issuing a copy command with
        // ignoreIfTargetExists set to true.
        if (isExists(repository, targetPath, SVNNodeKind.DIR)) {
            // An existing target directory is allowed only when it has no entries at HEAD;
            // otherwise the error names the last path segment, for example "b1" for
            // "/proj/branches/b1".
            if(!isDirectoryEmpty(repository, targetPath)) {
                String branchName = targetPath.substring(targetPath.lastIndexOf('/') + 1);
                logger.error(Messages.SVN_ERR_BRANCH_NOT_EMPTY, branchName);
                throw new OdiSvnAdapterException(Messages.SVN_ERR_BRANCH_NOT_EMPTY, branchName);
            }
        } else {
            debugLog(":createBranch(): branch does not exist at target-path: [" + targetPath + "]. will be created.");
        }
        
        // The branch is a server-side copy of sourcePath at revision, with ignoreIfTargetExists
        // set to true.
        try {
            return copy(repository, sourcePath, targetPath, revision,
                    commitMessage, true);
        } finally {
            repository.closeSession();
        }
    }

    @Override
    public Map<String, OdiSvnVersionInfo> getVersionedFileList(OdiSvnRepositoryInfo repositoryInfo, String svnPath)
            throws OdiSvnAdapterException {
        return getVersionedFileList(repositoryInfo, svnPath, HEAD_REVISION);
    }
    
    @Override
    public Map<String, OdiSvnVersionInfo> getVersionedFileList(OdiSvnRepositoryInfo repositoryInfo, String svnPath, long revision)
            throws OdiSvnAdapterException {
        SVNRepository repository = this.getRepository(repositoryInfo);
        Map<String, OdiSvnVersionInfo> odiEntries = new HashMap<String, OdiSvnVersionInfo>();

        debugLog("OdiSvnKitAdapter.getVersionedFileList("+svnPath+", "+ revision+") invoked...");
        long timeBegin = System.currentTimeMillis();
        try {
            // A null path is read as "", the root of the repository URL; the map is filled
            // recursively and keyed by full file path.
            getEntries(repository, svnPath != null ? svnPath : "", odiEntries, revision);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("getVersionedFileList"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("getVersionedFileList"));
        }
        long timeEnd = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds through integer division, so 2500 ms is logged
        // as 2.
        debugLog("OdiSvnKitAdapter.getVersionedFileList("+svnPath+", "+ revision+") returning. Time taken: " + ((timeEnd - timeBegin)/1000));
        return odiEntries;
    }

    @SuppressWarnings("rawtypes")
    private void getEntries(SVNRepository repository, String path, Map<String, OdiSvnVersionInfo> odiEntries, long revision)
            throws SVNException, OdiSvnAdapterException {

        // Null properties and a null collection make getDir return the entries directly.
        Collection entries = repository.getDir(path, revision, null,
                (Collection) null);
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            SVNDirEntry entry = (SVNDirEntry) iterator.next();
            SVNNodeKind nodeType = entry.getKind();

            if (nodeType == SVNNodeKind.DIR) {
                // Child paths are relative to the repository URL; at the root the name alone is
                // used, without a leading "/".
                String dirPath = path.equals("") ? entry.getName()
                        : path + "/" + entry.getName();
                long revOnCurrentBranch = revision;
                // When the directory is not found as a directory at the revision passed down, the
                // recursion uses the first revision in its own log instead.
                if (!isExists(repository, dirPath, SVNNodeKind.DIR, revision)) {
                    revOnCurrentBranch = getRevisionOnCurrentBranch(repository, dirPath);
                }
                getEntries(repository, dirPath, odiEntries, revOnCurrentBranch);
            } else if (nodeType == SVNNodeKind.FILE) {
                OdiSvnVersionInfo vInfo = getOdiVersionInfo(entry, path);
                // After a branch copy, a file's last-changed revision can predate the branch, so
                // the path may not exist at that revision; in that case the revision is replaced
                // by the first one in the path's log.
                if (!isExists(repository, vInfo.getPath(), SVNNodeKind.FILE, vInfo.getRevision())) {
                    long revisionLocal = getRevisionOnCurrentBranch(repository, vInfo.getPath());
                    vInfo.setRevision(revisionLocal);
                }
                // The key is the full path built by getOdiVersionInfo; files listed at the same
                // path replace one another.
                odiEntries.put(vInfo.getPath(), vInfo);
            }
        }
    }
    
    /**
     * Get the revision most recent revision of the target path on the current branch
     * @return
     * @throws SVNException 
     */
    @SuppressWarnings("unchecked")
    private long getRevisionOnCurrentBranch(SVNRepository repository, String path) throws SVNException {
        // Uses the latest revision as the upper bound, so the whole log of the path is read.
        return getRevisionOnCurrentBranch(repository, path, repository.getLatestRevision());
    }
    
    /**
     * Get the revision most recent revision of the target path on the current branch
     * at or prior to the specified endRevision
     * 
     * @return
     * @throws SVNException 
     */
    @SuppressWarnings("unchecked")
    private long getRevisionOnCurrentBranch(SVNRepository repository, String path, long endRevision) throws SVNException {
        // Ascending log from revision 1 with strict node history, so copies are not crossed; if
        // the log lists revisions 20 and 25, the first entry gives 20.
        Collection<SVNLogEntry> logEntries = repository.log(
                new String[] { path }, null, START_REVISION, endRevision,
                true, true);
        SVNLogEntry logEntry = logEntries.iterator().next();
        return logEntry.getRevision();
    }

    /**
     * Gets all the files contained in the file-tree recursively.
     * 
     * @param repository
     * @param path
     * @return List<String> - List of file names
     * @throws SVNException
     */
    private List<String> getVersionedFileNames(SVNRepository repository,
            String path) throws SVNException {
        return getVersionedFileNames(repository, path, HEAD_REVISION);
    }

    
    /**
     * Gets all the files contained in the file-tree recursively.
     * 
     * @param repository
     * @param path
     * @param revision
     * @return List<String> - List of file names
     * @throws SVNException
     */
    private List<String> getVersionedFileNames(SVNRepository repository,
            String path, long revision) throws SVNException {
        List<String> odiEntries = new ArrayList<String>();
        // subDir starts empty, so the collected names are relative to path, such as "/a.xml" and
        // "/sub/b.xml".
        getEntries(repository, path, "", odiEntries, revision);
        return odiEntries;
    }
    

    @SuppressWarnings("rawtypes")
    private void getEntries(SVNRepository repository, String path, String subDir,
            List<String> odiEntries, long revision) throws SVNException {
        
        // Each level is listed at the same revision, so the whole tree is read from one snapshot.
        Collection entries = repository.getDir(path, revision, null, (Collection) null);
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            SVNDirEntry entry = (SVNDirEntry) iterator.next();
            String entryName = entry.getName();
            SVNNodeKind nodeType = entry.getKind();

            if (nodeType == SVNNodeKind.DIR) {
                // At the root the child path is the bare name; elsewhere it is joined with "/",
                // and the relative subfolder grows in step.
                String dirPath = path.equals("") ? entry.getName() : path + "/" + entryName;
                getEntries(repository, dirPath, subDir + "/" + entryName, odiEntries, revision);
            } else if (nodeType == SVNNodeKind.FILE) {
                // Files directly under the start folder get "/" plus their name, deeper files get
                // their relative subfolder plus "/" plus their name.
                String filePath = (subDir.equals(""))? "/" : subDir + "/";
                filePath += entryName;
                odiEntries.add(filePath);
            }
        }
    }

    @Override
    public List<String> getDirectories(OdiSvnRepositoryInfo repositoryInfo,
            String parentPath, DIR_TYPE dirType) throws OdiSvnAdapterException {
        // Without a copy-name filter, directories are listed by dirType only.
        return getDirectories(repositoryInfo, parentPath, dirType, null, false);
    }
    
    @Override
    public List<String> getDirectories(OdiSvnRepositoryInfo repositoryInfo,
            String parentPath, DIR_TYPE dirType, String copyName, 
            boolean isCopyFromName) throws OdiSvnAdapterException {
        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            // Lists directory names only, never files.
            return getEntriesWithChildCount(repository, parentPath, dirType, copyName, isCopyFromName);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("getDirectories"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("getDirectories"));
        }
    }

    @Override
    public List<String> getEntries(OdiSvnRepositoryInfo repositoryInfo,
            String parentPath, DIR_TYPE dirType) throws OdiSvnAdapterException {

        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            // Includes files; directories are included as dirType decides.
            return getEntriesWithChildCount(repository, parentPath, dirType, true, null, false);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("getEntries"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("getEntries"));
        }
    }

    @Override
    public List<String> getFilesInDir(OdiSvnRepositoryInfo repositoryInfo,
            String parentPath) throws OdiSvnAdapterException {

        SVNRepository repository = this.getRepository(repositoryInfo);

        try {
            // DIR_NONE adds no directory in any branch of the type check, so with files included
            // the result holds file names only.
            return getEntriesWithChildCount(repository, parentPath, DIR_TYPE.DIR_NONE, true, null, false);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("getFilesInDir"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("getFilesInDir"));
        }
    }

    /**
     * Gets all first level directories. Based on the flag passed in the
     * parameter, it also finds the number of children under that folder.
     * 
     * @param repository
     * @param path
     * @param dirType
     * @return List<String>
     * @throws SVNException
     */
    private List<String> getEntriesWithChildCount(SVNRepository repository,
            String path, DIR_TYPE dirType, String copyName,
            boolean isCopyFromName) throws SVNException {
        // The same listing with files left out.
        return getEntriesWithChildCount(repository, path, dirType, false, copyName, isCopyFromName);
    }
    
    /**
     * Gets all first level directories. Based on the flag passed in the
     * parameter, it also finds the number of children under that folder.
     * 
     * @param repository
     * @param path
     * @param dirType
     * @param includeFiles
     * @param copyName
     * @param isCopyFromName
     * @return List<String>
     * @throws SVNException
     */
    private List<String> getEntriesWithChildCount(SVNRepository repository,
            String path, DIR_TYPE dirType, boolean includeFiles, String copyName,
            boolean isCopyFromName) throws SVNException {

        // Lists the direct children of path at the latest revision; deeper levels are not walked.
        Collection entries = repository.getDir(path, HEAD_REVISION, null, (Collection) null);
        List<String> dirEntries = new ArrayList<String>();

        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            SVNDirEntry entry = (SVNDirEntry) iterator.next();
            SVNNodeKind nodeType = entry.getKind();

            if (nodeType == SVNNodeKind.DIR) {

                String dirName = entry.getName();
                // The child path is path plus "/" plus the name, with no special case for an empty
                // path.
                String dirPath = path + "/" + dirName;

                // With a copy name, a directory is kept only if one of its log entries carries
                // copy data that passes the filter; directories without such an entry are dropped.
                if (copyName != null) {

                    // The log is read from the directory's last-changed revision up to HEAD, with
                    // strict node history.
                    long versionFrom = entry.getRevision();
                    boolean include = false;
                    @SuppressWarnings("unchecked")
                    Collection<SVNLogEntry> dirLogEntries = repository.log(
                            new String[] { dirPath }, null, versionFrom, HEAD_REVISION,
                            true, true);
                    for (SVNLogEntry svnLog : dirLogEntries) {
                        OdiSvnVersionInfo history = getOdiVersionInfo(svnLog, dirPath, 
                                repository, true);
                        if (history == null || history.getCopyPath() == null) {
                            continue;
                        } else {
                            // A substring test: with isCopyFromName true, a copy source containing
                            // copyName includes the directory; with it false, a copy source not
                            // containing copyName includes it.
                            boolean containsCopyName = history.getCopyPath().contains(copyName);
                            if((containsCopyName && isCopyFromName) ||
                               (!isCopyFromName && !containsCopyName)) {
                                include = true;
                                break;
                            }
                        }
                    }
                    
                    if(!include) {
                        continue;
                    }
                }

                // DIR_ALL keeps every directory without listing its children.
                if (dirType == DIR_TYPE.DIR_ALL)
                    dirEntries.add(dirName);
                else {

                    // Other types list each directory's children: DIR_EMPTY keeps only empty
                    // directories, DIR_NON_EMPTY only non-empty ones, and any other type keeps
                    // none.
                    Collection childEntries = repository.getDir(dirPath, HEAD_REVISION, null, (Collection) null);

                    if (childEntries.size() == 0) {
                        if (dirType == DIR_TYPE.DIR_EMPTY)
                            dirEntries.add(dirName);
                    } else if (dirType == DIR_TYPE.DIR_NON_EMPTY)
                        dirEntries.add(dirName);
                }

            } else if (nodeType == SVNNodeKind.FILE && includeFiles)
                dirEntries.add(entry.getName());
        }
        
        // Sorted in natural String order, which is case-sensitive, so "B" comes before "a".
        Collections.sort(dirEntries);
        return dirEntries;
    }

    @Override
    public boolean isDirectoryEmpty(OdiSvnRepositoryInfo repositoryInfo, String path)
            throws OdiSvnAdapterException {
        SVNRepository repository = this.getRepository(repositoryInfo);
        try {
            return isDirectoryEmpty(repository, path);
        } finally {
            repository.closeSession();
        }
    }

    private boolean isDirectoryEmpty(SVNRepository repository, String path)
            throws OdiSvnAdapterException {
        try {
            Collection childEntries = repository.getDir(path, HEAD_REVISION, null, (Collection) null);

            // Empty means no entries at the latest revision; a missing path makes getDir throw,
            // which is wrapped as an adapter error.
            return (childEntries.size() == 0);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("isDirectoryEmpty"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("isDirectoryEmpty"));
        }
    }

    private OdiSvnVersionInfo getOdiVersionInfo(SVNDirEntry dirEntry, String path) {
        OdiSvnVersionInfo vInfo = new OdiSvnVersionInfo();
        vInfo.setName(dirEntry.getName());
        vInfo.setRevision(dirEntry.getRevision());

       // A path ending ".xml" is taken as the file's full path; any other path is a parent folder
       // and the entry name is appended, with an empty parent giving "/name".
       if(path.endsWith(".xml")) {
            vInfo.setPath(path);
       }else {
           vInfo.setPath((path.equals("") ? "/" : path + "/") + dirEntry.getName());
       }

        vInfo.setAuthorName(dirEntry.getAuthor());
        vInfo.setDate(dirEntry.getDate());

        // The raw commit message is split by OdiVcsUtils into the ODI user name (index 0) and the
        // message text (index 1).
        String[] odiUserAndMessage = OdiVcsUtils.parseOdiCommitMessage(vInfo.getPath(),
            vInfo.getRevision(), dirEntry.getCommitMessage());
        vInfo.setOdiUserName(odiUserAndMessage[0]);
        vInfo.setMessage(odiUserAndMessage[1]);

        return vInfo;
    }

    
    @Override
    public String getName() {
        // The name comes from the adapter type enum, not from ADAPTER_NAME.
        return OdiVcsAdapterType.Subversion_SvnKit.getAdapterName();
    }

    @Override
    public void init() {
        debugLog("OdiSvnKitAdapterinit() invoked...");
        // Registers the http/https, svn and file protocol factories with SVNKit;
        // SVNRepositoryFactory.create needs the factory for a URL's scheme to be registered.
        DAVRepositoryFactory.setup();
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
    }

    /**
     * Creates a SVNRepository object based on the OdiSvnRepositoryInfo
     * 
     * @param repoInfo
     * @return SVNRepository
     * @throws OdiSvnAdapterException
     */
    private SVNRepository getRepository(OdiSvnRepositoryInfo repoInfo)
            throws OdiSvnAdapterException {
        logger.debug("OdiSvnKitAdapter.getRepository() :: " + repoInfo);
        // A null info means no connection was configured, and it is reported as such before any
        // URL parsing.
        if (repoInfo == null){
            logger.error(Messages.SVN_CONNECTION_NOT_AVAILABLE);
            throw new OdiSvnAdapterException(Messages.SVN_CONNECTION_NOT_AVAILABLE);
        }

        SVNRepository repository = null;
        try {
            // Parses the encoded URL and creates a repository object for its scheme; each call
            // returns a new instance with its own session.
            SVNURL url = SVNURL.parseURIEncoded(repoInfo.getRepositoryURL());
            repository = SVNRepositoryFactory.create(url);

            // The authentication manager is built from the same info, so credentials, proxy and
            // certificates all come from one OdiSvnRepositoryInfo.
            ISVNAuthenticationManager authManager = getAuthenticationManager(repoInfo);
            repository.setAuthenticationManager(authManager);
        } catch (SVNException e) {
            logger.error(Messages.SVN_ERR_CREATE_REPO, e.getMessage());
            throw new OdiSvnAdapterException(e, Messages.SVN_ERR_CREATE_REPO, e.getMessage());
        }

        return repository;
    }
    
    private void debugLog(String s) {
        logger.debug(s);
    }

    private void debugPrint(String s) {
        logger.debug(s);
    }

    private OdiSvnCommitInfo getOdiCommitInfo(SVNCommitInfo svnCommitInfo) {

        // A null commit result maps to null, which callers pass on as is.
        if (svnCommitInfo == null)
            return null;

        OdiSvnCommitInfo odiCommitInfo = new OdiSvnCommitInfo();
        odiCommitInfo.setAuthor(svnCommitInfo.getAuthor());
        odiCommitInfo.setDate(svnCommitInfo.getDate());
        // The new revision number is the one that callers store as the object's version.
        odiCommitInfo.setRevision(svnCommitInfo.getNewRevision());
        logger.info("New Version created in Svn:"+svnCommitInfo.getNewRevision());
        
        // An error message attached to the commit result is logged and copied to the ODI result
        // with its type, while the revision is still set.
        if(svnCommitInfo.getErrorMessage() != null) {
            logger.info("Error message while commit to svn:"+svnCommitInfo.getErrorMessage().getFullMessage()+":"+svnCommitInfo.getErrorMessage().getType());
            odiCommitInfo.setFullErrorMessage(svnCommitInfo.getErrorMessage().getFullMessage());
            odiCommitInfo.setType(svnCommitInfo.getErrorMessage().getType());
        }

        return odiCommitInfo;
    }

    private OdiSvnVersionInfo getOdiVersionInfo(SVNLogEntry svnLog,
            String targetPath, SVNRepository repository, boolean isBranchPath) {

        OdiSvnVersionInfo vInfo = new OdiSvnVersionInfo();
        vInfo.setAuthorName(svnLog.getAuthor());
        vInfo.setRevision(svnLog.getRevision());
        vInfo.setDate(svnLog.getDate());

        // Only changed paths that concern the target set path, type and copy data; when none of
        // them qualifies, the path stays unset.
        if (svnLog.getChangedPaths().size() > 0) {

            Set changedPathsSet = svnLog.getChangedPaths().keySet();
            Iterator changedPaths = changedPathsSet.iterator();

            while (changedPaths.hasNext()) {
                SVNLogEntryPath entryPath = svnLog
                        .getChangedPaths().get(changedPaths.next());

                // With isBranchPath false, a changed path qualifies when it equals the target or
                // the target contains it followed by "/": for target "/b1/T/G/a.xml", "/b1"
                // qualifies and "/b2" does not. With the flag true every changed path qualifies,
                // and a later one replaces the data of an earlier one.
                String filePath = entryPath.getPath();
                //When branch level is passed, every changed path is accepted instead of checking "path.equals"
                //isBranchPath flag is check if path is branch level or not
                if(!targetPath.contains(filePath+"/") && !targetPath.equals(filePath) && !isBranchPath) {
                    continue;
                }

                // Changed path in contained within the targetPath
                debugPrint(vInfo.getRevision() + ":: ++ "
                        + entryPath.getType() + ":" + filePath);
                vInfo.setPath(targetPath);
                vInfo.setType(entryPath.getType());

                // See if object was copied from somewhere
                String copyPath = entryPath.getCopyPath();
                // Copy data is recorded only when this changed path was added by a copy.
                if (copyPath != null) {
                    boolean isCopiedFromTag = false;

                    // For a folder level copy, compose the file path from the
                    // copy source prefix and the ODI object path of the target
                    if (!copyPath.endsWith(".xml")) {
                        // A folder copy from under "/tags/" is flagged, so the copy revision is
                        // resolved through the tag rule below.
                        if(copyPath.contains(SVN_PATH_TAG_WITH_SEPARATOR)) {
                            isCopiedFromTag = true;
                        }
                        String pathPrefix = OdiSvnUtils.getPathPrefixFromOdiObjectPath(copyPath);
                        String odiObjectPath = OdiSvnUtils.getOdiObjectPath(targetPath, true);
                        // The file's path at the copy source is the source's branch prefix plus
                        // the target's ODI object path; when the target has no object path, the
                        // prefix alone is used.
                        copyPath = (odiObjectPath != null) ? (pathPrefix + odiObjectPath) : pathPrefix;
                        debugLog("Folder level copy: [" + entryPath.getCopyPath() + "]. Composed fileName: " + copyPath);
                    }

                    // Resolve the copy-revision to the revision of the copied
                    // path to be used for its version history
                    long copyRev = getLastRevisionBeforeCopy(
                            repository, copyPath, entryPath.getCopyRevision(), isCopiedFromTag);
                    // The stored copy revision is the resolved one, which can differ from the raw
                    // revision recorded in the log.
                    debugLog("getOdiVersionInfo(): Copy Revs [" + entryPath.getCopyRevision() + 
                            " -> " + copyRev + "] : " + copyPath);

                    vInfo.setCopyPath(copyPath);
                    vInfo.setCopyRevision(copyRev);
                }
            }
        }

        // When no changed path qualified, the path passed to the parser is null.
        String[] odiUserAndMessage = OdiVcsUtils.parseOdiCommitMessage(vInfo.getPath(),
                vInfo.getRevision(), svnLog.getMessage());
        vInfo.setOdiUserName(odiUserAndMessage[0]);
        vInfo.setMessage(odiUserAndMessage[1]);

        return vInfo;
    }
    
    /**
     * Resolves the revision of the copy source path to use for the version
     * history. For a tag, the revision on the current branch is used.
     * Otherwise the last revision of the path at copyRev is used; if the file
     * does not exist at that revision, its revision on the current branch up
     * to the original copyRev is used. On errors the copyRev obtained so far
     * is returned.
     * 
     * @param repository
     * @param copySrcPath
     * @param copyRev
     * @param isTag
     * @return
     */
    private long getLastRevisionBeforeCopy(SVNRepository repository, String copySrcPath, long copyRev,
            boolean isTag) {
        try {
            // For a tag source, the first revision in the source path's log up to HEAD is used,
            // and the recorded copy revision is dropped.
            if(isTag) {
                copyRev = getRevisionOnCurrentBranch(repository, copySrcPath);
            } else {
                long origCopyRev = copyRev;
                // For a branch source, a copy from revision 30 of a file last changed in 22 gives
                // 22.
                copyRev = getLastRevision(repository, copySrcPath, copyRev);
                // If the file did not exist at that path at the last-changed revision, as after a
                // parent-folder copy, the first log revision up to the original copy revision is
                // used instead.
                if (!isExists(repository, copySrcPath, SVNNodeKind.FILE, copyRev)) {
                    copyRev = getRevisionOnCurrentBranch(repository, copySrcPath, origCopyRev);
                }
            }
        } catch (OdiSvnAdapterException | SVNException e) {
            debugLog("Error occurred while getting revision prior to [" + copyRev + "] for file: " + copySrcPath);
            debugLog("Ignoring and continuing to use the copy-revision: " + copyRev);
            debugLog("Exception : " + e);
        }
        
        return copyRev;
    }

    @Override
    public boolean acknowledgeAuthentication(OdiSvnRepositoryInfo repoInfo) {
        debugLog(":acknowledgeAuthentication(): invoked for user: " + repoInfo.getUserName());
        SVNRepository repository = null;
        try {
            // get the repo from the repo-info which will just validate create
            // without actually connecting to the server
            repository = getRepository(repoInfo);
            // testConnection contacts the server with the configured credentials, so this checks
            // both reachability and login.
            repository.testConnection();
            return true;
        } catch (OdiSvnAdapterException e) {
        } catch (SVNException e1) {
            // An SVNException is logged as an authentication failure and gives false; an adapter
            // error from building the repository falls through to the final false without logging.
            logger.error(Messages.SVN_AUTH_FAILED);
            return false;
        }finally{
            if(repository != null)
                repository.closeSession();
        }
        return false;
    }

    /**
     * Method iterates through the "/tree/Object-Type/GUID" folders to see if
     * any of them do not exist. If some are not present, creates it and all
     * folders in the heirarchy.
     * 
     * @param repository
     * @param filePath
     * @param filePathTokens
     * @param commitMessage
     * @throws OdiSvnAdapterException
     */
    private void addFoldersIfNecessary(SVNRepository repository, String filePath,
            String[] filePathTokens, String commitMessage)
            throws OdiSvnAdapterException {

        try {

            // Starts from the parent folder; for "/trunk/X/dummy.txt" this is "/trunk/X", with
            // tokens [trunk, X, dummy.txt] and tokenInd 1.
            String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
            int tokenInd = filePathTokens.length - 2;

            // The Object-Type level folder does not exists in repository, so
            // create all the folders in the hierarchy, so that the GUID level
            // folder can be added.
            if (repository.checkPath(folderPath, HEAD_REVISION) == SVNNodeKind.NONE) {
                // In the example "/trunk/X" is missing, so the walk moves to tokenInd 0 and
                // "/trunk", which exists and ends the loop.
                do {
                    tokenInd--;
                    int indx = folderPath.lastIndexOf("/");
                    // A path with no "/" left ends the walk early, so relative paths do not fail
                    // on substring(-1).
                    if(indx < 0)
                        break;
                    folderPath = folderPath.substring(0, indx);
                } while (repository.checkPath(folderPath, HEAD_REVISION) == SVNNodeKind.NONE);

                // Separate commit for the folders, with "-Adding dir" added to the message, before
                // any file commit that follows.
                ISVNEditor commitEditor = repository.getCommitEditor(commitMessage + "-Adding dir", null);
                commitEditor.openRoot(HEAD_REVISION);

                int i = 0;
                int closeDirCount = 0;
                String absolutePath = "";
                // Reopens the existing folders from the root down to tokenInd; in the example only
                // "/trunk".
                for (; i <= tokenInd; i++) {

                    absolutePath += "/" + filePathTokens[i];
                    commitEditor.openDir(absolutePath, HEAD_REVISION);
                    closeDirCount++;
                }

                // Adds each missing folder down to the file's parent; in the example "/trunk/X",
                // giving closeDirCount 2.
                for (; i < filePathTokens.length - 1; i++) {
                    folderPath += "/" + filePathTokens[i];
                    commitEditor.addDir(folderPath, null, HEAD_REVISION);
                    closeDirCount++;
                }

                /*
                 * Pseudo sample how it works: File entered: /7/11/42/12.xml 
                 * Root or trunk:   /
                 * Object-Type:     /11
                 * GUID:            /42
                 * File:            /12.xml
                 */
                for (i = 0; i < closeDirCount; i++) {
                    // Closes every opened or added directory so closeEdit can run.
                    commitEditor.closeDir();
                }

                commitEditor.closeEdit();
            }

        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
        }

    }


    /**
     * Adds the files to the repository in a single commit. The parent folders
     * are expected to exist already.
     * 
     * @param repository
     * @param filePaths
     * @param addedFilePaths
     * @param commitMessage
     * @return OdiSvnCommitInfo
     * @throws OdiSvnAdapterException
     */
    private OdiSvnCommitInfo addFilesToSVNRepository(SVNRepository repository,
            String[] filePaths, String[] addedFilePaths, String commitMessage)
            throws OdiSvnAdapterException {
        try {

            // One editor and one commit for all files; it relies on their parents having been
            // created by an earlier call.
            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            ISVNEditor commitEditor = repository.getCommitEditor(commitMessage, null);
            commitEditor.openRoot(HEAD_REVISION);

            for (int i = 0; i < filePaths.length; i++) {

                String svnPath = filePaths[i];

                // For each file its parents are opened, the file is added without copy source, its
                // full text is sent, and the same count of parents is closed before the next file.
                int dirCount = doSvnOpenDir(commitEditor, svnPath);
                commitEditor.addFile(svnPath, null, HEAD_REVISION);
                commitEditor.applyTextDelta(svnPath, null);

                InputStream sourceStream;
                byte[] fileText = getDiskFileContent(addedFilePaths[i]);
                sourceStream = new ByteArrayInputStream(fileText);
                String checksum = deltaGenerator
                        .sendDelta(svnPath, sourceStream, commitEditor, true);
                commitEditor.closeFile(svnPath, checksum);
                doSvnCloseDir(commitEditor, dirCount);
            }

            // A single closeEdit commits all files as one revision.
            SVNCommitInfo svnCommitInfo = commitEditor.closeEdit();
            debugLog(":add: " + svnCommitInfo.toString());
            return getOdiCommitInfo(svnCommitInfo);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
        }
    }
    
    /**
     * Recursive method to collect, for every file under the specified path,
     * a copy of the template with the file's path set.
     * 
     * @param repository
     * @param path
     * @param revision
     * @param template
     * @param odiEntries
     * @throws OdiSvnAdapterException
     */
    @SuppressWarnings("rawtypes")
    private void getEntriesForDeleted(SVNRepository repository, final String path, 
            final long revision, final OdiSvnVersionInfo template, 
            final Collection<OdiSvnVersionInfo> odiEntries) throws OdiSvnAdapterException {
        
        // Filled by getDir; with the true flag each entry also carries its commit message.
        Collection<SVNDirEntry> entries = new ArrayList<SVNDirEntry>();
        try {
            long startTime = System.currentTimeMillis();
            // The caller passes the revision just before the delete, so the listing shows the
            // folder as it was before it was removed.
            repository.getDir(path, revision, true, entries);
            long endTime = System.currentTimeMillis();
            debugLog("~~~~ Time taken to retrieve from SVN repo: " + ((endTime-startTime)/1000) + " : For : " + path);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, 
                    VcsRes.getString("Get-Deleted-Entries-Info"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, 
                    VcsRes.getString("Get-Deleted-Entries-Info"));
        }
        
        // Subfolders are walked recursively; every other entry becomes one record.
        for (SVNDirEntry entry:entries) {
            if(entry.getKind() == SVNNodeKind.DIR) {
                getEntriesForDeleted(repository, 
                        (path.equals("") ? entry.getName() : path + "/" + entry.getName()), 
                        revision, template, odiEntries);
            } else {
                // Each file gets a clone of the template, so all records share the delete
                // revision, author, date and message and differ only in path.
                OdiSvnVersionInfo vInfo = template.clone();
                vInfo.setPath((path.equals("") ? "/" : path + "/") + entry.getName());
                odiEntries.add(vInfo);
            }
        }
    }

    @Override
    public Collection<OdiSvnVersionInfo> getDeletedEntriesVersionInfo(OdiSvnRepositoryInfo repoInfo, final String branchName,
            final String pathFilter, final String commitMsgFilter,
            final String objectName, Long startRevision, Long endRevision,
            final Date startDate, final Date endDate, final boolean exactMatch,
            final boolean isRetrieveAll)
            throws OdiSvnAdapterException {

        // The repository for the log is rooted at the branch by adding the branch name to the URL,
        // so the log below covers that branch only.
        OdiSvnRepositoryInfo repoInfoCopy = repoInfo.clone();
        repoInfoCopy.setRepositoryURL(repoInfoCopy.getRepositoryURL() + "/" + branchName);
        final SVNRepository repository = getRepository(repoInfoCopy);

        // The date filter is on only when both dates are given; one date alone is ignored.
        boolean dateFilterOn = startDate != null && endDate != null;

        // Each filter becomes a regex pattern built by OdiVcsUtils with the exactMatch flag and is
        // applied with find(); a null filter matches everything.
        Pattern pathPattern = (pathFilter != null) ? OdiVcsUtils
                .getPatternForRegex(pathFilter, exactMatch) : null;
        Pattern commitMsgPattern = (commitMsgFilter != null) ? OdiVcsUtils
                .getPatternForRegex(commitMsgFilter, exactMatch) : null;
        Pattern objectNamePattern = (objectName != null) ? OdiVcsUtils
                .getPatternForRegex(objectName, exactMatch) : null;

        // Keyed by path plus revision, for example "/b1/T/a.xml" and 42 give "/b1/T/a.xml42", so
        // the same path deleted in two revisions gives two records.
        Map<String, OdiSvnVersionInfo> deletedFilesVInfo = new HashMap<String, OdiSvnVersionInfo>();
        // The latest revision is read with the original info, through a separate short-lived
        // session.
        long latestRepositoryRevision = getLatestRepositoryRevision(repoInfo);
        // Both bounds 0, or a start beyond the latest revision, give an empty result; with only a
        // start given, the same start check applies.
        if (startRevision != null && endRevision != null) {
            if (startRevision == 0 && endRevision == 0
                    || startRevision > latestRepositoryRevision) {
                return deletedFilesVInfo.values();
            }
        } else if (startRevision != null
                && startRevision > latestRepositoryRevision) {
            return deletedFilesVInfo.values();
        }

        Collection<SVNLogEntry> logEntries;
        try {

            // A missing or negative start becomes revision 1.
            startRevision = (startRevision != null)
                    && (startRevision >= 0) ? startRevision
                    : START_REVISION;
            // A missing end, or one below the start, becomes -1, so start 5 and end 3 read from 5
            // up to HEAD.
            endRevision = (endRevision != null) && (endRevision >= startRevision) ? endRevision
                    : HEAD_REVISION;
            // An end beyond the latest revision is clamped, so end 100 with latest 60 becomes 60.
            endRevision = (endRevision != null)
                    && (endRevision > latestRepositoryRevision) ? latestRepositoryRevision
                    : endRevision;

            // Reads the whole branch log with changed paths and strict node history; all entries
            // are collected before any is examined.
            @SuppressWarnings("unchecked")
            Collection<SVNLogEntry> temp = repository.log(new String[] { "" },null, startRevision, endRevision, true, true);
            logEntries = temp;
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Get-Deleted-Entries-Info"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Get-Deleted-Entries-Info"));
        }


        if (logEntries == null)
            return deletedFilesVInfo.values();

        // Maps a revision to the copy source of a copy-add seen in it; when one revision has
        // several, the last one seen is kept.
        Map<Long, String> addVInfo = new HashMap<Long, String>();
    

        for (SVNLogEntry logEntry : logEntries) {

            Date entryDate = logEntry.getDate();
    
            if (logEntry.getChangedPaths().size() > 0) {

                Iterator<String> changedPaths = logEntry.getChangedPaths().keySet()
                        .iterator();
        
                while (changedPaths.hasNext()) {
                    // Changed paths of one revision are checked one by one, so adds and deletes of
                    // the same revision can come in either order.
                    SVNLogEntryPath entryPath = logEntry.getChangedPaths().get(changedPaths.next());
                    String copyPath = entryPath.getCopyPath();
                    
                    // A
                    if (entryPath.getType() == 'A' && copyPath != null) {
                        long revision = logEntry.getRevision();
                        addVInfo.put(revision, copyPath);
                        // A delete already recorded for the copy source in this same revision was
                        // the old half of a move, so it is removed again.
                        OdiSvnVersionInfo odiSvnVersionInfo = deletedFilesVInfo.get(copyPath+revision);
                        if(odiSvnVersionInfo!=null){
                            if(odiSvnVersionInfo.getRevision()==revision){
                            deletedFilesVInfo.remove(copyPath+revision);
                            }
                        }
                    }
                    // D
                    if (entryPath.getType() == 'D') {
                        long revision = logEntry.getRevision();
                        String filePath = entryPath.getPath();

                        // Don't process if the file entry has already been processed
                        // previously, ie dont process the entry when file is getting
                        // copied from somewhere else and not actually deleted
                        copyPath = addVInfo.get(revision);
                        // A delete is skipped when this revision's recorded copy-add came from the
                        // same path (compared ignoring case), which covers a move whose add was
                        // seen before its delete.
                        if (copyPath == null || !copyPath.equalsIgnoreCase(filePath)) {
                            
                            String[] odiUserAndMessage = OdiVcsUtils.parseOdiCommitMessage(
                                    filePath, logEntry.getRevision(), logEntry.getMessage());
                            
                            // Check if the deleted file was part of internal synch-up
                            int internalSyncUpMsgIndex = odiUserAndMessage[1].lastIndexOf(VcsRes
                                .getString("internalSyncUpDeleteMsg"));
                            
                            if (internalSyncUpMsgIndex > 0) {
                                odiUserAndMessage[1] = odiUserAndMessage[1].substring(0, internalSyncUpMsgIndex).trim();
                            }
                            
                            // A deleted folder is expanded into one record per file it held, each
                            // going through the same filters.
                            if (entryPath.getKind() == SVNNodeKind.DIR) {
                                debugLog("In ["+revision+"] a directory was deleted; getting the children for: " + filePath);
                                OdiSvnVersionInfo template = getOdiVersionInfoForDeletedFile(logEntry, 
                                        filePath, entryPath.getCopyPath(), entryPath.getCopyRevision(), odiUserAndMessage);
                                Collection<OdiSvnVersionInfo> children = new ArrayList<OdiSvnVersionInfo>();
                                long startTime = System.currentTimeMillis();
                                // Lists the folder at the revision before the delete, when its
                                // files still existed.
                                getEntriesForDeleted(repository, filePath, revision - 1, template, children);
                                long endTime = System.currentTimeMillis();
                                debugLog("child objects retrieved: ["+children.size()+"] Time taken (sec): "+((endTime - startTime)/1000));
                                for(Iterator<OdiSvnVersionInfo> it = children.iterator(); it.hasNext();) {
                                    OdiSvnVersionInfo child = it.next();
                                    // Children are added only if their path does not exist at
                                    // HEAD, whatever isRetrieveAll says.
                                    addToCollectionAfterFiltering(repoInfo, deletedFilesVInfo, child, pathPattern,
                                            commitMsgPattern, objectNamePattern, dateFilterOn, startDate, endDate);
                                }
                            } else {
                                // The path filter tests the ODI object path when one can be
                                // derived, otherwise the full repository path.
                                String odiPath = OdiSvnUtils.getOdiObjectPath(filePath, true);
                                if (pathPattern != null &&
                                    !pathPattern.matcher((odiPath != null) ? odiPath : filePath).find()) {
                                    continue;
                                }
                                if (commitMsgPattern != null
                                        && !commitMsgPattern.matcher(odiUserAndMessage[1]).find()) {
                                    continue;
                                }
                                
                                // The object-name filter tests the instance name that OdiVcsUtils
                                // derives from the path.
                                String name = OdiVcsUtils.getObjectInstanceName(filePath);
                                if (objectNamePattern != null
                                        && !objectNamePattern.matcher(name).find()) {
                                    continue;
                                }
                                // Outside the date range the entry is dropped; otherwise, unless
                                // isRetrieveAll is set, a file that exists again at HEAD is
                                // dropped as well.
                                if (dateFilterOn && (entryDate.before(startDate) || 
                                        entryDate.after(endDate))) {
                                    continue;
                                } else if (!isRetrieveAll && isExists(repoInfo, filePath)) {
                                    continue;
                                }
                                
                                // The record keeps the copy data of the delete entry and type 'D'.
                                deletedFilesVInfo.put(filePath+revision, 
                                        getOdiVersionInfoForDeletedFile(logEntry, filePath, 
                                                entryPath.getCopyPath(), entryPath.getCopyRevision(), 
                                                odiUserAndMessage));
                            }
                        }
                    }
                }
            }
        }

        // Values of a HashMap, so the records come in no particular order.
        return deletedFilesVInfo.values();
    }
    
    private void addToCollectionAfterFiltering(OdiSvnRepositoryInfo repoInfo, 
            Map<String, OdiSvnVersionInfo> deletedFilesVInfo, OdiSvnVersionInfo child,
            Pattern pathPattern, Pattern commitMsgPattern, Pattern objectNamePattern,
            boolean dateFilterOn, Date startDate, Date endDate) throws OdiSvnAdapterException {
        
        // The same filters as for single deleted files, applied to the child's ODI path, message,
        // name and the delete date copied from the template.
        if (pathPattern != null && !pathPattern.matcher(child.getOdiPath()).find()) {
            return;
        }
        if (commitMsgPattern != null && !commitMsgPattern.matcher(child.getMessage()).find()) {
            return;
        }
        if (objectNamePattern != null && !objectNamePattern.matcher(child.getName()).find()) {
            return;
        }
        if (dateFilterOn && (child.getDate().before(startDate) || 
                child.getDate().after(endDate))) {
            return;
        }
        
        // Only children missing at HEAD are kept; each check opens and closes a repository
        // session.
        if (!isExists(repoInfo, child.getPath())) {
            deletedFilesVInfo.put(child.getPath()+child.getRevision(), child);
        }
    }
    
    private OdiSvnVersionInfo getOdiVersionInfoForDeletedFile(SVNLogEntry logEntry, 
            String fileName, String copyPath, long copyRevision, String[] odiUserAndMessage) {
        
        OdiSvnVersionInfo vInfo = new OdiSvnVersionInfo();
        vInfo.setAuthorName(logEntry.getAuthor());
        vInfo.setRevision(logEntry.getRevision());
        vInfo.setDate(logEntry.getDate());
        vInfo.setPath(fileName);
        // Every record built here is typed 'D' no matter what the log entry says.
        vInfo.setType('D');
        
        // See if object was copied from somewhere
        if (copyPath != null) {
            vInfo.setCopyPath(copyPath);
            vInfo.setCopyRevision(copyRevision);
        }

        vInfo.setOdiUserName(odiUserAndMessage[0]);
        vInfo.setMessage(odiUserAndMessage[1]);

        return vInfo;
    }
    
    private int doSvnOpenDir(ISVNEditor svnEditor, String svnPath)
            throws SVNException {
        // Starts from the root, so the opened paths are absolute, such as "/trunk" and "/trunk/A".
        return doSvnOpenDir(svnEditor, svnPath, "");
    }

    private int doSvnOpenDir(ISVNEditor svnEditor, String svnPath,
            String absolutePath) throws SVNException {

        String[] filePathTokens = getFilePathTokens(svnPath);
        // The last token is the file or target itself, so only the tokens before it are opened:
        // three tokens give two openDir calls.
        int count = filePathTokens.length - 1;

        for (int i = 0; i < count; i++) {
            absolutePath += "/" + filePathTokens[i];
            // Each directory is opened at the latest revision, matching the HEAD base that
            // openRoot uses.
            svnEditor.openDir(absolutePath, HEAD_REVISION);
        }

        // Callers pass this count to doSvnCloseDir, so each openDir is matched by one closeDir.
        return count;
    }

    private void doSvnCloseDir(ISVNEditor svnEditor, int count)
            throws SVNException {

        // The editor closes the innermost open directory on each call, so the order of the paths
        // needs no tracking.
        for (int i = 0; i < count; i++) {
            svnEditor.closeDir();
        }
    }

    @Override
    public void createDir(OdiSvnRepositoryInfo repositoryInfo,
            String repositoryPath, String commitMessage) throws OdiSvnAdapterException {

        debugLog("::createDir:: SVN Path : " + repositoryPath);
        SVNRepository repository = this.getRepository(repositoryInfo);

        // A made-up file name is appended only so that every segment of repositoryPath counts as a
        // parent folder; no file is added.
        repositoryPath += "/dummy.txt";
        
        String[] filePathTokens = getFilePathTokens(repositoryPath);
        // "/trunk/X" becomes "/trunk/X/dummy.txt", so "/trunk/X" and any missing folder above it
        // are committed; when "/trunk/X" already exists, nothing is committed.
        addFoldersIfNecessary(repository, repositoryPath, filePathTokens, commitMessage);
    }
    
    /**
     * Returns a tree of the version history
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Map<Long, OdiSvnVersionInfo> getVersionTree(OdiSvnRepositoryInfo repositoryInfo, String fileName, long revision, final String svnProjName)
            throws OdiSvnAdapterException {

        debugLog("::getVersionTree():: " + fileName);
        SVNRepository repository = this.getRepository(repositoryInfo);

        // A TreeMap keeps the result ordered by revision, ascending.
        Map<Long, OdiSvnVersionInfo> tree = new TreeMap<Long, OdiSvnVersionInfo>();

        // Lists to keep the new copy-paths and their revision information

        List<String> locationPaths = new ArrayList<String>();
        // Queue of revision ranges kept parallel to locationPaths; both lists are added to and
        // taken from together, so index i of one belongs to index i of the other.
        List<long[]> locationRevs = new ArrayList<long[]>();

        locationPaths.add(fileName);
        // The requested file is scanned first over the whole range, from revision 1 up to HEAD.
        locationRevs.add(new long[] { START_REVISION, HEAD_REVISION });

        // Filled by each populateVersionTree call with newly found related locations, keyed by
        // revision with values {path, [start, end]}; it is emptied after its entries are queued.
        Map<Long, Object[]> newLocationInfo = new HashMap<Long, Object[]>();
        // Paths and copy revisions already handled, kept across all passes so the same location is
        // not queued again.
        Set<String> processedLocationPaths = new HashSet<String>();
        Set<Long> processedRevs = new HashSet<Long>();

        try {
            // Breadth-first: each pass takes the oldest queued location, scans it, then adds the
            // locations it found to the end of the queue, until nothing new turns up.
            while (locationPaths.size() > 0) {

                String locationPath = locationPaths.remove(0);
                long[] revs = locationRevs.remove(0);
                long startRevision = revs[0];
                long endRevision = revs[1];

                processedLocationPaths.add(locationPath);

                debugPrint("\n----------------------------------------------------------------------------------------------------\n");
                debugPrint("Processing [" + locationPath + "]. locationPaths.size now: " + locationPaths.size()
                        + ", " + locationRevs.size());

                // Adds matching entries to tree and records copy sources and copy targets into
                // newLocationInfo for the next passes.
                populateVersionTree(repositoryInfo, repository, svnProjName, startRevision, endRevision, locationPath, tree,
                        newLocationInfo, processedLocationPaths, processedRevs);

                // Add the new copy-paths to the end of the list
                // for processing
                if (newLocationInfo.size() > 0) {
                    debugPrint("Adding newLocationPaths ["
                            + newLocationInfo.size() + "] ");

                    Iterator<Object[]> itValues = newLocationInfo.values().iterator();
                    while (itValues.hasNext()) {
                        Object[] value = itValues.next();

                        locationPaths.add((String) value[0]);
                        locationRevs.add((long[]) value[1]);

                    }

                    // Emptied so the next pass starts with an empty map.
                    newLocationInfo.clear();
                } else
                    debugPrint("No new location paths added.");

            }
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Version-Tree"));
            throw new OdiSvnAdapterException(e,Messages.SVN_OPERATION_FAILED, VcsRes.getString("Version-Tree"));
        } catch (RuntimeException re) {
            // The log handler can only throw SVNException, so adapter errors inside it are wrapped
            // in RuntimeException; here the original adapter error is taken out and rethrown.
            Throwable t = re.getCause();
            if (t != null && t instanceof OdiSvnAdapterException) {
                throw (OdiSvnAdapterException)t;
            } else {
                logger.error(Messages.SVN_OPERATION_FAILED, VcsRes.getString("Version-Tree"));
                throw new OdiSvnAdapterException(re, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Version-Tree"));
            }
        }

        debugPrint("Version Tree nodes, before filtering: \n" + ((TreeMap)tree));
        
        return tree;
    }
    
    /**
     * Builds the Version Tree for the given path within the specified revision range.
     * 
     * @param repository
     * @param svnProjName 
     * @param startRevision
     * @param endRevision
     * @param tree 
     * @param newLocationInfo 
     * @param processedLocationPaths 
     * @param processedRevs 
     * @throws SVNException 
     * @throws OdiSvnAdapterException 
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void populateVersionTree(final OdiSvnRepositoryInfo svnRepoInfo, final SVNRepository repository, 
            final String svnProjName, final long startRevision, final long endRevision, final String pattern, 
            final Map<Long, OdiSvnVersionInfo> tree, final Map<Long, Object[]> newLocationInfo, 
            final Set<String> processedLocationPaths, final Set<Long> processedRevs) 
            throws SVNException, OdiSvnAdapterException {

        // Scans the project log for one location over its revision range, fills a local tree with
        // the changes found, prunes it against endRevision, merges it into the global tree, and
        // records related locations for later passes.
        debugPrint("###### populateVersionTree(" + pattern + ", " + startRevision + ", " + endRevision + ") invoked...");
        // Per-call results, merged into the global tree only after pruning.
        final TreeMap<Long, OdiSvnVersionInfo> localTree = new TreeMap<Long, OdiSvnVersionInfo>();
        final Map<Long, Object[]> newLocationInfoCF = new HashMap<Long, Object[]>();
        
        // it has to begin from root
        String[] lookInPaths = new String[] { svnProjName };
        // Locations queued during this call, checked so that one transaction does not queue the
        // same path twice.
        final List<String> localLocationPaths = new ArrayList<String>();
        
        // The branch part is taken from the object path: for a path under "/Master" the first
        // three segments, otherwise the first two.
        String odiObjectPath = OdiSvnUtils.getOdiObjectPath(pattern, true);
        int indx = -1;
        
        if(odiObjectPath.startsWith("/Master")) {
            indx = nthOccurrence(odiObjectPath, '/', 3);
        } else {
            indx = nthOccurrence(odiObjectPath, '/', 2);
        }
        
        // For an object path such as "/T/G/x.xml", the second "/" gives the entry path "/G/x.xml"
        // and the branch path is the path prefix followed by "/T"; a "/Master/A/B/x.xml" path
        // splits at its third "/" into "/Master/A" and "/B/x.xml".
        final String odiEntryPath = odiObjectPath.substring(indx);
        // this called for tag also
        final String branchPath = OdiSvnUtils.getPathPrefixFromOdiObjectPath(pattern) + 
                odiObjectPath.substring(0, indx);
        // Separate repository for the lookups made inside the log handler, so they do not use the
        // session that is streaming the log.
        final SVNRepository svnRepoLastVer = getRepository(svnRepoInfo);
        
        long start = System.currentTimeMillis();
        // The whole project log is scanned from startRevision, as the pattern or
        // its branch may have been copied from / to any other branch or tag.
        @SuppressWarnings("unused")
        long logsReturned = repository.log(lookInPaths, startRevision, HEAD_REVISION,
                true, false, 0, new ISVNLogEntryHandler() {

                    // Called for each log entry from startRevision to HEAD, with changed paths and
                    // without strict node history, so copies are visible; endRevision is not used
                    // in the scan but in the pruning afterwards.
                    public void handleLogEntry(SVNLogEntry logEntry) throws SVNException {

                        Map<String, SVNLogEntryPath> paths = logEntry.getChangedPaths();
                        boolean copiedFromSameTxn = false;
                        boolean deletedInTxn = false;
                        
                        Long entryRevision = logEntry.getRevision();
                        for (String path: paths.keySet()) {

                            SVNLogEntryPath entryPath = paths.get(path);
                            String copyPath = entryPath.getCopyPath();
                            Long copyRevision = entryPath.getCopyRevision();
                            
                            // A changed path that matches the location is itself a version of the
                            // object; if it was created by a copy, its source is queued for a
                            // later pass.
                            if(DefaultSVNOptions.matches(pattern, path)) {    
                                
                                debugPrint("[" + entryRevision + "] : " + path);
                                if (copyPath != null) {
                                    debugPrint(" --> Copied From (" + copyRevision + "): " + copyPath);
                                    
                                    // For consecutive commits on the same source fileName
                                    // where the source fileName is copied from some other location, avoid
                                    // re-processing during different copy-Paths/revs...
                                    // OR checking in localLocationPaths to avoid duplicates from the same transaction
                                    if ((processedLocationPaths.contains(copyPath) && 
                                            processedRevs.contains(copyRevision)) || 
                                            localLocationPaths.contains(copyPath)) {
                                        debugPrint("Skipping as processed already..");
                                    } else {
                                        localLocationPaths.add(copyPath);
                                        // Copy sources go into the local map and are merged into
                                        // newLocationInfo only after pruning, with range 1 up to
                                        // the copy revision.
                                        newLocationInfoCF.put(copyRevision, new Object[] { copyPath,
                                                new long[] { START_REVISION, copyRevision } });
                                        
                                        // add to the global processed-revision set
                                        processedRevs.add(copyRevision);
                                    }
                                }
    
                                OdiSvnVersionInfo verInfo = getOdiVersionInfo(logEntry,
                                        entryPath.getPath(), svnRepoLastVer, false);
                                
                                // Keyed by revision, so a later matching path in the same revision
                                // replaces the earlier one.
                                localTree.put(entryRevision, verInfo);
                            } else if(DefaultSVNOptions.matches(pattern, copyPath)) {
                                debugPrint("[" + entryRevision + "] : " + copyPath + "(" + copyRevision + 
                                        ") | Copied To: " + path);
                                
                                if ((!processedLocationPaths.contains(path)) &&
                                    (!localLocationPaths.contains(path))) {
                                    localLocationPaths.add(path);
                                    newLocationInfo.put(entryRevision, new Object[] { path,
                                            new long[] { START_REVISION, entryRevision } });
                                } else {
                                    debugPrint("Skipping as processed already..");
                                }
                                
                                copiedFromSameTxn = true;
                                
                            } 
                            
                            // The branch itself is the changed path, or the branch is the copy
                            // source of the changed path.
                            boolean isParentCopiedFrom = DefaultSVNOptions.matches(branchPath, path);
                            boolean isParentCopiedTo = DefaultSVNOptions.matches(branchPath, copyPath);
                            
                            
                            // For any change to or copy of the branch that is not a delete, the
                            // file is checked at this revision, since only then does the branch
                            // operation concern this object.
                            if (entryPath.getType() != 'D' && (isParentCopiedFrom || isParentCopiedTo )) {
                                debugLog("populateVersionTree(): The branch [" + branchPath + "] is involved in a copy operation (from / to). " +
                                    "Verifying if file exists in the branch @ rev: " + entryRevision);
                                
                                boolean existsInBranchPath = false;
                                try {
                                    // A new repository is created for each check, because the
                                    // handler runs while the log is being read.
                                    SVNRepository repository = OdiSvnKitAdapter.this.getRepository(svnRepoInfo);
                                    
                                    existsInBranchPath = isExists(repository, pattern, SVNNodeKind.FILE, entryRevision);

                                    debugLog("populateVersionTree(): is file exists in the branch : " + existsInBranchPath);
                                } catch (OdiSvnAdapterException e1) {
                                    // Wrapped so the handler can throw through the
                                    // SVNException-only callback; getVersionTree takes the adapter
                                    // error out again.
                                    throw new RuntimeException(e1);
                                }

                                //if the file is not exists then in history entry with action 'D'=Delete will be present. therefore no need to add else part
                                if (existsInBranchPath) {
                                    // When the branch itself changed here, the entry is recorded
                                    // under the location's own path and its copy source is queued;
                                    // otherwise the branch was copied away and the matching file
                                    // at the target is queued.
                                    if (isParentCopiedFrom) {
                                        // the pattern is present in the SVN revision - so we add an entry in it's
                                        // log-collection with copy-info and also queue its source from the parent-branch
                                        OdiSvnVersionInfo verInfo = getOdiVersionInfo(logEntry,
                                                pattern, svnRepoLastVer, false);
                                        // Provide the entered pattern path because we are traversing on the branchPath
                                        // and need to see it on the pattern path.
                                        verInfo.setPath(pattern);
                                        
                                        // now add the source revision of the parent-branch to the collection for processing
                                        String copiedFromFile = verInfo.getCopyPath();
                                        // The copy path comes from getOdiVersionInfo, which builds
                                        // the file path from a folder-level copy source.
                                        localTree.put(entryRevision, verInfo);
                                        
                                        if (!processedLocationPaths.contains(copiedFromFile) &&
                                            !localLocationPaths.contains(copiedFromFile)) {
                                            localLocationPaths.add(copiedFromFile);
                                            newLocationInfoCF.put(copyRevision, 
                                                    new Object[] { copiedFromFile, new long[] { START_REVISION, copyRevision } });
                                        }
                                    } else {
                                        // the branch is copied to another place; the odi-path
                                        // we are looking for is queued at the target
                                        String copiedToFile = path + odiEntryPath;
                                        
                                        // A branch copied to "/p/b2" gives "/p/b2" followed by the
                                        // entry path, and that target file is queued with range 1
                                        // up to this revision.
                                        if(!processedLocationPaths.contains(copiedToFile) &&
                                           !localLocationPaths.contains(copiedToFile)) {
                                            localLocationPaths.add(copiedToFile);
                                            newLocationInfo.put(entryRevision, new Object[] { copiedToFile,
                                                    new long[] { START_REVISION, entryRevision } });
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        
        // Size before the merge, for the count of new nodes in the debug output. The pruning step
        // that follows sees only the copy targets in newLocationInfo; the copy sources in
        // newLocationInfoCF are added after it and are never pruned.
        int diff = tree.size();
        
        // Merge the needed nodes of the local tree into the global tree
        processVersionHistoryNodes(localTree, tree, endRevision, newLocationInfo);
        
        // Now we have to add the collection with the new copy-path entries, that will be used to build the 
        // version tree from the copy-path and it's source version OR target path and it's latest rev to see
        // if the same has been copied to different location after the copy-rev specified for original fileName/pattern
        newLocationInfo.putAll(newLocationInfoCF);
        
        debugPrint("--> Local Tree record-count: " + localTree.size());
        
        diff = tree.size() - diff;
        debugPrint("--> Global Tree record-count [new recs: " + diff+ "]: " + tree.size());
        long end = System.currentTimeMillis();
        debugPrint("Time taken: " + ((end-start)/1000));
    }
    
    /**
     * Prunes the local tree of one location against its copy revision, drops queued targets older
     * than what remains, then merges the newest consecutive history of this location into the
     * global tree.
     */
    private void processVersionHistoryNodes(TreeMap<Long, OdiSvnVersionInfo> localTree, 
        Map<Long, OdiSvnVersionInfo> tree, long copyRev, Map<Long, Object[]> newLocationInfo) {
        
        Iterator<Long> it = localTree.descendingKeySet().iterator();
        List<Long> notNeededTemp = new ArrayList<Long>();
        List<Long> notNeededFinal = new ArrayList<Long>();
        
        // It is possible that the object was created on SVN in the copy-revision
        // or prior to that revision, somewhere else. So we have to remove further
        // traversal to those branches, where the rev < pattern-copy-rev
        if(copyRev != HEAD_REVISION) {
            // Walks downward through revisions above copyRev; each time an add ('A') is reached,
            // everything collected so far, including that add, is marked for removal. With copyRev
            // 20 and revisions 35(M), 30(A), 25(M), 18, the walk removes 35 and 30, keeps 25 and
            // stops at 18.
            while (it.hasNext()) {
                long rev = it.next();
                if (rev <= copyRev) {
                    break;
                }
    
                OdiSvnVersionInfo verInfo = localTree.get(rev);
                char type = verInfo.getType();
    
                notNeededTemp.add(rev);
                if (type == 'A') {
                    notNeededFinal.addAll(notNeededTemp);
                    notNeededTemp.clear();
                }
            }
            for (Iterator<Long> iterator = notNeededFinal.iterator(); iterator
                    .hasNext();) {
                long revNoNeed = iterator.next();
                debugPrint(">> Removing from localTree: " + revNoNeed);
                localTree.remove(revNoNeed);
            }
            
            // now the localTree contains information that we need to keep
            // it may contain the revs other than the copy-revision.
            
            // Lets remove un-needed revisions from the newLocationInfo also
            long firstRev = localTree.firstKey();
            localTree.lastKey();
            
            // Reused for queued locations: any queued copy target whose revision is below the
            // smallest remaining local revision is dropped.
            notNeededFinal.clear();
            for (it = newLocationInfo.keySet().iterator(); it.hasNext();) {
                long rev = it.next();
    
                // In the example the smallest remaining revision is 18, so a target queued at
                // revision 12 is removed.
                if (rev < firstRev) {
                    notNeededFinal.add(rev);
                }
            }
            
            for (Iterator<Long> iterator = notNeededFinal.iterator(); iterator
                    .hasNext();) {
                long revNoNeed = iterator.next();
                debugPrint(">> Not needed rev: " + revNoNeed);
                newLocationInfo.remove(revNoNeed);
            }
        }
        
        
        // Now we have to confine the traversal to the special case of consecutive
        // copied-from fileName.
        // For Example: A3 been copied from B3 and B3 been copied from C3.
        // We read the log of the latest location only and suppress further
        // versions of it!
        it = localTree.descendingKeySet().iterator();
        // -1 means no skipping; after an add copied from its own path, it holds the copy revision,
        // and newer revisions are skipped until one at or below it is reached.
        long restoreRev = -1;
        while (it.hasNext()) {
            long rev = it.next();
            
            // For revisions 40(M), 35(A copied from the same path at 28), 32(D), 28(M), 10(A): 40
            // and 35 are merged, 32 is skipped, 28 is merged and ends the skip, 10 is merged and
            // the walk stops.
            if (restoreRev == -1 || rev <= restoreRev) {
                OdiSvnVersionInfo verInfo = localTree.get(rev);
                
                if (restoreRev != -1) {
                   restoreRev = -1;
                }
    
                // It is possible that the result set contains same entries with different copy records
                OdiSvnVersionInfo svnVerInfo = tree.get(rev);
                // An existing add in the global tree is kept when the new entry is a delete of
                // that add's copy source, so the move shows as its add; in every other case the
                // local entry replaces it.
                if (svnVerInfo == null // if this item not already present in the tree-map
                        || !(svnVerInfo.getType() == 'A' && verInfo.getType() == 'D'
                        && verInfo.getPath().equalsIgnoreCase(svnVerInfo.getCopyPath()))) {
                    tree.put(rev, verInfo);
                }
    
                // 'R' is processed same as 'A'
                if (verInfo.getType() == 'A' || verInfo.getType() == 'R') {
                    // See if object was copied from somewhere
                    String copyPath = verInfo.getCopyPath();
    
                    // An add or replace with no copy, or copied from another path, is the start of
                    // this location's history, so the merge stops; older revisions come from other
                    // locations.
                    if (copyPath == null || !copyPath.equals(verInfo.getPath())) {
                        break;
                    }
                    // Means it was copied from the same location and hence
                    // has reached it's original point.
                    if (verInfo.getPath().equals(copyPath)) {
                        // Copied from its own path: the walk goes on but jumps to the copy
                        // revision.
                        restoreRev = verInfo.getCopyRevision();
                    }
                }
            } else {
                // do not process this revision
                continue;
            }
        }
    }
    
    /**
     * Gives the index of the nth occurrence of c, or -1 when there are fewer; ("/a/b/c", '/', 2)
     * gives 2, and an n of 1 or less gives the first occurrence.
     */
    private static int nthOccurrence(String str, char c, int n) {
        int pos = str.indexOf(c, 0);
        while (--n > 0 && pos != -1) {
            pos = str.indexOf(c, pos+1);
        }
        
        return pos;
    }
	 @Override
   public boolean isRepositoryExists(OdiSvnRepositoryInfo svnRepoInfo) {
	   try {
	     // The true/false result is not used; only an exception in the next step decides the
	     // outcome.
	     acknowledgeAuthentication(svnRepoInfo);
	     
	     // Asks a new repository for its UUID with a forced connection; a non-null UUID means the
	     // repository answered, and any exception gives false.
	     return getRepository(svnRepoInfo).getRepositoryUUID(true) != null;
	   } catch (Exception e) {
	     return false;
	   }     
  }
	 
	 public OdiSvnVersionInfo getDirLastVersionInfo(OdiSvnRepositoryInfo repositoryInfo,
	         String dirPath) throws OdiSvnAdapterException {
	     
	     debugLog(":getDirLastVersionInfo(): SVN path: " + dirPath);
	     SVNRepository repository = this.getRepository(repositoryInfo);
	     OdiSvnVersionInfo vInfo = null;
	     try {
	         // With no collection passed, getDir returns the folder's own entry, with commit
	         // messages included, carrying its last-changed revision and author.
	         SVNDirEntry entry = repository.getDir(dirPath, HEAD_REVISION, true, null);
	         vInfo = getOdiVersionInfo(entry, dirPath);
	     } catch (SVNException e) {
	         logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("TagVersionInfo"));
	         throw new OdiSvnAdapterException(e,Messages.SVN_OPERATION_FAILED, VcsRes.getString("TagVersionInfo"));
	     }finally {
	         repository.closeSession();
	     }
	     return vInfo;
	 }
	 @Override
	 public void addWithOutCommit(OdiSvnRepositoryInfo repositoryInfo, String[] repositoryPath,
	            String[] addedFilePath, String commitMessage, String operationKey) throws OdiSvnAdapterException {
		  debugLog(":addWithOutCommit(multiple files): is invoked...");

       // Null arrays prepare nothing and park no editor.
       if (repositoryPath == null || addedFilePath == null)
           return;

       if (repositoryPath.length != addedFilePath.length) {
           logger.error(Messages.SVN_ADDALL_COUNT_DIFFER);
           throw new OdiSvnAdapterException(Messages.SVN_ADDALL_COUNT_DIFFER);
       }

       // This repository is not closed here; its session stays open with the parked editor until
       // commit(operationKey).
       SVNRepository repository = this.getRepository(repositoryInfo);

       // Create the parent folder
       addFoldersIfNecessary(repository, repositoryPath, commitMessage);
       // Missing folders are already committed at this point; the file adds below stay in the open
       // edit and become visible only when commit(operationKey) runs.
       try {
           SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
           ISVNEditor commitEditor = repository.getCommitEditor(commitMessage, null);
           commitEditor.openRoot(HEAD_REVISION);

           for (int i = 0; i < repositoryPath.length; i++) {

               String svnPath = repositoryPath[i];

               int dirCount = doSvnOpenDir(commitEditor, svnPath);
               commitEditor.addFile(svnPath, null, HEAD_REVISION);
               commitEditor.applyTextDelta(svnPath, null);

               InputStream sourceStream;
               byte[] fileText = getDiskFileContent(addedFilePath[i]);
               sourceStream = new ByteArrayInputStream(fileText);
               String checksum = deltaGenerator
                       .sendDelta(svnPath, sourceStream, commitEditor, true);
               commitEditor.closeFile(svnPath, checksum);
               doSvnCloseDir(commitEditor, dirCount);
           }

           // Editor and repository are stored under the same key so commit(String) can finish the
           // edit and end the session.
           commitEditorMap.put(operationKey, commitEditor);
           svnrepositoryMap.put(operationKey, repository);
       } catch (SVNException e) {
           logger.error(Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
           throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Add"));
       }	    
	 }
	 @Override
	 public OdiSvnCommitInfo commit(String operationKey) throws OdiSvnAdapterException {
      
    try {
      // An unknown key, or one already committed, gives null and commits nothing.
      ISVNEditor commitEditor = commitEditorMap.get(operationKey);
        if (commitEditor == null)
            return null;
            // Commits everything that the prepare method put into the edit, as one revision.
            SVNCommitInfo svnCommitInfo = commitEditor.closeEdit();
        debugLog(":commit: " + svnCommitInfo.toString());
        commitEditorMap.remove(operationKey);
        // The session is closed only after a successful closeEdit and the removal of the editor
        // entry.
        svnrepositoryMap.get(operationKey).closeSession();
        svnrepositoryMap.remove(operationKey);
        return getOdiCommitInfo(svnCommitInfo);
       } catch (Exception e) {
          logger.error(Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit"));
          throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit"));
      }
   }
   
  /**
   * Gives the HEAD text for -1 and the boxed number otherwise, for error messages.
   */
  private static Object getRevisionParm(long revision) {
     return (revision == HEAD_REVISION) ? HEAD_REVISION_TXT : revision;
  }

  /**
   * Prepares the same multi-file content commit as commit(String[], ...), but leaves the edit open
   * under operationKey instead of closing it.
   */
  @Override
	  public void updateWithOutCommit(OdiSvnRepositoryInfo repositoryInfo, String[] repositoryPath, String[] modifiedFilePath,
	         String commitMessage,String operationKey) throws OdiSvnAdapterException {
        debugLog(":commit(multiple files): is invoked...");

        File f;
        if (repositoryPath == null || modifiedFilePath == null)
            return;

        if (repositoryPath.length != modifiedFilePath.length) {
            logger.error(Messages.SVN_ADDALL_COUNT_DIFFER);
            throw new OdiSvnAdapterException(Messages.SVN_ADDALL_COUNT_DIFFER);
        }

        SVNRepository repository = this.getRepository(repositoryInfo);
        SVNRepository repoForRev = this.getRepository(repositoryInfo);

        // Check if all files exist in the repository and on disk
        long[] revisions = new long[repositoryPath.length];
        for (int i = 0; i < repositoryPath.length; i++) {
            if (!isExists(repository, repositoryPath[i], SVNNodeKind.FILE)) {
                logger.error(Messages.SVN_FILE_NOT_FOUND, modifiedFilePath[i]);
                throw new OdiSvnAdapterException(Messages.SVN_FILE_NOT_FOUND, modifiedFilePath[i]);
            }

            f = new File(modifiedFilePath[i]);
            if (!f.exists()) {
                logger.error(Messages.SVN_DISK_FILE_NOT_FOUND, repositoryPath[i], "Commit-All");
                throw new OdiSvnAdapterException(Messages.SVN_DISK_FILE_NOT_FOUND, 
                        repositoryPath[i], "Commit-All");
            }

            revisions[i] = getLastRevision(repoForRev, repositoryPath[i]);
        }

        try {

            SVNDeltaGenerator deltaGenerator = new SVNDeltaGenerator();
            ISVNEditor commitEditor = repository.getCommitEditor(commitMessage,
                    null);
            commitEditor.openRoot(HEAD_REVISION);

            for (int i = 0; i < repositoryPath.length; i++) {

                String svnPath = repositoryPath[i];
                int cdCount = doSvnOpenDir(commitEditor, svnPath);
                commitEditor.openFile(svnPath, HEAD_REVISION);
                commitEditor.applyTextDelta(svnPath, null);

                InputStream sourceStream;
                byte[] fileText = getDiskFileContent(modifiedFilePath[i]);
                sourceStream = new ByteArrayInputStream(fileText);
                String checksum = deltaGenerator.sendDelta(svnPath,
                        sourceStream, commitEditor, true);
                commitEditor.closeFile(svnPath, checksum);
                doSvnCloseDir(commitEditor, cdCount);
            }

            // Check for any concurrent updates
            for (int i = 0; i < repositoryPath.length; i++) {
                // The concurrent-change check runs only while preparing; changes made between here
                // and commit(operationKey) are not compared.
                long revision = getLastRevision(repoForRev, repositoryPath[i]);
                if (revisions[i] != revision) {
                    commitEditor.abortEdit();
                    logger.error(Messages.SVN_COMMIT_FAILED, repositoryPath[i]);
                    throw new OdiSvnAdapterException(Messages.SVN_COMMIT_FAILED, repositoryPath[i]);
                }
            }
            // Parked only after every file passed the check.
            commitEditorMap.put(operationKey, commitEditor);
            svnrepositoryMap.put(operationKey, repository);
        } catch (SVNException e) {
            logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit-All"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, VcsRes.getString("Commit-All"));
        }	    
	 }
	 
	 @Override
   public void copyWithOutCommit(OdiSvnRepositoryInfo repositoryInfo,List<String> sourcePathList, List<String> destinationPathList,
            List<Long> revisionList, String commitMessage, String operationKey) throws OdiSvnAdapterException {

        // This repository becomes the parked one, and also answers the existence and kind checks
        // for the sources.
        SVNRepository repository = this.getRepository(repositoryInfo);
       List<String> sourcePaths = new ArrayList<String>();
       List<String> destinationPaths = new ArrayList<String>();
       List<Long> revisions = new ArrayList<Long>();
       
       // Sources, destinations and revisions are paired by index across the three lists.
       int index = 0;
       for (String sourcePath : sourcePathList) {
          long revision = revisionList.get(index);
        if (!isExists(repository, sourcePath, null, revision)) {
            logger.error(Messages.SVN_ERR_COPY_NO_SRC, sourcePath);
          throw new OdiSvnAdapterException(Messages.SVN_ERR_COPY_NO_SRC, sourcePath);
        }
        
        // Each source has to exist at its own revision before it is expanded.
        String destinationPath = destinationPathList.get(index);
        
        try {
           SVNNodeKind nodeKind = repository.checkPath(sourcePath, revision);
           
           if (nodeKind == SVNNodeKind.DIR) {
                // A source directory is expanded into its files at that revision, so every file is
                // copied on its own under the matching destination folder.
                List<String> fileList = getVersionedFileNames(repository, sourcePath, revision);
                for (int i=0; i<fileList.size(); i++) {
                  // Joins the folder with the relative name, so "/b1/T" and "/G/a.xml" give
                  // "/b1/T/G/a.xml".
                  sourcePaths.add(sourcePath+fileList.get(i));
                  destinationPaths.add(destinationPath+fileList.get(i));
                  revisions.add(revision);
                  }
              } else if (nodeKind == SVNNodeKind.FILE) {
                sourcePaths.add(sourcePath);
                destinationPaths.add(destinationPath);
                revisions.add(revision);
              }
           
        } catch (SVNException e) {
            logger.error(Messages.SVN_OPERATION_FAILED, VcsRes.getString("copyWithOutCommit"));
            throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, 
               VcsRes.getString("copyWithOutCommit"));
        } 
        index++;
       }
       // All expanded pairs go into one open edit.
       copyWithOutCommit(repository, sourcePaths.stream().toArray(String[]::new),
            destinationPaths.stream().toArray(String[]::new),revisions, commitMessage,operationKey);
    }

   private void copyWithOutCommit(SVNRepository repository, String[] sourcePaths,
         String[] destinationPaths, List<Long> revisions, String commitMessage,
         String operationKey) throws OdiSvnAdapterException {
      // Parent folders for every destination file are committed first, one commit per file whose
      // parent is missing.
      addFoldersIfNecessary(repository, destinationPaths, commitMessage);
      ISVNEditor editor = null;
      try {
         editor = repository.getCommitEditor(commitMessage, null);
         editor.openRoot(HEAD_REVISION);

         int i = 0;
         for (String destinationPath : destinationPaths) {
            int dirCount = doSvnOpenDir(editor, destinationPath);
            debugLog(":copyWithOutCommit():: trying to copy the FILE [rev:" + revisions.get(i) + "]: "
                        + sourcePaths[i]);
            // Each file is a server-side copy from its own source and revision, so no content is
            // sent.
            editor.addFile(destinationPath, sourcePaths[i], revisions.get(i));
            doSvnCloseDir(editor, dirCount);
            i++;
         }
         // The edit is parked only when every add succeeded; on failure it is aborted below.
         commitEditorMap.put(operationKey, editor);
         svnrepositoryMap.put(operationKey, repository);
      } catch (SVNException e) {
         rollbackEdit(editor);
         logger.error(Messages.SVN_OPERATION_FAILED, VcsRes.getString("copyWithOutCommit"));
         throw new OdiSvnAdapterException(e, Messages.SVN_OPERATION_FAILED, 
         VcsRes.getString("copyWithOutCommit"));
      }
   }
	 
   public Long getCreateVersionWrtTrunk(OdiSvnRepositoryInfo svnRepoInfo,
         String svnRepoName, String svnProjName,String branchOrTagName, boolean isTag) throws OdiSvnAdapterException {
      // Without a file path, the answer is the trunk revision of the copy itself.
      return getCreateVersionWrtTrunk(svnRepoInfo, svnRepoName, svnProjName, branchOrTagName, isTag, null);
   }
     
   /**
    * Returns the trunk revision from which the branch or tag was created,
    * following the chain of copies through other branches or tags.
    * Returns 0 for trunk.
    */
   public Long getCreateVersionWrtTrunk(OdiSvnRepositoryInfo svnRepoInfo,
         String svnRepoName, String svnProjName,String branchOrTagName, boolean isTag, String svnFilePath) throws OdiSvnAdapterException {
	  
      // Follows the branch or tag's chain of copies back to trunk and returns the trunk revision
      // that the first copy out of trunk was made from; 0 stands for trunk or for a chain that
      // never reaches it.
      SVNRepository repository = getRepository(svnRepoInfo);      
     try {
    	    // Return immediately if it is trunk 
    	    if ("trunk".equals(branchOrTagName)) {
                return 0L; // 0L: is reserved for Trunk
             }
		    // Path prefixes of the branch or tag, of trunk and of the tags parent folder are all
		    // built from the repository and project names.
		    String branchOrTagPath = OdiSvnUtils.getPathPrefix(svnRepoName, svnProjName, branchOrTagName, isTag);
		 	 // Sample trunk path: /<repository>/<project>/trunk/
    	    String trunkPath = OdiSvnUtils.getPathPrefix(svnRepoName, svnProjName, "trunk", false);
    	    //below path for check used only incase if the branch is created from tag creation directly
    	    String tagPrefixDir = OdiSvnUtils.getParentDirForTag(svnRepoName, svnProjName);//Sample tag path: /<repository>/<project>/tags/
	   	    //if created from revision of other branch or tag, then need to traverse to find the trunk revision
	    	long branchCreatedFromTrunkPath = 0L;
            //Need to traverse multiple branches to see if it's created from trunk
	    	boolean isFromTrunk = false;

            //need to traverse till the path-tree traverse completes and breaks at condition1) fromTrunk of condition2) till it reaches trunk
			while (!isFromTrunk && !branchOrTagPath.contains(trunkPath)) {
			    // Each pass looks at the current branch or tag; the loop ends when a copy from
			    // trunk is found, when the path itself lies under trunk, or when no entry carries
			    // copy data.
			    long versionFrom = START_REVISION;
			    // Revision before which creation entry exists
			    if (isTag) {
			    	// For a tag the log starts at the tag's last-changed revision; for a branch it
			    	// starts at revision 1.
			    	SVNDirEntry taggedEntry = repository.info(branchOrTagPath, HEAD_REVISION);
			        versionFrom = taggedEntry.getRevision();
			    }
			    @SuppressWarnings("unchecked")
			    Collection<SVNLogEntry> entries = repository.log(new String[] { branchOrTagPath }, null, versionFrom, HEAD_REVISION, true, true);
			    int count = 0;
			    for (SVNLogEntry svnLog : entries) {
			    	OdiSvnVersionInfo history = getOdiVersionInfo(svnLog, branchOrTagPath, repository, true);
			        // The first entry with copy data (for a tag, the first entry at all) decides
			        // each pass, and the break below ends the entry loop.
			        if ((history != null && history.getCopyPath() != null) || isTag) {
			        	count++;
			        	// A substring test against the trunk prefix decides whether this copy came
			        	// out of trunk.
			        	isFromTrunk = history.getCopyPath().contains(trunkPath);
			        	if (isFromTrunk) {
			        		for (SVNLogEntryPath entryPath : svnLog.getChangedPaths().values()) {
			        			if (entryPath.getCopyPath() != null) {
			        				// The copy revision is taken from the changed paths of this
			        				// log entry; when several carry copy data, the last one seen
			        				// wins.
			        				branchCreatedFromTrunkPath = entryPath.getCopyRevision(); //Copy path is not reset to get the actual path for the object
			        			}
			        		}
			        		if (svnFilePath!=null){ //resolve the revision of the given file at or before the copy revision
			        			// With a file path, the trunk revision is narrowed to the file's
			        			// last change at or before the copy, as in
			        			// getLastRevisionBeforeCopy.
			        			branchCreatedFromTrunkPath = getLastRevisionBeforeCopy(
			        					repository, svnFilePath, branchCreatedFromTrunkPath, false);
			        			logger.debug("OdiSvnKitAdapter.getCreateVersionWrtTrunk(): Copied from trunk [" + versionFrom + "] : New: " + branchCreatedFromTrunkPath);
	
			        		}
			        		break;
			        	}
			        	// Not from trunk: the next pass looks at the copy source.
			        	branchOrTagPath = history.getCopyPath();
			        	if (branchOrTagPath.endsWith(".xml")) {
			        		// A file-level copy source is cut back to its branch prefix by
			        		// removing its ODI object path.
			        		branchOrTagPath = branchOrTagPath.substring(0, branchOrTagPath.indexOf(OdiSvnUtils.getOdiObjectPath(branchOrTagPath, true)));		        		
			        	}
			            // The next pass treats the source as a tag when it lies under the
			            // project's tags folder.
			            isTag = branchOrTagPath.contains(tagPrefixDir);
			            break;
					 }
				}
				// No entry with copy data was found, so the loop ends and the result stays 0.
				if (count == 0) {
					break; // no log entry carries copy information
				}

		    }
			// 0 unless a copy from trunk was found; for example, a tag copied from branch b1, and
			// b1 copied from trunk at revision 12, gives 12.
			return branchCreatedFromTrunkPath;
    } catch (SVNException e) {
        logger.error(e, "SVNException", Messages.SVN_OPERATION_FAILED, VcsRes.getString("TagVersionInfo"));
        throw new OdiSvnAdapterException(e,Messages.SVN_OPERATION_FAILED, VcsRes.getString("TagVersionInfo"));
    }finally {
        repository.closeSession();
    }
  }
}
