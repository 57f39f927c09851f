/*
 * Maps one SNP_LINE_TRT row of the work repository to an object and writes it back. The static
 * readers getObjectByIdent and getObjectLst build a select from the select, from and where clause
 * methods, run it on the repository connection, copy each row in through getObjectFieldsFromDb and
 * mark the object positioned. insertAction and updateAction bind each persistent field by name
 * against the same column list, and getDeleteOrders with getDeleteParam give the delete keyed on
 * I_LINE_TRT. The accessors pass through the inherited getter and setter security checks, and the
 * text of DEF_I_TXT comes from a joined header row that is read but never written. A column added
 * to the table has to appear in the select clause, getObjectFieldsFromDb, the insert and the
 * update alike, with the same name in each.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Line (command) of a procedure or knowledge module: one row of SNP_LINE_TRT, identified by I_LINE_TRT.
 * Its source (COL_...) and target (DEF_...) commands are work texts.
 */
public class SnpLineTrt extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ILineTrt;
  /**
   * Column I_TRT. Like every DbInt field here it carries a null flag beside the number, so an SQL
   * NULL and a stored 0 stay distinct after a read.
   */
  private DbInt ITrt;
  /**
   * Column ORD_TRT, read and written as a number; no accessor for it appears in this class, so
   * here it only changes when getObjectFieldsFromDb loads a row.
   */
  private DbInt OrdTrt;
  private String SqlName;
  /**
   * Column COL_I_TXT, the key of the source command text; unlike DEF_I_TXT its text is not joined
   * in, so only the number is loaded.
   */
  private DbInt ColITxt;
  private String SrcLanguage;
  /**
   * Column DEF_I_TXT, which is also the join key for the SNP_TXT_HEADER row whose FULL_TEXT fills
   * DefTxt.
   */
  private DbInt DefITxt;
  private String DestLanguage;
  /**
   * Not a column of SNP_LINE_TRT: it is filled from the DEF_I_TXT_TXT alias of the joined header,
   * is null when no header row matches, and is left out of the insert and the update, so it is
   * only ever read.
   */
  private String DefTxt;
  private String GlobalId;
  private String KcmAk;
  private String KcmCond;
  private String KcmErrDel;
  private String KcmNull;
  private String KcmPk;
  private String KcmJoin;
  private String KlmIdx;
  private String LogLevDet;
  /**
   * COL_CONNECT_ID and, on the next line, DEF_CONNECT_ID are nullable numbers kept as DbInt so
   * their null flag survives a write back.
   */
  private DbInt ColConnectId;
  private DbInt DefConnectId;
  private String VariableDefs;
  private String MapTaskType;
  private String ExeChannel;
  private String LineType;
  private String SupportedSubtypes;
  private String KimJrnPop;
  private String KimJrn;
  private String KimDrvdSel;
  private String KlmJrn;
  private String IndLogNb;
  private String IndErr;
  /**
   * Column ALWAYS_EXE, kept as a string code; the EXECUTE_ONCE, EXECUTE_ALWAYS and
   * EXECUTE_CONDITIONAL constants of this class name its values.
   */
  private String AlwaysExe;
  private String IndLogFinalCmd;
  /**
   * Column COL_IND_COMMIT, whose codes are named by the COMMIT_TYPE_ constants; DefIndCommit on
   * the next line holds the same codes for the DEF_ command.
   */
  private String ColIndCommit;
  private String DefIndCommit;
  private String ColIsolLevel;
  private String DefIsolLevel;
  /**
   * I_REF_LINE_TRT and I_REF_TRT are numeric keys stored exactly as read or set; nothing in this
   * class checks the rows they name.
   */
  private DbInt IRefLineTrt;
  private DbInt IRefTrt;
  private String ColContextCode;
  private String ColLschemaName;
  private String ColTechno;
  private String DefContextCode;
  private String DefLschemaName;
  private String DefTechno;
  /**
   * Column BRP_ID, another nullable numeric key carried as DbInt.
   */
  private DbInt BrpId;
  private String KimIdx;
  private String KjmSetInstall;
  private String KjmCreate;
  private String KjmSetUninstall;
  private String KjmDrop;
  private String KjmExtend;
  private String KjmLock;
  private String KjmUnlock;
  private String KjmPurge;
  private String KjmSubscribe;
  private String KjmUnsubscribe;
  private String KjmTableOrder;

  /** COL_IND_COMMIT / DEF_IND_COMMIT: the command is not committed. */
  public static final String COMMIT_TYPE_NO_COMMIT = "0";

  /** COL_IND_COMMIT / DEF_IND_COMMIT: the command is committed. */
  public static final String COMMIT_TYPE_COMMIT = "1";

  /** COL_IND_COMMIT / DEF_IND_COMMIT: the command is committed every 1000 rows. */
  public static final String COMMIT_TYPE_1000_ROWS = "2";

  /** ALWAYS_EXE: the line is run once. */
  public static final String EXECUTE_ONCE = "0";

  /** ALWAYS_EXE: the line is always run. */
  public static final String EXECUTE_ALWAYS = "1";

  /** ALWAYS_EXE: the line is run when its condition holds. */
  public static final String EXECUTE_CONDITIONAL = "2";

  //Constructors
  public SnpLineTrt(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // Only hands the security token to DwgObject; this class assigns none of its own fields here,
    // so a new object gets its data from a read or from the setters.
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // One order only; its :I_LINE_TRT placeholder is filled by the parameter of the same name
    // built in getDeleteParam, so the two methods have to change together.
    return new String[] { "delete from SNP_LINE_TRT where I_LINE_TRT=:I_LINE_TRT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    // Each entry carries the bind name used in the delete order, unlike the unnamed parameter of
    // getObjectIdentfiers.
    Vector res = new Vector();
    // The key is the ILineTrt loaded by getObjectFieldsFromDb, bound as NUMERIC.
    res.addElement(new SnpsParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT"));
    return res;
  }

  /**
   * Returns the ColITxt field (column COL_I_TXT).
   */
  public DbInt getColITxt() throws SecurityAccessException
  {
    // Runs the inherited getter check before the field is returned; the check may throw
    // SecurityAccessException, which each getter here declares, and then no value is handed out.
    getterSecurityControl();
    return ColITxt;
  }

  /**
   * Returns the DefITxt field (column DEF_I_TXT).
   */
  public DbInt getDefITxt() throws SecurityAccessException
  {
    // Same check as the other getters; the value is the key only, the text sits in DefTxt.
    getterSecurityControl();
    return DefITxt;
  }

  /**
   * Returns the DefTxt field (column text of DEF_I_TXT).
   */
  public String getDefTxt() throws SecurityAccessException
  {
    // DefTxt reflects the last read: setDefITxt does not reload it, so after a change of key it
    // keeps the old header text until the object is read again.
    getterSecurityControl();
    return DefTxt;
  }

  /**
   * Returns the DestLanguage field (column DEF_LANGUAGE).
   */
  public String getDestLanguage() throws SecurityAccessException
  {
    // Backed by column DEF_LANGUAGE, though the field is named DestLanguage.
    getterSecurityControl();
    return DestLanguage;
  }

  /**
   * Returns the ITrt field (column I_TRT).
   */
  public DbInt getITrt() throws SecurityAccessException
  {
    // Returns the DbInt held by the object itself, as read or set.
    getterSecurityControl();
    return ITrt;
  }

  /**
   * Returns the SrcLanguage field (column COL_LANGUAGE).
   */
  public String getSrcLanguage() throws SecurityAccessException
  {
    // Backed by column COL_LANGUAGE, though the field is named SrcLanguage.
    getterSecurityControl();
    return SrcLanguage;
  }

  /**
   * Reads the object identified by the given parameters (I_LINE_TRT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // objres is both the result and the source of the clause texts used to build the query.
    SnpLineTrt objres = new SnpLineTrt(pSecurityToken);
    // Both connections are stored on the object, so a later insertAction or updateAction on it
    // runs on pRepositoryConnection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The read runs on the repository connection, matching the "W" location of this object.
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // Gives, for example, the select list followed by " from SNP_LINE_TRT left outer join
    // SNP_TXT_HEADER ... where I_LINE_TRT=:I_LINE_TRT", a text with one placeholder.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters has to supply the value for :I_LINE_TRT; getObjectIdentfiers returns a
    // one-element array of that shape.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; I_LINE_TRT is the key the where clause filters on, so one row
      // is expected.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // Set only after all fields are copied, so an exception while reading leaves the state
        // unset.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No row for the key: thrown inside the try, so the finally still closes the query.
        throw new SnpsInexistantObjectException("SnpLineTrt.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLineTrt.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // The left outer join keeps lines that have no DEF_I_TXT or no matching header; for them
    // T0.FULL_TEXT, and so DefTxt, is null. COL_I_TXT gets no such join.
    return "SNP_LINE_TRT left outer join SNP_TXT_HEADER T0 on T0.I_TXT=SNP_LINE_TRT.DEF_I_TXT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // getObjectFieldsFromDb reads by column label, so the order here is free, but each label must
    // match; only T0.FULL_TEXT is renamed, to DEF_I_TXT_TXT.
    return "Select SNP_LINE_TRT.I_LINE_TRT, SNP_LINE_TRT.I_TRT, SNP_LINE_TRT.ORD_TRT, SNP_LINE_TRT.SQL_NAME, SNP_LINE_TRT.COL_I_TXT, SNP_LINE_TRT.COL_LANGUAGE, SNP_LINE_TRT.DEF_I_TXT, SNP_LINE_TRT.DEF_LANGUAGE, T0.FULL_TEXT DEF_I_TXT_TXT, SNP_LINE_TRT.GLOBAL_ID, SNP_LINE_TRT.KCM_AK, SNP_LINE_TRT.KCM_COND, SNP_LINE_TRT.KCM_ERR_DEL, SNP_LINE_TRT.KCM_NULL, SNP_LINE_TRT.KCM_PK, SNP_LINE_TRT.KCM_JOIN, SNP_LINE_TRT.KLM_IDX, SNP_LINE_TRT.LOG_LEV_DET, SNP_LINE_TRT.COL_CONNECT_ID, SNP_LINE_TRT.DEF_CONNECT_ID, SNP_LINE_TRT.VARIABLE_DEFS, SNP_LINE_TRT.MAP_TASK_TYPE, SNP_LINE_TRT.EXE_CHANNEL, SNP_LINE_TRT.LINE_TYPE, SNP_LINE_TRT.SUPPORTED_SUBTYPES, SNP_LINE_TRT.KIM_JRN_POP, SNP_LINE_TRT.KIM_JRN, SNP_LINE_TRT.KIM_DRVD_SEL, SNP_LINE_TRT.KLM_JRN, SNP_LINE_TRT.IND_LOG_NB, SNP_LINE_TRT.IND_ERR, SNP_LINE_TRT.ALWAYS_EXE, SNP_LINE_TRT.IND_LOG_FINAL_CMD, SNP_LINE_TRT.COL_IND_COMMIT, SNP_LINE_TRT.DEF_IND_COMMIT, SNP_LINE_TRT.COL_ISOL_LEVEL, SNP_LINE_TRT.DEF_ISOL_LEVEL, SNP_LINE_TRT.I_REF_LINE_TRT, SNP_LINE_TRT.I_REF_TRT, SNP_LINE_TRT.COL_CONTEXT_CODE, SNP_LINE_TRT.COL_LSCHEMA_NAME, SNP_LINE_TRT.COL_TECHNO, SNP_LINE_TRT.DEF_CONTEXT_CODE, SNP_LINE_TRT.DEF_LSCHEMA_NAME, SNP_LINE_TRT.DEF_TECHNO, SNP_LINE_TRT.BRP_ID, SNP_LINE_TRT.KIM_IDX, SNP_LINE_TRT.KJM_SET_INSTALL, SNP_LINE_TRT.KJM_CREATE, SNP_LINE_TRT.KJM_SET_UNINSTALL, SNP_LINE_TRT.KJM_DROP, SNP_LINE_TRT.KJM_EXTEND, SNP_LINE_TRT.KJM_LOCK, SNP_LINE_TRT.KJM_UNLOCK, SNP_LINE_TRT.KJM_PURGE, SNP_LINE_TRT.KJM_SUBSCRIBE, SNP_LINE_TRT.KJM_UNSUBSCRIBE, SNP_LINE_TRT.KJM_TABLE_ORDER";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // Used only by getObjectByIdent; getObjectLst takes its where clause from the caller instead.
    return "I_LINE_TRT=:I_LINE_TRT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so each getLong must be followed at once
    // by its own wasNull. For a NULL I_TRT, getLong gives 0 and wasNull gives true, and both go
    // into the DbInt.
    this.ILineTrt = new DbInt(pResultSet.getLong("I_LINE_TRT"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.OrdTrt = new DbInt(pResultSet.getLong("ORD_TRT"), pResultSet.wasNull());
    this.SqlName = pResultSet.getString("SQL_NAME");
    this.ColITxt = new DbInt(pResultSet.getLong("COL_I_TXT"), pResultSet.wasNull());
    this.SrcLanguage = pResultSet.getString("COL_LANGUAGE");
    this.DefITxt = new DbInt(pResultSet.getLong("DEF_I_TXT"), pResultSet.wasNull());
    this.DestLanguage = pResultSet.getString("DEF_LANGUAGE");
    // Reads the alias given to T0.FULL_TEXT in the select clause, not a column of SNP_LINE_TRT.
    this.DefTxt = pResultSet.getString("DEF_I_TXT_TXT");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.KcmAk = pResultSet.getString("KCM_AK");
    this.KcmCond = pResultSet.getString("KCM_COND");
    this.KcmErrDel = pResultSet.getString("KCM_ERR_DEL");
    this.KcmNull = pResultSet.getString("KCM_NULL");
    this.KcmPk = pResultSet.getString("KCM_PK");
    this.KcmJoin = pResultSet.getString("KCM_JOIN");
    this.KlmIdx = pResultSet.getString("KLM_IDX");
    this.LogLevDet = pResultSet.getString("LOG_LEV_DET");
    this.ColConnectId = new DbInt(pResultSet.getLong("COL_CONNECT_ID"), pResultSet.wasNull());
    this.DefConnectId = new DbInt(pResultSet.getLong("DEF_CONNECT_ID"), pResultSet.wasNull());
    this.VariableDefs = pResultSet.getString("VARIABLE_DEFS");
    this.MapTaskType = pResultSet.getString("MAP_TASK_TYPE");
    this.ExeChannel = pResultSet.getString("EXE_CHANNEL");
    this.LineType = pResultSet.getString("LINE_TYPE");
    this.SupportedSubtypes = pResultSet.getString("SUPPORTED_SUBTYPES");
    this.KimJrnPop = pResultSet.getString("KIM_JRN_POP");
    this.KimJrn = pResultSet.getString("KIM_JRN");
    this.KimDrvdSel = pResultSet.getString("KIM_DRVD_SEL");
    this.KlmJrn = pResultSet.getString("KLM_JRN");
    this.IndLogNb = pResultSet.getString("IND_LOG_NB");
    this.IndErr = pResultSet.getString("IND_ERR");
    this.AlwaysExe = pResultSet.getString("ALWAYS_EXE");
    this.IndLogFinalCmd = pResultSet.getString("IND_LOG_FINAL_CMD");
    this.ColIndCommit = pResultSet.getString("COL_IND_COMMIT");
    this.DefIndCommit = pResultSet.getString("DEF_IND_COMMIT");
    this.ColIsolLevel = pResultSet.getString("COL_ISOL_LEVEL");
    this.DefIsolLevel = pResultSet.getString("DEF_ISOL_LEVEL");
    this.IRefLineTrt = new DbInt(pResultSet.getLong("I_REF_LINE_TRT"), pResultSet.wasNull());
    this.IRefTrt = new DbInt(pResultSet.getLong("I_REF_TRT"), pResultSet.wasNull());
    this.ColContextCode = pResultSet.getString("COL_CONTEXT_CODE");
    this.ColLschemaName = pResultSet.getString("COL_LSCHEMA_NAME");
    this.ColTechno = pResultSet.getString("COL_TECHNO");
    this.DefContextCode = pResultSet.getString("DEF_CONTEXT_CODE");
    this.DefLschemaName = pResultSet.getString("DEF_LSCHEMA_NAME");
    this.DefTechno = pResultSet.getString("DEF_TECHNO");
    this.BrpId = new DbInt(pResultSet.getLong("BRP_ID"), pResultSet.wasNull());
    this.KimIdx = pResultSet.getString("KIM_IDX");
    this.KjmSetInstall = pResultSet.getString("KJM_SET_INSTALL");
    this.KjmCreate = pResultSet.getString("KJM_CREATE");
    this.KjmSetUninstall = pResultSet.getString("KJM_SET_UNINSTALL");
    this.KjmDrop = pResultSet.getString("KJM_DROP");
    this.KjmExtend = pResultSet.getString("KJM_EXTEND");
    this.KjmLock = pResultSet.getString("KJM_LOCK");
    this.KjmUnlock = pResultSet.getString("KJM_UNLOCK");
    this.KjmPurge = pResultSet.getString("KJM_PURGE");
    this.KjmSubscribe = pResultSet.getString("KJM_SUBSCRIBE");
    this.KjmUnsubscribe = pResultSet.getString("KJM_UNSUBSCRIBE");
    this.KjmTableOrder = pResultSet.getString("KJM_TABLE_ORDER");
    // Runs after every persistent field of the row has been loaded.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Unlike getDeleteParam this parameter has no bind name; it serves the single placeholder of
    // getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ILineTrt, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "W" marks the work repository, and both readers query through the repository connection
    // accordingly.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLineTrt</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause texts; each row gets a fresh object in the loop
    // below.
    SnpLineTrt objres = new SnpLineTrt(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // Runs on the repository connection, as getObjectByIdent does.
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given after " where "; with null the select returns every row of
    // SNP_LINE_TRT. For example "I_TRT=:I_TRT" with a parameter named I_TRT lists the lines of one
    // I_TRT value.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters are allowed, for a where clause with no placeholders or none at all.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // A query with no rows ends with an empty vector, not an exception as in getObjectByIdent.
      while (infoobj.next()) {
        // A new object per row is needed: reusing one instance would fill the vector with the same
        // object holding the last row.
        objres = new SnpLineTrt(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        // Each element ends up positioned and bound to both connections, just like a
        // getObjectByIdent result.
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // The loop has consumed the whole ResultSet before this close.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLineTrt.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    // A new query per call; the finally below closes it whether executeUpdate succeeds or throws.
    SnpsQuery qry_work = new SnpsQuery();
    // RepositoryConnection must be set first: the readers set it, and a new object needs it set by
    // its creator before this runs.
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every persistent field is written; DefTxt is not, because DEF_I_TXT is stored as a key only
    // and the header row is not touched here.
    qry_work.setSqlTxt("insert into SNP_LINE_TRT (I_LINE_TRT,I_TRT,ORD_TRT,SQL_NAME,COL_I_TXT,COL_LANGUAGE,DEF_I_TXT,DEF_LANGUAGE,GLOBAL_ID,KCM_AK,KCM_COND,KCM_ERR_DEL,KCM_NULL,KCM_PK,KCM_JOIN,KLM_IDX,LOG_LEV_DET,COL_CONNECT_ID,DEF_CONNECT_ID,VARIABLE_DEFS,MAP_TASK_TYPE,EXE_CHANNEL,LINE_TYPE,SUPPORTED_SUBTYPES,KIM_JRN_POP,KIM_JRN,KIM_DRVD_SEL,KLM_JRN,IND_LOG_NB,IND_ERR,ALWAYS_EXE,IND_LOG_FINAL_CMD,COL_IND_COMMIT,DEF_IND_COMMIT,COL_ISOL_LEVEL,DEF_ISOL_LEVEL,I_REF_LINE_TRT,I_REF_TRT,COL_CONTEXT_CODE,COL_LSCHEMA_NAME,COL_TECHNO,DEF_CONTEXT_CODE,DEF_LSCHEMA_NAME,DEF_TECHNO,BRP_ID,KIM_IDX,KJM_SET_INSTALL,KJM_CREATE,KJM_SET_UNINSTALL,KJM_DROP,KJM_EXTEND,KJM_LOCK,KJM_UNLOCK,KJM_PURGE,KJM_SUBSCRIBE,KJM_UNSUBSCRIBE,KJM_TABLE_ORDER) values (:I_LINE_TRT,:I_TRT,:ORD_TRT,:SQL_NAME,:COL_I_TXT,:COL_LANGUAGE,:DEF_I_TXT,:DEF_LANGUAGE,:GLOBAL_ID,:KCM_AK,:KCM_COND,:KCM_ERR_DEL,:KCM_NULL,:KCM_PK,:KCM_JOIN,:KLM_IDX,:LOG_LEV_DET,:COL_CONNECT_ID,:DEF_CONNECT_ID,:VARIABLE_DEFS,:MAP_TASK_TYPE,:EXE_CHANNEL,:LINE_TYPE,:SUPPORTED_SUBTYPES,:KIM_JRN_POP,:KIM_JRN,:KIM_DRVD_SEL,:KLM_JRN,:IND_LOG_NB,:IND_ERR,:ALWAYS_EXE,:IND_LOG_FINAL_CMD,:COL_IND_COMMIT,:DEF_IND_COMMIT,:COL_ISOL_LEVEL,:DEF_ISOL_LEVEL,:I_REF_LINE_TRT,:I_REF_TRT,:COL_CONTEXT_CODE,:COL_LSCHEMA_NAME,:COL_TECHNO,:DEF_CONTEXT_CODE,:DEF_LSCHEMA_NAME,:DEF_TECHNO,:BRP_ID,:KIM_IDX,:KJM_SET_INSTALL,:KJM_CREATE,:KJM_SET_UNINSTALL,:KJM_DROP,:KJM_EXTEND,:KJM_LOCK,:KJM_UNLOCK,:KJM_PURGE,:KJM_SUBSCRIBE,:KJM_UNSUBSCRIBE,:KJM_TABLE_ORDER)");
    // Each addParam name matches one :placeholder of the text above, so parameters and
    // placeholders must be added or removed in pairs.
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.SqlName, Types.VARCHAR, "SQL_NAME");
    // The text keys are written as plain numbers; the text rows they point to are handled outside
    // this method.
    qry_work.addParam(this.ColITxt, Types.NUMERIC, "COL_I_TXT");
    qry_work.addParam(this.SrcLanguage, Types.VARCHAR, "COL_LANGUAGE");
    qry_work.addParam(this.DefITxt, Types.NUMERIC, "DEF_I_TXT");
    qry_work.addParam(this.DestLanguage, Types.VARCHAR, "DEF_LANGUAGE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.KcmAk, Types.VARCHAR, "KCM_AK");
    qry_work.addParam(this.KcmCond, Types.VARCHAR, "KCM_COND");
    qry_work.addParam(this.KcmErrDel, Types.VARCHAR, "KCM_ERR_DEL");
    qry_work.addParam(this.KcmNull, Types.VARCHAR, "KCM_NULL");
    qry_work.addParam(this.KcmPk, Types.VARCHAR, "KCM_PK");
    qry_work.addParam(this.KcmJoin, Types.VARCHAR, "KCM_JOIN");
    qry_work.addParam(this.KlmIdx, Types.VARCHAR, "KLM_IDX");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.ColConnectId, Types.NUMERIC, "COL_CONNECT_ID");
    qry_work.addParam(this.DefConnectId, Types.NUMERIC, "DEF_CONNECT_ID");
    qry_work.addParam(this.VariableDefs, Types.VARCHAR, "VARIABLE_DEFS");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.LineType, Types.VARCHAR, "LINE_TYPE");
    qry_work.addParam(this.SupportedSubtypes, Types.VARCHAR, "SUPPORTED_SUBTYPES");
    qry_work.addParam(this.KimJrnPop, Types.VARCHAR, "KIM_JRN_POP");
    qry_work.addParam(this.KimJrn, Types.VARCHAR, "KIM_JRN");
    qry_work.addParam(this.KimDrvdSel, Types.VARCHAR, "KIM_DRVD_SEL");
    qry_work.addParam(this.KlmJrn, Types.VARCHAR, "KLM_JRN");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.AlwaysExe, Types.VARCHAR, "ALWAYS_EXE");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.IRefLineTrt, Types.NUMERIC, "I_REF_LINE_TRT");
    qry_work.addParam(this.IRefTrt, Types.NUMERIC, "I_REF_TRT");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechno, Types.VARCHAR, "COL_TECHNO");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechno, Types.VARCHAR, "DEF_TECHNO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.KimIdx, Types.VARCHAR, "KIM_IDX");
    qry_work.addParam(this.KjmSetInstall, Types.VARCHAR, "KJM_SET_INSTALL");
    qry_work.addParam(this.KjmCreate, Types.VARCHAR, "KJM_CREATE");
    qry_work.addParam(this.KjmSetUninstall, Types.VARCHAR, "KJM_SET_UNINSTALL");
    qry_work.addParam(this.KjmDrop, Types.VARCHAR, "KJM_DROP");
    qry_work.addParam(this.KjmExtend, Types.VARCHAR, "KJM_EXTEND");
    qry_work.addParam(this.KjmLock, Types.VARCHAR, "KJM_LOCK");
    qry_work.addParam(this.KjmUnlock, Types.VARCHAR, "KJM_UNLOCK");
    qry_work.addParam(this.KjmPurge, Types.VARCHAR, "KJM_PURGE");
    qry_work.addParam(this.KjmSubscribe, Types.VARCHAR, "KJM_SUBSCRIBE");
    qry_work.addParam(this.KjmUnsubscribe, Types.VARCHAR, "KJM_UNSUBSCRIBE");
    qry_work.addParam(this.KjmTableOrder, Types.VARCHAR, "KJM_TABLE_ORDER");
    try {
      // The row count returned here is not checked, unlike in updateAction.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ColITxt field (column COL_I_TXT).
   */
  public void setColITxt(DbInt newColITxt) throws SecurityAccessException
  {
    // The setter check runs before the assignment, so a refused call throws and leaves ColITxt
    // unchanged.
    setterSecurityControl();
    this.ColITxt=newColITxt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DefITxt field (column DEF_I_TXT).
   */
  public void setDefITxt(DbInt newDefITxt) throws SecurityAccessException
  {
    // Changes only the key; DefTxt keeps the previously read text until the next read.
    setterSecurityControl();
    this.DefITxt=newDefITxt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrt field (column I_TRT).
   */
  public void setITrt(DbInt newITrt) throws SecurityAccessException
  {
    // Same order as the other setters: check first, then assign.
    setterSecurityControl();
    this.ITrt=newITrt;
  }

  /**
   * Used by the FINER log lines of both readers.
   */
  public String toString()
  {
    // Lists only the first eight fields; the DbInt values appear in their own string form.
    return "ILineTrt:" + this.ILineTrt + "\n" + "ITrt:" + this.ITrt + "\n" + "OrdTrt:" + this.OrdTrt + "\n" + "SqlName:" + this.SqlName + "\n" + "ColITxt:" + this.ColITxt + "\n" + "SrcLanguage:" + this.SrcLanguage + "\n" + "DefITxt:" + this.DefITxt + "\n" + "DestLanguage:" + this.DestLanguage;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    // Stays 0 if executeUpdate throws, but then the exception skips the row check below.
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Sets every persistent column except I_LINE_TRT, which only selects the row, so the key
    // cannot be changed through this update.
    qry_work.setSqlTxt("update SNP_LINE_TRT set I_TRT=:I_TRT, ORD_TRT=:ORD_TRT, SQL_NAME=:SQL_NAME, COL_I_TXT=:COL_I_TXT, COL_LANGUAGE=:COL_LANGUAGE, DEF_I_TXT=:DEF_I_TXT, DEF_LANGUAGE=:DEF_LANGUAGE, GLOBAL_ID=:GLOBAL_ID, KCM_AK=:KCM_AK, KCM_COND=:KCM_COND, KCM_ERR_DEL=:KCM_ERR_DEL, KCM_NULL=:KCM_NULL, KCM_PK=:KCM_PK, KCM_JOIN=:KCM_JOIN, KLM_IDX=:KLM_IDX, LOG_LEV_DET=:LOG_LEV_DET, COL_CONNECT_ID=:COL_CONNECT_ID, DEF_CONNECT_ID=:DEF_CONNECT_ID, VARIABLE_DEFS=:VARIABLE_DEFS, MAP_TASK_TYPE=:MAP_TASK_TYPE, EXE_CHANNEL=:EXE_CHANNEL, LINE_TYPE=:LINE_TYPE, SUPPORTED_SUBTYPES=:SUPPORTED_SUBTYPES, KIM_JRN_POP=:KIM_JRN_POP, KIM_JRN=:KIM_JRN, KIM_DRVD_SEL=:KIM_DRVD_SEL, KLM_JRN=:KLM_JRN, IND_LOG_NB=:IND_LOG_NB, IND_ERR=:IND_ERR, ALWAYS_EXE=:ALWAYS_EXE, IND_LOG_FINAL_CMD=:IND_LOG_FINAL_CMD, COL_IND_COMMIT=:COL_IND_COMMIT, DEF_IND_COMMIT=:DEF_IND_COMMIT, COL_ISOL_LEVEL=:COL_ISOL_LEVEL, DEF_ISOL_LEVEL=:DEF_ISOL_LEVEL, I_REF_LINE_TRT=:I_REF_LINE_TRT, I_REF_TRT=:I_REF_TRT, COL_CONTEXT_CODE=:COL_CONTEXT_CODE, COL_LSCHEMA_NAME=:COL_LSCHEMA_NAME, COL_TECHNO=:COL_TECHNO, DEF_CONTEXT_CODE=:DEF_CONTEXT_CODE, DEF_LSCHEMA_NAME=:DEF_LSCHEMA_NAME, DEF_TECHNO=:DEF_TECHNO, BRP_ID=:BRP_ID, KIM_IDX=:KIM_IDX, KJM_SET_INSTALL=:KJM_SET_INSTALL, KJM_CREATE=:KJM_CREATE, KJM_SET_UNINSTALL=:KJM_SET_UNINSTALL, KJM_DROP=:KJM_DROP, KJM_EXTEND=:KJM_EXTEND, KJM_LOCK=:KJM_LOCK, KJM_UNLOCK=:KJM_UNLOCK, KJM_PURGE=:KJM_PURGE, KJM_SUBSCRIBE=:KJM_SUBSCRIBE, KJM_UNSUBSCRIBE=:KJM_UNSUBSCRIBE, KJM_TABLE_ORDER=:KJM_TABLE_ORDER where I_LINE_TRT=:I_LINE_TRT");
    // The key fills the where placeholder; the other parameters fill the set list by the same
    // names as in insertAction.
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.SqlName, Types.VARCHAR, "SQL_NAME");
    qry_work.addParam(this.ColITxt, Types.NUMERIC, "COL_I_TXT");
    qry_work.addParam(this.SrcLanguage, Types.VARCHAR, "COL_LANGUAGE");
    qry_work.addParam(this.DefITxt, Types.NUMERIC, "DEF_I_TXT");
    qry_work.addParam(this.DestLanguage, Types.VARCHAR, "DEF_LANGUAGE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.KcmAk, Types.VARCHAR, "KCM_AK");
    qry_work.addParam(this.KcmCond, Types.VARCHAR, "KCM_COND");
    qry_work.addParam(this.KcmErrDel, Types.VARCHAR, "KCM_ERR_DEL");
    qry_work.addParam(this.KcmNull, Types.VARCHAR, "KCM_NULL");
    qry_work.addParam(this.KcmPk, Types.VARCHAR, "KCM_PK");
    qry_work.addParam(this.KcmJoin, Types.VARCHAR, "KCM_JOIN");
    qry_work.addParam(this.KlmIdx, Types.VARCHAR, "KLM_IDX");
    qry_work.addParam(this.LogLevDet, Types.VARCHAR, "LOG_LEV_DET");
    qry_work.addParam(this.ColConnectId, Types.NUMERIC, "COL_CONNECT_ID");
    qry_work.addParam(this.DefConnectId, Types.NUMERIC, "DEF_CONNECT_ID");
    qry_work.addParam(this.VariableDefs, Types.VARCHAR, "VARIABLE_DEFS");
    qry_work.addParam(this.MapTaskType, Types.VARCHAR, "MAP_TASK_TYPE");
    qry_work.addParam(this.ExeChannel, Types.VARCHAR, "EXE_CHANNEL");
    qry_work.addParam(this.LineType, Types.VARCHAR, "LINE_TYPE");
    qry_work.addParam(this.SupportedSubtypes, Types.VARCHAR, "SUPPORTED_SUBTYPES");
    qry_work.addParam(this.KimJrnPop, Types.VARCHAR, "KIM_JRN_POP");
    qry_work.addParam(this.KimJrn, Types.VARCHAR, "KIM_JRN");
    qry_work.addParam(this.KimDrvdSel, Types.VARCHAR, "KIM_DRVD_SEL");
    qry_work.addParam(this.KlmJrn, Types.VARCHAR, "KLM_JRN");
    qry_work.addParam(this.IndLogNb, Types.VARCHAR, "IND_LOG_NB");
    qry_work.addParam(this.IndErr, Types.VARCHAR, "IND_ERR");
    qry_work.addParam(this.AlwaysExe, Types.VARCHAR, "ALWAYS_EXE");
    qry_work.addParam(this.IndLogFinalCmd, Types.VARCHAR, "IND_LOG_FINAL_CMD");
    qry_work.addParam(this.ColIndCommit, Types.VARCHAR, "COL_IND_COMMIT");
    qry_work.addParam(this.DefIndCommit, Types.VARCHAR, "DEF_IND_COMMIT");
    qry_work.addParam(this.ColIsolLevel, Types.VARCHAR, "COL_ISOL_LEVEL");
    qry_work.addParam(this.DefIsolLevel, Types.VARCHAR, "DEF_ISOL_LEVEL");
    qry_work.addParam(this.IRefLineTrt, Types.NUMERIC, "I_REF_LINE_TRT");
    qry_work.addParam(this.IRefTrt, Types.NUMERIC, "I_REF_TRT");
    qry_work.addParam(this.ColContextCode, Types.VARCHAR, "COL_CONTEXT_CODE");
    qry_work.addParam(this.ColLschemaName, Types.VARCHAR, "COL_LSCHEMA_NAME");
    qry_work.addParam(this.ColTechno, Types.VARCHAR, "COL_TECHNO");
    qry_work.addParam(this.DefContextCode, Types.VARCHAR, "DEF_CONTEXT_CODE");
    qry_work.addParam(this.DefLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
    qry_work.addParam(this.DefTechno, Types.VARCHAR, "DEF_TECHNO");
    qry_work.addParam(this.BrpId, Types.NUMERIC, "BRP_ID");
    qry_work.addParam(this.KimIdx, Types.VARCHAR, "KIM_IDX");
    qry_work.addParam(this.KjmSetInstall, Types.VARCHAR, "KJM_SET_INSTALL");
    qry_work.addParam(this.KjmCreate, Types.VARCHAR, "KJM_CREATE");
    qry_work.addParam(this.KjmSetUninstall, Types.VARCHAR, "KJM_SET_UNINSTALL");
    qry_work.addParam(this.KjmDrop, Types.VARCHAR, "KJM_DROP");
    qry_work.addParam(this.KjmExtend, Types.VARCHAR, "KJM_EXTEND");
    qry_work.addParam(this.KjmLock, Types.VARCHAR, "KJM_LOCK");
    qry_work.addParam(this.KjmUnlock, Types.VARCHAR, "KJM_UNLOCK");
    qry_work.addParam(this.KjmPurge, Types.VARCHAR, "KJM_PURGE");
    qry_work.addParam(this.KjmSubscribe, Types.VARCHAR, "KJM_SUBSCRIBE");
    qry_work.addParam(this.KjmUnsubscribe, Types.VARCHAR, "KJM_UNSUBSCRIBE");
    qry_work.addParam(this.KjmTableOrder, Types.VARCHAR, "KJM_TABLE_ORDER");
    try {
      // Keeps the count of rows the update touched for the check after the close.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Checked after the close: exactly one row must change. A count of 0 means no row has this
    // I_LINE_TRT, for example one deleted since the read, and raises
    // SnpsInconsistentStateException.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // Looks up by the fully qualified class name, so moving or renaming this class changes the key
    // passed to SnpObject.
    return SnpObject.getIObjectsOfClass(SnpLineTrt.class.getName());
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // Same check as the other getters before GLOBAL_ID is returned.
    getterSecurityControl();
    return GlobalId;
  }
}
