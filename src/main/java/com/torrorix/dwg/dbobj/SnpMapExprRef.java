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
 * Reference made by a mapping expression: one row of SNP_MAP_EXPR_REF in the work repository, identified by I_MAP_EXPR_REF.
 */
public class SnpMapExprRef extends DwgObject {
  // Fields
  private DbInt IMapExprRef;
  private DbInt IOwnerMapExpr;
  private DbInt IRefMapRef;
  private String RefText;
  private String GlobalId;

  //Constructors
  public SnpMapExprRef(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // Only the security token is stored here; every column field stays null until
    // getObjectFieldsFromDb runs.
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The access check runs before the read, so a denied caller gets SecurityAccessException and
    // never receives the value.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IMapExprRef field (column I_MAP_EXPR_REF).
   */
  public DbInt getIMapExprRef() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMapExprRef;
  }

  /**
   * Returns the IRefMapRef field (column I_REF_MAP_REF).
   */
  public DbInt getIRefMapRef() throws SecurityAccessException
  {
    getterSecurityControl();
    return IRefMapRef;
  }

  /**
   * Reads the object identified by the given parameters (I_MAP_EXPR_REF) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMapExprRef objres = new SnpMapExprRef(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause has one named placeholder, :I_MAP_EXPR_REF, so pParameters should carry the
    // single value that getObjectIdentfiers builds.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. An empty result throws SnpsInexistantObjectException,
      // and the finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state is set only after all fields are loaded, so an exception in
        // getObjectFieldsFromDb propagates before the object is marked positioned.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMapExprRef.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString text when FINER is off. It runs after the query
    // is already closed.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapExprRef.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MAP_EXPR_REF";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MAP_EXPR_REF.I_MAP_EXPR_REF, SNP_MAP_EXPR_REF.I_OWNER_MAP_EXPR, SNP_MAP_EXPR_REF.I_REF_MAP_REF, SNP_MAP_EXPR_REF.REF_TEXT, SNP_MAP_EXPR_REF.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MAP_EXPR_REF=:I_MAP_EXPR_REF";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() reports on the column read just before it, so each getLong must stay directly
    // followed by its own wasNull(). A NULL column makes getLong return 0, and only the flag tells
    // that apart from a stored 0.
    this.IMapExprRef = new DbInt(pResultSet.getLong("I_MAP_EXPR_REF"), pResultSet.wasNull());
    this.IOwnerMapExpr = new DbInt(pResultSet.getLong("I_OWNER_MAP_EXPR"), pResultSet.wasNull());
    this.IRefMapRef = new DbInt(pResultSet.getLong("I_REF_MAP_REF"), pResultSet.wasNull());
    this.RefText = pResultSet.getString("REF_TEXT");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // This runs last, once every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // This is one NUMERIC parameter, matching the single placeholder of
    // getObjectDbGetStdWhereClause. Adding a key column means changing both.
    LParams[0] = new SnpsParam(this.IMapExprRef, Types.NUMERIC);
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
   * @return a vector of <code>SnpMapExprRef</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause text. Each row below gets a fresh instance, so the
    // vector elements never share state.
    SnpMapExprRef objres = new SnpMapExprRef(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given after " where ". A null value selects every row of the
    // table.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, which suits a where clause without placeholders.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row yields an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpMapExprRef(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapExprRef.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IMapExprRef field (column I_MAP_EXPR_REF).
   */
  public void setIMapExprRef(DbInt newIMapExprRef) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IMapExprRef=newIMapExprRef;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IRefMapRef field (column I_REF_MAP_REF).
   */
  public void setIRefMapRef(DbInt newIRefMapRef) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IRefMapRef=newIRefMapRef;
  }

  public String toString()
  {
    // Null fields print as "null". DbInt fields print through their own toString.
    return "IMapExprRef:" + this.IMapExprRef + "\n" + "IOwnerMapExpr:" + this.IOwnerMapExpr + "\n" + "IRefMapRef:" + this.IRefMapRef + "\n" + "RefText:" + this.RefText + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the text of the reference.
   */
  public String getObjectName()
  {
    // This is null when REF_TEXT is NULL in the row.
    return RefText;
  }
}
