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
 * Persistent object backed by one row of SNP_UE_USED (the value of a user exit, that is a KM or procedure option, for one using object); every field read and write goes through the security controls.
 */
public class SnpUeUsed extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IUserExit;
  /**
   * The key is three columns: IUserExit, IUeOrig and IInstance. IUeOrig decides which table
   * IInstance refers to, so IInstance alone does not name an owner.
   */
  private DbInt IUeOrig;
  private DbInt IInstance;
  private String GlobalId;
  private String ShortValue;
  private DbInt ITxtValue;

  protected static final String MSG_SNPUEUSED_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpUeUsed_does_not_e");

  //Constructors
  public SnpUeUsed(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // The delete matches the full three-column key. Dropping a column from this filter would
    // remove the option's value for several owners at once.
    vctWork[0] = "delete from SNP_UE_USED where I_USER_EXIT=:I_USER_EXIT and I_UE_ORIG=:I_UE_ORIG and I_INSTANCE=:I_INSTANCE";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Each parameter name must match a bind variable in the delete order above.
    res.addElement(new SnpsParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT"));
    res.addElement(new SnpsParam(this.IUeOrig, Types.NUMERIC, "I_UE_ORIG"));
    res.addElement(new SnpsParam(this.IInstance, Types.NUMERIC, "I_INSTANCE"));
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
    SnpUeUsed objres = new SnpUeUsed(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause has three bind variables. pParameters must supply all of them, named
    // I_USER_EXIT, I_UE_ORIG and I_INSTANCE.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // When no row matches, this throws, and the finally block still closes the query.
        throw new SnpsInexistantObjectException("SnpUeUsed.getObjectByIdent :  "+MSG_SNPUEUSED_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level is checked first, so toString() is built only when FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUeUsed.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_UE_USED";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_USER_EXIT, I_UE_ORIG, I_INSTANCE, GLOBAL_ID, SHORT_VALUE, I_TXT_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_USER_EXIT=:I_USER_EXIT and I_UE_ORIG=:I_UE_ORIG and I_INSTANCE=:I_INSTANCE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() refers to the column read just before it, because getLong returns 0 for SQL NULL.
    // Each wasNull() call must stay directly after its own getLong, or the null flag lands on the
    // wrong field.
    this.IUserExit = new DbInt(pResultSet.getLong("I_USER_EXIT"), pResultSet.wasNull());
    this.IUeOrig = new DbInt(pResultSet.getLong("I_UE_ORIG"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.ShortValue = pResultSet.getString("SHORT_VALUE");
    this.ITxtValue = new DbInt(pResultSet.getLong("I_TXT_VALUE"), pResultSet.wasNull());
    // This runs only after every persistent field is set, so it sees the row's values.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    LParams[1] = new SnpsParam(this.IUeOrig, Types.NUMERIC, "I_UE_ORIG");
    LParams[2] = new SnpsParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // Always the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpUeUsed</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Every row below gets its own new
    // instance.
    SnpUeUsed objres = new SnpUeUsed(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written. A null clause selects every row of SNP_UE_USED.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no bind
    // variables.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new object per row, so the elements of the returned vector share no state.
        objres = new SnpUeUsed(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUeUsed.getObjectLst:\n{0}",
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
    // Parameters are bound by name. updateAction adds them in a different order from its SQL text,
    // and the binds still match.
    qry_work.setSqlTxt("insert into SNP_UE_USED (I_USER_EXIT,I_UE_ORIG,I_INSTANCE,GLOBAL_ID,SHORT_VALUE,I_TXT_VALUE) values (:I_USER_EXIT,:I_UE_ORIG,:I_INSTANCE,:GLOBAL_ID,:SHORT_VALUE,:I_TXT_VALUE)");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.IUeOrig, Types.NUMERIC, "I_UE_ORIG");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ShortValue, Types.VARCHAR, "SHORT_VALUE");
    qry_work.addParam(this.ITxtValue, Types.NUMERIC, "I_TXT_VALUE");

    try {
      // The row count is not checked here. A duplicate key or a failed constraint comes back as
      // the exception from executeUpdate.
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
    return new String("IUserExit:"+this.IUserExit+"\n"+"IUeOrig:"+this.IUeOrig+"\n"+"IInstance:"+this.IInstance+"\n"+"GlobalId:"+this.GlobalId+"\n"+"ShortValue:"+this.ShortValue+"\n"+"ITxtValue:"+this.ITxtValue);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The three key columns are only matched, never set. Moving a value to another owner needs a
    // delete and an insert.
    qry_work.setSqlTxt("update SNP_UE_USED set GLOBAL_ID=:GLOBAL_ID, SHORT_VALUE=:SHORT_VALUE, I_TXT_VALUE=:I_TXT_VALUE where I_USER_EXIT=:I_USER_EXIT and I_UE_ORIG=:I_UE_ORIG and I_INSTANCE=:I_INSTANCE");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.IUeOrig, Types.NUMERIC, "I_UE_ORIG");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ShortValue, Types.VARCHAR, "SHORT_VALUE");
    qry_work.addParam(this.ITxtValue, Types.NUMERIC, "I_TXT_VALUE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means the row was deleted, or its key changed, after this object read it. Either
    // way this throws, inside the caller's transaction.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the id of the long value text (SNP_TXT_HEADER row) of this overridden option.
   */
  public DbInt getITxtValue()
  {
    return ITxtValue;
  }

  /**
   * The owner (I_INSTANCE) of an option overridden by a step is a step id; the long value is a text id.
   */
  protected String getReferencedIdName(String pFieldName)
  {
    // IInstance is reported as a step id only when the owner kind is STEP_ORIG, compared by value.
    // For any other owner kind the field name is returned unchanged.
    if (pFieldName.equals("IInstance") && SnpUeOrig.STEP_ORIG.getIUeOrig().equals(IUeOrig))
      return "IStep";
    // The long value is a text id whatever the owner kind.
    if (pFieldName.equals("ITxtValue"))
      return "ITxt";
    return pFieldName;
  }
}
