package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

/**
 * Persistent object backed by one row of SNP_VAR (a project or global variable), identified by I_VAR; every field read and write goes through the security controls.
 */
public class SnpVar extends DwgScenSource implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IVar;
  private DbInt IProject;
  private String VarName;
  private String VarDatatype;
  private String VarType;
  private String IndStore;
  private String DefV;
  private DbFloat DefN;
  private Timestamp DefDate;
  private DbInt ITxtVar;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String LschemaName;
  private DbInt ITxtVarIn;
  private DbInt ITxtVarValTxt;
  private String ContextCode;
  private DbInt IntVersion;

  protected static final String MSG_SNPVAR_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpVar_does_not_e");

  //Constructors
  public SnpVar(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_VAR where I_VAR=:I_VAR";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IVar, Types.NUMERIC, "I_VAR"));
    return res;
  }

  /**
   * Returns the DefDate field.
   * @return the DefDate field.
   */
  public Timestamp getDefDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefDate;
  }

  /**
   * Returns the DefN field.
   * @return the DefN field.
   */
  public DbFloat getDefN() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefN;
  }

  /**
   * Returns the DefV field.
   * @return the DefV field.
   */
  public String getDefV() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefV;
  }

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IProject field.
   * @return the IProject field.
   */
  public DbInt getIProject() throws SecurityAccessException
  {
    getterSecurityControl();
    return IProject;
  }

  /**
   * Returns the ITxtVar field.
   * @return the ITxtVar field.
   */
  public DbInt getITxtVar() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtVar;
  }

  /**
   * Returns the IVar field.
   * @return the IVar field.
   */
  public DbInt getIVar() throws SecurityAccessException
  {
    getterSecurityControl();
    return IVar;
  }

  /**
   * Returns the IndStore field.
   * @return the IndStore field.
   */
  public String getIndStore() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndStore;
  }

  /**
   * Returns the VarDatatype field.
   * @return the VarDatatype field.
   */
  public String getVarDatatype() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarDatatype;
  }

  /**
   * Returns the VarName field.
   * @return the VarName field.
   */
  public String getVarName() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarName;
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
    SnpVar objres = new SnpVar(pSecurityToken);
    // Unlike the master-repository classes in this package, this class reads and writes through
    // pRepositoryConnection, matching location "W".
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must bind I_VAR.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used. An empty result throws, and the query is closed in either
      // case.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpVar.getObjectByIdent :  "+MSG_SNPVAR_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVar.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_VAR";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_VAR, I_PROJECT, VAR_NAME, VAR_DATATYPE, VAR_TYPE, IND_STORE, DEF_V, DEF_N, DEF_DATE, I_TXT_VAR, GLOBAL_ID, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, LSCHEMA_NAME, I_TXT_VAR_IN, I_TXT_VAR_VAL_TXT, CONTEXT_CODE, INT_VERSION, IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_VAR=:I_VAR";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must follow its own getLong, which the left-to-right argument order ensures.
    // Moving another read between the two would attach the wrong null flag.
    this.IVar = new DbInt(pResultSet.getLong("I_VAR"), pResultSet.wasNull());
    this.IProject = new DbInt(pResultSet.getLong("I_PROJECT"), pResultSet.wasNull());
    this.VarName = pResultSet.getString("VAR_NAME");
    this.VarDatatype = pResultSet.getString("VAR_DATATYPE");
    this.VarType = pResultSet.getString("VAR_TYPE");
    this.IndStore = pResultSet.getString("IND_STORE");
    this.DefV = pResultSet.getString("DEF_V");
    // No wasNull here: for SQL NULL getBigDecimal returns a null BigDecimal, which is wrapped as
    // is.
    this.DefN = new DbFloat(pResultSet.getBigDecimal("DEF_N"));
    this.DefDate = pResultSet.getTimestamp("DEF_DATE");
    this.ITxtVar = new DbInt(pResultSet.getLong("I_TXT_VAR"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.ITxtVarIn = new DbInt(pResultSet.getLong("I_TXT_VAR_IN"), pResultSet.wasNull());
    this.ITxtVarValTxt = new DbInt(pResultSet.getLong("I_TXT_VAR_VAL_TXT"), pResultSet.wasNull());
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class, so it is inherited. It is still read, inserted and
    // updated like the other columns.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IVar, Types.NUMERIC, "I_VAR");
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
   * @return a vector of <code>SnpVar</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // Only supplies the SQL clauses; each row gets its own new instance.
    SnpVar objres = new SnpVar(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim, and null reads all of SNP_VAR. Its placeholders must
    // match pParameters.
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
        objres = new SnpVar(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpVar.getObjectLst:\n{0}",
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
    // The 21 columns and placeholders must stay in step with the select clause and updateAction,
    // or a column is silently left out of round-trips.
    qry_work.setSqlTxt("insert into SNP_VAR (I_VAR,I_PROJECT,VAR_NAME,VAR_DATATYPE,VAR_TYPE,IND_STORE,DEF_V,DEF_N,DEF_DATE,I_TXT_VAR,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,LSCHEMA_NAME,I_TXT_VAR_IN,I_TXT_VAR_VAL_TXT,CONTEXT_CODE,INT_VERSION,IND_CHANGE) values (:I_VAR,:I_PROJECT,:VAR_NAME,:VAR_DATATYPE,:VAR_TYPE,:IND_STORE,:DEF_V,:DEF_N,:DEF_DATE,:I_TXT_VAR,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:LSCHEMA_NAME,:I_TXT_VAR_IN,:I_TXT_VAR_VAL_TXT,:CONTEXT_CODE,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.VarType, Types.VARCHAR, "VAR_TYPE");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ITxtVarIn, Types.NUMERIC, "I_TXT_VAR_IN");
    qry_work.addParam(this.ITxtVarValTxt, Types.NUMERIC, "I_TXT_VAR_VAL_TXT");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      // The row count is not checked. A failure shows only as the exception from executeUpdate.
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
   * Modifies the IProject field.
   * @param newIProject the new value to affect to IProject.
   */
  public void setIProject(DbInt newIProject) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IProject=newIProject;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ITxtVar field.
   * @param newITxtVar the new value to affect to ITxtVar.
   */
  public void setITxtVar(DbInt newITxtVar) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtVar=newITxtVar;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IVar field.
   * @param newIVar the new value to affect to IVar.
   */
  public void setIVar(DbInt newIVar) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IVar=newIVar;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndStore field.
   * @param newIndStore the new value to affect to IndStore.
   */
  public void setIndStore(String newIndStore) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndStore=newIndStore;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarDatatype field.
   * @param newVarDatatype the new value to affect to VarDatatype.
   */
  public void setVarDatatype(String newVarDatatype) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarDatatype=newVarDatatype;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarName field.
   * @param newVarName the new value to affect to VarName.
   */
  public void setVarName(String newVarName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarName=newVarName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the VarType field.
   * @param newVarType the new value to affect to VarType.
   */
  public void setVarType(String newVarType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VarType=newVarType;
  }

  public String toString()
  {
    return new String("IVar:"+this.IVar+"\n"+"IProject:"+this.IProject+"\n"+"VarName:"+this.VarName+"\n"+"VarDatatype:"+this.VarDatatype+"\n"+"VarType:"+this.VarType+"\n"+"IndStore:"+this.IndStore+"\n"+"DefV:"+this.DefV+"\n"+"DefN:"+this.DefN+"\n"+"DefDate:"+this.DefDate+"\n"+"ITxtVar:"+this.ITxtVar+"\n"+"GlobalId:"+this.GlobalId);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten, including FIRST_USER and FIRST_DATE, so a field left
    // unloaded overwrites the stored value. I_VAR is bound first although it appears last, which
    // works because binding is by name.
    qry_work.setSqlTxt("update SNP_VAR set I_PROJECT=:I_PROJECT, VAR_NAME=:VAR_NAME, VAR_DATATYPE=:VAR_DATATYPE, VAR_TYPE=:VAR_TYPE, IND_STORE=:IND_STORE, DEF_V=:DEF_V, DEF_N=:DEF_N, DEF_DATE=:DEF_DATE, I_TXT_VAR=:I_TXT_VAR, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, LSCHEMA_NAME=:LSCHEMA_NAME, I_TXT_VAR_IN=:I_TXT_VAR_IN, I_TXT_VAR_VAL_TXT=:I_TXT_VAR_VAL_TXT, CONTEXT_CODE=:CONTEXT_CODE, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_VAR=:I_VAR");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.VarName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(this.VarDatatype, Types.VARCHAR, "VAR_DATATYPE");
    qry_work.addParam(this.VarType, Types.VARCHAR, "VAR_TYPE");
    qry_work.addParam(this.IndStore, Types.VARCHAR, "IND_STORE");
    qry_work.addParam(this.DefV, Types.VARCHAR, "DEF_V");
    qry_work.addParam(this.DefN, Types.NUMERIC, "DEF_N");
    qry_work.addParam(this.DefDate, Types.TIMESTAMP, "DEF_DATE");
    qry_work.addParam(this.ITxtVar, Types.NUMERIC, "I_TXT_VAR");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ITxtVarIn, Types.NUMERIC, "I_TXT_VAR_IN");
    qry_work.addParam(this.ITxtVarValTxt, Types.NUMERIC, "I_TXT_VAR_VAL_TXT");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // The update goes through I_VAR alone. 0 rows means the variable was deleted or renumbered
    // since it was read.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS number of the SnpVar class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpVar.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // Allocates in the repository this object is attached to, so the repository connection must be
    // set first.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Returns the name of the column that identifies a SnpVar.
   */
  public static String getIdentifierColumns()
  {
    return "I_VAR";
  }

  /**
   * Returns the default value of a text variable, kept in SNP_TXT_HEADER.
   */
  public String getDefT() throws Exception
  {
    // The text is looked up by ITxtVar, and only the first element of the returned array is used.
    return SnpTxtHeader.getString(ITxtVar, RepositoryConnection, getSecurityConnection(), getSecurityToken())[0];
  }

  /**
   * Returns, as text, the value the variable holds in the context pContextCode: its last value in SNP_VAR_DATA
   * (under its qualified name, GLOBAL.name or the project code and the name), else its default value; null when it
   * has neither. A number is written plainly and a date in the agent's date format.
   */
  public String getCurrentStringValue(String pContextCode) throws Exception
  {
    getterSecurityControl();
    // Variable values are stored under a qualified name. For example, VarName X becomes GLOBAL.X
    // without a project, or PRJ.X in the project with code PRJ.
    String qualifiedName = VarName;
    if (DbInt.isNull(IProject))
      qualifiedName = "GLOBAL." + VarName;
    else
    {
      SnpsQuery qry_prj = new SnpsQuery();
      qry_prj.setDbConnection(RepositoryConnection.getConnectConnection());
      qry_prj.setSqlTxt("select PROJECT_CODE from SNP_PROJECT where I_PROJECT=:I_PROJECT");
      qry_prj.addParam(IProject, Types.NUMERIC, "I_PROJECT");
      try {
        ResultSet rs = qry_prj.executeQuery();
        // When the project row is missing, the bare VarName is kept, and the lookup below then
        // finds no stored value.
        if (rs.next())
          qualifiedName = rs.getString(1) + "." + VarName;
      }
      finally {
        qry_prj.close();
      }
    }
    String txtValue = null;
    // Starts from the defaults. A null or null-flagged DefN counts as no numeric default.
    BigDecimal numValue = DefN == null || DefN.isIsNull() ? null : DefN.getBigDecimal();
    Timestamp dateValue = DefDate;
    DbInt itxt = ITxtVar;
    String shortValue = DefV;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    // order by I_VAL desc puts the highest I_VAL first, and only that row is read.
    qry_work.setSqlTxt("select VAR_V, VAR_N, VAR_D, I_TXT_VAR_T from SNP_VAR_DATA where VAR_NAME=:VAR_NAME and CONTEXT_CODE=:CONTEXT_CODE order by I_VAL desc");
    qry_work.addParam(qualifiedName, Types.VARCHAR, "VAR_NAME");
    qry_work.addParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE");
    try {
      ResultSet rs = qry_work.executeQuery();
      // A stored row replaces all four values, including with nulls. A null VAR_N therefore yields
      // null even when DefN has a default.
      if (rs.next())
      {
        shortValue = rs.getString(1);
        numValue = rs.getBigDecimal(2);
        dateValue = rs.getTimestamp(3);
        // wasNull must follow this getLong directly, since it reports on the last column read.
        long i = rs.getLong(4);
        itxt = new DbInt(i, rs.wasNull());
      }
    }
    finally {
      qry_work.close();
    }
    // toPlainString avoids exponent notation; for example, 1E+3 is returned as 1000.
    if ("N".equals(VarDatatype))
      return numValue == null ? null : numValue.toPlainString();
    if ("D".equals(VarDatatype))
      return dateValue == null ? null : OdiDateFormat.getOdiDateFormat().format(dateValue);
    if ("T".equals(VarDatatype))
    {
      // A null text id gives null; SNP_TXT_HEADER is not queried.
      if (!DbInt.isNull(itxt))
        txtValue = SnpTxtHeader.getString(itxt, RepositoryConnection, getSecurityConnection(), getSecurityToken())[0];
      return txtValue;
    }
    // Any other datatype, including null, falls back to the short string value.
    return shortValue;
  }

  /**
   * Returns the export file name of this variable: VAR_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName X gives VAR_X.xml.
    return "VAR_" + pName + ".xml";
  }

  /**
   * Returns the name of this variable.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return VarName;
  }

  /**
   * Returns the container of this object: its project (I_PROJECT), or null for a global one.
   */
  public DwgObject getParentObject() throws Exception
  {
    // A global variable, with null IProject, has no container. Otherwise the project is loaded and
    // throws if it no longer exists.
    return DbInt.isNull(IProject) ? null : SnpProject.getObjectByIdent(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
