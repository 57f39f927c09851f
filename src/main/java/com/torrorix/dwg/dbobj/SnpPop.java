package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgToParentLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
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
 * Interface of the work repository: one row of SNP_POP, identified by I_POP. Holds the target datastore, the
 * staging area and the knowledge modules of the interface.
 */
public class SnpPop extends DwgScenSource implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpShortcutable, ISnpSmartExportable {
  // Fields
  private DbInt IPop;
  private DbInt IFolder;
  private String PopName;
  private DbInt ITable;
  private String TableName;
  private String LschemaName;
  private DbInt IPartition;
  private DbInt ITrtKcm;
  private DbInt ITrtKim;
  private DbInt ITrtKlm;
  private String OptCtxCode;
  private String TargCtxCod;
  private String Wstage;
  private String CommitWork;
  private String IndWorkTarg;
  private String DistinctRows;
  private DbInt IScPop;
  private DbInt IScBasePop;
  private String GlobalId;
  private DbInt IMod;
  private String KeyName;
  private String ModCode;

  //Constructors
  public SnpPop(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The :I_POP placeholder is filled from the parameter named I_POP in getDeleteParam; the two
    // names must match.
    return new String[] { "delete from SNP_POP where I_POP=:I_POP" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // This name has to equal the :I_POP placeholder of the delete order.
    res.addElement(new SnpsParam(this.IPop, Types.NUMERIC, "I_POP"));
    return res;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security control runs before the field is read, so a refused call returns nothing and
    // raises SecurityAccessException instead.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the IFolder field (column I_FOLDER).
   */
  public DbInt getIFolder() throws SecurityAccessException
  {
    getterSecurityControl();
    return IFolder;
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
   * Returns the IPop field (column I_POP).
   */
  public DbInt getIPop() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPop;
  }

  /**
   * Returns the ITable field (column I_TABLE).
   */
  public DbInt getITable() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITable;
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
   * Returns the KeyName field (column KEY_NAME).
   */
  public String getKeyName() throws SecurityAccessException
  {
    getterSecurityControl();
    return KeyName;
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
   * Returns the ModCode field (column MOD_CODE).
   */
  public String getModCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ModCode;
  }

  /**
   * Returns the OptCtxCode field (column OPT_CTX_CODE).
   */
  public String getOptCtxCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return OptCtxCode;
  }

  /**
   * Returns the TableName field (column TABLE_NAME).
   */
  public String getTableName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TableName;
  }

  /**
   * Returns the TargCtxCod field (column TARG_CTX_COD).
   */
  public String getTargCtxCod() throws SecurityAccessException
  {
    getterSecurityControl();
    return TargCtxCod;
  }

  /**
   * Returns the Wstage field (column WSTAGE).
   */
  public String getWstage() throws SecurityAccessException
  {
    getterSecurityControl();
    return Wstage;
  }

  /**
   * Reads the object identified by the given parameters (I_POP) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // Both connections are set before the query runs, so the object returned can reach its own
    // repository and the security tables.
    SnpPop objres = new SnpPop(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause binds :I_POP, so pParameters must supply a parameter for it.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read, since I_POP is the key and the where clause binds it alone.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // The half-built objres is dropped here; the finally block below still closes the query.
        throw new SnpsInexistantObjectException("SnpPop.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs on both paths, including the not-found exception, so the statement is never left
      // open.
      qry_work.close();
    }
    // The check avoids building the 22-field toString when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPop.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_POP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // This column list, the insert and update statements, the addParam calls, the reads in
    // getObjectFieldsFromDb and toString all name the same 22 columns. A column added or removed
    // has to be changed in every one of them.
    return "Select SNP_POP.I_POP, SNP_POP.I_FOLDER, SNP_POP.POP_NAME, SNP_POP.I_TABLE, SNP_POP.TABLE_NAME, SNP_POP.LSCHEMA_NAME, SNP_POP.I_PARTITION, SNP_POP.I_TRT_KCM, SNP_POP.I_TRT_KIM, SNP_POP.I_TRT_KLM, SNP_POP.OPT_CTX_CODE, SNP_POP.TARG_CTX_COD, SNP_POP.WSTAGE, SNP_POP.COMMIT_WORK, SNP_POP.IND_WORK_TARG, SNP_POP.DISTINCT_ROWS, SNP_POP.I_SC_POP, SNP_POP.I_SC_BASE_POP, SNP_POP.GLOBAL_ID, SNP_POP.I_MOD, SNP_POP.KEY_NAME, SNP_POP.MOD_CODE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_POP=:I_POP";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() must come right after the getLong() of the same column, because getLong() returns
    // 0 for SQL NULL and only the null flag kept in DbInt tells the two apart. Moving a read
    // between the pair would attach the wrong flag.
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.IFolder = new DbInt(pResultSet.getLong("I_FOLDER"), pResultSet.wasNull());
    this.PopName = pResultSet.getString("POP_NAME");
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    this.TableName = pResultSet.getString("TABLE_NAME");
    this.LschemaName = pResultSet.getString("LSCHEMA_NAME");
    this.IPartition = new DbInt(pResultSet.getLong("I_PARTITION"), pResultSet.wasNull());
    this.ITrtKcm = new DbInt(pResultSet.getLong("I_TRT_KCM"), pResultSet.wasNull());
    this.ITrtKim = new DbInt(pResultSet.getLong("I_TRT_KIM"), pResultSet.wasNull());
    this.ITrtKlm = new DbInt(pResultSet.getLong("I_TRT_KLM"), pResultSet.wasNull());
    this.OptCtxCode = pResultSet.getString("OPT_CTX_CODE");
    this.TargCtxCod = pResultSet.getString("TARG_CTX_COD");
    this.Wstage = pResultSet.getString("WSTAGE");
    this.CommitWork = pResultSet.getString("COMMIT_WORK");
    this.IndWorkTarg = pResultSet.getString("IND_WORK_TARG");
    this.DistinctRows = pResultSet.getString("DISTINCT_ROWS");
    this.IScPop = new DbInt(pResultSet.getLong("I_SC_POP"), pResultSet.wasNull());
    this.IScBasePop = new DbInt(pResultSet.getLong("I_SC_BASE_POP"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IMod = new DbInt(pResultSet.getLong("I_MOD"), pResultSet.wasNull());
    this.KeyName = pResultSet.getString("KEY_NAME");
    this.ModCode = pResultSet.getString("MOD_CODE");
    // Called only after every persistent field is set, so it can rely on all of them.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // A single unnamed parameter, in the order of the where clause of
    // getObjectDbGetStdWhereClause.
    LParams[0] = new SnpsParam(this.IPop, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // Tells callers this row lives in the work repository, not the master repository.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpPop</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the select and from clauses. Each row below gets its own new
    // SnpPop, so the vector never holds the same object twice.
    SnpPop objres = new SnpPop(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended to the statement as given, and any :NAME placeholder in it needs a
    // matching named parameter in pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound, so the where clause must then contain no
    // placeholders.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpPop(pSecurityToken);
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
        // vctres.toString() joins the toString of every object read, so this text grows with the
        // number of rows.
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPop.getObjectLst:\n{0}",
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
    // The column list and the values list must stay in the same order; each value placeholder has
    // a matching named addParam below.
    qry_work.setSqlTxt("insert into SNP_POP (I_POP,I_FOLDER,POP_NAME,I_TABLE,TABLE_NAME,LSCHEMA_NAME,I_PARTITION,I_TRT_KCM,I_TRT_KIM,I_TRT_KLM,OPT_CTX_CODE,TARG_CTX_COD,WSTAGE,COMMIT_WORK,IND_WORK_TARG,DISTINCT_ROWS,I_SC_POP,I_SC_BASE_POP,GLOBAL_ID,I_MOD,KEY_NAME,MOD_CODE) values (:I_POP,:I_FOLDER,:POP_NAME,:I_TABLE,:TABLE_NAME,:LSCHEMA_NAME,:I_PARTITION,:I_TRT_KCM,:I_TRT_KIM,:I_TRT_KLM,:OPT_CTX_CODE,:TARG_CTX_COD,:WSTAGE,:COMMIT_WORK,:IND_WORK_TARG,:DISTINCT_ROWS,:I_SC_POP,:I_SC_BASE_POP,:GLOBAL_ID,:I_MOD,:KEY_NAME,:MOD_CODE)");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.PopName, Types.VARCHAR, "POP_NAME");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.IPartition, Types.NUMERIC, "I_PARTITION");
    qry_work.addParam(this.ITrtKcm, Types.NUMERIC, "I_TRT_KCM");
    qry_work.addParam(this.ITrtKim, Types.NUMERIC, "I_TRT_KIM");
    qry_work.addParam(this.ITrtKlm, Types.NUMERIC, "I_TRT_KLM");
    qry_work.addParam(this.OptCtxCode, Types.VARCHAR, "OPT_CTX_CODE");
    qry_work.addParam(this.TargCtxCod, Types.VARCHAR, "TARG_CTX_COD");
    qry_work.addParam(this.Wstage, Types.VARCHAR, "WSTAGE");
    qry_work.addParam(this.CommitWork, Types.VARCHAR, "COMMIT_WORK");
    qry_work.addParam(this.IndWorkTarg, Types.VARCHAR, "IND_WORK_TARG");
    qry_work.addParam(this.DistinctRows, Types.VARCHAR, "DISTINCT_ROWS");
    qry_work.addParam(this.IScPop, Types.NUMERIC, "I_SC_POP");
    qry_work.addParam(this.IScBasePop, Types.NUMERIC, "I_SC_BASE_POP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.KeyName, Types.VARCHAR, "KEY_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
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
   * Controls security (setterSecurityControl()) and modifies the CommitWork field (column COMMIT_WORK).
   */
  public void setCommitWork(String newCommitWork) throws SecurityAccessException
  {
    // The security control runs before the assignment, so a refused call leaves the field
    // unchanged.
    setterSecurityControl();
    this.CommitWork=newCommitWork;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DistinctRows field (column DISTINCT_ROWS).
   */
  public void setDistinctRows(String newDistinctRows) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DistinctRows=newDistinctRows;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IFolder field (column I_FOLDER).
   */
  public void setIFolder(DbInt newIFolder) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IFolder=newIFolder;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IMod field (column I_MOD).
   */
  public void setIMod(DbInt newIMod) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IMod=newIMod;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPartition field (column I_PARTITION).
   */
  public void setIPartition(DbInt newIPartition) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPartition=newIPartition;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPop field (column I_POP).
   */
  public void setIPop(DbInt newIPop) throws SecurityAccessException
  {
    setterSecurityControl();
    // Changing IPop retargets updateAction, the delete orders and every child link to another row.
    this.IPop=newIPop;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITable field (column I_TABLE).
   */
  public void setITable(DbInt newITable) throws SecurityAccessException
  {
    setterSecurityControl();
    // The parent link reads this field the next time it retrieves its list.
    this.ITable=newITable;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrtKcm field (column I_TRT_KCM).
   */
  public void setITrtKcm(DbInt newITrtKcm) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITrtKcm=newITrtKcm;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrtKim field (column I_TRT_KIM).
   */
  public void setITrtKim(DbInt newITrtKim) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITrtKim=newITrtKim;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITrtKlm field (column I_TRT_KLM).
   */
  public void setITrtKlm(DbInt newITrtKlm) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITrtKlm=newITrtKlm;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndWorkTarg field (column IND_WORK_TARG).
   */
  public void setIndWorkTarg(String newIndWorkTarg) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndWorkTarg=newIndWorkTarg;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the KeyName field (column KEY_NAME).
   */
  public void setKeyName(String newKeyName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.KeyName=newKeyName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LschemaName field (column LSCHEMA_NAME).
   */
  public void setLschemaName(String newLschemaName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LschemaName=newLschemaName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ModCode field (column MOD_CODE).
   */
  public void setModCode(String newModCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ModCode=newModCode;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the OptCtxCode field (column OPT_CTX_CODE).
   */
  public void setOptCtxCode(String newOptCtxCode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.OptCtxCode=newOptCtxCode;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PopName field (column POP_NAME).
   */
  public void setPopName(String newPopName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PopName=newPopName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the TableName field (column TABLE_NAME).
   */
  public void setTableName(String newTableName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TableName=newTableName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the TargCtxCod field (column TARG_CTX_COD).
   */
  public void setTargCtxCod(String newTargCtxCod) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TargCtxCod=newTargCtxCod;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Wstage field (column WSTAGE).
   */
  public void setWstage(String newWstage) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Wstage=newWstage;
  }

  public String toString()
  {
    // Fields are joined with newlines; a null String or DbInt field shows as null. This is the
    // text written by the FINER logs.
    return "IPop:" + this.IPop + "\n" + "IFolder:" + this.IFolder + "\n" + "PopName:" + this.PopName + "\n" + "ITable:" + this.ITable + "\n" + "TableName:" + this.TableName + "\n" + "LschemaName:" + this.LschemaName + "\n" + "IPartition:" + this.IPartition + "\n" + "ITrtKcm:" + this.ITrtKcm + "\n" + "ITrtKim:" + this.ITrtKim + "\n" + "ITrtKlm:" + this.ITrtKlm + "\n" + "OptCtxCode:" + this.OptCtxCode + "\n" + "TargCtxCod:" + this.TargCtxCod + "\n" + "Wstage:" + this.Wstage + "\n" + "CommitWork:" + this.CommitWork + "\n" + "IndWorkTarg:" + this.IndWorkTarg + "\n" + "DistinctRows:" + this.DistinctRows + "\n" + "IScPop:" + this.IScPop + "\n" + "IScBasePop:" + this.IScBasePop + "\n" + "GlobalId:" + this.GlobalId + "\n" + "IMod:" + this.IMod + "\n" + "KeyName:" + this.KeyName + "\n" + "ModCode:" + this.ModCode;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    // Stays 0 only if executeUpdate throws, in which case the exception leaves before the row
    // count check.
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_POP is not in the set list; it only selects the row, so a changed IPop updates a different
    // row or none.
    qry_work.setSqlTxt("update SNP_POP set I_FOLDER=:I_FOLDER, POP_NAME=:POP_NAME, I_TABLE=:I_TABLE, TABLE_NAME=:TABLE_NAME, LSCHEMA_NAME=:LSCHEMA_NAME, I_PARTITION=:I_PARTITION, I_TRT_KCM=:I_TRT_KCM, I_TRT_KIM=:I_TRT_KIM, I_TRT_KLM=:I_TRT_KLM, OPT_CTX_CODE=:OPT_CTX_CODE, TARG_CTX_COD=:TARG_CTX_COD, WSTAGE=:WSTAGE, COMMIT_WORK=:COMMIT_WORK, IND_WORK_TARG=:IND_WORK_TARG, DISTINCT_ROWS=:DISTINCT_ROWS, I_SC_POP=:I_SC_POP, I_SC_BASE_POP=:I_SC_BASE_POP, GLOBAL_ID=:GLOBAL_ID, I_MOD=:I_MOD, KEY_NAME=:KEY_NAME, MOD_CODE=:MOD_CODE where I_POP=:I_POP");
    // I_POP is added first though it closes the statement; each parameter carries the name of its
    // placeholder.
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.PopName, Types.VARCHAR, "POP_NAME");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    qry_work.addParam(this.TableName, Types.VARCHAR, "TABLE_NAME");
    qry_work.addParam(this.LschemaName, Types.VARCHAR, "LSCHEMA_NAME");
    qry_work.addParam(this.IPartition, Types.NUMERIC, "I_PARTITION");
    qry_work.addParam(this.ITrtKcm, Types.NUMERIC, "I_TRT_KCM");
    qry_work.addParam(this.ITrtKim, Types.NUMERIC, "I_TRT_KIM");
    qry_work.addParam(this.ITrtKlm, Types.NUMERIC, "I_TRT_KLM");
    qry_work.addParam(this.OptCtxCode, Types.VARCHAR, "OPT_CTX_CODE");
    qry_work.addParam(this.TargCtxCod, Types.VARCHAR, "TARG_CTX_COD");
    qry_work.addParam(this.Wstage, Types.VARCHAR, "WSTAGE");
    qry_work.addParam(this.CommitWork, Types.VARCHAR, "COMMIT_WORK");
    qry_work.addParam(this.IndWorkTarg, Types.VARCHAR, "IND_WORK_TARG");
    qry_work.addParam(this.DistinctRows, Types.VARCHAR, "DISTINCT_ROWS");
    qry_work.addParam(this.IScPop, Types.NUMERIC, "I_SC_POP");
    qry_work.addParam(this.IScBasePop, Types.NUMERIC, "I_SC_BASE_POP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IMod, Types.NUMERIC, "I_MOD");
    qry_work.addParam(this.KeyName, Types.VARCHAR, "KEY_NAME");
    qry_work.addParam(this.ModCode, Types.VARCHAR, "MOD_CODE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero means no SNP_POP row has this I_POP any more, and more
    // than one means I_POP did not single out a row. Either way it fails with
    // SnpsInconsistentStateException, raised only after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpPop.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt getNextId() throws Exception
  {
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Returns the name of the column that identifies a SnpPop.
   */
  public static String getIdentifierColumns()
  {
    return "I_POP";
  }

  private DwgLink mLinkPopTable;

  /**
   * Returns the link to the parent SnpTable of this object (SnpTable rows where I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkPopTable()
  {
    // The link is created on first use and then reused for the life of this object; creation is
    // not synchronized.
    if (mLinkPopTable == null)
      mLinkPopTable = new DwgToParentLink(this) {
        // The anonymous class reads ITable from this object each time the list is retrieved, not
        // when the link is built, so a later setITable changes what it finds.
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpTable.getObjectLst(new SnpsParam[] { new SnpsParam(ITable, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TABLE=:I_TABLE");
        }
      };
    return mLinkPopTable;
  }

  private DwgLink mLinkPopDataSet;

  /**
   * Returns the link to the children SnpDataSet of this object (SnpDataSet rows where I_POP=:I_POP).
   */
  public DwgLink getLinkPopDataSet()
  {
    if (mLinkPopDataSet == null)
      mLinkPopDataSet = new DwgToChildLink(this) {
        // Children are found through this object's current IPop; an object whose IPop is still
        // unset or null-flagged gets no matching rows.
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpDataSet.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkPopDataSet;
  }

  private DwgLink mLinkPopPopCol;

  /**
   * Returns the link to the children SnpPopCol of this object (SnpPopCol rows where I_POP=:I_POP).
   */
  public DwgLink getLinkPopPopCol()
  {
    if (mLinkPopPopCol == null)
      mLinkPopPopCol = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPopCol.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkPopPopCol;
  }

  private DwgLink mLinkPopPopClause;

  /**
   * Returns the link to the children SnpPopClause of this object (SnpPopClause rows where I_POP=:I_POP).
   */
  public DwgLink getLinkPopPopClause()
  {
    if (mLinkPopPopClause == null)
      mLinkPopPopClause = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPopClause.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkPopPopClause;
  }

  private DwgLink mLinkPopSourceTab;

  /**
   * Returns the link to the children SnpSourceTab of this object (SnpSourceTab rows where I_POP=:I_POP).
   */
  public DwgLink getLinkPopSourceTab()
  {
    if (mLinkPopSourceTab == null)
      mLinkPopSourceTab = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpSourceTab.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkPopSourceTab;
  }

  /**
   * Reads the SnpPop whose GLOBAL_ID is pGlobalId.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // A null pGlobalId is compared with "=", which in SQL matches no row, so it ends in the
    // exception below.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpPop.getObjectByGlobalId :  " + MSG_OBJ_NOT_EXIST);
    // If several rows share the GLOBAL_ID, the first one returned wins, and the query has no order
    // by.
    return (SnpPop) lst.firstElement();
  }

  /**
   * Tells whether this interface is a shortcut (I_SC_POP set).
   */
  public boolean isShortcut()
  {
    // Only I_SC_POP decides; I_SC_BASE_POP is not looked at here. Both a null reference and a
    // DbInt flagged null count as "not a shortcut".
    return IScPop != null && !IScPop.isIsNull();
  }

  /**
   * Returns the base interface of this shortcut (I_SC_BASE_POP), or null when this interface is not a shortcut.
   */
  public DwgObject getShortcutBaseObject() throws Exception
  {
    if (!isShortcut())
      return null;
    // IScBasePop is bound under the name I_POP because getObjectByIdent always filters on
    // I_POP=:I_POP. A base row that no longer exists ends in SnpsInexistantObjectException rather
    // than null.
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(IScBasePop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Returns the target datastore of this interface.
   */
  public SnpTable getTable() throws Exception
  {
    // The cast relies on the parent link returning SnpTable objects, which its retrieveInstanceLst
    // does.
    return (SnpTable) getLinkPopTable().getInstance();
  }

  /**
   * Returns the name of this interface.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    // PopName has no plain getter; this is the only way out, and it has the same security control
    // as the getters.
    return PopName;
  }

  /**
   * Returns the export file name of this interface: POP_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // Example: a pName of LOAD_CUST gives POP_LOAD_CUST.xml. pName is not checked or escaped, and
    // a null gives POP_null.xml.
    return "POP_" + pName + ".xml";
  }
}
