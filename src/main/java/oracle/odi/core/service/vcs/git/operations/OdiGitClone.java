/*
 * Clones a remote Git repository into a local directory and records where it went.
 * cloneRemoteRepository picks the configured branch when the ODI repository is VCS-configured,
 * creates the target directory and asks the adapter to clone. It then calls updateVcsConfig, which
 * rewrites odivcsconfig.xml with a "ClonedLocalGitDir:" entry keyed by the connection and updates
 * the repository configuration. getClonedRepositoryLocation and isCloneAllowed read that file
 * back; the lookup also sets or clears the directory on the shared gitRepoInfo, so calling it
 * before updateVcsConfig changes what gets written. With a shared branch, entries are also matched
 * by ODI repository id.
 */
package oracle.odi.core.service.vcs.git.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfigInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsXMLConfigReaderImpl;
import oracle.odi.core.service.vcs.generic.config.Param;
import oracle.odi.core.service.vcs.generic.config.ParamMap;
import oracle.odi.core.service.vcs.generic.config.VcsConfigInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.IOdiGitAdapter;
import oracle.odi.core.service.vcs.git.adapter.OdiGitAdapterException;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConfiguration;
import oracle.odi.core.service.vcs.git.exceptions.OdiGitOperationException;
import oracle.odi.core.service.vcs.git.resources.Messages;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.internal.util.OdiLogger;

/**
 * Class for ODI-Git integration for ODI-Git "Clone" operations.
 */

public class OdiGitClone extends OdiVcsOperation {

    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
    /**
     * Connection details shared by all methods; its repository directory is overwritten by
     * getClonedRepositoryLocation.
     */
    private OdiGitRepositoryInfo gitRepoInfo;
    
    /**
     * Constructor.
     * 
     * @param odiInstance
     * @param repoInfo
     */
    public OdiGitClone(OdiInstance odiInstance, OdiGitRepositoryInfo repoInfo) {
        super(odiInstance);
        this.gitRepoInfo = repoInfo;
    }

    /**
     * Method to perform ODI-Git "Clone" operation.
     * Invokes the clone method of the adapter to perform the ODI-Git "Clone" operation.
     * 
     */
    public void cloneRemoteRepository() throws OdiGitOperationException {
        debugLog(":cloneRemoteRepository(): invoked for git repo info: " + gitRepoInfo.toString());
        try {
            IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();

            // Stays null unless the ODI repository is configured with VCS, and in that case it is
            // handed to the adapter as null.
            String branchName = null;
            OdiVcsRepositoryConfiguration vcsRepoConfig =
                new OdiVcsRepositoryConfiguration(this.getOdiInstance());
            if (checkIfOdiRepoIsConfiguredWithVCS()) {
                branchName = vcsRepoConfig.getConfiguredBranchName();
            }
            File repoDir = gitRepoInfo.getRepoDirectory();
            // Creates the whole missing path, so cloning into a new nested folder works.
            if (!repoDir.exists()) {
                repoDir.mkdirs();
            }
            logger.debug("Cloning remote repository:" + gitRepoInfo.getRepositoryUrl() + " in " +
                         gitRepoInfo.getRepoDirectory());
            adapter.cloneRemoteRepository(gitRepoInfo, branchName);
            // Runs only after the clone returns, so a failed clone leaves odivcsconfig.xml
            // untouched.
            updateVcsConfig();
        } catch (OdiVcsException e) {
            // OdiGitOperationException is itself an OdiVcsException, so Git operation errors are
            // wrapped again here without logging.
            throw new OdiGitOperationException(e);
        } catch (Exception e) {
            logger.error(Messages.GIT_OPERATION_FAILED, VcsRes.getString("Clone"));
            throw new OdiGitOperationException(e, Messages.GIT_OPERATION_FAILED,
                                               VcsRes.getString("Clone"));
        }
    }

    /**
     * Builds the VCS config info from the parameters in odivcsconfig.xml,
     * replacing any existing cloned directory entry for this connection
     * with the current local repository directory.
     * 
     * @throws FileNotFoundException
     * @throws OdiVcsException
     */
    private OdiVcsConfigInfo buildVcsConfigInfo() throws FileNotFoundException,
                                                         OdiVcsException {
        String gitCloneDirName;
        String path;
        OdiVcsConfigInfo configInfo = new OdiVcsConfigInfo();
        List<Param> params = getGitCloneDirParamsFromFile();

        // For a connection key K this gives "ClonedLocalGitDir:K", the same name
        // getClonedRepositoryLocation searches for.
        gitCloneDirName = "ClonedLocalGitDir:" + OdiVcsUtils.getConnectionKey(getOdiInstance());
        // With no directory set the entry is still written, with a null value.
        path =
                gitRepoInfo.getRepoDirectory() == null ? null : gitRepoInfo.getRepoDirectory().getAbsolutePath();
        if (params.size() == 0) {
            params.add(new Param(gitCloneDirName, path));
        } else {
            // Removing the matching entry before adding keeps one entry per name, and the new
            // entry is appended to the end of the list. In shared-branch mode the removed entry
            // may be one found by repository id under another name.
            Param paramToRemove = getLocalGitDirParam(gitCloneDirName, params);
            if (paramToRemove != null) {
                params.remove(paramToRemove);
            }
            params.add(new Param(gitCloneDirName, path));
        }
        // Only the Git section built here is written back, holding every parameter read from the
        // file plus the updated one.
        ParamMap map = new ParamMap(params);
        VcsConfigInfo vcsConfig = new VcsConfigInfo(OdiVcsConstants.ODI_VCS_GIT_NAME, map);
        configInfo.setVcsConfigInfo(vcsConfig);
        return configInfo;
    }

    private List<Param> getGitCloneDirParamsFromFile() throws OdiVcsXMLConfigException,
                                                        FileNotFoundException {
        String configFilePath =
            OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH + File.separatorChar + "odivcsconfig.xml";
        File file = new File(configFilePath);
        List<Param> paramList;
        // A missing file yields a new empty ArrayList, which callers may add to.
        if (!file.exists()){
            debugLog(configFilePath+"does not exist");
            file = null;
            return paramList = new ArrayList<Param>();
        }
        OdiVcsXMLConfigReaderImpl configReader =
            new OdiVcsXMLConfigReaderImpl(OdiVcsConfigInfo.class);
       OdiVcsConfigInfo configInfo =
            (OdiVcsConfigInfo)configReader.unmarshal(new FileInputStream(configFilePath));
       // Reads the parameter list of the file's VcsConfigInfo section; buildVcsConfigInfo edits
       // this list directly.
       paramList = configInfo.getVcsConfigInfo().getParameters().getParam();
        return paramList;
    }

    private void addToVcsConfig() throws FileNotFoundException, OdiVcsException {
        OdiVcsXMLConfigReaderImpl configReader =
            new OdiVcsXMLConfigReaderImpl(OdiVcsConfigInfo.class);
            File configDir = new File(OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH);

            // The directory must exist before the FileOutputStream below is opened, or opening it
            // throws FileNotFoundException.
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            // Java evaluates the first argument first, so buildVcsConfigInfo reads the existing
            // file before the FileOutputStream opens and truncates it.
            configReader.marshal(buildVcsConfigInfo(),
                                 new FileOutputStream(OdiVcsConstants.ODI_VCS_CONFIG_FILE_PATH +
                                                      File.separatorChar +
                                                      "odivcsconfig.xml"));
    }


    /**
     * Method to check if the ODI-Git "Clone" operation is allowed.
     * Returns false if execution of the operation would break 
     * the one local repository for one ODI master repository restriction.
     * 
     * Allowed condition: When no cloned directory is known for this connection
     *                      OR the cloned directory is not a valid local repository
     */
    public boolean isCloneAllowed() throws OdiGitOperationException {
        debugLog(":isCloneAllowed(): invoked for git repo info: " +
                 (gitRepoInfo != null ? gitRepoInfo.toString() : ""));
        try {
            IOdiGitAdapter adapter = OdiGitUtils.getGitAdapter();
            // A directory already set on gitRepoInfo takes precedence over the one recorded in
            // odivcsconfig.xml.
            File localRepoDirectory = gitRepoInfo != null? gitRepoInfo.getRepoDirectory():null;
            if(localRepoDirectory == null){
                String repoLoc = getClonedRepositoryLocation();
                if (repoLoc != null) {
                    localRepoDirectory = new File(repoLoc);
                }
            }

            // For example, an entry pointing at a folder that was deleted makes isRepositoryExists
            // false, so cloning is allowed again; an existing repository there blocks it.
            if (localRepoDirectory == null ||
                !adapter.isRepositoryExists(localRepoDirectory)) {
                return true;
            } else {
                return false;
            }

        } catch (OdiGitAdapterException e) {
            throw new OdiGitOperationException(e);
        } catch (OdiVcsException e){
            throw new OdiGitOperationException(e);
        }
    }

    /**
     * Get the local cloned repository location from odivcsconfig.xml.
     * 
     */
    public String getClonedRepositoryLocation() throws OdiVcsException {
        debugLog(":getClonedRepositoryLocation(): invoked");
        try {
            String gitCloneDirName =
                "ClonedLocalGitDir:" + OdiVcsUtils.getConnectionKey(getOdiInstance());
            List<Param> paramList = getGitCloneDirParamsFromFile();
            String localRepoDirectory = null;
            Param localDirParam = getLocalGitDirParam(gitCloneDirName, paramList);
            if (localDirParam != null) {
                localRepoDirectory = localDirParam.getValue();
            }
            // As a side effect, the found directory is stored on gitRepoInfo, or cleared when no
            // entry exists, so a following clone or config update uses it.
            if (gitRepoInfo != null){
                if(localRepoDirectory!=null)
                    gitRepoInfo.setRepoDirectory(new File(localRepoDirectory));
                else
                    gitRepoInfo.setRepoDirectory(null);
            }
            
            logger.debug("Existing Cloned repository directory is " + localRepoDirectory);
            return localRepoDirectory;

        } catch (OdiVcsXMLConfigException e) {
            throw new OdiGitOperationException(e);
        } catch (Exception e) {
            logger.error(Messages.GIT_OPERATION_FAILED,
                         VcsRes.getString("getExistingLocalRepositoryLocation"));
            throw new OdiGitOperationException(e, Messages.GIT_OPERATION_FAILED,
                                               VcsRes.getString("getExistingLocalRepositoryLocation"));
        }
    }

    /**
     * Finds the cloned directory param with the given name; with a shared
     * branch, also accepts a cloned directory param for the same ODI repository id.
     * param list - the list of all the param from the odivcsconfig.xml file
     */
    private Param getLocalGitDirParam(String gitCloneDirName,
                                      List<Param> paramList) throws OdiVcsException {
        // Shared-branch mode is read from the master repository on each call, and only in that
        // mode is the repository id fetched.
        boolean isGitOffline = getOdiInstance().getMasterRepository().isVcsSharedBranch();
        String odiRepoId = null;
        if(isGitOffline){
            odiRepoId = OdiVcsUtils.getRepositoryId(getOdiInstance());
        }
        Param localDirParam = null;
        for(Param param : paramList) {
            // An exact name match wins and ends the loop. In shared-branch mode, any other entry
            // whose name contains "ClonedLocalGitDir:" and ":" followed by the repository id is
            // kept as a candidate. Later candidates replace earlier ones, so without an exact
            // match the last such entry in the list is returned.
            if(param.getName().equals(gitCloneDirName)) {
                localDirParam = param;
                break;
            } else {
                if(isGitOffline){
                    if(param.getName().contains("ClonedLocalGitDir:")){ 
                        if(param.getName().contains(":"+odiRepoId)){
                            localDirParam = param;
                        }
                    }
                }
            }
        }
    
        return localDirParam;
    }

    /**
     * Updates the - VCS config file and ODI Repository configuration with cloned 
     * repository information.  
     * 
     */
    public void updateVcsConfig() throws FileNotFoundException, OdiVcsException {
        // The file is written first; if that throws, the repository configuration is not updated.
        addToVcsConfig();
        OdiGitRepositoryConfiguration repositoryConfiguration =
            new OdiGitRepositoryConfiguration(getOdiInstance(), gitRepoInfo);
        // Passes true to updateClonedRepoDetails when a local directory is known and false when it
        // is null.
        if(gitRepoInfo.getRepoDirectory() == null){
                    repositoryConfiguration.updateClonedRepoDetails(false);
                }else{
                    repositoryConfiguration.updateClonedRepoDetails(true);         
                }
        
    }

}
