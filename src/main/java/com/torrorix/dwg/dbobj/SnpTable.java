package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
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

import com.torrorix.jdbc.driver.file.ColDesc;
import com.torrorix.jdbc.driver.file.FileMetaDataExtractor;
import com.torrorix.jdbc.driver.file.TableDesc;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_TABLE, identified by I_TABLE; every field read and write goes through the security controls.
 */
public class SnpTable extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpShortcutable, ISnpSmartExportable {
  // Fields
  private DbInt ITable;
  /**
   * IMod and ISubModel are written by updateAction; only ITable, the row key, stays fixed.
   */
  private DbInt IMod;
  private DbInt ISubModel;
  private String ResName;
  private String TableAlias;
  private String TableName;
  private String WsEntityName;
  private String WsName;
  private String GlobalId;
  private String TableType;
  private String IndWs;
  /**
   * When this is set, neither a null reference nor a SQL NULL, the datastore is a shortcut and
   * IScBaseTable holds the I_TABLE of its base.
   */
  private DbInt IScTable;
  private DbInt IScBaseTable;
  private String WSDL;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt RCount;
  private DbInt JrnOrder;
  private DbInt IScOrigTable;
  private String IndJrn;
  private String IndShow;
  private String OlapType;
  private String PartitionMeth;
  private String SubPartitionMeth;
  private String ScOrigTableTag;
  private String FileDecSep;
  private String FileSepField;
  private String FileFirstRow;
  private String FileEncField;
  private String FileSepRow;
  private DbInt ITxtDesc;
  private String Serde;
  private String SerdeProp;
  private String InputFormat;
  private String OutputFormat;
  private String SchemaFile;
  private String IndHiveManaged;
  private String IndHiveNative;
  private String HiveLocation;
  private String HiveBuckets;
  private String FileEscChar;
  private String FileSepColl;
  private String FileSepMap;
  private String FileNullValue;
  private String StorageHandler;
  private String StorageProp;
  private String TableProp;
  private DbInt ITableFormatType;
  private String FileFormat;
  private String HiveRowFormat;
  private DbInt IntVersion;

  protected static final String MSG_SNPTABLE_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTable_does_not_e");

  //Constructors
  public SnpTable(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    // Only the SNP_TABLE row is deleted by this statement.
    vctWork[0] = "delete from SNP_TABLE where I_TABLE=:I_TABLE";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :I_TABLE placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.ITable, Types.NUMERIC, "I_TABLE"));
    return res;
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
   * Returns the IMod field.
   * @return the IMod field.
   */
  public DbInt getIMod() throws SecurityAccessException
  {
    getterSecurityControl();
    return IMod;
  }

  /**
   * Returns the ISubModel field: the sub-model (SNP_SUB_MODEL.I_SMOD) holding the datastore.
   * @return the ISubModel field.
   */
  public DbInt getISubModel() throws SecurityAccessException
  {
    getterSecurityControl();
    return ISubModel;
  }

  /**
   * Returns the ITable field.
   * @return the ITable field.
   */
  public DbInt getITable() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITable;
  }

  /**
   * Returns the IndWs field.
   * @return the IndWs field.
   */
  public String getIndWs() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndWs;
  }

  /**
   * Returns the ResName field.
   * @return the ResName field.
   */
  public String getResName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ResName;
  }

  /**
   * Returns the TableAlias field.
   * @return the TableAlias field.
   */
  public String getTableAlias() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableAlias;
  }

  /**
   * Returns the TableName field.
   * @return the TableName field.
   */
  public String getTableName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableName;
  }

  /**
   * Returns the TableType field.
   * @return the TableType field.
   */
  public String getTableType() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableType;
  }

  /**
   * Returns the WsEntityName field.
   * @return the WsEntityName field.
   */
  public String getWsEntityName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsEntityName;
  }

  /**
   * Returns the WsName field.
   * @return the WsName field.
   */
  public String getWsName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsName;
  }

  /**
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpTable objres = new SnpTable(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must hold I_TABLE, as getObjectIdentfiers builds it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_TABLE is the whole key, so at most one row comes back; none raises
      // SnpsInexistantObjectException.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpTable.getObjectByIdent :  "+MSG_SNPTABLE_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTable.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TABLE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Columns are read by name, so every column read in getObjectFieldsFromDb must be listed here,
    // IND_CHANGE included.
    return "Select I_TABLE, I_MOD, I_SUB_MODEL, RES_NAME, TABLE_ALIAS, TABLE_NAME, WS_ENTITY_NAME, WS_NAME, GLOBAL_ID, TABLE_TYPE, IND_WS, I_SC_TABLE, I_SC_BASE_TABLE, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, R_COUNT, JRN_ORDER, I_SC_ORIG_TABLE, IND_JRN, IND_SHOW, OLAP_TYPE, PARTITION_METH, SUB_PARTITION_METH, SC_ORIG_TABLE_TAG, FILE_DEC_SEP, FILE_SEP_FIELD, FILE_FIRST_ROW, FILE_ENC_FIELD, FILE_SEP_ROW, I_TXT_DESC, SERDE, SERDE_PROP, INPUT_FORMAT, OUTPUT_FORMAT, SCHEMA_FILE, IND_HIVE_MANAGED, IND_HIVE_NATIVE, HIVE_LOCATION, HIVE_BUCKETS, FILE_ESC_CHAR, FILE_SEP_COLL, FILE_SEP_MAP, FILE_NULL_VALUE, STORAGE_HANDLER, STORAGE_PROP, TABLE_PROP, I_TABLE_FORMAT_TYPE, FILE_FORMAT, HIVE_ROW_FORMAT, INT_VERSION, IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TABLE=:I_TABLE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // For every DbInt column, wasNull must follow its getLong directly, since getLong gives 0 for
    // a SQL NULL.
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.ISubModel = new DbInt(pResultSet.getLong("I_SUB_MODEL"), pResultSet.wasNull());
    this.ResName = pResultSet.getString("RES_NAME");
    this.TableAlias = pResultSet.getString("TABLE_ALIAS");
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.WsEntityName = pResultSet.getString("WS_ENTITY_NAME");
    this.WsName = pResultSet.getString("WS_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.TableType = pResultSet.getString("TABLE_TYPE");
    this.IndWs = pResultSet.getString("IND_WS");
    this.IScTable = new DbInt(pResultSet.getLong("I_SC_TABLE"), pResultSet.wasNull());
    this.IScBaseTable = new DbInt(pResultSet.getLong("I_SC_BASE_TABLE"), pResultSet.wasNull());
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.RCount = new DbInt(pResultSet.getLong("R_COUNT"), pResultSet.wasNull());
    this.JrnOrder = new DbInt(pResultSet.getLong("JRN_ORDER"), pResultSet.wasNull());
    this.IScOrigTable = new DbInt(pResultSet.getLong("I_SC_ORIG_TABLE"), pResultSet.wasNull());
    this.IndJrn = pResultSet.getString("IND_JRN");
    this.IndShow = pResultSet.getString("IND_SHOW");
    this.OlapType = pResultSet.getString("OLAP_TYPE");
    this.PartitionMeth = pResultSet.getString("PARTITION_METH");
    this.SubPartitionMeth = pResultSet.getString("SUB_PARTITION_METH");
    this.ScOrigTableTag = pResultSet.getString("SC_ORIG_TABLE_TAG");
    this.FileDecSep = pResultSet.getString("FILE_DEC_SEP");
    this.FileSepField = pResultSet.getString("FILE_SEP_FIELD");
    this.FileFirstRow = pResultSet.getString("FILE_FIRST_ROW");
    this.FileEncField = pResultSet.getString("FILE_ENC_FIELD");
    this.FileSepRow = pResultSet.getString("FILE_SEP_ROW");
    this.ITxtDesc = new DbInt(pResultSet.getLong("I_TXT_DESC"), pResultSet.wasNull());
    this.Serde = pResultSet.getString("SERDE");
    this.SerdeProp = pResultSet.getString("SERDE_PROP");
    this.InputFormat = pResultSet.getString("INPUT_FORMAT");
    this.OutputFormat = pResultSet.getString("OUTPUT_FORMAT");
    this.SchemaFile = pResultSet.getString("SCHEMA_FILE");
    this.IndHiveManaged = pResultSet.getString("IND_HIVE_MANAGED");
    this.IndHiveNative = pResultSet.getString("IND_HIVE_NATIVE");
    this.HiveLocation = pResultSet.getString("HIVE_LOCATION");
    this.HiveBuckets = pResultSet.getString("HIVE_BUCKETS");
    this.FileEscChar = pResultSet.getString("FILE_ESC_CHAR");
    this.FileSepColl = pResultSet.getString("FILE_SEP_COLL");
    this.FileSepMap = pResultSet.getString("FILE_SEP_MAP");
    this.FileNullValue = pResultSet.getString("FILE_NULL_VALUE");
    this.StorageHandler = pResultSet.getString("STORAGE_HANDLER");
    this.StorageProp = pResultSet.getString("STORAGE_PROP");
    this.TableProp = pResultSet.getString("TABLE_PROP");
    this.ITableFormatType = new DbInt(pResultSet.getLong("I_TABLE_FORMAT_TYPE"), pResultSet.wasNull());
    this.FileFormat = pResultSet.getString("FILE_FORMAT");
    this.HiveRowFormat = pResultSet.getString("HIVE_ROW_FORMAT");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class; the inherited field is set here.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Bound under the same name as getObjectDbGetStdWhereClause, so this array can go back to
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ITable, Types.NUMERIC, "I_TABLE");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpTable</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpTable objres = new SnpTable(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause goes into the SQL as given; null selects every row of SNP_TABLE.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new instance per row keeps the elements of the vector distinct.
        objres = new SnpTable(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTable.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_TABLE (I_TABLE,I_MOD,I_SUB_MODEL,RES_NAME,TABLE_ALIAS,TABLE_NAME,WS_ENTITY_NAME,WS_NAME,GLOBAL_ID,TABLE_TYPE,IND_WS,I_SC_TABLE,I_SC_BASE_TABLE,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,R_COUNT,JRN_ORDER,I_SC_ORIG_TABLE,IND_JRN,IND_SHOW,OLAP_TYPE,PARTITION_METH,SUB_PARTITION_METH,SC_ORIG_TABLE_TAG,FILE_DEC_SEP,FILE_SEP_FIELD,FILE_FIRST_ROW,FILE_ENC_FIELD,FILE_SEP_ROW,I_TXT_DESC,SERDE,SERDE_PROP,INPUT_FORMAT,OUTPUT_FORMAT,SCHEMA_FILE,IND_HIVE_MANAGED,IND_HIVE_NATIVE,HIVE_LOCATION,HIVE_BUCKETS,FILE_ESC_CHAR,FILE_SEP_COLL,FILE_SEP_MAP,FILE_NULL_VALUE,STORAGE_HANDLER,STORAGE_PROP,TABLE_PROP,I_TABLE_FORMAT_TYPE,FILE_FORMAT,HIVE_ROW_FORMAT,INT_VERSION,IND_CHANGE) values (:I_TABLE,:I_MOD,:I_SUB_MODEL,:RES_NAME,:TABLE_ALIAS,:TABLE_NAME,:WS_ENTITY_NAME,:WS_NAME,:GLOBAL_ID,:TABLE_TYPE,:IND_WS,:I_SC_TABLE,:I_SC_BASE_TABLE,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:R_COUNT,:JRN_ORDER,:I_SC_ORIG_TABLE,:IND_JRN,:IND_SHOW,:OLAP_TYPE,:PARTITION_METH,:SUB_PARTITION_METH,:SC_ORIG_TABLE_TAG,:FILE_DEC_SEP,:FILE_SEP_FIELD,:FILE_FIRST_ROW,:FILE_ENC_FIELD,:FILE_SEP_ROW,:I_TXT_DESC,:SERDE,:SERDE_PROP,:INPUT_FORMAT,:OUTPUT_FORMAT,:SCHEMA_FILE,:IND_HIVE_MANAGED,:IND_HIVE_NATIVE,:HIVE_LOCATION,:HIVE_BUCKETS,:FILE_ESC_CHAR,:FILE_SEP_COLL,:FILE_SEP_MAP,:FILE_NULL_VALUE,:STORAGE_HANDLER,:STORAGE_PROP,:TABLE_PROP,:I_TABLE_FORMAT_TYPE,:FILE_FORMAT,:HIVE_ROW_FORMAT,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.ISubModel, Types.NUMERIC, "I_SUB_MODEL");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.TableAlias, Types.VARCHAR, "TABLE_ALIAS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.WsEntityName, Types.VARCHAR, "WS_ENTITY_NAME");
    qry_work.addParam(this.WsName, Types.VARCHAR, "WS_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.TableType, Types.VARCHAR, "TABLE_TYPE");
    qry_work.addParam(this.IndWs, Types.VARCHAR, "IND_WS");
    qry_work.addParam(this.IScTable, Types.NUMERIC, "I_SC_TABLE");
    qry_work.addParam(this.IScBaseTable, Types.NUMERIC, "I_SC_BASE_TABLE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.RCount, Types.NUMERIC, "R_COUNT");
    qry_work.addParam(this.JrnOrder, Types.NUMERIC, "JRN_ORDER");
    qry_work.addParam(this.IScOrigTable, Types.NUMERIC, "I_SC_ORIG_TABLE");
    qry_work.addParam(this.IndJrn, Types.VARCHAR, "IND_JRN");
    qry_work.addParam(this.IndShow, Types.VARCHAR, "IND_SHOW");
    qry_work.addParam(this.OlapType, Types.VARCHAR, "OLAP_TYPE");
    qry_work.addParam(this.PartitionMeth, Types.VARCHAR, "PARTITION_METH");
    qry_work.addParam(this.SubPartitionMeth, Types.VARCHAR, "SUB_PARTITION_METH");
    qry_work.addParam(this.ScOrigTableTag, Types.VARCHAR, "SC_ORIG_TABLE_TAG");
    qry_work.addParam(this.FileDecSep, Types.VARCHAR, "FILE_DEC_SEP");
    qry_work.addParam(this.FileSepField, Types.VARCHAR, "FILE_SEP_FIELD");
    qry_work.addParam(this.FileFirstRow, Types.VARCHAR, "FILE_FIRST_ROW");
    qry_work.addParam(this.FileEncField, Types.VARCHAR, "FILE_ENC_FIELD");
    qry_work.addParam(this.FileSepRow, Types.VARCHAR, "FILE_SEP_ROW");
    qry_work.addParam(this.ITxtDesc, Types.NUMERIC, "I_TXT_DESC");
    qry_work.addParam(this.Serde, Types.VARCHAR, "SERDE");
    qry_work.addParam(this.SerdeProp, Types.VARCHAR, "SERDE_PROP");
    qry_work.addParam(this.InputFormat, Types.VARCHAR, "INPUT_FORMAT");
    qry_work.addParam(this.OutputFormat, Types.VARCHAR, "OUTPUT_FORMAT");
    qry_work.addParam(this.SchemaFile, Types.VARCHAR, "SCHEMA_FILE");
    qry_work.addParam(this.IndHiveManaged, Types.VARCHAR, "IND_HIVE_MANAGED");
    qry_work.addParam(this.IndHiveNative, Types.VARCHAR, "IND_HIVE_NATIVE");
    qry_work.addParam(this.HiveLocation, Types.VARCHAR, "HIVE_LOCATION");
    qry_work.addParam(this.HiveBuckets, Types.VARCHAR, "HIVE_BUCKETS");
    qry_work.addParam(this.FileEscChar, Types.VARCHAR, "FILE_ESC_CHAR");
    qry_work.addParam(this.FileSepColl, Types.VARCHAR, "FILE_SEP_COLL");
    qry_work.addParam(this.FileSepMap, Types.VARCHAR, "FILE_SEP_MAP");
    qry_work.addParam(this.FileNullValue, Types.VARCHAR, "FILE_NULL_VALUE");
    qry_work.addParam(this.StorageHandler, Types.VARCHAR, "STORAGE_HANDLER");
    qry_work.addParam(this.StorageProp, Types.VARCHAR, "STORAGE_PROP");
    qry_work.addParam(this.TableProp, Types.VARCHAR, "TABLE_PROP");
    qry_work.addParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE");
    qry_work.addParam(this.FileFormat, Types.VARCHAR, "FILE_FORMAT");
    qry_work.addParam(this.HiveRowFormat, Types.VARCHAR, "HIVE_ROW_FORMAT");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      // The row count is not checked here, unlike in updateAction.
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraintes validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ResName field.
   * @param newResName the new value to affect to ResName.
   */
  public void setResName(String newResName) throws SecurityAccessException
  {
    // The security check runs before the assignment; the value reaches the row only through
    // insertAction or updateAction.
    setterSecurityControl();
    this.ResName=newResName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TableName field.
   * @param newTableName the new value to affect to TableName.
   */
  public void setTableName(String newTableName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TableName=newTableName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the WSDL field.
   * @param newWSDL the new value to affect to WSDL.
   */
  public void setWSDL(String newWSDL) throws SecurityAccessException
  {
    setterSecurityControl();
    this.WSDL=newWSDL;
  }

  public String toString()
  {
    // Only the naming and shortcut fields are listed.
    return new String("ITable:"+this.ITable+"\n"+"IMod:"+this.IMod+"\n"+"ISubModel:"+this.ISubModel+"\n"+"ResName:"+this.ResName+"\n"+"TableAlias:"+this.TableAlias+"\n"+"TableName:"+this.TableName+"\n"+"WsEntityName:"+this.WsEntityName+"\n"+"WsName:"+this.WsName+"\n"+"GlobalId:"+this.GlobalId+"\n"+"TableType:"+this.TableType+"\n"+"IndWs:"+this.IndWs+"\n"+"IScTable:"+this.IScTable+"\n"+"IScBaseTable:"+this.IScBaseTable);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Unlike the key, I_MOD and I_SUB_MODEL are in the set list, so an update can move the
    // datastore to another model or sub-model.
    qry_work.setSqlTxt("update SNP_TABLE set I_MOD=:I_MOD, I_SUB_MODEL=:I_SUB_MODEL, RES_NAME=:RES_NAME, TABLE_ALIAS=:TABLE_ALIAS, TABLE_NAME=:TABLE_NAME, WS_ENTITY_NAME=:WS_ENTITY_NAME, WS_NAME=:WS_NAME, GLOBAL_ID=:GLOBAL_ID, TABLE_TYPE=:TABLE_TYPE, IND_WS=:IND_WS, I_SC_TABLE=:I_SC_TABLE, I_SC_BASE_TABLE=:I_SC_BASE_TABLE, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, R_COUNT=:R_COUNT, JRN_ORDER=:JRN_ORDER, I_SC_ORIG_TABLE=:I_SC_ORIG_TABLE, IND_JRN=:IND_JRN, IND_SHOW=:IND_SHOW, OLAP_TYPE=:OLAP_TYPE, PARTITION_METH=:PARTITION_METH, SUB_PARTITION_METH=:SUB_PARTITION_METH, SC_ORIG_TABLE_TAG=:SC_ORIG_TABLE_TAG, FILE_DEC_SEP=:FILE_DEC_SEP, FILE_SEP_FIELD=:FILE_SEP_FIELD, FILE_FIRST_ROW=:FILE_FIRST_ROW, FILE_ENC_FIELD=:FILE_ENC_FIELD, FILE_SEP_ROW=:FILE_SEP_ROW, I_TXT_DESC=:I_TXT_DESC, SERDE=:SERDE, SERDE_PROP=:SERDE_PROP, INPUT_FORMAT=:INPUT_FORMAT, OUTPUT_FORMAT=:OUTPUT_FORMAT, SCHEMA_FILE=:SCHEMA_FILE, IND_HIVE_MANAGED=:IND_HIVE_MANAGED, IND_HIVE_NATIVE=:IND_HIVE_NATIVE, HIVE_LOCATION=:HIVE_LOCATION, HIVE_BUCKETS=:HIVE_BUCKETS, FILE_ESC_CHAR=:FILE_ESC_CHAR, FILE_SEP_COLL=:FILE_SEP_COLL, FILE_SEP_MAP=:FILE_SEP_MAP, FILE_NULL_VALUE=:FILE_NULL_VALUE, STORAGE_HANDLER=:STORAGE_HANDLER, STORAGE_PROP=:STORAGE_PROP, TABLE_PROP=:TABLE_PROP, I_TABLE_FORMAT_TYPE=:I_TABLE_FORMAT_TYPE, FILE_FORMAT=:FILE_FORMAT, HIVE_ROW_FORMAT=:HIVE_ROW_FORMAT, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_TABLE=:I_TABLE");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.ISubModel, Types.NUMERIC, "I_SUB_MODEL");
    qry_work.addParam(this.ResName, Types.VARCHAR, "RES_NAME");
    qry_work.addParam(this.TableAlias, Types.VARCHAR, "TABLE_ALIAS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.WsEntityName, Types.VARCHAR, "WS_ENTITY_NAME");
    qry_work.addParam(this.WsName, Types.VARCHAR, "WS_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.TableType, Types.VARCHAR, "TABLE_TYPE");
    qry_work.addParam(this.IndWs, Types.VARCHAR, "IND_WS");
    qry_work.addParam(this.IScTable, Types.NUMERIC, "I_SC_TABLE");
    qry_work.addParam(this.IScBaseTable, Types.NUMERIC, "I_SC_BASE_TABLE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.RCount, Types.NUMERIC, "R_COUNT");
    qry_work.addParam(this.JrnOrder, Types.NUMERIC, "JRN_ORDER");
    qry_work.addParam(this.IScOrigTable, Types.NUMERIC, "I_SC_ORIG_TABLE");
    qry_work.addParam(this.IndJrn, Types.VARCHAR, "IND_JRN");
    qry_work.addParam(this.IndShow, Types.VARCHAR, "IND_SHOW");
    qry_work.addParam(this.OlapType, Types.VARCHAR, "OLAP_TYPE");
    qry_work.addParam(this.PartitionMeth, Types.VARCHAR, "PARTITION_METH");
    qry_work.addParam(this.SubPartitionMeth, Types.VARCHAR, "SUB_PARTITION_METH");
    qry_work.addParam(this.ScOrigTableTag, Types.VARCHAR, "SC_ORIG_TABLE_TAG");
    qry_work.addParam(this.FileDecSep, Types.VARCHAR, "FILE_DEC_SEP");
    qry_work.addParam(this.FileSepField, Types.VARCHAR, "FILE_SEP_FIELD");
    qry_work.addParam(this.FileFirstRow, Types.VARCHAR, "FILE_FIRST_ROW");
    qry_work.addParam(this.FileEncField, Types.VARCHAR, "FILE_ENC_FIELD");
    qry_work.addParam(this.FileSepRow, Types.VARCHAR, "FILE_SEP_ROW");
    qry_work.addParam(this.ITxtDesc, Types.NUMERIC, "I_TXT_DESC");
    qry_work.addParam(this.Serde, Types.VARCHAR, "SERDE");
    qry_work.addParam(this.SerdeProp, Types.VARCHAR, "SERDE_PROP");
    qry_work.addParam(this.InputFormat, Types.VARCHAR, "INPUT_FORMAT");
    qry_work.addParam(this.OutputFormat, Types.VARCHAR, "OUTPUT_FORMAT");
    qry_work.addParam(this.SchemaFile, Types.VARCHAR, "SCHEMA_FILE");
    qry_work.addParam(this.IndHiveManaged, Types.VARCHAR, "IND_HIVE_MANAGED");
    qry_work.addParam(this.IndHiveNative, Types.VARCHAR, "IND_HIVE_NATIVE");
    qry_work.addParam(this.HiveLocation, Types.VARCHAR, "HIVE_LOCATION");
    qry_work.addParam(this.HiveBuckets, Types.VARCHAR, "HIVE_BUCKETS");
    qry_work.addParam(this.FileEscChar, Types.VARCHAR, "FILE_ESC_CHAR");
    qry_work.addParam(this.FileSepColl, Types.VARCHAR, "FILE_SEP_COLL");
    qry_work.addParam(this.FileSepMap, Types.VARCHAR, "FILE_SEP_MAP");
    qry_work.addParam(this.FileNullValue, Types.VARCHAR, "FILE_NULL_VALUE");
    qry_work.addParam(this.StorageHandler, Types.VARCHAR, "STORAGE_HANDLER");
    qry_work.addParam(this.StorageProp, Types.VARCHAR, "STORAGE_PROP");
    qry_work.addParam(this.TableProp, Types.VARCHAR, "TABLE_PROP");
    qry_work.addParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE");
    qry_work.addParam(this.FileFormat, Types.VARCHAR, "FILE_FORMAT");
    qry_work.addParam(this.HiveRowFormat, Types.VARCHAR, "HIVE_ROW_FORMAT");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Throws when no row with this I_TABLE exists; the query is closed by then.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkTableCol;

  /**
   * Returns the link to the children SnpCol of this object (SnpCol rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkTableCol()
  {
    // The link is built on the first call and cached; the inner class reads ITable each time it
    // retrieves, not when the link is created.
    if (mLinkTableCol == null)
      mLinkTableCol = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpCol.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkTableCol;
  }

  private DwgLink mLinkTableModel;

  /**
   * Returns the link to the parent SnpModel of this object (SnpModel rows where I_MOD=:I_MOD).
   */
  public DwgLink getLinkTableModel()
  {
    if (mLinkTableModel == null)
      mLinkTableModel = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The parent is found by I_MOD, the model, not by the sub-model.
          return SnpModel.getObjectLst(new SnpsParam[] { new SnpsParam(IMod, Types.NUMERIC, "I_MOD") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MOD=:I_MOD");
        }
      };
    return mLinkTableModel;
  }

  private DwgLink mLinkTableCond;

  /**
   * Returns the link to the children SnpCond of this object (SnpCond rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkTableCond()
  {
    if (mLinkTableCond == null)
      mLinkTableCond = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpCond.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkTableCond;
  }

  private DwgLink mLinkTableKey;

  /**
   * Returns the link to the children SnpKey of this object (SnpKey rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkTableKey()
  {
    if (mLinkTableKey == null)
      mLinkTableKey = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpKey.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkTableKey;
  }

  private DwgLink mLinkTablePKKey;

  /**
   * Returns the link to the primary key (SnpKey rows where I_TABLE=:I_TABLE and CONS_TYPE='PK') of this object; the
   * key is one of the children of getLinkTableKey, so this link is no link to children (it is not exported again).
   */
  public DwgLink getLinkTablePKKey()
  {
    if (mLinkTablePKKey == null)
      mLinkTablePKKey = new DwgLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // These are the rows of getLinkTableKey narrowed by CONS_TYPE='PK'; a plain DwgLink
          // keeps the key from being counted as a second child.
          return SnpKey.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE and CONS_TYPE='PK'");
        }
      };
    return mLinkTablePKKey;
  }

  private DwgLink mLinkTableFkJoin;

  /**
   * Returns the link to the children SnpJoin of this object, the references whose FK table it is (SnpJoin rows where I_TABLE_FK=:I_TABLE).
   */
  public DwgLink getLinkTableFkJoin()
  {
    if (mLinkTableFkJoin == null)
      mLinkTableFkJoin = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The clause matches SNP_JOIN.I_TABLE_FK; the parameter keeps the name I_TABLE because
          // that is the placeholder the clause binds.
          return SnpJoin.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SNP_JOIN.I_TABLE_FK=:I_TABLE");
        }
      };
    return mLinkTableFkJoin;
  }

  /**
   * Returns the real table of this object: the base table of a shortcut, else this table.
   */
  public SnpTable getRealObject() throws Exception
  {
    // The cast holds because getShortcutBaseObject reads the base through
    // SnpTable.getObjectByIdent.
    return isShortcut() ? (SnpTable) getShortcutBaseObject() : this;
  }

  /**
   * Tells whether this datastore is a shortcut (I_SC_TABLE set).
   */
  public boolean isShortcut()
  {
    // A null reference and a SQL NULL both mean this datastore is not a shortcut.
    return IScTable != null && !IScTable.isIsNull();
  }

  /**
   * Returns the base datastore of this shortcut (I_SC_BASE_TABLE), or null when this datastore is not a shortcut.
   */
  public DwgObject getShortcutBaseObject() throws Exception
  {
    if (!isShortcut())
      return null;
    // The base key is bound under the name I_TABLE to fit the where clause of getObjectByIdent; a
    // missing base row raises SnpsInexistantObjectException.
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(IScBaseTable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Materializes this shortcut as DwgObject does, then puts it back in the model and sub-model of the shortcut (the
   * base's export carries those of the base, and a datastore has no parent object that holds both).
   */
  public void materializeShortcut(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // These are kept before the call, because the materialized state carries the model and
    // sub-model of the base.
    DbInt mod = IMod;
    DbInt subModel = ISubModel;
    super.materializeShortcut(pRepositoryConnection, pSecurityConnection, pSecurityToken);
    IMod = mod;
    ISubModel = subModel;
    // Writes the restored model and sub-model; this throws when the row is not there.
    update();
  }

  /**
   * Stops the display controls of the object before a batch of changes. Objects of this code base carry no display
   * control, so there is nothing to stop.
   */
  public void stopDisplayControl()
  {
  }

  /**
   * Marks the datastore as journalized in the repository (SNP_TABLE.IND_JRN), once its journal has been started.
   */
  public void journalizeTable() throws Exception
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(getRepositoryConnection().getConnectConnection());
    // Only the stored row changes; the IndJrn field of this object keeps the value it had.
    qry_work.setSqlTxt("update SNP_TABLE set IND_JRN='1' where I_TABLE=:I_TABLE");
    qry_work.addParam(ITable, Types.NUMERIC, "I_TABLE");
    try
    {
      // The row count is not checked; when no row has this I_TABLE, nothing changes.
      qry_work.executeUpdate();
    }
    finally
    {
      qry_work.close();
    }
  }

  /**
   * Returns the METADATA block that describes the datastore to the file/XML JDBC drivers: that of the datastore of
   * the same I_TABLE.
   */
  public String getMetadataForSnpsJDBCDrivers() throws Exception
  {
    // The finder comes from the transactional entity manager of the instance behind the security
    // token.
    IOdiDataStoreFinder finder = (IOdiDataStoreFinder) getSecurityToken().getOdiInstance().getTransactionalEntityManager()
        .getFinder(OdiDataStore.class);
    // findById takes an Integer, so the long key is narrowed to int.
    return GenerationUtils.getMetadataForSnpsJDBCDrivers((OdiDataStore) finder.findById(Integer.valueOf((int) ITable.getLongValue())));
  }

  /**
   * Returns the I_OBJECTS number of the SnpTable class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpTable.class.getName());
  }

  /**
   * Returns the logical schema of the table: that of its model (SNP_MODEL.LSCHEMA_NAME).
   */
  public String getLschemaName() throws SQLException
  {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("select LSCHEMA_NAME from SNP_MODEL where I_MOD=:I_MOD");
    // Looked up by the model key; the method returns null when no model row matches.
    qry_work.addParam(IMod, Types.NUMERIC, "I_MOD");
    try {
      ResultSet rs = qry_work.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the format of the file the datastore stands for (SNP_TABLE.FILE_FORMAT: "F" for fixed, "D" for
   * delimited).
   */
  public String getFileFormat()
  {
    // Reads the stored row, not the FileFormat field, so a value set on this object but not yet
    // written is not seen.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("select FILE_FORMAT from SNP_TABLE where I_TABLE=:I_TABLE");
    qry_work.addParam(ITable, Types.NUMERIC, "I_TABLE");
    try {
      try {
        ResultSet rs = qry_work.executeQuery();
        return rs.next() ? rs.getString(1) : null;
      }
      finally {
        qry_work.close();
      }
    }
    catch (SQLException e) {
      // Wrapped in an unchecked exception so that the method declares no checked one.
      throw new OdiRuntimeException(e);
    }
  }

  /**
   * Phase 1 of the reverse of a file datastore: reads its columns from its file, RES_NAME in the directory of the
   * physical schema of its model in the reverse context, and keeps them for phase 2 in SNP_REV_TABLE and SNP_REV_COL.
   * A delimited file gives one column per field: named from the last heading line when the datastore has heading
   * lines, else C1, C2, ..., as long as its longest value. A fixed file gives the datastore's own columns and
   * lengths. A column the datastore already has keeps its datatype, scale and mandatory flag; a new one is a String.
   */
  public void fileDataStoreReversePhase1() throws Exception
  {
    // The description comes from the datastore found by this I_TABLE, not from the fields of this
    // object.
    TableDesc desc = new FileMetaDataExtractor().buildTableDescFromRequestSQLExceptionOnly(getMetadataForSnpsJDBCDrivers());
    Vector<String> names = new Vector<String>();
    Vector<Integer> lengths = new Vector<Integer>();
    // A fixed file is never opened; names and lengths come from the description as they are.
    if (desc.isFixed()) {
      for (ColDesc col : desc.getColLst()) {
        names.addElement(col.getColName());
        lengths.addElement(Integer.valueOf(col.getLength()));
      }
    } else {
      // The model is the parent found by I_MOD, and its physical schema in its reverse context
      // gives the directory of the file.
      SnpModel model = (SnpModel) getLinkTableModel().getInstance();
      SnpPschema pschema = SnpPschema.getSnpPSchemaCont(model.getLschemaName(), model.getRevContext(), getSecurityConnection(),
                                                        getSecurityConnection(), getSecurityToken());
      // The file is read whole and decoded as UTF-8; a missing file fails with the IOException of
      // Files.readAllBytes.
      String content = new String(Files.readAllBytes(new File(pschema.getSchemaName(), ResName).toPath()), "UTF-8");
      // Pattern.quote makes the separator literal, so "|" or "\r\n" splits as written; split drops
      // trailing empty strings, so a final separator adds no empty line.
      String[] lines = content.split(Pattern.quote(desc.getLineSep()));
      // Index getFirstRow()-1 is the last heading line; with no heading lines the loop starts at
      // 0. Example with a ';' field separator, first row 1 and the lines "ID;NAME", "1;Smith" and
      // "22;Li": the result is ID with length 2 and NAME with length 5.
      for (int l = Math.max(desc.getFirstRow() - 1, 0); l < lines.length; l++) {
        String[] fields = desc.splitFields(lines[l]);
        for (int i = 0; i < fields.length; i++) {
          String field = fields[i];
          // A column is added the first time a line has that many fields, and any later line may
          // add more; only a column first seen on the heading line takes its name from it, so a
          // fourth field first seen in data is C4.
          if (i == names.size()) {
            names.addElement(l == desc.getFirstRow() - 1 ? field.trim() : "C" + (i + 1));
            lengths.addElement(Integer.valueOf(0));
          }
          // Heading lines never count toward a length, so a column seen only in the heading keeps
          // length 0.
          if (l >= desc.getFirstRow() && field.length() > lengths.get(i).intValue())
            lengths.set(i, Integer.valueOf(field.length()));
        }
      }
    }
    // One query object serves every statement and its parameters accumulate: the second delete
    // reuses I_MOD and TABLE_NAME, and the table insert adds TABLE_TYPE to them; clearParams
    // starts each column insert afresh.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    try {
      // Column rows are deleted before the table row, and both before the inserts, so running this
      // again replaces the earlier phase 1 result for this model and file name.
      qry_work.setSqlTxt("delete from SNP_REV_COL where I_MOD=:I_MOD and TABLE_NAME=:TABLE_NAME");
      qry_work.addParam(IMod, Types.NUMERIC, "I_MOD");
      // Rows are keyed by RES_NAME, the file name, not by the TABLE_NAME of this datastore.
      qry_work.addParam(ResName, Types.VARCHAR, "TABLE_NAME");
      qry_work.executeUpdate();
      qry_work.setSqlTxt("delete from SNP_REV_TABLE where I_MOD=:I_MOD and TABLE_NAME=:TABLE_NAME");
      qry_work.executeUpdate();
      qry_work.setSqlTxt("insert into SNP_REV_TABLE (I_MOD, TABLE_NAME, TABLE_TYPE) values (:I_MOD, :TABLE_NAME, :TABLE_TYPE)");
      qry_work.addParam(TableType, Types.VARCHAR, "TABLE_TYPE");
      qry_work.executeUpdate();
      for (int i = 0; i < names.size(); i++) {
        qry_work.clearParams();
        // An aggregate without group by always returns exactly one row, so a column missing from
        // SNP_COL still gets one insert with the defaults 'STRING', 0 and '0'; for a column that
        // exists, max returns its own value.
        qry_work.setSqlTxt("insert into SNP_REV_COL (I_MOD, TABLE_NAME, COL_NAME, POS, SOURCE_DT, LONGC, SCALEC, COL_MANDATORY)"
                           + " select :I_MOD, :TABLE_NAME, :COL_NAME, :POS, coalesce(max(SOURCE_DT), 'STRING'), :LONGC,"
                           + " coalesce(max(SCALEC), 0), coalesce(max(COL_MANDATORY), '0') from SNP_COL where I_TABLE=:I_TABLE and COL_NAME=:COL_NAME");
        // :COL_NAME appears twice in the statement and is bound once, by name.
        qry_work.addParam(IMod, Types.NUMERIC, "I_MOD");
        qry_work.addParam(ITable, Types.NUMERIC, "I_TABLE");
        qry_work.addParam(ResName, Types.VARCHAR, "TABLE_NAME");
        qry_work.addParam(names.get(i), Types.VARCHAR, "COL_NAME");
        // Positions start at 1, in the order the columns were found.
        qry_work.addParam(new DbInt(i + 1), Types.NUMERIC, "POS");
        qry_work.addParam(new DbInt(lengths.get(i).intValue()), Types.NUMERIC, "LONGC");
        qry_work.executeUpdate();
      }
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Would read the columns of the datastore from its HDFS or Kafka source; there is no such reverse engine, so this
   * fails naming it.
   */
  public void HDFSKafkaDataStoreReversePhase1() throws Exception
  {
    // This always throws; no column is read.
    throw new UnsupportedOperationException("SnpTable.HDFSKafkaDataStoreReversePhase1 : no HDFS/Kafka reverse engine for " + TableName);
  }

  /**
   * Would read the columns of the datastore from the COBOL copy book pCopyBook; there is no copy book reverse
   * engine, so this fails naming it.
   */
  public void copyBookDataStoreReversePhase1(URL pCopyBook, boolean pCopyBookIsEbcdic, boolean pDataIsEbcdic, String pEncoding) throws Exception
  {
    // This always throws; the arguments are used only in the message.
    throw new UnsupportedOperationException("SnpTable.copyBookDataStoreReversePhase1 : no copy book reverse engine for " + pCopyBook);
  }

  /**
   * Returns the name of this datastore.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    // The instance name is TABLE_NAME, not RES_NAME.
    return TableName;
  }

  /**
   * Returns the export file name of this datastore: TAB_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // Example: "CUSTOMER" gives "TAB_CUSTOMER.xml"; a null pName gives "TAB_null.xml".
    return "TAB_" + pName + ".xml";
  }
}
