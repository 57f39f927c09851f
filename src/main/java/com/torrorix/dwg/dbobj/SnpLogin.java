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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Comparator;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Login to a repository, as kept in the login file of the clients (not a repository table): name, user and
 * connection to the master repository, and work repository.
 */
public class SnpLogin extends DwgObject implements Comparator<SnpLogin> {
  // Fields
  private DbInt ILogin;
  private String LoginName;
  private String LoginUser;
  private String LoginPass;
  private String LoginDef;
  private String LoginDbdriver;
  private String LoginDburl;
  private String LoginDbuser;
  private String LoginDbpass;
  private String LoginType;
  private String LoginWorkRepository;
  private DbInt FirstIUser;
  private Timestamp LastDate;
  private DbInt LastIUser;

  //Constructors
  public SnpLogin(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the ILogin field (column I_LOGIN).
   */
  public DbInt getILogin() throws SecurityAccessException
  {
    getterSecurityControl();
    return ILogin;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ILogin field (column I_LOGIN).
   */
  public void setILogin(DbInt newILogin) throws SecurityAccessException
  {
    setterSecurityControl();
    // ILogin is the value returned by getObjectIdentfiers and the key that compare orders by.
    this.ILogin=newILogin;
  }

  /**
   * Reads the object identified by the given parameters (I_LOGIN) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpLogin objres = new SnpLogin(pSecurityToken);
    // pRepositoryConnection is never used in this method. Both connections of the object are
    // pSecurityConnection, which matches location "M".
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The query also runs on pSecurityConnection, not on the repository connection.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpLogin.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLogin.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_LOGIN";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Ten columns only. LoginType, FirstIUser, LastDate and LastIUser are not read and stay null
    // on the objects built here.
    return "Select SNP_LOGIN.I_LOGIN, SNP_LOGIN.LOGIN_NAME, SNP_LOGIN.LOGIN_USER, SNP_LOGIN.LOGIN_PASS, SNP_LOGIN.LOGIN_DEF, SNP_LOGIN.LOGIN_DBDRIVER, SNP_LOGIN.LOGIN_DBURL, SNP_LOGIN.LOGIN_DBUSER, SNP_LOGIN.LOGIN_DBPASS, SNP_LOGIN.LOGIN_WORK_REPOSITORY";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_LOGIN=:I_LOGIN";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() right after getLong tells a null I_LOGIN from 0.
    this.ILogin = new DbInt(pResultSet.getLong("I_LOGIN"), pResultSet.wasNull());
    this.LoginName = pResultSet.getString("LOGIN_NAME");
    this.LoginUser = pResultSet.getString("LOGIN_USER");
    this.LoginPass = pResultSet.getString("LOGIN_PASS");
    this.LoginDef = pResultSet.getString("LOGIN_DEF");
    this.LoginDbdriver = pResultSet.getString("LOGIN_DBDRIVER");
    this.LoginDburl = pResultSet.getString("LOGIN_DBURL");
    this.LoginDbuser = pResultSet.getString("LOGIN_DBUSER");
    this.LoginDbpass = pResultSet.getString("LOGIN_DBPASS");
    this.LoginWorkRepository = pResultSet.getString("LOGIN_WORK_REPOSITORY");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The single identifier, bound to :I_LOGIN in the where clause.
    LParams[0] = new SnpsParam(this.ILogin, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "M" matches the connection used for reading, which is the security connection.
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpLogin</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpLogin objres = new SnpLogin(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // As in getObjectByIdent, pRepositoryConnection is not used; reading and both connections of
    // each object go through pSecurityConnection.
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
        objres = new SnpLogin(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpLogin.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginDbdriver field (column LOGIN_DBDRIVER).
   */
  public void setLoginDbdriver(String newLoginDbdriver) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginDbdriver=newLoginDbdriver;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginDbpass field (column LOGIN_DBPASS).
   */
  public void setLoginDbpass(String newLoginDbpass) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginDbpass=newLoginDbpass;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginDburl field (column LOGIN_DBURL).
   */
  public void setLoginDburl(String newLoginDburl) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginDburl=newLoginDburl;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginDbuser field (column LOGIN_DBUSER).
   */
  public void setLoginDbuser(String newLoginDbuser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginDbuser=newLoginDbuser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginDef field (column LOGIN_DEF).
   */
  public void setLoginDef(String newLoginDef) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginDef=newLoginDef;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginName field (column LOGIN_NAME).
   */
  public void setLoginName(String newLoginName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginName=newLoginName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginPass field (column LOGIN_PASS).
   */
  public void setLoginPass(String newLoginPass) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginPass=newLoginPass;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginType field.
   */
  public void setLoginType(String newLoginType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginType=newLoginType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the FirstIUser field; an empty value (a null of the
   * login file) leaves it null, so that the file keeps its null.
   */
  public void setFirstIUser(DbInt newFirstIUser) throws SecurityAccessException
  {
    setterSecurityControl();
    // A DbInt that DbInt.isNull reports as null is stored as a Java null, so the field is either
    // null or a DbInt holding a value.
    this.FirstIUser=DbInt.isNull(newFirstIUser) ? null : newFirstIUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LastIUser field; an empty value (a null of the
   * login file) leaves it null, so that the file keeps its null.
   */
  public void setLastIUser(DbInt newLastIUser) throws SecurityAccessException
  {
    setterSecurityControl();
    // Same rule as setFirstIUser: a null value is stored as a Java null.
    this.LastIUser=DbInt.isNull(newLastIUser) ? null : newLastIUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginUser field (column LOGIN_USER).
   */
  public void setLoginUser(String newLoginUser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginUser=newLoginUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the LoginWorkRepository field (column LOGIN_WORK_REPOSITORY).
   */
  public void setLoginWorkRepository(String newLoginWorkRepository) throws SecurityAccessException
  {
    setterSecurityControl();
    this.LoginWorkRepository=newLoginWorkRepository;
  }

  public String toString()
  {
    // LoginPass and LoginDbpass print as ******** when set, so the FINER logs of the read methods
    // never carry them. LoginType, FirstIUser, LastDate and LastIUser are not printed.
    return "ILogin:" + this.ILogin + "\n" + "LoginName:" + this.LoginName + "\n" + "LoginUser:" + this.LoginUser + "\n" + "LoginPass:" + (this.LoginPass == null ? null : "********") + "\n" + "LoginDef:" + this.LoginDef + "\n" + "LoginDbdriver:" + this.LoginDbdriver + "\n" + "LoginDburl:" + this.LoginDburl + "\n" + "LoginDbuser:" + this.LoginDbuser + "\n" + "LoginDbpass:" + (this.LoginDbpass == null ? null : "********") + "\n" + "LoginWorkRepository:" + this.LoginWorkRepository;
  }

  /**
   * Orders logins by their number (I_LOGIN).
   */
  public int compare(SnpLogin pLogin1, SnpLogin pLogin2)
  {
    // Uses only the two arguments and never this, so any SnpLogin can serve as the comparator. A
    // null ILogin on pLogin1 gives a NullPointerException.
    return pLogin1.ILogin.compareTo(pLogin2.ILogin);
  }
}
