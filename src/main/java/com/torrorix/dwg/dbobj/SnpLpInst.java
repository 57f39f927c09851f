package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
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
 * Load plan instance: one row of SNP_LP_INST in the work repository, identified by I_LP_INST.
 */
public class SnpLpInst extends DwgObject {
  // Fields
  private DbInt ILpInst;
  private DbInt ILoadPlan;
  private String LoadPlanName;
  private DbInt MaxCecLpr;
  private String CecLprBehavior;
  private DbInt CecLprPollIntv;

  //Constructors
  public SnpLpInst(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the CecLprBehavior field (column CEC_LPR_BEHAVIOR).
   */
  public String getCecLprBehavior() throws SecurityAccessException
  {
    // The check runs before the value is returned, so a refused access throws
    // SecurityAccessException instead of yielding the field.
    getterSecurityControl();
    return CecLprBehavior;
  }

  /**
   * Returns the CecLprPollIntv field (column CEC_LPR_POLL_INTV).
   */
  public DbInt getCecLprPollIntv() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecLprPollIntv;
  }

  /**
   * Returns the ILoadPlan field (column I_LOAD_PLAN).
   */
  public DbInt getILoadPlan() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILoadPlan;
  }

  /**
   * Returns the LoadPlanName field (column LOAD_PLAN_NAME).
   */
  public String getLoadPlanName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LoadPlanName;
  }

  /**
   * Returns the MaxCecLpr field (column MAX_CEC_LPR).
   */
  public DbInt getMaxCecLpr() throws SecurityAccessException
  {
    getterSecurityControl();
    return MaxCecLpr;
  }

  /**
   * Reads the object identified by the given parameters (I_LP_INST) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLpInst objres = new SnpLpInst(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :I_LP_INST, so pParameters must carry exactly that one value, as
    // getObjectIdentfiers builds it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used. I_LP_INST picks a single row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // When no row is found, nothing is returned, and the connections already set on objres are
        // dropped with it.
        throw new SnpsInexistantObjectException("SnpLpInst.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed whether the row was found, missing, or failed to read.
      qry_work.close();
    }
    // The check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpInst.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LP_INST";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LP_INST.I_LP_INST, SNP_LP_INST.I_LOAD_PLAN, SNP_LP_INST.LOAD_PLAN_NAME, SNP_LP_INST.MAX_CEC_LPR, SNP_LP_INST.CEC_LPR_BEHAVIOR, SNP_LP_INST.CEC_LPR_POLL_INTV";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LP_INST=:I_LP_INST";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each getLong must be followed at once by its own wasNull(), which reports on the last column
    // read. getLong gives 0 for SQL NULL, and only the flag tells the two apart.
    this.ILpInst = new DbInt(pResultSet.getLong("I_LP_INST"), pResultSet.wasNull());
    this.ILoadPlan = new DbInt(pResultSet.getLong("I_LOAD_PLAN"), pResultSet.wasNull());
    // getString already gives null for SQL NULL, so string columns need no separate flag.
    this.LoadPlanName = pResultSet.getString("LOAD_PLAN_NAME");
    this.MaxCecLpr = new DbInt(pResultSet.getLong("MAX_CEC_LPR"), pResultSet.wasNull());
    this.CecLprBehavior = pResultSet.getString("CEC_LPR_BEHAVIOR");
    this.CecLprPollIntv = new DbInt(pResultSet.getLong("CEC_LPR_POLL_INTV"), pResultSet.wasNull());
    // Runs only after every persistent column is set, so the non-persistent fields see a complete
    // row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Must stay in step with the where clause: one NUMERIC value for I_LP_INST.
    LParams[0] = new SnpsParam(this.ILpInst, Types.NUMERIC);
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
   * @return a vector of <code>SnpLpInst</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses. Every row below gets a fresh object.
    SnpLpInst objres = new SnpLpInst(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written, so its bind names must match those carried by
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Parameters are skipped when null, which suits only a where clause without bind names.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // When no rows match, the result is an empty vector, never null.
      while (infoobj.next()) {
        objres = new SnpLpInst(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpInst.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "ILpInst:" + this.ILpInst + "\n" + "ILoadPlan:" + this.ILoadPlan + "\n" + "LoadPlanName:" + this.LoadPlanName + "\n" + "MaxCecLpr:" + this.MaxCecLpr + "\n" + "CecLprBehavior:" + this.CecLprBehavior + "\n" + "CecLprPollIntv:" + this.CecLprPollIntv;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // Keyed by the fully qualified class name, so moving or renaming this class changes which
    // SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpLpInst.class.getName());
  }
}
