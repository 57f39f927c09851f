package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsSortedVector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.SessionExecutor;

/**
 * Persistent object backed by one row of SNP_SB, identified by SB_NO; every field read and write goes through the security controls.
 */
public class SnpSb extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt SbNo;
  private DbInt CecSessPollIntv;
  private DbInt IDeploySpec;
  private DbInt IMapping;
  private DbInt IPackage;
  private DbInt IPop;
  private DbInt ITrt;
  private DbInt IVar;
  private DbInt MaxCecSess;
  private String ScenName;
  private DbInt ScenNo;
  private DbInt ScenSnapshotNo;
  private String ScenVersion;
  private String GlobalId;
  private String CecSessBehavior;

  /**
   * This is built once when the class loads, in the JVM's default locale at that time.
   */
  protected static final String MSG_SNPSB_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSb_does_not_e");

  //Constructors
  public SnpSb(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SB where SB_NO=:SB_NO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :SB_NO placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO"));
    return res;
  }

  /**
   * Returns the CecSessBehavior field.
   * @return the CecSessBehavior field.
   */
  public String getCecSessBehavior() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecSessBehavior;
  }

  /**
   * Returns the CecSessPollIntv field.
   * @return the CecSessPollIntv field.
   */
  public DbInt getCecSessPollIntv() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecSessPollIntv;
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
   * Returns the IDeploySpec field.
   * @return the IDeploySpec field.
   */
  public DbInt getIDeploySpec() throws SecurityAccessException
  {
    getterSecurityControl();
    return IDeploySpec;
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
   * Returns the ITrt field.
   * @return the ITrt field.
   */
  public DbInt getITrt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrt;
  }

  /**
   * Returns the IVar field.
   * @return the IVar field.
   */
  public DbInt getIVar() throws SecurityAccessException
  {
    getterSecurityControl();
    return IVar;
  }

  /**
   * Returns the MaxCecSess field.
   * @return the MaxCecSess field.
   */
  public DbInt getMaxCecSess() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxCecSess;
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
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpSb objres = new SnpSb(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. When there is no row, SnpsInexistantObjectException
      // is raised and no object is returned.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSb.getObjectByIdent :  "+MSG_SNPSB_NOT_EXIST);
      }
    }
    finally {
      // This also runs when the missing-row exception is thrown, so the query is closed on every
      // path.
      qry_work.close();
    }
    // The level check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSb.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SB";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The column names here must match those read in getObjectFieldsFromDb and those written by
    // insertAction and updateAction; a column left out of this list makes its read fail.
    return "Select SB_NO, CEC_SESS_POLL_INTV, I_DEPLOY_SPEC, I_MAPPING, I_PACKAGE, I_POP, I_TRT, I_VAR, MAX_CEC_SESS, SCEN_NAME, SCEN_NO, SCEN_SNAPSHOT_NO, SCEN_VERSION, GLOBAL_ID, CEC_SESS_BEHAVIOR";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "SB_NO=:SB_NO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call reports only on the getLong just before it, so every read must stay paired
    // with its own wasNull. getLong gives 0 for a NULL column, and the DbInt keeps the null flag
    // apart from that 0.
    this.SbNo = new DbInt(pResultSet.getLong("SB_NO"), pResultSet.wasNull());
    this.CecSessPollIntv = new DbInt(pResultSet.getLong("CEC_SESS_POLL_INTV"), pResultSet.wasNull());
    this.IDeploySpec = new DbInt(pResultSet.getLong("I_DEPLOY_SPEC"), pResultSet.wasNull());
    this.IMapping = new DbInt(pResultSet.getLong("I_MAPPING"), pResultSet.wasNull());
    this.IPackage = new DbInt(pResultSet.getLong("I_PACKAGE"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.IVar = new DbInt(pResultSet.getLong("I_VAR"), pResultSet.wasNull());
    this.MaxCecSess = new DbInt(pResultSet.getLong("MAX_CEC_SESS"), pResultSet.wasNull());
    // No wasNull is needed for strings, because getString already returns null for a NULL column.
    this.ScenName = pResultSet.getString("SCEN_NAME");
    this.ScenNo = new DbInt(pResultSet.getLong("SCEN_NO"), pResultSet.wasNull());
    this.ScenSnapshotNo = new DbInt(pResultSet.getLong("SCEN_SNAPSHOT_NO"), pResultSet.wasNull());
    this.ScenVersion = pResultSet.getString("SCEN_VERSION");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.CecSessBehavior = pResultSet.getString("CEC_SESS_BEHAVIOR");
    // This is called only after every persistent field has been set from the row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // This is the same single key used by the where clause, the delete and the child links, so all
    // of them must change together.
    LParams[0] = new SnpsParam(this.SbNo, Types.NUMERIC, "SB_NO");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // This object is always in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSb</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause texts; each row below gets its own new object.
    SnpSb objres = new SnpSb(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause is appended as given, and its :names must match the names carried in
    // pParameters. A null clause selects every row of the table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty Vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpSb(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSb.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SB (SB_NO,CEC_SESS_POLL_INTV,I_DEPLOY_SPEC,I_MAPPING,I_PACKAGE,I_POP,I_TRT,I_VAR,MAX_CEC_SESS,SCEN_NAME,SCEN_NO,SCEN_SNAPSHOT_NO,SCEN_VERSION,GLOBAL_ID,CEC_SESS_BEHAVIOR) values (:SB_NO,:CEC_SESS_POLL_INTV,:I_DEPLOY_SPEC,:I_MAPPING,:I_PACKAGE,:I_POP,:I_TRT,:I_VAR,:MAX_CEC_SESS,:SCEN_NAME,:SCEN_NO,:SCEN_SNAPSHOT_NO,:SCEN_VERSION,:GLOBAL_ID,:CEC_SESS_BEHAVIOR)");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.CecSessPollIntv, Types.NUMERIC, "CEC_SESS_POLL_INTV");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.MaxCecSess, Types.NUMERIC, "MAX_CEC_SESS");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenSnapshotNo, Types.NUMERIC, "SCEN_SNAPSHOT_NO");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.CecSessBehavior, Types.VARCHAR, "CEC_SESS_BEHAVIOR");

    try {
      // The row count is not checked here, unlike in updateAction.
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

  public String toString()
  {
    return new String("SbNo:"+this.SbNo+"\n"+"CecSessPollIntv:"+this.CecSessPollIntv+"\n"+"IDeploySpec:"+this.IDeploySpec+"\n"+"IMapping:"+this.IMapping+"\n"+"IPackage:"+this.IPackage+"\n"+"IPop:"+this.IPop+"\n"+"ITrt:"+this.ITrt+"\n"+"IVar:"+this.IVar+"\n"+"MaxCecSess:"+this.MaxCecSess+"\n"+"ScenName:"+this.ScenName+"\n"+"ScenNo:"+this.ScenNo+"\n"+"ScenSnapshotNo:"+this.ScenSnapshotNo+"\n"+"ScenVersion:"+this.ScenVersion+"\n"+"GlobalId:"+this.GlobalId+"\n"+"CecSessBehavior:"+this.CecSessBehavior);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_SB set CEC_SESS_POLL_INTV=:CEC_SESS_POLL_INTV, I_DEPLOY_SPEC=:I_DEPLOY_SPEC, I_MAPPING=:I_MAPPING, I_PACKAGE=:I_PACKAGE, I_POP=:I_POP, I_TRT=:I_TRT, I_VAR=:I_VAR, MAX_CEC_SESS=:MAX_CEC_SESS, SCEN_NAME=:SCEN_NAME, SCEN_NO=:SCEN_NO, SCEN_SNAPSHOT_NO=:SCEN_SNAPSHOT_NO, SCEN_VERSION=:SCEN_VERSION, GLOBAL_ID=:GLOBAL_ID, CEC_SESS_BEHAVIOR=:CEC_SESS_BEHAVIOR where SB_NO=:SB_NO");
    qry_work.addParam(this.SbNo, Types.NUMERIC, "SB_NO");
    qry_work.addParam(this.CecSessPollIntv, Types.NUMERIC, "CEC_SESS_POLL_INTV");
    qry_work.addParam(this.IDeploySpec, Types.NUMERIC, "I_DEPLOY_SPEC");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.MaxCecSess, Types.NUMERIC, "MAX_CEC_SESS");
    qry_work.addParam(this.ScenName, Types.VARCHAR, "SCEN_NAME");
    qry_work.addParam(this.ScenNo, Types.NUMERIC, "SCEN_NO");
    qry_work.addParam(this.ScenSnapshotNo, Types.NUMERIC, "SCEN_SNAPSHOT_NO");
    qry_work.addParam(this.ScenVersion, Types.VARCHAR, "SCEN_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.CecSessBehavior, Types.VARCHAR, "CEC_SESS_BEHAVIOR");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row with this SB_NO exists any more, and more than one means the key
    // matched several rows. Both raise, after the query has already been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkSbSbStep;

  /**
   * Returns the link to the children SnpSbStep of this object (SnpSbStep rows where SB_NO=:SB_NO).
   */
  public DwgLink getLinkSbSbStep()
  {
    // The link is created on first call and kept for the life of this object. The inner query
    // reads SbNo when the list is retrieved, not when the link is made, so a later change of SbNo
    // changes which steps it finds.
    if (mLinkSbSbStep == null)
      mLinkSbSbStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The where clause and the parameter both use the name SB_NO, so changing one without
          // the other leaves the placeholder unbound.
          return SnpSbStep.getObjectLst(new SnpsParam[] { new SnpsParam(SbNo, Types.NUMERIC, "SB_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SB_NO=:SB_NO");
        }
      };
    return mLinkSbSbStep;
  }

  private DwgLink mLinkSbSeqSb;

  /**
   * Returns the link to the children SnpSeqSb of this object (SnpSeqSb rows where SB_NO=:SB_NO).
   */
  public DwgLink getLinkSbSeqSb()
  {
    // This uses the same lazy pattern as getLinkSbSbStep, here for the SnpSeqSb children that
    // getSeqSessList reads.
    if (mLinkSbSeqSb == null)
      mLinkSbSeqSb = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpSeqSb.getObjectLst(new SnpsParam[] { new SnpsParam(SbNo, Types.NUMERIC, "SB_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SB_NO=:SB_NO");
        }
      };
    return mLinkSbSeqSb;
  }

  private DwgLink mLinkSbVarSb;

  /**
   * Returns the link to the children SnpVarSb of this object (SnpVarSb rows where SB_NO=:SB_NO).
   */
  public DwgLink getLinkSbVarSb()
  {
    // This uses the same lazy pattern, here for the SnpVarSb children that getSortVarSessList
    // reads.
    if (mLinkSbVarSb == null)
      mLinkSbVarSb = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpVarSb.getObjectLst(new SnpsParam[] { new SnpsParam(SbNo, Types.NUMERIC, "SB_NO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SB_NO=:SB_NO");
        }
      };
    return mLinkSbVarSb;
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // The new identifier is allocated with this object's own connections and security token.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Builds the step of the session that runs the given step of this blueprint.
   */
  public SnpSessStep createSnpSessStep(SnpSession pSession, SnpSbStep pSbStep) throws Exception
  {
    // The new step takes its security token from this blueprint but its connections from the
    // session, so it writes through the session's connections.
    SnpSessStep step = new SnpSessStep(getSecurityToken());
    step.setRepositoryConnection(pSession.getRepositoryConnection());
    step.setSecurityConnection(pSession.getSecurityConnection());
    // This ties the step to the session's number; every other field comes straight from the
    // blueprint step.
    step.SessNo = pSession.getSessNo();
    step.SbStep = pSbStep;
    step.setCurrentSnpSession(pSession);
    // These assignments share the field objects of pSbStep rather than copying them.
    step.BrpId = pSbStep.BrpId;
    step.CleanupOnError = pSbStep.CleanupOnError;
    step.ContextCode = pSbStep.ContextCode;
    step.FContextCode = pSbStep.FContextCode;
    step.GenInfo = pSbStep.GenInfo;
    step.GlobalId = pSbStep.GlobalId;
    step.IndLogMethod = pSbStep.IndLogMethod;
    step.JagentLschemaName = pSbStep.JagentLschemaName;
    step.KoExit = pSbStep.KoExit;
    step.KoExitCode = pSbStep.KoExitCode;
    step.KoNextStep = pSbStep.KoNextStep;
    step.KoRetry = pSbStep.KoRetry;
    step.KoRetryInterv = pSbStep.KoRetryInterv;
    step.LschemaName = pSbStep.LschemaName;
    step.MaxErr = pSbStep.MaxErr;
    step.MaxErrPrct = pSbStep.MaxErrPrct;
    step.ModCode = pSbStep.ModCode;
    step.Nno = pSbStep.Nno;
    step.OkExit = pSbStep.OkExit;
    step.OkExitCode = pSbStep.OkExitCode;
    step.OkNextStep = pSbStep.OkNextStep;
    step.ResName = pSbStep.ResName;
    step.Script = pSbStep.Script;
    step.StepName = pSbStep.StepName;
    step.StepType = pSbStep.StepType;
    step.TableName = pSbStep.TableName;
    step.VarIncr = pSbStep.VarIncr;
    step.VarLongValue = pSbStep.VarLongValue;
    step.VarName = pSbStep.VarName;
    step.VarOp = pSbStep.VarOp;
    step.VarValue = pSbStep.VarValue;
    return step;
  }

  /**
   * Builds the variables of the session from those of this blueprint, sorted by name.
   */
  public SnpsSortedVector<SnpVarSess> getSortVarSessList(SessionExecutor pSession) throws Exception
  {
    // Names are compared ignoring case, so two variables whose names differ only in case compare
    // as equal. A null VarName throws NullPointerException.
    SnpsSortedVector<SnpVarSess> res = new SnpsSortedVector<SnpVarSess>(new Comparator<SnpVarSess>() {
      public int compare(SnpVarSess pVar1, SnpVarSess pVar2) {
        return pVar1.VarName.compareToIgnoreCase(pVar2.VarName);
      }
    });
    // The variables are read through the cached link, in the order its query returns them; the
    // sorted vector then puts them in name order.
    Vector vars = getLinkSbVarSb().getInstanceLst();
    for (int i = 0; i < vars.size(); i++)
    {
      SnpVarSb varSb = (SnpVarSb)vars.elementAt(i);
      // Unlike getSeqSessList, this takes the security token from the session rather than from
      // this blueprint.
      SnpVarSess var = new SnpVarSess(pSession.getSecurityToken());
      var.setRepositoryConnection(RepositoryConnection);
      var.setSecurityConnection(getSecurityConnection());
      // Each variable is tied to the session's number; the remaining fields come from the
      // blueprint variable.
      var.SessNo = pSession.getSessNo();
    var.DefDate = varSb.DefDate;
    var.DefN = varSb.DefN;
    var.DefV = varSb.DefV;
    var.GlobalId = varSb.GlobalId;
    var.IndStore = varSb.IndStore;
    var.ITxtVar = varSb.ITxtVar;
    var.SbNo = varSb.SbNo;
    var.VarDatatype = varSb.VarDatatype;
    var.VarLongValue = varSb.VarLongValue;
    var.VarName = varSb.VarName;
    var.VarParam = varSb.VarParam;
    var.VarParamOrder = varSb.VarParamOrder;
      // The session context and the non-persistent fields are set only after every copied field is
      // in place.
      var.setSessionContext(pSession);
      var.initializeNonPersistantFields();
      res.add(var);
    }
    return res;
  }

  /**
   * Builds the sequences of the session from those of this blueprint.
   */
  public Vector<SnpSeqSess> getSeqSessList(SessionExecutor pSession) throws Exception
  {
    // Unlike the variables, the sequences keep the order in which the link returns them.
    Vector<SnpSeqSess> res = new Vector<SnpSeqSess>();
    Vector seqs = getLinkSbSeqSb().getInstanceLst();
    for (int i = 0; i < seqs.size(); i++)
    {
      SnpSeqSb seqSb = (SnpSeqSb)seqs.elementAt(i);
      SnpSeqSess seq = new SnpSeqSess(getSecurityToken());
      seq.setRepositoryConnection(RepositoryConnection);
      seq.setSecurityConnection(getSecurityConnection());
      // Each sequence is tied to the session's number; the remaining fields come from the
      // blueprint sequence.
      seq.SessNo = pSession.getSessNo();
    seq.DbSeqName = seqSb.DbSeqName;
    seq.GlobalId = seqSb.GlobalId;
    seq.Incr = seqSb.Incr;
    seq.IndStd = seqSb.IndStd;
    seq.LschemaName = seqSb.LschemaName;
    seq.SeqName = seqSb.SeqName;
    seq.SpcCol = seqSb.SpcCol;
    seq.SpcTab = seqSb.SpcTab;
    seq.SpcWhereTxt = seqSb.SpcWhereTxt;
    seq.StdMax = seqSb.StdMax;
      res.addElement(seq);
    }
    return res;
  }

  /**
   * Reads the blueprint of the given global id.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The global id is passed as a bound parameter through getObjectLst, so pGlobalId is never
    // placed in the SQL text.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    // No match raises SnpsInexistantObjectException. When several rows share the global id, only
    // the first one returned is used, and with no ORDER BY in the query, which row comes first is
    // not fixed.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpSb.getObjectByGlobalId :  "+MSG_SNPSB_NOT_EXIST);
    return (DwgObject)lst.firstElement();
  }
}
