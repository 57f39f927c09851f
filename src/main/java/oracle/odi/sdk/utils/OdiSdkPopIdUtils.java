package oracle.odi.sdk.utils;

import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpSourceTab;

/**
 * 
 * This utility class defines IDs to be use interface post-processing to translate a POP object Id (like I_SRC_TAB) into a unique Identifier composed by a prefix and the actual object id.
 * 
 *
 */
public class OdiSdkPopIdUtils
{
    /**
     * Each prefix is a single character placed in front of a raw object id, so ids from different
     * kinds of object cannot collide. For example, datastore 42 becomes "C42" and lookup 42
     * becomes "L42".
     */
    public static final char DATASET_PREFIX = 'A';
    public static final char SOURCESET_PREFIX = 'B';
    public static final char DATASTORE_PREFIX = 'C';
    public static final char TARGETDS_PREFIX = 'D';
    public static final char FILTER_PREFIX = 'F';
    public static final char JOIN_PREFIX = 'J';
    public static final char LOOKUP_PREFIX = 'L';
    public static final char STAGINGA_PREFIX = 'S';
    public static final char TARGETA_PREFIX = 'T';
    public static final char UNION_PREFIX = 'U';
    public static final char COLUMN_PREFIX = 'N';
    /**
     * These two are not used on their own. They follow STAGINGA_PREFIX, so an internal staging
     * area for POP 7 becomes "SI7" and an external one becomes "SE7".
     */
    public static final char INTERNAL_STAGING = 'I';
    public static final char EXTERNAL_STAGING = 'E';

    
    /**
     * Return the joint/filter id for the specified value
     * @param pClause The Filter/Join Clause Object
     * @param pId The Filter/Join Clause Id
     * @return The Filter/Join Id to be used
     */
    public static String getPopClauseId(SnpPopClause pClause, String pId) {
        // The prefix must be appended before the id, because consumers read the first character to
        // tell the object kind.
        StringBuffer id = new StringBuffer();

        // Clause types "3" and "4" are treated as filters. Every other value, including null,
        // falls through to a join, so a new filter type must be added here or it will be labelled
        // 'J'.
        if ("3".equals(pClause.getClauseType()) || "4".equals(pClause.getClauseType())) // Filter
            id.append(FILTER_PREFIX);
        else 
            id.append(JOIN_PREFIX); // Join Clause
            
        // pId is appended as given; a null id appends the text "null", for example "Fnull".
        id.append(pId);
        return id.toString();
    }

    /**
     * Return the joint/filter id for the specified value
     * @param pId The Filter/Join Clause Id
     * @param pIsJoin True to indicate a Join, false for filter
     * @return The Filter/Join Id to be used
     */
    public static String getPopClauseId(String pId, boolean pIsJoin) {
        StringBuffer id = new StringBuffer();

        // The boolean overload gives the same result as the clause-based one, without needing to
        // read the clause type.
        if (pIsJoin) 
            id.append(JOIN_PREFIX);
        else 
            id.append(FILTER_PREFIX);
            
        id.append(pId);
        return id.toString();
    }

    /**
     * Return the join/filter id to be associated with this clause'.
     * 
     * @param pClause The PopClause element retrieved from the current interface
     * @return The pop ID to be used for this one
     */
    public static String getPopClauseId(SnpPopClause pClause) {
        // Uses the clause's own internal id. This throws if getIPopClause() returns null.
        return getPopClauseId(pClause, pClause.getIPopClause().toString());
    }

    /**
     * Return the datastore/lookup id to be associated with this datastore'.
     * 
     * @param pDatastore The sourcetab element retrieved from the current
     *            interface
     * @return The pop ID to be used for this one
     */
    public static String getDataStoreId(SnpSourceTab pDatastore) {
        // Uses the source table's own internal id. This throws if getISourceTab() returns null.
        return getDataStoreId(pDatastore, pDatastore.getISourceTab().toString());
    }

    /**
     * Return the datastore/lookup id for the specified datastore value
     * 
     * @param pDatastore The sourcetab element retrieved from the current
     *            interface
     * @param pId The Datastore Id
     * @return The pop ID to be used for this one
     */
    public static String getDataStoreId(SnpSourceTab pDatastore, String pId) {
        StringBuffer dscId = new StringBuffer();

        // Only the exact value "1" marks a lookup. Any other value is treated as a datastore, and
        // a null indicator throws NullPointerException.
        if (pDatastore.getIndLookup().equals("1")) // lookup
            dscId.append(LOOKUP_PREFIX);
        else dscId.append(DATASTORE_PREFIX); // Datastore

        // For example, a lookup with id "15" becomes "L15" and a plain datastore becomes "C15".
        dscId.append(pId);
        return dscId.toString();
    }

    /**
     * Return the datastore/lookup id for the specified value
     * 
     * @param pId The Datastore Id
     * @param pIsLookup True to indicate a Lookup, false for datastore
     * @return The pop ID to be used for this one
     */
    public static String getDataStoreId(String pId, boolean pIsLookup)  {
        StringBuffer dscId = new StringBuffer();
        // Same prefixing as the SnpSourceTab overload, with the lookup flag passed in directly.
        if (pIsLookup) // lookup
            dscId.append(LOOKUP_PREFIX);
        else dscId.append(DATASTORE_PREFIX); // Datastore
        dscId.append(pId);
        return dscId.toString();
    }

    /**
     * Returns the Source Set Id for the specified value
     * @param pId The Source Set Id
     * @return The Source Set Id to be used
     */
    public static String getSourceSetId(String pId) {
        StringBuffer ssId = new StringBuffer();
        // For example, source set "3" becomes "B3".
        ssId.append(SOURCESET_PREFIX);
        ssId.append(pId);

        return ssId.toString();
    }
    
    /**
     * Returns the Data Set Id for the specified value
     * @param pId The Data Set Id
     * @return The Data Set Id to be used
     */
    public static String getDataSetId(String pId) {
        StringBuffer ssId = new StringBuffer();
        // For example, data set "3" becomes "A3".
        ssId.append(DATASET_PREFIX);
        ssId.append(pId);

        return ssId.toString();
    }
    
    /** 
     * Returns the Staging Area Id for the specified value
     * 
     * @param pPop The POP Id
     * @param pInternal True if for internal staging area, false for external
     * @return The staging area id to be used
     */
    public static String getStagingAreaId(String pPop, boolean pInternal) {
        StringBuffer id = new StringBuffer();
        id.append(STAGINGA_PREFIX);
        // The second character tells internal from external staging, so staging ids are two
        // characters of prefix followed by the POP id.
        if (pInternal)  id.append(INTERNAL_STAGING);
        else  id.append(EXTERNAL_STAGING);
        
        id.append(pPop);
        return id.toString();
    }     
    
    /**
     * Returns the Target Area Id for the specified pop
     * @param pPop The POP Id
     * @return The Target Area ID to be used
     */
    public static String getTargetAreaId(String pPop) {
        StringBuffer id = new StringBuffer();
        // For example, POP "12" becomes "T12".
        id.append(TARGETA_PREFIX);
        id.append(pPop);
        
        return id.toString();
    }
    
    /** 
     * Returns the Target Datastore Id for the specified pop
     * @param pPop The POP Id
     * @return The Target Datastore ID to be used
     */
    public static String getTargetDatastoreId(String pPop) {
        StringBuffer id = new StringBuffer();
        // For example, POP "12" becomes "D12", which differs from the target area "T12" of the
        // same POP.
        id.append(TARGETDS_PREFIX);
        id.append(pPop);
        return id.toString();
    }

}
