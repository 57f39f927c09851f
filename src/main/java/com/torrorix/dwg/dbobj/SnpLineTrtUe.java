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
 * Option of a procedure or knowledge module that a line uses: one row of SNP_LINE_TRT_UE in the work repository,
 * identified by I_LINE_TRT and I_USER_EXIT.
 */
public class SnpLineTrtUe extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ILineTrt;
  private DbInt IUserExit;
  /**
   * ITrt is the only column updateAction writes; ILineTrt and IUserExit are the key and are used
   * only to find the row.
   */
  private DbInt ITrt;

  //Constructors
  public SnpLineTrtUe(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The bind names in this order must match the names given to the parameters in getDeleteParam.
    return new String[] { "delete from SNP_LINE_TRT_UE where I_LINE_TRT=:I_LINE_TRT and I_USER_EXIT=:I_USER_EXIT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT"));
    res.addElement(new SnpsParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT"));
    return res;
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
   * Returns the IUserExit field (column I_USER_EXIT).
   */
  public DbInt getIUserExit() throws SecurityAccessException
  {
    getterSecurityControl();
    return IUserExit;
  }

  /**
   * Reads the object identified by the given parameters (I_LINE_TRT, I_USER_EXIT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLineTrtUe objres = new SnpLineTrtUe(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The key is unique, so at most one row can come back. The parameters are bound in the order
    // of getObjectDbGetStdWhereClause, which is the order getObjectIdentfiers builds them in.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No row means the key does not exist. The query is still closed by the finally block before
      // the exception leaves.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLineTrtUe.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // Guarded so that toString is built only when FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLineTrtUe.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LINE_TRT_UE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LINE_TRT_UE.I_LINE_TRT, SNP_LINE_TRT_UE.I_USER_EXIT, SNP_LINE_TRT_UE.I_TRT";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LINE_TRT=:I_LINE_TRT and I_USER_EXIT=:I_USER_EXIT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so each getLong must stay directly before
    // its own wasNull. A null NUMBER reads as 0, and only the flag tells it from a real 0.
    this.ILineTrt = new DbInt(pResultSet.getLong("I_LINE_TRT"), pResultSet.wasNull());
    this.IUserExit = new DbInt(pResultSet.getLong("I_USER_EXIT"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    // Same order as getObjectDbGetStdWhereClause, so the result can be handed straight to
    // getObjectByIdent.
    LParams[0] = new SnpsParam(this.ILineTrt, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IUserExit, Types.NUMERIC);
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
   * @return a vector of <code>SnpLineTrtUe</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses. Each row gets a new object
    // because the vector keeps references, not copies.
    SnpLineTrtUe objres = new SnpLineTrtUe(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL, so its bind variable names must match the names in
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row gives an empty vector, not an exception.
      while (infoobj.next()) {
        // Each object gets the same connections, so later insert, update or delete calls on it run
        // on pRepositoryConnection.
        objres = new SnpLineTrtUe(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLineTrtUe.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_LINE_TRT_UE (I_LINE_TRT,I_USER_EXIT,I_TRT) values (:I_LINE_TRT,:I_USER_EXIT,:I_TRT)");
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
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
   * Controls security (setterSecurityControl()) and modifies the ILineTrt field (column I_LINE_TRT).
   */
  public void setILineTrt(DbInt newILineTrt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ILineTrt=newILineTrt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrt field (column I_TRT).
   */
  public void setITrt(DbInt newITrt) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITrt=newITrt;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IUserExit field (column I_USER_EXIT).
   */
  public void setIUserExit(DbInt newIUserExit) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IUserExit=newIUserExit;
  }

  public String toString()
  {
    return "ILineTrt:" + this.ILineTrt + "\n" + "IUserExit:" + this.IUserExit + "\n" + "ITrt:" + this.ITrt;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key fields pick the row, so changing ILineTrt or IUserExit before an update looks for a
    // row with the new key and writes nothing.
    qry_work.setSqlTxt("update SNP_LINE_TRT_UE set I_TRT=:I_TRT where I_LINE_TRT=:I_LINE_TRT and I_USER_EXIT=:I_USER_EXIT");
    qry_work.addParam(this.ILineTrt, Types.NUMERIC, "I_LINE_TRT");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // 0 rows means no row has this key any more; more than one means the key matched several rows.
    // Either way the object no longer matches the table.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
