package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgObject;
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
 * Knowledge module template: one row of SNP_KM_TEMPLATE in the work repository, identified by I_KM_TEMPLATE.
 */
public class SnpKmTemplate extends DwgObject implements ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IKmTemplate;
  private String Name;
  private String LangName;
  private String TechnoName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String IndIsSeeded;
  private String TemplateText;
  private String IndReplNl;
  private DbInt IntVersion;

  //Constructors
  public SnpKmTemplate(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the LangName field (column LANG_NAME).
   */
  public String getLangName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LangName;
  }

  /**
   * Returns the TechnoName field (column TECHNO_NAME).
   */
  public String getTechnoName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TechnoName;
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
   * Returns the name of this template.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return Name;
  }

  /**
   * Reads the object identified by the given parameters (I_KM_TEMPLATE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The object gets its connections before the read and keeps them for later use.
    SnpKmTemplate objres = new SnpKmTemplate(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must hold the single I_KM_TEMPLATE value that the where clause names.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. No row raises SnpsInexistantObjectException, and the finally
      // block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpKmTemplate.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKmTemplate.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_KM_TEMPLATE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // IND_CHANGE is selected as well, though this class declares no field for it. It is read into
    // the inherited IndChange below.
    return "Select SNP_KM_TEMPLATE.I_KM_TEMPLATE, SNP_KM_TEMPLATE.NAME, SNP_KM_TEMPLATE.LANG_NAME, SNP_KM_TEMPLATE.TECHNO_NAME, SNP_KM_TEMPLATE.GLOBAL_ID, SNP_KM_TEMPLATE.FIRST_USER, SNP_KM_TEMPLATE.LAST_USER, SNP_KM_TEMPLATE.FIRST_DATE, SNP_KM_TEMPLATE.LAST_DATE, SNP_KM_TEMPLATE.IND_IS_SEEDED, SNP_KM_TEMPLATE.TEMPLATE_TEXT, SNP_KM_TEMPLATE.IND_REPL_NL, SNP_KM_TEMPLATE.INT_VERSION, SNP_KM_TEMPLATE.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_KM_TEMPLATE=:I_KM_TEMPLATE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull is checked right after each getLong, because getLong gives 0 for NULL.
    this.IKmTemplate = new DbInt(pResultSet.getLong("I_KM_TEMPLATE"), pResultSet.wasNull());
    this.Name = pResultSet.getString("NAME");
    this.LangName = pResultSet.getString("LANG_NAME");
    this.TechnoName = pResultSet.getString("TECHNO_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    // getTimestamp and getString return null for SQL NULL, so these fields can be null.
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.IndIsSeeded = pResultSet.getString("IND_IS_SEEDED");
    this.TemplateText = pResultSet.getString("TEMPLATE_TEXT");
    this.IndReplNl = pResultSet.getString("IND_REPL_NL");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is an inherited field, filled here along with the declared columns.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The parameter is unnamed, so it is bound by position to the single placeholder of the where
    // clause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IKmTemplate, Types.NUMERIC);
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
   * @return a vector of <code>SnpKmTemplate</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance is only used for the clause text. Each row below gets its own new object.
    SnpKmTemplate objres = new SnpKmTemplate(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended after "where" as it is, and its placeholders must match
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpKmTemplate(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKmTemplate.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Only the identity, name, language and technology are listed. The template text and audit
    // columns stay out of the log text.
    return "IKmTemplate:" + this.IKmTemplate + "\n" + "Name:" + this.Name + "\n" + "LangName:" + this.LangName + "\n" + "TechnoName:" + this.TechnoName;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpKmTemplate.class.getName());
  }

  /**
   * Returns the export file name of this KM template: KMTMP_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For pName "X" this gives "KMTMP_X.xml". A null pName gives "KMTMP_null.xml" through string
    // concatenation.
    return "KMTMP_" + pName + ".xml";
  }
}
