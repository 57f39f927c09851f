package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_PSCHEMA, identified by I_PSCHEMA; every field read and write goes through the security controls.
 */
public class SnpPschema extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IPschema;
  private String CatalogName;
  private DbInt IConnect;
  private String SchemaName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  protected static final String MSG_SNPPSCHEMA_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpPschema_does_not_e");

  //Constructors
  public SnpPschema(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security check runs before the field is read, so a denied read throws instead of
    // returning the value.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_PSCHEMA where I_PSCHEMA=:I_PSCHEMA";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter name must match the :I_PSCHEMA placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA"));
    return res;
  }

  /**
   * Returns the CatalogName field.
   * @return the CatalogName field.
   */
  public String getCatalogName() throws SecurityAccessException
  {
    getterSecurityControl();
    return CatalogName;
  }

  /**
   * Returns the IConnect field.
   * @return the IConnect field.
   */
  public DbInt getIConnect() throws SecurityAccessException
  {
    getterSecurityControl();
    return IConnect;
  }

  /**
   * Returns the SchemaName field.
   * @return the SchemaName field.
   */
  public String getSchemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return SchemaName;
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
    SnpPschema objres = new SnpPschema(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since the where clause covers the whole key. No row at all
      // throws rather than returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpPschema.getObjectByIdent :  "+MSG_SNPPSCHEMA_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the cursor even when reading the row or the missing-row throw
      // fails.
      qry_work.close();
    }
    // The guard skips building the toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPschema.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PSCHEMA";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_PSCHEMA, CATALOG_NAME, I_CONNECT, SCHEMA_NAME, GLOBAL_ID, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_PSCHEMA=:I_PSCHEMA";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must be called right after getLong for the same column, because getLong returns 0
    // for SQL NULL and only the flag tells a stored 0 from a missing value.
    this.IPschema = new DbInt(pResultSet.getLong("I_PSCHEMA"), pResultSet.wasNull());
    this.CatalogName = pResultSet.getString("CATALOG_NAME");
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    this.SchemaName = pResultSet.getString("SCHEMA_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    // This runs only after every column has been copied, so it sees the complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The key is I_PSCHEMA alone and carries the same name as the standard where clause, so this
    // array can be passed straight to getObjectByIdent.
    LParams[0] = new SnpsParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA");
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
   * @return a vector of <code>SnpPschema</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpPschema objres = new SnpPschema(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is pasted into the SQL as is, and its :NAME placeholders must match the names
    // in pParameters. A null clause selects every row of the table.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null pParameters binds nothing, which only suits a clause without placeholders.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // Each row gets a fresh object with its own state. The instance built before the loop only
        // supplies the SQL text. No rows gives an empty Vector, never null.
        objres = new SnpPschema(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPschema.getObjectLst:\n{0}",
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
    // The key is not generated here: I_PSCHEMA and the audit columns are inserted from the fields
    // exactly as they stand, and the row count is not checked.
    qry_work.setSqlTxt("insert into SNP_PSCHEMA (I_PSCHEMA,CATALOG_NAME,I_CONNECT,SCHEMA_NAME,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_PSCHEMA,:CATALOG_NAME,:I_CONNECT,:SCHEMA_NAME,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA");
    qry_work.addParam(this.CatalogName, Types.VARCHAR, "CATALOG_NAME");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.SchemaName, Types.VARCHAR, "SCHEMA_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");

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
    // Only the key, catalog, connection and schema appear, so the global id, users and dates never
    // reach the log output.
    return new String("IPschema:"+this.IPschema+"\n"+"CatalogName:"+this.CatalogName+"\n"+"IConnect:"+this.IConnect+"\n"+"SchemaName:"+this.SchemaName);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten from the fields, FIRST_USER and FIRST_DATE included, so
    // those fields must still hold the values read from the row or they are overwritten.
    qry_work.setSqlTxt("update SNP_PSCHEMA set CATALOG_NAME=:CATALOG_NAME, I_CONNECT=:I_CONNECT, SCHEMA_NAME=:SCHEMA_NAME, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_PSCHEMA=:I_PSCHEMA");
    qry_work.addParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA");
    qry_work.addParam(this.CatalogName, Types.VARCHAR, "CATALOG_NAME");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.SchemaName, Types.VARCHAR, "SCHEMA_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The update must hit exactly one row, keyed by I_PSCHEMA. Zero rows means no row with that
    // key exists any more, and anything else breaks key uniqueness. Either case throws, after the
    // query has already been closed in the finally block.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkPschemaConnect;

  /**
   * Returns the link to the parent SnpConnect of this object (SnpConnect rows where I_CONNECT=:I_CONNECT).
   */
  public DwgLink getLinkPschemaConnect()
  {
    // The link is built on first call and then reused. retrieveInstanceLst reads IConnect when it
    // runs, so it follows later changes to that field.
    if (mLinkPschemaConnect == null)
      mLinkPschemaConnect = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpConnect.getObjectLst(new SnpsParam[] { new SnpsParam(IConnect, Types.NUMERIC, "I_CONNECT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_CONNECT=:I_CONNECT");
        }
      };
    return mLinkPschemaConnect;
  }

  /**
   * Returns the I_OBJECTS number of the SnpPschema class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The class name is the lookup key, so renaming or moving the class changes the result.
    return SnpObject.getIObjectsOfClass(SnpPschema.class.getName());
  }

  /**
   * Reads the physical schema the logical schema of the given name stands for in the context of the
   * given code.
   */
  public static SnpPschema getSnpPSchemaCont(String pLschemaName, String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // When no mapping exists the lookup throws SnpsInexistantSchemaException before the link is
    // followed. The link then reads the SnpPschema by the mapped I_PSCHEMA.
    return (SnpPschema)SnpPschemaCont.getSnpPSchemaCont(pLschemaName, pContextCode, pRepositoryConnection, pSecurityConnection, pSecurityToken).getLinkPschemaContPschema().getInstance();
  }

  /**
   * Returns the name of this physical schema: the name of its data server, then its catalog and its schema when
   * set, separated by dots.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    String res;
    try {
      res = getParentObject().getObjectInstanceName();
    }
    catch (SecurityAccessException e) {
      throw e;
    }
    catch (Exception e) {
      throw new OdiRuntimeException(e);
    }
    // Null and empty parts are both skipped, so no empty segment appears. Example: server "SRV"
    // with catalog null and schema "HR" gives "SRV.HR"; with catalog "CAT" it gives "SRV.CAT.HR".
    if (CatalogName != null && CatalogName.length() > 0)
      res += "." + CatalogName;
    if (SchemaName != null && SchemaName.length() > 0)
      res += "." + SchemaName;
    return res;
  }

  /**
   * Returns the data server of this physical schema.
   */
  public DwgObject getParentObject() throws Exception
  {
    return getLinkPschemaConnect().getInstance();
  }

  /**
   * Returns the export file name of this physical schema: PSC_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // Example: "ABC" gives "PSC_ABC.xml". The name is used as given, so null yields
    // "PSC_null.xml".
    return "PSC_" + pName + ".xml";
  }
}
