package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Kind of repository object: one row of SNP_OBJECT in the master repository, identified by I_OBJECTS, that
 * names the persistent class (OBJ_NAME) of this kind. The I_OBJECTS read are kept by class name for
 * getIObjectsOfClass.
 */
public class SnpObject extends DwgObject implements ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IObjects;
  private String ObjName;
  private String GlobalId;
  private String LastUser;
  private Timestamp LastDate;

  /** I_OBJECTS of the kinds read so far, by name of their class. */
  private static final Map<String, DbInt> sIObjectsByClass = new ConcurrentHashMap<String, DbInt>();

  //Constructors
  public SnpObject(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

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
   * Reads the object identified by the given parameters (I_OBJECTS) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpObject objres = new SnpObject(pSecurityToken);
    // SNP_OBJECT lives in the master repository, so both the read below and the object's own
    // repository connection go through pSecurityConnection.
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
        throw new SnpsInexistantObjectException("SnpObject.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, so it is released even when reading the row throws or the
      // not-found exception is raised.
      qry_work.close();
    }
    // The level is checked first so that toString is only built when FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObject.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_OBJECT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_OBJECT.I_OBJECTS, SNP_OBJECT.OBJ_NAME, SNP_OBJECT.GLOBAL_ID, SNP_OBJECT.LAST_USER, SNP_OBJECT.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJECTS=:I_OBJECTS";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull refers to the column read just before it, so it must directly follow getLong.
    // getLong gives 0 for SQL NULL, and only the flag tells that apart from a real 0.
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.ObjName = pResultSet.getString("OBJ_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    // This must run after every field is set, because it records IObjects under ObjName in the
    // shared class map.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // This is one unnamed NUMERIC parameter, matching the single bind variable of
    // getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.IObjects, Types.NUMERIC);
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
   * @return a vector of <code>SnpObject</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; each row gets its own new object in the loop.
    SnpObject objres = new SnpObject(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no bind
    // variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpObject(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObject.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IObjects:" + this.IObjects + "\n" + "ObjName:" + this.ObjName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // This stays empty until a SNP_OBJECT row for this class has been read through
    // getObjectFieldsFromDb.
    return SnpObject.getIObjectsOfClass(SnpObject.class.getName());
  }

  /**
   * Reads the SnpObject whose GLOBAL_ID is pGlobalId.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // When several rows share this GLOBAL_ID, the first row returned by the query is the one kept.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpObject.getObjectByGlobalId :  " + MSG_OBJ_NOT_EXIST);
    return (SnpObject) lst.firstElement();
  }

  protected void initializeNonPersistantFields() throws Exception
  {
    // A null name or id is never stored. ConcurrentHashMap rejects null keys and values, and a
    // NULL I_OBJECTS would give the class no usable id. A later row with the same ObjName replaces
    // the earlier entry.
    if (ObjName != null && IObjects != null && !IObjects.isIsNull())
      sIObjectsByClass.put(ObjName, IObjects);
  }

  /**
   * Returns the I_OBJECTS of this kind, without security control.
   */
  public DbInt getIObjectsWithoutSecurity()
  {
    return IObjects;
  }

  /**
   * Returns the I_OBJECTS of the kind whose class is pClassName, as read from SNP_OBJECT so far; a null DbInt
   * when this kind was not read yet.
   */
  static DbInt getIObjectsOfClass(String pClassName)
  {
    DbInt res = sIObjectsByClass.get(pClassName);
    // This never returns null. Each miss gives a new DbInt, so callers never share one default
    // instance.
    return res != null ? res : new DbInt();
  }

  /**
   * Returns the name of this kind: the name of its class.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ObjName;
  }

  /**
   * Returns the export file name of this kind: OBJ_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "X" gives "OBJ_X.xml".
    return "OBJ_" + pName + ".xml";
  }

  /**
   * Returns the I_OBJECTS of the kinds read from SNP_OBJECT so far, by name of their class.
   */
  public static Map<String, DbInt> getIObjectsByClass()
  {
    // This is a read-only live view: rows read later show up in it, and callers cannot add
    // entries.
    return Collections.unmodifiableMap(sIObjectsByClass);
  }

  /**
   * Reads the kind whose class is pClassName.
   */
  public static SnpObject getObjectByName(String pClassName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The security connection is passed for both connections, as SNP_OBJECT is read there.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pClassName, Types.VARCHAR, "OBJ_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "OBJ_NAME=:OBJ_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpObject.getObjectByName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpObject) lst.firstElement();
  }

  /**
   * Returns the persistent class of the kind pIObjects.
   */
  public static Class getObjectClassFromIObjects(DbInt pIObjects, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpObject obj = (SnpObject) getObjectByIdent(new SnpsParam[] { new SnpsParam(pIObjects, Types.NUMERIC, "I_OBJECTS") }, pSecurityConnection, pSecurityConnection, pSecurityToken);
    // OBJ_NAME must hold a fully qualified class name that can be loaded here, or Class.forName
    // throws ClassNotFoundException.
    return Class.forName(obj.ObjName);
  }
}
