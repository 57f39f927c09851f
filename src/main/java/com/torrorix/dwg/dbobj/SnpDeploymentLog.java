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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Trace of a deployment archive applied to the repository: one row of SNP_DEPLOYMENT_LOG in the master repository,
 * identified by I_DEPLOYMENT_LOG.
 */
public class SnpDeploymentLog extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IDeploymentLog;
  private String GlobalId;
  private String Name;
  private String DaGlobalId;
  private String DaType;
  private String Filepath;
  private String SourceType;
  private String SourceInfo;
  private String CreateUser;
  private Timestamp CreateDate;
  private String ApplyUser;
  private Timestamp ApplyDate;
  private String ApplyIsSuccess;
  private String ResultMessage;
  /**
   * The counts are DbInt rather than a primitive so that a NULL column stays distinct from 0.
   */
  private DbInt AddedObjCount;
  private DbInt UpdatedObjCount;
  private DbInt DeletedObjCount;
  private String RollbackDaGlobalId;
  private String RollbackDaFilepath;
  private String RollbackDaIsCreated;

  //Constructors
  public SnpDeploymentLog(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The bind name must stay identical to the name given in getDeleteParam.
    return new String[] { "delete from SNP_DEPLOYMENT_LOG where I_DEPLOYMENT_LOG=:I_DEPLOYMENT_LOG" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // This name must match the bind variable of the delete order.
    res.addElement(new SnpsParam(this.IDeploymentLog, Types.NUMERIC, "I_DEPLOYMENT_LOG"));
    return res;
  }

  /**
   * Returns the AddedObjCount field (column ADDED_OBJ_COUNT).
   */
  public DbInt getAddedObjCount() throws SecurityAccessException
  {
    // The security check runs first, so a refused access throws before any field value is
    // returned.
    getterSecurityControl();
    return AddedObjCount;
  }

  /**
   * Returns the ApplyDate field (column APPLY_DATE).
   */
  public Timestamp getApplyDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return ApplyDate;
  }

  /**
   * Returns the ApplyIsSuccess field (column APPLY_IS_SUCCESS).
   */
  public String getApplyIsSuccess() throws SecurityAccessException
  {
    getterSecurityControl();
    return ApplyIsSuccess;
  }

  /**
   * Returns the ApplyUser field (column APPLY_USER).
   */
  public String getApplyUser() throws SecurityAccessException
  {
    getterSecurityControl();
    return ApplyUser;
  }

  /**
   * Returns the CreateDate field (column CREATE_DATE).
   */
  public Timestamp getCreateDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return CreateDate;
  }

  /**
   * Returns the CreateUser field (column CREATE_USER).
   */
  public String getCreateUser() throws SecurityAccessException
  {
    getterSecurityControl();
    return CreateUser;
  }

  /**
   * Returns the DaGlobalId field (column DA_GLOBAL_ID).
   */
  public String getDaGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return DaGlobalId;
  }

  /**
   * Returns the DaType field (column DA_TYPE).
   */
  public String getDaType() throws SecurityAccessException
  {
    getterSecurityControl();
    return DaType;
  }

  /**
   * Returns the DeletedObjCount field (column DELETED_OBJ_COUNT).
   */
  public DbInt getDeletedObjCount() throws SecurityAccessException
  {
    getterSecurityControl();
    return DeletedObjCount;
  }

  /**
   * Returns the Filepath field (column FILEPATH).
   */
  public String getFilepath() throws SecurityAccessException
  {
    getterSecurityControl();
    return Filepath;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IDeploymentLog field (column I_DEPLOYMENT_LOG).
   */
  public DbInt getIDeploymentLog() throws SecurityAccessException
  {
    getterSecurityControl();
    return IDeploymentLog;
  }

  /**
   * Returns the Name field (column NAME).
   */
  public String getName() throws SecurityAccessException
  {
    getterSecurityControl();
    return Name;
  }

  /**
   * Returns the ResultMessage field (column RESULT_MESSAGE).
   */
  public String getResultMessage() throws SecurityAccessException
  {
    getterSecurityControl();
    return ResultMessage;
  }

  /**
   * Returns the RollbackDaFilepath field (column ROLLBACK_DA_FILEPATH).
   */
  public String getRollbackDaFilepath() throws SecurityAccessException
  {
    getterSecurityControl();
    return RollbackDaFilepath;
  }

  /**
   * Returns the RollbackDaGlobalId field (column ROLLBACK_DA_GLOBAL_ID).
   */
  public String getRollbackDaGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return RollbackDaGlobalId;
  }

  /**
   * Returns the RollbackDaIsCreated field (column ROLLBACK_DA_IS_CREATED).
   */
  public String getRollbackDaIsCreated() throws SecurityAccessException
  {
    getterSecurityControl();
    return RollbackDaIsCreated;
  }

  /**
   * Returns the SourceInfo field (column SOURCE_INFO).
   */
  public String getSourceInfo() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceInfo;
  }

  /**
   * Returns the SourceType field (column SOURCE_TYPE).
   */
  public String getSourceType() throws SecurityAccessException
  {
    getterSecurityControl();
    return SourceType;
  }

  /**
   * Returns the UpdatedObjCount field (column UPDATED_OBJ_COUNT).
   */
  public DbInt getUpdatedObjCount() throws SecurityAccessException
  {
    getterSecurityControl();
    return UpdatedObjCount;
  }

  /**
   * Reads the object identified by the given parameters (I_DEPLOYMENT_LOG) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpDeploymentLog objres = new SnpDeploymentLog(pSecurityToken);
    // The row lives in the master repository, so the security connection becomes this object's
    // repository connection. pRepositoryConnection is not used here, and the later insertAction
    // and updateAction run through the connection set on this line.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The lookup reads through the same security connection that the object was given above.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must hold a single value, the I_DEPLOYMENT_LOG key, matching the one bind
    // variable of the where clause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. When no row matches, the not-found exception is thrown inside
      // the try, so the query is still closed before it propagates.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The object is marked positioned only after every field has been loaded from the row.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpDeploymentLog.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard skips building the twenty-field toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDeploymentLog.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_DEPLOYMENT_LOG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_DEPLOYMENT_LOG.I_DEPLOYMENT_LOG, SNP_DEPLOYMENT_LOG.GLOBAL_ID, SNP_DEPLOYMENT_LOG.NAME, SNP_DEPLOYMENT_LOG.DA_GLOBAL_ID, SNP_DEPLOYMENT_LOG.DA_TYPE, SNP_DEPLOYMENT_LOG.FILEPATH, SNP_DEPLOYMENT_LOG.SOURCE_TYPE, SNP_DEPLOYMENT_LOG.SOURCE_INFO, SNP_DEPLOYMENT_LOG.CREATE_USER, SNP_DEPLOYMENT_LOG.CREATE_DATE, SNP_DEPLOYMENT_LOG.APPLY_USER, SNP_DEPLOYMENT_LOG.APPLY_DATE, SNP_DEPLOYMENT_LOG.APPLY_IS_SUCCESS, SNP_DEPLOYMENT_LOG.RESULT_MESSAGE, SNP_DEPLOYMENT_LOG.ADDED_OBJ_COUNT, SNP_DEPLOYMENT_LOG.UPDATED_OBJ_COUNT, SNP_DEPLOYMENT_LOG.DELETED_OBJ_COUNT, SNP_DEPLOYMENT_LOG.ROLLBACK_DA_GLOBAL_ID, SNP_DEPLOYMENT_LOG.ROLLBACK_DA_FILEPATH, SNP_DEPLOYMENT_LOG.ROLLBACK_DA_IS_CREATED";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_DEPLOYMENT_LOG=:I_DEPLOYMENT_LOG";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for a SQL NULL, so wasNull must be called right after reading this same
    // column. That way a NULL key becomes a DbInt flagged as null rather than the value 0.
    this.IDeploymentLog = new DbInt(pResultSet.getLong("I_DEPLOYMENT_LOG"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.Name = pResultSet.getString("NAME");
    this.DaGlobalId = pResultSet.getString("DA_GLOBAL_ID");
    this.DaType = pResultSet.getString("DA_TYPE");
    this.Filepath = pResultSet.getString("FILEPATH");
    this.SourceType = pResultSet.getString("SOURCE_TYPE");
    this.SourceInfo = pResultSet.getString("SOURCE_INFO");
    this.CreateUser = pResultSet.getString("CREATE_USER");
    this.CreateDate = pResultSet.getTimestamp("CREATE_DATE");
    this.ApplyUser = pResultSet.getString("APPLY_USER");
    this.ApplyDate = pResultSet.getTimestamp("APPLY_DATE");
    this.ApplyIsSuccess = pResultSet.getString("APPLY_IS_SUCCESS");
    this.ResultMessage = pResultSet.getString("RESULT_MESSAGE");
    // Each count is read and then checked with wasNull before the next column is read. Reading
    // another column between the two calls would make wasNull report on the wrong column. For
    // example, a NULL ADDED_OBJ_COUNT gives 0 with wasNull true, while a stored 0 gives 0 with
    // wasNull false.
    this.AddedObjCount = new DbInt(pResultSet.getLong("ADDED_OBJ_COUNT"), pResultSet.wasNull());
    this.UpdatedObjCount = new DbInt(pResultSet.getLong("UPDATED_OBJ_COUNT"), pResultSet.wasNull());
    this.DeletedObjCount = new DbInt(pResultSet.getLong("DELETED_OBJ_COUNT"), pResultSet.wasNull());
    this.RollbackDaGlobalId = pResultSet.getString("ROLLBACK_DA_GLOBAL_ID");
    this.RollbackDaFilepath = pResultSet.getString("ROLLBACK_DA_FILEPATH");
    this.RollbackDaIsCreated = pResultSet.getString("ROLLBACK_DA_IS_CREATED");
    // This runs only once all persisted fields have been set from the row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // This is a single unnamed identifier, placed where the one bind variable of
    // getObjectDbGetStdWhereClause expects it.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IDeploymentLog, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // This matches the class being stored in the master repository.
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpDeploymentLog</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses; each row gets its own object below.
    SnpDeploymentLog objres = new SnpDeploymentLog(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // The clause is appended unchanged after " where ". It must be a complete condition without
    // that keyword, and its bind names must match pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // When the parameters are null, the clause must contain no bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // When no row matches, the result is an empty vector rather than an exception.
      while (infoobj.next()) {
        objres = new SnpDeploymentLog(pSecurityToken);
        // This is the same forced connection as in getObjectByIdent, so later inserts and updates
        // of each listed object also go through the security connection.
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDeploymentLog.getObjectLst:\n{0}",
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
    // The key is inserted from IDeploymentLog as it stands, and nothing here generates it, so it
    // must be set before the insert. The column list and the value list pair up by position.
    qry_work.setSqlTxt("insert into SNP_DEPLOYMENT_LOG (I_DEPLOYMENT_LOG,GLOBAL_ID,NAME,DA_GLOBAL_ID,DA_TYPE,FILEPATH,SOURCE_TYPE,SOURCE_INFO,CREATE_USER,CREATE_DATE,APPLY_USER,APPLY_DATE,APPLY_IS_SUCCESS,RESULT_MESSAGE,ADDED_OBJ_COUNT,UPDATED_OBJ_COUNT,DELETED_OBJ_COUNT,ROLLBACK_DA_GLOBAL_ID,ROLLBACK_DA_FILEPATH,ROLLBACK_DA_IS_CREATED) values (:I_DEPLOYMENT_LOG,:GLOBAL_ID,:NAME,:DA_GLOBAL_ID,:DA_TYPE,:FILEPATH,:SOURCE_TYPE,:SOURCE_INFO,:CREATE_USER,:CREATE_DATE,:APPLY_USER,:APPLY_DATE,:APPLY_IS_SUCCESS,:RESULT_MESSAGE,:ADDED_OBJ_COUNT,:UPDATED_OBJ_COUNT,:DELETED_OBJ_COUNT,:ROLLBACK_DA_GLOBAL_ID,:ROLLBACK_DA_FILEPATH,:ROLLBACK_DA_IS_CREATED)");
    qry_work.addParam(this.IDeploymentLog, Types.NUMERIC, "I_DEPLOYMENT_LOG");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.DaGlobalId, Types.VARCHAR, "DA_GLOBAL_ID");
    qry_work.addParam(this.DaType, Types.VARCHAR, "DA_TYPE");
    qry_work.addParam(this.Filepath, Types.VARCHAR, "FILEPATH");
    qry_work.addParam(this.SourceType, Types.VARCHAR, "SOURCE_TYPE");
    qry_work.addParam(this.SourceInfo, Types.VARCHAR, "SOURCE_INFO");
    qry_work.addParam(this.CreateUser, Types.VARCHAR, "CREATE_USER");
    qry_work.addParam(this.CreateDate, Types.TIMESTAMP, "CREATE_DATE");
    qry_work.addParam(this.ApplyUser, Types.VARCHAR, "APPLY_USER");
    qry_work.addParam(this.ApplyDate, Types.TIMESTAMP, "APPLY_DATE");
    qry_work.addParam(this.ApplyIsSuccess, Types.VARCHAR, "APPLY_IS_SUCCESS");
    qry_work.addParam(this.ResultMessage, Types.VARCHAR, "RESULT_MESSAGE");
    qry_work.addParam(this.AddedObjCount, Types.NUMERIC, "ADDED_OBJ_COUNT");
    qry_work.addParam(this.UpdatedObjCount, Types.NUMERIC, "UPDATED_OBJ_COUNT");
    qry_work.addParam(this.DeletedObjCount, Types.NUMERIC, "DELETED_OBJ_COUNT");
    qry_work.addParam(this.RollbackDaGlobalId, Types.VARCHAR, "ROLLBACK_DA_GLOBAL_ID");
    qry_work.addParam(this.RollbackDaFilepath, Types.VARCHAR, "ROLLBACK_DA_FILEPATH");
    qry_work.addParam(this.RollbackDaIsCreated, Types.VARCHAR, "ROLLBACK_DA_IS_CREATED");
    try {
      // The row count is not checked here, so a failed insert surfaces only as an exception.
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
   * Controls security (setterSecurityControl()) and modifies the AddedObjCount field (column ADDED_OBJ_COUNT).
   */
  public void setAddedObjCount(DbInt newAddedObjCount) throws SecurityAccessException
  {
    // The check comes before the assignment, so a refused change leaves the field untouched.
    setterSecurityControl();
    this.AddedObjCount=newAddedObjCount;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ApplyDate field (column APPLY_DATE).
   */
  public void setApplyDate(Timestamp newApplyDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ApplyDate=newApplyDate;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ApplyIsSuccess field (column APPLY_IS_SUCCESS).
   */
  public void setApplyIsSuccess(String newApplyIsSuccess) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ApplyIsSuccess=newApplyIsSuccess;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ApplyUser field (column APPLY_USER).
   */
  public void setApplyUser(String newApplyUser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ApplyUser=newApplyUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the CreateDate field (column CREATE_DATE).
   */
  public void setCreateDate(Timestamp newCreateDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CreateDate=newCreateDate;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the CreateUser field (column CREATE_USER).
   */
  public void setCreateUser(String newCreateUser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.CreateUser=newCreateUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DaGlobalId field (column DA_GLOBAL_ID).
   */
  public void setDaGlobalId(String newDaGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DaGlobalId=newDaGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DaType field (column DA_TYPE).
   */
  public void setDaType(String newDaType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DaType=newDaType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DeletedObjCount field (column DELETED_OBJ_COUNT).
   */
  public void setDeletedObjCount(DbInt newDeletedObjCount) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DeletedObjCount=newDeletedObjCount;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Filepath field (column FILEPATH).
   */
  public void setFilepath(String newFilepath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Filepath=newFilepath;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the GlobalId field (column GLOBAL_ID).
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IDeploymentLog field (column I_DEPLOYMENT_LOG).
   */
  public void setIDeploymentLog(DbInt newIDeploymentLog) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IDeploymentLog=newIDeploymentLog;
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
   * Controls security (setterSecurityControl()) and modifies the ResultMessage field (column RESULT_MESSAGE).
   */
  public void setResultMessage(String newResultMessage) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ResultMessage=newResultMessage;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RollbackDaFilepath field (column ROLLBACK_DA_FILEPATH).
   */
  public void setRollbackDaFilepath(String newRollbackDaFilepath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RollbackDaFilepath=newRollbackDaFilepath;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RollbackDaGlobalId field (column ROLLBACK_DA_GLOBAL_ID).
   */
  public void setRollbackDaGlobalId(String newRollbackDaGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RollbackDaGlobalId=newRollbackDaGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RollbackDaIsCreated field (column ROLLBACK_DA_IS_CREATED).
   */
  public void setRollbackDaIsCreated(String newRollbackDaIsCreated) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RollbackDaIsCreated=newRollbackDaIsCreated;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceInfo field (column SOURCE_INFO).
   */
  public void setSourceInfo(String newSourceInfo) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceInfo=newSourceInfo;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceType field (column SOURCE_TYPE).
   */
  public void setSourceType(String newSourceType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceType=newSourceType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the UpdatedObjCount field (column UPDATED_OBJ_COUNT).
   */
  public void setUpdatedObjCount(DbInt newUpdatedObjCount) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UpdatedObjCount=newUpdatedObjCount;
  }

  public String toString()
  {
    // This output is used by the FINER logs, and null fields print as "null".
    return "IDeploymentLog:" + this.IDeploymentLog + "\n" + "GlobalId:" + this.GlobalId + "\n" + "Name:" + this.Name + "\n" + "DaGlobalId:" + this.DaGlobalId + "\n" + "DaType:" + this.DaType + "\n" + "Filepath:" + this.Filepath + "\n" + "SourceType:" + this.SourceType + "\n" + "SourceInfo:" + this.SourceInfo + "\n" + "CreateUser:" + this.CreateUser + "\n" + "CreateDate:" + this.CreateDate + "\n" + "ApplyUser:" + this.ApplyUser + "\n" + "ApplyDate:" + this.ApplyDate + "\n" + "ApplyIsSuccess:" + this.ApplyIsSuccess + "\n" + "ResultMessage:" + this.ResultMessage + "\n" + "AddedObjCount:" + this.AddedObjCount + "\n" + "UpdatedObjCount:" + this.UpdatedObjCount + "\n" + "DeletedObjCount:" + this.DeletedObjCount + "\n" + "RollbackDaGlobalId:" + this.RollbackDaGlobalId + "\n" + "RollbackDaFilepath:" + this.RollbackDaFilepath + "\n" + "RollbackDaIsCreated:" + this.RollbackDaIsCreated;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every column except I_DEPLOYMENT_LOG is rewritten, and the key only selects the row.
    // Changing IDeploymentLog after the read therefore points this update at a different row.
    qry_work.setSqlTxt("update SNP_DEPLOYMENT_LOG set GLOBAL_ID=:GLOBAL_ID, NAME=:NAME, DA_GLOBAL_ID=:DA_GLOBAL_ID, DA_TYPE=:DA_TYPE, FILEPATH=:FILEPATH, SOURCE_TYPE=:SOURCE_TYPE, SOURCE_INFO=:SOURCE_INFO, CREATE_USER=:CREATE_USER, CREATE_DATE=:CREATE_DATE, APPLY_USER=:APPLY_USER, APPLY_DATE=:APPLY_DATE, APPLY_IS_SUCCESS=:APPLY_IS_SUCCESS, RESULT_MESSAGE=:RESULT_MESSAGE, ADDED_OBJ_COUNT=:ADDED_OBJ_COUNT, UPDATED_OBJ_COUNT=:UPDATED_OBJ_COUNT, DELETED_OBJ_COUNT=:DELETED_OBJ_COUNT, ROLLBACK_DA_GLOBAL_ID=:ROLLBACK_DA_GLOBAL_ID, ROLLBACK_DA_FILEPATH=:ROLLBACK_DA_FILEPATH, ROLLBACK_DA_IS_CREATED=:ROLLBACK_DA_IS_CREATED where I_DEPLOYMENT_LOG=:I_DEPLOYMENT_LOG");
    qry_work.addParam(this.IDeploymentLog, Types.NUMERIC, "I_DEPLOYMENT_LOG");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.DaGlobalId, Types.VARCHAR, "DA_GLOBAL_ID");
    qry_work.addParam(this.DaType, Types.VARCHAR, "DA_TYPE");
    qry_work.addParam(this.Filepath, Types.VARCHAR, "FILEPATH");
    qry_work.addParam(this.SourceType, Types.VARCHAR, "SOURCE_TYPE");
    qry_work.addParam(this.SourceInfo, Types.VARCHAR, "SOURCE_INFO");
    qry_work.addParam(this.CreateUser, Types.VARCHAR, "CREATE_USER");
    qry_work.addParam(this.CreateDate, Types.TIMESTAMP, "CREATE_DATE");
    qry_work.addParam(this.ApplyUser, Types.VARCHAR, "APPLY_USER");
    qry_work.addParam(this.ApplyDate, Types.TIMESTAMP, "APPLY_DATE");
    qry_work.addParam(this.ApplyIsSuccess, Types.VARCHAR, "APPLY_IS_SUCCESS");
    qry_work.addParam(this.ResultMessage, Types.VARCHAR, "RESULT_MESSAGE");
    qry_work.addParam(this.AddedObjCount, Types.NUMERIC, "ADDED_OBJ_COUNT");
    qry_work.addParam(this.UpdatedObjCount, Types.NUMERIC, "UPDATED_OBJ_COUNT");
    qry_work.addParam(this.DeletedObjCount, Types.NUMERIC, "DELETED_OBJ_COUNT");
    qry_work.addParam(this.RollbackDaGlobalId, Types.VARCHAR, "ROLLBACK_DA_GLOBAL_ID");
    qry_work.addParam(this.RollbackDaFilepath, Types.VARCHAR, "ROLLBACK_DA_FILEPATH");
    qry_work.addParam(this.RollbackDaIsCreated, Types.VARCHAR, "ROLLBACK_DA_IS_CREATED");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row carries the key in IDeploymentLog, either because it is gone or
    // because the key was changed. More than one means the key matched several rows. In either
    // case the exception is raised after the query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
