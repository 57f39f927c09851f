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
 * Enterprise scheduler of the topology: one row of SNP_ESS in the master repository, identified by I_ESS.
 */
public class SnpEss extends DwgObject {
  // Fields
  private DbInt IEss;
  private String EssName;
  private String AsyncJndiName;
  private String InitialCtxFactory;
  private String ProviderUrl;
  private String SecuPrincipal;
  private String SecuCredentials;
  private String SecuRuntimePrincipal;
  private String SecuRuntimeCredentials;

  //Constructors
  public SnpEss(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the AsyncJndiName field (column ASYNC_JNDI_NAME).
   */
  public String getAsyncJndiName() throws SecurityAccessException
  {
    // Every getter runs getterSecurityControl first, so reading any field can throw
    // SecurityAccessException.
    getterSecurityControl();
    return AsyncJndiName;
  }

  /**
   * Returns the InitialCtxFactory field (column INITIAL_CTX_FACTORY).
   */
  public String getInitialCtxFactory() throws SecurityAccessException
  {
    getterSecurityControl();
    return InitialCtxFactory;
  }

  /**
   * Returns the ProviderUrl field (column PROVIDER_URL).
   */
  public String getProviderUrl() throws SecurityAccessException
  {
    getterSecurityControl();
    return ProviderUrl;
  }

  /**
   * Returns the SecuCredentials field (column SECU_CREDENTIALS).
   */
  public String getSecuCredentials() throws SecurityAccessException
  {
    getterSecurityControl();
    return SecuCredentials;
  }

  /**
   * Returns the SecuPrincipal field (column SECU_PRINCIPAL).
   */
  public String getSecuPrincipal() throws SecurityAccessException
  {
    getterSecurityControl();
    return SecuPrincipal;
  }

  /**
   * Returns the SecuRuntimeCredentials field (column SECU_RUNTIME_CREDENTIALS).
   */
  public String getSecuRuntimeCredentials() throws SecurityAccessException
  {
    getterSecurityControl();
    return SecuRuntimeCredentials;
  }

  /**
   * Returns the SecuRuntimePrincipal field (column SECU_RUNTIME_PRINCIPAL).
   */
  public String getSecuRuntimePrincipal() throws SecurityAccessException
  {
    getterSecurityControl();
    return SecuRuntimePrincipal;
  }

  /**
   * Reads the object identified by the given parameters (I_ESS) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpEss objres = new SnpEss(pSecurityToken);
    // SNP_ESS is in the master repository, so the read and any later use of the repository
    // connection go through pSecurityConnection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_ESS is the key, so only the first row is read; no row raises
      // SnpsInexistantObjectException.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpEss.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpEss.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_ESS";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_ESS.I_ESS, SNP_ESS.ESS_NAME, SNP_ESS.ASYNC_JNDI_NAME, SNP_ESS.INITIAL_CTX_FACTORY, SNP_ESS.PROVIDER_URL, SNP_ESS.SECU_PRINCIPAL, SNP_ESS.SECU_CREDENTIALS, SNP_ESS.SECU_RUNTIME_PRINCIPAL, SNP_ESS.SECU_RUNTIME_CREDENTIALS";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_ESS=:I_ESS";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong returns 0 for SQL NULL, so wasNull must be called right after it and before the next
    // getter; a null I_ESS becomes a DbInt marked null rather than 0.
    this.IEss = new DbInt(pResultSet.getLong("I_ESS"), pResultSet.wasNull());
    this.EssName = pResultSet.getString("ESS_NAME");
    this.AsyncJndiName = pResultSet.getString("ASYNC_JNDI_NAME");
    this.InitialCtxFactory = pResultSet.getString("INITIAL_CTX_FACTORY");
    this.ProviderUrl = pResultSet.getString("PROVIDER_URL");
    this.SecuPrincipal = pResultSet.getString("SECU_PRINCIPAL");
    this.SecuCredentials = pResultSet.getString("SECU_CREDENTIALS");
    this.SecuRuntimePrincipal = pResultSet.getString("SECU_RUNTIME_PRINCIPAL");
    this.SecuRuntimeCredentials = pResultSet.getString("SECU_RUNTIME_CREDENTIALS");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // Typed NUMERIC and unnamed: it fills the single :I_ESS bind of the where clause.
    LParams[0] = new SnpsParam(this.IEss, Types.NUMERIC);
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
   * @return a vector of <code>SnpEss</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpEss objres = new SnpEss(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // pParameters may be null only when pWhereClause has no binds.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh instance per row keeps the objects in the vector independent.
        objres = new SnpEss(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpEss.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Both credential columns are masked because FINER logging in getObjectByIdent and
    // getObjectLst prints toString; a null stays null so a missing credential still shows.
    // Principals and URL print as they are.
    return "IEss:" + this.IEss + "\n" + "EssName:" + this.EssName + "\n" + "AsyncJndiName:" + this.AsyncJndiName + "\n" + "InitialCtxFactory:" + this.InitialCtxFactory + "\n" + "ProviderUrl:" + this.ProviderUrl + "\n" + "SecuPrincipal:" + this.SecuPrincipal + "\n" + "SecuCredentials:" + (this.SecuCredentials == null ? null : "********") + "\n" + "SecuRuntimePrincipal:" + this.SecuRuntimePrincipal + "\n" + "SecuRuntimeCredentials:" + (this.SecuRuntimeCredentials == null ? null : "********");
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is by class name, so renaming or moving SnpEss changes the key searched in
    // SNP_OBJECT.
    return SnpObject.getIObjectsOfClass(SnpEss.class.getName());
  }

  /**
   * Reads the enterprise scheduler named pEssName.
   */
  public static SnpEss getEssSchedulerByName(String pEssName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The name is bound as :ESS_NAME rather than pasted into the where text; both connection
    // arguments are pSecurityConnection because SNP_ESS is in the master repository.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pEssName, Types.VARCHAR, "ESS_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "ESS_NAME=:ESS_NAME");
    // Unlike getObjectLst, an unknown name throws instead of giving an empty result.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpEss.getEssSchedulerByName :  " + MSG_OBJ_NOT_EXIST);
    // With no ORDER BY, if several schedulers share the name, which one comes first is not fixed.
    return (SnpEss) lst.firstElement();
  }
}
