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
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_LICENSE in the master repository, identified by
 * L_KEY; every field read and write goes through the security controls.
 */
public class SnpTrans extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private String LKey;
  private String LValue;
  private String LType;
    private String LAction;


  protected static final String MSG_SNPLICENSE_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpLicense_does_not_e");

  //Constructors
  public SnpTrans(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Defines functional equivalence on the base of the key.
   */
  public boolean equals(Object pobj)
  {
    if (pobj == null)
      return false;
    if (pobj instanceof SnpTrans)
    {
      // Equality depends only on LKey; this throws NullPointerException when this object's key is
      // null, and two objects with null keys never reach a true result.
      return this.LKey.equals(((SnpTrans)pobj).LKey);
    }
    return false;
  }

  /**
   * Returns the list of instructions to be perform when the user deletes this object. Typically
   * constructed with only one instruction : the deletion of this object.
   * @return list of SQL queries to execute in the corresponding security repository. These queries accept only
   * the key as bind variable.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];

    vctWork[0] =
      new String(
        "delete from SNP_LICENSE where L_KEY=:L_KEY"
      );

    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the LKey.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.LKey,  java.sql.Types.VARCHAR, "L_KEY"));
    return res;
  }

  /**
   * Returns the LAction field.
   * @return the LAction field.
   */
  public String getLAction() throws SecurityAccessException
  {
    getterSecurityControl();
    return LAction;
  }

  /**
   * Returns the LKey field.
   * @return the LKey field.
   */
  public String getLKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return LKey;
  }

  /**
   * Returns the LType field.
   * @return the LType field.
   */
  public String getLType() throws SecurityAccessException
  {
    getterSecurityControl();
    return LType;
  }

  /**
   * Returns the LValue field.
   * @return the LValue field.
   */
  public String getLValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return LValue;
  }

  /**
   * Reads the object identified by the given parameters through the security connection, which is also
   * passed to the new object as its repository connection, and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpTrans objres = new SnpTrans(pSecurityToken);
    // The object is read from and written through the security connection, so both connections
    // point at it; the pRepositoryConnection argument is not used.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // Builds "Select ... from SNP_LICENSE where L_KEY=:L_KEY", so pParameters must supply exactly
    // the L_KEY value.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause()); // Build the query based of FromClause and WhereClause
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
      // State 1 marks the object as read from the database, so later saves are treated as updates
      // of an existing row.
      objres.setInitialState(STATE_POSITIONED);
      } else {
        // No row for the given key is reported as a missing object rather than returning null.
        throw new SnpsInexistantObjectException("SnpLicense.getObjectByIdent :  "+MSG_SNPLICENSE_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally so the statement is released even when reading the row
      // throws.
      qry_work.close();
    }
    // The level is checked first so toString is not built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLicense.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LICENSE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select L_KEY, L_VALUE, L_TYPE, L_ACTION";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "L_KEY=:L_KEY";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
     this.LKey = pResultSet.getString("L_KEY");
     this.LValue = pResultSet.getString("L_VALUE");
     this.LType = pResultSet.getString("L_TYPE");
     this.LAction = pResultSet.getString("L_ACTION");
    // Called after the stored columns are copied so derived fields are built from the loaded
    // values.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The single identifier is passed by position without a name, unlike the named L_KEY parameter
    // used for delete.
    LParams[0] = new SnpsParam(this.LKey, Types.VARCHAR);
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
   * @param pRepositoryConnection repository connection
   * @param pSecurityConnection connection used to read the objects and given to each of them
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpLicense</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses; each row gets its own new
    // instance below.
    SnpTrans objres = new SnpTrans(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // A null where clause returns every row of SNP_LICENSE; a non-null clause is appended as
    // given, so its bind names must match pParameters.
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
        objres = new SnpTrans(pSecurityToken);
        // Each listed object gets the security connection as its repository connection, matching
        // getObjectByIdent.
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLicense.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_LICENSE (L_KEY,L_VALUE,L_TYPE,L_ACTION) values (:L_KEY,:L_VALUE,:L_TYPE,:L_ACTION)");
    // Getters are used here, so an insert also runs the getter security check before any value is
    // bound.
    qry_work.addParam(this.getLKey(), Types.VARCHAR, "L_KEY");
    qry_work.addParam(this.getLValue(), Types.VARCHAR, "L_VALUE");
    qry_work.addParam(this.getLType(), Types.VARCHAR, "L_TYPE");
    qry_work.addParam(this.getLAction(), Types.VARCHAR, "L_ACTION");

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

  /**
   * Main entry point.
   */
  public static void main(String[] args) {
    // do nothing
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LAction field.
   * @param newLAction the new value to affect to LAction.
   */
  public void setLAction(String newLAction) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LAction=newLAction;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LKey field.
   * @param newLKey the new value to affect to LKey.
   */
  public void setLKey(String newLKey) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LKey=newLKey;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LType field.
   * @param newLType the new value to affect to LType.
   */
  public void setLType(String newLType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LType=newLType;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LValue field.
   * @param newLValue the new value to affect to LValue.
   */
  public void setLValue(String newLValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LValue=newLValue;
  }

  public String toString()
  {
    // Fields are printed raw, so null values appear as the text "null".
    return new String("LKey:"+this.LKey+"\n"+"LValue:"+this.LValue+"\n"+"LType:"+this.LType+"\n"+"LAction:"+this.LAction);
  }

  public String toXml() throws SecurityAccessException
  {
    StringBuffer result = new StringBuffer();
    result.append("<Object class=\"com.torrorix.dwg.dbobj.SnpLicense\">\n\t");
    result.append("\t<Field name=\"LKey\" type=\"java.lang.String\">");
    // A null field is written as the bare text null, which a reader cannot tell apart from a
    // stored value of that text; other values are wrapped in CDATA so markup characters need no
    // escaping.
    if (this.getLKey()!=null)
      result.append("<![CDATA["+this.getLKey().toString()+"]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"LValue\" type=\"java.lang.String\">");
    if (this.getLValue()!=null)
      result.append("<![CDATA["+this.getLValue().toString()+"]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"LType\" type=\"java.lang.String\">");
    if (this.getLType()!=null)
      result.append("<![CDATA["+this.getLType().toString()+"]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"LAction\" type=\"java.lang.String\">");
    if (this.getLAction()!=null)
      result.append("<![CDATA["+this.getLAction().toString()+"]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("</Object>\n");
    return result.toString();
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end 
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    String request;

    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // L_KEY is only in the where clause, so a changed LKey is matched against stored rows instead
    // of being written; the key itself cannot be updated this way.
    request="update SNP_LICENSE set L_VALUE=:L_VALUE, L_TYPE=:L_TYPE, L_ACTION=:L_ACTION " +
                " where L_KEY=:L_KEY ";
    qry_work.setSqlTxt(request);
    qry_work.addParam(this.getLKey(), Types.VARCHAR, "L_KEY");
    qry_work.addParam(this.getLValue(), Types.VARCHAR, "L_VALUE");
    qry_work.addParam(this.getLType(), Types.VARCHAR, "L_TYPE");
    qry_work.addParam(this.getLAction(), Types.VARCHAR, "L_ACTION");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means the key no longer exists and more than one means L_KEY is not unique; either
    // way the in-memory object no longer matches a single stored row, so the update is rejected.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
