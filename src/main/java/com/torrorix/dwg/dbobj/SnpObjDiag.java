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
 * Object shown on a diagram: one row of SNP_OBJ_DIAG in the work repository, identified by I_DIAGRAM, I_OBJECTS and I_INSTANCE.
 */
public class SnpObjDiag extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt IDiagram;
  private DbInt IObjects;
  private DbInt IInstance;

  //Constructors
  public SnpObjDiag(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_OBJ_DIAG where I_DIAGRAM=:I_DIAGRAM and I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The names must match the bind variables in getDeleteOrders. All three are bound because the
    // where clause there uses all three columns.
    res.addElement(new SnpsParam(this.IDiagram, Types.NUMERIC, "I_DIAGRAM"));
    res.addElement(new SnpsParam(this.IObjects, Types.NUMERIC, "I_OBJECTS"));
    res.addElement(new SnpsParam(this.IInstance, Types.NUMERIC, "I_INSTANCE"));
    return res;
  }

  /**
   * Reads the object identified by the given parameters (I_DIAGRAM, I_OBJECTS, I_INSTANCE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpObjDiag objres = new SnpObjDiag(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. An empty result throws, so no object with unset
      // fields is ever returned.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpObjDiag.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, on both the found and the not-found paths. The log below
      // only uses fields already copied into the object.
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjDiag.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_OBJ_DIAG";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_OBJ_DIAG.I_DIAGRAM, SNP_OBJ_DIAG.I_OBJECTS, SNP_OBJ_DIAG.I_INSTANCE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_DIAGRAM=:I_DIAGRAM and I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull reports on the column read last. Java evaluates getLong before wasNull in the
    // argument list, so each pair must stay together and in this order. For a NULL column getLong
    // gives 0, and only the flag tells it apart from a stored 0.
    this.IDiagram = new DbInt(pResultSet.getLong("I_DIAGRAM"), pResultSet.wasNull());
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    // This call comes only after all three key columns are assigned.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[3];
    // The order must follow getObjectDbGetStdWhereClause (diagram, objects, instance). These
    // parameters carry no names, and getObjectByIdent takes them in where-clause order.
    LParams[0] = new SnpsParam(this.IDiagram, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IObjects, Types.NUMERIC);
    LParams[2] = new SnpsParam(this.IInstance, Types.NUMERIC);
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
   * @return a vector of <code>SnpObjDiag</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause text and is given no connections. Each row gets
    // a fresh object in the loop.
    SnpObjDiag objres = new SnpObjDiag(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended as SQL text after " where ". With null, every row of SNP_OBJ_DIAG
    // is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null array adds no parameters, which only fits a where clause without bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpObjDiag(pSecurityToken);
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
    // The level check avoids building the vector's string, one toString per object, when FINER is
    // off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpObjDiag.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_OBJ_DIAG (I_DIAGRAM,I_OBJECTS,I_INSTANCE) values (:I_DIAGRAM,:I_OBJECTS,:I_INSTANCE)");
    qry_work.addParam(this.IDiagram, Types.NUMERIC, "I_DIAGRAM");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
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

  public String toString()
  {
    // Prints one field per line. The FINER logs of getObjectByIdent and getObjectLst use this
    // text.
    return "IDiagram:" + this.IDiagram + "\n" + "IObjects:" + this.IObjects + "\n" + "IInstance:" + this.IInstance;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_OBJ_DIAG set I_DIAGRAM=:I_DIAGRAM where I_DIAGRAM=:I_DIAGRAM and I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE");
    qry_work.addParam(this.IDiagram, Types.NUMERIC, "I_DIAGRAM");
    qry_work.addParam(this.IObjects, Types.NUMERIC, "I_OBJECTS");
    qry_work.addParam(this.IInstance, Types.NUMERIC, "I_INSTANCE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Any count other than one is rejected. Zero means no row has these three keys, so the object
    // does not match the table. More than one means the three columns did not pick out a single
    // row.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }
}
