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
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Principal of the enterprise identity store known to the repository: one row of SNP_ENT_PRINCIPAL in the master
 * repository, identified by GUID.
 */
public class SnpEntPrincipal extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private String Guid;
  private String Name;
  private String UniqueId;
  private String UniqueName;
  private String PrincipalType;

  //Constructors
  public SnpEntPrincipal(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The single order binds :GUID by name, and getDeleteParam supplies a parameter of exactly
    // that name; renaming one side means renaming the other.
    return new String[] { "delete from SNP_ENT_PRINCIPAL where GUID=:GUID" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The key is read at call time, so a setGuid made after reading makes the delete target the
    // row of the new GUID.
    res.addElement(new SnpsParam(this.Guid, Types.VARCHAR, "GUID"));
    return res;
  }

  /**
   * Reads the object identified by the given parameters (GUID) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpEntPrincipal objres = new SnpEntPrincipal(pSecurityToken);
    // SNP_ENT_PRINCIPAL is in the master repository, so the row is read through
    // pSecurityConnection and that same connection is kept for insertAction and updateAction.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters fill the single :GUID bind; one value is expected, as getObjectIdentfiers
    // produces.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // GUID is the key, so only the first row is read; no row raises
      // SnpsInexistantObjectException instead of returning null.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpEntPrincipal.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from being built unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpEntPrincipal.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_ENT_PRINCIPAL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_ENT_PRINCIPAL.GUID, SNP_ENT_PRINCIPAL.NAME, SNP_ENT_PRINCIPAL.UNIQUE_ID, SNP_ENT_PRINCIPAL.UNIQUE_NAME, SNP_ENT_PRINCIPAL.PRINCIPAL_TYPE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "GUID=:GUID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.Guid = pResultSet.getString("GUID");
    this.Name = pResultSet.getString("NAME");
    this.UniqueId = pResultSet.getString("UNIQUE_ID");
    this.UniqueName = pResultSet.getString("UNIQUE_NAME");
    this.PrincipalType = pResultSet.getString("PRINCIPAL_TYPE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Unnamed and positional: it fills the one bind of getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.Guid, Types.VARCHAR);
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
   * @return a vector of <code>SnpEntPrincipal</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause texts; each row below gets its own instance, so the
    // elements of the vector share no state.
    SnpEntPrincipal objres = new SnpEntPrincipal(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended as SQL text after " where "; values belong in pParameters as named
    // binds, for example "NAME=:NAME" with a parameter named NAME.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row yields an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpEntPrincipal(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpEntPrincipal.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_ENT_PRINCIPAL (GUID,NAME,UNIQUE_ID,UNIQUE_NAME,PRINCIPAL_TYPE) values (:GUID,:NAME,:UNIQUE_ID,:UNIQUE_NAME,:PRINCIPAL_TYPE)");
    qry_work.addParam(this.Guid, Types.VARCHAR, "GUID");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.UniqueId, Types.VARCHAR, "UNIQUE_ID");
    qry_work.addParam(this.UniqueName, Types.VARCHAR, "UNIQUE_NAME");
    qry_work.addParam(this.PrincipalType, Types.VARCHAR, "PRINCIPAL_TYPE");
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
   * Controls security (setterSecurityControl()) and modifies the Guid field (column GUID).
   */
  public void setGuid(String newGuid) throws SecurityAccessException
  {
    // The control runs before the assignment, so a refused change throws SecurityAccessException
    // and leaves the field as it was.
    setterSecurityControl();
    // GUID is the key and is never in the SET list of updateAction, so changing it after a read
    // makes update and delete work on another row.
    this.Guid=newGuid;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Name field (column NAME).
   */
  public void setName(String newName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Name=newName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PrincipalType field (column PRINCIPAL_TYPE).
   */
  public void setPrincipalType(String newPrincipalType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PrincipalType=newPrincipalType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the UniqueId field (column UNIQUE_ID).
   */
  public void setUniqueId(String newUniqueId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UniqueId=newUniqueId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the UniqueName field (column UNIQUE_NAME).
   */
  public void setUniqueName(String newUniqueName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UniqueName=newUniqueName;
  }

  public String toString()
  {
    return "Guid:" + this.Guid + "\n" + "Name:" + this.Name + "\n" + "UniqueId:" + this.UniqueId + "\n" + "UniqueName:" + this.UniqueName + "\n" + "PrincipalType:" + this.PrincipalType;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // GUID appears only in the where clause; the four other columns are always rewritten, null
    // values included.
    qry_work.setSqlTxt("update SNP_ENT_PRINCIPAL set NAME=:NAME, UNIQUE_ID=:UNIQUE_ID, UNIQUE_NAME=:UNIQUE_NAME, PRINCIPAL_TYPE=:PRINCIPAL_TYPE where GUID=:GUID");
    qry_work.addParam(this.Guid, Types.VARCHAR, "GUID");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.UniqueId, Types.VARCHAR, "UNIQUE_ID");
    qry_work.addParam(this.UniqueName, Types.VARCHAR, "UNIQUE_NAME");
    qry_work.addParam(this.PrincipalType, Types.VARCHAR, "PRINCIPAL_TYPE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has this GUID any more, or the GUID was changed after reading; more
    // than one means the GUID matched several rows. Either way the object does not match the
    // database.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
