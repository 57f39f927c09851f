package oracle.odi.core.service.vcs.git.operations;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsRestore;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * 
 * Restores a deleted/historic object version from VCS repository.
 *
 */
public class OdiGitRestore extends OdiVcsRestore {
    public static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    private OdiGitRepositoryInfo gitRepoInfo;
    /**
     * Shared-branch mode: operations skip the pull and instead refuse to run while the local
     * repository is in a merge state.
     */
    private boolean isGitOffline = false;
    
   /**
     * Constructor to create a instance of OdiGitRestore
     * @param odiInstance Odi Instance
     * @param gitRepoInfo VCS repository information
     */   
    public OdiGitRestore(OdiInstance odiInstance, OdiGitRepositoryInfo gitRepoInfo) {
        super(odiInstance, gitRepoInfo);
        this.gitRepoInfo = gitRepoInfo;
        this.isGitOffline = odiInstance.getMasterRepository().isVcsSharedBranch();
    }

   /**
    * Restore deleted object from history using its version information
    * @param versionInfos vcs specific version information which has to be restored
    * @return import report
    * @throws OdiGitOperationException
    */    
    @Override
    public DwgImportReport restoreDeletedObject(Set<OdiVersionInfo> versionInfos)
            throws OdiGitOperationException {
        try {
            IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            if (!isGitOffline) {
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            } else {            
                 // With no pull to refresh the working copy, an unfinished merge would otherwise
                 // be mixed into the restore commit.
                 if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
                     logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString("RestoreDeleted"));
                      throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                                                         VcsRes.getString("RestoreDeleted"));
                 }
            }

            DwgImportReport report = super.restoreDeletedObject(versionInfos);

            return report;
        } catch (OdiVcsException e) {
            throw new OdiGitOperationException(e);
        }
    }

   /**
     * Creates commit message for restoring deleted object
     * @param commitMessage User specified commit message
     * @param versionInfo version information the object is restored from
     * @return Commit message to use in VCS specific repository
     */    
    @Override
    protected String getRestoreDeletedCommitMsg(String commitMessage, OdiVersionInfo versionInfo) {
        // For example, message "fix" and revision "a1b2" give "fix:GIT_DELETED_FROM a1b2". The
        // cast requires a Git version info.
        return commitMessage + ":GIT_DELETED_FROM " + ((OdiGitVersionInfo)versionInfo).getRevision();          
    }
    
   /**
     * Restore a specific version of ODI object from VCS 
     * @param dwgObject OdiEntity object whose artifact is to be restored from VCS
     * @param versionInfo vcs specific version information
     * @param mergeEnabled flag indicating merge support is enabled or not in VCS
     * @return import report
     * @throws OdiVcsException
     */
    @Override
    public DwgImportReport restore(DwgObject dwgObject, OdiVersionInfo versionInfo,
            boolean mergeEnabled) throws OdiVcsException {
        try {
            IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
            if (!isGitOffline) {
                gitAdapter.pullFromRemoteRepository(gitRepoInfo);
            } else {            
                 if (gitAdapter.isVcsInMergeState(gitRepoInfo)) {
                     logger.debug(Messages.GIT_REPO_IN_MERGE_STATE, VcsRes.getString("Restore"));
                      throw new OdiGitOperationException(Messages.GIT_REPO_IN_MERGE_STATE,
                                                         VcsRes.getString("Restore"));
                 }
            }
            return super.restore(dwgObject, versionInfo, mergeEnabled);
        } catch (OdiVcsException e) {
            throw new OdiGitOperationException(e);
        }
    }
    
   /**
     * Perform post processing tasks for restore deleted 
     * @throws OdiVcsException
     */
    @Override
    protected void restoreDeletedPostProcessing() throws OdiVcsException {
        IOdiGitAdapter gitAdapter = OdiGitUtils.getGitAdapter();
        // HEAD is captured before the push so the local commit can be undone if the push fails.
        String headRevision = gitAdapter.getHEADRevision(gitRepoInfo);
        try {
            if (!isGitOffline) {
                gitAdapter.pushToRemoteRepository(gitRepoInfo, false, false);
            }
        } catch (OdiGitAdapterException e) {
            // Resetting to the saved HEAD keeps the local repository in line with the remote after
            // a rejected push; the error is still raised.
            gitAdapter.reset(gitRepoInfo, headRevision);
            throw new OdiGitOperationException(e);
        }
    }
    
    /**
     * Get the version information for location before deletion from child SnpFCO object
     * @param snpChildFCO deleted object
     * @param path object path in vcs repo
     * @return VersionInfo location before deletion
     * @throws OdiVcsException
     */
    @Override
    protected OdiVersionInfo getDeletedVersionInfoFromSnpChildFCO(SnpChildFCO snpChildFCO, String path)
            throws OdiVcsException {

        IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
        // History is fetched with snpChildFCO's version as an upper bound and the last flag set to
        // true. The list is copied so it can be indexed.
        List<OdiGitVersionInfo> gitVersions =
            new ArrayList<>(adapter.getVersionHistory(gitRepoInfo, path,
                                                                                                     0, snpChildFCO.getVersion(),
                                                                                                     null,
                                                                                                     getOdiInstance().getMasterRepository().getVcsBranchName(), true));


        //The delete entries exists in the vcs, take the last but one version for delete and try to get contents from GIT
        OdiGitVersionInfo odiGitVersionInfo =
            gitVersions.get(gitVersions.size() - 2);

        return odiGitVersionInfo;
    }  
    
    
    
     /**
     * Copy object or directory from repository to local folder specified
     * @param descPathToCopy destination path in local folder
     * @param isSyncDone whether sync is done before as part of parent operation
     * @param path object path to be imported in VCS
     * @param versionInfo specific version information
     * @param isContainerObject flag that depicts if the version info specified is object or container
     * @return final destination file or folder
     * @throws OdiVcsException
     */
    @Override
    protected String copyFromVcsToWorkingFolder(String descPathToCopy,
                                                boolean isSyncDone, String path,
                                                OdiVersionInfo versionInfo,
                                                boolean isContainerObject) throws OdiVcsException {
        IOdiGitAdapter gitAdpater = OdiGitUtils.getGitAdapter();

        // A plain object's path is appended to the destination, while a container copies into the
        // destination folder itself.
        if(!isContainerObject) {
            descPathToCopy = descPathToCopy + File.separator + path;
        }
        
        // The two getFile overloads differ only by the flag, which is passed when a sync has
        // already been done.
        if (isSyncDone) {
            gitAdpater.getFile(gitRepoInfo, path, descPathToCopy, true,
                               ((OdiGitVersionInfo)versionInfo).getRevision());
        } else {
            gitAdpater.getFile(gitRepoInfo, path, descPathToCopy,
                               ((OdiGitVersionInfo)versionInfo).getRevision());
        }
        return descPathToCopy;
    }
     
    /**
     * Restores specified deleted object(s)/(s) from Git
     * @param versionInfos version information of objects to be restored
     * @param destinationPath destination where objects should be copied
     * @param isSyncDone whether sync is done as part of restore operation
     * @param commitMessage to be used for this operation
     * @param operationKey operation identifier
     * @param vcsVersionInfos VCS version information key entry of imported object will put in this collection
     * @throws Exception
     */
    @Override
    protected void restoreDeletedInVcs(Set<OdiVersionInfo> versionInfos, String destinationPath,
                                           boolean isSyncDone, String commitMessage, String operationKey,
                                           Collection<OdiVcsVersionInfo> vcsVersionInfos,
                                           DwgConnectConnection pMasterRepConn,
                                           DwgConnectConnection workCon,
                                           DwgSecurityManager pSecurityToken) throws Exception {

           IOdiGitAdapter gitAdpater = OdiGitUtils.getGitAdapter();

           // Linked map so commits are made in the order revisions are first met in the input set.
           Map<String, List<String>> versionPathsMap = new LinkedHashMap<>();
           List<String> allPaths = new ArrayList<>();
           // Length of the working folder prefix plus separator. For example, "/w" gives 3, so
           // "/w/a/b.xml" becomes "a/b.xml".
           int index = new String(helperDelegate.getWorkingFolderConfigured() +
                                  File.separator).length();
           // Step 1. Copy objects from repository to working folder.
           for (OdiVersionInfo versionInfo : versionInfos) {
               String path = versionInfo.getPath();
               String fileName = OdiVcsUtils.getFileNameFromPath(path, getOdiInstance());
               boolean isContainerObject = OdiVcsUtils.isContainerObjectFileName(fileName);
               
               // For container object the path points to a folder in vcs, so strip the container file name
               if(isContainerObject) {
                   // Containers are stored as folders in VCS, so the container file name is
                   // stripped and the whole folder is restored.
                   path = getContainerPath(versionInfo.getPath());
               }
               
               OdiGitVersionInfo gitVersionInfo =
                   (OdiGitVersionInfo)versionInfo;
               String targetPath =
                   getTargetPath(path, versionInfo, isContainerObject, fileName, pMasterRepConn,
                                 workCon, pSecurityToken, true);
                                 
               // Files are checked out and queued for commit only after a sync; otherwise only the
               // path is recorded in allPaths.
               if (isSyncDone) {
                   gitAdpater.checkout(gitRepoInfo, path, targetPath,
                           gitVersionInfo.getRevision());
                   String version = versionInfo.getRevisionAsString();
                   List<String> paths = versionPathsMap.get(version);
                   if (paths == null) {
                       paths = new ArrayList<String>();
                       versionPathsMap.put(version, paths);
                   }
                   // Every regular file under the restored folder is listed, with the working
                   // folder prefix removed, so each one is committed.
                   if(isContainerObject) {
                       List<File> filesInFolder =
                            Files.walk(Paths.get(helperDelegate.getWorkingFolderConfigured() +
                                      File.separator + targetPath)).filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
                       for(File file : filesInFolder) {
                           String filePath = file.getPath().substring(index);
                           // allPaths holds the original VCS paths of earlier entries. The check
                           // skips a file only when its relative path equals one of them.
                           if(!allPaths.contains(filePath)) {
                               paths.add(filePath);
                           }
                       }
                   } else {
                       paths.add(targetPath);
                   }
               }

               // The original path is recorded, not the stripped container path.
               allPaths.add(versionInfo.getPath());
           }


           // Step 2: Will perform commit operation and store commit information for every file.
           // As commit message will change as per file version information
           Map<String, OdiVcsCommitInfo> commitInfoMaps = new HashMap<>();
           // One commit per source revision, because each commit message names the revision it was
           // restored from.
           for (String version : versionPathsMap.keySet()) {
               String[] paths = versionPathsMap.get(version).stream().toArray(String[] ::new);
               String restoreCommitMsg =
                   commitMessage + ":GIT_DELETED_FROM " + version;
               OdiVcsCommitInfo commitInfoReturned =
                   helperDelegate.commit(paths, restoreCommitMsg, operationKey);
               for(String s : paths) {
                   // Each committed path maps to its commit, so a path that appears under two
                   // revisions keeps the later commit.
                   commitInfoMaps.put(s, commitInfoReturned);
               }
           }

           
           //Step 3: Populate vcs version information
           for (OdiVcsVersionInfo vcsVersionInfo : vcsVersionInfos) {
               // Matched by original path. A miss means the path was never committed here, and the
               // latest existing version is used instead.
               OdiVcsCommitInfo commitInfo =
                   commitInfoMaps.get(vcsVersionInfo.getObjOriginalPath());
               if (commitInfo != null) {
                   vcsVersionInfo.setVersionIdentifier(helperDelegate.getVersionIdentifierAsString(commitInfo));
                   vcsVersionInfo.setVersionDate(commitInfo.getDate());
               } else {
                   // Means file commit failed
                   //populate version identifier and version date from latest version of the file
                   OdiVersionInfo verInfo =
                       helperDelegate.getLatestVersionInfo(vcsVersionInfo);
                   vcsVersionInfo.setVersionIdentifier(verInfo.getRevisionAsString());
                   vcsVersionInfo.setVersionDate(verInfo.getDate());
               }
           }
       }
}
