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
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Column of a datastore: one row of SNP_COL in the work repository, identified by I_COL.
 */
public class SnpCol extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ICol;
  private DbInt ITable;
  private String ColName;
  private DbInt Pos;
  private String SourceDt;
  private DbInt Longc;
  private DbInt Scalec;
  private DbInt ISrcCol;
  private String CheckFlow;
  private String CheckStat;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String DefValue;
  private String ColHeading;
  private String IndWrite;
  private String ColMandatory;
  private String IndWsInsert;
  private String IndWsUpdate;
  private String IndWsSelect;
  private String ScdColType;
  private String DataFormat;
  private String IndHivePartition;
  private String IndHiveCluster;
  private DbInt HiveSortbyPos;
  private String IndHiveSortbyAsc;
  private String ColDecSep;
  private String ColFormat;
  private DbInt FilePos;
  private DbInt Bytes;
  private String RecCodeList;
  private DbInt ITxtColDesc;
  private String IndChange;
  private String ColNullIfErr;
  private DbInt IntVersion;

  //Constructors
  public SnpCol(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The key is the only bind variable. Its name must match the parameter built by
    // getDeleteParam.
    return new String[] { "delete from SNP_COL where I_COL=:I_COL" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name "I_COL" binds to :I_COL in the delete order.
    res.addElement(new SnpsParam(this.ICol, Types.NUMERIC, "I_COL"));
    return res;
  }

  /**
   * Returns the ColName field (column COL_NAME).
   */
  public String getColName() throws SecurityAccessException
  {
    // getterSecurityControl runs before the field is returned, so a denied read throws
    // SecurityAccessException and returns nothing.
    getterSecurityControl();
    return ColName;
  }

  /**
   * Returns the ICol field (column I_COL).
   */
  public DbInt getICol() throws SecurityAccessException
  {
    getterSecurityControl();
    return ICol;
  }

  /**
   * Returns the ISrcCol field (column I_SRC_COL).
   */
  public DbInt getISrcCol() throws SecurityAccessException
  {
    getterSecurityControl();
    return ISrcCol;
  }

  /**
   * Returns the ITable field (column I_TABLE).
   */
  public DbInt getITable() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITable;
  }

  /**
   * Returns the Pos field (column POS).
   */
  public DbInt getPos() throws SecurityAccessException
  {
    getterSecurityControl();
    return Pos;
  }

  /**
   * Reads the object identified by the given parameters (I_COL) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpCol objres = new SnpCol(pSecurityToken);
    // This is a work repository object ("W"), so unlike master objects it keeps the repository
    // connection it was given.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must hold the I_COL value. getObjectIdentfiers builds it in that form.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_COL is the key, so at most one row matches. No row throws SnpsInexistantObjectException
      // after the query is closed.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpCol.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCol.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_COL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_COL.I_COL, SNP_COL.I_TABLE, SNP_COL.COL_NAME, SNP_COL.POS, SNP_COL.SOURCE_DT, SNP_COL.LONGC, SNP_COL.SCALEC, SNP_COL.I_SRC_COL, SNP_COL.CHECK_FLOW, SNP_COL.CHECK_STAT, SNP_COL.GLOBAL_ID, SNP_COL.FIRST_USER, SNP_COL.LAST_USER, SNP_COL.FIRST_DATE, SNP_COL.LAST_DATE, SNP_COL.DEF_VALUE, SNP_COL.COL_HEADING, SNP_COL.IND_WRITE, SNP_COL.COL_MANDATORY, SNP_COL.IND_WS_INSERT, SNP_COL.IND_WS_UPDATE, SNP_COL.IND_WS_SELECT, SNP_COL.SCD_COL_TYPE, SNP_COL.DATA_FORMAT, SNP_COL.IND_HIVE_PARTITION, SNP_COL.IND_HIVE_CLUSTER, SNP_COL.HIVE_SORTBY_POS, SNP_COL.IND_HIVE_SORTBY_ASC, SNP_COL.COL_DEC_SEP, SNP_COL.COL_FORMAT, SNP_COL.FILE_POS, SNP_COL.BYTES, SNP_COL.REC_CODE_LIST, SNP_COL.I_TXT_COL_DESC, SNP_COL.IND_CHANGE, SNP_COL.COL_NULL_IF_ERR, SNP_COL.INT_VERSION";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_COL=:I_COL";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each getLong must be followed directly by its own wasNull, since NULL reads as 0. For
    // example, a NULL POS gives getLong 0 and wasNull true, so Pos is a null DbInt rather than 0.
    this.ICol = new DbInt(pResultSet.getLong("I_COL"), pResultSet.wasNull());
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    // Strings and timestamps come back as Java null for NULL, so they need no wasNull check.
    this.ColName = pResultSet.getString("COL_NAME");
    this.Pos = new DbInt(pResultSet.getLong("POS"), pResultSet.wasNull());
    this.SourceDt = pResultSet.getString("SOURCE_DT");
    this.Longc = new DbInt(pResultSet.getLong("LONGC"), pResultSet.wasNull());
    this.Scalec = new DbInt(pResultSet.getLong("SCALEC"), pResultSet.wasNull());
    this.ISrcCol = new DbInt(pResultSet.getLong("I_SRC_COL"), pResultSet.wasNull());
    this.CheckFlow = pResultSet.getString("CHECK_FLOW");
    this.CheckStat = pResultSet.getString("CHECK_STAT");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.DefValue = pResultSet.getString("DEF_VALUE");
    this.ColHeading = pResultSet.getString("COL_HEADING");
    this.IndWrite = pResultSet.getString("IND_WRITE");
    this.ColMandatory = pResultSet.getString("COL_MANDATORY");
    this.IndWsInsert = pResultSet.getString("IND_WS_INSERT");
    this.IndWsUpdate = pResultSet.getString("IND_WS_UPDATE");
    this.IndWsSelect = pResultSet.getString("IND_WS_SELECT");
    this.ScdColType = pResultSet.getString("SCD_COL_TYPE");
    this.DataFormat = pResultSet.getString("DATA_FORMAT");
    this.IndHivePartition = pResultSet.getString("IND_HIVE_PARTITION");
    this.IndHiveCluster = pResultSet.getString("IND_HIVE_CLUSTER");
    this.HiveSortbyPos = new DbInt(pResultSet.getLong("HIVE_SORTBY_POS"), pResultSet.wasNull());
    this.IndHiveSortbyAsc = pResultSet.getString("IND_HIVE_SORTBY_ASC");
    this.ColDecSep = pResultSet.getString("COL_DEC_SEP");
    this.ColFormat = pResultSet.getString("COL_FORMAT");
    this.FilePos = new DbInt(pResultSet.getLong("FILE_POS"), pResultSet.wasNull());
    this.Bytes = new DbInt(pResultSet.getLong("BYTES"), pResultSet.wasNull());
    this.RecCodeList = pResultSet.getString("REC_CODE_LIST");
    this.ITxtColDesc = new DbInt(pResultSet.getLong("I_TXT_COL_DESC"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    this.ColNullIfErr = pResultSet.getString("COL_NULL_IF_ERR");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // A single positional parameter matches the where clause "I_COL=:I_COL".
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ICol, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpCol</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; each row gets a fresh object below.
    SnpCol objres = new SnpCol(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given, and its bind names must match the names in pParameters.
    // With a null clause every row of SNP_COL is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpCol(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCol.getObjectLst:\n{0}",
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
    // The same 37 columns appear in the select clause, getObjectFieldsFromDb, this insert and the
    // update. A column added to one place must be added to all four, with its placeholder in the
    // values list.
    qry_work.setSqlTxt("insert into SNP_COL (I_COL,I_TABLE,COL_NAME,POS,SOURCE_DT,LONGC,SCALEC,I_SRC_COL,CHECK_FLOW,CHECK_STAT,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,DEF_VALUE,COL_HEADING,IND_WRITE,COL_MANDATORY,IND_WS_INSERT,IND_WS_UPDATE,IND_WS_SELECT,SCD_COL_TYPE,DATA_FORMAT,IND_HIVE_PARTITION,IND_HIVE_CLUSTER,HIVE_SORTBY_POS,IND_HIVE_SORTBY_ASC,COL_DEC_SEP,COL_FORMAT,FILE_POS,BYTES,REC_CODE_LIST,I_TXT_COL_DESC,IND_CHANGE,COL_NULL_IF_ERR,INT_VERSION) values (:I_COL,:I_TABLE,:COL_NAME,:POS,:SOURCE_DT,:LONGC,:SCALEC,:I_SRC_COL,:CHECK_FLOW,:CHECK_STAT,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:DEF_VALUE,:COL_HEADING,:IND_WRITE,:COL_MANDATORY,:IND_WS_INSERT,:IND_WS_UPDATE,:IND_WS_SELECT,:SCD_COL_TYPE,:DATA_FORMAT,:IND_HIVE_PARTITION,:IND_HIVE_CLUSTER,:HIVE_SORTBY_POS,:IND_HIVE_SORTBY_ASC,:COL_DEC_SEP,:COL_FORMAT,:FILE_POS,:BYTES,:REC_CODE_LIST,:I_TXT_COL_DESC,:IND_CHANGE,:COL_NULL_IF_ERR,:INT_VERSION)");
    // ICol must already hold the new key, for example from computeNextId. This method does not
    // allocate it.
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.ColName, Types.VARCHAR, "COL_NAME");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.SourceDt, Types.VARCHAR, "SOURCE_DT");
    qry_work.addParam(this.Longc, Types.NUMERIC, "LONGC");
    qry_work.addParam(this.Scalec, Types.NUMERIC, "SCALEC");
    qry_work.addParam(this.ISrcCol, Types.NUMERIC, "I_SRC_COL");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.DefValue, Types.VARCHAR, "DEF_VALUE");
    qry_work.addParam(this.ColHeading, Types.VARCHAR, "COL_HEADING");
    qry_work.addParam(this.IndWrite, Types.VARCHAR, "IND_WRITE");
    qry_work.addParam(this.ColMandatory, Types.VARCHAR, "COL_MANDATORY");
    qry_work.addParam(this.IndWsInsert, Types.VARCHAR, "IND_WS_INSERT");
    qry_work.addParam(this.IndWsUpdate, Types.VARCHAR, "IND_WS_UPDATE");
    qry_work.addParam(this.IndWsSelect, Types.VARCHAR, "IND_WS_SELECT");
    qry_work.addParam(this.ScdColType, Types.VARCHAR, "SCD_COL_TYPE");
    qry_work.addParam(this.DataFormat, Types.VARCHAR, "DATA_FORMAT");
    qry_work.addParam(this.IndHivePartition, Types.VARCHAR, "IND_HIVE_PARTITION");
    qry_work.addParam(this.IndHiveCluster, Types.VARCHAR, "IND_HIVE_CLUSTER");
    qry_work.addParam(this.HiveSortbyPos, Types.NUMERIC, "HIVE_SORTBY_POS");
    qry_work.addParam(this.IndHiveSortbyAsc, Types.VARCHAR, "IND_HIVE_SORTBY_ASC");
    qry_work.addParam(this.ColDecSep, Types.VARCHAR, "COL_DEC_SEP");
    qry_work.addParam(this.ColFormat, Types.VARCHAR, "COL_FORMAT");
    qry_work.addParam(this.FilePos, Types.NUMERIC, "FILE_POS");
    qry_work.addParam(this.Bytes, Types.NUMERIC, "BYTES");
    qry_work.addParam(this.RecCodeList, Types.VARCHAR, "REC_CODE_LIST");
    qry_work.addParam(this.ITxtColDesc, Types.NUMERIC, "I_TXT_COL_DESC");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    qry_work.addParam(this.ColNullIfErr, Types.VARCHAR, "COL_NULL_IF_ERR");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    try {
      // The statement is closed in finally, even when the insert fails.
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
   * Controls security (setterSecurityControl()) and modifies the CheckFlow field (column CHECK_FLOW).
   */
  public void setCheckFlow(String newCheckFlow) throws SecurityAccessException
  {
    setterSecurityControl();
    // Setters only change the field in memory. Nothing reaches SNP_COL until updateAction or
    // insertAction runs.
    this.CheckFlow=newCheckFlow;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the CheckStat field (column CHECK_STAT).
   */
  public void setCheckStat(String newCheckStat) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CheckStat=newCheckStat;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ColName field (column COL_NAME).
   */
  public void setColName(String newColName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ColName=newColName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ICol field (column I_COL).
   */
  public void setICol(DbInt newICol) throws SecurityAccessException
  {
    setterSecurityControl();
    // I_COL is the key used by update and delete. After this call, those statements target the row
    // with the new value, not the row the object was read from.
    this.ICol=newICol;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITable field (column I_TABLE).
   */
  public void setITable(DbInt newITable) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITable=newITable;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Pos field (column POS).
   */
  public void setPos(DbInt newPos) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Pos=newPos;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceDt field (column SOURCE_DT).
   */
  public void setSourceDt(String newSourceDt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceDt=newSourceDt;
  }

  public String toString()
  {
    // Only the first ten fields are shown. This text is what the FINER logs of getObjectByIdent
    // and getObjectLst print.
    return "ICol:" + this.ICol + "\n" + "ITable:" + this.ITable + "\n" + "ColName:" + this.ColName + "\n" + "Pos:" + this.Pos + "\n" + "SourceDt:" + this.SourceDt + "\n" + "Longc:" + this.Longc + "\n" + "Scalec:" + this.Scalec + "\n" + "ISrcCol:" + this.ISrcCol + "\n" + "CheckFlow:" + this.CheckFlow + "\n" + "CheckStat:" + this.CheckStat;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_COL is not in the set list, so this update never changes the key; it only locates the row.
    qry_work.setSqlTxt("update SNP_COL set I_TABLE=:I_TABLE, COL_NAME=:COL_NAME, POS=:POS, SOURCE_DT=:SOURCE_DT, LONGC=:LONGC, SCALEC=:SCALEC, I_SRC_COL=:I_SRC_COL, CHECK_FLOW=:CHECK_FLOW, CHECK_STAT=:CHECK_STAT, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, DEF_VALUE=:DEF_VALUE, COL_HEADING=:COL_HEADING, IND_WRITE=:IND_WRITE, COL_MANDATORY=:COL_MANDATORY, IND_WS_INSERT=:IND_WS_INSERT, IND_WS_UPDATE=:IND_WS_UPDATE, IND_WS_SELECT=:IND_WS_SELECT, SCD_COL_TYPE=:SCD_COL_TYPE, DATA_FORMAT=:DATA_FORMAT, IND_HIVE_PARTITION=:IND_HIVE_PARTITION, IND_HIVE_CLUSTER=:IND_HIVE_CLUSTER, HIVE_SORTBY_POS=:HIVE_SORTBY_POS, IND_HIVE_SORTBY_ASC=:IND_HIVE_SORTBY_ASC, COL_DEC_SEP=:COL_DEC_SEP, COL_FORMAT=:COL_FORMAT, FILE_POS=:FILE_POS, BYTES=:BYTES, REC_CODE_LIST=:REC_CODE_LIST, I_TXT_COL_DESC=:I_TXT_COL_DESC, IND_CHANGE=:IND_CHANGE, COL_NULL_IF_ERR=:COL_NULL_IF_ERR, INT_VERSION=:INT_VERSION where I_COL=:I_COL");
    // Bound for the where clause, not as a new value.
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.ColName, Types.VARCHAR, "COL_NAME");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.SourceDt, Types.VARCHAR, "SOURCE_DT");
    qry_work.addParam(this.Longc, Types.NUMERIC, "LONGC");
    qry_work.addParam(this.Scalec, Types.NUMERIC, "SCALEC");
    qry_work.addParam(this.ISrcCol, Types.NUMERIC, "I_SRC_COL");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.DefValue, Types.VARCHAR, "DEF_VALUE");
    qry_work.addParam(this.ColHeading, Types.VARCHAR, "COL_HEADING");
    qry_work.addParam(this.IndWrite, Types.VARCHAR, "IND_WRITE");
    qry_work.addParam(this.ColMandatory, Types.VARCHAR, "COL_MANDATORY");
    qry_work.addParam(this.IndWsInsert, Types.VARCHAR, "IND_WS_INSERT");
    qry_work.addParam(this.IndWsUpdate, Types.VARCHAR, "IND_WS_UPDATE");
    qry_work.addParam(this.IndWsSelect, Types.VARCHAR, "IND_WS_SELECT");
    qry_work.addParam(this.ScdColType, Types.VARCHAR, "SCD_COL_TYPE");
    qry_work.addParam(this.DataFormat, Types.VARCHAR, "DATA_FORMAT");
    qry_work.addParam(this.IndHivePartition, Types.VARCHAR, "IND_HIVE_PARTITION");
    qry_work.addParam(this.IndHiveCluster, Types.VARCHAR, "IND_HIVE_CLUSTER");
    qry_work.addParam(this.HiveSortbyPos, Types.NUMERIC, "HIVE_SORTBY_POS");
    qry_work.addParam(this.IndHiveSortbyAsc, Types.VARCHAR, "IND_HIVE_SORTBY_ASC");
    qry_work.addParam(this.ColDecSep, Types.VARCHAR, "COL_DEC_SEP");
    qry_work.addParam(this.ColFormat, Types.VARCHAR, "COL_FORMAT");
    qry_work.addParam(this.FilePos, Types.NUMERIC, "FILE_POS");
    qry_work.addParam(this.Bytes, Types.NUMERIC, "BYTES");
    qry_work.addParam(this.RecCodeList, Types.VARCHAR, "REC_CODE_LIST");
    qry_work.addParam(this.ITxtColDesc, Types.NUMERIC, "I_TXT_COL_DESC");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    qry_work.addParam(this.ColNullIfErr, Types.VARCHAR, "COL_NULL_IF_ERR");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    try {
      // The row count is kept for the check after the query is closed.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero means no row has this I_COL any more; more than one means
    // the key is not unique. Either case throws after the statement is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpCol.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // The identifier comes from this object's own repository and security connections, so it
    // belongs to the repository the object will be written to.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private DwgLink mLinkColTable;

  /**
   * Returns the link to the parent SnpTable of this object (SnpTable rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkColTable()
  {
    // The link is created on the first call and reused. ITable is read each time the link
    // retrieves, so a later setITable is seen.
    if (mLinkColTable == null)
      mLinkColTable = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The parameter name "I_TABLE" must match the bind name in the where clause.
          return SnpTable.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkColTable;
  }

  private DwgLink mLinkColKeyCol;

  /**
   * Returns the link to the SnpKeyCol rows of this object (where I_COL=:I_COL); they are the children of their keys,
   * so this link is no link to children (they are not exported again).
   */
  public DwgLink getLinkColKeyCol()
  {
    if (mLinkColKeyCol == null)
      mLinkColKeyCol = new DwgLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // ICol is read when the link retrieves, not when the link is created.
          return SnpKeyCol.getObjectLst(new SnpsParam[] { new SnpsParam(ICol, Types.NUMERIC, "I_COL") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_COL=:I_COL");
        }
      };
    return mLinkColKeyCol;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }
}
