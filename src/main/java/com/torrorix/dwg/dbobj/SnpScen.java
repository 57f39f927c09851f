package com.torrorix.dwg.dbobj;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantScenarioException;
import com.torrorix.core.SnpsInexistantScenarioVersionException;
import com.torrorix.dwg.IDwgExecPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.ExportEventManager;
import com.torrorix.dwg.IExportCoherenceCallback;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SCEN, identified by SCEN_NO; every field read and write goes through the security controls.
 */
public class SnpScen extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgExecPersistableEntity {
  // Fields
  private DbInt ScenNo;
  private String ExtVersion;
  private DbInt IMapping;
  private DbInt IPackage;
  private DbInt IPop;
  private String ScenName;
  private DbInt ScenSnapshotNo;
  private String ScenVersion;
  private String GlobalId;
  private DbInt IDeploySpec;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt ITrt;
  private DbInt IVar;
  private String IsMaterialized;
  private String IndPromptParam;
  private DbInt MaxCecSess;
  private String CecSessBehavior;
  private DbInt CecSessPollIntv;
  private String RestartType;
  private DbInt ITxtScen;
  private DbInt IScenFolder;
  private String SessStatus;
  private DbInt IntVersion;
  /**
   * The transient fields appear in none of the select, insert or update statements. Their values
   * live only in this object and are skipped by Java serialization.
   */
  private transient String FrontalAgentName;
  private transient String Keywords;
  private transient DbInt ParentSession;
  private transient String SessionName;
  private String TxtScen;

  protected static final String MSG_SNPSCEN_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpScen_does_not_e");

  //Constructors
  public SnpScen(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The tables that carry this SCEN_NO are cleared first and SNP_SCEN last, so the scenario row
    // goes after the rows that refer to it. SNP_SESSION is not in this list, so the scenario's
    // sessions remain.
    String[] vctWork = new String[7];
    vctWork[0] = "delete from SNP_STEP_REPORT where SCEN_NO=:SCEN_NO";
    vctWork[1] = "delete from SNP_SCEN_REPORT where SCEN_NO=:SCEN_NO";
    vctWork[2] = "delete from SNP_SEQ_SCEN where SCEN_NO=:SCEN_NO";
    vctWork[3] = "delete from SNP_VAR_SCEN where SCEN_NO=:SCEN_NO";
    vctWork[4] = "delete from SNP_SCEN_TASK where SCEN_NO=:SCEN_NO";
    vctWork[5] = "delete from SNP_SCEN_STEP where SCEN_NO=:SCEN_NO";
    vctWork[6] = "delete from SNP_SCEN where SCEN_NO=:SCEN_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // This single SCEN_NO parameter serves all seven delete statements.
    res.addElement(new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO"));
    return res;
  }

  /**
   * Returns the ExtVersion field.
   * @return the ExtVersion field.
   */
  public String getExtVersion() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExtVersion;
  }

  /**
   * Returns the FrontalAgentName field.
   * @return the FrontalAgentName field.
   */
  public String getFrontalAgentName() throws SecurityAccessException
  {
    getterSecurityControl();
    return FrontalAgentName;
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
   * Returns the IMapping field.
   * @return the IMapping field.
   */
  public DbInt getIMapping() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMapping;
  }

  /**
   * Returns the IPackage field.
   * @return the IPackage field.
   */
  public DbInt getIPackage() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPackage;
  }

  /**
   * Returns the IPop field.
   * @return the IPop field.
   */
  public DbInt getIPop() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPop;
  }

  /**
   * Returns the Keywords field.
   * @return the Keywords field.
   */
  public String getKeywords() throws SecurityAccessException
  {
    getterSecurityControl();
    return Keywords;
  }

  /**
   * Returns the ParentSession field.
   * @return the ParentSession field.
   */
  public DbInt getParentSession() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParentSession;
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
   * Returns the ScenNo field.
   * @return the ScenNo field.
   */
  public DbInt getScenNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenNo;
  }

  /**
   * Returns the ScenSnapshotNo field.
   * @return the ScenSnapshotNo field.
   */
  public DbInt getScenSnapshotNo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ScenSnapshotNo;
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
   * Returns the SessionName field.
   * @return the SessionName field.
   */
  public String getSessionName() throws SecurityAccessException
  {
    getterSecurityControl();
    return SessionName;
  }

  /**
   * Returns the TxtScen field.
   * @return the TxtScen field.
   */
  public String getTxtScen() throws SecurityAccessException
  {
    getterSecurityControl();
    return TxtScen;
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
    SnpScen objres = new SnpScen(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpScen.getObjectByIdent :  "+MSG_SNPSCEN_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from running when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScen.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SCEN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SCEN_NO, EXT_VERSION, I_MAPPING, I_PACKAGE, I_POP, SCEN_NAME, SCEN_SNAPSHOT_NO, SCEN_VERSION, GLOBAL_ID, I_DEPLOY_SPEC, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, I_TRT, I_VAR, IS_MATERIALIZED, IND_PROMPT_PARAM, MAX_CEC_SESS, CEC_SESS_BEHAVIOR, CEC_SESS_POLL_INTV, RESTART_TYPE, I_TXT_SCEN, I_SCEN_FOLDER, SESS_STATUS, INT_VERSION, IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SCEN_NO=:SCEN_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it. A NULL number gives DbInt(0, true), while
    // a stored 0 gives DbInt(0, false).
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.ExtVersion = pResultSet.getString("EXT_VERSION");
    this.IMapping = new DbInt(pResultSet.getLong("I_MAPPING"), pResultSet.wasNull());
    this.IPackage = new DbInt(pResultSet.getLong("I_PACKAGE"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.ScenName = pResultSet.getString("SCEN_NAME");
    this.ScenSnapshotNo = new DbInt(pResultSet.getLong("SCEN_SNAPSHOT_NO"), pResultSet.wasNull());
    this.ScenVersion = pResultSet.getString("SCEN_VERSION");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IDeploySpec = new DbInt(pResultSet.getLong("I_DEPLOY_SPEC"), pResultSet.wasNull());
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.IVar = new DbInt(pResultSet.getLong("I_VAR"), pResultSet.wasNull());
    this.IsMaterialized = pResultSet.getString("IS_MATERIALIZED");
    this.IndPromptParam = pResultSet.getString("IND_PROMPT_PARAM");
    this.MaxCecSess = new DbInt(pResultSet.getLong("MAX_CEC_SESS"), pResultSet.wasNull());
    this.CecSessBehavior = pResultSet.getString("CEC_SESS_BEHAVIOR");
    this.CecSessPollIntv = new DbInt(pResultSet.getLong("CEC_SESS_POLL_INTV"), pResultSet.wasNull());
    this.RestartType = pResultSet.getString("RESTART_TYPE");
    this.ITxtScen = new DbInt(pResultSet.getLong("I_TXT_SCEN"), pResultSet.wasNull());
    this.IScenFolder = new DbInt(pResultSet.getLong("I_SCEN_FOLDER"), pResultSet.wasNull());
    this.SessStatus = pResultSet.getString("SESS_STATUS");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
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
   * @return a vector of <code>SnpScen</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpScen objres = new SnpScen(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL text, and null selects every scenario. Its placeholders
    // need parameters of the same name.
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
        objres = new SnpScen(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpScen.getObjectLst:\n{0}",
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
    // Every column, SCEN_NO included, is taken from the current fields, so they must all be set
    // before the insert.
    qry_work.setSqlTxt("insert into SNP_SCEN (SCEN_NO,EXT_VERSION,I_MAPPING,I_PACKAGE,I_POP,SCEN_NAME,SCEN_SNAPSHOT_NO,SCEN_VERSION,GLOBAL_ID,I_DEPLOY_SPEC,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,I_TRT,I_VAR,IS_MATERIALIZED,IND_PROMPT_PARAM,MAX_CEC_SESS,CEC_SESS_BEHAVIOR,CEC_SESS_POLL_INTV,RESTART_TYPE,I_TXT_SCEN,I_SCEN_FOLDER,SESS_STATUS,INT_VERSION,IND_CHANGE) values (:SCEN_NO,:EXT_VERSION,:I_MAPPING,:I_PACKAGE,:I_POP,:SCEN_NAME,:SCEN_SNAPSHOT_NO,:SCEN_VERSION,:GLOBAL_ID,:I_DEPLOY_SPEC,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:I_TRT,:I_VAR,:IS_MATERIALIZED,:IND_PROMPT_PARAM,:MAX_CEC_SESS,:CEC_SESS_BEHAVIOR,:CEC_SESS_POLL_INTV,:RESTART_TYPE,:I_TXT_SCEN,:I_SCEN_FOLDER,:SESS_STATUS,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ExtVersion, Types.VARCHAR, "EXT_VERSION");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenSnapshotNo, Types.NUMERIC, "SCEN_SNAPSHOT_NO");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.IsMaterialized, Types.VARCHAR, "IS_MATERIALIZED");
    qry_work.addParam(this.IndPromptParam, Types.VARCHAR, "IND_PROMPT_PARAM");
    qry_work.addParam(this.MaxCecSess, Types.NUMERIC, "MAX_CEC_SESS");
    qry_work.addParam(this.CecSessBehavior, Types.VARCHAR, "CEC_SESS_BEHAVIOR");
    qry_work.addParam(this.CecSessPollIntv, Types.NUMERIC, "CEC_SESS_POLL_INTV");
    qry_work.addParam(this.RestartType, Types.VARCHAR, "RESTART_TYPE");
    qry_work.addParam(this.ITxtScen, Types.NUMERIC, "I_TXT_SCEN");
    qry_work.addParam(this.IScenFolder, Types.NUMERIC, "I_SCEN_FOLDER");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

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
   * Modifies the ExtVersion field.
   * @param newExtVersion the new value to affect to ExtVersion.
   */
  public void setExtVersion(String newExtVersion) throws SecurityAccessException
  {
    // The new value reaches SNP_SCEN only through a later insert or update.
    setterSecurityControl();
    this.ExtVersion=newExtVersion;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the FrontalAgentName field.
   * @param newFrontalAgentName the new value to affect to FrontalAgentName.
   */
  public void setFrontalAgentName(String newFrontalAgentName) throws SecurityAccessException
  {
    // insertAction and updateAction never write FrontalAgentName, so this value is never stored in
    // SNP_SCEN.
    setterSecurityControl();
    this.FrontalAgentName=newFrontalAgentName;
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
   * Modifies the Keywords field.
   * @param newKeywords the new value to affect to Keywords.
   */
  public void setKeywords(String newKeywords) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Keywords=newKeywords;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ParentSession field.
   * @param newParentSession the new value to affect to ParentSession.
   */
  public void setParentSession(DbInt newParentSession) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParentSession=newParentSession;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SessionName field.
   * @param newSessionName the new value to affect to SessionName.
   */
  public void setSessionName(String newSessionName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SessionName=newSessionName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TxtScen field.
   * @param newTxtScen the new value to affect to TxtScen.
   */
  public void setTxtScen(String newTxtScen) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TxtScen=newTxtScen;
  }

  public String toString()
  {
    return new String("ScenNo:"+this.ScenNo+"\n"+"ExtVersion:"+this.ExtVersion+"\n"+"IMapping:"+this.IMapping+"\n"+"IPackage:"+this.IPackage+"\n"+"IPop:"+this.IPop+"\n"+"ScenName:"+this.ScenName+"\n"+"ScenSnapshotNo:"+this.ScenSnapshotNo+"\n"+"ScenVersion:"+this.ScenVersion+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IDeploySpec:"+this.IDeploySpec+"\n"+"FirstUser:"+this.FirstUser+"\n"+"LastUser:"+this.LastUser+"\n"+"FirstDate:"+this.FirstDate+"\n"+"LastDate:"+this.LastDate+"\n"+"ITrt:"+this.ITrt+"\n"+"IVar:"+this.IVar+"\n"+"IsMaterialized:"+this.IsMaterialized+"\n"+"IndPromptParam:"+this.IndPromptParam+"\n"+"MaxCecSess:"+this.MaxCecSess+"\n"+"CecSessBehavior:"+this.CecSessBehavior+"\n"+"CecSessPollIntv:"+this.CecSessPollIntv+"\n"+"RestartType:"+this.RestartType+"\n"+"ITxtScen:"+this.ITxtScen+"\n"+"IScenFolder:"+this.IScenFolder+"\n"+"SessStatus:"+this.SessStatus+"\n"+"IntVersion:"+this.IntVersion+"\n"+"IndChange:"+this.IndChange);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // SCEN_NO appears only in the where clause, so an update never changes it.
    qry_work.setSqlTxt("update SNP_SCEN set EXT_VERSION=:EXT_VERSION, I_MAPPING=:I_MAPPING, I_PACKAGE=:I_PACKAGE, I_POP=:I_POP, SCEN_NAME=:SCEN_NAME, SCEN_SNAPSHOT_NO=:SCEN_SNAPSHOT_NO, SCEN_VERSION=:SCEN_VERSION, GLOBAL_ID=:GLOBAL_ID, I_DEPLOY_SPEC=:I_DEPLOY_SPEC, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, I_TRT=:I_TRT, I_VAR=:I_VAR, IS_MATERIALIZED=:IS_MATERIALIZED, IND_PROMPT_PARAM=:IND_PROMPT_PARAM, MAX_CEC_SESS=:MAX_CEC_SESS, CEC_SESS_BEHAVIOR=:CEC_SESS_BEHAVIOR, CEC_SESS_POLL_INTV=:CEC_SESS_POLL_INTV, RESTART_TYPE=:RESTART_TYPE, I_TXT_SCEN=:I_TXT_SCEN, I_SCEN_FOLDER=:I_SCEN_FOLDER, SESS_STATUS=:SESS_STATUS, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where SCEN_NO=:SCEN_NO");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ExtVersion, Types.VARCHAR, "EXT_VERSION");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenSnapshotNo, Types.NUMERIC, "SCEN_SNAPSHOT_NO");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.IsMaterialized, Types.VARCHAR, "IS_MATERIALIZED");
    qry_work.addParam(this.IndPromptParam, Types.VARCHAR, "IND_PROMPT_PARAM");
    qry_work.addParam(this.MaxCecSess, Types.NUMERIC, "MAX_CEC_SESS");
    qry_work.addParam(this.CecSessBehavior, Types.VARCHAR, "CEC_SESS_BEHAVIOR");
    qry_work.addParam(this.CecSessPollIntv, Types.NUMERIC, "CEC_SESS_POLL_INTV");
    qry_work.addParam(this.RestartType, Types.VARCHAR, "RESTART_TYPE");
    qry_work.addParam(this.ITxtScen, Types.NUMERIC, "I_TXT_SCEN");
    qry_work.addParam(this.IScenFolder, Types.NUMERIC, "I_SCEN_FOLDER");
    qry_work.addParam(this.SessStatus, Types.VARCHAR, "SESS_STATUS");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must carry this SCEN_NO. Zero means the row was deleted since it was read.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkScenMapping;

  /**
   * Returns the link to the parent SnpMapping of this object (SnpMapping rows where I_MAPPING=:I_MAPPING).
   */
  public DwgLink getLinkScenMapping()
  {
    // Built on the first call and reused afterwards. IMapping is read at each retrieval, so later
    // changes to it are seen; the same holds for the other links below.
    if (mLinkScenMapping == null)
      mLinkScenMapping = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpMapping.getObjectLst(new SnpsParam[] { new SnpsParam(IMapping, Types.NUMERIC, "I_MAPPING") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MAPPING=:I_MAPPING");
        }
      };
    return mLinkScenMapping;
  }

  private DwgLink mLinkScenPackage;

  /**
   * Returns the link to the parent SnpPackage of this object (SnpPackage rows where I_PACKAGE=:I_PACKAGE).
   */
  public DwgLink getLinkScenPackage()
  {
    if (mLinkScenPackage == null)
      mLinkScenPackage = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPackage.getObjectLst(new SnpsParam[] { new SnpsParam(IPackage, Types.NUMERIC, "I_PACKAGE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_PACKAGE=:I_PACKAGE");
        }
      };
    return mLinkScenPackage;
  }

  private DwgLink mLinkScenPop;

  /**
   * Returns the link to the parent SnpPop of this object (SnpPop rows where I_POP=:I_POP).
   */
  public DwgLink getLinkScenPop()
  {
    if (mLinkScenPop == null)
      mLinkScenPop = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPop.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkScenPop;
  }

  private DwgLink mLinkScenVarScen;

  /**
   * Returns the link to the children SnpVarScen of this object (SnpVarScen rows where SCEN_NO=:SCEN_NO).
   */
  public DwgLink getLinkScenVarScen()
  {
    if (mLinkScenVarScen == null)
      mLinkScenVarScen = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpVarScen.getObjectLst(new SnpsParam[] { new SnpsParam(ScenNo, Types.NUMERIC, "SCEN_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SCEN_NO=:SCEN_NO");
        }
      };
    return mLinkScenVarScen;
  }

  private DwgLink mLinkScenScenStep;

  /**
   * Returns the link to the children SnpScenStep of this object (SnpScenStep rows where SCEN_NO=:SCEN_NO).
   */
  public DwgLink getLinkScenScenStep()
  {
    if (mLinkScenScenStep == null)
      mLinkScenScenStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The order by NNO is appended to the where text, so steps come back in NNO order.
          return SnpScenStep.getObjectLst(new SnpsParam[] { new SnpsParam(ScenNo, Types.NUMERIC, "SCEN_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SCEN_NO=:SCEN_NO order by NNO");
        }
      };
    return mLinkScenScenStep;
  }

  private DwgLink mLinkScenSession;

  /**
   * Returns the link to the children SnpSession of this object (SnpSession rows where SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION).
   */
  public DwgLink getLinkScenSession()
  {
    if (mLinkScenSession == null)
      mLinkScenSession = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Sessions are matched on SCEN_NAME and SCEN_VERSION, not on SCEN_NO. They follow
          // whichever scenario row carries that pair.
          return SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(ScenName, Types.VARCHAR, "SCEN_NAME"), new SnpsParam(ScenVersion, Types.VARCHAR, "SCEN_VERSION") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION");
        }
      };
    return mLinkScenSession;
  }

  /**
   * Returns the I_OBJECTS number of the SnpScen class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup uses the full class name.
    return SnpObject.getIObjectsOfClass(SnpScen.class.getName());
  }

  /**
   * Returns the name of the column that identifies a SnpScen.
   */
  public static String getIdentifierColumns()
  {
    return "SCEN_NO";
  }

  /**
   * These are filled only by computeStatistics.
   */
  private double mMinScenDuration;
  private double mMaxScenDuration;
  private double mAvgScenDuration;
  /**
   * Defaults to false, so a recursive export leaves sessions out until
   * setExportLogsWithScenario(true) is called.
   */
  private boolean mExportLogsWithScenario;

  /**
   * Reads the scenario of the given name and version.
   * @throws SnpsInexistantScenarioVersionException when the scenario has no such version.
   * @throws SnpsInexistantScenarioException when no scenario has this name.
   */
  public static SnpScen getScenarionByCodeAndVersion(String pScenName, String pScenVersion, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pScenName, Types.VARCHAR, "SCEN_NAME"), new SnpsParam(pScenVersion, Types.VARCHAR, "SCEN_VERSION") },
                              pRepositoryConnection, pSecurityConnection, pSecurityToken, "SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION");
    if (lst.isEmpty())
    {
      // Called only for its side effect. When no scenario has this name, its
      // SnpsInexistantScenarioException propagates, and its return value is discarded. So the
      // version exception below is raised only when the name exists but the version does not.
      getScenarioLastVersion(pScenName, pRepositoryConnection, pSecurityConnection, pSecurityToken);
      throw new SnpsInexistantScenarioVersionException(pScenName + " " + pScenVersion);
    }
    // If several rows match, the first one read is returned. The query has no order by, so which
    // one that is is not fixed.
    return (SnpScen)lst.firstElement();
  }

  /**
   * Returns the highest version of the scenario of the given name.
   * @throws SnpsInexistantScenarioException when no scenario has this name.
   */
  public static String getScenarioLastVersion(String pScenName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // max compares SCEN_VERSION as text, character by character. For example, of "9" and "10" it
    // returns "9".
    qry_work.setSqlTxt("select max(SCEN_VERSION) from SNP_SCEN where SCEN_NAME=:SCEN_NAME");
    qry_work.addParam(pScenName, Types.VARCHAR, "SCEN_NAME");
    String version = null;
    try
    {
      ResultSet rs = qry_work.executeQuery();
      // An aggregate without group by returns one row even when nothing matches, holding NULL.
      // That NULL is what leads to the exception below.
      if (rs.next())
        version = rs.getString(1);
    }
    finally
    {
      qry_work.close();
    }
    if (version == null)
      throw new SnpsInexistantScenarioException(pScenName);
    return version;
  }

  /**
   * Reads the minimum, maximum and average durations of the successful sessions of this scenario.
   */
  public void computeStatistics() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("select min(SESS_DUR), max(SESS_DUR), avg(SESS_DUR) from SNP_SESSION"
                       + " where SCEN_NAME=:SCEN_NAME and SCEN_VERSION=:SCEN_VERSION and SESS_STATUS=:SESS_STATUS");
    qry_work.addParam(ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    // Only sessions whose status equals STATUS_DONE_CODE are counted.
    qry_work.addParam(STATUS_DONE_CODE, Types.VARCHAR, "SESS_STATUS");
    try {
      ResultSet rs = qry_work.executeQuery();
      if (rs.next()) {
        // getDouble returns 0 for NULL. So when no session of this name and version has the done
        // status, all three values become 0, the same as real zero durations.
        mMinScenDuration = rs.getDouble(1);
        mMaxScenDuration = rs.getDouble(2);
        mAvgScenDuration = rs.getDouble(3);
      }
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * These stay 0 until computeStatistics has run. Unlike the field getters, they skip the security
   * check.
   */
  public double getMinScenDuration()
  {
    return mMinScenDuration;
  }

  public double getMaxScenDuration()
  {
    return mMaxScenDuration;
  }

  public double getAvgScenDuration()
  {
    return mAvgScenDuration;
  }

  /**
   * Returns the export file name of this scenario: SCEN_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    return "SCEN_" + pName + ".xml";
  }

  /**
   * Returns the name part of the export file of this scenario: its name, then its version.
   */
  public String getExportFileName()
  {
    // Name and version are joined with no separator. For example, name LOAD and version 001 give
    // LOAD001, and getExportRealFileNameSuffix turns that into SCEN_LOAD001.xml. A null part
    // appears as the text null.
    return ScenName + ScenVersion;
  }

  /**
   * Tells whether an export of the scenario also exports its session logs.
   */
  public void setExportLogsWithScenario(boolean pExportLogsWithScenario)
  {
    this.mExportLogsWithScenario = pExportLogsWithScenario;
  }

  /**
   * Tells whether the scenario is encrypted. This repository model keeps no encryption state for a scenario (and
   * has no scenario encryption engine), so no scenario is.
   */
  public boolean isEncrypted()
  {
    return false;
  }

  /**
   * Would return the key the scenario was encrypted with; there is no scenario encryption engine, so this fails.
   */
  public String getEncryptionKey()
  {
    throw new UnsupportedOperationException("SnpScen.getEncryptionKey : no scenario encryption engine");
  }

  /**
   * Would encrypt the scenario with pEncryptionKey; there is no scenario encryption engine, so this fails.
   */
  public void encryptScen(String pEncryptionKey)
  {
    throw new UnsupportedOperationException("SnpScen.encryptScen : no scenario encryption engine");
  }

  /**
   * Adds the scenario and, recursively, the objects of its links to children to pObjects, as an export writes
   * them, so that they can be kept once their rows are gone.
   */
  public void exportToMemory(List<DwgObject> pObjects) throws Exception
  {
    // Always recursive, so the scenario's children are included too.
    addForExport(pObjects, true);
  }

  /**
   * Adds the scenario and, when pRecursive, the objects of its links to children (see DwgObject.addForExport); its
   * sessions only when its export also exports its session logs (setExportLogsWithScenario).
   */
  protected void addForExport(List<DwgObject> pObjects, boolean pRecursive) throws Exception
  {
    // Must run first, so the sessions are already in pObjects when they are removed below.
    super.addForExport(pObjects, pRecursive);
    // Runs after the parent has added the linked children. Unless logs are exported with the
    // scenario, it removes the sessions again. With pRecursive false no children were added, so
    // nothing is removed.
    if (pRecursive && !mExportLogsWithScenario && getLinkScenSession().getInstanceLst() != null)
      pObjects.removeAll(getLinkScenSession().getInstanceLst());
  }

  /**
   * The scenarios (SnpScen) of the sources held by pContainer (a SnpProject, or a SnpFolder with its sub-folders):
   * those of its packages, interfaces (SNP_POP) and mappings, as selected. SNP_SCEN keeps no reference to
   * procedures or variables, so pProcedures and pVariables select nothing more.
   */
  public static Vector computeScenListToExport(DwgObject pContainer, boolean pPackages, boolean pInterfaces,
                                               boolean pMappings, boolean pProcedures, boolean pVariables)
    throws Exception
  {
    Vector res = new Vector();
    DwgConnectConnection rep = pContainer.getRepositoryConnection();
    // A folder first gathers the scenarios of its sub-folders (by PAR_I_FOLDER), recursively.
    // Nested folders at any depth are covered, and their scenarios come before those of the folder
    // itself.
    if (pContainer instanceof SnpFolder)
      for (Object sub : SnpFolder.getObjectLst(new SnpsParam[] { new SnpsParam(pContainer.getObjectInstanceIdentifier(), Types.NUMERIC, "PAR_I_FOLDER") },
                                               rep, pContainer.getSecurityConnection(), pContainer.getSecurityToken(), "PAR_I_FOLDER=:PAR_I_FOLDER"))
        res.addAll(computeScenListToExport((DwgObject) sub, pPackages, pInterfaces, pMappings, pProcedures, pVariables));
    // For a project, the sources of all folders with that I_PROJECT qualify; for any other
    // container, its own identifier is used as the folder. For example, packages only on folder 12
    // gives "I_PACKAGE in (select I_PACKAGE from SNP_PACKAGE where I_FOLDER in (:I_CONTAINER))"
    // with I_CONTAINER bound to 12.
    String folders = pContainer instanceof SnpProject ? "select I_FOLDER from SNP_FOLDER where I_PROJECT=:I_CONTAINER" : ":I_CONTAINER";
    // A null column name drops that source from the search.
    String[][] sources = { { pPackages ? "I_PACKAGE" : null, "SNP_PACKAGE" }, { pInterfaces ? "I_POP" : null, "SNP_POP" },
                           { pMappings ? "I_MAPPING" : null, "SNP_MAPPING" } };
    // Results are appended without removing duplicates, so a scenario matched through more than
    // one selected source appears once per match.
    for (String[] src : sources)
      if (src[0] != null)
        res.addAll(getObjectLst(new SnpsParam[] { new SnpsParam(pContainer.getObjectInstanceIdentifier(), Types.NUMERIC, "I_CONTAINER") },
                                rep, pContainer.getSecurityConnection(), pContainer.getSecurityToken(),
                                src[0] + " in (select " + src[0] + " from " + src[1] + " where I_FOLDER in (" + folders + "))"));
    return res;
  }

  /** As above, for a project. */
  public static Vector computeScenListToExport(SnpProject pProject, boolean pPackages, boolean pInterfaces,
                                               boolean pMappings, boolean pProcedures, boolean pVariables)
    throws Exception
  {
    // The cast makes the call resolve to the DwgObject overload. Without it, Java would pick this
    // more specific SnpProject overload again and recurse without end.
    return computeScenListToExport((DwgObject) pProject, pPackages, pInterfaces, pMappings, pProcedures, pVariables);
  }

  /** Writes each scenario of pScenarii (with its children when pRecursive) to its own export file in pFolderPath. */
  public static void exportListOfScenarii(Vector pScenarii, String pFolderPath, String pXmlVersion, String pJavaCharset,
                                          String pXmlCharset, boolean pOverwrite, boolean pRecursive,
                                          ExportEventManager pEventManager, IExportCoherenceCallback pCallBack,
                                          char[] pExportKey, boolean pWithoutCipherData)
    throws FileAlreadyExistException, UnsupportedEncodingException, IOException, SQLException, Exception
  {
    for (Object o : pScenarii)
    {
      SnpScen scen = (SnpScen) o;
      // Each scenario gets its own file in pFolderPath, named as in getExportFileName. A failure
      // stops the loop and leaves any files already written in place.
      scen.exportToXmlFile(new File(pFolderPath, scen.getExportRealFileNameSuffix(scen.getExportFileName())).getPath(), pOverwrite, pRecursive, pXmlVersion,
                           pJavaCharset, pXmlCharset, pEventManager, pCallBack, pExportKey, pWithoutCipherData);
    }
  }

}
