/*
 * Maps one data server row of SNP_CONNECT, with its JDBC and JNDI URL texts held in SNP_MTXT, to
 * an in-memory object guarded by security checks, and writes it back. Reads go through
 * getObjectByIdent, getObjectLst and the finders built on it: each builds its SQL from the select,
 * from and where clause methods and fills the fields in getObjectFieldsFromDb. Writes go through
 * insertAction, updateAction and the delete orders; the two write actions first save the URL texts
 * with SnpMtxt.saveText, then bind every column by name. Each getter and setter of a column field
 * runs the inherited security check before touching the field. The technology and property links
 * are created on first use and cached on the instance, and reads store the security connection as
 * the object's repository connection.
 */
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
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Data server of the topology: one row of SNP_CONNECT in the master repository, identified by I_CONNECT.
 * Holds how to reach the server (JDBC or JNDI), its credentials and its on connect/disconnect commands;
 * the JDBC and JNDI URLs are texts of SNP_MTXT.
 */
public class SnpConnect extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt IConnect;
  /**
   * Key of the technology. The anonymous retrieveInstanceLst in getLinkConnectTechno reads this
   * field each time it runs, and createSnpConnect copies it from the technology it is given.
   */
  private DbInt ITechno;
  private DbInt ParIConnect;
  private String ConName;
  private String ConnectType;
  private String DservName;
  private String UserName;
  private String Pass;
  private String JavaDriver;
  /**
   * Identifier of the SNP_MTXT row that holds the JDBC URL text, joined as T0 on reads. Before
   * each insert or update it is replaced by the value SnpMtxt.saveText returns, so the row written
   * carries the identifier of the text just saved.
   */
  private DbInt ITxtJavaUrl;
  /**
   * Flag string that isConnectionProvider reads through SnpsStringTools.booleanValue;
   * createSnpConnect sets it to "0".
   */
  private String IndJndi;
  private String JndiFactory;
  /**
   * Identifier of the SNP_MTXT row that holds the JNDI URL text, joined as T1 on reads and
   * reassigned from SnpMtxt.saveText before each write, in the same way as ITxtJavaUrl.
   */
  private DbInt ITxtJndiUrl;
  private String JndiAuthent;
  private String JndiUser;
  private String JndiPwd;
  private String JndiRessource;
  private String AuthenMethod;
  private String Classpath;
  private DbInt FetchArrayServ;
  private DbInt BatchUpdateSize;
  private String JagentHost;
  private DbInt JagentPort;
  private DbInt JagentMgrPort;
  private String PigExecType;
  private String HadoopNameNodeUri;
  private String HadoopJobTrackerUri;
  private String HadoopOdiRoot;
  private String OggInstallPath;
  private String IdentityDomainName;
  private String OnConCmd;
  private String OnConIndCommit;
  private String OnConIndErr;
  private String OnConLogLevel;
  /**
   * Comma-separated list kept as one string; getOnConApplyCondList splits it and trims each item.
   */
  private String OnConApplyCond;
  private String OnDcnCmd;
  private String OnDcnIndCommit;
  private String OnDcnIndErr;
  private String OnDcnLogLevel;
  /**
   * Stored and written as one string, like OnConApplyCond; getOnDcnApplyCondList turns it into
   * trimmed items.
   */
  private String OnDcnApplyCond;
  private String WsDeployMode;
  private String WsDeployPath;
  private String WsAxis2Url;
  private String WsAxis2User;
  private String WsAxis2Pass;
  private String WsFTPUrl;
  private String WsFTPUser;
  private String WsFTPPass;
  private String GlobalId;
  /**
   * Not a column of SNP_CONNECT. It is the FULL_TXT of the T0 join, read under the alias
   * I_TXT_JAVA_URL_TXT and stored only by handing it to SnpMtxt.saveText together with
   * ITxtJavaUrl.
   */
  private String JavaUrl;
  /**
   * FULL_TXT of the T1 join, read under the alias I_TXT_JNDI_URL_TXT; it is stored through
   * SnpMtxt.saveText with ITxtJndiUrl, never through a column of its own.
   */
  private String JndiUrl;
  /**
   * The four audit fields are read and written with the row, but the copy constructor leaves them
   * out, and so do toString and toXml.
   */
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  /**
   * Null until setEditable is called. While it is null, isEditable falls back to the inherited
   * rule; once it is set, the stored value decides whatever the security state.
   */
  private Boolean mEditable;


  /** Transaction labels that an on connect/disconnect command may apply to outside a session. */
  public static final String[] VALID_CONDS = { "NO_TX", "AUTOCOMMIT" };

  /** User name given to a new Hadoop data server. */
  public static final String DEFAULT_USER_NAME = "odi";

  /** HDFS root directory given to a new Hadoop data server. */
  public static final String DEFAULT_ODI_HDFS_ROOT = "/user/odi";

  //Constructors
  public SnpConnect(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    // Only hands the token to the base class. Every field stays null until a read fills it or a
    // setter assigns it.
    super(pSecurityToken);
  }


  /**
   * Creates an object without security state.
   */
  public SnpConnect() throws SecurityAccessException {
    // The cast is needed because a bare null would match both this constructor's security-manager
    // overload and the copy constructor that takes a SnpConnect, and the call would not compile.
    this((DwgSecurityManager) null);
  }

  /**
   * Creates a copy of pSource, with its security state and connections.
   */
  public SnpConnect(SnpConnect pSource) throws SecurityAccessException {
    // The copy takes the source's token and both connections, so it reads and writes through the
    // same connections as the source.
    super(pSource.getSecurityToken());
    setRepositoryConnection(pSource.getRepositoryConnection());
    setSecurityConnection(pSource.getSecurityConnection());
    // Fields are copied by reference: DbInt values are shared with the source and strings are
    // immutable. FirstUser, LastUser, FirstDate, LastDate, mEditable and the two cached links are
    // not copied, so the copy starts with them null and builds its own links on first use.
    this.IConnect = pSource.IConnect;
    this.ITechno = pSource.ITechno;
    this.ParIConnect = pSource.ParIConnect;
    this.ConName = pSource.ConName;
    this.ConnectType = pSource.ConnectType;
    this.DservName = pSource.DservName;
    this.UserName = pSource.UserName;
    this.Pass = pSource.Pass;
    this.JavaDriver = pSource.JavaDriver;
    this.ITxtJavaUrl = pSource.ITxtJavaUrl;
    this.IndJndi = pSource.IndJndi;
    this.JndiFactory = pSource.JndiFactory;
    this.ITxtJndiUrl = pSource.ITxtJndiUrl;
    this.JndiAuthent = pSource.JndiAuthent;
    this.JndiUser = pSource.JndiUser;
    this.JndiPwd = pSource.JndiPwd;
    this.JndiRessource = pSource.JndiRessource;
    this.AuthenMethod = pSource.AuthenMethod;
    this.Classpath = pSource.Classpath;
    this.FetchArrayServ = pSource.FetchArrayServ;
    this.BatchUpdateSize = pSource.BatchUpdateSize;
    this.JagentHost = pSource.JagentHost;
    this.JagentPort = pSource.JagentPort;
    this.JagentMgrPort = pSource.JagentMgrPort;
    this.PigExecType = pSource.PigExecType;
    this.HadoopNameNodeUri = pSource.HadoopNameNodeUri;
    this.HadoopJobTrackerUri = pSource.HadoopJobTrackerUri;
    this.HadoopOdiRoot = pSource.HadoopOdiRoot;
    this.OggInstallPath = pSource.OggInstallPath;
    this.IdentityDomainName = pSource.IdentityDomainName;
    this.OnConCmd = pSource.OnConCmd;
    this.OnConIndCommit = pSource.OnConIndCommit;
    this.OnConIndErr = pSource.OnConIndErr;
    this.OnConLogLevel = pSource.OnConLogLevel;
    this.OnConApplyCond = pSource.OnConApplyCond;
    this.OnDcnCmd = pSource.OnDcnCmd;
    this.OnDcnIndCommit = pSource.OnDcnIndCommit;
    this.OnDcnIndErr = pSource.OnDcnIndErr;
    this.OnDcnLogLevel = pSource.OnDcnLogLevel;
    this.OnDcnApplyCond = pSource.OnDcnApplyCond;
    this.WsDeployMode = pSource.WsDeployMode;
    this.WsDeployPath = pSource.WsDeployPath;
    this.WsAxis2Url = pSource.WsAxis2Url;
    this.WsAxis2User = pSource.WsAxis2User;
    this.WsAxis2Pass = pSource.WsAxis2Pass;
    this.WsFTPUrl = pSource.WsFTPUrl;
    this.WsFTPUser = pSource.WsFTPUser;
    this.WsFTPPass = pSource.WsFTPPass;
    // GlobalId is copied as is, so the copy and the source carry the same global identifier.
    this.GlobalId = pSource.GlobalId;
    // The URL texts are copied together with their ITxt identifiers above, so an update of the
    // copy hands SnpMtxt.saveText the same identifiers the source would.
    this.JavaUrl = pSource.JavaUrl;
    this.JndiUrl = pSource.JndiUrl;
  }

  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // A single order, bound by name through the I_CONNECT parameter that getDeleteParam supplies.
    // It removes the SNP_CONNECT row and nothing else.
    return new String[] { "delete from SNP_CONNECT where I_CONNECT=:I_CONNECT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Named I_CONNECT so it matches the bind variable in getDeleteOrders.
    res.addElement(new SnpsParam(this.IConnect, Types.NUMERIC, "I_CONNECT"));
    return res;
  }

  /**
   * Returns the AuthenMethod field (column AUTHEN_METHOD).
   */
  public String getAuthenMethod() throws SecurityAccessException
  {
    // Like every column getter in this class, the security check runs before the read, so a
    // refused access throws SecurityAccessException and returns nothing.
    getterSecurityControl();
    return AuthenMethod;
  }

  /**
   * Returns the BatchUpdateSize field (column BATCH_UPDATE_SIZE).
   */
  public DbInt getBatchUpdateSize() throws SecurityAccessException
  {
    getterSecurityControl();
    return BatchUpdateSize;
  }

  /**
   * Returns the Classpath field (column CLASSPATH).
   */
  public String getClasspath() throws SecurityAccessException
  {
    getterSecurityControl();
    return Classpath;
  }

  /**
   * Returns the ConName field (column CON_NAME).
   */
  public String getConName() throws SecurityAccessException
  {
    getterSecurityControl();
    // Same value that getObjectInstanceName returns, and the name that getSnpConnectByName
    // compares with CON_NAME.
    return ConName;
  }

  /**
   * Returns the ConnectType field (column CONNECT_TYPE).
   */
  public String getConnectType() throws SecurityAccessException
  {
    getterSecurityControl();
    return ConnectType;
  }

  /**
   * Returns the DservName field (column DSERV_NAME).
   */
  public String getDservName() throws SecurityAccessException
  {
    getterSecurityControl();
    return DservName;
  }

  /**
   * Returns the FetchArrayServ field (column FETCH_ARRAY_SERV).
   */
  public DbInt getFetchArrayServ() throws SecurityAccessException
  {
    // For an object that has been read, this is never a null reference. getObjectFieldsFromDb
    // always builds a DbInt, and a SQL NULL shows as that DbInt's null flag.
    getterSecurityControl();
    return FetchArrayServ;
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the HadoopJobTrackerUri field (column HADOOP_JOB_TRACKER_URI).
   */
  public String getHadoopJobTrackerUri() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopJobTrackerUri;
  }

  /**
   * Returns the HadoopNameNodeUri field (column HADOOP_NAME_NODE_URI).
   */
  public String getHadoopNameNodeUri() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopNameNodeUri;
  }

  /**
   * Returns the HadoopOdiRoot field (column HADOOP_ODI_ROOT).
   */
  public String getHadoopOdiRoot() throws SecurityAccessException
  {
    getterSecurityControl();
    return HadoopOdiRoot;
  }

  /**
   * Returns the IConnect field (column I_CONNECT).
   */
  public DbInt getIConnect() throws SecurityAccessException
  {
    getterSecurityControl();
    // The key that getObjectIdentfiers, getDeleteParam, the where clause of updateAction and
    // getFFValues (as I_INSTANCE) all bind.
    return IConnect;
  }

  /**
   * Returns the ITechno field (column I_TECHNO).
   */
  public DbInt getITechno() throws SecurityAccessException
  {
    getterSecurityControl();
    // Holds only the key; getTechnoObject turns it into the SnpTechno through the cached link.
    return ITechno;
  }

  /**
   * Returns the IdentityDomainName field (column IDENTITY_DOMAIN_NAME).
   */
  public String getIdentityDomainName() throws SecurityAccessException
  {
    getterSecurityControl();
    return IdentityDomainName;
  }

  /**
   * Returns the IndJndi field (column IND_JNDI).
   */
  public String getIndJndi() throws SecurityAccessException
  {
    getterSecurityControl();
    // isConnectionProvider calls this getter, so that test runs the security check too.
    return IndJndi;
  }

  /**
   * Returns the JagentHost field (column JAGENT_HOST).
   */
  public String getJagentHost() throws SecurityAccessException
  {
    getterSecurityControl();
    return JagentHost;
  }

  /**
   * Returns the JagentMgrPort field (column JAGENT_MGR_PORT).
   */
  public DbInt getJagentMgrPort() throws SecurityAccessException
  {
    getterSecurityControl();
    return JagentMgrPort;
  }

  /**
   * Returns the JagentPort field (column JAGENT_PORT).
   */
  public DbInt getJagentPort() throws SecurityAccessException
  {
    getterSecurityControl();
    return JagentPort;
  }

  /**
   * Returns the JavaDriver field (column JAVA_DRIVER).
   */
  public String getJavaDriver() throws SecurityAccessException
  {
    getterSecurityControl();
    // A non-empty driver class name is enough on its own to make isConnectionProvider return true.
    return JavaDriver;
  }

  /**
   * Returns the JavaUrl field (column text of I_TXT_JAVA_URL).
   */
  public String getJavaUrl() throws SecurityAccessException
  {
    getterSecurityControl();
    // Returns the text last read from SNP_MTXT or last set. It reaches the database only when
    // insertAction or updateAction passes it to SnpMtxt.saveText.
    return JavaUrl;
  }

  /**
   * Returns the JndiAuthent field (column JNDI_AUTHENT).
   */
  public String getJndiAuthent() throws SecurityAccessException
  {
    getterSecurityControl();
    return JndiAuthent;
  }

  /**
   * Returns the JndiFactory field (column JNDI_FACTORY).
   */
  public String getJndiFactory() throws SecurityAccessException
  {
    getterSecurityControl();
    return JndiFactory;
  }

  /**
   * Returns the JndiPwd field (column JNDI_PWD).
   */
  public String getJndiPwd() throws SecurityAccessException
  {
    getterSecurityControl();
    // toString prints asterisks in place of this value, or null when the field is null.
    return JndiPwd;
  }

  /**
   * Returns the JndiRessource field (column JNDI_RESSOURCE).
   */
  public String getJndiRessource() throws SecurityAccessException
  {
    getterSecurityControl();
    return JndiRessource;
  }

  /**
   * Returns the JndiUrl field (column text of I_TXT_JNDI_URL).
   */
  public String getJndiUrl() throws SecurityAccessException
  {
    getterSecurityControl();
    // Returns the text from the T1 join or from setJndiUrl; it is written through SnpMtxt.saveText
    // with ITxtJndiUrl.
    return JndiUrl;
  }

  /**
   * Returns the JndiUser field (column JNDI_USER).
   */
  public String getJndiUser() throws SecurityAccessException
  {
    getterSecurityControl();
    return JndiUser;
  }

  /**
   * Returns the OggInstallPath field (column OGG_INSTALL_PATH).
   */
  public String getOggInstallPath() throws SecurityAccessException
  {
    getterSecurityControl();
    return OggInstallPath;
  }

  /**
   * Returns the OnConApplyCond field (column ON_CON_APPLY_COND).
   */
  public String getOnConApplyCond() throws SecurityAccessException
  {
    getterSecurityControl();
    // Raw comma-separated string; getOnConApplyCondList gives the trimmed items.
    return OnConApplyCond;
  }

  /**
   * Returns the OnConCmd field (column ON_CON_CMD).
   */
  public String getOnConCmd() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnConCmd;
  }

  /**
   * Returns the OnConIndCommit field (column ON_CON_IND_COMMIT).
   */
  public String getOnConIndCommit() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnConIndCommit;
  }

  /**
   * Returns the OnConIndErr field (column ON_CON_IND_ERR).
   */
  public String getOnConIndErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnConIndErr;
  }

  /**
   * Returns the OnConLogLevel field (column ON_CON_LOG_LEVEL).
   */
  public String getOnConLogLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnConLogLevel;
  }

  /**
   * Returns the OnDcnApplyCond field (column ON_DCN_APPLY_COND).
   */
  public String getOnDcnApplyCond() throws SecurityAccessException
  {
    getterSecurityControl();
    // Raw comma-separated string; getOnDcnApplyCondList gives the trimmed items.
    return OnDcnApplyCond;
  }

  /**
   * Returns the OnDcnCmd field (column ON_DCN_CMD).
   */
  public String getOnDcnCmd() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnDcnCmd;
  }

  /**
   * Returns the OnDcnIndCommit field (column ON_DCN_IND_COMMIT).
   */
  public String getOnDcnIndCommit() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnDcnIndCommit;
  }

  /**
   * Returns the OnDcnIndErr field (column ON_DCN_IND_ERR).
   */
  public String getOnDcnIndErr() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnDcnIndErr;
  }

  /**
   * Returns the OnDcnLogLevel field (column ON_DCN_LOG_LEVEL).
   */
  public String getOnDcnLogLevel() throws SecurityAccessException
  {
    getterSecurityControl();
    return OnDcnLogLevel;
  }

  /**
   * Returns the ParIConnect field (column PAR_I_CONNECT).
   */
  public DbInt getParIConnect() throws SecurityAccessException
  {
    getterSecurityControl();
    return ParIConnect;
  }

  /**
   * Returns the Pass field (column PASS).
   */
  public String getPass() throws SecurityAccessException
  {
    getterSecurityControl();
    // Returned exactly as held; toString masks it but this getter does not.
    return Pass;
  }

  /**
   * Returns the PigExecType field (column PIG_EXEC_TYPE).
   */
  public String getPigExecType() throws SecurityAccessException
  {
    getterSecurityControl();
    return PigExecType;
  }

  /**
   * Returns the UserName field (column USER_NAME).
   */
  public String getUserName() throws SecurityAccessException
  {
    getterSecurityControl();
    return UserName;
  }

  /**
   * Returns the WsAxis2Pass field (column WS_AXIS2_PASS).
   */
  public String getWsAxis2Pass() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsAxis2Pass;
  }

  /**
   * Returns the WsAxis2Url field (the text of I_TXT_JAVA_URL).
   */
  public String getWsAxis2Url() throws SecurityAccessException
  {
    getterSecurityControl();
    // Filled from the same I_TXT_JAVA_URL_TXT alias as JavaUrl. On write, insertAction and
    // updateAction bind it to the WS_AXIS2_URL column, not to SNP_MTXT.
    return WsAxis2Url;
  }

  /**
   * Returns the WsAxis2User field (column WS_AXIS2_USER).
   */
  public String getWsAxis2User() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsAxis2User;
  }

  /**
   * Returns the WsDeployMode field (column WS_DEPLOY_MODE).
   */
  public String getWsDeployMode() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsDeployMode;
  }

  /**
   * Returns the WsDeployPath field (the text of I_TXT_JAVA_URL).
   */
  public String getWsDeployPath() throws SecurityAccessException
  {
    getterSecurityControl();
    // Filled from the I_TXT_JAVA_URL_TXT alias on read and bound to WS_DEPLOY_PATH on write.
    return WsDeployPath;
  }

  /**
   * Returns the WsFTPPass field (column WS_FTP_PASS).
   */
  public String getWsFTPPass() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsFTPPass;
  }

  /**
   * Returns the WsFTPUrl field (the text of I_TXT_JAVA_URL).
   */
  public String getWsFTPUrl() throws SecurityAccessException
  {
    getterSecurityControl();
    // Filled from the I_TXT_JAVA_URL_TXT alias on read and bound to WS_FTP_URL on write.
    return WsFTPUrl;
  }

  /**
   * Returns the WsFTPUser field (column WS_FTP_USER).
   */
  public String getWsFTPUser() throws SecurityAccessException
  {
    getterSecurityControl();
    return WsFTPUser;
  }

  /**
   * Reads the object identified by the given parameters (I_CONNECT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    // The object is built first so that its instance clause methods can supply the SQL text.
    SnpConnect objres = new SnpConnect(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    // The query runs on the security connection, the same one stored above as the repository
    // connection, so the object is later written back through the connection it was read from.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The parameters fill the single :I_CONNECT variable. getObjectIdentfiers builds an array in
    // this form from an object that has been read; for example, one NUMERIC value 12 selects the
    // row with I_CONNECT 12.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. When there is no row, SnpsInexistantObjectException is thrown
      // before any field is set.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // Set only after every field is filled, so a failure inside getObjectFieldsFromDb leaves
        // the object unpositioned, and it is never returned.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpConnect.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs whether the row was found, was missing or failed to load, so no query stays open
      // while an exception propagates.
      qry_work.close();
    }
    // The guard keeps toString, which joins dozens of fields, from running unless FINER logging is
    // on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpConnect.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    // The left outer joins keep a data server whose URL identifiers are null or match no SNP_MTXT
    // row; its URL aliases then read as null. SNP_MTXT is joined twice, as T0 and T1, because the
    // two URLs are separate text rows.
    return "SNP_CONNECT left outer join SNP_MTXT T0 on T0.I_TXT=SNP_CONNECT.I_TXT_JAVA_URL left outer join SNP_MTXT T1 on T1.I_TXT=SNP_CONNECT.I_TXT_JNDI_URL";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The URL texts come out under the aliases I_TXT_JAVA_URL_TXT and I_TXT_JNDI_URL_TXT, which
    // getObjectFieldsFromDb reads by name. A column added here needs a matching read there and, to
    // be stored, a bind in insertAction and updateAction.
    return "Select SNP_CONNECT.I_CONNECT, SNP_CONNECT.I_TECHNO, SNP_CONNECT.PAR_I_CONNECT, SNP_CONNECT.CON_NAME, SNP_CONNECT.CONNECT_TYPE, SNP_CONNECT.DSERV_NAME, SNP_CONNECT.USER_NAME, SNP_CONNECT.PASS, SNP_CONNECT.JAVA_DRIVER, SNP_CONNECT.I_TXT_JAVA_URL, SNP_CONNECT.IND_JNDI, SNP_CONNECT.JNDI_FACTORY, SNP_CONNECT.I_TXT_JNDI_URL, SNP_CONNECT.JNDI_AUTHENT, SNP_CONNECT.JNDI_USER, SNP_CONNECT.JNDI_PWD, SNP_CONNECT.JNDI_RESSOURCE, SNP_CONNECT.AUTHEN_METHOD, SNP_CONNECT.CLASSPATH, SNP_CONNECT.FETCH_ARRAY_SERV, SNP_CONNECT.BATCH_UPDATE_SIZE, SNP_CONNECT.JAGENT_HOST, SNP_CONNECT.JAGENT_PORT, SNP_CONNECT.JAGENT_MGR_PORT, SNP_CONNECT.PIG_EXEC_TYPE, SNP_CONNECT.HADOOP_NAME_NODE_URI, SNP_CONNECT.HADOOP_JOB_TRACKER_URI, SNP_CONNECT.HADOOP_ODI_ROOT, SNP_CONNECT.OGG_INSTALL_PATH, SNP_CONNECT.IDENTITY_DOMAIN_NAME, SNP_CONNECT.ON_CON_CMD, SNP_CONNECT.ON_CON_IND_COMMIT, SNP_CONNECT.ON_CON_IND_ERR, SNP_CONNECT.ON_CON_LOG_LEVEL, SNP_CONNECT.ON_CON_APPLY_COND, SNP_CONNECT.ON_DCN_CMD, SNP_CONNECT.ON_DCN_IND_COMMIT, SNP_CONNECT.ON_DCN_IND_ERR, SNP_CONNECT.ON_DCN_LOG_LEVEL, SNP_CONNECT.ON_DCN_APPLY_COND, SNP_CONNECT.WS_DEPLOY_MODE, SNP_CONNECT.WS_DEPLOY_PATH, SNP_CONNECT.WS_AXIS2_URL, SNP_CONNECT.WS_AXIS2_USER, SNP_CONNECT.WS_AXIS2_PASS, SNP_CONNECT.WS_FTP_URL, SNP_CONNECT.WS_FTP_USER, SNP_CONNECT.WS_FTP_PASS, SNP_CONNECT.GLOBAL_ID, T0.FULL_TXT I_TXT_JAVA_URL_TXT, T1.FULL_TXT I_TXT_JNDI_URL_TXT, SNP_CONNECT.FIRST_USER, SNP_CONNECT.LAST_USER, SNP_CONNECT.FIRST_DATE, SNP_CONNECT.LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    // getObjectIdentfiers returns exactly one parameter, matching this one bind variable.
    return "I_CONNECT=:I_CONNECT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each getLong is followed by wasNull in the same argument list. Java evaluates arguments left
    // to right, so wasNull reports on the column just read. getLong returns 0 for SQL NULL, and
    // only the flag tells a stored 0 apart from NULL.
    this.IConnect = new DbInt(pResultSet.getLong("I_CONNECT"), pResultSet.wasNull());
    this.ITechno = new DbInt(pResultSet.getLong("I_TECHNO"), pResultSet.wasNull());
    this.ParIConnect = new DbInt(pResultSet.getLong("PAR_I_CONNECT"), pResultSet.wasNull());
    this.ConName = pResultSet.getString("CON_NAME");
    this.ConnectType = pResultSet.getString("CONNECT_TYPE");
    this.DservName = pResultSet.getString("DSERV_NAME");
    this.UserName = pResultSet.getString("USER_NAME");
    this.Pass = pResultSet.getString("PASS");
    this.JavaDriver = pResultSet.getString("JAVA_DRIVER");
    // The identifier and its text are kept apart: the identifier goes back into I_TXT_JAVA_URL on
    // write, while the text is handed to SnpMtxt.saveText.
    this.ITxtJavaUrl = new DbInt(pResultSet.getLong("I_TXT_JAVA_URL"), pResultSet.wasNull());
    this.IndJndi = pResultSet.getString("IND_JNDI");
    this.JndiFactory = pResultSet.getString("JNDI_FACTORY");
    this.ITxtJndiUrl = new DbInt(pResultSet.getLong("I_TXT_JNDI_URL"), pResultSet.wasNull());
    this.JndiAuthent = pResultSet.getString("JNDI_AUTHENT");
    this.JndiUser = pResultSet.getString("JNDI_USER");
    this.JndiPwd = pResultSet.getString("JNDI_PWD");
    this.JndiRessource = pResultSet.getString("JNDI_RESSOURCE");
    this.AuthenMethod = pResultSet.getString("AUTHEN_METHOD");
    this.Classpath = pResultSet.getString("CLASSPATH");
    this.FetchArrayServ = new DbInt(pResultSet.getLong("FETCH_ARRAY_SERV"), pResultSet.wasNull());
    this.BatchUpdateSize = new DbInt(pResultSet.getLong("BATCH_UPDATE_SIZE"), pResultSet.wasNull());
    this.JagentHost = pResultSet.getString("JAGENT_HOST");
    this.JagentPort = new DbInt(pResultSet.getLong("JAGENT_PORT"), pResultSet.wasNull());
    this.JagentMgrPort = new DbInt(pResultSet.getLong("JAGENT_MGR_PORT"), pResultSet.wasNull());
    this.PigExecType = pResultSet.getString("PIG_EXEC_TYPE");
    this.HadoopNameNodeUri = pResultSet.getString("HADOOP_NAME_NODE_URI");
    this.HadoopJobTrackerUri = pResultSet.getString("HADOOP_JOB_TRACKER_URI");
    this.HadoopOdiRoot = pResultSet.getString("HADOOP_ODI_ROOT");
    this.OggInstallPath = pResultSet.getString("OGG_INSTALL_PATH");
    this.IdentityDomainName = pResultSet.getString("IDENTITY_DOMAIN_NAME");
    this.OnConCmd = pResultSet.getString("ON_CON_CMD");
    this.OnConIndCommit = pResultSet.getString("ON_CON_IND_COMMIT");
    this.OnConIndErr = pResultSet.getString("ON_CON_IND_ERR");
    this.OnConLogLevel = pResultSet.getString("ON_CON_LOG_LEVEL");
    this.OnConApplyCond = pResultSet.getString("ON_CON_APPLY_COND");
    this.OnDcnCmd = pResultSet.getString("ON_DCN_CMD");
    this.OnDcnIndCommit = pResultSet.getString("ON_DCN_IND_COMMIT");
    this.OnDcnIndErr = pResultSet.getString("ON_DCN_IND_ERR");
    this.OnDcnLogLevel = pResultSet.getString("ON_DCN_LOG_LEVEL");
    this.OnDcnApplyCond = pResultSet.getString("ON_DCN_APPLY_COND");
    this.WsDeployMode = pResultSet.getString("WS_DEPLOY_MODE");
    // the data server keeps the deployment path or URL of its web service container in its URL text
    this.WsDeployPath = pResultSet.getString("I_TXT_JAVA_URL_TXT");
    // JavaUrl and these three web service fields all take the same alias, so right after a read
    // they hold equal strings; on write each is bound to its own column.
    this.WsAxis2Url = pResultSet.getString("I_TXT_JAVA_URL_TXT");
    this.WsAxis2User = pResultSet.getString("WS_AXIS2_USER");
    this.WsAxis2Pass = pResultSet.getString("WS_AXIS2_PASS");
    this.WsFTPUrl = pResultSet.getString("I_TXT_JAVA_URL_TXT");
    this.WsFTPUser = pResultSet.getString("WS_FTP_USER");
    this.WsFTPPass = pResultSet.getString("WS_FTP_PASS");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // Both URL texts are null when the outer join found no text row.
    this.JavaUrl = pResultSet.getString("I_TXT_JAVA_URL_TXT");
    this.JndiUrl = pResultSet.getString("I_TXT_JNDI_URL_TXT");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    // Runs last so that it sees every persistent field already set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // One unnamed NUMERIC parameter for the where clause I_CONNECT=:I_CONNECT, in the form
    // getObjectByIdent accepts as pParameters.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IConnect, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // Reports the master repository, whereas SnpCond in this document reports "W".
    return "M";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpConnect</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    // Filled in the order the database returns rows; there is no ORDER BY unless the caller's
    // clause adds one.
    Vector vctres = new Vector();
    // This first instance only supplies the clause text; each row gets a fresh instance inside the
    // loop.
    SnpConnect objres = new SnpConnect(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    // Both the query and each object's repository connection use pSecurityConnection.
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is inserted as raw SQL text, so its bind names must match the names in
    // pParameters, as LSCHEMA_NAME and CONTEXT_CODE do in getSnpConnect. A null clause returns
    // every SNP_CONNECT row.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // A null array adds no parameters, which suits only a clause without bind variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // An empty result gives an empty vector, not an exception; getSnpConnect and
      // getSnpConnectByName are the ones that turn an empty vector into
      // SnpsInexistantObjectException.
      while (infoobj.next()) {
        objres = new SnpConnect(pSecurityToken);
        objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
        // Each object gets its own reference to the shared connections and token; nothing else is
        // shared between the elements.
        objres.setSecurityConnection(pSecurityConnection);
        objres.getObjectFieldsFromDb(infoobj);
        // Each element is marked positioned, exactly like an object read by getObjectByIdent.
        objres.setInitialState(STATE_POSITIONED);
        vctres.addElement(objres);
      }
    }
    finally {
      // Closed even when reading a row fails; the objects already built are then discarded along
      // with the vector.
      qry_work.close();
    }
    // Vector.toString calls toString on every element, so this entry grows with the row count; the
    // guard skips building it unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpConnect.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Executes the insert statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void insertAction() throws Exception, SQLException {
    // IConnect must already be set, for example from computeNextId; nothing in this method
    // allocates a key.
    SnpsQuery qry_work = new SnpsQuery();
    // Uses the connection set by getObjectByIdent, getObjectLst or createSnpConnect; if no
    // repository connection was ever set, this line throws NullPointerException.
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Texts are saved before anything is bound. The returned identifier replaces ITxtJavaUrl, and
    // because the addParam calls below read the field after this reassignment, the row points at
    // the saved text.
    this.ITxtJavaUrl = SnpMtxt.saveText(this, this.ITxtJavaUrl, this.JavaUrl);
    // Same step for the JNDI URL; its returned identifier is what I_TXT_JNDI_URL receives.
    this.ITxtJndiUrl = SnpMtxt.saveText(this, this.ITxtJndiUrl, this.JndiUrl);
    // Each bind name in this statement has one addParam call below with the same name, so a new
    // column needs an entry in both lists.
    qry_work.setSqlTxt("insert into SNP_CONNECT (I_CONNECT,I_TECHNO,PAR_I_CONNECT,CON_NAME,CONNECT_TYPE,DSERV_NAME,USER_NAME,PASS,JAVA_DRIVER,I_TXT_JAVA_URL,IND_JNDI,JNDI_FACTORY,I_TXT_JNDI_URL,JNDI_AUTHENT,JNDI_USER,JNDI_PWD,JNDI_RESSOURCE,AUTHEN_METHOD,CLASSPATH,FETCH_ARRAY_SERV,BATCH_UPDATE_SIZE,JAGENT_HOST,JAGENT_PORT,JAGENT_MGR_PORT,PIG_EXEC_TYPE,HADOOP_NAME_NODE_URI,HADOOP_JOB_TRACKER_URI,HADOOP_ODI_ROOT,OGG_INSTALL_PATH,IDENTITY_DOMAIN_NAME,ON_CON_CMD,ON_CON_IND_COMMIT,ON_CON_IND_ERR,ON_CON_LOG_LEVEL,ON_CON_APPLY_COND,ON_DCN_CMD,ON_DCN_IND_COMMIT,ON_DCN_IND_ERR,ON_DCN_LOG_LEVEL,ON_DCN_APPLY_COND,WS_DEPLOY_MODE,WS_DEPLOY_PATH,WS_AXIS2_URL,WS_AXIS2_USER,WS_AXIS2_PASS,WS_FTP_URL,WS_FTP_USER,WS_FTP_PASS,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_CONNECT,:I_TECHNO,:PAR_I_CONNECT,:CON_NAME,:CONNECT_TYPE,:DSERV_NAME,:USER_NAME,:PASS,:JAVA_DRIVER,:I_TXT_JAVA_URL,:IND_JNDI,:JNDI_FACTORY,:I_TXT_JNDI_URL,:JNDI_AUTHENT,:JNDI_USER,:JNDI_PWD,:JNDI_RESSOURCE,:AUTHEN_METHOD,:CLASSPATH,:FETCH_ARRAY_SERV,:BATCH_UPDATE_SIZE,:JAGENT_HOST,:JAGENT_PORT,:JAGENT_MGR_PORT,:PIG_EXEC_TYPE,:HADOOP_NAME_NODE_URI,:HADOOP_JOB_TRACKER_URI,:HADOOP_ODI_ROOT,:OGG_INSTALL_PATH,:IDENTITY_DOMAIN_NAME,:ON_CON_CMD,:ON_CON_IND_COMMIT,:ON_CON_IND_ERR,:ON_CON_LOG_LEVEL,:ON_CON_APPLY_COND,:ON_DCN_CMD,:ON_DCN_IND_COMMIT,:ON_DCN_IND_ERR,:ON_DCN_LOG_LEVEL,:ON_DCN_APPLY_COND,:WS_DEPLOY_MODE,:WS_DEPLOY_PATH,:WS_AXIS2_URL,:WS_AXIS2_USER,:WS_AXIS2_PASS,:WS_FTP_URL,:WS_FTP_USER,:WS_FTP_PASS,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.ParIConnect, Types.NUMERIC, "PAR_I_CONNECT");
    qry_work.addParam(this.ConName, Types.VARCHAR, "CON_NAME");
    qry_work.addParam(this.ConnectType, Types.VARCHAR, "CONNECT_TYPE");
    qry_work.addParam(this.DservName, Types.VARCHAR, "DSERV_NAME");
    qry_work.addParam(this.UserName, Types.VARCHAR, "USER_NAME");
    qry_work.addParam(this.Pass, Types.VARCHAR, "PASS");
    qry_work.addParam(this.JavaDriver, Types.VARCHAR, "JAVA_DRIVER");
    // Binds the identifier as reassigned by saveText above, not the one read earlier.
    qry_work.addParam(this.ITxtJavaUrl, Types.NUMERIC, "I_TXT_JAVA_URL");
    qry_work.addParam(this.IndJndi, Types.VARCHAR, "IND_JNDI");
    qry_work.addParam(this.JndiFactory, Types.VARCHAR, "JNDI_FACTORY");
    qry_work.addParam(this.ITxtJndiUrl, Types.NUMERIC, "I_TXT_JNDI_URL");
    qry_work.addParam(this.JndiAuthent, Types.VARCHAR, "JNDI_AUTHENT");
    qry_work.addParam(this.JndiUser, Types.VARCHAR, "JNDI_USER");
    qry_work.addParam(this.JndiPwd, Types.VARCHAR, "JNDI_PWD");
    qry_work.addParam(this.JndiRessource, Types.VARCHAR, "JNDI_RESSOURCE");
    qry_work.addParam(this.AuthenMethod, Types.VARCHAR, "AUTHEN_METHOD");
    qry_work.addParam(this.Classpath, Types.VARCHAR, "CLASSPATH");
    qry_work.addParam(this.FetchArrayServ, Types.NUMERIC, "FETCH_ARRAY_SERV");
    qry_work.addParam(this.BatchUpdateSize, Types.NUMERIC, "BATCH_UPDATE_SIZE");
    qry_work.addParam(this.JagentHost, Types.VARCHAR, "JAGENT_HOST");
    qry_work.addParam(this.JagentPort, Types.NUMERIC, "JAGENT_PORT");
    qry_work.addParam(this.JagentMgrPort, Types.NUMERIC, "JAGENT_MGR_PORT");
    qry_work.addParam(this.PigExecType, Types.VARCHAR, "PIG_EXEC_TYPE");
    qry_work.addParam(this.HadoopNameNodeUri, Types.VARCHAR, "HADOOP_NAME_NODE_URI");
    qry_work.addParam(this.HadoopJobTrackerUri, Types.VARCHAR, "HADOOP_JOB_TRACKER_URI");
    qry_work.addParam(this.HadoopOdiRoot, Types.VARCHAR, "HADOOP_ODI_ROOT");
    qry_work.addParam(this.OggInstallPath, Types.VARCHAR, "OGG_INSTALL_PATH");
    qry_work.addParam(this.IdentityDomainName, Types.VARCHAR, "IDENTITY_DOMAIN_NAME");
    qry_work.addParam(this.OnConCmd, Types.VARCHAR, "ON_CON_CMD");
    qry_work.addParam(this.OnConIndCommit, Types.VARCHAR, "ON_CON_IND_COMMIT");
    qry_work.addParam(this.OnConIndErr, Types.VARCHAR, "ON_CON_IND_ERR");
    qry_work.addParam(this.OnConLogLevel, Types.VARCHAR, "ON_CON_LOG_LEVEL");
    qry_work.addParam(this.OnConApplyCond, Types.VARCHAR, "ON_CON_APPLY_COND");
    qry_work.addParam(this.OnDcnCmd, Types.VARCHAR, "ON_DCN_CMD");
    qry_work.addParam(this.OnDcnIndCommit, Types.VARCHAR, "ON_DCN_IND_COMMIT");
    qry_work.addParam(this.OnDcnIndErr, Types.VARCHAR, "ON_DCN_IND_ERR");
    qry_work.addParam(this.OnDcnLogLevel, Types.VARCHAR, "ON_DCN_LOG_LEVEL");
    qry_work.addParam(this.OnDcnApplyCond, Types.VARCHAR, "ON_DCN_APPLY_COND");
    qry_work.addParam(this.WsDeployMode, Types.VARCHAR, "WS_DEPLOY_MODE");
    qry_work.addParam(this.WsDeployPath, Types.VARCHAR, "WS_DEPLOY_PATH");
    qry_work.addParam(this.WsAxis2Url, Types.VARCHAR, "WS_AXIS2_URL");
    qry_work.addParam(this.WsAxis2User, Types.VARCHAR, "WS_AXIS2_USER");
    qry_work.addParam(this.WsAxis2Pass, Types.VARCHAR, "WS_AXIS2_PASS");
    qry_work.addParam(this.WsFTPUrl, Types.VARCHAR, "WS_FTP_URL");
    qry_work.addParam(this.WsFTPUser, Types.VARCHAR, "WS_FTP_USER");
    qry_work.addParam(this.WsFTPPass, Types.VARCHAR, "WS_FTP_PASS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    // The audit fields are bound as held; nothing in this method fills or refreshes them.
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    try {
      // The row count is not checked here, unlike in updateAction; a failed insert surfaces as the
      // exception thrown by executeUpdate.
      qry_work.executeUpdate();
    }
    finally {
      // Closed even when executeUpdate throws.
      qry_work.close();
    }
  }

  /**
   * Performed before the insert action, can be used for constraints validation.
   */
  protected void insertBeforeAction() throws Exception {
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the AuthenMethod field (column AUTHEN_METHOD).
   */
  public void setAuthenMethod(String newAuthenMethod) throws SecurityAccessException
  {
    // The check runs before the assignment, so a refused caller leaves the field unchanged. Like
    // every setter here, it changes only memory until insertAction or updateAction writes the row.
    setterSecurityControl();
    this.AuthenMethod=newAuthenMethod;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the BatchUpdateSize field (column BATCH_UPDATE_SIZE).
   */
  public void setBatchUpdateSize(DbInt newBatchUpdateSize) throws SecurityAccessException
  {
    setterSecurityControl();
    this.BatchUpdateSize=newBatchUpdateSize;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Classpath field (column CLASSPATH).
   */
  public void setClasspath(String newClasspath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.Classpath=newClasspath;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ConName field (column CON_NAME).
   */
  public void setConName(String newConName) throws SecurityAccessException
  {
    setterSecurityControl();
    // getObjectInstanceName returns the new name at once; the database row keeps the old one until
    // the next write.
    this.ConName=newConName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ConnectType field (column CONNECT_TYPE).
   */
  public void setConnectType(String newConnectType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ConnectType=newConnectType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the DservName field (column DSERV_NAME).
   */
  public void setDservName(String newDservName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.DservName=newDservName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the FetchArrayServ field (column FETCH_ARRAY_SERV).
   */
  public void setFetchArrayServ(DbInt newFetchArrayServ) throws SecurityAccessException
  {
    setterSecurityControl();
    this.FetchArrayServ=newFetchArrayServ;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the GlobalId field (column GLOBAL_ID).
   */
  public void setGlobalId(String newGlobalId) throws SecurityAccessException
  {
    setterSecurityControl();
    this.GlobalId=newGlobalId;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopJobTrackerUri field (column HADOOP_JOB_TRACKER_URI).
   */
  public void setHadoopJobTrackerUri(String newHadoopJobTrackerUri) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopJobTrackerUri=newHadoopJobTrackerUri;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopNameNodeUri field (column HADOOP_NAME_NODE_URI).
   */
  public void setHadoopNameNodeUri(String newHadoopNameNodeUri) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopNameNodeUri=newHadoopNameNodeUri;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the HadoopOdiRoot field (column HADOOP_ODI_ROOT).
   */
  public void setHadoopOdiRoot(String newHadoopOdiRoot) throws SecurityAccessException
  {
    setterSecurityControl();
    this.HadoopOdiRoot=newHadoopOdiRoot;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IConnect field (column I_CONNECT).
   */
  public void setIConnect(DbInt newIConnect) throws SecurityAccessException
  {
    setterSecurityControl();
    // updateAction uses this value in its where clause, so changing it on an object that has been
    // read makes the next update target another key. If no row has that key, nbrows is 0 and
    // SnpsInconsistentStateException is thrown.
    this.IConnect=newIConnect;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ITechno field (column I_TECHNO).
   */
  public void setITechno(DbInt newITechno) throws SecurityAccessException
  {
    setterSecurityControl();
    // retrieveInstanceLst in getLinkConnectTechno reads the field itself, not a copy taken when
    // the link was made, so the new key is used on the link's next retrieval.
    this.ITechno=newITechno;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IndJndi field (column IND_JNDI).
   */
  public void setIndJndi(String newIndJndi) throws SecurityAccessException
  {
    setterSecurityControl();
    // Changes the result of isConnectionProvider as soon as it is set, since that method reads the
    // field through its getter on every call.
    this.IndJndi=newIndJndi;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JagentHost field (column JAGENT_HOST).
   */
  public void setJagentHost(String newJagentHost) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JagentHost=newJagentHost;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JagentMgrPort field (column JAGENT_MGR_PORT).
   */
  public void setJagentMgrPort(DbInt newJagentMgrPort) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JagentMgrPort=newJagentMgrPort;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JagentPort field (column JAGENT_PORT).
   */
  public void setJagentPort(DbInt newJagentPort) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JagentPort=newJagentPort;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JavaDriver field (column JAVA_DRIVER).
   */
  public void setJavaDriver(String newJavaDriver) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JavaDriver=newJavaDriver;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JavaUrl field (column text of I_TXT_JAVA_URL).
   */
  public void setJavaUrl(String newJavaUrl) throws SecurityAccessException
  {
    setterSecurityControl();
    // Only the text changes; ITxtJavaUrl stays as it is, and insertAction or updateAction hands
    // both to SnpMtxt.saveText to store the text.
    this.JavaUrl=newJavaUrl;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JndiAuthent field (column JNDI_AUTHENT).
   */
  public void setJndiAuthent(String newJndiAuthent) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JndiAuthent=newJndiAuthent;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JndiPwd field (column JNDI_PWD).
   */
  public void setJndiPwd(String newJndiPwd) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JndiPwd=newJndiPwd;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JndiRessource field (column JNDI_RESSOURCE).
   */
  public void setJndiRessource(String newJndiRessource) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JndiRessource=newJndiRessource;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JndiUrl field (column text of I_TXT_JNDI_URL).
   */
  public void setJndiUrl(String newJndiUrl) throws SecurityAccessException
  {
    setterSecurityControl();
    // Only the text changes; insertAction or updateAction stores it with ITxtJndiUrl through
    // SnpMtxt.saveText.
    this.JndiUrl=newJndiUrl;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the JndiUser field (column JNDI_USER).
   */
  public void setJndiUser(String newJndiUser) throws SecurityAccessException
  {
    setterSecurityControl();
    this.JndiUser=newJndiUser;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the OggInstallPath field (column OGG_INSTALL_PATH).
   */
  public void setOggInstallPath(String newOggInstallPath) throws SecurityAccessException
  {
    setterSecurityControl();
    this.OggInstallPath=newOggInstallPath;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the ParIConnect field (column PAR_I_CONNECT).
   */
  public void setParIConnect(DbInt newParIConnect) throws SecurityAccessException
  {
    setterSecurityControl();
    this.ParIConnect=newParIConnect;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the Pass field (column PASS).
   */
  public void setPass(String newPass) throws SecurityAccessException
  {
    setterSecurityControl();
    // Stored as given; this class applies no transformation before binding it to PASS.
    this.Pass=newPass;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the PigExecType field (column PIG_EXEC_TYPE).
   */
  public void setPigExecType(String newPigExecType) throws SecurityAccessException
  {
    setterSecurityControl();
    this.PigExecType=newPigExecType;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the UserName field (column USER_NAME).
   */
  public void setUserName(String newUserName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.UserName=newUserName;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the WsDeployMode field (column WS_DEPLOY_MODE).
   */
  public void setWsDeployMode(String newWsDeployMode) throws SecurityAccessException
  {
    setterSecurityControl();
    this.WsDeployMode=newWsDeployMode;
  }

  public String toString()
  {
    // The four secret fields print as asterisks when set and as null when null; for example, Pass
    // "abc" gives the line Pass:********. URL texts and audit fields are left out.
    return "IConnect:" + this.IConnect + "\n" + "ITechno:" + this.ITechno + "\n" + "ParIConnect:" + this.ParIConnect + "\n" + "ConName:" + this.ConName + "\n" + "ConnectType:" + this.ConnectType + "\n" + "DservName:" + this.DservName + "\n" + "UserName:" + this.UserName + "\n" + "Pass:" + (this.Pass == null ? null : "********") + "\n" + "JavaDriver:" + this.JavaDriver + "\n" + "ITxtJavaUrl:" + this.ITxtJavaUrl + "\n" + "IndJndi:" + this.IndJndi + "\n" + "JndiFactory:" + this.JndiFactory + "\n" + "ITxtJndiUrl:" + this.ITxtJndiUrl + "\n" + "JndiAuthent:" + this.JndiAuthent + "\n" + "JndiUser:" + this.JndiUser + "\n" + "JndiPwd:" + (this.JndiPwd == null ? null : "********") + "\n" + "JndiRessource:" + this.JndiRessource + "\n" + "AuthenMethod:" + this.AuthenMethod + "\n" + "Classpath:" + this.Classpath + "\n" + "FetchArrayServ:" + this.FetchArrayServ + "\n" + "BatchUpdateSize:" + this.BatchUpdateSize + "\n" + "JagentHost:" + this.JagentHost + "\n" + "JagentPort:" + this.JagentPort + "\n" + "JagentMgrPort:" + this.JagentMgrPort + "\n" + "PigExecType:" + this.PigExecType + "\n" + "HadoopNameNodeUri:" + this.HadoopNameNodeUri + "\n" + "HadoopJobTrackerUri:" + this.HadoopJobTrackerUri + "\n" + "HadoopOdiRoot:" + this.HadoopOdiRoot + "\n" + "OggInstallPath:" + this.OggInstallPath + "\n" + "IdentityDomainName:" + this.IdentityDomainName + "\n" + "OnConCmd:" + this.OnConCmd + "\n" + "OnConIndCommit:" + this.OnConIndCommit + "\n" + "OnConIndErr:" + this.OnConIndErr + "\n" + "OnConLogLevel:" + this.OnConLogLevel + "\n" + "OnConApplyCond:" + this.OnConApplyCond + "\n" + "OnDcnCmd:" + this.OnDcnCmd + "\n" + "OnDcnIndCommit:" + this.OnDcnIndCommit + "\n" + "OnDcnIndErr:" + this.OnDcnIndErr + "\n" + "OnDcnLogLevel:" + this.OnDcnLogLevel + "\n" + "OnDcnApplyCond:" + this.OnDcnApplyCond + "\n" + "WsDeployMode:" + this.WsDeployMode + "\n" + "WsDeployPath:" + this.WsDeployPath + "\n" + "WsAxis2Url:" + this.WsAxis2Url + "\n" + "WsAxis2User:" + this.WsAxis2User + "\n" + "WsAxis2Pass:" + (this.WsAxis2Pass == null ? null : "********") + "\n" + "WsFTPUrl:" + this.WsFTPUrl + "\n" + "WsFTPUser:" + this.WsFTPUser + "\n" + "WsFTPPass:" + (this.WsFTPPass == null ? null : "********") + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // As in insertAction, the texts are saved first and the identifiers they return replace the
    // fields before binding.
    this.ITxtJavaUrl = SnpMtxt.saveText(this, this.ITxtJavaUrl, this.JavaUrl);
    this.ITxtJndiUrl = SnpMtxt.saveText(this, this.ITxtJndiUrl, this.JndiUrl);
    // Every column except the key is rewritten from the current fields, FIRST_USER and FIRST_DATE
    // included; the key only selects the row.
    qry_work.setSqlTxt("update SNP_CONNECT set I_TECHNO=:I_TECHNO, PAR_I_CONNECT=:PAR_I_CONNECT, CON_NAME=:CON_NAME, CONNECT_TYPE=:CONNECT_TYPE, DSERV_NAME=:DSERV_NAME, USER_NAME=:USER_NAME, PASS=:PASS, JAVA_DRIVER=:JAVA_DRIVER, I_TXT_JAVA_URL=:I_TXT_JAVA_URL, IND_JNDI=:IND_JNDI, JNDI_FACTORY=:JNDI_FACTORY, I_TXT_JNDI_URL=:I_TXT_JNDI_URL, JNDI_AUTHENT=:JNDI_AUTHENT, JNDI_USER=:JNDI_USER, JNDI_PWD=:JNDI_PWD, JNDI_RESSOURCE=:JNDI_RESSOURCE, AUTHEN_METHOD=:AUTHEN_METHOD, CLASSPATH=:CLASSPATH, FETCH_ARRAY_SERV=:FETCH_ARRAY_SERV, BATCH_UPDATE_SIZE=:BATCH_UPDATE_SIZE, JAGENT_HOST=:JAGENT_HOST, JAGENT_PORT=:JAGENT_PORT, JAGENT_MGR_PORT=:JAGENT_MGR_PORT, PIG_EXEC_TYPE=:PIG_EXEC_TYPE, HADOOP_NAME_NODE_URI=:HADOOP_NAME_NODE_URI, HADOOP_JOB_TRACKER_URI=:HADOOP_JOB_TRACKER_URI, HADOOP_ODI_ROOT=:HADOOP_ODI_ROOT, OGG_INSTALL_PATH=:OGG_INSTALL_PATH, IDENTITY_DOMAIN_NAME=:IDENTITY_DOMAIN_NAME, ON_CON_CMD=:ON_CON_CMD, ON_CON_IND_COMMIT=:ON_CON_IND_COMMIT, ON_CON_IND_ERR=:ON_CON_IND_ERR, ON_CON_LOG_LEVEL=:ON_CON_LOG_LEVEL, ON_CON_APPLY_COND=:ON_CON_APPLY_COND, ON_DCN_CMD=:ON_DCN_CMD, ON_DCN_IND_COMMIT=:ON_DCN_IND_COMMIT, ON_DCN_IND_ERR=:ON_DCN_IND_ERR, ON_DCN_LOG_LEVEL=:ON_DCN_LOG_LEVEL, ON_DCN_APPLY_COND=:ON_DCN_APPLY_COND, WS_DEPLOY_MODE=:WS_DEPLOY_MODE, WS_DEPLOY_PATH=:WS_DEPLOY_PATH, WS_AXIS2_URL=:WS_AXIS2_URL, WS_AXIS2_USER=:WS_AXIS2_USER, WS_AXIS2_PASS=:WS_AXIS2_PASS, WS_FTP_URL=:WS_FTP_URL, WS_FTP_USER=:WS_FTP_USER, WS_FTP_PASS=:WS_FTP_PASS, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_CONNECT=:I_CONNECT");
    qry_work.addParam(this.IConnect, Types.NUMERIC, "I_CONNECT");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.ParIConnect, Types.NUMERIC, "PAR_I_CONNECT");
    qry_work.addParam(this.ConName, Types.VARCHAR, "CON_NAME");
    qry_work.addParam(this.ConnectType, Types.VARCHAR, "CONNECT_TYPE");
    qry_work.addParam(this.DservName, Types.VARCHAR, "DSERV_NAME");
    qry_work.addParam(this.UserName, Types.VARCHAR, "USER_NAME");
    qry_work.addParam(this.Pass, Types.VARCHAR, "PASS");
    qry_work.addParam(this.JavaDriver, Types.VARCHAR, "JAVA_DRIVER");
    qry_work.addParam(this.ITxtJavaUrl, Types.NUMERIC, "I_TXT_JAVA_URL");
    qry_work.addParam(this.IndJndi, Types.VARCHAR, "IND_JNDI");
    qry_work.addParam(this.JndiFactory, Types.VARCHAR, "JNDI_FACTORY");
    qry_work.addParam(this.ITxtJndiUrl, Types.NUMERIC, "I_TXT_JNDI_URL");
    qry_work.addParam(this.JndiAuthent, Types.VARCHAR, "JNDI_AUTHENT");
    qry_work.addParam(this.JndiUser, Types.VARCHAR, "JNDI_USER");
    qry_work.addParam(this.JndiPwd, Types.VARCHAR, "JNDI_PWD");
    qry_work.addParam(this.JndiRessource, Types.VARCHAR, "JNDI_RESSOURCE");
    qry_work.addParam(this.AuthenMethod, Types.VARCHAR, "AUTHEN_METHOD");
    qry_work.addParam(this.Classpath, Types.VARCHAR, "CLASSPATH");
    qry_work.addParam(this.FetchArrayServ, Types.NUMERIC, "FETCH_ARRAY_SERV");
    qry_work.addParam(this.BatchUpdateSize, Types.NUMERIC, "BATCH_UPDATE_SIZE");
    qry_work.addParam(this.JagentHost, Types.VARCHAR, "JAGENT_HOST");
    qry_work.addParam(this.JagentPort, Types.NUMERIC, "JAGENT_PORT");
    qry_work.addParam(this.JagentMgrPort, Types.NUMERIC, "JAGENT_MGR_PORT");
    qry_work.addParam(this.PigExecType, Types.VARCHAR, "PIG_EXEC_TYPE");
    qry_work.addParam(this.HadoopNameNodeUri, Types.VARCHAR, "HADOOP_NAME_NODE_URI");
    qry_work.addParam(this.HadoopJobTrackerUri, Types.VARCHAR, "HADOOP_JOB_TRACKER_URI");
    qry_work.addParam(this.HadoopOdiRoot, Types.VARCHAR, "HADOOP_ODI_ROOT");
    qry_work.addParam(this.OggInstallPath, Types.VARCHAR, "OGG_INSTALL_PATH");
    qry_work.addParam(this.IdentityDomainName, Types.VARCHAR, "IDENTITY_DOMAIN_NAME");
    qry_work.addParam(this.OnConCmd, Types.VARCHAR, "ON_CON_CMD");
    qry_work.addParam(this.OnConIndCommit, Types.VARCHAR, "ON_CON_IND_COMMIT");
    qry_work.addParam(this.OnConIndErr, Types.VARCHAR, "ON_CON_IND_ERR");
    qry_work.addParam(this.OnConLogLevel, Types.VARCHAR, "ON_CON_LOG_LEVEL");
    qry_work.addParam(this.OnConApplyCond, Types.VARCHAR, "ON_CON_APPLY_COND");
    qry_work.addParam(this.OnDcnCmd, Types.VARCHAR, "ON_DCN_CMD");
    qry_work.addParam(this.OnDcnIndCommit, Types.VARCHAR, "ON_DCN_IND_COMMIT");
    qry_work.addParam(this.OnDcnIndErr, Types.VARCHAR, "ON_DCN_IND_ERR");
    qry_work.addParam(this.OnDcnLogLevel, Types.VARCHAR, "ON_DCN_LOG_LEVEL");
    qry_work.addParam(this.OnDcnApplyCond, Types.VARCHAR, "ON_DCN_APPLY_COND");
    qry_work.addParam(this.WsDeployMode, Types.VARCHAR, "WS_DEPLOY_MODE");
    qry_work.addParam(this.WsDeployPath, Types.VARCHAR, "WS_DEPLOY_PATH");
    qry_work.addParam(this.WsAxis2Url, Types.VARCHAR, "WS_AXIS2_URL");
    qry_work.addParam(this.WsAxis2User, Types.VARCHAR, "WS_AXIS2_USER");
    qry_work.addParam(this.WsAxis2Pass, Types.VARCHAR, "WS_AXIS2_PASS");
    qry_work.addParam(this.WsFTPUrl, Types.VARCHAR, "WS_FTP_URL");
    qry_work.addParam(this.WsFTPUser, Types.VARCHAR, "WS_FTP_USER");
    qry_work.addParam(this.WsFTPPass, Types.VARCHAR, "WS_FTP_PASS");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    try {
      // Number of rows changed, checked once the query is closed.
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match the key. A count of 0 means no row with this I_CONNECT exists,
    // for example after another session deleted it or after setIConnect changed the key.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is keyed by the class name, com.torrorix.dwg.dbobj.SnpConnect, so renaming or
    // moving the class changes the key.
    return SnpObject.getIObjectsOfClass(SnpConnect.class.getName());
  }

  /**
   * Allocates the next identifier of this table in the repository of this object.
   * @return the new identifier.
   */
  public DbInt computeNextId() throws Exception
  {
    // Passes this object's repository connection, security connection and token to the overload
    // that takes them.
    return computeNextId(this.RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Built on the first call to getLinkConnectTechno and reused after that.
   */
  private DwgLink mLinkConnectTechno;

  /**
   * Returns the link to the parent SnpTechno of this object (SnpTechno rows where I_TECHNO=:I_TECHNO).
   */
  public DwgLink getLinkConnectTechno()
  {
    // Created only on first use, so an object that is never asked for its technology builds no
    // link.
    if (mLinkConnectTechno == null)
      mLinkConnectTechno = new DwgToParentLink(this) {
        // Reads ITechno and the connections of the enclosing object each time it runs, so a later
        // setITechno is seen by the next retrieval.
        protected Vector retrieveInstanceLst() throws Exception {
          // The clause binds the named parameter I_TECHNO, so the query returns only the
          // technology rows with this object's key.
          return SnpTechno.getObjectLst(new SnpsParam[] { new SnpsParam(ITechno, Types.NUMERIC, "I_TECHNO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TECHNO=:I_TECHNO");
        }
      };
    return mLinkConnectTechno;
  }

  /**
   * Writes one Field element per column field, tagged with its Java type. A set field is wrapped
   * in CDATA and a null field is written as the bare word null, so an empty string gives
   * <![CDATA[]]> and stays distinct from null. URL texts and audit fields are not written, only
   * the text identifiers.
   */
  public String toXml() throws SecurityAccessException
  {
    StringBuffer result = new StringBuffer();
    result.append("<Object class=\"com.torrorix.dwg.dbobj.SnpConnect\">\n");
    result.append("\t<Field name=\"IConnect\" type=\"com.torrorix.sql.DbInt\">");
    // DbInt values are appended by string concatenation, so their toString decides the text inside
    // CDATA.
    if (this.IConnect != null)
      result.append("<![CDATA[" + this.IConnect + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ITechno\" type=\"com.torrorix.sql.DbInt\">");
    if (this.ITechno != null)
      result.append("<![CDATA[" + this.ITechno + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ParIConnect\" type=\"com.torrorix.sql.DbInt\">");
    if (this.ParIConnect != null)
      result.append("<![CDATA[" + this.ParIConnect + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ConName\" type=\"java.lang.String\">");
    if (this.ConName != null)
      result.append("<![CDATA[" + this.ConName + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ConnectType\" type=\"java.lang.String\">");
    if (this.ConnectType != null)
      result.append("<![CDATA[" + this.ConnectType + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"DservName\" type=\"java.lang.String\">");
    if (this.DservName != null)
      result.append("<![CDATA[" + this.DservName + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"UserName\" type=\"java.lang.String\">");
    if (this.UserName != null)
      result.append("<![CDATA[" + this.UserName + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"Pass\" type=\"java.lang.String\">");
    if (this.Pass != null)
      result.append("<![CDATA[" + this.Pass + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JavaDriver\" type=\"java.lang.String\">");
    if (this.JavaDriver != null)
      result.append("<![CDATA[" + this.JavaDriver + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ITxtJavaUrl\" type=\"com.torrorix.sql.DbInt\">");
    if (this.ITxtJavaUrl != null)
      result.append("<![CDATA[" + this.ITxtJavaUrl + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"IndJndi\" type=\"java.lang.String\">");
    if (this.IndJndi != null)
      result.append("<![CDATA[" + this.IndJndi + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JndiFactory\" type=\"java.lang.String\">");
    if (this.JndiFactory != null)
      result.append("<![CDATA[" + this.JndiFactory + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"ITxtJndiUrl\" type=\"com.torrorix.sql.DbInt\">");
    if (this.ITxtJndiUrl != null)
      result.append("<![CDATA[" + this.ITxtJndiUrl + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JndiAuthent\" type=\"java.lang.String\">");
    if (this.JndiAuthent != null)
      result.append("<![CDATA[" + this.JndiAuthent + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JndiUser\" type=\"java.lang.String\">");
    if (this.JndiUser != null)
      result.append("<![CDATA[" + this.JndiUser + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JndiPwd\" type=\"java.lang.String\">");
    if (this.JndiPwd != null)
      result.append("<![CDATA[" + this.JndiPwd + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JndiRessource\" type=\"java.lang.String\">");
    if (this.JndiRessource != null)
      result.append("<![CDATA[" + this.JndiRessource + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"AuthenMethod\" type=\"java.lang.String\">");
    if (this.AuthenMethod != null)
      result.append("<![CDATA[" + this.AuthenMethod + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"Classpath\" type=\"java.lang.String\">");
    if (this.Classpath != null)
      result.append("<![CDATA[" + this.Classpath + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"FetchArrayServ\" type=\"com.torrorix.sql.DbInt\">");
    if (this.FetchArrayServ != null)
      result.append("<![CDATA[" + this.FetchArrayServ + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"BatchUpdateSize\" type=\"com.torrorix.sql.DbInt\">");
    if (this.BatchUpdateSize != null)
      result.append("<![CDATA[" + this.BatchUpdateSize + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JagentHost\" type=\"java.lang.String\">");
    if (this.JagentHost != null)
      result.append("<![CDATA[" + this.JagentHost + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JagentPort\" type=\"com.torrorix.sql.DbInt\">");
    if (this.JagentPort != null)
      result.append("<![CDATA[" + this.JagentPort + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"JagentMgrPort\" type=\"com.torrorix.sql.DbInt\">");
    if (this.JagentMgrPort != null)
      result.append("<![CDATA[" + this.JagentMgrPort + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"PigExecType\" type=\"java.lang.String\">");
    if (this.PigExecType != null)
      result.append("<![CDATA[" + this.PigExecType + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"HadoopNameNodeUri\" type=\"java.lang.String\">");
    if (this.HadoopNameNodeUri != null)
      result.append("<![CDATA[" + this.HadoopNameNodeUri + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"HadoopJobTrackerUri\" type=\"java.lang.String\">");
    if (this.HadoopJobTrackerUri != null)
      result.append("<![CDATA[" + this.HadoopJobTrackerUri + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"HadoopOdiRoot\" type=\"java.lang.String\">");
    if (this.HadoopOdiRoot != null)
      result.append("<![CDATA[" + this.HadoopOdiRoot + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OggInstallPath\" type=\"java.lang.String\">");
    if (this.OggInstallPath != null)
      result.append("<![CDATA[" + this.OggInstallPath + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"IdentityDomainName\" type=\"java.lang.String\">");
    if (this.IdentityDomainName != null)
      result.append("<![CDATA[" + this.IdentityDomainName + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnConCmd\" type=\"java.lang.String\">");
    if (this.OnConCmd != null)
      result.append("<![CDATA[" + this.OnConCmd + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnConIndCommit\" type=\"java.lang.String\">");
    if (this.OnConIndCommit != null)
      result.append("<![CDATA[" + this.OnConIndCommit + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnConIndErr\" type=\"java.lang.String\">");
    if (this.OnConIndErr != null)
      result.append("<![CDATA[" + this.OnConIndErr + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnConLogLevel\" type=\"java.lang.String\">");
    if (this.OnConLogLevel != null)
      result.append("<![CDATA[" + this.OnConLogLevel + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnConApplyCond\" type=\"java.lang.String\">");
    if (this.OnConApplyCond != null)
      result.append("<![CDATA[" + this.OnConApplyCond + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnDcnCmd\" type=\"java.lang.String\">");
    if (this.OnDcnCmd != null)
      result.append("<![CDATA[" + this.OnDcnCmd + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnDcnIndCommit\" type=\"java.lang.String\">");
    if (this.OnDcnIndCommit != null)
      result.append("<![CDATA[" + this.OnDcnIndCommit + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnDcnIndErr\" type=\"java.lang.String\">");
    if (this.OnDcnIndErr != null)
      result.append("<![CDATA[" + this.OnDcnIndErr + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnDcnLogLevel\" type=\"java.lang.String\">");
    if (this.OnDcnLogLevel != null)
      result.append("<![CDATA[" + this.OnDcnLogLevel + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"OnDcnApplyCond\" type=\"java.lang.String\">");
    if (this.OnDcnApplyCond != null)
      result.append("<![CDATA[" + this.OnDcnApplyCond + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsDeployMode\" type=\"java.lang.String\">");
    if (this.WsDeployMode != null)
      result.append("<![CDATA[" + this.WsDeployMode + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsDeployPath\" type=\"java.lang.String\">");
    if (this.WsDeployPath != null)
      result.append("<![CDATA[" + this.WsDeployPath + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsAxis2Url\" type=\"java.lang.String\">");
    if (this.WsAxis2Url != null)
      result.append("<![CDATA[" + this.WsAxis2Url + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsAxis2User\" type=\"java.lang.String\">");
    if (this.WsAxis2User != null)
      result.append("<![CDATA[" + this.WsAxis2User + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsAxis2Pass\" type=\"java.lang.String\">");
    if (this.WsAxis2Pass != null)
      result.append("<![CDATA[" + this.WsAxis2Pass + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsFTPUrl\" type=\"java.lang.String\">");
    if (this.WsFTPUrl != null)
      result.append("<![CDATA[" + this.WsFTPUrl + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsFTPUser\" type=\"java.lang.String\">");
    if (this.WsFTPUser != null)
      result.append("<![CDATA[" + this.WsFTPUser + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"WsFTPPass\" type=\"java.lang.String\">");
    if (this.WsFTPPass != null)
      result.append("<![CDATA[" + this.WsFTPPass + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    result.append("\t<Field name=\"GlobalId\" type=\"java.lang.String\">");
    if (this.GlobalId != null)
      result.append("<![CDATA[" + this.GlobalId + "]]>");
    else
      result.append("null");
    result.append("</Field>\n");
    // Closes the single Object element opened with the class name at the start.
    result.append("</Object>\n");
    return result.toString();
  }

  /**
   * Returns the conditions (transaction channels, NO_TX) of the on connect command.
   */
  public String[] getOnConApplyCondList() throws SecurityAccessException
  {
    // Goes through the getter, so the security check applies. For example, " NO_TX , AUTOCOMMIT"
    // gives {"NO_TX", "AUTOCOMMIT"}.
    return toCondList(getOnConApplyCond());
  }

  /**
   * Returns the conditions (transaction channels, NO_TX) of the on disconnect command.
   */
  public String[] getOnDcnApplyCondList() throws SecurityAccessException
  {
    // Same parsing as the on connect list, applied to OnDcnApplyCond through its secured getter.
    return toCondList(getOnDcnApplyCond());
  }

  /**
   * Static helper shared by the on connect and on disconnect lists.
   */
  private static String[] toCondList(String pConds)
  {
    // Empty input gives an empty array instead of the one empty element that split would produce,
    // because "".split(",") returns {""}.
    if (SnpsStringTools.isEmpty(pConds))
      return new String[0];
    // split drops trailing empty items but keeps inner ones, so "A,,B," gives {"A", "", "B"}.
    String[] res = pConds.split(",");
    // Trimming in place removes the blanks around each item but keeps items that end up empty; "A,
    // ,B" still has an empty middle item.
    for (int i = 0; i < res.length; i++)
      res[i] = res[i].trim();
    return res;
  }

  /**
   * Returns the technology of this data server.
   */
  public SnpTechno getTechnoObject() throws Exception
  {
    // The cast relies on retrieveInstanceLst reading SnpTechno rows, so the link's instance is a
    // SnpTechno or null.
    return (SnpTechno) getLinkConnectTechno().getInstance();
  }

  /**
   * Returns the internal name of the technology of this data server.
   */
  public String getTechno() throws Exception
  {
    SnpTechno techno = getTechnoObject();
    // Returns null, rather than throwing, when the link finds no technology.
    return techno == null ? null : techno.getTechIntName();
  }

  /**
   * Returns the properties of this data server.
   */
  public List<SnpConnectProp> getDataServerProperties() throws Exception
  {
    // Copies into a new ArrayList, so callers can add or remove elements without altering the
    // link's own list; the elements themselves are shared.
    return new ArrayList<SnpConnectProp>(getLinkConnectPropConnect().getInstanceLst());
  }

  /**
   * Tells whether this data server gives its connections itself: through JNDI or a JDBC driver.
   */
  public boolean isConnectionProvider() throws SecurityAccessException
  {
    // Either test is enough. For example, an object from createSnpConnect with a non-empty driver
    // name returns true through the second test alone.
    return SnpsStringTools.booleanValue(getIndJndi()) || !SnpsStringTools.isEmpty(getJavaDriver());
  }

  /**
   * Makes this object editable or not whatever the security state, e.g. to substitute variables in its fields.
   */
  public void setEditable(boolean pEditable)
  {
    // Once set, the flag stays for this instance, and isEditable no longer consults the base
    // class.
    mEditable = Boolean.valueOf(pEditable);
  }

  public boolean isEditable()
  {
    // Null means setEditable was never called, so the inherited rule decides; otherwise the stored
    // flag decides.
    return mEditable != null ? mEditable.booleanValue() : super.isEditable();
  }

  /**
   * Cached property link, either built by getLinkConnectPropConnect or put in place by
   * setLinkConnectPropConnect.
   */
  private SnpLinkConnectPropConnect mLinkConnectPropConnect;

  /**
   * Returns the link to the properties of this data server.
   */
  public SnpLinkConnectPropConnect getLinkConnectPropConnect()
  {
    // Built around this object so it can read this data server's properties when they are asked
    // for.
    if (mLinkConnectPropConnect == null)
      mLinkConnectPropConnect = new SnpLinkConnectPropConnect(this);
    return mLinkConnectPropConnect;
  }

  /**
   * Replaces the link to the properties of this data server.
   */
  public void setLinkConnectPropConnect(SnpLinkConnectPropConnect pLink)
  {
    // Replaces the cache; a null argument makes the next getLinkConnectPropConnect build a fresh
    // link.
    mLinkConnectPropConnect = pLink;
  }

  /**
   * Reads the data server that the logical schema pLschemaName reaches in the context pContextCode.
   */
  public static SnpConnect getSnpConnect(String pLschemaName, String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Both connection arguments are pSecurityConnection, as in getObjectByIdent. The subquery goes
    // from logical schema to physical schema through SNP_PSCHEMA_CONT for the given context and
    // must yield at most one I_CONNECT. No match gives an empty vector; more than one makes the
    // database reject the scalar subquery.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pLschemaName, Types.VARCHAR, "LSCHEMA_NAME"), new SnpsParam(pContextCode, Types.VARCHAR, "CONTEXT_CODE") },
                              pSecurityConnection, pSecurityConnection, pSecurityToken,
                              "SNP_CONNECT.I_CONNECT = (select P.I_CONNECT from SNP_PSCHEMA P, SNP_PSCHEMA_CONT PC, SNP_LSCHEMA L, SNP_CONTEXT C"
                              + " where PC.I_PSCHEMA=P.I_PSCHEMA and PC.I_LSCHEMA=L.I_LSCHEMA and PC.I_CONTEXT=C.I_CONTEXT"
                              + " and L.LSCHEMA_NAME=:LSCHEMA_NAME and C.CONTEXT_CODE=:CONTEXT_CODE)");
    // Turns no match into the same exception that getObjectByIdent throws.
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpConnect.getSnpConnect :  " + MSG_OBJ_NOT_EXIST);
    // The first element of the vector is returned.
    return (SnpConnect) lst.firstElement();
  }

  /**
   * Reads the data server named pConName.
   */
  public static SnpConnect getSnpConnectByName(String pConName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Matches the name exactly as bound. If several rows share the name, all are read and the
    // first is returned, with no ORDER BY to fix which one that is.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pConName, Types.VARCHAR, "CON_NAME") }, pSecurityConnection, pSecurityConnection, pSecurityToken, "CON_NAME=:CON_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpConnect.getSnpConnectByName :  " + MSG_OBJ_NOT_EXIST);
    return (SnpConnect) lst.firstElement();
  }

  /**
   * Reads the data server that the logical schema pLschemaName reaches in the context pContextCode.
   */
  public static SnpConnect getSnpConnectByLSchemaNameAndContext(String pLschemaName, String pContextCode, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Delegates to getSnpConnect with the same arguments, so it behaves identically.
    return getSnpConnect(pLschemaName, pContextCode, pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * Builds, without storing it, a JDBC data server of the technology pTechno (e.g. to test a connection).
   */
  public static SnpConnect createSnpConnect(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, String pConName, String pUserName, String pPass, String pJavaDriver, String pJavaUrl, SnpTechno pTechno) throws Exception
  {
    // Gets the master repository as both connections, but nothing is written: no key is allocated
    // and insertAction is not called.
    SnpConnect connect = new SnpConnect(pSecurityToken);
    connect.setRepositoryConnection(pMasterRepository);
    connect.setSecurityConnection(pMasterRepository);
    // Fields are assigned directly, so setterSecurityControl does not run for them.
    connect.ConName = pConName;
    connect.UserName = pUserName;
    connect.Pass = pPass;
    connect.JavaDriver = pJavaDriver;
    connect.JavaUrl = pJavaUrl;
    // A null pTechno makes this line throw NullPointerException.
    connect.ITechno = pTechno.getITechno();
    // Fixed to "0"; every JNDI field stays null.
    connect.IndJndi = "0";
    return connect;
  }

  /**
   * Reads the flexfield values of this data server.
   */
  public Vector getFFValues() throws Exception
  {
    // Selects the flexfield values by object kind and instance: I_OBJECTS comes from
    // getSnpObjectIObject and I_INSTANCE from IConnect, read straight from the field without the
    // getter's security check.
    return SnpFfValue.getObjectLst(new SnpsParam[] { new SnpsParam(getSnpObjectIObject(), Types.NUMERIC, "I_OBJECTS"), new SnpsParam(IConnect, Types.NUMERIC, "I_INSTANCE") },
                                   RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE");
  }

  /**
   * Returns the name of this data server.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    // Same security check and same value as getConName.
    return ConName;
  }

  /**
   * Returns the export file name of this data server: CONN_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "SRV1" gives "CONN_SRV1.xml"; a null pName gives "CONN_null.xml" through
    // string concatenation.
    return "CONN_" + pName + ".xml";
  }
}
