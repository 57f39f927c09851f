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
 * Expression of a mapping: one row of SNP_MAP_EXPR in the work repository, identified by I_MAP_EXPR.
 */
public class SnpMapExpr extends DwgObject {
  // Fields
  private DbInt IMapExpr;
  private DbInt IOwnerMapAttr;
  private DbInt IMapCp;
  private DbInt IExOnLsRef;
  private String Txt;
  private String GlobalId;

  //Constructors
  public SnpMapExpr(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The security token is handed to DwgObject, which can refuse construction by throwing
    // SecurityAccessException.
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // Every getter checks security first; a refusal throws before the field is returned.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IExOnLsRef field (column I_EX_ON_LS_REF).
   */
  public DbInt getIExOnLsRef() throws SecurityAccessException
  {
    getterSecurityControl();
    return IExOnLsRef;
  }

  /**
   * Returns the IMapCp field (column I_MAP_CP).
   */
  public DbInt getIMapCp() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMapCp;
  }

  /**
   * Returns the IMapExpr field (column I_MAP_EXPR).
   */
  public DbInt getIMapExpr() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMapExpr;
  }

  /**
   * Returns the IOwnerMapAttr field (column I_OWNER_MAP_ATTR).
   */
  public DbInt getIOwnerMapAttr() throws SecurityAccessException
  {
    getterSecurityControl();
    return IOwnerMapAttr;
  }

  /**
   * Reads the object identified by the given parameters (I_MAP_EXPR) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMapExpr objres = new SnpMapExpr(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause holds :I_MAP_EXPR, bound from pParameters; one identifier is expected, in
    // the form built by getObjectIdentfiers.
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
        throw new SnpsInexistantObjectException("SnpMapExpr.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // Guarded so the six-field string is built only when FINER is enabled; it needs only the
    // fields already read, so it follows close.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapExpr.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MAP_EXPR";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MAP_EXPR.I_MAP_EXPR, SNP_MAP_EXPR.I_OWNER_MAP_ATTR, SNP_MAP_EXPR.I_MAP_CP, SNP_MAP_EXPR.I_EX_ON_LS_REF, SNP_MAP_EXPR.TXT, SNP_MAP_EXPR.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MAP_EXPR=:I_MAP_EXPR";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the last column read, so each of these four getLong calls must be
    // followed at once by its own wasNull. A NULL reference column, such as I_EX_ON_LS_REF, gives
    // a DbInt flagged as null rather than 0.
    this.IMapExpr = new DbInt(pResultSet.getLong("I_MAP_EXPR"), pResultSet.wasNull());
    this.IOwnerMapAttr = new DbInt(pResultSet.getLong("I_OWNER_MAP_ATTR"), pResultSet.wasNull());
    this.IMapCp = new DbInt(pResultSet.getLong("I_MAP_CP"), pResultSet.wasNull());
    this.IExOnLsRef = new DbInt(pResultSet.getLong("I_EX_ON_LS_REF"), pResultSet.wasNull());
    this.Txt = pResultSet.getString("TXT");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // Runs after all six persistent fields are set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // One value, matching the single :I_MAP_EXPR placeholder.
    LParams[0] = new SnpsParam(this.IMapExpr, Types.NUMERIC);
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
   * @return a vector of <code>SnpMapExpr</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause texts; each row gets a new object.
    SnpMapExpr objres = new SnpMapExpr(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as is after " where ", so its placeholders must match pParameters.
    // Null reads every expression.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row returns an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpMapExpr(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapExpr.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IExOnLsRef field (column I_EX_ON_LS_REF).
   */
  public void setIExOnLsRef(DbInt newIExOnLsRef) throws SecurityAccessException
  {
    // The check comes before the assignment, so if it throws, IExOnLsRef keeps its previous value.
    // The change stays in memory; nothing here writes it to the database.
    setterSecurityControl();
    this.IExOnLsRef=newIExOnLsRef;
  }

  public String toString()
  {
    // Reads the fields directly, so logging runs no security check.
    return "IMapExpr:" + this.IMapExpr + "\n" + "IOwnerMapAttr:" + this.IOwnerMapAttr + "\n" + "IMapCp:" + this.IMapCp + "\n" + "IExOnLsRef:" + this.IExOnLsRef + "\n" + "Txt:" + this.Txt + "\n" + "GlobalId:" + this.GlobalId;
  }

  private SnpLinkMapExprMapAttr mLinkMapExprMapAttr;
  private SnpLinkMapExprMapExprRef mLinkMapExprMapExprRef;

  /**
   * Returns the link to the attribute that owns this expression.
   */
  public SnpLinkMapExprMapAttr getLinkMapExprMapAttr()
  {
    // Created on the first call and reused afterwards for this object.
    if (mLinkMapExprMapAttr == null)
      mLinkMapExprMapAttr = new SnpLinkMapExprMapAttr(this);
    return mLinkMapExprMapAttr;
  }

  /**
   * Returns the link to the references made by this expression.
   */
  public SnpLinkMapExprMapExprRef getLinkMapExprMapExprRef()
  {
    // Created lazily like the attribute link, and held separately from it.
    if (mLinkMapExprMapExprRef == null)
      mLinkMapExprMapExprRef = new SnpLinkMapExprMapExprRef(this);
    return mLinkMapExprMapExprRef;
  }
}
