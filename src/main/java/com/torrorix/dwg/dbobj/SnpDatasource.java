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
 * Data source through which an agent reaches a data server: one row of SNP_DATASOURCE in the master repository,
 * identified by I_AGENT and I_CONNECT.
 */
public class SnpDatasource extends DwgObject {
  // Fields
  private DbInt IAgent;
  private DbInt IConnect;
  private String JndiName;

  //Constructors
  public SnpDatasource(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Reads the object identified by the given parameters (I_AGENT, I_CONNECT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpDatasource objres = new SnpDatasource(pSecurityToken);
    // SNP_DATASOURCE is in the master repository (location "M"), so the security connection
    // replaces the repository connection. pRepositoryConnection is not used here.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The read goes through the security connection for the same reason.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpDatasource.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDatasource.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_DATASOURCE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_DATASOURCE.I_AGENT, SNP_DATASOURCE.I_CONNECT, SNP_DATASOURCE.JNDI_NAME";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // Both key columns are needed. The identifiers from getObjectIdentfiers() come in this same
    // order: I_AGENT, then I_CONNECT.
    return "I_AGENT=:I_AGENT and I_CONNECT=:I_CONNECT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull() must follow its own getLong(), because getLong() returns 0 for a NULL key
    // column.
    this.IAgent = new DbInt(pResultSet.getLong("I_AGENT"), pResultSet.wasNull());
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    this.JndiName = pResultSet.getString("JNDI_NAME");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IAgent, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IConnect, Types.NUMERIC);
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
   * @return a vector of <code>SnpDatasource</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpDatasource objres = new SnpDatasource(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // pRepositoryConnection is ignored here as well, and every object gets the security connection
    // as its repository connection.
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
        objres = new SnpDatasource(pSecurityToken);
        // Keeps each listed object on the master-repository connection, the same as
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDatasource.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Returns the JndiName field.
   * @return the JndiName field.
   */
  public String getJndiName() throws SecurityAccessException
  {
    getterSecurityControl();
    return JndiName;
  }

  public String toString()
  {
    return "IAgent:" + this.IAgent + "\n" + "IConnect:" + this.IConnect + "\n" + "JndiName:" + this.JndiName;
  }

  /**
   * Reads the data source of the data server pIConnect for the agent named pAgentName, or returns null when there is none.
   */
  public static SnpDatasource getSnpDatasourceByIConnectAndAgentName(DbInt pIConnect, String pAgentName, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The agent is found by name through a subquery on SNP_AGENT. Both connection arguments are
    // the security connection, because both tables are read from the master repository.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pIConnect, Types.NUMERIC, "I_CONNECT"), new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME") },
                              pSecurityConnection, pSecurityConnection, pSecurityToken,
                              "I_CONNECT=:I_CONNECT and I_AGENT in (select I_AGENT from SNP_AGENT where AGENT_NAME=:AGENT_NAME)");
    // Returns null when nothing matches. When several agents share the name, more than one row can
    // come back and the first is taken without any ordering.
    return lst.isEmpty() ? null : (SnpDatasource) lst.firstElement();
  }
}
