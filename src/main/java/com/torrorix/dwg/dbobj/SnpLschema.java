package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.UUIDUtils;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.AbstractContext;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.SessionContext;

/**
 * Logical schema of the topology: one row of SNP_LSCHEMA in the master repository, identified by I_LSCHEMA.
 */
public class SnpLschema extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt ILschema;
  private String LschemaName;
  private DbInt ITechno;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  //Constructors
  public SnpLschema(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_LSCHEMA where I_LSCHEMA=:I_LSCHEMA" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA"));
    return res;
  }

  /**
   * Returns the ILschema field (column I_LSCHEMA).
   */
  public DbInt getILschema() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILschema;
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
   * Reads the object identified by the given parameters (I_LSCHEMA) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLschema objres = new SnpLschema(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLschema.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLschema.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LSCHEMA";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LSCHEMA.I_LSCHEMA, SNP_LSCHEMA.LSCHEMA_NAME, SNP_LSCHEMA.I_TECHNO, SNP_LSCHEMA.GLOBAL_ID, SNP_LSCHEMA.FIRST_USER, SNP_LSCHEMA.LAST_USER, SNP_LSCHEMA.FIRST_DATE, SNP_LSCHEMA.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LSCHEMA=:I_LSCHEMA";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.ILschema = new DbInt(pResultSet.getLong("I_LSCHEMA"), pResultSet.wasNull());
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.ITechno = new DbInt(pResultSet.getLong("I_TECHNO"), pResultSet.wasNull());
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
    LParams[0] = new SnpsParam(this.ILschema, Types.NUMERIC);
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
   * @return a vector of <code>SnpLschema</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLschema objres = new SnpLschema(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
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
        objres = new SnpLschema(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLschema.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_LSCHEMA (I_LSCHEMA,LSCHEMA_NAME,I_TECHNO,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_LSCHEMA,:LSCHEMA_NAME,:I_TECHNO,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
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

  public String toString()
  {
    return "ILschema:" + this.ILschema + "\n" + "LschemaName:" + this.LschemaName + "\n" + "ITechno:" + this.ITechno + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_LSCHEMA set LSCHEMA_NAME=:LSCHEMA_NAME, I_TECHNO=:I_TECHNO, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_LSCHEMA=:I_LSCHEMA");
    qry_work.addParam(this.ILschema, Types.NUMERIC, "I_LSCHEMA");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpLschema.class.getName());
  }

  private DwgLink mLinkLschemaTechno;

  /**
   * Returns the link to the parent SnpTechno of this object (SnpTechno rows where I_TECHNO=:I_TECHNO).
   */
  public DwgLink getLinkLschemaTechno()
  {
    if (mLinkLschemaTechno == null)
      mLinkLschemaTechno = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpTechno.getObjectLst(new SnpsParam[] { new SnpsParam(ITechno, Types.NUMERIC, "I_TECHNO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TECHNO=:I_TECHNO");
        }
      };
    return mLinkLschemaTechno;
  }

  /**
   * Returns the technology of this logical schema.
   */
  public SnpTechno getTechnoObject() throws Exception
  {
    return (SnpTechno) getLinkLschemaTechno().getInstance();
  }

  /**
   * Reads the logical schema named pLschemaName.
   */
  public static SnpLschema getLschemaByName(String pLschemaName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "LSCHEMA_NAME=:LSCHEMA_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLschema.getLschemaByName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpLschema) lst.firstElement();
  }

  private static final String LOCAL_NAME_CACHE = SnpLschema.class.getName() + ".localNames";

  /**
   * Empties the cache of physical schema names and patterns kept in pContext, after the topology has changed.
   */
  public static void resetCache(AbstractContext pContext)
  {
    Map<String, String[]> cache = (Map<String, String[]>) pContext.getAttribute(LOCAL_NAME_CACHE);
    if (cache != null)
      cache.clear();
  }

  /**
   * Returns the name of the object pObjectName in the physical schema that the logical schema pLschemaName
   * stands for in the context pContextCode: the local object pattern of the physical schema (else of its
   * technology), such as %SCHEMA.%OBJECT, with the catalog, schema and object names put in; without a pattern, the
   * catalog and schema that are set prefix the name.
   */
  public static String getLocalObjectName(String pLschemaName, String pObjectName, String pContextCode, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, SessionContext pSessionContext) throws Exception
  {
    String[] pschema = getLocalPattern(pLschemaName, pContextCode, "LOC_OBJ_PATTERN", pSecurityConnection);
    if (pschema[2] != null && pschema[2].length() > 0)
      return fillPattern(pschema[2], pschema[0], pschema[1], pObjectName);
    StringBuilder res = new StringBuilder();
    if (pschema[0] != null && pschema[0].length() > 0)
      res.append(pschema[0]).append('.');
    if (pschema[1] != null && pschema[1].length() > 0)
      res.append(pschema[1]).append('.');
    return res.append(pObjectName).toString();
  }

  /**
   * Returns the SQL expression giving the next value of the native sequence pDbSeqName of the logical schema in
   * the context: the local sequence pattern (LOC_SEQ_PATTERN) of the physical schema, else of its technology, filled
   * as in getLocalObjectName, or null when neither has one. Without pWithSchema, the catalog and schema are left out.
   */
  public static String getLocalSeqNextValString(String pLschemaName, String pDbSeqName, String pContextCode, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, boolean pWithSchema, SessionContext pSessionContext) throws Exception
  {
    return getLocalSeqString(pLschemaName, pDbSeqName, pContextCode, "LOC_SEQ_PATTERN", pSecurityConnection, pWithSchema);
  }

  /**
   * As getLocalSeqNextValString, for the current value of the sequence (LOC_SEQ_CURR_PATTERN).
   */
  public static String getLocalSeqCurrentValString(String pLschemaName, String pDbSeqName, String pContextCode, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, boolean pWithSchema, SessionContext pSessionContext) throws Exception
  {
    return getLocalSeqString(pLschemaName, pDbSeqName, pContextCode, "LOC_SEQ_CURR_PATTERN", pSecurityConnection, pWithSchema);
  }

  private static String getLocalSeqString(String pLschemaName, String pDbSeqName, String pContextCode, String pPatternCol, DwgConnectConnection pSecurityConnection, boolean pWithSchema) throws Exception
  {
    String[] pschema = getLocalPattern(pLschemaName, pContextCode, pPatternCol, pSecurityConnection);
    String pattern = pschema[2];
    if (pattern == null || pattern.length() == 0)
      return null;
    if (!pWithSchema)
      pattern = SnpsStringTools.replaceAll(SnpsStringTools.replaceAll(pattern, "%CATALOG.", ""), "%SCHEMA.", "");
    return fillPattern(pattern, pschema[0], pschema[1], pDbSeqName);
  }

  private static String fillPattern(String pPattern, String pCatalog, String pSchema, String pObjectName)
  {
    String res = SnpsStringTools.replaceAll(pPattern, "%CATALOG", SnpsStringTools.replaceNVL(pCatalog));
    res = SnpsStringTools.replaceAll(res, "%SCHEMA", SnpsStringTools.replaceNVL(pSchema));
    return SnpsStringTools.replaceAll(res, "%OBJECT", pObjectName);
  }

  /**
   * Reads the catalog, the schema and the pattern pPatternCol (of the physical schema, else of its technology) of the
   * logical schema in the context. They are kept in the agent's context until resetCache.
   */
  private static String[] getLocalPattern(String pLschemaName, String pContextCode, String pPatternCol, DwgConnectConnection pSecurityConnection) throws Exception
  {
    AgentContext agentContext = AgentContext.getInstance();
    Map<String, String[]> cache;
    synchronized (agentContext)
    {
      cache = (Map<String, String[]>) agentContext.getAttribute(LOCAL_NAME_CACHE);
      if (cache == null)
      {
        cache = new ConcurrentHashMap<String, String[]>();
        agentContext.setAttribute(LOCAL_NAME_CACHE, cache);
      }
    }
    String key = pLschemaName + "\u0000" + pContextCode + "\u0000" + pPatternCol;
    String[] res = cache.get(key);
    if (res != null)
      return res;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt("select P.CATALOG_NAME, P.SCHEMA_NAME, P." + pPatternCol + ", T." + pPatternCol
                       + " from SNP_PSCHEMA P, SNP_PSCHEMA_CONT PC, SNP_LSCHEMA L, SNP_CONTEXT C, SNP_CONNECT CN, SNP_TECHNO T"
                       + " where PC.I_PSCHEMA=P.I_PSCHEMA and PC.I_LSCHEMA=L.I_LSCHEMA and PC.I_CONTEXT=C.I_CONTEXT"
                       + " and CN.I_CONNECT=P.I_CONNECT and T.I_TECHNO=CN.I_TECHNO"
                       + " and L.LSCHEMA_NAME=:LSCHEMA_NAME and C.CONTEXT_CODE=:CONTEXT_CODE");
    qry_work.addParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE");
    try
    {
      ResultSet rs = qry_work.executeQuery();
      if (!rs.next())
        throw new SnpsInexistantObjectException("SnpLschema : logical schema " + pLschemaName + " has no physical schema in context " + pContextCode);
      res = new String[] { rs.getString(1), rs.getString(2), rs.getString(3) != null ? rs.getString(3) : rs.getString(4) };
    }
    finally
    {
      qry_work.close();
    }
    cache.put(key, res);
    return res;
  }

  /**
   * Returns an identifier of pLength characters (digits and upper case letters) derived from pKey, whose characters
   * are taken in the charset pEncoding (the platform's when null): the same key always gives the same identifier.
   */
  public static String getShortUUID(AgentContext pAgentContext, String pKey, String pEncoding, int pLength)
  {
    try
    {
      byte[] bytes = pEncoding == null ? pKey.getBytes() : pKey.getBytes(pEncoding);
      return UUIDUtils.getNameFromUUID(UUID.nameUUIDFromBytes(bytes).toString(), pLength, false, true);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns the name of this logical schema.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LschemaName;
  }

  /**
   * Returns the export file name of this logical schema: LSC_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    return "LSC_" + pName + ".xml";
  }
}
