package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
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
 * Action of an action group: one row of SNP_ACTION in the master repository, identified by I_ACTION.
 */
public class SnpAction extends DwgObject implements ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IAction;
  private DbInt IGrpAction;
  private String ActionName;
  private String GlobalId;

  //Constructors
  public SnpAction(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the IGrpAction field (column I_GRP_ACTION).
   */
  public DbInt getIGrpAction() throws SecurityAccessException
  {
    getterSecurityControl();
    return IGrpAction;
  }

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Reads the object identified by the given parameters (I_ACTION) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpAction objres = new SnpAction(pSecurityToken);
    // This is a master-repository object, so pRepositoryConnection is never used. The query and
    // the object's repository connection are both the security connection, so later reads on the
    // object go to the same database.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // No row for the key throws; getObjectLst returns an empty vector instead.
        throw new SnpsInexistantObjectException("SnpAction.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpAction.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_ACTION";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_ACTION.I_ACTION, SNP_ACTION.I_GRP_ACTION, SNP_ACTION.ACTION_NAME, SNP_ACTION.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_ACTION=:I_ACTION";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    this.IAction = new DbInt(pResultSet.getLong("I_ACTION"), pResultSet.wasNull());
    // Each wasNull() must directly follow its getLong, since it reports on the last column read;
    // evaluating the arguments left to right keeps that true. A NULL column gives a DbInt flagged
    // null with value 0.
    this.IGrpAction = new DbInt(pResultSet.getLong("I_GRP_ACTION"), pResultSet.wasNull());
    this.ActionName = pResultSet.getString("ACTION_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IAction, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpAction</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpAction objres = new SnpAction(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // The connection rule of getObjectByIdent applies here too: the list is read on
    // pSecurityConnection and pRepositoryConnection is never used.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // Each row gets a new object, so the vector holds distinct instances; the one made before
        // the loop only gives the clause text.
        objres = new SnpAction(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpAction.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IAction:" + this.IAction + "\n" + "IGrpAction:" + this.IGrpAction + "\n" + "ActionName:" + this.ActionName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming this class changes
    // what is found.
    return SnpObject.getIObjectsOfClass(SnpAction.class.getName());
  }

  /**
   * Reads the SnpAction whose GLOBAL_ID is pGlobalId.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // This goes through getObjectLst, so it reads on pSecurityConnection. If several rows share
    // the GLOBAL_ID, the first one returned wins, and no order by fixes which one that is.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    // An unknown id throws rather than returning null.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpAction.getObjectByGlobalId :  " + MSG_OBJ_NOT_EXIST);
    return (SnpAction) lst.firstElement();
  }

  /**
   * Returns the name of this action.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ActionName;
  }

  /**
   * Returns the export file name of this action: ACT_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Load" gives "ACT_Load.xml". A null pName gives "ACT_null.xml" by string
    // concatenation.
    return "ACT_" + pName + ".xml";
  }
}
