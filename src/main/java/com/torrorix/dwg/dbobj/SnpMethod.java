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
 * Method of a kind of repository object that a profile may grant: one row of SNP_METHOD in the master repository,
 * identified by I_METH.
 */
public class SnpMethod extends DwgObject {
  // Fields
  private DbInt IMeth;
  private DbInt IObjects;
  private String MethName;
  private String IntJavaName;

  /** Whether the current user may run this method, as the security manager found it. */
  private boolean mAuthorized;

  //Constructors
  public SnpMethod(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Reads the object identified by the given parameters (I_METH) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMethod objres = new SnpMethod(pSecurityToken);
    // SNP_METHOD lives in the master repository ("M"), so the security connection also serves as
    // the repository connection. pRepositoryConnection is never used, and later reads by this
    // object go through the security connection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_METH is the key, so only the first row is read. No row throws
      // SnpsInexistantObjectException, and the finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMethod.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building toString() when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMethod.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_METHOD";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_METHOD.I_METH, SNP_METHOD.I_OBJECTS, SNP_METHOD.METH_NAME, SNP_METHOD.INT_JAVA_NAME";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_METH=:I_METH";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow the getLong of the same column: getLong gives 0 for SQL NULL, and only
    // wasNull lets DbInt tell NULL from 0. Keep each pair together and in this order.
    this.IMeth = new DbInt(pResultSet.getLong("I_METH"), pResultSet.wasNull());
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.MethName = pResultSet.getString("METH_NAME");
    this.IntJavaName = pResultSet.getString("INT_JAVA_NAME");
    // Runs last, after every persisted field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IMeth, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpMethod</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpMethod objres = new SnpMethod(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // The list is read through the security connection too, whatever pRepositoryConnection is.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is pasted into the SQL as is; values belong in pParameters, bound by name.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the clause must then hold no bind variable.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No row gives an empty vector, not an exception.
      while (infoobj.next()) {
        // Each row gets a new instance; the one made before the loop only builds the SQL text.
        objres = new SnpMethod(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMethod.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IMeth:" + this.IMeth + "\n" + "IObjects:" + this.IObjects + "\n" + "MethName:" + this.MethName + "\n" + "IntJavaName:" + this.IntJavaName;
  }

  /**
   * Returns the Java name of the method, without security control.
   */
  public String getIntJavaNameWithoutSecurity()
  {
    // Skips getterSecurityControl, unlike the other getters.
    return IntJavaName;
  }

  /**
   * Tells whether the current user may run this method.
   */
  public boolean isAuthorized()
  {
    // False until setAuthorized is called.
    return mAuthorized;
  }

  /**
   * Records whether the current user may run this method; set by the security manager.
   */
  public void setAuthorized(boolean pAuthorized)
  {
    mAuthorized = pAuthorized;
  }
}
