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
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_VERSION in the master repository (a stored version of a repository object), identified by I_OBJECTS, I_INSTANCE and VERSION; every field read and write goes through the security controls.
 */
public class SnpVersion extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IObjects;
  private DbInt IInstance;
  private String Version;

  /**
   * The message is built once, when the class loads, with the default locale at that time.
   */
  protected static final String MSG_SNPVERSION_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVersion_does_not_e");

  //Constructors
  public SnpVersion(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The single order binds the values from getDeleteParam by name, so the placeholder names must
    // match those parameters.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_VERSION where I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE and VERSION=:VERSION";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    // These names and values are the same three key columns as in the delete order; a missing one
    // leaves a placeholder unbound.
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IObjects, Types.NUMERIC, "I_OBJECTS"));
    res.addElement(new SnpsParam(this.IInstance, Types.NUMERIC, "I_INSTANCE"));
    res.addElement(new SnpsParam(this.Version, Types.VARCHAR, "VERSION"));
    return res;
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
    SnpVersion objres = new SnpVersion(pSecurityToken);
    // Both connections are set to pSecurityConnection, so later inserts, updates and deletes by
    // this object run on that connection.
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // The where clause has three placeholders, so pParameters must carry I_OBJECTS, I_INSTANCE and
    // VERSION, as getObjectIdentfiers builds them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since the three columns form the key.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // A missing row raises an exception here, never a null result.
        throw new SnpsInexistantObjectException("SnpVersion.getObjectByIdent :  "+MSG_SNPVERSION_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The isLoggable check avoids building toString when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVersion.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VERSION";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Only the three key columns are selected, and getObjectFieldsFromDb reads them by these
    // names.
    return "Select I_OBJECTS, I_INSTANCE, VERSION";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE and VERSION=:VERSION";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.Version = pResultSet.getString("VERSION");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // These use the same names as the where clause, so the result can be passed back to
    // getObjectByIdent to re-read this row.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    LParams[1] = new SnpsParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    LParams[2] = new SnpsParam(this.Version, Types.VARCHAR, "VERSION");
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
   * @return a vector of <code>SnpVersion</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause strings; every row below gets a new instance.
    SnpVersion objres = new SnpVersion(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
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
        objres = new SnpVersion(pSecurityToken);
        // Rows read here use pSecurityConnection for both connections, as in getObjectByIdent.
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVersion.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    // No matching row gives an empty vector, never null.
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The three inserted columns are the whole key, so inserting the same triple twice writes
    // duplicate key values.
    qry_work.setSqlTxt("insert into SNP_VERSION (I_OBJECTS,I_INSTANCE,VERSION) values (:I_OBJECTS,:I_INSTANCE,:VERSION)");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.Version, Types.VARCHAR, "VERSION");

    try {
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

  public String toString()
  {
    return new String("IObjects:"+this.IObjects+"\n"+"IInstance:"+this.IInstance+"\n"+"Version:"+this.Version);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every column of the row is part of the key, so this statement changes no value. Its row
    // count still tells whether exactly that row exists.
    qry_work.setSqlTxt("update SNP_VERSION set I_OBJECTS=:I_OBJECTS where I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE and VERSION=:VERSION");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.Version, Types.VARCHAR, "VERSION");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means the row is gone, and more than one means the key matched duplicates. Both
    // cases raise SnpsInconsistentStateException after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
