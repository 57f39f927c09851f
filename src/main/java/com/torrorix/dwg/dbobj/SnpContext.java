package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantContextException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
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
 * Context of the topology: one row of SNP_CONTEXT in the master repository, identified by I_CONTEXT.
 */
public class SnpContext extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IContext;
  private String ContextCode;
  private String ContextName;
  private String DefCont;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  //Constructors
  public SnpContext(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_CONTEXT where I_CONTEXT=:I_CONTEXT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IContext, Types.NUMERIC, "I_CONTEXT"));
    return res;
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
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IContext field (column I_CONTEXT).
   */
  public DbInt getIContext() throws SecurityAccessException
  {
    getterSecurityControl();
    return IContext;
  }

  /**
   * Reads the object identified by the given parameters (I_CONTEXT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpContext objres = new SnpContext(pSecurityToken);
    // The object gets pSecurityConnection as its repository connection, so its insert, update and
    // delete run there. This method never reads pRepositoryConnection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // If no row has this I_CONTEXT, SnpsInexistantObjectException is thrown after the finally
      // block closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpContext.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The isLoggable test keeps toString from running when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpContext.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_CONTEXT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_CONTEXT.I_CONTEXT, SNP_CONTEXT.CONTEXT_CODE, SNP_CONTEXT.CONTEXT_NAME, SNP_CONTEXT.DEF_CONT, SNP_CONTEXT.GLOBAL_ID, SNP_CONTEXT.FIRST_USER, SNP_CONTEXT.LAST_USER, SNP_CONTEXT.FIRST_DATE, SNP_CONTEXT.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_CONTEXT=:I_CONTEXT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow getLong on I_CONTEXT. It is what separates an SQL NULL from a stored 0.
    this.IContext = new DbInt(pResultSet.getLong("I_CONTEXT"), pResultSet.wasNull());
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.ContextName = pResultSet.getString("CONTEXT_NAME");
    this.DefCont = pResultSet.getString("DEF_CONT");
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
    LParams[0] = new SnpsParam(this.IContext, Types.NUMERIC);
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
   * @return a vector of <code>SnpContext</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpContext objres = new SnpContext(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause goes into the SQL text as it stands, so values belong in pParameters. With a
    // null clause, every context is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Each row gets a new instance bound to pSecurityConnection. When no row matches, the vector
      // is empty.
      while (infoobj.next()) {
        objres = new SnpContext(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpContext.getObjectLst:\n{0}",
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
    // Columns and bind variables pair up by name, so a column added here needs both a name in the
    // list and an addParam line.
    qry_work.setSqlTxt("insert into SNP_CONTEXT (I_CONTEXT,CONTEXT_CODE,CONTEXT_NAME,DEF_CONT,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_CONTEXT,:CONTEXT_CODE,:CONTEXT_NAME,:DEF_CONT,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.IContext, Types.NUMERIC, "I_CONTEXT");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ContextName, Types.VARCHAR, "CONTEXT_NAME");
    qry_work.addParam(this.DefCont, Types.VARCHAR, "DEF_CONT");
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
    // Only the key, code, name, DEF_CONT and GLOBAL_ID go into the text. The user and date columns
    // are left out.
    return "IContext:" + this.IContext + "\n" + "ContextCode:" + this.ContextCode + "\n" + "ContextName:" + this.ContextName + "\n" + "DefCont:" + this.DefCont + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten, FIRST_USER and FIRST_DATE included, so those keep their
    // values only as long as the fields hold what was read.
    qry_work.setSqlTxt("update SNP_CONTEXT set CONTEXT_CODE=:CONTEXT_CODE, CONTEXT_NAME=:CONTEXT_NAME, DEF_CONT=:DEF_CONT, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_CONTEXT=:I_CONTEXT");
    qry_work.addParam(this.IContext, Types.NUMERIC, "I_CONTEXT");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.ContextName, Types.VARCHAR, "CONTEXT_NAME");
    qry_work.addParam(this.DefCont, Types.VARCHAR, "DEF_CONT");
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
    // Zero rows means no row has this I_CONTEXT any more, and the call fails instead of passing
    // silently.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is keyed by the fully qualified class name, so moving or renaming this class
    // changes the result.
    return SnpObject.getIObjectsOfClass(SnpContext.class.getName());
  }

  /**
   * Reads the context whose code is pContextCode.
   */
  public static SnpContext getContextByCode(String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // pRepositoryConnection is not passed on: both connections given to getObjectLst are
    // pSecurityConnection. The code is bound as a variable, not pasted into the SQL.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "CONTEXT_CODE=:CONTEXT_CODE");
    if (lst.isEmpty())
      throw new SnpsInexistantContextException("SnpContext.getContextByCode :  " + pContextCode);
    // If several rows share the code, the first returned is kept. The query has no order by, so
    // which row that is depends on the database.
    return (SnpContext) lst.firstElement();
  }

  /**
   * Reads the context whose code is pContextCode, and checks that the user may see it.
   */
  public static SnpContext getContextByCodeSecure(String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpContext context = getContextByCode(pContextCode, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    // The check runs after the read, so the lookup happens for any caller. A caller without rights
    // gets SecurityAccessException instead of the context.
    context.getterSecurityControl();
    return context;
  }

  /**
   * Reads the default context (DEF_CONT = 1).
   */
  public static SnpContext getDefaultContext(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // DEF_CONT is compared with the text "1" bound as VARCHAR, which matches its String field.
    // Both connections are pSecurityConnection.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam("1", Types.VARCHAR, "DEF_CONT") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "DEF_CONT=:DEF_CONT");
    if (lst.isEmpty())
      throw new SnpsInexistantContextException("SnpContext.getDefaultContext");
    // If several rows have DEF_CONT = 1, the first returned is kept, in no set order.
    return (SnpContext) lst.firstElement();
  }

  /**
   * Returns the name of this context.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ContextName;
  }

  /**
   * Returns the export file name of this context: CONT_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "DEV" gives "CONT_DEV.xml". A null pName gives "CONT_null.xml".
    return "CONT_" + pName + ".xml";
  }
}
