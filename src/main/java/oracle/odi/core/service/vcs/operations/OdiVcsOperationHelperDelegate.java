/*
 * Routes version-control operations to a Git or a Subversion implementation. Nearly every method
 * reads the VCS name from the master repository on each call and picks a branch; a few pick the
 * branch from the runtime type of the repository info or version info instead. The repository info
 * given to the constructor is cast to the Git or Subversion subtype inside each branch, so it must
 * match the configured VCS or a ClassCastException follows. Git write operations record HEAD
 * first, reset to it if the adapter fails, and push unless the branch is shared. When no branch
 * matches, methods return null, false, an empty list or do nothing.
 */
package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitCommitInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiJGitAdapter;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConfiguration;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConnection;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitRepositoryConnectionException;
import oracle.odi.core.service.vcs.git.operations.OdiGitVersionHistory;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.helper.OdiVcsSync;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConfiguration;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnVersionHistory;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnSyncUtil;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.internal.util.OdiLogger;

/**
 * Holds no state beyond the two fields set in the constructor, so its behaviour follows the master
 * repository settings at the moment of each call.
 */
public class OdiVcsOperationHelperDelegate {

    /**
     * One logger shared by every instance; it records the failure before an exception is thrown in
     * tag validation, partial tagging, branch locking and unlocking, and configuration checks.
     */
    protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
    /**
     * Read on every call for the VCS name, root path, branch name and shared-branch flag. Because
     * nothing is cached, a change to those settings takes effect without building a new delegate.
     * getVcsName() must not return null, since each dispatch calls equals on its result.
     */
    OdiInstance odiInstance;
    /**
     * Cast to OdiGitRepositoryInfo or OdiSvnRepositoryInfo as each branch requires. Several
     * methods test it with instanceof rather than checking the VCS name.
     */
    OdiVcsRepositoryInfo vcsRepoInfo;

    /**
     * Stores both arguments as given, with no validation; a null here only fails later, when a
     * method dereferences it.
     */
    public OdiVcsOperationHelperDelegate(OdiInstance instance, OdiVcsRepositoryInfo vcsRepoInfo) {
        odiInstance = instance;
        this.vcsRepoInfo = vcsRepoInfo;
    }
    /**
     * For Git the export root is the working folder itself. Any other VCS yields null, so callers
     * must be ready for null.
     */
    public String getExportRootFolder(String workingFolderPath){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return workingFolderPath;
        }
        return null;
    }

    /**
     * Builds a local disk path. For working folder "/w", root path "r", repository-relative object
     * path "P" and file "f.xml", the result is "/w", the separator, "r", the separator, "P", the
     * separator and "f.xml". Only Git is handled; other VCS names return null.
     */
    public String getExportPath(DwgObject dwgObject,  String workingFolderPath, String exportFileName) throws Exception{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String vcsRootPath = odiInstance.getMasterRepository().getVcsRootPath();
            // Only a null root path counts as absent here; any other value, with a platform
            // separator after it, becomes part of the path.
            String pathPrefix = vcsRootPath == null ? "" : vcsRootPath+File.separator;
            return workingFolderPath +File.separator + pathPrefix +
                    OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, false, false)
                    + File.separator + exportFileName;
        }
        return null;
    }

    /**
     * Only Git repositories are checked. For any other VCS this returns at once and performs no
     * validation.
     */
    public void validateRepository() throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
            OdiGitUtils.validateRepository(gitRepoInfo, odiInstance);
        }
    }

    /**
     * The varargs carry different things per VCS. Git reads args[0] as the commit message.
     * Subversion reads args[1] as an operation key and ignores the file paths, so Subversion
     * callers must pass at least two arguments. A missing argument throws
     * ArrayIndexOutOfBoundsException, and a non-String argument throws ClassCastException. Adapter
     * failures are wrapped, with no HEAD reset, unlike the three-argument commit. Any other VCS
     * returns null.
     */
    public OdiVcsCommitInfo commit(String[] filePaths, Object... args) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                String commitMessage = (String)args[0];
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();

                return gitAdapter.commit((OdiGitRepositoryInfo)vcsRepoInfo,
                        filePaths, commitMessage );
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        } else if (vcsName.equals(OdiVcsType.Subversion.toString())) {
            try {
                String operationKey = (String)args[1];
                IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                return svnAdapter.commit(operationKey);
            }  catch (OdiSvnAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
        return null;
    }


    /**
     * Resets the Git working copy to the given revision, converted with toString. The rollback
     * paths in deleteFromVcs, commit and move call this with the HEAD they recorded, which is
     * still null if reading HEAD itself failed. A null revision reaches the adapter as null. For
     * non-Git names this does nothing.
     */
    public void reset(Object revision) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                gitAdapter.reset((OdiGitRepositoryInfo)vcsRepoInfo, revision == null ? null : revision.toString());
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Git exports straight into its working folder, so this returns true. Subversion and any other
     * VCS return false.
     */
    public boolean isExportFolderAndVcsRepositoryFolderSame(){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return true;
        }else if (vcsName.equals((OdiVcsType.Subversion.getVcsName()))){
            return false;
        }
        return false;
    }

    /**
     * For Git this compares the absolute repository directory path with the argument by exact
     * string equality. A relative path or a trailing separator in exportFolder therefore gives
     * false. For non-Git names it is always false.
     */
    public boolean isExportFolderAndVcsRepositoryFolderSame(String exportFolder){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return this.getWorkingFolderConfigured().equals(exportFolder);
        }else if (vcsName.equals((OdiVcsType.Subversion.getVcsName()))){
            return false;
        }
        return false;
    }

    /**
     * Joins the repository directory, turned into text by string concatenation, with the Git
     * separator and the object path built with flags true and false. Unlike getVcsRepositoryPath,
     * the VCS root path is not included. Non-Git names return null.
     */
    public String getCompleteVcsRepositoryFilePath(DwgObject object) throws Exception {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return ((OdiGitRepositoryInfo)vcsRepoInfo).getRepoDirectory() + OdiGitConstants.GIT_SEPERATOR
                    + OdiVcsUtils.getCompleteRepositoryFilePath(object, true , false);
        }
        return null;
    }

    /**
     * For Git this is the absolute path of the repository directory. For Subversion it comes from
     * the Subversion configuration, and a configuration error becomes null rather than an
     * exception. Many methods here append to this result with +, so a null turns into the text
     * "null" inside the built path.
     */
    public String getWorkingFolderConfigured(){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return ((OdiGitRepositoryInfo)vcsRepoInfo).getRepoDirectory().getAbsolutePath();
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            try {
                return OdiSvnUtils.getWorkingFolderpath();
            } catch (OdiVcsConfigException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Delegates with isDir false, which makes Subversion check for a file; Git does not look at
     * the flag.
     */
    public boolean isExists(String filePath) throws OdiVcsOperationException {
        return isExists(filePath, false);
    }

    /**
     * Builds a path relative to the repository, not to the local disk. For Git, root path "r",
     * object path "P" and file "f.xml" give "r", the Git separator, "P", the Git separator and
     * "f.xml"; a null or empty root drops the first two parts, and a null file name drops the last
     * two. For Subversion the prefix from the configuration is joined to the object path, built
     * with flags true and true, with no separator inserted between them, followed by "/" and the
     * file name.
     */
    public String getVcsRepositoryPath(DwgObject dwgObject, String exportFileName) throws Exception{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String vcsRootPath = odiInstance.getMasterRepository().getVcsRootPath();
            String pathPrefix = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath+
                    OdiGitConstants.GIT_SEPERATOR;
            if (exportFileName == null) {
                return pathPrefix + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, false);
            }
            return pathPrefix + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, false)
                    + OdiGitConstants.GIT_SEPERATOR
                    + exportFileName;
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
            String pathPrefix = OdiSvnUtils.getPathPrefix(odiVcsRepoConfig);
            if (exportFileName == null) {
                return pathPrefix + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, true);
            }
            return pathPrefix + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, true)
                    + "/"
                    + exportFileName;
        }

        return null;
    }

    /**
     * Git only stages the first array in the list, without committing. An empty list throws
     * IndexOutOfBoundsException before the adapter is called.
     */
    public void addWithOutCommit(List<String[]> filePathsList, Object... args) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                gitAdapter.addWithOutCommit((OdiGitRepositoryInfo)vcsRepoInfo,
                        filePathsList.get(0));
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Returns the VCS-specific configuration subclass. For an unknown VCS name it returns the
     * generic base configuration rather than null.
     */
    public OdiVcsRepositoryConfiguration getVcsRepositoryConfiguration(){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            return new  OdiGitRepositoryConfiguration(odiInstance, (OdiGitRepositoryInfo)vcsRepoInfo);
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            return new OdiSvnRepositoryConfiguration(odiInstance);
        }
        return new OdiVcsRepositoryConfiguration(odiInstance);
    }

    /**
     * checkOutFolderPath matters only for Subversion; Git switches branches in its existing
     * repository directory.
     */
    public void checkout(String branchName,String checkOutFolderPath) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                // Switching happens only when the requested branch is not the current one, so
                // calling this again for the same branch does not touch the working tree.
                if (!gitAdapter.getCurrentCheckoutBranch(gitRepoInfo).equals(branchName)) {
                    gitAdapter.checkoutBranch(gitRepoInfo, branchName);
                }
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            try {
                IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                OdiSvnRepositoryInfo svnRepoInfo = (OdiSvnRepositoryInfo)vcsRepoInfo;
                OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
                // Subversion takes the branch from the configured path prefix, not from
                // branchName.
                String branchPath = OdiSvnUtils.getPathPrefix(odiVcsRepoConfig);
                if (checkOutFolderPath != null) {
                    // Clears the target folder before a fresh checkout, so that files left from an
                    // earlier checkout do not remain. The second argument to deleteDirectory is
                    // passed as given. A null folder skips the delete and goes straight to the
                    // checkout.
                    OdiVcsUtils.deleteDirectory(checkOutFolderPath, false);
                }
                svnAdapter.checkout(svnRepoInfo, branchPath, checkOutFolderPath, -1L, true);
            }  catch (OdiSvnAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Returns the disk path where the object XML for the VCS path can be found, fetching it when
     * needed. Git looks under the working folder plus the converted root path and fetches from
     * HEAD only if that file is missing. Subversion always fetches into the "checkout" subfolder
     * of the working folder and ignores the root path. Other VCS names return null.
     */
    public String checkoutFile(String path) throws OdiVcsException {
        String workingFolderPath = this.getWorkingFolderConfigured();
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        String vcsRootPath = odiInstance.getMasterRepository().getVcsRootPath();
        // Turns the stored root path into a disk segment wrapped in platform separators. For
        // example, root "a/b" on Windows becomes "\a\b\". A null or empty root becomes "". This
        // runs before the VCS check and is used only by the Git branch.
        vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : File.separator
                + vcsRootPath.replace(OdiGitConstants.GIT_SEPERATOR,
                File.separator) + File.separator;
        String objectXmlDiskFile = null;
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            objectXmlDiskFile = workingFolderPath +vcsRootPath
                    + this.getOdiObjectPathFromVcsPath(path, true);
            File file = new File(objectXmlDiskFile);
            // The fetch goes to the working folder plus the raw VCS path, while the existence
            // check and the return value use the path translated from the VCS path with the
            // repository name.
            if (!file.exists()) {
                IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
                adapter.getFile((OdiGitRepositoryInfo)vcsRepoInfo, path, workingFolderPath +
                        File.separator + path, "HEAD");
            }
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            workingFolderPath = workingFolderPath + File.separator
                    + "checkout";
            objectXmlDiskFile = workingFolderPath + this.getOdiObjectPathFromVcsPath(path, false);
            IOdiSvnAdapter adapter = OdiSvnUtils.getSvnAdapter();
            // The file is fetched on every call, with -1L passed as the revision argument, whether
            // or not a local copy exists.
            adapter.getFile((OdiSvnRepositoryInfo)vcsRepoInfo, path, workingFolderPath,
                    -1L);
        }
        return objectXmlDiskFile;
    }


    /**
     * Translation from VCS path to object path is delegated to the Git or Subversion utilities.
     * The flag decides whether the repository name is kept. Other VCS names give null.
     */
    public String getOdiObjectPathFromVcsPath(String vcsPath, boolean includeOdiRepoName) {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            return OdiGitUtils.getOdiObjectPath(vcsPath, includeOdiRepoName);
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            return OdiSvnUtils.getOdiObjectPath(vcsPath, includeOdiRepoName);
        }
        return null;
    }

    /**
     * Returns every versioned file keyed by path. Git lists the given branch. Subversion lists the
     * branch given by the configured path prefix instead of branchName. Adapter errors are
     * wrapped, and other VCS names give null.
     */
    public Map<String, OdiVersionInfo> getVersionedFileList(String branchName) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())){
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                // The cast through Object reinterprets the adapter's Map of Git version infos as a
                // Map of OdiVersionInfo. This is an unchecked view of the same map and makes no
                // copy.
                return (Map<String, OdiVersionInfo>)(Object)gitAdapter.getVersionedFileList((OdiGitRepositoryInfo)vcsRepoInfo,
                        branchName);
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            try {
                IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
                String branchPath = OdiSvnUtils.getPathPrefix(odiVcsRepoConfig);

                return (Map<String, OdiVersionInfo>)(Object)
                        svnAdapter.getVersionedFileList((OdiSvnRepositoryInfo)vcsRepoInfo, branchPath);
            }  catch (OdiSvnAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
        return null;
    }

    /**
     * Dispatches on the runtime type of the argument, not on the configured VCS. A null or any
     * other type returns null, because instanceof is false for both.
     */
    public String getVersionIdentifierAsString(OdiVersionInfo versionInfo) {
        if (versionInfo instanceof OdiGitVersionInfo) {
            OdiGitVersionInfo gitVersionInfo = (OdiGitVersionInfo)versionInfo;
            return gitVersionInfo.getRevision();
        } else if (versionInfo instanceof OdiSvnVersionInfo) {
            OdiSvnVersionInfo svnVersionInfo = (OdiSvnVersionInfo)versionInfo;
            return svnVersionInfo.getRevisionAsString();
        }
        return null;
    }

    /**
     * Only Git is handled. The argument must then be an OdiGitCommitInfo, or the cast throws
     * ClassCastException.
     */
    public String getVersionIdentifierAsString(OdiVcsCommitInfo vcsCommitInfo ) {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            OdiGitCommitInfo gitCommitInfo = (OdiGitCommitInfo)vcsCommitInfo;

            return gitCommitInfo.getRevision();
        }
        return null;
    }

    /**
     * Looks up history by the object's original path, not by its current path.
     */
    public OdiVersionInfo getLatestVersionInfo(OdiVcsVersionInfo dwgObjectVInfo) throws OdiVcsException {
        return getLatestVersionInfo(dwgObjectVInfo.getObjOriginalPath());
    }

    /**
     * Builds a new version-history object on every call; nothing is cached between lookups. Other
     * VCS names return null.
     */
    public OdiVersionInfo getLatestVersionInfo(String vcsPath) throws OdiVcsException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            OdiGitVersionHistory versionHistory = new OdiGitVersionHistory(odiInstance,
                    (OdiGitRepositoryInfo)vcsRepoInfo);
            return versionHistory.getLatestVersionInfo(vcsPath);
        }else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(odiInstance,
                    (OdiSvnRepositoryInfo)vcsRepoInfo);
            return versionHistory.getLatestVersionInfo(vcsPath);
        }
        return null;
    }

    /**
     * Deletes one path in Git as a commit. The isContainer flag deletes the parent folder instead
     * of the file. Non-Git names do nothing.
     */
    public void deleteFromVcs(String filePath, String cMessage, boolean isContainer
    ) throws OdiVcsOperationException {

        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String headRevision = null;
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                // HEAD is read before any change, so a failure later in this block can reset the
                // repository to the state before the call.
                headRevision = gitAdapter.getHEADRevision(gitRepoInfo);
                if (isContainer) {
                    // Drops the last segment. For example, "A/B/c.xml" becomes "A/B", which
                    // deletes the whole folder. A path with no Git separator makes substring(0,
                    // -1) throw StringIndexOutOfBoundsException, which is not caught here, so no
                    // reset runs.
                    filePath = filePath.substring( 0, filePath.lastIndexOf(OdiGitConstants.GIT_SEPERATOR) );
                }
                gitAdapter.delete(gitRepoInfo, new String [] {filePath}, cMessage);
                // On a shared branch the commit stays local. Otherwise it is pushed at once, and a
                // push failure also triggers the reset below.
                if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
                    gitAdapter.pushToRemoteRepository(gitRepoInfo,false,false);
                }
            }  catch (OdiGitAdapterException e) {
                // Reset comes before the wrap so that the local repository is back at the recorded
                // HEAD. If the reset itself fails, its exception replaces the original one.
                this.reset(headRevision);
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Adds and commits the single path objCurrPath in Git and returns the commit info. HEAD is
     * recorded first; an adapter failure in the add, commit or push resets to that HEAD, and the
     * failure is then wrapped. Other VCS names return null.
     */
    public OdiVcsCommitInfo commit(String objCurrPath, String exportFileName,
                                   String commitMessage) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String headRevision = null;
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                 headRevision = gitAdapter.getHEADRevision(gitRepoInfo);
                OdiVcsCommitInfo commitInfo = gitAdapter.addAndCommit(gitRepoInfo, new String[]{objCurrPath},
                        commitMessage);
                // Pushes only when the branch is not shared, the same rule used by deleteFromVcs
                // and move.
                if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
                    gitAdapter.pushToRemoteRepository(gitRepoInfo,false,false);
                }
                return commitInfo;
            }  catch (OdiGitAdapterException e) {
                this.reset(headRevision);
                throw new OdiVcsOperationException(e);
            }
        }
        return null;
    }

    /**
     * Moves objOrigPath to objCurrPath as one Git commit, pushes when not on a shared branch, and
     * resets to the recorded HEAD on adapter failure before wrapping it. Other VCS names return
     * null.
     */
    public OdiVcsCommitInfo move(String objOrigPath, String objCurrPath,
                                 String commitMessage, boolean isContainerObj
    ) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String headRevision = null;
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                headRevision = gitAdapter.getHEADRevision(gitRepoInfo);
                OdiVcsCommitInfo commitInfo = gitAdapter.move(gitRepoInfo, objOrigPath, objCurrPath, commitMessage);
                if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
                    gitAdapter.pushToRemoteRepository(gitRepoInfo,false,false);
                }
                return commitInfo;
            }  catch (OdiGitAdapterException e) {
                this.reset(headRevision);
                throw new OdiVcsOperationException(e);
            }
        }
        return null;
    }

    /**
     * Only Git version infos carry a type; anything else, including null, gives null.
     */
    public String getTypeAsString(OdiVersionInfo vInfo) {
        if (vInfo instanceof OdiGitVersionInfo) {
            return ((OdiGitVersionInfo)vInfo).getType();
        }
        return null;
    }

    /**
     * Writes the file as it was at the given Git revision under destinationPath. The object path,
     * without the repository name, is appended to destinationPath directly, with no separator
     * added. Version infos of any other type are ignored.
     */
    public void restore( OdiVersionInfo versionInfo, String destinationPath) throws OdiVcsException{
        if (versionInfo instanceof OdiGitVersionInfo) {
            IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
            destinationPath =  destinationPath + this.getOdiObjectPathFromVcsPath(versionInfo.getPath(), false);
            adapter.getFile((OdiGitRepositoryInfo)vcsRepoInfo, versionInfo.getPath(),
                    destinationPath, ((OdiGitVersionInfo)versionInfo).getRevision());
        }
    }

    /**
     * Dispatches on the type of the repository info.
     */
    public OdiVersionInfo getVersionInfo(String vcsPath, String version) throws OdiVcsException{
        if (vcsRepoInfo instanceof OdiGitRepositoryInfo) {
            IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
            Collection<OdiGitVersionInfo> gitVersions =
                    adapter.getVersionHistory((OdiGitRepositoryInfo)vcsRepoInfo, vcsPath, 1,
                            version, version, odiInstance.getMasterRepository().getVcsBranchName(), false);
            // Git asks for a history of at most one entry, with version used as both bounds, and
            // takes the first entry. An empty history throws NoSuchElementException.
            return gitVersions.iterator().next();
        } else if (vcsRepoInfo instanceof OdiSvnRepositoryInfo) {
            IOdiSvnAdapter adapter = OdiSvnUtils.getSvnAdapter();
            // Subversion needs a numeric version. Long.parseLong throws NumberFormatException for
            // text such as a Git hash, and an empty result throws NoSuchElementException at
            // next().
            Collection<OdiSvnVersionInfo> svnVersion =  adapter.getVersionHistory((OdiSvnRepositoryInfo)vcsRepoInfo,
                    vcsPath, 1L,
                    Long.parseLong(version), -1L);
            return svnVersion.iterator().next();
        }
        return null;
    }

    /**
     * For a working folder "/w", Git gives "/w/restoreTmpDir/checkout" and Subversion gives
     * "/w/checkout", with platform separators. Other repository types give null.
     */
    public String getRestoreCheckoutPath(){
        if (vcsRepoInfo instanceof OdiGitRepositoryInfo) {
            return this.getRestoreLocalPath() + File.separator + "checkout";
        } else if (vcsRepoInfo instanceof OdiSvnRepositoryInfo) {
            String diskWorkingFolderPath = this.getWorkingFolderConfigured();
            return diskWorkingFolderPath + File.separator + "checkout";
        }
        return null;
    }

    /**
     * isDir affects only Subversion, where it selects a directory check instead of a file check.
     * Adapter exceptions are wrapped, and other VCS names return false.
     */
    public boolean isExists(String path, boolean isDir) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        try{
            if (vcsName.equals(OdiVcsType.Git.toString())) {
                    IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                    return gitAdapter.isExists((OdiGitRepositoryInfo)vcsRepoInfo, path);
            } else if (vcsName.equals(OdiVcsType.Subversion.toString())) {
                    IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
                    if (isDir) {
                        return svnAdapter.isExistsAsDir((OdiSvnRepositoryInfo)vcsRepoInfo, path);
                    }
                    return svnAdapter.isExists((OdiSvnRepositoryInfo)vcsRepoInfo, path);
            }
        }catch (OdiVcsException e){
            throw new OdiVcsOperationException(e);
        }
        return false;
    }

    /**
     * Git only: restores the content of a deleted file into the restore checkout path plus the
     * object path with the repository name, and returns that disk path. The adapter must be an
     * OdiJGitAdapter, or the cast fails.
     */
    public String getDeletedFile(OdiVersionInfo versionInfo) throws OdiVcsException {
        this.getWorkingFolderConfigured();
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            OdiJGitAdapter adapter = (OdiJGitAdapter)OdiGitUtils.getGitAdapter();
            String objectXmlDiskFile = this.getRestoreCheckoutPath()+ this.getOdiObjectPathFromVcsPath(versionInfo.getPath(), true);
            // the last entry of the two-version history is the revision before the deletion
            List<OdiGitVersionInfo> gitVersions = new ArrayList(adapter.
                    getVersionHistory((OdiGitRepositoryInfo)vcsRepoInfo,
                            versionInfo.getPath(), 2, null , ((OdiGitVersionInfo)versionInfo).getRevision(),
                            odiInstance.getMasterRepository().getVcsBranchName(), true));
            // Takes the last of at most two entries. With a single entry that entry is used, and
            // an empty list makes get(-1) throw IndexOutOfBoundsException.
            OdiGitVersionInfo odiGitVersionInfo = gitVersions.get(gitVersions.size() - 1);
            adapter.getFile((OdiGitRepositoryInfo)vcsRepoInfo, versionInfo.getPath(),
                    objectXmlDiskFile, odiGitVersionInfo.getRevision());
            return objectXmlDiskFile;
        }
        return null;
    }

    /**
     * Git only: the revision of the newest history entry for the path; other VCS names return
     * null.
     */
    public String getLatestVersionIdentifier(String path) throws OdiVcsException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            OdiGitVersionHistory versionHistory = new OdiGitVersionHistory(odiInstance,
                    (OdiGitRepositoryInfo)vcsRepoInfo);
            OdiGitVersionInfo gitVersionInfo = versionHistory.getLatestVersionInfo(path);
            return gitVersionInfo.getRevision();
        }
        return null;
    }

    /**
     * Git only: the current HEAD revision of the local repository; other VCS names return null.
     */
    public String getLatestRepositoryVersionId() throws OdiVcsException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
            IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            return gitAdapter.getHEADRevision((OdiGitRepositoryInfo)vcsRepoInfo);
        }
        return null;
    }

    /**
     * Git only, chosen by the repository info type. versionInfo must be a Git version info. When
     * isSyncDone is true the path is checked out at the revision inside the working folder and
     * then copied to destinationPath plus targetPath. Otherwise the file at that revision is
     * written straight to the destination, with targetPath appended unless the object is a
     * container.
     */
    public void copyAndCheckoutWithoutCommit(String path, String targetPath, OdiVersionInfo versionInfo,
                                             String destinationPath, String commitMessage, String operationKey,
                                             boolean isSyncDone, boolean isContainerObject
    ) throws OdiVcsException{
        String diskWorkingFolderPath = this.getWorkingFolderConfigured();

        if (vcsRepoInfo instanceof OdiGitRepositoryInfo) {
            IOdiGitAdapter gitAdpater = OdiGitUtils.getGitAdapter();
            OdiGitVersionInfo gitVersionInfo = ((OdiGitVersionInfo)versionInfo);
            // Source of the later copy: targetPath inside the working folder, which the checkout
            // just below has refreshed to the requested revision.
            File src = new File(diskWorkingFolderPath + File.separator + targetPath);
            if (isSyncDone) {
                destinationPath = destinationPath + File.separator + targetPath;
                File desc = new File(destinationPath);
                gitAdpater.checkout((OdiGitRepositoryInfo)vcsRepoInfo, path,
                        targetPath, gitVersionInfo.getRevision());
                // The copy runs after the checkout, so it picks up the revision's content rather
                // than what was on disk before.
                copyFiles(src, desc);
            } else {
                if (!isContainerObject) {
                    destinationPath = destinationPath + File.separator + targetPath;
                }
                gitAdpater.getFile((OdiGitRepositoryInfo)vcsRepoInfo, path,
                        destinationPath, ((OdiGitVersionInfo)versionInfo).getRevision());
            }
        }
    }

    /**
     * Copies a file or a whole directory tree recursively, replacing existing files. A directory
     * creates its target first, then recurses into each child. A file creates any missing parent
     * directories, then copies. A source that does not exist is not a directory, so Files.copy
     * fails with an IOException that is wrapped.
     */
    private void copyFiles(File src, File desc) throws OdiVcsOperationException {
        if (src.isDirectory()) {
            if (!desc.exists()) {
                // mkdir creates a single level. The recursion creates each parent before its
                // children, and the file branch uses mkdirs as a fallback.
                desc.mkdir();
                System.out.println("Directory created :: " + desc);
            }

            // list() returns null for a directory that cannot be read, and the loop would then
            // throw NullPointerException.
            String[] files = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(desc, file);

                copyFiles(srcFile, destFile);
            }
        } else {
            File parentFolder = desc.getParentFile();
            // mkdirs creates every missing level, so a file can be copied into a target tree that
            // does not exist yet.
            if(!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
            try {
                Files.copy(src.toPath(), desc.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Git only: the "restoreTmpDir" subfolder of the working folder, which getRestoreCheckoutPath
     * extends with "checkout". Other repository types give null.
     */
    public String getRestoreLocalPath(){
        String diskWorkingFolderPath = this.getWorkingFolderConfigured();
        if (vcsRepoInfo instanceof OdiGitRepositoryInfo) {
            return diskWorkingFolderPath + File.separator + "restoreTmpDir";
        }
        return null;
    }

    /**
     * Git only: checks the tag name syntax first, then whether the tag already exists in the local
     * repository directory. Each failure is logged and thrown with the tag name. Adapter errors
     * are wrapped. Other VCS names perform no checks.
     */
    public void validateTag(String tagName) throws OdiVcsOperationException {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())){
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                if (!gitAdapter.isValidTagName(tagName)) {
                    logger.error(Messages.INVALID_TAG_NAME, tagName);
                    throw new OdiVcsOperationException(Messages.INVALID_TAG_NAME, tagName);
                }
                OdiGitRepositoryInfo gitRepoInfo = ((OdiGitRepositoryInfo)vcsRepoInfo);
                if (gitAdapter.isTagExists(gitRepoInfo.getRepoDirectory(), tagName)) {
                    logger.error(Messages.TAG_ALREADY_EXISTS, tagName);
                    throw new OdiVcsOperationException(Messages.TAG_ALREADY_EXISTS, tagName);
                }
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Creates the tag locally, then pushes it. Non-Git names do nothing.
     */
    public void createTag(String tagName, String tagMessage) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = ((OdiGitRepositoryInfo)vcsRepoInfo);
                gitAdapter.createTag(gitRepoInfo.getRepoDirectory(), tagName, tagMessage);
                try {
                    // A non-shared branch gets one push with the last flag true. A shared branch
                    // gets a push with false followed by one with true.
                    if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, true);
                    } else {
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, false);
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, true);
                    }
                } catch (OdiGitAdapterException ge) {
                    // If a push fails, the local tag is deleted before rethrowing, so the same
                    // name passes validateTag on a retry. If deleteTag itself fails, that
                    // exception is wrapped instead of the push failure.
                    gitAdapter.deleteTag(gitRepoInfo.getRepoDirectory(), tagName);
                    throw ge;
                }
            }  catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Like createTag, but the tag is tied to a tag-info file listing filePaths. The file is
     * written first, because the tag is created with its path. Push failures delete the local tag.
     * Missing-file and XML configuration errors are logged and wrapped with the localized
     * operation name.
     */
    public void createPartialTag(Set<String> filePaths, String tagName, String tagMessage) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
                OdiGitRepositoryInfo gitRepoInfo = ((OdiGitRepositoryInfo)vcsRepoInfo);

                OdiGitUtils.addGitTagInfoFile(gitRepoInfo, tagName, filePaths);

                gitAdapter.createPartialTag(gitRepoInfo, tagName,OdiGitUtils.getGitTagInfoFilePath(gitRepoInfo,tagName,true,false), tagMessage);
                try {
                    if (!odiInstance.getMasterRepository().isVcsSharedBranch()) {
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, true);
                    } else {
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, false);
                        gitAdapter.pushToRemoteRepository(gitRepoInfo, false, true);
                    }
                } catch (OdiGitAdapterException ge) {
                    gitAdapter.deleteTag(gitRepoInfo.getRepoDirectory(), tagName);
                    throw ge;
                }
            } catch (FileNotFoundException | OdiVcsXMLConfigException ve) {
                logger.error(oracle.odi.core.service.vcs.resources.Messages.
                        VCS_OPERATION_FAILED, VcsRes.getString(("CreatePartialTag")));
                throw new OdiVcsOperationException(ve,
                        oracle.odi.core.service.vcs.resources.Messages.VCS_OPERATION_FAILED,
                        VcsRes.getString(("CreatePartialTag")));
            }
            catch (OdiGitAdapterException e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Git only: an empty string when no root path is set, otherwise the Git separator followed by
     * the root path. The separator leads here, while the other path builders put it after the
     * root. Other VCS names give null.
     */
    public String getVcsTagPrefix(){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())){
            String vcsRootPath = odiInstance.getMasterRepository().getVcsRootPath();
            String tagPrefix = "";
            if (!OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
                tagPrefix = OdiGitConstants.GIT_SEPERATOR + vcsRootPath;
            }
            return tagPrefix;
        }
        return null;
    }

    /**
     * For Git, a partial-tag message is first rewritten with the tag name, then prefixed with the
     * branch name and a colon. For example, branch "dev" and message "m" give "dev:m". Other VCS
     * names return the message unchanged.
     */
    public String getVcsTagCommitMessage(String commitMessage, String tagName, boolean isPartialTag) {
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            if (isPartialTag) {
                commitMessage = OdiGitUtils.getGitTagMessage(commitMessage, tagName);
            }
            return odiInstance.getMasterRepository().getVcsBranchName()+":"+commitMessage;
        }
        return commitMessage;
    }

    /**
     * Git only: the repository name derived from the object; other VCS names give null.
     */
    public String getOdiRepositoryNameForVcs(DwgObject object){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return OdiVcsUtils.getRepositoryName(object);
        }
        return null;
    }

    /**
     * Git only: the optional root path and a Git separator, then "Work Repository" and a trailing
     * Git separator. With no root path the result starts at "Work Repository". Other VCS names
     * give null.
     */
    public String getWorkRepositoryPath(){
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String vcsRootPath = odiInstance.getMasterRepository().getVcsRootPath();
            vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath+
                    OdiGitConstants.GIT_SEPERATOR;
            return vcsRootPath + "Work Repository" + OdiGitConstants.GIT_SEPERATOR;
        }
        return null;
    }

    /**
     * Copies each selected artifact from the working folder into the tag folder, using the Git
     * separator for Git and "/" for Subversion.
     */
    public void populateWorkingFolderPathFromTag(String workingFolderPath,
                                                 String workingFolderPathForTag,
                                                 Set<String> selectedArtifactsPath) throws Exception{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            for (String selectedArtifactPath : selectedArtifactsPath){
                File selectedFile = new File(workingFolderPath + File.separatorChar + selectedArtifactPath);
                OdiVcsUtils.copyFileToDirectory(
                        selectedFile, selectedArtifactPath, workingFolderPathForTag, OdiGitConstants.GIT_SEPERATOR);
            }
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            for (String selectedArtifactPath : selectedArtifactsPath){

                // Subversion artifact paths are cut to start at "Master Repository" when they
                // contain it, and otherwise at "Work Repository". For example, "x/y/Work
                // Repository/P/f.xml" is read from the working folder as "Work
                // Repository/P/f.xml". A path containing neither makes substring(-1) throw
                // StringIndexOutOfBoundsException.
                String indexString =  selectedArtifactPath.contains("Master Repository") ? "Master Repository" : "Work Repository";
                File selectedFile = new File(workingFolderPath + File.separatorChar +
                        selectedArtifactPath.substring( selectedArtifactPath.indexOf(indexString) ));
                OdiVcsUtils.copyFileToDirectory(
                        selectedFile, selectedArtifactPath, workingFolderPathForTag, "/");
            }
        }
    }

    /**
     * Returns the folder holding the branch content to populate from. That is either a temporary
     * folder with a chosen subset or the checkout itself.
     */
    public String populateWorkingFolderPathFromBranch(String branchName,
                                                    boolean isPartialPopulate,
                                                    Set<String> selectedArtifactsPath
    ) throws Exception{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            // Git checks out the branch in its repository directory; the null folder skips any
            // delete.
            checkout(branchName, null);
            OdiGitRepositoryInfo gitRepoInfo = ((OdiGitRepositoryInfo)vcsRepoInfo);
            File tagInfoFile = OdiGitUtils.isTagInfoFileExistsForBranch(gitRepoInfo.getRepoDirectory());
            boolean tagFileExists = tagInfoFile == null ? false : true;
            String populateRepositoryLocalPath = getPopulateRepositoryLocalPath();
            File tmpDir = new File(populateRepositoryLocalPath);
            // mkdir creates only the last level, so the working folder must already exist.
            if (!tmpDir.exists()) {
                tmpDir.mkdir();
            }
            if (isPartialPopulate) {
                Set<String> tagFilePaths = new HashSet<String>();
                // When the branch carries a tag-info file, the partial selection is limited to the
                // paths it lists; otherwise every selected path is copied.
                if (tagFileExists) {
                    tagFilePaths = OdiGitUtils.getGitTagInfoFileList(new FileInputStream(tagInfoFile), true);
                }
                for (String selectedArtifactPath : selectedArtifactsPath) {
                    File selectedFile =
                            new File(gitRepoInfo.getRepoDirectory().getAbsolutePath() + File.separatorChar +
                                    selectedArtifactPath);
                    if (tagFileExists) {
                        if (tagFilePaths.contains(selectedArtifactPath)) {
                            OdiVcsUtils.copyFileToDirectory(
                                    selectedFile, selectedArtifactPath,
                                    populateRepositoryLocalPath, OdiGitConstants.GIT_SEPERATOR);
                        }
                    } else {
                        OdiVcsUtils.copyFileToDirectory(
                                selectedFile, selectedArtifactPath,
                                populateRepositoryLocalPath, OdiGitConstants.GIT_SEPERATOR);
                    }
                }
                return populateRepositoryLocalPath;
            } else {
                // A full populate from a tag-info branch copies only the files the tag lists into
                // the temporary folder. Without a tag-info file, the working folder is used
                // directly.
                if (tagInfoFile != null) {
                    OdiGitUtils.copyFilesOfTagInfoFileFromWorkingFolderToTmpFolder(tagInfoFile,
                            gitRepoInfo.getRepoDirectory(), tmpDir);
                    return populateRepositoryLocalPath;
                }
            }
            return this.getWorkingFolderConfigured();
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            // Subversion checks out into the "checkout" subfolder. checkout deletes that folder
            // first, so each populate starts from a fresh tree.
            String workingFolderPath = this.getWorkingFolderConfigured() + File.separator + "checkout";
            checkout(branchName, workingFolderPath);
            if (isPartialPopulate) {
                String populateRepositoryLocalPath = getPopulateRepositoryLocalPath();
                File tmpDir = new File(populateRepositoryLocalPath);
                if (!tmpDir.exists()) {
                    tmpDir.mkdir();
                }
                for (String selectedArtifactPath : selectedArtifactsPath) {
                    String indexString =  selectedArtifactPath.contains("Master Repository")  ?
                            "Master Repository" : "Work Repository";
                    // Paths are trimmed at "Master Repository" or "Work Repository" in the same
                    // way as in populateWorkingFolderPathFromTag, with the same failure when
                    // neither is present.
                    File selectedFile =
                            new File(workingFolderPath + File.separatorChar + selectedArtifactPath.substring( selectedArtifactPath.indexOf(indexString)));
                    OdiVcsUtils.copyFileToDirectory(
                            selectedFile, selectedArtifactPath, populateRepositoryLocalPath, "/");
                }
                return populateRepositoryLocalPath;
            } else {
                return workingFolderPath;
            }
        }
        return null;
    }

    /**
     * The "populateTmpDir" subfolder of the working folder, used for both VCS types. It is only
     * created by populateWorkingFolderPathFromBranch.
     */
    public String getPopulateRepositoryLocalPath(){
        String diskWorkingFolderPath = this.getWorkingFolderConfigured();
        return diskWorkingFolderPath + File.separatorChar + "populateTmpDir";
    }
    /**
     * Lists the objects of a branch after checking it out. Non-Git, non-Subversion repository
     * types return null.
     */
    public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository(String branchName) throws Exception {
        if (vcsRepoInfo instanceof OdiGitRepositoryInfo) {
            checkout(branchName, null);
            OdiGitRepositoryInfo gitRepoInfo = ((OdiGitRepositoryInfo)vcsRepoInfo);
            List<OdiObjectInfo> odiObjectInfos = new ArrayList<>();
            File tagInfoFile = OdiGitUtils.isTagInfoFileExistsForBranch(gitRepoInfo.getRepoDirectory());
            // A tag-info file defines the branch content. Each listed path becomes an entry, with
            // the type derived from the file name.
            if (tagInfoFile != null) {
                Set<String> tagFilePaths = OdiGitUtils.getGitTagInfoFileList(
                        new FileInputStream(tagInfoFile), true);
                for (String tagFilePath : tagFilePaths) {
                    OdiObjectInfo objectInfo = new OdiObjectInfo(OdiVcsUtils.getObjectInstanceName(tagFilePath),
                            OdiVcsUtils.getObjectTypeForFile(tagFilePath),
                            tagFilePath);
                    odiObjectInfos.add(objectInfo);
                }
            } else {
                Map<String, OdiGitVersionInfo> allVersionInfos =
                        OdiGitUtils.getGitAdapter().getVersionedFileList(gitRepoInfo, branchName);
                Set<String> allPaths = allVersionInfos.keySet();
                for (String path : allPaths) {
                    OdiGitVersionInfo gitVersionInfo = allVersionInfos.get(path);
                    // Files with these exact names are excluded by name, so they do not appear as
                    // objects.
                    if (!gitVersionInfo.getName().equals("odi_control_file.xml") &&
                            !gitVersionInfo.getName().equals("odi_vcs_key.xml") &&
                            !gitVersionInfo.getName().equals("odi_git_tag_info_")) {
                        OdiObjectInfo odiObjectInfo = new OdiObjectInfo(
                                OdiVcsUtils.getObjectInstanceName(gitVersionInfo.getPath()),
                                gitVersionInfo.getOdiObjectTypeDisplayName(),
                                gitVersionInfo.getPath());
                        odiObjectInfos.add(odiObjectInfo);
                    }
                }
            }
            return odiObjectInfos;
        } else if (vcsRepoInfo instanceof OdiSvnRepositoryInfo) {
            String workingFolderPath = this.getWorkingFolderConfigured() + File.separator
                    + "checkout";
            // Subversion checks out into a wiped "checkout" folder. It then lists through
            // getVersionedFileList, which uses the configured path prefix.
            checkout(branchName, workingFolderPath);
            List<OdiObjectInfo> odiObjectInfos = new ArrayList<>();
            Map<String, OdiSvnVersionInfo> allVersionInfos =
                    (Map<String, OdiSvnVersionInfo>) (Object) this.getVersionedFileList(branchName);
            Set<String> allPaths = allVersionInfos.keySet();
            for (String path : allPaths) {
                OdiSvnVersionInfo svnVersionInfo = allVersionInfos.get(path);
                // Subversion excludes the control file and the key file by exact name.
                if (!svnVersionInfo.getName().equals("odi_control_file.xml") &&
                        !svnVersionInfo.getName().equals("odi_vcs_key.xml")) {
                    String name= OdiVcsUtils.getObjectInstanceName(svnVersionInfo.getPath());
                    String displayName = svnVersionInfo.getOdiObjectTypeDisplayName();
                    String path1 = svnVersionInfo.getPath();
                    OdiObjectInfo odiObjectInfo = new OdiObjectInfo(name, displayName, path1);
                    odiObjectInfos.add(odiObjectInfo);
                }
            }
            return odiObjectInfos;
        }
        return null;
    }

    /**
     * dependentObjects[0] must be a list of objects and dependentObjects[1] a list of version
     * infos matched by index. The second list must be at least as long as the first, or get(i)
     * throws IndexOutOfBoundsException.
     */
    public void syncDependencies(String commitMessage, Object dependentObjects[]) throws OdiVcsException{
        List<DwgObject> mDependencyList = (List<DwgObject>)dependentObjects[0];
        List<OdiVcsVersionInfo> mDependencyVInfoList = (List<OdiVcsVersionInfo>)dependentObjects[1];
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        int i = 0;
        // One sync helper is built and reused for every Git dependency.
        OdiVcsSync odiVcsSync = new OdiVcsSync(odiInstance, vcsRepoInfo);
        for (DwgObject mDependencyObject : mDependencyList) {
            if (vcsName.equals(OdiVcsType.Git.getVcsName())) {
                // Each dependency is synced in order with the same commit message. An exception
                // stops the loop, and dependencies synced before it are not undone here.
                odiVcsSync.sync(mDependencyVInfoList.get(i), mDependencyObject,
                        commitMessage, true, false, VcsRes.getString("createVersion"));
            } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
                OdiSvnSyncUtil.sync((OdiSvnRepositoryInfo)vcsRepoInfo,
                        mDependencyVInfoList.get(i), mDependencyObject, odiInstance, commitMessage);
            }
            i++;
        }
    }

    /**
     * Delegates to the Git or Subversion utility. Any other VCS returns the empty list created
     * first, not null.
     */
    public List<IOdiVersionInfo> getVersionInfoAndCopyToFolder(String name, boolean isTag, String folder,
                                                               boolean pIncludePhysicalTopologyData, boolean isCopy)
            throws OdiVcsException {
        List<IOdiVersionInfo> odiVersionInfos = new ArrayList<>();
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return odiVersionInfos = OdiGitUtils.getVersionInfoAndCopyToFolder(odiInstance, name, isTag, folder,
                    pIncludePhysicalTopologyData, isCopy);
        } else if (vcsName.equals(OdiVcsType.Subversion.toString())) {
            return odiVersionInfos = OdiSvnUtils.getVersionInfoAndCopyToFolder(odiInstance, name, isTag, folder,
                    pIncludePhysicalTopologyData, isCopy);
        }
        return odiVersionInfos;
    }

    /**
     * Git tags use only the Git separator as prefix. Subversion uses the tag parent folder for the
     * repository and project names, followed by "/". Other VCS names give null.
     */
    public String getPathPrefixForTag(String tagName){
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            return OdiGitConstants.GIT_SEPERATOR;
        } else if (vcsName.equals(OdiVcsType.Subversion.toString())) {
            return OdiSvnUtils.getParentDirForTag(masterRepository.getVcsRepositoryName(),
                    masterRepository.getVcsProjectName()) + "/";
        }
        return null;
    }

    /**
     * For Git the result does not depend on the tag name. It is the same as getVcsRepositoryPath
     * with a non-null file name, including "null" text if the file name is null. For Subversion,
     * tag prefix "T" and root "r" give "T/r", then the object path built with flags true and true,
     * then "/" and the file name.
     */
    public String getVcsRepositoryPathForTag(DwgObject dwgObject,
                                             String exportFileName, String tagName) throws Exception{

        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        String vcsRootPath = masterRepository.getVcsRootPath();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String vcsPath = "";
            if (!OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
                vcsPath = vcsRootPath + OdiGitConstants.GIT_SEPERATOR;
            }
                  vcsPath = vcsPath + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, false)
                            + OdiGitConstants.GIT_SEPERATOR + exportFileName;
                return vcsPath;
        }else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            String pathPrefix = OdiSvnUtils.getPathPrefixForTag(
                    masterRepository.getVcsRepositoryName(), masterRepository.getVcsProjectName(), tagName);

            if (!OdiVcsUtils.isNullOrEmpty(vcsRootPath)) {
                pathPrefix = pathPrefix + "/" + vcsRootPath;
            }

            return pathPrefix + OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, true, true)
                    + "/"
                    + exportFileName;
        }

        return null;
    }

    /**
     * Git only: sets the branch status to locked in the control file on local disk. That file is
     * found through the root path. This method does not commit or push the change.
     */
    public void lockVcsRepositoryBranch() throws OdiVcsOperationException{
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        String branchName = odiInstance.getMasterRepository().getVcsBranchName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                OdiGitRepositoryConfiguration gitRepoConfig =
                        new OdiGitRepositoryConfiguration(odiInstance, gitRepoInfo);
                String controlFilePath = gitRepoConfig.getControlKeyFileDiskPath(
                        masterRepository.getVcsRootPath());
                gitRepoConfig.updateBranchStatusInControlFile(controlFilePath, true);
            } catch (Exception e) {
                logger.error(oracle.odi.core.service.vcs.resources.
                        Messages.ERR_LOCKING_VCS_REPOSITORY_BRANCH, branchName);
                throw new OdiVcsOperationException(e,
                        oracle.odi.core.service.vcs.resources.
                                Messages.ERR_LOCKING_VCS_REPOSITORY_BRANCH, branchName);
            }
        }
    }

    /**
     * Git only: the counterpart of lockVcsRepositoryBranch. It writes false into the same control
     * file, and every failure is logged and wrapped with the branch name.
     */
    public void unlockVcsRepositoryBranch() throws OdiVcsOperationException{
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        String branchName = odiInstance.getMasterRepository().getVcsBranchName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                OdiGitRepositoryConfiguration gitRepoConfig =
                        new OdiGitRepositoryConfiguration(odiInstance, gitRepoInfo);
                String controlFilePath = gitRepoConfig.getControlKeyFileDiskPath(
                        masterRepository.getVcsRootPath());
                gitRepoConfig.updateBranchStatusInControlFile(controlFilePath, false);
            } catch (Exception e) {
                logger.error(oracle.odi.core.service.vcs.resources.
                        Messages.ERR_UNLOCKING_VCS_REPOSITORY_BRANCH, branchName);
                throw new OdiVcsOperationException(e,
                        oracle.odi.core.service.vcs.resources.
                                Messages.ERR_UNLOCKING_VCS_REPOSITORY_BRANCH,
                        branchName);
            }
        }
    }

    /**
     * Git only: reads the locked status from the control file. Only OdiVcsException is wrapped, so
     * runtime exceptions propagate unchanged. Other VCS names return false.
     */
    public boolean isVcsRepositoryBranchLocked() throws OdiVcsOperationException{
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            try {
                OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)vcsRepoInfo;
                OdiGitRepositoryConfiguration gitRepoConfig =
                        new OdiGitRepositoryConfiguration(odiInstance, gitRepoInfo);
                String controlFilePath = gitRepoConfig.getControlKeyFileDiskPath(masterRepository.getVcsRootPath());
                return gitRepoConfig.isVcsRepositoryBranchLocked(controlFilePath);

            } catch (OdiVcsException e) {
                throw new OdiVcsOperationException(e);
            }
        }
        return false;
    }

    /**
     * Runs only for Git on a shared branch. It requires the remote to be reachable and the local
     * repository not to need a sync. Otherwise it returns without checking.
     */
    public void validateVcsOfflineParameters(String operationName) throws OdiVcsOperationException{
        String vcsName = odiInstance.getMasterRepository().getVcsName();
        boolean isGitReachable;
        if (vcsName.equals(OdiVcsType.Git.toString()) && odiInstance.getMasterRepository().isVcsSharedBranch()) {
            try {
                OdiGitRepositoryConnection gitRepoConn = new OdiGitRepositoryConnection(odiInstance);
                try {
                    // A connection exception is treated as unreachable, so both paths lead to the
                    // same error.
                    isGitReachable = gitRepoConn.isConnectionSuccessful(vcsRepoInfo);
                } catch (OdiGitRepositoryConnectionException ce) {
                    isGitReachable = false;
                }
                if (!isGitReachable) {
                    throw new OdiVcsOperationException(
                            Messages.REMOTE_GIT_UNREACHABLE,
                            VcsRes.getString(operationName),
                            vcsRepoInfo.getRepositoryUrl());
                } else {
                    // Reached only when the remote answers, so the sync check is never made
                    // against an unreachable remote.
                    if (OdiGitUtils.getGitAdapter().isSyncRequired((OdiGitRepositoryInfo)vcsRepoInfo)) {
                        throw new OdiVcsOperationException(Messages.GIT_SYNC_REQUIRED,
                                VcsRes.getString(operationName));
                    }
                }
            } catch (Exception e) {
                throw new OdiVcsOperationException(e);
            }
        }
    }

    /**
     * Git on a shared branch may not run the named operation while the repository is mid-merge.
     * Because && short-circuits, the merge state is only queried for shared branches. The error is
     * logged at debug level and thrown as an OdiGitOperationException.
     */
    public void checkVcsOperationAllowed(String operationName) throws OdiVcsException{
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            if (masterRepository.isVcsSharedBranch() &&
                    OdiGitUtils.getGitAdapter().isVcsInMergeState((OdiGitRepositoryInfo)vcsRepoInfo)) {
                logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString(operationName));
                throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                        VcsRes.getString(operationName));
            }
        }
    }

    /**
     * Git inserts the root path, as stored, between separators. For working folder "/w" and root
     * "r" that gives "/w/restoreTmpDir/checkout/r/" followed by the object path. Subversion
     * appends the object path straight to "/w/checkout". Other VCS names give null.
     */
    public String getRestoreDeletedDiskPath(OdiVersionInfo versionInfo,
                                            boolean includeRepoName){
        MasterRepository masterRepository = odiInstance.getMasterRepository();
        String vcsName = masterRepository.getVcsName();
        String vcsRootPath = masterRepository.getVcsRootPath();
        if (vcsName.equals(OdiVcsType.Git.toString())) {
            String vcsPath = "";
            if (vcsRootPath != null && !vcsRootPath.isEmpty()) {
                vcsPath = File.separator + vcsRootPath + File.separator;
            }
            return this.getRestoreCheckoutPath() + vcsPath
                    + this.getOdiObjectPathFromVcsPath(versionInfo.getPath(), includeRepoName);
        } else if (vcsName.equals(OdiVcsType.Subversion.getVcsName())) {
            return this.getRestoreCheckoutPath()
                    + this.getOdiObjectPathFromVcsPath(versionInfo.getPath(), includeRepoName);
        }
        return null;
    }

    /**
     * Fails fast when VCS is not enabled, and logs before throwing. On success it returns the
     * configuration it built, so callers can reuse it.
     */
    public OdiVcsRepositoryConfiguration checkIfOdiConfiguredWithVcs() throws OdiVcsOperationException {
        OdiVcsRepositoryConfiguration configuration = new OdiVcsRepositoryConfiguration(odiInstance);
        if (!configuration.isVcsEnabled()) {
            logger.error(oracle.odi.core.service.vcs.resources.
                    Messages.ODI_NOT_CONFIGURED_WITH_VCS);
            throw new OdiVcsOperationException(oracle.odi.core.service.vcs.resources.
                    Messages.ODI_NOT_CONFIGURED_WITH_VCS);
        }
        return configuration;
    }
}
