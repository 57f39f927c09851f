/*
 * Holds the per-task state an agent fills in before task code runs: the current, source and target
 * context codes, logical schemas, connections and technologies, and the session, step, task and
 * load plan the code runs in. Callers set it through the setters. The shorter getObjectName,
 * getSchemaName and getCatalogName overloads then fill in the current logical schema and context
 * code, and pass the call to the SnpReference methods, which query the repository on every call.
 * getSession and getContext read properties of the current session and context by name.
 * getJDBCConnection asks the data server connection provider for the source or target connection,
 * built from the stored connect and connect id.
 */
package com.torrorix.dwg.snpreference;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.loadplan.LPInfo;

/**
 * The substitution reference as the agent sets it up for a task: the source and target contexts,
 * schemas and connections, and the session, step and task that run the code.
 */
public class SnpReferenceInterne extends SnpReference {

    /**
     * The current context code and logical schema are the defaults that the shorter lookup
     * overloads pass down. They are null until set, and they reach the repository query as they
     * are.
     */
    private String mCurrentContextCode;
    private String mLSchemaName;
    private SnpConnect mCurrentConnect;
    private SnpTechno mCurrentTechno;
    private boolean mIsDefaultConnection;
    /**
     * Source side of the task. getJDBCConnection hands mSrcConnect and mSrcConnectId to the
     * connection provider when the location is "SRC".
     */
    private String mSrcContextCode;
    private String mSrcLSchemaName;
    private SnpConnect mSrcConnect;
    private String mSrcConnectId;
    private String mSrcIsolationLevel;
    /**
     * Target side of the task. mDestConnect and mDestConnectId are what getJDBCConnection hands to
     * the provider for any location other than "SRC".
     */
    private String mDestContextCode;
    private String mDestLSchemaName;
    private SnpConnect mDestConnect;
    private SnpTechno mDestTechno;
    private String mDestConnectId;
    private String mDestIsolationLevel;
    /**
     * Session context that getSession reads. While it is null, every session property comes back
     * null.
     */
    private ISessionContext mCurrentSession;
    private ISessionStepContext mCurrentStep;
    private ISessionTaskContext mCurrentTask;
    private LPInfo mCurrentLoadPlanInfo;
    /**
     * Must be set before getJDBCConnection is called, because that method calls the provider
     * directly.
     */
    private IDataServerConnectionProvider mDataServerConnectionProvider;
    private IDwgConnectConnectionCreator mDwgConnectConnectionCreator;
    /**
     * Kept apart from the inherited mTaskName, and reached only through setTaskName3Internal and
     * getTaskName3.
     */
    private String mTaskName3;
    /** Where the code is interpreted: 1 in the main pass, 2 in the nested task-name pass. */
    private int mInterpretationLocation = 1;

    public SnpReferenceInterne(int pPhase, DwgConnectConnection pRepositoryConnection,
                               DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) {
        super(pPhase, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }

    public void setCurrentContextCode(String pContextCode) {
        mCurrentContextCode = pContextCode;
    }

    public String getCurrentContextCode() {
        return mCurrentContextCode;
    }

    public void setLSchemaName(String pLSchemaName) {
        mLSchemaName = pLSchemaName;
    }

    public String getLSchemaName() {
        return mLSchemaName;
    }

    public void setCurrentConnect(SnpConnect pConnect) {
        mCurrentConnect = pConnect;
    }

    public SnpConnect getCurrentConnect() {
        return mCurrentConnect;
    }

    public void setCurrentTechno(SnpTechno pTechno) {
        mCurrentTechno = pTechno;
    }

    public SnpTechno getCurrentTechno() {
        return mCurrentTechno;
    }

    public void setIsDefaultConnection(boolean pIsDefaultConnection) {
        mIsDefaultConnection = pIsDefaultConnection;
    }

    public boolean isDefaultConnection() {
        return mIsDefaultConnection;
    }

    public void setSrcContextCode(String pContextCode) {
        mSrcContextCode = pContextCode;
    }

    public void setSrcLSchemaName(String pLSchemaName) {
        mSrcLSchemaName = pLSchemaName;
    }

    public void setSrcConnect(SnpConnect pConnect) {
        mSrcConnect = pConnect;
    }

    public void setSrcConnectId(String pConnectId) {
        mSrcConnectId = pConnectId;
    }

    public void setSrcIsolationLevel(String pIsolationLevel) {
        mSrcIsolationLevel = pIsolationLevel;
    }

    public void setDestContextCode(String pContextCode) {
        mDestContextCode = pContextCode;
    }

    public void setDestLSchemaName(String pLSchemaName) {
        mDestLSchemaName = pLSchemaName;
    }

    public void setDestConnect(SnpConnect pConnect) {
        mDestConnect = pConnect;
    }

    public void setDestTechno(SnpTechno pTechno) {
        mDestTechno = pTechno;
    }

    public void setDestConnectId(String pConnectId) {
        mDestConnectId = pConnectId;
    }

    public void setDestIsolationLevel(String pIsolationLevel) {
        mDestIsolationLevel = pIsolationLevel;
    }

    public String getSrcContextCode() {
        return mSrcContextCode;
    }

    public String getSrcLSchemaName() {
        return mSrcLSchemaName;
    }

    public SnpConnect getSrcConnect() {
        return mSrcConnect;
    }

    public String getSrcConnectId() {
        return mSrcConnectId;
    }

    public String getSrcIsolationLevel() {
        return mSrcIsolationLevel;
    }

    public String getDestContextCode() {
        return mDestContextCode;
    }

    public String getDestLSchemaName() {
        return mDestLSchemaName;
    }

    public SnpConnect getDestConnect() {
        return mDestConnect;
    }

    public SnpTechno getDestTechno() {
        return mDestTechno;
    }

    public String getDestConnectId() {
        return mDestConnectId;
    }

    public String getDestIsolationLevel() {
        return mDestIsolationLevel;
    }

    public void setCurrentSession(ISessionContext pSession) {
        mCurrentSession = pSession;
    }

    public ISessionContext getCurrentSession() {
        return mCurrentSession;
    }

    public void setCurrentStep(ISessionStepContext pStep) {
        mCurrentStep = pStep;
    }

    public ISessionStepContext getCurrentStep() {
        return mCurrentStep;
    }

    public void setCurrentTask(ISessionTaskContext pTask) {
        mCurrentTask = pTask;
    }

    public ISessionTaskContext getCurrentTask() {
        return mCurrentTask;
    }

    public void setCurrentLoadPlanInfo(LPInfo pLpInfo) {
        mCurrentLoadPlanInfo = pLpInfo;
    }

    public LPInfo getCurrentLoadPlanInfo() {
        return mCurrentLoadPlanInfo;
    }

    public void setDataServerConnectionProvider(IDataServerConnectionProvider pProvider) {
        mDataServerConnectionProvider = pProvider;
    }

    public IDataServerConnectionProvider getDataServerConnectionProvider() {
        return mDataServerConnectionProvider;
    }

    public void setDwgConnectConnectionCreator(IDwgConnectConnectionCreator pCreator) {
        mDwgConnectConnectionCreator = pCreator;
    }

    public IDwgConnectConnectionCreator getDwgConnectConnectionCreator() {
        return mDwgConnectConnectionCreator;
    }

    /**
     * Writes the protected field of SnpReference, so the base getTaskName returns this value.
     */
    public void setTaskName(String pTaskName) {
        mTaskName = pTaskName;
    }

    public void setTaskName3Internal(String pTaskName3) {
        mTaskName3 = pTaskName3;
    }

    public String getTaskName3() {
        return mTaskName3;
    }

    public void setInterpretationLocation(int pInterpretationLocation) {
        mInterpretationLocation = pInterpretationLocation;
    }

    public int getInterpretationLocation() {
        return mInterpretationLocation;
    }

    /**
     * The object name in the current context when no context is given.
     */
    public String getObjectName(String pMode, String pObjectName, String pLschemaName, String pLocation)
        throws Exception {
        // Same lookup as the five-argument form in SnpReference, with the current context code
        // filled in. Like every getObjectName overload here, it runs the physical schema query
        // once per call. It fails with SnpsInexistantSchemaException when the logical schema has
        // no physical schema in that context.
        return getObjectName(pMode, pObjectName, pLschemaName, mCurrentContextCode, pLocation);
    }

    /** The object name in the current logical schema and context. */
    public String getObjectName(String pObjectName) throws Exception {
        // Uses local mode "L" and the data schema. For example, with the current schema mapped to
        // schema "DW", no catalog, and no mask on the physical schema or its technology, "CUST"
        // becomes "DW.CUST".
        return getObjectName("L", pObjectName, mLSchemaName, mCurrentContextCode, "D");
    }

    /** The object name in the current logical schema and context, in its data ("D") or work ("W") schema. */
    public String getObjectName(String pObjectName, String pLocation) throws Exception {
        return getObjectName("L", pObjectName, mLSchemaName, mCurrentContextCode, pLocation);
    }

    /**
     * Three strings are read as mode, name and location, whereas the two-string overload reads
     * name and location, so the number of arguments alone decides what each string means.
     */
    public String getObjectName(String pMode, String pObjectName, String pLocation) throws Exception {
        return getObjectName(pMode, pObjectName, mLSchemaName, mCurrentContextCode, pLocation);
    }

    /**
     * A property of the session running the code: SESS_NO, SESS_NAME, SCEN_NAME, SCEN_VERSION,
     * CONTEXT_CODE, AGENT_NAME, SESS_BEG, USER_NAME, GLOBAL_ID; null for another name.
     */
    public String getSession(String pPropertyName) {
        // No property can be read without a session, for instance before setCurrentSession has
        // been called.
        if (mCurrentSession == null) {
            return null;
        }
        // Names are matched regardless of case: "sess_no" and "SESS_NO" give the same value.
        String name = pPropertyName.toUpperCase();
        Object res = null;
        if (name.equals("SESS_NO"))
            res = mCurrentSession.getSessNo();
        else if (name.equals("SESS_NAME"))
            res = mCurrentSession.getSessName();
        else if (name.equals("SCEN_NAME"))
            res = mCurrentSession.getScenName();
        else if (name.equals("SCEN_VERSION"))
            res = mCurrentSession.getScenVersion();
        else if (name.equals("CONTEXT_CODE"))
            res = mCurrentSession.getContextCode();
        else if (name.equals("AGENT_NAME"))
            res = mCurrentSession.getAgentName();
        else if (name.equals("SESS_BEG"))
            res = mCurrentSession.getSessBeg();
        else if (name.equals("USER_NAME"))
            res = mCurrentSession.getUserName();
        else if (name.equals("GLOBAL_ID"))
            res = mCurrentSession.getGlobalId();
        // Any name outside the list leaves res null. A value that is found is turned into text by
        // its toString, whatever type the session returns.
        return res == null ? null : res.toString();
    }

    /** CTX_CODE: the code of the current context; null for another name. */
    public String getContext(String pPropertyName) {
        // Only CTX_CODE, in any case, is recognised. It gives the current context code, not the
        // source or target one.
        return "CTX_CODE".equalsIgnoreCase(pPropertyName) ? mCurrentContextCode : null;
    }

    /**
     * The JDBC connection of the task on the source ("SRC") or the target ("DEST"), which the
     * task gives back when it ends.
     */
    public java.sql.Connection getJDBCConnection(String pLocation) throws Exception {
        // Only "SRC", in any case, selects the source. "DEST", null or any other value selects the
        // target connection.
        DwgConnectConnection conn = "SRC".equalsIgnoreCase(pLocation)
            ? mDataServerConnectionProvider.getSrcDwgConnectConnection(mSrcConnect, mSrcConnectId, true)
            : mDataServerConnectionProvider.getTgtDwgConnectConnection(mDestConnect, mDestConnectId, true);
        // Unwraps the DwgConnectConnection, through its connect connection, down to the JDBC
        // connection.
        return conn.getConnectConnection().getdBConnection();
    }

    /** The schema of the current logical schema and context: data ("D") or work ("W"). */
    public String getSchemaName(String pLocation) throws Exception {
        // Each call runs the repository query again. "W" in any case returns the work schema
        // column, and any other value returns the data schema.
        return getSchemaName(mLSchemaName, mCurrentContextCode, pLocation);
    }

    /**
     * Defaults to the data schema.
     */
    public String getSchemaName() throws Exception {
        return getSchemaName("D");
    }

    /**
     * Here the two strings are the logical schema and the location, looked up in the current
     * context.
     */
    public String getSchemaName(String pLschemaName, String pLocation) throws Exception {
        return getSchemaName(pLschemaName, mCurrentContextCode, pLocation);
    }

    /** The catalog of the current logical schema and context: data ("D") or work ("W"). */
    public String getCatalogName(String pLocation) throws Exception {
        return getCatalogName(mLSchemaName, mCurrentContextCode, pLocation);
    }

    /**
     * Defaults to the data catalog, through the current logical schema and context.
     */
    public String getCatalogName() throws Exception {
        return getCatalogName("D");
    }

    public String getCatalogName(String pLschemaName, String pLocation) throws Exception {
        return getCatalogName(pLschemaName, mCurrentContextCode, pLocation);
    }
}
