package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToParentLink;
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
 * Column of a key: one row of SNP_KEY_COL in the work repository, identified by I_KEY and I_COL.
 */
public class SnpKeyCol extends DwgObject {
  // Fields
  private DbInt IKey;
  private DbInt ICol;
  private DbInt Pos;
  private String GlobalId;
  private String ConsType;
  private DbInt ITable;

  //Constructors
  public SnpKeyCol(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the ICol field (column I_COL).
   */
  public DbInt getICol() throws SecurityAccessException
  {
    getterSecurityControl();
    return ICol;
  }

  /**
   * Reads the object identified by the given parameters (I_KEY, I_COL) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The object gets its connections before the read so that it can later reach parent links and
    // run insertAction or updateAction on the same repository connection.
    SnpKeyCol objres = new SnpKeyCol(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must hold I_KEY then I_COL, in the order that getObjectIdentfiers returns them
    // and the where clause names them.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. Both key columns are in the where clause, so at most one row
      // is expected. No row raises SnpsInexistantObjectException.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpKeyCol.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, so its result set is released both when a row is found and
      // when the not-found exception is thrown.
      qry_work.close();
    }
    // The level check skips building the toString text when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKeyCol.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_KEY_COL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_KEY_COL.I_KEY, SNP_KEY_COL.I_COL, SNP_KEY_COL.POS, SNP_KEY_COL.GLOBAL_ID, SNP_KEY_COL.CONS_TYPE, SNP_KEY_COL.I_TABLE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_KEY=:I_KEY and I_COL=:I_COL";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow its own getLong straight away, because it reports on the last column
    // read. getLong gives 0 for NULL, and the DbInt keeps the null flag apart from that 0.
    this.IKey = new DbInt(pResultSet.getLong("I_KEY"), pResultSet.wasNull());
    this.ICol = new DbInt(pResultSet.getLong("I_COL"), pResultSet.wasNull());
    this.Pos = new DbInt(pResultSet.getLong("POS"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.ConsType = pResultSet.getString("CONS_TYPE");
    this.ITable = new DbInt(pResultSet.getLong("I_TABLE"), pResultSet.wasNull());
    // This runs after every persistent field is set, so non-persistent state is derived from the
    // full row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // The parameters are unnamed, so their order must stay I_KEY, I_COL to match the where clause
    // of getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IKey, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.ICol, Types.NUMERIC);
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
   * @return a vector of <code>SnpKeyCol</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance is only used to reach the clause methods. Each row then gets its own new
    // instance.
    SnpKeyCol objres = new SnpKeyCol(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as it is after "where". Its named placeholders must match the names
    // in pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then have no placeholders.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh object per row keeps each element of the vector distinct. Each one carries both
        // connections.
        objres = new SnpKeyCol(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpKeyCol.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IKey:" + this.IKey + "\n" + "ICol:" + this.ICol + "\n" + "Pos:" + this.Pos;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpKeyCol.class.getName());
  }

  private DwgLink mLinkKeyColCol;

  /**
   * Returns the link to the parent SnpCol of this object (SnpCol rows where I_COL=:I_COL).
   */
  public DwgLink getLinkKeyColCol()
  {
    // The link is created once per object and cached. Its anonymous class reads ICol when it
    // retrieves, not when it is created, so a later reload of the fields changes the rows it
    // fetches.
    if (mLinkKeyColCol == null)
      mLinkKeyColCol = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // This selects every SnpCol row with the same I_COL. The parameter name must match the
          // ":I_COL" placeholder.
          return SnpCol.getObjectLst(new SnpsParam[] { new SnpsParam(ICol, Types.NUMERIC, "I_COL") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_COL=:I_COL");
        }
      };
    return mLinkKeyColCol;
  }

  private DwgLink mLinkKeyColKey;

  /**
   * Returns the link to the parent SnpKey of this object (SnpKey rows where I_KEY=:I_KEY).
   */
  public DwgLink getLinkKeyColKey()
  {
    if (mLinkKeyColKey == null)
      mLinkKeyColKey = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // This selects every SnpKey row with the same I_KEY, using this object's connections and
          // security token.
          return SnpKey.getObjectLst(new SnpsParam[] { new SnpsParam(IKey, Types.NUMERIC, "I_KEY") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_KEY=:I_KEY");
        }
      };
    return mLinkKeyColKey;
  }

  /**
   * Executes the insert statement (import of the object).
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every column of the select clause is written. Parameters are bound by name, so each name
    // below must match a placeholder.
    qry_work.setSqlTxt("insert into SNP_KEY_COL (I_KEY,I_COL,POS,GLOBAL_ID,CONS_TYPE,I_TABLE) values (:I_KEY,:I_COL,:POS,:GLOBAL_ID,:CONS_TYPE,:I_TABLE)");
    qry_work.addParam(this.IKey, Types.NUMERIC, "I_KEY");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ConsType, Types.VARCHAR, "CONS_TYPE");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Executes the update statement (import of the object over the one in the repository).
   */
  public void updateAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_KEY and I_COL identify the row and are never changed. The affected row count is not read,
    // so when no row matches, nothing changes and no exception is raised.
    qry_work.setSqlTxt("update SNP_KEY_COL set POS=:POS, GLOBAL_ID=:GLOBAL_ID, CONS_TYPE=:CONS_TYPE, I_TABLE=:I_TABLE where I_KEY=:I_KEY and I_COL=:I_COL");
    qry_work.addParam(this.IKey, Types.NUMERIC, "I_KEY");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ConsType, Types.VARCHAR, "CONS_TYPE");
    qry_work.addParam(this.ITable, Types.NUMERIC, "I_TABLE");
    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }
}
