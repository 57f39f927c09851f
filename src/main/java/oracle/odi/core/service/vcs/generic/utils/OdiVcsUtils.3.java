package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpVcsVersion;
import com.torrorix.dwg.dbobj.SnpVcsVersionW;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.core.service.vcs.svn.operations.OdiSvnTag;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsUtils {

  /**
   * The ODI VCS logger.
   */
  protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  /**
   * Scenario Generator names
   */
  private static Set<String> scenarioSourceObjectNames =
      new HashSet<String>();

  private static HashSet<String> containerObjectNames;

  private static HashSet<String> containersWithoutRefsObjectNames;

  /**
   * Returns the Version information of the odi object for the branch which configured in context.
   * 
   * @param instanceId Current work rep id of the odi object.
   * @param objectId Internal id of the odi object.
   * @param repositoryConnection Work or Master repository connection.
   * @param securityConnection Security connection.
   * @param securityToken Security token of the user.
   * @return OdiVcsVersionInfo the odi object version information.
   */
  public static OdiVcsVersionInfo getVersionInformation(long instanceId, long objectId,
      DwgConnectConnection repositoryConnection, DwgConnectConnection securityConnection,
      DwgSecurityManager securityToken) {
    SnpVcsVersion versionInfo = null;
    SnpVcsVersionW versionInfoW = null;
    // The object type id alone decides which table is read: master repository types go to
    // SnpVcsVersion, all others to SnpVcsVersionW.
    if (isMasterRepoObjectType(new DbInt(objectId))) {
      versionInfo =
          SnpVcsVersion.getVcsVersionInformation(instanceId, objectId, repositoryConnection,
              securityConnection, securityToken);
      // A missing row is reported as null rather than an exception; callers treat null as not
      // version controlled.
      if (versionInfo == null)
        return null;
      return getOdiVcsVersionInfo(versionInfo);
    } else {
      versionInfoW =
          SnpVcsVersionW.getVcsVersionInformation(instanceId, objectId, repositoryConnection,
              securityConnection, securityToken);
      if (versionInfoW == null)
        return null;
      return getOdiVcsVersionInfo(versionInfoW);
    }

  }

  /**
   * Returns the ODI VCS version information of a master or work repository object, using
   * repository connections opened and closed here.
   */
  public static OdiVcsVersionInfo getVersionInformation(long instanceId, long objectId,
      OdiInstance instance) {
    DwgConnectConnection pMasterRepConn = null;
    DwgConnectConnection workCon = null;

    // The security token is taken before the try block, so a missing authentication throws before
    // any connection is opened and nothing needs closing.
    DwgSecurityManager pSecurityToken =
        instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

    SnpVcsVersion versionInfo = null;
    SnpVcsVersionW versionInfoW = null;
    try {

      MasterRepository pMasterRepository = instance.getMasterRepository();
      
      pMasterRepConn =
          DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), 
              pMasterRepository.getLegacyConnectionDef(), false);
      // Master repository objects need only the master connection, which is passed both as
      // repository and as security connection.
      if (isMasterRepoObjectType(new DbInt(objectId))) {
        versionInfo =
            SnpVcsVersion.getVcsVersionInformation(instanceId, objectId, pMasterRepConn,
                pMasterRepConn, pSecurityToken);
        return getOdiVcsVersionInfo(versionInfo);
      } else {
        // The work connection is opened only for work repository types; a null here means no work
        // repository is attached and the lookup yields null.
        workCon = getWorkRepositoryConnection(pMasterRepConn, instance);
        if (workCon == null)
          return null;
        versionInfoW =
            SnpVcsVersionW.getVcsVersionInformation(instanceId, objectId, workCon, pMasterRepConn,
                pSecurityToken);
        return getOdiVcsVersionInfo(versionInfoW);
      }
    } catch (OdiVcsException e) {
      // The checked VCS exception is wrapped so this method keeps a signature without checked
      // exceptions.
      throw new RuntimeException(e);
    } finally {
      // Runs on every path, including the early null return; workCon may still be null here and is
      // passed as is.
      closeConnections(pMasterRepConn, workCon);
    }
  }

  /* Converts the SnpVcsVersion to OdiVcsVersionInfo */
  public static OdiVcsVersionInfo getOdiVcsVersionInfo(SnpVcsVersion vcsVersionInfo) {

    // Null in gives null out, so both lookup paths can pass their result straight through.
    if (vcsVersionInfo == null)
      return null;

    // The instance id and object type id are wrapped as DbInt because OdiVcsVersionInfo keys
    // objects by those two values.
    OdiVcsVersionInfo odiVcsVersionInfo =
        new OdiVcsVersionInfo(new DbInt(vcsVersionInfo.getIInstance()), new DbInt(
            vcsVersionInfo.getIObjects()));

    odiVcsVersionInfo.setParentInstanceId(vcsVersionInfo.getIParentInstance());

    odiVcsVersionInfo.setParentObjectType(vcsVersionInfo.getIParentObjects());

    odiVcsVersionInfo.setInstanceOriginalName(vcsVersionInfo.getInstanceOriginalName());

    odiVcsVersionInfo.setInstanceCurrentName(vcsVersionInfo.getInstanceCurrentName());

    odiVcsVersionInfo.setVersionIdentifier(vcsVersionInfo.getVersionIdentifier());

    odiVcsVersionInfo.setVersionDate(vcsVersionInfo.getVersionDate());

    odiVcsVersionInfo.setDeleteSyncRequired(vcsVersionInfo.getDeleteSyncRequired());

    odiVcsVersionInfo.setMoveSyncRequired(vcsVersionInfo.getMoveSyncRequired());

    odiVcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjOriginalPath());

    odiVcsVersionInfo.setObjCurrentPath(vcsVersionInfo.getObjCurrentPath());

    odiVcsVersionInfo.setLastRestoredDate(vcsVersionInfo.getLastRestoredDate());

    return odiVcsVersionInfo;
  }

  /* Converts the SnpVcsVersionW to OdiVcsVersionInfo */

  public static OdiVcsVersionInfo getOdiVcsVersionInfo(SnpVcsVersionW vcsVersionInfo) {
    // Same field-by-field copy as the master overload; a field added to one must be added to both.
    if (vcsVersionInfo == null)
      return null;

    OdiVcsVersionInfo odiVcsVersionInfo =
        new OdiVcsVersionInfo(new DbInt(vcsVersionInfo.getIInstance()), new DbInt(
            vcsVersionInfo.getIObjects()));

    odiVcsVersionInfo.setParentInstanceId(vcsVersionInfo.getIParentInstance());

    odiVcsVersionInfo.setParentObjectType(vcsVersionInfo.getIParentObjects());

    odiVcsVersionInfo.setInstanceOriginalName(vcsVersionInfo.getInstanceOriginalName());

    odiVcsVersionInfo.setInstanceCurrentName(vcsVersionInfo.getInstanceCurrentName());

    odiVcsVersionInfo.setVersionIdentifier(vcsVersionInfo.getVersionIdentifier());

    odiVcsVersionInfo.setVersionDate(vcsVersionInfo.getVersionDate());

    odiVcsVersionInfo.setDeleteSyncRequired(vcsVersionInfo.getDeleteSyncRequired());

    odiVcsVersionInfo.setMoveSyncRequired(vcsVersionInfo.getMoveSyncRequired());

    odiVcsVersionInfo.setObjOriginalPath(vcsVersionInfo.getObjOriginalPath());

    odiVcsVersionInfo.setObjCurrentPath(vcsVersionInfo.getObjCurrentPath());

    odiVcsVersionInfo.setLastRestoredDate(vcsVersionInfo.getLastRestoredDate());

    return odiVcsVersionInfo;
  }
  
  /**
   * Delete ODI VCS temporary work directory.
   */
  public static void deleteExportedDir(String pFilePath, boolean deleteRootDir) {
    deleteDirectory(pFilePath, deleteRootDir);
  }
  
  /**
   * Returns true if object is a container object.
   * 
   * @param dwgObject ODI object
   * @return true if the object is a container object, false otherwise.
   */
  public static boolean isContainerObject(DwgObject dwgObject) {

    // A null object or an object with no name counts as not a container.
    String objectType = getObjectType(dwgObject);

    // return false if object type is undefined
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }
  
  /**
   * Returns true if object is a container object without references.
   * 
   * @param dwgObject ODI object
   * @return true if the object is a container object without references, false otherwise.
   */
  public static boolean isContainerObjectsWithoutRefs(DwgObject dwgObject) {

    String objectType = getObjectType(dwgObject);

    // return false if object type is undefined
    return (objectType != null ? isContainerObjectWithoutRefs(objectType) : false);
  }

  
  /**
   * Returns true if object is a scenario generator.
   * 
   * @param dwgObject ODI object
   * @return true if scenario generator
   */
  public static boolean isScenarioGenerator(DwgObject dwgObject) {
    String objectType = getObjectType(dwgObject);
    return (objectType != null ? scenarioSourceObjectNames.contains(objectType) : false);
  }

  /**
   * Returns true if object file is a scenario generator.
   * 
   * @param vcsPath branch path of odi object file.
   */
  public static boolean isScenarioGeneratorFile(String vcsPath){
   // The type is derived from the file path; the id lookup must return a numeric string, otherwise
   // parseLong throws NumberFormatException.
   String objectType = getObjectType(vcsPath, false);
   String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(objectType);
   long objId = Long.parseLong(objIdStr);
   boolean isScenGenerator = isScenarioGenerator(new DbInt(objId));
   return isScenGenerator;
 }

  /**
   * Returns true if object is either a container object or scenario generator.
   * 
   * @param dwgObject ODI object
   * @return true if object is a container object or scenario generator.
   */
  public static boolean containsChildFCO(DwgObject dwgObject) {
    String objectType = getObjectType(dwgObject);
    // True for either a scenario generator or a container type; null type is false.
    return (objectType != null
        && (scenarioSourceObjectNames.contains(objectType) || isContainerObjectName(objectType)));
  }

  /**
   * Returns true if object is a container object.
   * 
   * @param odiEntity ODI SDK object
   */
  public static boolean isContainerObject(IOdiEntity odiEntity) {
    String objectType = getObjectType(odiEntity);
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }

  /**
   * Returns true if object type is a container object type.
   * 
   * @param iObject ODI object type id
   */
  public static boolean isContainerObject(DbInt iObject) {
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null ? isContainerObjectName(objectType) : false);
  }

  /**
   * Returns true if object type is a scenario generator type.
   * 
   * @param iObject ODI object type id
   */
  public static boolean isScenarioGenerator(DbInt iObject) {
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null ? scenarioSourceObjectNames.contains(objectType) : false);
  }

  /**
   * Returns true if object type is either a container object or scenario generator type.
   * 
   * @param iObject ODI object type id
   * @return true if object is a container object or scenario generator.
   */
  public static boolean containsChildFCO(DbInt iObject) {
    String objectType = DwgImportObjectNames.getIObjectObjectType(iObject);
    return (objectType != null
        && (scenarioSourceObjectNames.contains(objectType) || isContainerObjectName(objectType)));
  }

  /**
   * Relies on containerObjectNames being filled before first use; while it is null this throws
   * NullPointerException.
   */
  private static final boolean isContainerObjectName(String pObjName) {
    return containerObjectNames.contains(pObjName);
  }
  
  /**
   * Same precondition as above for containersWithoutRefsObjectNames.
   */
  private static final boolean isContainerObjectWithoutRefs(String pObjName) {
    return containersWithoutRefsObjectNames.contains(pObjName);
  }

  public static String getObjectType(DwgObject dwgObject) {
    return (dwgObject != null ? dwgObject.getObjectName() : null);
  }

  /**
   * @param odiEntity ODI Object
   * @return Object type name, or null if the entity class has no matching type.
   */
  public static String getObjectType(IOdiEntity odiEntity) {
    // Type is resolved from the runtime class, so subclasses map only if OdiEntityClassToIObjects
    // knows them; a null entity throws here.
    return getObjectType(odiEntity.getClass());
  }

  /**
   * @param pSdkClass ODI SDK class
   * @return Object type name, or null if the class has no matching type.
   */
  public static String getObjectType(Class<? extends IOdiEntity> pSdkClass) {

    if (pSdkClass == null) {
      return null;
    }

    Class<? extends DwgObject> snpClass =
        OdiEntityClassToIObjects.getSnpClassFromEntityClass(pSdkClass);
    // SDK classes without a repository class mapping yield null instead of throwing.
    if (snpClass != null)
      return DwgObject.getObjectName(snpClass.getName());
    return null;
  }
  
  
 /**
   * @param dwgObject ODI object
   * @return object type name for display.
   */
  public static String getObjectTypeDisplayName(DwgObject dwgObject){
    if(dwgObject == null)
      return null;
    String exportFileName = null;
    // Any failure to build the export file name is treated as no display name, returning null.
    try{
      exportFileName = getExportFileName(dwgObject);
    }catch (Exception e){
      return null;
    }
    return getObjectTypeForFile(exportFileName);
  }
  
 /**
   * @param odiEntity ODI SDK object
   * @return object type name for display.
   */
  public static String getObjectTypeDisplayName(IOdiEntity odiEntity){
    String objectType = null;
    // These two SDK types are checked first because their display type differs from the one the
    // class mapping gives; ReusableMapping is tested before OdiKM.
    if (odiEntity instanceof ReusableMapping) {
      objectType = "INTERNAL_SNP_MAPPING_REUSABLE";
    } else if (odiEntity instanceof OdiKM) {
      objectType = "INTERNAL_SNP_TRT_FOR_KM";
    } else {
      objectType = getObjectType(odiEntity);
    }
    if(objectType == null)
      return null;
    return DwgImportObjectNames.getObjectTypeDisplayName(objectType, true);

  }
  
 /**
   * @param objTypeId Odi object type Id.
   * @return object type name for display.
   */
 public static String getObjectTypeDisplayName(DbInt objTypeId){
   String objType = DwgImportObjectNames.getIObjectObjectType(objTypeId);
   if(objType == null)
     return null;
   return DwgImportObjectNames.getObjectTypeDisplayName(objType, true);
 }
  
 public static List<String> getLabels(OdiInstance odiInstance)
     throws OdiVcsException {
   OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
   // Only Subversion supports labels; any other VCS type returns null, not an empty list.
   switch (vcsRepoConfig.getSelectedVcsType()) {
     case Subversion:
       try {
         OdiSvnTag odiSvnTag = new OdiSvnTag(odiInstance,
             new OdiSvnRepositoryConnection(odiInstance).getConnection());
         return odiSvnTag.getTags();
       } catch (OdiSvnException e) {
         throw new OdiVcsOperationException(e);
       }
     default:
       return null;
   }
 }
 
  /**
   * Add records to the version information table
   */
  public static void addVersionInformation(final Collection<OdiVcsVersionInfo> versionInfos,
      OdiInstance odiInstance) throws Exception {
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    TransactionTemplate transactionTemplate =
        new TransactionTemplate(odiInstance.getTransactionManager(),
            new DefaultTransactionDefinition());
    // All rows are inserted inside one transaction, so a failure on any record rolls back the
    // whole batch.
    transactionTemplate.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus) {

        dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            try {
              // Each record picks its table by type, so a single batch may mix master and work
              // repository objects.
              for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfos) {
                boolean isMasterRepoObject =
                    OdiVcsUtils.isMasterRepoObjectType(odiVcsVersionInfo.getType());
                if (isMasterRepoObject) {
                  SnpVcsVersion snpVcsVersion =
                      OdiVcsUtils.getSnpVCSVersionInfo(odiVcsVersionInfo, pSecurityToken,
                          pMasterRepository);
                  snpVcsVersion.addVcsVersionInformation();
                } else {
                  SnpVcsVersionW snpVcsVersionW =
                      OdiVcsUtils.getSnpVCSVersionInfoForWork(odiVcsVersionInfo, pSecurityToken,
                          pMasterRepository, pWorkRepository);
                  snpVcsVersionW.addVcsVersionInformation();
                }
              }

            } catch (Exception e) {
              // The callback cannot throw checked exceptions; wrapping in RuntimeException lets
              // the transaction template see the failure and roll back.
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
   * Update version information table
   */
  public static void updateVersionInformation(
      final Collection<OdiVcsVersionInfo> versionInfos, OdiInstance odiInstance)
      throws Exception {
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    TransactionTemplate transactionTemplate =
        new TransactionTemplate(odiInstance.getTransactionManager(),
            new DefaultTransactionDefinition());
    // Same single-transaction contract as addVersionInformation, delegating to the
    // connection-based overload.
    transactionTemplate.execute(new ITransactionCallback() {

      public Object doInTransaction(ITransactionStatus pStatus) {

        dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken,
              DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            try {
                OdiVcsUtils.updateVersionInformation(versionInfos, pMasterRepository,
                    pWorkRepository, pSecurityToken);
            } catch (Exception e) {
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
   * Expects caller-managed connections and transaction; wRepoConn is used only for work repository
   * types, so it may be null when all records are master objects.
   */
  public static void updateVersionInformation(
      final Collection<OdiVcsVersionInfo> versionInfos,
      DwgConnectConnection mRepoConn,
      DwgConnectConnection wRepoConn,
      DwgSecurityManager pSecurityToken) throws Exception {
    
    for (OdiVcsVersionInfo odiVcsVersionInfo : versionInfos) {
      if(isMasterRepoObjectType(odiVcsVersionInfo.getType())){
       SnpVcsVersion snpVcsVersion =
            getSnpVCSVersionInfo(odiVcsVersionInfo, pSecurityToken, mRepoConn);
       snpVcsVersion.updateVcsVersionInformation();
      }else{
       SnpVcsVersionW snpVcsVersionW =
            getSnpVCSVersionInfoForWork(odiVcsVersionInfo, pSecurityToken, mRepoConn, wRepoConn);
        snpVcsVersionW.updateVcsVersionInformation();
      }
    }


  }
  
  /**
   * Returns commit message
   * 
   * @param odiUserName odi logged in user name
   * @param commitMessage user entered commit message or null
   * @return user name and commit message joined by the separator
   */
  public static String getOdiCommitMessage(String odiUserName, String commitMessage) {
    // The user name comes before the first "#"; a user name containing "#" would be split at the
    // wrong place by parseOdiCommitMessage. A null commit message becomes an empty string, giving
    // "scott#".
    return odiUserName + "#" + (commitMessage != null ? commitMessage : "");
  }

  
  /**
   * Passing a null path and -1 only affects the debug text logged when no separator is found.
   */
  public static String[] parseOdiCommitMessage(String msg) {
    return parseOdiCommitMessage(null/* vcsPath */, -1/* revision */, msg);
  }

  /**
   * Parses the commit message and returns the username and commit messages in an array respectively
   * 
   * @param vcsPath file path of the committed file in vcs
   * @param revision revision of the commit message
   * @param msg commit message
   * @return string array, username and commit messages are returned in an array.
   */
  public static String[] parseOdiCommitMessage(String vcsPath, long revision, String msg) {
    // A null message yields a two-element array of nulls, so callers can always index both slots
    // without a length check.
    if (msg == null)
      return new String[] {null, null};
    // Only the first "#" splits user from message, so a user-entered message may itself contain
    // "#"; for example "scott#fix #12" parses to "scott" and "fix #12".
    int separatorIndx = msg.indexOf("#");
    String odiUser = null;
    // With no separator the user slot stays null and the whole text is returned as the message, so
    // legacy or foreign commits still parse.
    if(separatorIndx < 0){
      // No user name separator: keep the whole message and leave the user name empty
      String msgToLog = "Commit message does not contain ODI User name [";
      if(vcsPath != null){
        msgToLog += "file: " + vcsPath + ", revision: " + revision + ", ";/* Dump this only if the vcsPath exists */
      }
      msgToLog += "Commit Message: " + msg + "].";
      logger.debug(msgToLog);
    }else {
      odiUser = msg.substring(0, separatorIndx);
      msg = msg.substring(separatorIndx + 1);
    }
    return new String[] {odiUser, msg};
  }

  public static String getLoggedInUserName(OdiInstance odiInstance) throws OdiVcsOperationException {
    // Every link of the chain is checked so a missing login gives an OdiVcsOperationException
    // instead of a NullPointerException.
    if (odiInstance == null || odiInstance.getSecurityManager() == null
        || odiInstance.getSecurityManager().getCurrentAuthentication() == null) {
      logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
      throw new OdiVcsOperationException(
          oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_GET_USER_NAME);
    }
    return odiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
  }

  /**
   * Returns true if logged in user is a vcs/svn admin.
   * 
   * @return true is the logged in user is svn admin.
   */
  public static boolean isVcsAdmin(OdiInstance instance) {
    DwgConnectConnection pMasterRepConn = null;
    try {
      pMasterRepConn = getMasterRepositoryConnection(instance);
      DwgSecurityManager pSecurityToken =
          instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
      // A supervisor is always treated as VCS admin, before any profile or permission check.
      if (pSecurityToken.isSupervisor()) {
        return true;
      }
      
      // Under IDCS authentication admin rights come only from the developer access profile; the
      // cast assumes the token is a DefaultDwgSecurityManager.
      if(pSecurityToken.getOdiInstance().getSecurityManager().isUsingIDCSAuthentication()) {
        if(((DefaultDwgSecurityManager)pSecurityToken)
            .getAccessProfilesForIDCS().contains(oracle.odi.core.security.SecurityManager.DI_SUITE_DEVELOPER)) {
          return true;
        } else {
          return false;
        }
      } else {
        // Otherwise the right is the performVcsAdminOperations permission on the master repository
        // record.
        SnpLocRep masterRepository =
                SnpLocRep.getMasterLocRep(pMasterRepConn, pMasterRepConn, pSecurityToken);
            return checkPermission(masterRepository,
                  "performVcsAdminOperations");
      }      
    } catch (Exception ex) {
      // Any error means not admin, so a lookup failure never grants rights.
      logger.debug("Error while determining if vcs admin or not" + ex.getMessage());
      return false;
    } finally {
      // The master connection is closed on every path, including the early returns above.
      closeConnections(pMasterRepConn, null);
    }
  }

  /**
   * Returns all master and work repository objects.
   */
  public static Collection<DwgObject> getAllOdiObjects(OdiInstance odiInstance) throws Exception {
    List<DwgObject> objectLst = new ArrayList<DwgObject>();
    // Master objects are listed before work objects; the true flag is passed to both lookups.
    objectLst.addAll(LCMImportExportService.getMasterRepositoryObjects(odiInstance, true));
    objectLst.addAll(LCMImportExportService.getWorkRepositoryObjects(odiInstance, true));
    return objectLst;
  }
  /**
   * Returns all ODI objects excluding version controlled objects.
   */
  public static Collection<DwgObject> getNonVersionControlledObjects(OdiInstance instance)
      throws Exception {
    Collection<DwgObject> allNonVersionControlledObjects = new ArrayList<DwgObject>();
    for (DwgObject dwgObject : getAllOdiObjects(instance)) {
      // Only VCS first-class objects with no version row are returned; each one costs its own
      // version lookup.
      if (OdiVcsUtils.isVcsFcoObject(dwgObject)
          && OdiVcsUtils.getVersionInformation(dwgObject) == null) {
        allNonVersionControlledObjects.add(dwgObject);
      }
    }
    return allNonVersionControlledObjects;
  }
  
  /**
   * Returns the branch path of the VCS folder.
   */
  public static String getConfiguredBranchPath(OdiInstance odiInstance){
    OdiVcsRepositoryConfiguration repoConfig = new OdiVcsRepositoryConfiguration(odiInstance);
    String pathPrefix = null;
    // Only Subversion has a path prefix; for any other type the result is null.
    switch (repoConfig.getSelectedVcsType()) {
      case Subversion:
        pathPrefix = OdiSvnUtils.getPathPrefix(repoConfig.getConfiguredRepositoryName(),
                      repoConfig.getConfiguredProjectName(), repoConfig.getConfiguredBranchName(), false);
        break;
      default:
        break;
    }
    return pathPrefix;
  }

}
