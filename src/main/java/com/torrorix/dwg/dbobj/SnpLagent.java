package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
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
 * Logical agent of the topology: one row of SNP_LAGENT in the master repository, identified by I_LAGENT.
 */
public class SnpLagent extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, ISnpSmartExportable, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt ILagent;
  private String LagentName;
  private String EngineType;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  //Constructors
  public SnpLagent(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the ILagent field (column I_LAGENT).
   */
  public DbInt getILagent() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILagent;
  }

  /**
   * Returns the LagentName field (column LAGENT_NAME).
   */
  public String getLagentName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LagentName;
  }

  /**
   * Reads the object identified by the given parameters (I_LAGENT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLagent objres = new SnpLagent(pSecurityToken);
    // SNP_LAGENT lives in the master repository (location "M"), so pRepositoryConnection is
    // ignored. insertAction and updateAction later use this connection as their repository
    // connection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The read runs on the security connection, matching the connection stored in the object.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLagent.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLagent.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LAGENT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LAGENT.I_LAGENT, SNP_LAGENT.LAGENT_NAME, SNP_LAGENT.ENGINE_TYPE, SNP_LAGENT.GLOBAL_ID, SNP_LAGENT.FIRST_USER, SNP_LAGENT.LAST_USER, SNP_LAGENT.FIRST_DATE, SNP_LAGENT.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LAGENT=:I_LAGENT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.ILagent = new DbInt(pResultSet.getLong("I_LAGENT"), pResultSet.wasNull());
    this.LagentName = pResultSet.getString("LAGENT_NAME");
    this.EngineType = pResultSet.getString("ENGINE_TYPE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ILagent, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLagent</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLagent objres = new SnpLagent(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // The list is read from the security connection. pRepositoryConnection is not used in this
    // method.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpLagent(pSecurityToken);
        // Each object stores the security connection as its repository connection, as
        // getObjectByIdent does.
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLagent.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_LAGENT (I_LAGENT,LAGENT_NAME,ENGINE_TYPE,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_LAGENT,:LAGENT_NAME,:ENGINE_TYPE,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    // The insert binds the same eight named parameters as the update, through addParams.
    addParams(qry_work);
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    // nbrows stays 0 if executeUpdate throws, but that exception propagates before the check
    // below.
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_LAGENT set LAGENT_NAME=:LAGENT_NAME, ENGINE_TYPE=:ENGINE_TYPE, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_LAGENT=:I_LAGENT");
    addParams(qry_work);
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows, meaning the row is gone, or more than one row raises
    // SnpsInconsistentStateException, after the query has been closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /** Binds the columns of the insert and update statements. */
  private void addParams(SnpsQuery pQuery) {
    // Both insertAction and updateAction use these bindings. In the update, I_LAGENT fills the
    // where clause instead of a set column. A new column must be bound here and added to both
    // statement texts.
    pQuery.addParam(this.ILagent, Types.NUMERIC, "I_LAGENT");
    pQuery.addParam(this.LagentName, Types.VARCHAR, "LAGENT_NAME");
    pQuery.addParam(this.EngineType, Types.VARCHAR, "ENGINE_TYPE");
    pQuery.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    pQuery.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    pQuery.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    pQuery.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    pQuery.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
  }

  public String toString()
  {
    return "ILagent:" + this.ILagent + "\n" + "LagentName:" + this.LagentName + "\n" + "EngineType:" + this.EngineType;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpLagent.class.getName());
  }

  /**
   * Reads the logical agent named pLagentName.
   */
  public static SnpLagent getLogicalAgentByCode(String pLagentName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The lookup runs on the security connection, and pRepositoryConnection is ignored. No match
    // raises SnpsInexistantObjectException. With several matches, the first row returned is used,
    // and the query sets no order.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLagentName, Types.VARCHAR, "LAGENT_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "LAGENT_NAME=:LAGENT_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLagent.getLogicalAgentByCode :  " + MSG_OBJ_NOT_EXIST);
    return (SnpLagent) lst.firstElement();
  }

  /**
   * Reads the logical agents that the physical agent pAgentName stands for, each with the context
   * of that mapping.
   * @return a vector of { SnpLagent, SnpContext } arrays, one per mapping.
   */
  public static Vector getLogicalAgentLst(String pAgentName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    Vector ids = new Vector();
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // This gives one row per mapping of the named physical agent to a logical agent in a context.
    // An unknown agent name gives an empty result.
    qry_work.setSqlTxt("select AA.I_LAGENT, AA.I_CONTEXT from SNP_ALLOC_AGENT AA, SNP_AGENT A where AA.I_AGENT=A.I_AGENT and A.AGENT_NAME=:AGENT_NAME");
    qry_work.addParam(new SnpsParam[] { new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME") });
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // The ids are collected and the query is closed before any object is read. The lookups
        // below then open their own queries while no result set is left open.
        ids.addElement(new DbInt[] { new DbInt(infoobj.getLong("I_LAGENT")), new DbInt(infoobj.getLong("I_CONTEXT")) });
      }
    }
    finally {
      qry_work.close();
    }
    Vector vctres = new Vector();
    for (int i = 0; i < ids.size(); i++) {
      DbInt[] id = (DbInt[]) ids.elementAt(i);
      // Each pair needs two lookups. A missing logical agent or context raises
      // SnpsInexistantObjectException and aborts the whole list.
      vctres.addElement(new Object[] {
          getObjectByIdent(new SnpsParam[] { new SnpsParam(id[0], Types.NUMERIC, "I_LAGENT") }, pSecurityConnection, pSecurityConnection, pSecurityToken),
          SnpContext.getObjectByIdent(new SnpsParam[] { new SnpsParam(id[1], Types.NUMERIC, "I_CONTEXT") }, pSecurityConnection, pSecurityConnection, pSecurityToken) });
    }
    return vctres;
  }

  /**
   * Returns the name of this logical agent.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LagentName;
  }

  /**
   * Returns the export file name of this logical agent: LAGENT_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For pName "A" this gives "LAGENT_A.xml".
    return "LAGENT_" + pName + ".xml";
  }
}
