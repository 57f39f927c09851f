package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Run of a load plan instance: one row of SNP_LPI_RUN in the work repository, identified by I_LP_INST and NB_RUN.
 */
public class SnpLpiRun extends DwgObject {
  // Fields
  private DbInt ILpInst;
  private DbInt NbRun;
  private String ContextCode;
  private String PagentName;
  private String UserName;
  private String Status;
  private String ReturnCode;
  private String ErrorMessage;
  private Timestamp StartDate;
  private Timestamp EndDate;
  private DbInt Duration;
  private DbInt CecLprReqId;

  //Constructors
  public SnpLpiRun(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the CecLprReqId field (column CEC_LPR_REQ_ID).
   */
  public DbInt getCecLprReqId() throws SecurityAccessException
  {
    getterSecurityControl();
    return CecLprReqId;
  }

  /**
   * Returns the ContextCode field (column CONTEXT_CODE).
   */
  public String getContextCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ContextCode;
  }

  /**
   * Returns the ILpInst field (column I_LP_INST).
   */
  public DbInt getILpInst() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILpInst;
  }

  /**
   * Returns the NbRun field (column NB_RUN).
   */
  public DbInt getNbRun() throws SecurityAccessException
  {
    getterSecurityControl();
    return NbRun;
  }

  /**
   * Returns the PagentName field (column PAGENT_NAME).
   */
  public String getPagentName() throws SecurityAccessException
  {
    getterSecurityControl();
    return PagentName;
  }

  /**
   * Returns the ReturnCode field (column RETURN_CODE).
   */
  public String getReturnCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ReturnCode;
  }

  /**
   * Returns the StartDate field (column START_DATE).
   */
  public Timestamp getStartDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return StartDate;
  }

  /**
   * Returns the Status field (column STATUS).
   */
  public String getStatus() throws SecurityAccessException
  {
    getterSecurityControl();
    return Status;
  }

  /**
   * Reads the object identified by the given parameters (I_LP_INST, NB_RUN) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLpiRun objres = new SnpLpiRun(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used; no row at all raises SnpsInexistantObjectException after the
      // finally block closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLpiRun.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The isLoggable check keeps toString from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpiRun.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LPI_RUN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LPI_RUN.I_LP_INST, SNP_LPI_RUN.NB_RUN, SNP_LPI_RUN.CONTEXT_CODE, SNP_LPI_RUN.PAGENT_NAME, SNP_LPI_RUN.USER_NAME, SNP_LPI_RUN.STATUS, SNP_LPI_RUN.RETURN_CODE, SNP_LPI_RUN.ERROR_MESSAGE, SNP_LPI_RUN.START_DATE, SNP_LPI_RUN.END_DATE, SNP_LPI_RUN.DURATION, SNP_LPI_RUN.CEC_LPR_REQ_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong gives 0 for SQL NULL, so wasNull must be read right after it and before any other
    // column; DbInt keeps that flag to tell a null key from 0.
    this.ILpInst = new DbInt(pResultSet.getLong("I_LP_INST"), pResultSet.wasNull());
    this.NbRun = new DbInt(pResultSet.getLong("NB_RUN"), pResultSet.wasNull());
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.PagentName = pResultSet.getString("PAGENT_NAME");
    this.UserName = pResultSet.getString("USER_NAME");
    this.Status = pResultSet.getString("STATUS");
    this.ReturnCode = pResultSet.getString("RETURN_CODE");
    this.ErrorMessage = pResultSet.getString("ERROR_MESSAGE");
    // getTimestamp returns null itself for SQL NULL, so no wasNull check is needed.
    this.StartDate = pResultSet.getTimestamp("START_DATE");
    this.EndDate = pResultSet.getTimestamp("END_DATE");
    // As for the keys, wasNull applies only to DURATION, read just before it.
    this.Duration = new DbInt(pResultSet.getLong("DURATION"), pResultSet.wasNull());
    // wasNull applies only to CEC_LPR_REQ_ID.
    this.CecLprReqId = new DbInt(pResultSet.getLong("CEC_LPR_REQ_ID"), pResultSet.wasNull());
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The order I_LP_INST, then NB_RUN, matches the where clause of getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.ILpInst, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.NbRun, Types.NUMERIC);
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
   * @return a vector of <code>SnpLpiRun</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; every row below gets a fresh object, so the
    // vector never holds one object twice.
    SnpLpiRun objres = new SnpLpiRun(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as it stands, and its named parameters must match pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpLpiRun(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLpiRun.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the CecLprReqId field (column CEC_LPR_REQ_ID).
   */
  public void setCecLprReqId(DbInt newCecLprReqId) throws SecurityAccessException
  {
    // The security check runs before the field changes, so a refused change leaves the old value
    // in place.
    setterSecurityControl();
    this.CecLprReqId=newCecLprReqId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ReturnCode field (column RETURN_CODE).
   */
  public void setReturnCode(String newReturnCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ReturnCode=newReturnCode;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Status field (column STATUS).
   */
  public void setStatus(String newStatus) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Status=newStatus;
  }

  public String toString()
  {
    // Every persistent field is listed, one per line, for the FINER log.
    return "ILpInst:" + this.ILpInst + "\n" + "NbRun:" + this.NbRun + "\n" + "ContextCode:" + this.ContextCode + "\n" + "PagentName:" + this.PagentName + "\n" + "UserName:" + this.UserName + "\n" + "Status:" + this.Status + "\n" + "ReturnCode:" + this.ReturnCode + "\n" + "ErrorMessage:" + this.ErrorMessage + "\n" + "StartDate:" + this.StartDate + "\n" + "EndDate:" + this.EndDate + "\n" + "Duration:" + this.Duration + "\n" + "CecLprReqId:" + this.CecLprReqId;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The class name is the key looked up in SNP_OBJECT.
    return SnpObject.getIObjectsOfClass(SnpLpiRun.class.getName());
  }

  private DwgLink mSnpLinkLpiRunLpInst;

  /**
   * Returns the link to the parent SnpLpInst of this object (SnpLpInst rows where I_LP_INST=:I_LP_INST).
   */
  public DwgLink getSnpLinkLpiRunLpInst()
  {
    // The link is built on first use and then kept for the life of this object.
    if (mSnpLinkLpiRunLpInst == null)
      mSnpLinkLpiRunLpInst = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // ILpInst is read when the parent list is retrieved, not when the link is built. The
          // parent is read with this run's repository connection.
          return SnpLpInst.getObjectLst(new SnpsParam[] { new SnpsParam(ILpInst, Types.NUMERIC, "I_LP_INST") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_LP_INST=:I_LP_INST");
        }
      };
    return mSnpLinkLpiRunLpInst;
  }

  /**
   * Returns the name of the load plan of this run.
   */
  public String getLoadPlanName()
  {
    SnpLpInst lpi;
    try
    {
      // getInstance declares checked exceptions; wrapping them in SnpsRuntimeException lets this
      // getter keep no throws clause.
      lpi = (SnpLpInst) getSnpLinkLpiRunLpInst().getInstance();
    }
    catch (Exception e)
    {
      throw new SnpsRuntimeException(e);
    }
    // Returns null when no SnpLpInst row matches I_LP_INST.
    return lpi == null ? null : lpi.getLoadPlanName();
  }
}
