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
 * Data set of an interface: one row of SNP_DATA_SET in the work repository, identified by I_DATA_SET.
 */
public class SnpDataSet extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IDataSet;
  private DbInt IPop;
  private String DsName;
  private DbInt DsOrder;
  private String DsOperator;

  //Constructors
  public SnpDataSet(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_DATA_SET where I_DATA_SET=:I_DATA_SET" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET"));
    return res;
  }

  /**
   * Returns the DsOrder field (column DS_ORDER).
   */
  public DbInt getDsOrder() throws SecurityAccessException
  {
    getterSecurityControl();
    return DsOrder;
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
   * Reads the object identified by the given parameters (I_DATA_SET) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpDataSet objres = new SnpDataSet(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used. The key is a single column, so at most one row is expected; no
      // row raises SnpsInexistantObjectException.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpDataSet.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closes the query on every path, including when the not-found exception is thrown inside
      // the try.
      qry_work.close();
    }
    // The level check keeps toString() from being built when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDataSet.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_DATA_SET";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_DATA_SET.I_DATA_SET, SNP_DATA_SET.I_POP, SNP_DATA_SET.DS_NAME, SNP_DATA_SET.DS_ORDER, SNP_DATA_SET.DS_OPERATOR";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_DATA_SET=:I_DATA_SET";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Call wasNull() right after each getLong(), before the next read. getLong() returns 0 for SQL
    // NULL, so the DbInt flag is the only way to tell NULL from a real 0.
    this.IDataSet = new DbInt(pResultSet.getLong("I_DATA_SET"), pResultSet.wasNull());
    this.IPop = new DbInt(pResultSet.getLong("I_POP"), pResultSet.wasNull());
    this.DsName = pResultSet.getString("DS_NAME");
    this.DsOrder = new DbInt(pResultSet.getLong("DS_ORDER"), pResultSet.wasNull());
    this.DsOperator = pResultSet.getString("DS_OPERATOR");
    // Runs only after every persistent column is set, so derived fields see the values of this
    // row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IDataSet, Types.NUMERIC);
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
   * @return a vector of <code>SnpDataSet</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses. It is replaced for each row and never added, so
    // an empty result gives an empty vector.
    SnpDataSet objres = new SnpDataSet(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is pasted into the SQL text as is. Values must come through named parameters
    // such as :I_DATA_SET, not be concatenated into the clause.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null array binds nothing, so a where clause with placeholders then has no values to use.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // Each row gets its own object with both connections set, so links and updates on it use
        // the connections of this read.
        objres = new SnpDataSet(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDataSet.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_DATA_SET (I_DATA_SET,I_POP,DS_NAME,DS_ORDER,DS_OPERATOR) values (:I_DATA_SET,:I_POP,:DS_NAME,:DS_ORDER,:DS_OPERATOR)");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.DsName, Types.VARCHAR, "DS_NAME");
    qry_work.addParam(this.DsOrder, Types.NUMERIC, "DS_ORDER");
    qry_work.addParam(this.DsOperator, Types.VARCHAR, "DS_OPERATOR");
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
   * Controls security (setterSecurityControl()) and modifies the DsName field (column DS_NAME).
   */
  public void setDsName(String newDsName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DsName=newDsName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DsOrder field (column DS_ORDER).
   */
  public void setDsOrder(DbInt newDsOrder) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DsOrder=newDsOrder;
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

  public String toString()
  {
    return "IDataSet:" + this.IDataSet + "\n" + "IPop:" + this.IPop + "\n" + "DsName:" + this.DsName + "\n" + "DsOrder:" + this.DsOrder + "\n" + "DsOperator:" + this.DsOperator;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_DATA_SET appears only in the where clause, so an update never changes the key. After
    // setIDataSet() the update targets the new key value.
    qry_work.setSqlTxt("update SNP_DATA_SET set I_POP=:I_POP, DS_NAME=:DS_NAME, DS_ORDER=:DS_ORDER, DS_OPERATOR=:DS_OPERATOR where I_DATA_SET=:I_DATA_SET");
    qry_work.addParam(this.IDataSet, Types.NUMERIC, "I_DATA_SET");
    qry_work.addParam(this.IPop, Types.NUMERIC, "I_POP");
    qry_work.addParam(this.DsName, Types.VARCHAR, "DS_NAME");
    qry_work.addParam(this.DsOrder, Types.NUMERIC, "DS_ORDER");
    qry_work.addParam(this.DsOperator, Types.VARCHAR, "DS_OPERATOR");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Checked after the query is closed. 0 rows means the row is gone or the key was changed
    // locally; more than 1 means the key matched several rows. Either way the object no longer
    // matches one row.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // Uses this object's own repository connection, which must already be set, for example by a
    // read or by the caller.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private DwgLink mLinkDataSetPop;

  /**
   * Returns the link to the parent SnpPop of this object (SnpPop rows where I_POP=:I_POP).
   */
  public DwgLink getLinkDataSetPop()
  {
    // The link is created once and reused. The anonymous class reads the field IPop each time it
    // runs, not when it is created, so a later setIPop() changes what the next retrieval looks
    // for.
    if (mLinkDataSetPop == null)
      mLinkDataSetPop = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPop.getObjectLst(new SnpsParam[] { new SnpsParam(IPop, Types.NUMERIC, "I_POP") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_POP=:I_POP");
        }
      };
    return mLinkDataSetPop;
  }

  private DwgLink mLinkDataSetPopClause;

  /**
   * Returns the link to the children SnpPopClause of this object (SnpPopClause rows where I_DATA_SET=:I_DATA_SET).
   */
  public DwgLink getLinkDataSetPopClause()
  {
    if (mLinkDataSetPopClause == null)
      mLinkDataSetPopClause = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Children are matched on this object's IDataSet, read each time the list is retrieved.
          return SnpPopClause.getObjectLst(new SnpsParam[] { new SnpsParam(IDataSet, Types.NUMERIC, "I_DATA_SET") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_DATA_SET=:I_DATA_SET");
        }
      };
    return mLinkDataSetPopClause;
  }

  private DwgLink mLinkDataSetPopMapping;

  /**
   * Returns the link to the children SnpPopMapping of this object (SnpPopMapping rows where I_DATA_SET=:I_DATA_SET).
   */
  public DwgLink getLinkDataSetPopMapping()
  {
    if (mLinkDataSetPopMapping == null)
      mLinkDataSetPopMapping = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpPopMapping.getObjectLst(new SnpsParam[] { new SnpsParam(IDataSet, Types.NUMERIC, "I_DATA_SET") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_DATA_SET=:I_DATA_SET");
        }
      };
    return mLinkDataSetPopMapping;
  }

  private DwgLink mLinkDataSetSourceTab;

  /**
   * Returns the link to the children SnpSourceTab of this object (SnpSourceTab rows where I_DATA_SET=:I_DATA_SET).
   */
  public DwgLink getLinkDataSetSourceTab()
  {
    if (mLinkDataSetSourceTab == null)
      mLinkDataSetSourceTab = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpSourceTab.getObjectLst(new SnpsParam[] { new SnpsParam(IDataSet, Types.NUMERIC, "I_DATA_SET") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_DATA_SET=:I_DATA_SET");
        }
      };
    return mLinkDataSetSourceTab;
  }

  /**
   * Returns the mapping of the target column pPopCol in this data set, or null when it has none.
   */
  public SnpPopMapping getPopMappingForPopCol(SnpPopCol pPopCol) throws Exception
  {
    // Loads every mapping of this data set through the child link and returns the first one whose
    // IPopCol matches.
    for (Object obj : getLinkDataSetPopMapping().getInstanceLst()) {
      SnpPopMapping mapping = (SnpPopMapping) obj;
      // Mappings with a null IPopCol are skipped. pPopCol itself must not be null.
      if (mapping.getIPopCol() != null && mapping.getIPopCol().equals(pPopCol.getIPopCol()))
        return mapping;
    }
    return null;
  }
}
