package oracle.odi.impexp.smartie;

import java.util.List;

/** 
 *  This interface can be used to retrieve information
 *  for various report types available in the Smart Import Process
 */
public interface IOdiSmartImportReport {

    
    /** ORIGINAL_OBJECT_TYPE. */
    public static final String OBJECT_TYPE = "ORIGINAL_OBJECT_TYPE";
    /** ORIGINAL_OBJECT_NAME. */
    public static final String OBJECT_NAME = "ORIGINAL_OBJECT_NAME";
    /** ORIGINAL_OBJECT_ID. */
    public static final String OBJECT_ID = "ORIGINAL_OBJECT_ID";
    /** ORIGINAL_GLOBAL_ID. */
    public static final String GLOBAL_ID = "ORIGINAL_GLOBAL_ID";
    /** ORIGINAL_OBJECT_DESCIPTION. */
    public static final String OBJECT_DESCRIPTION = "ORIGINAL_OBJECT_DESCIPTION";
    /** PARENT_OBJECT_TYPE . */
    public static final String PARENT_OBJECT_TYPE = "PARENT_OBJECT_TYPE";
    /** PARENT_OBJECT_NAME. */
    public static final String PARENT_OBJECT_NAME = "PARENT_OBJECT_NAME";
    /** PARENT_OBJECT_ID. */
    public static final String PARENT_OBJECT_ID = "PARENT_OBJECT_ID";
    /** DUPLICATE_OBJECT_TYPE. */
    public static final String DUPLICATE_OBJECT_TYPE = "DUPLICATE_OBJECT_TYPE";
    /** DUPLICATE_OBJECT_NAME. */
    public static final String DUPLICATE_OBJECT_NAME = "DUPLICATE_OBJECT_NAME";
    /** DUPLICATE_OBJECT_ID. */
    public static final String DUPLICATE_OBJECT_ID = "DUPLICATE_OBJECT_ID";
    
    /** type. */
    public static final String OBJ_TYPE = "type";
    /** name. */
    public static final String OBJ_NAME = "name";
    /** globalid. */
    public static final String OBJ_GLOBAL_ID = "globalid";
    

    /** @return Get the final report in HTML */
    String getFinalReport() throws Exception;
    
    /** @return The list of Master copies actually created */
    List getMasterObjectCreateCopyList() throws Exception;

    /** @return The list of Master Objects deleted */
    List getMasterObjectDeletedList() throws Exception;

    /** @return A list of ignored objects */
    List getMasterObjectIgnoredList() throws Exception;

    /** @return A list of merged objects */
    List getMasterObjectMergeList() throws Exception;

    /** @return A list of objects overwriten */
    List getMasterObjectOverwriteList() throws Exception;
    
    /** 
     * Retrieves the actual list of reused objects.
     * @return List of reused objects
     * @throws Exception of retrieval has an error
     */
    List getMasterObjectReusedList() throws Exception;

    /** 
     * Retrieves the list of master repository references that were replaced as part
     * of the import.
     * @return List of MetaDataIds which contain old object reference ids and their 
     * new master repository replacements.
     * @throws Exception if retrieval encountered an error
     */
    List getMasterRefsCreatedList() throws Exception;

    /**
     * Retrieves the list of master repository references that are being removed as part
     * of the import.
     * @return List of MetaDataIds which contain old object reference ids that will be removed
     * @throws Exception if retrieval encountered an error
     */
    List getMasterRefsDeletedList() throws Exception;
    
    /** @return A list of Master objects with missing cipher text */
    List getMasterCipherTextMissingList() throws Exception;

    /** @return A list of Work Repository copies created */
    List getWorkObjectCreateCopyList() throws Exception;

    /** @return A list of objects */
    List getWorkObjectDeletedList() throws Exception;

    /** @return A list of objects */
    List getWorkObjectIgnoredList() throws Exception;

    /** @return A list of merged objects */
    List getWorkObjectMergeList() throws Exception;

    /** @return A list of objects */
    List getWorkObjectOverwriteList() throws Exception;

    /** 
     * Retrieves the list of objects from the report that were reused.
     */
    List getWorkObjectReusedList() throws Exception;

    /** 
     * Retrieves the list of dependencies that were created for Work Repository Objects
     */
    List getWorkRefsCreatedList() throws Exception;
    
    /** 
     * Retrieves the list of dependencies that were removed for Work Repository Objects
     */
    List getWorkRefsDeletedList() throws Exception;

    /** @return A list of objects */
    List getWorkCipherTextMissingList() throws Exception;
}
