package oracle.odi.core.service.vcs.generic.delegate;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.dbobj.IMergeObject;
import com.torrorix.dwg.dbobj.SnpMerge;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsFilterInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IOdiEntity;

/**
 * Contract each VCS adapter implements so ODI can clone, pull, push, version, tag, branch and
 * restore repository objects. Every operation reports failure by throwing OdiVcsException or one
 * of its subclasses rather than returning an error code.
 */
public interface IOdiVcsDelegate 
{
	/**
	 * Clone remote repository to location returned
	 * from getClonedRepositoryLocation method
	 */
	public void cloneRemoteRepository(OdiVcsRepositoryInfo orConfig) throws OdiVcsException;
	
	/**
	 * This method should bind remote repository to ODI, 
	 * if required. Each topology will store path to repository that was
	 * bound to it. Once cloned, you could pull changes from remote, resolve
	 * conflicts and prepare for push changes to remote repository
	 */
	public SnpMerge pullRemoteRepository(OdiVcsRepositoryInfo orConfig) throws OdiVcsException;
	
	/**
	 * Push committed objects to remote repository. If delegate implementation
	 * requires this repository to be bound to ODI topology before executing this operation,
	 * please do it in above method.
	 */
	public void pushToRemoteRepository(OdiVcsRepositoryInfo orConfig) throws OdiVcsException;
	
	/**
	 * Remote repo could be cloned only if the destination is valid empty directory
	 */
	public boolean isCloneAllowed(OdiVcsRepositoryInfo orInfo) throws OdiVcsException;
	
	/**
	 * This location represents the destination directory where remote repo has
	 * to be cloned. Please give absolute path here
	 */
	public String getClonedRepositoryLocation() throws OdiVcsException;
	
	/**
	 * Validates the VCS repository configuration.
	 */
	public void validateVcsConfigurations(
			OdiVcsRepositoryConfiguration pTopoConfig, OdiVcsRepositoryInfo pVcsConfig) 
			throws OdiVcsException, Exception;
	
	/**
	 * Update connection information in to Wallet. Credentials will be encrypted and stored in wallet
	 * against a key. After updating this connection successfully for a oracle.odi.vcs.configuration
	 * the wallet key for this connection will be stored in oracle.odi.vcs.config file under topology node
	 * corresponding to work repository. Note: This connection can only be used at the time when 
	 * repository bound to ODI
	 *  
	 * @param user
	 * @param password
	 * @param pVcsConfig
	 * @param useCredentialStore
	 */
	public void updateConnection(String user, char[] password,
			OdiVcsRepositoryInfo pVcsConfig, boolean useCredentialStore) 
				throws OdiVcsException;
	
	/**
	 * Create a repository connection. This is for scenario when repo is
	 * not yet bound to ODI. Expectation is that, ODI can store this connection's information
	 * on this platform and use it at later stage to validate VCS repository details 
	 * stored at com.torrorix.properties/oracle.odi.vcs.config file
	 * 
	 * @param pRepoConfig
	 */
	public void createConnection(OdiVcsRepositoryInfo pRepoConfig) throws OdiVcsException;
	
	/**
	 * Create a repository connection. This is for scenario when repo is
	 * not yet bound to ODI. Expectation is that, ODI can store this connection's information
	 * on this platform and use it at later stage to validate VCS repository details 
	 * stored at com.torrorix.properties/oracle.odi.vcs.config file
	 *  
	 * @param user
	 * @param password
	 * @param pRepoConfig
	 * @param useCredentialStore
	 */
	public void createConnection(String user, char[] password,
			OdiVcsRepositoryInfo pRepoConfig, boolean useCredentialStore) 
				throws OdiVcsException;
	
	
	/**
	 * Update repository connection. It is expected that ODI uses OdiVcsRepositoryInfo 
	 * and corresponding key to get the necessary connection details
	 * 
	 * @param pRepoConfig
	 * @throws OdiVcsException
	 */
	public void updateConnection(OdiVcsRepositoryInfo pRepoConfig) throws OdiVcsException;
	
	/**
	 * Get connection from client-side credential store 
	 * using credential map key 
	 * 
	 * @return OdiVcsRepositoryInfo
	 * @throws OdiVcsException
	 */
	public OdiVcsRepositoryInfo getConnection() throws OdiVcsException;
	
	/**
	 * Variant of getConnection that takes the user and password explicitly instead of relying only
	 * on the stored credential map key. The password is passed as a char array, so a caller can
	 * clear it after the call.
	 */
	public OdiVcsRepositoryInfo getConnection(String user, char[] password) throws OdiVcsException;
	
	/**
	 * Get the SSL certificate details from the server URI mentioned in OdiVcsRepositoryInfo.
	 * The implementation should make a call to remote server to get the certificate and then 
	 * return the certificate string in PEM format.
	 * 
	 * @param pRepoConfig
	 * @return
	 * @throws OdiVcsException
	 */
	public String getServerCertificateForSSLConnection(OdiVcsRepositoryInfo pRepoConfig) throws OdiVcsException, Exception; 
	
	
	/**
	 * Deletes an existing connection configuration from credential store.
	 */
	public void deleteConnection() throws OdiVcsException, Exception;
	
	/**
	 * Deletes an existing connection configuration from credential store.
	 * 
	 * @param user
	 * @param password
	 */
	public void deleteConnection(String user, char[] password) throws OdiVcsException, Exception;
	
	/**
	 * Check if connection to remote VCS is successful 
	 * or not. Return corresponding status
	 * 
	 * @param orConfig
	 * @return
	 * @throws OdiVcsException
	 */
	public boolean isConnectionSuccessful(OdiVcsRepositoryInfo orConfig) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * This operation will be called when VCS metadata needs to be updated as part of VCS repository
	 * configuration.
	 * @param orConfig
	 * @param vcsName
	 * @param odiRepoName
	 * @param odiVersion
	 * @param isUpdateVersion
	 * @param isGrantAdminUser
	 * @param odiAdminUserPwd
	 * @param odiInRC
	 * @param odiAdminUser
	 * @throws OdiVcsException
	 */
	public void configure(OdiVcsRepositoryInfo orConfig,String vcsName,
				          String odiRepoName,String odiVersion,
				          boolean isUpdateVersion,boolean isGrantAdminUser,
				          char[] odiAdminUserPwd,boolean odiInRC,String odiAdminUser) throws OdiVcsException;

	/**
	 * This operation to be implemented by each VCS adapter.
	 * This operation will be called to fetch all the branches available.
	 * @param orConfig
	 * @param vcsname
	 * @param odiRepoName
	 * @return
	 * @throws OdiVcsException
	 */
	public Collection<String> getAllBranches(OdiVcsRepositoryInfo orConfig,String vcsname,
			String odiRepoName) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * This operation will be called to fetch all tags for supplied branch
	 * @param orConfig
	 * @param vcsroot
	 * @param currentBranch
	 * @return List<String>
	 * @throws OdiVcsException
	 */
	public List<String> getAllTags(OdiVcsRepositoryInfo orConfig, String vcsroot,
			String currentBranch) throws OdiVcsException;
	
	/**
	 * Tells whether the VCS folder and branch given are already set up for the named ODI
	 * repository. Callers can use it before configure or createBranch to avoid setting up the same
	 * pairing twice.
	 */
	public boolean isVcsRepoConfiguredWithOdiRepo(OdiVcsRepositoryInfo orConfig,
			String vcsRootFolder, String myBranch, String oRepoName)
			throws OdiVcsException;

	/**
	 * Creates newBranch starting from currentBranch in the VCS root for the named ODI repository.
	 * Both branch names are needed because the new branch is derived from an existing one.
	 */
	public void createBranch(OdiVcsRepositoryInfo orConfig, String vcsroot,
			String odiRepoName, String newBranch,String currentBranch) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * This is to add/update ODI object to corresponding VCS repository
	 * @param orConfig
	 * @param odiObjList
	 * @param comments
	 * @param forAutoVersion
	 * @param createTagForImportedObj
	 * @throws OdiVcsException
	 */
	public void addToVcs(OdiVcsRepositoryInfo orConfig, List<DwgObject> odiObjList, 
			String comments, boolean forAutoVersion, boolean createTagForImportedObj) throws OdiVcsException;
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To remove ODI object from corresponding VCS repository
	 * @param orConfig
	 * @param mObj
	 * @throws OdiVcsException
	 */
	public void remove(OdiVcsRepositoryInfo orConfig, DwgObject mObj) throws OdiVcsException;
	
	/**
	 * Overload that removes by domain entity (IOdiEntity) rather than by DwgObject, and takes no
	 * repository info argument.
	 */
	public void remove(IOdiEntity eObj) throws OdiVcsException;
		
	/**
	 * To get common ancestor for a ODI Object.
	 * @param localVersionID
	 * @param remoteVersionID
	 * @param mOdiObj
	 * @return
	 * @throws OdiVcsException
	 */
	public OdiVersionInfo getCommonAncestor(String localVersionID, String remoteVersionID,
			DwgObject mOdiObj) throws OdiVcsException;
	
	/**
	 * Finds the common ancestor of two version descriptors directly, without needing the ODI
	 * object. Its result type is the IOdiVersionInfo interface rather than the concrete
	 * OdiVersionInfo.
	 */
	public IOdiVersionInfo getCommonAncestor(IOdiVersionInfo iLocalVersion,
		IOdiVersionInfo iRemoteVersion)
		throws OdiVcsException;

	/**
	 * Finds the common ancestor between a local version and the given ODI object. This is the
	 * mixed form of the two overloads above.
	 */
	public IOdiVersionInfo getCommonAncestor(IOdiVersionInfo localVersion, DwgObject mOdi) 
		throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To move ODI object from source to destination in corresponding VCS repository
	 * @param orConfig
	 * @param mSrcObj
	 * @param mTgtObj
	 * @throws OdiVcsException
	 */
	public void move(OdiVcsRepositoryInfo orConfig, DwgObject mSrcObj,
			DwgObject mTgtObj) throws OdiVcsException;
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To move ODI object from source to destination in corresponding VCS repository
	 * @param orConfig
	 * @param mSrcObj
	 * @param mTgtObj
	 * @param updatVersionId
	 * @throws OdiVcsException
	 */
	public void move(OdiVcsRepositoryInfo orConfig, DwgObject mSrcObj,
			DwgObject mTgtObj, boolean updatVersionId) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To rename ODI object in corresponding VCS repository
	 * @param orConfig
	 * @param mODIObj
	 * @throws OdiVcsException
	 */
	public void rename(OdiVcsRepositoryInfo orConfig, DwgObject mODIObj) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To rename ODI object in corresponding VCS repository
	 * @param orConfig
	 * @param mODIObj
	 * @param updateVersionId
	 * @throws OdiVcsException
	 */
	public void rename(OdiVcsRepositoryInfo orConfig, DwgObject mODIObj,
			boolean updateVersionId) throws OdiVcsException;
	
	
	/**
	 * Overload that renames by domain entity (IOdiEntity) rather than by DwgObject, and takes no
	 * repository info argument.
	 */
	public void rename(IOdiEntity eODIObj) throws OdiVcsException;
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To compare source and target odi objects.
	 * 
	 * @param srcBranch
	 * @param srcTag
	 * @param forCompTableData
	 * @param odiObj
	 * @param tagVersionId
	 * @param commonAncestorId
	 * @return
	 * @throws OdiVcsException
	 */
	public OdiVcsUtils.CHANGE_TYPE getSourceTargetObjectChange(String srcBranch,
			String srcTag, boolean forCompTableData, DwgObject odiObj,
			String tagVersionId, String commonAncestorId) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To populate ODI Repository
	 * @param orConfig
	 * @param importEventManager
	 * @param coherenceCallback
	 * @return
	 * @throws OdiVcsException
	 */
	public DwgImportReport populateOdiRepository(OdiVcsRepositoryInfo orConfig, 
			ImportEventManager importEventManager,
			ICheckImportRepCoherenceCallback coherenceCallback)
			throws OdiVcsException;
	
	/***
	 * This operation to be implemented by each VCS adapter.
	 * @param orConfig
	 * @param tag
	 * @param importEventManager
	 * @param coherenceCallback
	 * @return
	 * @throws OdiVcsException
	 */
	public DwgImportReport populateOdiRepositoryFromTag( 
			OdiVcsRepositoryInfo orConfig, String tag,
			ImportEventManager importEventManager,
			ICheckImportRepCoherenceCallback coherenceCallback)
			throws OdiVcsException;
	/***
	 * This operation to be implemented by each VCS adapter.
	 * This operation will make corresponding ODI object in ODI repository.
	 * @param orConfig
	 * @param tagIdentifier
	 * @param importEventManager
	 * @param coherenceCallback
	 * @param mustOverwrite
	 * @return
	 * @throws OdiVcsException
	 */
	public DwgImportReport populateRestoredOdiRepositoryFromTag(
			OdiVcsRepositoryInfo orConfig, String tagIdentifier,
			ImportEventManager importEventManager,
			ICheckImportRepCoherenceCallback coherenceCallback,
			boolean mustOverwrite) throws OdiVcsException;


	/**
	 * Same as populateRestoredOdiRepositoryFromTag, but works from the current repository state
	 * instead of a tag. mustOverwrite controls whether existing ODI objects are overwritten.
	 */
	public DwgImportReport populateRestoredOdiRepository(
			OdiVcsRepositoryInfo orConfig,
			ImportEventManager eventManager,
			ICheckImportRepCoherenceCallback coherenceCallback,
			boolean mustOverwrite) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To make ODI path entry in corresponding VCS Repo.
	 * 
	 * @param vcsconfig
	 * @param mObj
	 * @return
	 * @throws OdiVcsException
	 */
	public boolean createVersion(OdiVcsRepositoryInfo vcsconfig,
			DwgObject mObj, String message, boolean autoVersion, boolean addOutdatedChildrenRecs )
			throws OdiVcsException;	
	  
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To create version for selected artifacts in corresponding VCS repository
	 * 
	 * @param orConfig
	 * @param odiObjInfolst
	 * @param message
	 */
	public void createVersion(OdiVcsRepositoryInfo orConfig,
			List<OdiObjectInfo> odiObjInfolst, String message, boolean autoVersion, boolean addOutdatedChildrenRecs)
		    throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To create an auto version of an ODI object in corresponding VCS repository
	 * 
	 * @param pVcsInfo
	 * @param mOdiObj
	 */
	public boolean createVersionForAutoVersion(OdiVcsRepositoryInfo pVcsInfo,DwgObject mOdiObj) 
		    throws OdiVcsException;
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To get the modified child objects of an ODI object in corresponding VCS repository
	 * 
	 * @param pvcsInfo
	 * @param mOdiObj
	 */
	public List<OdiObjectInfo> getModifiedChildObjects(OdiVcsRepositoryInfo pvcsInfo,DwgObject mOdiObj)
		      throws OdiVcsException;
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To create version for all artifacts in corresponding VCS repository
	 * 
	 * @param pVcsInfo
	 * @param message
	 */
	public void createVersionForAllObjects(OdiVcsRepositoryInfo pVcsInfo,String message)
		   throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To check if restore for mObj is allowed or not in corresponding VCS repository
	 * @param mObj
	 * @throws OdiVcsException
	 */
	public void checkRestoreAllowed(DwgObject mObj)
			throws OdiVcsException;
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To check if restore for mObj from given version is allowed or not in corresponding VCS repository
	 * @param config
	 * @param mObj
	 * @param odiVerInfo
	 * @return
	 * @throws OdiVcsException
	 */
	public boolean checkRestoreAllowed(OdiVcsRepositoryInfo config,
			 				DwgObject mObj, 
			 				OdiVersionInfo odiVerInfo)
			 		 throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To restore the deleted artifacts
	 * 
	 * @param vcsInfo
	 * @param deletedVerList
	 * @return
	 * @throws OdiVcsException
	 */
	public DwgImportReport restoreDeletedObject(OdiVcsRepositoryInfo vcsInfo,
			Set<OdiVersionInfo> deletedVerList) throws OdiVcsException; 
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To restore a deleted object
	 * 
	 * @param vcsInfo
	 * @param odiObj
	 * @param verInfo
	 * @param isConfReq
	 * @return
	 * @throws OdiVcsException
	 */
	public DwgImportReport restore(
			 				OdiVcsRepositoryInfo vcsInfo, 
			 				DwgObject odiObj, 
			 				OdiVersionInfo verInfo,
			 				boolean isConfReq
			 			  ) throws OdiVcsException; 
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To get all deleted versions
	 * 
	 * @param vcsInfo
	 * @param vFilter
	 * @return
	 * @throws OdiVcsException
	 */
	public Collection<? extends OdiVersionInfo> getAllDeletedVersions( 
										OdiVcsRepositoryInfo vcsInfo,
										OdiVcsFilterInfo vFilter 
										) throws OdiVcsException;
	
	/**
	 * Returns the versions of a single ODI object that match vFilter. Returns a wildcard
	 * collection so each adapter can supply its own OdiVersionInfo subtype.
	 */
	public Collection<? extends OdiVersionInfo> getVersionHistory(
										OdiVcsRepositoryInfo vcsInfo,
										DwgObject odiObj,
										OdiVcsFilterInfo vFilter
										) throws OdiVcsException;
	
	/**
	 * Same filtered history as getVersionHistory but returned as a map. The key type is left to
	 * the adapter, so callers must not rely on it.
	 */
	public Map<?, ? extends OdiVersionInfo> getAllVersionHistory(
										OdiVcsRepositoryInfo vcsInfo,
										DwgObject odiObj,
										OdiVcsFilterInfo vFilter
										) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To create a tag in corresponding VCS repository
	 * 
	 * @param vcsInfo
	 * @throws OdiVcsException
	 */
	public void createTag(OdiVcsRepositoryInfo vcsInfo,
			String tagName, String tagMsg, boolean createTagOverride, boolean createTagForImportedObj ) throws OdiVcsException;
	
	/**
	 * Overload of createTag that adds isPartial. This lets one entry point create either a full
	 * tag or a partial tag.
	 */
	public void createTag(OdiVcsRepositoryInfo vcsInfo,
			String tagName, String tagMsg, boolean isPartial, boolean createTagOverride, boolean createTagForImportedObj ) throws OdiVcsException;
	
	/**
	 * Creates a tag that covers only the objects in artifactLst rather than the whole repository.
	 */
	public void createPartialTag(OdiVcsRepositoryInfo vcsInfo,
			String tagName, List<DwgObject> artifactLst,boolean isPartial,
			String tagMsg, boolean  createTagForImportedObj) throws OdiVcsException;
	
	/**
	 * Same as the other createPartialTag, with validatePartialTag controlling whether the partial
	 * tag is checked before it is created.
	 */
	public void createPartialTag(OdiVcsRepositoryInfo vcsInfo,
			String tagName, List<DwgObject> artifactLst, boolean isPartial,
			 String tagMsg, boolean  validatePartialTag, boolean  createTagForImportedObj) throws OdiVcsException;
	
	/**
	 * Records a version of mObj against an existing VCS version id, orVrsnId, without a message or
	 * repository info.
	 */
	public void createVersion(DwgObject mObj,String orVrsnId) throws OdiVcsException;
	
	
	/**
	 * Lists only the tags that contain objects; empty tags are left out.
	 */
	public List<String> getNonEmptyTags() throws OdiVcsException;

	/**
	 * Lists only the branches that contain objects; empty branches are left out.
	 */
	public List<String> getNonEmptyBranches() throws OdiVcsException;

	/**
	 * Copies the object file for one version into the local path strLocalPath.
	 */
	public void copyOdiObjectToFolder(IOdiVersionInfo iVersion, String strLocalPath) throws OdiVcsException;
	
	/**
	 * Copies the ODI objects under strCurrVcsPath into strLocalPath and returns the version info
	 * of each one copied. forceVcsUpd and navVcs change how the VCS content is read before
	 * copying.
	 */
	public List<IOdiVersionInfo> copyOdiObjectsInVcsToFolder(String strCurrVcsPath, 
			boolean forceVcsUpd, String strLocalPath, boolean navVcs)
			throws OdiVcsException;
	
	/**
	 * Tells whether the ODI repository is bound to the VCS trunk rather than to a branch.
	 */
	public boolean isOdiRepoConfiguredWithVcsTrunk() throws OdiVcsException;
	
	/**
	 * Get a tag's commit message given the tag name
	 * @param strTags
	 * @return
	 */

	public String getTagCommitMessage(String strTags) throws OdiVcsException;
	
	/**
	 * Removes from VCS the artifacts that belong to the work repository identified by oRepId.
	 */
	public void removeWorkRepositoryArtifacts(OdiVcsRepositoryInfo orInfo,
			String oRepId) throws OdiVcsException;

	/**
	 * Returns the objects that have changes not yet versioned in VCS.
	 */
	public List<OdiObjectInfo> getAllPendingChangesInRepository(OdiVcsRepositoryInfo odiVcsRepoInfo) 
			throws OdiVcsException;
	/**
	 * To provide complete information (OdiObjectInfo) of all objects in repository
	 * @return List<OdiObjectInfo>
	 */
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository(OdiVcsRepositoryInfo odiVcsRepoInfo) throws OdiVcsException;
	
	/**
	 * To provide complete information (OdiObjectInfo) of all objects in repository
	 * @return List<OdiObjectInfo>
	 */
	public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepositoryTag(OdiVcsRepositoryInfo odiVcsRepoInfo, String tagName) throws OdiVcsException;
	
	/**
	 * Imports only selectedObjects into the ODI repository from the current VCS state. Objects
	 * already present are replaced only when mustOverwrite is true.
	 */
	public DwgImportReport populateOdiRepositoryWithSelectedObjects(OdiVcsRepositoryInfo orConfig, 
			ImportEventManager importEventManager,
			ICheckImportRepCoherenceCallback coherenceCallback, boolean mustOverwrite,
			List<OdiObjectInfo> selectedObjects)
			throws OdiVcsException;
	
	/**
	 * Same as populateOdiRepositoryWithSelectedObjects, but reads the objects from the given tag
	 * instead of the current VCS state.
	 */
	public DwgImportReport populateOdiRepositoryWithSelectedObjectsFromTag( 
			OdiVcsRepositoryInfo orConfig, String tag,
			ImportEventManager importEventManager,
			ICheckImportRepCoherenceCallback coherenceCallback, boolean mustOverwrite,
			List<OdiObjectInfo> selectedObjects)
			throws OdiVcsException;

	/**
	 * Returns the branches that contain the given version.
	 */
	public List<String> getAllBranchesForVersion(OdiVcsRepositoryInfo repoInfo, String version) throws OdiVcsException;
	
	/**
	 * Lists the tags whose origin is branchName. The complement of getTagsNotCreatedFromBranch.
	 */
	public List<String> getTagsCreatedFromBranch(String branchName) throws OdiVcsException;
	
	/**
	 * Lists the tags whose origin is not branchName. The complement of getTagsCreatedFromBranch.
	 */
	public List<String> getTagsNotCreatedFromBranch(String branchName) throws OdiVcsException;
	
	
	/**
	 * This operation to be implemented by each VCS adapter.
	 * To get object info of imported artifacts in corresponding VCS repository
	 * 
	 * @param odiObjList
	 * @param odiVersion
	 */
	public List<OdiObjectInfo> getImportedArtifactsObjectInfoFromVcsRepository(List<OdiObjectInfo> odiObjList, String odiVersion)
			  throws OdiVcsException;

	/**
	 * This operation to be implemented by each VCS adapter.
	 * To de-configure ODI repository with corresponding verison control system
	 */
	public void deConfigureOdiRepositoryWithVcs() throws OdiVcsException;
	
	/**
	 * Resolves a conflict for a single object, using the merge version and the first parent's
	 * merge object.
	 */
	public void resolveConflictInVcs(DwgObject mObj, OdiVcsVersionInfo forMerge,
			IMergeObject firstParentSrObj) throws OdiVcsException;

	/**
	 * Resolves all conflicts recorded in a merge and returns a set of strings describing the
	 * result.
	 */
	public Set<String> resolveConflictInVcs(SnpMerge poMerge)
			throws OdiVcsException;

	/**
	 * Tells whether the local VCS copy is in the middle of an unfinished merge.
	 */
	public boolean isVcsInMergeState() throws OdiVcsException;
	
	/**
	 * Returns an untyped array, so callers must know the position and type of each element that
	 * the adapter returns.
	 */
	public Object[] getVersionInfoAndCopyRemoteChanges(String vcsRootFolder)
			throws OdiVcsException;
	
	/**
	 * Tells whether the local copy must be synchronized with the remote before continuing.
	 */
	public boolean isSyncRequired(OdiVcsRepositoryInfo vcsConfig) throws OdiVcsException;
	
	/**
	 * Checks whether the remote VCS can be reached, separately from whether the credentials work.
	 */
	public boolean isRemoteVcsReachable(OdiVcsRepositoryInfo vcsConfig) throws OdiVcsException;
	
	/**
	 * Builds the VCS root path from the ODI repository name, server and URI. forcePathChecking
	 * asks the adapter to check that the path is actually present.
	 */
	public String getVcsRootPath(OdiVcsRepositoryInfo vcsConfig, String odiRepName,
			String vcsServer, String repositoryServerURI, boolean forcePathChecking ) throws OdiVcsException;

}
