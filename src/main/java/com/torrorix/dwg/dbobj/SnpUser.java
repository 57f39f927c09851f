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
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.security.PasswordExpiredException;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_USER, identified by I_WUSER; every field read and write goes through the security controls.
 */
public class SnpUser extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IWuser;
  /**
   * Password expiry, checked by getPassWithExpiracyTest. Null means the password never expires.
   */
  private Timestamp ExpiracyDate;
  private String GlobalId;
  private String GuidExternal;
  private String Pass;
  private String UserCommunity;
  private String WuserName;
  /**
   * Holds "1" for a supervisor. isSupervisor reads any other value, null included, as not a
   * supervisor.
   */
  private String AutSupervisor;
  /**
   * Holds "1" when this entry is a role. isRole reads any other value, null included, as not a
   * role.
   */
  private String IndRole;
  /**
   * Account expiry, kept apart from ExpiracyDate above. It is checked by isExpiredUser, and null
   * means the account never expires.
   */
  private Timestamp UserExpiracyDate;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  protected static final String MSG_SNPUSER_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpUser_does_not_e");

  //Constructors
  public SnpUser(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_USER where I_WUSER=:I_WUSER";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The key is numeric here and must keep the name I_WUSER to match the delete order.
    res.addElement(new SnpsParam(this.IWuser, Types.NUMERIC, "I_WUSER"));
    return res;
  }

  /**
   * Returns the ExpiracyDate field.
   * @return the ExpiracyDate field.
   */
  public Timestamp getExpiracyDate() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExpiracyDate;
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
   * Returns the IWuser field.
   * @return the IWuser field.
   */
  public DbInt getIWuser() throws SecurityAccessException
  {
    getterSecurityControl();
    return IWuser;
  }

  /**
   * Returns the Pass field.
   * @return the Pass field.
   */
  public String getPass() throws SecurityAccessException
  {
    getterSecurityControl();
    return Pass;
  }

  /**
   * Returns the WuserName field.
   * @return the WuserName field.
   */
  public String getWuserName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WuserName;
  }

  /**
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpUser objres = new SnpUser(pSecurityToken);
    // Both connections are set to the security connection, and pRepositoryConnection is not used.
    // SnpUser rows live in the master repository, so the later insert, update and delete, which go
    // through RepositoryConnection, also run on the security connection.
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. I_WUSER is the key, so at most one row is expected.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpUser.getObjectByIdent :  "+MSG_SNPUSER_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUser.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_USER";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_WUSER, EXPIRACY_DATE, GLOBAL_ID, GUID_EXTERNAL, PASS, USER_COMMUNITY, WUSER_NAME, AUT_SUPERVISOR, IND_ROLE, USER_EXPIRACY_DATE, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_WUSER=:I_WUSER";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow getLong directly, before the next column is read, or a NULL key would
    // look like 0.
    this.IWuser = new DbInt(pResultSet.getLong("I_WUSER"), pResultSet.wasNull());
    this.ExpiracyDate = pResultSet.getTimestamp("EXPIRACY_DATE");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.GuidExternal = pResultSet.getString("GUID_EXTERNAL");
    this.Pass = pResultSet.getString("PASS");
    this.UserCommunity = pResultSet.getString("USER_COMMUNITY");
    this.WuserName = pResultSet.getString("WUSER_NAME");
    this.AutSupervisor = pResultSet.getString("AUT_SUPERVISOR");
    this.IndRole = pResultSet.getString("IND_ROLE");
    this.UserExpiracyDate = pResultSet.getTimestamp("USER_EXPIRACY_DATE");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IWuser, Types.NUMERIC, "I_WUSER");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    return "M";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpUser</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpUser objres = new SnpUser(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // Reads through the security connection, as getObjectByIdent does. pRepositoryConnection is
    // ignored.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpUser(pSecurityToken);
        // Each object gets the security connection as its repository connection, so its own writes
        // go there too.
        objres.setRepositoryConnection(pSecurityConnection);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpUser.getObjectLst:\n{0}",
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
    // The column list, the placeholders and the fourteen addParam calls below must stay in step.
    qry_work.setSqlTxt("insert into SNP_USER (I_WUSER,EXPIRACY_DATE,GLOBAL_ID,GUID_EXTERNAL,PASS,USER_COMMUNITY,WUSER_NAME,AUT_SUPERVISOR,IND_ROLE,USER_EXPIRACY_DATE,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_WUSER,:EXPIRACY_DATE,:GLOBAL_ID,:GUID_EXTERNAL,:PASS,:USER_COMMUNITY,:WUSER_NAME,:AUT_SUPERVISOR,:IND_ROLE,:USER_EXPIRACY_DATE,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.IWuser, Types.NUMERIC, "I_WUSER");
    qry_work.addParam(this.ExpiracyDate, Types.TIMESTAMP, "EXPIRACY_DATE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.GuidExternal, Types.VARCHAR, "GUID_EXTERNAL");
    qry_work.addParam(this.Pass, Types.VARCHAR, "PASS");
    qry_work.addParam(this.UserCommunity, Types.VARCHAR, "USER_COMMUNITY");
    qry_work.addParam(this.WuserName, Types.VARCHAR, "WUSER_NAME");
    qry_work.addParam(this.AutSupervisor, Types.VARCHAR, "AUT_SUPERVISOR");
    qry_work.addParam(this.IndRole, Types.VARCHAR, "IND_ROLE");
    qry_work.addParam(this.UserExpiracyDate, Types.TIMESTAMP, "USER_EXPIRACY_DATE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");

    try {
      qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraintes validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the GuidExternal field.
   * @param newGuidExternal the new value to affect to GuidExternal.
   */
  public void setGuidExternal(String newGuidExternal) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GuidExternal=newGuidExternal;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the Pass field.
   * @param newPass the new value to affect to Pass.
   */
  public void setPass(String newPass) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Pass=newPass;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the UserCommunity field.
   * @param newUserCommunity the new value to affect to UserCommunity.
   */
  public void setUserCommunity(String newUserCommunity) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UserCommunity=newUserCommunity;
  }

  public String toString()
  {
    // Pass appears only as ****** (or null when unset), so the FINER log lines never carry it. The
    // four audit columns are left out.
    return new String("IWuser:"+this.IWuser+"\n"+"ExpiracyDate:"+this.ExpiracyDate+"\n"+"GlobalId:"+this.GlobalId+"\n"+"GuidExternal:"+this.GuidExternal+"\n"+"Pass:"+(this.Pass == null ? "null" : "******")+"\n"+"UserCommunity:"+this.UserCommunity+"\n"+"WuserName:"+this.WuserName+"\n"+"AutSupervisor:"+this.AutSupervisor+"\n"+"IndRole:"+this.IndRole+"\n"+"UserExpiracyDate:"+this.UserExpiracyDate);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every column except the key is rewritten from the fields, GLOBAL_ID included. An object read
    // earlier therefore overwrites any change made to the row since.
    qry_work.setSqlTxt("update SNP_USER set EXPIRACY_DATE=:EXPIRACY_DATE, GLOBAL_ID=:GLOBAL_ID, GUID_EXTERNAL=:GUID_EXTERNAL, PASS=:PASS, USER_COMMUNITY=:USER_COMMUNITY, WUSER_NAME=:WUSER_NAME, AUT_SUPERVISOR=:AUT_SUPERVISOR, IND_ROLE=:IND_ROLE, USER_EXPIRACY_DATE=:USER_EXPIRACY_DATE, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_WUSER=:I_WUSER");
    qry_work.addParam(this.IWuser, Types.NUMERIC, "I_WUSER");
    qry_work.addParam(this.ExpiracyDate, Types.TIMESTAMP, "EXPIRACY_DATE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.GuidExternal, Types.VARCHAR, "GUID_EXTERNAL");
    qry_work.addParam(this.Pass, Types.VARCHAR, "PASS");
    qry_work.addParam(this.UserCommunity, Types.VARCHAR, "USER_COMMUNITY");
    qry_work.addParam(this.WuserName, Types.VARCHAR, "WUSER_NAME");
    qry_work.addParam(this.AutSupervisor, Types.VARCHAR, "AUT_SUPERVISOR");
    qry_work.addParam(this.IndRole, Types.VARCHAR, "IND_ROLE");
    qry_work.addParam(this.UserExpiracyDate, Types.TIMESTAMP, "USER_EXPIRACY_DATE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no user has this I_WUSER any more. The query is already closed when this
    // throws.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkUserUserMeth;

  /**
   * Returns the link to the children SnpUserMeth of this object (SnpUserMeth rows where I_WUSER=:I_WUSER).
   */
  public DwgLink getLinkUserUserMeth()
  {
    // Created on the first call and then cached. IWuser is read when the children are fetched, not
    // when the link is made. The fetch uses this object's repository connection, which for a user
    // read here is the security connection.
    if (mLinkUserUserMeth == null)
      mLinkUserUserMeth = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpUserMeth.getObjectLst(new SnpsParam[] { new SnpsParam(IWuser, Types.NUMERIC, "I_WUSER") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_WUSER=:I_WUSER");
        }
      };
    return mLinkUserUserMeth;
  }

  private DwgLink mLinkUserUserObjMeth;

  /**
   * Returns the link to the children SnpUserObjMeth of this object (SnpUserObjMeth rows where I_WUSER=:I_WUSER).
   */
  public DwgLink getLinkUserUserObjMeth()
  {
    // Same caching and binding as the SnpUserMeth link above.
    if (mLinkUserUserObjMeth == null)
      mLinkUserUserObjMeth = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpUserObjMeth.getObjectLst(new SnpsParam[] { new SnpsParam(IWuser, Types.NUMERIC, "I_WUSER") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_WUSER=:I_WUSER");
        }
      };
    return mLinkUserUserObjMeth;
  }

  /**
   * Returns the I_OBJECTS number of the SnpUser class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // Looked up by the fully qualified class name, so renaming or moving the class changes the
    // lookup key.
    return SnpObject.getIObjectsOfClass(SnpUser.class.getName());
  }

  private SnpLinkUserUserProf mLinkUserUserProf;

  /**
   * Returns the link to the profiles of this user.
   */
  public SnpLinkUserUserProf getLinkUserUserProf()
  {
    // Created on the first call and reused afterwards.
    if (mLinkUserUserProf == null)
      mLinkUserUserProf = new SnpLinkUserUserProf(this);
    return mLinkUserUserProf;
  }

  /**
   * Reads the user of the given name.
   */
  public static SnpUser getUserByName(String pWuserName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, InternalSecurityManager pSecurityToken) throws Exception
  {
    // The name is bound as a parameter, not pasted into the where text.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pWuserName, Types.VARCHAR, "WUSER_NAME") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "WUSER_NAME=:WUSER_NAME");
    // No match throws instead of returning null. When several users match, the first is returned
    // in the order the database lists them, since no order is set.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpUser.getUserByName :  "+MSG_SNPUSER_NOT_EXIST);
    return (SnpUser)lst.firstElement();
  }

  public boolean isSupervisor()
  {
    // Only the exact string "1" counts. A null field gives false, since equals is called on the
    // literal.
    return "1".equals(AutSupervisor);
  }

  public boolean isRole()
  {
    return "1".equals(IndRole);
  }

  /**
   * Tells whether the account of the user has expired.
   */
  public boolean isExpiredUser()
  {
    // A null date means no expiry. The bound is inclusive: with an expiry at 1,000 ms and the
    // clock at 1,000 ms, the account already counts as expired.
    return UserExpiracyDate != null && UserExpiracyDate.getTime() <= System.currentTimeMillis();
  }

  /**
   * Returns the password of the user, once checked that it has not expired.
   * @throws PasswordExpiredException when the password expiry date has passed.
   */
  public String getPassWithExpiracyTest() throws SecurityAccessException
  {
    getterSecurityControl();
    // The same inclusive test as isExpiredUser, applied to the password date. An expired password
    // throws with the user name instead of being returned. A null date never expires.
    if (ExpiracyDate != null && ExpiracyDate.getTime() <= System.currentTimeMillis())
      throw new PasswordExpiredException(WuserName);
    return Pass;
  }

  /**
   * Sets the date the account of the user expires.
   */
  public void setUserAccountExpiracyDate(Timestamp pUserExpiracyDate) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UserExpiracyDate = pUserExpiracyDate;
  }

  /**
   * Sets the time the account of the user expires.
   */
  public void setUserAccountExpiracyTime(Date pUserExpiracyTime) throws SecurityAccessException
  {
    setterSecurityControl();
    // A null time clears the expiry. Otherwise the milliseconds carry over unchanged, e.g. a Date
    // of 1,000 ms gives a Timestamp of 1,000 ms.
    this.UserExpiracyDate = pUserExpiracyTime == null ? null : new Timestamp(pUserExpiracyTime.getTime());
  }

  /**
   * Returns the name of this user.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return WuserName;
  }

  /**
   * Returns the export file name of this user: USER_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "ADMIN" gives "USER_ADMIN.xml", and a null name gives "USER_null.xml".
    return "USER_" + pName + ".xml";
  }
}
