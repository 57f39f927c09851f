package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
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
 * Language of the topology: one row of SNP_LANG in the master repository, identified by I_LANG.
 */
public class SnpLang extends DwgObject implements ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt ILang;
  /**
   * Held as read from SNP_LANG. Only GlobalId and LangName have getters here, and both run
   * getterSecurityControl first.
   */
  private String LangName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  //Constructors
  public SnpLang(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
   * Reads the object identified by the given parameters (I_LANG) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // This master-repository object (location "M") is read through the security connection and
    // bound to it. pRepositoryConnection is never used here.
    SnpLang objres = new SnpLang(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // The where clause has the single bind :I_LANG, so pParameters must hold that one identifier,
    // as built by getObjectIdentfiers.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. When no row matches I_LANG, SnpsInexistantObjectException is
      // thrown and no object is returned.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLang.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // This runs in finally so the query is closed even when the not-found exception is thrown.
      qry_work.close();
    }
    // The guard keeps toString from being built unless FINER logging is enabled.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLang.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LANG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LANG.I_LANG, SNP_LANG.LANG_NAME, SNP_LANG.GLOBAL_ID, SNP_LANG.FIRST_USER, SNP_LANG.LAST_USER, SNP_LANG.FIRST_DATE, SNP_LANG.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LANG=:I_LANG";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read just before it, so it must follow getLong directly. A
    // NULL I_LANG then stays a null DbInt instead of reading as 0.
    this.ILang = new DbInt(pResultSet.getLong("I_LANG"), pResultSet.wasNull());
    this.LangName = pResultSet.getString("LANG_NAME");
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
    // This is a single unnamed, positional entry that matches the only bind of
    // getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.ILang, Types.NUMERIC);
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
   * @return a vector of <code>SnpLang</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row read below gets a new object of
    // its own.
    SnpLang objres = new SnpLang(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended as given. With null, every row of SNP_LANG is read. With no
    // matching row, the vector comes back empty rather than raising an exception.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Nothing is bound when pParameters is null.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpLang(pSecurityToken);
        // Each object gets the security connection for both roles, the same as in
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLang.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Only the key and the name are printed, and this is the text the FINER logs show.
    return "ILang:" + this.ILang + "\n" + "LangName:" + this.LangName;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpLang.class.getName());
  }

  /**
   * Reads the language named pLangName.
   */
  public static SnpLang getSnpLangByLangName(String pLangName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // The security connection is passed for both roles because SNP_LANG is read through it. The
    // named parameter LANG_NAME fills :LANG_NAME. With no order by, when several rows share the
    // name, whichever row comes first is returned.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLangName, Types.VARCHAR, "LANG_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "LANG_NAME=:LANG_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLang.getSnpLangByLangName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpLang) lst.firstElement();
  }

  /**
   * Returns the name of this language.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LangName;
  }

  /**
   * Returns the export file name of this language: LANG_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For pName "FR" this returns "LANG_FR.xml". A null pName gives "LANG_null.xml" through string
    // concatenation.
    return "LANG_" + pName + ".xml";
  }
}
