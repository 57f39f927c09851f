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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Message traced on a repository object (e.g. by the interface generator): one row of SNP_OBJ_TRACE in the work
 * repository, identified by I_OBJ_TRACE.
 */
public class SnpObjTrace extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IObjTrace;
  private DbInt IInstance;
  private DbInt IObject;
  private String ObjName;
  private String ErrType;
  private String IndSeverity;
  private Timestamp ErrDate;
  private String ErrMess;

  //Constructors
  public SnpObjTrace(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_OBJ_TRACE where I_OBJ_TRACE=:I_OBJ_TRACE" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :I_OBJ_TRACE bind variable in getDeleteOrders. The value is the
    // current IObjTrace, so a key changed by setIObjTrace is the one deleted.
    res.addElement(new SnpsParam(this.IObjTrace, Types.NUMERIC, "I_OBJ_TRACE"));
    return res;
  }

  /**
   * Reads the object identified by the given parameters (I_OBJ_TRACE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpObjTrace objres = new SnpObjTrace(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. An empty result throws SnpsInexistantObjectException
      // instead of returning an unset object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpObjTrace.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, found or not. The log below reads fields already copied
      // into the object.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjTrace.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_OBJ_TRACE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_OBJ_TRACE.I_OBJ_TRACE, SNP_OBJ_TRACE.I_INSTANCE, SNP_OBJ_TRACE.I_OBJECTS, SNP_OBJ_TRACE.OBJ_NAME, SNP_OBJ_TRACE.ERR_TYPE, SNP_OBJ_TRACE.IND_SEVERITY, SNP_OBJ_TRACE.ERR_DATE, SNP_OBJ_TRACE.ERR_MESS";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJ_TRACE=:I_OBJ_TRACE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read last. Each getLong/wasNull pair must stay adjacent and in
    // this order. A NULL numeric column reads as 0, and the flag tells it apart from a stored 0.
    this.IObjTrace = new DbInt(pResultSet.getLong("I_OBJ_TRACE"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.IObject = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.ObjName = pResultSet.getString("OBJ_NAME");
    this.ErrType = pResultSet.getString("ERR_TYPE");
    this.IndSeverity = pResultSet.getString("IND_SEVERITY");
    // getTimestamp and the getString calls give null for NULL columns. Only the three numeric
    // columns need a separate flag.
    this.ErrDate = pResultSet.getTimestamp("ERR_DATE");
    this.ErrMess = pResultSet.getString("ERR_MESS");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // I_OBJ_TRACE alone identifies the row, matching the one bind variable of
    // getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.IObjTrace, Types.NUMERIC);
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
   * @return a vector of <code>SnpObjTrace</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause text and has no connections. Each row gets a
    // new object with both connections.
    SnpObjTrace objres = new SnpObjTrace(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as SQL text after " where ". With null, every row of SNP_OBJ_TRACE
    // is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null array binds nothing, which only fits a where clause without bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpObjTrace(pSecurityToken);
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
    // The level check skips building the string of the whole vector when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjTrace.getObjectLst:\n{0}",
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
    // All eight columns are written in one statement. Fields never set or read are still null at
    // this point.
    qry_work.setSqlTxt("insert into SNP_OBJ_TRACE (I_OBJ_TRACE,I_INSTANCE,I_OBJECTS,OBJ_NAME,ERR_TYPE,IND_SEVERITY,ERR_DATE,ERR_MESS) values (:I_OBJ_TRACE,:I_INSTANCE,:I_OBJECTS,:OBJ_NAME,:ERR_TYPE,:IND_SEVERITY,:ERR_DATE,:ERR_MESS)");
    qry_work.addParam(this.IObjTrace, Types.NUMERIC, "I_OBJ_TRACE");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.IObject, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.ObjName, Types.VARCHAR, "OBJ_NAME");
    qry_work.addParam(this.ErrType, Types.VARCHAR, "ERR_TYPE");
    qry_work.addParam(this.IndSeverity, Types.VARCHAR, "IND_SEVERITY");
    qry_work.addParam(this.ErrDate, Types.TIMESTAMP, "ERR_DATE");
    qry_work.addParam(this.ErrMess, Types.VARCHAR, "ERR_MESS");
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
   * Controls security (setterSecurityControl()) and modifies the ErrDate field (column ERR_DATE).
   */
  public void setErrDate(Timestamp newErrDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrDate=newErrDate;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ErrMess field (column ERR_MESS).
   */
  public void setErrMess(String newErrMess) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrMess=newErrMess;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ErrType field (column ERR_TYPE).
   */
  public void setErrType(String newErrType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ErrType=newErrType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IInstance field (column I_INSTANCE).
   */
  public void setIInstance(DbInt newIInstance) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IInstance=newIInstance;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IObjTrace field (column I_OBJ_TRACE).
   */
  public void setIObjTrace(DbInt newIObjTrace) throws SecurityAccessException
  {
    setterSecurityControl();
    // Changing the key points later updateAction and delete calls at the row with the new
    // identifier, not at the row this object was read from.
    this.IObjTrace=newIObjTrace;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IObject field (column I_OBJECTS).
   */
  public void setIObject(DbInt newIObject) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IObject=newIObject;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndSeverity field (column IND_SEVERITY).
   */
  public void setIndSeverity(String newIndSeverity) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndSeverity=newIndSeverity;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ObjName field (column OBJ_NAME).
   */
  public void setObjName(String newObjName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ObjName=newObjName;
  }

  public String toString()
  {
    // One field per line, in select-clause order. The FINER logs use this text.
    return "IObjTrace:" + this.IObjTrace + "\n" + "IInstance:" + this.IInstance + "\n" + "IObject:" + this.IObject + "\n" + "ObjName:" + this.ObjName + "\n" + "ErrType:" + this.ErrType + "\n" + "IndSeverity:" + this.IndSeverity + "\n" + "ErrDate:" + this.ErrDate + "\n" + "ErrMess:" + this.ErrMess;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_OBJ_TRACE appears only in the where clause, so this statement never changes the key. Every
    // other column is overwritten with the current field values, including fields still null.
    qry_work.setSqlTxt("update SNP_OBJ_TRACE set I_INSTANCE=:I_INSTANCE, I_OBJECTS=:I_OBJECTS, OBJ_NAME=:OBJ_NAME, ERR_TYPE=:ERR_TYPE, IND_SEVERITY=:IND_SEVERITY, ERR_DATE=:ERR_DATE, ERR_MESS=:ERR_MESS where I_OBJ_TRACE=:I_OBJ_TRACE");
    qry_work.addParam(this.IObjTrace, Types.NUMERIC, "I_OBJ_TRACE");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.IObject, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.ObjName, Types.VARCHAR, "OBJ_NAME");
    qry_work.addParam(this.ErrType, Types.VARCHAR, "ERR_TYPE");
    qry_work.addParam(this.IndSeverity, Types.VARCHAR, "IND_SEVERITY");
    qry_work.addParam(this.ErrDate, Types.TIMESTAMP, "ERR_DATE");
    qry_work.addParam(this.ErrMess, Types.VARCHAR, "ERR_MESS");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has the current IObjTrace, for example after setIObjTrace moved it to
    // an unused value. More than one means the key is not unique. Either way the exception comes
    // after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt getNextId() throws Exception
  {
    // The allocated identifier is only returned. insertAction binds whatever IObjTrace holds, so
    // the caller must pass this value to setIObjTrace before inserting.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }
}
