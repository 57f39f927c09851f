package oracle.odi.core.service.vcs;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.IVersionableContainer;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfigurationInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsRepositoryConfigurationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitRepositoryInfo;
import oracle.odi.core.service.vcs.git.config.OdiGitRepositoryConnection;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.IOdiDependencyObject;

public class VersionManagementService {

    /**
     * Instances of this class will never be instantiated.
     */
    private VersionManagementService() {
    }
    /**
     * Populate the local odi repository from the branch of the remote vcs repository.
     *
     * If the work repository is empty, the odi repository is populated;
     * otherwise the restored odi repository is populated.
     *
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo vcsRepositoryInfo
     * @param pDeleteWorkRepoObjects true if the objects need to be removed from the work repo
     * @throws VersionManagementServiceException
     *  - if the populate operation fails
     */
    public static void populateOdiRepositoryFromBranch( final OdiInstance     pOdiInstance, 
                                                        final OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                                                        final boolean pDeleteWorkRepoObjects)throws VersionManagementServiceException{
        
            Assert.notNull(pOdiInstance, "pOdiInstance");
            Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo");
                        
            // The delegate is built before the try block, so any failure while constructing it
            // propagates unwrapped instead of as VersionManagementServiceException.
            OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
           
            // The repository info is cast to OdiVcsRepositoryInfo below; an object of any other
            // type raises ClassCastException, which the catch block does not wrap.
            Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();
        try {
            // An empty work repository takes the plain populate path, and pDeleteWorkRepoObjects
            // is ignored there; otherwise the restored path runs and honours the flag.
            if (OdiVcsUtils.isWorkRepositoryEmpty(pOdiInstance)) {
                vcsDeligate.populateOdiRepository((OdiVcsRepositoryInfo) repoInfo, null, null);
            } else {
                vcsDeligate.populateRestoredOdiRepository((OdiVcsRepositoryInfo) repoInfo, null, null, pDeleteWorkRepoObjects);
            }

        } catch (OdiVcsException e) {
            // Only OdiVcsException is wrapped; runtime exceptions such as the cast failure or an
            // assertion failure pass through unchanged.
            throw new VersionManagementServiceException(e);
        }
    }

    /**
     * Populate the local odi repository from the remote vcs repository.
     *
     * The remote vcs repository at the specified tag is applied to the local odi repository.
     * If the work repository is empty, the odi repository is populated from the tag;
     * otherwise the restored odi repository is populated from the tag.
     *
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo the VCS Repository information
     * @param pTagName a string representing a Tag
     * @param pDeleteWorkRepoObjects true if the objects need to be removed from the work repo
     * @throws VersionManagementServiceException
     *  - if the populate operation fails
     */
    public static void populateOdiRepositoryFromTag( final OdiInstance pOdiInstance, 
                                                     final OdiVcsRepositoryConnectionInfo pVcsConnectionInfo, 
                                                     final String pTagName,
                                                     final boolean pDeleteWorkRepoObjects)throws VersionManagementServiceException{

            Assert.notNull(pOdiInstance, "pOdiInstance");
            Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo");
            Assert.notNull(pTagName, "pTagName");

            OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
            // The repository info is cast to OdiVcsRepositoryInfo below, so an object of another
            // type fails with an unwrapped ClassCastException.
            Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();

            try {                
                    // The same rule as for a branch applies: the delete flag only matters when the
                    // work repository already holds objects.
                    if (OdiVcsUtils.isWorkRepositoryEmpty(pOdiInstance)) {
                        vcsDeligate.populateOdiRepositoryFromTag((OdiVcsRepositoryInfo) repoInfo, pTagName, null, null);
                    } else {
                        vcsDeligate.populateRestoredOdiRepositoryFromTag((OdiVcsRepositoryInfo) repoInfo, pTagName, null, null, pDeleteWorkRepoObjects);
                    }

            } catch (final OdiVcsException e) {
                throw new VersionManagementServiceException(e);
            }
    }
    /**
     * Creates a Tag for the given complete set of odi objects 
     * on the specified version repository. 
     *     
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo the VCS Repositoryinformation
     * @param pTagName the name of the Tag to be created on the VCS
     * @param pCommitMessage the common message for the commit operation while creating the tag
     * @param pOnlyVersionedObjects true if only the versioned (added objects) have to tagged
     * @param pRegenerateAndVersionScenario true if scenario has to be regenerated 
     *             and versioned
     * @throws VersionManagementServiceException  
     *             - if the tag creating operation fails
     */  
    public static void createFullTag(OdiInstance pOdiInstance, 
                                    OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                                    String pTagName,
                                    String pCommitMessage,
                                    boolean pOnlyVersionedObjects,
                                    boolean pRegenerateAndVersionScenario)
                                            throws VersionManagementServiceException{
        
         // The connection info is dereferenced here, before the null assertion inside the try, so
         // a null pVcsConnectionInfo throws NullPointerException rather than failing the
         // assertion.
         Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();
         try {
                Assert.notNull(pOdiInstance, "pOdiInstance");
                Assert.notNull(pTagName, "pTagName"); 
                Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo");
            
                OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
            
                // For Git this must run before createTag, because it points the repository info at
                // the cloned local directory.
                configureVcsSpecificProperties(vcsDeligate, pOdiInstance, repoInfo); 
                
                OdiVcsRepositoryInfo vcsRepoInfo = (OdiVcsRepositoryInfo)repoInfo;
                // The shared-branch setting of the master repository decides whether the delegate
                // validates the offline VCS parameters.
                boolean validateVcsOfflineParameters = pOdiInstance.getMasterRepository().isVcsSharedBranch();
                
                vcsDeligate.createTag(vcsRepoInfo, pTagName, pCommitMessage, pOnlyVersionedObjects,
                                    pRegenerateAndVersionScenario,validateVcsOfflineParameters);
         } catch (OdiVcsException e) {
            throw new VersionManagementServiceException(e);
         }
    }
    
    /**
     * Creates a Tag for the given set of odi objects and their dependencies
     * on the specified version repository.
     * 
     * Only objects that are FCOs are tagged.
     *     
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo the VCS Repositoryinformation
     * @param pTagName the name of the Tag to be created on the VCS
     * @param pOdiObjects the list of odi objects to tagged
     * @param pCommitMessage the common message for the commit operation while creating the tag
     * @param pOnlyVersionedObjects true if only the versioned (added objects) have to tagged
     * @param pIncludeSecurityObjects true if security objects need to be versioned
     * @param pRegenerateAndVersionScenario true if scenario has to be regenerated 
     *             and versioned
     * @throws VersionManagementServiceException  
     *             - if the tag creating operation fails
     *             - if a null value is passed in
      */ 
    public static void createPartialTag(OdiInstance pOdiInstance, 
                                        OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                                        String pTagName,
                                        List<IOdiEntity> pOdiObjects,
                                        String pCommitMessage,
                                        boolean pOnlyVersionedObjects,
                                        boolean pIncludeSecurityObjects,
                                        boolean pRegenerateAndVersionScenario) throws VersionManagementServiceException {
            
           // As in createFullTag, a null pVcsConnectionInfo fails here with NullPointerException,
           // before its assertion runs.
           Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();
          
           try {
                Assert.notNull(pOdiInstance, "pOdiInstance");
                Assert.notNull(pTagName, "pTagName");
                Assert.notNull(pOdiObjects, "pOdiObjects");
                Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo");
            
                OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
                
                configureVcsSpecificProperties(vcsDeligate, pOdiInstance, repoInfo); 
                
                List<ISnpFCO> fcoListToTag = new ArrayList<ISnpFCO>();
                
                DwgObject dwgObj;
                // Objects that do not resolve to an FCO are dropped silently; with
                // pOnlyVersionedObjects set, FCOs not yet added to the VCS are dropped too.
                for(IOdiEntity odiObj : pOdiObjects) {
                    dwgObj = OdiVcsUtils.getDwgObject(odiObj, pOdiInstance);
                    if((dwgObj instanceof ISnpFCO) && (!pOnlyVersionedObjects || OdiVcsUtils.isObjectAddedToVcs(dwgObj))) {
                        fcoListToTag.add((ISnpFCO)dwgObj);
                    }
                }
                
                Map<String, IOdiDependencyObject> depMap = new HashMap<String, IOdiDependencyObject>();
                List<IOdiDependencyObject> dependedObjects = new ArrayList<IOdiDependencyObject>();
                // Fills dependedObjects with the selected FCOs and everything they depend on;
                // depMap only serves as a working map for this call.
                DependencyUtils.getDependencies(pOdiInstance, fcoListToTag, depMap, dependedObjects, null);
                
                // This list is filled but never read; the list that is actually tagged is rebuilt
                // after filtering.
                ArrayList<DwgObject> dwgList = new ArrayList<DwgObject>();

                if ( dependedObjects != null ) {
                    for (IOdiDependencyObject obj : dependedObjects) {
                        dwgList.add(((OdiDependencyObject) obj).getDwgObject());
                    }
                }
                
                // Filtering must happen before the final list is built, so that non-versioned
                // children of versionable containers are left out of the tag.
                if(pOnlyVersionedObjects) {
                    //Removing non-versioned objects
                    internalRemoveNonVersionedChildren(dependedObjects, fcoListToTag);   
                }
                
                // The tagged list comes from the filtered dependency list, not from fcoListToTag,
                // so it includes the dependencies.
                List<DwgObject> finalListTotag  = internalGetSelectedAndDependentDwgObjects(dependedObjects);
                
                boolean validateVcsOfflineParameters = pOdiInstance.getMasterRepository().isVcsSharedBranch();
                
                vcsDeligate.createPartialTag((OdiVcsRepositoryInfo)repoInfo, pTagName, finalListTotag, 
                                             pIncludeSecurityObjects, pCommitMessage,
                                             pRegenerateAndVersionScenario, validateVcsOfflineParameters);
                
            } catch (Exception e) {
                throw new VersionManagementServiceException(e);
            }
    }
    /**
     * Method to internally support the createPartialTag API
     * It provides the dwg Objects for all dependency object
     * 
     * @param m_depOutLst the dependency objects
     * @return list of all the dwgObjects corresponding to the dependencyObject list
     */
    private static List<DwgObject> internalGetSelectedAndDependentDwgObjects(List<IOdiDependencyObject> m_depOutLst){
        ArrayList<DwgObject> dwgList = new ArrayList<DwgObject>();

        if ( m_depOutLst != null ) {
            for (IOdiDependencyObject obj : m_depOutLst) {
                dwgList.add(((OdiDependencyObject) obj).getDwgObject());
            }
        }
        return dwgList;
    }

    
    /**
     * Configures the odi repository with the remote VCS repository
     * identified from the repo info.
     *
     * For Subversion, the working folders are created under the setting folder path.
     *
     * In normal scenario, pass @pReConfigure as false.
     *   
     * @param pOdiInstance - the odi instance - used for the repository configuration
     * @param pVcsConnectionInfo - the remote VCS Repository Information 
     * @param pSettingFolderPath - the path of the setting folder used for the Subversion working folders
     * @param pVcsRepoName -  the name of the VCS repo; if null, the last part of the repository url is used
     * @param pBranchName - the branch name that need to be configured
     * @param pProjectName - the project name
     * @param pAutoVersioning - Option to version the created / deleted Objects Automatically  
     * @param pReConfigure - option to reconfigure the local folder already configured - can be use with caution
     * @param pVcsKey - Key unique to the VCS repo  
     * 
     * @throws VersionManagementServiceException  
     *             - if the configuration operation fails
     * */
    public static void configure(OdiInstance pOdiInstance, 
                                 OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                                 String pSettingFolderPath,
                                 String pVcsRepoName, 
                                 String pBranchName,
                                 String pProjectName,
                                 boolean pAutoVersioning,
                                 boolean pReConfigure,
                                 char[] pVcsKey) throws VersionManagementServiceException{
        // Delegates to the full overload with offline mode off and no VCS root folder path.
        configure(pOdiInstance, pVcsConnectionInfo, pSettingFolderPath, 
                  pVcsRepoName, pBranchName, pProjectName, 
                  pAutoVersioning, pReConfigure, pVcsKey,false,null);
    
    }
    
    /**
     * Same as the shorter overload, and additionally passes the offline-mode flag and the VCS root
     * folder path through to the delegate.
     */
    public static void configure(OdiInstance pOdiInstance, 
                                     OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                                     String pSettingFolderPath,
                                     String pVcsRepoName, 
                                     String pBranchName,
                                     String pProjectName,
                                     boolean pAutoVersioning,
                                     boolean pReConfigure,
                                     char[] pVcsKey,
                                     boolean isVcsOfflineMode,
                                     String vcsRootFolderPath)throws VersionManagementServiceException {
                                     
        Assert.notNull(pOdiInstance, "pOdiInstance");
        Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo");
        Assert.notNull(pBranchName, "pBranchName");
        // The connection info must hold an OdiVcsRepositoryInfo, since it is cast inside the try.
        Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();
                
        OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
        String repoUrl = null;
        
        try {
            OdiVcsRepositoryInfo vcsRepoInfo = (OdiVcsRepositoryInfo)repoInfo;  
            repoUrl = vcsRepoInfo.getRepositoryUrl();
            
            // This assertion sits inside the try, so a missing URL is reported wrapped in
            // VersionManagementServiceException.
            Assert.notNull(repoUrl, "pVcsConnectionInfo.repositoryUrl");  
            
            if(pVcsRepoName == null) {
                pVcsRepoName = repoUrl.substring(repoUrl.lastIndexOf('/')+1);
            }
            if(OdiVcsType.Subversion.getVcsName().equals(pVcsConnectionInfo.getVcsName())){
                       // Only Subversion needs working folders; with a null setting folder path
                       // the folders are created under a relative "null" directory name.
                       setWorkingFolderpath(pSettingFolderPath);
            }
            configureVcsSpecificProperties(vcsDeligate, pOdiInstance, repoInfo); 
            
            vcsDeligate.configure(vcsRepoInfo, pVcsRepoName, pBranchName, pProjectName,
                                  pAutoVersioning, pReConfigure, pVcsKey, isVcsOfflineMode, vcsRootFolderPath);
            
        } catch (Exception e) {
            throw new VersionManagementServiceException(e);
        }
    }

    private static void setWorkingFolderpath(final String pVcsRootpath) throws OdiVcsConfigException {
              
        String wf     = pVcsRootpath + File.separator + "WorkingFolderPath";
        String merge  =  pVcsRootpath + File.separator + "MergeWorkingFolderPath";
       
        File f = new File(wf);
        if(!f.exists()){
            f.mkdir();
        }
        f = new File(merge);
        if(!f.exists()){
            f.mkdir();
        }
         @SuppressWarnings("deprecation")
        OdiVcsConfigurationInfo configInfo = new OdiVcsConfigurationInfo(wf, merge);
        
        // Applies to the global configuration singleton, so the working folders hold for every
        // caller in the process.
        final OdiVcsConfiguration vcsConfig = OdiVcsConfiguration.getInstance();

        vcsConfig.configure(configInfo);
    }
 
    
    
    /** 
     * 
     * Sets the version application used by the master repository.
     * If no connection information is given, the odi repository is de-configured from the VCS.
     * 
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo - the remote VCS Repository Information, can be null
     * 
     * @throws VersionManagementServiceException  
     *             - if a repository information creating operation fails
     *             - if a corresponding versioning application does not exists.
     * 
     *  */
    public static void setVersioningApplication(OdiInstance pOdiInstance, 
                                OdiVcsRepositoryConnectionInfo pVcsConnectionInfo)
                                    throws VersionManagementServiceException{
        
        Assert.notNull(pOdiInstance, "pOdiInstance");
        
       // A null connection de-configures: the delegate detaches the repository first, then the
       // saved VCS selection is cleared.
       try{
            if(pVcsConnectionInfo == null){
               OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(pOdiInstance);
               OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);
               vcsDeligate.deConfigureOdiRepositoryWithVcs();
               repoConfig.saveSelectedVcs(null);
            }
            else if(OdiVcsType.Subversion.getVcsName().equals(pVcsConnectionInfo.getVcsName())){   
                   OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(pOdiInstance);     
                   repoConfig.saveSelectedVcs(OdiVcsType.Subversion.getVcsName());
                   OdiSvnRepositoryConnection svnRepoConn = new OdiSvnRepositoryConnection(pOdiInstance);
                   svnRepoConn.createConnection((OdiSvnRepositoryInfo)pVcsConnectionInfo.getVcsRepositoryInfo());
            }
           else if(OdiVcsType.Git.getVcsName().equals(pVcsConnectionInfo.getVcsName())){
               OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(pOdiInstance);                    
               repoConfig.saveSelectedVcs(OdiVcsType.Git.getVcsName());
               OdiGitRepositoryConnection gitRepoConn = new OdiGitRepositoryConnection(pOdiInstance);
               gitRepoConn.createConnection((OdiGitRepositoryInfo)pVcsConnectionInfo.getVcsRepositoryInfo());
           }
           else {
               // The error message uses the VCS name stored in the master repository, not the one
               // requested in the connection info.
               throw new OdiVcsOperationException(Messages.VCS_OPERATION_NOT_SUPPORTED, 
                        VcsRes.getString("validateVcsConfigurations"),pOdiInstance.getMasterRepository().getVcsName());
           }  
        }catch (Exception e) {
            throw new VersionManagementServiceException(e);  
        }      
    }
    
    /**
     * This method will clone the remote directory to local folder 
     * specified
     * 
     * 
     * @param pOdiInstance the odi instance
     * @param pVcsConnectionInfo the VCS Repositoryinformation
     * @param pLocalGitPath the local Git directory
     * 
     * @throws VersionManagementServiceException  
     *             - if the clone operation fails
     *  
     */
    public static void cloneRemoteRepository(OdiInstance pOdiInstance, 
                              OdiVcsRepositoryConnectionInfo pVcsConnectionInfo,
                              final String pLocalGitPath)throws VersionManagementServiceException{
            
        Assert.notNull(pOdiInstance, "pOdiInstance");
        Assert.notNull(pLocalGitPath,"pLocalGitPath");
        Assert.notNull(pVcsConnectionInfo,"pVcsConnectionInfo");
        
        OdiVcsDelegate vcsDeligate = new OdiVcsDelegate(pOdiInstance);   
        try{
            // Only a Git repository info is accepted; any other kind raises an unwrapped
            // ClassCastException.
            OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)pVcsConnectionInfo.getVcsRepositoryInfo();
            // The local path is stored on the shared repository info object, so callers see the
            // new directory after this call.
            gitRepoInfo.setRepoDirectory(new File(pLocalGitPath));
            vcsDeligate.cloneRemoteRepository((OdiVcsRepositoryInfo)pVcsConnectionInfo.getVcsRepositoryInfo());           
        }
        
        catch (OdiVcsException e) {
            throw new VersionManagementServiceException(e);
        }
            
    }   
    
    /**
     * For Git, sets the cloned repository location as the repository directory
     * of the given repo info.
     * 
     * @param vcsDeligate - the VCS delegate
     * @param pOdiInstance - the odi instance
     * @param repoInfo - VCS repo info
     * 
     * @throws OdiVcsException if the cloned repository location cannot be retrieved
     */
    private static void configureVcsSpecificProperties(OdiVcsDelegate vcsDeligate, 
                                                       OdiInstance pOdiInstance, 
                                                       Object repoInfo) throws OdiVcsException {
        
        // The check uses the VCS selected in the master repository, not the type of repoInfo; for
        // Git, repoInfo must be an OdiGitRepositoryInfo.
        if(OdiVcsType.Git.getVcsName().equals(pOdiInstance.getMasterRepository().getVcsName())) {
            String repoLocation = vcsDeligate.getClonedRepositoryLocation();
            
            // A null location means the Git repository has not been cloned locally, so Git
            // operations cannot proceed.
            if(repoLocation == null) {
                throw new OdiVcsRepositoryConfigurationException(oracle.odi.core.service.vcs.git.resources.Messages.ERR_CONN_RETRIEVE_REPO_DIRECTORY);
            }
            
            OdiGitRepositoryInfo gitRepoInfo = (OdiGitRepositoryInfo)repoInfo;
            gitRepoInfo.setRepoDirectory(new File(repoLocation));
        }
    }
    
    /**
     * <b>Internal API (not to be used directly)</b>
     * <br>
     * 
     * This method will remove the non versioned children from the dependency list.
     * 
     * @param pDepList List of dependency objects
     * @param pAddedObjList  List of ISnpFCO objects
     * 
     * @throws Exception
     */
    private static void internalRemoveNonVersionedChildren(List<IOdiDependencyObject> pDepList, List<ISnpFCO> pAddedObjList)throws Exception{
        
        List<DwgObject> containerChildList = new ArrayList<DwgObject>();
        
        for(ISnpFCO addedObj: pAddedObjList) {
            if(addedObj instanceof IVersionableContainer) {
                DwgObject dwgObj  = (DwgObject) addedObj;
                // The container is refreshed first so that the child lookup sees its current
                // children.
                dwgObj.refreshAll();
                containerChildList.addAll(OdiVcsUtils.getNonVersionedChildObjects(dwgObj));
            }
        }
        
      
        if(pDepList != null) {
                pDepList.removeIf (depObject -> {
                DwgObject odiEntity = ((OdiDependencyObject)depObject).getDwgObject();
                
                // Matching is done by global id, and each dependency is checked against the whole
                // list, so the cost is proportional to dependencies times children.
                return containerChildList != null && 
                containerChildList.stream().anyMatch(elem->{
                    return elem.getGlobalId().equals(odiEntity.getGlobalId());
                });
            });
        }
        
        if(containerChildList != null) {
            containerChildList.clear();
        } 
    }
  
}
