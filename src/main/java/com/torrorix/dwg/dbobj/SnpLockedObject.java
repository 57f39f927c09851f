package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Lock that a user holds on a repository object: one row of SNP_LOCKED_OBJECT in the work repository, identified by
 * I_OBJECT and I_INSTANCE.
 */
public class SnpLockedObject extends DwgObject {
  // Fields
  private DbInt IObject;
  private DbInt IInstance;
  private String UserName;

  /** Classes of the objects that a user can lock: those whose navigation data shows a lock. */
  public static final Set<Class> LOCKABLE_OBJECTS = Collections.unmodifiableSet(new HashSet<Class>(Arrays.asList(new Class[] {
    SnpMapping.class, SnpCube.class, SnpTable.class, SnpDiagram.class, SnpLoadPlan.class, SnpPackage.class,
    SnpTrt.class, SnpSequence.class, SnpUfunc.class, SnpVar.class })));

  /** Classes of the objects locked through the object that contains them; none at present. */
  public static final Set<Class> IMPLICIT_LOCKABLE_OBJECTS = Collections.unmodifiableSet(new HashSet<Class>());

  //Constructors
  public SnpLockedObject(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the UserName field (column USER_NAME).
   */
  public String getUserName() throws SecurityAccessException
  {
    getterSecurityControl();
    return UserName;
  }

  /**
   * Reads the object identified by the given parameters (I_OBJECT, I_INSTANCE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLockedObject objres = new SnpLockedObject(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // pParameters must hold I_OBJECT and then I_INSTANCE, the order that getObjectIdentfiers
    // gives.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. I_OBJECT and I_INSTANCE together identify one lock.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLockedObject.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLockedObject.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LOCKED_OBJECT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LOCKED_OBJECT.I_OBJECT, SNP_LOCKED_OBJECT.I_INSTANCE, SNP_LOCKED_OBJECT.USER_NAME";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJECT=:I_OBJECT and I_INSTANCE=:I_INSTANCE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull() must follow its own getLong, which gives 0 for SQL NULL. Reordering these
    // lines would attach the null flag to the wrong column.
    this.IObject = new DbInt(pResultSet.getLong("I_OBJECT"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.UserName = pResultSet.getString("USER_NAME");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[2];
    // The order must match the where clause: IObject first, then IInstance.
    LParams[0] = new SnpsParam(this.IObject, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IInstance, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // Locks are kept in the work repository, like SnpLocRepw.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLockedObject</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLockedObject objres = new SnpLockedObject(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh object per row; the one made before the loop only supplies the SQL text.
        objres = new SnpLockedObject(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLockedObject.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // No field here is masked, so all three print as they are in the FINER logs.
    return "IObject:" + this.IObject + "\n" + "IInstance:" + this.IInstance + "\n" + "UserName:" + this.UserName;
  }
}
