package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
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
 * Mapping expression of a target column in a data set: one row of SNP_POP_MAPPING in the work repository.
 */
public class SnpPopMapping extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IPopCol;
  /**
   * IPopCol and IDataSet together form the key: the select, update and delete orders all filter on
   * both columns.
   */
  private DbInt IDataSet;
  private DbInt ISourceTab;
  private DbInt ITxtMap;
  private String ExeDb;

  //Constructors
  public SnpPopMapping(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The bind variable names here must match the names given to the parameters in getDeleteParam.
    return new String[] { "delete from SNP_POP_MAPPING where I_POP_COL=:I_POP_COL and I_DATA_SET=:I_DATA_SET" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IPopCol, Types.NUMERIC, "I_POP_COL"));
    res.addElement(new SnpsParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET"));
    return res;
  }

  /**
   * Returns the IDataSet field (column I_DATA_SET).
   */
  public DbInt getIDataSet() throws SecurityAccessException
  {
    getterSecurityControl();
    return IDataSet;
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
   * Reads the object identified by the given parameters (I_POP_COL, I_DATA_SET) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpPopMapping objres = new SnpPopMapping(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must follow the order of the where clause, I_POP_COL then I_DATA_SET, as
    // getObjectIdentfiers builds them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; the key is expected to match at most one row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // When no row is found, SnpsInexistantObjectException is raised, and the finally block
        // still closes the query.
        throw new SnpsInexistantObjectException("SnpPopMapping.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level test avoids building the toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopMapping.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_POP_MAPPING";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_POP_MAPPING.I_POP_COL, SNP_POP_MAPPING.I_DATA_SET, SNP_POP_MAPPING.I_SOURCE_TAB, SNP_POP_MAPPING.I_TXT_MAP, SNP_POP_MAPPING.EXE_DB";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_POP_COL=:I_POP_COL and I_DATA_SET=:I_DATA_SET";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the last column read, so each call must directly follow the getLong of
    // its own column. getLong returns 0 for SQL NULL, and only this flag tells a NULL apart from a
    // real 0.
    this.IPopCol = new DbInt(pResultSet.getLong("I_POP_COL"), pResultSet.wasNull());
    this.IDataSet = new DbInt(pResultSet.getLong("I_DATA_SET"), pResultSet.wasNull());
    this.ISourceTab = new DbInt(pResultSet.getLong("I_SOURCE_TAB"), pResultSet.wasNull());
    this.ITxtMap = new DbInt(pResultSet.getLong("I_TXT_MAP"), pResultSet.wasNull());
    // getString already returns null for SQL NULL, so no wasNull check is needed.
    this.ExeDb = pResultSet.getString("EXE_DB");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The order must stay I_POP_COL, I_DATA_SET to match getObjectDbGetStdWhereClause, since these
    // parameters carry no names.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IPopCol, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IDataSet, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // This is a work repository object, so it is read and written through the repository
    // connection, unlike master objects such as SnpProfile.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpPopMapping</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only serves to build the SQL text. Each row gets a fresh one below, so the
    // vector never holds the same object twice.
    SnpPopMapping objres = new SnpPopMapping(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given; every bind variable it uses must be supplied in
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    // When no row matches, the result is an empty vector, not an exception.
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpPopMapping(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopMapping.getObjectLst:\n{0}",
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
    // The key is inserted from IPopCol and IDataSet as they stand; nothing here generates it.
    qry_work.setSqlTxt("insert into SNP_POP_MAPPING (I_POP_COL,I_DATA_SET,I_SOURCE_TAB,I_TXT_MAP,EXE_DB) values (:I_POP_COL,:I_DATA_SET,:I_SOURCE_TAB,:I_TXT_MAP,:EXE_DB)");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB");
    qry_work.addParam(this.ITxtMap, Types.NUMERIC, "I_TXT_MAP");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
    try {
      qry_work.executeUpdate();
    }
    finally {
      // The query is closed in finally so the statement is released even when executeUpdate
      // throws.
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Sets the ITxtMap field.
   */
  public void setITxtMap(DbInt newITxtMap) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtMap=newITxtMap;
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
   * Controls security (setterSecurityControl()) and modifies the IDataSet field (column I_DATA_SET).
   */
  public void setIDataSet(DbInt newIDataSet) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IDataSet=newIDataSet;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPopCol field (column I_POP_COL).
   */
  public void setIPopCol(DbInt newIPopCol) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPopCol=newIPopCol;
  }

  public String toString()
  {
    return "IPopCol:" + this.IPopCol + "\n" + "IDataSet:" + this.IDataSet + "\n" + "ISourceTab:" + this.ISourceTab + "\n" + "ITxtMap:" + this.ITxtMap + "\n" + "ExeDb:" + this.ExeDb;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns are never updated; they only select the row. Changing IPopCol or IDataSet
    // through the setters makes this order target another row, which may not exist.
    qry_work.setSqlTxt("update SNP_POP_MAPPING set I_SOURCE_TAB=:I_SOURCE_TAB, I_TXT_MAP=:I_TXT_MAP, EXE_DB=:EXE_DB where I_POP_COL=:I_POP_COL and I_DATA_SET=:I_DATA_SET");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.ISourceTab, Types.NUMERIC, "I_SOURCE_TAB");
    qry_work.addParam(this.ITxtMap, Types.NUMERIC, "I_TXT_MAP");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows (the row was deleted or the key changed) or several
    // rows raise SnpsInconsistentStateException, and this is checked after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
