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
 * Description of a work repository itself: the row of SNP_LOC_REPW, identified by REP_SHORT_ID. Holds its name,
 * type, timestamps and encryption settings.
 */
public class SnpLocRepw extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt RepShortId;
  private String RepName;
  private String RepType;
  private String RepTimestamp;
  private String RepVersion;
  private String VersionTimestamp;
  private String GlobalId;
  private String EncAlg;
  private String EncIv;
  private String EncKey;
  private DbInt EncKeyLen;

  //Constructors
  public SnpLocRepw(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The :REP_SHORT_ID bind is filled by name from the parameter that getDeleteParam returns, so
    // the two names must stay equal.
    return new String[] { "delete from SNP_LOC_REPW where REP_SHORT_ID=:REP_SHORT_ID" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Named REP_SHORT_ID to match the bind in getDeleteOrders; with any other name the delete
    // order would have no value for its key.
    res.addElement(new SnpsParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID"));
    return res;
  }

  /**
   * Returns the EncAlg field (column ENC_ALG).
   */
  public String getEncAlg() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncAlg;
  }

  /**
   * Returns the EncIv field (column ENC_IV).
   */
  public String getEncIv() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncIv;
  }

  /**
   * Returns the EncKey field (column ENC_KEY).
   */
  public String getEncKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKey;
  }

  /**
   * Returns the EncKeyLen field (column ENC_KEY_LEN).
   */
  public DbInt getEncKeyLen() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKeyLen;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the RepName field (column REP_NAME).
   */
  public String getRepName() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepName;
  }

  /**
   * Returns the RepShortId field (column REP_SHORT_ID).
   */
  public DbInt getRepShortId() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepShortId;
  }

  /**
   * Returns the RepTimestamp field (column REP_TIMESTAMP).
   */
  public String getRepTimestamp() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepTimestamp;
  }

  /**
   * Returns the RepType field (column REP_TYPE).
   */
  public String getRepType() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepType;
  }

  /**
   * Returns the RepVersion field (column REP_VERSION).
   */
  public String getRepVersion() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepVersion;
  }

  /**
   * Returns the VersionTimestamp field (column VERSION_TIMESTAMP).
   */
  public String getVersionTimestamp() throws SecurityAccessException
  {
    getterSecurityControl();
    return VersionTimestamp;
  }

  /**
   * Reads the object identified by the given parameters (REP_SHORT_ID) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLocRepw objres = new SnpLocRepw(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause holds a single bind, :REP_SHORT_ID, so pParameters must hold exactly one
    // value, as getObjectIdentfiers returns it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. REP_SHORT_ID is the key, so at most one row is expected.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLocRepw.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closed in finally, so the statement is released on the not-found exception too. The fields
      // are already copied into objres, so the object stays usable once the result set is gone.
      qry_work.close();
    }
    // Logged after the query is closed. toString masks EncIv and EncKey, so the log never carries
    // their values.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLocRepw.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LOC_REPW";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LOC_REPW.REP_SHORT_ID, SNP_LOC_REPW.REP_NAME, SNP_LOC_REPW.REP_TYPE, SNP_LOC_REPW.REP_TIMESTAMP, SNP_LOC_REPW.REP_VERSION, SNP_LOC_REPW.VERSION_TIMESTAMP, SNP_LOC_REPW.GLOBAL_ID, SNP_LOC_REPW.ENC_ALG, SNP_LOC_REPW.ENC_IV, SNP_LOC_REPW.ENC_KEY, SNP_LOC_REPW.ENC_KEY_LEN";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "REP_SHORT_ID=:REP_SHORT_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong gives 0 for SQL NULL, so wasNull() must come right after it, before the next column
    // is read, to tell a null key from 0.
    this.RepShortId = new DbInt(pResultSet.getLong("REP_SHORT_ID"), pResultSet.wasNull());
    this.RepName = pResultSet.getString("REP_NAME");
    this.RepType = pResultSet.getString("REP_TYPE");
    this.RepTimestamp = pResultSet.getString("REP_TIMESTAMP");
    this.RepVersion = pResultSet.getString("REP_VERSION");
    this.VersionTimestamp = pResultSet.getString("VERSION_TIMESTAMP");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.EncAlg = pResultSet.getString("ENC_ALG");
    this.EncIv = pResultSet.getString("ENC_IV");
    this.EncKey = pResultSet.getString("ENC_KEY");
    // Same getLong and wasNull pairing as for REP_SHORT_ID: a null ENC_KEY_LEN is held as a null
    // DbInt, not as 0.
    this.EncKeyLen = new DbInt(pResultSet.getLong("ENC_KEY_LEN"), pResultSet.wasNull());
    // Called last, once every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // A single unnamed value in the order of getObjectDbGetStdWhereClause, so getObjectByIdent can
    // take this array as it is.
    LParams[0] = new SnpsParam(this.RepShortId, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // SNP_LOC_REPW is read from and written to the work repository.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLocRepw</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL text; each row gets a fresh object in the loop.
    SnpLocRepw objres = new SnpLocRepw(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause goes into the SQL text as given; its binds are filled from pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // One new object per row, each holding both connections, so no row overwrites the fields
        // of another.
        objres = new SnpLocRepw(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLocRepw.getObjectLst:\n{0}",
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
    // Every column is written, the key included. Each bind name added below must match one in this
    // text.
    qry_work.setSqlTxt("insert into SNP_LOC_REPW (REP_SHORT_ID,REP_NAME,REP_TYPE,REP_TIMESTAMP,REP_VERSION,VERSION_TIMESTAMP,GLOBAL_ID,ENC_ALG,ENC_IV,ENC_KEY,ENC_KEY_LEN) values (:REP_SHORT_ID,:REP_NAME,:REP_TYPE,:REP_TIMESTAMP,:REP_VERSION,:VERSION_TIMESTAMP,:GLOBAL_ID,:ENC_ALG,:ENC_IV,:ENC_KEY,:ENC_KEY_LEN)");
    qry_work.addParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepType, Types.VARCHAR, "REP_TYPE");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepVersion, Types.VARCHAR, "REP_VERSION");
    qry_work.addParam(this.VersionTimestamp, Types.VARCHAR, "VERSION_TIMESTAMP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.EncAlg, Types.VARCHAR, "ENC_ALG");
    qry_work.addParam(this.EncIv, Types.VARCHAR, "ENC_IV");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.EncKeyLen, Types.NUMERIC, "ENC_KEY_LEN");
    // Unlike updateAction, the row count is not checked here. A failed insert shows only as the
    // exception thrown by executeUpdate.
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
   * Controls security (setterSecurityControl()) and modifies the GlobalId field (column GLOBAL_ID).
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RepName field (column REP_NAME).
   */
  public void setRepName(String newRepName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepName=newRepName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RepShortId field (column REP_SHORT_ID).
   */
  public void setRepShortId(DbInt newRepShortId) throws SecurityAccessException
  {
    setterSecurityControl();
    // RepShortId is the key used by updateAction and the delete order. If it is changed after a
    // read, they target the row with the new value, and an update that then matches no row throws.
    this.RepShortId=newRepShortId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VersionTimestamp field (column VERSION_TIMESTAMP).
   */
  public void setVersionTimestamp(String newVersionTimestamp) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VersionTimestamp=newVersionTimestamp;
  }

  /**
   * Used by the FINER logs of the read methods. EncIv and EncKey show as **** when set and as null
   * when null, so their values never appear.
   */
  public String toString()
  {
    return "RepShortId:" + this.RepShortId + "\n" + "RepName:" + this.RepName + "\n" + "RepType:" + this.RepType + "\n" + "RepTimestamp:" + this.RepTimestamp + "\n" + "RepVersion:" + this.RepVersion + "\n" + "VersionTimestamp:" + this.VersionTimestamp + "\n" + "GlobalId:" + this.GlobalId + "\n" + "EncAlg:" + this.EncAlg + "\n" + "EncIv:" + (this.EncIv == null ? null : "****") + "\n" + "EncKey:" + (this.EncKey == null ? null : "****") + "\n" + "EncKeyLen:" + this.EncKeyLen;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // REP_SHORT_ID appears only in the where clause, so an update never changes the key itself.
    qry_work.setSqlTxt("update SNP_LOC_REPW set REP_NAME=:REP_NAME, REP_TYPE=:REP_TYPE, REP_TIMESTAMP=:REP_TIMESTAMP, REP_VERSION=:REP_VERSION, VERSION_TIMESTAMP=:VERSION_TIMESTAMP, GLOBAL_ID=:GLOBAL_ID, ENC_ALG=:ENC_ALG, ENC_IV=:ENC_IV, ENC_KEY=:ENC_KEY, ENC_KEY_LEN=:ENC_KEY_LEN where REP_SHORT_ID=:REP_SHORT_ID");
    qry_work.addParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepType, Types.VARCHAR, "REP_TYPE");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepVersion, Types.VARCHAR, "REP_VERSION");
    qry_work.addParam(this.VersionTimestamp, Types.VARCHAR, "VERSION_TIMESTAMP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.EncAlg, Types.VARCHAR, "ENC_ALG");
    qry_work.addParam(this.EncIv, Types.VARCHAR, "ENC_IV");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.EncKeyLen, Types.NUMERIC, "ENC_KEY_LEN");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Checked after close, so the statement is released either way. Zero rows (no row with this
    // key) or more than one both raise the exception, and by then the update has already run.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Reads the description of the work repository reached through pWorkRepository.
   */
  public static SnpLocRepw getWorkLocRep(DwgConnectConnection pWorkRepository, DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception
  {
    // No where clause and no parameters, so every row of the table is read. pMasterRepository
    // becomes the security connection of the result.
    Vector lst = getObjectLst(null, pWorkRepository, pMasterRepository, pSecurityToken, null);
    // An empty table raises the not-found exception. With several rows the first one returned is
    // kept, and with no order by the database chooses which one that is.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLocRepw.getWorkLocRep :  " + MSG_OBJ_NOT_EXIST);
    return (SnpLocRepw) lst.firstElement();
  }

  /**
   * Reads the descriptions of work repository of a repository being upgraded: as getObjectLst, but reads only the
   * columns that every version of the table has.
   */
  public static Vector getObjectLstForUpgrade(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception
  {
    Vector vctres = new Vector();
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // Only these five columns are read, so VersionTimestamp, GlobalId and the encryption fields
    // stay null on the objects returned.
    qry_work.setSqlTxt("Select REP_SHORT_ID, REP_NAME, REP_TYPE, REP_TIMESTAMP, REP_VERSION from SNP_LOC_REPW" + (pWhereClause != null ? " where " + pWhereClause : ""));
    if (pParameters != null)
      qry_work.addParam(pParameters);
    try {
      // executeQuery is inside the try, so the query is closed even if it throws.
      ResultSet rs = qry_work.executeQuery();
      while (rs.next()) {
        SnpLocRepw objres = new SnpLocRepw(pSecurityToken);
        objres.setRepositoryConnection(pRepositoryConnection);
        objres.setSecurityConnection(pSecurityConnection);
        // Fields are set one by one rather than through getObjectFieldsFromDb, which reads all
        // eleven columns by name and would throw an SQLException where a column is absent.
        objres.RepShortId = new DbInt(rs.getLong("REP_SHORT_ID"), rs.wasNull());
        objres.RepName = rs.getString("REP_NAME");
        objres.RepType = rs.getString("REP_TYPE");
        objres.RepTimestamp = rs.getString("REP_TIMESTAMP");
        objres.RepVersion = rs.getString("REP_VERSION");
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      qry_work.close();
    }
    return vctres;
  }
}
