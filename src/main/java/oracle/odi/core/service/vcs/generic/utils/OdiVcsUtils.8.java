package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpVcsVersionW;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import java.io.File;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.resources.VcsRes;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.generation.support.ScenarioUtils;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.io.FileUtils;

// Static helpers for version control operations on ODI repository objects.
public class OdiVcsUtils
{
  protected static OdiLogger logger = OdiLogger.getLogger(
    "oracle.odi.core.service.vcs");
  private static Set<Class> sdkClassesWithoutBridge;
  
  private static void addDependenciesIntoList(OdiInstance odiInstance, boolean regenerateScen, List<DwgObject> mVersionedDependency, List<OdiVcsVersionInfo> mVersionedDependencyVInfo, List<OdiObjectInfo.ActionType> mVersionedDependencyActionType, List<DwgObject> aNonVersionedDependency, DwgObject dwgObject)
    throws Exception
  {
    // A scenario is regenerated before its version info is read, so the regenerated object, not
    // the original, is what gets checked and queued.
    if ((regenerateScen) && ((dwgObject instanceof SnpScen))) {
      dwgObject = regenerateScen(
        (SnpScen)dwgObject, 
        odiInstance);
    }
    OdiVcsVersionInfo vInfo = getVersionInformation(dwgObject);
    boolean isObjectIncluded = false;
    String Consult = "consult";
    if (vInfo != null)
    {
      String createVersionOperation = "createVersionInVcs";
      if ((vInfo.isMoveSyncRequired()) || 
        (isObjectModifiedAfterLastVersion(dwgObject, vInfo)))
      {
        // Both consult and the operation-specific permission are required; missing either one
        // aborts the whole dependency walk with an exception.
        if ((!checkPermission(dwgObject, Consult)) || 
          (!checkPermission(dwgObject, createVersionOperation)))
        {
          String CVOperationString = VcsRes.getString(createVersionOperation);
          
          logger.error(
            Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
            new Object[] { CVOperationString, 
            dwgObject
            .getObjectInstanceName(), CVOperationString });
          
          throw new OdiVcsOperationException(
            Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
            new Object[] { CVOperationString, 
            dwgObject
            .getObjectInstanceName(), CVOperationString });
        }
        // Only objects whose version info needs a move sync or that changed since the last version
        // are queued; unchanged versioned objects are skipped entirely.
        logger.debug("Adding dependency [" + 
          dwgObject.getObjectInstanceName() + ", (M)] to the processing list...");
        
        // Insert before the first parent already in the list, so children are processed first
        List<DwgObject> parents = getParentObjects(dwgObject);
        // If none of the object's parents is already queued, index stays -1 and the object is
        // appended at the end.
        int index = -1;
        for (DwgObject parent : parents)
        {
          index = mVersionedDependency.indexOf(parent);
          if (index >= 0) {
            break;
          }
        }
        if (index >= 0)
        {
          // The three lists are parallel: an entry at one index in each describes the same object,
          // so every insert must hit all three at the same position.
          mVersionedDependency.add(index, dwgObject);
          mVersionedDependencyVInfo.add(index, vInfo);
          mVersionedDependencyActionType.add(index, 
            OdiObjectInfo.ActionType.MODIFIED);
        }
        else
        {
          mVersionedDependency.add(dwgObject);
          mVersionedDependencyVInfo.add(vInfo);
          mVersionedDependencyActionType.add(OdiObjectInfo.ActionType.MODIFIED);
        }
        isObjectIncluded = true;
      }
    }
    else
    {
      String addOperation = "addToVcs";
      if ((!checkPermission(dwgObject, Consult)) || 
        (!checkPermission(dwgObject, addOperation)))
      {
        String addOperationString = VcsRes.getString(addOperation);
        
        logger.error(
          Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
          new Object[] { addOperationString, 
          dwgObject
          .getObjectInstanceName(), addOperationString });
        
        throw new OdiVcsOperationException(
          Messages.VCS_OPERATION_FAILED_USER_LACKS_PERMISSION_ON_OBJECT, 
          new Object[] { addOperationString, 
          dwgObject
          .getObjectInstanceName(), addOperationString });
      }
      logger.debug("Adding dependency [" + 
        dwgObject.getObjectInstanceName() + ", to the processing list...");
      
      // Objects with no version info always go into the non-versioned list; no change check is
      // applied to them.
      aNonVersionedDependency.add(dwgObject);
      isObjectIncluded = true;
    }
    // Child scenarios are walked only when the generator itself was included, so an unchanged
    // versioned generator does not pull in its scenarios.
    if ((isObjectIncluded) && (isScenarioGenerator(dwgObject)))
    {
      Collection<SnpScen> childScens = ((DwgScenSource)dwgObject)
        .getScenarios();
      // The recursion applies the same rules to each child scenario, including regeneration when
      // regenerateScen is set.
      for (SnpScen childScen : childScens) {
        addDependenciesIntoList(odiInstance, regenerateScen, mVersionedDependency, 
          mVersionedDependencyVInfo, mVersionedDependencyActionType, 
          aNonVersionedDependency, childScen);
      }
    }
  }
  
  public static SnpScen regenerateScen(SnpScen snpScen, OdiInstance odiInstance)
    throws Exception
  {
    List<RootIssue> issues = new ArrayList();
    try
    {
      return regenerateScenario(snpScen, odiInstance, issues);
    }
    catch (RuntimeException e)
    {
      logger.info(issues.toString());
      
      throw new OdiVcsException(Messages.ERR_REGENERATING_SCEN, snpScen
        .getScenName() + " " + snpScen.getScenVersion());
    }
  }
  
  private static SnpScen regenerateScenario(SnpScen snpScen, OdiInstance odiInstance, final List<RootIssue> issues)
    throws Exception
  {
    DwgObject parent = getParentObject(snpScen);
    // A scenario whose parent is missing or cannot produce scenarios is returned unchanged instead
    // of being regenerated.
    if ((parent == null) || (!(parent instanceof DwgScenSource))) {
      return snpScen;
    }
    final DwgObjectTemplate dwgTemplate = 
    
      new DwgObjectTemplate(odiInstance);
        
    TransactionTemplate transactionTemplate = 
      new TransactionTemplate(odiInstance
      .getTransactionManager(), new DefaultTransactionDefinition());
    
    ITransactionCallback transactionCallBack = new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        SnpScen newScen = (SnpScen)dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
        {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          {
            try
            {
              boolean materialized = false;
              // Scenarios without a mapping reference are regenerated through ScenarioUtils using
              // the callback's connections; other scenarios go through the SDK scenario generator.
              if ((snpScen.getIMapping() == null) || 
                (snpScen.getIMapping().isIsNull()))
              {
                // Regenerate with the callback's connections, then restore the original ones
                DwgConnectConnection oldWorkRepository = 
                  snpScen.getRepositoryConnection();
                DwgConnectConnection oldMasterRepository = 
                  snpScen.getSecurityConnection();
                DwgSecurityManager oldSecurityToken = snpScen
                  .getSecurityToken();
                
                // The scenario's connections and security token are swapped for the ones supplied
                // to the callback, so regeneration runs against those connections.
                snpScen.setSecurityConnection(pMasterRepository);
                snpScen.setRepositoryConnection(pWorkRepository);
                snpScen.setSecurityToken(pSecurityToken);
                
                SnpScen newScen = (SnpScen)ScenarioUtils

                  .regenerateScen(odiInstance, snpScen, 
                  materialized, null, snpScen
                  .getSecurityToken(), snpScen
                  .getSecurityConnection(), snpScen
                  .getRepositoryConnection());
                
                // Restore runs only when regeneration returns normally; if regenerateScen throws,
                // the scenario keeps the callback's connections.
                snpScen.setSecurityConnection(oldMasterRepository);
                snpScen.setRepositoryConnection(oldWorkRepository);
                snpScen.setSecurityToken(oldSecurityToken);
                
                return newScen;
              }
              IOdiScenarioFinder scenFinder = (IOdiScenarioFinder)odiInstance
                .getTransactionalEntityManager().getFinder(OdiScenario.class);
              
              OdiScenario oldScen = (OdiScenario)scenFinder
                .findByGlobalId(snpScen.getGlobalId());
              // No SDK scenario matches the global id, so null is returned to the caller instead
              // of the original scenario.
              if (oldScen == null) {
                return null;
              }
              OdiScenario newScen = null;
              IOdiScenarioGenerator odiScenGenerator = new OdiScenarioGeneratorImpl(
                odiInstance);
              odiScenGenerator.regenerateScenario(oldScen, materialized, 
                issues);
              
              // After regeneration the scenario is looked up again by tag, and that result,
              // converted back to an SnpScen, is returned.
              newScen = scenFinder.findByTag(oldScen.getTag());
              return (SnpScen)OdiVcsUtils.getDwgObject(newScen, odiInstance);
            }
            catch (Exception e)
            {
              // Checked exceptions are wrapped here so they pass out through the callback and
              // transaction templates.
              throw new RuntimeException(e);
            }
          }
        });
        return newScen;
      }
    };
    SnpScen newScen = (SnpScen)transactionTemplate.execute(transactionCallBack);
    return newScen;
  }
  
  public static boolean isLatestScenario(SnpScen snpScen, OdiInstance instance)
    throws Exception
  {
    DwgObject parent = getParentObject(snpScen);
    if ((parent == null) || (!(parent instanceof DwgScenSource))) {
      return false;
    }
    List<SnpScen> snpScens = new ArrayList(
      ((DwgScenSource)parent).getScenarios());
    // A parent with a single scenario makes that scenario the latest without comparing dates.
    if (snpScens.size() == 1) {
      return true;
    }
    SnpScen latestScenario = (SnpScen)snpScens.get(0);
    Date latestDate = latestScenario.getLastDate();
    // The latest scenario is the one with the strictly greatest last date; when dates tie, the
    // earliest in iteration order wins.
    for (SnpScen scenario : snpScens)
    {
      Date testDate = scenario.getLastDate();
      // getLastDate is assumed non-null for every scenario; a null date throws here.
      if (testDate.compareTo(latestDate) > 0)
      {
        latestDate = testDate;
        latestScenario = scenario;
      }
    }
    if (snpScen.equals(latestScenario)) {
      return true;
    }
    return false;
  }
  
  public static String getStringFromCharArray(char[] charArray)
  {
    String value = charArray == null ? null : new String(charArray);
    return value;
  }
  
  public static Collection<OdiVcsVersionInfo> getVerInfoOfVersionControlledScenGeneratorAndScenRef(DwgSecurityManager pSecurityToken, DwgConnectConnection pWorkRepConn, DwgConnectConnection pMasterRepConn)
    throws Exception
  {
    Collection<OdiVcsVersionInfo> versionInfos = new ArrayList();
    List<SnpVcsVersionW> versionInfoW = SnpVcsVersionW
      .getVerInfoOfVersionControlledScenGeneratorAndScenRef(pWorkRepConn, 
      pMasterRepConn, pSecurityToken);
    for (SnpVcsVersionW snpVcsVersionW : versionInfoW)
    {
      versionInfos.add(getOdiVcsVersionInfo(snpVcsVersionW));
    }
    return versionInfos;
  }
  
  public static List<OdiObjectInfo> getImportedArtifactsObjectInfoFromVcsRepository(List<OdiObjectInfo> odiObjectInfos, String tagName, OdiInstance odiInstance)
    throws OdiVcsException
  {
    try
    {
      List<OdiObjectInfo> objectInfosToReturn = new ArrayList();
      
      // With a tag, paths are compared using each object's current path; without one, the original
      // path is used.
      boolean isTag = tagName != null;
      
      Collection<OdiVcsVersionInfo> allVersionInfos = 
        getVersionInformationForVersionControlledObjects(odiInstance);
      List<String> allVersionControlledObjectsPath = new ArrayList();
      for (OdiVcsVersionInfo odiVcsVersionInfo : allVersionInfos)
      {
        String path = 
          (isTag) ? odiVcsVersionInfo.getObjCurrentPath() : odiVcsVersionInfo.getObjOriginalPath();
        // A path containing "Master Repository" is converted as a master-repository path; any
        // other path is converted as a work-repository path.
        String odiPath = getOdiObjectPathFromVcsPath(path, true, path.contains("Master Repository"));
        
        allVersionControlledObjectsPath.add(odiPath);
      }
      for (OdiObjectInfo odiObjectInfo : odiObjectInfos)
      {
        String path = odiObjectInfo.getObjectPath();
        String odiPath = getOdiObjectPathFromVcsPath(path, true, path.contains("Master Repository"));
        // Only input object infos whose converted path matches some version-controlled object are
        // returned, kept in input order.
        if (allVersionControlledObjectsPath.contains(odiPath)) {
          objectInfosToReturn.add(odiObjectInfo);
        }
      }
      return objectInfosToReturn;
    }
    catch (Exception e)
    {
      logger.error(Messages.VCS_OPERATION_FAILED, VcsRes
        .getString("getImportedArtifactsObjectInfoFromVcsRepository"));
      
      throw new OdiVcsException(e, Messages.VCS_OPERATION_FAILED, 
        VcsRes.getString("getImportedArtifactsObjectInfoFromVcsRepository"));
    }
  }
  
  public static void copyFileToDirectory(File fileToCopy, String fileToCopyPath, String destinationDirectoryPath, String seperator)
    throws Exception
  {
    // The source path's directory part, everything before its last separator, is appended to the
    // destination. For example, "a/b/c.xml" with separator "/" under "/out" gives "/out" +
    // separatorChar + "a/b".
    String destDirectoryToCopyPath = 
      destinationDirectoryPath + File.separatorChar + 
      fileToCopyPath.substring(0, fileToCopyPath.lastIndexOf(seperator));
    if ((!destDirectoryToCopyPath.isEmpty()) && (destDirectoryToCopyPath != null))
    {
      File destDirectoryToCopy = new File(destDirectoryToCopyPath);
      String directoryPath = destDirectoryToCopy.getAbsolutePath();
      File dir = new File(directoryPath);
      // The directory is created only when it does not already exist, and a failed mkdirs stops
      // the copy with an exception.
      if ((!dir.exists()) && (!dir.mkdirs())) {
        throw new OdiVcsException(Messages.VCS_FAILED_TO_CREATE_DIRECTORY, directoryPath);
      }
      FileUtils.copyFileToDirectory(fileToCopy, destDirectoryToCopy);
    }
  }
  
  public static Proxy getProxyObject(final OdiVcsRepositoryInfo vcsRepoInfo)
  {
    Proxy proxy = null;
    // With no proxy host, null is returned; the caller then connects without a proxy.
    if ((vcsRepoInfo.getProxyUrl() != null) && (!vcsRepoInfo.getProxyUrl().isEmpty())) {
      proxy = new Proxy(
        Proxy.Type.HTTP, 
        new InetSocketAddress(vcsRepoInfo.getProxyUrl(), vcsRepoInfo.getProxyPort()));
    }
    if ((vcsRepoInfo.getProxyUserName() != null) && 
      (!vcsRepoInfo.getProxyUserName().isEmpty()) && (vcsRepoInfo.getProxyUserPassword() != null) && (vcsRepoInfo.getProxyUserPassword().length > 0))
    {
      // Credentials are set as the JVM-wide default Authenticator, which affects every later
      // authenticated connection in the process, not only this repository. This happens even when
      // no proxy host is configured.
      Authenticator.setDefault(
        new Authenticator()
        {
          public PasswordAuthentication getPasswordAuthentication()
          {
            return new PasswordAuthentication(vcsRepoInfo

              .getProxyUserName(), 
              vcsRepoInfo.getProxyUserPassword());
          }
        });
    }
    return proxy;
  }
  
  public static String getObjectTypeFromFilePath(String filePath, OdiInstance odiInstance)
  {
    return getObjectTypeForFile(getFileNameFromPath(filePath, odiInstance));
  }
  
  public static OdiVcsVersionInfo createOdiVcsVersionInfo(String objSrcPath, DwgObject dwgObject, String versionIdentifier, Date versionDate)
    throws Exception
  {
    // The object type code from DwgImportObjectNames must parse as a long, otherwise
    // NumberFormatException is thrown.
    String objType = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
    DbInt objectType = new DbInt(
      Long.parseLong(objType));
    
    OdiVcsVersionInfo odiVcsVersionInfo = 
      new OdiVcsVersionInfo(dwgObject.getObjectInstanceIdentifier(), objectType);
    DwgObject parentObject = getParentObject(dwgObject);
    if (parentObject != null)
    {
      odiVcsVersionInfo.setParentInstanceId(parentObject
        .getObjectInstanceIdentifier());
      odiVcsVersionInfo.setParentObjectType(new DbInt(
        Long.parseLong(DwgImportObjectNames.getObjectTypeIObjectValue(getObjectType(parentObject)))));
    }
    // A new record starts with original and current names equal, original and current paths equal,
    // and both sync flags set to "0".
    odiVcsVersionInfo
      .setInstanceOriginalName(getVcsObjectInstanceName(dwgObject
      .getObjectInstanceName(), dwgObject
      .getOdiInstance()));
    
    odiVcsVersionInfo
      .setInstanceCurrentName(getVcsObjectInstanceName(dwgObject
      .getObjectInstanceName(), dwgObject
      .getOdiInstance()));
    odiVcsVersionInfo.setObjOriginalPath(objSrcPath);
    odiVcsVersionInfo.setObjCurrentPath(objSrcPath);
    odiVcsVersionInfo.setVersionIdentifier(versionIdentifier);
    odiVcsVersionInfo.setVersionDate(versionDate);
    odiVcsVersionInfo.setDeleteSyncRequired("0");
    odiVcsVersionInfo.setMoveSyncRequired("0");
    return odiVcsVersionInfo;
  }
  
  public static void addOrUpdateVcsVersionInformation(OdiInstance pOdiInstance, IOdiVersionInfo srcVersionInfo, DwgObject targetObj, boolean forceUpdate)
    throws Exception
  {
    OdiVcsVersionInfo vcsVerInfo = getVersionInformation(targetObj);
    // Objects with no stored version info get a new record built from the source revision, and
    // nothing is compared.
    if (vcsVerInfo == null)
    {
      vcsVerInfo = 
        createOdiVcsVersionInfo(srcVersionInfo.getPath(), targetObj, srcVersionInfo
        .getRevisionAsString(), ((OdiVersionInfo)srcVersionInfo).getDate());
      
      addVersionInformation(Collections.singleton(vcsVerInfo), pOdiInstance);
      
      return;
    }
    OdiVersionInfo srcVcsVersionInfo = (OdiVersionInfo)srcVersionInfo;
    
    Date srcDate = srcVcsVersionInfo.getDate();
    Date destDate = vcsVerInfo.getVersionDate();
    // An existing record is overwritten only when the source is strictly newer or forceUpdate is
    // set. An equal date leaves it untouched.
    if ((srcDate.after(destDate)) || (forceUpdate))
    {
      // The original path is captured before it is overwritten, so a pending move on the parent
      // can restore it below.
      String originalPath = vcsVerInfo.getObjOriginalPath();
      
      vcsVerInfo.setVersionIdentifier(srcVcsVersionInfo
        .getRevisionAsString());
      
      vcsVerInfo.setVersionDate(srcVcsVersionInfo.getDate());
      vcsVerInfo.setObjCurrentPath(srcVcsVersionInfo.getPath());
      vcsVerInfo.setObjOriginalPath(srcVcsVersionInfo.getPath());
      vcsVerInfo.setInstanceCurrentName(
        targetObj.getObjectInstanceName());
      vcsVerInfo.setInstanceOriginalName(
        targetObj.getObjectInstanceName());
      vcsVerInfo.setMoveSyncRequired("0");
      vcsVerInfo.setDeleteSyncRequired("0");
      DwgObject parentObject = getParentObject(targetObj);
      if (parentObject != null)
      {
        vcsVerInfo
          .setParentInstanceId(parentObject
          .getObjectInstanceIdentifier());
        
        vcsVerInfo.setParentObjectType(new DbInt(Long.parseLong(DwgImportObjectNames.getObjectTypeIObjectValue(getObjectType(parentObject)))));
        
        // On a forced update, a parent with a pending move marks this object as moved too and
        // keeps its old original path, so the move can still be synchronised.
        if (forceUpdate)
        {
          // A pending move on the parent keeps the object's original path for the move sync
          OdiVcsVersionInfo parentVcsVerInfo = 
            getVersionInformation(parentObject);
          if ((parentVcsVerInfo != null) && (parentVcsVerInfo.isMoveSyncRequired()))
          {
            vcsVerInfo.setMoveSyncRequired("1");
            vcsVerInfo.setObjOriginalPath(originalPath);
          }
        }
      }
      updateVersionInformation(Collections.singleton(vcsVerInfo), pOdiInstance);
    }
  }
  
  public static boolean isNullOrEmpty(String str)
  {
    // Whitespace-only strings count as empty.
    if ((str == null) || (str.trim().length() == 0)) {
      return true;
    }
    return false;
  }
  
  public static boolean isSdkClassWithOutBridge(IOdiEntity entity)
  {
    // Matches the entity's exact runtime class only; subclasses of a listed class are not matched.
    return sdkClassesWithoutBridge.contains(entity.getClass());
  }
}
