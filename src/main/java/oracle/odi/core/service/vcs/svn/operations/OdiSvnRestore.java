/*
 * Restores repository objects to a chosen Subversion revision. It checks the configuration and the
 * restoreFromVcs permission, then loads the object's stored version record and fetches that
 * revision's XML file into the working folder. The file is imported inside a transaction, after
 * which the version record is updated and the temporary file deleted. Container objects are
 * handled recursively: each child listed in the fetched container XML is restored at its recorded
 * revision, or re-created through the deleted-object path when it no longer exists locally.
 * Objects whose deletion was not yet synchronized are checked out into a checkout subfolder and
 * imported as a folder, with their version records replaced. The report and missing-reference
 * fields are shared instance state that each import overwrites, so child reports are collected
 * before the parent's import and merged into its report afterwards.
 */
package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.CheckImportRepCoherenceCallBackForNonGui;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.exceptions.OdiVcsConfigException;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsAdapterLocator;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsConfigurationInfo;
import oracle.odi.core.service.vcs.generic.constants.OdiVcsConstants;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.operations.OdiVcsRestore;
import oracle.odi.core.service.vcs.svn.adapter.IOdiSvnAdapter;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnCommitInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.core.service.vcs.svn.resources.Messages;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ImportServiceImpl;

public class OdiSvnRestore extends OdiVcsRestore {
	/**
	 * Descriptions of references the last DwgObject import had to create as missing;
	 * importObjectfromXML(DwgObject) fills it from its report and the IOdiEntity import overload
	 * sets it to null.
	 */
	private Collection<String> missingReferences;
	/**
	 * Report of the most recent import on this instance; each import path assigns a new value and
	 * the restore methods return whatever it holds at the end.
	 */
	private DwgImportReport report;

	protected static final String SVN_RESTORE_OPERATION_NAME = "Svn_Restore";
	/**
	 * When true, the IOdiEntity restore converts the entity to a DwgObject and uses the DwgObject
	 * overload; when false, it fetches the file itself and imports through the import service.
	 */
	public boolean internalFlagToUseSnp = true;
	
	/**
	 * Kept here as the SVN-specific type so the adapter, version-history, move and checkout calls
	 * in this class can pass it directly.
	 */
	private OdiSvnRepositoryInfo repoInfo;

	public OdiSvnRestore(OdiInstance pOdiInstance,
			OdiSvnRepositoryInfo repoInfo) {
		super(pOdiInstance, repoInfo);
		this.repoInfo = repoInfo;
	}

	@Override
	public DwgImportReport restoreDeletedObject(final Set<OdiVersionInfo> versionInfos)
	throws OdiSvnOperationException {
		try {
			// Delegates to the generic deleted-object restore; any version-control error is
			// rewrapped as the SVN operation exception this override declares.
			return super.restoreDeletedObject(versionInfos);
			
		} catch (OdiVcsException e) {
			throw new OdiSvnOperationException(e);
		}

	}
	
	/**
	 * Ignores its argument and returns the missing references of the last import run on this
	 * instance, which may be null.
	 */
	public Collection<String> retrieveMissingReferences(DwgObject pDwgObject) throws OdiSvnOperationException {
		return missingReferences;
	}
	
	/**
	 * Restores an entity to the given revision after the configuration and permission checks,
	 * either through the DwgObject overload or, with internalFlagToUseSnp false, by fetching the
	 * file and importing it through the import service.
	 */
	public DwgImportReport restore(OdiSvnRepositoryInfo info, IOdiEntity entity, long versionIdentifier,
    		final boolean mergeEnabled) throws OdiSvnOperationException 
	{
    	logger.debug("OdiSvnRestore.restore(IOdiEntity, "+versionIdentifier+", merge:"+mergeEnabled+") invoked...");
	    try
	    {
	    	checkOdiRepositoryConfiguration();
	    
		    if ( ! checkPermission(entity, "restoreFromVcs")) {
		        logger.error(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, entity.getName());
		        throw new OdiSvnOperationException(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, entity.getName());
		    }
	    }
	    catch (OdiVcsOperationException e) {
		    // Only the message handle is carried into the new exception; the caught exception
		    // itself is not passed on as its cause.
		    throw new OdiSvnOperationException(e.getErrorMsgHandle());
	    }
	    
	    if ( this.internalFlagToUseSnp)
	    {
	    	logger.debug("OdiSvnRestore.restore(IOdiEntity) is using restore(DwgObject)...");
	    	// The DwgObject overload also restores the children of containers and may clear the
	    	// change indicator, which the entity branch below does not do.
	    	final DwgObject dwgObject = OdiVcsUtils.getDwgObject(entity, getOdiInstance());
	    	return restore(info, dwgObject, versionIdentifier, mergeEnabled);
	    } else {

	        OdiVcsVersionInfo vInfo = getVersionInformation(entity);
	        if ( vInfo == null ) {
	            logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
	                    entity.getName());
	            throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
	                    entity.getName());
	        }
	        
	        // For an entity, import is skipped only when the stored revision already equals the
	        // requested one and the entity has not changed since that version's date.
	        if ( ! isImportRequired(entity, vInfo, versionIdentifier)) {
	            logger.debug("Import is not required... returning.");
	            // Nothing is imported, so there is no report.
	            return null;
	        }
	        
	        String destFilePath  = null;
	        try  {
	            final String objSrcPath = OdiVcsUtils.getCompleteVcsFilePath(entity, getOdiInstance());
	            destFilePath = OdiSvnUtils.getWorkingFolderpath();
	            getFileFromSvn(info, vInfo, objSrcPath, destFilePath, versionIdentifier);
	            // The file lands in the working folder under the object's relative path, so the
	            // import path is the folder plus that path.
	            destFilePath = destFilePath + OdiSvnUtils.getOdiObjectPath(objSrcPath, false);
	        } catch(Exception e) {
	            // Exceptions already wrapped by getFileFromSvn are rethrown unchanged; any other
	            // exception is logged and wrapped once.
	            if(e instanceof OdiSvnOperationException) {
	                throw (OdiSvnOperationException)e;
	            } else {
	                logger.logStackTrace(Level.SEVERE, e);
	                logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
	                throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
	            }
	        }
	        
	        final String destinationPath = destFilePath;
	        TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
	        // Import and version-record update run in one transaction; because doInTransaction
	        // declares no checked exceptions, failures are rethrown as RuntimeException.
	        template.execute(new ITransactionCallback() {
	            public Object doInTransaction(ITransactionStatus pStatus) 
	            {
	                try 
	                {
	                    importObjectfromXML(destinationPath, entity);
	                    
	                    Date curDate = new Date(System.currentTimeMillis());
	                    // The restore date is stored with the record; the DwgObject overload of
	                    // isImportRequired compares the object's last change against it.
	                    vInfo.setLastRestoredDate(curDate);
	                    
	                    updateVersionInformation(Collections.singletonList(vInfo));
	        
	                } catch (Exception e) {
	                    throw new RuntimeException(e);
	                }
	                return null;
	            }
	        });
	        
	        // The temporary file is removed only after the transaction; the delete result is just
	        // logged, so a file that cannot be deleted does not fail the restore.
	        File f = new File(destinationPath);
	        logger.debug("Temporary disk file ["+destinationPath+"] deleted: "+f.delete());
	        
	        // report is the field, cleared by the IOdiEntity import overload, which gets no report
	        // from the import service.
	        return report;
	    }
	}
		
    /** 
     * Restores the given object to the revision of <b><i>svnVersionInfo</i></b>;
     * when the object no longer exists, restores the deleted object instead.
     * @param info
     * @param dwgObject
     * @param svnVersionInfo
     * @param mergeEnabled
     * @return newImportReport
     * @throws OdiSvnOperationException 
	 * @throws OdiVcsOperationException 
     */
    public DwgImportReport restore(OdiSvnRepositoryInfo info, DwgObject dwgObject, OdiSvnVersionInfo svnVersionInfo, boolean mergeEnabled)
    throws OdiSvnOperationException, OdiVcsOperationException {
    	// A null object means it no longer exists locally, so the revision in svnVersionInfo is
    	// checked out and imported as an unsynchronized deleted object.
    	if ( dwgObject == null) 
    	{
    		return restoreNotSyncDeletedObject(svnVersionInfo);
    	}
    	
    	// An existing object is restored by revision number only; the rest of svnVersionInfo is
    	// not needed on this path.
    	return restore(info, dwgObject, svnVersionInfo.getRevision(), mergeEnabled);
    }
	
    /** 
     * Restores the given object, and its child objects, to the revision <b><i>versionIdentifier</i></b>.
     * @param info
     * @param dwgObject
     * @param versionIdentifier
     * @param mergeEnabled
     * @return newImportReport
     * @throws OdiSvnOperationException 
     */
    public DwgImportReport restore(OdiSvnRepositoryInfo info, DwgObject dwgObject, long versionIdentifier,
    		final boolean mergeEnabled)
    throws OdiSvnOperationException {
    	
    	// Child reports are collected here because every recursive or deleted-child restore
    	// overwrites the report field before the parent's own import runs.
    	Collection<String> allMissingRefs = new ArrayList<String>();
    	Collection<DwgImportReport> allMissingRefReports = new ArrayList<DwgImportReport>();
    	// Stays -1 unless the latest revision is read below; it is compared with the requested
    	// revision inside the import transaction.
    	long headRevision = -1;
    	
    	logger.debug("OdiSvnRestore.restore(DwgObject, "+versionIdentifier+", merge:"+mergeEnabled+") invoked...");
    	
    	OdiVcsVersionInfo vInfo = null;
        
    	try {
    		
    		checkOdiRepositoryConfiguration();
            
            if ( ! checkPermission(dwgObject, "restoreFromVcs"))
            {
            	logger.error(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, dwgObject.getObjectInstanceName());
                throw new OdiSvnOperationException(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, dwgObject.getObjectInstanceName());
            }
            
    		// Without a stored version record the object was never versioned, so the restore is
    		// refused.
    		vInfo = getVersionInformation(dwgObject);
            if ( vInfo == null ) {
                logger.error(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
                        dwgObject.getObjectInstanceName());
                throw new OdiSvnOperationException(oracle.odi.core.service.vcs.resources.Messages.ODI_VCS_VERSION_OPERATION_FAILED_NOT_FIRST_VERSION,
                        dwgObject.getObjectInstanceName());
            }
            
            OdiSvnVersionHistory versionHistory = new OdiSvnVersionHistory(getOdiInstance(), repoInfo);
            OdiSvnVersionInfo svnVersionInfo = null;
    		// no version stored yet: take the latest version from SVN and store it
            if ( vInfo.getVersionIdentifier().equals("NO_VERSION") ||
            		vInfo.getVersionDate().equals(OdiVcsConstants.VCS_VERSIONED_DATE_NO_VALUE)  )
    		{
            	// With no stored revision, the record is filled from the latest SVN revision of
            	// the object's path and saved before the import check, so isImportRequired can
            	// parse a numeric identifier.
            	String path = vInfo.getObjOriginalPath();
            	
            	// A pending move is settled first: the current path and name become the original
            	// ones and the flag is cleared, so the history is read at the object's current
            	// path.
            	if (vInfo.isMoveSyncRequired())
    			{
    				vInfo.setObjOriginalPath(vInfo.getObjCurrentPath());
    				vInfo.setInstanceOriginalName(vInfo.getInstanceCurrentName());
    				vInfo.setMoveSyncRequired("0");
    				
    				path = vInfo.getObjCurrentPath();
    			}
            	
    			svnVersionInfo = versionHistory.getLatestVersionInfo(path);
    	        vInfo.setVersionDate(svnVersionInfo.getDate());
    	        vInfo.setVersionIdentifier(String.valueOf(svnVersionInfo.getRevision()));
    	        updateVersionInformation(Collections.singletonList(vInfo));
    		}
    		
            // Reuses the history entry read above when the no-version branch ran; otherwise reads
            // the latest entry for the original path.
            if ( svnVersionInfo == null )
            	svnVersionInfo = versionHistory.getLatestVersionInfo(vInfo.getObjOriginalPath());
            // Example: with head revision 130, a request for 130 lets the transaction clear the
            // change indicator, while a request for 125 leaves it set.
            headRevision = svnVersionInfo.getRevision();
		} catch (OdiVcsOperationException e) {
			// The first catch keeps the message handle of version-control errors, and the second
			// wraps anything else, including the permission exception thrown above.
			throw new OdiSvnOperationException(e.getErrorMsgHandle());
		} catch (Exception e) {
			throw new OdiSvnOperationException(e);
		}
        
    	// Example: stored revision 125, request for 125, object unchanged since its last restore;
    	// the method returns null without fetching anything, so neither the children nor the
    	// report are touched.
    	if ( ! isImportRequired(dwgObject, vInfo, versionIdentifier)) {
            logger.debug("Import is not required... returning.");
            return null;
        }
        
        String destFilePath  = null;
        String path = null;
        String objSrcPath = null;
        try  {
            objSrcPath = OdiVcsUtils.getCompleteVcsFilePath(dwgObject);
            destFilePath = OdiSvnUtils.getWorkingFolderpath();
            // getFileFromSvn returns the path the history gives for that revision; it is kept so a
            // later rename or move can be detected after import.
            path = getFileFromSvn(info, vInfo, objSrcPath, destFilePath, versionIdentifier);
            destFilePath = destFilePath + OdiSvnUtils.getOdiObjectPath(path, false);
            
            /* restore the child objects, including deleted ones */
        	if(OdiVcsUtils.containsChildFCO(dwgObject)){
        		// Children are read from the container XML just fetched, so they reflect the
        		// requested revision rather than what the repository currently holds.
        		List<SnpChildFCO> childrens = OdiVcsUtils.getChildrensVersionInfoFromContainerXml(destFilePath, dwgObject.getSecurityToken());
        		for(SnpChildFCO snpChildFCO: childrens){
                	String fullClassName = "com.torrorix.dwg.dbobj." +snpChildFCO.getType();
                	// Each child is looked up by global id, using a class name built from its
                	// type; a null result means the child no longer exists locally.
                	DwgObject childObject = SmartImportUtil.getInstance().queryDwgObjectByGlobalId(fullClassName, snpChildFCO.getGlobalId(), null, dwgObject.getRepositoryConnection(), dwgObject.getSecurityConnection(), dwgObject.getSecurityToken());
                	if(childObject == null) {
						// A missing child is re-created from SVN; a null report (no recorded
						// version) adds nothing to the merge list.
						DwgImportReport restorReport  = restoreDeletedChild(snpChildFCO, dwgObject);
						if ( restorReport != null )
				        	allMissingRefReports.add(restorReport);
                	} else {
                		// Existing children without a recorded version are left as they are.
                		if (snpChildFCO.getVersion() != null) {
                        // This recursive restore runs with its own imports and transactions before
                        // the parent's import; its returned report is kept because the parent's
                        // import will replace the report field.
                        DwgImportReport restorReport = restore(info, childObject, Long.parseLong(snpChildFCO.getVersion()),
                                mergeEnabled);
                        
                          if ( restorReport != null )
                            allMissingRefReports.add(restorReport);
                		}
                	}
                }
        	}

        } catch(Exception e) {
            if(e instanceof OdiSvnOperationException) {
                throw (OdiSvnOperationException)e;
            } else {
                logger.logStackTrace(Level.SEVERE, e);
                logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
                throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
            }
        }
        
        // Effectively final copies, so the anonymous callback can read them.
        final String destinationPath = destFilePath;
        final String svnPath = path;
        final String objPath = objSrcPath;
        final OdiVcsVersionInfo versionInfo = vInfo;
        final long latestRevision = headRevision;
        TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
        template.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) 
            {
                try {
                    importObjectfromXML(destinationPath, dwgObject);
                    
                    Date curDate = new Date(System.currentTimeMillis());
                    versionInfo.setLastRestoredDate(curDate);
                    
                    updateVersionInformation(Collections.singletonList(versionInfo));
                    // A differing history path means the object sat elsewhere at that revision;
                    // after import, moveToOldName reconciles the SVN location with the object's
                    // new repository path.
                    if (!svnPath.equals(objPath))
                    {
                    	moveToOldName(dwgObject, objPath);
                    }
                    
                    // Only a restore to the head revision clears the change indicator, since only
                    // then does the object match the latest committed content.
                    if ( versionIdentifier == latestRevision )
                    	OdiVcsUtils.updateIndChangeToNull(Collections.singletonList(dwgObject), getOdiInstance());
                    
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
        
        File f = new File(destinationPath);
        logger.debug("Temporary disk file ["+destinationPath+"] deleted: "+f.delete());
        // missingReferences here holds the result of the parent's import, which ran last.
        allMissingRefs.addAll(missingReferences);
        /* merge the reports of the restored children into the final report */
        try {
        	// Child reports are merged into the parent's report field, or the first child report
        	// becomes the report when the field is null.
        	prepareFinalReport(allMissingRefReports);
		} catch (Exception e) {
			logger.logStackTrace(Level.SEVERE, e);
            logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
            throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
		}  
		return report;        
    }
    
    /**
     * Restores a child listed in the container XML but missing from the repository. Example:
     * recorded version "57" gives revision 58 and a path made of the parent's branch path, a slash
     * and the child's path.
     */
    private DwgImportReport restoreDeletedChild(final SnpChildFCO snpChildFCO, final DwgObject parentDwgObject) throws Exception {
    	DwgImportReport deletedImportReport;
    	
    	// Deleted children with no recorded version are left unrestored.
    	if (snpChildFCO.getVersion() == null) {
    		// Returning null tells the caller to add nothing to the merged report.
    		return null;
    	}
    	final OdiSvnVersionInfo sodiSvnVersionInfo = new OdiSvnVersionInfo();
    	final long version = Long.parseLong(snpChildFCO.getVersion()) + 1;
    	String path = OdiVcsUtils.getCompleteRepositoryFilePathWithBranchName(parentDwgObject) + "/"
    			+ snpChildFCO.getPath();
    	
    	sodiSvnVersionInfo.setPath(path);
    	sodiSvnVersionInfo.setName(snpChildFCO.getName());
    	sodiSvnVersionInfo.setRevision(version);
    	
    	boolean isMasterRepoObject = OdiVcsUtils.isMasterRepoObject(parentDwgObject);
    	OdiVcsVersionInfo vcsVersionInfo = OdiVcsUtils.getVersionInformationForVersionControlledObjectsBypath(
       			path, getOdiInstance(), isMasterRepoObject);
    	
    	// A null version record counts as already synchronized, so the generic deleted-object
    	// restore is used.
    	boolean isDeleteNotSyncUp = isDeleteNotSyncUp(vcsVersionInfo);
    	
    	if ( isDeleteNotSyncUp ) {
    	    // When the deletion is not yet synchronized, the history entry at the recorded version
    	    // supplies the date and revision, replacing the +1 revision, and the object is checked
    	    // out and imported directly.
    	    IOdiSvnAdapter adapter = (IOdiSvnAdapter)OdiVcsAdapterLocator.getInstance().getAdapter(
        			OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
        	Collection< OdiSvnVersionInfo > svnVersion = adapter.getVersionHistory(repoInfo, 
        			path, 1, Long.parseLong(snpChildFCO.getVersion()), -1);
			OdiSvnVersionInfo odiSvnVersionInfo = svnVersion.iterator().next();
			sodiSvnVersionInfo.setDate(odiSvnVersionInfo.getDate());
			sodiSvnVersionInfo.setRevision(odiSvnVersionInfo.getRevision());
			deletedImportReport =  restoreNotSyncDeletedObject(sodiSvnVersionInfo);
		} else {
			// The synchronized case passes revision recorded+1 to the generic deleted-object
			// restore in the superclass.
			deletedImportReport = restoreDeletedObject(Collections.singleton((OdiVersionInfo) sodiSvnVersionInfo));
		}
    	
    	return deletedImportReport;
    }

    /**
     * Checks out a revision into a checkout subfolder of the configured working folder and imports
     * the whole folder; the folder is emptied before the transaction and again in the finally
     * block.
     */
    private DwgImportReport restoreNotSyncDeletedObject(final OdiSvnVersionInfo svnVersionInfo) 
    throws OdiSvnOperationException, OdiVcsOperationException {
    	// Permission and configuration are checked against the version info, since no local object
    	// exists to check.
    	checkRestoreIsAllowed(svnVersionInfo);
  	
    	final String destinationPath = getWorkingFolderConfigured() + File.separator + "checkout";
    	// Clearing the folder first keeps files from an earlier checkout out of this import.
    	OdiVcsUtils.deleteExportedDir(destinationPath, false);
    	
    	TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
		template.execute(new ITransactionCallback() {
		    public Object doInTransaction(ITransactionStatus pStatus) 
		    {
		    	char[] pVcsKey = null;
		    	try {
		    		
					String path = svnVersionInfo.getPath();
					// for a container object, check out its parent folder
					if(LCMImportExportService.isContainerObjectFile(getFileNameFromPath(path))){
						path = getContainerPath(svnVersionInfo.getName(), svnVersionInfo.getPath());
					}
					OdiSvnUtils.getSvnAdapter().checkout(repoInfo, path,
							destinationPath, svnVersionInfo.getRevision(), true);
					
			        char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
			        // Without a stored VCS key the import skips cipher data; with one, the key is
			        // decrypted, and if it does not match the checked-out files the import also
			        // skips cipher data rather than failing.
			        boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;
			        
			        if(pVcsKeyEncrypted!=null) {
			        	pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
			        }
			        
			        if(!pImportWithoutCipherData) {
			        	boolean isValid = CipherTextMigrationUtility.isExportKeyValidForFile(destinationPath, pVcsKey);
			        	if(!isValid) {
			        		pImportWithoutCipherData = true;
			        	}
			        }
	    			
	    			// The folder import result becomes the report field, which this method returns
	    			// after the transaction.
	    			report = LCMImportExportService.importOdiObjectsFromVCSFolder(getOdiInstance(), destinationPath,null,null,pVcsKey, pImportWithoutCipherData,true);
	    	        
	    	        // Existing version records of the imported objects are removed and fresh ones
	    	        // added, so each object ends with one record at its latest revision.
	    	        Collection<OdiVcsVersionInfo> versionInfos = OdiVcsUtils.getVcsVersionInfoByPath(report.getImportedVcsFcoObjectList(), getOdiInstance());
	    	        // remove the existing version infos of the imported objects before adding fresh ones
	    	        removeVersionInformation(versionInfos);
	    	        addImportedObjectVersionInfo(report.getImportedVcsFcoObjectList(), svnVersionInfo);
	    	        // Imported objects now match SVN content, so their change indicators are
	    	        // cleared.
	    	        OdiVcsUtils.updateIndChangeToNull(report.getImportedVcsFcoObjectList(), getOdiInstance());
	    	        
	    	        return null;
	            
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					OdiVcsUtils.deleteExportedDir(destinationPath, false);
					// The decrypted key array is wiped in every case, including when the checkout
					// or import failed.
					DwgObject.snpsCleanPasswordCharArray(pVcsKey);
				}
		    }
		 });
		return report;
    }

	/**
	 * Builds one version record per imported object from the latest history entry of that object's
	 * own path, which replaces the passed version info on each pass, stamps each with the current
	 * time as restore date, and adds them all in one call.
	 */
	private void addImportedObjectVersionInfo(List<DwgObject> importedObjects, OdiSvnVersionInfo svnVersionInfo) throws Exception {
		Collection<OdiVcsVersionInfo> versionInfos = new ArrayList<OdiVcsVersionInfo>();
        for(DwgObject dwgObject: importedObjects){
            String completePath = OdiVcsUtils.getCompleteVcsFilePath(dwgObject);
            svnVersionInfo = (OdiSvnVersionInfo)helperDelegate.getLatestVersionInfo(completePath);
            OdiVcsVersionInfo odiVcsVersionInfo = createOdiVcsVersionInfo(completePath, dwgObject, String.valueOf(svnVersionInfo.getRevision()), svnVersionInfo.getDate());
            Date curDate = new Date(System.currentTimeMillis());
			odiVcsVersionInfo.setLastRestoredDate(curDate);
            versionInfos.add(odiVcsVersionInfo);
        }
        addVersionInformation(versionInfos);
	}

	/**
	 * Any failure, including a missing permission, surfaces as an OdiSvnOperationException;
	 * version-control errors keep only their message handle.
	 */
	private void checkRestoreIsAllowed(OdiSvnVersionInfo svnVersionInfo) throws OdiSvnOperationException {
		try {
            checkOdiRepositoryConfiguration();
            if ( !OdiVcsUtils.checkPermission(svnVersionInfo, "restoreFromVcs", getOdiInstance()))
            {
            	logger.error(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, svnVersionInfo.getName());
                throw new OdiSvnOperationException(Messages.SVN_RESTORE_ERR_USER_LACKS_PERMISSION, svnVersionInfo.getName());
            }
            
		} catch (OdiVcsOperationException e) {
			throw new OdiSvnOperationException(e.getErrorMsgHandle());
		} catch (Exception e) {
			throw new OdiSvnOperationException(e);
		}
	}

	/**
	 * Null is treated as no pending deletion sync.
	 */
	private boolean isDeleteNotSyncUp(OdiVcsVersionInfo vcsVersionInfo) {
		if(vcsVersionInfo == null)
		{
			return false;
		}
		return vcsVersionInfo.isDeleteSyncRequired();
	}

	/**
	 * After import, compares the object's repository path with the path it had in SVN and renames
	 * or moves the SVN file to match.
	 */
	private void moveToOldName(DwgObject dwgObject, final String objSrcPath) 
	throws Exception 
	{
		
		// Captured before the reload, because dwgObject is reassigned to the freshly read instance
		// below.
		String instanceNameBeforImport = dwgObject.getObjectInstanceName();
		
		DwgConnectConnection pRepositoryConnection = null;
        DwgConnectConnection pSecurityConnection = null;
		try
		{
			pRepositoryConnection = OdiVcsUtils.getWorkRepositoryConnection(getOdiInstance());
	        pSecurityConnection = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
	        DwgSecurityManager pSecurityToken = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        
			// The numeric type id needed for the global-id lookup comes from the object-name
			// mapping.
			String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
			long objId = Long.parseLong(objIdStr);
			// Reloading gives the name and location written by the import rather than the
			// in-memory state held before it.
			dwgObject = DwgObject.getInstanceForGlobalId(new DbInt(objId), dwgObject.getGlobalId(),
					pRepositoryConnection, pSecurityConnection, pSecurityToken);
		
			String objectNewPath = OdiVcsUtils.getCompleteVcsFilePath(dwgObject);
			String instanceNameAfterImport = dwgObject.getObjectInstanceName();
		
			if (! objectNewPath.equals(objSrcPath) )
	        {
				OdiSvnMove svnMove = new OdiSvnMove(getOdiInstance(), repoInfo);
	        	// A changed instance name means a rename; otherwise only the folder changed and
	        	// the file is moved.
	        	if (! instanceNameBeforImport.equals(instanceNameAfterImport))
	        	{
	        		svnMove.rename(dwgObject);
	        	}
	        	else
	        	{
	        		final String objectPath = OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject);
	        		// The target folder is the path up to the label-folder segment minus one
	        		// character, the separator before it; for example, if that segment starts at
	        		// index 20, characters 0 to 18 are kept.
	        		String targetPath = objectPath.substring(0, 
	        			objectPath.lastIndexOf(OdiVcsUtils.getLabelFolderPath(dwgObject)) -1);
	        		svnMove.move(dwgObject, targetPath);
	        	}
	        }
		}
		finally
		{
			// Both connections are closed even when the lookup or the SVN move fails.
			OdiVcsUtils.closeConnections(pSecurityConnection, pRepositoryConnection);
		}
	}

	/**
	 * Merges child reports into the report field and then re-attaches the first imported
	 * first-class object to fresh connections and the current security token.
	 */
	private void prepareFinalReport(Collection<DwgImportReport> allMissingRefReports) 
	throws Exception 
	{
		for(DwgImportReport allMissingRefReport : allMissingRefReports){
        	// The first child report is used as it is when no import set a report; later ones have
        	// every list and the missing-reference map appended to it.
        	if (report == null)
        	{
        		report = allMissingRefReport;
        	}
        	else
        	{
	        	report.getCreatedMissingRef().putAll(allMissingRefReport.getCreatedMissingRef());
	        	report.getImportedVcsFcoObjectList().addAll(allMissingRefReport.getImportedVcsFcoObjectList());
	        	report.getImportedObjectInfoList().addAll(allMissingRefReport.getImportedObjectInfoList()); 
	        	report.getObjectCreateCopyList().addAll(allMissingRefReport.getObjectCreateCopyList());
	        	report.getObjectDeletedList().addAll(allMissingRefReport.getObjectDeletedList());
	        	report.getObjectIgnoredList().addAll(allMissingRefReport.getObjectIgnoredList());
	        	report.getObjectMergeList().addAll(allMissingRefReport.getObjectMergeList());
	        	report.getObjectOverwriteList().addAll(allMissingRefReport.getObjectOverwriteList());
	        	report.getObjectReusedList().addAll(allMissingRefReport.getObjectReusedList());
	        	report.getRefsCreatedList().addAll(allMissingRefReport.getRefsCreatedList());
	        	report.getRefsDeletedList().addAll(allMissingRefReport.getRefsDeletedList());
        	}
        }
        
        // Master-persisted objects get the master connection as their repository connection; all
        // others get a work connection opened from the master one.
        DwgObject obj = (DwgObject)report.getImportedVcsFcoObjectList().get(0);
        if (obj != null) 
        {
        	DwgConnectConnection masterRepoConnection = null;
        	DwgConnectConnection workRepoConnection = null;
        	
        	try {
        		masterRepoConnection = OdiVcsUtils.getMasterRepositoryConnection(getOdiInstance());
        		obj.setSecurityConnection(masterRepoConnection);
        		obj.setSecurityToken(getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());

        		if (obj instanceof IDwgMasterPersistableEntity) {
        			obj.setRepositoryConnection(masterRepoConnection);
        		} else {
        			workRepoConnection = OdiVcsUtils.getWorkRepositoryConnection(masterRepoConnection, getOdiInstance());
        			obj.setRepositoryConnection(workRepoConnection);
        		}
        	} finally {
        		// Both connections are closed in the finally block; for master-persisted objects
        		// the work connection is still null.
        		OdiVcsUtils.closeConnections(masterRepoConnection, workRepoConnection);
        	}
        }
	}

	/**
	 * Finds the history entry of the object at the requested revision, restores that file into the
	 * destination folder, and returns the path recorded in SVN for it.
	 */
	private String getFileFromSvn(OdiSvnRepositoryInfo info, OdiVcsVersionInfo vInfo, final String objSrcPath,
			String destinationPath, long versionIdentifier) 
	throws OdiSvnOperationException 
	{
		try 
		{
			IOdiSvnAdapter adapter = (IOdiSvnAdapter)OdiVcsAdapterLocator.getInstance().getAdapter(
	    			OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
			String objectSrcPath = objSrcPath;
			// With a move pending, the history lookup uses the original path; the flag cleared
			// here is saved later with the record.
			if (vInfo.isMoveSyncRequired())
			{
				objectSrcPath = vInfo.getObjOriginalPath();
				vInfo.setMoveSyncRequired("0");
			}
			Collection< OdiSvnVersionInfo > svnVersion = adapter.getVersionHistory(info, 
					objectSrcPath, 1, versionIdentifier, -1);
			// The first history entry supplies both the SVN path and the revision date used below.
			OdiSvnVersionInfo odiSvnVersionInfo = svnVersion.iterator().next();
			final String path = odiSvnVersionInfo.getPath();
			adapter.restore(info, path, destinationPath, versionIdentifier);
			System.out.println("svnVersion [for revision passed: "+versionIdentifier+"]: " + svnVersion);
			// The record is updated in memory to the requested revision and its date; the caller
			// persists it inside its transaction.
			vInfo.setVersionIdentifier(""+versionIdentifier);
			vInfo.setVersionDate(odiSvnVersionInfo.getDate());
			return path;
		}
		catch (Exception e) 
	    {
			logger.logStackTrace(Level.SEVERE, e);
			logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
			throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
	    }
	}

	/**
	 * Entity variant: a record marked NO_VERSION always needs import, so the numeric parse below
	 * only sees real revisions.
	 */
	private boolean isImportRequired(IOdiEntity entity, OdiVcsVersionInfo vInfo, long requiredVersion) 
	{
		
	    if ("NO_VERSION".equals(vInfo.getVersionIdentifier()))
	    {
	        return true;
	    }
	    // Example: stored "120" and required 125 differ, so import is needed; with stored "125",
	    // the entity's last date against the version date decides.
	    boolean havingRequiredVersion =  (Long.parseLong(vInfo.getVersionIdentifier()) == requiredVersion);
	    if (!havingRequiredVersion) 
	    {
	        return true;
	    } 
	    
	    if(entity.getLastDate().after(vInfo.getVersionDate())) 
	    {
	        logger.debug("Entity updated after taking the required-version...");
	        return true;
	    } 
	    
	    logger.debug("Entity *NOT* updated after taking the required-version...");
	    return false;
	}

	/**
	 * This method determines whether IMPORT should be done or not.
	 *  Import is needed when the stored version differs from the required version.
	 *  Otherwise it is not needed when the object was not modified after the last restore;
	 *  else it is needed when object-modified-date-time > version-date-time.
	 *  
	 * @param dwgObject
	 * @param vInfo
	 * @param requiredVersion
	 * @return
	 */
	private boolean isImportRequired(DwgObject dwgObject, OdiVcsVersionInfo vInfo, long requiredVersion) 
	throws OdiSvnOperationException 
	{   
	    // The identifier is parsed as a number; restore(DwgObject) replaces NO_VERSION with a
	    // revision before it calls here.
	    boolean havingRequiredVersion =  (Long.parseLong(vInfo.getVersionIdentifier()) == requiredVersion);
	    if (!havingRequiredVersion) 
	    {
	        return true;
	    } 
	    
	    Object[] lastUsrDate = null;
	    try 
	    {
	        lastUsrDate = dwgObject.getLastUserLastDateInDb();
	    }
	    catch (Exception e) 
	    {
		
			logger.logStackTrace(Level.SEVERE, e);
			logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
			throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
	    }
	    
	    // Element 1 of the database result holds the Timestamp used as the object's last change
	    // time. Example: version date 10:00, restored at 11:00, object changed at 10:30 returns
	    // false; a change at 11:30 skips the first test and is after the version date, so it
	    // returns true.
	    Date objLastDate = new Date(((Timestamp)lastUsrDate[1]).getTime());
	    
	    //if lastRestoredDate is NOT null ==> i.e. <b><i>restore is done</i></b> on TARGET attached component
	    if(vInfo.getLastRestoredDate() != null && !objLastDate.after(vInfo.getLastRestoredDate()))
	    {
	    	logger.debug("Object not updated after taking the required-version...");
	    	return false;
	    }
	    
	    if(objLastDate.after(vInfo.getVersionDate())) 
	    {
	        logger.debug("Object updated after taking the required-version...");
	        return true;
	    } 
	    
	    logger.debug("Object *NOT* updated after taking the required-version...");
	    return false;
	}

	/**
	 * Imports one XML file into the repository under the object's parent, recording events and
	 * created missing references in a new report.
	 */
	private void importObjectfromXML(String restoreFilePath, DwgObject object) 
	throws OdiSvnOperationException
	{
		// 5: container import mode, 4: single object import mode
		int importMode = 5;
		if(!OdiVcsUtils.isContainerObject(object)){
			importMode = 4;
		}
		
	   MasterRepository pMasterRepository = getOdiInstance().getMasterRepository();
	   WorkRepository pWorkRepository = getOdiInstance().getWorkRepository();
	   DwgConnectConnection pMasterRepConn = null;
	   DwgConnectConnection pRepoConn = null;
	   DwgSecurityManager dwgSecurityManager = ((InternalAuthentication) getOdiInstance().getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();
	   char[] pVcsKey = null;
	   
	  try 
	  { 
		final boolean goOn = true;
		// The master connection is always opened, since the import needs it as the security
		// connection even for work-repository objects.
		pMasterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(), goOn);
          // Master-repository objects reuse the master connection; others get a work connection
          // opened from it.
          pRepoConn = OdiVcsUtils.isMasterRepoObject(object) ?
      			pMasterRepConn :
  			DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(
	    			pMasterRepConn,
	    			pWorkRepository.getDataSource(),
	    			pWorkRepository.getLegacyConnectionDef(),
	    			goOn);

          // A new report replaces the field before the import, so only this import's events go
          // into it.
          report = new DwgImportReport(importMode, pRepoConn, pMasterRepConn, dwgSecurityManager);
          final ImportEventManager importEventManager = new ImportEventManager(report);
          
  		  char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
  		  boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;
	          
  		  if(pVcsKeyEncrypted!=null) {
  			  pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
  		  }
  		  
		  if(!pImportWithoutCipherData) {
			  // Now check if the decrypted password is correct:
			  boolean isValid = CipherTextMigrationUtility.isExportKeyValidForFile(restoreFilePath, pVcsKey);
			  if(!isValid) {
				  pImportWithoutCipherData = true;
			  }
	      }

          logger.debug("About to start Import [DwgObject.importFromXmlWithCommit()] ...");
          DwgObject.importFromXml(restoreFilePath, importMode, object.getParentObject(), true, false, pRepoConn, pMasterRepConn, dwgSecurityManager, 
          		importEventManager, new CheckImportRepCoherenceCallBackForNonGui(false), pVcsKey, pImportWithoutCipherData, true);
          // Id counters are moved after the import according to the import mode and whether the
          // target is the master repository.
          RepositorySequenceUtils.moveIdCounters(importMode, pRepoConn == pMasterRepConn, pRepoConn);
          
          // These descriptions become the missingReferences field that retrieveMissingRefs and the
          // DwgObject restore read.
          missingReferences = report.getCreatedMissingRefDescriptions();
          
          if( missingReferences != null && missingReferences.size() > 0 ) 
          {
              logger.debug("Import [DwgObject.importFromXmlWithCommit()] is done. Missing Ref: "+missingReferences);
          } 
          else 
          {
              logger.debug("Import [DwgObject.importFromXmlWithCommit()] is done. No Missing References.");
          }
          
      } 
      catch (Exception e) 
      {
		
		  logger.logStackTrace(Level.SEVERE, e);
		  logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
		  throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
	
	  } finally {
		  DwgObject.snpsCleanPasswordCharArray(pVcsKey);
		  // When the repository connection is the master one, null is passed for it so the same
		  // connection is not closed twice.
		  OdiVcsUtils.closeConnections(pMasterRepConn, pRepoConn==pMasterRepConn?null:pRepoConn);
	  }
	}

	/**
	 * Imports through the import service, which gives no report and no missing references to store
	 * here.
	 */
	private void importObjectfromXML(String restoreFilePath, IOdiEntity entity) 
	throws OdiSvnOperationException
	{
		char[] pVcsKey = null;
		// The import service gives no report and no missing references, so none from an earlier
		// import is kept.
		report = null;
		missingReferences = null;
		try{
			char[] pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(getOdiInstance());
			boolean pImportWithoutCipherData = pVcsKeyEncrypted == null;
			
			if(pVcsKeyEncrypted!=null) {
				pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
			}
			
			if(!pImportWithoutCipherData) {
				boolean isValid = CipherTextMigrationUtility.isExportKeyValidForFile(restoreFilePath, pVcsKey);
				if(!isValid) {
					pImportWithoutCipherData = true;
				}
			}
			IImportService importService = new ImportServiceImpl(getOdiInstance());
			// 5: container import mode, 4: single object import mode
			int importMode = 5;
			if(!OdiVcsUtils.isContainerObject(entity)){
				importMode = 4;
			}
			// Uses the same VCS-key and cipher-data rules as the DwgObject import above.
			importService.importObjectFromXml( importMode ,restoreFilePath, false, pVcsKey, pImportWithoutCipherData);
		 } 
		 catch (Exception e) 
		 {
				
				logger.logStackTrace(Level.SEVERE, e);
				logger.error(Messages.SVN_RESTORE_FAILED_COMMON);
				throw new OdiSvnOperationException(e, Messages.SVN_RESTORE_FAILED_COMMON);
		
		  } finally {
			  DwgObject.snpsCleanPasswordCharArray(pVcsKey);
		  }
	}

	/**
	 * Returns the missing references of the last import on this instance, whatever object is
	 * passed.
	 */
	public Collection<String> retrieveMissingRefs(DwgObject pDwgObject) {
		return missingReferences;
	}
	
	private String getDestinationFilePath(String exportFileName) throws OdiVcsConfigException 
	{
		OdiVcsConfiguration svnConfig = OdiVcsConfiguration.getInstance();
    	OdiVcsConfigurationInfo configInfo = svnConfig.getConfigInfo();
        return configInfo.getWorkingFolderPath();
    }
	
	/**
	 * Returns the part before the last slash; for example, "/trunk/p/F/c.xml" gives "/trunk/p/F".
	 */
	private String getContainerPath(String containerName, String completeRepoPath) {
		int lastIndex = completeRepoPath.lastIndexOf("/");
		return completeRepoPath.substring(0, lastIndex);		
	}
	
	/**
	 * Returns the text after the last slash, or the whole string when there is no slash, because
	 * lastIndexOf then gives -1 and the substring starts at 0.
	 */
	private String getFileNameFromPath(String completePath) {
		int lastIndex = completePath.lastIndexOf("/");
		return completePath.substring(lastIndex + 1, completePath.length());
	}
	
	/**
	 * Refuses a restore while a move of the object still needs to be synchronized with SVN.
	 */
	public static void checkRestoreAllowed(DwgObject dwgObject) throws OdiSvnOperationException
    {
        OdiVcsVersionInfo verInfo = OdiVcsUtils.getVersionInformation(dwgObject);
        if (verInfo.isMoveSyncRequired())
        {
        	logger.error(Messages.SVN_RESTORE_ERR_SYNC_REQUIRED, dwgObject.getObjectInstanceName());
        	throw new OdiSvnOperationException(Messages.SVN_RESTORE_ERR_SYNC_REQUIRED, dwgObject.getObjectInstanceName());
        }
    }

	/**
	 * Despite the name it never throws for a refused restore; it returns whether an import would
	 * be needed for that revision.
	 */
	public boolean checkRestoreAllowed(DwgObject dwgObject, long versionIdentifier) 
	throws OdiSvnOperationException {	
		OdiVcsVersionInfo vInfo = OdiVcsUtils.getVersionInformation(dwgObject);
		boolean isImportReq = isImportRequired(dwgObject, vInfo, versionIdentifier);
		logger.debug("isRestorePossible(): is Import required? : " + isImportReq);
	    return isImportReq;
	}
	
	@Override
	protected String copyFromVcsToWorkingFolder(String destinationPath, final boolean isSyncDone,
			final String path, OdiVersionInfo versionInfo, boolean isContainerObject) throws OdiVcsException {
		IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
		OdiSvnVersionInfo svnVersionInfo = (OdiSvnVersionInfo)versionInfo;
		// The disk file is computed from the version's SVN path before a container changes
		// destinationPath, so it still points to the object's own file.
		String diskFile = destinationPath + File.separator + helperDelegate.getOdiObjectPathFromVcsPath(versionInfo.getPath(), false);
		if(isContainerObject)
		//In case of container file directly perform export folder contents in working folder from where the file can be imported
			destinationPath = destinationPath + File.separator + 
					getContainerPath(helperDelegate.getOdiObjectPathFromVcsPath(versionInfo.getPath(), false));
		// With sync done, the revision one below the recorded one is checked out; for example, 58
		// gives 57. Otherwise the recorded revision is used.
		if ( isSyncDone ) {
			svnAdapter.checkout(repoInfo, path, destinationPath, svnVersionInfo.getRevision() - 1, true);
		} else {
			svnAdapter.checkout(repoInfo, path, destinationPath, svnVersionInfo.getRevision(), true);
		}
		return diskFile;
	}

	@Override
	protected OdiVersionInfo getDeletedVersionInfoFromSnpChildFCO(SnpChildFCO snpChildFCO, String path) 
			throws OdiVcsException {
		// The history is bounded at the child's recorded version on both ends, and the first entry
		// found is taken. Example: recorded "57" found at revision 57 yields revision 58.
		IOdiSvnAdapter adapter = (IOdiSvnAdapter)OdiVcsAdapterLocator.getInstance().getAdapter(
    			OdiVcsAdapterLocator.ADAPTER_TYPE_SVN_SVNKIT);
    	Collection< OdiSvnVersionInfo > svnVersion = adapter.getVersionHistory(repoInfo, path, 1l, 
    			Long.parseLong(snpChildFCO.getVersion()), Long.parseLong(snpChildFCO.getVersion()));
    	OdiSvnVersionInfo svnVersionInfo = svnVersion.iterator().next();
    	// point at the revision after the one found in the history
        svnVersionInfo.setRevision(svnVersionInfo.getRevision() + 1);
    	return svnVersionInfo;
	}

	/**
	 * Copies each deleted object back within SVN from the revision before its recorded one and
	 * commits all the copies together under operationKey.
	 */
	@Override
	public void restoreDeletedInVcs(Set<OdiVersionInfo> versionInfos, String destinationPath, boolean isSyncDone,
				String commitMessage, String operationKey, Collection<OdiVcsVersionInfo>  vcsVersionInfos ,
				DwgConnectConnection pMasterRepConn, DwgConnectConnection workCon, DwgSecurityManager pSecurityToken) throws Exception {
		IOdiSvnAdapter svnAdapter = OdiSvnUtils.getSvnAdapter();
		List<String> sourcePaths = new ArrayList<String>();
		List<String> destinationPaths = new ArrayList<String>();
		List<Long> revisions = new ArrayList<Long>();
		// Source paths, target paths and revisions are built as parallel lists, one index per
		// version info.
		for(OdiVersionInfo versionInfo: versionInfos)
		{
			String path = versionInfo.getPath();
	    	String fileName = OdiVcsUtils.getFileNameFromPath(path, getOdiInstance());
	    	boolean isContainerObject = OdiVcsUtils.isContainerObjectFileName(fileName);
	    	if(isContainerObject)
	    	{
	    		path = getContainerPath(versionInfo.getPath());
	    	}
	    	
	    	String targetPath = getTargetPath(path, versionInfo, isContainerObject, fileName, pMasterRepConn, workCon, pSecurityToken, false);
	    	OdiSvnVersionInfo svnVersionInfo = (OdiSvnVersionInfo) versionInfo;
			sourcePaths.add(path);
			destinationPaths.add(targetPath);
			// Example: a version info at revision 58 is copied from revision 57.
			revisions.add(svnVersionInfo.getRevision() - 1);
		}
		// The copies are only staged here; the commit on the next line publishes them as one
		// revision.
		svnAdapter.copyWithOutCommit(repoInfo, sourcePaths, destinationPaths, revisions, commitMessage, operationKey);
		OdiSvnCommitInfo commitInfo = svnAdapter.commit(operationKey);
		// Every given version record gets the single commit's revision and date; for example, a
		// commit at revision 140 sets each identifier to "140".
		for(OdiVcsVersionInfo vcsVersionInfo : vcsVersionInfos) {
			vcsVersionInfo.setVersionIdentifier(String.valueOf(commitInfo.getRevision()));
			vcsVersionInfo.setVersionDate(commitInfo.getDate());
		}
		
	}
}
