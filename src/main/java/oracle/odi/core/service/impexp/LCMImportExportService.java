/*
 * Exports chosen repository objects as XML files into a directory tree, imports such a tree back,
 * and lists the objects a folder or repository holds. Export turns each requested id into a
 * DwgObject and can add dependencies found by the dependency service. It then computes and creates
 * one directory per object under the root path, splits the objects into twelve type buckets and
 * hands them to pool threads as LCMExportExecutorService tasks that share one master and one work
 * connection. Import runs inside a transaction and a work-repository callback, importing master
 * content before work content. getOdiObjectGuidFromDwgObject is the shared step that gives each
 * object its type, path, timestamp and source repository id.
 */
package oracle.odi.core.service.impexp;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.WildcardFilenameFilter;
import com.torrorix.dwg.CheckImportRepCoherenceCallBackForNonGui;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLoadPlan;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpProfile;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpScenFolder;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.dwg.smartie.SmartExportOrderList;
import com.torrorix.dwg.smartie.SmartImportUtil;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.deployment.OdiObjectGuid;
import oracle.odi.core.service.deployment.OdiObjectId;
import oracle.odi.core.service.resources.Messages;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiGlobalSubModel;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiRole;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiAction;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiLogicalExtRtEngine;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.IDependencyService;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.impexp.smartie.SmartExportServiceUtils;
import oracle.odi.impexp.smartie.impl.DependencyServiceImpl;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This service is used to import and export odi objects to and from specific location.
 *
 */
public class LCMImportExportService {

  /**
   * Used only at debug level, to record exceptions before they are rethrown or, in the guid and
   * emptiness checks, swallowed.
   */
  static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.resources.lcm");

  /**
   * These four values are what getObjectRepositoryType stores in each OdiObjectGuid; UNKNOWN is
   * used when none of the three repository checks match.
   */
  public static final String OBJECT_REPO_TYPE_WORK      = "WORK";
  public static final String OBJECT_REPO_TYPE_MASTER    = "MASTER";
  public static final String OBJECT_REPO_TYPE_EXECUTION = "EXECUTION";
  public static final String OBJECT_REPO_TYPE_UNKNOWN   = "UNKNOWN";

  /**
   * Prefixes include the trailing underscore because isContainerObjectFile cuts the file name just
   * after its first underscore and needs an exact match: "PROJ_A.xml" gives "PROJ_" and matches,
   * while "PROJECT_A.xml" gives "PROJECT_" and does not.
   */
  private static HashSet<String> ContainerObjectPrefixNames = new HashSet<String>();
  static {
    ContainerObjectPrefixNames.add("PROJ_");
    ContainerObjectPrefixNames.add("FOLD_");
    ContainerObjectPrefixNames.add("MFOL_");
    ContainerObjectPrefixNames.add("MOD_");
    ContainerObjectPrefixNames.add("SMOD_");
    ContainerObjectPrefixNames.add("CONN_");
    ContainerObjectPrefixNames.add("SFOL_");
    ContainerObjectPrefixNames.add("TECH_");
    ContainerObjectPrefixNames.add("DIMMOD_");
  }
  /**
   * Set of SDK Classes using LCM Export;
   */
  private static Set<Class> sdkClassesUsingLCMExport = new HashSet<Class>();
  static {
     sdkClassesUsingLCMExport.add(OdiProfile.class);
     sdkClassesUsingLCMExport.add(OdiUser.class);
     sdkClassesUsingLCMExport.add(OdiModel.class);
     sdkClassesUsingLCMExport.add(OdiRole.class);
     sdkClassesUsingLCMExport.add(OdiPigDataServer.class);
     sdkClassesUsingLCMExport.add(OdiHadoopDataServer.class);
     sdkClassesUsingLCMExport.add(OdiPhysicalExtRtEngine.class);
     sdkClassesUsingLCMExport.add(OdiLogicalExtRtEngine.class);
  }

  /**
   * Private constructor
   */
  private LCMImportExportService() {
    // Instances are only created inside getImportedObjectDetails, because ImportedObjectDetails is
    // a non-static inner class and needs an enclosing object.
    super();

  }

  /**
   * Returns list of OdiObjectGuid which are exported from the odi repository to a folder specified by
   * a parameter
   *
   * @param objIds List of OdiObjectId objects to be exported to a folder
   * @param rootPath Root folder of export
   * @param pIsDependencyResolved Boolean to hold value for the resolution of dependencies
   * @param pCreateExecutionDa Boolean value to create Execution dissociated exports.
   * @param pExportKey Key to encrypt cipher-data.
   * @param pExportWithoutCipherData Do not export encrypted data if set to true
   * @param pOdiInstance Instance of Odi
   * @return List<OdiObjectGuid>
   * @throws OdiImportExportException
   */
  public static List<OdiObjectGuid> exportOdiObjectsToFolder(final OdiInstance pOdiInstance, List<OdiObjectId> objIds, final String rootPath, boolean pIsDependencyResolved, boolean pCreateExecutionDa,
      String pExecDaRootPath, final boolean pIncludePhysicalTopologyData, final char[] pExportKey, final boolean pExportWithoutCipherData, boolean regenerateScenarios, List<OdiObjectGuid> execObjs) throws OdiImportExportException {
    // Every later step uses the instance for lookups, connections and paths, so a null one is
    // rejected before any work is done.
    Assert.notNull(pOdiInstance);

    Map<DwgObject, String> completeFilePath = new HashMap<DwgObject, String>();
    // Maps each object to the repository-relative path taken from its guid;
    // getCompleteFilePathAndConstructDirectories later turns these into absolute directories under
    // rootPath.
    final Map<DwgObject, String> objectsWithParentToExport = new HashMap<DwgObject, String>();
    // Both the return value and the duplicate check: an object requested twice, or reached again
    // as a dependency, is written once, judged by OdiObjectGuid equality.
    final List<OdiObjectGuid> globalIds = new ArrayList<OdiObjectGuid>();
    // Only the objects the caller named, in request order; these seed the dependency search below.
    final List<DwgObject> userSelectedEntities = new ArrayList<DwgObject>();
    // Objects that also get a copy in the execution-only tree; this is filled only when
    // pCreateExecutionDa is true.
    final Map<DwgObject, String> executableObjects = new HashMap<DwgObject, String>();

    // An empty id list skips straight to path building with empty maps, so nothing is written and
    // an empty list is returned.
    if (!objIds.isEmpty() && objIds.size() > 0) {
      Iterator<OdiObjectId> iter = objIds.iterator();
      while (iter.hasNext()) {
        final OdiObjectId objId = iter.next();
        // Ids built by getOdiObjectIdFromDwgObject already carry their DwgObject; any other id is
        // loaded by type and internal id and then converted.
        DwgObject dwgObject = objId.getDwgObject();
        if (dwgObject == null) {
          IOdiEntity odiEntity = getIOdiEntity(pOdiInstance, objId);
          dwgObject = OdiVcsUtils.getDwgObject(odiEntity, pOdiInstance);
        }
        OdiObjectGuid guidObject = getOdiObjectGuidFromDwgObject(dwgObject);
        // The guid is still computed for duplicates, so a repeated id does not reach the export
        // maps a second time but can still be checked for the execution copy below.
        if (!globalIds.contains(guidObject)) {
          userSelectedEntities.add(dwgObject);
          objectsWithParentToExport.put(dwgObject, guidObject.getPath());
          globalIds.add(guidObject);
        }
        // execObjs belongs to the caller and is appended to, never cleared; its contains check
        // keeps a guid from being added twice across calls.
        if(pCreateExecutionDa && isExecDAObject(dwgObject, pIncludePhysicalTopologyData)){
          if(!executableObjects.keySet().contains(dwgObject))
            executableObjects.put(dwgObject, guidObject.getPath());
          if(!execObjs.contains(guidObject))
            execObjs.add(guidObject);
        }
      }
      // When the caller has not resolved dependencies already, the dependency service is asked for
      // everything the selected objects need. Only required objects that are VCS first-class
      // objects and not yet in globalIds are added, with the same execution-copy rule as the
      // user's own objects.
      if (!pIsDependencyResolved) {
        final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
        try {
          dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
            // The anonymous callback cannot return results, so it writes into the final
            // collections captured from the enclosing method.
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)throws SQLMasterReposException {
              List<IOdiDependencyObject> mDepLst = new ArrayList<IOdiDependencyObject>();
              Iterator<DwgObject> entityIter = userSelectedEntities.iterator();
              while (entityIter.hasNext()) {
                DwgObject currentDwgObj = entityIter.next();
                // Objects from the id list may lack repository connections; the callback's
                // connections are attached before the dependency service reads them.
                currentDwgObj.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
                IOdiDependencyObject depDwgObj = SmartExportServiceUtils.createOdiExportObject(currentDwgObj);
                mDepLst.add(depDwgObj);
              }
              IDependencyService depService = new DependencyServiceImpl(pOdiInstance);
              try {
                // The cast expects the service to return an ArrayList. The other lists and options
                // are passed empty or null, and the last flag is the negation of
                // pIncludePhysicalTopologyData.
                List<IOdiDependencyObject> requiredObjects = (ArrayList) depService.getDependencies(mDepLst, new ArrayList(), null, new SmartExportOrderList(), null, false, null, null, !pIncludePhysicalTopologyData);
                for (IOdiDependencyObject reqObj : requiredObjects) {
                  DwgObject reqDwgObj = null;

                  // Each required object is expected to be an OdiDependencyObject; getDwgObject
                  // may give null, and such entries are skipped by the test below.
                  reqDwgObj = ((OdiDependencyObject) reqObj).getDwgObject();
                  /* Check whether this Obj is VCS FCO object or not */
                  if (reqDwgObj != null && OdiVcsUtils.isVcsFcoObject(reqDwgObj)) {
                    reqDwgObj.setConnectionProperties(pSecurityToken, pMasterRepository, pWorkRepository);
                    // The helper returns null when a domain or security exception occurred, and
                    // such objects are left out of the export.
                    OdiObjectGuid reqObjGuid = getOdiObjectGuidFromDwgObject(reqDwgObj);
                    if (reqObjGuid != null && !globalIds.contains(reqObjGuid)) {
                      objectsWithParentToExport.put(reqDwgObj, reqObjGuid.getPath());
                      globalIds.add(reqObjGuid);
                      if(pCreateExecutionDa && isExecDAObject(reqDwgObj, pIncludePhysicalTopologyData)){
                        if(!executableObjects.keySet().contains(reqDwgObj))
                          executableObjects.put(reqDwgObj, reqObjGuid.getPath());
                        if(!execObjs.contains(reqObjGuid))
                          execObjs.add(reqObjGuid);
                      }
                    }
                  }
                }
                // The callback's return value is not used; all results are in the shared maps and
                // lists.
                return null;
              } catch (Exception e) {
                throw new RuntimeException();
              }
            }
          });
        } catch (Exception e) {
          throw new RuntimeException();
        }
      }
    }
    //Calculates path and creates specified directories
    completeFilePath = getCompleteFilePathAndConstructDirectories(pOdiInstance, objectsWithParentToExport, rootPath);
    // Stays empty unless an execution-only export is requested; the empty map is still passed on
    // to the workers.
    Map<DwgObject, String> completeFilePathForExecDA = new HashMap<DwgObject, String>();
    if(pCreateExecutionDa){
      // Execution objects get a second directory tree under pExecDaRootPath, built from the same
      // relative paths as the main tree.
      completeFilePathForExecDA = getCompleteFilePathAndConstructDirectories(pOdiInstance, executableObjects, pExecDaRootPath);
    }
    try {
      // The private overload does the actual writing; only its IOException is mapped here, as it
      // wraps everything else itself.
      exportOdiObjectsToFolder(pOdiInstance, completeFilePath, pExportKey, pExportWithoutCipherData, regenerateScenarios, pIncludePhysicalTopologyData, completeFilePathForExecDA, pCreateExecutionDa);
    } catch (IOException e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_EXPORTING_OBJECTS);
    }
    // Only local working maps are cleared; globalIds is returned intact.
    completeFilePath.clear();
    userSelectedEntities.clear();
    completeFilePathForExecDA.clear();
    // Order is user-selected objects in request order, followed by added dependencies in the order
    // the service returned them.
    return globalIds;
  }

  /**
   * Scenarios, load plans, scenario folders and logical schemas always qualify; physical schemas,
   * agents and SnpConnect data servers qualify only when pIncludePhysicalTopologyData is true.
   */
  public static boolean isExecDAObject(DwgObject object, boolean pIncludePhysicalTopologyData) {
    if(object instanceof SnpScen || object instanceof SnpLoadPlan || object instanceof SnpScenFolder || object instanceof SnpLschema ||
        (pIncludePhysicalTopologyData && (object instanceof SnpPschema || object instanceof SnpAgent || object instanceof SnpConnect))){
      return true;
    }
    return false;
  }

  /**
   * Exports the list of OdiObject ids to specified folder
   *
   * @param pOdiInstance Instance of Odi
   * @param completeFilePaths Map of DwgObject and file path of that respective DwgObject
   * @param pExportKey Key to encrypt cipher-data.
   * @param pExportWithoutCipherData Do not export encrypted data if set to true
   * @throws IOException
   * @throws OdiImportExportException
   */
  private static void exportOdiObjectsToFolder(OdiInstance pOdiInstance, Map<DwgObject, String> completeFilePaths, char[] pExportKey, boolean pExportWithoutCipherData, boolean regenerateScenarios, boolean pIncludePhysicalTopologyData, Map<DwgObject, String > completeFilePathForExecDA, boolean pCreateExecutionOnlyDa)  throws IOException, OdiImportExportException {
    // Declared outside the try so the finally block can close them; they stay open until every
    // worker task has finished, because all tasks share them.
    DwgConnectConnection masterConn = null;
    DwgConnectConnection workConn = null;
    DwgSecurityManager securityToken = null;
    try {
      Map<DwgObject, String> procedureMap = new HashMap<DwgObject, String>();
      Map<DwgObject, String> kmMap = new HashMap<DwgObject, String>();
      Map<DwgObject, String> packageMap1 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> packageMap2 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> containerMap = new HashMap<DwgObject, String>();
      Map<DwgObject, String> othersMap = new HashMap<DwgObject, String>();
      Map<DwgObject, String> mappingMap1 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> mappingMap2 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> techNoMap = new HashMap<DwgObject, String>();
      Map<DwgObject, String> dataStoreMap1 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> dataStoreMap2 = new HashMap<DwgObject, String>();
      Map<DwgObject, String> variableMap = new HashMap<DwgObject, String>();

      // Packages, mappings and datastores alternate between two maps each, so each of these types
      // is split into two tasks. For five mappings the counter runs 1 to 5: counts 2 and 4 go to
      // mappingMap1 and 1, 3 and 5 go to mappingMap2.
      int m = 0;
      int d = 0;
      int p = 0;
      for (DwgObject dwgObject : completeFilePaths.keySet()) {
        String path = completeFilePaths.get(dwgObject);
        // SnpTrt objects are split into procedures and knowledge modules, each bucket becoming its
        // own task.
        if (dwgObject instanceof SnpTrt) {
          SnpTrt trt = (SnpTrt) dwgObject;
          if (trt.isProcedure())
            procedureMap.put(dwgObject, path);
          else
            kmMap.put(dwgObject, path);
        } else if (dwgObject instanceof SnpVar) {
          variableMap.put(dwgObject, path);
        } else if (dwgObject instanceof SnpPackage) {
          p++;
          if (p % 2 == 0) {
            packageMap1.put(dwgObject, path);
          } else {
            packageMap2.put(dwgObject, path);
          }
        } else if (dwgObject instanceof SnpMapping) {
          m++;
          if (m % 2 == 0) {
            mappingMap1.put(dwgObject, path);
          } else {
            mappingMap2.put(dwgObject, path);
          }
        } else if (dwgObject instanceof SnpTechno) {
          techNoMap.put(dwgObject, path);
        } else if (dwgObject instanceof SnpTable) {
          d++;
          if (d % 2 == 0) {
            dataStoreMap1.put(dwgObject, path);
          } else {
            dataStoreMap2.put(dwgObject, path);
          }
        } else {
          // Objects of any other class are split only by whether OdiVcsUtils treats them as
          // containers.
          if (OdiVcsUtils.isContainerObject(dwgObject)) {
            containerMap.put(dwgObject, path);
          } else {
            othersMap.put(dwgObject, path);
          }

        }

      }
      // Twelve buckets in a fixed order; this only sets the order of submission, as the tasks run
      // at the same time and may finish in any order.
      List<Map<DwgObject, String>> finalList = new ArrayList<Map<DwgObject, String>>();
      finalList.add(mappingMap1);
      finalList.add(mappingMap2);
      finalList.add(dataStoreMap1);
      finalList.add(dataStoreMap2);
      finalList.add(procedureMap);
      finalList.add(kmMap);
      finalList.add(packageMap1);
      finalList.add(packageMap2);
      finalList.add(variableMap);
      finalList.add(containerMap);
      finalList.add(othersMap);
      finalList.add(techNoMap);

      /**
       * Specify the String and encoding format Where all the xmls will store information
       */
      DwgObject.exportValidationForLCM("1.0", "UTF-8", "UTF-8");
      // The current authentication is read on the calling thread and handed to every task, along
      // with the shared connections and security token.
      Authentication auth = pOdiInstance.getSecurityManager().getCurrentAuthentication();

       // A cached pool makes a thread per task when none is free, so at most one thread per
       // non-empty bucket, twelve at most, runs here.
       Executor ex = Executors.newCachedThreadPool();
       CompletionService<String> cs = new ExecutorCompletionService<String>(ex);
       // Counts the submitted tasks so the wait loop below takes exactly that many results; empty
       // buckets are never submitted.
       int k = 0;
       masterConn = OdiVcsUtils.getMasterRepositoryConnection(pOdiInstance);
       workConn = OdiVcsUtils.getWorkRepositoryConnection(masterConn, pOdiInstance);

       // This reads the same authentication as auth above, taking its security token for the
       // tasks.
       securityToken = pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
       Iterator iterator = finalList.iterator();
       while (iterator.hasNext()) {
         Map<DwgObject, String> map = (Map<DwgObject, String>) iterator.next();
         if (map.size() > 0) {
           k++;
           cs.submit(new LCMExportExecutorService(map, regenerateScenarios, pOdiInstance, pCreateExecutionOnlyDa,
               pIncludePhysicalTopologyData, pExportKey, completeFilePathForExecDA, pExportWithoutCipherData, auth, masterConn, workConn,
               securityToken));
         }
       }
       // take blocks until the next task finishes in any order, and get rethrows a task's failure
       // wrapped in ExecutionException. The catch below turns that into OdiImportExportException,
       // and the first failure ends the waiting loop.
       for (int j = 0; j < k; j++) {
         Future<String> ftr = cs.take();
         ftr.get();
       }
    } catch (Exception e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_EXPORTING_OBJECTS);
    }finally {
      // Runs on success and failure, after the wait loop, so no task is still using the
      // connections when they close on the success path.
      OdiVcsUtils.closeConnections(masterConn, workConn);
    }
  }

  /**
   * Create the directories specified in ExportPath
   *
   * @param ExportPath - Complete path of the directory. The path including all parents should be created.
   * @throws OdiImportExportException
   */
  private static void createDirectories(String ExportPath) throws OdiImportExportException {
    // An existing directory is accepted as is; mkdirs creates every missing parent, and a false
    // result from it is reported as an error.
    if (!ExportPath.isEmpty() && ExportPath != null) {
      // A relative path is made absolute against the process working directory before being
      // checked and created.
      File files = new File(ExportPath);
      String directoryPath = files.getAbsolutePath();
      File dir = new File(directoryPath);
      if (!dir.exists()) {
        if (!dir.mkdirs()) {
          throw new OdiImportExportException(Messages.LCM_IMPEXP_ERROR_CREATING_MULTIPLE_DIRECTORIES);
        }
      }
    } else {
      throw new OdiImportExportException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, ExportPath);
    }
  }

  /**
   * Private method to calculate the export directory of each object. Invokes createDirectories method to make sure all directory structure exists and creates those directories
   *
   * @param pOdiInstance
   * @param objectsToExport
   * @param rootPath
   * @return
   * @throws OdiImportExportException
   */
  private static Map<DwgObject, String> getCompleteFilePathAndConstructDirectories(OdiInstance pOdiInstance, Map<DwgObject, String> objectsToExport, String rootPath) throws OdiImportExportException {
    // Called once for the main tree and once for the execution tree; the returned map has the same
    // keys as objectsToExport with absolute directories as values.
    String filePath = null;
    String destinationPathToExport = null;
    Map<DwgObject, String> paths = new HashMap<DwgObject, String>();
    Iterator<DwgObject> iter = objectsToExport.keySet().iterator();
    while (iter.hasNext()) {
      DwgObject dwgObject = iter.next();
      filePath = objectsToExport.get(dwgObject);
      // A null relative path means the guid helper could not resolve one, and the whole export
      // stops naming that object.
      if (filePath == null) {
        throw new OdiImportExportException(Messages.LCM_ERROR_UNABLE_TO_RESOLVE_OUTPUT_DIR, dwgObject.getObjectInstanceName(), dwgObject.getGlobalId());
      } else {
        //Only the directory part is needed, so truncate the filename
        if (filePath.endsWith(".xml")) {
          // Only the directory is kept: "/PROJ_A/FOLD_B/MAP_X.xml" becomes "/PROJ_A/FOLD_B", cut
          // at the last File.separator.
          filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        }
        // Plain string concatenation: root "/exp" and path "/PROJ_A/FOLD_B" give
        // "/exp/PROJ_A/FOLD_B"; no separator is added between them.
        destinationPathToExport = rootPath + filePath;
        createDirectories(destinationPathToExport);
        paths.put(dwgObject, destinationPathToExport);
      }
    }
    return paths;
  }

  /**
   * This method takes the parameters OdiInstance and Odi Object Id and converts the value into IOdiEntity
   *
   * @param pOdiInstance Instance of Odi
   * @param objId
   * @return
   */
  public static IOdiEntity getIOdiEntity(OdiInstance pOdiInstance, OdiObjectId objId) {
    // For sub-models the internal id is the two-element array built in
    // getOdiObjectIdFromDwgObject; the type decides which entity is looked up.
    return pOdiInstance.findById(objId.getType(), objId.getInternalId());
  }

  /**
   * This method returns list of DwgObject of MasterRepository
   *
   * @param odiInstance Instance of Odi
   * @return List<DwgObject> objectLst
   * @throws Exception
   */
  public static List<DwgObject> getMasterRepositoryObjects(OdiInstance odiInstance, boolean pIncludePhysicalTopologyData) throws Exception {
    // Filled from inside the callback, so it must be final and is read only after execute returns.
    final List<DwgObject> objectLst = new ArrayList<DwgObject>();
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    try {
      dwgTemplate.execute(new IMasterRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws SQLMasterReposException {
          try {
            // The master connection is passed in both connection slots, as this manager only lists
            // master-repository objects.
            RepositoryManager repositoryManager = new RepositoryManager(pMasterRepository, pMasterRepository, pSecurityToken);
            repositoryManager.setIncludePhysicalTopologyData(pIncludePhysicalTopologyData);
            objectLst.addAll(repositoryManager.getMasterRepositoryObjectList(false));
            return null;
          } catch (Exception e) {
            logger.debug(e, e.getMessage());
            // The callback may only throw SQLMasterReposException, so other failures are wrapped;
            // the outer catch logs again and rethrows to the caller.
            throw new RuntimeException(e);
          }
        }
      });
      return objectLst;
    } catch (Exception e) {
      logger.debug(e, e.getMessage());
      throw e;
    }

  }

  /**
   * Returns the complete list of repository Objects
   *
   * @param pOdiInstance
   * @return List<DwgObject> object list
   * @throws OdiImportExportException
   */
  public static List<DwgObject> getCompleteRepositoryObjects(OdiInstance pOdiInstance, boolean pIncludePhysicalTopologyData) throws OdiImportExportException {
    // Master objects always come first; work objects are appended only when a work repository is
    // attached, and each side's failure is reported with its own message.
    List<DwgObject> objectLst = new ArrayList<DwgObject>();
    try {
      objectLst.addAll(getMasterRepositoryObjects(pOdiInstance, pIncludePhysicalTopologyData));
    } catch (Exception e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_EXPORTING_MASTER_REPO);
    }
    if (isConnectedToWorkRepository(pOdiInstance)) {
      try {
        // Seeded objects are always requested here, unlike getWorkRepositoryObjects, where the
        // caller chooses.
        objectLst.addAll(getWorkRepositoryObjects(pOdiInstance, true));
      } catch (Exception e) {
        throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_EXPORTING_WORK_REPO);
      }
    }
    return objectLst;
  }

  /**
   * This method returns the list of DwgObject Objects from WorkRepository
   *
   * @param odiInstance Instance of Odi
   * @param isIncludeSeededObjects
   * @return List<DwgObject> objectLst
   * @throws Exception
   */
  public static List<DwgObject> getWorkRepositoryObjects(OdiInstance odiInstance, final boolean isIncludeSeededObjects) throws Exception {

    // Filled inside the callback and returned once execute completes.
    final List<DwgObject> objectLst = new ArrayList<DwgObject>();
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
    try {
      dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          try {
            RepositoryManager repositoryManager = new RepositoryManager(pWorkRepository, pMasterRepository, pSecToken);
            // isIncludeSeededObjects is passed through as the third option; the first two options
            // are fixed.
            objectLst.addAll(repositoryManager.getWorkRepositoryObjectList(false, true, isIncludeSeededObjects));
            return null;
          } catch (Exception e) {
            logger.debug(e, e.getMessage());
            throw new RuntimeException(e);
          }
        }
      });
      return objectLst;
    } catch (Exception e) {
      logger.debug(e, e.getMessage());
      throw e;
    }
  }

  /**
   * This method returns the Object ID's of List<DwgObject> object type
   *
   * @param objectLst list of DwgObjects
   * @return
   */
  public static List<OdiObjectId> getOdiObjectIdObjects(List<DwgObject> objectLst) {
    // Objects that are not VCS first-class objects are dropped, so the result can be shorter than
    // the input.
    List<OdiObjectId> odiObjectId = new ArrayList<OdiObjectId>();
    Iterator<DwgObject> ite = objectLst.iterator();
    while (ite.hasNext()) {
      DwgObject object = ite.next();
      if (OdiVcsUtils.isVcsFcoObject(object))
        odiObjectId.add(getOdiObjectIdFromDwgObject(object));
    }
    return odiObjectId;
  }

  /**
   * This method is used to get the OdiObjectId of a DwgObject
   *
   * @param pDwgObject
   * @return
   */
  private static OdiObjectId getOdiObjectIdFromDwgObject(DwgObject pDwgObject) {
    // SnpAction and SnpObject are mapped by hand in getEntityClassFromSnpClass; all other classes
    // go through the shared class table.
    Class<? extends IOdiEntity> objectType = getEntityClassFromSnpClass(pDwgObject.getClass());
    Serializable id = pDwgObject.getObjectInstanceIdentifier().getLongValue();
    // Sub-models have a composite key, so the single long id is replaced by the pair of model id
    // and sub-model id.
    if (AbstractOdiSubModel.class.equals(objectType)) {
      SnpSubModel subMod = (SnpSubModel) pDwgObject;
      id = new Serializable[] {new Long(subMod.getIMod().getLongValue()), new Long(subMod.getISmod().getLongValue())};
    }
    // The DwgObject is kept in the id so that exportOdiObjectsToFolder can use it directly instead
    // of loading the entity again.
    OdiObjectId obj = new OdiObjectId(objectType, id, pDwgObject);
    obj.setDwgObject(pDwgObject);
    return obj;
  }

  /**
   * Returns list of OdiObjectGuid which are present in various xml files of the rootPath folder
   *
   * @param pOdiInstance
   * @param rootPath
   * @param includePhysicalTopology
   * @return
   * @throws OdiImportExportException
   */
  public static List<OdiObjectGuid> getOdiObjectIdsInFolder(OdiInstance pOdiInstance, String rootPath, boolean includePhysicalTopology) throws OdiImportExportException {
    // With no execution list and no execution folder, the full list of found objects is returned
    // and no files are copied.
    return getOdiObjectIdsAndExectionObjsInFolder(pOdiInstance, rootPath, null, null, includePhysicalTopology);
  }

  public static List<OdiObjectGuid> getOdiObjectIdsAndExectionObjsInFolder(OdiInstance pOdiInstance, String rootPath, List<OdiObjectGuid> executionObjectsList,
      String executionObjectsFolder, boolean includePhysicalTopology) throws OdiImportExportException {
    List<OdiObjectGuid> objectIds = new ArrayList<OdiObjectGuid>();
    // A null root gives an empty list instead of an error; a missing or non-directory root is an
    // error.
    if (rootPath == null) {
      return objectIds;
    }

    File rootDir = new File(rootPath);

    if (! rootDir.exists() || ! rootDir.isDirectory()) {
      throw new OdiImportExportException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, rootDir);
    }

    // Every .xml file at any depth, in any letter case; control files are skipped inside the loop.
    Collection<File> fileLst = getFilesFromDir(rootDir);

    Iterator<File> fileIter = fileLst.iterator();
    // The current authentication is cast to InternalAuthentication to reach the security token the
    // parser needs.
    DwgSecurityManager pSecToken = ((InternalAuthentication) pOdiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager();

    // Length of the absolute root path, used to cut each file's parent directory down to a path
    // relative to the root.
    final int startIndex = rootDir.getAbsolutePath().length();
    DwgConnectConnection masterRepoConn = null;
    DwgConnectConnection workRepoConn = null;
    try {
      masterRepoConn = OdiVcsUtils.getMasterRepositoryConnection(pOdiInstance);
      workRepoConn = OdiVcsUtils.getWorkRepositoryConnection(masterRepoConn, pOdiInstance);
      WildcardFilenameFilter filter = new WildcardFilenameFilter("odi_control_file*.xml");

      while (fileIter.hasNext()) {
        File currentFile = fileIter.next();
        // Files named like "odi_control_file*.xml" are neither copied nor parsed.
        if (filter.accept(null, currentFile.getName()))
          continue;

        // When an execution folder is given, scenario, load plan, scenario folder and logical
        // schema files are copied there, plus physical topology files when that is included,
        // keeping their relative layout.
        if (executionObjectsFolder != null) {
          String fileName = currentFile.getName();
          if (fileName.startsWith("SCEN_") || fileName.startsWith("LP_")
              || fileName.startsWith("SFOL_") || fileName.startsWith("LSC_") || (includePhysicalTopology && isPhysicalTopologyObjectFile(fileName))) {
            // Every occurrence of rootPath is replaced: with root "/exp", target "/run" and file
            // "/exp/PROJ_A/SCEN_X.xml", this gives "/run/PROJ_A/SCEN_X.xml", and the next line
            // removes the name to leave "/run/PROJ_A/".
            String destinationDirectory =  (currentFile.getPath()).replace(rootPath, executionObjectsFolder);
            destinationDirectory = destinationDirectory.replace(fileName, "");
            FileUtils.copyFileToDirectory(currentFile,  new File(destinationDirectory));
          }
        }
        // A new parser is built for each file, so no parsed state carries over between files.
        DwgXmlObjectParser xmlParser = new DwgXmlObjectParser(pSecToken);
        xmlParser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
        xmlParser.setObjectFetchSize(1);
        URL fileUrl = null;
        fileUrl = new File(currentFile.getAbsolutePath()).toURI().toURL();
        xmlParser.parseXmlFile(new InputSource(fileUrl.toString()));
        List<DwgObject> objects = xmlParser.getObjectList();
        // The first parsed object is taken as the file's main object; a file that parses to no
        // objects throws here and the last catch wraps the error.
        DwgObject fco = objects.get(0);
        // Connections are attached so the guid helper and the global id lookup below can query the
        // repository.
        fco.setRepositoryConnection(workRepoConn);
        fco.setSecurityConnection(masterRepoConn);
        OdiObjectGuid objGuid = getOdiObjectGuidFromDwgObject(fco);
        if (objGuid != null) {
          // The path is null when the guid helper could not compute a repository path for the
          // parsed object.
          if (objGuid.getPath() == null) {
          //Look the object up in the repository by its global id
            DwgObject obj = SmartImportUtil.getInstance().queryDwgObjectByGlobalId(fco.getClass().getName(), objGuid.getGlobalId(), null, fco.getRepositoryConnection(), fco.getSecurityConnection(), fco.getSecurityToken());
            if (obj == null) {
            //Use the directory path with objects relative path
              String filePath = currentFile.getAbsolutePath();
              // With root "/exp" (start index 4) and file "/exp/PROJ_A/FOLD_B/X.xml", this gives
              // "/PROJ_A/FOLD_B".
              String parentDir = filePath.substring(startIndex, filePath.lastIndexOf(File.separatorChar));
              objGuid.setPath(parentDir);
            } else {
            //Use the path of the repository object
              objGuid.setPath(getCompleteFilePathForDA(obj));
              }
          }
          objectIds.add(objGuid);
          // Only scenarios, load plans, scenario folders and, when requested, physical topology
          // types go into the execution list, even though logical schema files are copied above.
          if(executionObjectsList != null && ( objGuid.getType().equals(OdiScenario.class) || objGuid.getType().equals(OdiLoadPlan.class) ||
              objGuid.getType().equals(OdiScenarioFolder.class) || (includePhysicalTopology && isPhysicalTopologyObject(objGuid.getType())))){
            executionObjectsList.add(objGuid);
          }
        }
      }
    } catch (SAXException e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID);
    } catch (MalformedURLException e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID);
    } catch (ParserConfigurationException e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID);
    } catch (IOException e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID);
    } catch (Exception e) {
      throw new OdiImportExportException(e, Messages.LCM_IMPEXP_ERROR_FETCHING_OBJECT_GLOBALID);
    } finally {
      OdiVcsUtils.closeConnections(masterRepoConn, workRepoConn);
    }
    // When the caller passes an execution list, that list is what is returned, and objectIds is
    // discarded.
    return executionObjectsList == null ? objectIds : executionObjectsList;
  }

  /**
   * Retrieve the collection of files present in a directory Pdir
   *
   * @param pDir
   * @return
   * @throws OdiImportExportException
   */
  public static Collection<File> getFilesFromDir(File pDir) throws OdiImportExportException {
    // A directory's own XML files come before those of its subdirectories, which are visited in
    // listFiles order.
    Collection<File> result = new Vector<File>();
    if (pDir.isDirectory()) {
      WildcardFilenameFilter filter = new WildcardFilenameFilter("*.xml");
      filter.setCaseSensitive(false);
      // The filter is case-insensitive, so "X.XML" is included as well as "X.xml".
      File[] aFileList = pDir.listFiles(filter);

      result.addAll(Arrays.asList(aFileList));
      // All entries are listed again, unfiltered, to find subdirectories, since the filtered list
      // holds only XML files.
      File[] dirList = pDir.listFiles();
      for (int i = 0; i < dirList.length; ++i) {
        if (dirList[i].isDirectory()) {
          result.addAll(getFilesFromDir(dirList[i]));
        }
      }
    } else {
      throw new OdiImportExportException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, pDir);
    }

    return result;
  }

  /**
   * Imports Odi Objects specified in folder specified by rootPath
   *
   * @param pOdiInstance
   * @param rootPath
   * @param pIncludePhysicalTopologyData
   * @param pExportKey
   * @param pImportWithoutCipherData
   * @throws OdiImportExportException
   */
  public static ImportedObjectDetails importOdiObjectsFromFolder(final OdiInstance pOdiInstance, final String rootPath, final boolean pIncludePhysicalTopologyData, final char[] pExportKey, final boolean pImportWithoutCipherData) throws OdiImportExportException {
    ImportedObjectDetails result = null;
    try {
      // The import runs in a transaction, so a failure from the callback rolls the whole import
      // back through the template.
      final TransactionTemplate template = new TransactionTemplate(pOdiInstance.getTransactionManager());
      result = (ImportedObjectDetails) template.execute(new ITransactionCallback() {
        public Object doInTransaction(ITransactionStatus pStatus) {
          try {
            // Passing false for pReturnDwgImportReport makes the import return
            // ImportedObjectDetails and turns off the import-with-cipher-data option; null
            // listeners make doImportFromFolder create its own.
            return doImportFromFolder(pOdiInstance, rootPath, false, null, null, pIncludePhysicalTopologyData, pExportKey, pImportWithoutCipherData, true, true);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
    } catch (RuntimeException e) {
      // The RuntimeException only carries the real failure, so its cause is what gets wrapped.
      throw new OdiImportExportException(e.getCause(), Messages.LCM_IMPEXP_ERROR_IMPORTING_OBJECTS);
    }
    return result;
  }

  public static DwgImportReport importOdiObjectsFromVCSFolder(final OdiInstance pOdiInstance, final String rootPath, final ImportEventManager pImportEventManager,
      final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, final char[] pExportKey, final boolean pImportWithoutCipherData,
      final boolean pImportFailOnNameSpaceException) throws OdiImportExportException {
    DwgImportReport result = null;
    try {
      final TransactionTemplate template = new TransactionTemplate(pOdiInstance.getTransactionManager());
      result = (DwgImportReport) template.execute(new ITransactionCallback() {
        public Object doInTransaction(ITransactionStatus pStatus) {
          try {
             // Physical topology is always included on this path and the caller's event manager
             // and coherence callback are used; the full DwgImportReport is returned.
             return doImportFromFolder(pOdiInstance, rootPath, true, pImportEventManager, pICheckImportRepCoherenceCallback, true, pExportKey, pImportWithoutCipherData , true, pImportFailOnNameSpaceException);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      });
    } catch (RuntimeException e) {
      Throwable cause = e.getCause();
      // An OdiImportExportException raised inside the import is passed up unchanged, keeping its
      // own message; any other cause is wrapped.
      if (cause != null && cause instanceof OdiImportExportException)
        throw (OdiImportExportException) cause;
      throw new OdiImportExportException(e.getCause(), Messages.LCM_IMPEXP_ERROR_IMPORTING_OBJECTS);
    }
    return result;
  }
  private static Object doImportFromFolder(final OdiInstance pOdiInstance, final String rootPath, final boolean pReturnDwgImportReport,
      final ImportEventManager importEventManager, final ICheckImportRepCoherenceCallback iCheckImportRepCoherenceCallback, final boolean pIncludePhysicalTopologyData,
      final char[] pExportKey, final boolean pImportWithoutCipherData, final boolean pImportFromVcs, final boolean pImportFailOnNameSpaceException) throws OdiImportExportException {
    if (rootPath == null) {
      throw new OdiImportExportException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, rootPath);
    }

    File inputDir = new File(rootPath);
    // The VCS path sets this flag and the plain folder import clears it, since both follow
    // pReturnDwgImportReport.
    final boolean importWithCipherDataWherePossible = pReturnDwgImportReport;
    if (inputDir.exists() && inputDir.isDirectory()) {
      try {
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        Object result = template.execute(new IWorkRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            try {
              // A fresh report is created on each call and attached to the event manager in both
              // branches below, through the constructor or addListener, so it always collects this
              // import's events.
              DwgImportReport importReport = new DwgImportReport(4, pWorkRepository, pMasterRepository, pSecurityToken);
              ImportEventManager pImportEventManager = null;
              ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback = null;
              // Without a caller's event manager, a default one is built on the report together
              // with a non-GUI coherence callback; the caller's coherence callback is used only
              // when its event manager is too.
              if(importEventManager == null) {
                pImportEventManager = new ImportEventManager(importReport);
                pICheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(true);
              } else {
                pImportEventManager = importEventManager;
                pICheckImportRepCoherenceCallback = iCheckImportRepCoherenceCallback;
                pImportEventManager.addListener(importReport);
              }
              File[] directories = inputDir.listFiles();
              // An empty directory is rejected before anything is imported.
              if (directories.length == 0) {
                throw new OdiImportExportException(Messages.LCM_IMPEXP_ERROR_NO_IMPORTABLE_OBJECTS);
              }
              // Master-repository content is imported first, through a manager on the master
              // connection passed in both slots.
              RepositoryManager repoManager = new RepositoryManager(pMasterRepository, pMasterRepository, pSecurityToken);
              repoManager.setImportWithCipherDataWherePossible(importWithCipherDataWherePossible);
              repoManager.setIncludePhysicalTopologyData(pIncludePhysicalTopologyData);
              repoManager.setImportFailOnNameSpaceException(pImportFailOnNameSpaceException);
              repoManager.masterRepositoryImportFromVCSDirectory(inputDir.toURL(), 4, pImportEventManager, pICheckImportRepCoherenceCallback, pExportKey,pImportWithoutCipherData, pImportFromVcs);
              if(pImportEventManager != null)
              {
                // Clears the manager's completed flag after the master phase, before the work
                // phase reuses the same manager.
                pImportEventManager.setProcessCompleted(false);
              }
              // A second manager on the work connection imports work-repository content from the
              // same directory; physical topology is only set on the master manager.
              repoManager = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
              repoManager.setImportWithCipherDataWherePossible(importWithCipherDataWherePossible);
              repoManager.setImportFailOnNameSpaceException(pImportFailOnNameSpaceException);
              repoManager.workRepositoryImportFromVCSDirectory(inputDir.toURL(), 4, pImportEventManager, pICheckImportRepCoherenceCallback, pExportKey, pImportWithoutCipherData, pImportFromVcs);
              // Built from the report's imported VCS first-class objects on both paths, but
              // returned only when the report itself is not requested.
              ImportedObjectDetails importedObjectDetails = getImportedObjectDetails(importReport.getImportedVcsFcoObjectList());
              if(!pReturnDwgImportReport)
                return importedObjectDetails;
              else
                return importReport;
            } catch (Exception e) {
              e.printStackTrace();
              throw new RuntimeException(e);
            }
          }
        });

        return result;
      } catch (RuntimeException e) {
        // The callback wraps every failure in a RuntimeException, so its cause and that cause's
        // message are passed on.
        throw new OdiImportExportException(e.getCause(), Messages.LCM_IMPEXP_ERROR_IMPORTING_OBJECTS,e.getCause().getMessage());
      }
    } else {
      throw new OdiImportExportException(Messages.LCM_IMPEXP_INVALID_DIRECTORY, inputDir);
    }
  }

  /**
   * Get the Added obejcts count, Updated Object count and list of odiobject guids
   *
   * @param pList
   * @return
   */
  public static ImportedObjectDetails getImportedObjectDetails(List<DwgObject> pList) {
    List<OdiObjectGuid> result = new ArrayList<OdiObjectGuid>();
    // A null or empty list gives null rather than details with zero counts.
    if(pList != null && !pList.isEmpty()) {
      Iterator<DwgObject> dwgIter = pList.iterator(); 
      Integer addedObjectsCount = 0;
      Integer updatedObjectsCount = 0;
      while(dwgIter.hasNext())
      {
        DwgObject dwgObj = dwgIter.next();
        String indChange = dwgObj.getIndChange();
        if(indChange != null && indChange.equals("I"))
        {
          addedObjectsCount++;
        } else if (indChange != null && indChange.equals("U"))
        {
          updatedObjectsCount++;
        }
        OdiObjectGuid objGuid = getOdiObjectGuidFromDwgObject(dwgObj);
        // Objects whose guid could not be built are counted but left out of the guid list.
        if(objGuid != null)
          result.add(objGuid);
      }
      // A throwaway outer instance is created only to build the inner class.
      ImportedObjectDetails importedObjectDetails = new LCMImportExportService().new ImportedObjectDetails();
      importedObjectDetails.setAddedObjectsCount(addedObjectsCount);
      importedObjectDetails.setUpdatedObjectsCount(updatedObjectsCount);
      importedObjectDetails.setOdiObjectsGuildLst(result);
      return importedObjectDetails;
    }
    return null;
  }

  /**
   * Checks if the given fileName is the Container Object files or not
   *
   * @param pFilename
   * @return
   */
  public static boolean isContainerObjectFile(String pFilename) {
    if (pFilename == null || pFilename.isEmpty()) {
      return false;
    }
    // The prefix is everything up to and including the first underscore: "SMOD_X.xml" gives
    // "SMOD_" and matches, while "readme.xml", having no underscore, is rejected.
    int index = pFilename.indexOf("_");
    if (index < 0) {
      return false;
    }
    String prefix = pFilename.substring(0, index+1); 
    return ContainerObjectPrefixNames.contains(prefix);
  }

  /**
   * This method is used to get OdiObjectGuid from DwgObject
   *
   * @param pDwgObj
   * @return
   */
  private static OdiObjectGuid getOdiObjectGuidFromDwgObject(DwgObject pDwgObj) {
    OdiObjectGuid objGuid = null;
    String objectPath = null;
    try {
      // Repository path plus export file name; if either step fails the path stays null, which
      // getOdiObjectIdsAndExectionObjsInFolder later fills in.
      objectPath = getCompleteFilePathForDA(pDwgObj) + File.separator + OdiVcsUtils.getExportFileName(pDwgObj);
    } catch (Exception e) {
      logger.debug(e, e.getMessage());
    }
    try {
      Class<? extends IOdiEntity> type = null;
      // getClass().equals compares exact classes, so a subclass of these classes skips these
      // branches and goes through the generic mapping.
      if (pDwgObj.getClass().equals(SnpProfile.class)) {
        type = OdiProfile.class;
      } else if (pDwgObj.getClass().equals(SnpConnect.class)) {
        type = OdiDataServer.class;
      } else if (pDwgObj.getClass().equals(SnpSubModel.class)){
        SnpSubModel subMod = (SnpSubModel) pDwgObj;
        // The sub-model type code "D" selects OdiGlobalSubModel; every other code, null included,
        // gives OdiSubModel.
        if ("D".equals(subMod.getSmodType()))
          type = OdiGlobalSubModel.class;
        else
          type = OdiSubModel.class;
      } else if (pDwgObj.getClass().equals(SnpTrt.class) && !((SnpTrt) pDwgObj).isProcedure()) {
        SnpTrt trObject = (SnpTrt) pDwgObj;
        type = getKMTypeFromDwgObject(trObject);
      } else if (pDwgObj.getClass().equals(SnpMapping.class) && ((SnpMapping) pDwgObj).isReusable()) {
        type = ReusableMapping.class;
      } else {
        //Handle the special cases for SnpAction and SnpObjects which have difference between classname and SnpObject Name
        type = getEntityClassFromSnpClass(pDwgObj.getClass());
      }
      Timestamp lastUpdateTime = null;
      String sourceRepositoryId = null;
      try {
        lastUpdateTime = pDwgObj.getLastDate();
        if (lastUpdateTime == null) {
          // Without a last date on the object, the second element of the last user and date pair
          // read from the database is used.
          lastUpdateTime = (Timestamp) pDwgObj.getLastUserLastDateInDb()[1];
        }
        if (pDwgObj.getRepositoryId() != null) {
          sourceRepositoryId = pDwgObj.getRepositoryId();
        } else {
          // Without a stored repository id, the entity type's object number decides between the
          // master and the work repository global id.
          long objectId = OdiEntityClassToIObjects.getIObjects(type);
          sourceRepositoryId =
          OdiVcsUtils.isMasterRepoObjectType(new DbInt(objectId)) ? pDwgObj.getOdiInstance().getMasterRepository().getGlobalId() : pDwgObj.getOdiInstance().getWorkRepository().getGlobalId();
        }
      } catch (Exception e) {
        // A failure here is only logged, leaving the timestamp or repository id null.
        logger.debug(e, e.getMessage());
      }

      // Recorded in the guid so callers can tell master, work and execution objects apart.
      String objectRepositoryType = getObjectRepositoryType(pDwgObj);
      // The timestamp is stored as a string of milliseconds since the epoch.
      objGuid = new OdiObjectGuid(type, pDwgObj.getGlobalId(), pDwgObj.getObjectInstanceName(), objectPath, Long.toString(lastUpdateTime.getTime()), sourceRepositoryId, objectRepositoryType);

    } catch (DomainRuntimeException e) {
      logger.debug(e, e.getMessage());
    } catch (SecurityAccessException sae) {
      logger.debug(sae, sae.getMessage());
    }
    return objGuid;
  }

  private static String getObjectRepositoryType(DwgObject dwgObject) {
    String objectRepositoryType;
    // The checks run in this order, so an object the first check accepts is labelled MASTER
    // whatever the later checks would say.
    if (DwgImportObjectNames.isMasterRepositoryObject(dwgObject)) {
      objectRepositoryType = OBJECT_REPO_TYPE_MASTER;
    } else if (DwgImportObjectNames.isDevelopmentRepositoryObject(dwgObject)) {
      objectRepositoryType = OBJECT_REPO_TYPE_WORK;
    } else if (DwgImportObjectNames.isExecutionRepositoryObject(dwgObject)) {
      objectRepositoryType = OBJECT_REPO_TYPE_EXECUTION;
    } else {
      objectRepositoryType = OBJECT_REPO_TYPE_UNKNOWN;
    }
    return objectRepositoryType;
  }

  /**
   * Returns specific type of KM based on the treatment type
   *
   * @param pDwgObj
   * @return
   */
  private static Class<? extends IOdiEntity> getKMTypeFromDwgObject(SnpTrt pDwgObj) {
    Class<? extends IOdiEntity> type;
    // Two-letter treatment codes pick the KM subtype, so "KL" gives OdiLKM; any code not listed
    // falls back to the generic OdiKM.
    if (pDwgObj.getTrtType().equals("KI")) {
      type = OdiIKM.class;
    } else if (pDwgObj.getTrtType().equals("KC")) {
      type = OdiCKM.class;
    } else if (pDwgObj.getTrtType().equals("KL")) {
      type = OdiLKM.class;
    } else if (pDwgObj.getTrtType().equals("KR")) {
      type = OdiRKM.class;
    } else if (pDwgObj.getTrtType().equals("KJ")) {
      type = OdiJKM.class;
    } else if (pDwgObj.getTrtType().equals("KS")) {
      type = OdiSKM.class;
    } else {
      type = OdiKM.class;
    }
    return type;
  }

  public static List<OdiObjectGuid> exportSecurityObjectsToFolder(final OdiInstance pOdiInstance, String tmpFolder, boolean pCreateExecutionOnlyDa, String tmpScenDaFolder, char[] pExportKey, boolean pExportWithoutCipherData, List<OdiObjectGuid> execObjs) throws Exception {
    // Filled inside the callback with the security objects listed by the repository manager.
    final List<DwgObject> objectLst = new ArrayList<DwgObject>();
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
    try {
      dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          try {
            RepositoryManager repositoryManager = new RepositoryManager(pWorkRepository, pMasterRepository, pSecToken);
            objectLst.addAll(repositoryManager.getSecurityObjectsList());
            return null;
          } catch (Exception e) {
            logger.debug(e, e.getMessage());
            throw new RuntimeException(e);
          }
        }
      });
    } catch (Exception e) {
      logger.debug(e, e.getMessage());
      throw e;
    }
    // Only VCS first-class objects are kept; dependencies count as already resolved, physical
    // topology is excluded and scenarios are not regenerated.
    return exportOdiObjectsToFolder(pOdiInstance, getOdiObjectIdObjects(objectLst), tmpFolder, true, pCreateExecutionOnlyDa, tmpScenDaFolder, false, pExportKey, pExportWithoutCipherData, false, execObjs);
  }

  /**
   * This method is used to check openess of workRepository
   *
   * @param pOdiInstance
   * @return
   */
  public static boolean isConnectedToWorkRepository(OdiInstance pOdiInstance){
   // A null instance counts as not connected instead of failing.
   if(pOdiInstance == null)
     return false;
   return (pOdiInstance.getWorkRepository() != null);
  }

  /**
   * This class contains details of import
   *
   */
  public class ImportedObjectDetails {
    /**
     * Number of imported objects with change code "U"; set only by getImportedObjectDetails.
     */
    private Integer updatedObjectsCount;
    /**
     * Number of imported objects with change code "I".
     */
    private Integer addedObjectsCount;
    /**
     * Guids of the imported objects whose guid could be built, in import-report order.
     */
    private List<OdiObjectGuid> odiObjectsGuildLst;

    public Integer getUpdatedObjectsCount() {
      return updatedObjectsCount;
    }
    public void setUpdatedObjectsCount(Integer updatedObjectsCount) {
      this.updatedObjectsCount = updatedObjectsCount;
    }
    public Integer getAddedObjectsCount() {
      return addedObjectsCount;
    }
    public void setAddedObjectsCount(Integer addedObjectsCount) {
      this.addedObjectsCount = addedObjectsCount;
    }
    public List<OdiObjectGuid> getOdiObjectsGuildLst() {
      return odiObjectsGuildLst;
    }
    public void setOdiObjectsGuildLst(List<OdiObjectGuid> odiObjectsGuildLst) {
      this.odiObjectsGuildLst = odiObjectsGuildLst;
    }
  }

  /**
   * Returns true if there are no added objects to Work Repository
   *
   * @param pOdiInstance
   * @return
   */
  public static boolean isWorkRepositoryEmpty(OdiInstance pOdiInstance) {
    // The work repository must be present; design repositories check the development tables,
    // runtime ones the execution tables, and any other type gives false.
    if(WorkRepository.WorkType.DESIGN.equals(pOdiInstance.getWorkRepository().getType())) {
      return isDevelopmentRepositoryEmpty(pOdiInstance);
    }else if(WorkRepository.WorkType.RUNTIME.equals(pOdiInstance.getWorkRepository().getType())) {
      return isRuntimeRepositoryEmpty(pOdiInstance);
    }
    return false;
  }

  private static boolean isDevelopmentRepositoryEmpty(OdiInstance pOdiInstance) {
    boolean isEmpty = true;
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
    // The callback returns a boxed Boolean, unboxed through this cast.
    isEmpty = (Boolean)dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
        SnpsQuery query = null;
        ResultSet rs = null;
        try {
          query = new SnpsQuery();
          query.setDbConnection(pWorkRepository.getConnectConnection());
          try {
            int number;
            // Tables are checked one at a time and the first non-zero count returns false, so
            // later queries run only while every earlier table is empty.
            query.setSqlTxt("select count(1) from SNP_PROJECT");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            // Each result set is closed before the query text is replaced and run again.
            rs.close();
            query.setSqlTxt("select count(1) from SNP_MODEL");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_MOD_FOLDER");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_VAR");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_SEQUENCE");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            // Functions are counted only when FIRST_USER differs from the literal in the query and
            // the group is neither Dimension nor Cube.
            query.setSqlTxt("select count(1) from SNP_UFUNC WHERE FIRST_USER <> 'TORRORIX_INSTALL' AND (GROUP_NAME <> 'Dimension' AND GROUP_NAME <> 'Cube')");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_MAPPING");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_SCEN");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_SCEN_FOLDER");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_LOAD_PLAN");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_GRP_STATE");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            // Knowledge module templates use the same FIRST_USER exclusion as the functions above.
            query.setSqlTxt("select count(1) from SNP_KM_TEMPLATE WHERE FIRST_USER <> 'TORRORIX_INSTALL'");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();

          } catch (Exception e) {
            logger.debug(e, e.getMessage());
            // A failure in any query counts as not empty.
            return false;
          }
        } catch (Exception e) {
          // A failure while creating the query or setting its connection is only logged and falls
          // through to return true.
          logger.debug(e, e.getMessage());
        } finally {
          // The finally block also runs on the early false returns, so the last open result set
          // and the query are closed on every path.
          if (query != null) {
            try {
              query.close();
            } catch (SQLException e) {
            }
          }
          if (rs != null) {
            try {
              rs.close();
            } catch (SQLException e) {
            }
          }
        }
        // Reached only when every query returned zero or no row.
        return true;
      }
    });
    return isEmpty;
  }

  private static boolean isRuntimeRepositoryEmpty(OdiInstance pOdiInstance)  {
    boolean isEmpty = true;
    DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(pOdiInstance);
    // Runtime repositories are empty when scenario folders, scenarios and load plans all have no
    // rows.
    isEmpty = (Boolean)dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
        SnpsQuery query = null;
        ResultSet rs = null;
        try {
          query = new SnpsQuery();
          query.setDbConnection(pWorkRepository.getConnectConnection());
          try {
            int number;
            query.setSqlTxt("select count(1) from SNP_SCEN_FOLDER");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_SCEN");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();
            query.setSqlTxt("select count(1) from SNP_LOAD_PLAN");
            rs = query.executeQuery();
            if(rs.next()){
              number = rs.getInt(1);
              if(number!= 0)
                return false;
            }
            rs.close();

          } catch (Exception e) { 
            logger.debug(e, e.getMessage());
            // Like the design check, a query failure counts as not empty.
            return false;
          }
        } catch (Exception e) {
          logger.debug(e, e.getMessage());
        } finally {
          if (query != null) {
            try {
              query.close();
            } catch (SQLException e) {
            }
          }
          if (rs != null) {
            try {
              rs.close();
            } catch (SQLException e) {
            }
          }
        }
        return true;
      }
    });
    return isEmpty;
  }

  public static boolean isPhysicalTopologyObject(Class<? extends IOdiEntity> pType) {
    // Uses exact class equality, so only these three SDK classes match and a subclass would not.
    return (OdiDataServer.class.equals(pType) || OdiPhysicalAgent.class.equals(pType) || OdiPhysicalSchema.class.equals(pType));
  }

  public static boolean isPhysicalTopologyObjectFile(String fileName) {
    // File-name counterpart of isPhysicalTopologyObject, used when deciding which files to copy
    // into the execution folder.
    return (fileName.startsWith("PSC_") || fileName.startsWith("CONN_") || fileName.startsWith("AGENT_"));
  }

  private static String getCompleteFilePathForDA(DwgObject dwgObject) throws Exception {
    // The returned path uses "/" separators.
    String path = OdiVcsUtils.getCompleteRepositoryFilePath(dwgObject, false, true);
    /* On Windows, replace the file separator with \ */
    if (SystemUtils.IS_OS_WINDOWS){
      // The regex replacement string is two backslashes, which replaceAll reads as one literal
      // backslash: "/PROJ_A/FOLD_B" becomes "\PROJ_A\FOLD_B".
      path= path.replaceAll("/", "\\\\");
    }
    return path;
  }

  /*Given the SnpObject (E.g. SnpAction), return the Sdk class for it(E.g. OdiAction) */
  private static Class<? extends IOdiEntity>  getEntityClassFromSnpClass(Class<? extends DwgObject> pSnpClass) {
    Class<? extends IOdiEntity> objectType = null;
    // SnpAction and SnpObject are mapped directly to OdiAction and OdiObject; every other class is
    // resolved through OdiEntityClassToIObjects.
    if (pSnpClass.equals(SnpAction.class)) {
       objectType = OdiAction.class;
    }else if (pSnpClass.equals(SnpObject.class)){
       objectType = OdiObject.class;
    } else {
      objectType = (Class<? extends IOdiEntity>)OdiEntityClassToIObjects.getEntityClassFromSnpClass(pSnpClass);

    }
    return objectType;
  }
}
