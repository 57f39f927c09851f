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
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Marker set on a repository object: one row of SNP_OBJ_STATE in the work repository, identified by I_OBJ_STATE.
 */
public class SnpObjState extends DwgObject {
  // Fields
  private DbInt IObjState;
  /**
   * Only IState, IInstance and ITxtMemo have setters. IObjState, IObject and GlobalId change only
   * through getObjectFieldsFromDb.
   */
  private DbInt IState;
  private DbInt IInstance;
  private DbInt IObject;
  private DbInt ITxtMemo;
  private String GlobalId;

  //Constructors
  public SnpObjState(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security check runs before the read, so a refused caller never gets the value. Fields
    // stay null until the object is loaded from a row.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IInstance field (column I_INSTANCE).
   */
  public DbInt getIInstance() throws SecurityAccessException
  {
    getterSecurityControl();
    return IInstance;
  }

  /**
   * Returns the IObject field (column I_OBJECTS).
   */
  public DbInt getIObject() throws SecurityAccessException
  {
    getterSecurityControl();
    return IObject;
  }

  /**
   * Returns the IState field (column I_STATE).
   */
  public DbInt getIState() throws SecurityAccessException
  {
    getterSecurityControl();
    return IState;
  }

  /**
   * Returns the ITxtMemo field (column I_TXT_MEMO).
   */
  public DbInt getITxtMemo() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtMemo;
  }

  /**
   * Reads the object identified by the given parameters (I_OBJ_STATE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpObjState objres = new SnpObjState(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. No row throws rather than returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpObjState.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally on both paths, before the log line that reads the loaded
      // fields.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjState.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_OBJ_STATE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_OBJ_STATE.I_OBJ_STATE, SNP_OBJ_STATE.I_STATE, SNP_OBJ_STATE.I_INSTANCE, SNP_OBJ_STATE.I_OBJECTS, SNP_OBJ_STATE.I_TXT_MEMO, SNP_OBJ_STATE.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJ_STATE=:I_OBJ_STATE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read last. Each getLong/wasNull pair must stay together, in
    // that order. A NULL column reads as 0 from getLong, and the flag separates it from a real 0.
    this.IObjState = new DbInt(pResultSet.getLong("I_OBJ_STATE"), pResultSet.wasNull());
    this.IState = new DbInt(pResultSet.getLong("I_STATE"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    // Column I_OBJECTS goes into field IObject. The names differ, so keep this line in step with
    // the select clause.
    this.IObject = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.ITxtMemo = new DbInt(pResultSet.getLong("I_TXT_MEMO"), pResultSet.wasNull());
    // getString gives null for a NULL GLOBAL_ID, so no separate null flag is kept for it.
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // I_OBJ_STATE alone identifies the row, so the one element matches the single bind variable of
    // getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.IObjState, Types.NUMERIC);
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
   * @return a vector of <code>SnpObjState</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause text. Each row is read into a new object that gets
    // both connections.
    SnpObjState objres = new SnpObjState(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as SQL text. With null, every row of SNP_OBJ_STATE is returned.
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
        objres = new SnpObjState(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjState.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IInstance field (column I_INSTANCE).
   */
  public void setIInstance(DbInt newIInstance) throws SecurityAccessException
  {
    // If setterSecurityControl throws, the assignment is skipped and the field keeps its old
    // value.
    setterSecurityControl();
    this.IInstance=newIInstance;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IState field (column I_STATE).
   */
  public void setIState(DbInt newIState) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IState=newIState;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITxtMemo field (column I_TXT_MEMO).
   */
  public void setITxtMemo(DbInt newITxtMemo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtMemo=newITxtMemo;
  }

  public String toString()
  {
    return "IObjState:" + this.IObjState + "\n" + "IState:" + this.IState + "\n" + "IInstance:" + this.IInstance + "\n" + "IObject:" + this.IObject + "\n" + "ITxtMemo:" + this.ITxtMemo + "\n" + "GlobalId:" + this.GlobalId;
  }
}
