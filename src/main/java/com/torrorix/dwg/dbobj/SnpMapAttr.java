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
 * Attribute of a mapping component: one row of SNP_MAP_ATTR in the work repository, identified by I_MAP_ATTR.
 */
public class SnpMapAttr extends DwgObject {
  // Fields
  private DbInt IMapAttr;
  private DbInt IOwnerMapCp;
  private String Name;
  private String GlobalId;

  //Constructors
  public SnpMapAttr(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // The security check runs before every read of the field; if it throws, no value is returned.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IMapAttr field (column I_MAP_ATTR).
   */
  public DbInt getIMapAttr() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMapAttr;
  }

  /**
   * Reads the object identified by the given parameters (I_MAP_ATTR) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMapAttr objres = new SnpMapAttr(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause holds the named placeholder :I_MAP_ATTR, filled from pParameters; one
    // identifier is expected, in the form built by getObjectIdentfiers.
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
        throw new SnpsInexistantObjectException("SnpMapAttr.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // Guarded so toString is built only when FINER is enabled. It runs after close because it
    // reads only fields already copied from the row.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapAttr.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MAP_ATTR";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MAP_ATTR.I_MAP_ATTR, SNP_MAP_ATTR.I_OWNER_MAP_CP, SNP_MAP_ATTR.NAME, SNP_MAP_ATTR.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MAP_ATTR=:I_MAP_ATTR";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the last column read, so each call must directly follow its own getLong.
    // A SQL NULL then gives a DbInt flagged as null rather than a plain 0.
    this.IMapAttr = new DbInt(pResultSet.getLong("I_MAP_ATTR"), pResultSet.wasNull());
    this.IOwnerMapCp = new DbInt(pResultSet.getLong("I_OWNER_MAP_CP"), pResultSet.wasNull());
    this.Name = pResultSet.getString("NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // Called last, once every persistent field has been set from the row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // One value, matching the single placeholder of getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.IMapAttr, Types.NUMERIC);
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
   * @return a vector of <code>SnpMapAttr</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause texts; each row gets a new object.
    SnpMapAttr objres = new SnpMapAttr(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim after " where ", so its placeholders must match
    // pParameters. Null selects every row of the table.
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
        objres = new SnpMapAttr(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapAttr.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Reads the fields directly, so logging an object runs no security check.
    return "IMapAttr:" + this.IMapAttr + "\n" + "IOwnerMapCp:" + this.IOwnerMapCp + "\n" + "Name:" + this.Name + "\n" + "GlobalId:" + this.GlobalId;
  }

  private SnpLinkMapAttrMapExpr mLinkMapAttrMapExpr;

  /**
   * Returns the link to the expressions of this attribute.
   */
  public SnpLinkMapAttrMapExpr getLinkMapAttrMapExpr()
  {
    // Created on the first call, then reused for the life of this object.
    if (mLinkMapAttrMapExpr == null)
      mLinkMapAttrMapExpr = new SnpLinkMapAttrMapExpr(this);
    return mLinkMapAttrMapExpr;
  }
}
