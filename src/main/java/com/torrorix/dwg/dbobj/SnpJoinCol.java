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
 * Column pair of a reference: one row of SNP_JOIN_COL in the work repository, identified by I_JOIN and I_COL_FK.
 */
public class SnpJoinCol extends DwgObject {
  // Fields
  private DbInt IJoin;
  /**
   * Second half of the identity: a row is named by I_JOIN and I_COL_FK together, and both go into
   * the where clause and the identifiers.
   */
  private DbInt IColFk;
  private DbInt IColPk;
  private DbInt Pos;
  private String PkColName;
  private String GlobalId;
  /**
   * Read, inserted and updated like the other columns, but not part of the identity and not shown
   * by toString.
   */
  private DbInt ICol;

  //Constructors
  public SnpJoinCol(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Reads the object identified by the given parameters (I_JOIN, I_COL_FK) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The connections are set before the read so the returned object is bound to the repository it
    // was read from.
    SnpJoinCol objres = new SnpJoinCol(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must bind :I_JOIN and :I_COL_FK, in that order, as returned by
    // getObjectIdentfiers.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. No row throws SnpsInexistantObjectException, and the finally
      // block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpJoinCol.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from being built unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpJoinCol.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_JOIN_COL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_JOIN_COL.I_JOIN, SNP_JOIN_COL.I_COL_FK, SNP_JOIN_COL.I_COL_PK, SNP_JOIN_COL.POS, SNP_JOIN_COL.PK_COL_NAME, SNP_JOIN_COL.GLOBAL_ID, SNP_JOIN_COL.I_COL";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_JOIN=:I_JOIN and I_COL_FK=:I_COL_FK";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow its own getLong directly, because getLong returns 0 for SQL NULL and
    // only wasNull tells the two apart. Moving a read between them attaches the wrong null flag.
    this.IJoin = new DbInt(pResultSet.getLong("I_JOIN"), pResultSet.wasNull());
    this.IColFk = new DbInt(pResultSet.getLong("I_COL_FK"), pResultSet.wasNull());
    this.IColPk = new DbInt(pResultSet.getLong("I_COL_PK"), pResultSet.wasNull());
    this.Pos = new DbInt(pResultSet.getLong("POS"), pResultSet.wasNull());
    // getString already returns null for SQL NULL, so strings need no flag.
    this.PkColName = pResultSet.getString("PK_COL_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.ICol = new DbInt(pResultSet.getLong("I_COL"), pResultSet.wasNull());
    // Called only after every column is read, so the derived fields see the complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Order is I_JOIN then I_COL_FK, matching getObjectDbGetStdWhereClause, which getObjectByIdent
    // binds without names.
    SnpsParam[] LParams = new SnpsParam[2];
    LParams[0] = new SnpsParam(this.IJoin, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IColFk, Types.NUMERIC);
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
   * @return a vector of <code>SnpJoinCol</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses. It is replaced for each row and never added, so
    // an empty result gives an empty vector.
    SnpJoinCol objres = new SnpJoinCol(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as given; its placeholders must match pParameters. Null selects
    // every row of SNP_JOIN_COL.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh object per row, so each element keeps its own values after the result set moves
        // on.
        objres = new SnpJoinCol(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpJoinCol.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Only the identity, IColPk and Pos are shown; PkColName, GlobalId and ICol do not reach the
    // FINER log.
    return "IJoin:" + this.IJoin + "\n" + "IColFk:" + this.IColFk + "\n" + "IColPk:" + this.IColPk + "\n" + "Pos:" + this.Pos;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpJoinCol.class.getName());
  }

  private DwgLink mLinkJoinColColFk;

  /**
   * Returns the link to the parent SnpCol of this object (SnpCol rows where I_COL=:I_COL).
   */
  public DwgLink getLinkJoinColColFk()
  {
    // Built on the first call and reused afterwards.
    if (mLinkJoinColColFk == null)
      mLinkJoinColColFk = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IColFk is read when the link retrieves, not when it is built, so the current value is
          // used. The parameter is named I_COL because it is matched against SnpCol's I_COL.
          return SnpCol.getObjectLst(new SnpsParam[] { new SnpsParam(IColFk, Types.NUMERIC, "I_COL") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_COL=:I_COL");
        }
      };
    return mLinkJoinColColFk;
  }

  private DwgLink mLinkJoinColColPk;

  /**
   * Returns the link to the parent SnpCol of this object (SnpCol rows where I_COL=:I_COL).
   */
  public DwgLink getLinkJoinColColPk()
  {
    if (mLinkJoinColColPk == null)
      mLinkJoinColColPk = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // Same as the foreign-key link, but follows IColPk to the referenced column.
          return SnpCol.getObjectLst(new SnpsParam[] { new SnpsParam(IColPk, Types.NUMERIC, "I_COL") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_COL=:I_COL");
        }
      };
    return mLinkJoinColColPk;
  }

  /**
   * Executes the insert statement (import of the object).
   */
  public void insertAction() throws Exception, SQLException {
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Writes every column held by the object, including the two identity columns.
    qry_work.setSqlTxt("insert into SNP_JOIN_COL (I_JOIN,I_COL_FK,I_COL_PK,POS,PK_COL_NAME,GLOBAL_ID,I_COL) values (:I_JOIN,:I_COL_FK,:I_COL_PK,:POS,:PK_COL_NAME,:GLOBAL_ID,:I_COL)");
    qry_work.addParam(this.IJoin, Types.NUMERIC, "I_JOIN");
    qry_work.addParam(this.IColFk, Types.NUMERIC, "I_COL_FK");
    qry_work.addParam(this.IColPk, Types.NUMERIC, "I_COL_PK");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.PkColName, Types.VARCHAR, "PK_COL_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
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
    // Identity columns appear only in the where clause, so an update never moves a row to another
    // key. If no row has this key, the statement changes nothing.
    qry_work.setSqlTxt("update SNP_JOIN_COL set I_COL_PK=:I_COL_PK, POS=:POS, PK_COL_NAME=:PK_COL_NAME, GLOBAL_ID=:GLOBAL_ID, I_COL=:I_COL where I_JOIN=:I_JOIN and I_COL_FK=:I_COL_FK");
    qry_work.addParam(this.IJoin, Types.NUMERIC, "I_JOIN");
    qry_work.addParam(this.IColFk, Types.NUMERIC, "I_COL_FK");
    qry_work.addParam(this.IColPk, Types.NUMERIC, "I_COL_PK");
    qry_work.addParam(this.Pos, Types.NUMERIC, "POS");
    qry_work.addParam(this.PkColName, Types.VARCHAR, "PK_COL_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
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
    // The security check runs before the value is handed out and can throw
    // SecurityAccessException.
    getterSecurityControl();
    return GlobalId;
  }
}
