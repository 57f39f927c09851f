package com.torrorix.dwg.snpreference;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.security.DwgSecurityManager;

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

    /**
     * Returns the full name of an object of a logical schema in a context: the physical schema's
     * catalog and schema prefix the name.
     * @param pMode "L" for a local object name (the only mode written)
     * @param pObjectName the object name
     * @param pLschemaName the logical schema
     * @param pContextCode the context code
     * @param pLocation "D" for the data schema, "W" for the work schema
     */
    public String getObjectName(String pMode, String pObjectName, String pLschemaName, String pContextCode,
                                String pLocation) throws Exception {
        SnpPschema pschema = SnpPschema.getSnpPSchemaCont(pLschemaName, pContextCode, mRepositoryConnection,
                                                          mSecurityConnection, mSecurityToken);
        StringBuilder res = new StringBuilder();
        if (pschema.getCatalogName() != null && pschema.getCatalogName().length() > 0) {
            res.append(pschema.getCatalogName()).append('.');
        }
        if (pschema.getSchemaName() != null && pschema.getSchemaName().length() > 0) {
            res.append(pschema.getSchemaName()).append('.');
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
        if (pPartitionName == null || pPartitionName.length() == 0) {
            return name;
        }
        return name + ("S".equals(pPartitionType) ? " SUBPARTITION (" : " PARTITION (") + pPartitionName + ")";
    }

    /* Statistics and messages the task code sets for the task log. */

    public void setNbRows(long pNbRows) {
        mNbRows = pNbRows;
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
