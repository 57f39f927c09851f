package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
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
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SUB_MODEL, identified by I_MOD, I_SMOD; every field read and write goes through the security controls.
 */
public class SnpSubModel extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable {
  // Fields
  private DbInt IMod;
  /**
   * Together with IMod this is the row key; both are bound as I_MOD and I_SMOD in every where
   * clause of this class.
   */
  private DbInt ISmod;
  private String SmodType;
  private String CodSmod;
  private String SmodName;
  private DbInt ISmodParent;
  private String TableNamePattern;
  private String RevPatternOrder;
  private String RevApplyPattern;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt IntVersion;

  /**
   * Resolved once, when the class loads, with the default locale of the JVM at that moment.
   */
  protected static final String MSG_SNPSUBMODEL_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSubModel_does_not_e");

  //Constructors
  public SnpSubModel(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The statement takes its key by bind name, so getDeleteParam must supply exactly I_MOD and
    // I_SMOD.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SUB_MODEL where I_MOD=:I_MOD and I_SMOD=:I_SMOD";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // These names must match the placeholders in getDeleteOrders; a renamed one would leave its
    // placeholder unbound.
    res.addElement(new SnpsParam(this.IMod, Types.NUMERIC, "I_MOD"));
    res.addElement(new SnpsParam(this.ISmod, Types.NUMERIC, "I_SMOD"));
    return res;
  }

  /**
   * Returns the IMod field.
   * @return the IMod field.
   */
  public DbInt getIMod() throws SecurityAccessException
  {
    // Every getter runs the security check first, so a read can throw SecurityAccessException
    // before any value is returned.
    getterSecurityControl();
    return IMod;
  }

  /**
   * Returns the ISmod field.
   * @return the ISmod field.
   */
  public DbInt getISmod() throws SecurityAccessException
  {
    getterSecurityControl();
    return ISmod;
  }

  /**
   * Returns the SmodType field.
   * @return the SmodType field.
   */
  public String getSmodType() throws SecurityAccessException
  {
    getterSecurityControl();
    return SmodType;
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
   * Returns the name of this sub-model.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    // The instance name is SMOD_NAME, not COD_SMOD.
    getterSecurityControl();
    return SmodName;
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
    SnpSubModel objres = new SnpSubModel(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must hold both I_MOD and I_SMOD, as getObjectIdentfiers builds them, since the
    // where clause binds both.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // The where clause covers the full row key, so only the first row is read; no row at all is
      // reported as a missing object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpSubModel.getObjectByIdent :  "+MSG_SNPSUBMODEL_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the query both after a successful read and after the
      // missing-object exception.
      qry_work.close();
    }
    // This check keeps toString from running when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSubModel.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SUB_MODEL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Columns are read by name, so their order here is free, but every column read in
    // getObjectFieldsFromDb must appear, IND_CHANGE included.
    return "Select I_MOD, I_SMOD, SMOD_TYPE, COD_SMOD, SMOD_NAME, I_SMOD_PARENT, TABLE_NAME_PATTERN, REV_PATTERN_ORDER, REV_APPLY_PATTERN, GLOBAL_ID, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, INT_VERSION, IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MOD=:I_MOD and I_SMOD=:I_SMOD";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // getLong gives 0 for a SQL NULL, so wasNull must follow it directly, before the next column
    // is read, for the DbInt to keep the null flag.
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.ISmod = new DbInt(pResultSet.getLong("I_SMOD"), pResultSet.wasNull());
    this.SmodType = pResultSet.getString("SMOD_TYPE");
    this.CodSmod = pResultSet.getString("COD_SMOD");
    this.SmodName = pResultSet.getString("SMOD_NAME");
    this.ISmodParent = new DbInt(pResultSet.getLong("I_SMOD_PARENT"), pResultSet.wasNull());
    this.TableNamePattern = pResultSet.getString("TABLE_NAME_PATTERN");
    this.RevPatternOrder = pResultSet.getString("REV_PATTERN_ORDER");
    this.RevApplyPattern = pResultSet.getString("REV_APPLY_PATTERN");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class; the inherited field is the one set here.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // This runs only after every persistent field has been set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Uses the same names as getObjectDbGetStdWhereClause, so this array can be passed back to
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IMod, Types.NUMERIC, "I_MOD");
    LParams[1] = new SnpsParam(this.ISmod, Types.NUMERIC, "I_SMOD");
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
   * @return a vector of <code>SnpSubModel</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses; each row gets a fresh instance below.
    SnpSubModel objres = new SnpSubModel(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause goes into the SQL as given; null selects every row of SNP_SUB_MODEL.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // Null parameters only work with a where clause that has no bind variables.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new instance per row keeps the elements of the vector distinct.
        objres = new SnpSubModel(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSubModel.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SUB_MODEL (I_MOD,I_SMOD,SMOD_TYPE,COD_SMOD,SMOD_NAME,I_SMOD_PARENT,TABLE_NAME_PATTERN,REV_PATTERN_ORDER,REV_APPLY_PATTERN,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,INT_VERSION,IND_CHANGE) values (:I_MOD,:I_SMOD,:SMOD_TYPE,:COD_SMOD,:SMOD_NAME,:I_SMOD_PARENT,:TABLE_NAME_PATTERN,:REV_PATTERN_ORDER,:REV_APPLY_PATTERN,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.ISmod, Types.NUMERIC, "I_SMOD");
    qry_work.addParam(this.SmodType, Types.VARCHAR, "SMOD_TYPE");
    qry_work.addParam(this.CodSmod, Types.VARCHAR, "COD_SMOD");
    qry_work.addParam(this.SmodName, Types.VARCHAR, "SMOD_NAME");
    qry_work.addParam(this.ISmodParent, Types.NUMERIC, "I_SMOD_PARENT");
    qry_work.addParam(this.TableNamePattern, Types.VARCHAR, "TABLE_NAME_PATTERN");
    qry_work.addParam(this.RevPatternOrder, Types.VARCHAR, "REV_PATTERN_ORDER");
    qry_work.addParam(this.RevApplyPattern, Types.VARCHAR, "REV_APPLY_PATTERN");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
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

  public String toString()
  {
    // Only the key and naming fields are listed.
    return new String("IMod:"+this.IMod+"\n"+"ISmod:"+this.ISmod+"\n"+"SmodType:"+this.SmodType+"\n"+"CodSmod:"+this.CodSmod+"\n"+"SmodName:"+this.SmodName+"\n"+"ISmodParent:"+this.ISmodParent+"\n"+"GlobalId:"+this.GlobalId);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_MOD and I_SMOD appear only in the where clause, so an update never moves the row to
    // another key.
    qry_work.setSqlTxt("update SNP_SUB_MODEL set SMOD_TYPE=:SMOD_TYPE, COD_SMOD=:COD_SMOD, SMOD_NAME=:SMOD_NAME, I_SMOD_PARENT=:I_SMOD_PARENT, TABLE_NAME_PATTERN=:TABLE_NAME_PATTERN, REV_PATTERN_ORDER=:REV_PATTERN_ORDER, REV_APPLY_PATTERN=:REV_APPLY_PATTERN, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_MOD=:I_MOD and I_SMOD=:I_SMOD");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.ISmod, Types.NUMERIC, "I_SMOD");
    qry_work.addParam(this.SmodType, Types.VARCHAR, "SMOD_TYPE");
    qry_work.addParam(this.CodSmod, Types.VARCHAR, "COD_SMOD");
    qry_work.addParam(this.SmodName, Types.VARCHAR, "SMOD_NAME");
    qry_work.addParam(this.ISmodParent, Types.NUMERIC, "I_SMOD_PARENT");
    qry_work.addParam(this.TableNamePattern, Types.VARCHAR, "TABLE_NAME_PATTERN");
    qry_work.addParam(this.RevPatternOrder, Types.VARCHAR, "REV_PATTERN_ORDER");
    qry_work.addParam(this.RevApplyPattern, Types.VARCHAR, "REV_APPLY_PATTERN");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row with this key exists any more; the query is already closed when this
    // throws.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS number of the SnpSubModel class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is by fully qualified class name.
    return SnpObject.getIObjectsOfClass(SnpSubModel.class.getName());
  }
}
