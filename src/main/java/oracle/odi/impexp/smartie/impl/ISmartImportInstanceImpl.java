/*
 * Checks and runs a smart import of one export file into the repositories of an OdiInstance. The
 * constructor resolves the file, swapping a zip for its extracted copy, and rejects files that are
 * not smart export files or whose response file does not match. getSmartImportHierarchy builds a
 * SmartImportManager inside a transaction template and reads the object hierarchy. Matching,
 * cascading, issue detection and printing then reuse that manager. runSmartImport builds a new
 * manager on its own transaction's connections and writes the objects. A checked
 * OdiSmartImportException is carried out of each transaction callback inside an
 * OdiRuntimeException and unwrapped again afterwards.
 */
package oracle.odi.impexp.smartie.impl;

import com.torrorix.core.UUIDUtils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportFileSupport;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.SmartImportEventManager;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.smartie.OdiImportObjectImpl;
import com.torrorix.dwg.smartie.ResponseFileUtil;
import com.torrorix.dwg.smartie.SmartImportManager;
import com.torrorix.dwg.smartie.SmartImportOptions;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.IOdiObject;
import oracle.odi.impexp.smartie.IOdiSmartImportReport;
import oracle.odi.impexp.smartie.ISmartImportInstance;
import oracle.odi.impexp.smartie.OdiSmartImportException;
import oracle.odi.internal.util.ErrorMessageUtils;

import org.xml.sax.SAXException;

public class ISmartImportInstanceImpl
  implements ISmartImportInstance
{
  private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";
  /**
   * Read only by the warning logged for deprecated methods.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com/torrorix/res/repository");
  /**
   * After construction this is the extracted file's absolute path when the input was a zip, so it
   * can differ from the name passed in.
   */
  private String _importFileName;
  private String _responseFileName;
  private OdiInstance _OdiInstance;
  /**
   * Null until initSmartImportManager runs. Each hierarchy read and each import run replaces it,
   * so the delegating methods act on the manager from the most recent transaction.
   */
  private SmartImportManager _sim = null;
  /**
   * Set from inside the callback because the template's return value is not used;
   * getSmartImportHierarchy returns this field.
   */
  private IOdiImportObject m_iodiObject = null;
  /**
   * Copied onto a manager only when one is built, so options set later reach only the next
   * manager.
   */
  private SmartImportOptions mSmartImportOptions = null;
  /**
   * A null response file is accepted and skips the response-file check.
   */
  public ISmartImportInstanceImpl(String pFileName, String pResponseFileName, OdiInstance pOdiInstance) throws OdiSmartImportException
  {
    this._importFileName = pFileName;
    this._responseFileName = pResponseFileName;
    this._OdiInstance = pOdiInstance;
    
    boolean isZipFile = false;
    try {
      isZipFile = SmartImportFileSupport.getInstance().isZipFile(this._importFileName);
      if (isZipFile) {
        File unzippedFile = SmartImportFileSupport.getInstance().getUnzippedFile(this._importFileName);
        // If no extracted file comes back, the zip path is kept and the smart-export check below
        // runs on it.
        if (unzippedFile != null)
          this._importFileName = unzippedFile.getAbsolutePath();
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new OdiSmartImportException(e);
    }
    if (!SmartImportFileSupport.getInstance().isSmartExportFile(this._importFileName))
    {
      // The message quotes the caller's name pFileName, not the extracted path.
      String errorMessage = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/core/resources/messages", 
        Locale.getDefault(), 
        "ISmartImportInstanceImpl.fileIsNotSmartExportFile", new Object[] { pFileName });
      throw new OdiSmartImportException(errorMessage);
    }
    // The response file is matched against the resolved, possibly extracted, import file.
    if ((this._responseFileName != null) && (
      (!SmartImportFileSupport.getInstance().isResponseFileForSmartExportFile(this._responseFileName, this._importFileName))))
    {
      String errorMessage = ErrorMessageUtils.buildErrorMessage(
        "oracle/odi/core/resources/messages", 
        Locale.getDefault(), 
        "SmartImportFileSupport.responseFileNotValidForSmartExportFile", new Object[] { this._responseFileName, pFileName });
      throw new OdiSmartImportException(errorMessage);
    }
  }
  
  public String getImportFileName()
  {
    return this._importFileName;
  }
  
  public String getResponseFileName()
  {
    return this._responseFileName;
  }
  
  private void initSmartImportManager(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken)
  {
    this._sim = new SmartImportManager(pWorkRepository, pMasterRepository, pSecurityToken);
    this._sim.setSmartImportOptions(getSmartImportOptions());
  }
  
  /**
   * Builds a fresh manager on the given connections and reads the hierarchy. Every checked
   * failure, OdiSmartImportException included, becomes an OdiRuntimeException so it can leave
   * doAction, which declares no checked exceptions.
   */
  private IOdiImportObject internalGetSmartImportHierarchy(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken, ProgressManager pProgressManager) {
    initSmartImportManager(pWorkRepository, pMasterRepository, pSecurityToken);
    
    IOdiImportObject importHierarchy = null;
    try {
      importHierarchy = this._sim.getSmartImportHierarchy(this._importFileName, this._responseFileName, pProgressManager);
      return importHierarchy;
    }
    catch (FileNotFoundException e)
    {
      throw new OdiRuntimeException(e);
    } catch (MalformedURLException e) {
      throw new OdiRuntimeException(e);
    } catch (ParserConfigurationException e) {
      throw new OdiRuntimeException(e);
    } catch (SAXException e) {
      throw new OdiRuntimeException(e);
    } catch (IOException e) {
      throw new OdiRuntimeException(e);
    } catch (OdiSmartImportException e) {
      throw new OdiRuntimeException(e);
    }
  }
  
  public IOdiImportObject getSmartImportHierarchy(ProgressManager pProgressManager) throws OdiSmartImportException {
    try {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_SUPPORTS);
      
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this._OdiInstance, defaultTransactionDefinition);
      
      // A final copy lets the anonymous callback capture the parameter.
      final ProgressManager progressMgr = pProgressManager;
      
      template.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          m_iodiObject = ISmartImportInstanceImpl.this.internalGetSmartImportHierarchy(pWorkRepository, pMasterRepository, pSecurityToken, progressMgr);
          return m_iodiObject;
        }
      });
    } catch (OdiRuntimeException e) {
      // Restores the checked OdiSmartImportException wrapped inside the callback. Any other
      // runtime failure propagates unchanged.
      if ((e.getCause() instanceof OdiSmartImportException)) {
        throw ((OdiSmartImportException)e.getCause());
      }
      throw e;
    }
    return this.m_iodiObject;
  }
  
  public IOdiImportObject getSmartImportHierarchy() throws OdiSmartImportException
  {
    // Passes a null progress manager.
    return getSmartImportHierarchy(null);
  }
  
  public void doMatchingForSmartImportObject(IOdiImportObject pOdiObj, boolean pIsMatchChildFCOs, ProgressManager pProgressManager) throws OdiSmartImportException
  {
    // Requires _sim to be set, meaning a hierarchy read or an import run has already happened on
    // this instance.
    this._sim.doMatchingForSmartImportObject(pOdiObj, pIsMatchChildFCOs, pProgressManager);
  }
  
  public void cascadeImportAction(IOdiImportObject pOdiObject) throws OdiSmartImportException {
    // The argument must be an OdiImportObjectImpl, or the cast fails with ClassCastException.
    this._sim.cascadeImportAction((OdiImportObjectImpl)pOdiObject);
  }
  
  public boolean isOdiObjectContainer(IOdiImportObject pOdiObject) {
    // Decided from the object's type name alone, so it works before any manager exists.
    return DwgImportObjectNames.isContainerObjectName(pOdiObject.getObjectType());
  }
  
  public boolean isOdiObjectFCO(IOdiImportObject pOdiObject)
  {
    // The manager answers once it exists; before that, the answer falls back to the type-name
    // test.
    if (this._sim != null) {
      return this._sim.isFCOObject(pOdiObject);
    }
    return DwgImportObjectNames.isFCOObjectName(pOdiObject.getObjectType());
  }
  
  public int runIssueDetection(IOdiImportObject pOdiObject, ProgressManager pProgressManager) throws OdiSmartImportException
  {
    // The second argument is always true here.
    return this._sim.runIssueDetection(pOdiObject, true, pProgressManager);
  }
  
  /** @deprecated */
  @Deprecated
  public IOdiSmartImportReport runSmartImport(IOdiImportObject pImportHierarchy, ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, ProgressManager pProgressManager, SmartImportEventManager pSmartImportEventManager) throws OdiSmartImportException, IOException
  {
    // Logs the deprecation warning, then delegates with a null export key and
    // pImportWithoutCipherData set to true.
    showWarningMessageForDeprecatedAPIs();
    return runSmartImport(pImportHierarchy, pICheckImportRepCoherenceCallback, pProgressManager, pSmartImportEventManager, null, true);
  }

  public IOdiSmartImportReport runSmartImport(final IOdiImportObject pImportHierarchy, final ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, final ProgressManager pProgressManager, final SmartImportEventManager pSmartImportEventManager, final char[] pExportKey, final boolean pImportWithoutCipherData) throws OdiSmartImportException, IOException
  {
    // Both property maps are read before the try, so an IOException from either propagates
    // directly and is not wrapped.
    final Map<String, String> pEncryptionAttrs = ImportFileSupport.getInstance().getEncryptionProperties(this._importFileName);
    final Map<String, String> pAdminAttrs = ImportFileSupport.getInstance().getAdminProperties(this._importFileName);
    try {
      // The objects are written in one transaction (the caller's, or a new one), on the connections
      // it opens (those of the hierarchy transaction are closed): the manager is built again on them.
      return (IOdiSmartImportReport) new TransactionalDwgObjectTemplate(this._OdiInstance, new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED)).execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          ISmartImportInstanceImpl.this.initSmartImportManager(pWorkRepository, pMasterRepository, pSecurityToken);
          try {
            return ISmartImportInstanceImpl.this._sim.runSmartImport(pImportHierarchy, pICheckImportRepCoherenceCallback, pProgressManager, pSmartImportEventManager, pAdminAttrs, pEncryptionAttrs, pExportKey, pImportWithoutCipherData);
          } catch (OdiSmartImportException e) {
            // Wrapped so it can leave the callback, then unwrapped at the catch below.
            throw new OdiRuntimeException(e);
          }
        }
      });
    } catch (OdiRuntimeException e) {
      if ((e.getCause() instanceof OdiSmartImportException)) {
        throw ((OdiSmartImportException)e.getCause());
      }
      throw e;
    }
  }
  
  public void saveResponseFile(IOdiImportObject pImportHierarchy, String pResponseFileName, String pFileName, boolean pForceOverwrite) throws OdiSmartImportException, IOException
  {
    // Static delegation that depends on neither this instance's file nor its manager.
    ResponseFileUtil.saveResponseFile(pImportHierarchy, pResponseFileName, pFileName, pForceOverwrite);
  }
  
  public void printSmartImportHierarchy(IOdiObject pOdiObject) {
    // Requires _sim to be set, as for matching.
    this._sim.printSmartImportHierarchy(pOdiObject);
  }
  
  public void setUpgradeKey(String pUpgradeKey)
  {
    // Goes through a static utility; nothing is stored on this instance.
    UUIDUtils.setUpgradeKey(pUpgradeKey);
  }
  
  public void setSmartImportOptions(SmartImportOptions pSmartImportOptions)
  {
    this.mSmartImportOptions = pSmartImportOptions;
  }
  
  public SmartImportOptions getSmartImportOptions() {
    return this.mSmartImportOptions;
  }
  
  private void showWarningMessageForDeprecatedAPIs() {
    CoreLogger.LOGGER.warning(sResourceBundle.getString("ImportService.Warning.UsingDeprecatedApi"));
  }
}
