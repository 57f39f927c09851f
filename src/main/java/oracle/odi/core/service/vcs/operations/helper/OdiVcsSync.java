package oracle.odi.core.service.vcs.operations.helper;

import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsOperationHelperDelegate;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.internal.util.OdiLogger;

/**
 * This class is responsible for sync-up of ODI Object information and version-information(stored in versioning info). 
 * Today most of the vcs operation calls sync() to commit the ODI info into VCS repository i.e. versioning. 
 *
 */
public class OdiVcsSync {
	private static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	
	private OdiInstance odiInstance;
	private OdiVcsRepositoryInfo vcsRepoInfo;
	
	/**
	 * constructor
	 * @param instance ODI instance
	 * @param vcsRepoInfo VCS repository info
	 */
	public OdiVcsSync(OdiInstance instance, OdiVcsRepositoryInfo vcsRepoInfo) {
		this.odiInstance	= 	instance;
		this.vcsRepoInfo	=	vcsRepoInfo;
	}
	
	/**
	 * updates the version-infomations
	 * @param dwgObjectVInfo ODI version-infomations
	 * @param operationName operation-name
	 * @throws OdiVcsException
	 */
	public void updateVersionInfoIfRequired(OdiVcsVersionInfo dwgObjectVInfo, String operationName) throws OdiVcsException{
		try{
			// Only entries still marked "NO_VERSION", or with no version date, are refreshed from
			// the VCS; an entry that already holds a version is left unchanged.
			if(dwgObjectVInfo.getVersionIdentifier().equals("NO_VERSION") || dwgObjectVInfo.getVersionDate().equals(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE)){
				OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
				OdiVersionInfo versionInfo = helperdelegate.getLatestVersionInfo(dwgObjectVInfo);
				dwgObjectVInfo.setVersionIdentifier(helperdelegate.getVersionIdentifierAsString(versionInfo));
				dwgObjectVInfo.setVersionDate(versionInfo.getDate());
				// A pending move is cleared here as well, so the original path and name catch up
				// with the current ones once the latest version has been read.
				if(dwgObjectVInfo.isMoveSyncRequired())
				{
					dwgObjectVInfo.setObjOriginalPath(dwgObjectVInfo.getObjCurrentPath());
					dwgObjectVInfo.setInstanceOriginalName(dwgObjectVInfo.getInstanceCurrentName());
					dwgObjectVInfo.setMoveSyncRequired("0");
				}
				OdiVcsUtils.updateVersionInformation(Collections.singletonList(dwgObjectVInfo), odiInstance);
			}
		} catch(OdiVcsException e){
			throw e;
		}catch (Exception e) {
			logger.error(Messages.VCS_OPERATION_FAILED, operationName);
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, operationName);
		}
	}
	
	/**
	 * Indicates weather the Child FCOs contain the version information
	 * @param childFcos Child FCO
	 * @param vInfo version information
	 * @return true if the Child FCOs contain the version information
	 * @throws Exception
	 */
	public boolean isChildFcosContainVersionInfo(List<SnpChildFCO> childFcos, OdiVcsVersionInfo vInfo) throws Exception{
		for(SnpChildFCO childFco : childFcos){
			// The class name depends only on vInfo, so it is the same on every pass; a match needs
			// the compact name, the type and the version to all be equal.
			String childClassName = DwgImportObjectNames.getObjectTypeClassName(
			        DwgImportObjectNames.getIObjectObjectType(vInfo.getType()));
			if(childFco.getCompactName().equals(vInfo.getInstanceOriginalName()) && 
					childFco.getType().equals(childClassName) &&
					childFco.getVersion().equals(vInfo.getVersionIdentifier()))
					return true;
		}
		return false;
	}
	
	/**
	 * Returns the Child FCOs of passed DwgObject
	 * @param dwgObject ODI object
	 * @param dwgObjectVInfo version information
	 * @return Child FCOs of passed DwgObject
	 * @throws Exception
	 */
	public List<SnpChildFCO> getChildFcos(DwgObject dwgObject, OdiVcsVersionInfo dwgObjectVInfo) throws Exception{				
		// The child list is read from the container XML at the original path, which is the copy
		// last committed, not the current one.
		String path = dwgObjectVInfo.getObjOriginalPath();
		OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
		String objectXmlDiskFile = helperdelegate.checkoutFile(path);
		return OdiVcsUtils.getChildrensVersionInfoFromContainerXml(objectXmlDiskFile, dwgObject.getSecurityToken());
	}
	
	/**
	 * Synchronization w.r.t ODI object and ODI store.
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 * @param commitMessage commit message
	 * @param mustSync is synchronization required
	 * @param checkForChildFco check if the child FCOs are present 
	 * @param operationName operation name
	 * @return boolean 
	 * @throws OdiVcsException
	 */
	public boolean sync(OdiVcsVersionInfo versionInfo, Object odiObject, String commitMessage, boolean mustSync, boolean checkForChildFco, String operationName) throws OdiVcsException {
		try{
			OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
			String workingFolder = helperDelegate.getWorkingFolderConfigured();
			String exportFilePath = null;				
			boolean isRename = isRenameRequired(versionInfo);
			boolean isDelete = versionInfo.isDeleteSyncRequired();
			// A delete sync never looks up the ODI object: it is left null and the later steps
			// work only from the version info.
			DwgObject object = isDelete ? null : (odiObject instanceof DwgObject) ? (DwgObject) odiObject : 
														OdiVcsUtils.getDwgObject((IOdiEntity) odiObject, odiInstance);	
			if(!isDelete){
				if( mustSync || 
					isRename || 
					isRefreshRequired(versionInfo, object, checkForChildFco) ){
					String exportFileName = OdiVcsUtils.getExportFileName(object);
					exportFilePath	  = helperDelegate.getExportPath(object, workingFolder, exportFileName);
				}
			}			
			return syncInternal(versionInfo, 
								object, commitMessage, 
								workingFolder, exportFilePath, 
								(exportFilePath != null),	//If export-path is null, then no need to export to xml.
								isRename,operationName);
		}catch (OdiVcsException e) {
			throw e;
		} catch (RuntimeException re){
			// Transaction callbacks wrap checked exceptions in RuntimeException, so an
			// OdiVcsException carried as the direct cause is rethrown as is instead of being
			// wrapped a second time.
			Throwable cause = re.getCause();
			if( cause != null && 
				(cause instanceof OdiVcsException) )
				throw (OdiVcsException)cause;
			logger.error(Messages.VCS_OPERATION_FAILED, operationName);
			throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, operationName);
		} catch (Exception e) {
			logger.error(Messages.VCS_OPERATION_FAILED, operationName);
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, operationName);
		}
	}
	
	/**
	 * Indicates weather rename operation for a ODI object is required
	 * @param versionInfo version information
	 * @return true if rename operation is required otherwise false
	 */
	public boolean isRenameRequired(OdiVcsVersionInfo versionInfo){		
		if(versionInfo.isMoveSyncRequired()){
			//Check if the file has been renamed.
			String objOrigPath = versionInfo.getObjOriginalPath();
			String objCurrPath = versionInfo.getObjCurrentPath();
			// Only the last path segment is compared, so a move to another folder that keeps the
			// file name is not a rename. For example, with separator "/", "a/x.xml" to "b/x.xml"
			// gives false, and "a/x.xml" to "a/y.xml" gives true. With no separator, lastIndexOf
			// gives -1 and the whole path is used.
			String origFileName = objOrigPath.substring(objOrigPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance))+1);
			String currFileName = objCurrPath.substring(objCurrPath.lastIndexOf(OdiVcsUtils.getVcsPathSeperator(odiInstance))+1);
			
			if(!origFileName.equals(currFileName))
				return true;
		}
		return false;
	}
	
	/**
	 * Indicate weather sync is required between VCS and ODI.
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 * @param checkForChildFco check if the child FCOs are present
	 * @return true if sync is required between VCS and ODI otherwise false
	 * @throws Exception
	 */
	public boolean isRefreshRequired(OdiVcsVersionInfo versionInfo, DwgObject odiObject, boolean checkForChildFco) throws Exception{
		if(odiObject != null && OdiVcsUtils.isObjectModifiedAfterLastVersion(odiObject, versionInfo))
			return true;
		// The short-circuit keeps a null object from reaching the child check unless
		// checkForChildFco is set; on a delete sync the object is null, but sync never calls this
		// method for deletes.
		return checkForChildFco ? isChildAddedInOdiRepo(odiObject, versionInfo) : false;
	}
	
	/**
	 * Indicate weather child FCO has been added in ODI repository 
	 * @param odiObject ODI object
	 * @param versionInfo version information
	 * @return true if child FCO has been added otherwise false
	 * @throws Exception
	 */
	private boolean isChildAddedInOdiRepo(DwgObject odiObject, OdiVcsVersionInfo versionInfo)throws Exception{
		// Adding a child only counts when a child version info exists in ODI but is not in the
		// last committed container XML; children that have no version info are ignored.
		if(!OdiVcsUtils.containsChildFCO(odiObject))
			return false;
		logger.debug("OdiVcsSync.isChildAddedInOdiRepo(): invoked for : "+odiObject.getObjectInstanceName());
		//All the names must match and version id too should be same.
		List<SnpChildFCO> childFcos = getChildFcos(odiObject, versionInfo);
		List<DwgObject> childDwg = OdiVcsUtils.getImmediateChildObjects(odiObject);
		boolean isChildAdded = false;
		for(DwgObject dwgObj : childDwg){
			OdiVcsVersionInfo vInfo = OdiVcsUtils.getVersionInformation(dwgObj);
			if(vInfo != null && !isChildFcosContainVersionInfo(childFcos, vInfo)){
				isChildAdded = true;
				break;
			}
		}
		logger.debug("OdiVcsSync.isChildAddedInOdiRepo(): returning "+isChildAdded);
		return isChildAdded;
	}
	
	/**
	 * Synchronization work happens from here.
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 * @param commitMessage commit message
	 * @param workingFolder working folder
	 * @param exportFileName export file name
	 * @param mustSyncFlag must sync flag
	 * @param isRename true if rename operation is required otherwise false
	 * @param operationName operation name
	 * @return true if vcs operation was successful otherwise false
	 * @throws Exception
	 */
	private boolean syncInternal(	final OdiVcsVersionInfo versionInfo,
								final DwgObject odiObject,
								String commitMessage,
								final String workingFolder, 
								final String exportFileName, 
								final boolean mustSyncFlag,
								final boolean isRename, String operationName) throws Exception {
		logger.debug("syncInternal(): invoked for: "+versionInfo.getInstanceCurrentName()+", version-info: \n"+versionInfo);
		final String cMessage;
		// The latest version must be known before a move or modify, because both paths below reset
		// it and then set it again from their own commit.
		updateVersionInfoIfRequired(versionInfo, operationName);	//keeps the latest version no.
		if(commitMessage == null)
			commitMessage = "";
		cMessage = OdiVcsUtils.getOdiCommitMessage(OdiVcsUtils.getLoggedInUserName(odiInstance), commitMessage);
		
		// A delete returns before any move or modify, so a pending move on a deleted object is
		// never carried out.
		if(versionInfo.isDeleteSyncRequired()){	//For delete, return after this call.
			return syncDelete(versionInfo, cMessage);
		}
		//If a move is requested, then do that first.. More steps are required if object has been renamed.
		boolean isVersioned = false;
		boolean isContainerObj = OdiVcsUtils.isContainerObject(odiObject);
		boolean isMoveReq = versionInfo.isMoveSyncRequired();
		if(isMoveReq)
			isVersioned = syncMove(versionInfo, odiObject, exportFileName, cMessage, isRename, isContainerObj);
		
		// A move that already committed, which is a rename, is not followed by a second modify
		// commit.
		if(!isVersioned && mustSyncFlag)
			isVersioned = syncModify(versionInfo, odiObject, exportFileName, cMessage, isContainerObj);
		/**
		 * Returns true if
		 * 1. A move operation was requested. OR
		 * 2. A modify operation was successful.
		 */
		boolean returnFlag = isMoveReq || isVersioned;
		return returnFlag;
	}
	
	/**
	 * synchronize for delete operation
	 * @param versionInfo version information
	 * @param cMessage commit message
	 * @return true if vcs operation was successful otherwise false
	 * @throws Exception
	 */
	private boolean syncDelete(OdiVcsVersionInfo versionInfo, String cMessage) throws Exception {
		//NOTE: The objects with an added parent can be deleted also.
		//Also, check if the Main object has been touched later in case of Scenario generator...then remove.
		OdiVcsVersionInfo parentVInfo = OdiVcsUtils.getVersionInformation(versionInfo.getParentInstanceId().getLongValue(), 
																			versionInfo.getParentObjectType().getLongValue(), 
																			odiInstance);
		// When the parent is also being deleted, this object is removed together with the parent
		// and gets no VCS call of its own. A scenario-generator parent only counts when its own
		// container parent is also marked for deletion.
		if(parentVInfo != null && parentVInfo.isDeleteSyncRequired()){
			boolean isParentScenGenerator = OdiVcsUtils.isScenarioGenerator(parentVInfo.getType());
			boolean deletWithParent = true; 
			if(isParentScenGenerator ){
				OdiVcsVersionInfo containerParentVInfo =  OdiVcsUtils.getVersionInformation(parentVInfo.getParentInstanceId().getLongValue(), 
																			parentVInfo.getParentObjectType().getLongValue(), 
																			odiInstance);
				//If the container parent is not as of the scen parent, no need to delete with the main parent.
				if(containerParentVInfo == null || 
					!containerParentVInfo.isDeleteSyncRequired())
					deletWithParent = false;
			}
			//If the parent will be deleted and if it is not part of scenario-parent-delete, then no need to execute move/modify call here.
			if(deletWithParent){
				logger.debug("sync(): Parent ["+parentVInfo.getInstanceCurrentName()+"] is marked for deletion. " +
						"Not deleting current object from VCS. Will be deleted as part of parent-deletion. Returning..");
				return true;	//deleting is a part of it.
			}
		}
		boolean isContainer = OdiVcsUtils.isContainerObject(versionInfo.getType());
		// Children moved out of the container are synced to their new location before the
		// container is deleted. Otherwise they would be deleted along with it.
		if(isContainer)
		{//Check if a variable has been moved to another object & then modify that one before deletion.
			List<OdiVcsVersionInfo> moveChildrenVInfo= getVersionInfoOfChildrenForMoveSync(versionInfo); 		
			if( !moveChildrenVInfo.isEmpty() )
			{
				DwgConnectConnection pMasterRepConn = null;
				DwgConnectConnection workCon = null;
				try{
					pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(odiInstance);
					workCon = OdiVcsUtils.getWorkRepositoryConnection(pMasterRepConn, odiInstance);
					DwgSecurityManager pSecurityToken = odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
					//1. Call sync from detailed variable, 2. delete the parent-object.
					for(OdiVcsVersionInfo movedChildInfo : moveChildrenVInfo)
						sync(movedChildInfo, cMessage, false, false, pMasterRepConn, workCon, pSecurityToken, VcsRes.getString("Move"));
				} finally {
					// Both connections are opened only for this loop and are closed here, even
					// when a child sync fails.
					OdiVcsUtils.closeConnections(pMasterRepConn, workCon);
				}
			}
		}
		
		logger.debug("sync(): Delete sync enabled...Deleting the version info(s) from the repository...");
		
		final List<OdiVcsVersionInfo> allVersionInfos;
		allVersionInfos = getDeletedVcsVersionList(versionInfo, isContainer);	//That many entries we'll be deleting
		
	    TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
	    // The version rows and the VCS entry are removed inside one transaction. A VCS failure is
	    // rethrown as a RuntimeException, so the row removal is rolled back with it.
	    template.execute(
	         new ITransactionCallback() {
	           @Override
	           public Object doInTransaction(ITransactionStatus pStatus) {	        	   
					try {
						//Delete from the version-info repository & from VCS.
						OdiVcsUtils.removeVersionInformation(
								allVersionInfos,
								odiInstance
								);
						deleteFromVcs(	cMessage, 
										versionInfo.getObjCurrentPath(),
										isContainer);
						
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
	             return null;
	           }
	         }
	    );
		return true;
	}
	
	/**
	 * Returns the version-informations for the move sync.
	 * @param verInfo version information
	 * @return the version-informations for the move sync
	 * @throws Exception
	 */
	private List<OdiVcsVersionInfo> getVersionInfoOfChildrenForMoveSync(OdiVcsVersionInfo verInfo) throws Exception {
		List<OdiVcsVersionInfo> movedChild = new ArrayList<OdiVcsVersionInfo>();
		List<OdiVcsVersionInfo> children = OdiVcsUtils.getVersionInformationForImmediateChildren(verInfo.getInstanceId().getLongValue(), 
																							verInfo.getType().getLongValue(), 
																							odiInstance);
		for(OdiVcsVersionInfo cVerInfo : children){
			//Go deep if present.
			if(OdiVcsUtils.containsChildFCO(cVerInfo.getType()))
				movedChild.addAll(getVersionInfoOfChildrenForMoveSync(cVerInfo));
			if(cVerInfo.isMoveSyncRequired())
				movedChild.add(cVerInfo);
		}
		return movedChild;
	}
	
	/**
	 * Returns the deleted Vcs version information list.
	 * @param versionInfo version information
	 * @param isContainer is a container
	 * @return the deleted Vcs version information list.
	 * @throws Exception
	 */
	private List<OdiVcsVersionInfo> getDeletedVcsVersionList(OdiVcsVersionInfo versionInfo, boolean isContainer) throws Exception {
		List<OdiVcsVersionInfo> allVerInfo = null;
		if(isContainer){
			allVerInfo = OdiVcsUtils.getVersionInformationOfChildrenForDeleteSync(versionInfo.getInstanceId().getLongValue(), 
																					versionInfo.getType().getLongValue(), 
																				   odiInstance);
			//add parent
			allVerInfo.add(versionInfo);
			logger.debug("sync(): Delete sync enabled... Parent deletion with # of child version info:"+allVerInfo.size());
		}else{
			allVerInfo = Collections.singletonList(versionInfo);
		}
		return allVerInfo;
	}
	
	/**
	 * Delete from Vcs
	 * @param cMessage commit message
	 * @param objCurrPath object current path
	 * @param isContainer is a container
	 * @throws OdiVcsOperationException
	 */
	private void deleteFromVcs(	String cMessage,
							String objCurrPath,
							boolean isContainer) throws OdiVcsOperationException {
		OdiVcsOperationHelperDelegate helperdelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
		// A path that is already missing in the VCS is treated as deleted, not as an error.
		if(!helperdelegate.isExists(objCurrPath)){
			logger.debug("sync(): Delete sync enabled...But, entity not found in VCS repo.");
		}else{ 
			logger.debug("sync(): Deleting entry from VCS...: "+objCurrPath);
			helperdelegate.deleteFromVcs(objCurrPath,
										cMessage+" "+VcsRes.getString("internalSyncUpDeleteMsg"), 
										isContainer);
		}		
	}
	
	/**
	 * Synchronization for modify operation
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 * @param exportFileName export file name
	 * @param cMessage commit message
	 * @param isContainer is a container
	 * @return true if vcs operation was successful otherwise false
	 */
	private boolean syncModify(final OdiVcsVersionInfo versionInfo,
			final DwgObject odiObject,
			final String exportFileName, final String cMessage, final boolean isContainer) {
		logger.debug("sync(): 'Must Sync' / Object modified after last versioning.. creating new version.");
		final OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
		TransactionTemplate template1 = new TransactionTemplate(odiInstance.getTransactionManager());
		final OdiVcsCommitInfo vcsCommitInfo = (OdiVcsCommitInfo) template1.execute(
		         new ITransactionCallback() {
		           @Override
		           public Object doInTransaction(ITransactionStatus pStatus) {
						try{
							// The version is cleared and saved before the export and commit. If
							// the commit fails, the transaction rolls back; if it succeeds, the
							// real version is written afterwards in a separate transaction.
							versionInfo.setVersionIdentifier("NO_VERSION");
							versionInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);
							OdiVcsUtils.updateVersionInformation(Collections.singletonList(versionInfo), odiInstance);
							String objCurrPath = versionInfo.getObjCurrentPath();
							OdiVcsUtils.exportToXmlFile(odiObject, exportFileName, isContainer);
							OdiVcsCommitInfo vcsCommitInfo = helperDelegate.commit(objCurrPath,
									exportFileName,
									cMessage+" "+VcsRes.getString("internalSyncUpUpdateMsg"));
							// The exported file is kept when the export folder is the repository
							// folder, because it is then the working copy itself.
							if(!helperDelegate.isExportFolderAndVcsRepositoryFolderSame())
								OdiVcsUtils.deleteExportedFile(exportFileName);
							return vcsCommitInfo;
						} catch (Exception e){
							throw new RuntimeException(e);
						}
		           }
		         }
		    );
		//key-values updated.. just set version-information for version-info-used later.
		versionInfo.setVersionIdentifier(helperDelegate.getVersionIdentifierAsString(vcsCommitInfo));
		versionInfo.setVersionDate(vcsCommitInfo.getDate());
		
		updateVInfoAndIndChange(versionInfo, odiObject);
		return true;
	}

	/**
	 * update version-info and indirect changes
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 */
	private void updateVInfoAndIndChange(final OdiVcsVersionInfo versionInfo, final DwgObject odiObject) {
		TransactionTemplate template2 = new TransactionTemplate(odiInstance.getTransactionManager());
		template2.execute(
		         new ITransactionCallback() {
		           @Override
		           public Object doInTransaction(ITransactionStatus pStatus) {
						try{
							OdiVcsUtils.updateVersionInformation(Collections.singletonList(versionInfo), odiInstance);
							// Marking indirect changes as handled only applies to a real object;
							// this check is false for a null one.
							if(odiObject instanceof DwgObject)
								OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(odiObject), odiInstance);
						} catch (Exception e){
							throw new RuntimeException(e);
						}
						return null;
		           }
		         }
		    );
	}
	
	/**
	 * Synchronization for move operation
	 * @param vcsVersionInfo version information
	 * @param odiObject ODI object
	 * @param exportFileName export file name
	 * @param cMessage commit message
	 * @param isRename true if rename operation is required otherwise false
	 * @param isContainerObj is a container
	 * @return true if vcs operation was successful otherwise false
	 * @throws Exception
	 */
	private boolean syncMove(	final OdiVcsVersionInfo vcsVersionInfo,
								final DwgObject odiObject,
								final String exportFileName, final String cMessage,
								final boolean isRename, final boolean isContainerObj) throws Exception {
		logger.debug("sync(): Move sync enabled...");
		boolean isVersioned = false;
		final OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(odiInstance, vcsRepoInfo);
		String objOrigPath	= vcsVersionInfo.getObjOriginalPath();
		String objCurrPath	= vcsVersionInfo.getObjCurrentPath();
		// If the original path is missing, the move is assumed to be already done; it is an error
		// only when the current path is missing too.
		if (!helperDelegate.isExists(objOrigPath))
		{
			logger.debug("sync(): Move sync enabled...But, entity not found in VCS repo. Could be moved in an earlier sync op..");
			if (!helperDelegate.isExists(objCurrPath)){
				logger.error(Messages.VCS_SYNC_ERR_TARGET_NOT_FOUND, objOrigPath, objCurrPath);
				throw new OdiVcsOperationException(Messages.VCS_SYNC_ERR_TARGET_NOT_FOUND, objOrigPath, objCurrPath);
			}
			//The file is already at the current path; only catch up with the latest version info.
			logger.debug("sync(): Move sync enabled...But, entity moved already. Updating version-info.");
			OdiVersionInfo versionInfo = helperDelegate.getLatestVersionInfo(vcsVersionInfo);
			vcsVersionInfo.setVersionDate(versionInfo.getDate());
			vcsVersionInfo.setVersionIdentifier(helperDelegate.getVersionIdentifierAsString(versionInfo));
		}else{
			isVersioned = moveInVcsAndUpdateVersionInfo(vcsVersionInfo, 
														odiObject, 
														exportFileName, cMessage, 
														objOrigPath, objCurrPath, isRename, helperDelegate, isContainerObj);
		}
		
		//update original path.
		vcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjCurrentPath());
		vcsVersionInfo.setInstanceOriginalName(vcsVersionInfo.getInstanceCurrentName());
		vcsVersionInfo.setMoveSyncRequired("0");
		
		logger.debug("sync(): Updating the modified-versioninfo in the repository...");
		updateVInfoAndIndChange(vcsVersionInfo, odiObject);	
		return isVersioned;
	}
	
	/**
	 * moves in Vcs and updates version information
	 * @param versionInfo version information
	 * @param odiObject ODI object
	 * @param exportFileName export file name
	 * @param cMessage commit message
	 * @param objOrigPath object original path
	 * @param objCurrPath object current path
	 * @param isRename true if rename operation is required otherwise false
	 * @param helperDelegate version helper delegate
	 * @param isContainerObj is a container
	 * @return true if vcs operation was successful otherwise false
	 * @throws Exception
	 */
	private boolean moveInVcsAndUpdateVersionInfo(	final OdiVcsVersionInfo versionInfo,
											final DwgObject odiObject,
											final String exportFileName, final String cMessage,
											final String objOrigPath, final String objCurrPath,
											final boolean isRename,	final OdiVcsOperationHelperDelegate helperDelegate, final boolean isContainerObj) throws Exception {
		if( !isRename ) 
		{ //If it is just a move, the parent must be added in VCS.
			final DwgObject parent = OdiVcsUtils.getParentObject(odiObject);
			if(parent != null && OdiVcsUtils.getVersionInformation(parent) == null)
			{
				logger.debug(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED,VcsRes.getString("Move"),
						odiObject.getObjectInstanceName(), 
						parent.getObjectInstanceName());
				throw new OdiVcsOperationException(Messages.VCS_OPERATION_FAILED_PARENT_IS_NOT_ADDED,VcsRes.getString("Move"),
						odiObject.getObjectInstanceName(), 
						parent.getObjectInstanceName());
			}
		}
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		List<Object> returnObj = (List<Object>) template.execute(
		         new ITransactionCallback() {
		           @Override
		           public Object doInTransaction(ITransactionStatus pStatus) {
						try{
							Boolean isVersionedBoolean = false;
							versionInfo.setVersionIdentifier("NO_VERSION");
							versionInfo.setVersionDate(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE);
							OdiVcsUtils.updateVersionInformation(Collections.singletonList(versionInfo),odiInstance);//Make it fresh
							OdiVcsCommitInfo vcsCommitInfo = helperDelegate.move(		objOrigPath, 
																					objCurrPath, 
																					cMessage+" "+VcsRes.getString("internalSyncUpMoveMsg"), isContainerObj);
							// A rename commits the exported content again after the move, so the
							// file at the new path matches the renamed object. Only this case
							// counts as versioned.
							if(isRename)
							{
								logger.debug("sync(): Object renamed.. exporting the content & committing again..");
								OdiVcsUtils.exportToXmlFile(odiObject, exportFileName, isContainerObj);
								vcsCommitInfo = helperDelegate.commit(objCurrPath,
										exportFileName,
										cMessage+" "+VcsRes.getString("internalSyncUpUpdateMsg"));
								if(!helperDelegate.isExportFolderAndVcsRepositoryFolderSame())
									OdiVcsUtils.deleteExportedFile(exportFileName);
								isVersionedBoolean = true;
							}
							// The callback returns a single object, so the flag goes at index 0
							// and the commit info at index 1.
							List<Object> returnObj = new ArrayList<Object>();
							returnObj.add(isVersionedBoolean);
							returnObj.add(vcsCommitInfo);
							return returnObj;
						} catch (Exception e){
							throw new RuntimeException(e);
						}
		           }
		         }
		    );
		
		OdiVcsCommitInfo vcsCommitInfo = (OdiVcsCommitInfo)returnObj.get(1); 
		versionInfo.setVersionIdentifier(helperDelegate.getVersionIdentifierAsString(vcsCommitInfo));
		versionInfo.setVersionDate(vcsCommitInfo.getDate());
		
		return (Boolean)returnObj.get(0);
	}

	/**
	 * Synchronization for modify operation(Version-object and Version-modify-object)
	 * @param versionInfo version information
	 * @param commitMessage commit message
	 * @param mustSync must sync flag
	 * @param checkForChildFco check if the child FCOs are present
	 * @param pMasterRepConn master repository connection
	 * @param workCon work repository connection
	 * @param pSecurityToken security manager info
	 * @param operationName operation name
	 * @return true if vcs operation was successful otherwise false
	 * @throws OdiVcsException
	 */
	public boolean sync(OdiVcsVersionInfo versionInfo, String commitMessage, boolean mustSync, boolean checkForChildFco, DwgConnectConnection pMasterRepConn, DwgConnectConnection workCon, DwgSecurityManager pSecurityToken, String operationName) throws OdiVcsException {
		try{			
			DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(odiInstance,pSecurityToken, pMasterRepConn, workCon, versionInfo);
			return sync(versionInfo, dwgObject, commitMessage, mustSync, checkForChildFco, operationName);
		} catch (OdiVcsException e) {
			throw e;
		} catch (Exception e) {
			logger.error(Messages.VCS_OPERATION_FAILED, operationName);
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, operationName);
		}
	}
	
	/**
	 * Auto-versioning
	 * @param odiInstance ODI instance
	 * @param vcsRepositoryInfo VCS repository info
	 * @param vcsVersionInfos Collection of version information
	 * @param object object
	 * @param odiObjects List of ODI objects
	 * @param operation operation
	 * @param commitMessage commit message
	 * @throws OdiVcsException
	 */
	public void syncForAutoVersioning(OdiInstance odiInstance,OdiVcsRepositoryInfo vcsRepositoryInfo,Collection<OdiVcsVersionInfo> vcsVersionInfos,Object object, List<Object> odiObjects,String operation,String commitMessage) throws OdiVcsException{
		Iterator<OdiVcsVersionInfo> vInfoIterator = vcsVersionInfos.iterator();
		
		if(odiObjects != null)
		{
			// The main object is placed first, so the version infos must come in the same order:
			// one per object, starting with the main object. Fewer version infos than objects
			// makes next() throw. A null odiObjects list means nothing is synced, not even the
			// main object.
			odiObjects.add(0,object);
			for(Object obj : odiObjects)
			{
				sync(vInfoIterator.next(), obj, commitMessage, false, true, operation);
			}
		}
	}
}
