/*
 * Static helpers that link ODI services to the Git adapter. They obtain the JGit-backed adapter
 * from the adapter locator, check that the local clone matches the configured repository, map Git
 * paths to ODI object paths, and copy versioned objects into folders. A partial tag is recorded as
 * an XML file, odi_git_tag_info_<tag>.xml, inside the "Master Repository" folder; it lists the
 * tagged file paths. The methods that write, locate and read this file all depend on
 * getVcsRootPath. That method finds the optional directory prefix above "Master Repository",
 * either in a branch or tag or on the local disk.
 */
package oracle.odi.core.service.vcs.git.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.config.OdiVcsXMLConfigReaderImpl;
import oracle.odi.core.service.vcs.generic.config.Param;
import oracle.odi.core.service.vcs.generic.config.ParamMap;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiJGitAdapter;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConfiguration;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConnection;
import oracle.odi.core.service.vcs.git.config.OdiGitTagInfo;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

public class OdiGitUtils
{
  public static final String PARTIAL_TAG_COMMIT_PREFIX = "Partial Tag Commit:";
  protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  /**
   * Looks up the adapter registered under the Git_Jgit name and casts it. A locator failure is
   * logged and then rethrown wrapped, so callers only ever see OdiGitAdapterException.
   */
  public static IOdiGitAdapter getGitAdapter() throws OdiGitAdapterException
  {
    try
    {
      return (IOdiGitAdapter) OdiVcsAdapterLocator.getInstance().getAdapter(
          OdiVcsAdapterType.Git_Jgit.getAdapterName());
    }
    catch (OdiVcsAdapterException e)
    {
      logger.error(Messages.GIT_ERR_GETTING_ADAPTER);
      throw new OdiGitAdapterException(e, Messages.GIT_ERR_GETTING_ADAPTER);
    }
  }

  /**
   * Searches for "Master Repository" first and falls back to "Work Repository". Example, with path
   * "proj<sep>Master Repository<sep>Models<sep>a.xml": passing true gives "<sep>Master
   * Repository<sep>Models<sep>a.xml", and passing false gives "<sep>Models<sep>a.xml". A path
   * containing neither folder name is returned unchanged, with a separator in front.
   */
  public static String getOdiObjectPath(final String gitPath, final boolean includeOdiRepoName)
  {
    int index = 0;
    String odiGitPath = gitPath;
    if (gitPath.contains("Master Repository"))
    {
      index = odiGitPath.indexOf("Master Repository");

    }
    else
    {
      index = odiGitPath.indexOf("Work Repository");
    }

    if (index < 0)
    {
      return OdiGitConstants.GIT_SEPERATOR + odiGitPath;
    }
    // Drops any prefix, such as a root directory, that sits before the repository folder name.
    if (index != 0)
    {
      odiGitPath = odiGitPath.substring(index);
    }

    if (includeOdiRepoName)
    {
      return OdiGitConstants.GIT_SEPERATOR + odiGitPath;
    }

    // Without the repository name, the first separator marks where the object path starts. If
    // there is no separator, the path names only the repository folder, so null is returned.
    index = odiGitPath.indexOf(OdiGitConstants.GIT_SEPERATOR);
    if (index <= 0)
    {
      return null;
    }
    else
    {
      return odiGitPath.substring(index);
    }
  }

  /**
   * Logs and then throws, with the local repository directory as the argument, when the clone was
   * not made from the repository configured for this ODI instance.
   */
  public static void validateRepository(final OdiGitRepositoryInfo gitRepoInfo, final OdiInstance odiInstance)
      throws OdiVcsOperationException
  {
    final OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance,
        gitRepoInfo);

    if (!repositoryConfiguration.isClonedRepositoryFromCurrentlyConfiguredRepo())
    {
      logger.error(Messages.GIT_LOCAL_REPO_NOT_CLONED_FROM_CONFIGURED_REPO, gitRepoInfo.getRepoDirectory());
      throw new OdiVcsOperationException(Messages.GIT_LOCAL_REPO_NOT_CLONED_FROM_CONFIGURED_REPO,
          gitRepoInfo.getRepoDirectory());
    }
  }
  
  /**
   * Runs the same check as validateRepository but returns the outcome as a boolean instead of
   * logging and throwing.
   */
  public static boolean isClonedRepositoryValid(final OdiGitRepositoryInfo gitRepoInfo, final OdiInstance odiInstance)
  {
    final OdiGitRepositoryConfiguration repositoryConfiguration = new OdiGitRepositoryConfiguration(odiInstance,
        gitRepoInfo);

    return repositoryConfiguration.isClonedRepositoryFromCurrentlyConfiguredRepo();
  }  

  /**
   * The destination mirrors the object's repository path under the target folder, and the file
   * content is read at the revision recorded in versionInfo.
   */
  public static void copyOdiObjectToFolder(final OdiInstance odiInstance, final OdiGitVersionInfo versionInfo,
      final String folder) throws OdiVcsException
  {
    final String destinationPath = folder + OdiGitConstants.GIT_SEPERATOR + versionInfo.getPath();
    final IOdiGitAdapter gitAdapter = getGitAdapter();

    final OdiGitRepositoryInfo gitRepo = (OdiGitRepositoryInfo) new OdiGitRepositoryConnection(odiInstance).getConnectionInfo();
    final String revision = versionInfo.getRevision();
    gitAdapter.getFile(gitRepo, versionInfo.getPath(), destinationPath, revision, true);

  }

  /**
   * Writes the tag info file to the local working copy. Because isVcsPath is false,
   * getGitTagInfoFilePath resolves the path on disk and ignores isTagExist.
   */
  public static void addGitTagInfoFile(final OdiGitRepositoryInfo gitRepoInfo, final String tagName,
      final Set<String> filePaths) throws FileNotFoundException, OdiVcsXMLConfigException, OdiGitAdapterException
  {
    final OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiGitTagInfo.class);
    
    // The folder inside the repository directory that the tag info file is written into.
    final String tagInfoFilePath = getGitTagInfoFilePath(gitRepoInfo, tagName, false, false);
    final File configDir = new File(tagInfoFilePath).getParentFile();				
    // The result of mkdirs is not checked; if the folder still does not exist, the
    // FileOutputStream constructor below throws FileNotFoundException.
    if(!configDir.exists())
    {
    	configDir.mkdirs();
    }
    final FileOutputStream tagInfoOut = new FileOutputStream(tagInfoFilePath);
    try
    {
      configReader.marshal(buildGitTagInfo(filePaths), tagInfoOut);
    }
    finally
    {
      try
      {
        tagInfoOut.close();
      }
      catch (IOException e)
      {
        // Nothing more can be done with the stream once closing it fails.
      }
    }
    
  }

  /**
   * Limits copying to the two repository folders and skips the files that hold control data, the
   * key, and this name's tag info. The adapter pulls first only when the master repository is not
   * on a shared VCS branch.
   */
  public static List<IOdiVersionInfo> getVersionInfoAndCopyToFolder(final OdiInstance odiInstance,
      final String name, final boolean isTag, final String folder, final boolean pIncludePhysicalTopologyData, final boolean isCopy) throws OdiVcsException
  {
    final ArrayList<String> copyDirList = new ArrayList<String>();
    copyDirList.add("Master Repository");
    copyDirList.add("Work Repository");
            
    final ArrayList<Pattern> skipPatterns = new ArrayList<Pattern>();
    // The skip entries are compiled as regular expressions, so each "." matches any character, and
    // the name is inserted into its pattern as given.
    skipPatterns.add(Pattern.compile("odi_control_file.xml"));
    skipPatterns.add(Pattern.compile("odi_git_tag_info_" + name+ ".xml"));
    skipPatterns.add(Pattern.compile("odi_vcs_key.xml"));
        
    // Physical topology folders are skipped unless explicitly requested
    if (!pIncludePhysicalTopologyData) 
    {
       final String physicalArchDir = "Master Repository/Physical Architecture";
       // The class [[\S][ ]] accepts any non-whitespace character or a space, so any technology
       // folder name made of those characters matches, for example "Master
       // Repository/Technologies/My Tech/Physical Architecture".
       final String physicalArchPattern = "Master Repository/Technologies/[[\\S][ ]]*/Physical Architecture";
       
       skipPatterns.add(Pattern.compile(physicalArchDir));
       skipPatterns.add(Pattern.compile(physicalArchPattern));
    }
    
    final OdiGitRepositoryInfo gitRepo = (OdiGitRepositoryInfo) new OdiGitRepositoryConnection(odiInstance).getConnectionInfo();
    final IOdiGitAdapter gitAdapter = getGitAdapter();
    final boolean doPull = !odiInstance.getMasterRepository().isVcsSharedBranch();
    final List<OdiGitVersionInfo> fileVersionList = gitAdapter.getVersionInfoAndCopyToFolder(gitRepo, name, isTag, folder, skipPatterns, isCopy, copyDirList, doPull);

    if (!fileVersionList.isEmpty())
    {
      // Copying into a new list widens the elements to IOdiVersionInfo, as the declared return
      // type requires.
      return new ArrayList<IOdiVersionInfo>(fileVersionList);
    }

    // An empty result comes back as the immutable empty list, so callers must not add to it.
    return Collections.emptyList();
  }

  /**
   * Wraps each path in its own Param. Returns null rather than an empty tag info when the set is
   * empty.
   */
  private static OdiGitTagInfo buildGitTagInfo(final Set<String> filePaths)
  {
    final List<Param> params = new ArrayList<Param>();
    for (String filePath : filePaths)
    {
      params.add(new Param(filePath));
    }
    if (params.size() > 0)
    {
      final ParamMap map = new ParamMap(params);
      OdiGitTagInfo gitTagInfo = new OdiGitTagInfo();
      gitTagInfo.setParameters(map);
      return gitTagInfo;
    }
    return null;
  }

  /**
   * When isVcsPath is true, the path is built inside Git using GIT_SEPERATOR, and the root is
   * looked up in the tag if it exists or else in the checked-out branch. Otherwise the path is
   * absolute on disk, uses the platform separator, and takes its root from a directory scan. With
   * root "proj" and tag "T1", the Git form is "proj<sep>Master
   * Repository<sep>odi_git_tag_info_T1.xml".
   */
  public static String getGitTagInfoFilePath(final OdiGitRepositoryInfo gitRepoInfo, final String tagName,
      final boolean isVcsPath, final boolean isTagExist) throws OdiGitAdapterException
  {
    final File repodirectory = gitRepoInfo.getRepoDirectory();
    String vcsRootPath = null;
    if (isVcsPath)
    {
      if (isTagExist) {
        vcsRootPath = getVcsRootPath(gitRepoInfo, tagName);
      } else {
        vcsRootPath = getVcsRootPath(gitRepoInfo, getGitAdapter().getCurrentCheckoutBranch(gitRepoInfo));
      }
      
      vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath + OdiGitConstants.GIT_SEPERATOR;
      return vcsRootPath + "Master Repository" + OdiGitConstants.GIT_SEPERATOR + "odi_git_tag_info_" + tagName + ".xml";
    }
    else
    {
      vcsRootPath = getVcsRootPath(repodirectory);
      vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath + File.separator;
      return repodirectory.getAbsolutePath() + File.separatorChar + vcsRootPath + "Master Repository"
          + File.separatorChar + "odi_git_tag_info_" + tagName + ".xml";
    }

  }

  public static String getVcsRootPath(OdiGitRepositoryInfo gitRepoInfo, final String name) throws OdiGitAdapterException
  {
    return getVcsRootPath(gitRepoInfo, name, false);
  }

  /**
   * Returns null when "Master Repository" sits directly in the branch or tag; that check is
   * skipped when useOnlyRemote is true. Otherwise the adapter's path for "Master Repository", or
   * failing that "Work Repository", is cut just before the folder name.
   */
  public static String getVcsRootPath(OdiGitRepositoryInfo gitRepoInfo, final String name, final boolean useOnlyRemote) throws OdiGitAdapterException
  {
    String repoPath = "Master Repository";
    final OdiJGitAdapter adapter = (OdiJGitAdapter) getGitAdapter();
    if (!useOnlyRemote && adapter.isExistsInBranchOrTag(gitRepoInfo, repoPath, name))
      return null;

    String path = adapter.getGitRootPath(gitRepoInfo, name, repoPath, useOnlyRemote);
    if (path == null)
    {
      repoPath = "Work Repository";
      path = adapter.getGitRootPath(gitRepoInfo, name, repoPath, useOnlyRemote);
      if (path == null)
      {
        return null;
      }
    }
    // Subtracting 1 drops the separator in front of the folder name. For "x/Master Repository",
    // endIndex is 1 and the result is "x". A path that begins with the folder name gives -1, which
    // returns null.
    int endIndex = path.indexOf(repoPath) - 1;
    if (endIndex <= 0)
      return null;

    String vcsRootPath = path.substring(0, endIndex);
    return vcsRootPath;

  }

  /**
   * No prefix exists when "Master Repository" is directly under the repository directory;
   * otherwise the subdirectories are searched.
   */
  public static String getVcsRootPath(final File repodirectory)
  {
    final String masterRepoPath = repodirectory.getAbsolutePath() + File.separatorChar + "Master Repository";
    final File file = new File(masterRepoPath);
    if (file.exists())
      return null;

    return getVcsRootPathRecursively(repodirectory, repodirectory);
  }

  /**
   * At each level, every non-hidden child is checked before any of them is searched deeper. The
   * first match found is returned, and the order depends on what listFiles returns. Example: under
   * repository "/r", the child "/r/proj/Master Repository" gives beginIndex 3 and endIndex 7, so
   * the result is "proj".
   */
  private static String getVcsRootPathRecursively(final File repodirectory, final File directoryPath)
  {
    final File[] directories = directoryPath.listFiles(File::isDirectory);
    if (directories == null || directories.length == 0)
      return null;

    for (File directory : directories)
    {
      if (!directory.isHidden())
      {
        String path = directory.getAbsolutePath();
        if (path.contains("Master Repository"))
        {
          final int beginIndex = repodirectory.getAbsolutePath().length() + 1;
          final int endIndex = path.indexOf("Master Repository") - 1;
          final String vcsRootPath = path.substring(beginIndex, endIndex);
          return vcsRootPath;
        }
      }
    }
    for (File directory : directories)
    {
      if (!directory.isHidden())
      {
        String vcsRootPath = getVcsRootPathRecursively(repodirectory, directory);
        if (vcsRootPath != null)
          return vcsRootPath;
      }
    }
    return null;
  }

  /**
   * Joins the prefix, the tag name and the commit message with colons: tag "T1" and message "fix"
   * give "Partial Tag Commit:T1:fix".
   */
  public static String getGitTagMessage(final String commitMessage, final String tagName)
  {
    return PARTIAL_TAG_COMMIT_PREFIX + tagName + ":" + commitMessage;
  }

  /**
   * Duplicate paths collapse in the returned set. The stream is read but not closed here. When
   * isVcsPath is true, the first character of each stored value is dropped, so each value must
   * begin with one character to discard, such as a leading separator.
   */
  public static Set<String> getGitTagInfoFileList(InputStream tagInfoFileInputStream, boolean isVcsPath)
      throws FileNotFoundException, OdiVcsXMLConfigException
  {
    final OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiGitTagInfo.class);
    final OdiGitTagInfo odiGitTagInfo = (OdiGitTagInfo) configReader.unmarshal(tagInfoFileInputStream);

    final ParamMap paramMap = odiGitTagInfo.getParameters();
    final List<Param> paramList = paramMap.getParam();
    final Set<String> fileSet = new HashSet<String>();
    for (Param param : paramList)
    {
      if (isVcsPath)
      {
        fileSet.add(param.getValue().substring(1));
      }
      else
      {
        fileSet.add(param.getValue());
      }
    }
    return fileSet;
  }

  /**
   * Returns the first odi_git_tag_info_*.xml file found directly in the local "Master Repository"
   * folder. If several exist, which one is returned depends on listFiles order. Returns null if
   * the folder is missing.
   */
  public static File isTagInfoFileExistsForBranch(final File repoDirectory)
  {
    String vcsRootPath = getVcsRootPath(repoDirectory);
    vcsRootPath = OdiVcsUtils.isNullOrEmpty(vcsRootPath) ? "" : vcsRootPath + File.separator;

    final String pathToScan = repoDirectory.getAbsolutePath() + File.separatorChar + vcsRootPath
        + "Master Repository";

    final File folderToScan = new File(pathToScan);
    final File[] listOfFiles = folderToScan.listFiles();
    if (listOfFiles == null)
    {
      return null;
    }
    for (int i = 0; i < listOfFiles.length; i++)
    {
      if (listOfFiles[i].isFile())
      {
        final String tagInfoFile = listOfFiles[i].getName();
        if (tagInfoFile.startsWith("odi_git_tag_info_") && tagInfoFile.endsWith(".xml"))
        {
          return listOfFiles[i];
        }
      }
    }
    return null;

  }
  
  /**
   * Each tag path has its first character removed and is then resolved against the repository
   * directory. The file is copied into tmpDir, with the relative path and GIT_SEPERATOR passed to
   * the copy helper.
   */
  public static void copyFilesOfTagInfoFileFromWorkingFolderToTmpFolder(final File tagInfoFile, final File repoDirectory, final File tmpDir ) throws Exception {
    final Set<String> tagFilePaths = getGitTagInfoFileList(new FileInputStream( tagInfoFile ), true );
    
    final String parentPath = repoDirectory.getAbsolutePath() + File.separatorChar;
    for(String tagFilePath: tagFilePaths) {
      File currentFile = new File( parentPath + tagFilePath );
      OdiVcsUtils.copyFileToDirectory( currentFile , tagFilePath, tmpDir.getAbsolutePath(), OdiGitConstants.GIT_SEPERATOR );
    }
  }

}
