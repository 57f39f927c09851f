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
  private DbInt ITrt;
  private DbInt OrdTrt;
  private String SqlName;
  private DbInt ColITxt;
  private String SrcLanguage;
  private DbInt DefITxt;
  private String DestLanguage;
  private String DefTxt;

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
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_LINE_TRT where I_LINE_TRT=:I_LINE_TRT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT"));
    return res;
  }

  /**
   * Returns the ColITxt field (column COL_I_TXT).
   */
  public DbInt getColITxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColITxt;
  }

  /**
   * Returns the DefITxt field (column DEF_I_TXT).
   */
  public DbInt getDefITxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefITxt;
  }

  /**
   * Returns the DefTxt field (column text of DEF_I_TXT).
   */
  public String getDefTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefTxt;
  }

  /**
   * Returns the DestLanguage field (column DEF_LANGUAGE).
   */
  public String getDestLanguage() throws SecurityAccessException
  {
    getterSecurityControl();
    return DestLanguage;
  }

  /**
   * Returns the ITrt field (column I_TRT).
   */
  public DbInt getITrt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrt;
  }

  /**
   * Returns the SrcLanguage field (column COL_LANGUAGE).
   */
  public String getSrcLanguage() throws SecurityAccessException
  {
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
    SnpLineTrt objres = new SnpLineTrt(pSecurityToken);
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
        objres.setInitialState(1);
      } else {
        throw new SnpsInexistantObjectException("SnpLineTrt.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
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
    return "SNP_LINE_TRT left outer join SNP_TXT_HEADER T0 on T0.I_TXT=SNP_LINE_TRT.DEF_I_TXT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LINE_TRT.I_LINE_TRT, SNP_LINE_TRT.I_TRT, SNP_LINE_TRT.ORD_TRT, SNP_LINE_TRT.SQL_NAME, SNP_LINE_TRT.COL_I_TXT, SNP_LINE_TRT.COL_LANGUAGE, SNP_LINE_TRT.DEF_I_TXT, SNP_LINE_TRT.DEF_LANGUAGE, T0.FULL_TEXT DEF_I_TXT_TXT";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LINE_TRT=:I_LINE_TRT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.ILineTrt = new DbInt(pResultSet.getLong("I_LINE_TRT"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.OrdTrt = new DbInt(pResultSet.getLong("ORD_TRT"), pResultSet.wasNull());
    this.SqlName = pResultSet.getString("SQL_NAME");
    this.ColITxt = new DbInt(pResultSet.getLong("COL_I_TXT"), pResultSet.wasNull());
    this.SrcLanguage = pResultSet.getString("COL_LANGUAGE");
    this.DefITxt = new DbInt(pResultSet.getLong("DEF_I_TXT"), pResultSet.wasNull());
    this.DestLanguage = pResultSet.getString("DEF_LANGUAGE");
    this.DefTxt = pResultSet.getString("DEF_I_TXT_TXT");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ILineTrt, Types.NUMERIC);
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
   * @return a vector of <code>SnpLineTrt</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLineTrt objres = new SnpLineTrt(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpLineTrt(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(1);
        vctres.addElement(objres);
      }
    }
    finally {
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
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("insert into SNP_LINE_TRT (I_LINE_TRT,I_TRT,ORD_TRT,SQL_NAME,COL_I_TXT,COL_LANGUAGE,DEF_I_TXT,DEF_LANGUAGE) values (:I_LINE_TRT,:I_TRT,:ORD_TRT,:SQL_NAME,:COL_I_TXT,:COL_LANGUAGE,:DEF_I_TXT,:DEF_LANGUAGE)");
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.SqlName, Types.VARCHAR, "SQL_NAME");
    qry_work.addParam(this.ColITxt, Types.NUMERIC, "COL_I_TXT");
    qry_work.addParam(this.SrcLanguage, Types.VARCHAR, "COL_LANGUAGE");
    qry_work.addParam(this.DefITxt, Types.NUMERIC, "DEF_I_TXT");
    qry_work.addParam(this.DestLanguage, Types.VARCHAR, "DEF_LANGUAGE");
    try {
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
    setterSecurityControl();
    this.ColITxt=newColITxt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DefITxt field (column DEF_I_TXT).
   */
  public void setDefITxt(DbInt newDefITxt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DefITxt=newDefITxt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrt field (column I_TRT).
   */
  public void setITrt(DbInt newITrt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITrt=newITrt;
  }

  public String toString()
  {
    return "ILineTrt:" + this.ILineTrt + "\n" + "ITrt:" + this.ITrt + "\n" + "OrdTrt:" + this.OrdTrt + "\n" + "SqlName:" + this.SqlName + "\n" + "ColITxt:" + this.ColITxt + "\n" + "SrcLanguage:" + this.SrcLanguage + "\n" + "DefITxt:" + this.DefITxt + "\n" + "DestLanguage:" + this.DestLanguage;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_LINE_TRT set I_TRT=:I_TRT, ORD_TRT=:ORD_TRT, SQL_NAME=:SQL_NAME, COL_I_TXT=:COL_I_TXT, COL_LANGUAGE=:COL_LANGUAGE, DEF_I_TXT=:DEF_I_TXT, DEF_LANGUAGE=:DEF_LANGUAGE where I_LINE_TRT=:I_LINE_TRT");
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.OrdTrt, Types.NUMERIC, "ORD_TRT");
    qry_work.addParam(this.SqlName, Types.VARCHAR, "SQL_NAME");
    qry_work.addParam(this.ColITxt, Types.NUMERIC, "COL_I_TXT");
    qry_work.addParam(this.SrcLanguage, Types.VARCHAR, "COL_LANGUAGE");
    qry_work.addParam(this.DefITxt, Types.NUMERIC, "DEF_I_TXT");
    qry_work.addParam(this.DestLanguage, Types.VARCHAR, "DEF_LANGUAGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpLineTrt.class.getName());
  }
}
