/*
 * Imports repository content from export XML files, folders and zip archives into the master or
 * work repository, and replaces existing procedures, scenarios and SKMs from XML. Most public
 * entry points validate the export key, run a callback through a transactional template that joins
 * the caller's transaction, flush the entity manager, then hand off to RepositoryManager,
 * DwgObject or SnpSolution. Checked failures inside callbacks are wrapped in RuntimeException and
 * unwrapped at the public boundary into OdiImportException. A static table of file-name prefixes
 * decides the target repository and entity class. Coherence-check and event-manager objects are
 * kept in fields and carry over between calls.
 */
package oracle.odi.impexp.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsNotConsistentSynonymImport;
import com.torrorix.core.UUIDUtils;
import com.torrorix.core.WildcardFilenameFilter;
import com.torrorix.dwg.CheckImportRepCoherenceCallBackForNonGui;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.ImportListener4PopUpgrade;
import com.torrorix.dwg.OdiImportForbiddenException;
import com.torrorix.dwg.SnpsIsReferencedException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.OggDeploymentProfile;
import com.torrorix.dwg.dbobj.OggFolder;
import com.torrorix.dwg.dbobj.OggMapping;
import com.torrorix.dwg.dbobj.OggMetadata;
import com.torrorix.dwg.dbobj.OggProject;
import com.torrorix.dwg.dbobj.OggSolution;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSolution;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.repository.manager.RepositoryVersions;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsFileFromUrl;
import com.torrorix.tools.core.exception.OdiImportTrtOverAKmException;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiSKMDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiScenarioDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.security.OdiProfile;
import oracle.odi.domain.security.OdiUser;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiObject;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.OdiImportGenericException;
import oracle.odi.impexp.OdiImportInvalidZipSourceException;
import oracle.odi.impexp.OdiImportNotConsistentSynonymException;
import oracle.odi.impexp.OdiImportNotSupportedException;
import oracle.odi.impexp.OdiImportReplaceException;
import oracle.odi.impexp.OdiImportUserProcedureOverKMException;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.internal.util.MessageHandle;

import org.springframework.util.Assert;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Some state outlives a single call: the coherence callback, the event manager and the KM replace
 * flag are fields, so several imports on one instance, from one thread or several, share them. The
 * deprecated overloads each log a warning and then call the newer overload with a null export key
 * and import-without-cipher-data set to true.
 */
public class ImportServiceImpl
  implements IImportService
{
  private static final String REPOSITORY_MANAGER_IMPORT_FILE_INFO = "RepositoryManager.importFileInfo";
  /**
   * Source of everything repository-related here: the security manager for permission checks, the
   * transactional entity manager flushed before imports, the transaction manager used by
   * importReplaceKMFromXml, and the KM finder. Assigned once, in the constructor.
   */
  private OdiInstance mOdiInstance;
  /**
   * Singleton registry that maps a domain entity class to the bridge which loads the legacy
   * DwgObject behind an entity. It is used to resolve an import parent and the procedure or
   * scenario being replaced.
   */
  private DwgObjectBridgeRegistry mBridgeRegistry;
  /**
   * Loaded once when the class initializes; ResourceBundle.getBundle throws
   * MissingResourceException if the bundle is absent, which makes class initialization fail. The
   * only key read from it is the deprecation warning.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com/torrorix/res/repository");
  /**
   * While true, testKMImport returns without checking, so a KM_ file may be imported in a mode
   * other than duplication. importReplaceKMFromXml sets it around its insert and clears it in a
   * finally block; being an instance field, it applies to every import running on this instance
   * meanwhile.
   */
  private boolean isKMImportReplaceFromXML = false;
  /**
   * Protected and possibly null. importObjectWork creates it lazily because it reads the shortcut
   * manager from it right after the import; the other paths pass the field to the import layer as
   * it stands, null included.
   */
  protected ImportEventManager mImportEventManager;
  /**
   * Created lazily by the first path that needs it, from that call's pDeclareMissingRepository;
   * once set it is reused, so a later call with a different flag value does not replace it. The
   * replace methods build their own callback instead of reading this field.
   */
  protected ICheckImportRepCoherenceCallback mCheckImportRepCoherenceCallback;
  
  /**
   * No argument check is made; a null instance only surfaces later, when an import first asks it
   * for its security or entity manager.
   */
  public ImportServiceImpl(OdiInstance pOdiInstance)
  {
    this.mOdiInstance = pOdiInstance;
    this.mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
  }
  
  // Export file name prefix -> { repository location ("W", "M" or "E"), imported entity class }
  private static Map<String, Object[]> sPrefixLocationClassMap = new LinkedHashMap();
  
  /**
   * A null entity is accepted and nothing is checked, which lets callers pass an optional parent
   * straight through. Otherwise the security manager checks WRITE permission on the entity, and
   * its exceptions leave this method unchanged.
   */
  void checkPermission(IRepositoryEntity entity)
    throws PermissionDeniedException, InvalidAuthenticationAPIUsageException
  {
    if (null == entity) {
      return;
    }
    oracle.odi.core.security.SecurityManager sm = this.mOdiInstance.getSecurityManager();
    sm.checkPermission(entity, PermissionType.WRITE);
  }
  
  /**
   * Only roots that are also repository entities are checked; a root of any other type passes
   * without a permission check.
   */
  void checkPermission(IImportRoot entity)
    throws PermissionDeniedException, InvalidAuthenticationAPIUsageException
  {
    if (null == entity) {
      return;
    }
    if ((entity instanceof IRepositoryEntity)) {
      checkPermission((IRepositoryEntity)entity);
    }
  }
  
  @Override
  @Deprecated
  public void importExecutionEnvironmentFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importExecutionEnvironmentFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Imports the execution environment scope of the master repository from an exported folder; the
   * scope is picked by the constant handed to importTopomasterFromFolder inside the callback.
   */
  @Override
  public void importExecutionEnvironmentFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      // Runs before the template, so a key problem is reported before any repository callback
      // starts; a runtime exception from it is handled by the catch below like any other failure.
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      // Mandatory propagation makes the template join a transaction the caller already holds
      // instead of opening one, so callers must begin a transaction on the instance first; commit
      // or rollback stays with them.
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          // Pushes pending entity-manager changes to the database so that the legacy import, which
          // works through the raw repository connections, sees them.
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          // Import type 3 is the value used for the execution environment; the sibling methods
          // pass 0 for topology, 1 for logical topology, 2 for master and 4 for security, and
          // RepositoryManager picks the scope from it.
          ImportServiceImpl.this.importTopomasterFromFolder(pImportMode, pFolderPath, 3, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pExportKey, pImportWithoutCipherData);
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      // Callbacks can only throw unchecked exceptions, so checked failures arrive wrapped. When
      // the cause is already an OdiImportException it is rethrown as is; otherwise the wrapper's
      // message and cause become an OdiImportGenericException, and a runtime exception without a
      // cause yields one with a null cause.
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Deprecated zip form that keeps the caller's unzip directory while supplying the default key
   * arguments.
   */
  @Override
  @Deprecated
  public void importExecutionEnvironmentFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importExecutionEnvironmentFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip variant of the execution environment import; the archive is checked and its path logged
   * inside importTopomasterFromZipFile, within the callback rather than before the transaction.
   */
  @Override
  public void importExecutionEnvironmentFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          // Same scope constant 3 as the folder variant, plus the caller's unzip directory, which
          // may be null.
          ImportServiceImpl.this.importTopomasterFromZipFile(pImportMode, pZipFilePath, 3, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Deprecated form with neither unzip directory nor export key: both go down as null.
   */
  @Override
  @Deprecated
  public void importExecutionEnvironmentFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importExecutionEnvironmentFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, null, true);
  }
  
  /**
   * Passes a null unzip directory and leaves the choice of extraction location to
   * RepositoryManager.
   */
  @Override
  public void importExecutionEnvironmentFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    importExecutionEnvironmentFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Override
  @Deprecated
  public void importLogicalTopologyFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importLogicalTopologyFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Logical topology import from a folder; apart from the scope constant 1 it follows the same
   * steps as the execution environment import.
   */
  @Override
  public void importLogicalTopologyFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          // Constant 1 selects logical topology in masterRepositoryImport.
          ImportServiceImpl.this.importTopomasterFromFolder(pImportMode, pFolderPath, 1, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importLogicalTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importLogicalTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the logical topology import; archive validation happens inside the callback
   * through importTopomasterFromZipFile.
   */
  @Override
  public void importLogicalTopologyFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromZipFile(pImportMode, pZipFilePath, 1, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importLogicalTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    // Goes through the five-argument overload, which then supplies a null unzip directory.
    importLogicalTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, true);
  }
  
  @Override
  public void importLogicalTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    importLogicalTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Override
  @Deprecated
  public void importMasterFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importMasterFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Master scope import from a folder, selected by the constant 2 passed inside the callback.
   */
  @Override
  public void importMasterFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromFolder(pImportMode, pFolderPath, 2, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Deprecated master zip form; only the unzip directory is kept from the caller beyond mode, path
   * and flag.
   */
  @Override
  @Deprecated
  public void importMasterFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importMasterFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the master scope import; a failed archive validation comes back wrapped and is
   * converted by the catch below.
   */
  @Override
  public void importMasterFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromZipFile(pImportMode, pZipFilePath, 2, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Two hops: the deprecated form calls the five-argument overload, which adds the null unzip
   * directory.
   */
  @Override
  @Deprecated
  public void importMasterFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importMasterFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, true);
  }
  
  @Override
  public void importMasterFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    // Non-deprecated short form that passes a null unzip directory.
    importMasterFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Override
  @Deprecated
  public void importObjectFromXml(int pImportMode, String pFileName, boolean pDeclareMissingRepository)
    throws OdiImportException, IOException
  {
    showWarningMessageForDeprecatedAPIs();
    importObjectFromXml(pImportMode, pFileName, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Routes a single exported XML file by its file-name prefix. Checks run in order: log,
   * import-mode rules for KM_, POP_ and OBJ_ files, class-level edit authorization, export-key
   * validation, then the master or work path. Example: "PROJ_Sales.xml" resolves to OdiProject and
   * "W", so it goes to importObjectWork with no parent; "CONN_Db.xml" resolves to OdiDataServer
   * and "M", so it goes to importObjectMaster. Exceptions from the checks before the try leave
   * unconverted.
   */
  @Override
  public void importObjectFromXml(int pImportMode, final String pFileName, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException, IOException
  {
    // The logged text comes from the repository setup logger's message for this key, with the file
    // name as its argument.
    MessageHandle messageHandle = RepositorySetupLogger.getMessageHandle("RepositoryManager.importFileInfo");
    
    RepositorySetupLogger.LOGGER.info(messageHandle, pFileName);
    // Each test throws IllegalArgumentException when the mode does not suit the prefix; a file
    // with none of the three prefixes passes all of them.
    testKMImport(pImportMode, pFileName);
    testPopImport(pImportMode, pFileName);
    testObjImport(pImportMode, pFileName);
    
    // A prefix missing from the table makes this throw OdiRuntimeException here, outside the try,
    // so it is not turned into an OdiImportGenericException.
    Class<?> sourceClass = getClassForFilename(pFileName);
    // A class-level "edit" authorization, unlike checkPermission's WRITE check on an entity.
    // Prefixes registered with a null class, such as SOL_ or VER_, skip it.
    if ((sourceClass != null) && (!this.mOdiInstance.getSecurityManager().isAuthorized(sourceClass, 
      "edit"))) {
      // PermissionDeniedException is unchecked, since the replace callbacks throw it from methods
      // that declare nothing, so it leaves this method directly, before any transaction work.
      throw new PermissionDeniedException(Messages.ERR_SECURITY_PERMISSION_IS_DENIED, "Permission");
    }
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFileName, pExportKey, pImportWithoutCipherData);
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      final TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      // Only "M" takes the master path; "W" and "E" entries, scenarios and scenario folders
      // included, go through the work repository callback.
      String location = getLocationForFilename(pFileName);
      if (location.equals("M")) {
        importObjectMaster(pImportMode, pFileName, null, pDeclareMissingRepository, template, pExportKey, pImportWithoutCipherData);
      } else {
        importObjectWork(pImportMode, pFileName, null, pDeclareMissingRepository, template, pExportKey, pImportWithoutCipherData);
      }
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      e.printStackTrace();
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Example: "KM_IKM_Load.xml" with IMPORT_MODE_SYNONYM_INSERT throws, while
   * IMPORT_MODE_DUPLICATION passes. Only the name part of the path is tested and the match is
   * case-sensitive, so "km_x.xml" is not treated as a KM.
   */
  private void testKMImport(int pImportMode, String pFileName)
  {
    if (this.isKMImportReplaceFromXML) {
      return;
    }
    File file = new File(pFileName);
    if ((file.getName().startsWith("KM_")) && 
      (pImportMode != IMPORT_MODE_DUPLICATION)) {
      throw new IllegalArgumentException("When importing a KM, you must use IMPORT_MODE_DUPLICATION");
    }
  }
  
  /**
   * POP_ files accept duplication or synonym insert; synonym update, for example, is rejected.
   */
  private void testPopImport(int pImportMode, String pFileName)
  {
    File file = new File(pFileName);
    if ((file.getName().startsWith("POP_")) && 
      (pImportMode != IMPORT_MODE_DUPLICATION) && (pImportMode != IMPORT_MODE_SYNONYM_INSERT)) {
      throw new IllegalArgumentException("When importing an old Interface, you must use IMPORT_MODE_SYNONYM_INSERT or IMPORT_MODE_DUPLICATION");
    }
  }
  
  /**
   * OBJ_ files are the reverse case: duplication is rejected and only the two synonym modes pass.
   */
  private void testObjImport(int pImportMode, String pFileName)
  {
    File file = new File(pFileName);
    if ((file.getName().startsWith("OBJ_")) && 
      (pImportMode != IMPORT_MODE_SYNONYM_INSERT) && (pImportMode != IMPORT_MODE_SYNONYM_UPDATE)) {
      throw new IllegalArgumentException("When importing an Object, you must use IMPORT_MODE_SYNONYM_INSERT or IMPORT_MODE_SYNONYM_UPDATE");
    }
  }
  
  /**
   * Deprecated parented form; the parent and flag pass through, the key arguments are defaulted.
   */
  @Override
  @Deprecated
  public void importObjectFromXml(int pImportMode, String pFileName, IImportRoot pObjectParent, boolean pDeclareMissingRepository)
    throws OdiImportNotSupportedException, OdiImportException, IOException
  {
    showWarningMessageForDeprecatedAPIs();
    importObjectFromXml(pImportMode, pFileName, pObjectParent, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Parented form: the parent must not be null, because supportsImport is called on it right after
   * checkPermission, which itself lets null through. A prefix registered with a null class, such
   * as SOL_, is refused here as unsupported, where the parentless form would still route it by
   * location.
   */
  @Override
  public void importObjectFromXml(int pImportMode, final String pFileName, final IImportRoot pObjectParent, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportNotSupportedException, OdiImportException, IOException
  {
    Class<?> sourceClass = getClassForFilename(pFileName);
    
    checkPermission(pObjectParent);
    if (sourceClass == null) {
      throw new OdiImportNotSupportedException("This implementation is currently unable to import this type of object under the given parent");
    }
    // The cast is unchecked at run time because of generic erasure; the parent decides from the
    // Class object alone whether it accepts the child type.
    if (!pObjectParent.supportsImport((Class<IOdiEntity>) sourceClass)) {
      throw new OdiImportNotSupportedException("This parent object doesn't support this imported object.");
    }
    // The mode checks run after the parent checks, so an unsupported parent is reported before an
    // unsuitable mode.
    testKMImport(pImportMode, pFileName);
    testPopImport(pImportMode, pFileName);
    testObjImport(pImportMode, pFileName);
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFileName, pExportKey, pImportWithoutCipherData);
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      String location = getLocationForFilename(pFileName);
      if (location.equals("M")) {
        importObjectMaster(pImportMode, pFileName, pObjectParent, pDeclareMissingRepository, template, pExportKey, pImportWithoutCipherData);
      } else {
        importObjectWork(pImportMode, pFileName, pObjectParent, pDeclareMissingRepository, template, pExportKey, pImportWithoutCipherData);
      }
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Imports one XML file into the work repository, under an optional parent. Inside the callback
   * the steps are: flush, resolve the parent's DwgObject, ensure the event manager and coherence
   * callback exist, import, move the id counters, resolve shortcut references, run the interface
   * upgrade listener, and refresh the parent; a failure in any step skips the rest.
   */
  private void importObjectWork(final int pImportMode, final String pFileName, final IImportRoot pObjectParent, final boolean pDeclareMissingRepository, final TransactionalDwgObjectTemplate template, final char[] pExportKey, final boolean pImportWithoutCipherData)
  {
    // Checked again here, before the transaction callback; a null parent passes.
    checkPermission(pObjectParent);
    template.execute(new IWorkRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
      {
        ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
        
        DwgObject parentObject = null;
        
        if (pObjectParent != null)
        {
          // The bridge is chosen by the parent's runtime class, and the parent must also be an
          // IOdiEntity, otherwise the cast throws ClassCastException.
          IDwgObjectBridge bridge = ImportServiceImpl.this.mBridgeRegistry.getDwgObjectBridge(pObjectParent.getClass());
          parentObject = bridge.getDwgObject((IOdiEntity)pObjectParent, pMasterRepository, pWorkRepository, pSecurityToken);
        }
        // Must exist before the shortcut step below, which dereferences it; once created it stays
        // on this instance for later imports.
        if (ImportServiceImpl.this.mImportEventManager == null) {
          ImportServiceImpl.this.mImportEventManager = new ImportEventManager();
        }
        if (ImportServiceImpl.this.mCheckImportRepCoherenceCallback == null) {
          ImportServiceImpl.this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
        }
        try
        {
          // The parsed objects are written through the work repository connection, with the master
          // connection passed alongside; a null parentObject means the file's root object is
          // imported without a parent.
          DwgObject.importFromXml(pFileName, pImportMode, parentObject, true, false, pWorkRepository, pMasterRepository, pSecurityToken, ImportServiceImpl.this.mImportEventManager, ImportServiceImpl.this.mCheckImportRepCoherenceCallback, pExportKey, pImportWithoutCipherData);
          // The boolean is false here and true in importObjectMaster, matching the repository
          // whose counters are moved.
          RepositorySequenceUtils.moveIdCounters(pImportMode, false, pWorkRepository);
          
          // Runs after the import so that shortcut references created by this file can be resolved
          // against the rows just written.
          ImportServiceImpl.this.mImportEventManager.getShortcutManager().fixReference(pSecurityToken);
          
          // Runs last, once references are resolved, with the same import mode as the import
          // itself.
          DwgObject.runImportListener4PopUpgradeForImport(pWorkRepository, pMasterRepository, pSecurityToken, pImportMode);
        }
        catch (SnpsInexistantObjectException e)
        {
          throw new RuntimeException(e);
        }
        catch (SnpsNotConsistentSynonymImport e)
        {
          // Most failures are wrapped as they are; synonym inconsistency, a user procedure over a
          // KM and a forbidden import are first translated into their public oracle.odi.impexp
          // types, which the public method's catch rethrows as the cause when they are
          // OdiImportException instances.
          throw new RuntimeException(new OdiImportNotConsistentSynonymException(e));
        }
        catch (OdiImportTrtOverAKmException e)
        {
          throw new RuntimeException(new OdiImportUserProcedureOverKMException(e));
        }
        catch (SnpsSimpleMessageException e)
        {
          // This branch wraps in OdiRuntimeException instead of a plain RuntimeException; the
          // public catch still inspects its cause.
          throw new OdiRuntimeException(e);
        }
        catch (ParserConfigurationException e)
        {
          throw new RuntimeException(e);
        }
        catch (SQLException e)
        {
          throw new RuntimeException(e);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
        catch (SAXException e)
        {
          throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
          throw new RuntimeException(e);
        }
        catch (OdiImportForbiddenException e)
        {
          throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
        }
        catch (IllegalAccessException e)
        {
          throw new RuntimeException(e);
        }
        catch (NoSuchMethodException e)
        {
          throw new RuntimeException(e);
        }
        catch (InvocationTargetException e)
        {
          throw new RuntimeException(e);
        }
        catch (Exception e)
        {
          // The final catch takes any remaining exception from the import layer, so doAction never
          // has to declare one.
          throw new RuntimeException(e);
        }
        // Refreshing after a successful import reloads the parent from the database, so its
        // entity-manager state includes the children written through the connections.
        if (pObjectParent != null) {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().refresh((IOdiEntity)pObjectParent);
        }
        return null;
      }
    });
  }
  
  /**
   * Master repository counterpart of importObjectWork: the same parent lookup and import call, but
   * the master connection fills both connection positions and the counters are moved with the
   * master flag. The event manager is passed as the field holds it, without lazy creation, and no
   * shortcut or upgrade step runs.
   */
  private void importObjectMaster(final int pImportMode, final String pFileName, final IImportRoot pObjectParent, final boolean pDeclareMissingRepository, final TransactionalDwgObjectTemplate template, final char[] pExportKey, final boolean pImportWithoutCipherData)
  {
    checkPermission(pObjectParent);
    template.execute(new IMasterRepositoryDwgObjectCallback()
    {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
      {
        ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
        
        DwgObject parentObject = null;
        
        if (pObjectParent != null)
        {
          IDwgObjectBridge bridge = ImportServiceImpl.this.mBridgeRegistry.getDwgObjectBridge(pObjectParent.getClass());
          // The bridge receives the master connection twice, since a master callback provides no
          // work repository connection.
          parentObject = bridge.getDwgObject((IOdiEntity)pObjectParent, pMasterRepository, pMasterRepository, pSecurityToken);
        }
        if (ImportServiceImpl.this.mCheckImportRepCoherenceCallback == null) {
          ImportServiceImpl.this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
        }
        try
        {
          DwgObject.importFromXml(pFileName, pImportMode, parentObject, true, false, pMasterRepository, pMasterRepository, pSecurityToken, ImportServiceImpl.this.mImportEventManager, ImportServiceImpl.this.mCheckImportRepCoherenceCallback, pExportKey, pImportWithoutCipherData);
          RepositorySequenceUtils.moveIdCounters(pImportMode, true, pMasterRepository);
          // Here the refresh sits inside the try, before the return, so it also runs only after a
          // successful import.
          if (pObjectParent != null) {
            ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().refresh((IOdiEntity)pObjectParent);
          }
          return null;
        }
        catch (SnpsInexistantObjectException e)
        {
          throw new RuntimeException(e);
        }
        catch (SnpsNotConsistentSynonymImport e)
        {
          throw new RuntimeException(new OdiImportNotConsistentSynonymException(e));
        }
        catch (OdiImportTrtOverAKmException e)
        {
          throw new RuntimeException(new OdiImportUserProcedureOverKMException(e));
        }
        catch (SnpsSimpleMessageException e)
        {
          throw new RuntimeException(e);
        }
        catch (ParserConfigurationException e)
        {
          throw new RuntimeException(e);
        }
        catch (SQLException e)
        {
          throw new RuntimeException(e);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
        catch (SAXException e)
        {
          throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
          throw new RuntimeException(e);
        }
        catch (OdiImportForbiddenException e)
        {
          throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
        }
        catch (IllegalAccessException e)
        {
          throw new RuntimeException(e);
        }
        catch (NoSuchMethodException e)
        {
          throw new RuntimeException(e);
        }
        catch (InvocationTargetException e)
        {
          throw new RuntimeException(e);
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
  }
  
  @Override
  @Deprecated
  public void importSecurityFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importSecurityFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Security scope import from a folder, selected by the constant 4 passed inside the callback.
   */
  @Override
  public void importSecurityFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromFolder(pImportMode, pFolderPath, 4, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importSecurityFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importSecurityFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the security import; the caller's unzip directory, possibly null, goes down
   * unchanged.
   */
  @Override
  public void importSecurityFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromZipFile(pImportMode, pZipFilePath, 4, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importSecurityFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importSecurityFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, true);
  }
  
  @Override
  public void importSecurityFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    // Non-deprecated short form that passes a null unzip directory.
    importSecurityFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Deprecated
  public void importSolution(int pImportMode, String pZipFile, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importSolution(pImportMode, pZipFile, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Solution import from a zip archive into the work repository. The archive is not routed through
   * the prefix table; SnpSolution.importFromZip reads it itself. The event manager is passed as
   * the field holds it, possibly null.
   */
  public void importSolution(final int pImportMode, final String pZipFile, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFile, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          
          if (ImportServiceImpl.this.mCheckImportRepCoherenceCallback == null) {
            ImportServiceImpl.this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
          }
          try
          {
            // File.toURI makes the path absolute, so a relative name is resolved against the
            // process's working directory before it becomes a URL.
            SnpSolution.importFromZip(new File(pZipFile).toURI().toURL(), pImportMode, null, pWorkRepository, pMasterRepository, pSecurityToken, false, ImportServiceImpl.this.mImportEventManager, ImportServiceImpl.this.mCheckImportRepCoherenceCallback, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          }
          catch (SnpsInexistantObjectException e)
          {
            throw new RuntimeException(e);
          }
          catch (SnpsNotConsistentSynonymImport e)
          {
            throw new RuntimeException(e);
          }
          catch (SecurityAccessException e)
          {
            // Converted to the public PermissionDeniedException, keeping the repository class,
            // permission type and database id of the refused object, then wrapped for the outer
            // catch.
            PermissionDeniedException deniedException = PermissionDeniedException.permissionDeniedForSnpClass(e.getSnpClass(), e.getPermissionType(), e.getDatabaseId(), e);
            
            throw new RuntimeException(deniedException);
          }
          catch (OdiImportTrtOverAKmException e)
          {
            throw new RuntimeException(e);
          }
          catch (SnpsSimpleMessageException e)
          {
            throw new RuntimeException(e);
          }
          catch (SAXNotSupportedException e)
          {
            throw new RuntimeException(e);
          }
          catch (SAXNotRecognizedException e)
          {
            throw new RuntimeException(e);
          }
          catch (MalformedURLException e)
          {
            throw new RuntimeException(e);
          }
          catch (ClassNotFoundException e)
          {
            throw new RuntimeException(e);
          }
          catch (ParserConfigurationException e)
          {
            throw new RuntimeException(e);
          }
          catch (SQLException e)
          {
            throw new RuntimeException(e);
          }
          catch (IOException e)
          {
            throw new RuntimeException(e);
          }
          catch (SAXException e)
          {
            throw new RuntimeException(e);
          }
          catch (NoSuchMethodException e)
          {
            throw new RuntimeException(e);
          }
          catch (OdiImportForbiddenException e)
          {
            // The legacy forbidden-import exception is replaced by the public type of the same
            // simple name, hence the fully qualified name here.
            throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
          }
          catch (IllegalAccessException e)
          {
            throw new RuntimeException(e);
          }
          catch (InvocationTargetException e)
          {
            throw new RuntimeException(e);
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importSolution(int pImportMode, String pZipFile, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importSolution(pImportMode, pZipFile, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Non-deprecated short form: passes a null unzip directory.
   */
  @Override
  public void importSolution(int pImportMode, String pZipFile, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    importSolution(pImportMode, pZipFile, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Override
  @Deprecated
  public void importTopologyFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importTopologyFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Whole-topology import from a folder; constant 0 selects the topology scope.
   */
  @Override
  public void importTopologyFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromFolder(pImportMode, pFolderPath, 0, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the topology import, using the same constant 0.
   */
  @Override
  public void importTopologyFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.importTopomasterFromZipFile(pImportMode, pZipFilePath, 0, pMasterRepository, pSecurityToken, pDeclareMissingRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, true);
  }
  
  @Override
  public void importTopologyFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    // Short form without unzip directory, which goes down as null.
    importTopologyFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  @Override
  @Deprecated
  public void importWorkRepositoryFromFolder(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importWorkRepositoryFromFolder(pImportMode, pFolderPath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Work repository import from a folder. The callback receives both connections and returns
   * whatever workImport returns, null on success; the result is not passed on to the caller.
   */
  @Override
  public void importWorkRepositoryFromFolder(final int pImportMode, final String pFolderPath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          
          return ImportServiceImpl.this.workImport(pImportMode, pFolderPath, pDeclareMissingRepository, pSecurityToken, pMasterRepository, pWorkRepository, pExportKey, pImportWithoutCipherData);
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importWorkRepositoryFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importWorkRepositoryFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the work repository import; archive validation happens in workImportFromZip,
   * inside the transaction callback.
   */
  @Override
  public void importWorkRepositoryFromZipFile(final int pImportMode, final String pZipFilePath, final boolean pDeclareMissingRepository, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          
          // Returns workImportFromZip's null result; the unzip directory comes from the caller
          // unchanged.
          return ImportServiceImpl.this.workImportFromZip(pImportMode, pZipFilePath, pDeclareMissingRepository, pSecurityToken, pMasterRepository, pWorkRepository, pUnzipDirName, pExportKey, pImportWithoutCipherData);
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importWorkRepositoryFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importWorkRepositoryFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, true);
  }
  
  @Override
  public void importWorkRepositoryFromZipFile(int pImportMode, String pZipFilePath, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    // Short form that passes a null unzip directory.
    importWorkRepositoryFromZipFile(pImportMode, pZipFilePath, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  /**
   * Builds a RepositoryManager with the work connection first and the master second, whereas the
   * master-only helpers pass the master connection twice. The folder becomes a file URL; for an
   * existing directory File.toURI ends the URI with a slash, so the folder is addressed as a
   * directory.
   */
  protected Object workImport(int pImportMode, String pFolderPath, boolean pDeclareMissingRepository, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
    try
    {
      // Must be set before the import call below, which receives the field; the first caller's
      // flag governs it for later calls as well.
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      rm.workRepositoryImport(new File(pFolderPath).toURI().toURL(), pImportMode, false, this.mImportEventManager, this.mCheckImportRepCoherenceCallback, false, pExportKey, pImportWithoutCipherData, false);
      
      return null;
    }
    catch (SnpsInexistantObjectException e)
    {
      throw new RuntimeException(e);
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new RuntimeException(e);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXNotSupportedException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXNotRecognizedException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Zip variant: validateImportZipSource runs first, so an invalid archive fails as a wrapped
   * OdiImportInvalidZipSourceException before the coherence callback is created or
   * RepositoryManager reads anything.
   */
  protected Object workImportFromZip(int pImportMode, String pZipFile, boolean pDeclareMissingRepository, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
    try
    {
      validateImportZipSource(pZipFile);
      
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      // RepositoryManager reads the archive itself; the unzip directory, export key and cipher
      // flag are passed through unchanged.
      rm.workRepositoryImportFromZipFile(pZipFile, pImportMode, false, this.mImportEventManager, this.mCheckImportRepCoherenceCallback, false, pUnzipDirName, pExportKey, pImportWithoutCipherData);
      
      return null;
    }
    catch (SnpsInexistantObjectException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportInvalidZipSourceException e)
    {
      throw new RuntimeException(e);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXNotSupportedException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXNotRecognizedException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Overload without unzip directory; passes null.
   */
  protected Object workImportFromZip(int pImportMode, String pZipFile, boolean pDeclareMissingRepository, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    return workImportFromZip(pImportMode, pZipFile, pDeclareMissingRepository, pSecurityToken, pMasterRepository, pWorkRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  /**
   * Takes only the file name, then the text up to and including its first underscore. Example:
   * "/exp/PROJ_x/TAB_Sales.xml" gives "TAB_"; "Sales.xml" has no underscore, indexOf returns -1,
   * the prefix is empty and the lookup fails with OdiRuntimeException. Assert.hasText rejects
   * null, empty or whitespace-only paths with IllegalArgumentException.
   */
  private static String getLocationForFilename(String pFilePath)
  {
    Assert.hasText(pFilePath, "filePath must be not empty");
    
    File file = new File(pFilePath);
    String filename = file.getName();
    String prefix = filename.substring(0, filename.indexOf("_") + 1);
    Object[] array = sPrefixLocationClassMap.get(prefix);
    
    // The two-underscore keys are tried only after the plain lookup misses. Example:
    // "GRP_STATE_Review.xml" first yields "GRP_", which is not a key, then matches "GRP_STATE_"
    // and returns "W".
    if ((array == null) && (filename.startsWith("GRP_STATE_"))) {
      array = sPrefixLocationClassMap.get("GRP_STATE_");
    }
    if ((array == null) && (filename.startsWith("GGDEP_PRO_"))) {
      array = sPrefixLocationClassMap.get("GGDEP_PRO_");
    }
    if (array == null) {
      throw new OdiRuntimeException("The prefix of the file is not valid");
    }
    // Element 0 of the entry is the location string; element 1, the class, is read by
    // getClassForFilename.
    return (String)array[0];
  }
  
  /**
   * Same prefix rule as getLocationForFilename, but the two-underscore forms replace the prefix
   * before the lookup. The returned class may be null for entries registered without one, such as
   * SOL_, ACT_ or GAC_; the parentless import then skips its class check and the parented import
   * refuses the file.
   */
  private static Class<?> getClassForFilename(String pFilePath)
  {
    Assert.hasText(pFilePath, "filePath must be not empty");
    
    File file = new File(pFilePath);
    String fileName = file.getName();
    String prefix = fileName.substring(0, fileName.indexOf("_") + 1);
    
    if (fileName.startsWith("GRP_STATE_")) {
      prefix = "GRP_STATE_";
    }
    // "GGDEP_PRO_x.xml" would otherwise give "GGDEP_"; the key exists only when the OGG entries
    // were registered, so without them the lookup still fails.
    if (fileName.startsWith("GGDEP_PRO_")) {
      prefix = "GGDEP_PRO_";
    }
    Object[] array = sPrefixLocationClassMap.get(prefix);
    if (array == null) {
      throw new OdiRuntimeException("The prefix of the file is not valid");
    }
    return (Class<?>)array[1];
  }
  
  /**
   * Runs a master repository import of the chosen scope from a folder. RepositoryManager gets the
   * master connection in both positions, since only the master repository is involved, and
   * pImportType is passed through unchanged.
   */
  void importTopomasterFromFolder(int pImportMode, String pFolderPath, int pImportType, DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
    File myFile = new File(pFolderPath);
    try
    {
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      rm.masterRepositoryImport(myFile.toURI().toURL(), pImportMode, pImportType, false, this.mImportEventManager, this.mCheckImportRepCoherenceCallback, pExportKey, pImportWithoutCipherData);
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new RuntimeException(e);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Zip form: logs the archive path, validates the archive, then imports the scope chosen by
   * pImportType. A validation failure surfaces as OdiImportInvalidZipSourceException wrapped in
   * RuntimeException.
   */
  void importTopomasterFromZipFile(int pImportMode, String pZipFilePath, int pImportType, DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, boolean pDeclareMissingRepository, String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    MessageHandle messageHandle = RepositorySetupLogger.getMessageHandle("RepositoryManager.importFileInfo");
    
    RepositorySetupLogger.LOGGER.info(messageHandle, pZipFilePath);
    RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
    try
    {
      validateImportZipSource(pZipFilePath);
      
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      rm.masterRepositoryImportFromZipFile(pZipFilePath, pImportMode, pImportType, false, this.mImportEventManager, this.mCheckImportRepCoherenceCallback, pUnzipDirName, pExportKey, pImportWithoutCipherData);
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (OdiImportInvalidZipSourceException e)
    {
      throw new RuntimeException(e);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Passes a null unzip directory; the delegate wraps its failures in runtime exceptions.
   */
  void importTopomasterFromZipFile(int pImportMode, String pZipFilePath, int pImportType, DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
    throws SnpsSimpleMessageException, OdiImportException, Exception
  {
    importTopomasterFromZipFile(pImportMode, pZipFilePath, pImportType, pMasterConnection, pSecurityToken, pDeclareMissingRepository, null, pExportKey, pImportWithoutCipherData);
  }
  
  /**
   * Deprecated replace form; the procedure and file pass through with the default key arguments.
   */
  @Override
  @Deprecated
  public void importReplaceProcedure(OdiProcedure pOdiProcedure, String pXmlFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importReplaceProcedure(pOdiProcedure, pXmlFilePath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Replaces an existing procedure with the content of a KM_ or TRT_ XML file. The permission
   * check runs before the null check and lets a null procedure through, so it is the Assert that
   * reports it, with IllegalArgumentException. The name check also runs before any transaction
   * work.
   */
  @Override
  public void importReplaceProcedure(final OdiProcedure pOdiProcedure, String pXmlFilePath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    checkPermission(pOdiProcedure);
    
    Assert.notNull(pOdiProcedure, "procedure must not be null");
    
    final File file = new File(pXmlFilePath);
    // Example: "TRT_LoadOrders.xml" and "KM_IKM_x.xml" pass; "PROJ_x.xml" is refused.
    if ((!file.getName().startsWith("KM_")) && (!file.getName().startsWith("TRT_"))) {
      throw new IllegalArgumentException("XML file must contain an OdiProcedure. Use a file named KM_xxx or TRT_xxx");
    }
    ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
    try
    {
      CipherTextMigrationUtility.validateExportKey(pXmlFilePath, pExportKey, pImportWithoutCipherData);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          // The bridge is looked up by OdiProcedure.class, not by the runtime class, and its
          // result is cast to SnpTrt; importReplaceKMFromXml also comes through here with a KM
          // entity.
          IDwgObjectBridge bridge = ImportServiceImpl.this.mBridgeRegistry.getDwgObjectBridge(OdiProcedure.class);
          
          SnpTrt proc = (SnpTrt)bridge.getDwgObject((IRepositoryEntity)pOdiProcedure, pMasterRepository, pWorkRepository, pSecurityToken);
          try
          {
            // A new coherence callback is built for this call, so the shared field and its earlier
            // flag value play no part in replace imports. The legacy object replaces its own
            // content from the file URL.
            proc.importReplace(file.toURI().toURL(), new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository), pExportKey, pImportWithoutCipherData);
          }
          catch (SQLException sqle)
          {
            throw new RuntimeException(new OdiImportReplaceException(sqle));
          }
          catch (SecurityAccessException sae)
          {
            // Thrown without wrapping; as an unchecked exception it reaches the outer catch, which
            // handles it by its cause like any other runtime failure.
            PermissionDeniedException deniedException = PermissionDeniedException.permissionDeniedForSnpClass(sae.getSnpClass(), sae.getPermissionType(), sae.getDatabaseId(), sae);
            
            throw deniedException;
          }
          catch (SnpsIsReferencedException sire)
          {
            // SQL errors, existing references and missing objects all become
            // OdiImportReplaceException.
            throw new RuntimeException(new OdiImportReplaceException(sire));
          }
          catch (SnpsInexistantObjectException sioe)
          {
            throw new RuntimeException(new OdiImportReplaceException(sioe));
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importReplaceScenario(OdiScenario pOdiScenario, String pXmlFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importReplaceScenario(pOdiScenario, pXmlFilePath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Replaces an existing scenario from a SCEN_ XML file, with the same order of permission, null
   * and name checks as importReplaceProcedure.
   */
  @Override
  public void importReplaceScenario(final OdiScenario pOdiScenario, String pXmlFilePath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    checkPermission(pOdiScenario);
    
    Assert.notNull(pOdiScenario, "Scenario must not be null");
    
    final File file = new File(pXmlFilePath);
    if (!file.getName().startsWith("SCEN_")) {
      throw new IllegalArgumentException("XML file must contain an OdiScenario. Use a file named SCEN_xxx");
    }
    ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
    try
    {
      CipherTextMigrationUtility.validateExportKey(pXmlFilePath, pExportKey, pImportWithoutCipherData);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          // The registry entry for OdiScenario is cast to the scenario bridge, which loads the
          // scenario by its id rather than from the entity object.
          OdiScenarioDwgObjectBridge bridge = (OdiScenarioDwgObjectBridge)ImportServiceImpl.this.mBridgeRegistry.getDwgObjectBridge(OdiScenario.class);
          
          SnpScen scen = (SnpScen)bridge.getDwgObject(pOdiScenario.getScenarioId(), pMasterRepository, pWorkRepository, pSecurityToken);
          try
          {
            // Replaces the scenario content from the file URL, again with a fresh coherence
            // callback built from the caller's flag.
            scen.importReplace(file.toURI().toURL(), new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository), pExportKey, pImportWithoutCipherData);
          }
          catch (SQLException sqle)
          {
            throw new RuntimeException(new OdiImportReplaceException(sqle));
          }
          catch (SecurityAccessException sae)
          {
            PermissionDeniedException deniedException = PermissionDeniedException.permissionDeniedForSnpClass(sae.getSnpClass(), sae.getPermissionType(), sae.getDatabaseId(), sae);
            
            throw deniedException;
          }
          catch (SnpsIsReferencedException sire)
          {
            throw new RuntimeException(new OdiImportReplaceException(sire));
          }
          catch (SnpsInexistantObjectException sioe)
          {
            throw new RuntimeException(new OdiImportReplaceException(sioe));
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
      
      return;
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importReplaceSKM(OdiSKM pOdiSKM, String pXmlFilePath, boolean pDeclareMissingRepository)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importReplaceSKM(pOdiSKM, pXmlFilePath, pDeclareMissingRepository, null, true);
  }
  
  /**
   * Replaces an SKM from a KM_ or TRT_ file, with the same checks and exception mapping as
   * importReplaceProcedure.
   */
  @Override
  public void importReplaceSKM(final OdiSKM pOdiSKM, String pXmlFilePath, final boolean pDeclareMissingRepository, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    checkPermission(pOdiSKM);
    
    Assert.notNull(pOdiSKM, "SKM must not be null");
    
    final File file = new File(pXmlFilePath);
    if ((!file.getName().startsWith("KM_")) && (!file.getName().startsWith("TRT_"))) {
      throw new IllegalArgumentException("XML file must contain an OdiSKM. Use a file named KM_xxx or TRT_xxx");
    }
    ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
    
    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
    try
    {
      CipherTextMigrationUtility.validateExportKey(pXmlFilePath, pExportKey, pImportWithoutCipherData);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          // A new bridge object is made for each call instead of one from the registry, and the
          // legacy object is used through the DwgObject type without a cast.
          OdiSKMDwgObjectBridge bridge = new OdiSKMDwgObjectBridge();
          
          DwgObject proc = bridge.getDwgObject((IRepositoryEntity)pOdiSKM, pMasterRepository, pWorkRepository, pSecurityToken);
          try
          {
            proc.importReplace(file.toURI().toURL(), new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository), pExportKey, pImportWithoutCipherData);
          }
          catch (SQLException sqle)
          {
            throw new RuntimeException(new OdiImportReplaceException(sqle));
          }
          catch (SecurityAccessException sae)
          {
            PermissionDeniedException deniedException = PermissionDeniedException.permissionDeniedForSnpClass(sae.getSnpClass(), sae.getPermissionType(), sae.getDatabaseId(), sae);
            
            throw deniedException;
          }
          catch (SnpsIsReferencedException sire)
          {
            throw new RuntimeException(new OdiImportReplaceException(sire));
          }
          catch (SnpsInexistantObjectException sioe)
          {
            throw new RuntimeException(new OdiImportReplaceException(sioe));
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
      
      return;
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  /**
   * Re-imports the topology reference data into the master repository; no file or export key is
   * involved, and the shared coherence callback is created here if no earlier call set it.
   */
  void internalReimportTopologyReferenceData(DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, boolean pDeclareMissingRepository)
  {
    RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
    try
    {
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      rm.reimportTopologyReferenceData(false, this.mImportEventManager, this.mCheckImportRepCoherenceCallback);
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new RuntimeException(e);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Wraps internalReimportTopologyReferenceData in a master callback with the declare-missing flag
   * fixed to false. The generic exception is built from the cause alone, so the wrapper's message
   * is not carried over.
   */
  @Override
  public void reimportTopologyReferenceData()
    throws OdiImportException
  {
    try
    {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.internalReimportTopologyReferenceData(pMasterRepository, pSecurityToken, false);
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getCause());
    }
  }
  
  /**
   * Delegates to the one-argument log import, which logs the deprecation warning and runs with a
   * null export key and import-without-cipher-data true.
   */
  @Override
  public void importSessionsFromFolder(String pFolderPath)
    throws OdiImportException
  {
    importLogsFromFolder(pFolderPath);
  }
  
  @Override
  public void importSessionsFromZipFile(String pZipFilePath, String pUnzipDirName)
    throws OdiImportException
  {
    // The zip form takes the deprecated two-argument log import in the same way.
    importLogsFromZipFile(pZipFilePath, pUnzipDirName);
  }
  
  @Override
  public void importSessionsFromZipFile(String pZipFilePath)
    throws OdiImportException
  {
    importSessionsFromZipFile(pZipFilePath, null);
  }
  
  @Override
  @Deprecated
  public void importLogsFromFolder(String pFolderPath)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importLogsFromFolder(pFolderPath, null, true);
  }
  
  /**
   * Imports session logs from a folder into the work repository. The constant 1 and the true flag
   * are fixed here; the coherence callback is passed as the field holds it and is not created on
   * this path.
   */
  @Override
  public void importLogsFromFolder(final String pFolderPath, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pFolderPath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          try
          {
            RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
            rm.exploitationRepositoryImport(new File(pFolderPath).toURI().toURL(), 1, true, ImportServiceImpl.this.mImportEventManager, pExportKey, pImportWithoutCipherData, ImportServiceImpl.this.mCheckImportRepCoherenceCallback);
          }
          catch (OdiImportForbiddenException e)
          {
            // Only the forbidden-import exception is translated; every other failure is wrapped as
            // it is and left to the outer catch.
            throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importLogsFromZipFile(String pZipFilePath, String pUnzipDirName)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    importLogsFromZipFile(pZipFilePath, pUnzipDirName, null, true);
  }
  
  /**
   * Zip form of the log import; the archive is validated inside the callback, before the
   * RepositoryManager is built.
   */
  @Override
  public void importLogsFromZipFile(final String pZipFilePath, final String pUnzipDirName, final char[] pExportKey, final boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    try
    {
      CipherTextMigrationUtility.validateExportKey(pZipFilePath, pExportKey, pImportWithoutCipherData);
      
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IWorkRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          try
          {
            ImportServiceImpl.this.validateImportZipSource(pZipFilePath);
            
            RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
            rm.exploitationRepositoryImportFromZipFile(pZipFilePath, 1, true, ImportServiceImpl.this.mImportEventManager, pUnzipDirName, pExportKey, pImportWithoutCipherData, ImportServiceImpl.this.mCheckImportRepCoherenceCallback);
          }
          catch (OdiImportForbiddenException e)
          {
            throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
          }
          catch (OdiImportInvalidZipSourceException e)
          {
            // A bad archive surfaces as OdiImportInvalidZipSourceException in the wrapper; the
            // public catch rethrows it as the cause when that type is an OdiImportException.
            throw new RuntimeException(e);
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getMessage(), e.getCause());
    }
  }
  
  @Override
  @Deprecated
  public void importLogsFromZipFile(String pZipFilePath)
    throws OdiImportException
  {
    showWarningMessageForDeprecatedAPIs();
    // Deprecated zip form without unzip directory; it reaches the four-argument form through the
    // three-argument one.
    importLogsFromZipFile(pZipFilePath, null, true);
  }
  
  @Override
  public void importLogsFromZipFile(String pZipFilePath, char[] pExportKey, boolean pImportWithoutCipherData)
    throws OdiImportException
  {
    importLogsFromZipFile(pZipFilePath, null, pExportKey, pImportWithoutCipherData);
  }
  
  /**
   * Updates a data server definition from an export file through the master connection;
   * pUnzipDirName is passed through and may be null.
   */
  void internalUpdateDataServerOnConnectViaImport(String pDataServerExportFileName, DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, String pUnzipDirName)
  {
    RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
    try
    {
      // No failure is translated to a public type here; each is wrapped as it is in
      // RuntimeException.
      rm.updateDataServerOnConnectViaImport(pDataServerExportFileName, pUnzipDirName);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (SnpsInexistantObjectException e)
    {
      throw new RuntimeException(e);
    }
    catch (SecurityAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * No export-key validation takes place on this path; the master callback flushes and delegates.
   */
  public void updateDataServerOnConnectViaImport(final String pDataServerExportFileName, final String pUnzipDirName)
    throws OdiImportException
  {
    try
    {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.internalUpdateDataServerOnConnectViaImport(pDataServerExportFileName, pMasterRepository, pSecurityToken, pUnzipDirName);
          
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      // Built from the cause alone, as in reimportTopologyReferenceData.
      throw new OdiImportGenericException(e.getCause());
    }
  }
  
  public void updateDataServerOnConnectViaImport(String pDataServerExportFileName)
    throws OdiImportException
  {
    updateDataServerOnConnectViaImport(pDataServerExportFileName, null);
  }
  
  /**
   * Delegates to the support singleton outside any template or transaction; its exceptions pass
   * through unchanged.
   */
  public boolean isPre12CImportSource(String pImportSource)
    throws OdiImportException, IOException, SnpsSimpleMessageException
  {
    return ImportFileSupport.getInstance().isPre12CImportSource(pImportSource);
  }
  
  /**
   * Called by the zip import paths before RepositoryManager reads the archive, and also public.
   */
  public void validateImportZipSource(String pImportSource)
    throws OdiImportInvalidZipSourceException, IOException
  {
    ImportFileSupport.getInstance().validateImportZipSource(pImportSource);
  }
  
  /**
   * A static call that uses none of this instance's state.
   */
  @Override
  public void setUpgradeKey(String pUpgradeKey)
  {
    UUIDUtils.setUpgradeKey(pUpgradeKey);
  }
  
  /**
   * Static: sets the interface-to-mapping version to current without touching any instance.
   */
  public static void enableInterfaceUpgrade()
  {
    RepositoryVersions.setInterfaceToMappingVersionToCurrent();
  }
  
  /**
   * Passed to the static setter on ImportListener4PopUpgrade; that listener is run at the end of
   * importObjectWork.
   */
  @Override
  public void setIsInterfaceUpgradedTo11gCompatibleMapping(boolean pUpgradedIntface11gCompatibleMap)
  {
    ImportListener4PopUpgrade.setIsInterfaceUpgradedTo11gCompatibleMapping(pUpgradedIntface11gCompatibleMap);
  }
  
  /**
   * Runs outside any transaction; the two checked failures from the support class become
   * OdiImportGenericException with the original message and exception.
   */
  @Override
  public boolean isExportKeyRequired(String pImportSource)
    throws OdiImportException
  {
    try
    {
      return ImportFileSupport.getInstance().isExportKeyRequired(pImportSource);
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new OdiImportGenericException(e.getMessage(), e);
    }
    catch (IOException e)
    {
      throw new OdiImportGenericException(e.getMessage(), e);
    }
  }
  
  /**
   * Shared by every deprecated overload; the text comes from the bundle loaded at class
   * initialization.
   */
  private void showWarningMessageForDeprecatedAPIs()
  {
    CoreLogger.LOGGER.warning(sResourceBundle.getString("ImportService.Warning.UsingDeprecatedApi"));
  }
  
  /**
   * Checks legacy compatibility of a master import source inside a master callback. The boolean is
   * boxed by the callback and unboxed here; any exception inside is wrapped and, unless its cause
   * is an OdiImportException, reported as a generic exception built from the cause alone.
   */
  @Override
  public boolean isMasterImportFileLegacyCompatible(final String pImportSource)
    throws OdiImportException
  {
    try
    {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      boolean returnResult = ((Boolean)template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          
          RepositoryManager rm = new RepositoryManager(pMasterRepository, pMasterRepository, pSecurityToken);
          try
          {
            return Boolean.valueOf(rm.isMasterImportFileLegacyCompatible(pImportSource));
          }
          catch (Exception e)
          {
            throw new RuntimeException(e);
          }
        }
      })).booleanValue();
      
      return returnResult;
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getCause());
    }
  }
  
  /**
   * Delegates upgradeSnpConvDtGlobalIds to RepositoryManager on the master connection, creating
   * the shared coherence callback first if none exists.
   */
  void internalUpgradeSnpConvDtGlobalIds(DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken, boolean pDeclareMissingRepository)
  {
    RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
    try
    {
      if (this.mCheckImportRepCoherenceCallback == null) {
        this.mCheckImportRepCoherenceCallback = new CheckImportRepCoherenceCallBackForNonGui(pDeclareMissingRepository);
      }
      rm.upgradeSnpConvDtGlobalIds();
    }
    catch (SnpsSimpleMessageException e)
    {
      throw new RuntimeException(e);
    }
    catch (MalformedURLException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (OdiImportForbiddenException e)
    {
      throw new RuntimeException(new oracle.odi.impexp.OdiImportForbiddenException(e));
    }
    catch (SAXException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Public wrapper: flushes inside a master callback, then runs the upgrade with the
   * declare-missing flag false.
   */
  @Override
  public void upgradeSnpConvDtGlobalIds()
    throws OdiImportException
  {
    try
    {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
      
      template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          ImportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
          ImportServiceImpl.this.internalUpgradeSnpConvDtGlobalIds(pMasterRepository, pSecurityToken, false);
          return null;
        }
      });
    }
    catch (RuntimeException e)
    {
      if ((e.getCause() instanceof OdiImportException)) {
        throw ((OdiImportException)e.getCause());
      }
      throw new OdiImportGenericException(e.getCause());
    }
  }
  
  /**
   * Import-replaces a KM from a KM_ XML file, or inserts it when no KM with its global id exists.
   * The file's first SnpTrt is parsed for the global id; an existing KM goes through
   * importReplaceProcedure, a new one through importObjectFromXml in synonym insert mode after a
   * check against the reference KMs. Failures leave as RuntimeException, not as
   * OdiImportException.
   */
  public void importReplaceKMFromXml(String pFileName, boolean pDeclareMissingRepository, char[] pExportKey, boolean pImportWithoutCipherData)
  {
    // Final copies let the anonymous callbacks read the arguments; the parameters themselves are
    // not final.
    final String fileName = pFileName;
    
    final boolean declareMissingRepository = pDeclareMissingRepository;
    final char[] exportKey = pExportKey;
    final boolean importWithoutCipherData = pImportWithoutCipherData;
    // This template has no transaction definition of its own; the transaction comes from the
    // TransactionTemplate below.
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(this.mOdiInstance);
    // The nested replace and insert calls below use mandatory propagation, so they join the
    // transaction this template holds while its callback runs.
    TransactionTemplate transactionalTemplate = new TransactionTemplate(this.mOdiInstance.getTransactionManager(), new DefaultTransactionDefinition());
    
    transactionalTemplate.execute(new ITransactionCallback()
    {
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback()
        {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          {
            try
            {
              DwgXmlObjectParser snpsparser = new DwgXmlObjectParser(pSecurityToken);
              File tempfile = null;
              DwgObject rootImportObject = null;
              try
              {
                snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
                snpsparser.setObjectFetchSize(10);
                RepositorySetupLogger.LOGGER.debug("Importing: " + fileName);
                // A null or empty name skips the prefix test and the length step. Only KM_ is
                // accepted here, while importReplaceProcedure also takes TRT_.
                if ((fileName != null) && (!fileName.equals("")))
                {
                  tempfile = new File(fileName);
                  
                  if (!tempfile.getName().startsWith("KM_"))
                  {
                    String errorMessage = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.ERR_IMPORT_REPLACE_KM);
                    throw new IllegalArgumentException(errorMessage);
                  }
                  // The file length is handed to the parser before parsing; the File reference is
                  // then dropped.
                  snpsparser.setParseSourceLength(tempfile.length());
                  tempfile = null;
                }
                snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
                
                // The class filter and a maximum of one object mean at most the first SnpTrt in
                // the file is collected, which is enough to read the KM's global id.
                snpsparser.addClassNameFilter(SnpTrt.class.getName());
                snpsparser.setMaxObjectParseCount(1);
                
                snpsparser.parseXmlFile(new File(fileName).toURI().toURL());
              }
              catch (FileNotFoundException e)
              {
                // FileNotFoundException is caught before IOException, its supertype, as Java
                // requires; the missing path is logged before the failure is wrapped.
                RepositorySetupLogger.LOGGER.info("Cannot find file: " + fileName);
                throw new RuntimeException(e);
              }
              catch (IOException e)
              {
                throw new RuntimeException(e);
              }
              catch (SAXException e)
              {
                throw new RuntimeException(e);
              }
              catch (ParserConfigurationException e)
              {
                throw new RuntimeException(e);
              }
              List<?> objectLst = snpsparser.getObjectList();
              // No SnpTrt in the file means there is no KM to work with, reported as
              // OdiImportReplaceException with the KM replace message.
              if ((objectLst == null) || (objectLst.isEmpty()))
              {
                String errorMessage = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.ERR_IMPORT_REPLACE_KM);
                throw new RuntimeException(new OdiImportReplaceException(errorMessage));
              }
              if ((objectLst.get(0) instanceof DwgObject)) {
                rootImportObject = (DwgObject)objectLst.get(0);
              }
              // The finder is obtained for AbstractComponentKM, and the lookup by global id tells
              // a replace apart from a first import.
              IOdiKMFinder kmFinder = (IOdiKMFinder)ImportServiceImpl.this.mOdiInstance.getFinder(AbstractComponentKM.class);
              
              AbstractComponentKM km = (AbstractComponentKM)kmFinder.findByGlobalId(rootImportObject.getGlobalId());
              // An existing KM is replaced in place; any failure from importReplaceProcedure,
              // OdiImportException included, is rewrapped as OdiImportReplaceException.
              if (km != null) {
                try
                {
                  RepositorySetupLogger.LOGGER.info("ImportReplace KM");
                  ImportServiceImpl.this.importReplaceProcedure(km, fileName, declareMissingRepository, exportKey, importWithoutCipherData);
                }
                catch (Exception sqle)
                {
                  throw new RuntimeException(new OdiImportReplaceException(sqle));
                }
              }
              else
              {
                try
                {
                  // The class filter above means the collected root object is a SnpTrt, so the
                  // cast holds and its global id is the one compared below.
                  String currentKMGUID = ((SnpTrt)rootImportObject).getGlobalId();
                  File odiRootDir = null;String odiRootPath = null;String xmlImportExportPath = null;
                  // The reference directory is found relative to where this class was loaded from.
                  // Example: with classes loaded from "/a/b/c/d/odi.jar", four getParentFile calls
                  // reach "/a" and the path becomes "/a/mwh/odi/sdk/xml-reference"; with the
                  // RepositoryManager flag set, two calls reach "/a/b/c" and the path becomes
                  // "/a/b/c/xml-reference".
                  File classDir = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
                  System.out.println("Class Dir " + classDir.getAbsolutePath());
                  if (!RepositoryManager.getIsKMXMLRefPathFromTc())
                  {
                    odiRootDir = classDir.getParentFile().getParentFile().getParentFile().getParentFile();
                    odiRootPath = odiRootDir.getAbsolutePath();
                    xmlImportExportPath = odiRootPath + File.separator + "mwh/odi/sdk/xml-reference";
                  }
                  else
                  {
                    odiRootDir = classDir.getParentFile().getParentFile();
                    odiRootPath = odiRootDir.getAbsolutePath();
                    System.out.println("odiRootPathFromFarm " + odiRootPath);
                    xmlImportExportPath = odiRootPath + File.separator + "xml-reference";
                    System.out.println("xmlImportExportPath " + xmlImportExportPath);
                  }
                  // Filled in place by getOdiKMGUIDsFromRepository with the global ids of the KM_
                  // files found in that directory.
                  List<String> sGuidLst = new ArrayList();
                  System.currentTimeMillis();
                  // KMs shipped in the reference directory cannot be import-replaced
                  ImportServiceImpl.this.getOdiKMGUIDsFromRepository(new File(xmlImportExportPath).toURL(), ImportServiceImpl.this.mOdiInstance, sGuidLst);
                  // The match is by global id, not by name; a hit raises a message exception that
                  // the catch below turns into OdiImportReplaceException.
                  boolean isOdiKM = sGuidLst.contains(currentKMGUID);
                  if (isOdiKM)
                  {
                    String errorMessage = ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), Messages.ERR_IMPORT_REPLACE_NOT_SUPPORTED);
                    throw new SnpsSimpleMessageException(errorMessage);
                  }
                  // Lets testKMImport accept a KM_ file in synonym insert mode; the finally block
                  // resets it even when the insert fails.
                  ImportServiceImpl.this.setKMImportReplaceFromXML(true);
                  try
                  {
                    RepositorySetupLogger.LOGGER.info("Importing KM in INSERT mode.");
                    // importObjectFromXml maps "KM_" to "W" and OdiKM, so this goes through the
                    // class-level edit check and importObjectWork, inside the transaction opened
                    // above.
                    ImportServiceImpl.this.importObjectFromXml(IMPORT_MODE_SYNONYM_INSERT, fileName, declareMissingRepository, exportKey, importWithoutCipherData);
                  }
                  finally
                  {
                    ImportServiceImpl.this.setKMImportReplaceFromXML(false);
                  }
                }
                catch (SnpsSimpleMessageException sme)
                {
                  // Caught before the general Exception, so the reference-KM refusal and other
                  // message exceptions carry the replace exception type.
                  throw new RuntimeException(new OdiImportReplaceException(sme));
                }
                catch (Exception e)
                {
                  throw new RuntimeException(e);
                }
              }
            }
            catch (RuntimeException e)
            {
              // Failures raised inside the callback are printed and rethrown, so the outer
              // transaction does not commit and callers see the failure.
              if ((e.getCause() instanceof OdiImportException)) {
                e.printStackTrace();
              } else {
                e.printStackTrace();
              }
              throw e;
            }
            return null;
          }
        });
        return null;
      }
    });
  }
  
  /**
   * Written only by importReplaceKMFromXml; read by testKMImport.
   */
  private void setKMImportReplaceFromXML(boolean flag) {
    this.isKMImportReplaceFromXML = flag;
  }
  
  // Collects the global ids of the KMs exported as KM_*.xml files in the given directory
  private List<String> getOdiKMGUIDsFromRepository(final URL pDirectoryURL, final OdiInstance odiInstance, final List<String> sGuidLst)
  {
    // Runs its own TransactionTemplate with the default definition, entered while
    // importReplaceKMFromXml's transaction is still open.
    final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(this.mOdiInstance);
    TransactionTemplate transactionalTemplate = new TransactionTemplate(this.mOdiInstance.getTransactionManager(), new DefaultTransactionDefinition());
    transactionalTemplate.execute(new ITransactionCallback()
    {
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback()
        {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
          {
            try
            {
              File tempfile = null;
              DwgObject rootImportObject = null;
              // The URL is turned back into a file path and only files matching "*.xml" are
              // listed; other files in the directory are not read.
              File directory = new File(SnpsFileFromUrl.getFileFromURL(pDirectoryURL));
              File[] fileLst = directory.listFiles(new WildcardFilenameFilter("*.xml"));
              String pFileName = null;
              // A fresh parser per file, so the object list read after parsing belongs to that
              // file alone.
              for (int i = 0; i < fileLst.length; i++)
              {
                DwgXmlObjectParser snpsparser = new DwgXmlObjectParser(pSecurityToken);
                snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
                snpsparser.setObjectFetchSize(10);
                try
                {
                  File currentFile = fileLst[i];
                  pFileName = currentFile.getName();
                  if ((pFileName != null) && (!pFileName.equals("")))
                  {
                    tempfile = currentFile;
                    
                    // Example: "TRT_Util.xml" or "VAR_x.xml" is skipped before parsing; only KM_
                    // files contribute ids.
                    if (!tempfile.getName().startsWith("KM_")) {
                      continue;
                    }
                    snpsparser.setParseSourceLength(tempfile.length());
                    tempfile = null;
                  }
                  snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
                  
                  snpsparser.addClassNameFilter(SnpTrt.class.getName());
                  // At most the first SnpTrt per file is collected, and it carries the KM's global
                  // id.
                  snpsparser.setMaxObjectParseCount(1);
                  
                  snpsparser.parseXmlFile(currentFile.toURI().toURL());
                }
                catch (FileNotFoundException e)
                {
                  RepositorySetupLogger.LOGGER.info("Cannot find file: " + pFileName);
                  throw new RuntimeException(e);
                }
                catch (IOException e)
                {
                  throw new RuntimeException(e);
                }
                catch (SAXException e)
                {
                  throw new RuntimeException(e);
                }
                catch (ParserConfigurationException e)
                {
                  throw new RuntimeException(e);
                }
                List<?> objectLst = snpsparser.getObjectList();
                // A file without a SnpTrt adds nothing; ids are appended in listing order, and an
                // id found in two files is added twice.
                if ((objectLst != null) && (!objectLst.isEmpty()) && ((objectLst.get(0) instanceof DwgObject)))
                {
                  rootImportObject = (DwgObject)objectLst.get(0);
                  sGuidLst.add(rootImportObject.getGlobalId());
                }
              }
              return null;
            }
            catch (SAXException e)
            {
              // Covers SAXException from the calls outside the inner try, which include creating
              // and configuring each file's parser.
              throw new RuntimeException(e);
            }
          }
        });
        return null;
      }
    });
    // Returns the list the caller passed in, now holding the collected ids.
    return sGuidLst;
  }
  
  /**
   * Runs once at class load, after the map initializer declared above, since static initializers
   * run in textual order. LinkedHashMap keeps insertion order, though lookups here use exact keys
   * only.
   */
  static
  {
    // "W" entries are imported through the work repository callback.
    sPrefixLocationClassMap.put("PROJ_", new Object[] { "W", OdiProject.class });
    sPrefixLocationClassMap.put("KM_", new Object[] { "W", OdiKM.class });
    sPrefixLocationClassMap.put("TRT_", new Object[] { "W", OdiUserProcedure.class });
    sPrefixLocationClassMap.put("FOLD_", new Object[] { "W", OdiFolder.class });
    sPrefixLocationClassMap.put("POP_", new Object[] { "W", OdiInterface.class });
    sPrefixLocationClassMap.put("PACK_", new Object[] { "W", OdiPackage.class });
    sPrefixLocationClassMap.put("SEQ_", new Object[] { "W", OdiSequence.class });
    sPrefixLocationClassMap.put("UFN_", new Object[] { "W", OdiUserFunction.class });
    sPrefixLocationClassMap.put("VAR_", new Object[] { "W", OdiVariable.class });
    // Entries with a null class carry only a location: the parentless importObjectFromXml skips
    // its class authorization for them, and the parented form refuses them as unsupported.
    sPrefixLocationClassMap.put("SOL_", new Object[] { "M", null });
    sPrefixLocationClassMap.put("VER_", new Object[] { "M", null });
    sPrefixLocationClassMap.put("ACT_", new Object[] { "M", null });
    sPrefixLocationClassMap.put("GAC_", new Object[] { "M", null });
    sPrefixLocationClassMap.put("AGENT_", new Object[] { "M", OdiPhysicalAgent.class });
    sPrefixLocationClassMap.put("LAGENT_", new Object[] { "M", OdiLogicalAgent.class });
    sPrefixLocationClassMap.put("CONN_", new Object[] { "M", OdiDataServer.class });
    sPrefixLocationClassMap.put("USER_", new Object[] { "M", OdiUser.class });
    sPrefixLocationClassMap.put("LANG_", new Object[] { "M", OdiLanguage.class });
    sPrefixLocationClassMap.put("PSC_", new Object[] { "M", OdiPhysicalSchema.class });
    sPrefixLocationClassMap.put("TECH_", new Object[] { "M", OdiTechnology.class });
    sPrefixLocationClassMap.put("PROF_", new Object[] { "M", OdiProfile.class });
    // "E" is not "M", so importObjectFromXml sends scenarios and scenario folders down the work
    // path like "W" entries.
    sPrefixLocationClassMap.put("SCEN_", new Object[] { "E", OdiScenario.class });
    sPrefixLocationClassMap.put("SFOL_", new Object[] { "E", OdiScenarioFolder.class });
    sPrefixLocationClassMap.put("TAB_", new Object[] { "W", OdiDataStore.class });
    sPrefixLocationClassMap.put("DIAG_", new Object[] { "W", OdiDiagramInfo.class });
    sPrefixLocationClassMap.put("MOD_", new Object[] { "W", OdiModel.class });
    sPrefixLocationClassMap.put("MFOL_", new Object[] { "W", OdiModelFolder.class });
    sPrefixLocationClassMap.put("SMOD_", new Object[] { "W", OdiSubModel.class });
    // This key and GGDEP_PRO_ have two underscores. Both lookup methods special-case them, because
    // the first-underscore rule alone would yield "GRP_" or "GGDEP_".
    sPrefixLocationClassMap.put("GRP_STATE_", new Object[] { "W", OdiMarkerGroup.class });
    sPrefixLocationClassMap.put("ESS_", new Object[] { "M", OdiEnterpriseScheduler.class });
    sPrefixLocationClassMap.put("LP_", new Object[] { "W", OdiLoadPlan.class });
    sPrefixLocationClassMap.put("MAP_", new Object[] { "W", Mapping.class });
    sPrefixLocationClassMap.put("REUMAP_", new Object[] { "W", ReusableMapping.class });
    // OBJ_ files are master objects; testObjImport also limits them to the two synonym modes.
    sPrefixLocationClassMap.put("OBJ_", new Object[] { "M", OdiObject.class });
    sPrefixLocationClassMap.put("CONT_", new Object[] { "M", OdiContext.class });
    sPrefixLocationClassMap.put("DT_", new Object[] { "M", OdiDataType.class });
    sPrefixLocationClassMap.put("IDX_", new Object[] { "M", OdiIndexType.class });
    sPrefixLocationClassMap.put("LSC_", new Object[] { "M", OdiLogicalSchema.class });
    sPrefixLocationClassMap.put("DIMMOD_", new Object[] { "W", OdiDimensionalModel.class });
    sPrefixLocationClassMap.put("DIM_", new Object[] { "W", OdiDimension.class });
    sPrefixLocationClassMap.put("CUB_", new Object[] { "W", OdiCube.class });
    sPrefixLocationClassMap.put("FORMAT_", new Object[] { "W", OdiDataStoreFormatType.class });
    sPrefixLocationClassMap.put("KMTMP_", new Object[] { "W", OdiKMTemplate.class });
    // Read once at class load: the OGG entries exist only when this returns true then, and
    // otherwise GGPROJ_, GGMAP_ and the other OGG prefixes fail lookup as invalid.
    if (OdiInstance.useOGGView())
    {
      sPrefixLocationClassMap.put("GGPROJ_", new Object[] { "W", OggProject.class });
      sPrefixLocationClassMap.put("GGFOL_", new Object[] { "W", OggFolder.class });
      sPrefixLocationClassMap.put("GGSOL_", new Object[] { "W", OggSolution.class });
      sPrefixLocationClassMap.put("GGMAP_", new Object[] { "W", OggMapping.class });
      sPrefixLocationClassMap.put("GGDEP_PRO_", new Object[] { "W", OggDeploymentProfile.class });
      sPrefixLocationClassMap.put("GGMETA_", new Object[] { "M", OggMetadata.class });
    }
    sPrefixLocationClassMap.put("DIMMOD_", new Object[] { "W", OdiDimensionalModel.class });
    sPrefixLocationClassMap.put("DIM_", new Object[] { "W", OdiDimension.class });
    sPrefixLocationClassMap.put("CUB_", new Object[] { "W", OdiCube.class });
  }
}
