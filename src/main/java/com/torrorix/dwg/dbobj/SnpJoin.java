/*
 * Maps one SNP_JOIN row onto the fields of SnpJoin and moves it between the database and memory
 * through the repository connection. Reads build their SQL from the select, from and where clause
 * methods, bind the caller's parameters, copy each row in with getObjectFieldsFromDb and mark the
 * object positioned. insertAction and updateAction write every mapped column back from the fields.
 * The child SnpJoinCol rows are reached through a link built on first request, and each public
 * getter runs getterSecurityControl before it returns a field.
 */
package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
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
 * Reference between two datastores: one row of SNP_JOIN in the work repository, identified by I_JOIN.
 */
public class SnpJoin extends DwgObject {
  // Fields
  private DbInt IJoin;
  /**
   * Numeric columns are held as DbInt so that a SQL NULL stays distinct from 0;
   * getObjectFieldsFromDb builds each one from getLong plus wasNull.
   */
  private DbInt ITableFk;
  private DbInt ITablePk;
  private String FkName;
  private String FkType;
  private DbInt ITxtComplex;
  private String PkCatalog;
  private String PkSchema;
  private String PkTableName;
  private String PkTableAlias;
  private String IndActive;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String CheckStat;
  private String CheckFlow;
  private String DelRule;
  private String UpdRule;
  private DbInt IScTablePk;
  private DbInt PkIMod;
  private DbInt IntVersion;

  //Constructors
  public SnpJoin(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the FkType field (column FK_TYPE).
   */
  public String getFkType() throws SecurityAccessException
  {
    // The security check comes before the return, so a SecurityAccessException from it means the
    // caller never receives the field.
    getterSecurityControl();
    return FkType;
  }

  /**
   * Returns the ITablePk field (column I_TABLE_PK).
   */
  public DbInt getITablePk() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITablePk;
  }

  /**
   * Returns the ITxtComplex field (column I_TXT_COMPLEX).
   */
  public DbInt getITxtComplex() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtComplex;
  }

  /**
   * Reads the object identified by the given parameters (I_JOIN) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpJoin objres = new SnpJoin(pSecurityToken);
    // The object keeps the same repository connection that runs the query, so its later child
    // link, insertAction and updateAction all work against that connection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // Gives "Select ... from SNP_JOIN where I_JOIN=:I_JOIN", so pParameters must supply the value
    // bound to the :I_JOIN placeholder.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, which is enough because the where clause selects on I_JOIN;
      // zero rows raises SnpsInexistantObjectException instead of returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpJoin.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs in finally, so the query is closed both after a normal read and when the not-found
      // exception is thrown.
      qry_work.close();
    }
    // The level check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpJoin.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_JOIN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Fields are read by column name, so the order here is free, but every column that
    // getObjectFieldsFromDb reads must appear in this list or the read fails.
    return "Select SNP_JOIN.I_JOIN, SNP_JOIN.I_TABLE_FK, SNP_JOIN.I_TABLE_PK, SNP_JOIN.FK_NAME, SNP_JOIN.FK_TYPE, SNP_JOIN.I_TXT_COMPLEX, SNP_JOIN.PK_CATALOG, SNP_JOIN.PK_SCHEMA, SNP_JOIN.PK_TABLE_NAME, SNP_JOIN.PK_TABLE_ALIAS, SNP_JOIN.IND_ACTIVE, SNP_JOIN.GLOBAL_ID, SNP_JOIN.FIRST_USER, SNP_JOIN.LAST_USER, SNP_JOIN.FIRST_DATE, SNP_JOIN.LAST_DATE, SNP_JOIN.CHECK_STAT, SNP_JOIN.CHECK_FLOW, SNP_JOIN.DEL_RULE, SNP_JOIN.UPD_RULE, SNP_JOIN.I_SC_TABLE_PK, SNP_JOIN.PK_I_MOD, SNP_JOIN.INT_VERSION, SNP_JOIN.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_JOIN=:I_JOIN";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must follow the getLong of its own column, because it reports on the last value
    // read; moving another read between them would give the wrong null flag. For example, a NULL
    // I_TXT_COMPLEX makes getLong return 0 and wasNull true, so the DbInt is marked null.
    this.IJoin = new DbInt(pResultSet.getLong("I_JOIN"), pResultSet.wasNull());
    this.ITableFk = new DbInt(pResultSet.getLong("I_TABLE_FK"), pResultSet.wasNull());
    this.ITablePk = new DbInt(pResultSet.getLong("I_TABLE_PK"), pResultSet.wasNull());
    this.FkName = pResultSet.getString("FK_NAME");
    this.FkType = pResultSet.getString("FK_TYPE");
    this.ITxtComplex = new DbInt(pResultSet.getLong("I_TXT_COMPLEX"), pResultSet.wasNull());
    this.PkCatalog = pResultSet.getString("PK_CATALOG");
    this.PkSchema = pResultSet.getString("PK_SCHEMA");
    this.PkTableName = pResultSet.getString("PK_TABLE_NAME");
    this.PkTableAlias = pResultSet.getString("PK_TABLE_ALIAS");
    this.IndActive = pResultSet.getString("IND_ACTIVE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.CheckStat = pResultSet.getString("CHECK_STAT");
    this.CheckFlow = pResultSet.getString("CHECK_FLOW");
    this.DelRule = pResultSet.getString("DEL_RULE");
    this.UpdRule = pResultSet.getString("UPD_RULE");
    this.IScTablePk = new DbInt(pResultSet.getLong("I_SC_TABLE_PK"), pResultSet.wasNull());
    this.PkIMod = new DbInt(pResultSet.getLong("PK_I_MOD"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class, so this assignment sets an inherited field.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // Called only after every column has been copied, so whatever it derives is built from the
    // complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // I_JOIN alone identifies the row, so the identifier array has exactly one entry.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IJoin, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "W" marks a work repository object, matching the repository connection used for reads and
    // writes.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpJoin</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpJoin objres = new SnpJoin(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null clause selects every row of SNP_JOIN. Otherwise the text is appended verbatim after
    // "where", and its placeholders are bound from pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // The instance made before the query only supplies the clause strings; each row gets its
        // own new object with both connections set, so no two entries in the vector share state.
        objres = new SnpJoin(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpJoin.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Only the first six fields are shown; this text is what the FINER log lines print.
   */
  public String toString()
  {
    return "IJoin:" + this.IJoin + "\n" + "ITableFk:" + this.ITableFk + "\n" + "ITablePk:" + this.ITablePk + "\n" + "FkName:" + this.FkName + "\n" + "FkType:" + this.FkType + "\n" + "ITxtComplex:" + this.ITxtComplex;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name of SnpJoin.
    return SnpObject.getIObjectsOfClass(SnpJoin.class.getName());
  }

  /**
   * Stays null until the first call to getLinkJoinJoinCol, which creates it.
   */
  private DwgLink mLinkJoinJoinCol;

  /**
   * Returns the link to the children SnpJoinCol of this object (SnpJoinCol rows where I_JOIN=:I_JOIN).
   */
  public DwgLink getLinkJoinJoinCol()
  {
    // Built on the first call and then reused, so every caller after that gets the same link
    // instance.
    if (mLinkJoinJoinCol == null)
      mLinkJoinJoinCol = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IJoin is read each time retrieveInstanceLst runs, not when the link is created, so the
          // children are fetched for the key this object holds at that moment, through its own
          // repository connection.
          return SnpJoinCol.getObjectLst(new SnpsParam[] { new SnpsParam(IJoin, Types.NUMERIC, "I_JOIN") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_JOIN=:I_JOIN");
        }
      };
    return mLinkJoinJoinCol;
  }

  /**
   * Executes the insert statement (import of the object).
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Each column has a placeholder of the same name and a matching addParam below with its JDBC
    // type; adding a column means changing the column list, the values list and the bindings
    // together.
    qry_work.setSqlTxt("insert into SNP_JOIN (I_JOIN,I_TABLE_FK,I_TABLE_PK,FK_NAME,FK_TYPE,I_TXT_COMPLEX,PK_CATALOG,PK_SCHEMA,PK_TABLE_NAME,PK_TABLE_ALIAS,IND_ACTIVE,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,CHECK_STAT,CHECK_FLOW,DEL_RULE,UPD_RULE,I_SC_TABLE_PK,PK_I_MOD,INT_VERSION,IND_CHANGE) values (:I_JOIN,:I_TABLE_FK,:I_TABLE_PK,:FK_NAME,:FK_TYPE,:I_TXT_COMPLEX,:PK_CATALOG,:PK_SCHEMA,:PK_TABLE_NAME,:PK_TABLE_ALIAS,:IND_ACTIVE,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:CHECK_STAT,:CHECK_FLOW,:DEL_RULE,:UPD_RULE,:I_SC_TABLE_PK,:PK_I_MOD,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IJoin, Types.NUMERIC, "I_JOIN");
    qry_work.addParam(this.ITableFk, Types.NUMERIC, "I_TABLE_FK");
    qry_work.addParam(this.ITablePk, Types.NUMERIC, "I_TABLE_PK");
    qry_work.addParam(this.FkName, Types.VARCHAR, "FK_NAME");
    qry_work.addParam(this.FkType, Types.VARCHAR, "FK_TYPE");
    qry_work.addParam(this.ITxtComplex, Types.NUMERIC, "I_TXT_COMPLEX");
    qry_work.addParam(this.PkCatalog, Types.VARCHAR, "PK_CATALOG");
    qry_work.addParam(this.PkSchema, Types.VARCHAR, "PK_SCHEMA");
    qry_work.addParam(this.PkTableName, Types.VARCHAR, "PK_TABLE_NAME");
    qry_work.addParam(this.PkTableAlias, Types.VARCHAR, "PK_TABLE_ALIAS");
    qry_work.addParam(this.IndActive, Types.VARCHAR, "IND_ACTIVE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
    qry_work.addParam(this.DelRule, Types.VARCHAR, "DEL_RULE");
    qry_work.addParam(this.UpdRule, Types.VARCHAR, "UPD_RULE");
    qry_work.addParam(this.IScTablePk, Types.NUMERIC, "I_SC_TABLE_PK");
    qry_work.addParam(this.PkIMod, Types.NUMERIC, "PK_I_MOD");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      // The statement is closed in finally, even when executeUpdate throws.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Executes the update statement (import of the object over the one in the repository).
   */
  public void updateAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_JOIN appears only in the where clause, so this statement rewrites every other column but
    // never changes the key; it still has to be bound below.
    qry_work.setSqlTxt("update SNP_JOIN set I_TABLE_FK=:I_TABLE_FK, I_TABLE_PK=:I_TABLE_PK, FK_NAME=:FK_NAME, FK_TYPE=:FK_TYPE, I_TXT_COMPLEX=:I_TXT_COMPLEX, PK_CATALOG=:PK_CATALOG, PK_SCHEMA=:PK_SCHEMA, PK_TABLE_NAME=:PK_TABLE_NAME, PK_TABLE_ALIAS=:PK_TABLE_ALIAS, IND_ACTIVE=:IND_ACTIVE, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, CHECK_STAT=:CHECK_STAT, CHECK_FLOW=:CHECK_FLOW, DEL_RULE=:DEL_RULE, UPD_RULE=:UPD_RULE, I_SC_TABLE_PK=:I_SC_TABLE_PK, PK_I_MOD=:PK_I_MOD, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_JOIN=:I_JOIN");
    qry_work.addParam(this.IJoin, Types.NUMERIC, "I_JOIN");
    qry_work.addParam(this.ITableFk, Types.NUMERIC, "I_TABLE_FK");
    qry_work.addParam(this.ITablePk, Types.NUMERIC, "I_TABLE_PK");
    qry_work.addParam(this.FkName, Types.VARCHAR, "FK_NAME");
    qry_work.addParam(this.FkType, Types.VARCHAR, "FK_TYPE");
    qry_work.addParam(this.ITxtComplex, Types.NUMERIC, "I_TXT_COMPLEX");
    qry_work.addParam(this.PkCatalog, Types.VARCHAR, "PK_CATALOG");
    qry_work.addParam(this.PkSchema, Types.VARCHAR, "PK_SCHEMA");
    qry_work.addParam(this.PkTableName, Types.VARCHAR, "PK_TABLE_NAME");
    qry_work.addParam(this.PkTableAlias, Types.VARCHAR, "PK_TABLE_ALIAS");
    qry_work.addParam(this.IndActive, Types.VARCHAR, "IND_ACTIVE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
    qry_work.addParam(this.DelRule, Types.VARCHAR, "DEL_RULE");
    qry_work.addParam(this.UpdRule, Types.VARCHAR, "UPD_RULE");
    qry_work.addParam(this.IScTablePk, Types.NUMERIC, "I_SC_TABLE_PK");
    qry_work.addParam(this.PkIMod, Types.NUMERIC, "PK_I_MOD");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      // As in insertAction, the query is closed in finally whether or not the update succeeds.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // Same guard as the other getters: the security check runs before GlobalId is returned.
    getterSecurityControl();
    return GlobalId;
  }
}
