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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Target column of an interface: one row of SNP_POP_COL in the work repository, identified by I_POP_COL.
 */
public class SnpPopCol extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IPopCol;
  private DbInt IPop;
  private DbInt ICol;
  private String ColName;
  private DbInt ITxtMap;
  private String IndEnable;
  private String IndKeyUpd;
  private String ExeDb;

  //Constructors
  public SnpPopCol(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The only order deletes this table's row. The bind name must match the one in getDeleteParam.
    return new String[] { "delete from SNP_POP_COL where I_POP_COL=:I_POP_COL" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IPopCol, Types.NUMERIC, "I_POP_COL"));
    return res;
  }

  /**
   * Returns the ColName field (column COL_NAME).
   */
  public String getColName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ColName;
  }

  /**
   * Returns the ICol field (column I_COL).
   */
  public DbInt getICol() throws SecurityAccessException
  {
    getterSecurityControl();
    return ICol;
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
   * Returns the IPopCol field (column I_POP_COL).
   */
  public DbInt getIPopCol() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPopCol;
  }

  /**
   * Returns the ITxtMap field (column I_TXT_MAP).
   */
  public DbInt getITxtMap() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtMap;
  }

  /**
   * Returns the IndEnable field (column IND_ENABLE).
   */
  public String getIndEnable() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndEnable;
  }

  /**
   * Returns the IndKeyUpd field (column IND_KEY_UPD).
   */
  public String getIndKeyUpd() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndKeyUpd;
  }

  /**
   * Reads the object identified by the given parameters (I_POP_COL) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpPopCol objres = new SnpPopCol(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // The where clause is on the key, so only the first row is read. The exception below is
      // thrown inside the try, so the query is still closed.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpPopCol.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopCol.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_POP_COL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_POP_COL.I_POP_COL, SNP_POP_COL.I_POP, SNP_POP_COL.I_COL, SNP_POP_COL.COL_NAME, SNP_POP_COL.I_TXT_MAP, SNP_POP_COL.IND_ENABLE, SNP_POP_COL.IND_KEY_UPD, SNP_POP_COL.EXE_DB";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_POP_COL=:I_POP_COL";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // As in every DbInt read, wasNull must follow its own getLong directly, or the null flag
    // belongs to another column.
    this.IPopCol = new DbInt(pResultSet.getLong("I_POP_COL"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.ICol = new DbInt(pResultSet.getLong("I_COL"), pResultSet.wasNull());
    this.ColName = pResultSet.getString("COL_NAME");
    this.ITxtMap = new DbInt(pResultSet.getLong("I_TXT_MAP"), pResultSet.wasNull());
    this.IndEnable = pResultSet.getString("IND_ENABLE");
    this.IndKeyUpd = pResultSet.getString("IND_KEY_UPD");
    this.ExeDb = pResultSet.getString("EXE_DB");
    // Runs after all fields are set, so it sees the full row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IPopCol, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // Target columns are stored in the work repository.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpPopCol</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause strings. Each row gets a new object at 866.
    SnpPopCol objres = new SnpPopCol(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written. A null pWhereClause reads every row of SNP_POP_COL.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then have no bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No row gives an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpPopCol(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopCol.getObjectLst:\n{0}",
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
    // I_TXT_MAP is written as held in ITxtMap; unlike SnpPopClause, no text is saved here first.
    qry_work.setSqlTxt("insert into SNP_POP_COL (I_POP_COL,I_POP,I_COL,COL_NAME,I_TXT_MAP,IND_ENABLE,IND_KEY_UPD,EXE_DB) values (:I_POP_COL,:I_POP,:I_COL,:COL_NAME,:I_TXT_MAP,:IND_ENABLE,:IND_KEY_UPD,:EXE_DB)");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.ColName, Types.VARCHAR, "COL_NAME");
    qry_work.addParam(this.ITxtMap, Types.NUMERIC, "I_TXT_MAP");
    qry_work.addParam(this.IndEnable, Types.VARCHAR, "IND_ENABLE");
    qry_work.addParam(this.IndKeyUpd, Types.VARCHAR, "IND_KEY_UPD");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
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
   * Controls security (setterSecurityControl()) and modifies the ExeDb field (column EXE_DB).
   */
  public void setExeDb(String newExeDb) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ExeDb=newExeDb;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPop field (column I_POP).
   */
  public void setIPop(DbInt newIPop) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPop=newIPop;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPopCol field (column I_POP_COL).
   */
  public void setIPopCol(DbInt newIPopCol) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPopCol=newIPopCol;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndEnable field (column IND_ENABLE).
   */
  public void setIndEnable(String newIndEnable) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndEnable=newIndEnable;
  }

  public String toString()
  {
    return "IPopCol:" + this.IPopCol + "\n" + "IPop:" + this.IPop + "\n" + "ICol:" + this.ICol + "\n" + "ColName:" + this.ColName + "\n" + "ITxtMap:" + this.ITxtMap + "\n" + "IndEnable:" + this.IndEnable + "\n" + "IndKeyUpd:" + this.IndKeyUpd + "\n" + "ExeDb:" + this.ExeDb;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_POP_COL appears only in the where clause, so an update never changes the key. Binds are
    // matched by name, so the addParam order below need not follow this text.
    qry_work.setSqlTxt("update SNP_POP_COL set I_POP=:I_POP, I_COL=:I_COL, COL_NAME=:COL_NAME, I_TXT_MAP=:I_TXT_MAP, IND_ENABLE=:IND_ENABLE, IND_KEY_UPD=:IND_KEY_UPD, EXE_DB=:EXE_DB where I_POP_COL=:I_POP_COL");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.ColName, Types.VARCHAR, "COL_NAME");
    qry_work.addParam(this.ITxtMap, Types.NUMERIC, "I_TXT_MAP");
    qry_work.addParam(this.IndEnable, Types.VARCHAR, "IND_ENABLE");
    qry_work.addParam(this.IndKeyUpd, Types.VARCHAR, "IND_KEY_UPD");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Checked after the statement is closed. Zero rows means no row has this key any more.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so renaming or moving this class changes
    // the result.
    return SnpObject.getIObjectsOfClass(SnpPopCol.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // Overload without arguments that forwards to the inherited three-argument version, so it does
    // not call itself.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private DwgLink mLinkPopColCol;

  /**
   * Returns the link to the parent SnpCol of this object (SnpCol rows where I_COL=:I_COL).
   */
  public DwgLink getLinkPopColCol()
  {
    // Built once and cached. ICol is read when the link is retrieved, not when it is created.
    if (mLinkPopColCol == null)
      mLinkPopColCol = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpCol.getObjectLst(new SnpsParam[] { new SnpsParam(ICol, Types.NUMERIC, "I_COL") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_COL=:I_COL");
        }
      };
    return mLinkPopColCol;
  }

  private DwgLink mLinkPopColTxtMap;

  /**
   * Returns the link to the parent SnpTxtHeader of this object (SnpTxtHeader rows where I_TXT=:I_TXT).
   */
  public DwgLink getLinkPopColTxtMap()
  {
    if (mLinkPopColTxtMap == null)
      mLinkPopColTxtMap = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The link goes through ITxtMap. A null ITxtMap is still bound as I_TXT, so whatever the
          // query returns for that binding ends up in the vector.
          return SnpTxtHeader.getObjectLst(new SnpsParam[] { new SnpsParam(ITxtMap, Types.NUMERIC, "I_TXT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TXT=:I_TXT");
        }
      };
    return mLinkPopColTxtMap;
  }

  /**
   * Builds, without storing it, the target column of an interface that loads the column pCol.
   */
  public static SnpPopCol buildNewSnpPopcol(SnpCol pCol, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpPopCol popCol = new SnpPopCol(pSecurityToken);
    popCol.setRepositoryConnection(pRepositoryConnection);
    popCol.setSecurityConnection(pSecurityConnection);
    // Fields are assigned directly, which skips this object's setterSecurityControl. The reads
    // from pCol go through pCol's own getters and their security checks.
    popCol.ICol = pCol.getICol();
    popCol.ColName = pCol.getColName();
    // IPopCol, IPop, ITxtMap, IndKeyUpd and ExeDb are left null here. The caller sets at least the
    // key and the interface before inserting.
    popCol.IndEnable = "1";
    return popCol;
  }
}
