package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringPair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Data model of the work repository: one row of SNP_MODEL, identified by I_MOD. Holds the technology and
 * logical schema of the model, its reverse-engineering settings, its knowledge modules and its data service settings.
 */
public class SnpModel extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IMod;
  private String CodMod;
  private String ModName;
  private String TechIntName;
  private String LschemaName;
  private DbInt IModFolder;
  private DbInt ITrtKcm;
  private DbInt ITrtKjm;
  private DbInt ITrtKdm;
  private DbInt ITrtSkm;
  private String IndJrnMethod;
  private String DefActionGrp;
  private String RevContext;
  private String RevObjPatt;
  private String RevObjType;
  private String RevInsert;
  private String RevUpdate;
  private String WsName;
  private String WsNameSpace;
  private String WsJavaPackage;
  private String WsDataSource;
  private String WsLschemaName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String ReleaseTag;
  private DbInt AliasLength;
  private String RevAliasLtrim;
  private String IndEvoJdbc;
  private String RevType;
  private DbInt ITxtMod;
  private String LagentName;
  private DbInt IGenericModel;
  private DbInt IDefFolder;
  private DbInt ITrt;
  private String SmodCode;
  private DbInt IntVersion;

  //Constructors
  public SnpModel(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Deletes only the SNP_MODEL row.
    return new String[] { "delete from SNP_MODEL where I_MOD=:I_MOD" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter name must match :I_MOD in getDeleteOrders.
    res.addElement(new SnpsParam(this.IMod, Types.NUMERIC, "I_MOD"));
    return res;
  }

  /**
   * Returns the CodMod field (column COD_MOD).
   */
  public String getCodMod() throws SecurityAccessException
  {
    getterSecurityControl();
    return CodMod;
  }

  /**
   * Returns the DefActionGrp field (column DEF_ACTION_GRP).
   */
  public String getDefActionGrp() throws SecurityAccessException
  {
    getterSecurityControl();
    return DefActionGrp;
  }

  /**
   * Returns the IMod field (column I_MOD).
   */
  public DbInt getIMod() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMod;
  }

  /**
   * Returns the ITrtKcm field (column I_TRT_KCM).
   */
  public DbInt getITrtKcm() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrtKcm;
  }

  /**
   * Returns the ITrtKjm field (column I_TRT_KJM).
   */
  public DbInt getITrtKjm() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrtKjm;
  }

  /**
   * Returns the ITrtSkm field (column I_TRT_SKM).
   */
  public DbInt getITrtSkm() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrtSkm;
  }

  /**
   * Returns the IndJrnMethod field (column IND_JRN_METHOD).
   */
  public String getIndJrnMethod() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndJrnMethod;
  }

  /**
   * Returns the LschemaName field (column LSCHEMA_NAME).
   */
  public String getLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return LschemaName;
  }

  /**
   * Returns the RevContext field (column REV_CONTEXT).
   */
  public String getRevContext() throws SecurityAccessException
  {
    getterSecurityControl();
    return RevContext;
  }

  /**
   * Returns the RevObjPatt field (column REV_OBJ_PATT).
   */
  public String getRevObjPatt() throws SecurityAccessException
  {
    getterSecurityControl();
    return RevObjPatt;
  }

  /**
   * Returns the RevObjType field (column REV_OBJ_TYPE).
   */
  public String getRevObjType() throws SecurityAccessException
  {
    getterSecurityControl();
    return RevObjType;
  }

  /**
   * Returns the WsDataSource field (column WS_DATA_SOURCE).
   */
  public String getWsDataSource() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsDataSource;
  }

  /**
   * Returns the WsJavaPackage field (column WS_JAVA_PACKAGE).
   */
  public String getWsJavaPackage() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsJavaPackage;
  }

  /**
   * Returns the WsLschemaName field (column WS_LSCHEMA_NAME).
   */
  public String getWsLschemaName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsLschemaName;
  }

  /**
   * Returns the WsName field (column WS_NAME).
   */
  public String getWsName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsName;
  }

  /**
   * Returns the WsNameSpace field (column WS_NAME_SPACE).
   */
  public String getWsNameSpace() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsNameSpace;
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
   * Reads the object identified by the given parameters (I_MOD) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpModel objres = new SnpModel(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_MOD is the key, so only the first row is read. No row throws, after the query is closed.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpModel.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpModel.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MODEL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MODEL.I_MOD, SNP_MODEL.COD_MOD, SNP_MODEL.MOD_NAME, SNP_MODEL.TECH_INT_NAME, SNP_MODEL.LSCHEMA_NAME, SNP_MODEL.I_MOD_FOLDER, SNP_MODEL.I_TRT_KCM, SNP_MODEL.I_TRT_KJM, SNP_MODEL.I_TRT_KDM, SNP_MODEL.I_TRT_SKM, SNP_MODEL.IND_JRN_METHOD, SNP_MODEL.DEF_ACTION_GRP, SNP_MODEL.REV_CONTEXT, SNP_MODEL.REV_OBJ_PATT, SNP_MODEL.REV_OBJ_TYPE, SNP_MODEL.REV_INSERT, SNP_MODEL.REV_UPDATE, SNP_MODEL.WS_NAME, SNP_MODEL.WS_NAME_SPACE, SNP_MODEL.WS_JAVA_PACKAGE, SNP_MODEL.WS_DATA_SOURCE, SNP_MODEL.WS_LSCHEMA_NAME, SNP_MODEL.GLOBAL_ID, SNP_MODEL.FIRST_USER, SNP_MODEL.LAST_USER, SNP_MODEL.FIRST_DATE, SNP_MODEL.LAST_DATE, SNP_MODEL.RELEASE_TAG, SNP_MODEL.ALIAS_LENGTH, SNP_MODEL.REV_ALIAS_LTRIM, SNP_MODEL.IND_EVO_JDBC, SNP_MODEL.REV_TYPE, SNP_MODEL.I_TXT_MOD, SNP_MODEL.LAGENT_NAME, SNP_MODEL.I_GENERIC_MODEL, SNP_MODEL.I_DEF_FOLDER, SNP_MODEL.I_TRT, SNP_MODEL.SMOD_CODE, SNP_MODEL.INT_VERSION, SNP_MODEL.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MOD=:I_MOD";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // As in the other readers, each wasNull must directly follow the getLong of its column.
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.CodMod = pResultSet.getString("COD_MOD");
    this.ModName = pResultSet.getString("MOD_NAME");
    this.TechIntName = pResultSet.getString("TECH_INT_NAME");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.IModFolder = new DbInt(pResultSet.getLong("I_MOD_FOLDER"), pResultSet.wasNull());
    this.ITrtKcm = new DbInt(pResultSet.getLong("I_TRT_KCM"), pResultSet.wasNull());
    this.ITrtKjm = new DbInt(pResultSet.getLong("I_TRT_KJM"), pResultSet.wasNull());
    this.ITrtKdm = new DbInt(pResultSet.getLong("I_TRT_KDM"), pResultSet.wasNull());
    this.ITrtSkm = new DbInt(pResultSet.getLong("I_TRT_SKM"), pResultSet.wasNull());
    this.IndJrnMethod = pResultSet.getString("IND_JRN_METHOD");
    this.DefActionGrp = pResultSet.getString("DEF_ACTION_GRP");
    this.RevContext = pResultSet.getString("REV_CONTEXT");
    this.RevObjPatt = pResultSet.getString("REV_OBJ_PATT");
    this.RevObjType = pResultSet.getString("REV_OBJ_TYPE");
    this.RevInsert = pResultSet.getString("REV_INSERT");
    this.RevUpdate = pResultSet.getString("REV_UPDATE");
    this.WsName = pResultSet.getString("WS_NAME");
    this.WsNameSpace = pResultSet.getString("WS_NAME_SPACE");
    this.WsJavaPackage = pResultSet.getString("WS_JAVA_PACKAGE");
    this.WsDataSource = pResultSet.getString("WS_DATA_SOURCE");
    this.WsLschemaName = pResultSet.getString("WS_LSCHEMA_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.ReleaseTag = pResultSet.getString("RELEASE_TAG");
    this.AliasLength = new DbInt(pResultSet.getLong("ALIAS_LENGTH"), pResultSet.wasNull());
    this.RevAliasLtrim = pResultSet.getString("REV_ALIAS_LTRIM");
    this.IndEvoJdbc = pResultSet.getString("IND_EVO_JDBC");
    this.RevType = pResultSet.getString("REV_TYPE");
    this.ITxtMod = new DbInt(pResultSet.getLong("I_TXT_MOD"), pResultSet.wasNull());
    this.LagentName = pResultSet.getString("LAGENT_NAME");
    this.IGenericModel = new DbInt(pResultSet.getLong("I_GENERIC_MODEL"), pResultSet.wasNull());
    this.IDefFolder = new DbInt(pResultSet.getLong("I_DEF_FOLDER"), pResultSet.wasNull());
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.SmodCode = pResultSet.getString("SMOD_CODE");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IND_CHANGE fills the inherited IndChange field.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // Runs after every persisted field is loaded.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IMod, Types.NUMERIC);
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
   * @return a vector of <code>SnpModel</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpModel objres = new SnpModel(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No row gives an empty vector; each row gets its own instance bound to
      // pRepositoryConnection.
      while (infoobj.next()) {
        objres = new SnpModel(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpModel.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_MODEL (I_MOD,COD_MOD,MOD_NAME,TECH_INT_NAME,LSCHEMA_NAME,I_MOD_FOLDER,I_TRT_KCM,I_TRT_KJM,I_TRT_KDM,I_TRT_SKM,IND_JRN_METHOD,DEF_ACTION_GRP,REV_CONTEXT,REV_OBJ_PATT,REV_OBJ_TYPE,REV_INSERT,REV_UPDATE,WS_NAME,WS_NAME_SPACE,WS_JAVA_PACKAGE,WS_DATA_SOURCE,WS_LSCHEMA_NAME,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,RELEASE_TAG,ALIAS_LENGTH,REV_ALIAS_LTRIM,IND_EVO_JDBC,REV_TYPE,I_TXT_MOD,LAGENT_NAME,I_GENERIC_MODEL,I_DEF_FOLDER,I_TRT,SMOD_CODE,INT_VERSION,IND_CHANGE) values (:I_MOD,:COD_MOD,:MOD_NAME,:TECH_INT_NAME,:LSCHEMA_NAME,:I_MOD_FOLDER,:I_TRT_KCM,:I_TRT_KJM,:I_TRT_KDM,:I_TRT_SKM,:IND_JRN_METHOD,:DEF_ACTION_GRP,:REV_CONTEXT,:REV_OBJ_PATT,:REV_OBJ_TYPE,:REV_INSERT,:REV_UPDATE,:WS_NAME,:WS_NAME_SPACE,:WS_JAVA_PACKAGE,:WS_DATA_SOURCE,:WS_LSCHEMA_NAME,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:RELEASE_TAG,:ALIAS_LENGTH,:REV_ALIAS_LTRIM,:IND_EVO_JDBC,:REV_TYPE,:I_TXT_MOD,:LAGENT_NAME,:I_GENERIC_MODEL,:I_DEF_FOLDER,:I_TRT,:SMOD_CODE,:INT_VERSION,:IND_CHANGE)");
    // Parameters are bound by name, so every :NAME in the SQL needs one addParam. A new column
    // must be added to the select clause, getObjectFieldsFromDb, this insert and updateAction.
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.CodMod, Types.VARCHAR, "COD_MOD");
    qry_work.addParam(this.ModName, Types.VARCHAR, "MOD_NAME");
    qry_work.addParam(this.TechIntName, Types.VARCHAR, "TECH_INT_NAME");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.IModFolder, Types.NUMERIC, "I_MOD_FOLDER");
    qry_work.addParam(this.ITrtKcm, Types.NUMERIC, "I_TRT_KCM");
    qry_work.addParam(this.ITrtKjm, Types.NUMERIC, "I_TRT_KJM");
    qry_work.addParam(this.ITrtKdm, Types.NUMERIC, "I_TRT_KDM");
    qry_work.addParam(this.ITrtSkm, Types.NUMERIC, "I_TRT_SKM");
    qry_work.addParam(this.IndJrnMethod, Types.VARCHAR, "IND_JRN_METHOD");
    qry_work.addParam(this.DefActionGrp, Types.VARCHAR, "DEF_ACTION_GRP");
    qry_work.addParam(this.RevContext, Types.VARCHAR, "REV_CONTEXT");
    qry_work.addParam(this.RevObjPatt, Types.VARCHAR, "REV_OBJ_PATT");
    qry_work.addParam(this.RevObjType, Types.VARCHAR, "REV_OBJ_TYPE");
    qry_work.addParam(this.RevInsert, Types.VARCHAR, "REV_INSERT");
    qry_work.addParam(this.RevUpdate, Types.VARCHAR, "REV_UPDATE");
    qry_work.addParam(this.WsName, Types.VARCHAR, "WS_NAME");
    qry_work.addParam(this.WsNameSpace, Types.VARCHAR, "WS_NAME_SPACE");
    qry_work.addParam(this.WsJavaPackage, Types.VARCHAR, "WS_JAVA_PACKAGE");
    qry_work.addParam(this.WsDataSource, Types.VARCHAR, "WS_DATA_SOURCE");
    qry_work.addParam(this.WsLschemaName, Types.VARCHAR, "WS_LSCHEMA_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ReleaseTag, Types.VARCHAR, "RELEASE_TAG");
    qry_work.addParam(this.AliasLength, Types.NUMERIC, "ALIAS_LENGTH");
    qry_work.addParam(this.RevAliasLtrim, Types.VARCHAR, "REV_ALIAS_LTRIM");
    qry_work.addParam(this.IndEvoJdbc, Types.VARCHAR, "IND_EVO_JDBC");
    qry_work.addParam(this.RevType, Types.VARCHAR, "REV_TYPE");
    qry_work.addParam(this.ITxtMod, Types.NUMERIC, "I_TXT_MOD");
    qry_work.addParam(this.LagentName, Types.VARCHAR, "LAGENT_NAME");
    qry_work.addParam(this.IGenericModel, Types.NUMERIC, "I_GENERIC_MODEL");
    qry_work.addParam(this.IDefFolder, Types.NUMERIC, "I_DEF_FOLDER");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.SmodCode, Types.VARCHAR, "SMOD_CODE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      // Unlike updateAction, the row count is not checked here.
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
   * Controls security (setterSecurityControl()) and modifies the LschemaName field (column LSCHEMA_NAME).
   */
  public void setLschemaName(String newLschemaName) throws SecurityAccessException
  {
    // The check runs first, so a refused caller leaves the field unchanged.
    setterSecurityControl();
    this.LschemaName=newLschemaName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RevInsert field (column REV_INSERT).
   */
  public void setRevInsert(String newRevInsert) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RevInsert=newRevInsert;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the RevUpdate field (column REV_UPDATE).
   */
  public void setRevUpdate(String newRevUpdate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.RevUpdate=newRevUpdate;
  }

  public String toString()
  {
    // Lists columns only up to GlobalId; the FINER logs use it.
    return "IMod:" + this.IMod + "\n" + "CodMod:" + this.CodMod + "\n" + "ModName:" + this.ModName + "\n" + "TechIntName:" + this.TechIntName + "\n" + "LschemaName:" + this.LschemaName + "\n" + "IModFolder:" + this.IModFolder + "\n" + "ITrtKcm:" + this.ITrtKcm + "\n" + "ITrtKjm:" + this.ITrtKjm + "\n" + "ITrtKdm:" + this.ITrtKdm + "\n" + "ITrtSkm:" + this.ITrtSkm + "\n" + "IndJrnMethod:" + this.IndJrnMethod + "\n" + "DefActionGrp:" + this.DefActionGrp + "\n" + "RevContext:" + this.RevContext + "\n" + "RevObjPatt:" + this.RevObjPatt + "\n" + "RevObjType:" + this.RevObjType + "\n" + "RevInsert:" + this.RevInsert + "\n" + "RevUpdate:" + this.RevUpdate + "\n" + "WsName:" + this.WsName + "\n" + "WsNameSpace:" + this.WsNameSpace + "\n" + "WsJavaPackage:" + this.WsJavaPackage + "\n" + "WsDataSource:" + this.WsDataSource + "\n" + "WsLschemaName:" + this.WsLschemaName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    // nbrows stays 0 only if executeUpdate throws, and then that exception propagates instead.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_MODEL set COD_MOD=:COD_MOD, MOD_NAME=:MOD_NAME, TECH_INT_NAME=:TECH_INT_NAME, LSCHEMA_NAME=:LSCHEMA_NAME, I_MOD_FOLDER=:I_MOD_FOLDER, I_TRT_KCM=:I_TRT_KCM, I_TRT_KJM=:I_TRT_KJM, I_TRT_KDM=:I_TRT_KDM, I_TRT_SKM=:I_TRT_SKM, IND_JRN_METHOD=:IND_JRN_METHOD, DEF_ACTION_GRP=:DEF_ACTION_GRP, REV_CONTEXT=:REV_CONTEXT, REV_OBJ_PATT=:REV_OBJ_PATT, REV_OBJ_TYPE=:REV_OBJ_TYPE, REV_INSERT=:REV_INSERT, REV_UPDATE=:REV_UPDATE, WS_NAME=:WS_NAME, WS_NAME_SPACE=:WS_NAME_SPACE, WS_JAVA_PACKAGE=:WS_JAVA_PACKAGE, WS_DATA_SOURCE=:WS_DATA_SOURCE, WS_LSCHEMA_NAME=:WS_LSCHEMA_NAME, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, RELEASE_TAG=:RELEASE_TAG, ALIAS_LENGTH=:ALIAS_LENGTH, REV_ALIAS_LTRIM=:REV_ALIAS_LTRIM, IND_EVO_JDBC=:IND_EVO_JDBC, REV_TYPE=:REV_TYPE, I_TXT_MOD=:I_TXT_MOD, LAGENT_NAME=:LAGENT_NAME, I_GENERIC_MODEL=:I_GENERIC_MODEL, I_DEF_FOLDER=:I_DEF_FOLDER, I_TRT=:I_TRT, SMOD_CODE=:SMOD_CODE, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_MOD=:I_MOD");
    // I_MOD only feeds the where clause; the key itself is never updated, so changing IMod makes
    // the update match no row.
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.CodMod, Types.VARCHAR, "COD_MOD");
    qry_work.addParam(this.ModName, Types.VARCHAR, "MOD_NAME");
    qry_work.addParam(this.TechIntName, Types.VARCHAR, "TECH_INT_NAME");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.IModFolder, Types.NUMERIC, "I_MOD_FOLDER");
    qry_work.addParam(this.ITrtKcm, Types.NUMERIC, "I_TRT_KCM");
    qry_work.addParam(this.ITrtKjm, Types.NUMERIC, "I_TRT_KJM");
    qry_work.addParam(this.ITrtKdm, Types.NUMERIC, "I_TRT_KDM");
    qry_work.addParam(this.ITrtSkm, Types.NUMERIC, "I_TRT_SKM");
    qry_work.addParam(this.IndJrnMethod, Types.VARCHAR, "IND_JRN_METHOD");
    qry_work.addParam(this.DefActionGrp, Types.VARCHAR, "DEF_ACTION_GRP");
    qry_work.addParam(this.RevContext, Types.VARCHAR, "REV_CONTEXT");
    qry_work.addParam(this.RevObjPatt, Types.VARCHAR, "REV_OBJ_PATT");
    qry_work.addParam(this.RevObjType, Types.VARCHAR, "REV_OBJ_TYPE");
    qry_work.addParam(this.RevInsert, Types.VARCHAR, "REV_INSERT");
    qry_work.addParam(this.RevUpdate, Types.VARCHAR, "REV_UPDATE");
    qry_work.addParam(this.WsName, Types.VARCHAR, "WS_NAME");
    qry_work.addParam(this.WsNameSpace, Types.VARCHAR, "WS_NAME_SPACE");
    qry_work.addParam(this.WsJavaPackage, Types.VARCHAR, "WS_JAVA_PACKAGE");
    qry_work.addParam(this.WsDataSource, Types.VARCHAR, "WS_DATA_SOURCE");
    qry_work.addParam(this.WsLschemaName, Types.VARCHAR, "WS_LSCHEMA_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ReleaseTag, Types.VARCHAR, "RELEASE_TAG");
    qry_work.addParam(this.AliasLength, Types.NUMERIC, "ALIAS_LENGTH");
    qry_work.addParam(this.RevAliasLtrim, Types.VARCHAR, "REV_ALIAS_LTRIM");
    qry_work.addParam(this.IndEvoJdbc, Types.VARCHAR, "IND_EVO_JDBC");
    qry_work.addParam(this.RevType, Types.VARCHAR, "REV_TYPE");
    qry_work.addParam(this.ITxtMod, Types.NUMERIC, "I_TXT_MOD");
    qry_work.addParam(this.LagentName, Types.VARCHAR, "LAGENT_NAME");
    qry_work.addParam(this.IGenericModel, Types.NUMERIC, "I_GENERIC_MODEL");
    qry_work.addParam(this.IDefFolder, Types.NUMERIC, "I_DEF_FOLDER");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.SmodCode, Types.VARCHAR, "SMOD_CODE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. 0 means no row has this I_MOD, for instance one deleted since
    // it was read; more than one means I_MOD is duplicated. The query is already closed when this
    // throws.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpModel.class.getName());
  }

  private DwgLink mLinkModelTechno;

  /**
   * Returns the link to the parent SnpTechno of this object (SnpTechno rows where TECH_INT_NAME=:TECH_INT_NAME).
   */
  public DwgLink getLinkModelTechno()
  {
    // Built once, on first call. TechIntName is read each time retrieveInstanceLst runs, not when
    // the link is built, so a later change to the field is used by the next retrieval.
    if (mLinkModelTechno == null)
      mLinkModelTechno = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // SNP_TECHNO is read with the security connection as both repository and security
          // connection, like other master repository tables. The KJM, SKM and folder links use
          // RepositoryConnection instead.
          return SnpTechno.getObjectLst(new SnpsParam[] { new SnpsParam(TechIntName, Types.VARCHAR, "TECH_INT_NAME") }, getSecurityConnection(), getSecurityConnection(), getSecurityToken(), "TECH_INT_NAME=:TECH_INT_NAME");
        }
      };
    return mLinkModelTechno;
  }

  private DwgLink mLinkModelLSchema;

  /**
   * Returns the link to the parent SnpLschema of this object (SnpLschema rows where LSCHEMA_NAME=:LSCHEMA_NAME).
   */
  public DwgLink getLinkModelLSchema()
  {
    if (mLinkModelLSchema == null)
      mLinkModelLSchema = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The logical schema is matched by name, not by id, and is read through the security
          // connection.
          return SnpLschema.getObjectLst(new SnpsParam[] { new SnpsParam(LschemaName, Types.VARCHAR, "LSCHEMA_NAME") }, getSecurityConnection(), getSecurityConnection(), getSecurityToken(), "LSCHEMA_NAME=:LSCHEMA_NAME");
        }
      };
    return mLinkModelLSchema;
  }

  private DwgLink mLinkModelKJM;

  /**
   * Returns the link to the parent SnpTrt of this object (SnpTrt rows where I_TRT=:I_TRT).
   */
  public DwgLink getLinkModelKJM()
  {
    if (mLinkModelKJM == null)
      mLinkModelKJM = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // ITrtKjm is bound under the name I_TRT to match SnpTrt's key in the where clause. A
          // null ITrtKjm binds NULL, and "I_TRT = NULL" selects no row.
          return SnpTrt.getObjectLst(new SnpsParam[] { new SnpsParam(ITrtKjm, Types.NUMERIC, "I_TRT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TRT=:I_TRT");
        }
      };
    return mLinkModelKJM;
  }

  private DwgLink mLinkModelSKM;

  /**
   * Returns the link to the parent SnpTrt of this object (SnpTrt rows where I_TRT=:I_TRT).
   */
  public DwgLink getLinkModelSKM()
  {
    if (mLinkModelSKM == null)
      mLinkModelSKM = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Same as the KJM link, but with ITrtSkm. KCM and KDM have no link here.
          return SnpTrt.getObjectLst(new SnpsParam[] { new SnpsParam(ITrtSkm, Types.NUMERIC, "I_TRT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TRT=:I_TRT");
        }
      };
    return mLinkModelSKM;
  }

  private DwgLink mLinkModelModFolder;

  /**
   * Returns the link to the parent SnpModFolder of this object (SnpModFolder rows where I_MOD_FOLDER=:I_MOD_FOLDER).
   */
  public DwgLink getLinkModelModFolder()
  {
    if (mLinkModelModFolder == null)
      mLinkModelModFolder = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpModFolder.getObjectLst(new SnpsParam[] { new SnpsParam(IModFolder, Types.NUMERIC, "I_MOD_FOLDER") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MOD_FOLDER=:I_MOD_FOLDER");
        }
      };
    return mLinkModelModFolder;
  }

  private DwgLink mLinkModelSubModel;

  /**
   * Returns the link to the children SnpSubModel of this object (SnpSubModel rows where I_MOD=:I_MOD); the
   * datastores, whatever their sub-model, are the children of the link to all tables.
   */
  public DwgLink getLinkModelSubModel()
  {
    if (mLinkModelSubModel == null)
      mLinkModelSubModel = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Children are the sub-models; datastores are reached through getLinkModelAllTables,
          // whatever their sub-model.
          return SnpSubModel.getObjectLst(new SnpsParam[] { new SnpsParam(IMod, Types.NUMERIC, "I_MOD") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MOD=:I_MOD");
        }
      };
    return mLinkModelSubModel;
  }

  private SnpLinkModelAllTables mLinkModelAllTables;

  /**
   * Returns the link to all the datastores of this model, whatever their sub-model.
   */
  public SnpLinkModelAllTables getLinkModelAllTables()
  {
    // Built once per model, on first call.
    if (mLinkModelAllTables == null)
      mLinkModelAllTables = new SnpLinkModelAllTables(this);
    return mLinkModelAllTables;
  }

  /**
   * Returns the default sub-model of this model: the one of type D.
   */
  public SnpSubModel getDefaultSubModel() throws Exception
  {
    // SMOD_TYPE 'D' marks the default sub-model. Without "order by", several such rows give an
    // arbitrary one; none gives null.
    Vector lst = SnpSubModel.getObjectLst(new SnpsParam[] { new SnpsParam(IMod, Types.NUMERIC, "I_MOD") },
                                          RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MOD=:I_MOD and SMOD_TYPE='D'");
    return lst.isEmpty() ? null : (SnpSubModel) lst.firstElement();
  }

  /**
   * Tells whether this model holds datastores that are shortcuts.
   */
  public boolean isContainerOfShortcutTables() throws Exception
  {
    // countTables always binds I_MOD, so each clause given to it must use :I_MOD.
    return countTables("I_MOD=:I_MOD and I_SC_TABLE is not null") > 0;
  }

  /**
   * Tells whether datastores of this model are the base of shortcuts.
   */
  public boolean isReferencedByShortcutTables() throws Exception
  {
    // Counts datastores of any model whose I_SC_TABLE points to a datastore of this model.
    return countTables("I_SC_TABLE in (select I_TABLE from SNP_TABLE where I_MOD=:I_MOD)") > 0;
  }

  private int countTables(String pWhereClause) throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("select count(*) from SNP_TABLE where " + pWhereClause);
    qry_work.addParam(IMod, Types.NUMERIC, "I_MOD");
    try {
      ResultSet rs = qry_work.executeQuery();
      // count(*) always returns one row; the 0 branch covers a result set that is empty anyway.
      return rs.next() ? rs.getInt(1) : 0;
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the datastores already in the model, each as its resource name and its table type (SNP_TABLE.RES_NAME,
   * TABLE_TYPE), in resource name order.
   */
  public Vector<SnpsStringPair> getExistingTables() throws SQLException
  {
    Vector<SnpsStringPair> res = new Vector<SnpsStringPair>();
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    // Sorted by RES_NAME, so callers get a stable order. An empty model gives an empty vector.
    qry_work.setSqlTxt("select RES_NAME, TABLE_TYPE from SNP_TABLE where I_MOD=:I_MOD order by RES_NAME");
    qry_work.addParam(IMod, Types.NUMERIC, "I_MOD");
    try {
      ResultSet rs = qry_work.executeQuery();
      while (rs.next())
        res.addElement(new SnpsStringPair(rs.getString(1), rs.getString(2)));
    }
    finally {
      qry_work.close();
    }
    return res;
  }

  /**
   * Returns the name of this model.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    // The security check runs before the name is returned.
    getterSecurityControl();
    return ModName;
  }

  /**
   * Returns the export file name of this model: MOD_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Sales" gives "MOD_Sales.xml".
    return "MOD_" + pName + ".xml";
  }

  /**
   * Returns the container of this object: its model folder (I_MOD_FOLDER), or null.
   */
  public DwgObject getParentObject() throws Exception
  {
    // A null I_MOD_FOLDER means the model sits at the top, and null is returned. A folder row that
    // is gone throws SnpsInexistantObjectException.
    return DbInt.isNull(IModFolder) ? null : SnpModFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(IModFolder, Types.NUMERIC, "I_MOD_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
