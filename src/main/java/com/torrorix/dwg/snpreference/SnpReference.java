package com.torrorix.dwg.snpreference;

import java.sql.ResultSet;
import java.sql.Types;

import com.torrorix.core.SnpsInexistantSchemaException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

/**
 * The substitution API object given to the code of a task ("snpRef" / "odiRef"): it resolves object
 * names in a context, and collects the statistics and messages that the code sets for the task log.
 */
public class SnpReference {

    /** Code generation phase the reference serves: 0 design, 1 generation, 3 execution. */
    protected int mPhase;
    protected DwgConnectConnection mRepositoryConnection;
    protected DwgConnectConnection mSecurityConnection;
    protected DwgSecurityManager mSecurityToken;
    protected boolean mLegacyIdCompatible;
    protected String mTaskName;

    /**
     * The counters start at 0, so only the matching SetByApi flag tells a count set to 0 from one
     * never set.
     */
    private long mNbRows;
    private long mNbInsert;
    private long mNbUpdate;
    private long mNbDelete;
    private long mNbErrors;
    private String mExternalId;
    private String mExternalUrl;
    private String mSummaryMessage;
    private boolean mSummaryMessageReplacePersisted;
    private boolean mNbRowsSetByApi;
    private boolean mNbInsertSetByApi;
    private boolean mNbUpdateSetByApi;
    private boolean mNbDeleteSetByApi;
    private boolean mNbErrorsSetByApi;
    private boolean mExternalIdSetByApi;
    private boolean mExternalUrlSetByApi;
    private boolean mSummaryMessageSetByApi;

    public SnpReference(int pPhase, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                        DwgSecurityManager pSecurityToken) {
        mPhase = pPhase;
        mRepositoryConnection = pRepositoryConnection;
        mSecurityConnection = pSecurityConnection;
        mSecurityToken = pSecurityToken;
    }

    public void setLegacyIdCompatible(boolean pLegacyIdCompatible) {
        mLegacyIdCompatible = pLegacyIdCompatible;
    }

    public String getTaskName() {
        return mTaskName;
    }

    /** The prefix tokens of temporary table names and the physical schema columns holding their values. */
    private static final String[][] TEMPORARY_PREFIXES = { { "%COL_PRF", "COL_PRF_TAB" }, { "%ERR_PRF", "ERR_PRF_TAB" },
        { "%INT_PRF", "INT_PRF_TAB" }, { "%JRN_PRF_TAB", "JRN_PRF_TAB" }, { "%JRN_PRF_VIE", "JRN_PRF_VIE" } };

    /**
     * Reads the physical schema a logical schema stands for in a context: its catalog and schema,
     * its work catalog and work schema, and the mask of its local object names (that of the
     * physical schema, or else that of its technology), then the prefixes of its temporary tables.
     */
    private String[] readPhysicalSchema(String pLschemaName, String pContextCode) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        // The query reads through the security connection, not the repository one.
        qry.setDbConnection(mSecurityConnection.getConnectConnection());
        StringBuilder prefixes = new StringBuilder();
        // Each prefix adds a pair of columns, the physical schema's and then the technology's
        // default, so prefix i sits at columns 7+2i and 8+2i. For example, %COL_PRF is at 7 and 8,
        // and %JRN_PRF_VIE at 15 and 16.
        for (String[] prefix : TEMPORARY_PREFIXES) {
            prefixes.append(", P.").append(prefix[1]).append(", T.DEF_").append(prefix[1]);
        }
        // Only the first row is read, should the joins return more than one.
        qry.setSqlTxt("select P.CATALOG_NAME, P.SCHEMA_NAME, P.WCATALOG_NAME, P.WSCHEMA_NAME, P.LOC_OBJ_PATTERN, T.LOC_OBJ_PATTERN"
                      + prefixes + " from SNP_PSCHEMA P, SNP_PSCHEMA_CONT PC, SNP_LSCHEMA L, SNP_CONTEXT C, SNP_CONNECT CN, SNP_TECHNO T "
                      + "where PC.I_PSCHEMA = P.I_PSCHEMA and PC.I_LSCHEMA = L.I_LSCHEMA and PC.I_CONTEXT = C.I_CONTEXT "
                      + "and CN.I_CONNECT = P.I_CONNECT and T.I_TECHNO = CN.I_TECHNO "
                      + "and L.LSCHEMA_NAME = :LSCHEMA_NAME and C.CONTEXT_CODE = :CONTEXT_CODE");
        qry.addParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME");
        qry.addParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE");
        try {
            ResultSet rs = qry.executeQuery();
            // No row means the logical schema has no physical schema in that context, or one of
            // the two names matches nothing.
            if (!rs.next()) {
                throw new SnpsInexistantSchemaException(pLschemaName);
            }
            // Result layout: 0 catalog, 1 schema, 2 work catalog, 3 work schema, 4 mask, then from
            // 5 one prefix per TEMPORARY_PREFIXES entry in its order, 10 entries in all.
            String[] res = new String[5 + TEMPORARY_PREFIXES.length];
            for (int i = 0; i < 4; i++) {
                res[i] = rs.getString(i + 1);
            }
            // The technology's mask is taken only when the physical schema's is null. An empty one
            // is kept, and getObjectName then treats it as no mask.
            res[4] = rs.getString(5) != null ? rs.getString(5) : rs.getString(6);
            // the prefix of each temporary table kind: the physical schema's, else the technology's
            for (int i = 0; i < TEMPORARY_PREFIXES.length; i++) {
                res[5 + i] = SnpsStringTools.replaceNVL(rs.getString(7 + 2 * i) != null ? rs.getString(7 + 2 * i) : rs.getString(8 + 2 * i));
            }
            return res;
        } finally {
            // The query is closed on every path, including the exception thrown for a missing
            // schema.
            qry.close();
        }
    }

    /**
     * The catalog of a logical schema in a context: of its data ("D") or work ("W") schema.
     */
    public String getCatalogName(String pLschemaName, String pContextCode, String pLocation) throws Exception {
        String[] pschema = readPhysicalSchema(pLschemaName, pContextCode);
        // Any location other than "W", in any case and null included, gives the data catalog.
        return "W".equalsIgnoreCase(pLocation) ? pschema[2] : pschema[0];
    }

    /**
     * The schema of a logical schema in a context: its data ("D") or work ("W") schema.
     */
    public String getSchemaName(String pLschemaName, String pContextCode, String pLocation) throws Exception {
        String[] pschema = readPhysicalSchema(pLschemaName, pContextCode);
        return "W".equalsIgnoreCase(pLocation) ? pschema[3] : pschema[1];
    }

    /**
     * Returns the full name of an object of a logical schema in a context: the local object mask
     * (such as %SCHEMA.%OBJECT) with the catalog, schema and object name put in; without a mask,
     * the catalog and the schema that are set prefix the name.
     * @param pMode "L" for a local object name (the only mode written)
     * @param pObjectName the object name
     * @param pLschemaName the logical schema
     * @param pContextCode the context code
     * @param pLocation "D" for the data schema, "W" for the work schema
     */
    public String getObjectName(String pMode, String pObjectName, String pLschemaName, String pContextCode,
                                String pLocation) throws Exception {
        // Every call queries the repository again, and nothing is cached between calls.
        String[] pschema = readPhysicalSchema(pLschemaName, pContextCode);
        // The prefix tokens are replaced before the mask is applied, so the name put in at %OBJECT
        // already holds the real prefixes. With an %INT_PRF of "I$_", "%INT_PRFCUST" becomes
        // "I$_CUST".
        for (int i = 0; i < TEMPORARY_PREFIXES.length; i++) {
            pObjectName = SnpsStringTools.replaceAll(pObjectName, TEMPORARY_PREFIXES[i][0], pschema[5 + i]);
        }
        boolean work = "W".equalsIgnoreCase(pLocation);
        String catalog = SnpsStringTools.replaceNVL(work ? pschema[2] : pschema[0]);
        String schema = SnpsStringTools.replaceNVL(work ? pschema[3] : pschema[1]);
        String mask = pschema[4];
        // A null or empty mask falls through to the plain dotted joining below.
        if (mask != null && mask.length() > 0) {
            // %OBJECT is replaced last, so the object name goes in as it stands, while a catalog
            // value holding "%SCHEMA" would itself be replaced. With the mask "%SCHEMA.%OBJECT",
            // schema "SALES" and object "CUST", the result is "SALES.CUST".
            String res = SnpsStringTools.replaceAll(mask, "%CATALOG", catalog);
            res = SnpsStringTools.replaceAll(res, "%SCHEMA", schema);
            return SnpsStringTools.replaceAll(res, "%OBJECT", pObjectName);
        }
        StringBuilder res = new StringBuilder();
        // Empty parts are left out along with their dot. Catalog "", schema "S1" and object "T"
        // give "S1.T", and with catalog "DB1" the result is "DB1.S1.T".
        if (catalog.length() > 0) {
            res.append(catalog).append('.');
        }
        if (schema.length() > 0) {
            res.append(schema).append('.');
        }
        return res.append(pObjectName).toString();
    }

    /**
     * Same as {@link #getObjectName(String, String, String, String, String)} on a partition ("P") or
     * sub-partition ("S") of the object.
     */
    public String getObjectName(String pMode, String pObjectName, String pLschemaName, String pContextCode,
                                String pLocation, String pPartitionType, String pPartitionName) throws Exception {
        String name = getObjectName(pMode, pObjectName, pLschemaName, pContextCode, pLocation);
        // A null or empty partition name returns the object name unchanged, whatever the partition
        // type.
        if (pPartitionName == null || pPartitionName.length() == 0) {
            return name;
        }
        // Any type other than "S", null included, gives a partition, as in "S1.T PARTITION (P1)".
        return name + ("S".equals(pPartitionType) ? " SUBPARTITION (" : " PARTITION (") + pPartitionName + ")";
    }

    /* Statistics and messages the task code sets for the task log. */

    public void setNbRows(long pNbRows) {
        mNbRows = pNbRows;
        // Nothing in this class clears a SetByApi flag, so once set it stays true for the life of
        // the reference.
        mNbRowsSetByApi = true;
    }

    public void setNbInsert(long pNbInsert) {
        mNbInsert = pNbInsert;
        mNbInsertSetByApi = true;
    }

    public void setNbUpdate(long pNbUpdate) {
        mNbUpdate = pNbUpdate;
        mNbUpdateSetByApi = true;
    }

    public void setNbDelete(long pNbDelete) {
        mNbDelete = pNbDelete;
        mNbDeleteSetByApi = true;
    }

    public void setNbErrors(long pNbErrors) {
        mNbErrors = pNbErrors;
        mNbErrorsSetByApi = true;
    }

    public void setExternalId(String pExternalId) {
        mExternalId = pExternalId;
        mExternalIdSetByApi = true;
    }

    public void setExternalUrl(String pExternalUrl) {
        mExternalUrl = pExternalUrl;
        mExternalUrlSetByApi = true;
    }

    /**
     * @param pSummaryMessage the summary of the task
     * @param pReplacePersisted true to replace the summary already logged, false to append to it
     */
    public void setSummaryMessage(String pSummaryMessage, boolean pReplacePersisted) {
        mSummaryMessage = pSummaryMessage;
        // Each call sets the message and the replace choice together, overriding any earlier call.
        mSummaryMessageReplacePersisted = pReplacePersisted;
        mSummaryMessageSetByApi = true;
    }

    public long getNbRows() {
        return mNbRows;
    }

    public long getNbInsert() {
        return mNbInsert;
    }

    public long getNbUpdate() {
        return mNbUpdate;
    }

    public long getNbDelete() {
        return mNbDelete;
    }

    public long getNbErrors() {
        return mNbErrors;
    }

    public String getExternalId() {
        return mExternalId;
    }

    public String getExternalUrl() {
        return mExternalUrl;
    }

    public String getSummaryMessage() {
        return mSummaryMessage;
    }

    public boolean isSummaryMessageReplacePersisted() {
        return mSummaryMessageReplacePersisted;
    }

    public boolean isNbRowsSetByApi() {
        return mNbRowsSetByApi;
    }

    public boolean isNbInsertSetByApi() {
        return mNbInsertSetByApi;
    }

    public boolean isNbUpdateSetByApi() {
        return mNbUpdateSetByApi;
    }

    public boolean isNbDeleteSetByApi() {
        return mNbDeleteSetByApi;
    }

    public boolean isNbErrorsSetByApi() {
        return mNbErrorsSetByApi;
    }

    public boolean isExternalIdSetByApi() {
        return mExternalIdSetByApi;
    }

    public boolean isExternalUrlSetByApi() {
        return mExternalUrlSetByApi;
    }

    public boolean isSummaryMessageSetByApi() {
        return mSummaryMessageSetByApi;
    }
}
