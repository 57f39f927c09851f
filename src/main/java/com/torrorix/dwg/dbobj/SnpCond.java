package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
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
 * Condition of a datastore: one row of SNP_COND in the work repository, identified by I_COND.
 */
public class SnpCond extends DwgObject {
  // Fields
  private DbInt ICond;
  private DbInt ITable;
  private String CondName;
  private String CondType;
  private DbInt ITxtCondSql;
  private String TxtCondSql;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String CheckStat;
  private String CheckFlow;
  private String IndActive;
  private DbInt IMod;
  private String IndDb;
  private DbInt ITxtCondMess;
  private DbInt IntVersion;

  //Constructors
  public SnpCond(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the CondType field (column COND_TYPE).
   */
  public String getCondType() throws SecurityAccessException
  {
    getterSecurityControl();
    return CondType;
  }

  /**
   * Returns the ITxtCondSql field (column I_TXT_COND_SQL).
   */
  public DbInt getITxtCondSql() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtCondSql;
  }

  /**
   * Returns the TxtCondSql field (column text of I_TXT_COND_SQL).
   */
  public String getTxtCondSql() throws SecurityAccessException
  {
    getterSecurityControl();
    return TxtCondSql;
  }

  /**
   * Reads the object identified by the given parameters (I_COND) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // Both connections are given to the object before its row is read, so it can later read linked
    // rows and check security without the caller setting them.
    SnpCond objres = new SnpCond(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause has the single bind :I_COND, so pParameters should carry the I_COND value,
    // as getObjectIdentfiers builds it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used, since I_COND picks one condition. With no row,
      // SnpsInexistantObjectException is raised, and the finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpCond.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from running when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCond.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // The outer join keeps a condition that has no SQL text; its TxtCondSql is then null.
    return "SNP_COND left outer join SNP_TXT_HEADER T0 on T0.I_TXT=SNP_COND.I_TXT_COND_SQL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // getObjectFieldsFromDb reads the joined text by the alias I_TXT_COND_SQL_TXT, so rename both
    // together.
    return "Select SNP_COND.I_COND, SNP_COND.I_TABLE, SNP_COND.COND_NAME, SNP_COND.COND_TYPE, SNP_COND.I_TXT_COND_SQL, T0.FULL_TEXT I_TXT_COND_SQL_TXT, SNP_COND.GLOBAL_ID, SNP_COND.FIRST_USER, SNP_COND.LAST_USER, SNP_COND.FIRST_DATE, SNP_COND.LAST_DATE, SNP_COND.CHECK_STAT, SNP_COND.CHECK_FLOW, SNP_COND.IND_ACTIVE, SNP_COND.I_MOD, SNP_COND.IND_DB, SNP_COND.I_TXT_COND_MESS, SNP_COND.INT_VERSION, SNP_COND.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_COND=:I_COND";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong yields 0 for an SQL NULL. Java evaluates arguments left to right, so wasNull reports
    // on the getLong just before it and marks the DbInt as null. No other read may come between
    // the two calls.
    this.ICond = new DbInt(pResultSet.getLong("I_COND"), pResultSet.wasNull());
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.CondName = pResultSet.getString("COND_NAME");
    this.CondType = pResultSet.getString("COND_TYPE");
    this.ITxtCondSql = new DbInt(pResultSet.getLong("I_TXT_COND_SQL"), pResultSet.wasNull());
    this.TxtCondSql = pResultSet.getString("I_TXT_COND_SQL_TXT");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.CheckStat = pResultSet.getString("CHECK_STAT");
    this.CheckFlow = pResultSet.getString("CHECK_FLOW");
    this.IndActive = pResultSet.getString("IND_ACTIVE");
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.IndDb = pResultSet.getString("IND_DB");
    this.ITxtCondMess = new DbInt(pResultSet.getLong("I_TXT_COND_MESS"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // This runs last, once every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // This is one positional parameter, in the order of the where clause given by
    // getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ICond, Types.NUMERIC);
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
   * @return a vector of <code>SnpCond</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row gets a fresh object in the loop.
    SnpCond objres = new SnpCond(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written, and its bind values come from pParameters by name. When
    // it is null, every row of SNP_COND is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpCond(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCond.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // This shows only the key, the table, the name, the type and the text id, and it is what the
    // FINER log prints.
    return "ICond:" + this.ICond + "\n" + "ITable:" + this.ITable + "\n" + "CondName:" + this.CondName + "\n" + "CondType:" + this.CondType + "\n" + "ITxtCondSql:" + this.ITxtCondSql;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup goes by the fully qualified class name, so moving or renaming the class changes
    // the I_OBJECTS found.
    return SnpObject.getIObjectsOfClass(SnpCond.class.getName());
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
