package oracle.odi.impexp.smartie;

import java.io.IOException;

/**
 * The interface for Smart import
 */
public interface ISmartImportService {

    /* constants */
    /** Object constants. */
    public static final String PROJECT_OBJECT_NAME = "SNP_PROJECT";
    /** Object constants. */
    public static final String FOLDER_OBJECT_NAME = "SNP_FOLDER";
    /** Object constants. */
    public static final String PACKAGE_OBJECT_NAME = "SNP_PACKAGE";
    /** Object constants. */
    public static final String INTERFACE_OBJECT_NAME = "SNP_POP";
    /** Object constants. */
    public static final String TRT_OBJECT_NAME = "SNP_TRT";
    /** Object constants. */
    public static final String VARIABLE_OBJECT_NAME = "SNP_VAR";
    /** Object constants. */
    public static final String SEQUENCE_OBJECT_NAME = "SNP_SEQUENCE";
    /** Object constants. */
    public static final String USER_FUNCTION_OBJECT_NAME = "SNP_UFUNC";
    /** Object constants. */
    public static final String MARKER_GROUP_OBJECT_NAME = "SNP_GRPSTATE";
    
    /** Object constants. */
    public static final String MODEL_FOLDER_OBJECT_NAME = "SNP_MODFOLDER";
    /** Object constants. */
    public static final String MODEL_OBJECT_NAME = "SNP_MODEL";
    /** Object constants. */
    public static final String SUBMODEL_OBJECT_NAME = "SNP_SUBMODEL";
    /** Object constants. */
    public static final String DATASTORE_OBJECT_NAME = "SNP_TABLE";
    
    /** Object constants. */
    public static final String DATA_SERVER_OBJECT_NAME = "SNP_CONNECT";
    /** Object constants. */
    public static final String PHYSICAL_SCHEMA_OBJECT_NAME = "SNP_PSCHEMA";
    /** Object constants. */
    public static final String PHYSICAL_AGENT_OBJECT_NAME = "SNP_AGENT";
    /** Object constants. */
    public static final String CONTEXT_OBJECT_NAME = "SNP_CONTEXT";
    /** Object constants. */
    public static final String LOGICAL_SCHEMA_OBJECT_NAME = "SNP_LSCHEMA";
    /** Object constants. */
    public static final String LOGICAL_AGENT_OBJECT_NAME = "SNP_LAGENT";
    
    /** Object constants. */
    public static final String SCENARIO_FOLDER_OBJECT_NAME = "SNP_SCENFOLDER";
    /** Object constants. */
    public static final String SCENARIO_OBJECT_NAME = "SNP_SCEN";
    /** Object constants. */
    public static final String LOAD_PLAN_OBJECT_NAME = "SNP_LOADPLAN";
    
    /* possible SmartImportAction for the ISmartImportService */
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
    /** Matched By Id. */
    public static final String MATCH_BY_ID = "Id";
    /** Matched By Name. */
    public static final String MATCH_BY_NAME = "Name";
    /** Code Id. */
    public static final String MATCH_BY_CODE = "Code";
    
    /**
     * Imports objects from an encrypted XML file into the Repository.
     * @param pFileName the file name to load from
     * @param encryptionKey		The key to use to decrypt the imported file.
     * @param decrypt			If true, the imported file is decrypted.
     * @throws OdiSmartImportException in case of import error
     * @throws IOException in case of file read error
     */
    void importObjectsFromXml(String pFileName, char[] encryptionKey, boolean decrypt)
        throws OdiSmartImportException, IOException;
    
    /**
     * Imports objects from an encrypted XML file into the Repository.
     * @param pFileName the file name to load from
     * @param repositoryId ignored
     * @param encryptionKey		The key to use to decrypt the imported file.
     * @param decrypt			If true, the imported file is decrypted.
     * @throws OdiSmartImportException in case of import error
     * @throws IOException in case of file read error
     */
    void importFromXml(String pFileName, String repositoryId, char[] encryptionKey, boolean decrypt)
        throws OdiSmartImportException, IOException;
    
    /**
     * Imports a zip file of unencrypted XML exports into the repository.
     * @param pFileName the file name to load from
     * @throws OdiSmartImportException in case of import error
     * @throws IOException in case of file read error
     * @deprecated
     */
    @Deprecated
    void importFromXml(String pFileName) throws OdiSmartImportException, IOException;
    
    /**
     * Imports a zip file of unencrypted XML exports into the repository.
     * @param pFileName the file name to load from
     * @param repositoryId ignored
     * @throws OdiSmartImportException in case of import error
     * @throws IOException in case of file read error
     * @deprecated
     */
    @Deprecated
    void importFromXml(String pFileName, String repositoryId) throws OdiSmartImportException, IOException;
    
    /**
     *   Set the smartImportAction for the default Fold, Cont or Obj based on objectType.
     *   ONLY matched objects will have their default smartImportAction changed.
     *   
     *   For Steps import, you should set the default once the steps are loaded from the XML.
     *   This way, their default action becomes REUSE.  For material that is non-naturally reusable
     *   (Metadata, Scritpts...), you won't be able to do that.
     *   
     *   If an object has a value for smartImportAction or it is locked, the smartImportAction
     *   at "spot" cannot be changed.  This is true for unmatched objects.
     *
     *   If the smartImportAction is set to REUSE and an object
     *   that is "reusable-naturally" does not have a Match (is unmatched), its default smartImportAction
     *   will be set to Reuse. 
     *   
     *   Do not reset the smartImportAction if you have previously set it to MERGE or OVERWRITE
     *   (acting as though you had done it manually first).
     *   
     *   It is a best practice to do setting the default after the top-level matching (Master and then Work?).
     *   This will allow you to filter on the objects at the top level for doing default 
     *   SmartImportActions on a per project basis.  
     *  
     *   Objects which are "UNKNOWN" (are under SmartImportAction REUSE, but do not support naturally REUSE)
     *   cannot be changed to other SmartImportActions.  They are defaulted to REUSE.
     *  
     *  This logic may need to be reapplied if a user selects to revert to original tree after having used a filter.
     *  
     *  By Type need to support object type (SNP_POP) internal ids used on XML import
     *  As per the import XML, the following values can be used as object type:
     *      SNP_PROJECT	Project
     *      SNP_FOLDER	Folder
     *      SNP_PACKAGE	
     *      SNP_POP		Interface
     *      SNP_TRT		Knowledge Module
     *      SNP_VAR		Variable
     *      SNP_SEQUENCE	Sequence
     *      SNP_UFUNC	User Function
     *      SNP_GRPSTATE	Marker Group
     *      
     *      SNP_MODFOLDER	Model Folder
     *      SNP_MODEL	Model
     *      SNP_SUBMODEL	Submodel
     *      SNP_TABLE	Datastore
     *      
     *      SNP_CONNECT	Data server
     *      SNP_PSCHEMA	Physical Schema
     *      SNP_AGENT	Physical Agent
     *      SNP_CONTEXT	Context
     *      SNP_LSCHEMA	Logical Schema
     *      SNP_LAGENT	Logical Agent
     *      
     *      SNP_SCENFOLDER	Scenario folder
     *      SNP_SCEN	Scenario
     *      
     * @param pObjType the type to set
     * @param pImportAction the action to set
     * @throws OdiSmartImportException in case of problems
     */
    void setMatchedFCODefaultImportAction(String pObjType, int pImportAction)
        throws OdiSmartImportException;
    
    /**
     * Sets the matching to be based on a rule type
     * @param ruleType the rule type to use
     */
    void useMatchRuleType(String ruleType);
    
    /**
     * Sets the matching to be based on id
     */
    void useIdMatching();
    
    /**
     * Sets the matching to be based on name  
     */
    void useNameMatching();

}
