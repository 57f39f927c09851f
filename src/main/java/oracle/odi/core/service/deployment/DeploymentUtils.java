/*
 * Static helpers for deployment work. They decide whether the current user may perform release
 * manager operations and check whether the repository has version control enabled. They also check
 * the export-key needs of a zipped export and manage the temporary folders, zip files and object
 * type names those steps use. Both export-key checks follow one sequence: make a temporary folder
 * beside the zip, unzip into it, ask ImportFileSupport, then delete the folder.
 */
package oracle.odi.core.service.deployment;

import com.torrorix.core.SnpsZipTools;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.internal.util.OdiLogger;

public class DeploymentUtils
{
  private static final String                  ODITEMP_PREFIX                = "oditemp_";
  static OdiLogger                             logger                        = OdiLogger.getLogger("oracle.odi.core.service.resources.lcm");

  private static final String METHOD_PERFORM_RM_OPERATIONS = "performRmOperations";

  /**
   * Checks run in order: a supervisor is accepted at once; under IDCS authentication the answer
   * depends only on whether the user's access profiles include DI_SUITE_DEVELOPER; otherwise the
   * master repository is loaded and the performRmOperations permission is checked on it. Any
   * exception is logged at debug level and yields false, and the finally block closes the master
   * connection on every path, including the early returns.
   */
  public static boolean isReleaseManager(OdiInstance pOdiInstance)
  {
    DwgConnectConnection pMasterRepConn = null;

    try
    {
      pMasterRepConn = OdiVcsUtils.getMasterRepositoryConnection(pOdiInstance);
      
      DwgSecurityManager pSecurityToken =
        pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        
      if (pSecurityToken.isSupervisor()) 
      {
        return true;
      }

      if (pSecurityToken.getOdiInstance().getSecurityManager().isUsingIDCSAuthentication())
      {
        if (((DefaultDwgSecurityManager) pSecurityToken).getAccessProfilesForIDCS().contains(oracle.odi.core.security.SecurityManager.DI_SUITE_DEVELOPER))
        {
          return true;
        }
        return false;
      }

      SnpLocRep masterRepository =
          SnpLocRep.getMasterLocRep(pMasterRepConn, pMasterRepConn,
                                    pSecurityToken);
      return OdiVcsUtils.checkPermission(masterRepository,
                                         METHOD_PERFORM_RM_OPERATIONS);
    }
    catch (Exception ex)
    {
      logger.debug("Error while determining if user is release manager or not"
          + ex.getMessage());
    }
    finally
    {
      OdiVcsUtils.closeConnections(pMasterRepConn, null);
    }
    return false;
  }
  
  /**
   * A null instance returns false without consulting the VCS configuration.
   */
  public static boolean isRepositoryConfiguredWithVCS(OdiInstance pOdiInstance)
  {
    if (pOdiInstance == null)
    {
      return false;
    }
    return OdiVcsRepositoryConfiguration.isVcsEnabled(pOdiInstance);
  }

  /**
   * Returns false when the path is null or the file does not exist; otherwise the answer comes
   * from the unzipped content, and the temporary folder is removed even if the check throws.
   */
  public static boolean isExportKeyRequired(String pZipFile) throws Exception
  {
    if (pZipFile == null)
    {
      return false;
    }
    File zipFile = new File(pZipFile);
    if (!zipFile.exists())
    {
      return false;
    }
    
    String tempDir = createTempDirForExport(zipFile.getParent());
    unzipToFolder(pZipFile, tempDir);

    boolean isExportKeyRequired = false;
    try
    {
      isExportKeyRequired = ImportFileSupport.getInstance().isExportKeyRequired(tempDir);
    }
    finally
    {
      deleteTempFolder(tempDir);
    }
    return isExportKeyRequired;
  }
  
  /**
   * Follows the same flow as isExportKeyRequired, passing the key to ImportFileSupport to check
   * against the unzipped export.
   */
  public static boolean isExportKeyValid(String pZipFile, char[] pExportKey) throws Exception
  {
    if (pZipFile == null)
    {
      return false;
    }
    File zipFile = new File(pZipFile);
    if (!zipFile.exists())
    {
      return false;
    }
    
    String tempDir = createTempDirForExport(zipFile.getParent());
    unzipToFolder(pZipFile, tempDir);

    boolean isExportKeyValid = false;
    try
    {
      isExportKeyValid = ImportFileSupport.getInstance().isExportKeyValid(tempDir, pExportKey);
    }
    finally
    {
      deleteTempFolder(tempDir);
    }
    return isExportKeyValid;
  }
  
  /**
   * The folder name ends in a random int, which may be negative: with pDir "/data", a / separator
   * and nextInt giving -42, the result is "/data/oditemp_-42". The path is returned whether or not
   * mkdirs created anything.
   */
  public static String createTempDirForExport(String pDir)
  {
    String tempDirPath = pDir + File.separatorChar + ODITEMP_PREFIX + new Random().nextInt();
    File tempDir = new File(tempDirPath);
    tempDir.mkdirs();
    return tempDirPath;
  }
  
  /**
   * Deletes depth first, emptying each subdirectory before removing it, because a directory can
   * only be deleted once it is empty; failed deletes are not reported.
   */
  public static void deleteTempFolder(String dirName)
  {
    File dir = new File(dirName);
    if (!dir.exists())
    {
      return;
    }
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++)
    {
      File child = files[i];
      if (child.isDirectory())
      {
        deleteTempFolder(child.getAbsolutePath());
      }
      else
      {
        child.delete();
      }
    }
    dir.delete();
  }
  
  public static void deleteFile(String fileName)
  {
    File file = new File(fileName);
    if (!file.exists())
    {
      return;
    }
    file.delete();
  }
  
  /**
   * Zips the files of the input folder into pZipFileName under pOutputDir using UTF-8; the helper
   * takes the zip name before the output folder.
   */
  public static void zipFolder(String pInputDirectoryToZip,
                                       String pOutputDir, 
                                       String pZipFileName)
  throws FileNotFoundException, IOException
  {
    SnpsZipTools.zipDirectoryFiles(pInputDirectoryToZip, pZipFileName, pOutputDir, "UTF-8");
  }

  public static void unzipToFolder(String pZipFileName,
                                         String pOutputDir) throws IOException
  {
    SnpsZipTools.unzipFile(pZipFileName, "UTF-8", pOutputDir, null);
  }
  
  /**
   * ReusableMapping must match exactly, while any class implementing IKnowledgeModule, or OdiSKM
   * itself, maps to the knowledge module type. Other classes go through OdiVcsUtils, and when no
   * internal type is found the result is null.
   */
  public static String getObjectTypeDisplayName(Class<? extends IOdiEntity> pClass)
  {
    String objectType = null;
    if (pClass.equals(ReusableMapping.class))
    {
      objectType = "INTERNAL_SNP_MAPPING_REUSABLE";
    }
    else if (IKnowledgeModule.class.isAssignableFrom(pClass) || OdiSKM.class.equals(pClass))
    {
      objectType = "INTERNAL_SNP_TRT_FOR_KM";
    }
    else
    {
      objectType = OdiVcsUtils.getObjectType(pClass);
    }

    if (objectType == null)
    {
      return null;
    }
    else
    {
      return DwgImportObjectNames.getObjectTypeDisplayName(objectType, true);
    }
  }

  /**
   * Compares classes by equality, so subclasses of the three listed classes are not recognised.
   */
  public static boolean isPhysicalTopologyObject(Class<? extends DwgObject> pClass)
  {
    return SnpConnect.class.equals(pClass)
        || SnpAgent.class.equals(pClass)
        || SnpPschema.class.equals(pClass);
  }
}
