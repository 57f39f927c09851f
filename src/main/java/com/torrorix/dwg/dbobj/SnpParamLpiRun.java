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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Parameter of a load plan run: one row of SNP_PARAM_LPI_RUN in the work repository, identified by I_LP_INST, NB_RUN and PARAM_NAME.
 */
public class SnpParamLpiRun extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ILpInst;
  private DbInt NbRun;
  private String ParamName;
  private String ParamValue;

  //Constructors
  public SnpParamLpiRun(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_PARAM_LPI_RUN where I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN and PARAM_NAME=:PARAM_NAME" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // These bind names must match the named variables in getDeleteOrders(), or the delete has
    // unbound variables.
    res.addElement(new SnpsParam(this.ILpInst, Types.NUMERIC, "I_LP_INST"));
    res.addElement(new SnpsParam(this.NbRun, Types.NUMERIC, "NB_RUN"));
    res.addElement(new SnpsParam(this.ParamName, Types.VARCHAR, "PARAM_NAME"));
    return res;
  }

  /**
   * Returns the ParamName field (column PARAM_NAME).
   */
  public String getParamName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParamName;
  }

  /**
   * Returns the ParamValue field (column PARAM_VALUE).
   */
  public String getParamValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParamValue;
  }

  /**
   * Reads the object identified by the given parameters (I_LP_INST, NB_RUN, PARAM_NAME) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpParamLpiRun objres = new SnpParamLpiRun(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds I_LP_INST, NB_RUN and PARAM_NAME. pParameters must supply them in
    // that order, as getObjectIdentfiers() builds them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. The three-column key is expected to match at most one row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpParamLpiRun.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally also releases the query when the not-found exception is thrown above.
      qry_work.close();
    }
    // The log text is only built when FINER is enabled, which avoids the toString() cost
    // otherwise.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpParamLpiRun.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PARAM_LPI_RUN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_PARAM_LPI_RUN.I_LP_INST, SNP_PARAM_LPI_RUN.NB_RUN, SNP_PARAM_LPI_RUN.PARAM_NAME, SNP_PARAM_LPI_RUN.PARAM_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN and PARAM_NAME=:PARAM_NAME";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() reports on the last column read, so it must be called right after each getLong().
    // getLong() returns 0 for an SQL NULL, and only the flag passed to DbInt tells a stored 0 from
    // a NULL.
    this.ILpInst = new DbInt(pResultSet.getLong("I_LP_INST"), pResultSet.wasNull());
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.ParamName = pResultSet.getString("PARAM_NAME");
    this.ParamValue = pResultSet.getString("PARAM_VALUE");
    // Called only after every persistent field is loaded, so derived state reflects the row just
    // read.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The order here must match getObjectDbGetStdWhereClause(): I_LP_INST, NB_RUN, then
    // PARAM_NAME.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.ILpInst, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.NbRun, Types.NUMERIC);
    LParams[2] = new SnpsParam(this.ParamName, Types.VARCHAR);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpParamLpiRun</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row gets a new object in the loop.
    SnpParamLpiRun objres = new SnpParamLpiRun(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended to the SQL as given. Any bind variables in it must be supplied
    // through pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row returns an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpParamLpiRun(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpParamLpiRun.getObjectLst:\n{0}",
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
    // insertBeforeAction() is empty for this class and generates no key, so the caller must set
    // all three key fields before insert.
    qry_work.setSqlTxt("insert into SNP_PARAM_LPI_RUN (I_LP_INST,NB_RUN,PARAM_NAME,PARAM_VALUE) values (:I_LP_INST,:NB_RUN,:PARAM_NAME,:PARAM_VALUE)");
    qry_work.addParam(this.ILpInst, Types.NUMERIC, "I_LP_INST");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.ParamName, Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(this.ParamValue, Types.VARCHAR, "PARAM_VALUE");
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
   * Controls security (setterSecurityControl()) and modifies the ILpInst field (column I_LP_INST).
   */
  public void setILpInst(DbInt newILpInst) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ILpInst=newILpInst;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the NbRun field (column NB_RUN).
   */
  public void setNbRun(DbInt newNbRun) throws SecurityAccessException
  {
    setterSecurityControl();
    this.NbRun=newNbRun;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParamName field (column PARAM_NAME).
   */
  public void setParamName(String newParamName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParamName=newParamName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParamValue field (column PARAM_VALUE).
   */
  public void setParamValue(String newParamValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParamValue=newParamValue;
  }

  public String toString()
  {
    return "ILpInst:" + this.ILpInst + "\n" + "NbRun:" + this.NbRun + "\n" + "ParamName:" + this.ParamName + "\n" + "ParamValue:" + this.ParamValue;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only PARAM_VALUE is rewritten. The three key fields only choose the row, so changing
    // ILpInst, NbRun or ParamName after reading retargets this update at another row rather than
    // renaming the parameter.
    qry_work.setSqlTxt("update SNP_PARAM_LPI_RUN set PARAM_VALUE=:PARAM_VALUE where I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN and PARAM_NAME=:PARAM_NAME");
    qry_work.addParam(this.ILpInst, Types.NUMERIC, "I_LP_INST");
    qry_work.addParam(this.NbRun, Types.NUMERIC, "NB_RUN");
    qry_work.addParam(this.ParamName, Types.VARCHAR, "PARAM_NAME");
    qry_work.addParam(this.ParamValue, Types.VARCHAR, "PARAM_VALUE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows (row gone or key changed) or more than one row both raise, so a stale or ambiguous
    // object is never silently counted as saved.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
