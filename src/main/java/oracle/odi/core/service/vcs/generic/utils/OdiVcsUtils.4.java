package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpVcsVersion;
import com.torrorix.dwg.dbobj.SnpVcsVersionW;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsUtils {
	
	
	protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	
	/**
	 * Offset in milliseconds added to version dates for master repository objects; -1 means not
	 * yet computed, so a real offset of exactly -1 would be recomputed on every call.
	 */
	private static long masterRepoTimeDiff = -1;
	
	/**
	 * Same cache as masterRepoTimeDiff, but for work repository objects.
	 */
	private static long workRepoTimeDiff = -1;
	
	/**
	 * Returns the version row for the given path, or null when none matches; only the first match
	 * is used if several rows share the path. Work repository objects need the master connection
	 * too, for security lookups.
	 */
	public static OdiVcsVersionInfo getVersionInformationForVersionControlledObjectsBypath(String path, OdiInstance instance, boolean isMasterRepoObject) throws Exception{
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try{
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		pMasterRepConn = getMasterRepositoryConnection(instance);
		
		// Master objects are looked up on the master connection alone, so no work connection is
		// opened and the finally block receives null for it.
		if(isMasterRepoObject){
			List<SnpVcsVersion> versionInfos = SnpVcsVersion.getVersionInformationForVersionControlledObjectsBypath(pMasterRepConn, pMasterRepConn, pSecurityToken, path);
			if(versionInfos.size()>0)
				return getOdiVcsVersionInfo(versionInfos.get(0));
			else 
				return null;
		}
		pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
		List<SnpVcsVersionW> versionInfos = SnpVcsVersionW.getVersionInformationForVersionControlledObjectsBypath(pWorkRepConn, pMasterRepConn, pSecurityToken, path);
		if(versionInfos.size()> 0)
			return getOdiVcsVersionInfo(versionInfos.get(0));
		else
			return null;
		}
		finally{
			// Runs on every exit, including the early returns, so connections opened before a
			// failure are still released.
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
	}
	
	/**
	 * Gathers master rows first, then work rows when a work repository is attached; an instance
	 * with only a master repository yields master rows only.
	 */
	public static Collection<OdiVcsVersionInfo> getVersionInformationForVersionControlledObjects(OdiInstance instance) throws Exception {
		
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try {
			// The master part opens and closes its own connection, so the connections below are
			// separate from it.
			versionInfos.addAll(getAllMasterVersionControlledObjects(instance));
			
			if(instance.getWorkRepository() != null){
				pMasterRepConn = getMasterRepositoryConnection(instance);
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				Collection<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVcsVersionInformation(null, pWorkRepConn, pMasterRepConn, pSecurityToken, null);
				for(SnpVcsVersionW snpVcsVersionW: versionInfoW)
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * Returns an empty collection, not null, when the instance has no master repository.
	 */
	public static Collection<OdiVcsVersionInfo> getAllMasterVersionControlledObjects(OdiInstance instance) throws Exception{
		
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		DwgConnectConnection pMasterRepConn = null;
		
		try{
			if(instance.getMasterRepository() != null){
				pMasterRepConn = getMasterRepositoryConnection(instance);
				Collection<SnpVcsVersion> versionInfo = SnpVcsVersion.getVcsVersionInformation(null, pMasterRepConn, pMasterRepConn, pSecurityToken, null);
				
				for(SnpVcsVersion snpVcsVersion : versionInfo){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
				}
			}
			
		}
		finally{
			closeConnections(pMasterRepConn, null);
		}
		return versionInfos;
	}
	
	
	/**
	 * Opens and closes its own connections; the overload below takes connections owned by the
	 * caller and closes none of them.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForRootLevelObjects( OdiInstance instance) throws Exception{
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		
		try {
			
			pMasterRepConn = getMasterRepositoryConnection(instance);
			DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
			List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForRootLevelObjects(pMasterRepConn, pMasterRepConn, pSecurityToken);
			for(SnpVcsVersion snpVcsVersion : versionInfo){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
			}
			
			if(instance.getWorkRepository() != null){
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForRootLevelObjects(pWorkRepConn, pMasterRepConn, pSecurityToken);
				for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
				}
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * The caller owns the given connections and must close them. The work connection is only read
	 * when the instance has a work repository, so it may be null otherwise.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForRootLevelObjects( OdiInstance instance, DwgConnectConnection pMasterRepoConn, DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken) throws Exception{
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();	
			
		List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForRootLevelObjects(pMasterRepoConn, pMasterRepoConn, pSecurityToken);
		for(SnpVcsVersion snpVcsVersion : versionInfo){
			versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
		}
		
		if(instance.getWorkRepository() != null){
			List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForRootLevelObjects(pWorkRepoConn, pMasterRepoConn, pSecurityToken);
			for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		
		return versionInfos;
	}
	
	/**
	 * The object type decides the repository: master types read only the master connection, all
	 * others open a work connection too.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForImmediateChildren(long instanceId, long objectId, OdiInstance instance) throws Exception {
		
		logger.debug("getVersionInformationForImmediateChildren("+ instanceId + ", type: " + objectId + "): invoked ");
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		try{
			DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
			
			pMasterRepConn = getMasterRepositoryConnection(instance);
			
			if(isMasterRepoObjectType(new DbInt(objectId))){
				List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForImmediateChildren(instanceId, objectId, pMasterRepConn, pMasterRepConn, pSecurityToken);
				for(SnpVcsVersion snpVcsVersion : versionInfo){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
				}
			}
			else{
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForImmediateChildren(instanceId, objectId, pWorkRepConn, pMasterRepConn, pSecurityToken);
					
				for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
						versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
				}
			}
		}
		finally{
			closeConnections(pMasterRepConn, pWorkRepConn);
		}
		return versionInfos;
	}
	
	/**
	 * Variant that uses caller-owned connections; pWorkRepoConn may be null only when objectId is
	 * a master object type.
	 */
	public static List<OdiVcsVersionInfo> getVersionInformationForImmediateChildren(long instanceId, long objectId, OdiInstance instance, DwgConnectConnection pMasterRepoConn, DwgConnectConnection pWorkRepoConn, DwgSecurityManager pSecurityToken) throws Exception {
		
		logger.debug("getVersionInformationForImmediateChildren("+ instanceId + ", type: " + objectId + "): invoked ");
		
		List<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
		
		if(isMasterRepoObjectType(new DbInt(objectId))){
			List<SnpVcsVersion> versionInfo = SnpVcsVersion.getVersionInfoForImmediateChildren(instanceId, objectId, pMasterRepoConn, pMasterRepoConn, pSecurityToken);
			for(SnpVcsVersion snpVcsVersion : versionInfo){
				versionInfos.add(getOdiVcsVersionInfo(snpVcsVersion));
			}
		}
		else{
			List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW.getVersionInfoForImmediateChildren(instanceId, objectId, pWorkRepoConn, pMasterRepoConn, pSecurityToken);
				
			for(SnpVcsVersionW snpVcsVersionW : versionInfoW){
					versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
			}
		}
		return versionInfos;
	}
	
	/**
	 * Both deletions run in one transaction, so a failure in the work part also rolls back the
	 * master part. Checked exceptions are wrapped because the callback cannot throw them.
	 */
	public static void removeAllVersionInformation(final OdiInstance odiInstance) throws Exception{
		
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		
		template.execute(
				new ITransactionCallback() {
					
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						try{
							OdiVcsUtils.removeMasterRepositoryVersionInfo(odiInstance);
							OdiVcsUtils.removeWorkRepositoryVersionInfo(odiInstance, null);
						}catch(Exception e){
							throw new RuntimeException(e);
						}
						return null;
					}
				});
		
	}
	
	
	/**
	 * A pending move is cancelled by restoring the original path, so the delete sync acts on the
	 * object where it was first stored and not at its moved location.
	 */
	public static void markVersionInformationForDelete(OdiVcsVersionInfo versionInfo, OdiInstance odiInstance){
		logger.debug("OdiVcsUtils.markVersionInformationForDelete() invoked for: " + versionInfo);
		versionInfo.setDeleteSyncRequired("1");
		if(versionInfo.isMoveSyncRequired()){
			versionInfo.setMoveSyncRequired("0");
			versionInfo.setObjCurrentPath(versionInfo.getObjOriginalPath());
		}
		try {
			// Checked exceptions are rethrown unchecked because this method declares none.
			OdiVcsUtils.updateVersionInformation(Collections.singletonList(versionInfo), odiInstance);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * All removals share one transaction; entries with no stored row are skipped quietly, and any
	 * failure rolls back every removal done so far.
	 */
	public static void removeVersionInformation(final Collection<OdiVcsVersionInfo> versionInfos, OdiInstance odiInstance) throws Exception {
		
		final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		final TransactionTemplate transactionTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
		transactionTemplate.execute(
				new ITransactionCallback() {				
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						dwgTemplate.execute(
								new IMasterMaybeWorkRepositoryDwgObjectCallback() {
									
									@Override
									public Object doAction(DwgSecurityManager pSecurityToken,
											DwgConnectConnection pMasterRepository,
											DwgConnectConnection pWorkRepository) {
										try{
										for(OdiVcsVersionInfo odiVcsVersionInfo: versionInfos){
											
											if(OdiVcsUtils.isMasterRepoObjectType(odiVcsVersionInfo.getType())){
												SnpVcsVersion snpVcsVersion = SnpVcsVersion.getVcsVersionInformation(odiVcsVersionInfo.getInstanceId().getLongValue(), odiVcsVersionInfo.getType().getLongValue(), pMasterRepository, pMasterRepository, pSecurityToken);
												if(snpVcsVersion != null)
													snpVcsVersion.removeVcsVersionInformation();
											}
											else{
												SnpVcsVersionW snpVcsVersionW = SnpVcsVersionW.getVcsVersionInformation(odiVcsVersionInfo.getInstanceId().getLongValue(), odiVcsVersionInfo.getType().getLongValue(), pWorkRepository, pMasterRepository, pSecurityToken);
												if(snpVcsVersionW != null)
													snpVcsVersionW.removeVcsVersionInformation();
											}
										}
										}catch(Exception e){
											throw new RuntimeException(e);
										}
										return null;
									}
								});
						return null;
					}
				});
	}
	
	/**
	 * Builds an unsaved master row from the info; returns null for null input. The version date
	 * must be non-null or this throws.
	 */
	public static SnpVcsVersion getSnpVCSVersionInfo(OdiVcsVersionInfo odiVcsVersionInfo, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn){
		
		if(odiVcsVersionInfo == null)
			return null;
		
		SnpVcsVersion vcsVersion = new SnpVcsVersion(pSecurityToken);
		vcsVersion.setRepositoryConnection(pMasterRepConn);
		vcsVersion.setSecurityConnection(pMasterRepConn);
		
		vcsVersion.setIInstance(odiVcsVersionInfo.getInstanceId());
		vcsVersion.setIObjects(odiVcsVersionInfo.getType());
		vcsVersion.setIParentInstance(odiVcsVersionInfo.getParentInstanceId());
		vcsVersion.setIParentObjects(odiVcsVersionInfo.getParentObjectType());
		vcsVersion.setInstanceOriginalName(odiVcsVersionInfo.getInstanceOriginalName());
		vcsVersion.setInstanceCurrentName(odiVcsVersionInfo.getInstanceCurrentName());
		vcsVersion.setVersionIdentifier(odiVcsVersionInfo.getVersionIdentifier());
		
		// The version date is shifted by the cached master offset; -1 marks "not yet computed", so
		// calcTimeZoneDiff runs once per class load and later calls reuse the stored value.
		long versionTimeInMillis = odiVcsVersionInfo.getVersionDate().getTime();
		//TimeZone difference between the current repo host and the VCS folder host needs to be adjusted
		if(masterRepoTimeDiff != -1)
			versionTimeInMillis += masterRepoTimeDiff;
		else{
			// computes masterRepoTimeDiff on first use
			calcTimeZoneDiff(pMasterRepConn, 0);
			versionTimeInMillis += masterRepoTimeDiff;
		}
		vcsVersion.setVersionDate(new Timestamp(versionTimeInMillis));
		
		vcsVersion.setDeleteSyncRequired(odiVcsVersionInfo.getDeleteSyncRequired());
		vcsVersion.setMoveSyncRequired(odiVcsVersionInfo.getMoveSyncRequired());
		vcsVersion.setObjOriginalPath(odiVcsVersionInfo.getObjOriginalPath());
		vcsVersion.setObjCurrentPath(odiVcsVersionInfo.getObjCurrentPath());
		if(odiVcsVersionInfo.getLastRestoredDate() != null)
			vcsVersion.setLastRestoredDate(new Timestamp(odiVcsVersionInfo.getLastRestoredDate().getTime() + masterRepoTimeDiff));
		
		return vcsVersion;
	}
	
	/**
	 * Work row counterpart: the row is stored through the work connection, while the master
	 * connection serves as its security connection.
	 */
	public static SnpVcsVersionW getSnpVCSVersionInfoForWork(OdiVcsVersionInfo odiVcsVersionInfo, 
			DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn, DwgConnectConnection pWorkRepConn){
		
		if(odiVcsVersionInfo == null)
			return null;
		
		SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
		vcsVersionW.setRepositoryConnection(pWorkRepConn);
		vcsVersionW.setSecurityConnection(pMasterRepConn);
		
		vcsVersionW.setIInstance(odiVcsVersionInfo.getInstanceId());
		vcsVersionW.setIObjects(odiVcsVersionInfo.getType());
		vcsVersionW.setIParentInstance(odiVcsVersionInfo.getParentInstanceId());
		vcsVersionW.setIParentObjects(odiVcsVersionInfo.getParentObjectType());
		vcsVersionW.setInstanceOriginalName(odiVcsVersionInfo.getInstanceOriginalName());
		vcsVersionW.setInstanceCurrentName(odiVcsVersionInfo.getInstanceCurrentName());
		vcsVersionW.setVersionIdentifier(odiVcsVersionInfo.getVersionIdentifier());
		
		// Same shift as the master case but with the work offset, computed against the work
		// connection and cached separately, since the two repositories may sit on hosts with
		// different clocks.
		long versionTimeInMillis = odiVcsVersionInfo.getVersionDate().getTime();
		//TimeZone difference between the current repo host and the VCS folder host needs to be adjusted
		if(workRepoTimeDiff != -1)
			versionTimeInMillis += workRepoTimeDiff;
		else{
			// computes workRepoTimeDiff on first use
			calcTimeZoneDiff(pWorkRepConn, 1);
			versionTimeInMillis += workRepoTimeDiff;
		}
		vcsVersionW.setVersionDate(new Timestamp(versionTimeInMillis));
		
		vcsVersionW.setDeleteSyncRequired(odiVcsVersionInfo.getDeleteSyncRequired());
		vcsVersionW.setMoveSyncRequired(odiVcsVersionInfo.getMoveSyncRequired());
		vcsVersionW.setObjOriginalPath(odiVcsVersionInfo.getObjOriginalPath());
		vcsVersionW.setObjCurrentPath(odiVcsVersionInfo.getObjCurrentPath());
		if(odiVcsVersionInfo.getLastRestoredDate() != null)
			vcsVersionW.setLastRestoredDate(new Timestamp(odiVcsVersionInfo.getLastRestoredDate().getTime() + workRepoTimeDiff));
		
		return vcsVersionW;
	}
	
	/**
	 * Writes under workingFolder/commit/ plus the object's repository path and export file name,
	 * and returns that full path.
	 */
	public static String exportAsXml(DwgObject dwgObject, String workingFolder, boolean isContainerObject) throws Exception{

		
		String exportFileName = OdiVcsUtils.getExportFileName(dwgObject);
		String exportFilePath = OdiVcsUtils.getRepositoryFilePath(dwgObject, false)  + File.separator +
								exportFileName;
		
		String exportFullFileName = workingFolder + File.separator + "commit" + File.separator +exportFilePath;
		
		return exportToXmlFile(dwgObject, exportFullFileName, isContainerObject);
	}
	
	public static String exportToXmlFile(DwgObject dwgObject, String exportFullPath, boolean isContainerObject) throws Exception{
		
		// Containers are exported without recursion so that their children are written as separate
		// files.
		boolean recursiveExport = !isContainerObject;
		
		EncodingOptions eo = getUTF8EncodingOptions();
				
		boolean pExportWithoutCipherData;
	      
        char[] encryptedPass; 
		
		char[] pVcsKey = null;
	           
	    try {
				encryptedPass = OdiVcsUtils.getVcsKey(dwgObject.getSecurityToken().getOdiInstance());

		        
	            // With no VCS key configured, the export leaves out ciphered data rather than
	            // encrypting it.
	            pExportWithoutCipherData = (encryptedPass == null);

		        if (encryptedPass != null )
		          pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(encryptedPass);

		        
	        	logger.debug("exportAsXml(DwgObject): Exporting into working folder");
	        	if (isContainerObject){
	    	        dwgObject.exportContainerToXmlFileForLCM(exportFullPath,true, 
	    	        		recursiveExport, eo.getXmlVersion(), eo.getJavaCharset(), eo.getXmlCharset(), 
	    	        		pVcsKey, pExportWithoutCipherData, true);
	    	        
	        	}
	        	else if(isScenarioGenerator(dwgObject)){
	    	        dwgObject.exportChildFCOsParentToXml(exportFullPath, true, recursiveExport, eo.getXmlVersion(), 
	    		            eo.getJavaCharset(), eo.getXmlCharset(), pVcsKey, pExportWithoutCipherData, false);
	        	}
	        	else{
	        		// Scenario execution logs are left out so that the versioned file holds only
	        		// the scenario definition.
	        		if(dwgObject instanceof SnpScen){
	        			((SnpScen)dwgObject).setExportLogsWithScenario(false);
	        		}
	    		        
	    	        dwgObject.exportToXmlFile(exportFullPath, true, 
	    	        				recursiveExport, eo.getXmlVersion(), eo.getJavaCharset(), eo.getXmlCharset(), 
	    	        				pVcsKey, pExportWithoutCipherData);
	        	}
		} finally {
		      // Clear password from memory.
		      DwgObject.snpsCleanPasswordCharArray(pVcsKey);
		}
		return exportFullPath;
	}
	
	public static String exportAsXml(IOdiEntity odiEntity, String workingFolder, OdiInstance odiInstance) throws Exception {
		logger.debug("exportAsXml(IOdiEntity): Exporting into commit folder");
		return exportAsXml(OdiVcsUtils.getDwgObject(odiEntity, odiInstance), workingFolder, isContainerObject(odiEntity));
	}
	
}
