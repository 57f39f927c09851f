package oracle.odi.impexp.smartie;

import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.SmartImportEventManager;

import java.io.IOException;

/** Work Engine for Smart Import */
public interface ISmartImportInstance {

    /* 
     * Import Actions 
     */
    
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_CREATE_COPY = 1;
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_REUSE = 2;
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_MERGE = 3;
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_OVERWRITE = 4;
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_IGNORE = 5;
    /** Import Action. */
    public static final int SMART_IMPORT_ACTION_DELETE = 6;
    
    /* 
     * Issue Severities 
     */
    /** Issue Severity: Critical, blocks import. */
    public static final int SMART_IMPORT_ISSUE_CRITICAL = 8;
    /** Issue Severity: Warning. */
    public static final int SMART_IMPORT_ISSUE_WARNING = 9;
    /** Issue Severity: Fixed. */
    public static final int FIXED_ISSUE_STATUS = 10;
    
    /* Issue Constants */
    
    /** Issue Type. */
    public static final String COLLISION_ISSUE_TYPE = "C";
    /** Issue Type. */
    public static final String BROKEN_LINK_ISSUE_TYPE = "B";
    /** Issue Type. */
    public static final String DATASTORE_MERGE_ISSUE_TYPE = "D";
    /** Issue Type. */
    public static final String VALUE_CHANGE_ISSUE_TYPE = "V";
    
    /** Issue Action. */
    public static final String CHANGE_ISSUE_ACTION = "M";
    /** Issue Action. */
    public static final String FIX_LINK_ISSUE_ACTION = "F";
    /** Issue Action. */
    public static final String IGNORE_ISSUE_ACTION = "I";
    /** Issue Action. */
    public static final String DO_NOT_CHANGE_ISSUE_ACTION = "N";
    
    /**
     * @param pProgressMgr progress manager
     * @return Returns Hierarchy Tree of Objects
     */
    IOdiImportObject getSmartImportHierarchy(ProgressManager pProgressMgr)
        throws OdiSmartImportException;

    /**
     * @return Returns Smart Import Tree of Smart Import Objects without Progress Manager Passed In
     */
    IOdiImportObject getSmartImportHierarchy()
        throws OdiSmartImportException;

    /** 
     * Matching services for Smart Import objects 
     * @param pOdiObj the smart object now being matched
     * @param pForceMatch whether matching should be forced,
     * which will force a re-evaluation of all matches
     * @param pProgressMgr Progress Manager passed to every matching operation
     */
    void doMatchingForSmartImportObject(IOdiImportObject pOdiObj, boolean pForceMatch, 
            ProgressManager pProgressMgr)
        throws OdiSmartImportException;

    /** Cascade SmartImportAction for children */
    void cascadeImportAction(IOdiImportObject pOdiObj)
        throws OdiSmartImportException;

    /** Issue analysis for Smart Import Objects */
    int runIssueDetection(IOdiImportObject pOdiObj, 
            ProgressManager pProgressMgr)
        throws OdiSmartImportException;

    /** Stores the import configuration in a file. It will be used afterwards to check if the configuration is valid or not. */ 
    void saveResponseFile(IOdiImportObject pOdiObj, 
            String pOutputFileDirectoryName, String pOutputFileName, boolean pOverwriteFileIfExists)
        throws OdiSmartImportException, IOException;

    /** 
     * Smart Import Orchestrator which executes a succession of Steps
     * @param pOdiObj OdiImportObject
     * @param pCheckCoherenceCallback as defined
     * @param pProgressMgr as defined
     * @param pOverwrittenTargetObjectSCOsEventManager requested eventer
     * @param encryptionKey the key used to decrypt the imported file
     * @param decrypt whether the imported file is decrypted
     * @return Report which contains the content of the import
     */
    IOdiSmartImportReport runSmartImport(IOdiImportObject pOdiObj, 
            ICheckImportRepCoherenceCallback pCheckCoherenceCallback,
            ProgressManager pProgressMgr, 
            SmartImportEventManager pOverwrittenTargetObjectSCOsEventManager,
            char[] encryptionKey,
            boolean decrypt)
        throws OdiSmartImportException, IOException;

    /**
     * Smart Import Orchestrator which executes a succession of Steps
     * @param pOdiObj OdiImportObject
     * @param pCheckCoherenceCallback as defined
     * @param pProgressMgr as defined
     * @param pOverwrittenTargetObjectSCOsEventManager requested eventer
     * @return Report which contains the content of the import 	
     * @deprecated use the encrypt-decrypt option instead
     */
    @Deprecated
    IOdiSmartImportReport runSmartImport(IOdiImportObject pOdiObj, 
            ICheckImportRepCoherenceCallback pCheckCoherenceCallback,
            ProgressManager pProgressMgr, 
            SmartImportEventManager pOverwrittenTargetObjectSCOsEventManager)
        throws OdiSmartImportException, IOException;
    
    /**
     * See if an OdiImportObject is an FCO.
     * This will help the client in selecting an approach presenting the target repository options.
     * 
     * If the parameter is an FCO, the parameter will need to be
     * passed to doMatchingForSmartImportObject, otherwise a subtype should be passed
     * for matching.
     *
     * @param pTgtOdiObj OdiImportObject object as defined
     * @return true if is FCO
     */
    boolean isOdiObjectFCO(IOdiImportObject pTgtOdiObj);
    
    /** @return true if is Container */
    boolean isOdiObjectContainer(IOdiImportObject pTgtOdiObj);

    /**
     *  Sets the upgrade key to be used during import.
     *  @param key the key to set
     */
    void setUpgradeKey(String key);
}
