package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpConnectProp;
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
 * Property of a data server: one row of SNP_CONNECT_PROP in the master repository, identified by I_CONNECT and PROP_KEY.
 */
public class SnpConnectProp extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IConnect;
  private String PropKey;
  private String PropValue;
  private String IndUndefined;

  //Constructors
  public SnpConnectProp(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

  /**
   * Builds an object with no security token, for code that runs outside a security context. The argument only
   * selects this overload (callers pass null) and is not read.
   */
  public SnpConnectProp(GeneratedSnpConnectProp pNoSecurityToken) throws SecurityAccessException {
    super(null);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_CONNECT_PROP where I_CONNECT=:I_CONNECT and PROP_KEY=:PROP_KEY" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IConnect, Types.NUMERIC, "I_CONNECT"));
    res.addElement(new SnpsParam(this.PropKey, Types.VARCHAR, "PROP_KEY"));
    return res;
  }

  /**
   * Returns the PropKey field (column PROP_KEY).
   */
  public String getPropKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return PropKey;
  }

  /**
   * Returns the PropValue field (column PROP_VALUE_CLOB).
   */
  public String getPropValue() throws SecurityAccessException
  {
    getterSecurityControl();
    return PropValue;
  }

  /**
   * Reads the object identified by the given parameters (I_CONNECT, PROP_KEY) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpConnectProp objres = new SnpConnectProp(pSecurityToken);
    // The object gets pSecurityConnection as its repository connection, so its later insert,
    // update and delete run there. This method never reads pRepositoryConnection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must supply the two bind variables of the where clause, I_CONNECT and PROP_KEY.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // If no row has this key, SnpsInexistantObjectException is thrown, and the finally block
      // still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpConnectProp.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The isLoggable test keeps toString from building its text, property value included, when
    // FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpConnectProp.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_CONNECT_PROP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_CONNECT_PROP.I_CONNECT, SNP_CONNECT_PROP.PROP_KEY, SNP_CONNECT_PROP.PROP_VALUE_CLOB, SNP_CONNECT_PROP.IND_UNDEFINED";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_CONNECT=:I_CONNECT and PROP_KEY=:PROP_KEY";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow getLong on the same column. getLong returns 0 for SQL NULL, and only
    // wasNull tells that apart from a stored 0.
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    this.PropKey = pResultSet.getString("PROP_KEY");
    this.PropValue = pResultSet.getString("PROP_VALUE_CLOB");
    this.IndUndefined = pResultSet.getString("IND_UNDEFINED");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The order is the same as in the where clause: I_CONNECT, then PROP_KEY. Unlike
    // getDeleteParam, these entries carry no names.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IConnect, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.PropKey, Types.VARCHAR);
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
   * @return a vector of <code>SnpConnectProp</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row below gets a new one.
    SnpConnectProp objres = new SnpConnectProp(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause goes into the SQL text as it stands, so values belong in pParameters. With a
    // null clause, every row of the table is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // When no row matches, the vector comes back empty and no exception is thrown.
      while (infoobj.next()) {
        objres = new SnpConnectProp(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpConnectProp.getObjectLst:\n{0}",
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
    // Every column is written, so a field left null inserts NULL. The row count is not checked
    // here.
    qry_work.setSqlTxt("insert into SNP_CONNECT_PROP (I_CONNECT,PROP_KEY,PROP_VALUE_CLOB,IND_UNDEFINED) values (:I_CONNECT,:PROP_KEY,:PROP_VALUE_CLOB,:IND_UNDEFINED)");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.PropKey, Types.VARCHAR, "PROP_KEY");
    qry_work.addParam(this.PropValue, Types.VARCHAR, "PROP_VALUE_CLOB");
    qry_work.addParam(this.IndUndefined, Types.VARCHAR, "IND_UNDEFINED");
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
   * Controls security (setterSecurityControl()) and modifies the PropKey field (column PROP_KEY).
   */
  public void setPropKey(String newPropKey) throws SecurityAccessException
  {
    setterSecurityControl();
    // PROP_KEY is part of the key. After this call, updateAction and the delete order target the
    // row with the new key, not the row that was read.
    this.PropKey=newPropKey;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PropValue field (column PROP_VALUE_CLOB).
   */
  public void setPropValue(String newPropValue) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PropValue=newPropValue;
  }

  public String toString()
  {
    return "IConnect:" + this.IConnect + "\n" + "PropKey:" + this.PropKey + "\n" + "PropValue:" + this.PropValue + "\n" + "IndUndefined:" + this.IndUndefined;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only PROP_VALUE_CLOB and IND_UNDEFINED are set. The key columns appear only in the where
    // clause.
    qry_work.setSqlTxt("update SNP_CONNECT_PROP set PROP_VALUE_CLOB=:PROP_VALUE_CLOB, IND_UNDEFINED=:IND_UNDEFINED where I_CONNECT=:I_CONNECT and PROP_KEY=:PROP_KEY");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.PropKey, Types.VARCHAR, "PROP_KEY");
    qry_work.addParam(this.PropValue, Types.VARCHAR, "PROP_VALUE_CLOB");
    qry_work.addParam(this.IndUndefined, Types.VARCHAR, "IND_UNDEFINED");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has this key any more, so the call fails instead of passing silently.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Sets the value of the property as read from an export file.
   */
  public void setPropValue_export(String pPropValue) throws SecurityAccessException
  {
    setPropValue(pPropValue);
  }

  public String toXml() throws SecurityAccessException
  {
    StringBuffer result = new StringBuffer();
    result.append("<Object class=\"com.torrorix.dwg.dbobj.SnpConnectProp\">\n");
    // IndUndefined is not written. PropValue goes under the name PropValue_export, which matches
    // setPropValue_export.
    appendXmlField(result, "IConnect", "com.torrorix.sql.DbInt", IConnect);
    appendXmlField(result, "PropKey", "java.lang.String", PropKey);
    appendXmlField(result, "PropValue_export", "java.lang.String", PropValue);
    result.append("</Object>\n");
    return result.toString();
  }

  /**
   * For example, (sb, "PropKey", "java.lang.String", "k1") appends a tab, then <Field
   * name="PropKey" type="java.lang.String"><![CDATA[k1]]></Field>, then a newline. A null value is
   * written as the bare text null, outside CDATA.
   */
  static void appendXmlField(StringBuffer pResult, String pName, String pType, Object pValue)
  {
    pResult.append("\t<Field name=\"" + pName + "\" type=\"" + pType + "\">");
    if (pValue != null)
      pResult.append("<![CDATA[" + pValue + "]]>");
    else
      pResult.append("null");
    pResult.append("</Field>\n");
  }
}
