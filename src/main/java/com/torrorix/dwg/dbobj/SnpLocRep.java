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
 * Description of the master repository itself: the row of SNP_LOC_REP, identified by REP_SHORT_ID. Holds its
 * name, timestamp, encryption settings and version control settings.
 */
public class SnpLocRep extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt RepShortId;
  private String RepName;
  private String RepTimestamp;
  private String RepVersion;
  private String GlobalId;
  private String EncAlg;
  private String EncIv;
  private String EncKey;
  private DbInt EncKeyLen;
  private String IndVcsEnable;
  private String IndVcsConfigured;
  private String IndVcsSharedBranch;
  private String VcsAutoVersioning;
  private String VcsName;
  private String VcsRepName;
  private String VcsProjectName;
  private String VcsBranchName;
  private String VcsRootPath;
  private String EncVcsKey;

  //Constructors
  public SnpLocRep(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // The super constructor can throw SecurityAccessException, so building the object may already
    // be refused at this point.
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The key is bound by name from getDeleteParam, so the name :REP_SHORT_ID must stay identical
    // in both methods.
    return new String[] { "delete from SNP_LOC_REP where REP_SHORT_ID=:REP_SHORT_ID" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The third argument is the bind name. It has to match :REP_SHORT_ID in the delete order.
    res.addElement(new SnpsParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID"));
    return res;
  }

  /**
   * Returns the EncAlg field (column ENC_ALG).
   */
  public String getEncAlg() throws SecurityAccessException
  {
    // The access check runs before the value is returned and can throw SecurityAccessException
    // instead of returning anything.
    getterSecurityControl();
    return EncAlg;
  }

  /**
   * Returns the EncIv field (column ENC_IV).
   */
  public String getEncIv() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncIv;
  }

  /**
   * Returns the EncKey field (column ENC_KEY).
   */
  public String getEncKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKey;
  }

  /**
   * Returns the EncKeyLen field (column ENC_KEY_LEN).
   */
  public DbInt getEncKeyLen() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKeyLen;
  }

  /**
   * Returns the RepShortId field (column REP_SHORT_ID).
   */
  public DbInt getRepShortId() throws SecurityAccessException
  {
    // The result is a DbInt, which can carry a null REP_SHORT_ID read from the database rather
    // than a 0.
    getterSecurityControl();
    return RepShortId;
  }

  /**
   * Returns the RepTimestamp field (column REP_TIMESTAMP).
   */
  public String getRepTimestamp() throws SecurityAccessException
  {
    getterSecurityControl();
    return RepTimestamp;
  }

  /**
   * Returns the VcsBranchName field (column VCS_BRANCH_NAME).
   */
  public String getVcsBranchName() throws SecurityAccessException
  {
    getterSecurityControl();
    return VcsBranchName;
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
   * Reads the object identified by the given parameters (REP_SHORT_ID) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLocRep objres = new SnpLocRep(pSecurityToken);
    // The row is read through the security connection, and this object's later update, insert and
    // delete run on RepositoryConnection, so both are pointed at that same connection.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The parameters are bound against the where clause, so the caller must supply exactly one
    // value named or placed for REP_SHORT_ID.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is loaded. No row at all raises SnpsInexistantObjectException
      // rather than returning an empty object.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLocRep.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Closing here is fine because every field has already been copied out of the result set
      // into objres.
      qry_work.close();
    }
    // The level check keeps toString from building its long string when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLocRep.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LOC_REP";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_LOC_REP.REP_SHORT_ID, SNP_LOC_REP.REP_NAME, SNP_LOC_REP.REP_TIMESTAMP, SNP_LOC_REP.REP_VERSION, SNP_LOC_REP.GLOBAL_ID, SNP_LOC_REP.ENC_ALG, SNP_LOC_REP.ENC_IV, SNP_LOC_REP.ENC_KEY, SNP_LOC_REP.ENC_KEY_LEN, SNP_LOC_REP.IND_VCS_ENABLE, SNP_LOC_REP.IND_VCS_CONFIGURED, SNP_LOC_REP.IND_VCS_SHARED_BRANCH, SNP_LOC_REP.VCS_AUTO_VERSIONING, SNP_LOC_REP.VCS_NAME, SNP_LOC_REP.VCS_REP_NAME, SNP_LOC_REP.VCS_PROJECT_NAME, SNP_LOC_REP.VCS_BRANCH_NAME, SNP_LOC_REP.VCS_ROOT_PATH, SNP_LOC_REP.ENC_VCS_KEY";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "REP_SHORT_ID=:REP_SHORT_ID";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull refers to the last column read, so it must come straight after the getLong of the
    // same column. A SQL NULL reads as 0 with wasNull true, and DbInt keeps that distinction.
    this.RepShortId = new DbInt(pResultSet.getLong("REP_SHORT_ID"), pResultSet.wasNull());
    this.RepName = pResultSet.getString("REP_NAME");
    this.RepTimestamp = pResultSet.getString("REP_TIMESTAMP");
    this.RepVersion = pResultSet.getString("REP_VERSION");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.EncAlg = pResultSet.getString("ENC_ALG");
    this.EncIv = pResultSet.getString("ENC_IV");
    this.EncKey = pResultSet.getString("ENC_KEY");
    // Same rule as REP_SHORT_ID: wasNull must directly follow this getLong, so no other column
    // read may be moved between them.
    this.EncKeyLen = new DbInt(pResultSet.getLong("ENC_KEY_LEN"), pResultSet.wasNull());
    this.IndVcsEnable = pResultSet.getString("IND_VCS_ENABLE");
    this.IndVcsConfigured = pResultSet.getString("IND_VCS_CONFIGURED");
    this.IndVcsSharedBranch = pResultSet.getString("IND_VCS_SHARED_BRANCH");
    this.VcsAutoVersioning = pResultSet.getString("VCS_AUTO_VERSIONING");
    this.VcsName = pResultSet.getString("VCS_NAME");
    this.VcsRepName = pResultSet.getString("VCS_REP_NAME");
    this.VcsProjectName = pResultSet.getString("VCS_PROJECT_NAME");
    this.VcsBranchName = pResultSet.getString("VCS_BRANCH_NAME");
    this.VcsRootPath = pResultSet.getString("VCS_ROOT_PATH");
    this.EncVcsKey = pResultSet.getString("ENC_VCS_KEY");
    // This runs only after every persistent column is set, so non-persistent fields can be derived
    // from a complete row.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // There is a single key column, and its position matches the one bind in
    // getObjectDbGetStdWhereClause.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.RepShortId, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "M" marks this as a master repository object. This matches getObjectByIdent and
    // getObjectLst, which both read through the security connection.
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLocRep</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the select and from clauses. Each row later gets its own
    // new instance.
    SnpLocRep objres = new SnpLocRep(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // The clause is appended as is after "where". It must therefore be valid SQL over SNP_LOC_REP
    // columns, and any binds in it must be supplied in pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null array binds nothing, which suits a where clause that has no binds or no where clause
    // at all.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A fresh object per row keeps the vector elements distinct. Reusing one instance would
        // leave every element holding the last row.
        objres = new SnpLocRep(pSecurityToken);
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
    // The vector's toString calls each element's toString, so the logged text follows the same
    // field rules as toString below.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLocRep.getObjectLst:\n{0}",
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
    // The values are bound by name, so the order of the addParam calls does not need to follow the
    // column list. Every :NAME here still needs a matching addParam.
    qry_work.setSqlTxt("insert into SNP_LOC_REP (REP_SHORT_ID,REP_NAME,REP_TIMESTAMP,REP_VERSION,GLOBAL_ID,ENC_ALG,ENC_IV,ENC_KEY,ENC_KEY_LEN,IND_VCS_ENABLE,IND_VCS_CONFIGURED,IND_VCS_SHARED_BRANCH,VCS_AUTO_VERSIONING,VCS_NAME,VCS_REP_NAME,VCS_PROJECT_NAME,VCS_BRANCH_NAME,VCS_ROOT_PATH,ENC_VCS_KEY) values (:REP_SHORT_ID,:REP_NAME,:REP_TIMESTAMP,:REP_VERSION,:GLOBAL_ID,:ENC_ALG,:ENC_IV,:ENC_KEY,:ENC_KEY_LEN,:IND_VCS_ENABLE,:IND_VCS_CONFIGURED,:IND_VCS_SHARED_BRANCH,:VCS_AUTO_VERSIONING,:VCS_NAME,:VCS_REP_NAME,:VCS_PROJECT_NAME,:VCS_BRANCH_NAME,:VCS_ROOT_PATH,:ENC_VCS_KEY)");
    // The NUMERIC binds take DbInt, so a null key or key length is bound as SQL NULL and not as 0.
    qry_work.addParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepVersion, Types.VARCHAR, "REP_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.EncAlg, Types.VARCHAR, "ENC_ALG");
    qry_work.addParam(this.EncIv, Types.VARCHAR, "ENC_IV");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.EncKeyLen, Types.NUMERIC, "ENC_KEY_LEN");
    qry_work.addParam(this.IndVcsEnable, Types.VARCHAR, "IND_VCS_ENABLE");
    qry_work.addParam(this.IndVcsConfigured, Types.VARCHAR, "IND_VCS_CONFIGURED");
    qry_work.addParam(this.IndVcsSharedBranch, Types.VARCHAR, "IND_VCS_SHARED_BRANCH");
    qry_work.addParam(this.VcsAutoVersioning, Types.VARCHAR, "VCS_AUTO_VERSIONING");
    qry_work.addParam(this.VcsName, Types.VARCHAR, "VCS_NAME");
    qry_work.addParam(this.VcsRepName, Types.VARCHAR, "VCS_REP_NAME");
    qry_work.addParam(this.VcsProjectName, Types.VARCHAR, "VCS_PROJECT_NAME");
    qry_work.addParam(this.VcsBranchName, Types.VARCHAR, "VCS_BRANCH_NAME");
    qry_work.addParam(this.VcsRootPath, Types.VARCHAR, "VCS_ROOT_PATH");
    qry_work.addParam(this.EncVcsKey, Types.VARCHAR, "ENC_VCS_KEY");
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
   * Controls security (setterSecurityControl()) and modifies the EncVcsKey field (column ENC_VCS_KEY).
   */
  public void setEncVcsKey(String newEncVcsKey) throws SecurityAccessException
  {
    // This changes only the in-memory value. The column is written when insertAction or
    // updateAction runs.
    setterSecurityControl();
    this.EncVcsKey=newEncVcsKey;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndVcsConfigured field (column IND_VCS_CONFIGURED).
   */
  public void setIndVcsConfigured(String newIndVcsConfigured) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndVcsConfigured=newIndVcsConfigured;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndVcsEnable field (column IND_VCS_ENABLE).
   */
  public void setIndVcsEnable(String newIndVcsEnable) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndVcsEnable=newIndVcsEnable;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndVcsSharedBranch field (column IND_VCS_SHARED_BRANCH).
   */
  public void setIndVcsSharedBranch(String newIndVcsSharedBranch) throws SecurityAccessException
  {
    setterSecurityControl();
    this.IndVcsSharedBranch=newIndVcsSharedBranch;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsAutoVersioning field (column VCS_AUTO_VERSIONING).
   */
  public void setVcsAutoVersioning(String newVcsAutoVersioning) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsAutoVersioning=newVcsAutoVersioning;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsBranchName field (column VCS_BRANCH_NAME).
   */
  public void setVcsBranchName(String newVcsBranchName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsBranchName=newVcsBranchName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsName field (column VCS_NAME).
   */
  public void setVcsName(String newVcsName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsName=newVcsName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsProjectName field (column VCS_PROJECT_NAME).
   */
  public void setVcsProjectName(String newVcsProjectName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsProjectName=newVcsProjectName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsRepName field (column VCS_REP_NAME).
   */
  public void setVcsRepName(String newVcsRepName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsRepName=newVcsRepName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the VcsRootPath field (column VCS_ROOT_PATH).
   */
  public void setVcsRootPath(String newVcsRootPath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.VcsRootPath=newVcsRootPath;
  }

  public String toString()
  {
    // ENC_IV, ENC_KEY and ENC_VCS_KEY are left out of this string. It is written to the FINER log
    // by getObjectByIdent and getObjectLst, so adding them would put them in the log.
    return "RepShortId:" + this.RepShortId + "\n" + "RepName:" + this.RepName + "\n" + "RepTimestamp:" + this.RepTimestamp + "\n" + "RepVersion:" + this.RepVersion + "\n" + "GlobalId:" + this.GlobalId + "\n" + "EncAlg:" + this.EncAlg + "\n" + "EncKeyLen:" + this.EncKeyLen + "\n" + "IndVcsEnable:" + this.IndVcsEnable + "\n" + "IndVcsConfigured:" + this.IndVcsConfigured + "\n" + "IndVcsSharedBranch:" + this.IndVcsSharedBranch + "\n" + "VcsAutoVersioning:" + this.VcsAutoVersioning + "\n" + "VcsName:" + this.VcsName + "\n" + "VcsRepName:" + this.VcsRepName + "\n" + "VcsProjectName:" + this.VcsProjectName + "\n" + "VcsBranchName:" + this.VcsBranchName + "\n" + "VcsRootPath:" + this.VcsRootPath;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // REP_SHORT_ID is used only in the where clause and is never in the set list, so an update
    // cannot change the key.
    qry_work.setSqlTxt("update SNP_LOC_REP set REP_NAME=:REP_NAME, REP_TIMESTAMP=:REP_TIMESTAMP, REP_VERSION=:REP_VERSION, GLOBAL_ID=:GLOBAL_ID, ENC_ALG=:ENC_ALG, ENC_IV=:ENC_IV, ENC_KEY=:ENC_KEY, ENC_KEY_LEN=:ENC_KEY_LEN, IND_VCS_ENABLE=:IND_VCS_ENABLE, IND_VCS_CONFIGURED=:IND_VCS_CONFIGURED, IND_VCS_SHARED_BRANCH=:IND_VCS_SHARED_BRANCH, VCS_AUTO_VERSIONING=:VCS_AUTO_VERSIONING, VCS_NAME=:VCS_NAME, VCS_REP_NAME=:VCS_REP_NAME, VCS_PROJECT_NAME=:VCS_PROJECT_NAME, VCS_BRANCH_NAME=:VCS_BRANCH_NAME, VCS_ROOT_PATH=:VCS_ROOT_PATH, ENC_VCS_KEY=:ENC_VCS_KEY where REP_SHORT_ID=:REP_SHORT_ID");
    qry_work.addParam(this.RepShortId, Types.NUMERIC, "REP_SHORT_ID");
    qry_work.addParam(this.RepName, Types.VARCHAR, "REP_NAME");
    qry_work.addParam(this.RepTimestamp, Types.VARCHAR, "REP_TIMESTAMP");
    qry_work.addParam(this.RepVersion, Types.VARCHAR, "REP_VERSION");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.EncAlg, Types.VARCHAR, "ENC_ALG");
    qry_work.addParam(this.EncIv, Types.VARCHAR, "ENC_IV");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.EncKeyLen, Types.NUMERIC, "ENC_KEY_LEN");
    qry_work.addParam(this.IndVcsEnable, Types.VARCHAR, "IND_VCS_ENABLE");
    qry_work.addParam(this.IndVcsConfigured, Types.VARCHAR, "IND_VCS_CONFIGURED");
    qry_work.addParam(this.IndVcsSharedBranch, Types.VARCHAR, "IND_VCS_SHARED_BRANCH");
    qry_work.addParam(this.VcsAutoVersioning, Types.VARCHAR, "VCS_AUTO_VERSIONING");
    qry_work.addParam(this.VcsName, Types.VARCHAR, "VCS_NAME");
    qry_work.addParam(this.VcsRepName, Types.VARCHAR, "VCS_REP_NAME");
    qry_work.addParam(this.VcsProjectName, Types.VARCHAR, "VCS_PROJECT_NAME");
    qry_work.addParam(this.VcsBranchName, Types.VARCHAR, "VCS_BRANCH_NAME");
    qry_work.addParam(this.VcsRootPath, Types.VARCHAR, "VCS_ROOT_PATH");
    qry_work.addParam(this.EncVcsKey, Types.VARCHAR, "ENC_VCS_KEY");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row with this REP_SHORT_ID exists any more, and more than one means the
    // key does not pick out a single row. The statement has already run by this point, so undoing
    // it is left to the enclosing transaction.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming this class changes
    // which SNP_OBJECT entry is found.
    return SnpObject.getIObjectsOfClass(SnpLocRep.class.getName());
  }

  /**
   * Reads the description of the master repository.
   */
  public static SnpLocRep getMasterLocRep(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // No where clause and no parameters are given, so every row of SNP_LOC_REP is read.
    Vector lst = getObjectLst(null, pRepositoryConnection, pSecurityConnection, pSecurityToken, null);
    // An empty table is treated as a missing master repository description and raises
    // SnpsInexistantObjectException.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpLocRep.getMasterLocRep :  " + MSG_OBJ_NOT_EXIST);
    // The query has no order by, so if several rows exist, which one comes first is up to the
    // database.
    return (SnpLocRep) lst.firstElement();
  }
}
