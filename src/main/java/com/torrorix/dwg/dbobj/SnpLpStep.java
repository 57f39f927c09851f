package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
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
 * Step of a load plan: one row of SNP_LP_STEP in the work repository, identified by I_LP_STEP.
 */
public class SnpLpStep extends DwgObject {
  // Fields
  private DbInt ILpStep;
  private DbInt ILoadPlan;
  private DbInt ParILpStep;
  private String LpStepType;
  private String LpStepName;
  private DbInt StepOrder;

  //Constructors
  public SnpLpStep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the StepOrder field (column STEP_ORDER).
   */
  public DbInt getStepOrder() throws SecurityAccessException
  {
    getterSecurityControl();
    return StepOrder;
  }

  /**
   * Reads the object identified by the given parameters (I_LP_STEP) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLpStep objres = new SnpLpStep(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :I_LP_STEP, so pParameters must hold that single value, as
    // getObjectIdentfiers gives it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. A missing row throws below, after which the finally still
      // closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLpStep.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs on success, on the not-found throw, and on any read failure.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpStep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LP_STEP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LP_STEP.I_LP_STEP, SNP_LP_STEP.I_LOAD_PLAN, SNP_LP_STEP.PAR_I_LP_STEP, SNP_LP_STEP.LP_STEP_TYPE, SNP_LP_STEP.LP_STEP_NAME, SNP_LP_STEP.STEP_ORDER";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LP_STEP=:I_LP_STEP";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() must directly follow the getLong it belongs to. Reordering these lines would
    // attach the wrong null flag to a column.
    this.ILpStep = new DbInt(pResultSet.getLong("I_LP_STEP"), pResultSet.wasNull());
    this.ILoadPlan = new DbInt(pResultSet.getLong("I_LOAD_PLAN"), pResultSet.wasNull());
    // Read with its own wasNull() flag, so a step without a parent gets a DbInt flagged null
    // rather than one meaning parent 0.
    this.ParILpStep = new DbInt(pResultSet.getLong("PAR_I_LP_STEP"), pResultSet.wasNull());
    this.LpStepType = pResultSet.getString("LP_STEP_TYPE");
    this.LpStepName = pResultSet.getString("LP_STEP_NAME");
    this.StepOrder = new DbInt(pResultSet.getLong("STEP_ORDER"), pResultSet.wasNull());
    // Called last, once all six columns are loaded.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // One NUMERIC value, matching the single bind in getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.ILpStep, Types.NUMERIC);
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
   * @return a vector of <code>SnpLpStep</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // Used only to build the SQL text. Each row below creates its own object.
    SnpLpStep objres = new SnpLpStep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // The where clause is appended verbatim. Its bind names must match the names carried by
    // pParameters.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching rows gives an empty vector, never null.
      while (infoobj.next()) {
        objres = new SnpLpStep(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpStep.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the StepOrder field (column STEP_ORDER).
   */
  public void setStepOrder(DbInt newStepOrder) throws SecurityAccessException
  {
    // The check comes first, so a refused change throws and leaves StepOrder as it was.
    setterSecurityControl();
    this.StepOrder=newStepOrder;
  }

  public String toString()
  {
    return "ILpStep:" + this.ILpStep + "\n" + "ILoadPlan:" + this.ILoadPlan + "\n" + "ParILpStep:" + this.ParILpStep + "\n" + "LpStepType:" + this.LpStepType + "\n" + "LpStepName:" + this.LpStepName + "\n" + "StepOrder:" + this.StepOrder;
  }

  private DwgLink mSnpLinkLpSubLpStep;
  private DwgLink mSnpLinkLpStepLpStepVar;

  /**
   * Returns the link to the child steps of this step.
   */
  public DwgLink getSnpLinkLpSubLpStep()
  {
    // Built on first call and then reused. ILpStep is read inside retrieveInstanceLst, so the
    // children are fetched with the value current at that time, not at creation.
    if (mSnpLinkLpSubLpStep == null)
      mSnpLinkLpSubLpStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Children are the steps whose PAR_I_LP_STEP equals this step's ILpStep. The parameter
          // name "PAR_I_LP_STEP" must match the :PAR_I_LP_STEP bind in the clause.
          return getObjectLst(new SnpsParam[] { new SnpsParam(ILpStep, Types.NUMERIC, "PAR_I_LP_STEP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "PAR_I_LP_STEP=:PAR_I_LP_STEP");
        }
      };
    return mSnpLinkLpSubLpStep;
  }

  /**
   * Returns the link to the variables of this step.
   */
  public DwgLink getSnpLinkLpStepLpStepVar()
  {
    if (mSnpLinkLpStepLpStepVar == null)
      mSnpLinkLpStepLpStepVar = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Matched on I_LP_STEP alone, so every VAR_NAME of this step is returned.
          return SnpLpStepVar.getObjectLst(new SnpsParam[] { new SnpsParam(ILpStep, Types.NUMERIC, "I_LP_STEP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_LP_STEP=:I_LP_STEP");
        }
      };
    return mSnpLinkLpStepLpStepVar;
  }

  /**
   * Returns the name of this step.
   */
  public String getObjectInstanceName()
  {
    // Null when LP_STEP_NAME is NULL in the row.
    return LpStepName;
  }
}
