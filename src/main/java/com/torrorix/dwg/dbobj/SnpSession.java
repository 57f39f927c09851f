package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsSortedVector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AbstractContext;
import oracle.odi.runtime.agent.execution.SessionBlueprintManager;
import oracle.odi.runtime.agent.execution.SessionContext;
import oracle.odi.runtime.agent.execution.SessionContextSnpSession;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.processor.impl.RepositoryDownException;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

/**
 * Persistent object backed by one row of SNP_SESSION (a session run by an agent), identified by SESS_NO; every field read and write goes through the security controls. While the session runs it also holds its connections, variables and sequences.
 */
public class SnpSession extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, IDataServerConnectionProvider {
  // Fields
  private DbInt SessNo;
  private String AgentName;
  private String ContextCode;
  private String ErrorMessage;
  private String ExtId;
  private String ExtName;
  private String MasterAgentName;
  private DbInt NbDel;
  private DbInt NbErr;
  private DbInt NbIns;
  private DbInt NbRow;
  private DbInt NbRun;
  private DbInt NbUpd;
  private DbInt ParentSessNo;
  private DbInt SbNo;
  private String ScenName;
  private String ScenVersion;
  private Timestamp SessBeg;
  private DbInt SessDur;
  private Timestamp SessEnd;
  private String SessKeywords;
  private String SessName;
  private String SessRc;
  private String SessStatus;
  /**
   * Value stored in the row. While the session runs, the live values are kept in
   * CurrentVariableValuesString, and that field is what updateSession writes back to
   * STARTUP_VARIABLES.
   */
  private String StartupVariables;
  private String Synchro;
  private String ThreadCreation;
  private String ThreadId;
  private String UserName;
  private String ExtUrl;
  private DbInt LogLevel;
  private String SessType;
  private String RestartType;
  private DbInt NbChildRun;
  private DbInt NbChildOk;
  private DbInt NbChildKo;
  private DbInt CecSessReqId;
  private String GlobalId;
  private String IndLogMethod;

  /**
   * Resolved once, when the class loads, with the JVM default locale.
   */
  protected static final String MSG_SNPSESSION_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSession_does_not_e");

  //Constructors
  public SnpSession(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Dependent tables come first and SNP_SESSION last, all keyed by SESS_NO alone. purgeLog runs
    // this same list, so a new table holding SESS_NO must be added here to be cleared by both.
    String[] vctWork = new String[11];
    vctWork[0] = "delete from SNP_SESS_TASK_LS where SESS_NO=:SESS_NO";
    vctWork[1] = "delete from SNP_SESS_STEP_LV where SESS_NO=:SESS_NO";
    vctWork[2] = "delete from SNP_SESS_TASK_LOG where SESS_NO=:SESS_NO";
    vctWork[3] = "delete from SNP_STEP_LOG where SESS_NO=:SESS_NO";
    vctWork[4] = "delete from SNP_SESS_TASK where SESS_NO=:SESS_NO";
    vctWork[5] = "delete from SNP_SESS_STEP where SESS_NO=:SESS_NO";
    vctWork[6] = "delete from SNP_VAR_SESS where SESS_NO=:SESS_NO";
    vctWork[7] = "delete from SNP_SEQ_SESS where SESS_NO=:SESS_NO";
    vctWork[8] = "delete from SNP_PARAM_SESS where SESS_NO=:SESS_NO";
    vctWork[9] = "delete from SNP_SESSION_DBG where SESS_NO=:SESS_NO";
    vctWork[10] = "delete from SNP_SESSION where SESS_NO=:SESS_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    // The single SESS_NO parameter serves all eleven delete statements.
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO"));
    return res;
  }

  /**
   * Returns the AgentName field.
   * @return the AgentName field.
   */
  public String getAgentName() throws SecurityAccessException
  {
    // Like every getter here, the security check runs first, so a denied read throws instead of
    // returning the field.
    getterSecurityControl();
    return AgentName;
  }

  /**
   * Returns the ContextCode field.
   * @return the ContextCode field.
   */
  public String getContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ContextCode;
  }

  /**
   * Returns the ErrorMessage field.
   * @return the ErrorMessage field.
   */
  public String getErrorMessage() throws SecurityAccessException
  {
    getterSecurityControl();
    return ErrorMessage;
  }

  /**
   * Returns the ExtId field.
   * @return the ExtId field.
   */
  public String getExtId() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExtId;
  }

  /**
   * Returns the ExtName field.
   * @return the ExtName field.
   */
  public String getExtName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExtName;
  }

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IndLogMethod field.
   * @return the IndLogMethod field.
   */
  public String getIndLogMethod() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogMethod;
  }

  /**
   * Returns the LogLevel field.
   * @return the LogLevel field.
   */
  public DbInt getLogLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return LogLevel;
  }

  /**
   * Returns the MasterAgentName field.
   * @return the MasterAgentName field.
   */
  public String getMasterAgentName() throws SecurityAccessException
  {
    getterSecurityControl();
    return MasterAgentName;
  }

  /**
   * Returns the NbChildKo field.
   * @return the NbChildKo field.
   */
  public DbInt getNbChildKo() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbChildKo;
  }

  /**
   * Returns the NbChildOk field.
   * @return the NbChildOk field.
   */
  public DbInt getNbChildOk() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbChildOk;
  }

  /**
   * Returns the NbChildRun field.
   * @return the NbChildRun field.
   */
  public DbInt getNbChildRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbChildRun;
  }

  /**
   * Returns the NbDel field.
   * @return the NbDel field.
   */
  public DbInt getNbDel() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbDel;
  }

  /**
   * Returns the NbErr field.
   * @return the NbErr field.
   */
  public DbInt getNbErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbErr;
  }

  /**
   * Returns the NbIns field.
   * @return the NbIns field.
   */
  public DbInt getNbIns() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbIns;
  }

  /**
   * Returns the NbRow field.
   * @return the NbRow field.
   */
  public DbInt getNbRow() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRow;
  }

  /**
   * Returns the NbRun field.
   * @return the NbRun field.
   */
  public DbInt getNbRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRun;
  }

  /**
   * Returns the NbUpd field.
   * @return the NbUpd field.
   */
  public DbInt getNbUpd() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbUpd;
  }

  /**
   * Returns the ParentSessNo field.
   * @return the ParentSessNo field.
   */
  public DbInt getParentSessNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParentSessNo;
  }

  /**
   * Returns the RestartType field.
   * @return the RestartType field.
   */
  public String getRestartType() throws SecurityAccessException
  {
    getterSecurityControl();
    return RestartType;
  }

  /**
   * Returns the SbNo field.
   * @return the SbNo field.
   */
  public DbInt getSbNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SbNo;
  }

  /**
   * Returns the ScenName field.
   * @return the ScenName field.
   */
  public String getScenName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenName;
  }

  /**
   * Returns the ScenVersion field.
   * @return the ScenVersion field.
   */
  public String getScenVersion() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenVersion;
  }

  /**
   * Returns the SessBeg field.
   * @return the SessBeg field.
   */
  public Timestamp getSessBeg() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessBeg;
  }

  /**
   * Returns the SessDur field.
   * @return the SessDur field.
   */
  public DbInt getSessDur() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessDur;
  }

  /**
   * Returns the SessEnd field.
   * @return the SessEnd field.
   */
  public Timestamp getSessEnd() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessEnd;
  }

  /**
   * Returns the SessKeywords field.
   * @return the SessKeywords field.
   */
  public String getSessKeywords() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessKeywords;
  }

  /**
   * Returns the SessName field.
   * @return the SessName field.
   */
  public String getSessName() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessName;
  }

  /**
   * Returns the SessNo field.
   * @return the SessNo field.
   */
  public DbInt getSessNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessNo;
  }

  /**
   * Returns the SessRc field.
   * @return the SessRc field.
   */
  public String getSessRc() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessRc;
  }

  /**
   * Returns the SessStatus field.
   * @return the SessStatus field.
   */
  public String getSessStatus() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessStatus;
  }

  /**
   * Returns the StartupVariables field.
   * @return the StartupVariables field.
   */
  public String getStartupVariables() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartupVariables;
  }

  /**
   * Returns the Synchro field.
   * @return the Synchro field.
   */
  public String getSynchro() throws SecurityAccessException
  {
    getterSecurityControl();
    return Synchro;
  }

  /**
   * Returns the ThreadCreation field.
   * @return the ThreadCreation field.
   */
  public String getThreadCreation() throws SecurityAccessException
  {
    getterSecurityControl();
    return ThreadCreation;
  }

  /**
   * Returns the ThreadId field.
   * @return the ThreadId field.
   */
  public String getThreadId() throws SecurityAccessException
  {
    getterSecurityControl();
    return ThreadId;
  }

  /**
   * Returns the UserName field.
   * @return the UserName field.
   */
  public String getUserName() throws SecurityAccessException
  {
    getterSecurityControl();
    return UserName;
  }

  /**
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpSession objres = new SnpSession(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must bind SESS_NO, the only name in the where clause.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // SESS_NO selects at most the first row read; any further row is ignored.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSession.getObjectByIdent :  "+MSG_SNPSESSION_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the long toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSession.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SESSION";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SESS_NO, AGENT_NAME, CONTEXT_CODE, ERROR_MESSAGE, EXT_ID, EXT_NAME, MASTER_AGENT_NAME, NB_DEL, NB_ERR, NB_INS, NB_ROW, NB_RUN, NB_UPD, PARENT_SESS_NO, SB_NO, SCEN_NAME, SCEN_VERSION, SESS_BEG, SESS_DUR, SESS_END, SESS_KEYWORDS, SESS_NAME, SESS_RC, SESS_STATUS, STARTUP_VARIABLES, SYNCHRO, THREAD_CREATION, THREAD_ID, USER_NAME, EXT_URL, LOG_LEVEL, SESS_TYPE, RESTART_TYPE, NB_CHILD_RUN, NB_CHILD_OK, NB_CHILD_KO, CEC_SESS_REQ_ID, GLOBAL_ID, IND_LOG_METHOD";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SESS_NO=:SESS_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must directly follow its own getLong, because it reports on the last column
    // read; moving a line would give a column the null flag of another.
    this.SessNo = new DbInt(pResultSet.getLong("SESS_NO"), pResultSet.wasNull());
    this.AgentName = pResultSet.getString("AGENT_NAME");
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    this.ExtId = pResultSet.getString("EXT_ID");
    this.ExtName = pResultSet.getString("EXT_NAME");
    this.MasterAgentName = pResultSet.getString("MASTER_AGENT_NAME");
    this.NbDel = new DbInt(pResultSet.getLong("NB_DEL"), pResultSet.wasNull());
    this.NbErr = new DbInt(pResultSet.getLong("NB_ERR"), pResultSet.wasNull());
    this.NbIns = new DbInt(pResultSet.getLong("NB_INS"), pResultSet.wasNull());
    this.NbRow = new DbInt(pResultSet.getLong("NB_ROW"), pResultSet.wasNull());
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.NbUpd = new DbInt(pResultSet.getLong("NB_UPD"), pResultSet.wasNull());
    this.ParentSessNo = new DbInt(pResultSet.getLong("PARENT_SESS_NO"), pResultSet.wasNull());
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.ScenName = pResultSet.getString("SCEN_NAME");
    this.ScenVersion = pResultSet.getString("SCEN_VERSION");
    // getTimestamp returns null for SQL NULL, so timestamps need no flag.
    this.SessBeg = pResultSet.getTimestamp("SESS_BEG");
    this.SessDur = new DbInt(pResultSet.getLong("SESS_DUR"), pResultSet.wasNull());
    this.SessEnd = pResultSet.getTimestamp("SESS_END");
    this.SessKeywords = pResultSet.getString("SESS_KEYWORDS");
    this.SessName = pResultSet.getString("SESS_NAME");
    this.SessRc = pResultSet.getString("SESS_RC");
    this.SessStatus = pResultSet.getString("SESS_STATUS");
    this.StartupVariables = pResultSet.getString("STARTUP_VARIABLES");
    this.Synchro = pResultSet.getString("SYNCHRO");
    this.ThreadCreation = pResultSet.getString("THREAD_CREATION");
    this.ThreadId = pResultSet.getString("THREAD_ID");
    this.UserName = pResultSet.getString("USER_NAME");
    this.ExtUrl = pResultSet.getString("EXT_URL");
    this.LogLevel = new DbInt(pResultSet.getLong("LOG_LEVEL"), pResultSet.wasNull());
    this.SessType = pResultSet.getString("SESS_TYPE");
    this.RestartType = pResultSet.getString("RESTART_TYPE");
    this.NbChildRun = new DbInt(pResultSet.getLong("NB_CHILD_RUN"), pResultSet.wasNull());
    this.NbChildOk = new DbInt(pResultSet.getLong("NB_CHILD_OK"), pResultSet.wasNull());
    this.NbChildKo = new DbInt(pResultSet.getLong("NB_CHILD_KO"), pResultSet.wasNull());
    this.CecSessReqId = new DbInt(pResultSet.getLong("CEC_SESS_REQ_ID"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IndLogMethod = pResultSet.getString("IND_LOG_METHOD");
    // Must run after STARTUP_VARIABLES is read: it copies that value into
    // CurrentVariableValuesString.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSession</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses; each row gets a fresh object below.
    SnpSession objres = new SnpSession(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause is added to the SQL text as given, and null selects every session in the
    // table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpSession(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        // The result is an empty vector, never null, when no row matches.
        vctres.addElement(objres);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSession.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Writes every column, including those with no setter such as ExtUrl, SessType and
    // RestartType, as they stand in the fields.
    qry_work.setSqlTxt("insert into SNP_SESSION (SESS_NO,AGENT_NAME,CONTEXT_CODE,ERROR_MESSAGE,EXT_ID,EXT_NAME,MASTER_AGENT_NAME,NB_DEL,NB_ERR,NB_INS,NB_ROW,NB_RUN,NB_UPD,PARENT_SESS_NO,SB_NO,SCEN_NAME,SCEN_VERSION,SESS_BEG,SESS_DUR,SESS_END,SESS_KEYWORDS,SESS_NAME,SESS_RC,SESS_STATUS,STARTUP_VARIABLES,SYNCHRO,THREAD_CREATION,THREAD_ID,USER_NAME,EXT_URL,LOG_LEVEL,SESS_TYPE,RESTART_TYPE,NB_CHILD_RUN,NB_CHILD_OK,NB_CHILD_KO,CEC_SESS_REQ_ID,GLOBAL_ID,IND_LOG_METHOD) values (:SESS_NO,:AGENT_NAME,:CONTEXT_CODE,:ERROR_MESSAGE,:EXT_ID,:EXT_NAME,:MASTER_AGENT_NAME,:NB_DEL,:NB_ERR,:NB_INS,:NB_ROW,:NB_RUN,:NB_UPD,:PARENT_SESS_NO,:SB_NO,:SCEN_NAME,:SCEN_VERSION,:SESS_BEG,:SESS_DUR,:SESS_END,:SESS_KEYWORDS,:SESS_NAME,:SESS_RC,:SESS_STATUS,:STARTUP_VARIABLES,:SYNCHRO,:THREAD_CREATION,:THREAD_ID,:USER_NAME,:EXT_URL,:LOG_LEVEL,:SESS_TYPE,:RESTART_TYPE,:NB_CHILD_RUN,:NB_CHILD_OK,:NB_CHILD_KO,:CEC_SESS_REQ_ID,:GLOBAL_ID,:IND_LOG_METHOD)");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExtId, Types.VARCHAR, "EXT_ID");
    qry_work.addParam(this.ExtName, Types.VARCHAR, "EXT_NAME");
    qry_work.addParam(this.MasterAgentName, Types.VARCHAR, "MASTER_AGENT_NAME");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.ParentSessNo, Types.NUMERIC, "PARENT_SESS_NO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.SessBeg, Types.TIMESTAMP, "SESS_BEG");
    qry_work.addParam(this.SessDur, Types.NUMERIC, "SESS_DUR");
    qry_work.addParam(this.SessEnd, Types.TIMESTAMP, "SESS_END");
    qry_work.addParam(this.SessKeywords, Types.VARCHAR, "SESS_KEYWORDS");
    qry_work.addParam(this.SessName, Types.VARCHAR, "SESS_NAME");
    qry_work.addParam(this.SessRc, Types.VARCHAR, "SESS_RC");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");
    qry_work.addParam(this.StartupVariables, Types.VARCHAR, "STARTUP_VARIABLES");
    qry_work.addParam(this.Synchro, Types.VARCHAR, "SYNCHRO");
    qry_work.addParam(this.ThreadCreation, Types.VARCHAR, "THREAD_CREATION");
    qry_work.addParam(this.ThreadId, Types.VARCHAR, "THREAD_ID");
    qry_work.addParam(this.UserName, Types.VARCHAR, "USER_NAME");
    qry_work.addParam(this.ExtUrl, Types.VARCHAR, "EXT_URL");
    qry_work.addParam(this.LogLevel, Types.NUMERIC, "LOG_LEVEL");
    qry_work.addParam(this.SessType, Types.VARCHAR, "SESS_TYPE");
    qry_work.addParam(this.RestartType, Types.VARCHAR, "RESTART_TYPE");
    qry_work.addParam(this.NbChildRun, Types.NUMERIC, "NB_CHILD_RUN");
    qry_work.addParam(this.NbChildOk, Types.NUMERIC, "NB_CHILD_OK");
    qry_work.addParam(this.NbChildKo, Types.NUMERIC, "NB_CHILD_KO");
    qry_work.addParam(this.CecSessReqId, Types.NUMERIC, "CEC_SESS_REQ_ID");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");

    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraintes validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the AgentName field.
   * @param newAgentName the new value to affect to AgentName.
   */
  public void setAgentName(String newAgentName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.AgentName=newAgentName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the CecSessReqId field.
   * @param newCecSessReqId the new value to affect to CecSessReqId.
   */
  public void setCecSessReqId(DbInt newCecSessReqId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CecSessReqId=newCecSessReqId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ContextCode=newContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ErrorMessage field.
   * @param newErrorMessage the new value to affect to ErrorMessage.
   */
  public void setErrorMessage(String newErrorMessage) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrorMessage=newErrorMessage;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ExtId field.
   * @param newExtId the new value to affect to ExtId.
   */
  public void setExtId(String newExtId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExtId=newExtId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the GlobalId field.
   * @param newGlobalId the new value to affect to GlobalId.
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LogLevel field.
   * @param newLogLevel the new value to affect to LogLevel.
   */
  public void setLogLevel(DbInt newLogLevel) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LogLevel=newLogLevel;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the MasterAgentName field.
   * @param newMasterAgentName the new value to affect to MasterAgentName.
   */
  public void setMasterAgentName(String newMasterAgentName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.MasterAgentName=newMasterAgentName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbChildKo field.
   * @param newNbChildKo the new value to affect to NbChildKo.
   */
  public void setNbChildKo(DbInt newNbChildKo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbChildKo=newNbChildKo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbChildOk field.
   * @param newNbChildOk the new value to affect to NbChildOk.
   */
  public void setNbChildOk(DbInt newNbChildOk) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbChildOk=newNbChildOk;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbChildRun field.
   * @param newNbChildRun the new value to affect to NbChildRun.
   */
  public void setNbChildRun(DbInt newNbChildRun) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbChildRun=newNbChildRun;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbDel field.
   * @param newNbDel the new value to affect to NbDel.
   */
  public void setNbDel(DbInt newNbDel) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbDel=newNbDel;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbErr field.
   * @param newNbErr the new value to affect to NbErr.
   */
  public void setNbErr(DbInt newNbErr) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbErr=newNbErr;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbIns field.
   * @param newNbIns the new value to affect to NbIns.
   */
  public void setNbIns(DbInt newNbIns) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbIns=newNbIns;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbRow field.
   * @param newNbRow the new value to affect to NbRow.
   */
  public void setNbRow(DbInt newNbRow) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbRow=newNbRow;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the NbUpd field.
   * @param newNbUpd the new value to affect to NbUpd.
   */
  public void setNbUpd(DbInt newNbUpd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbUpd=newNbUpd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessBeg field.
   * @param newSessBeg the new value to affect to SessBeg.
   */
  public void setSessBeg(Timestamp newSessBeg) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessBeg=newSessBeg;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessEnd field.
   * @param newSessEnd the new value to affect to SessEnd.
   */
  public void setSessEnd(Timestamp newSessEnd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessEnd=newSessEnd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessName field.
   * @param newSessName the new value to affect to SessName.
   */
  public void setSessName(String newSessName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessName=newSessName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessNo field.
   * @param newSessNo the new value to affect to SessNo.
   */
  public void setSessNo(DbInt newSessNo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessNo=newSessNo;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessRc field.
   * @param newSessRc the new value to affect to SessRc.
   */
  public void setSessRc(String newSessRc) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessRc=newSessRc;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessStatus field.
   * @param newSessStatus the new value to affect to SessStatus.
   */
  public void setSessStatus(String newSessStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessStatus=newSessStatus;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessType field.
   * @param newSessType the new value to affect to SessType.
   */
  public void setSessType(String newSessType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessType=newSessType;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ThreadCreation field.
   * @param newThreadCreation the new value to affect to ThreadCreation.
   */
  public void setThreadCreation(String newThreadCreation) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ThreadCreation=newThreadCreation;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ThreadId field.
   * @param newThreadId the new value to affect to ThreadId.
   */
  public void setThreadId(String newThreadId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ThreadId=newThreadId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the UserName field.
   * @param newUserName the new value to affect to UserName.
   */
  public void setUserName(String newUserName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UserName=newUserName;
  }

  public String toString()
  {
    return new String("SessNo:"+this.SessNo+"\n"+"AgentName:"+this.AgentName+"\n"+"ContextCode:"+this.ContextCode+"\n"+"ErrorMessage:"+this.ErrorMessage+"\n"+"ExtId:"+this.ExtId+"\n"+"ExtName:"+this.ExtName+"\n"+"MasterAgentName:"+this.MasterAgentName+"\n"+"NbDel:"+this.NbDel+"\n"+"NbErr:"+this.NbErr+"\n"+"NbIns:"+this.NbIns+"\n"+"NbRow:"+this.NbRow+"\n"+"NbRun:"+this.NbRun+"\n"+"NbUpd:"+this.NbUpd+"\n"+"ParentSessNo:"+this.ParentSessNo+"\n"+"SbNo:"+this.SbNo+"\n"+"ScenName:"+this.ScenName+"\n"+"ScenVersion:"+this.ScenVersion+"\n"+"SessBeg:"+this.SessBeg+"\n"+"SessDur:"+this.SessDur+"\n"+"SessEnd:"+this.SessEnd+"\n"+"SessKeywords:"+this.SessKeywords+"\n"+"SessName:"+this.SessName+"\n"+"SessRc:"+this.SessRc+"\n"+"SessStatus:"+this.SessStatus+"\n"+"StartupVariables:"+this.StartupVariables+"\n"+"Synchro:"+this.Synchro+"\n"+"ThreadCreation:"+this.ThreadCreation+"\n"+"ThreadId:"+this.ThreadId+"\n"+"UserName:"+this.UserName+"\n"+"ExtUrl:"+this.ExtUrl+"\n"+"LogLevel:"+this.LogLevel+"\n"+"SessType:"+this.SessType+"\n"+"RestartType:"+this.RestartType+"\n"+"NbChildRun:"+this.NbChildRun+"\n"+"NbChildOk:"+this.NbChildOk+"\n"+"NbChildKo:"+this.NbChildKo+"\n"+"CecSessReqId:"+this.CecSessReqId+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IndLogMethod:"+this.IndLogMethod);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Rewrites every column but SESS_NO from the fields, so a field never read or set overwrites
    // its column with whatever it holds.
    qry_work.setSqlTxt("update SNP_SESSION set AGENT_NAME=:AGENT_NAME, CONTEXT_CODE=:CONTEXT_CODE, ERROR_MESSAGE=:ERROR_MESSAGE, EXT_ID=:EXT_ID, EXT_NAME=:EXT_NAME, MASTER_AGENT_NAME=:MASTER_AGENT_NAME, NB_DEL=:NB_DEL, NB_ERR=:NB_ERR, NB_INS=:NB_INS, NB_ROW=:NB_ROW, NB_RUN=:NB_RUN, NB_UPD=:NB_UPD, PARENT_SESS_NO=:PARENT_SESS_NO, SB_NO=:SB_NO, SCEN_NAME=:SCEN_NAME, SCEN_VERSION=:SCEN_VERSION, SESS_BEG=:SESS_BEG, SESS_DUR=:SESS_DUR, SESS_END=:SESS_END, SESS_KEYWORDS=:SESS_KEYWORDS, SESS_NAME=:SESS_NAME, SESS_RC=:SESS_RC, SESS_STATUS=:SESS_STATUS, STARTUP_VARIABLES=:STARTUP_VARIABLES, SYNCHRO=:SYNCHRO, THREAD_CREATION=:THREAD_CREATION, THREAD_ID=:THREAD_ID, USER_NAME=:USER_NAME, EXT_URL=:EXT_URL, LOG_LEVEL=:LOG_LEVEL, SESS_TYPE=:SESS_TYPE, RESTART_TYPE=:RESTART_TYPE, NB_CHILD_RUN=:NB_CHILD_RUN, NB_CHILD_OK=:NB_CHILD_OK, NB_CHILD_KO=:NB_CHILD_KO, CEC_SESS_REQ_ID=:CEC_SESS_REQ_ID, GLOBAL_ID=:GLOBAL_ID, IND_LOG_METHOD=:IND_LOG_METHOD where SESS_NO=:SESS_NO");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ErrorMessage, Types.VARCHAR, "ERROR_MESSAGE");
    qry_work.addParam(this.ExtId, Types.VARCHAR, "EXT_ID");
    qry_work.addParam(this.ExtName, Types.VARCHAR, "EXT_NAME");
    qry_work.addParam(this.MasterAgentName, Types.VARCHAR, "MASTER_AGENT_NAME");
    qry_work.addParam(this.NbDel, Types.NUMERIC, "NB_DEL");
    qry_work.addParam(this.NbErr, Types.NUMERIC, "NB_ERR");
    qry_work.addParam(this.NbIns, Types.NUMERIC, "NB_INS");
    qry_work.addParam(this.NbRow, Types.NUMERIC, "NB_ROW");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.NbUpd, Types.NUMERIC, "NB_UPD");
    qry_work.addParam(this.ParentSessNo, Types.NUMERIC, "PARENT_SESS_NO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.SessBeg, Types.TIMESTAMP, "SESS_BEG");
    qry_work.addParam(this.SessDur, Types.NUMERIC, "SESS_DUR");
    qry_work.addParam(this.SessEnd, Types.TIMESTAMP, "SESS_END");
    qry_work.addParam(this.SessKeywords, Types.VARCHAR, "SESS_KEYWORDS");
    qry_work.addParam(this.SessName, Types.VARCHAR, "SESS_NAME");
    qry_work.addParam(this.SessRc, Types.VARCHAR, "SESS_RC");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");
    qry_work.addParam(this.StartupVariables, Types.VARCHAR, "STARTUP_VARIABLES");
    qry_work.addParam(this.Synchro, Types.VARCHAR, "SYNCHRO");
    qry_work.addParam(this.ThreadCreation, Types.VARCHAR, "THREAD_CREATION");
    qry_work.addParam(this.ThreadId, Types.VARCHAR, "THREAD_ID");
    qry_work.addParam(this.UserName, Types.VARCHAR, "USER_NAME");
    qry_work.addParam(this.ExtUrl, Types.VARCHAR, "EXT_URL");
    qry_work.addParam(this.LogLevel, Types.NUMERIC, "LOG_LEVEL");
    qry_work.addParam(this.SessType, Types.VARCHAR, "SESS_TYPE");
    qry_work.addParam(this.RestartType, Types.VARCHAR, "RESTART_TYPE");
    qry_work.addParam(this.NbChildRun, Types.NUMERIC, "NB_CHILD_RUN");
    qry_work.addParam(this.NbChildOk, Types.NUMERIC, "NB_CHILD_OK");
    qry_work.addParam(this.NbChildKo, Types.NUMERIC, "NB_CHILD_KO");
    qry_work.addParam(this.CecSessReqId, Types.NUMERIC, "CEC_SESS_REQ_ID");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IndLogMethod, Types.VARCHAR, "IND_LOG_METHOD");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change; 0 means the session row is gone. Nothing is undone here; that
    // is left to the caller's transaction.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkSessionSb;

  /**
   * Returns the link to the parent SnpSb of this object (SnpSb rows where SB_NO=:SB_NO).
   */
  public DwgLink getLinkSessionSb()
  {
    // Created on first use and kept. SbNo is read when retrieveInstanceLst runs, not when the link
    // is made, so a later SbNo change is seen.
    if (mLinkSessionSb == null)
      mLinkSessionSb = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpSb.getObjectLst(new SnpsParam[] { new SnpsParam(SbNo, Types.NUMERIC, "SB_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SB_NO=:SB_NO");
        }
      };
    return mLinkSessionSb;
  }

  /**
   * Returns the I_OBJECTS number of the SnpSession class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpSession.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // Uses this object's connections, which must be set first; createSessionByScenName sets them
    // just before calling this.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  // Non-persistent state of the session while an agent runs it
  private transient String CurrentVariableValuesString;
  private transient ISessionInformation SessionInformation;
  private transient IAgentCredentialProvider CrendentialProvider;
  private transient Exception FailureException;
  private transient Properties InvocationProperties;
  private transient Hashtable ConnectionMap = new Hashtable();
  private transient Vector ConLst = new Vector();
  private transient Vector<Connection> ExternalConnections = new Vector<Connection>();
  private transient SnpsSortedVector<SnpVarSess> VarLst;
  private transient Vector<SnpSeqSess> SeqLst;
  private transient Hashtable LSchemaCache = new Hashtable();
  private transient RuntimeAgent RuntimeAgent;
  private transient SnpSb Sb;
  private transient SnpAgent ThisAgentId;
  private transient SnpSessStep CurrentStep;
  private transient AuthenticationUser CurrentAuthenticationUser;
  private transient SequenceTracker SequenceTracker;
  private transient SessionContext SessionContext;
  private transient String WorkRepositoryName;
  private transient String LpParamStepIndLogMethod;
  private transient boolean LpParamStepIndLogMethodRead;
  private transient boolean CleanUpMode;
  private transient boolean BuiltInExecution;
  private transient boolean Debuggable;
  private transient boolean RestartAllTasksInFailedStep;
  private transient boolean LastExecutionRestarted;

  /**
   * Creates a waiting session of the given scenario version, with the session blueprint of the
   * scenario, and writes it to the work repository.
   * @return the new session.
   */
  public static SnpSession createSessionByScenName(String pScenName, String pScenVersion, String pAgentName, String pContextCode,
                                                   DbInt pLogLevel, String pUserName, String pSessName, String pMasterAgentName,
                                                   String pKeywords, String pParentSession, boolean pAsynchronous,
                                                   String pSessIndLogMethod, String pStepIndLogMethod,
                                                   DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                                   DwgSecurityManager pSecurityToken) throws Exception
  {
    // The scenario is looked up before anything is written, so an unknown name or version fails
    // with no row created.
    SnpScen scen = SnpScen.getScenarionByCodeAndVersion(pScenName, pScenVersion, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    SnpSb sb;
    try
    {
      // qry_work serves only this call and is closed even when getSB throws.
      sb = SessionBlueprintManager.getInstance().getSB(scen, qry_work, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    }
    finally
    {
      qry_work.close();
    }
    SnpSession ses = new SnpSession(pSecurityToken);
    ses.setRepositoryConnection(pRepositoryConnection);
    ses.setSecurityConnection(pSecurityConnection);
    // Allocates the new SESS_NO. A later failure, such as a non-numeric parent session, leaves
    // this number unused.
    ses.SessNo = ses.computeNextId();
    // Every new session gets a fresh random UUID, independent of SESS_NO.
    ses.GlobalId = UUID.randomUUID().toString();
    ses.SbNo = sb.getSbNo();
    ses.ScenName = pScenName;
    ses.ScenVersion = pScenVersion;
    // A null, empty or blank session name falls back to the scenario name; for example, "  " gives
    // pScenName.
    ses.SessName = pSessName == null || pSessName.trim().length() == 0 ? pScenName : pSessName;
    ses.AgentName = pAgentName;
    ses.MasterAgentName = pMasterAgentName;
    ses.ContextCode = pContextCode;
    ses.LogLevel = pLogLevel;
    ses.UserName = pUserName;
    ses.SessKeywords = pKeywords;
    // The parent id is trimmed and parsed as a long, so " 42 " gives 42 and a non-numeric value
    // throws NumberFormatException before the insert.
    if (pParentSession != null && pParentSession.trim().length() > 0)
      ses.ParentSessNo = new DbInt(Long.parseLong(pParentSession.trim()), false);
    else
      ses.ParentSessNo = new DbInt();
    // The flag is inverted: asynchronous gives "0" and synchronous gives "1".
    ses.Synchro = pAsynchronous ? "0" : "1";
    ses.IndLogMethod = pSessIndLogMethod;
    // Every new session starts as waiting.
    ses.SessStatus = STATUS_WAITING_CODE;
    ses.insert();
    // Written only after the session row exists, and under the name that
    // getLpParamStepIndLogMethod reads back. pUpdate is false, so it is always inserted.
    if (pStepIndLogMethod != null)
      insertParamSess(pRepositoryConnection, ses.SessNo, "SessionStepIndLogMethod", pStepIndLogMethod, false, pSecurityToken);
    return ses;
  }

  /**
   * Writes a parameter of a session to SNP_PARAM_SESS.
   * @param pUpdate true to update the parameter when the session already has it.
   */
  public static void insertParamSess(DwgConnectConnection pRepositoryConnection, DbInt pSessNo, String pParamName, String pParamValue,
                                     boolean pUpdate, DwgSecurityManager pSecurityToken) throws Exception
  {
    // With pUpdate the existing parameter is updated first, and the insert below runs only when no
    // row matched. Without pUpdate a second call with the same name adds a second row.
    if (pUpdate)
    {
      SnpsQuery qry_work = new SnpsQuery();
      qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
      qry_work.setSqlTxt("update SNP_PARAM_SESS set PARAM_VALUE=:PARAM_VALUE where SESS_NO=:SESS_NO and PARAM_NAME=:PARAM_NAME");
      qry_work.addParam(pParamValue, Types.VARCHAR, "PARAM_VALUE");
      qry_work.addParam(pSessNo, Types.NUMERIC, "SESS_NO");
      qry_work.addParam(pParamName, Types.VARCHAR, "PARAM_NAME");
      try
      {
        if (qry_work.executeUpdate() > 0)
          return;
      }
      finally
      {
        qry_work.close();
      }
    }
    // written without the setters: the agent writes its parameters without a security token
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("insert into SNP_PARAM_SESS (I_PARAM_SESS,SESS_NO,PARAM_NAME,PARAM_VALUE) values (:I_PARAM_SESS,:SESS_NO,:PARAM_NAME,:PARAM_VALUE)");
    // The SnpParamSess instance only allocates I_PARAM_SESS. The repository connection is passed
    // as both the repository and the security connection.
    qry_work.addParam(new SnpParamSess(pSecurityToken).computeNextId(pRepositoryConnection, pRepositoryConnection, pSecurityToken), Types.NUMERIC, "I_PARAM_SESS");
    qry_work.addParam(pSessNo, Types.NUMERIC, "SESS_NO");
    qry_work.addParam(pParamName, Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(pParamValue, Types.VARCHAR, "PARAM_VALUE");
    try
    {
      qry_work.executeUpdate();
    }
    finally
    {
      qry_work.close();
    }
  }

  /**
   * Reads the session of the given global id.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // GLOBAL_ID is matched as an exact string. When several rows match, the first one read is
    // returned.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpSession.getObjectByGlobalId :  "+MSG_SNPSESSION_NOT_EXIST);
    return (DwgObject)lst.firstElement();
  }

  /**
   * Returns the global id shown for the session in logs: its own, else its session number.
   */
  public String getGlobalIdToDisplay()
  {
    // With no global id the number is shown instead; if SessNo is also null, the text is "null".
    return GlobalId != null ? GlobalId : String.valueOf(SessNo);
  }

  /**
   * Deletes the session and its logs from the given work repository.
   */
  public void purgeLog(DwgConnectConnection pWorkRepository) throws Exception
  {
    // Runs on pWorkRepository, not on this object's own connection. Each statement has its own
    // query, and a failure stops the loop, leaving the later tables, SNP_SESSION included,
    // untouched.
    String[] orders = getDeleteOrders();
    for (int i = 0; i < orders.length; i++)
    {
      SnpsQuery qry_work = new SnpsQuery();
      qry_work.setDbConnection(pWorkRepository.getConnectConnection());
      qry_work.setSqlTxt(orders[i]);
      // All the statements take only SESS_NO.
      qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
      try
      {
        qry_work.executeUpdate();
      }
      finally
      {
        qry_work.close();
      }
    }
  }

  /**
   * Returns the session variable values, encoded as stored in STARTUP_VARIABLES.
   */
  public String getCurrentVariableValuesString()
  {
    return CurrentVariableValuesString;
  }

  public void setCurrentVariableValuesString(String pValues)
  {
    this.CurrentVariableValuesString = pValues;
  }

  /**
   * Returns the encoded startup variables; when pFromRepository is true they are read again from the
   * session's row.
   */
  public String getStartupVariables(boolean pFromRepository) throws Exception
  {
    // When the row is no longer there, the field keeps the value it had.
    if (pFromRepository)
    {
      SnpsQuery qry_work = new SnpsQuery();
      qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
      qry_work.setSqlTxt("select STARTUP_VARIABLES from SNP_SESSION where SESS_NO=:SESS_NO");
      qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
      try
      {
        ResultSet rs = qry_work.executeQuery();
        if (rs.next())
          this.StartupVariables = rs.getString("STARTUP_VARIABLES");
      }
      finally
      {
        qry_work.close();
      }
    }
    return this.StartupVariables;
  }

  /**
   * Copies the stored startup variables to the current values when the row is read.
   */
  protected void initializeNonPersistantFields()
  {
    // The live copy starts equal to the stored value. Variable changes during the run go to the
    // copy, and updateSession writes the copy to the row.
    this.CurrentVariableValuesString = this.StartupVariables;
  }

  /**
   * Records the error message of the session.
   */
  public void setSessMess(String pSessMess)
  {
    // Sets the field directly, without the setterSecurityControl of setErrorMessage.
    this.ErrorMessage = pSessMess;
  }

  public void setSessDurDbInt(DbInt pSessDur)
  {
    this.SessDur = pSessDur;
  }

  public ISessionInformation getSessionInformation()
  {
    return SessionInformation;
  }

  public void setSessionInformation(ISessionInformation pSessionInformation)
  {
    this.SessionInformation = pSessionInformation;
  }

  public IAgentCredentialProvider getCrendentialProvider()
  {
    return CrendentialProvider;
  }

  public void setCrendentialProvider(IAgentCredentialProvider pCrendentialProvider)
  {
    this.CrendentialProvider = pCrendentialProvider;
  }

  public Exception getFailureException()
  {
    return FailureException;
  }

  public void setFailureException(Exception pFailureException)
  {
    this.FailureException = pFailureException;
  }

  public Properties getInvocationProperties()
  {
    return InvocationProperties;
  }

  public void setInvocationProperties(Properties pInvocationProperties)
  {
    this.InvocationProperties = pInvocationProperties;
  }

  public RuntimeAgent getRuntimeAgent()
  {
    return RuntimeAgent;
  }

  public void setRuntimeAgent(RuntimeAgent pRuntimeAgent)
  {
    this.RuntimeAgent = pRuntimeAgent;
  }

  public void setSb(SnpSb pSb)
  {
    this.Sb = pSb;
  }

  public SnpAgent getThisAgentId()
  {
    return ThisAgentId;
  }

  public SnpSessStep getCurrentStep()
  {
    return CurrentStep;
  }

  public AuthenticationUser getCurrentAuthenticationUser()
  {
    return CurrentAuthenticationUser;
  }

  public SequenceTracker getSequenceTracker()
  {
    return SequenceTracker;
  }

  public boolean inCleanUpMode()
  {
    return CleanUpMode;
  }

  public void setBuiltInExecution(boolean pBuiltInExecution)
  {
    this.BuiltInExecution = pBuiltInExecution;
  }

  public void setDebuggable(boolean pDebuggable)
  {
    this.Debuggable = pDebuggable;
  }

  public boolean isRestartAllTasksInFailedStep()
  {
    return RestartAllTasksInFailedStep;
  }

  public void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep)
  {
    this.RestartAllTasksInFailedStep = pRestartAllTasksInFailedStep;
  }

  public boolean isLastExecutionRestarted()
  {
    return LastExecutionRestarted;
  }

  /**
   * A session of type O was started by OWB.
   */
  public boolean isOWBSession()
  {
    // Only the exact code "O" counts; null gives false.
    return "O".equals(SessType);
  }

  /**
   * A session runs under Oozie when it is a built-in execution of the Oozie engine.
   */
  public boolean isOOZIESession()
  {
    // Decided by the flag set through setBuiltInExecution only, not by any column.
    return BuiltInExecution;
  }

  /**
   * Log level 6 or above enables tracking of variables and sequences.
   */
  public boolean isTrackingEnabled()
  {
    // A null LogLevel gives false; 5 gives false and 6 gives true.
    return LogLevel != null && LogLevel.getLongValue() >= 6;
  }

  /**
   * Returns the connections opened for this session, keyed by (logical schema, context).
   */
  public Hashtable getConnectionMap()
  {
    // Map and lists are created with the object and are shared with callers, who change them in
    // place.
    return ConnectionMap;
  }

  /**
   * Returns the repository and data server connections the session opened.
   */
  public Vector getConLst()
  {
    return ConLst;
  }

  /**
   * Returns the JDBC connections opened by tools of the session.
   */
  public Vector<Connection> getExternalConnections()
  {
    return ExternalConnections;
  }

  public SnpsSortedVector<SnpVarSess> getVarLst()
  {
    return VarLst;
  }

  public void setVarLst(SnpsSortedVector<SnpVarSess> pVarLst)
  {
    this.VarLst = pVarLst;
  }

  /**
   * Returns the sequences of the session, read from SNP_SEQ_SESS.
   */
  public Vector<SnpSeqSess> getSeqLst() throws Exception
  {
    // Read once on first call. Later changes to SNP_SEQ_SESS are not seen by this object.
    if (SeqLst == null)
      SeqLst = SnpSeqSess.getObjectLst(new SnpsParam[] { new SnpsParam(SessNo, Types.NUMERIC, "SESS_NO") },
                                       RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SESS_NO=:SESS_NO");
    return SeqLst;
  }

  /**
   * Rolls back then closes every connection the session opened.
   */
  public void rollbackAllTansactions() throws SQLException
  {
    // Skips connections with no open JDBC connection and those in auto-commit. Closing is left to
    // closeAllConnections.
    for (int i = 0; i < ConLst.size(); i++)
    {
      SnpsConnection con = ((DwgConnectConnection)ConLst.elementAt(i)).getConnectConnection();
      if (con.getdBConnection() != null && !con.getAutoCommit())
        con.getdBConnection().rollback();
    }
  }

  /**
   * Closes every connection the session opened, its tools' connections included.
   */
  public void closeAllConnections()
  {
    // Session connections are disconnected and the list is emptied before the tool connections are
    // handled.
    for (int i = 0; i < ConLst.size(); i++)
      ((DwgConnectConnection)ConLst.elementAt(i)).getConnectConnection().disconnect();
    ConLst.removeAllElements();
    try {
      // A failing close stops the loop and is rethrown as OdiRuntimeException; the finally empties
      // the list even then.
      for (int i = 0; i < ExternalConnections.size(); i++)
        ExternalConnections.elementAt(i).close();
    }
    catch (SQLException e) {
      throw new OdiRuntimeException(e);
    }
    finally {
      ExternalConnections.removeAllElements();
    }
  }

  /**
   * Changes the isolation level of a connection of the session.
   */
  public void changeIsolationLevel(DwgConnectConnection pConnection, String pIsolationLevel) throws SQLException
  {
    SnpsConnection con = pConnection.getConnectConnection();
    // connect() comes first so that there is an open connection whose isolation level can be
    // changed.
    con.connect();
    con.changeIsolationLevel(pIsolationLevel);
  }

  /**
   * Returns the logical schema of the given name, read once per session.
   */
  public SnpLschema getLSchema(String pLschemaName) throws Exception
  {
    return getLSchema(pLschemaName, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  public SnpLschema getLSchema(String pLschemaName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Cached by name for the life of the session, and never evicted. On a hit the connections
    // passed are not used. A null lookup result is not kept, so that name is looked up again on
    // the next call.
    SnpLschema lschema = (SnpLschema)LSchemaCache.get(pLschemaName);
    if (lschema == null)
    {
      lschema = SnpLschema.getLschemaByName(pLschemaName, pRepositoryConnection, pSecurityConnection, pSecurityToken);
      LSchemaCache.put(pLschemaName, lschema);
    }
    return lschema;
  }

  /**
   * Returns the name of the work repository holding the session, read from SNP_LOC_REPW.
   */
  public String getWorkRepositoryName()
  {
    // Only the first row is read. When SNP_LOC_REPW is empty, the name stays null and the query
    // runs again on the next call.
    if (WorkRepositoryName == null)
    {
      SnpsQuery qry_work = new SnpsQuery();
      qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
      qry_work.setSqlTxt("select REP_NAME from SNP_LOC_REPW");
      try
      {
        ResultSet rs = qry_work.executeQuery();
        if (rs.next())
          WorkRepositoryName = rs.getString("REP_NAME");
      }
      catch (SQLException e)
      {
        // SQL errors are rethrown unchecked, because this method declares no checked exception.
        throw new OdiRuntimeException(e);
      }
      finally
      {
        try { qry_work.close(); } catch (SQLException e) { throw new OdiRuntimeException(e); }
      }
    }
    return WorkRepositoryName;
  }

  /**
   * Returns the step log method given to the session by its load plan, read once from SNP_PARAM_SESS.
   */
  public String getLpParamStepIndLogMethod() throws Exception
  {
    // The flag, rather than a null test, stops repeated lookups when the parameter does not exist
    // and the value is null.
    if (!LpParamStepIndLogMethodRead)
    {
      try
      {
        SnpParamSess param = (SnpParamSess)SnpParamSess.getObjectBySessNoName(new SnpsParam[] {
          new SnpsParam(SessNo, Types.NUMERIC, "SESS_NO"), new SnpsParam("SessionStepIndLogMethod", Types.VARCHAR, "PARAM_NAME") },
          RepositoryConnection, getSecurityConnection(), getSecurityToken());
        LpParamStepIndLogMethod = param.getValue();
      }
      catch (SnpsInexistantObjectException e)
      {
        LpParamStepIndLogMethod = null;
      }
      LpParamStepIndLogMethodRead = true;
    }
    return LpParamStepIndLogMethod;
  }

  /**
   * Returns the current time of the work repository in milliseconds.
   */
  public long getCurrentWorkRepTime() throws Exception
  {
    // The clock of the work repository database, not the agent's local clock.
    return RepositoryConnection.getCurrentDate().getTime();
  }

  /**
   * Returns the context of the session, holding the session itself as an attribute.
   */
  public AbstractContext getSessionContext() throws Exception
  {
    // Created once; initContextSnpSession replaces it, and any attribute set on the old context is
    // lost.
    if (SessionContext == null)
    {
      SessionContext = new SessionContext();
      SessionContext.setAttribute(SnpSession.class, this);
    }
    return SessionContext;
  }

  /**
   * Gives the session a new context, holding the session itself as an attribute, for a new run.
   */
  public void initContextSnpSession()
  {
    SessionContext = new SessionContext();
    SessionContext.setAttribute(SnpSession.class, this);
  }

  /**
   * Runs the clean-up steps of this stale session (its steps in error, marked to clean up on error and not yet
   * cleaned up; of them only the tasks marked for clean-up) through a session executor in clean-up mode, before
   * the session is marked in error, and waits until they have run. The executor works on the agent task
   * pAgentTask, else on a task made for this session, over repository connections of its own, which it closes
   * when the session ends.
   */
  public void cleanUp(OdiInstance pOdiInstance, ISessionInformation pSessionInformation, Object pAgentTask) throws Exception
  {
    // Set and never cleared here, so inCleanUpMode stays true for this object afterwards.
    CleanUpMode = true;
    SessionInformation = pSessionInformation;
    // pAgentTask must be an AgentTask or null; any other type throws ClassCastException.
    oracle.odi.runtime.agent.processor.task.AgentTask task = (oracle.odi.runtime.agent.processor.task.AgentTask)pAgentTask;
    if (task == null)
    {
      // A stand-by task with an empty doExecute, made only to carry this session and its id to the
      // executor.
      task = new oracle.odi.runtime.agent.processor.task.AgentTask(pOdiInstance, null)
      {
        @Override
        protected void doExecute()
        {
        }
      };
      task.setSessTotreat(this);
      task.setSessionId(SessNo.getLongValue());
    }
    // A final copy is needed because task is reassigned above, and the anonymous callback can only
    // capture a final or effectively final variable.
    final oracle.odi.runtime.agent.processor.task.AgentTask cleanUpTask = task;
    oracle.odi.core.persistence.dwgobject.DwgObjectTemplate template = new oracle.odi.core.persistence.dwgobject.DwgObjectTemplate(pOdiInstance);
    // Auto-commit is on, so each statement of the clean-up is committed as it runs.
    template.setUseAutoCommit(true);
    template.execute(new oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback()
    {
      public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterConnection, DwgConnectConnection pWorkConnection)
      {
        // Replaces the token and connections of this session with those of the template, and they
        // stay set after execute returns.
        setSecurityToken(pSecurityToken);
        setSecurityConnection(pMasterConnection);
        setRepositoryConnection(pWorkConnection);
        try
        {
          oracle.odi.runtime.agent.execution.SessionExecutor executor = new oracle.odi.runtime.agent.execution.SessionExecutor(cleanUpTask);
          executor.executeSession();
          // Blocks until the clean-up steps have run, so cleanUp returns only once they are over.
          executor.awaitTermination();
        }
        catch (Exception e)
        {
          // doAction declares no checked exception, so any failure is wrapped unchecked.
          throw new OdiRuntimeException(e);
        }
        return null;
      }
    });
  }

  /**
   * Returns the signature of the master repository this session belongs to.
   */
  public String getMasterRepositorySignature()
  {
    return getOdiInstance().getMasterRepository().getRepositorySignature();
  }

  /**
   * Returns the listener of the blocking calls of this session in the agent.
   */
  public IBlockingCallsListener getBlockingCallsListener()
  {
    // Needs SessionInformation set by setSessionInformation or cleanUp; otherwise this throws
    // NullPointerException.
    return SessionInformation.getBlockingCallsListener(SessNo.getLongValue());
  }

  /**
   * Returns a creator of data server connections working for this session.
   */
  public IDwgConnectConnectionCreator getDwgConnectConenctionCreator()
  {
    return new DwgConnectConnectionCreatorImpl(getOdiInstance(), new SessionContextSnpSession(this), null);
  }

  public boolean isRunning()
  {
    // The call on the constant makes a null status give false.
    return STATUS_RUNNING_CODE.equals(SessStatus);
  }

  public boolean isWaiting()
  {
    return STATUS_WAITING_CODE.equals(SessStatus);
  }

  public boolean isQueued()
  {
    return STATUS_QUEUED_CODE.equals(SessStatus);
  }

  /**
   * A session is completed once it ended in success, warning or error.
   */
  public boolean isCompleted()
  {
    // Done, warning and error count; running, waiting and queued do not.
    return STATUS_DONE_CODE.equals(SessStatus) || STATUS_WARNING_CODE.equals(SessStatus) || STATUS_ERROR_CODE.equals(SessStatus);
  }

  /**
   * Records a global failure of the session: return code 7000, the full stack trace as the error
   * message, and the error status.
   * @param pExcept the failure.
   */
  public void treatException(Exception pExcept)
  {
    StringWriter str = new StringWriter();
    // The full stack trace, nested causes included, becomes the message. updateSession binds it as
    // a CLOB.
    pExcept.printStackTrace(new PrintWriter(str));
    this.SessRc = "7000";
    this.ErrorMessage = str.toString();
    this.SessStatus = STATUS_ERROR_CODE;
    // Only fields change here; nothing reaches the row until updateSession or update runs.
    this.FailureException = pExcept;
  }

  /**
   * Writes the run state of the session to its row: phase 1 the start of the run, any other phase
   * its end.
   * @param pPhase 1 when the session starts, 2 when it ends.
   */
  public void updateSession(int pPhase) throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Phase 1 leaves SESS_END and SESS_DUR untouched. Any value other than 1, not just 2, writes
    // the end of the run.
    if (pPhase == 1)
      qry_work.setSqlTxt("update SNP_SESSION set AGENT_NAME=:AGENT_NAME, SESS_BEG=:SESS_BEG, SESS_STATUS=:SESS_STATUS, SESS_RC=:SESS_RC, ERROR_MESSAGE=:ERROR_MESSAGE, STARTUP_VARIABLES=:STARTUP_VARIABLES where SESS_NO=:SESS_NO");
    else
      qry_work.setSqlTxt("update SNP_SESSION set AGENT_NAME=:AGENT_NAME, SESS_BEG=:SESS_BEG, SESS_END=:SESS_END, SESS_STATUS=:SESS_STATUS, SESS_RC=:SESS_RC, ERROR_MESSAGE=:ERROR_MESSAGE, SESS_DUR=:SESS_DUR, STARTUP_VARIABLES=:STARTUP_VARIABLES where SESS_NO=:SESS_NO");
    qry_work.addParam(this.AgentName, Types.VARCHAR, "AGENT_NAME");
    qry_work.addParam(this.SessBeg, Types.TIMESTAMP, "SESS_BEG");
    qry_work.addParam(this.SessEnd, Types.TIMESTAMP, "SESS_END");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");
    qry_work.addParam(this.SessRc, Types.VARCHAR, "SESS_RC");
    qry_work.addParam(this.ErrorMessage, Types.CLOB, "ERROR_MESSAGE");
    qry_work.addParam(this.SessDur, Types.NUMERIC, "SESS_DUR");
    // The live values go to STARTUP_VARIABLES, while the StartupVariables field keeps the value
    // read when the row was loaded.
    qry_work.addParam(this.CurrentVariableValuesString, Types.CLOB, "STARTUP_VARIABLES");
    qry_work.addParam(this.SessNo, Types.NUMERIC, "SESS_NO");
    try
    {
      qry_work.executeUpdate();
    }
    finally
    {
      qry_work.close();
    }
  }

  /**
   * Marks the session as stopped in error and writes it.
   * @param pStopType the kind of stop requested.
   * @param pUserName the user who stopped the session.
   */
  public void markSessionStatusToStoppedError(StopType pStopType, String pUserName) throws Exception
  {
    this.SessStatus = STATUS_ERROR_CODE;
    this.SessRc = "7000";
    // An end time already set is kept. Otherwise the agent's local clock is used, not the
    // repository time.
    if (this.SessEnd == null)
      this.SessEnd = new Timestamp(System.currentTimeMillis());
    // Phase 2 also writes SESS_END and SESS_DUR.
    updateSession(2);
  }

  /**
   * Returns the connection of the session to the source data server: the one already open for the
   * connect id when there is one, else a new one.
   */
  public DwgConnectConnection getSrcDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId, boolean pScriptingConnection) throws Exception
  {
    // The source and the target draw on the same ConLst, so the same connect id and definition
    // give both sides the same connection.
    return getDwgConnectConnection(pSnpConnect, pConnectId);
  }

  /**
   * Returns the connection of the session to the target data server: the one already open for the
   * connect id when there is one, else a new one.
   */
  public DwgConnectConnection getTgtDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId, boolean pScriptingConnection) throws Exception
  {
    return getDwgConnectConnection(pSnpConnect, pConnectId);
  }

  private DwgConnectConnection getDwgConnectConnection(SnpConnect pSnpConnect, String pConnectId) throws Exception
  {
    // A null id always opens a new connection. Reuse needs an equal id and the very same
    // SnpConnect instance, compared by identity rather than equals.
    if (pConnectId != null)
      for (int i = 0; i < ConLst.size(); i++)
      {
        DwgConnectConnection con = (DwgConnectConnection)ConLst.elementAt(i);
        if (pConnectId.equals(con.getConnectId()) && con.getDefaultConnectDefinition() == pSnpConnect)
          return con;
      }
    DwgConnectConnection con = pConnectId == null ? getDwgConnectConenctionCreator().createDwgConnectConnection(pSnpConnect)
                                                  : getDwgConnectConenctionCreator().createDwgConnectConnection(pSnpConnect, pConnectId);
    // Every new connection joins ConLst, so rollbackAllTansactions and closeAllConnections reach
    // it.
    ConLst.addElement(con);
    return con;
  }

  /**
   * Closes a connection the session gave, unless it belongs to a transaction still in use.
   */
  public void returnDwgConnectConnection(DwgConnectConnection pConn, String pTransactionId, boolean pReturnedByScriptingCode)
  {
    // A connection tied to a transaction id stays open and stays in ConLst.
    if (pTransactionId != null)
      return;
    try
    {
      pConn.getConnectConnection().disconnect();
    }
    catch (Exception e)
    {
      // A failed disconnect is only logged at FINER, and the connection still leaves ConLst.
      CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSession.returnDwgConnectConnection", e);
    }
    ConLst.removeElement(pConn);
  }

  /**
   * Records that the master or work repository went down while the session was prepared (phase 1)
   * or run, as the failure of the session.
   */
  public void processRepositoryDownEvent(Exception pCause, int pTaskPhase, boolean pMasterRepoDown, boolean pWorkRepoDown, String pWorkRepoName)
  {
    RepositoryDownException repoDownException = pCause != null ? new RepositoryDownException(pCause, pMasterRepoDown, pWorkRepoDown)
                                                               : new RepositoryDownException(pMasterRepoDown, pWorkRepoDown);
    OdiAgentException agentException;
    // Phase 1 means before execution and any other phase during it. When both repositories are
    // down, the master message is used; only the work messages carry pWorkRepoName.
    if (pTaskPhase == 1)
      agentException = pMasterRepoDown
        ? new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_MASTER_REPODOWN_BEFORE_EXECUTION, repoDownException, SessName, String.valueOf(SessNo))
        : new OdiAgentException(AgentExceptionKey.SESSION_PREPARED_WORK_REPODOWN_BEFORE_EXECUTION, repoDownException, SessName, String.valueOf(SessNo), pWorkRepoName);
    else
      agentException = pMasterRepoDown
        ? new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN, repoDownException, SessName, String.valueOf(SessNo))
        : new OdiAgentException(AgentExceptionKey.SESSION_EXECUTION_ERROR_WORK_REPO_DOWN, repoDownException, SessName, String.valueOf(SessNo), pWorkRepoName);
    // Ends as every global failure does: error status and return code 7000, with nothing written
    // to the row yet.
    treatException(agentException);
  }
}
