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
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_REM_REP in the master repository (a work repository attached to it), identified by REP_ID; every field read and write goes through the security controls.
 */
public class SnpRemRep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt RepId;
  private String RepName;
  private String RepTimestamp;
  private String RepGuid;
  private String RepType;
  private DbInt IConnect;

  /**
   * Resolved once, when the class loads, in the default locale of that moment.
   */
  protected static final String MSG_SNPREMREP_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpRemRep_does_not_e");

  //Constructors
  public SnpRemRep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // The :REP_ID bind is filled from getDeleteParam, which must use the same name.
    vctWork[0] = "delete from SNP_REM_REP where REP_ID=:REP_ID";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.RepId, Types.NUMERIC, "REP_ID"));
    return res;
  }

  /**
   * Returns the IConnect field.
   * @return the IConnect field.
   */
  public DbInt getIConnect() throws SecurityAccessException
  {
    // Every getter and setter runs its security control before touching the field, so even a plain
    // read can throw SecurityAccessException.
    getterSecurityControl();
    return IConnect;
  }

  /**
   * Returns the RepGuid field.
   * @return the RepGuid field.
   */
  public String getRepGuid() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepGuid;
  }

  /**
   * Returns the RepId field.
   * @return the RepId field.
   */
  public DbInt getRepId() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepId;
  }

  /**
   * Returns the RepName field.
   * @return the RepName field.
   */
  public String getRepName() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepName;
  }

  /**
   * Returns the RepTimestamp field.
   * @return the RepTimestamp field.
   */
  public String getRepTimestamp() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepTimestamp;
  }

  /**
   * Returns the RepType field.
   * @return the RepType field.
   */
  public String getRepType() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepType;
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
    SnpRemRep objres = new SnpRemRep(pSecurityToken);
    // The object reads through pSecurityConnection, and its later inserts and updates use it too.
    // pRepositoryConnection is not used here.
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // Gives "Select ... from SNP_REM_REP where REP_ID=:REP_ID", so pParameters must bind REP_ID.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used. With no row, the exception is thrown and no object is
      // returned.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpRemRep.getObjectByIdent :  "+MSG_SNPREMREP_NOT_EXIST);
      }
    }
    finally {
      // Closes the query both after a read and after the not-found exception.
      qry_work.close();
    }
    // The guard avoids building toString() text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpRemRep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_REM_REP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select REP_ID, REP_NAME, REP_TIMESTAMP, REP_GUID, REP_TYPE, I_CONNECT";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "REP_ID=:REP_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong gives 0 for SQL NULL. wasNull must come right after its getLong to tell NULL from a
    // real 0.
    this.RepId = new DbInt(pResultSet.getLong("REP_ID"), pResultSet.wasNull());
    this.RepName = pResultSet.getString("REP_NAME");
    this.RepTimestamp = pResultSet.getString("REP_TIMESTAMP");
    this.RepGuid = pResultSet.getString("REP_GUID");
    this.RepType = pResultSet.getString("REP_TYPE");
    // The same rule applies here. A NULL I_CONNECT gives a null DbInt, not 0.
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.RepId, Types.NUMERIC, "REP_ID");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpRemRep</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause texts. Each row gets its own new object below.
    SnpRemRep objres = new SnpRemRep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended as text. Values belong in pParameters as :NAME binds, as
    // getRemRepByName does. A null clause reads every row of the table.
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
        // A new object per row keeps the vector's entries from sharing state.
        objres = new SnpRemRep(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpRemRep.getObjectLst:\n{0}",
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
    // No identifier is allocated here. RepId must already be set, for example from
    // computeNextId(), before the insert runs.
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("insert into SNP_REM_REP (REP_ID,REP_NAME,REP_TIMESTAMP,REP_GUID,REP_TYPE,I_CONNECT) values (:REP_ID,:REP_NAME,:REP_TIMESTAMP,:REP_GUID,:REP_TYPE,:I_CONNECT)");
    qry_work.addParam(this.RepId, Types.NUMERIC, "REP_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepGuid, Types.VARCHAR, "REP_GUID");
    qry_work.addParam(this.RepType, Types.VARCHAR, "REP_TYPE");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");

    try {
      // The affected row count is not checked, unlike in updateAction.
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
   * Modifies the IConnect field.
   * @param newIConnect the new value to affect to IConnect.
   */
  public void setIConnect(DbInt newIConnect) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IConnect=newIConnect;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepGuid field.
   * @param newRepGuid the new value to affect to RepGuid.
   */
  public void setRepGuid(String newRepGuid) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepGuid=newRepGuid;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepId field.
   * @param newRepId the new value to affect to RepId.
   */
  public void setRepId(DbInt newRepId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepId=newRepId;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepName field.
   * @param newRepName the new value to affect to RepName.
   */
  public void setRepName(String newRepName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepName=newRepName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepTimestamp field.
   * @param newRepTimestamp the new value to affect to RepTimestamp.
   */
  public void setRepTimestamp(String newRepTimestamp) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepTimestamp=newRepTimestamp;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the RepType field.
   * @param newRepType the new value to affect to RepType.
   */
  public void setRepType(String newRepType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RepType=newRepType;
  }

  public String toString()
  {
    return new String("RepId:"+this.RepId+"\n"+"RepName:"+this.RepName+"\n"+"RepTimestamp:"+this.RepTimestamp+"\n"+"RepGuid:"+this.RepGuid+"\n"+"RepType:"+this.RepType+"\n"+"IConnect:"+this.IConnect);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_REM_REP set REP_NAME=:REP_NAME, REP_TIMESTAMP=:REP_TIMESTAMP, REP_GUID=:REP_GUID, REP_TYPE=:REP_TYPE, I_CONNECT=:I_CONNECT where REP_ID=:REP_ID");
    // REP_ID appears only in the where clause, so an update can never change the key.
    qry_work.addParam(this.RepId, Types.NUMERIC, "REP_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepGuid, Types.VARCHAR, "REP_GUID");
    qry_work.addParam(this.RepType, Types.VARCHAR, "REP_TYPE");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows, meaning the row was deleted or RepId changed, or more than one row, both count as
    // an inconsistent state.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkRemRepConnect;

  /**
   * Returns the link to the parent SnpConnect of this object (SnpConnect rows where I_CONNECT=:I_CONNECT).
   */
  public DwgLink getLinkRemRepConnect()
  {
    // The link is built once per object and then reused.
    if (mLinkRemRepConnect == null)
      mLinkRemRepConnect = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IConnect is read each time this method runs, not when the link is created. A null
          // IConnect binds a null value.
          return SnpConnect.getObjectLst(new SnpsParam[] { new SnpsParam(IConnect, Types.NUMERIC, "I_CONNECT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_CONNECT=:I_CONNECT");
        }
      };
    return mLinkRemRepConnect;
  }

  /**
   * Returns the I_OBJECTS number of the SnpRemRep class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming this class changes
    // which SNP_OBJECT row matches.
    return SnpObject.getIObjectsOfClass(SnpRemRep.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Reads the work repository of the given name.
   * @return the work repository, or null when none has this name.
   */
  public static SnpRemRep getRemRepByName(String pRepName, DwgConnectConnection pMasterConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Both connections are the master one. With no order by, the database decides which row comes
    // back when several share a name.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pRepName, Types.VARCHAR, "REP_NAME") }, pMasterConnection, pMasterConnection, pSecurityToken, "REP_NAME=:REP_NAME");
    return lst.isEmpty() ? null : (SnpRemRep)lst.firstElement();
  }

  /**
   * Opens a connection to this work repository through its data server definition.
   * @return the connection to the work repository.
   */
  public DwgConnectConnection getRemoteConnection() throws Exception
  {
    // The cast throws ClassCastException if the link yields anything other than an SnpConnect.
    SnpConnect connect = (SnpConnect)getLinkRemRepConnect().getInstance();
    // Each call builds a new creator and asks it for a connection from the parent SnpConnect
    // definition.
    return new DwgConnectConnectionCreatorImpl(getOdiInstance()).createDwgConnectConnection(connect);
  }
}
