package oracle.odi.core.service.vcs.operations;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.SnpsIsCancelledException;
import com.torrorix.dwg.SnpsIsReferencedException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dep.DependencyUtils;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.internal.util.OdiLogger;

/**
 * The operation {@link OdiVcsPopulateOdiRepository} is responsible for populating the ODI repository with what is present in the 
 * branch of VCS repository. 
 * 
 * *Note:* 
 * 1. This can only be done by VCS Admin
 * 
 */
public abstract class OdiVcsPopulateOdiRepository extends OdiVcsOperation 
{
	/** Logger instance. */
	protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	
	/**
	 * Constructor 
	 */
	public OdiVcsPopulateOdiRepository(OdiInstance instance, OdiVcsRepositoryInfo vcsRepoInfo)
	{
		super(instance);
		this.vcsRepoInfo = vcsRepoInfo;
	}
	
	/**
	 * Populate the ODI Repository with everything from the version controlled branch.
	 * @param tagName name of the tag; populates from tag instead of branch if name is not null
	 * @param pImportEventManager cancel event manager
	 * @param pICheckImportRepCoherenceCallback cancel exec callback
	 * @return {@link DwgImportReport}
	 * @throws OdiVcsException exception at any step of the operation
	 */
	public DwgImportReport populateOdiRepository(String tagName, 
												 final ImportEventManager pImportEventManager, 
												 final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback) throws OdiVcsException
	{

		validatePopulateOdiRepository();
		// A non-null tagName, even an empty one, selects population from the tag; null selects the
		// configured branch.
		final boolean isPopulateFromTag = tagName == null?false:true;
		
		try 
		{
			TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
			// Every step in the callback runs inside one transaction; checked exceptions are
			// wrapped in RuntimeException so they can leave doInTransaction, and the outer catch
			// unwraps them by cause.
			return (DwgImportReport)template.execute(new ITransactionCallback() {
				
				public Object doInTransaction(ITransactionStatus pStatus) {
					try {
						//delete all version related information
						//delete all version information related to both work and master repository
						OdiVcsUtils.removeAllVersionInformation(getOdiInstance());
						
						// Version information is removed before the import, in the same
						// transaction, so a failure after this point leaves it to the transaction
						// to restore what was removed.
						return populateOdiRepositoryInternal(isPopulateFromTag, tagName, pImportEventManager, pICheckImportRepCoherenceCallback);
						
						
					}
					catch(Exception e)
					{
						throw new RuntimeException(e);
					}
				}

			});
		}
		catch (RuntimeException re) 
		{
			Throwable cause = re.getCause();

			// An OdiVcsOperationException cause is rethrown still wrapped in the RuntimeException,
			// so callers receive a RuntimeException, not the declared OdiVcsException.
			if(cause!=null && cause instanceof OdiVcsOperationException) 
			{
				throw re;
			}
			else if(cause!=null && cause instanceof SnpsIsCancelledException) 
			{
				// Cancellation is not an error: the method returns null instead of a report, so
				// callers must handle a null result.
				return null;
			}
			else 
			{
                logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
				throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			}
		}
		catch(Exception e)
		{
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
		}
	}
	
	private DwgImportReport populateOdiRepositoryInternal(boolean isPopulateFromTag, String tagName,
														  ImportEventManager pImportEventManager,
														  ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback) 
	throws OdiVcsOperationException, SnpsIsCancelledException
	{
		String branchName = "";
		String workingFolderPath = null;
		
		OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
		Map<String, OdiVersionInfo> allArtifacts = new HashMap<String, OdiVersionInfo>();
		
		try {
			//check for cancel
			DwgObject.checkForCancelEvent(pImportEventManager, pICheckImportRepCoherenceCallback);
			
			if(isPopulateFromTag) 
			{
				//populate from tag
				workingFolderPath = helperDelegate.getPopulateRepositoryLocalPath();
				
				// In the tag case the version infos are read from the tag and copied into
				// workingFolderPath, and every entry is cast to OdiVersionInfo, so any other
				// implementation throws ClassCastException here.
				List<IOdiVersionInfo> allVersionInfos = helperDelegate.getVersionInfoAndCopyToFolder(tagName, true, workingFolderPath, true, true);
				//get the version infos for the added files
				
				for (IOdiVersionInfo iOdiVersionInfo : allVersionInfos)
				{
					// Entries are keyed by path; a later entry with the same path replaces the
					// earlier one.
					allArtifacts.put(iOdiVersionInfo.getPath(), (OdiVersionInfo)iOdiVersionInfo);
				}
			}
			else 
			{
				OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
				//populate from branch
				branchName = odiVcsRepoConfig.getConfiguredBranchName();

				allArtifacts = helperDelegate.getVersionedFileList(branchName);

				// In the branch case the artifact list is taken before the working folder is
				// filled; the empty set passed here goes with false, where the selected-objects
				// path passes true with the chosen paths.
				workingFolderPath = helperDelegate.populateWorkingFolderPathFromBranch(branchName, false, Collections.EMPTY_SET);
			}
			return importArtifactsAndUpdateVcsInformation(pImportEventManager, pICheckImportRepCoherenceCallback, helperDelegate, workingFolderPath, allArtifacts, tagName);
		}
		catch(SnpsIsCancelledException se)
		{
			// Cancellation and operation exceptions pass through unchanged so the transactional
			// wrapper can tell a cancel, which returns null, from a failure.
			throw se;
		}
		catch(OdiVcsOperationException ve)
		{
			throw ve;
		}
		catch(RuntimeException re) {
			Throwable cause = re.getCause();

			if(cause!=null && cause instanceof OdiVcsOperationException) 
			{
				throw re;
			}
			else 
			{
                logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
				throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			}
		}
		catch(Exception e) {
            logger.error(e, "OdiVcsOperationException", Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			// Unlike the other branches, this wraps without the operation name argument.
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED);

		}
	}
	
	/**
	 * Runs before any transaction starts: a non-admin user, or a failing configuration check,
	 * stops the operation before anything is deleted.
	 */
	private void validatePopulateOdiRepository() throws OdiVcsOperationException 
	{

		//only VCS Admin can do this operation
		if(!OdiVcsUtils.isVcsAdmin(getOdiInstance())) 
		{
			String userName = getOdiInstance().getSecurityManager().getCurrentAuthentication().getUniqueUserName();
            logger.error(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
			throw new OdiVcsOperationException(Messages.ODI_VCS_ERR_USER_NOT_VCS_ADMIN, userName);
		}

		//check for configuration
		checkOdiRepositoryConfiguration();
	}

	/**
	 * Populate the restored ODI Repository with version infos if any and from the version controlled branch.
	 * @param tagName name of the tag; populates from tag instead of branch if name is not null
	 * @param pImportEventManager cancel event manager
	 * @param pICheckImportRepCoherenceCallback cancel exec callback
	 * @param deleteWorkRepObjects if true will delete the work repository objects and their version information before populating
	 * @return {@link DwgImportReport}
	 * @throws OdiVcsException exception at any step of the operation
	 */
	public DwgImportReport populateRestoredOdiRepository(String tagName, 
			 final ImportEventManager pImportEventManager, 
			 final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
			 final boolean deleteWorkRepObjects) throws OdiVcsException
	{

		validatePopulateOdiRepository();
		final boolean isPopulateFromTag = tagName == null?false:true;
		
		try 
		{
			TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
			return (DwgImportReport)template.execute(new ITransactionCallback() {
				
				public Object doInTransaction(ITransactionStatus pStatus) {
					try {
						// When requested, work repository objects and their version information
						// are removed before the import, inside the same transaction as the
						// import.
						if(deleteWorkRepObjects) {
							deleteWorkRepositoryObjects();
							// The null argument is passed on as is; its meaning is defined by
							// removeWorkRepositoryVersionInfo.
							OdiVcsUtils.removeWorkRepositoryVersionInfo(getOdiInstance(), null);
						}
						
						return populateOdiRepositoryInternal(isPopulateFromTag, tagName, pImportEventManager, pICheckImportRepCoherenceCallback);
					}
					catch(Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			});
		}
		catch (RuntimeException re) 
		{
			Throwable cause = re.getCause();

			if(cause!=null && cause instanceof OdiVcsOperationException) 
			{
				throw re;
			}
			else if(cause!=null && cause instanceof SnpsIsCancelledException) 
			{
				return null;
			}
			else 
			{
                logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
				throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			}
		}
		catch(Exception e)
		{
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
		}
	}

	/*
	 * Deletes all the objects in work repository; objects that fail to delete are retried afterwards in dependency order
	 */
	private void deleteWorkRepositoryObjects() throws Exception
	{
		try {
			List<DwgObject> allWorkRepoObjects = LCMImportExportService.getWorkRepositoryObjects(getOdiInstance(), false);
			
			int size = allWorkRepoObjects.size();

			List<DwgObject> failedDeletedObject = new ArrayList<DwgObject>();
			
			// Walks the list from the end to the start; objects that throw on delete are kept in
			// failedDeletedObject for a second pass instead of aborting the whole cleanup.
			for(int i=size-1;i>=0;i--)
			{
				DwgObject dwgObject = allWorkRepoObjects.get(i);
				//delete if dwg object is there in the work repository
				if(dwgObject.isInRepository())
				{
					try 
					{
						dwgObject.delete();
					}
					catch (Exception e) {
						//may be this object is referenced by something else so lets ignore for now.. 
						//we would come back to cleanup these references afterwards
						failedDeletedObject.add(dwgObject);
					}
				}
			}
			
			//now lets handle the objects that could not be deleted
			Map<String, DwgObject> dwgObjectMapInOrder = new LinkedHashMap<String, DwgObject>();
			List<ISnpFCO> allfailedObjects = new ArrayList<ISnpFCO>();
			
			// Only objects still present after the first pass are retried, since some may have
			// gone already when a later delete removed them.
			for (DwgObject dwgObject : failedDeletedObject) 
			{
				if(dwgObject.isInRepository()){
					allfailedObjects.add((ISnpFCO)dwgObject);
				}
			}
			
			//get all the dependent work repository objects in right referential order..
			getWorkDependentObjectsInOrder(allfailedObjects,dwgObjectMapInOrder);
			
			//delete these referenced object
			Collection<DwgObject> objectList = dwgObjectMapInOrder.values();
			
			// Deletes in the insertion order of the LinkedHashMap that
			// getWorkDependentObjectsInOrder filled; any exception here is no longer tolerated and
			// ends the cleanup with an OdiVcsOperationException.
			for (DwgObject dwgObject : objectList) 
			{
				if(dwgObject.isInRepository())
				{
					dwgObject.delete();
				}
			}
			
		}
		catch (Exception e) {
			logger.error(Messages.VCS_FAILED_TO_DELETE_WORK_REPO_OBJECTS, VcsRes.getString("PopulateOdiRepository"));
			throw new OdiVcsOperationException(e, Messages.VCS_FAILED_TO_DELETE_WORK_REPO_OBJECTS, VcsRes.getString("PopulateOdiRepository"));
		}
	}
	
	private void getWorkDependentObjectsInOrder(List<ISnpFCO> allfailedObjects, Map<String, DwgObject> dwgObjectMapInOrder) 
	throws Exception, 
		SnpsIsReferencedException 
	{
		/*
		 * Here we go through all the objects to discover the dependencies map and then return the dwg objects based on correct
		 * dependency for delete..
		 * 	  
		 * */
		
		Map<String, IOdiDependencyObject> objMap = new HashMap<String, IOdiDependencyObject>();

		DependencyUtils.getDependencies(getOdiInstance(), allfailedObjects, objMap, null, true);
		
		Collection<IOdiDependencyObject> dependentObjects = objMap.values();
		
		//get the referenced object
		for (IOdiDependencyObject dependentObject : dependentObjects) 
		{
			DwgObject dwgObject2 = ((OdiDependencyObject)dependentObject).getDwgObject();
			
			// Only objects implementing IDwgWorkPersistableEntity add their referencing objects to
			// the map, so references from other objects are not queued for deletion.
			if(dwgObject2 instanceof IDwgWorkPersistableEntity) {
				DependencyUtils.getReferenceInObjects(dependentObject, dwgObjectMapInOrder);
			}
		}
	}

	/**
	 * Populate the ODI work repository with the selected Objects from the version controlled branch.
	 * @param tagName name of the tag; populates from tag instead of branch if name is not null
	 * @param pImportEventManager cancel event manager
	 * @param pICheckImportRepCoherenceCallback cancel exec callback
	 * @param deleteWorkRepObjects if true will delete the work repository objects before restoring
	 * @param odiObjectInfos the objects to populate
	 * @return {@link DwgImportReport}
	 * @throws OdiVcsException exception at any step of the operation
	 */
	public DwgImportReport populateOdiRepositoryWithSelectedObjects(String tagName,
															 final ImportEventManager pImportEventManager, 
															 final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
															 final boolean deleteWorkRepObjects,
															 final List<OdiObjectInfo> odiObjectInfos) 
	throws OdiVcsException
	{

		validatePopulateOdiRepository();

		final boolean isPopulateFromTag = tagName == null?false:true;
		// The helper and the artifact map are created outside the transaction and filled inside
		// the callback, so the map is effectively final for the anonymous class.
		OdiVcsOperationHelperDelegate helperDelegate = new OdiVcsOperationHelperDelegate(getOdiInstance(), vcsRepoInfo);
		Map<String, OdiVersionInfo> allArtifacts = new HashMap<String, OdiVersionInfo>();
		
		try 
		{
			TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
			
			return (DwgImportReport)template.execute(new ITransactionCallback() {
				
				public Object doInTransaction(ITransactionStatus pStatus) {
					String workingFolderPath = null;
					String oldWorkingFolderPath = null;
					try {
						//check for cancel
						DwgObject.checkForCancelEvent(pImportEventManager, pICheckImportRepCoherenceCallback);
						
						if(isPopulateFromTag) 
						{ 
							//lets copy all the relevant files
							workingFolderPath = helperDelegate.getPopulateRepositoryLocalPath();
							List<IOdiVersionInfo> allVersionInfos = helperDelegate.getVersionInfoAndCopyToFolder(tagName, true, workingFolderPath, true, true);
							
							for (IOdiVersionInfo iOdiVersionInfo : allVersionInfos)
							{
								allArtifacts.put(iOdiVersionInfo.getPath(), (OdiVersionInfo)iOdiVersionInfo);
							}
						}
						else 
						{
							OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
							String branchName = odiVcsRepoConfig.getConfiguredBranchName();
							
							//get the version infos for the branch
							Map<String, OdiVersionInfo> allArtifactsLocal = helperDelegate.getVersionedFileList(branchName);

							allArtifacts.putAll(allArtifactsLocal);
						}
						
						//collect the version infos of the selected objects
						Map<String, OdiVersionInfo> selectedArtifactsVersionInfo = new HashMap<String, OdiVersionInfo>();
						
						// A selected path missing from allArtifacts is still added, with a null
						// version info, so the import receives the path with no version data.
						for (OdiObjectInfo odiObjectInfo : odiObjectInfos) 
						{
							String odiObjectPath = odiObjectInfo.getObjectPath();
							selectedArtifactsVersionInfo.put(odiObjectPath, allArtifacts.get(odiObjectInfo.getObjectPath()));	
						}
						
						// Deletion happens after the selection is resolved from the VCS, so a
						// failure to read the tag or branch leaves the work repository untouched.
						if(deleteWorkRepObjects) {
							deleteWorkRepositoryObjects();
							OdiVcsUtils.removeWorkRepositoryVersionInfo(getOdiInstance(), null);
						}
						
						String workingFolderPath1;
						if(isPopulateFromTag) 
						{
							oldWorkingFolderPath = workingFolderPath;
							// Selected files are copied from the tag folder into a subfolder, and
							// only that subfolder is imported; oldWorkingFolderPath keeps the
							// parent so the finally block removes both.
							String workingFolderPathForTag = workingFolderPath + File.separatorChar + "populateFromTagTmpDir";
							helperDelegate.populateWorkingFolderPathFromTag(workingFolderPath, 
																			workingFolderPathForTag,
																			selectedArtifactsVersionInfo.keySet());							
							workingFolderPath1 = workingFolderPathForTag;
						}
						else 
						{
							OdiVcsRepositoryConfiguration odiVcsRepoConfig = new OdiVcsRepositoryConfiguration(getOdiInstance());
							workingFolderPath1 = helperDelegate.populateWorkingFolderPathFromBranch(odiVcsRepoConfig.getConfiguredBranchName(), true, selectedArtifactsVersionInfo.keySet());
							// In the branch case the folder to delete is the one just populated.
							oldWorkingFolderPath = workingFolderPath1;
						}
						
						return importArtifactsAndUpdateVcsInformation(pImportEventManager, pICheckImportRepCoherenceCallback, helperDelegate, workingFolderPath1, selectedArtifactsVersionInfo, tagName);
						
					}
					catch(Exception e) {
						throw new RuntimeException(e);
					}
					finally {
						//remove the temporary folder unless it is the configured working folder
						if(oldWorkingFolderPath!=null && !oldWorkingFolderPath.equals(helperDelegate.getWorkingFolderConfigured())){
							OdiVcsUtils.deleteDirectory(oldWorkingFolderPath, false);
						}
					}
				}
			});
		}
		catch (RuntimeException re) 
		{
			Throwable cause = re.getCause();

			if(cause!=null && cause instanceof OdiVcsOperationException) 
			{
				throw re;
			}
			else if(cause!=null && cause instanceof SnpsIsCancelledException) 
			{
				return null;
			}
			else 
			{
                logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
				throw new OdiVcsOperationException(re, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			}
		}
		catch(Exception e)
		{
            logger.error(Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
			throw new OdiVcsOperationException(e, Messages.VCS_OPERATION_FAILED, VcsRes.getString("PopulateOdiRepository"));
		}
	}
	
	/**
	 * Get the original file paths of the version controlled objects in repository, returns an empty map if no object is present
	 * @return map of object global id to its original path
	 */
	private Map<String, String> getDwgObjectsInRepositoryPath() 
	throws Exception 
	{
		// Returns an empty map when there are no version-controlled objects.
		Map<String, String> objectsInRepoPath = new HashMap<String, String>();
		
		Collection<OdiVcsVersionInfo> allVersionInfos = OdiVcsUtils.getVersionInformationForVersionControlledObjects(getOdiInstance());
		
		DwgConnectConnection pMasterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
		DwgConnectConnection pWorkRepoConn = OdiVcsUtils.getWorkRepositoryConnection(pMasterRepoConn, getOdiInstance());
		DwgSecurityManager pSecurityToken = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos) 
		{
			//get the dwg objects
			DwgObject dwgObject = OdiVcsUtils.getDwgObjectFromVcsVersionInfo(getOdiInstance(), pSecurityToken, pMasterRepoConn, pWorkRepoConn, odiVcsVersionInfo);
			// Keyed by global id; two version infos resolving to the same object keep only the
			// last original path.
			objectsInRepoPath.put(dwgObject.getGlobalId(), odiVcsVersionInfo.getObjOriginalPath());
		}
		
		return objectsInRepoPath;
	}
	
	
	private OdiVcsRepositoryInfo vcsRepoInfo = null;
}
