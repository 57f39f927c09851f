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
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_TRT, identified by I_TRT; every field read and write goes through the security controls.
 */
public class SnpTrt extends DwgScenSource implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpShortcutable, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt ITrt;
  private DbInt IProject;
  private DbInt ITxtTrtTxt;
  private String KmDefault;
  private String KmSrcTechno;
  private String KmTechno;
  private String TrtName;
  private String TrtType;
  private String GlobalId;
  private String KimMultiDserver;
  private DbInt IScTrt;
  private DbInt IScBaseTrt;
  private String TxtDesc;
  private String DelegateScript;
  private String ScriptPath;
  private String VariableDefs;
  private String DelegateClass;
  private String ExpectedAstClass;
  private String Subtype;
  private String CompType;
  private String IntgType;
  private String IsSeeded;
  private String IndIsHidden;
  private String IndExcludeMapBegin;
  private String IndExcludeExUnitBegin;
  private String IndExcludeExUnitMain;
  private String IndExcludeExUnitEnd;
  private String IndExcludeMapEnd;
  private String IndExcludeMapCleanup;
  private String IndGenerateLoad;
  private String ProcType;
  private String LkmType;
  private String ProdAstType;
  private DbInt IBaseCompKm;
  private String KmSrcLang;
  private String KmLang;
  private DbInt IFolder;
  private String IndJrnMethod;
  private String OggJkm;
  private String KmVersion;
  private DbInt LChecksum;
  private String IndSuppSetBased;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String IsConcurrent;
  private String CleanupOnError;
  private String ScOrigTrtTag;
  private DbInt IScOrigTrt;
  private DbInt IntVersion;

  /**
   * The message is built once, when the class loads, in the default locale at that moment.
   */
  protected static final String MSG_SNPTRT_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTrt_does_not_e");

  //Constructors
  public SnpTrt(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // No row is read here; every field stays null until getObjectFieldsFromDb or a setter fills
    // it.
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
    // This statement removes only the SNP_TRT row for this key.
    vctWork[0] = "delete from SNP_TRT where I_TRT=:I_TRT";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter name must match the :I_TRT placeholder in getDeleteOrders.
    res.addElement(new SnpsParam(this.ITrt, Types.NUMERIC, "I_TRT"));
    return res;
  }

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The control runs before the field is read, so a refused read throws SecurityAccessException
    // and returns nothing.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IProject field.
   * @return the IProject field.
   */
  public DbInt getIProject() throws SecurityAccessException
  {
    getterSecurityControl();
    return IProject;
  }

  /**
   * Returns the ITrt field.
   * @return the ITrt field.
   */
  public DbInt getITrt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITrt;
  }

  /**
   * Returns the ITxtTrtTxt field.
   * @return the ITxtTrtTxt field.
   */
  public DbInt getITxtTrtTxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtTrtTxt;
  }

  /**
   * Returns the KmDefault field.
   * @return the KmDefault field.
   */
  public String getKmDefault() throws SecurityAccessException
  {
    getterSecurityControl();
    return KmDefault;
  }

  /**
   * Returns the KmSrcTechno field.
   * @return the KmSrcTechno field.
   */
  public String getKmSrcTechno() throws SecurityAccessException
  {
    getterSecurityControl();
    return KmSrcTechno;
  }

  /**
   * Returns the KmTechno field.
   * @return the KmTechno field.
   */
  public String getKmTechno() throws SecurityAccessException
  {
    getterSecurityControl();
    return KmTechno;
  }

  /**
   * Returns the TrtName field.
   * @return the TrtName field.
   */
  public String getTrtName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TrtName;
  }

  /**
   * Returns the TrtType field.
   * @return the TrtType field.
   */
  public String getTrtType() throws SecurityAccessException
  {
    getterSecurityControl();
    return TrtType;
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
    SnpTrt objres = new SnpTrt(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // This gives "Select … from SNP_TRT where I_TRT=:I_TRT", so pParameters must supply a
    // parameter named I_TRT.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // I_TRT identifies at most one row, so only the first row is read.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state is set only once every field has been loaded, so a failed read never leaves a
        // positioned object.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // This is thrown inside the try, so the query is still closed by the finally block.
        throw new SnpsInexistantObjectException("SnpTrt.getObjectByIdent :  "+MSG_SNPTRT_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The check comes first so that toString is built only when FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTrt.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TRT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Every column read by name in getObjectFieldsFromDb must appear here. A name read there but
    // missing here makes getString/getLong throw SQLException.
    return "Select I_TRT, I_PROJECT, I_TXT_TRT_TXT, KM_DEFAULT, KM_SRC_TECHNO, KM_TECHNO, TRT_NAME, TRT_TYPE, GLOBAL_ID, KIM_MULTI_DSERVER, I_SC_TRT, I_SC_BASE_TRT, DELEGATE_SCRIPT, SCRIPT_PATH, VARIABLE_DEFS, DELEGATE_CLASS, EXPECTED_AST_CLASS, SUBTYPE, COMP_TYPE, INTG_TYPE, IS_SEEDED, IND_IS_HIDDEN, IND_EXCLUDE_MAP_BEGIN, IND_EXCLUDE_EX_UNIT_BEGIN, IND_EXCLUDE_EX_UNIT_MAIN, IND_EXCLUDE_EX_UNIT_END, IND_EXCLUDE_MAP_END, IND_EXCLUDE_MAP_CLEANUP, IND_GENERATE_LOAD, PROC_TYPE, LKM_TYPE, PROD_AST_TYPE, I_BASE_COMP_KM, KM_SRC_LANG, KM_LANG, I_FOLDER, IND_JRN_METHOD, OGG_JKM, KM_VERSION, L_CHECKSUM, IND_SUPP_SET_BASED, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, IS_CONCURRENT, CLEANUP_ON_ERROR, SC_ORIG_TRT_TAG, I_SC_ORIG_TRT, INT_VERSION, IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TRT=:I_TRT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Java evaluates the arguments left to right, so wasNull() runs right after getLong() on the
    // same column and reports that column. getLong() returns 0 for SQL NULL, so the flag is what
    // tells a stored 0 from a missing value. Any new numeric column must keep this pairing.
    this.ITrt = new DbInt(pResultSet.getLong("I_TRT"), pResultSet.wasNull());
    this.IProject = new DbInt(pResultSet.getLong("I_PROJECT"), pResultSet.wasNull());
    this.ITxtTrtTxt = new DbInt(pResultSet.getLong("I_TXT_TRT_TXT"), pResultSet.wasNull());
    this.KmDefault = pResultSet.getString("KM_DEFAULT");
    this.KmSrcTechno = pResultSet.getString("KM_SRC_TECHNO");
    this.KmTechno = pResultSet.getString("KM_TECHNO");
    this.TrtName = pResultSet.getString("TRT_NAME");
    this.TrtType = pResultSet.getString("TRT_TYPE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.KimMultiDserver = pResultSet.getString("KIM_MULTI_DSERVER");
    this.IScTrt = new DbInt(pResultSet.getLong("I_SC_TRT"), pResultSet.wasNull());
    this.IScBaseTrt = new DbInt(pResultSet.getLong("I_SC_BASE_TRT"), pResultSet.wasNull());
    this.DelegateScript = pResultSet.getString("DELEGATE_SCRIPT");
    this.ScriptPath = pResultSet.getString("SCRIPT_PATH");
    this.VariableDefs = pResultSet.getString("VARIABLE_DEFS");
    this.DelegateClass = pResultSet.getString("DELEGATE_CLASS");
    this.ExpectedAstClass = pResultSet.getString("EXPECTED_AST_CLASS");
    this.Subtype = pResultSet.getString("SUBTYPE");
    this.CompType = pResultSet.getString("COMP_TYPE");
    this.IntgType = pResultSet.getString("INTG_TYPE");
    this.IsSeeded = pResultSet.getString("IS_SEEDED");
    this.IndIsHidden = pResultSet.getString("IND_IS_HIDDEN");
    this.IndExcludeMapBegin = pResultSet.getString("IND_EXCLUDE_MAP_BEGIN");
    this.IndExcludeExUnitBegin = pResultSet.getString("IND_EXCLUDE_EX_UNIT_BEGIN");
    this.IndExcludeExUnitMain = pResultSet.getString("IND_EXCLUDE_EX_UNIT_MAIN");
    this.IndExcludeExUnitEnd = pResultSet.getString("IND_EXCLUDE_EX_UNIT_END");
    this.IndExcludeMapEnd = pResultSet.getString("IND_EXCLUDE_MAP_END");
    this.IndExcludeMapCleanup = pResultSet.getString("IND_EXCLUDE_MAP_CLEANUP");
    this.IndGenerateLoad = pResultSet.getString("IND_GENERATE_LOAD");
    this.ProcType = pResultSet.getString("PROC_TYPE");
    this.LkmType = pResultSet.getString("LKM_TYPE");
    this.ProdAstType = pResultSet.getString("PROD_AST_TYPE");
    this.IBaseCompKm = new DbInt(pResultSet.getLong("I_BASE_COMP_KM"), pResultSet.wasNull());
    this.KmSrcLang = pResultSet.getString("KM_SRC_LANG");
    this.KmLang = pResultSet.getString("KM_LANG");
    this.IFolder = new DbInt(pResultSet.getLong("I_FOLDER"), pResultSet.wasNull());
    this.IndJrnMethod = pResultSet.getString("IND_JRN_METHOD");
    this.OggJkm = pResultSet.getString("OGG_JKM");
    this.KmVersion = pResultSet.getString("KM_VERSION");
    this.LChecksum = new DbInt(pResultSet.getLong("L_CHECKSUM"), pResultSet.wasNull());
    this.IndSuppSetBased = pResultSet.getString("IND_SUPP_SET_BASED");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    // getTimestamp and getString return null for SQL NULL, so these fields need no separate null
    // flag.
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.IsConcurrent = pResultSet.getString("IS_CONCURRENT");
    this.CleanupOnError = pResultSet.getString("CLEANUP_ON_ERROR");
    this.ScOrigTrtTag = pResultSet.getString("SC_ORIG_TRT_TAG");
    this.IScOrigTrt = new DbInt(pResultSet.getLong("I_SC_ORIG_TRT"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // This runs only after every column has been read, so it sees the whole row. TxtDesc is not a
    // column and is not loaded here.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // This uses the same name as the placeholder in getObjectDbGetStdWhereClause, so the result
    // can be passed straight back to getObjectByIdent.
    LParams[0] = new SnpsParam(this.ITrt, Types.NUMERIC, "I_TRT");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // This is always "W": the row lives in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpTrt</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance is used only to build the SQL text; each row below gets an instance of
    // its own.
    SnpTrt objres = new SnpTrt(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given and may end with an order by. Values belong in pParameters
    // as named placeholders.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null parameter array is allowed for a clause without placeholders.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh instance per row keeps the vector from holding the same object many times.
        objres = new SnpTrt(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTrt.getObjectLst:\n{0}",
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
    // The column list, the placeholders and the addParam calls below must stay in step, and so
    // must the update statement, the select clause and getObjectFieldsFromDb. A column added in
    // one place needs adding in all of them.
    qry_work.setSqlTxt("insert into SNP_TRT (I_TRT,I_PROJECT,I_TXT_TRT_TXT,KM_DEFAULT,KM_SRC_TECHNO,KM_TECHNO,TRT_NAME,TRT_TYPE,GLOBAL_ID,KIM_MULTI_DSERVER,I_SC_TRT,I_SC_BASE_TRT,DELEGATE_SCRIPT,SCRIPT_PATH,VARIABLE_DEFS,DELEGATE_CLASS,EXPECTED_AST_CLASS,SUBTYPE,COMP_TYPE,INTG_TYPE,IS_SEEDED,IND_IS_HIDDEN,IND_EXCLUDE_MAP_BEGIN,IND_EXCLUDE_EX_UNIT_BEGIN,IND_EXCLUDE_EX_UNIT_MAIN,IND_EXCLUDE_EX_UNIT_END,IND_EXCLUDE_MAP_END,IND_EXCLUDE_MAP_CLEANUP,IND_GENERATE_LOAD,PROC_TYPE,LKM_TYPE,PROD_AST_TYPE,I_BASE_COMP_KM,KM_SRC_LANG,KM_LANG,I_FOLDER,IND_JRN_METHOD,OGG_JKM,KM_VERSION,L_CHECKSUM,IND_SUPP_SET_BASED,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,IS_CONCURRENT,CLEANUP_ON_ERROR,SC_ORIG_TRT_TAG,I_SC_ORIG_TRT,INT_VERSION,IND_CHANGE) values (:I_TRT,:I_PROJECT,:I_TXT_TRT_TXT,:KM_DEFAULT,:KM_SRC_TECHNO,:KM_TECHNO,:TRT_NAME,:TRT_TYPE,:GLOBAL_ID,:KIM_MULTI_DSERVER,:I_SC_TRT,:I_SC_BASE_TRT,:DELEGATE_SCRIPT,:SCRIPT_PATH,:VARIABLE_DEFS,:DELEGATE_CLASS,:EXPECTED_AST_CLASS,:SUBTYPE,:COMP_TYPE,:INTG_TYPE,:IS_SEEDED,:IND_IS_HIDDEN,:IND_EXCLUDE_MAP_BEGIN,:IND_EXCLUDE_EX_UNIT_BEGIN,:IND_EXCLUDE_EX_UNIT_MAIN,:IND_EXCLUDE_EX_UNIT_END,:IND_EXCLUDE_MAP_END,:IND_EXCLUDE_MAP_CLEANUP,:IND_GENERATE_LOAD,:PROC_TYPE,:LKM_TYPE,:PROD_AST_TYPE,:I_BASE_COMP_KM,:KM_SRC_LANG,:KM_LANG,:I_FOLDER,:IND_JRN_METHOD,:OGG_JKM,:KM_VERSION,:L_CHECKSUM,:IND_SUPP_SET_BASED,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:IS_CONCURRENT,:CLEANUP_ON_ERROR,:SC_ORIG_TRT_TAG,:I_SC_ORIG_TRT,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ITxtTrtTxt, Types.NUMERIC, "I_TXT_TRT_TXT");
    qry_work.addParam(this.KmDefault, Types.VARCHAR, "KM_DEFAULT");
    qry_work.addParam(this.KmSrcTechno, Types.VARCHAR, "KM_SRC_TECHNO");
    qry_work.addParam(this.KmTechno, Types.VARCHAR, "KM_TECHNO");
    qry_work.addParam(this.TrtName, Types.VARCHAR, "TRT_NAME");
    qry_work.addParam(this.TrtType, Types.VARCHAR, "TRT_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.KimMultiDserver, Types.VARCHAR, "KIM_MULTI_DSERVER");
    qry_work.addParam(this.IScTrt, Types.NUMERIC, "I_SC_TRT");
    qry_work.addParam(this.IScBaseTrt, Types.NUMERIC, "I_SC_BASE_TRT");
    qry_work.addParam(this.DelegateScript, Types.VARCHAR, "DELEGATE_SCRIPT");
    qry_work.addParam(this.ScriptPath, Types.VARCHAR, "SCRIPT_PATH");
    qry_work.addParam(this.VariableDefs, Types.VARCHAR, "VARIABLE_DEFS");
    qry_work.addParam(this.DelegateClass, Types.VARCHAR, "DELEGATE_CLASS");
    qry_work.addParam(this.ExpectedAstClass, Types.VARCHAR, "EXPECTED_AST_CLASS");
    qry_work.addParam(this.Subtype, Types.VARCHAR, "SUBTYPE");
    qry_work.addParam(this.CompType, Types.VARCHAR, "COMP_TYPE");
    qry_work.addParam(this.IntgType, Types.VARCHAR, "INTG_TYPE");
    qry_work.addParam(this.IsSeeded, Types.VARCHAR, "IS_SEEDED");
    qry_work.addParam(this.IndIsHidden, Types.VARCHAR, "IND_IS_HIDDEN");
    qry_work.addParam(this.IndExcludeMapBegin, Types.VARCHAR, "IND_EXCLUDE_MAP_BEGIN");
    qry_work.addParam(this.IndExcludeExUnitBegin, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_BEGIN");
    qry_work.addParam(this.IndExcludeExUnitMain, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_MAIN");
    qry_work.addParam(this.IndExcludeExUnitEnd, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_END");
    qry_work.addParam(this.IndExcludeMapEnd, Types.VARCHAR, "IND_EXCLUDE_MAP_END");
    qry_work.addParam(this.IndExcludeMapCleanup, Types.VARCHAR, "IND_EXCLUDE_MAP_CLEANUP");
    qry_work.addParam(this.IndGenerateLoad, Types.VARCHAR, "IND_GENERATE_LOAD");
    qry_work.addParam(this.ProcType, Types.VARCHAR, "PROC_TYPE");
    qry_work.addParam(this.LkmType, Types.VARCHAR, "LKM_TYPE");
    qry_work.addParam(this.ProdAstType, Types.VARCHAR, "PROD_AST_TYPE");
    qry_work.addParam(this.IBaseCompKm, Types.NUMERIC, "I_BASE_COMP_KM");
    qry_work.addParam(this.KmSrcLang, Types.VARCHAR, "KM_SRC_LANG");
    qry_work.addParam(this.KmLang, Types.VARCHAR, "KM_LANG");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.IndJrnMethod, Types.VARCHAR, "IND_JRN_METHOD");
    qry_work.addParam(this.OggJkm, Types.VARCHAR, "OGG_JKM");
    qry_work.addParam(this.KmVersion, Types.VARCHAR, "KM_VERSION");
    qry_work.addParam(this.LChecksum, Types.NUMERIC, "L_CHECKSUM");
    qry_work.addParam(this.IndSuppSetBased, Types.VARCHAR, "IND_SUPP_SET_BASED");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.IsConcurrent, Types.VARCHAR, "IS_CONCURRENT");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.ScOrigTrtTag, Types.VARCHAR, "SC_ORIG_TRT_TAG");
    qry_work.addParam(this.IScOrigTrt, Types.NUMERIC, "I_SC_ORIG_TRT");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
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
   * Modifies the ITxtTrtTxt field.
   * @param newITxtTrtTxt the new value to affect to ITxtTrtTxt.
   */
  public void setITxtTrtTxt(DbInt newITxtTrtTxt) throws SecurityAccessException
  {
    // The control runs before the assignment, so a refused write leaves the field unchanged.
    setterSecurityControl();
    this.ITxtTrtTxt=newITxtTrtTxt;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the KmDefault field.
   * @param newKmDefault the new value to affect to KmDefault.
   */
  public void setKmDefault(String newKmDefault) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KmDefault=newKmDefault;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the KmSrcTechno field.
   * @param newKmSrcTechno the new value to affect to KmSrcTechno.
   */
  public void setKmSrcTechno(String newKmSrcTechno) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KmSrcTechno=newKmSrcTechno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the KmTechno field.
   * @param newKmTechno the new value to affect to KmTechno.
   */
  public void setKmTechno(String newKmTechno) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KmTechno=newKmTechno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TrtName field.
   * @param newTrtName the new value to affect to TrtName.
   */
  public void setTrtName(String newTrtName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TrtName=newTrtName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TrtType field.
   * @param newTrtType the new value to affect to TrtType.
   */
  public void setTrtType(String newTrtType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TrtType=newTrtType;
  }

  public String toString()
  {
    // Only the key and the fields up to IScBaseTrt are listed; this is the text the FINER log
    // lines show.
    return new String("ITrt:"+this.ITrt+"\n"+"IProject:"+this.IProject+"\n"+"ITxtTrtTxt:"+this.ITxtTrtTxt+"\n"+"KmDefault:"+this.KmDefault+"\n"+"KmSrcTechno:"+this.KmSrcTechno+"\n"+"KmTechno:"+this.KmTechno+"\n"+"TrtName:"+this.TrtName+"\n"+"TrtType:"+this.TrtType+"\n"+"GlobalId:"+this.GlobalId+"\n"+"IScTrt:"+this.IScTrt+"\n"+"IScBaseTrt:"+this.IScBaseTrt);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every column but I_TRT is rewritten from the fields. A field that was never loaded or set is
    // written as null, so update only objects read through getObjectFieldsFromDb or fully filled.
    // TxtDesc is not part of this statement.
    qry_work.setSqlTxt("update SNP_TRT set I_PROJECT=:I_PROJECT, I_TXT_TRT_TXT=:I_TXT_TRT_TXT, KM_DEFAULT=:KM_DEFAULT, KM_SRC_TECHNO=:KM_SRC_TECHNO, KM_TECHNO=:KM_TECHNO, TRT_NAME=:TRT_NAME, TRT_TYPE=:TRT_TYPE, GLOBAL_ID=:GLOBAL_ID, KIM_MULTI_DSERVER=:KIM_MULTI_DSERVER, I_SC_TRT=:I_SC_TRT, I_SC_BASE_TRT=:I_SC_BASE_TRT, DELEGATE_SCRIPT=:DELEGATE_SCRIPT, SCRIPT_PATH=:SCRIPT_PATH, VARIABLE_DEFS=:VARIABLE_DEFS, DELEGATE_CLASS=:DELEGATE_CLASS, EXPECTED_AST_CLASS=:EXPECTED_AST_CLASS, SUBTYPE=:SUBTYPE, COMP_TYPE=:COMP_TYPE, INTG_TYPE=:INTG_TYPE, IS_SEEDED=:IS_SEEDED, IND_IS_HIDDEN=:IND_IS_HIDDEN, IND_EXCLUDE_MAP_BEGIN=:IND_EXCLUDE_MAP_BEGIN, IND_EXCLUDE_EX_UNIT_BEGIN=:IND_EXCLUDE_EX_UNIT_BEGIN, IND_EXCLUDE_EX_UNIT_MAIN=:IND_EXCLUDE_EX_UNIT_MAIN, IND_EXCLUDE_EX_UNIT_END=:IND_EXCLUDE_EX_UNIT_END, IND_EXCLUDE_MAP_END=:IND_EXCLUDE_MAP_END, IND_EXCLUDE_MAP_CLEANUP=:IND_EXCLUDE_MAP_CLEANUP, IND_GENERATE_LOAD=:IND_GENERATE_LOAD, PROC_TYPE=:PROC_TYPE, LKM_TYPE=:LKM_TYPE, PROD_AST_TYPE=:PROD_AST_TYPE, I_BASE_COMP_KM=:I_BASE_COMP_KM, KM_SRC_LANG=:KM_SRC_LANG, KM_LANG=:KM_LANG, I_FOLDER=:I_FOLDER, IND_JRN_METHOD=:IND_JRN_METHOD, OGG_JKM=:OGG_JKM, KM_VERSION=:KM_VERSION, L_CHECKSUM=:L_CHECKSUM, IND_SUPP_SET_BASED=:IND_SUPP_SET_BASED, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, IS_CONCURRENT=:IS_CONCURRENT, CLEANUP_ON_ERROR=:CLEANUP_ON_ERROR, SC_ORIG_TRT_TAG=:SC_ORIG_TRT_TAG, I_SC_ORIG_TRT=:I_SC_ORIG_TRT, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_TRT=:I_TRT");
    // The placeholders are named, and the key is added first even though :I_TRT ends the statement
    // text.
    qry_work.addParam(this.ITrt, Types.NUMERIC, "I_TRT");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ITxtTrtTxt, Types.NUMERIC, "I_TXT_TRT_TXT");
    qry_work.addParam(this.KmDefault, Types.VARCHAR, "KM_DEFAULT");
    qry_work.addParam(this.KmSrcTechno, Types.VARCHAR, "KM_SRC_TECHNO");
    qry_work.addParam(this.KmTechno, Types.VARCHAR, "KM_TECHNO");
    qry_work.addParam(this.TrtName, Types.VARCHAR, "TRT_NAME");
    qry_work.addParam(this.TrtType, Types.VARCHAR, "TRT_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.KimMultiDserver, Types.VARCHAR, "KIM_MULTI_DSERVER");
    qry_work.addParam(this.IScTrt, Types.NUMERIC, "I_SC_TRT");
    qry_work.addParam(this.IScBaseTrt, Types.NUMERIC, "I_SC_BASE_TRT");
    qry_work.addParam(this.DelegateScript, Types.VARCHAR, "DELEGATE_SCRIPT");
    qry_work.addParam(this.ScriptPath, Types.VARCHAR, "SCRIPT_PATH");
    qry_work.addParam(this.VariableDefs, Types.VARCHAR, "VARIABLE_DEFS");
    qry_work.addParam(this.DelegateClass, Types.VARCHAR, "DELEGATE_CLASS");
    qry_work.addParam(this.ExpectedAstClass, Types.VARCHAR, "EXPECTED_AST_CLASS");
    qry_work.addParam(this.Subtype, Types.VARCHAR, "SUBTYPE");
    qry_work.addParam(this.CompType, Types.VARCHAR, "COMP_TYPE");
    qry_work.addParam(this.IntgType, Types.VARCHAR, "INTG_TYPE");
    qry_work.addParam(this.IsSeeded, Types.VARCHAR, "IS_SEEDED");
    qry_work.addParam(this.IndIsHidden, Types.VARCHAR, "IND_IS_HIDDEN");
    qry_work.addParam(this.IndExcludeMapBegin, Types.VARCHAR, "IND_EXCLUDE_MAP_BEGIN");
    qry_work.addParam(this.IndExcludeExUnitBegin, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_BEGIN");
    qry_work.addParam(this.IndExcludeExUnitMain, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_MAIN");
    qry_work.addParam(this.IndExcludeExUnitEnd, Types.VARCHAR, "IND_EXCLUDE_EX_UNIT_END");
    qry_work.addParam(this.IndExcludeMapEnd, Types.VARCHAR, "IND_EXCLUDE_MAP_END");
    qry_work.addParam(this.IndExcludeMapCleanup, Types.VARCHAR, "IND_EXCLUDE_MAP_CLEANUP");
    qry_work.addParam(this.IndGenerateLoad, Types.VARCHAR, "IND_GENERATE_LOAD");
    qry_work.addParam(this.ProcType, Types.VARCHAR, "PROC_TYPE");
    qry_work.addParam(this.LkmType, Types.VARCHAR, "LKM_TYPE");
    qry_work.addParam(this.ProdAstType, Types.VARCHAR, "PROD_AST_TYPE");
    qry_work.addParam(this.IBaseCompKm, Types.NUMERIC, "I_BASE_COMP_KM");
    qry_work.addParam(this.KmSrcLang, Types.VARCHAR, "KM_SRC_LANG");
    qry_work.addParam(this.KmLang, Types.VARCHAR, "KM_LANG");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.IndJrnMethod, Types.VARCHAR, "IND_JRN_METHOD");
    qry_work.addParam(this.OggJkm, Types.VARCHAR, "OGG_JKM");
    qry_work.addParam(this.KmVersion, Types.VARCHAR, "KM_VERSION");
    qry_work.addParam(this.LChecksum, Types.NUMERIC, "L_CHECKSUM");
    qry_work.addParam(this.IndSuppSetBased, Types.VARCHAR, "IND_SUPP_SET_BASED");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.IsConcurrent, Types.VARCHAR, "IS_CONCURRENT");
    qry_work.addParam(this.CleanupOnError, Types.VARCHAR, "CLEANUP_ON_ERROR");
    qry_work.addParam(this.ScOrigTrtTag, Types.VARCHAR, "SC_ORIG_TRT_TAG");
    qry_work.addParam(this.IScOrigTrt, Types.NUMERIC, "I_SC_ORIG_TRT");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      // If executeUpdate throws, the exception propagates and the row check below never runs.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must carry this I_TRT; zero updated rows means the row is no longer in the
    // repository. The count is checked only after the query is closed, so the statement is always
    // released first.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the export file name of this procedure or knowledge module (a TRT_TYPE starting with K): TRT_ or KM_,
   * then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, TrtType "KC" and pName "Load" give "KM_Load.xml", while TrtType "U" or a null
    // type gives "TRT_Load.xml".
    return (TrtType != null && TrtType.startsWith("K") ? "KM_" : "TRT_") + pName + ".xml";
  }

  /**
   * Returns the name part of the export file of this object: its name.
   */
  public String getExportFileName()
  {
    // Unlike getObjectInstanceName, this getter runs no security control.
    return TrtName;
  }

  /**
   * Returns the name of this procedure or knowledge module.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TrtName;
  }

  /**
   * Returns the IFolder field (column I_FOLDER): the folder of a procedure.
   */
  public DbInt getIFolder() throws SecurityAccessException
  {
    getterSecurityControl();
    return IFolder;
  }

  /**
   * Returns the container of this object: its folder (I_FOLDER), else its project for a knowledge module of a
   * project, else null (a global knowledge module).
   */
  public DwgObject getParentObject() throws Exception
  {
    // The folder wins when both I_FOLDER and I_PROJECT are set. Each call reads the parent from
    // the repository again; nothing is cached.
    if (!DbInt.isNull(IFolder))
      return SnpFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(IFolder, Types.NUMERIC, "I_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
    if (!DbInt.isNull(IProject))
      return SnpProject.getObjectByIdent(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, SecurityConnection, getSecurityToken());
    return null;
  }

  /**
   * Adds this object and (when pRecursive) its lines and options as DwgObject does, then the texts (SNP_TXT_HEADER
   * rows) they refer to, which an import replace reads.
   */
  protected void addForExport(List<DwgObject> pObjects, boolean pRecursive) throws Exception
  {
    int first = pObjects.size();
    super.addForExport(pObjects, pRecursive);
    // Several lines or options can point to the same text id. Ids that compare equal are read only
    // once, and the order of first appearance is kept.
    Set<DbInt> txts = new LinkedHashSet<DbInt>();
    // Only the objects added by the super call are scanned; anything already in pObjects before
    // this call is left alone. subList is a live view, so nothing may be added to pObjects inside
    // this loop, or iteration fails; the text headers are added afterwards.
    for (DwgObject obj : pObjects.subList(first, pObjects.size())) {
      if (obj instanceof SnpTrt)
        txts.add(((SnpTrt) obj).getITxtTrtTxt());
      else if (obj instanceof SnpLineTrt)
        txts.addAll(Arrays.asList(((SnpLineTrt) obj).getDefITxt(), ((SnpLineTrt) obj).getColITxt()));
      else if (obj instanceof SnpUserExit)
        txts.addAll(Arrays.asList(((SnpUserExit) obj).getITxtUeHelp(), ((SnpUserExit) obj).getITxtValue()));
    }
    // Unset text ids are skipped, so no query runs for them. Each header list is appended after
    // all the objects added by super, so texts always follow the objects that refer to them.
    for (DbInt txt : txts)
      if (!DbInt.isNull(txt))
        pObjects.addAll(SnpTxtHeader.getObjectLst(new SnpsParam[] { new SnpsParam(txt, Types.NUMERIC, "I_TXT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TXT=:I_TXT"));
  }

  /**
   * The description of a procedure or knowledge module (I_TXT_TRT_TXT) is a text id.
   */
  protected String getReferencedIdName(String pFieldName)
  {
    // Only ITxtTrtTxt is renamed, to ITxt; every other field name is returned unchanged.
    return pFieldName.equals("ITxtTrtTxt") ? "ITxt" : pFieldName;
  }

  private DwgLink mLinkTrtLineTrt;

  /**
   * Returns the link to the children SnpLineTrt of this object (SnpLineTrt rows where I_TRT=:I_TRT).
   */
  public DwgLink getLinkTrtLineTrt()
  {
    // The link is built once per object and then reused. ITrt is read each time the link loads its
    // children, not when the link is built.
    if (mLinkTrtLineTrt == null)
      mLinkTrtLineTrt = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Children are matched on the current ITrt; a null-valued key finds none.
          return SnpLineTrt.getObjectLst(new SnpsParam[] { new SnpsParam(ITrt, Types.NUMERIC, "I_TRT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TRT=:I_TRT");
        }
      };
    return mLinkTrtLineTrt;
  }

  private DwgLink mLinkTrtUserExit;

  /**
   * Returns the link to the children SnpUserExit of this object (SnpUserExit rows where I_TRT=:I_TRT).
   */
  public DwgLink getLinkTrtUserExit()
  {
    if (mLinkTrtUserExit == null)
      mLinkTrtUserExit = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpUserExit.getObjectLst(new SnpsParam[] { new SnpsParam(ITrt, Types.NUMERIC, "I_TRT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TRT=:I_TRT");
        }
      };
    return mLinkTrtUserExit;
  }

  /**
   * Returns the KimMultiDserver field ("1" when the KM works across data servers).
   */
  public String getKimMultiDserver() throws SecurityAccessException
  {
    getterSecurityControl();
    return KimMultiDserver;
  }

  /**
   * Sets the KimMultiDserver field.
   */
  public void setKimMultiDserver(String pKimMultiDserver) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KimMultiDserver = pKimMultiDserver;
  }

  /**
   * Returns the description text of the trt (the text of I_TXT_TRT_TXT), as last set.
   */
  public String getTxtDesc() throws SecurityAccessException
  {
    getterSecurityControl();
    return TxtDesc;
  }

  /**
   * Sets the description text of the trt (kept beside the I_TXT_TRT_TXT id, not stored by update).
   */
  public void setTxtDesc(String pTxtDesc) throws SecurityAccessException
  {
    // The value is kept only in memory; no select, insert or update statement carries it.
    setterSecurityControl();
    this.TxtDesc = pTxtDesc;
  }

  /**
   * Lists the trts (KMs) of a type for the given technologies, in the project or global, ordered by name.
   * A null argument places no condition.
   * @param pTrtType TRT_TYPE (e.g. "KC")
   * @param pKimMultiDserver KIM_MULTI_DSERVER ("0" or "1", an unset flag reads "0")
   * @param pKmSrcTechno KM_SRC_TECHNO
   * @param pKmTechno KM_TECHNO
   * @param pIProject the project: its trts and the global ones
   * @return a vector of <code>SnpTrt</code> objects.
   */
  public static Vector getAllTrtOfTypeForTechnosAndProject(String pTrtType, String pKimMultiDserver, String pKmSrcTechno, String pKmTechno, DbInt pIProject, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    Vector params = new Vector();
    // The 1=1 seed lets every condition start with " and " and keeps the clause valid when every
    // filter is null. For example, pTrtType "KC" and a project set give "1=1 and
    // TRT_TYPE=:TRT_TYPE and (I_PROJECT=:I_PROJECT or I_PROJECT is null) order by TRT_NAME".
    StringBuilder where = new StringBuilder("1=1");
    if (pTrtType != null) {
      where.append(" and TRT_TYPE=:TRT_TYPE");
      params.addElement(new SnpsParam(pTrtType, Types.VARCHAR, "TRT_TYPE"));
    }
    if (pKimMultiDserver != null) {
      where.append(" and coalesce(KIM_MULTI_DSERVER,'0')=:KIM_MULTI_DSERVER");
      params.addElement(new SnpsParam(pKimMultiDserver, Types.VARCHAR, "KIM_MULTI_DSERVER"));
    }
    if (pKmSrcTechno != null) {
      where.append(" and KM_SRC_TECHNO=:KM_SRC_TECHNO");
      params.addElement(new SnpsParam(pKmSrcTechno, Types.VARCHAR, "KM_SRC_TECHNO"));
    }
    if (pKmTechno != null) {
      where.append(" and KM_TECHNO=:KM_TECHNO");
      params.addElement(new SnpsParam(pKmTechno, Types.VARCHAR, "KM_TECHNO"));
    }
    // A null project, or one holding a null value, places no condition at all. Trts of every
    // project are then returned, not only the global ones.
    if (pIProject != null && !pIProject.isIsNull()) {
      where.append(" and (I_PROJECT=:I_PROJECT or I_PROJECT is null)");
      params.addElement(new SnpsParam(pIProject, Types.NUMERIC, "I_PROJECT"));
    }
    where.append(" order by TRT_NAME");
    // The parameters keep the order they were added in. With no filter set, the array is empty
    // rather than null.
    SnpsParam[] lParams = new SnpsParam[params.size()];
    params.copyInto(lParams);
    return getObjectLst(lParams, pRepositoryConnection, pSecurityConnection, pSecurityToken, where.toString());
  }

  /**
   * Returns the I_OBJECTS number of the SnpTrt class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup uses the fully qualified class name, so renaming or moving the class changes the
    // key.
    return SnpObject.getIObjectsOfClass(SnpTrt.class.getName());
  }

  /**
   * Returns the name of the column that identifies a SnpTrt.
   */
  public static String getIdentifierColumns()
  {
    return "I_TRT";
  }

  // Raised when a knowledge module is saved, cleared once the cached knowledge modules are read again
  private static boolean KMsModified;

  /**
   * A procedure has the type U; the other types are knowledge modules.
   */
  public boolean isProcedure()
  {
    // A null TrtType gives false; "U".equals avoids a null dereference. No security control is run
    // here.
    return "U".equals(TrtType);
  }

  /**
   * The flag is static and shared by every SnpTrt in the JVM.
   */
  public static boolean isKMsModified()
  {
    return KMsModified;
  }

  public static void setKMsModified(boolean pKMsModified)
  {
    KMsModified = pKMsModified;
  }

  /**
   * Tells whether this procedure is a shortcut (I_SC_TRT set).
   */
  public boolean isShortcut()
  {
    // A null reference and a DbInt holding null both mean not a shortcut.
    return IScTrt != null && !IScTrt.isIsNull();
  }

  /**
   * Returns the base procedure of this shortcut (I_SC_BASE_TRT), or null when this procedure is not a shortcut.
   */
  public DwgObject getShortcutBaseObject() throws Exception
  {
    // Whether this is a shortcut is decided by I_SC_TRT, but the base is read by I_SC_BASE_TRT,
    // bound under the name I_TRT so it fits this class's where clause. No row with that key raises
    // SnpsInexistantObjectException.
    if (!isShortcut())
      return null;
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(IScBaseTrt, Types.NUMERIC, "I_TRT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }
}
