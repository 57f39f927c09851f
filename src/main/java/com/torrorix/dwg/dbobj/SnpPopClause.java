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
 * Join or filter of an interface: one row of SNP_POP_CLAUSE in the work repository, identified by I_POP_CLAUSE.
 * Its SQL text is a work text.
 */
public class SnpPopClause extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IPopClause;
  private DbInt IPop;
  private DbInt IDataSet;
  private String ClauseType;
  private DbInt ITable1;
  private DbInt ITable2;
  private String SourceTab1;
  private String SourceTab2;
  private String JoinType;
  private String IndOuter1;
  private String IndOuter2;
  private String IndexTypeCode1;
  private String IndexTypeCode2;
  private String IndEnable;
  private String ExeDb;
  private DbInt ITxtSql;
  private DbInt OrdClause;
  private DbInt PosX;
  private DbInt PosY;
  private String TxtSql;

  //Constructors
  public SnpPopClause(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The only order deletes this table's row. The bind name must match the one built in
    // getDeleteParam.
    return new String[] { "delete from SNP_POP_CLAUSE where I_POP_CLAUSE=:I_POP_CLAUSE" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The name "I_POP_CLAUSE" must match the bind variable in getDeleteOrders.
    res.addElement(new SnpsParam(this.IPopClause, Types.NUMERIC, "I_POP_CLAUSE"));
    return res;
  }

  /**
   * Returns the ClauseType field (column CLAUSE_TYPE).
   */
  public String getClauseType() throws SecurityAccessException
  {
    // The check runs before the value is returned, so a refused read throws
    // SecurityAccessException and returns nothing.
    getterSecurityControl();
    return ClauseType;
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
   * Returns the IPop field (column I_POP).
   */
  public DbInt getIPop() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPop;
  }

  /**
   * Returns the IPopClause field (column I_POP_CLAUSE).
   */
  public DbInt getIPopClause() throws SecurityAccessException
  {
    getterSecurityControl();
    return IPopClause;
  }

  /**
   * Returns the ITable1 field (column I_TABLE1).
   */
  public DbInt getITable1() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITable1;
  }

  /**
   * Returns the ITable2 field (column I_TABLE2).
   */
  public DbInt getITable2() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITable2;
  }

  /**
   * Returns the ITxtSql field (column I_TXT_SQL).
   */
  public DbInt getITxtSql() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxtSql;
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
   * Returns the OrdClause field (column ORD_CLAUSE).
   */
  public DbInt getOrdClause() throws SecurityAccessException
  {
    getterSecurityControl();
    return OrdClause;
  }

  /**
   * Returns the PosX field (column POS_X).
   */
  public DbInt getPosX() throws SecurityAccessException
  {
    getterSecurityControl();
    return PosX;
  }

  /**
   * Returns the PosY field (column POS_Y).
   */
  public DbInt getPosY() throws SecurityAccessException
  {
    getterSecurityControl();
    return PosY;
  }

  /**
   * Reads the object identified by the given parameters (I_POP_CLAUSE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpPopClause objres = new SnpPopClause(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // The where clause is on the key, so at most one row is expected and only the first row is
      // read.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // Thrown inside the try, so the finally block still closes the query when no row matches.
        throw new SnpsInexistantObjectException("SnpPopClause.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopClause.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // Left outer join so a clause is still read when I_TXT_SQL is null or has no header row;
    // TxtSql is then null.
    return "SNP_POP_CLAUSE left outer join SNP_TXT_HEADER T0 on T0.I_TXT=SNP_POP_CLAUSE.I_TXT_SQL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Columns are read back by name, so their order here does not matter. The alias I_TXT_SQL_TXT
    // must match the name read in getObjectFieldsFromDb.
    return "Select SNP_POP_CLAUSE.I_POP_CLAUSE, SNP_POP_CLAUSE.I_POP, SNP_POP_CLAUSE.I_DATA_SET, SNP_POP_CLAUSE.CLAUSE_TYPE, SNP_POP_CLAUSE.I_TABLE1, SNP_POP_CLAUSE.I_TABLE2, SNP_POP_CLAUSE.SOURCE_TAB1, SNP_POP_CLAUSE.SOURCE_TAB2, SNP_POP_CLAUSE.JOIN_TYPE, SNP_POP_CLAUSE.IND_OUTER1, SNP_POP_CLAUSE.IND_OUTER2, SNP_POP_CLAUSE.INDEX_TYPE_CODE_1, SNP_POP_CLAUSE.INDEX_TYPE_CODE_2, SNP_POP_CLAUSE.IND_ENABLE, SNP_POP_CLAUSE.EXE_DB, SNP_POP_CLAUSE.I_TXT_SQL, SNP_POP_CLAUSE.ORD_CLAUSE, SNP_POP_CLAUSE.POS_X, SNP_POP_CLAUSE.POS_Y, T0.FULL_TEXT I_TXT_SQL_TXT";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_POP_CLAUSE=:I_POP_CLAUSE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call must come right after the getLong of its own column. getLong gives 0 for
    // SQL NULL, and the DbInt flag is the only way to tell a null from a stored 0. Moving a
    // getString between the two calls would report the wrong column.
    this.IPopClause = new DbInt(pResultSet.getLong("I_POP_CLAUSE"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.IDataSet = new DbInt(pResultSet.getLong("I_DATA_SET"), pResultSet.wasNull());
    this.ClauseType = pResultSet.getString("CLAUSE_TYPE");
    this.ITable1 = new DbInt(pResultSet.getLong("I_TABLE1"), pResultSet.wasNull());
    this.ITable2 = new DbInt(pResultSet.getLong("I_TABLE2"), pResultSet.wasNull());
    this.SourceTab1 = pResultSet.getString("SOURCE_TAB1");
    this.SourceTab2 = pResultSet.getString("SOURCE_TAB2");
    this.JoinType = pResultSet.getString("JOIN_TYPE");
    this.IndOuter1 = pResultSet.getString("IND_OUTER1");
    this.IndOuter2 = pResultSet.getString("IND_OUTER2");
    this.IndexTypeCode1 = pResultSet.getString("INDEX_TYPE_CODE_1");
    this.IndexTypeCode2 = pResultSet.getString("INDEX_TYPE_CODE_2");
    this.IndEnable = pResultSet.getString("IND_ENABLE");
    this.ExeDb = pResultSet.getString("EXE_DB");
    this.ITxtSql = new DbInt(pResultSet.getLong("I_TXT_SQL"), pResultSet.wasNull());
    this.OrdClause = new DbInt(pResultSet.getLong("ORD_CLAUSE"), pResultSet.wasNull());
    this.PosX = new DbInt(pResultSet.getLong("POS_X"), pResultSet.wasNull());
    this.PosY = new DbInt(pResultSet.getLong("POS_Y"), pResultSet.wasNull());
    // The text comes from the joined header, not from SNP_POP_CLAUSE, so insert and update never
    // write it to this table.
    this.TxtSql = pResultSet.getString("I_TXT_SQL_TXT");
    // Runs last, so it sees every field of the row already set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // A single unnamed parameter, in the same order as the key in getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IPopClause, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // Clauses are stored in the work repository.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpPopClause</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause strings. Each row gets a new object at 302, so
    // the vector never holds the same object twice.
    SnpPopClause objres = new SnpPopClause(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as written and is evaluated against the joined FROM clause.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no bind
    // variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // No matching row gives an empty vector rather than an exception, unlike getObjectByIdent.
      while (infoobj.next()) {
        objres = new SnpPopClause(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPopClause.getObjectLst:\n{0}",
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
    // Saves the text first and keeps the identifier it returns. This must stay before ITxtSql is
    // bound at 344, so the new row points at that text.
    this.ITxtSql = SnpMtxt.saveWorkText(this, this.ITxtSql, this.TxtSql);
    // Every :NAME bind in this text needs an addParam with the same name below.
    qry_work.setSqlTxt("insert into SNP_POP_CLAUSE (I_POP_CLAUSE,I_POP,I_DATA_SET,CLAUSE_TYPE,I_TABLE1,I_TABLE2,SOURCE_TAB1,SOURCE_TAB2,JOIN_TYPE,IND_OUTER1,IND_OUTER2,INDEX_TYPE_CODE_1,INDEX_TYPE_CODE_2,IND_ENABLE,EXE_DB,I_TXT_SQL,ORD_CLAUSE,POS_X,POS_Y) values (:I_POP_CLAUSE,:I_POP,:I_DATA_SET,:CLAUSE_TYPE,:I_TABLE1,:I_TABLE2,:SOURCE_TAB1,:SOURCE_TAB2,:JOIN_TYPE,:IND_OUTER1,:IND_OUTER2,:INDEX_TYPE_CODE_1,:INDEX_TYPE_CODE_2,:IND_ENABLE,:EXE_DB,:I_TXT_SQL,:ORD_CLAUSE,:POS_X,:POS_Y)");
    qry_work.addParam(this.IPopClause, Types.NUMERIC, "I_POP_CLAUSE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.ClauseType, Types.VARCHAR, "CLAUSE_TYPE");
    qry_work.addParam(this.ITable1, Types.NUMERIC, "I_TABLE1");
    qry_work.addParam(this.ITable2, Types.NUMERIC, "I_TABLE2");
    qry_work.addParam(this.SourceTab1, Types.VARCHAR, "SOURCE_TAB1");
    qry_work.addParam(this.SourceTab2, Types.VARCHAR, "SOURCE_TAB2");
    qry_work.addParam(this.JoinType, Types.VARCHAR, "JOIN_TYPE");
    qry_work.addParam(this.IndOuter1, Types.VARCHAR, "IND_OUTER1");
    qry_work.addParam(this.IndOuter2, Types.VARCHAR, "IND_OUTER2");
    qry_work.addParam(this.IndexTypeCode1, Types.VARCHAR, "INDEX_TYPE_CODE_1");
    qry_work.addParam(this.IndexTypeCode2, Types.VARCHAR, "INDEX_TYPE_CODE_2");
    qry_work.addParam(this.IndEnable, Types.VARCHAR, "IND_ENABLE");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
    qry_work.addParam(this.ITxtSql, Types.NUMERIC, "I_TXT_SQL");
    qry_work.addParam(this.OrdClause, Types.NUMERIC, "ORD_CLAUSE");
    qry_work.addParam(this.PosX, Types.NUMERIC, "POS_X");
    qry_work.addParam(this.PosY, Types.NUMERIC, "POS_Y");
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
   * Sets the ITxtSql field.
   */
  public void setITxtSql(DbInt newITxtSql) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITxtSql=newITxtSql;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ClauseType field (column CLAUSE_TYPE).
   */
  public void setClauseType(String newClauseType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ClauseType=newClauseType;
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
   * Controls security (setterSecurityControl()) and modifies the IPop field (column I_POP).
   */
  public void setIPop(DbInt newIPop) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPop=newIPop;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IPopClause field (column I_POP_CLAUSE).
   */
  public void setIPopClause(DbInt newIPopClause) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IPopClause=newIPopClause;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITable1 field (column I_TABLE1).
   */
  public void setITable1(DbInt newITable1) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITable1=newITable1;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITable2 field (column I_TABLE2).
   */
  public void setITable2(DbInt newITable2) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ITable2=newITable2;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndEnable field (column IND_ENABLE).
   */
  public void setIndEnable(String newIndEnable) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndEnable=newIndEnable;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndOuter1 field (column IND_OUTER1).
   */
  public void setIndOuter1(String newIndOuter1) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndOuter1=newIndOuter1;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndOuter2 field (column IND_OUTER2).
   */
  public void setIndOuter2(String newIndOuter2) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndOuter2=newIndOuter2;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndexTypeCode1 field (column INDEX_TYPE_CODE_1).
   */
  public void setIndexTypeCode1(String newIndexTypeCode1) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndexTypeCode1=newIndexTypeCode1;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndexTypeCode2 field (column INDEX_TYPE_CODE_2).
   */
  public void setIndexTypeCode2(String newIndexTypeCode2) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndexTypeCode2=newIndexTypeCode2;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JoinType field (column JOIN_TYPE).
   */
  public void setJoinType(String newJoinType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JoinType=newJoinType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the OrdClause field (column ORD_CLAUSE).
   */
  public void setOrdClause(DbInt newOrdClause) throws SecurityAccessException
  {
    setterSecurityControl();
    this.OrdClause=newOrdClause;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PosX field (column POS_X).
   */
  public void setPosX(DbInt newPosX) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PosX=newPosX;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PosY field (column POS_Y).
   */
  public void setPosY(DbInt newPosY) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PosY=newPosY;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceTab1 field (column SOURCE_TAB1).
   */
  public void setSourceTab1(String newSourceTab1) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceTab1=newSourceTab1;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the SourceTab2 field (column SOURCE_TAB2).
   */
  public void setSourceTab2(String newSourceTab2) throws SecurityAccessException
  {
    setterSecurityControl();
    this.SourceTab2=newSourceTab2;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the TxtSql field (column text of I_TXT_SQL).
   */
  public void setTxtSql(String newTxtSql) throws SecurityAccessException
  {
    setterSecurityControl();
    // Only the field changes here; the text reaches the repository when insertAction or
    // updateAction calls saveWorkText.
    this.TxtSql=newTxtSql;
  }

  public String toString()
  {
    // TxtSql is not included, so FINER logs show the text identifier but not the text.
    return "IPopClause:" + this.IPopClause + "\n" + "IPop:" + this.IPop + "\n" + "IDataSet:" + this.IDataSet + "\n" + "ClauseType:" + this.ClauseType + "\n" + "ITable1:" + this.ITable1 + "\n" + "ITable2:" + this.ITable2 + "\n" + "SourceTab1:" + this.SourceTab1 + "\n" + "SourceTab2:" + this.SourceTab2 + "\n" + "JoinType:" + this.JoinType + "\n" + "IndOuter1:" + this.IndOuter1 + "\n" + "IndOuter2:" + this.IndOuter2 + "\n" + "IndexTypeCode1:" + this.IndexTypeCode1 + "\n" + "IndexTypeCode2:" + this.IndexTypeCode2 + "\n" + "IndEnable:" + this.IndEnable + "\n" + "ExeDb:" + this.ExeDb + "\n" + "ITxtSql:" + this.ITxtSql + "\n" + "OrdClause:" + this.OrdClause + "\n" + "PosX:" + this.PosX + "\n" + "PosY:" + this.PosY;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // As in insertAction, the text is saved before ITxtSql is bound at 572, so the row stores the
    // identifier returned here.
    this.ITxtSql = SnpMtxt.saveWorkText(this, this.ITxtSql, this.TxtSql);
    // I_POP_CLAUSE appears only in the where clause, so an update never changes the key.
    qry_work.setSqlTxt("update SNP_POP_CLAUSE set I_POP=:I_POP, I_DATA_SET=:I_DATA_SET, CLAUSE_TYPE=:CLAUSE_TYPE, I_TABLE1=:I_TABLE1, I_TABLE2=:I_TABLE2, SOURCE_TAB1=:SOURCE_TAB1, SOURCE_TAB2=:SOURCE_TAB2, JOIN_TYPE=:JOIN_TYPE, IND_OUTER1=:IND_OUTER1, IND_OUTER2=:IND_OUTER2, INDEX_TYPE_CODE_1=:INDEX_TYPE_CODE_1, INDEX_TYPE_CODE_2=:INDEX_TYPE_CODE_2, IND_ENABLE=:IND_ENABLE, EXE_DB=:EXE_DB, I_TXT_SQL=:I_TXT_SQL, ORD_CLAUSE=:ORD_CLAUSE, POS_X=:POS_X, POS_Y=:POS_Y where I_POP_CLAUSE=:I_POP_CLAUSE");
    qry_work.addParam(this.IPopClause, Types.NUMERIC, "I_POP_CLAUSE");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.ClauseType, Types.VARCHAR, "CLAUSE_TYPE");
    qry_work.addParam(this.ITable1, Types.NUMERIC, "I_TABLE1");
    qry_work.addParam(this.ITable2, Types.NUMERIC, "I_TABLE2");
    qry_work.addParam(this.SourceTab1, Types.VARCHAR, "SOURCE_TAB1");
    qry_work.addParam(this.SourceTab2, Types.VARCHAR, "SOURCE_TAB2");
    qry_work.addParam(this.JoinType, Types.VARCHAR, "JOIN_TYPE");
    qry_work.addParam(this.IndOuter1, Types.VARCHAR, "IND_OUTER1");
    qry_work.addParam(this.IndOuter2, Types.VARCHAR, "IND_OUTER2");
    qry_work.addParam(this.IndexTypeCode1, Types.VARCHAR, "INDEX_TYPE_CODE_1");
    qry_work.addParam(this.IndexTypeCode2, Types.VARCHAR, "INDEX_TYPE_CODE_2");
    qry_work.addParam(this.IndEnable, Types.VARCHAR, "IND_ENABLE");
    qry_work.addParam(this.ExeDb, Types.VARCHAR, "EXE_DB");
    qry_work.addParam(this.ITxtSql, Types.NUMERIC, "I_TXT_SQL");
    qry_work.addParam(this.OrdClause, Types.NUMERIC, "ORD_CLAUSE");
    qry_work.addParam(this.PosX, Types.NUMERIC, "POS_X");
    qry_work.addParam(this.PosY, Types.NUMERIC, "POS_Y");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Checked after the finally block, so the statement is already closed when this throws. Zero
    // rows means no row has this key any more, for example after a delete elsewhere or a local
    // change to IPopClause.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt getNextId() throws Exception
  {
    // Delegates to the inherited three-argument computeNextId, using this object's repository
    // connection.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private DwgLink mLinkPopClauseSourceTab1;

  /**
   * Returns the link to the parent SnpSourceTab of this object (SnpSourceTab rows where I_POP=:I_POP and I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkPopClauseSourceTab1()
  {
    // Created on first call and then reused. The anonymous class reads IPop and ITable1 each time
    // retrieveInstanceLst runs, so setter changes made later are seen by the same link.
    if (mLinkPopClauseSourceTab1 == null)
      mLinkPopClauseSourceTab1 = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The :I_TABLE bind takes ITable1 here and ITable2 in the second link; the rest is
          // identical.
          return SnpSourceTab.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP"), new SnpsParam(ITable1, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP and I_TABLE=:I_TABLE");
        }
      };
    return mLinkPopClauseSourceTab1;
  }

  private DwgLink mLinkPopClauseSourceTab2;

  /**
   * Returns the link to the parent SnpSourceTab of this object (SnpSourceTab rows where I_POP=:I_POP and I_TABLE=:I_TABLE).
   */
  public DwgLink getLinkPopClauseSourceTab2()
  {
    if (mLinkPopClauseSourceTab2 == null)
      mLinkPopClauseSourceTab2 = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpSourceTab.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP"), new SnpsParam(ITable2, Types.NUMERIC, "I_TABLE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP and I_TABLE=:I_TABLE");
        }
      };
    return mLinkPopClauseSourceTab2;
  }
}
