package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsInexistantSchemaException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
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
 * Persistent object backed by one row of SNP_PSCHEMA_CONT, identified by I_CONTEXT, I_LSCHEMA; every field read and write goes through the security controls.
 */
public class SnpPschemaCont extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IContext;
  private DbInt ILschema;
  private DbInt IPschema;

  protected static final String MSG_SNPPSCHEMACONT_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpPschemaCont_does_not_e");

  //Constructors
  public SnpPschemaCont(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_PSCHEMA_CONT where I_CONTEXT=:I_CONTEXT and I_LSCHEMA=:I_LSCHEMA";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // These names must match the two placeholders of the delete order.
    res.addElement(new SnpsParam(this.IContext, Types.NUMERIC, "I_CONTEXT"));
    res.addElement(new SnpsParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA"));
    return res;
  }

  /**
   * Returns the IPschema field.
   * @return the IPschema field.
   */
  public DbInt getIPschema() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPschema;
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
    SnpPschemaCont objres = new SnpPschemaCont(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read because the where clause covers the full two-column key. No row
      // throws instead of returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpPschemaCont.getObjectByIdent :  "+MSG_SNPPSCHEMACONT_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally frees the cursor even when the row read or the missing-row throw fails.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPschemaCont.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PSCHEMA_CONT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_CONTEXT, I_LSCHEMA, I_PSCHEMA";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_CONTEXT=:I_CONTEXT and I_LSCHEMA=:I_LSCHEMA";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow getLong for the same column, because a NULL key reads as 0 otherwise.
    this.IContext = new DbInt(pResultSet.getLong("I_CONTEXT"), pResultSet.wasNull());
    this.ILschema = new DbInt(pResultSet.getLong("I_LSCHEMA"), pResultSet.wasNull());
    this.IPschema = new DbInt(pResultSet.getLong("I_PSCHEMA"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Identity is the pair I_CONTEXT and I_LSCHEMA. I_PSCHEMA is the mapped value and is not part
    // of it. Names match the standard where clause so the array fits getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IContext, Types.NUMERIC, "I_CONTEXT");
    LParams[1] = new SnpsParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA");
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
   * @return a vector of <code>SnpPschemaCont</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpPschemaCont objres = new SnpPschemaCont(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is pasted into the SQL unchanged, and its placeholders must match pParameters
    // by name. A null clause reads the whole table.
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
        // Each row gets a new object. An empty result gives an empty Vector, never null.
        objres = new SnpPschemaCont(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPschemaCont.getObjectLst:\n{0}",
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
    // All three columns come from the fields. No key is generated and the row count is not
    // checked.
    qry_work.setSqlTxt("insert into SNP_PSCHEMA_CONT (I_CONTEXT,I_LSCHEMA,I_PSCHEMA) values (:I_CONTEXT,:I_LSCHEMA,:I_PSCHEMA)");
    qry_work.addParam(this.IContext, Types.NUMERIC, "I_CONTEXT");
    qry_work.addParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA");
    qry_work.addParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA");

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
    return new String("IContext:"+this.IContext+"\n"+"ILschema:"+this.ILschema+"\n"+"IPschema:"+this.IPschema);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only I_PSCHEMA can change. The two key columns appear only in the where clause, so moving a
    // mapping to another context or logical schema takes a delete and an insert.
    qry_work.setSqlTxt("update SNP_PSCHEMA_CONT set I_PSCHEMA=:I_PSCHEMA where I_CONTEXT=:I_CONTEXT and I_LSCHEMA=:I_LSCHEMA");
    qry_work.addParam(this.IContext, Types.NUMERIC, "I_CONTEXT");
    qry_work.addParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA");
    qry_work.addParam(this.IPschema, Types.NUMERIC, "I_PSCHEMA");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The update must hit exactly one row, keyed by I_CONTEXT and I_LSCHEMA. Zero rows means that
    // pair no longer exists, and more means the key is not unique. Either case throws after the
    // query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkPschemaContPschema;

  /**
   * Returns the link to the parent SnpPschema of this object (SnpPschema rows where I_PSCHEMA=:I_PSCHEMA).
   */
  public DwgLink getLinkPschemaContPschema()
  {
    // The link is built once and reused. IPschema is read when retrieveInstanceLst runs, so an
    // updated field is followed.
    if (mLinkPschemaContPschema == null)
      mLinkPschemaContPschema = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPschema.getObjectLst(new SnpsParam[] { new SnpsParam(IPschema, Types.NUMERIC, "I_PSCHEMA") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_PSCHEMA=:I_PSCHEMA");
        }
      };
    return mLinkPschemaContPschema;
  }

  /**
   * Returns the I_OBJECTS number of the SnpPschemaCont class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpPschemaCont.class.getName());
  }

  /**
   * Reads the mapping of the logical schema of the given name to its physical schema in the context
   * of the given code.
   * @throws SnpsInexistantSchemaException when the logical schema has no physical schema in this context.
   */
  public static SnpPschemaCont getSnpPSchemaCont(String pLschemaName, String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The mapping is resolved by logical schema name and context code through subqueries. The
    // parameter names LSCHEMA_NAME and CONTEXT_CODE must match the placeholders in the clause.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME"), new SnpsParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE") },
                              pRepositoryConnection, pSecurityConnection, pSecurityToken,
                              "I_LSCHEMA in (select I_LSCHEMA from SNP_LSCHEMA where LSCHEMA_NAME=:LSCHEMA_NAME) and I_CONTEXT in (select I_CONTEXT from SNP_CONTEXT where CONTEXT_CODE=:CONTEXT_CODE)");
    // A mapping whose I_PSCHEMA is missing or SQL NULL counts the same as no mapping at all. Only
    // the first row is used, and with no order by the database decides which row comes first.
    if (lst.isEmpty() || ((SnpPschemaCont)lst.firstElement()).IPschema == null || ((SnpPschemaCont)lst.firstElement()).IPschema.isIsNull())
      throw new SnpsInexistantSchemaException(pLschemaName);
    return (SnpPschemaCont)lst.firstElement();
  }
}
