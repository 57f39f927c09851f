package oracle.odi.impexp.smartie.impl;

import com.torrorix.dwg.smartie.SmartImportOptions;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.security.cryptography.CipherTextMigrationException;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.ISmartImportService;
import oracle.odi.impexp.smartie.OdiSmartImportException;
import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * Implementation of ISmartImportService
 *
 */
public final class SmartImportServiceImpl implements ISmartImportService {
  private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";
  /**
   * Loaded once, when the class is initialised; a missing bundle makes class initialisation fail.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com/torrorix/res/repository");
  
  private OdiInstance mOdiInstance;
  /**
   * Stays null until one of the option setters runs. After that, the same options apply to every
   * later import through this service.
   */
  private SmartImportOptions mSmartImportOptions = null;
  
  public SmartImportServiceImpl(OdiInstance pOdiInstance) {
    mOdiInstance = pOdiInstance;
  }

  /**
   * This method is used to import objects from a file without specifying export key,
   * importing without cipher data.
   */
  @Override
  @Deprecated
  public void importFromXml(String pFileName, String pResponseFileName) throws OdiSmartImportException, IOException {
    showWarningMessageForDeprecatedAPIs();
    // The deprecated overloads pass no export key and true, so the import runs without cipher
    // data.
    importFromXml(pFileName, pResponseFileName, null, true);
  }

  /**
   * This method is used to import objects from a file or file(s) with specified export key.
   */
  @Override
    public void importFromXml(String pFileName, String pResponseFileName, char[] pExportKey, boolean pImportWithoutCipherData)
      throws OdiSmartImportException, IOException {
    // Run the smart import from start to finish
    ISmartImportInstanceImpl siii = new ISmartImportInstanceImpl(pFileName, pResponseFileName, mOdiInstance);
    // The options may still be null here if no setter has been called.
    siii.setSmartImportOptions(mSmartImportOptions);
    // Validate the export key
    try {
      // The export key is validated before the import hierarchy is built, so an invalid key stops
      // the import before any objects are processed. The migration exception is rethrown with the
      // same message and kept as the cause.
      CipherTextMigrationUtility.validateExportKey(pFileName, pExportKey, pImportWithoutCipherData);
    } catch (CipherTextMigrationException e) {
      throw new OdiSmartImportException(e.getMessage(), e);
    }
    IOdiImportObject importHierarchy = siii.getSmartImportHierarchy();
    // Make sure we have no critical issues
    if (importHierarchy.getCriticalIssueCount(true, true) == 0)
      siii.runSmartImport(importHierarchy, null, null, null, pExportKey, pImportWithoutCipherData);
    else
    {
      // Any critical issue stops the whole import, and nothing is imported. The message names the
      // file.
      String errorMessage = ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME,
                                                                Locale.getDefault(),
                                                                "SmartImportServiceImpl.criticalIssuesPreventRunningSmartImport",
                                                                pFileName);
      throw new OdiSmartImportException(errorMessage);
    }
  }

  /**
   * This method is used to import objects from a file without specifying export key,
   * importing without cipher data.
   */
  @Override
  @Deprecated
  public void importFromXml(String pFileName) throws OdiSmartImportException, IOException {
    // Run the smart import from start to finish
    showWarningMessageForDeprecatedAPIs();
    importFromXml(pFileName, null, null, true);
  }
  
  /**
   * This method is used to import objects from a file or file(s) with specified export key.
   */
  @Override
  public void importObjectsFromXml(String pFileName, char[] pExportKey, boolean pImportWithoutCipherData) throws OdiSmartImportException, IOException {
    importFromXml(pFileName, null, pExportKey, pImportWithoutCipherData);
  }  
  
  /**
   * Setting Match FCO's  Default Import Action for Source Import.
   */
  @Override
  public void setMatchedFCODefaultImportAction(String pFCOObjType, int pSmartImportAction) throws OdiSmartImportException {
    // The options object is created on first use and shared by all the option setters.
    if (mSmartImportOptions == null) {
      mSmartImportOptions = new SmartImportOptions();
    }
    mSmartImportOptions.addMatchedFCODefaultImportAction(pFCOObjType, pSmartImportAction);
  }

  /**
   * Set which Match Rule Type should be used when importing objects. Name matching can also be
   * configured by calling useNameMatching, and Id matching by calling useIdMatching.
   *
   * @param pMatchRuleType Match Rule Type to be used to import objects.
   * Value can be "Id" or "Name".
   */
  @Override
  public void useMatchRuleType(String pMatchRuleType){
    if (mSmartImportOptions == null) {
      mSmartImportOptions = new SmartImportOptions();
    }
    mSmartImportOptions.addMatchRuleTypetoUse(pMatchRuleType);
  }

  /**
   * Pass this option when Id Match Target needs to be configured. This option is a convenience for using API
   * useMatchRuleType("Id")
   */
  @Override
  public void useIdMatching(){
    // The rule type is passed as the exact string "Id"; useNameMatching passes "Name".
    this.useMatchRuleType("Id");
  }

  /**
   * Pass this option when Name Match Target needs to be configured. This option is a convenience for using API
   * useMatchRuleType("Name")
   */
  @Override
  public void useNameMatching(){
    this.useMatchRuleType("Name");
  }


  /**
   * Utility method to show warning message to users for deprecated APIs.
   */
  private void showWarningMessageForDeprecatedAPIs() {
    CoreLogger.LOGGER.warning(sResourceBundle.getString("ImportService.Warning.UsingDeprecatedApi"));
  }
}
