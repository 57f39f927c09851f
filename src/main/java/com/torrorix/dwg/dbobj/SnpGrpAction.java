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
 * Action group: one row of SNP_GRP_ACTION in the master repository, identified by I_GRP_ACTION.
 */
public class SnpGrpAction extends DwgObject {
  // Fields
  private DbInt IGrpAction;
  private String GrpName;

  //Constructors
  public SnpGrpAction(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GrpName field (column GRP_NAME).
   */
  public String getGrpName() throws SecurityAccessException
  {
    // The access check runs before the field is read and can end the call with
    // SecurityAccessException, so this getter is more than a plain field read.
    getterSecurityControl();
    return GrpName;
  }

  /**
   * Returns the IGrpAction field (column I_GRP_ACTION).
   */
  public DbInt getIGrpAction() throws SecurityAccessException
  {
    getterSecurityControl();
    return IGrpAction;
  }

  /**
   * Reads the object identified by the given parameters (I_GRP_ACTION) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpGrpAction objres = new SnpGrpAction(pSecurityToken);
    // An action group lives in the master repository ("M"), which this code reaches through the
    // security connection. pRepositoryConnection is never used, and the object keeps the security
    // connection for any later query of its own.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // These parameters must bind the :I_GRP_ACTION placeholder of the standard where clause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. A missing row throws SnpsInexistantObjectException; the method
      // never returns null.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpGrpAction.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The close sits in finally, so a failed read or the not-found throw still releases the
      // query.
      qry_work.close();
    }
    // The FINER check keeps toString from being built when that level is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpGrpAction.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_GRP_ACTION";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_GRP_ACTION.I_GRP_ACTION, SNP_GRP_ACTION.GRP_NAME";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_GRP_ACTION=:I_GRP_ACTION";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must come right after its own getLong. getLong gives 0 for SQL NULL, and DbInt keeps
    // the null flag apart from that 0.
    this.IGrpAction = new DbInt(pResultSet.getLong("I_GRP_ACTION"), pResultSet.wasNull());
    this.GrpName = pResultSet.getString("GRP_NAME");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IGrpAction, Types.NUMERIC);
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
   * @return a vector of <code>SnpGrpAction</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses; each row gets a fresh object
    // in the loop.
    SnpGrpAction objres = new SnpGrpAction(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // A null where clause reads the whole table. Otherwise the text is appended as given after "
    // where ".
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then hold no placeholders.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching rows gives an empty vector, never null.
      while (infoobj.next()) {
        objres = new SnpGrpAction(pSecurityToken);
        // Each listed object keeps the security connection, as in getObjectByIdent, because the
        // table is in the master repository.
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpGrpAction.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IGrpAction:" + this.IGrpAction + "\n" + "GrpName:" + this.GrpName;
  }
}
