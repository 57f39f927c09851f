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
 * Persistent object backed by one row of SNP_SEQ_DATA, identified by CONTEXT_CODE, SEQ_NAME; every field read and write goes through the security controls.
 */
public class SnpSeqData extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private String ContextCode;
  private String SeqName;
  private DbInt StdPos;

  /**
   * The message is built once, when the class is loaded, using the default locale in effect at
   * that time.
   */
  protected static final String MSG_SNPSEQDATA_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSeqData_does_not_e");

  //Constructors
  public SnpSeqData(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_SEQ_DATA where CONTEXT_CODE=:CONTEXT_CODE and SEQ_NAME=:SEQ_NAME";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // These names must match the :CONTEXT_CODE and :SEQ_NAME placeholders in getDeleteOrders.
    res.addElement(new SnpsParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE"));
    res.addElement(new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME"));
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
    SnpSeqData objres = new SnpSeqData(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since the full key is bound. When no row is found,
      // SnpsInexistantObjectException is thrown, and the finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSeqData.getObjectByIdent :  "+MSG_SNPSEQDATA_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString() text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqData.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SEQ_DATA";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select CONTEXT_CODE, SEQ_NAME, STD_POS";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "CONTEXT_CODE=:CONTEXT_CODE and SEQ_NAME=:SEQ_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.SeqName = pResultSet.getString("SEQ_NAME");
    // wasNull() reports on the column read last, so it must come straight after
    // getLong("STD_POS"). getLong returns 0 for SQL NULL, and the flag kept in DbInt is what tells
    // a stored NULL apart from a stored 0.
    this.StdPos = new DbInt(pResultSet.getLong("STD_POS"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    // These names match the placeholders of getObjectDbGetStdWhereClause, so this array can be
    // passed back to getObjectByIdent as pParameters.
    LParams[0] = new SnpsParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    LParams[1] = new SnpsParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSeqData</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only provides the clause strings. Each row below gets a new object, so the
    // vector never holds one instance twice, and an empty result gives an empty vector.
    SnpSeqData objres = new SnpSeqData(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as it stands after " where ", and null selects every row of the
    // table. Any placeholder it contains has to be supplied through pParameters.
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
        objres = new SnpSeqData(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSeqData.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SEQ_DATA (CONTEXT_CODE,SEQ_NAME,STD_POS) values (:CONTEXT_CODE,:SEQ_NAME,:STD_POS)");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.StdPos, Types.NUMERIC, "STD_POS");

    try {
      // The row count is not checked on insert. A rejected insert shows up only as the exception
      // thrown by executeUpdate, and the query is closed either way.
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
   * Controls security (setterSecurityControl())
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
    // The security check runs before the assignment, so a refused caller leaves the field as it
    // was.
    setterSecurityControl();
    this.ContextCode=newContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SeqName field.
   * @param newSeqName the new value to affect to SeqName.
   */
  public void setSeqName(String newSeqName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SeqName=newSeqName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the StdPos field.
   * @param newStdPos the new value to affect to StdPos.
   */
  public void setStdPos(DbInt newStdPos) throws SecurityAccessException
  {
    setterSecurityControl();
    this.StdPos=newStdPos;
  }

  public String toString()
  {
    return new String("ContextCode:"+this.ContextCode+"\n"+"SeqName:"+this.SeqName+"\n"+"StdPos:"+this.StdPos);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only STD_POS is written. The key columns appear only in the where clause, so a changed
    // ContextCode or SeqName makes this statement look for the row with the new key.
    qry_work.setSqlTxt("update SNP_SEQ_DATA set STD_POS=:STD_POS where CONTEXT_CODE=:CONTEXT_CODE and SEQ_NAME=:SEQ_NAME");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.SeqName, Types.VARCHAR, "SEQ_NAME");
    qry_work.addParam(this.StdPos, Types.NUMERIC, "STD_POS");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // A count of zero means no row carries the current CONTEXT_CODE and SEQ_NAME, for example
    // after the key fields were changed through the setters. Any count other than one means this
    // object and the table no longer agree.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
