package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_SOURCE_TAB, identified by I_SOURCE_TAB; every field read and write goes through the security controls.
 */
public class SnpSourceTab extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ISourceTab;
  /**
   * Every field except DerivedSubSelect maps to the column of the same name in SNP_SOURCE_TAB.
   * DbInt fields carry their own null flag.
   */
  private String ContextCode;
  private DbInt IPartition;
  private DbInt IPopSub;
  private DbInt ITable;
  private String LschemaName;
  private String SrcTabAlias;
  private String TableName;
  private DbInt IMod;
  private DbInt IPop;
  private String IndJrn;
  private String IndLookup;
  private String IndSelectLk;
  private String IndSubAsDrvd;
  private DbInt PosX;
  private DbInt PosY;
  private DbInt TabOrd;
  private DbInt IDataSet;
  /**
   * Never read or written by the SQL of this class, so it is lost when the object is reloaded from
   * the repository.
   */
  private String DerivedSubSelect;

  /**
   * Resolved once, when the class loads, in the default locale at that time.
   */
  protected static final String MSG_SNPSOURCETAB_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpSourceTab_does_not_e");

  //Constructors
  public SnpSourceTab(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The security token is kept by DwgObject. All later getter and setter checks use it.
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // There is a single statement, and its :I_SOURCE_TAB bind is filled by name from
    // getDeleteParam.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_SOURCE_TAB where I_SOURCE_TAB=:I_SOURCE_TAB";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name must match the :I_SOURCE_TAB bind of the delete order, or the key is not bound.
    res.addElement(new SnpsParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB"));
    return res;
  }

  /**
   * Returns the ContextCode field.
   * @return the ContextCode field.
   */
  public String getContextCode() throws SecurityAccessException
  {
    // The check runs before the read, so a refused caller gets SecurityAccessException and no
    // value.
    getterSecurityControl();
    return ContextCode;
  }

  /**
   * Returns the IPop field.
   * @return the IPop field.
   */
  public DbInt getIPop() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPop;
  }

  /**
   * Returns the IPopSub field.
   * @return the IPopSub field.
   */
  public DbInt getIPopSub() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPopSub;
  }

  /**
   * Returns the ISourceTab field.
   * @return the ISourceTab field.
   */
  public DbInt getISourceTab() throws SecurityAccessException
  {
    getterSecurityControl();
    return ISourceTab;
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
   * Returns the IndLookup field.
   * @return the IndLookup field.
   */
  public String getIndLookup() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLookup;
  }

  /**
   * Returns the IndSubAsDrvd field.
   * @return the IndSubAsDrvd field.
   */
  public String getIndSubAsDrvd() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndSubAsDrvd;
  }

  /**
   * Returns the PosX field.
   * @return the PosX field.
   */
  public DbInt getPosX() throws SecurityAccessException
  {
    getterSecurityControl();
    return PosX;
  }

  /**
   * Returns the SrcTabAlias field.
   * @return the SrcTabAlias field.
   */
  public String getSrcTabAlias() throws SecurityAccessException
  {
    getterSecurityControl();
    return SrcTabAlias;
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
    SnpSourceTab objres = new SnpSourceTab(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :I_SOURCE_TAB, so pParameters must hold a parameter of that name.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. With I_SOURCE_TAB as the key there is at most one.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // Thrown inside the try, so the finally block still closes the query. No partly read
        // object is returned.
        throw new SnpsInexistantObjectException("SnpSourceTab.getObjectByIdent :  "+MSG_SNPSOURCETAB_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard avoids building the long toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSourceTab.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_SOURCE_TAB";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // These column names must match the ones read in getObjectFieldsFromDb and written by
    // insertAction and updateAction.
    return "Select I_SOURCE_TAB, CONTEXT_CODE, I_PARTITION, I_POP_SUB, I_TABLE, LSCHEMA_NAME, SRC_TAB_ALIAS, TABLE_NAME, I_MOD, I_POP, IND_JRN, IND_LOOKUP, IND_SELECT_LK, IND_SUB_AS_DRVD, POS_X, POS_Y, TAB_ORD, I_DATA_SET";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_SOURCE_TAB=:I_SOURCE_TAB";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull refers to the column read just before it, so each getLong and its wasNull must stay
    // side by side. getLong returns 0 for SQL NULL, and DbInt keeps the null flag apart from that
    // 0.
    this.ISourceTab = new DbInt(pResultSet.getLong("I_SOURCE_TAB"), pResultSet.wasNull());
    this.ContextCode = pResultSet.getString("CONTEXT_CODE");
    this.IPartition = new DbInt(pResultSet.getLong("I_PARTITION"), pResultSet.wasNull());
    this.IPopSub = new DbInt(pResultSet.getLong("I_POP_SUB"), pResultSet.wasNull());
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.SrcTabAlias = pResultSet.getString("SRC_TAB_ALIAS");
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.IndJrn = pResultSet.getString("IND_JRN");
    this.IndLookup = pResultSet.getString("IND_LOOKUP");
    this.IndSelectLk = pResultSet.getString("IND_SELECT_LK");
    this.IndSubAsDrvd = pResultSet.getString("IND_SUB_AS_DRVD");
    this.PosX = new DbInt(pResultSet.getLong("POS_X"), pResultSet.wasNull());
    this.PosY = new DbInt(pResultSet.getLong("POS_Y"), pResultSet.wasNull());
    this.TabOrd = new DbInt(pResultSet.getLong("TAB_ORD"), pResultSet.wasNull());
    this.IDataSet = new DbInt(pResultSet.getLong("I_DATA_SET"), pResultSet.wasNull());
    // Runs after every stored column is set, so it sees the complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The name matches :I_SOURCE_TAB in the standard where clause, so this array can be passed
    // straight back to getObjectByIdent.
    LParams[0] = new SnpsParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // "W" places this object in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpSourceTab</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause text for the query. Each row gets a fresh
    // instance below.
    SnpSourceTab objres = new SnpSourceTab(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is put into the SQL text as it stands. Its bind variables come from
    // pParameters, which may be null when it has none. No matching row gives an empty vector.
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
        // A new object per row keeps the vector entries from sharing state.
        objres = new SnpSourceTab(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpSourceTab.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_SOURCE_TAB (I_SOURCE_TAB,CONTEXT_CODE,I_PARTITION,I_POP_SUB,I_TABLE,LSCHEMA_NAME,SRC_TAB_ALIAS,TABLE_NAME,I_MOD,I_POP,IND_JRN,IND_LOOKUP,IND_SELECT_LK,IND_SUB_AS_DRVD,POS_X,POS_Y,TAB_ORD,I_DATA_SET) values (:I_SOURCE_TAB,:CONTEXT_CODE,:I_PARTITION,:I_POP_SUB,:I_TABLE,:LSCHEMA_NAME,:SRC_TAB_ALIAS,:TABLE_NAME,:I_MOD,:I_POP,:IND_JRN,:IND_LOOKUP,:IND_SELECT_LK,:IND_SUB_AS_DRVD,:POS_X,:POS_Y,:TAB_ORD,:I_DATA_SET)");
    qry_work.addParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IPartition, Types.NUMERIC, "I_PARTITION");
    qry_work.addParam(this.IPopSub, Types.NUMERIC, "I_POP_SUB");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SrcTabAlias, Types.VARCHAR, "SRC_TAB_ALIAS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IndJrn, Types.VARCHAR, "IND_JRN");
    qry_work.addParam(this.IndLookup, Types.VARCHAR, "IND_LOOKUP");
    qry_work.addParam(this.IndSelectLk, Types.VARCHAR, "IND_SELECT_LK");
    qry_work.addParam(this.IndSubAsDrvd, Types.VARCHAR, "IND_SUB_AS_DRVD");
    qry_work.addParam(this.PosX, Types.NUMERIC, "POS_X");
    qry_work.addParam(this.PosY, Types.NUMERIC, "POS_Y");
    qry_work.addParam(this.TabOrd, Types.NUMERIC, "TAB_ORD");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");

    try {
      // The row count is not checked here, unlike updateAction.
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
   * Modifies the ContextCode field.
   * @param newContextCode the new value to affect to ContextCode.
   */
  public void setContextCode(String newContextCode) throws SecurityAccessException
  {
    // The check runs before the assignment, so a refused call leaves the field unchanged. The
    // value reaches the repository only through insertAction or updateAction.
    setterSecurityControl();
    this.ContextCode=newContextCode;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IDataSet field.
   * @param newIDataSet the new value to affect to IDataSet.
   */
  public void setIDataSet(DbInt newIDataSet) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IDataSet=newIDataSet;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IMod field.
   * @param newIMod the new value to affect to IMod.
   */
  public void setIMod(DbInt newIMod) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IMod=newIMod;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IPartition field.
   * @param newIPartition the new value to affect to IPartition.
   */
  public void setIPartition(DbInt newIPartition) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPartition=newIPartition;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IPop field.
   * @param newIPop the new value to affect to IPop.
   */
  public void setIPop(DbInt newIPop) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPop=newIPop;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IPopSub field.
   * @param newIPopSub the new value to affect to IPopSub.
   */
  public void setIPopSub(DbInt newIPopSub) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPopSub=newIPopSub;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ISourceTab field.
   * @param newISourceTab the new value to affect to ISourceTab.
   */
  public void setISourceTab(DbInt newISourceTab) throws SecurityAccessException
  {
    // The changed key is also used in the where clause of updateAction. After this call, an update
    // targets the row with the new key, not the row that was loaded.
    setterSecurityControl();
    this.ISourceTab=newISourceTab;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the ITable field.
   * @param newITable the new value to affect to ITable.
   */
  public void setITable(DbInt newITable) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITable=newITable;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndJrn field.
   * @param newIndJrn the new value to affect to IndJrn.
   */
  public void setIndJrn(String newIndJrn) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndJrn=newIndJrn;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndLookup field.
   * @param newIndLookup the new value to affect to IndLookup.
   */
  public void setIndLookup(String newIndLookup) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndLookup=newIndLookup;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndSelectLk field.
   * @param newIndSelectLk the new value to affect to IndSelectLk.
   */
  public void setIndSelectLk(String newIndSelectLk) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndSelectLk=newIndSelectLk;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the IndSubAsDrvd field.
   * @param newIndSubAsDrvd the new value to affect to IndSubAsDrvd.
   */
  public void setIndSubAsDrvd(String newIndSubAsDrvd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndSubAsDrvd=newIndSubAsDrvd;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the LschemaName field.
   * @param newLschemaName the new value to affect to LschemaName.
   */
  public void setLschemaName(String newLschemaName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LschemaName=newLschemaName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the PosX field.
   * @param newPosX the new value to affect to PosX.
   */
  public void setPosX(DbInt newPosX) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PosX=newPosX;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the PosY field.
   * @param newPosY the new value to affect to PosY.
   */
  public void setPosY(DbInt newPosY) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PosY=newPosY;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the SrcTabAlias field.
   * @param newSrcTabAlias the new value to affect to SrcTabAlias.
   */
  public void setSrcTabAlias(String newSrcTabAlias) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SrcTabAlias=newSrcTabAlias;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TabOrd field.
   * @param newTabOrd the new value to affect to TabOrd.
   */
  public void setTabOrd(DbInt newTabOrd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TabOrd=newTabOrd;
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

  public String toString()
  {
    // Lists every stored column but not DerivedSubSelect. The FINER log messages use it.
    return new String("ISourceTab:"+this.ISourceTab+"\n"+"ContextCode:"+this.ContextCode+"\n"+"IPartition:"+this.IPartition+"\n"+"IPopSub:"+this.IPopSub+"\n"+"ITable:"+this.ITable+"\n"+"LschemaName:"+this.LschemaName+"\n"+"SrcTabAlias:"+this.SrcTabAlias+"\n"+"TableName:"+this.TableName+"\n"+"IMod:"+this.IMod+"\n"+"IPop:"+this.IPop+"\n"+"IndJrn:"+this.IndJrn+"\n"+"IndLookup:"+this.IndLookup+"\n"+"IndSelectLk:"+this.IndSelectLk+"\n"+"IndSubAsDrvd:"+this.IndSubAsDrvd+"\n"+"PosX:"+this.PosX+"\n"+"PosY:"+this.PosY+"\n"+"TabOrd:"+this.TabOrd+"\n"+"IDataSet:"+this.IDataSet);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_SOURCE_TAB set CONTEXT_CODE=:CONTEXT_CODE, I_PARTITION=:I_PARTITION, I_POP_SUB=:I_POP_SUB, I_TABLE=:I_TABLE, LSCHEMA_NAME=:LSCHEMA_NAME, SRC_TAB_ALIAS=:SRC_TAB_ALIAS, TABLE_NAME=:TABLE_NAME, I_MOD=:I_MOD, I_POP=:I_POP, IND_JRN=:IND_JRN, IND_LOOKUP=:IND_LOOKUP, IND_SELECT_LK=:IND_SELECT_LK, IND_SUB_AS_DRVD=:IND_SUB_AS_DRVD, POS_X=:POS_X, POS_Y=:POS_Y, TAB_ORD=:TAB_ORD, I_DATA_SET=:I_DATA_SET where I_SOURCE_TAB=:I_SOURCE_TAB");
    // I_SOURCE_TAB is bound once and used only in the where clause. The key itself is never
    // rewritten.
    qry_work.addParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB");
    qry_work.addParam(this.ContextCode, Types.VARCHAR, "CONTEXT_CODE");
    qry_work.addParam(this.IPartition, Types.NUMERIC, "I_PARTITION");
    qry_work.addParam(this.IPopSub, Types.NUMERIC, "I_POP_SUB");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.SrcTabAlias, Types.VARCHAR, "SRC_TAB_ALIAS");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IndJrn, Types.VARCHAR, "IND_JRN");
    qry_work.addParam(this.IndLookup, Types.VARCHAR, "IND_LOOKUP");
    qry_work.addParam(this.IndSelectLk, Types.VARCHAR, "IND_SELECT_LK");
    qry_work.addParam(this.IndSubAsDrvd, Types.VARCHAR, "IND_SUB_AS_DRVD");
    qry_work.addParam(this.PosX, Types.NUMERIC, "POS_X");
    qry_work.addParam(this.PosY, Types.NUMERIC, "POS_Y");
    qry_work.addParam(this.TabOrd, Types.NUMERIC, "TAB_ORD");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match. Zero rows means no row has the current key, for example after a
    // delete or after setISourceTab changed it.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the SELECT generated for the sub-interface of a source used as a derived sub-select (not stored).
   */
  public String getDerivedSubSelect() throws SecurityAccessException
  {
    getterSecurityControl();
    return DerivedSubSelect;
  }

  /**
   * Sets the SELECT generated for the sub-interface of a source used as a derived sub-select (not stored).
   */
  public void setDerivedSubSelect(String pDerivedSubSelect) throws SecurityAccessException
  {
    getterSecurityControl();
    this.DerivedSubSelect = pDerivedSubSelect;
  }

  private DwgLink mLinkSrcTableTable;

  /**
   * Returns the link to the parent SnpTable of this object (SnpTable rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkSrcTableTable()
  {
    // The link is built on first use and kept for the life of this object.
    if (mLinkSrcTableTable == null)
      mLinkSrcTableTable = new DwgToParentLink(this) {
        // The anonymous class reads ITable when retrieveInstanceLst runs, not when the link is
        // created. A later setITable therefore affects later retrievals.
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpTable.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkSrcTableTable;
  }

  /**
   * Returns the I_OBJECTS number of the SnpSourceTab class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so renaming or moving this class changes
    // which SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpSourceTab.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt getNextId() throws Exception
  {
    // The identifier is allocated through this object's own repository connection and security
    // state.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Returns the datastore this source stands for.
   */
  public SnpTable getTable() throws Exception
  {
    // The cast holds because the link's list comes from SnpTable.getObjectLst.
    return (SnpTable)getLinkSrcTableTable().getInstance();
  }
}
