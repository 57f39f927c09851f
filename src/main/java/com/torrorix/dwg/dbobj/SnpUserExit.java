package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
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
 * Persistent object backed by one row of SNP_USER_EXIT, identified by I_USER_EXIT; every field read and write goes through the security controls.
 */
public class SnpUserExit extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IUserExit;
  private DbInt ITxtUeHelp;
  private DbInt ITxtValue;
  private String ShortValue;
  private String UeName;
  private String UeSdesc;
  private DbInt ITrt;
  private String UeType;
  private String GlobalId;
  private DbInt Position;
  private DbInt IUserExitGroup;
  private DbInt ExprITxt;

  /**
   * The message is resolved once, when the class loads, in the default locale at that moment.
   */
  protected static final String MSG_SNPUSEREXIT_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpUserExit_does_not_e");

  //Constructors
  public SnpUserExit(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // The key is bound by name from getDeleteParam, whose parameter must stay named I_USER_EXIT.
    vctWork[0] = "delete from SNP_USER_EXIT where I_USER_EXIT=:I_USER_EXIT";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT"));
    return res;
  }

  /**
   * Returns the ITxtUeHelp field.
   * @return the ITxtUeHelp field.
   */
  public DbInt getITxtUeHelp() throws SecurityAccessException
  {
    // The security check runs before the field is read, so a denied access throws
    // SecurityAccessException and returns nothing.
    getterSecurityControl();
    return ITxtUeHelp;
  }

  /**
   * Returns the ITxtValue field.
   * @return the ITxtValue field.
   */
  public DbInt getITxtValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtValue;
  }

  /**
   * Returns the IUserExit field.
   * @return the IUserExit field.
   */
  public DbInt getIUserExit() throws SecurityAccessException
  {
    getterSecurityControl();
    return IUserExit;
  }

  /**
   * Returns the ShortValue field.
   * @return the ShortValue field.
   */
  public String getShortValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return ShortValue;
  }

  /**
   * Returns the UeName field.
   * @return the UeName field.
   */
  public String getUeName() throws SecurityAccessException
  {
    getterSecurityControl();
    return UeName;
  }

  /**
   * Returns the UeSdesc field.
   * @return the UeSdesc field.
   */
  public String getUeSdesc() throws SecurityAccessException
  {
    getterSecurityControl();
    return UeSdesc;
  }

  /**
   * Returns the UeType field.
   * @return the UeType field.
   */
  public String getUeType() throws SecurityAccessException
  {
    getterSecurityControl();
    return UeType;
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
    SnpUserExit objres = new SnpUserExit(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The select list must keep the column names that getObjectFieldsFromDb reads; the where
    // clause binds :I_USER_EXIT, which pParameters must supply, as getObjectIdentfiers builds it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; a missing row throws SnpsInexistantObjectException, and the
      // finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpUserExit.getObjectByIdent :  "+MSG_SNPUSEREXIT_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUserExit.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_USER_EXIT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_USER_EXIT, I_TXT_UE_HELP, I_TXT_VALUE, SHORT_VALUE, UE_NAME, UE_SDESC, I_TRT, UE_TYPE, GLOBAL_ID, POSITION, I_USER_EXIT_GROUP, EXPR_I_TXT";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_USER_EXIT=:I_USER_EXIT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull() must directly follow the getLong() of the same column, because getLong
    // returns 0 for SQL NULL and wasNull reports only the last read; reordering these calls would
    // attach the wrong null flag to a DbInt.
    this.IUserExit = new DbInt(pResultSet.getLong("I_USER_EXIT"), pResultSet.wasNull());
    this.ITxtUeHelp = new DbInt(pResultSet.getLong("I_TXT_UE_HELP"), pResultSet.wasNull());
    this.ITxtValue = new DbInt(pResultSet.getLong("I_TXT_VALUE"), pResultSet.wasNull());
    // String columns need no flag, since getString returns null for SQL NULL.
    this.ShortValue = pResultSet.getString("SHORT_VALUE");
    this.UeName = pResultSet.getString("UE_NAME");
    this.UeSdesc = pResultSet.getString("UE_SDESC");
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.UeType = pResultSet.getString("UE_TYPE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.Position = new DbInt(pResultSet.getLong("POSITION"), pResultSet.wasNull());
    this.IUserExitGroup = new DbInt(pResultSet.getLong("I_USER_EXIT_GROUP"), pResultSet.wasNull());
    this.ExprITxt = new DbInt(pResultSet.getLong("EXPR_I_TXT"), pResultSet.wasNull());
    // Runs only after every persisted field is loaded, so anything it derives sees the complete
    // row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Same single-column key as the where clause, so the result can be passed back to
    // getObjectByIdent.
    LParams[0] = new SnpsParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W" matches reading and writing through the repository connection rather than the security
    // connection.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpUserExit</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; each row gets a fresh object below, and no
    // matching rows yields an empty Vector rather than null.
    SnpUserExit objres = new SnpUserExit(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // A null clause selects every row of SNP_USER_EXIT; any bind names the clause uses must be
    // supplied through pParameters.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters add no binds, which only fits a clause without bind variables.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpUserExit(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUserExit.getObjectLst:\n{0}",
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
    // Each :NAME in the values list needs an addParam call below with the same name.
    qry_work.setSqlTxt("insert into SNP_USER_EXIT (I_USER_EXIT,I_TXT_UE_HELP,I_TXT_VALUE,SHORT_VALUE,UE_NAME,UE_SDESC,I_TRT,UE_TYPE,GLOBAL_ID,POSITION,I_USER_EXIT_GROUP,EXPR_I_TXT) values (:I_USER_EXIT,:I_TXT_UE_HELP,:I_TXT_VALUE,:SHORT_VALUE,:UE_NAME,:UE_SDESC,:I_TRT,:UE_TYPE,:GLOBAL_ID,:POSITION,:I_USER_EXIT_GROUP,:EXPR_I_TXT)");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.ITxtUeHelp, Types.NUMERIC, "I_TXT_UE_HELP");
    qry_work.addParam(this.ITxtValue, Types.NUMERIC, "I_TXT_VALUE");
    qry_work.addParam(this.ShortValue, Types.VARCHAR, "SHORT_VALUE");
    qry_work.addParam(this.UeName, Types.VARCHAR, "UE_NAME");
    qry_work.addParam(this.UeSdesc, Types.VARCHAR, "UE_SDESC");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.UeType, Types.VARCHAR, "UE_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Position, Types.NUMERIC, "POSITION");
    qry_work.addParam(this.IUserExitGroup, Types.NUMERIC, "I_USER_EXIT_GROUP");
    qry_work.addParam(this.ExprITxt, Types.NUMERIC, "EXPR_I_TXT");

    // The query is closed whether or not the insert succeeds; the row count is not checked.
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
   * Controls security (setterSecurityControl())
   * Modifies the ITrt field.
   * @param newITrt the new value to affect to ITrt.
   */
  public void setITrt(DbInt newITrt) throws SecurityAccessException
  {
    // If the security check throws, the assignment is skipped and the field keeps its old value.
    setterSecurityControl();
    this.ITrt=newITrt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ITxtUeHelp field.
   * @param newITxtUeHelp the new value to affect to ITxtUeHelp.
   */
  public void setITxtUeHelp(DbInt newITxtUeHelp) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtUeHelp=newITxtUeHelp;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ITxtValue field.
   * @param newITxtValue the new value to affect to ITxtValue.
   */
  public void setITxtValue(DbInt newITxtValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtValue=newITxtValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IUserExit field.
   * @param newIUserExit the new value to affect to IUserExit.
   */
  public void setIUserExit(DbInt newIUserExit) throws SecurityAccessException
  {
    setterSecurityControl();
    // IUserExit is the key bound by update, delete and the child link, so changing it points all
    // of them at a different row.
    this.IUserExit=newIUserExit;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ShortValue field.
   * @param newShortValue the new value to affect to ShortValue.
   */
  public void setShortValue(String newShortValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ShortValue=newShortValue;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the UeName field.
   * @param newUeName the new value to affect to UeName.
   */
  public void setUeName(String newUeName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UeName=newUeName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the UeSdesc field.
   * @param newUeSdesc the new value to affect to UeSdesc.
   */
  public void setUeSdesc(String newUeSdesc) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UeSdesc=newUeSdesc;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the UeType field.
   * @param newUeType the new value to affect to UeType.
   */
  public void setUeType(String newUeType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UeType=newUeType;
  }

  public String toString()
  {
    // Only the fields from IUserExit to UeType are listed; this is the text the FINER log entries
    // show.
    return new String("IUserExit:"+this.IUserExit+"\n"+"ITxtUeHelp:"+this.ITxtUeHelp+"\n"+"ITxtValue:"+this.ITxtValue+"\n"+"ShortValue:"+this.ShortValue+"\n"+"UeName:"+this.UeName+"\n"+"UeSdesc:"+this.UeSdesc+"\n"+"ITrt:"+this.ITrt+"\n"+"UeType:"+this.UeType);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_USER_EXIT appears only in the where clause, so an update never rewrites the key; calling
    // setIUserExit beforehand makes the statement target another row.
    qry_work.setSqlTxt("update SNP_USER_EXIT set I_TXT_UE_HELP=:I_TXT_UE_HELP, I_TXT_VALUE=:I_TXT_VALUE, SHORT_VALUE=:SHORT_VALUE, UE_NAME=:UE_NAME, UE_SDESC=:UE_SDESC, I_TRT=:I_TRT, UE_TYPE=:UE_TYPE, GLOBAL_ID=:GLOBAL_ID, POSITION=:POSITION, I_USER_EXIT_GROUP=:I_USER_EXIT_GROUP, EXPR_I_TXT=:EXPR_I_TXT where I_USER_EXIT=:I_USER_EXIT");
    qry_work.addParam(this.IUserExit, Types.NUMERIC, "I_USER_EXIT");
    qry_work.addParam(this.ITxtUeHelp, Types.NUMERIC, "I_TXT_UE_HELP");
    qry_work.addParam(this.ITxtValue, Types.NUMERIC, "I_TXT_VALUE");
    qry_work.addParam(this.ShortValue, Types.VARCHAR, "SHORT_VALUE");
    qry_work.addParam(this.UeName, Types.VARCHAR, "UE_NAME");
    qry_work.addParam(this.UeSdesc, Types.VARCHAR, "UE_SDESC");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.UeType, Types.VARCHAR, "UE_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Position, Types.NUMERIC, "POSITION");
    qry_work.addParam(this.IUserExitGroup, Types.NUMERIC, "I_USER_EXIT_GROUP");
    qry_work.addParam(this.ExprITxt, Types.NUMERIC, "EXPR_I_TXT");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The key alone selects the row, so matching no row (row gone or key changed since loading) or
    // several rows raises SnpsInconsistentStateException, after the query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkUserExitUeUsed;

  /**
   * Returns the link to the children SnpUeUsed of this object (SnpUeUsed rows where I_USER_EXIT=:I_USER_EXIT).
   */
  public DwgLink getLinkUserExitUeUsed()
  {
    // The link is created on the first call and the same instance is returned afterwards.
    if (mLinkUserExitUeUsed == null)
      mLinkUserExitUeUsed = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IUserExit is read each time the children are retrieved, not when the link is built, so
          // the link follows any later change of the key.
          return SnpUeUsed.getObjectLst(new SnpsParam[] { new SnpsParam(IUserExit, Types.NUMERIC, "I_USER_EXIT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_USER_EXIT=:I_USER_EXIT");
        }
      };
    return mLinkUserExitUeUsed;
  }

  /**
   * Returns the I_OBJECTS number of the SnpUserExit class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is keyed by the fully qualified class name, so moving or renaming this class
    // changes which SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpUserExit.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt getNextId() throws Exception
  {
    // The identifier is allocated through this object's repository connection, which must be set
    // first.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }
}
