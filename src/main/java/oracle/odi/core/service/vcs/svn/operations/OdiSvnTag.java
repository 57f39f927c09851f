/*
 * Lists tag and branch directories, creates branches from tags, checks a tag, branch or trunk out
 * to disk, and creates full or partial tags for repository objects kept in Subversion. All adapter
 * calls share the repoInfo given to the constructor. Tag creation runs in a fixed order. It checks
 * the VCS configuration and admin rights, then refuses a locked repository or a non-empty tag
 * directory, and regenerates scenarios if asked. It then locks the repository and sets
 * isCalledFromTagOperation, adds unversioned objects and syncs changed ones, and copies the
 * collected paths into the tag in one copy call. The finally blocks clear the flag and unlock. The
 * sync helpers walk container objects depth-first, so children are synced before their parent.
 */
package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpGrpState;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.OdiSvnAdapterException;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnKitAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.constants.OdiSvnConstants;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnSyncUtil;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.util.OdiFeatureSelector;

public class OdiSvnTag
       extends OdiVcsOperation
{    
    /**
     * Subversion connection details given once by the constructor and passed to every adapter call
     * in this class, including calls made from the recursive sync helpers.
     */
    private OdiSvnRepositoryInfo repoInfo;
    public OdiSvnTag(OdiInstance odiInstance,OdiSvnRepositoryInfo repoInfo)
    {
        super(odiInstance);
        this.repoInfo=repoInfo;
    }

    /**
     * Returns the names of all empty branches of the configured project.
     *
     * @return List<String> list of branch names
     * @throws OdiSvnOperationException
     */
    public List<String> getEmptyBranches() throws OdiSvnOperationException
    {
        OdiVcsRepositoryConfiguration configuration;
        try
        {
                // The returned configuration supplies the repository and project names. A
                // configuration failure is rethrown as the Subversion-specific exception with the
                // same message handle, so callers only handle one exception type.
                configuration = checkIfOdiConfiguredWithVcs();
        }
        catch (OdiVcsOperationException e)
        {
            throw new OdiSvnOperationException(e.getErrorMsgHandle());
        }

        // Builds the path of the currently configured branch. It is used only to find the
        // directory that holds all branches.
        String branchDir =
            OdiSvnUtils.getPathPrefixForBranch(configuration.getConfiguredRepositoryName(),
                                               configuration.getConfiguredProjectName(),
                                               configuration.getConfiguredBranchName());
        // Cuts off the last "/" segment, so a prefix such as a/b/c gives a/b, the directory whose
        // children are the branches. The prefix must contain at least one "/", because lastIndexOf
        // returns -1 otherwise and substring(0, -1) throws.
        String parentDir = branchDir.substring(0, branchDir.lastIndexOf("/"));
        try
        {
            IOdiSvnAdapter svnAdapter = (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
            // DIR_EMPTY restricts the listing to directories with no content, so branches that
            // already hold exported objects are not returned.
            return svnAdapter.getDirectories(repoInfo,parentDir, OdiSvnConstants.DIR_TYPE.DIR_EMPTY);
        }
        catch (OdiSvnAdapterException e)
        {
            // The localized word for "Branch" fills the shared message, which also serves the tag
            // listing below.
            logger.error(Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES,VcsRes.getString("Branch"));
            throw new OdiSvnOperationException(e, Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES,
                                                      VcsRes.getString("Branch"));
        }

    }

    /**
     * Returns list of tag names from the VCS
     *
     * @return List<String> list of tag names
     * @throws OdiSvnOperationException
     */
    public List<String> getTags() throws OdiSvnOperationException
    {
        // DIR_ALL returns every tag directory, whether or not it has content.
        return getTags(OdiSvnConstants.DIR_TYPE.DIR_ALL);
    }

    /**
     * Returns list of all empty tag names from the VCS
     *
     * @return List<String> list of tag names
     * @throws OdiSvnOperationException
     */
    public List<String> getEmptyTags() throws OdiSvnOperationException
    {
        // Only tag directories with no content are listed. createTag and createPartialTag accept
        // these as targets, because they reject only tags that exist and are non-empty.
        return getTags(OdiSvnConstants.DIR_TYPE.DIR_EMPTY);
    }

    /**
     * Returns list of tag names from the VCS
     *
     * @param dirType
     * @return List<String> list of tag names
     * @throws OdiSvnOperationException
     */
    private List<String> getTags(OdiSvnConstants.DIR_TYPE dirType) throws OdiSvnOperationException
    {
        OdiVcsRepositoryConfiguration configuration;
        try
        {
                // The configuration is needed here only for the repository and project names used
                // to locate the tags directory.
                configuration = checkIfOdiConfiguredWithVcs();
        }
        catch (OdiVcsOperationException ex)
        {
            logger.error(ex.getErrorMsgHandle(), "Tag");
            throw new OdiSvnOperationException(ex.getErrorMsgHandle());
        }

        // The tag name given here is cut off by the next line, which keeps only the parent
        // directory under which all tags sit.
        String tagDir =
            OdiSvnUtils.getPathPrefixForTag(configuration.getConfiguredRepositoryName(),configuration.getConfiguredProjectName(), "DUMMY_TAG");
        String parentDir = tagDir.substring(0, tagDir.lastIndexOf("/"));
        try
        {
            IOdiSvnAdapter svnAdapter = (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
            // dirType is passed through unchanged, so getTags and getEmptyTags differ only in this
            // filter.
            return svnAdapter.getDirectories(repoInfo,parentDir, dirType);
        }
        catch (OdiSvnAdapterException e)
        {
            logger.error(Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES,VcsRes.getString("Tag"));
            throw new OdiSvnOperationException(e, Messages.SVN_ERR_GETTING_BRANCH_TAG_NAMES,
                                                      VcsRes.getString("Tag"));
        }
    }


    /**
     * Copies a tag into a branch on the server without touching the local repository. Checks run
     * in this order: the branch must not exist or must be empty, the tag must exist, and the tag
     * must not be empty. Every failure, including these checks, ends in the catch below and is
     * rethrown as SVN_ERR_CREATING_BRANCH, with the original exception as its cause.
     */
    public static void createBranchFromTag(OdiSvnRepositoryInfo repoInfo, String svnRepoName,String svnProjName,String branchName, String tagName, String commitMessage,OdiInstance odiInstance)
        throws OdiSvnOperationException
    {
            String branchDir = OdiSvnUtils.getPathPrefixForBranch(svnRepoName,svnProjName, branchName);
            String tagDir = OdiSvnUtils.getPathPrefixForTag(svnRepoName,svnProjName, tagName);
            try
            {
                IOdiSvnAdapter svnAdapter = (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
                // An existing but empty branch directory is accepted, so a branch created earlier
                // without content can still be filled from a tag.
                if (svnAdapter.isExistsAsDir(repoInfo,branchDir) && !svnAdapter.isDirectoryEmpty(repoInfo,branchDir))
                {
                    logger.error(Messages.SVN_ERR_BRANCH_NOT_EMPTY, branchName);
                    throw new OdiSvnOperationException(Messages.SVN_ERR_BRANCH_NOT_EMPTY, branchName);
                }
                if (!svnAdapter.isExistsAsDir(repoInfo,tagDir))
                {
                    logger.error(Messages.SVN_ERR_TAG_NOT_FOUND, tagName);
                    throw new OdiSvnOperationException(Messages.SVN_ERR_TAG_NOT_FOUND, tagName);
                }
                if (svnAdapter.isDirectoryEmpty(repoInfo,tagDir))
                {
                    logger.error(Messages.SVN_ERR_TAG_IS_EMPTY, tagName);
                    throw new OdiSvnOperationException(Messages.SVN_ERR_TAG_IS_EMPTY, tagName);
                }
                
                //Build Tag and BranchDir with root path if required
                String vcsRootPath=OdiSvnUtils.getVcsRootPath(repoInfo,odiInstance.getMasterRepository().getVcsRepositoryName(),odiInstance.getMasterRepository().getVcsProjectName(),tagName,true);
                // When a root path is configured, tag and branch paths both get the same suffix,
                // so the relative layout below it matches on both sides.
                if(!OdiVcsUtils.isNullOrEmpty(vcsRootPath))
                {
                  tagDir=tagDir+"/"+vcsRootPath;
                  branchDir=branchDir+"/"+vcsRootPath;
                }

                String masterRepoPath =
                    tagDir + "/" + "Master Repository";
                String workRepoPath =
                    tagDir + "/" + "Work Repository";
                // A tag without a Master Repository folder still yields a branch with only the
                // work repository. The empty list keeps the array sizes below correct.
                boolean isMasterRepExists = svnAdapter.isExistsAsDir(repoInfo,masterRepoPath);
                List<String> masterRepDirs = null;
                if (isMasterRepExists)
                   masterRepDirs = svnAdapter.getDirectories(repoInfo,masterRepoPath,OdiSvnConstants.DIR_TYPE.DIR_ALL);
                else
                   masterRepDirs = new ArrayList<String>();

                boolean isWorkRepExists = svnAdapter.isExistsAsDir(repoInfo,workRepoPath);

                // The source and target arrays are parallel, with one slot per directory under
                // Master Repository plus one for Work Repository if it exists. For example, 3
                // master directories and a work folder give arrays of length 4. Indices 0 to 2
                // hold master directories and index 3 holds the work folder. Only sub-directories
                // of Master Repository are copied, so files lying directly in that folder are not.
                String[] sourcePaths =
                    new String[masterRepDirs.size() + (isWorkRepExists ? 1 : 0)];
                String[] branchPaths =
                    new String[masterRepDirs.size() + (isWorkRepExists ? 1 : 0)];
                
                // i is declared outside the loop so that after it ends i equals
                // masterRepDirs.size(), the slot reserved for the work repository.
                int i;
                for (i = 0; i < masterRepDirs.size(); i++)
                {
                    String masterRepDir = masterRepDirs.get(i);
                    sourcePaths[i] = masterRepoPath + "/" + masterRepDir;
                    branchPaths[i] =
                            branchDir + "/" + "Master Repository" + "/" +
                            masterRepDir;
                }

                if (isWorkRepExists)
                {
                    sourcePaths[i] = workRepoPath;
                    branchPaths[i] = branchDir + "/" + "Work Repository";
                }
                
                // The user's message is wrapped with the logged-in user name before the copy
                // commits it.
                String odiCommitMsg = OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(odiInstance), commitMessage);
                // Every source and target pair is handed to the adapter in one copy call, so the
                // branch is created by a single copy operation.
                OdiSvnCommitInfo svnCommitInfo =
                    svnAdapter.copy(repoInfo,sourcePaths, branchPaths, odiCommitMsg);
    
                debugLog("CreateBranch(" + branchName + ", tag:" + tagName + " completed with revision: " +
                          svnCommitInfo.getRevision());
        }
        catch (Exception e)
        {
            logger.error(Messages.SVN_ERR_CREATING_BRANCH,branchName, tagName);
            throw new OdiSvnOperationException(e, Messages.SVN_ERR_CREATING_BRANCH,
                                                      branchName, tagName);
        }        
    }
    /**
     * Creates a branch with the given name from the given tag.
     *
     * @throws OdiSvnOperationException
     */
    public void createBranchFromTag(String tagName, String branchName,
                                    String commitMessage) throws
                                                                                                       OdiSvnOperationException
    {
        debugLog("CreateBranch(" + branchName + ", tag:" + tagName + ", " +commitMessage + ") invoked...");
        OdiVcsRepositoryConfiguration configuration;
        try
        {
            configuration = checkIfOdiConfiguredWithVcs();
        }
        catch (OdiVcsOperationException ex)
        {
            logger.error(ex.getErrorMsgHandle(), "Tag");
            throw new OdiSvnOperationException(ex.getErrorMsgHandle());
        }
        // Unlike the static overload, this method takes the tag name first and the branch name
        // second. It supplies the repository and project names from the checked configuration, and
        // it is logged through debugLog before the check.
        createBranchFromTag(repoInfo,configuration.getConfiguredRepositoryName(),configuration.getConfiguredProjectName(),branchName,
        	tagName,commitMessage,this.getOdiInstance());
    }

    /**
     * Checks out the contents of the tag, branch or trunk with given name into the given folder.
     * Each repository is placed into its own folder. Physical Topology from Master Repository is included.
    *
    * @param name
    * @param isTag
    * @throws OdiSvnOperationException
    */
    public void copyOdiObjectsInSvnToFolder(String name, boolean isTag,
                                            String folder) throws
                                                                                                          OdiSvnOperationException
    {         
         // Passing true keeps the Physical Architecture folders under Master Repository in the
         // checkout.
         copyOdiObjectsInSvnToFolder(name,isTag,folder,true);
    }

    /**
     * Checks out the contents of the tag, branch or trunk with given name into the given folder.
     * Each repository is placed into its own folder.
     * If pIncludePhysicalTopology is false then Physical Topology from Master Repository is excluded.
    *
    * @param name
    * @param isTag
    * @param pIncludePhysicalTopology boolean
    * @throws OdiSvnOperationException
    */
    public void copyOdiObjectsInSvnToFolder(String name, boolean isTag,
                                            String folder, boolean pIncludePhysicalTopology) throws
                                                                                                          OdiSvnOperationException
    {
      // check ODI configuration
      OdiVcsRepositoryConfiguration configuration;
      try
      {
          // The configuration gives the repository and project names that locate the tag, branch
          // or trunk to check out.
          configuration = checkIfOdiConfiguredWithVcs();
      }
      catch (OdiVcsOperationException ex)
      {
          logger.error(ex.getErrorMsgHandle(), "Tag");
          throw new OdiSvnOperationException(ex.getErrorMsgHandle());
      }

      try
      {
          String svnRootPath = null;
          // The root path is looked up only when the feature flag is on. Otherwise null is passed
          // to getPathPrefix.
          if(OdiFeatureSelector.ENABLE_VCS_ROOT_PATH)
            svnRootPath= OdiSvnUtils.getVcsRootPath(repoInfo,configuration.getConfiguredRepositoryName(),configuration.getConfiguredProjectName(),name,isTag);

          String svnDirPath =
              OdiSvnUtils.getPathPrefix(configuration.getConfiguredRepositoryName(),
                                        configuration.getConfiguredProjectName(), 
                                        name, isTag,
                                        svnRootPath);

          // dirType is used only in the error log below. A non-tag name equal to exactly "trunk"
          // is reported as Trunk, and any other name as Branch.
          String dirType = null;
          if (isTag)
              dirType = "Tag";
          else if (name.equals("trunk"))
              dirType = "Trunk";
          else
              dirType = "Branch";

          IOdiSvnAdapter svnAdapter = (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
          // The source directory must exist before anything is written to the target folder.
          if (!svnAdapter.isExistsAsDir(repoInfo,svnDirPath))
          {
              logger.error(Messages.SVN_ERR_TAG_NOT_FOUND, dirType, name);
              throw new OdiSvnOperationException(Messages.SVN_ERR_TAG_NOT_FOUND,
                                                        name);
          }
          
          // Each top-level directory of the tag, branch or trunk is checked out into a disk folder
          // of the same name under folder.
          List<String> dirs = svnAdapter.getDirectories(repoInfo,svnDirPath,OdiSvnConstants.DIR_TYPE.DIR_ALL);                       
          
          for(String dir : dirs)
          {
              String diskFolder = folder + File.separator +dir;
              String svnPath = svnDirPath + "/" + dir;
              // Master Repository is never checked out as a whole. Its sub-directories and files
              // are fetched separately, so the control file can be left out and, in the else
              // branch, physical topology can be skipped.
              if(dir.equals("Master Repository"))
              {
                  if(pIncludePhysicalTopology)
                  {
                      //For any master etc folder just checkout with one level at a time
                      String mastRepDir = svnDirPath + "/" + dir;
                      List<String> mDirs = svnAdapter.getDirectories(repoInfo,mastRepDir,OdiSvnConstants.DIR_TYPE.DIR_ALL);
                  
                      for(String mDir : mDirs)
                      {
                          String diskSubFolder = diskFolder + File.separator + mDir;
                          svnPath = mastRepDir + "/" + mDir;
                          // Each direct sub-directory of Master Repository is checked out whole
                          // into its own disk sub-folder.
                          svnAdapter.checkout(repoInfo,svnPath, diskSubFolder, -1, true);                     
                      }//for
                                              
                      //Now for any files in Master checkout
                      List<String> mFiles = svnAdapter.getFilesInDir(repoInfo,mastRepDir);
                      // Files lying directly in Master Repository are checked out one by one into
                      // the Master Repository disk folder, leaving out the container file.
                      for(String mFile : mFiles)
                      {
                          //Exclude the container xml file from MasterRepository
                          if(mFile.equals("odi_control_file.xml")) continue;
                          svnPath = mastRepDir + "/" + mFile;                     
                          svnAdapter.checkout(repoInfo, svnPath, diskFolder, -1, true);
                      }//for
                  }
                  else
                  {
                      //do not include physical topology object  may be a part of MasterRepository or any sub-folder
                      ArrayList<Pattern> skipPatterns = new ArrayList<Pattern>();
                      // The patterns are matched with find() against the full Subversion path, so
                      // they may match anywhere in it. The first matches the Physical Architecture
                      // folder directly under Master Repository. The second matches one under any
                      // technology folder, because [[\S][ ]]* is the union of non-whitespace and
                      // space. For example, "…/Master Repository/Technologies/My Tech/Physical
                      // Architecture" matches the second pattern.
                      String[] patterns = {"/Master Repository/Physical Architecture",
                                           "/Master Repository/Technologies/[[\\S][ ]]*/Physical Architecture"};
                      for(String pattern : patterns)                     
                      {
                          skipPatterns.add(Pattern.compile(pattern));
                      }

                      String mastRepDir = svnDirPath + "/" + dir;
                      // The same diskFolder is passed at every depth, so this method adds no
                      // sub-directory levels to the disk path.
                      checkOutRecursively(svnAdapter,mastRepDir, diskFolder, skipPatterns);
                      
                  }
              }
              else
              {
                  // Directories other than Master Repository, such as Work Repository, are checked
                  // out whole, with no files left out.
                  svnAdapter.checkout(repoInfo,svnPath, diskFolder, -1, true);
              }
          }
      }
      catch (OdiSvnAdapterException e)
      {
          // Only adapter exceptions are wrapped here. The not-found exception thrown above is not
          // an OdiSvnAdapterException in this hierarchy as far as the catch shows, so it reaches
          // the caller as thrown.
          logger.error(Messages.SVN_ERR_CHECKOUT_TAG ,name);
          throw new OdiSvnOperationException(e,Messages.SVN_ERR_CHECKOUT_TAG ,name);
      }
    }

    /**
     * Walks svnPath depth-first, checking out every file except the container file into
     * diskFolder. A sub-directory whose full path matches any skip pattern is not entered, so its
     * whole subtree is left out.
     */
    private void checkOutRecursively(IOdiSvnAdapter svnAdapter, String svnPath, String diskFolder, ArrayList<Pattern> skipPatterns) throws OdiSvnAdapterException
    {
        List<String> mDirs = svnAdapter.getDirectories(repoInfo,svnPath,OdiSvnConstants.DIR_TYPE.DIR_ALL);
        for(String mDir : mDirs)
        {
            String svnPathSub = svnPath + "/" + mDir;
            boolean skip = false;
            for(Pattern p :  skipPatterns)
            {
                // find() rather than matches() lets a pattern hit a path that has a prefix before
                // "/Master Repository".
                if(p.matcher(svnPathSub).find())
                {
                    skip = true;
                    break;
                }
            }//for
            // Sub-directories are visited before the files of the current level, and the same skip
            // list applies at every depth.
            if(skip) continue;
            checkOutRecursively(svnAdapter,svnPathSub, diskFolder,skipPatterns);
        }//for
        List<String> mFiles = svnAdapter.getFilesInDir(repoInfo,svnPath);
        for(String mFile : mFiles)
        {
            //Exclude the container xml file from MasterRepository
            if(mFile.equals("odi_control_file.xml")) continue;
            String svnPathFile = svnPath + "/" + mFile;
            svnAdapter.checkout(repoInfo,svnPathFile, diskFolder, -1, true);
        }//for

    }
    
     /**
     * Creates the partial tag with given name. 
     * 
     * @param tagName
     * @param dwgObjects
     * @param includeSecurityObjects
     * @param commitMessage
     * @param regenerateScen
     * @throws OdiSvnOperationException
     */
     public void createPartialTag(String tagName,
                                   List<DwgObject> dwgObjects, boolean includeSecurityObjects, String commitMessage, boolean regenerateScen) throws
    OdiSvnOperationException
    {
        // A null or zero-length tag name is rejected before any configuration or Subversion
        // access.
        if (tagName == null || tagName.length() == 0)
        {
            logger.error(Messages.SVN_ERR_EMPTY_TAG_NAME);
            throw new OdiSvnOperationException(Messages.SVN_ERR_EMPTY_TAG_NAME);
        }

        logger.debug("OdiSvnTag.createPartialTag(): invoked for tag [" +
                     tagName + "], SecurityObjs:" + includeSecurityObjects + ", CommitMsg:" + commitMessage);

        try
        {
            // Only the check matters here. The configuration is read again below through a new
            // OdiVcsRepositoryConfiguration.
            checkIfOdiConfiguredWithVcs();
        }
        catch (OdiVcsOperationException ex)
        {
            logger.error(ex.getErrorMsgHandle(), "Tag");
            throw new OdiSvnOperationException(ex.getErrorMsgHandle());
        }
        
        // A null list ends the method quietly with no tag. An empty list goes on and fails later
        // at the empty sourcePaths check.
        if(dwgObjects==null)
        {
       	  logger.debug("OdiSvnTag.createPartialTag(): objects-holder is null. not creating tag.");
          return;
        }
        
        //Check if user is VCS admin - only admin can do VCS operations
        if (!OdiVcsUtils.isVcsAdmin(getOdiInstance()))
        {
            // The exception below receives both tagName and userName, while the log receives only
            // userName.
            String userName = getOdiInstance().getSecurityManager().getCurrentAuthentication().getUniqueUserName();
            logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
            throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN,
                                                           tagName, userName);
        }
        // processOdiObjects fills this set with changed children whose parents need their change
        // indicator updated. The parents are only updated after the repository is unlocked,
        // further down.
        Set<DwgObject> objectsToUpdateParents = new HashSet<DwgObject>();
        // Records whether this call took the lock, so the finally block unlocks only a lock it
        // owns and never one held by another operation.
        boolean repositoryLocked = false;

        try
        {
            //Fail if the repository is already locked
            if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
                throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
            }

            // get repository configurations
            OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
            String svnRepoName = vcsRepoConfig.getConfiguredRepositoryName();
            String svnProjName = vcsRepoConfig.getConfiguredProjectName();
            String vcsRootPath = vcsRepoConfig.getConfiguredRootPath();

            String tagPrefix =
                OdiSvnUtils.getPathPrefixForTag(svnRepoName, svnProjName, tagName);

            IOdiSvnAdapter svnAdapter =
                (IOdiSvnAdapter)OdiVcsAdapterLocator.getInstance().getAdapter(OdiVcsAdapterType.Subversion_SvnKit.getAdapterName());
            // A tag that exists and has content is refused. An absent or empty tag directory is
            // accepted as the copy target.
            if (svnAdapter.isExistsAsDir(repoInfo,tagPrefix) &&
                 !svnAdapter.isDirectoryEmpty(repoInfo,tagPrefix))
            {
                logger.error(Messages.SVN_ERR_TAG_IS_NOT_EMPTY, tagName);
                throw new OdiSvnOperationException(Messages.SVN_ERR_TAG_IS_NOT_EMPTY,
                                                          tagName);
            }
            //Build path if root path is set in configuration
            if(!OdiVcsUtils.isNullOrEmpty(vcsRootPath))
            {
              tagPrefix=tagPrefix+"/"+vcsRootPath;
            }
            if (regenerateScen)
            {
                // Scenarios are regenerated before the lock is taken, so their changes are in the
                // repository when the objects are synced below.
                processRegenerateScen(dwgObjects, repoInfo);
            }
            
            OdiRepositoryLockManager.lockRepository(getOdiInstance());
            repositoryLocked = true;
            // Set after locking and reset in the finally block, so it is set only while the add,
            // sync and copy steps run.
            isCalledFromTagOperation.set(true);
            OdiSvnAdd svnAdd = new OdiSvnAdd(getOdiInstance(),repoInfo);

            // Insertion order keeps source and target entries at matching positions. Each target
            // is built from its source path, so a repeated source gives a repeated target and both
            // sets drop the same entry.
            Set<String> sourcePaths = new LinkedHashSet<String>();
            Set<String> targetPaths = new LinkedHashSet<String>();

            //Process user selected objects
            debugLog("createPartialTag() : Received user selected objects (including dependencies): " +
                     dwgObjects.size());
            // For commitMessage "msg" and tagName "T1", this gives "msg - Creating Partial Tag
            // [T1] : ". processOdiObjects appends a suffix such as "Adding non versioned entity."
            // to it for the add commit.
            String internalCommitMessage = commitMessage + " - Creating Partial Tag [" + tagName + "] : ";
            // With includeSecurityObjects true, users and profiles in the selection are skipped in
            // this pass, because the full security object list is added in the next block instead.
            processOdiObjects(dwgObjects, svnAdd, sourcePaths, targetPaths, tagPrefix,
                              internalCommitMessage, includeSecurityObjects,objectsToUpdateParents
                    );

            //check if sourcePaths are *not empty* - this can be check only after processing object. 
            if (sourcePaths.size() == 0)
            {
                logger.error(Messages.SVN_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG);
                throw new OdiSvnOperationException(Messages.SVN_ERR_NO_OBJECT_TO_CRATE_PARTIAL_TAG);
            }
            if (includeSecurityObjects)
            {
                //Process all security objects
                RepositoryManager repoManager =
                    this.getRepositoryManager(getOdiInstance());
                try
                {
                    List<DwgObject> securityObjs =
                        repoManager.getSecurityObjectsList();

                    debugLog("createPartialTag() : Received security-objects: " +
                             securityObjs.size());

                    // The security list goes through the same add, sync and path collection as the
                    // selection. Passing false means none of it is ignored.
                    processOdiObjects(securityObjs, svnAdd, sourcePaths, targetPaths,
                                      tagPrefix, internalCommitMessage, false,objectsToUpdateParents);
                }
                finally
                {
                    // getRepositoryManager hands its master connection to the manager, so it is
                    // released here even when processing fails.
                    repoManager.disconnectCreatedConnection();
                }
            }

            //Process all topology objects - contexts and actions
            List<DwgObject> topologyObjs =
                this.getTopologyContextActionObjects(getOdiInstance());
            debugLog("createPartialTag() : Received topology-objects: " +
                     topologyObjs.size());

            processOdiObjects(topologyObjs, svnAdd, sourcePaths, targetPaths, tagPrefix,
                              internalCommitMessage, false,objectsToUpdateParents);

            // The final tag commit carries the wrapped user message, not the internal message used
            // for add and sync commits.
            commitMessage = getOdiCommitMessage(commitMessage);

            //Finally create partial tag with lists of source and target URLs 
            int count = sourcePaths.size();
            
            debugLog("createPartialTag() : Creating partial tag with SVN entry count: " +count);
            long startTime = System.currentTimeMillis();

            // Both sets are turned into arrays of the same length, count. Entry k of the source
            // array is copied to entry k of the target array in a single copy.
            svnAdapter.copy(repoInfo,
                sourcePaths.toArray(new String[count]),
                targetPaths.toArray(new String[count]), commitMessage);

            long endTime = System.currentTimeMillis();
            debugLog("createPartialTag() : Creating partial tag [" + tagName +
            "] DONE in seconds: " + ((endTime - startTime) / 1000));
        }
        catch (Exception e)
        {
            logger.error(Messages.SVN_ERR_CREATING_PARTIAL_TAG,tagName);
            throw new OdiSvnOperationException(e, Messages.SVN_ERR_CREATING_PARTIAL_TAG,
                                                      tagName);
        }
        finally
        {
            // Runs on success and failure alike, so the flag never stays set and a lock taken by
            // this call is always released.
            isCalledFromTagOperation.set(false);
            if (repositoryLocked)
                OdiRepositoryLockManager.unlockRepository(getOdiInstance());
        }
           
         
        // Runs after the repository is unlocked. Each distinct parent receives the change
        // propagation once. For children A and B with the same parent P, A propagates and records
        // P, and B is skipped. Each successful propagation is committed on the object's connection
        // when auto-commit is off. Failures do not stop the loop, and are reported as one
        // exception at the end.
        if (!objectsToUpdateParents.isEmpty()) {
          boolean updateFailed = false;
          Set<DwgObject> processedParents = new HashSet();
          for (DwgObject dwgObj : objectsToUpdateParents) {
            DwgObject parentObj = null;
            boolean parentUpdated = false;
            try {
              parentObj = dwgObj.getParentObject();
              if (!processedParents.contains(parentObj)) {
                // The propagation is called on the child object, not on the parent, and parentObj
                // is recorded only after it returns without error.
                dwgObj.propagateIndChangeToParent();
                parentUpdated = true;
                processedParents.add(parentObj);
              }
            } catch (Exception e) {
              debugLog("createPartialTag() : Exception while updating ind change : " + parentObj.getObjectInstanceName() + " " + e.getMessage());
              updateFailed = true;
            }
            
            if (parentUpdated) {
              try {
                DwgConnectConnection pRepositoryConnection = dwgObj.getRepositoryConnection();
                // An explicit commit is needed only when the connection does not auto-commit.
                // Otherwise the propagation is already stored.
                if ((pRepositoryConnection != null) && (!pRepositoryConnection.getConnectConnection().getAutoCommit())) {
                  pRepositoryConnection.getConnectConnection().getdBConnection().commit();
                }
              } catch (Exception e) {
                DwgConnectConnection pRepositoryConnection = dwgObj.getRepositoryConnection();
                // On a failed commit the transaction is rolled back when auto-commit is off. A
                // rollback failure is only logged, so the original failure still sets
                // updateFailed.
                if ((pRepositoryConnection != null) && (!pRepositoryConnection.getConnectConnection().getAutoCommit())) {
                  try {
                    pRepositoryConnection.getConnectConnection().getdBConnection().rollback();
                  } catch (SQLException e1) {
                    debugLog("createPartialTag() : Exception during rollback : " + e1.getMessage());
                  }
                }
                debugLog("createPartialTag() : Exception during commit : " + parentObj.getObjectInstanceName() + " " + e.getMessage());

                updateFailed = true;
              }
            }
          }
          
          // Reached only after every object has been tried, so one failed parent update does not
          // stop the others from being attempted.
          if (updateFailed) {
            throw new OdiSvnOperationException(Messages.SVN_ERR_CREATING_PARTIAL_TAG,
                                    new Object[] { tagName });
          }
        }
        
    }

    /**
     * Runs in three passes over the given objects. The first sorts them into versioned and
     * unversioned, skipping ignored objects and syncing any stale record found at an unversioned
     * object's path. The second adds all unversioned objects in one call and collects their paths.
     * The third syncs versioned objects that need it and collects their paths. Finally the parents
     * of newly added containers are synced, so their container files list the new children.
     */
    private void processOdiObjects(List<DwgObject> dwgObjects,
                                   OdiSvnAdd svnAdd, Set<String> sourcePaths,
                                   Set<String> targetPaths, String tagPrefix,
                                   String internalCommitMessage,
                                   boolean ignoreSecObjs
                                   ,Set<DwgObject> objectsToUpdateParents) throws
                                                                                             Exception
    {

        /* Loop through ODI selected objects, for each one:
         * - perform ODI-VCS sync if required
         * - add non-versioned objects to the branch
         * - and then collect the source and target paths for the partial tag
         */

        Set<DwgObject> versionedObjects = new HashSet<DwgObject>();
        // Unversioned objects that can hold child FCOs. Their parents' container data must be
        // synced after the add, in the last loop.
        Set<DwgObject> newlyAddedContainerObj = new HashSet<DwgObject>();
        List<DwgObject> nonVersionedObjects = new ArrayList<DwgObject>();
        // Version records read right after the add, keyed by global id, so the last loop can reuse
        // them instead of reading them again.
        Map<String, OdiVcsVersionInfo> versionInfos =new HashMap<String, OdiVcsVersionInfo>();
        Set<DwgObject> allSelectedObjects = new HashSet<DwgObject>(dwgObjects);

        //process all objects      
        for (DwgObject dwgObject : dwgObjects)
        {
            boolean objectDeleted = false;            
            // Null objects, non-FCO objects and, when ignoreSecObjs is set, users and profiles are
            // left out of every pass.
            if(ignoreObject(dwgObject, ignoreSecObjs))
            {
              continue;
            }

            // Check if object is versioned or not
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(dwgObject);

            if (vcsVerInfo == null)
            {
                //Object is not versioned
                String path = OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(dwgObject) + 
				"/"+ OdiVcsUtils.getExportFileName(dwgObject);
                boolean isMasterRepoObject = OdiVcsUtils.isMasterRepoObject(dwgObject);
                OdiVcsVersionInfo versionInfo =
                    OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(path,
                                                                                       getOdiInstance(),
                                                                                       isMasterRepoObject);

                if(versionInfo != null && (versionInfo.isMoveSyncRequired() || versionInfo.isDeleteSyncRequired() ))
                {
                  // A container at the path is synced together with its children through the
                  // version-info recursion. A leaf is synced alone.
                  if (OdiVcsUtils.containsChildFCO(dwgObject))
                    doSyncParentObjectsRecursively(versionInfo, internalCommitMessage);
                  else
                    OdiSvnSyncUtil.sync(repoInfo,versionInfo, getOdiInstance(), internalCommitMessage);
                }
                debugLog(" -- processEntity(): Object not versioned yet... adding to the branch.");
                
                // A deleted object is not added and contributes no path, so it never reaches the
                // tag.
                objectDeleted = OdiVcsUtils.checkObjectIsDeleted(dwgObject);
                if(!objectDeleted)
                {
                  nonVersionedObjects.add(dwgObject);
                  if (OdiVcsUtils.containsChildFCO(dwgObject))
                     newlyAddedContainerObj.add(dwgObject);
                }
                else
                  logger.info(dwgObject.getObjectInstanceName() + " is deleted so can not be added to vcs");

            }//object not versioned
            else
            {   // Versioned instance
                // A set is used, so an object listed twice in dwgObjects is synced and copied only
                // once.
                versionedObjects.add(dwgObject);
            }
        }
        
        //Now Add non versioned entities

        svnAdd.addAllObjects(nonVersionedObjects,
                             internalCommitMessage + "Adding non versioned entity.",
                             false, false);
        // Runs only after addAllObjects, because each object's version record and current path
        // exist only once it has been added. The add is a single call for all unversioned objects.
        for (DwgObject addedObject : nonVersionedObjects)
        {
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(addedObject);
            // Turns the full current path into the object's path relative to the branch, so
            // appending it to tagPrefix gives the same relative location inside the tag.
            String objectPath = OdiSvnUtils.getOdiObjectPath(vcsVerInfo.getObjCurrentPath(), true);

            sourcePaths.add(vcsVerInfo.getObjCurrentPath());
            targetPaths.add(tagPrefix + objectPath);
            versionInfos.put(addedObject.getGlobalId(), vcsVerInfo);
        }

        //Process versioned objects
        for (DwgObject dwgObject : versionedObjects)
        {        
            boolean objectDeleted = false;        
            
            OdiVcsVersionInfo vcsVerInfo =
                OdiVcsUtils.getVersionInformation(dwgObject);
            
            // An object waiting for a delete sync keeps its current path and is not copied into
            // the tag, though it still goes through the sync below.
            objectDeleted = vcsVerInfo.isDeleteSyncRequired();            
            if(!objectDeleted)
              modifyVcsPathIfRequired(vcsVerInfo, dwgObject);

            if (OdiVcsUtils.isSyncRequired(dwgObject, vcsVerInfo))
            {
                debugLog(" -- processEntity(): Sync required... invoking sync util.");
                // Containers are synced through their children first. versionedObjects limits that
                // recursion to children that are also part of this tag.
                if (OdiVcsUtils.containsChildFCO(dwgObject))
                  doSyncParentObjectsRecursively(dwgObject, internalCommitMessage, versionedObjects, objectsToUpdateParents);
                else
                  OdiSvnSyncUtil.sync(repoInfo, vcsVerInfo, dwgObject, getOdiInstance(), internalCommitMessage);
            }
            else
            {
                debugLog(" -- processEntity(): Object is up-to-date. No Sync required.");
            }
                        
            // The current path is read after any sync above, so a moved object is copied from its
            // new location.
            if(!objectDeleted)
            {
              String objectPath = OdiSvnUtils.getOdiObjectPath(vcsVerInfo.getObjCurrentPath(), true);

              sourcePaths.add(vcsVerInfo.getObjCurrentPath());
              targetPaths.add(tagPrefix + objectPath);
            }
            else
            {
              logger.info(dwgObject.getObjectInstanceName() + " is deleted so can not be copied to tag");
            }
        }//for dwgObjects
        
        //do sync of parents for newly added container objects
        for (DwgObject dwgObject : newlyAddedContainerObj)
        {
            // Falls back to reading the record again when the global id was not cached in the loop
            // above.
            OdiVcsVersionInfo verInfo = versionInfos.get(dwgObject.getGlobalId());
            if (verInfo == null)
                verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
            doSyncParentObjectsRecursivelyForChildFco(verInfo, internalCommitMessage);
        }
    }

    private boolean ignoreObject(DwgObject dwgObject, boolean ignoreSecObjs)
    {
        // The type name is read before the null check and is used only in the debug messages
        // below.
        String objectType = OdiVcsUtils.getObjectType(dwgObject);
        if (dwgObject != null && OdiVcsUtils.isVcsFcoObject(dwgObject)){
            debugLog("processEntity(): ODI Entity [" + objectType +
                         "]: " + dwgObject.getObjectInstanceName());
            // Security objects are dropped only when the caller asks for it. Otherwise users and
            // profiles are versioned like other FCOs.
            if (ignoreSecObjs && isSecurityObject(dwgObject))
            {
                debugLog("processEntity(): ignoring security object...");
                return true;
            }
        }else {
            debugLog("processEntity(): ODI Entity [" + objectType +
                         "]: Null object / Not an FCO.. will not version.");
            // A null object or an object that is not a VCS FCO is always ignored, whatever
            // ignoreSecObjs says.
            return true;
         }
         return false;
    }
    
    /**
     * Only SnpContext objects from the master repository are fetched and returned. The connection
     * is closed before returning, even if the lookup throws.
     */
    private List<DwgObject> getTopologyContextActionObjects(OdiInstance odiInstance) throws
                                                                                           Exception
    {
        debugLog("getTopologyObjects() invoked...");

        DwgConnectConnection pMasterRepConn = null;
        List<DwgObject> dwgObjects = new ArrayList<DwgObject>();

        try
        {
            pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            DwgSecurityManager pSecurityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

            //Fetch contexts from master repository
            dwgObjects.addAll(SnpContext.getObjectLst(null, pMasterRepConn,
                                                      pMasterRepConn, pSecurityToken,
                                                      null));
        }
        finally
        {
            OdiVcsUtils.closeConnections(pMasterRepConn, null);
        }
        debugLog("getTopologyObjects() returning [" + dwgObjects.size() +
                 "] ODI objects.");

        return dwgObjects;
    }

    /**
     * On success the new connection belongs to the returned RepositoryManager, and the caller
     * releases it with disconnectCreatedConnection. Only when an OdiVcsException is raised is the
     * connection closed here before the exception is rethrown.
     */
    private RepositoryManager getRepositoryManager(OdiInstance odiInstance) throws
                                                                                     OdiVcsException
    {
        DwgConnectConnection pMasterRepConn = null;

        try
        {
            pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
            DwgSecurityManager pSecurityToken =
                odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

            return new RepositoryManager(pMasterRepConn, pMasterRepConn,
                                         pSecurityToken);
        }
        catch (OdiVcsException e)
        {
            OdiVcsUtils.closeConnections(pMasterRepConn, null);
            throw e;
        }
    }

    private boolean isSecurityObject(DwgObject dwgObject)
    {
        // Users, which include roles, and profiles count as security objects. Every other type
        // returns false.
        if (dwgObject instanceof SnpUser || dwgObject instanceof SnpProfile)
        {
            return true;
        }
        return false;
    }

    /**
     * Creates the full tag with given name. All the repositories and repository objects will be
     * copied into the tag.
     *
     * @param tagName
     * @param commitMessage
     * @param onlyVersionedObjects
     * @param regenerateScen
     * @throws OdiSvnOperationException
     */

    public void createTag(String tagName, String commitMessage,
                          boolean onlyVersionedObjects, boolean regenerateScen) throws
                                                                                        OdiSvnOperationException
    {
        // A null or zero-length tag name is rejected before any connection is opened or lock is
        // taken.
        if (tagName == null || tagName.length() == 0)
        {
            logger.error(Messages.SVN_ERR_EMPTY_TAG_NAME);
            throw new OdiSvnOperationException(Messages.SVN_ERR_EMPTY_TAG_NAME);
        }

        // Starts empty so the log messages that use it have a value. It is then set to the tag
        // path, and the root path is added once the emptiness check has passed.
        String tagDir = "";
        DwgConnectConnection pMasterRepoConn = null;
        DwgConnectConnection pWorkRepoConn = null;
        // Set only after lockRepository succeeds, so the finally block never releases a lock this
        // call did not take.
        boolean repositoryLocked = false;

        try
        {
            long fullTagStartTime = System.currentTimeMillis();
            logger.info(VcsRes.getString("FullTag.started"), tagName,
                        OdiVcsUtils.getDateTimeString(fullTagStartTime));
            // Unlike the partial tag, the full tag checks the configuration here and then builds
            // its own configuration object for the names.
            checkOdiRepositoryConfiguration();
            // get repository configurations
            OdiVcsRepositoryConfiguration configuration =
                new OdiVcsRepositoryConfiguration(getOdiInstance());

            tagDir =
                    OdiSvnUtils.getPathPrefixForTag(configuration.getConfiguredRepositoryName(),
                                                    configuration.getConfiguredProjectName(),
                                                    tagName);

            //Check that the working folder is configured
            getWorkingFolderConfigured();

            //Check if user is VCS admin - only admin can do VCS operations
            if (!OdiVcsUtils.isVcsAdmin(getOdiInstance()))
            {
                String userName = getOdiInstance().getSecurityManager().getCurrentAuthentication().getUniqueUserName();
                logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
                throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN,
                                                               tagName, userName);
            }

            //Fail if the repository is already locked
            if (OdiRepositoryLockManager.isRepositoryLocked(getOdiInstance()))
            {
                logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
                throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_REPOSITORY_IS_LOCKED_FOR_SYNC);
            }
            IOdiSvnAdapter svnAdapter =
                (IOdiSvnAdapter)OdiVcsAdapterLocator.getInstance().getAdapter(OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
            logger.debug("Checking if the specified tag with name: " +
                         tagDir + "already exists");

            // The tag must not exist or must be empty. Its path is checked before the root path is
            // appended.
            if (svnAdapter.isExistsAsDir(repoInfo,tagDir) &&
                !svnAdapter.isDirectoryEmpty(repoInfo,tagDir))
            {
                logger.error(Messages.SVN_ERR_TAG_IS_NOT_EMPTY,
                             tagDir);
                throw new OdiSvnOperationException(Messages.SVN_ERR_TAG_IS_NOT_EMPTY,
                                                          tagDir);
            }

            String vcsRootPath = configuration.getConfiguredRootPath();
            
            if(vcsRootPath != null && ! vcsRootPath.isEmpty())
              tagDir += "/" + vcsRootPath;

            // Both connections are opened here and closed only in the finally block, so they stay
            // open for the whole regeneration, add, sync and copy sequence.
            pMasterRepoConn =
                    OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
            pWorkRepoConn =
                    OdiVcsUtils.getWorkRepositoryConnection(pMasterRepoConn,
                                                getOdiInstance());
            DwgSecurityManager pSecurityToken =
                getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
            if (regenerateScen)
            {
                // Scenarios are regenerated before locking, with onlyVersionedObjects deciding
                // which scenario sources take part.
                processRegenerateScen(onlyVersionedObjects,
                                      pMasterRepoConn, pWorkRepoConn,
                                      pSecurityToken, repoInfo);
            }

            //Lock the complete repository during the tag creation
            OdiRepositoryLockManager.lockRepository(getOdiInstance());
            repositoryLocked = true;
            isCalledFromTagOperation.set(true);

            List<DwgObject> allNonVersionControlledObjects = new ArrayList<DwgObject>();
            // With onlyVersionedObjects set, the tag starts from every versioned object.
            // Dependencies of these objects that are unversioned FCOs are added, and with
            // regenerateScen so are unversioned child scenarios. Otherwise every unversioned
            // object in the repository is added.
            if (onlyVersionedObjects)
            {
                //get version control objects
                List<ISnpFCO> allVesionControlledObjects = new ArrayList<ISnpFCO>();
                List<OdiVcsVersionInfo> allVersionInfos =
                    (List) OdiVcsUtils.getVersionInformationForVersionControlledObjects(getOdiInstance());

                for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos)
                {
                    DwgObject dwgObject =
                        OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(),
                                                                   pSecurityToken,
                                                                   pMasterRepoConn,
                                                                   pWorkRepoConn,
                                                                   odiVcsVersionInfo);

                    // A version record whose object cannot be resolved contributes nothing to the
                    // dependency search.
                    if (dwgObject != null)
                    {
                        ISnpFCO fco = (ISnpFCO)dwgObject;
                        allVesionControlledObjects.add(fco);

                        //if scenario generator then check child scenarios and add if they are not added to VCS
                        if (regenerateScen &&
                            OdiVcsUtils.isScenarioGenerator(dwgObject))
                        {
                            Collection<SnpScen> childScens =
                                ((DwgScenSource)dwgObject).getScenarios();
                            for (SnpScen childScen : childScens)
                            {
                                if (!OdiVcsUtils.isObjectAddedToVcs(childScen))
                                {
                                    allNonVersionControlledObjects.add(childScen);
                                }
                            }
                        }
                    }
                }
                // With no versioned object there is nothing to base the tag on, so the call fails
                // before dependencies are read.
                if (allVesionControlledObjects.isEmpty())
                {
                    logger.error(oracle.odi.core.service.vcs.resources.Messages.VCS_ERR_NO_OBJECT_TO_CRATE_TAG,
                                 tagName);
                    throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.VCS_ERR_NO_OBJECT_TO_CRATE_TAG,
                                                              tagName);
                }


                Map<String, IOdiDependencyObject> objMap =
                    new HashMap<String, IOdiDependencyObject>();

                // Fills objMap with the versioned objects and what they depend on. The map is
                // keyed by string, so each dependency is visited once in the loop below.
                DependencyUtils.getDependencies(getOdiInstance(),
                                                allVesionControlledObjects,
                                                objMap, null, false);

                //Check if each object is added to VCS
                for (IOdiDependencyObject dependentObject : objMap.values())
                {
                    OdiDependencyObject object =
                        (OdiDependencyObject)dependentObject;
                    DwgObject dwgObject = object.getDwgObject();

                    boolean isVcsFcoObject =
                        OdiVcsUtils.isVcsFcoObject(dwgObject);

                    // Only FCOs that are not yet in VCS are added. Versioned dependencies are
                    // brought up to date by the sync steps below.
                    if (isVcsFcoObject &&
                        !isObjectAddedToVcs(dwgObject))
                    {
                        allNonVersionControlledObjects.add(dwgObject);
                    }

                    //if scenario generator then check child scenarios and add if they are not added to VCS

                    if (regenerateScen && isVcsFcoObject &&
                        OdiVcsUtils.isScenarioGenerator(dwgObject))
                    {
                        Collection<SnpScen> childScens =
                            ((DwgScenSource)dwgObject).getScenarios();
                        for (SnpScen childScen : childScens)
                        {
                            // The contains check on the list stops a scenario from being added
                            // twice when it was already collected in the first loop or through
                            // another generator.
                            if (!allNonVersionControlledObjects.contains(childScen) &&
                                !OdiVcsUtils.isObjectAddedToVcs(childScen))
                            {
                                allNonVersionControlledObjects.add(childScen);
                            }
                        }
                    }
                }
            }
            else
            {
                allNonVersionControlledObjects =
                        (List) OdiVcsUtils.getNonVersionControlledObjects(getOdiInstance());
            }

            long startTime =
                OdiVcsUtils.startTimer("Getting Non-Versioned objects");
            OdiVcsUtils.stopTimer("Getting Non-Versioned objects", startTime);

            // When objects must be added, sync runs in two partial modes around the add. Leaf
            // children and moved or deleted objects are synced before the add. Containers are
            // synced after it, so container files list the new children. Without additions, one
            // complete sync does both.
            if (allNonVersionControlledObjects.size() > 0)
            {
                //If found non-version controlled objects then do 3 steps.
                //1. Sync parents for modified children including Master repository folders or modules, if changed, 
                //2. Add nonVersionControlledObjects objects
                //3. Sync all containers after adding non-version controlled objects


                startTime = OdiVcsUtils.startTimer("SYNC_FOR_FLAGS");
                /*1. Sync parents for modified children including Master repository folders or modules, if changed*/
                syncRepositoryObjects(commitMessage, SyncType.SYNC_FOR_FLAGS, pMasterRepoConn,
                                          pWorkRepoConn, pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_FOR_FLAGS", startTime);
                startTime = OdiVcsUtils.startTimer("Adding all Non-Versioned objects");
                //2. Add nonVersionControlledObjects objects              

                OdiSvnAdd svnAdd = new OdiSvnAdd(getOdiInstance(),repoInfo);
                logger.debug("Adding [" + allNonVersionControlledObjects.size() + "] non versioned objects");
                String commitMessageForAdd =
                    getOdiCommitMessage(commitMessage + " " + VcsRes.getString("FullTag.addingNonVersionedObjects"));
                svnAdd.addAllObjects(allNonVersionControlledObjects,
                                     commitMessageForAdd, false, false);
                OdiVcsUtils.stopTimer("Adding all Non-Versioned objects", startTime);

                //3. Sync all containers after adding non-version controlled objects
                startTime = OdiVcsUtils.startTimer("SYNC_FOR_CHILD_FCO");
                syncRepositoryObjects(commitMessage, SyncType.SYNC_FOR_CHILD_FCO,
                                          pMasterRepoConn, pWorkRepoConn,
                                          pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_FOR_CHILD_FCO", startTime);
            }
            else
            {
                logger.debug("No objects need to be added to VCS now.. Starting sync...");
                //No new object added.. 
                //Do normal sync
                startTime = OdiVcsUtils.startTimer("SYNC_COMPLETE");
                syncRepositoryObjects(commitMessage, SyncType.SYNC_COMPLETE,
                                      pMasterRepoConn,
                                      pWorkRepoConn, pSecurityToken);
                OdiVcsUtils.stopTimer("SYNC_COMPLETE", startTime);
            }

            // The configured branch or trunk is the copy source, so the tag captures its state
            // after the add and sync steps above.
            String branchOrTrunk = OdiSvnUtils.getPathPrefix(configuration);
            logger.debug("Copying artifacts from branch or trunk " +
                         branchOrTrunk + "to tag" + tagDir);

            startTime = OdiVcsUtils.startTimer("SVN Tag Creation");

            commitMessage = getOdiCommitMessage(commitMessage);

            String masterRepoPath =
                branchOrTrunk + "/" + "Master Repository";
            String workRepoPath =
                branchOrTrunk + "/" + "Work Repository";

            // As in createBranchFromTag, each sub-directory of Master Repository gets its own copy
            // pair, and Work Repository is copied whole when it exists. Files lying directly in
            // Master Repository are not copied.
            List<String> masterRepDirs =
                svnAdapter.getDirectories(repoInfo,masterRepoPath, OdiSvnConstants.DIR_TYPE.DIR_ALL);

            boolean isWorkRepExists = svnAdapter.isExistsAsDir(repoInfo,workRepoPath);

            String[] sourcePaths =
                new String[masterRepDirs.size() + (isWorkRepExists ? 1 : 0)];
            String[] tagPaths =
                new String[masterRepDirs.size() + (isWorkRepExists ? 1 : 0)];

            // After the loop, i equals masterRepDirs.size(), the last slot, which is reserved for
            // the work repository path.
            int i;
            for(i = 0; i < masterRepDirs.size(); i++)
            {
                String masterRepDir = masterRepDirs.get(i);
                sourcePaths[i] = masterRepoPath + "/" + masterRepDir;
                tagPaths[i] =
                        tagDir + "/" + "Master Repository" + "/" + masterRepDir;
            }

            if (isWorkRepExists)
            {
                sourcePaths[i] = workRepoPath;
                tagPaths[i] = tagDir + "/" + "Work Repository";
            }

            // The tag is created by a single copy of all pairs with the wrapped commit message.
            svnAdapter.copy(repoInfo,sourcePaths, tagPaths, commitMessage);

            OdiVcsUtils.stopTimer("SVN Tag Creation", startTime);
            long fullTagEndTime = System.currentTimeMillis();
            logger.info(VcsRes.getString("FullTag.completed"), tagName,
                        OdiVcsUtils.getDateTimeString(fullTagEndTime),
                        (fullTagEndTime - fullTagStartTime) / 1000);

        }
        catch (OdiSvnOperationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure is reduced to its message text in a generic full-tag error. The
            // original exception is not attached as a cause.
            logger.error(Messages.SVN_CREATE_FULL_TAG_OPERATION_FAILED,
                         tagName, e.getMessage());
            throw new OdiSvnOperationException(Messages.SVN_CREATE_FULL_TAG_OPERATION_FAILED,
                                                      tagName, e.getMessage());
        }
        finally
        {
            // Resets the flag, releases a lock taken by this call, and closes both connections,
            // whatever the outcome.
            isCalledFromTagOperation.set(false);
            if (repositoryLocked)
                OdiRepositoryLockManager.unlockRepository(getOdiInstance());
            OdiVcsUtils.closeConnections(pMasterRepoConn, pWorkRepoConn);
        }
    }

    /**
     * Runs the recursive sync from each root-level versioned object in turn. syncType decides
     * which parts of each subtree are synced.
     */
    private void syncRepositoryObjects(String commitMsg, SyncType syncType, DwgConnectConnection pMasterRepoConn,
                                       DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken) throws Exception
    {
        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        List<OdiVcsVersionInfo> allVersionInfos =
            OdiVcsUtils.getVersionInformationForRootLevelObjects(getOdiInstance(), pMasterRepoConn,
                                                                 pWorkRepoConn, pSecurityToken);
        for (OdiVcsVersionInfo verInfo : allVersionInfos)
        {
            doSyncObjectsRecursively(svnAdapter, verInfo, commitMsg, syncType, pMasterRepoConn,
                                     pWorkRepoConn, pSecurityToken);
        }
    }


    /**
     * SYNC_FOR_FLAGS syncs leaf children, skips the new-child check and syncs a container only for
     * a pending delete or move. SYNC_FOR_CHILD_FCO leaves leaf children alone and syncs a
     * container when a child changed, a new child is found or a refresh is needed. SYNC_COMPLETE
     * does all of these.
     */
    private enum SyncType
    {
        SYNC_FOR_FLAGS, SYNC_FOR_CHILD_FCO, SYNC_COMPLETE;
    }

    
    /**
     * Downloads the container file at svnPath into the working folder, then parses the local copy
     * to list the child FCOs recorded in it. The local file path is the working folder followed by
     * the relative object path from getOdiObjectPath.
     */
    private List<SnpChildFCO> getChildrensVersionInfoFromContainerXml(IOdiSvnAdapter svnAdapter,
                                                                      String svnPath) throws
                                                                                             Exception
    {
        String diskFile = getWorkingFolderConfigured();
        svnAdapter.getFile(repoInfo,svnPath, diskFile, -1);
        diskFile = diskFile + OdiSvnUtils.getOdiObjectPath(svnPath, false);
        return OdiVcsUtils.getChildrensVersionInfoFromContainerXml(diskFile,
                                                                   getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());
    }

    /**
     * Syncs the children of the given object recursively and then the object itself if required.
     *
     * @return true if any child was synced or a new child was found
     * @throws Exception
     */
    private boolean doSyncObjectsRecursively(IOdiSvnAdapter svnAdapter, OdiVcsVersionInfo verInfo, String commitMsg,
                                             SyncType syncType, DwgConnectConnection masterRepoCon, 
                                             DwgConnectConnection workRepoCon, DwgSecurityManager pSecurityToken) throws Exception
    {
        logger.debug("doSyncObjectsRecursively() invoked for : " +verInfo.getInstanceCurrentName());
        String svnPath = verInfo.getObjCurrentPath();

        //Get all child info.
        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance(),masterRepoCon,workRepoCon,pSecurityToken);

        boolean isSyncRequired = false;

        //Step 1 : Loop through all children 
        //         * if syncRequired = true then do not process child mapping file
        for (OdiVcsVersionInfo cVerInfo : children)
        {
            boolean childSynced = false;

            // Container children are walked recursively, depth-first, so the deepest containers
            // are synced before their ancestors.
            if (OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                childSynced =
                        doSyncObjectsRecursively(svnAdapter, cVerInfo, commitMsg, syncType,
                                                 masterRepoCon, workRepoCon,pSecurityToken);
                logger.debug("doSyncObjectsRecursively() : child " + cVerInfo.getInstanceCurrentName() + 
                             " synced? : " + childSynced);
            }
            else
            {
                // In SYNC_FOR_CHILD_FCO mode leaf children are not synced. Only container
                // structure is brought up to date.
                if (syncType != SyncType.SYNC_FOR_CHILD_FCO)
                    childSynced =
                            OdiSvnSyncUtil.sync(repoInfo,cVerInfo, getOdiInstance(), commitMsg,
                                                false, false);
            }
            isSyncRequired = isSyncRequired || childSynced;
        }

        //Step 2: 
        // If none of the children synced then check for new children added
        if (!isSyncRequired && syncType != SyncType.SYNC_FOR_FLAGS)
        {
            //Get a list of submitted children
            List<SnpChildFCO> childFcos =
                getChildrensVersionInfoFromContainerXml(svnAdapter, verInfo.getObjOriginalPath());

            logger.debug("doSyncObjectsRecursively(" +verInfo.getInstanceCurrentName()+"): child FCOs:  "+childFcos);

            for (OdiVcsVersionInfo cVerInfo : children)
            {
                // A current child that is not listed in the committed container file counts as
                // new, so the parent must be synced to record it. One such child is enough.
                if (!OdiSvnSyncUtil.isChildFcosContainVersionInfo(childFcos,
                                                                  cVerInfo))
                { //New child added.. sync parent.
                    isSyncRequired = true;
                    break;
                }
            }
        }
        
        // May be null when the object cannot be resolved. The refresh check below then counts as
        // false.
        DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(), pSecurityToken, masterRepoCon, workRepoCon, verInfo);
        
        // Runs before the sync decision, so a move flag set here for a role, top-level SnpGrpState
        // or orphan scenario is seen by the isMoveSyncRequired check below.
        modifyVcsPathIfRequired(verInfo, dwgObject);
        // In SYNC_FOR_FLAGS mode the container is never synced because of child changes or
        // refresh. Only a pending delete or move in the next condition can trigger it.
        boolean syncReqFlag = 
          (syncType == SyncType.SYNC_FOR_FLAGS) ? false : 
                isSyncRequired || (dwgObject != null && OdiSvnSyncUtil.isRefreshRequired(getOdiInstance(), verInfo, dwgObject, false));

        if(syncReqFlag || verInfo.isDeleteSyncRequired() || verInfo.isMoveSyncRequired() )
        {
           logger.debug("doSyncObjectsRecursively() : sync required for object : " + verInfo.getInstanceCurrentName());
           OdiSvnSyncUtil.sync(repoInfo,verInfo, getOdiInstance(), commitMsg, true, false);
        }
        else
        {
           logger.debug("doSyncObjectsRecursively() : sync *NOT* required for object : " + verInfo.getInstanceCurrentName());
        }

        // Returns only the child-based result, so a sync caused by a refresh or a delete or move
        // alone is not reported to the caller's isSyncRequired.
        return isSyncRequired;
    }

    private void modifyVcsPathIfRequired(OdiVcsVersionInfo verInfo, DwgObject dwgObject) throws Exception
    {
        boolean checkForModification = false;
        if(dwgObject == null ) return;
        
        // && binds tighter than ||, so the test is: a role, or an SnpGrpState with no parent. The
        // else branch handles scenarios with no parent or with a parent that is not a scenario
        // source.
        if(dwgObject instanceof SnpUser && ((SnpUser)(dwgObject)).isRole()
          || (dwgObject instanceof SnpGrpState) && OdiVcsUtils.getParentObject(dwgObject) == null)
        {
          checkForModification = true;
        }
        else if(dwgObject instanceof SnpScen)
        {
          DwgObject parent = OdiVcsUtils.getParentObject(dwgObject);
          if(parent == null || !(parent instanceof DwgScenSource))
          {
            checkForModification = true;
          }          
        }
        
        if(checkForModification)
        {
          String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
          // The expected path is rebuilt from the object's current place. For example, if a role's
          // stored current path differs from the rebuilt one, the record is marked for move sync
          // and given the new path.
          String vcsPath = getCompleteRepositoryFilePathWithBranchName(dwgObject)+"/"+exportFileName;
          if(!vcsPath.equals(verInfo.getObjCurrentPath()))
          {
            verInfo.setMoveSyncRequired("1");
            verInfo.setObjCurrentPath(vcsPath);
          }        
        }          
    }

    /**
     * Syncs a container after new children were added. The container is synced if any container
     * child needed a sync or if any immediate child is absent from the committed container file.
     * Leaf children are never synced here. Container children are checked first, depth-first.
     */
    private boolean doSyncParentObjectsRecursivelyForChildFco(OdiVcsVersionInfo verInfo, String commitMsg)
        throws Exception
    {
        logger.debug("doSyncParentObjectsRecursivelyForChildFco() invoked for : " +verInfo.getInstanceCurrentName());
        String svnPath = verInfo.getObjCurrentPath();

        IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
        
        //Get a list of submitted children
        List<SnpChildFCO> childFcos =
                getChildrensVersionInfoFromContainerXml(svnAdapter,svnPath);

        logger.debug("doSyncParentObjectsRecursivelyForChildFco(" + verInfo.getInstanceCurrentName() + "): child FCOs:  " +
                     childFcos);
        
        //Get all child info.
        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance());

        boolean isSyncRequired = false;

        //Step 1 : Loop through all children 
        //         * if syncRequired = true then do not process child mapping file
        for (OdiVcsVersionInfo cVerInfo : children)
        {
            boolean childSynced = false;

            if (OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                childSynced =
                        doSyncParentObjectsRecursivelyForChildFco(cVerInfo,
                                                                  commitMsg);
                logger.debug("doSyncParentObjectsRecursivelyForChildFco() : child " + cVerInfo.getInstanceCurrentName() + 
                             " synced? : " + childSynced);
            }
            // Every child is still visited after one triggers the sync, so nested containers
            // further down the list are also brought up to date.
            isSyncRequired = isSyncRequired || childSynced ||
                    !OdiSvnSyncUtil.isChildFcosContainVersionInfo(childFcos, cVerInfo);
        }

        logger.debug("doSyncParentObjectsRecursivelyForChildFco() : sync required? (" + isSyncRequired + ") for object : " +verInfo.getInstanceCurrentName());    
        if (isSyncRequired)
        {            
            OdiSvnSyncUtil.sync(repoInfo,verInfo, getOdiInstance(), commitMsg, true, false);
        }

        return isSyncRequired;
    }

    /**
     * Syncs a container in a partial tag. Children that are versioned and in the partial set are
     * synced, recursively for containers. Other versioned children that changed are recorded in
     * objectsToUpdateParents for the parent update after unlocking, and are not synced. Deleted
     * children are then handled, and finally the container itself.
     */
    private void doSyncParentObjectsRecursively(DwgObject dwgObject, String commitMsg, Set<DwgObject> partialTagDwgObjects,Set<DwgObject> objectsToUpdateParents) throws Exception {
      logger.debug("doSyncParentObjectsRecursively() invoked for : " +dwgObject.getObjectName());

      List<DwgObject> children = OdiVcsUtils.getImmediateChildObjects(dwgObject);
      for (DwgObject childDwgObject : children)
      {
          OdiVcsVersionInfo childVerInfo = OdiVcsUtils.getVersionInformation(childDwgObject);
          //Partial Tag sync scenario
          if (childVerInfo != null && partialTagDwgObjects.contains(childDwgObject))
          {
              if (OdiVcsUtils.containsChildFCO(childDwgObject))
              {            
                  doSyncParentObjectsRecursively(childDwgObject, commitMsg, partialTagDwgObjects,objectsToUpdateParents);
                  logger.debug("doSyncParentObjectsRecursively() : child " + childDwgObject.getObjectName());
              }
              else
              {
                  //For MasterRepo folders and other objects like objects under modules like package etc
                  OdiSvnSyncUtil.sync(repoInfo,childVerInfo, getOdiInstance(), commitMsg, false, false);
              }
              
          }
        //Check for independent change in child and remember it for updating its parent.
          else if(childVerInfo != null && objectsToUpdateParents != null && !objectsToUpdateParents.contains(dwgObject))
          {
            if(OdiVcsUtils.isSyncRequired(childDwgObject, childVerInfo))
            {
              objectsToUpdateParents.add(childDwgObject);
            }
          }
      }
  
      OdiVcsVersionInfo objVerInfo = OdiVcsUtils.getVersionInformation(dwgObject);
        //Delete sync
        syncDeletedObj(dwgObject, commitMsg);

        // A container without a version record gets its children synced, but no sync of its own.
        if (objVerInfo != null)
            OdiSvnSyncUtil.sync(repoInfo,objVerInfo, getOdiInstance(), commitMsg);
    }

    /**
     * Syncs the deleted children of the given object.
     *
     * @param obj
     * @param commitMsg
     * @throws Exception 
     */
    private void syncDeletedObj(DwgObject obj, String commitMsg) throws Exception
    {
        // A null list means no deleted children, and nothing is synced.
        List<OdiVcsVersionInfo> ls =  OdiVcsUtils.getVersionInformationOfChildrenForDeleteSync(obj, obj.getOdiInstance(), "CreatePartialTag");
        if(ls != null)
        {
            for (OdiVcsVersionInfo odiVcsVersionInfo : ls)
            {
                // Each deleted child goes through the version-info recursion, which syncs its own
                // children before it.
                doSyncParentObjectsRecursively(odiVcsVersionInfo, commitMsg);
            }
        }
    }

    /**
     * Syncs every descendant of verInfo depth-first, then verInfo itself. Unlike the partial-tag
     * overload, it does not limit the children to a selection, and it uses the default connections
     * of getOdiInstance.
     */
    private void doSyncParentObjectsRecursively(OdiVcsVersionInfo verInfo, String commitMsg) throws Exception
    {
        logger.debug("doSyncParentObjectsRecursively() invoked for : " +verInfo.getInstanceCurrentName());

        //Get all child info.
        List<OdiVcsVersionInfo> children =
            OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(),
                                                                  verInfo.getType().getLongValue(),
                                                                  getOdiInstance());

        for(OdiVcsVersionInfo cVerInfo : children)
        {
            if(OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
            {
                doSyncParentObjectsRecursively(cVerInfo, commitMsg);
                logger.debug("doSyncParentObjectsRecursively() : child " + cVerInfo.getInstanceCurrentName());
            }
            else
            {
                //Children are synced before their parent
                OdiSvnSyncUtil.sync(repoInfo,cVerInfo, getOdiInstance(), commitMsg, false, false);
            }
        }
        
        // The container is synced last, after every descendant has been committed, through the
        // overload without the two boolean flags.
        OdiSvnSyncUtil.sync(repoInfo,verInfo, getOdiInstance(), commitMsg);
        
    }
    
    /**
     * Returns the commit message of the last revision that touched the tag directory, or null when
     * the tag does not exist. The configuration failure is wrapped whole here, not only by its
     * message handle.
     */
    public String getTagCommitMsg(String tagName) throws OdiSvnOperationException,
                                                             OdiSvnAdapterException
    {
        logger.debug("OdiSvnTag.getTagCommitMsg(): invoked for tag [" +
                     tagName + "]");

        OdiVcsRepositoryConfiguration vcsRepoConfig = null;

        try
        {
                vcsRepoConfig = checkIfOdiConfiguredWithVcs();
        }
        catch (OdiVcsOperationException ex)
        {
            logger.error(ex.getErrorMsgHandle(), "Tag");
            throw new OdiSvnOperationException(ex);
        }

        String svnRepoName = vcsRepoConfig.getConfiguredRepositoryName();
        String svnProjName = vcsRepoConfig.getConfiguredProjectName();
        String tagPrefix =
            OdiSvnUtils.getPathPrefixForTag(svnRepoName, svnProjName, tagName);

        // The last-revision lookup is called on the concrete adapter class, so the adapter is cast
        // to it rather than used through IOdiSvnAdapter.
        OdiSvnKitAdapter svnAdapter =
            (OdiSvnKitAdapter)OdiSvnUtils.getSvnAdapter();
        if (svnAdapter.isExistsAsDir(repoInfo,tagPrefix))
        {
            OdiSvnVersionInfo info = svnAdapter.getDirLastVersionInfo(repoInfo,tagPrefix);
            return info.getMessage();
        }

        return null;
    }
}
