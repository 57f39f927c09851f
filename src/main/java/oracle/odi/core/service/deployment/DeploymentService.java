/*
 * Builds, reads, lists and applies deployment archives, which are zip files holding exported
 * repository objects plus an XML descriptor. Creation exports objects into a temporary folder next
 * to the target file, writes the descriptor, zips the folder and, when a work repository is
 * connected, zips a second "EXEC_"-prefixed archive from a parallel folder of execution objects;
 * finally blocks delete both temporary folders. Applying unzips an archive, may narrow the import
 * to changed objects using a per-user object log under the home directory, imports, removes the
 * listed deleted objects and inserts a row into the master repository deployment log. Applying a
 * patch can first build a rollback archive from the current repository state. A rollback archive
 * is accepted only when it belongs to the last effective applied archive.
 */
package oracle.odi.core.service.deployment;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.WildcardFilenameFilter;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpDeploymentLog;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.impexp.OdiImportExportException;
import oracle.odi.core.service.resources.Messages;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.config.OdiVcsXMLConfigReaderImpl;
import oracle.odi.core.service.vcs.generic.config.Param;
import oracle.odi.core.service.vcs.generic.config.ParamMap;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.topology.OdiAction;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.domain.util.Assert;
import oracle.odi.internal.util.MessageHandle;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;

public class DeploymentService {

  /**
   * Entry name of the descriptor. getDeploymentArchive accepts a zip only when an entry has
   * exactly this name, so it must sit at the zip root, which is where createDADescriptor writes it
   * before zipping.
   */
  private static final String DA_DESCRIPTOR_FILE_NAME                = "odi-da-descriptor.xml";
  /**
   * Prefix for both the execution-only archive's file name and its descriptor name; for example,
   * target "app.zip" with name "Rel1" yields file "EXEC_app.zip" with name "EXEC_Rel1".
   */
  private static final String EXECUTION_DA_PREFIX                    = "EXEC_";
  /**
   * Prepended to the patch name to form the rollback archive's description; a patch named "Rel1"
   * gives "Rollback for Rel1".
   */
  private static final String ROLLBACK_FOR                           = "Rollback for ";
  /**
   * Directory of the object log, built from the user.home system property, so the log belongs to
   * the operating-system user and is shared by every repository that user applies archives to.
   */
  private static final String DA_OBJECTS_LOG_PATH                    = System.getProperty("user.home") + File.separatorChar + ".odi" + File.separator + "oracledi" + File.separator + "da";
  /**
   * File name of the object log; getDaObjectsLog reads it and createDAObjectsLog rewrites it
   * whole.
   */
  private static final String DA_OBJECTS_LOG_FILE_NAME               = "odi-da-objects-log.xml";
  /**
   * Suffix added to the unzipped folder's own name to form the filtered import folder, which is
   * created inside the unzipped folder and so is deleted along with it.
   */
  private static final String DA_FILTER_FOLDER                       = "_filterFolder";
  /**
   * Public mutable switch read on every apply; when true, applies consult the object log to skip
   * unchanged objects and update the log afterwards, and when false neither step runs.
   */
  public static boolean       ENABLE_APPLY_DA_PERFORMANCE_BOOST      = true;

  /**
   * Shared logger; logInfoMessage formats message handles through it, and the apply and rollback
   * paths write debug timing lines to it.
   */
  private static OdiLogger    logger                                 = OdiLogger.getLogger("oracle.odi.core.service.deployment");

  /**
   * Every member is static and nothing in the class creates an instance.
   */
  private DeploymentService() {

  }

  /**
   * Creates a patch or initial archive from the objects stored in a version-control label instead
   * of from the live repository. It validates the arguments and repository setup, copies the
   * labelled objects into a temporary folder, migrates their cipher text, collects object ids (and
   * execution objects when a work repository is connected), writes descriptors and zips the
   * result. Every failure inside the main try, including a DeploymentServiceException raised
   * there, reaches callers wrapped as an archive creation error.
   */
  public static IDeploymentArchive createDeploymentArchiveFromLabel(OdiInstance pOdiInstance, String pVCSLabel, String pName, String pDescription,
      DeploymentArchiveType pType, String pFilename, OdiVcsRepositoryConnectionInfo pVcsConnectionInfo, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pCreateWithoutCipherData) throws DeploymentServiceException {

    // The start message is logged before the argument checks, so a call that fails on a null
    // argument still leaves a start entry.
    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_CREATION, pType, new Timestamp(System.currentTimeMillis()));
    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    Assert.notNull(pType, "pType"); //$NON-NLS-1$
    Assert.notNull(pVCSLabel, "pVCSLabel"); //$NON-NLS-1$
    Assert.notNull(pName, "pName"); //$NON-NLS-1$
    Assert.notNull(pVcsConnectionInfo, "pVcsConnectionInfo"); //$NON-NLS-1$
    
    OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(pOdiInstance);
    
    // Checked before any folder is created, so a repository without version control fails without
    // touching the file system.
    if (!vcsRepoConfig.isVcsEnabled()) {
      throw new DeploymentServiceException(Messages.LCM_ERROR_REPOSITORY_NOT_CONFIGURED_WITH_VCS_CANNOT_PERFORM_OPER);
    }
    
    validateZipFileName(pFilename);
    
    // Within this class a rollback archive is built solely by applyPatchDeploymentArchive, through
    // internalCreateDeploymentArchiveFromRepo.
    if(DeploymentArchiveType.ROLLBACK.equals(pType)){
      throw new DeploymentServiceException(Messages.LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_TYPE); //Only Patch and Intitial Deployment Archives are allowed
    }
    
    Object repoInfo = pVcsConnectionInfo.getVcsRepositoryInfo();
    try {
      // Opens a connection to confirm the repository is reachable; the returned connection is not
      // kept, and a failure aborts before the parent directory or temporary folders exist.
      OdiVcsUtils.createVcsConnection(repoInfo, pOdiInstance);
    } catch (OdiVcsException e1) {
      throw new DeploymentServiceException(e1, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE);
    }
    
    File daFile = new File(pFilename);
    // The absolute form gives a parent even for a bare name such as "app.zip", which then resolves
    // against the working directory; the parent is created because the temporary folders and both
    // zips go there.
    File parentDir = daFile.getAbsoluteFile().getParentFile();
    if(!parentDir.exists()){
      parentDir.mkdirs();
    }
    // The export folder sits inside the target directory; the finally block removes it whether
    // creation succeeds or fails.
    String tmpFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());
    
    OdiDeploymentArchive da = null;
    // Declared outside the try so the finally block can wipe the decrypted key after every
    // outcome.
    char[] pVcsKey = null;
    
    char[] pVcsKeyEncrypted;

    // temp folder for the execution-only DA
    String tmpScenDaFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());
    String scenarioDaFileName = EXECUTION_DA_PREFIX + daFile.getName();
    // The execution archive sits beside the main one; "/out/app.zip" gives "/out/EXEC_app.zip".
    String scenarioDaFilePath = parentDir + File.separator + scenarioDaFileName;
    
    try {
      OdiVcsDelegate vcsDelegate = new OdiVcsDelegate(pOdiInstance);
      vcsDelegate.copyOdiObjectsInVcsToFolder(pVCSLabel, true, tmpFolder, pIncludePhysicalTopologyData);

      pVcsKeyEncrypted = OdiVcsUtils.getVcsKey(pOdiInstance);
      // Cipher data is always left out when the repository has no stored VCS key; otherwise the
      // caller's flag applies.
      pCreateWithoutCipherData = (pVcsKeyEncrypted == null) ? true : pCreateWithoutCipherData;
      
      if(pVcsKeyEncrypted != null) {
        // The stored key is encrypted; it is decrypted with the transient cipher only for the
        // migration step, and the plaintext array is cleared in the finally block.
        pVcsKey = CipherFactory.getOdiTransientCipher().decryptPassword(pVcsKeyEncrypted);
      }
      
      // Rewrites cipher text in the files just copied into tmpFolder using the VCS key, the
      // caller's export key and the flag; it has to run before ids are collected and before
      // zipping so the archive holds the migrated files.
      CipherTextMigrationUtility.doCipherTextMigration(pOdiInstance, new File(tmpFolder), pVcsKey, pExportKey, pCreateWithoutCipherData);

      List<OdiObjectGuid> objs = null;
      
      // The execution-only archive is produced only when a work repository is connected.
      boolean pCreateExecutionOnlyDa = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);
      
      // this list is used to generate descriptor for Scenario execution DA
      List<OdiObjectGuid> executionObjects = new ArrayList<OdiObjectGuid>();
      
      // Returns the ids of the objects found in tmpFolder; passing the execution list also fills
      // it and writes execution files into tmpScenDaFolder, while passing null skips that part.
      objs = LCMImportExportService.getOdiObjectIdsAndExectionObjsInFolder(pOdiInstance, tmpFolder, 
          (pCreateExecutionOnlyDa ? executionObjects : null), tmpScenDaFolder, pIncludePhysicalTopologyData);
      
      // No deleted objects are recorded; the default repository source info is then replaced with
      // the VCS name and label, so VCS "repo" and label "L1" give "repo: L1".
      da = createDeploymentArchiveObject(pName, pDescription, pType,  DeploymentArchiveSourceType.VCS, pOdiInstance, pFilename, objs, null);
      da.setSourceInfo(pVcsConnectionInfo.getVcsName() + ": " + pVCSLabel);
      
      try {
        // The descriptor is written into the folder before zipping because zipFolder packs
        // whatever the folder holds.
        createDADescriptor(da, tmpFolder);
        
        if(pCreateExecutionOnlyDa) {
          // creating DA Descriptor for execution objects
          OdiDeploymentArchive scenDa = createDeploymentArchiveObject(EXECUTION_DA_PREFIX + pName, pDescription, pType,  DeploymentArchiveSourceType.VCS, pOdiInstance, scenarioDaFilePath, executionObjects, null);
          // source info is same as the parent DA
          scenDa.setSourceInfo(pVcsConnectionInfo.getVcsName() + ": " + pVCSLabel);
          
          createDADescriptor(scenDa, tmpScenDaFolder);
        }
        
      } catch (OdiVcsXMLConfigException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      }
      
      try {
        // The main zip takes the caller's file name inside the parent directory.
        DeploymentUtils.zipFolder(tmpFolder, parentDir.getAbsolutePath(), daFile.getName());
        
        if(pCreateExecutionOnlyDa) {
          // creating zip for execution DA
          DeploymentUtils.zipFolder(tmpScenDaFolder, parentDir.getAbsolutePath(), scenarioDaFileName);
        }
      } catch (FileNotFoundException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      }
      
    } catch (Exception e) {
      // Also catches the DeploymentServiceExceptions thrown by the inner catch blocks, so those
      // reach the caller as the cause of a general creation error.
      throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE);
    } finally {
      // Both temporary folders are removed on success and on failure, and the decrypted key array
      // is cleared.
      DeploymentUtils.deleteTempFolder(tmpFolder);
      DeploymentUtils.deleteTempFolder(tmpScenDaFolder);
      DwgObject.snpsCleanPasswordCharArray(pVcsKey);
    }
    // Reached only when creation succeeded, so a failed run has a start message without an end
    // message.
    logInfoMessage(Messages.LCM_INFO_END_DA_CREATION, pType, new Timestamp(System.currentTimeMillis()));
    
    return da;
  }

  /**
   * Creates an initial archive holding the complete repository, optionally with physical topology
   * data. The type is fixed to INITIAL, so no rollback check is needed. Descriptor and zip errors
   * propagate with their own specific messages, and the temporary folders are removed either way.
   */
  public static IDeploymentArchive createDeploymentArchiveFromRepo(OdiInstance pOdiInstance,  String pName, String pDescription,
      String pFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pCreateWithoutCipherData, boolean regenerateScenarios) throws DeploymentServiceException {

    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_CREATION, DeploymentArchiveType.INITIAL, new Timestamp(System.currentTimeMillis()));

    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    Assert.notNull(pName, "ARCHIVE_NAME"); //$NON-NLS-1$
    validateZipFileName(pFilename);

    File daFile = new File(pFilename);
    File parentDir = daFile.getAbsoluteFile().getParentFile();
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }

    String tmpFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());

    // temp folder for the execution-only DA
    String tmpScenDaFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());
    String scenarioDaFileName = EXECUTION_DA_PREFIX + daFile.getName();
    String scenarioDaFilePath = parentDir + File.separator + scenarioDaFileName;

    OdiDeploymentArchive da = null;
    
    // Computed before the try because it decides both whether execution files are exported and
    // whether the second zip is written.
    boolean pCreateExecutionOnlyDa = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);
    try {
      List<OdiObjectGuid> execObjs = new ArrayList<OdiObjectGuid>();
      List<OdiObjectGuid> objs;
      try {
        // Collects every repository object, with physical topology objects when requested, and
        // converts them to id objects for export.
        List<OdiObjectId> pObjList = LCMImportExportService
            .getOdiObjectIdObjects(LCMImportExportService.getCompleteRepositoryObjects(pOdiInstance, pIncludePhysicalTopologyData));
        // The fifth argument sits where internalCreateDeploymentArchiveFromRepo passes
        // pIsDependencyResolved, and here it is true; execution objects are gathered into execObjs
        // for the second descriptor.
        objs = LCMImportExportService.exportOdiObjectsToFolder(pOdiInstance, pObjList, tmpFolder, true, pCreateExecutionOnlyDa, tmpScenDaFolder, pIncludePhysicalTopologyData, pExportKey, pCreateWithoutCipherData, regenerateScenarios, execObjs);
      } catch (OdiImportExportException e1) {
        throw new DeploymentServiceException(e1, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE);
      }
      // Source info keeps the default from getOdiRepoInfo, which names the master JDBC URL and
      // user and the work repository.
      da = createDeploymentArchiveObject(pName, pDescription, DeploymentArchiveType.INITIAL, DeploymentArchiveSourceType.ODI, pOdiInstance, pFilename, objs, null);

      try {
        createDADescriptor(da, tmpFolder);

        if (pCreateExecutionOnlyDa) {
          // creating DA Descriptor for execution objects
          OdiDeploymentArchive scenDa = createDeploymentArchiveObject(EXECUTION_DA_PREFIX + pName, pDescription, DeploymentArchiveType.INITIAL, DeploymentArchiveSourceType.ODI, pOdiInstance,
              scenarioDaFilePath, execObjs, null);

          createDADescriptor(scenDa, tmpScenDaFolder);
        }

      } catch (OdiVcsXMLConfigException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      }

      try {
        DeploymentUtils.zipFolder(tmpFolder, parentDir.getAbsolutePath(), daFile.getName());

        if (pCreateExecutionOnlyDa) {
          // creating zip for execution DA
          DeploymentUtils.zipFolder(tmpScenDaFolder, parentDir.getAbsolutePath(), scenarioDaFileName);
        }
      } catch (FileNotFoundException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      }
    } finally {
      DeploymentUtils.deleteTempFolder(tmpFolder);
      DeploymentUtils.deleteTempFolder(tmpScenDaFolder);
    }
    logInfoMessage(Messages.LCM_INFO_END_DA_CREATION, DeploymentArchiveType.INITIAL, new Timestamp(System.currentTimeMillis()));
    return da;
  }
  
  /**
   * Same whole-repository export with scenario regeneration turned off.
   */
  public static IDeploymentArchive createDeploymentArchiveFromRepo(OdiInstance pOdiInstance, String pName, String pDescription, String pFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pCreateWithoutCipherData) throws DeploymentServiceException {
    return createDeploymentArchiveFromRepo(pOdiInstance, pName, pDescription, pFilename, pIncludePhysicalTopologyData, pExportKey, pCreateWithoutCipherData, false);
  }
  
  /**
   * Creates a patch or initial archive from a chosen object list. When physical topology is
   * excluded, a list that still names such an object is rejected rather than silently trimmed.
   * Dependencies are not marked as resolved and nothing is listed for deletion.
   */
  public static IDeploymentArchive createDeploymentArchiveFromRepo(OdiInstance pOdiInstance, List<OdiObjectId> pObjList, String pName, String pDescription, DeploymentArchiveType pType, String pFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pCreateWithoutCipherData, boolean pIncludeSecurityObjects, boolean regenerateScenarios)
      throws DeploymentServiceException {
    
    boolean pCreateExecutionOnlyDa = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);

    if (DeploymentArchiveType.ROLLBACK.equals(pType)) {
      throw new DeploymentServiceException(Messages.LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_TYPE); // Only Patch and Intitial
    }

    if (!pIncludePhysicalTopologyData) {
      checkObjectIdListForPhysicalTopologyObjects(pObjList);
    }
    
    return internalCreateDeploymentArchiveFromRepo(pOdiInstance, pObjList, null, pName, pDescription, pType,
        DeploymentArchiveSourceType.ODI, pFilename, false, pCreateExecutionOnlyDa, pExportKey, pCreateWithoutCipherData,
        pIncludeSecurityObjects, pIncludePhysicalTopologyData, regenerateScenarios);
  }

  /**
   * Same as the list variant above, with scenario regeneration turned off.
   */
  public static IDeploymentArchive createDeploymentArchiveFromRepo(OdiInstance pOdiInstance, List<OdiObjectId> pObjList, String pName, String pDescription, DeploymentArchiveType pType, String pFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pCreateWithoutCipherData, boolean pIncludeSecurityObjects)
    throws DeploymentServiceException {
  	return createDeploymentArchiveFromRepo(pOdiInstance, pObjList, pName, pDescription, pType, pFilename, pIncludePhysicalTopologyData, pExportKey, pCreateWithoutCipherData, pIncludeSecurityObjects, false);
  }

  
  /**
   * Shared builder for chosen-object, internal and rollback archives. pObjectsToDelete is non-null
   * only for rollbacks, where it lists objects the rollback must remove. The end log reports
   * elapsed seconds; a run that starts and ends 2500 ms apart logs 2.5.
   */
  private static IDeploymentArchive internalCreateDeploymentArchiveFromRepo(OdiInstance pOdiInstance, List<OdiObjectId> pObjList, List<OdiObjectGuid> pObjectsToDelete, String pName,
      String pDescription, DeploymentArchiveType pType, DeploymentArchiveSourceType pSourceType, String pFilename, boolean pIsDependencyResolved, boolean pCreateExecutionDa, char[] pExportKey, boolean pCreateWithoutCipherData,
      boolean pIncludeSecurityObjects, boolean pIncludePhysicalTopologyData, boolean regenerateScenarios) throws DeploymentServiceException {

    long start = System.currentTimeMillis();
    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_CREATION, pType, new Timestamp(start));

    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    Assert.notNull(pType, "pType"); //$NON-NLS-1$
    Assert.notNull(pSourceType, "pSourceType"); //$NON-NLS-1$
    Assert.notNull(pName, "pName"); //$NON-NLS-1$
    validateZipFileName(pFilename);

    File daFile = new File(pFilename);
    File parentDir = daFile.getAbsoluteFile().getParentFile();
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }

    String tmpFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());

    OdiDeploymentArchive da = null;

    // temp folder for the execution-only DA
    String tmpScenDaFolder = DeploymentUtils.createTempDirForExport(parentDir.getAbsolutePath());
    String scenarioDaFileName = EXECUTION_DA_PREFIX + daFile.getName();
    String scenarioDaFilePath = parentDir + File.separator + scenarioDaFileName;

    long end;
    try {
      
      // Without a work repository, every object to export or delete must be a master repository
      // type; a single work object fails the whole creation before any export.
      boolean isConnectedToWorkRepo = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);
      
      if (!isConnectedToWorkRepo) {
        checkObjectIdListForWorkRepoObject(pObjList);
        checkObjectGuidListForWorkRepoObject(pObjectsToDelete);
      }
      
      List<OdiObjectGuid> execObjs = new ArrayList<OdiObjectGuid>();
      List<OdiObjectGuid> objs;
      try {
        // Exports the objects and returns their guids; when pCreateExecutionDa is set, execution
        // files also go to tmpScenDaFolder and their guids to execObjs.
        objs = LCMImportExportService.exportOdiObjectsToFolder(pOdiInstance, pObjList, tmpFolder, pIsDependencyResolved, pCreateExecutionDa, tmpScenDaFolder, pIncludePhysicalTopologyData, pExportKey, pCreateWithoutCipherData, regenerateScenarios, execObjs);
        /*
         * If Security Objects export is required, export them into the temporary folder.
         */
        if(pIncludeSecurityObjects) {
          // Security objects are exported into the same folders and appended to the same guid
          // list, so they appear in the descriptor like any other updated object.
          List<OdiObjectGuid> exportedSecurityObjs = LCMImportExportService.exportSecurityObjectsToFolder(pOdiInstance, tmpFolder, pCreateExecutionDa, tmpScenDaFolder, pExportKey, pCreateWithoutCipherData, execObjs);
          objs.addAll(exportedSecurityObjs);
        }
        
      } catch (OdiImportExportException e1) {
        throw new DeploymentServiceException(e1, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE);
      } catch (Exception e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE);
      }

      // An empty export is accepted only for rollbacks, because a rollback for a patch whose
      // objects are all new restores nothing and only deletes.
      if ((objs == null || objs.isEmpty()) && !DeploymentArchiveType.ROLLBACK.equals(pType)) {
        throw new DeploymentServiceException(Messages.LCM_ERROR_CREATING_DA_OBJECT_LIST_EMPTY);
      }
      // The deleted list stored in the descriptor is what internalApplyDeploymentArchive later
      // removes from the repository.
      da = createDeploymentArchiveObject(pName, pDescription, pType, pSourceType, pOdiInstance, pFilename, objs, pObjectsToDelete);

      try {
        createDADescriptor(da, tmpFolder);
        
        // The execution descriptor carries no deleted objects.
        if(pCreateExecutionDa) {
          // creating DA Descriptor for execution objects
          OdiDeploymentArchive scenDa = createDeploymentArchiveObject(EXECUTION_DA_PREFIX + pName, pDescription, pType, pSourceType, pOdiInstance, scenarioDaFilePath, execObjs, null);
          
          createDADescriptor(scenDa, tmpScenDaFolder);
        }
        
      } catch (OdiVcsXMLConfigException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_DESCRIPTOR);
      }

      try {
        DeploymentUtils.zipFolder(tmpFolder, parentDir.getAbsolutePath(), daFile.getName());
        
        if(pCreateExecutionDa) {
          // creating zip for execution DA 
          DeploymentUtils.zipFolder(tmpScenDaFolder, parentDir.getAbsolutePath(), scenarioDaFileName);
        }
      } catch (FileNotFoundException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      } catch (IOException e) {
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_CREATING_DEPLOYMENT_ARCHIVE_ZIPFILE);
      }

      // Assigned only on success; a failure leaves by throwing, so the end log never reads an
      // unassigned value.
      end = System.currentTimeMillis();
    } finally {
      DeploymentUtils.deleteTempFolder(tmpFolder);
      DeploymentUtils.deleteTempFolder(tmpScenDaFolder);
    }
    logInfoMessage(Messages.LCM_INFO_END_DA_CREATION, pType, (end - start) / 1000.0);

    return da;
  }

  /**
   * Same path as the chosen-object variant, but it marks dependencies as resolved and does not
   * check the list for physical topology objects.
   */
  public static IDeploymentArchive createDeploymentArchiveFromRepoInternal(OdiInstance pOdiInstance, List<OdiObjectId> pObjList,
      String pName, String pDescription, DeploymentArchiveType pType, String pFilename, char[] pExportKey, 
      boolean pCreateWithoutCipherData, boolean pIncludeSecurityObjects, boolean pIncludePhysicalTopologyObjects, boolean regenerateScenarios)
      throws DeploymentServiceException {
    
    boolean pCreateExecutionOnlyDa = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);

    if (DeploymentArchiveType.ROLLBACK.equals(pType)) {
      throw new DeploymentServiceException(Messages.LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_TYPE); // Only Patch and
      // Intitial Deployment Archives are allowed
    }

    return internalCreateDeploymentArchiveFromRepo(pOdiInstance, pObjList,
        null, pName, pDescription, pType, DeploymentArchiveSourceType.ODI,
        pFilename, true, pCreateExecutionOnlyDa, pExportKey,
        pCreateWithoutCipherData, pIncludeSecurityObjects, pIncludePhysicalTopologyObjects, regenerateScenarios);
  }

  /**
   * Reads an archive's descriptor from a zip without extracting it. The descriptor's stored file
   * path is replaced with the path actually opened, so logs and rollback deletion use the
   * archive's current location. A null name, an unreadable zip, a zip lacking the descriptor or an
   * unparsable descriptor all raise OdiInvalidDeploymentArchiveException.
   */
  public static IDeploymentArchive getDeploymentArchive(String pFilename) throws OdiInvalidDeploymentArchiveException {

    ZipFile zipFile = null;
    InputStream inStrem = null;
    OdiDeploymentArchive iDeploymentArchive  = null;
    boolean daDescriptorFileExist = false;
    if(pFilename == null){
      throw new OdiInvalidDeploymentArchiveException(Messages.LCM_RM_INVALID_DA);
    }
    try {
      OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiDeploymentArchive.class);
      zipFile = new ZipFile(pFilename);
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while(entries.hasMoreElements()){
        ZipEntry  entry = entries.nextElement();
        // Exact match on the full entry name, so a nested "dir/odi-da-descriptor.xml" does not
        // count.
        if(entry.getName().equals(DA_DESCRIPTOR_FILE_NAME)){
          daDescriptorFileExist = true;
          inStrem = zipFile.getInputStream(entry);
          break;
        }
      }
      if(daDescriptorFileExist){
        iDeploymentArchive = (OdiDeploymentArchive) configReader.unmarshal(inStrem);
        iDeploymentArchive.setFilePath(pFilename);
        return iDeploymentArchive;
      }
      throw new OdiInvalidDeploymentArchiveException(Messages.LCM_RM_INVALID_DA);
    } catch (IOException e) {
      throw new OdiInvalidDeploymentArchiveException(e, Messages.LCM_RM_INVALID_DA);
    }catch (OdiVcsXMLConfigException e) {
      throw new OdiInvalidDeploymentArchiveException(e, Messages.LCM_RM_INVALID_DA);
    }finally{
      // The finally block also runs after the return above, closing the stream and zip once
      // unmarshalling is done; close errors are ignored.
      if(inStrem != null){
        try {
          inStrem.close();
        } catch (IOException e) {
          //do nothing
        }
      }
      if(zipFile != null){
        try {
          zipFile.close();
        } catch (IOException e) {
          //do nothing
        }
      }
    }
  }

  /**
   * Reads the object log. A missing or zero-length file yields a new empty list object instead of
   * an error; callers still guard against a null inner list.
   */
  public static OdiObjectDaLogList getDaObjectsLog(String pFilename) throws DeploymentServiceException {
    try {
      OdiObjectDaLogList daObjectsList = new OdiObjectDaLogList();

      File daLogFile = new File(pFilename);

      if(daLogFile.exists() && daLogFile.length() > 0) {
        OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiObjectDaLogList.class);
        try (FileInputStream inStream = new FileInputStream(pFilename)) {
          daObjectsList = (OdiObjectDaLogList) configReader.unmarshal(inStream);
        }
      }

      return daObjectsList;
    } catch (IOException e) {
      throw new DeploymentServiceException(e, Messages.LCM_RM_INVALID_DA_LOG_FILE);
    } catch (OdiVcsXMLConfigException e) {
      throw new DeploymentServiceException(e, Messages.LCM_RM_INVALID_DA_LOG_FILE);
    }
  }
  
  /**
   * Scans one directory, not its subdirectories, for names matching "*.zip" and returns the
   * archives whose descriptors read correctly. A null or missing directory raises an error.
   */
  public static List<IDeploymentArchive> findDeploymentArchives(String pDirName) throws DeploymentServiceException {
    
    List<IDeploymentArchive> listOfDeploymentArchive = new ArrayList<IDeploymentArchive>();
    
    if(pDirName == null){
      throw new DeploymentServiceException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, pDirName);
    }
    File dir = new File(pDirName);
    
    if(dir.exists() == false){
      throw new DeploymentServiceException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, pDirName);
    } 
    File[] files = dir.listFiles(new WildcardFilenameFilter("*.zip"));
    for(int i=0; i<files.length; i++){
       try{
         IDeploymentArchive iDeploymentArchive = getDeploymentArchive(files[i].getAbsolutePath());
         listOfDeploymentArchive.add(iDeploymentArchive);
       }catch (OdiInvalidDeploymentArchiveException e) {
         //ignore, do not throw an exception 
       }
    }
    return listOfDeploymentArchive;
  }

  /**
   * Applies an initial archive to an empty work repository. The checks run in this order: archive
   * type, work repository connection, empty work repository, runtime repository contents, export
   * key. Then the archive is applied with no rollback archive.
   */
  public static void applyFullDeploymentArchive(OdiInstance pOdiInstance, String pFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pApplyWithoutCipherData) throws DeploymentServiceException {

    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_APPLY, DeploymentArchiveType.INITIAL, new Timestamp(System.currentTimeMillis()));
    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    IDeploymentArchive da = getDeploymentArchive(pFilename);

    if (!DeploymentArchiveType.INITIAL.equals(da.getType())){
      throw new DeploymentServiceException(Messages.LCM_ERROR_EXPECTED_FULL_DEPLOYMENT_ARCHIVE);
    }

    checkWorkRepositoryConnection(pOdiInstance);
    
    if(!LCMImportExportService.isWorkRepositoryEmpty(pOdiInstance)){
      throw new DeploymentServiceException(Messages.LCM_ERROR_WORK_REPO_NOT_EMPTY); 
    }
    validateApplyOnExecRepository(pOdiInstance, da);
    
    CipherTextMigrationUtility.validateExportKey(pFilename, pExportKey, pApplyWithoutCipherData);
    
    internalApplyDeploymentArchive(pOdiInstance, pFilename, da, null, pIncludePhysicalTopologyData, pExportKey, pApplyWithoutCipherData);
    logInfoMessage(Messages.LCM_INFO_END_DA_APPLY, DeploymentArchiveType.INITIAL, new Timestamp(System.currentTimeMillis()));
  }
  
  /**
   * On a work repository of RUNTIME type, any updated object whose repository type is "WORK"
   * (compared ignoring case) rejects the archive. Deleted objects are not examined.
   */
  private static void validateApplyOnExecRepository(OdiInstance pOdiInstance, IDeploymentArchive da) throws DeploymentServiceException{
    
    if(pOdiInstance.getWorkRepository() != null && WorkRepository.WorkType.RUNTIME.equals(pOdiInstance.getWorkRepository().getType())){
      //If DA contains artifact of type work repo, throw exception
      for (IOdiObjectGuid guid :da.getUpdatedObjects()) {
        if(guid.getObjectRepositoryType().equalsIgnoreCase(("WORK"))){
          throw new DeploymentServiceException(Messages.LCM_ERROR_APPLY_PATCH_ON_EXECUTION_REPOSITORY_FAILED);
        }
      }
    }
  }

  /**
   * Applies a patch archive, optionally first building a rollback archive from the current state
   * of the objects the patch will change. Any failure while building the rollback aborts before
   * the patch is imported.
   */
  public static void applyPatchDeploymentArchive(OdiInstance pOdiInstance, String pFilename,
      boolean pCreateRollbackDA, String pRollbackDaFilename, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pApplyWithoutCipherData) throws DeploymentServiceException {

    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_APPLY, DeploymentArchiveType.PATCH, new Timestamp(System.currentTimeMillis()));

    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    IDeploymentArchive da = getDeploymentArchive(pFilename);

    if (!DeploymentArchiveType.PATCH.equals(da.getType())){
      throw new DeploymentServiceException(Messages.LCM_ERROR_EXPECTED_PATCH_DEPLOYMENT_ARCHIVE);
    }
    
    boolean isConnectedToWorkRepo = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);

    if (!isConnectedToWorkRepo) {
      // deleted objects are not checked here
      checkObjectGuidListForWorkRepoObject(da.getUpdatedObjects());
    }
    
    validateApplyOnExecRepository(pOdiInstance, da);
    // Stays null when no rollback is requested, which tells the apply step there is nothing to
    // record or delete on failure.
    IDeploymentArchive rollbackDa = null;
    
    CipherTextMigrationUtility.validateExportKey(pFilename, pExportKey, pApplyWithoutCipherData);

    // Create rollback DA
    if (pCreateRollbackDA) {
      // These connections serve only the rollback lookups and are closed in the finally block
      // before the patch is applied, which opens its own.
      DwgConnectConnection masterRepository = null;
      DwgConnectConnection workRepository = null;
      try {
        logger.debug("Started Creating Rollback archive" + new Timestamp(System.currentTimeMillis()));

        validateZipFileName(pRollbackDaFilename);
        
        List<OdiObjectId> objsToRestore = new ArrayList<OdiObjectId>();
        List<OdiObjectGuid> objsToDelete = new ArrayList<OdiObjectGuid>();
        
        masterRepository = OdiVcsUtils.getMasterRepositoryConnection(pOdiInstance);
        workRepository = OdiVcsUtils.getWorkRepositoryConnection(masterRepository, pOdiInstance);
        DwgSecurityManager token = pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        
        for (IOdiObjectGuid objGuid : da.getUpdatedObjects()) {
          // With physical topology excluded, such objects are neither restored nor deleted by the
          // rollback.
          if (!pIncludePhysicalTopologyData && (LCMImportExportService.isPhysicalTopologyObject(objGuid.getType()))) {
            continue;
          }
          OdiObjectId repoObject = null;
          // Passing true stamps the found object with the archive's source repository id and turns
          // lookup failures other than a missing object into exceptions.
          repoObject = getRepositoryObject(pOdiInstance,
              objGuid, masterRepository, workRepository, token, true);

          if (repoObject != null) {
            objsToRestore.add(repoObject);
          } else {
            // A patch object absent from the repository will be new after the apply, so the
            // rollback lists it for deletion; it is copied into a concrete OdiObjectGuid for the
            // rollback descriptor.
            objsToDelete.add(new OdiObjectGuid(objGuid.getType(), objGuid.getGlobalId(), objGuid.getName(), objGuid.getPath(), objGuid.getLastUpdatedTime(), objGuid.getSourceRepositoryId(), objGuid.getObjectRepositoryType()));
          }
        }

        // existing objects are restored by the rollback DA, objects not yet in the repository are deleted by it
        rollbackDa = internalCreateDeploymentArchiveFromRepo(pOdiInstance, objsToRestore, objsToDelete, da.getName(), ROLLBACK_FOR + da.getName(), DeploymentArchiveType.ROLLBACK, DeploymentArchiveSourceType.ROLLBACK,
            pRollbackDaFilename, true, false, pExportKey, pApplyWithoutCipherData, false, pIncludePhysicalTopologyData, false);
        
        logger.debug("End Creating Rollback archive" + new Timestamp(System.currentTimeMillis()));
      } catch (Exception e) {
        // Wraps every rollback creation failure, so the patch is never imported without its
        // requested rollback.
        throw new DeploymentServiceException(e, Messages.LCM_ERROR_APPLYING_DEPLOYMENT_ARCHIVE);
      } finally {
        OdiVcsUtils.closeConnections(masterRepository, workRepository);
      }
    }

    //Apply patch da
    internalApplyDeploymentArchive(pOdiInstance, pFilename, da, rollbackDa, pIncludePhysicalTopologyData, pExportKey, pApplyWithoutCipherData);
    logInfoMessage(Messages.LCM_INFO_END_DA_APPLY, DeploymentArchiveType.PATCH, new Timestamp(System.currentTimeMillis()));
  }

  /**
   * Unzips the archive, picks the folder to import, imports it, removes the deleted objects and
   * records the result in the master repository deployment log. On failure it records a failed row
   * and deletes any rollback archive created for this apply, so none is left for a patch whose
   * apply failed.
   */
  private static void internalApplyDeploymentArchive(OdiInstance pOdiInstance, String pFilename, IDeploymentArchive pDeploymentArchive, IDeploymentArchive pRollbackDa, boolean pIncludePhysicalTopologyData, char[] pExportKey, boolean pApplyWithoutCipherData)
      throws DeploymentServiceException {
    logger.debug("internalApplyDeploymentArchive:Started Applying patch" + new Timestamp(System.currentTimeMillis()));
    LCMImportExportService.ImportedObjectDetails importedObjectsDetails = null;
    File daFile = new File(pFilename);
    String dir = daFile.getParent();
    // Captured before any work, though the log row stores its own insert time.
    Timestamp applyDate = new Timestamp(System.currentTimeMillis());
    String tmpFolder = DeploymentUtils.createTempDirForExport(dir);
    // tmpFolder may later be replaced by the filtered subfolder path or by null, so the original
    // path is kept for deletion; the filtered subfolder lives inside it.
    String origTempFolder = tmpFolder;
    DwgConnectConnection masterRepository = null;
    DwgConnectConnection workRepository = null;
    try {
      masterRepository = OdiVcsUtils.getMasterRepositoryConnection(pOdiInstance);
      workRepository = OdiVcsUtils.getWorkRepositoryConnection(masterRepository, pOdiInstance);
      DwgSecurityManager token = pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

      DeploymentUtils.unzipToFolder(pFilename, tmpFolder);
      String daLogFile = DA_OBJECTS_LOG_PATH + File.separator + DA_OBJECTS_LOG_FILE_NAME;
      if (ENABLE_APPLY_DA_PERFORMANCE_BOOST) {
        File daLog = new File(daLogFile);
        if (daLog.exists()) {
          // Returns the unzipped folder unchanged, a filtered subfolder holding only changed
          // objects, or null when every object is already up to date.
          tmpFolder = copyFilesToImportToTempFolder(daLogFile, tmpFolder, pDeploymentArchive, pOdiInstance, masterRepository, workRepository, token);
        }
      }
      logger.debug("internalApplyDeploymentArchive:Started importing artifacts" + new Timestamp(System.currentTimeMillis()));
      // Null means the log shows nothing new to apply; the message differs depending on whether a
      // rollback archive was created.
      if (tmpFolder == null) {
        if (pRollbackDa != null) {
          throw new DeploymentServiceException(Messages.LCM_ERROR_APPLY_PATCH_NOTHING_TO_APPLY_NO_ROLLBACK);
        } else {
          throw new DeploymentServiceException(Messages.LCM_ERROR_APPLY_PATCH_NOTHING_TO_APPLY);
        }
      }
      // The returned counts feed the success row of the deployment log.
      importedObjectsDetails = LCMImportExportService.importOdiObjectsFromFolder(pOdiInstance, tmpFolder, pIncludePhysicalTopologyData, pExportKey, pApplyWithoutCipherData);
      logger.debug("internalApplyDeploymentArchive:End importing artifacts" + new Timestamp(System.currentTimeMillis()));
      logger.debug("internalApplyDeploymentArchive:Started Removing artifacts to be deleted" + new Timestamp(System.currentTimeMillis()));

      //Remove artifacts to be removed
      for (IOdiObjectGuid objToDelete : pDeploymentArchive.getDeletedObjects()) {
        // Deletions run after the import; objects not found by global id are skipped.
        IOdiEntity ent = pOdiInstance.getTransactionalEntityManager().findByGlobalId(objToDelete.getType(), objToDelete.getGlobalId());
        if (ent != null) {
          pOdiInstance.getTransactionalEntityManager().remove(ent);
        }
      }
      logger.debug("internalApplyDeploymentArchive:End Removing artifacts to be deleted" + new Timestamp(System.currentTimeMillis()));

      // Success row, including the rollback archive's path and global id when one was created.
      createDALog(pOdiInstance, pDeploymentArchive, pRollbackDa, applyDate, true, "SUCCESS", importedObjectsDetails);

      if (ENABLE_APPLY_DA_PERFORMANCE_BOOST) {
        // Updating the object log is best effort: a failure there logs an info message and does
        // not fail the apply.
        try {
          createOrUpdateOdiObjectsDALog(pOdiInstance, pDeploymentArchive, daLogFile);
        } catch (Exception e) {
          logInfoMessage(Messages.LCM_INFO_DA_LOG_FILE_CREATION_MSG, pDeploymentArchive.getType());
        }
      }
    } catch (DeploymentServiceException de) {
      // Failure rows omit the rollback archive, and the rollback file is deleted.
      createDALog(pOdiInstance, pDeploymentArchive, null, applyDate, false, "FAILED: " + de.getMessage(), importedObjectsDetails);//$NON-NLS-1$
      if(pRollbackDa != null) {
        DeploymentUtils.deleteFile(pRollbackDa.getFilePath());
      }
      throw de;
    }catch (Exception e) {
      createDALog(pOdiInstance, pDeploymentArchive, null, applyDate, false, "FAILED: " + e.getMessage(), importedObjectsDetails);//$NON-NLS-1$
      if(pRollbackDa != null) {
        DeploymentUtils.deleteFile(pRollbackDa.getFilePath());
      }
      // Any non-deployment exception is wrapped after the same failure handling.
      throw new DeploymentServiceException(e, Messages.LCM_ERROR_APPLYING_DEPLOYMENT_ARCHIVE);
    } finally {
      if(origTempFolder != null){
        DeploymentUtils.deleteTempFolder(origTempFolder);
      }
      OdiVcsUtils.closeConnections(masterRepository, workRepository);
    }    
    logger.debug("internalApplyDeploymentArchive:End Applying patch" + new Timestamp(System.currentTimeMillis()));
  }
  
  /**
   * Narrows an apply to objects that changed since they were last applied, using the object log.
   * It returns tmpFolder unchanged when the first updated object lacks any detail, its path is not
   * ".xml", the list is empty (the get throws and is caught) or the log has no list. Otherwise it
   * returns null when nothing changed, or a filtered folder holding copies of the changed files at
   * their original relative paths.
   */
  private static String copyFilesToImportToTempFolder(String daLogFile, String tmpFolder, IDeploymentArchive deploymentArchive, OdiInstance odiInstance, DwgConnectConnection masterRepository, DwgConnectConnection workRepository, DwgSecurityManager token) throws IOException, DeploymentServiceException {
    List<IOdiObjectGuid> updatedObjects = deploymentArchive.getUpdatedObjects();
    
    // import the whole archive when its descriptor lacks complete object details
    try {
      IOdiObjectGuid firstObject = updatedObjects.get(0);
      if (firstObject.getGlobalId() != null && firstObject.getLastUpdatedTime() != null && firstObject.getName() != null && firstObject.getObjectRepositoryType() != null
          && firstObject.getSourceRepositoryId() != null && firstObject.getType() != null && firstObject.getPath() != null) {
        if (!firstObject.getPath().endsWith(".xml")) {
          return tmpFolder;
        }
      } else {
        return tmpFolder;
      }
    } catch (Exception ex) {
      return tmpFolder;
    }
    
    OdiObjectDaLogList objectsList = getDaObjectsLog(daLogFile);
    File tmpFolderFile = new File(tmpFolder);
    List<OdiObjectDaLog> daObjects = objectsList.getObjectList();
    if (daObjects == null) {
      return tmpFolder; // send whole patch
    }
    
    Map<String, OdiObjectDaLog> daObjectsMap = new HashMap<String, OdiObjectDaLog>();
    for (OdiObjectDaLog odiObjectDaLog : daObjects) {
      daObjectsMap.put(odiObjectDaLog.getGlobalId(), odiObjectDaLog);
    }
    
    Map<String, String> objectsToImport = new HashMap<String, String>();
    for (IOdiObjectGuid iOdiObjectGuid : updatedObjects) {
      
      // Passing false makes any lookup failure count as absence, so such objects are imported.
      boolean isObjectInRepository = getRepositoryObject(odiInstance, iOdiObjectGuid, masterRepository, workRepository, token, false) != null;
      // An object is skipped only if it is logged, exists in the repository and its logged time
      // for the same source repository equals the archive's. With log entry G holding R1=T1: G
      // from R1 at T1 is skipped, G from R1 at T2 is imported, and G from R2 finds no entry, gets
      // a null time and is imported.
      if (daObjectsMap.keySet().contains(iOdiObjectGuid.getGlobalId()) && isObjectInRepository) {
        OdiObjectDaLog daObject = daObjectsMap.get(iOdiObjectGuid.getGlobalId());
        List<Param> params = daObject.getLastDaApplyTimeFromSource().getParam();
        List<String> sourceIds = new ArrayList<String>();
        for (Param param : params) {
          sourceIds.add(param.getName());
        }
        int index = sourceIds.indexOf(iOdiObjectGuid.getSourceRepositoryId());
        String time = index != -1 ? params.get(index).getValue() : null;
        if (time == null || !time.equals(iOdiObjectGuid.getLastUpdatedTime())) {
          objectsToImport.put(iOdiObjectGuid.getGlobalId(), iOdiObjectGuid.getPath());
        }
      } else {
        objectsToImport.put(iOdiObjectGuid.getGlobalId(), iOdiObjectGuid.getPath());
      }
    }
     
    if (objectsToImport.isEmpty()) {
      return null;
    }

    // For tmpFolder "/out/tmp1" the filtered folder is "/out/tmp1/tmp1_filterFolder".
    String tempDirPath = tmpFolder + File.separator + tmpFolderFile.getName() + DA_FILTER_FOLDER;

    File tempDir = new File(tempDirPath);
    tempDir.mkdirs();

    Map<String, File> allFileNamePathMap = new HashMap<String, File>();

    // The filtered folder already exists but is empty, so only unzipped files end up in the map.
    getAllFileNamesFromFolder(tmpFolderFile, allFileNamePathMap);

    Collection<String> objectPaths = objectsToImport.values();
    for (String objectPath : objectPaths) {
      // Descriptor paths use "/"; on Windows each becomes a single backslash so the joined path
      // matches the canonical keys.
      if (SystemUtils.IS_OS_WINDOWS) {
        objectPath = objectPath.replaceAll("/", "\\\\");
      }
      // Joined without a separator, so this relies on the stored path starting with one:
      // "/out/tmp1" plus "/F/a.xml" gives "/out/tmp1/F/a.xml".
      String completePath = tmpFolderFile.getCanonicalPath() + objectPath;
      File fileToCopy = allFileNamePathMap.get(completePath);

      // Recreates the object's relative directory under the filtered folder before copying the
      // file into it.
      File tempDirFile = new File(tempDir + objectPath).getParentFile();
      tempDirFile.mkdirs();

      FileUtils.copyFileToDirectory(fileToCopy, tempDirFile);
    }
    
    return tempDirPath;
  }
  
  /**
   * Walks the folder recursively and maps each file's canonical path to the file; the same map is
   * filled and returned.
   */
  private static Map<String, File> getAllFileNamesFromFolder(File tmpFolder, Map<String, File> allFileNamePathMap) throws IOException {

    File[] files = tmpFolder.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        getAllFileNamesFromFolder(file, allFileNamePathMap);
      } else {
        allFileNamePathMap.put(file.getCanonicalPath(), file);
      }
    }
    
    return allFileNamePathMap;
  }
  
  /**
   * The first apply creates the log from that archive's updated objects; later applies merge into
   * the existing log.
   */
  private static void createOrUpdateOdiObjectsDALog(OdiInstance pOdiInstance, IDeploymentArchive pDeploymentArchive, String daLogFile) throws Exception {
    if (new File(daLogFile).exists()) {
      updateOdiObjectsDALog(pOdiInstance, pDeploymentArchive, daLogFile);
    } else {
      createOdiObjectsDALog(pOdiInstance, pDeploymentArchive);
    }
  }
  
  /**
   * Merges one applied archive into the object log. Entries for the archive's deleted objects are
   * removed. Each updated object with a source repository id then has its time for that source
   * replaced or added, and its entry moves to the end; unlogged objects are appended. Updated
   * objects without a source repository id are ignored. The whole log is then rewritten.
   */
  private static void updateOdiObjectsDALog(OdiInstance pOdiInstance, IDeploymentArchive pDeploymentArchive, String daLogFile) throws Exception {
    List<OdiObjectDaLog> objList = getDaObjectsLog(daLogFile).getObjectList();
    
    if(objList == null){
      objList = new ArrayList<OdiObjectDaLog>(); 
    }
    
    Map<String, OdiObjectDaLog> daObjsLogMap = new HashMap<String, OdiObjectDaLog>();
    for (OdiObjectDaLog odiObjectDaLog : objList) {
      daObjsLogMap.put(odiObjectDaLog.getGlobalId(), odiObjectDaLog);
    }
    
    List<IOdiObjectGuid> deletedObjects = pDeploymentArchive.getDeletedObjects();
    for (IOdiObjectGuid iOdiObjectGuid : deletedObjects) {
      // Found through the map, which holds the last entry read for each global id, then removed
      // from the list by position.
      if (daObjsLogMap.containsKey(iOdiObjectGuid.getGlobalId())) {
        int index = objList.indexOf(daObjsLogMap.get(iOdiObjectGuid.getGlobalId()));
        objList.remove(index);
      }
    }
    
    List<IOdiObjectGuid> updateObjects = pDeploymentArchive.getUpdatedObjects();
    for (IOdiObjectGuid iOdiObjectGuid : updateObjects) {
      if (iOdiObjectGuid.getSourceRepositoryId() != null) {
        if (daObjsLogMap.containsKey(iOdiObjectGuid.getGlobalId())) {
  
          OdiObjectDaLog daLog = daObjsLogMap.get(iOdiObjectGuid.getGlobalId());
          List<Param> params = daLog.getLastDaApplyTimeFromSource().getParam();
  
          List<Param> paramsListToAdd = new ArrayList<Param>();
          paramsListToAdd.addAll(params);
  
          // params are keyed by source repository id: replace an existing entry, otherwise add a new one
          boolean isFound = false;
          int index = -1;
          for (Param param : params) {
            // With entry params [R1=T1, R2=T2] and an update from R1 at T3, the result is [R2=T2,
            // R1=T3].
            if (param.getName().equals(iOdiObjectGuid.getSourceRepositoryId())) {
              isFound = true;
              index = params.indexOf(param);
              break;
            }
          }
          if (isFound) {
            paramsListToAdd.remove(params.get(index));
          }
          paramsListToAdd.add(new Param(iOdiObjectGuid.getSourceRepositoryId(), iOdiObjectGuid.getLastUpdatedTime()));
          daLog.setLastDaApplyTimeFromSource(new ParamMap(paramsListToAdd));
          // Removing and re-adding moves the entry to the end of the log.
          objList.remove(daLog);
          objList.add(daLog);
        } else {
          objList.add(createOdiObjectDaLog(pOdiInstance, iOdiObjectGuid));
        }
      }
    }
    
    createDAObjectsLog(new OdiObjectDaLogList(objList), DA_OBJECTS_LOG_PATH);
  }
  
  /**
   * Builds a new log with one entry per updated object, including objects with a null source
   * repository id, and writes it.
   */
  private static void createOdiObjectsDALog(OdiInstance pOdiInstance, IDeploymentArchive pDeploymentArchive) throws Exception {
    List<IOdiObjectGuid> updateObjects = pDeploymentArchive.getUpdatedObjects();
    List<OdiObjectDaLog> daLogObjs = new ArrayList<OdiObjectDaLog>();
    
    for (IOdiObjectGuid iOdiObjectGuid : updateObjects) {
      daLogObjs.add(createOdiObjectDaLog(pOdiInstance, iOdiObjectGuid));
    }
    
    OdiObjectDaLogList daLogList = new OdiObjectDaLogList(daLogObjs);
    createDAObjectsLog(daLogList, DA_OBJECTS_LOG_PATH);
  }
  
  /**
   * A new entry holds one parameter mapping the object's source repository id to its last updated
   * time.
   */
  private static OdiObjectDaLog createOdiObjectDaLog(OdiInstance pOdiInstance, IOdiObjectGuid iOdiObjectGuid) {
    Param param = new Param();
    param.setName(iOdiObjectGuid.getSourceRepositoryId());
    param.setValue(iOdiObjectGuid.getLastUpdatedTime());
    List<Param> params = new ArrayList<Param>();
    params.add(param);
    ParamMap map = new ParamMap(params);
    OdiObjectDaLog daLog = new OdiObjectDaLog();
    daLog.setGlobalId(iOdiObjectGuid.getGlobalId());
    daLog.setLastDaApplyTimeFromSource(map);
    return daLog;
  }

  /**
   * Applies a rollback archive. The archive must be of ROLLBACK type, and its global id must equal
   * the rollback id recorded for the last effective applied archive; otherwise nothing is
   * imported. Without a work repository, both updated and deleted objects must be master
   * repository types.
   */
  public static void rollbackDeploymentArchive(OdiInstance pOdiInstance, String pFilename, char[] pExportKey, boolean pApplyWithoutCipherData) throws DeploymentServiceException {

    logInfoMessage(Messages.LCM_INFO_BEGIN_DA_APPLY, DeploymentArchiveType.ROLLBACK, new Timestamp(System.currentTimeMillis()));

    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$
    IDeploymentArchive da = getDeploymentArchive(pFilename);

    if (!DeploymentArchiveType.ROLLBACK.equals(da.getType())){
      throw new DeploymentServiceException(Messages.LCM_ERROR_EXPECTED_ROLLBACK_DEPLOYMENT_ARCHIVE);
    }
    
    DeploymentArchiveLog lastDaLog = getLastAppliedDA(pOdiInstance);
    if(lastDaLog == null){
      throw new DeploymentServiceException(Messages.LCM_ERROR_NO_DA_APPLIED);
    }
    if(!da.getGlobalId().equals(lastDaLog.getRollbackDAGlobalId())){
      throw new DeploymentServiceException(Messages.LCM_ERROR_ROLLBACK_DA_DOES_NOT_MATCH_LAST_PATCH_DA);
    }
    
    boolean isConnectedToWorkRepo = LCMImportExportService.isConnectedToWorkRepository(pOdiInstance);

    if (!isConnectedToWorkRepo) {
      checkObjectGuidListForWorkRepoObject(da.getUpdatedObjects());
      checkObjectGuidListForWorkRepoObject(da.getDeletedObjects());
    }
    
    CipherTextMigrationUtility.validateExportKey(pFilename, pExportKey, pApplyWithoutCipherData);
    
    // physical topology data is always included on rollback
    internalApplyDeploymentArchive(pOdiInstance, pFilename, da, null, true, pExportKey, pApplyWithoutCipherData);

    logInfoMessage(Messages.LCM_INFO_END_DA_APPLY, DeploymentArchiveType.ROLLBACK, new Timestamp(System.currentTimeMillis()));
  }

  /**
   * Reads every row of the master repository deployment log in ascending id order and converts
   * each into a DeploymentArchiveLog, with "Y" flags mapped to true. Exceptions inside the
   * callback are wrapped in RuntimeException to get through its signature, and their cause is
   * rethrown as a DeploymentServiceException.
   */
  public static List<DeploymentArchiveLog> listAppliedDeploymentArchives(final OdiInstance pOdiInstance) throws DeploymentServiceException {
    Assert.notNull(pOdiInstance, "pOdiInstance"); //$NON-NLS-1$

    final List<DeploymentArchiveLog> appliedDAs = new ArrayList<DeploymentArchiveLog>();

    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
    try {
      dwgTemplate.execute(new IMasterRepositoryDwgObjectCallback() {

        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            throws SQLMasterReposException {

          try {
            // The filter " 1=1 " selects all rows, and the ORDER BY gives the oldest id first,
            // which getLastAppliedDA depends on when it walks the list backwards.
            Vector<SnpDeploymentLog> daLogs = SnpDeploymentLog.getObjectLst(null, pMasterRepository, pMasterRepository, pSecurityToken, " 1=1 ORDER BY I_DEPLOYMENT_LOG ASC ");
            if (daLogs != null && !daLogs.isEmpty()) {
              Iterator<SnpDeploymentLog> daLogIter = daLogs.iterator();
              SnpDeploymentLog snpLog = null;
              DeploymentArchiveLog log = null;
              while (daLogIter.hasNext()) {
                snpLog = daLogIter.next();
                log = new DeploymentArchiveLog();

                log.setId(snpLog.getIDeploymentLog().getLongValue());
                log.setName(snpLog.getName());
                log.setType(DeploymentArchiveType.getTypeFromString(snpLog.getDaType()));
                log.setSourceType(DeploymentArchiveSourceType.getTypeFromString(snpLog.getSourceType()));
                log.setSourceInfo(snpLog.getSourceInfo());
                log.setGlobalId(snpLog.getGlobalId());
                log.setDaGlobalId(snpLog.getDaGlobalId());
                log.setFilepath(snpLog.getFilepath());
                log.setAddedObjCount(snpLog.getAddedObjCount().getLongValue());
                log.setUpdatedObjCount(snpLog.getUpdatedObjCount().getLongValue());
                log.setDeletedObjCount(snpLog.getDeletedObjCount().getLongValue());
                log.setCreateDate(snpLog.getCreateDate());
                log.setCreatedBy(snpLog.getCreateUser());
                log.setApplyDate(snpLog.getApplyDate());
                log.setAppliedBy(snpLog.getApplyUser());
                log.setApplyIsSuccess(booleanValueOf(snpLog.getApplyIsSuccess()));
                log.setRollbackDAIsCreated(booleanValueOf(snpLog.getRollbackDaIsCreated()));
                log.setRollbackDAFilepath(snpLog.getRollbackDaFilepath());
                log.setRollbackDAGlobalId(snpLog.getRollbackDaGlobalId());
                log.setResultMessage(snpLog.getResultMessage());

                appliedDAs.add(log);
              }
            }

            return null;

          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });

    } catch (RuntimeException e) {
      throw new DeploymentServiceException(e.getCause(), Messages.LCM_RM_ERROR_LISTING_APPLIED_DA);
    }

    return appliedDAs;
  }

  /**
   * Finds the last applied archive that has not been rolled back, walking newest to oldest.
   * Rollback rows are never returned; they record the rollback archive ids already used. A patch
   * row whose rollback id appears in a later rollback row is skipped, and any other row is
   * returned. For rows [P1 (rollback R1), P2 (rollback R2), rollback R2], P2 is skipped and P1
   * returned, so R1 may be applied next.
   */
  private static DeploymentArchiveLog getLastAppliedDA(OdiInstance pOdiInstance) throws DeploymentServiceException {
    List<DeploymentArchiveLog> logs = listAppliedDeploymentArchives(pOdiInstance);
    Set<String> rollbackGlobalIds = new HashSet<String>();
    if(logs != null && !logs.isEmpty()){
      int size = logs.size();
      for (int i = size - 1; i >= 0; i--) {
        DeploymentArchiveLog currentLog = logs.get(i);
        if(currentLog.getType().equals(DeploymentArchiveType.ROLLBACK)){
          rollbackGlobalIds.add(currentLog.getDaGlobalId());
        }else if(currentLog.getType().equals(DeploymentArchiveType.PATCH) && currentLog.getRollbackDAGlobalId() != null && rollbackGlobalIds.contains(currentLog.getRollbackDAGlobalId())){
          continue;
        }else {
          return logs.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Random UUID string, used for archive global ids and log row global ids.
   */
  private static String generateGlobalId() {
    return UUID.randomUUID().toString();
  }
  
  /**
   * Marshals the descriptor to XML at the root of pDir, creating the directory if needed; an
   * existing descriptor file is overwritten. Close errors are ignored.
   */
  private static void createDADescriptor(IDeploymentArchive pDeploymentArchive, String pDir) throws IOException, OdiVcsXMLConfigException {
    
    FileOutputStream outStream = null;
    
    try{
      OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiDeploymentArchive.class);
      File configDir = new File(pDir);
      if(!configDir.exists()){
        configDir.mkdirs();
      }
      outStream = new FileOutputStream(configDir.getAbsolutePath()+File.separatorChar+DA_DESCRIPTOR_FILE_NAME);
      configReader.marshal(pDeploymentArchive, outStream);
    }finally{
      if(outStream != null){
        try {
          outStream.close();
        } catch (IOException e) {
          //do nothing
        }
      }
    }
  }
  
  /**
   * Writes the whole object log to pDir, replacing the previous file and creating the directory if
   * needed.
   */
  private static void createDAObjectsLog(OdiObjectDaLogList odiObjectsDaLogList, String pDir) throws IOException, OdiVcsXMLConfigException {
    
    FileOutputStream outStream = null;
    
    try{
      OdiVcsXMLConfigReaderImpl configReader = new OdiVcsXMLConfigReaderImpl(OdiObjectDaLogList.class);
      File daLogDir = new File(pDir);
      if(!daLogDir.exists()){
        daLogDir.mkdirs();
      }
      outStream = new FileOutputStream(daLogDir.getCanonicalPath() + File.separatorChar + DA_OBJECTS_LOG_FILE_NAME);
      configReader.marshal(odiObjectsDaLogList, outStream);
    }finally{
      if(outStream != null){
        try {
          outStream.close();
        } catch (IOException e) {
          //do nothing
        }
      }
    }
  }
  
  /**
   * Builds the default source info, for example "Master:{dburl=U; dbuser=N}; Work:{name=W}", with
   * an empty name when no work repository is attached.
   */
  private static String getOdiRepoInfo(OdiInstance pOdiInstance){
    MasterRepositoryDbInfo masterDbInfo = pOdiInstance.getConfig().getMasterRepositoryDbInfo();
    StringBuffer buff = new StringBuffer();
    buff.append("Master:{dburl="); //$NON-NLS-1$
    buff.append(masterDbInfo.getJdbcUrl());
    buff.append("; dbuser="); //$NON-NLS-1$
    buff.append(masterDbInfo.getJdbcUsername());    
    buff.append("}; Work:{name="); //$NON-NLS-1$
    buff.append(pOdiInstance.getWorkRepository() != null ? pOdiInstance.getWorkRepository().getName(): ""); //$NON-NLS-1$
    buff.append("}"); //$NON-NLS-1$
    return buff.toString();
  }
  
  /**
   * Inserts one row into the master repository deployment log and commits it. Object counts and
   * rollback details are written only for successful applies: added and updated counts come from
   * the import details when present, and the deleted count is the number of deleted objects the
   * archive lists, not how many were found. Creator and creation date come from the archive; the
   * apply user is the current session user.
   */
  private static void createDALog(final OdiInstance pOdiInstance, final IDeploymentArchive pDA, final IDeploymentArchive pRollbackDa, final Timestamp pApplyDate, 
      final boolean pIsApplySuccess, final String pResultMessage, final LCMImportExportService.ImportedObjectDetails importedObjectDetails) throws DeploymentServiceException {
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
    try {
      dwgTemplate.execute(new IMasterRepositoryDwgObjectCallback() {

        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            throws SQLMasterReposException {
          
          try {
            SnpDeploymentLog daLog = new SnpDeploymentLog(pSecurityToken);
            daLog.setRepositoryConnection(pMasterRepository);
            daLog.setSecurityConnection(pMasterRepository);
            daLog.setSecurityToken(pSecurityToken);
            // The row id is obtained from computeNextId on the master repository connection.
            daLog.setIDeploymentLog(daLog.computeNextId(pMasterRepository, pMasterRepository, pSecurityToken));            
            daLog.setApplyDate(new Timestamp(System.currentTimeMillis()));
            // Defaults to "N"; switched to "Y" only on a successful apply that created a rollback
            // archive.
            daLog.setRollbackDaIsCreated("N");
            if(pIsApplySuccess){
              if (importedObjectDetails != null) {
                daLog.setUpdatedObjCount(new DbInt(importedObjectDetails.getUpdatedObjectsCount().intValue()));
                daLog.setAddedObjCount(new DbInt(importedObjectDetails.getAddedObjectsCount().intValue()));
              }

              daLog.setDeletedObjCount(new DbInt(pDA.getDeletedObjects().size()));

              if (pRollbackDa != null) {
                daLog.setRollbackDaFilepath(pRollbackDa.getFilePath());
                daLog.setRollbackDaGlobalId(pRollbackDa.getGlobalId());
                daLog.setRollbackDaIsCreated("Y");
              }
            }
            daLog.setApplyIsSuccess(pIsApplySuccess ? "Y" : "N");
            daLog.setApplyUser(getOdiUserName(pOdiInstance));            
            daLog.setCreateUser(pDA.getCreatedBy());
            daLog.setCreateDate(new Timestamp(pDA.getCreatedDate().getTime()));            
            daLog.setDaType(pDA.getType().getShortName());
            daLog.setFilepath(pDA.getFilePath());
            daLog.setGlobalId(generateGlobalId());
            daLog.setDaGlobalId(pDA.getGlobalId());            
            daLog.setName(pDA.getName());
            daLog.setResultMessage(pResultMessage);
            daLog.setSourceInfo(pDA.getSourceInfo());
            daLog.setSourceType(pDA.getSourceType().getShortName());
            daLog.insert();
            // Committed explicitly on the master connection so the row is stored as soon as it is
            // inserted.
            pMasterRepository.getConnectConnection().getdBConnection().commit();
            return null;

          } catch (Exception e) {
            // Wrapped so the checked failure can leave the callback; the outer catch unwraps the
            // cause.
            throw new RuntimeException(e);
          }
        }
      });
    } catch (RuntimeException e) {
      throw new DeploymentServiceException(e.getCause(), Messages.LCM_RM_ERROR_UPDATING_DEPLOYMENT_LOG);
    }
    
  }
  
  /**
   * User name of the current authentication, used as both archive creator and apply user.
   */
  private static String getOdiUserName(OdiInstance pOdiInstance) {
    return pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
  }
    
  /**
   * Only the exact string "Y" is true; null, "N" and "y" give false.
   */
  private static boolean booleanValueOf(String pValue){
    if("Y".equals(pValue)){
      return true;
    }
    return false;
  }
  
  /**
   * Looks up an archive object in the repository and returns its id wrapper, or null when absent.
   * Actions and objects are fetched directly by global id; other types go through the entity
   * manager and are then converted to repository objects. When the flag is set, the fetched object
   * is stamped with the archive's source repository id.
   */
  private static OdiObjectId getRepositoryObject (OdiInstance pOdiInstance,
        IOdiObjectGuid pObjectGuid, DwgConnectConnection masterRepository, DwgConnectConnection workRepository, DwgSecurityManager token, boolean isSetSourceRepoIdFromDa) {
        
    DwgObject dwgObject;
    IOdiEntity ent = null;
    OdiObjectId repoObjectId = null;
    try {
        if (pObjectGuid.getType().equals(OdiAction.class) || pObjectGuid.getType().equals(OdiObject.class)) {
          dwgObject = OdiVcsUtils.getSnpObjectFromGlobalId(pOdiInstance, pObjectGuid.getType(), pObjectGuid.getGlobalId(), masterRepository,
              workRepository, token);
        } else {
          ent = pOdiInstance.getTransactionalEntityManager().findByGlobalId(pObjectGuid.getType(), pObjectGuid.getGlobalId());
          if (ent == null) {
            return null;
          }
          
          dwgObject = OdiVcsUtils.isSdkClassWithOutBridge(ent) ? OdiVcsUtils.getSnpObjectFromOdiEntity(pOdiInstance, ent) : OdiVcsUtils.getDwgObject(ent, pOdiInstance);
        }
    } catch (Exception e) {
      // A missing action or object is reported by an exception. Building a rollback, any other
      // failure is not taken as absence, since the rollback would then delete the object.
      if (isSetSourceRepoIdFromDa && !(e.getCause() instanceof SnpsInexistantObjectException)) {
        throw new RuntimeException(e);
      }
      // Reached for a missing object, or for any failure when the flag is false, so the object
      // counts as absent.
      dwgObject = null;
    }
    
    if (dwgObject == null) {
      return null;
    }
    
    // ent stays null on the action and object path, so that path uses the repository object's own
    // identifier instead of the entity's internal id.
    Serializable ident = ent == null ? dwgObject.getObjectInstanceIdentifier() : ent.getInternalId();

    if (isSetSourceRepoIdFromDa) {
      dwgObject.setRepositoryId(pObjectGuid.getSourceRepositoryId());
    }

    repoObjectId = new OdiObjectId(pObjectGuid.getType(), ident, dwgObject);
    
    return repoObjectId;
  }
  
  /**
   * The suffix test is case-sensitive, so "A.ZIP" is rejected, as is null.
   */
  private static void validateZipFileName(String pZipFileName) throws DeploymentServiceException {
    if(pZipFileName == null || !pZipFileName.endsWith(".zip")) {
      throw new DeploymentServiceException(Messages.LCM_ERROR_INVALID_DEPLOYMENT_ARCHIVE_FILENAME, pZipFileName);
    }
  }

  private static void logInfoMessage(MessageHandle pMsgHandle, Object... pArgs){
    logger.info(pMsgHandle.getMessage(null, pArgs));
  }
  
  /**
   * Builds the in-memory descriptor; each archive gets a new UUID, the current time and the
   * session user, and source info defaults to getOdiRepoInfo, which callers may overwrite.
   */
  private static OdiDeploymentArchive createDeploymentArchiveObject(String pName, String pDescription, DeploymentArchiveType pType, DeploymentArchiveSourceType pSourceType, OdiInstance pOdiInstance,
      String pFilename, List<OdiObjectGuid> pObjectsUpdated, List<OdiObjectGuid> pObjectsDeleted){
    
    OdiDeploymentArchive da = new OdiDeploymentArchive();
    da.setName(pName);
    da.setDescription(pDescription);
    da.setFilePath(pFilename);
    da.setType(pType);
    da.setSourceType(pSourceType);
    da.setSourceInfo(getOdiRepoInfo(pOdiInstance));            
    da.setCreatedBy(getOdiUserName(pOdiInstance)); 
    da.setCreatedDate(new Date(System.currentTimeMillis()));
    da.setGlobalId(generateGlobalId());
    da.setUpdatedObjects(pObjectsUpdated);
    da.setDeletedObjects(pObjectsDeleted);
    
    return da;
  }
  
  /**
   * Used by the full apply, which needs a work repository to check for emptiness.
   */
  private static void checkWorkRepositoryConnection(OdiInstance pOdiInstance) throws DeploymentServiceException {
    if(!LCMImportExportService.isConnectedToWorkRepository(pOdiInstance)) {
      throw new DeploymentServiceException(Messages.LCM_ERROR_NOT_CONNECTED_TO_WORK_REP);
    }
  }

  /**
   * Every listed type must implement IMasterOdiEntity; a null or empty list passes.
   */
  private static void checkObjectIdListForWorkRepoObject(List<OdiObjectId> pObjectIds) throws DeploymentServiceException {
    if (pObjectIds == null || pObjectIds.isEmpty()) {
      return;
    }

    for (OdiObjectId obj : pObjectIds) {
      if (!IMasterOdiEntity.class.isAssignableFrom(obj.getType())){
        throw new DeploymentServiceException(Messages.LCM_ERROR_NOT_CONNECTED_TO_WORK_REP);
      }
    }
  }
  
  /**
   * The wildcard lets both OdiObjectGuid lists and descriptor guid lists be checked; a null or
   * empty list passes.
   */
  private static void checkObjectGuidListForWorkRepoObject(List<? extends IOdiObjectGuid> pObjectGuids) throws DeploymentServiceException {
    if (pObjectGuids == null || pObjectGuids.isEmpty()) {
      return;
    }

    for (IOdiObjectGuid obj : pObjectGuids) {
      if (!IMasterOdiEntity.class.isAssignableFrom(obj.getType())){
        throw new DeploymentServiceException(Messages.LCM_ERROR_NOT_CONNECTED_TO_WORK_REP);
      }
    }
  }
  /**
   * Any physical topology type in the list fails; a null or empty list passes.
   */
  private static void checkObjectIdListForPhysicalTopologyObjects(List<OdiObjectId> pObjectIds) throws DeploymentServiceException {
    if(pObjectIds == null || pObjectIds.isEmpty()){
      return;
    }

    for(OdiObjectId obj : pObjectIds){
      if (LCMImportExportService.isPhysicalTopologyObject(obj.getType())) {
        throw new DeploymentServiceException(Messages.LCM_ERROR_CANNOT_EXCLUDE_PHYSICAL_TOPOLOGY);
      }
    }
  }
}
