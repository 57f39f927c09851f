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
 * Key of a datastore: one row of SNP_KEY in the work repository, identified by I_KEY.
 */
public class SnpKey extends DwgObject {
  // Fields
  private DbInt IKey;
  /**
   * Not part of the identity, but the update sets it, so an update can move the key to another
   * I_TABLE.
   */
  private DbInt ITable;
  private String KeyName;
  private String ConsType;
  private String IndActive;
  private String IndDb;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  /**
   * getTimestamp returns null for SQL NULL, so these stay plain Timestamp with no null flag.
   */
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String CheckStat;
  private String CheckFlow;
  /**
   * DbInt so a null INT_VERSION stays distinct from 0.
   */
  private DbInt IntVersion;

  //Constructors
  public SnpKey(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the ConsType field (column CONS_TYPE).
   */
  public String getConsType() throws SecurityAccessException
  {
    // Every getter passes the security check first, so reading a field can throw
    // SecurityAccessException.
    getterSecurityControl();
    return ConsType;
  }

  /**
   * Returns the KeyName field (column KEY_NAME).
   */
  public String getKeyName() throws SecurityAccessException
  {
    getterSecurityControl();
    return KeyName;
  }

  /**
   * Reads the object identified by the given parameters (I_KEY) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The connections are set before the read so the returned object is bound to the repository it
    // was read from.
    SnpKey objres = new SnpKey(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must bind :I_KEY, as returned by getObjectIdentfiers.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. No row throws SnpsInexistantObjectException, and the finally
      // block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpKey.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from being built unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKey.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_KEY";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // IND_CHANGE is selected, inserted and updated with the others, but it is assigned to
    // IndChange, which is not declared among this class's fields.
    return "Select SNP_KEY.I_KEY, SNP_KEY.I_TABLE, SNP_KEY.KEY_NAME, SNP_KEY.CONS_TYPE, SNP_KEY.IND_ACTIVE, SNP_KEY.IND_DB, SNP_KEY.GLOBAL_ID, SNP_KEY.FIRST_USER, SNP_KEY.LAST_USER, SNP_KEY.FIRST_DATE, SNP_KEY.LAST_DATE, SNP_KEY.CHECK_STAT, SNP_KEY.CHECK_FLOW, SNP_KEY.INT_VERSION, SNP_KEY.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_KEY=:I_KEY";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must come straight after its own getLong, because getLong returns 0 for SQL
    // NULL.
    this.IKey = new DbInt(pResultSet.getLong("I_KEY"), pResultSet.wasNull());
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.KeyName = pResultSet.getString("KEY_NAME");
    this.ConsType = pResultSet.getString("CONS_TYPE");
    this.IndActive = pResultSet.getString("IND_ACTIVE");
    this.IndDb = pResultSet.getString("IND_DB");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.CheckStat = pResultSet.getString("CHECK_STAT");
    this.CheckFlow = pResultSet.getString("CHECK_FLOW");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // Called only after all fifteen columns are read.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // One identifier, I_KEY, matching getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IKey, Types.NUMERIC);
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
   * @return a vector of <code>SnpKey</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses. It is never added, so an empty result gives an
    // empty vector.
    SnpKey objres = new SnpKey(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given; its placeholders must match pParameters. Null selects
    // every row of SNP_KEY.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh object per row, so each element keeps its own values.
        objres = new SnpKey(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKey.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Only IKey, ITable, KeyName and ConsType are shown; audit, check and version columns do not
    // reach the FINER log.
    return "IKey:" + this.IKey + "\n" + "ITable:" + this.ITable + "\n" + "KeyName:" + this.KeyName + "\n" + "ConsType:" + this.ConsType;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpKey.class.getName());
  }

  private DwgLink mLinkKeyKeyCol;

  /**
   * Returns the link to the children SnpKeyCol of this object (SnpKeyCol rows where I_KEY=:I_KEY).
   */
  public DwgLink getLinkKeyKeyCol()
  {
    // Built on the first call and reused afterwards.
    if (mLinkKeyKeyCol == null)
      mLinkKeyKeyCol = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IKey is read when the link retrieves, so the key's current I_KEY selects its SnpKeyCol
          // rows.
          return SnpKeyCol.getObjectLst(new SnpsParam[] { new SnpsParam(IKey, Types.NUMERIC, "I_KEY") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_KEY=:I_KEY");
        }
      };
    return mLinkKeyKeyCol;
  }

  /**
   * Executes the insert statement (import of the object).
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The audit columns FIRST_USER, LAST_USER, FIRST_DATE and LAST_DATE are written exactly as
    // held by the object; nothing here fills them in.
    qry_work.setSqlTxt("insert into SNP_KEY (I_KEY,I_TABLE,KEY_NAME,CONS_TYPE,IND_ACTIVE,IND_DB,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,CHECK_STAT,CHECK_FLOW,INT_VERSION,IND_CHANGE) values (:I_KEY,:I_TABLE,:KEY_NAME,:CONS_TYPE,:IND_ACTIVE,:IND_DB,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:CHECK_STAT,:CHECK_FLOW,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IKey, Types.NUMERIC, "I_KEY");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.KeyName, Types.VARCHAR, "KEY_NAME");
    qry_work.addParam(this.ConsType, Types.VARCHAR, "CONS_TYPE");
    qry_work.addParam(this.IndActive, Types.VARCHAR, "IND_ACTIVE");
    qry_work.addParam(this.IndDb, Types.VARCHAR, "IND_DB");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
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
   * Executes the update statement (import of the object over the one in the repository).
   */
  public void updateAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-identity column is overwritten, including FIRST_USER and FIRST_DATE, with the
    // values held by this object. I_KEY is used only in the where clause.
    qry_work.setSqlTxt("update SNP_KEY set I_TABLE=:I_TABLE, KEY_NAME=:KEY_NAME, CONS_TYPE=:CONS_TYPE, IND_ACTIVE=:IND_ACTIVE, IND_DB=:IND_DB, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, CHECK_STAT=:CHECK_STAT, CHECK_FLOW=:CHECK_FLOW, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_KEY=:I_KEY");
    qry_work.addParam(this.IKey, Types.NUMERIC, "I_KEY");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.KeyName, Types.VARCHAR, "KEY_NAME");
    qry_work.addParam(this.ConsType, Types.VARCHAR, "CONS_TYPE");
    qry_work.addParam(this.IndActive, Types.VARCHAR, "IND_ACTIVE");
    qry_work.addParam(this.IndDb, Types.VARCHAR, "IND_DB");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.CheckStat, Types.VARCHAR, "CHECK_STAT");
    qry_work.addParam(this.CheckFlow, Types.VARCHAR, "CHECK_FLOW");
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
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }
}
