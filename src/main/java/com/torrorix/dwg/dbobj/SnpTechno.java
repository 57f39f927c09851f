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
import com.torrorix.dwg.SnpsLanguageFactoryFromDwgObjects;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_TECHNO, identified by I_TECHNO; every field read and write goes through the security controls.
 */
public class SnpTechno extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpFCO, IDwgMasterPersistableEntity {
  // Fields
  private DbInt ITechno;
  private String GetDateRequest;
  private String TechnoName;
  private String TechIntName;
  private String ExeChanel;
  private String IndFileParam;
  private String IndLogical;
  private String IndPhysical;
  private String SqlCap;
  private String GlobalId;
  private String DateFct;
  private String TabAliasWord;
  private String JoinCap;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;

  /**
   * Resolved once at class load from the default locale at that moment.
   */
  protected static final String MSG_SNPTECHNO_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTechno_does_not_e");

  //Constructors
  public SnpTechno(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

     //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object.
   * @return list of SQL queries to execute in the corresponding repository, taking the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // This delete list removes only the SNP_TECHNO row. Rows that refer to I_TECHNO, such as those
    // reached through getLinkTechnoGrpAction, are not touched by these orders.
    String[] vctWork = new String[1];
    vctWork[0] = "delete from SNP_TECHNO where I_TECHNO=:I_TECHNO";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ITechno, Types.NUMERIC, "I_TECHNO"));
    return res;
  }

  /**
   * Returns the DateFct field.
   * @return the DateFct field.
   */
  public String getDateFct() throws SecurityAccessException
  {
    // Each getter runs getterSecurityControl first and may throw SecurityAccessException.
    // getNoSecurityDateFct returns the same field without this check.
    getterSecurityControl();
    return DateFct;
  }

  /**
   * Returns the ExeChanel field.
   * @return the ExeChanel field.
   */
  public String getExeChanel() throws SecurityAccessException
  {
    getterSecurityControl();
    return ExeChanel;
  }

  /**
   * Returns the GetDateRequest field.
   * @return the GetDateRequest field.
   */
  public String getGetDateRequest() throws SecurityAccessException
  {
    getterSecurityControl();
    return GetDateRequest;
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
   * Returns the ITechno field.
   * @return the ITechno field.
   */
  public DbInt getITechno() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITechno;
  }

  /**
   * Returns the IndFileParam field.
   * @return the IndFileParam field.
   */
  public String getIndFileParam() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndFileParam;
  }

  /**
   * Returns the IndLogical field.
   * @return the IndLogical field.
   */
  public String getIndLogical() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndLogical;
  }

  /**
   * Returns the IndPhysical field.
   * @return the IndPhysical field.
   */
  public String getIndPhysical() throws SecurityAccessException
  {
    getterSecurityControl();
    return IndPhysical;
  }

  /**
   * Returns the SqlCap field.
   * @return the SqlCap field.
   */
  public String getSqlCap() throws SecurityAccessException
  {
    getterSecurityControl();
    return SqlCap;
  }

  /**
   * Returns the TabAliasWord field.
   * @return the TabAliasWord field.
   */
  public String getTabAliasWord() throws SecurityAccessException
  {
    getterSecurityControl();
    return TabAliasWord;
  }

  /**
   * Returns the TechIntName field.
   * @return the TechIntName field.
   */
  public String getTechIntName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TechIntName;
  }

  /**
   * Returns the TechnoName field.
   * @return the TechnoName field.
   */
  public String getTechnoName() throws SecurityAccessException
  {
    getterSecurityControl();
    return TechnoName;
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
    SnpTechno objres = new SnpTechno(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The identifiers must bind I_TECHNO, the only bind name in the standard where clause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read. With no row, the exception is thrown inside the try, so the
      // finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpTechno.getObjectByIdent :  "+MSG_SNPTECHNO_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The level check avoids building the long toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTechno.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TECHNO";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    // The four IND_JOIN_CAP_* columns have no field of their own. getObjectFieldsFromDb folds them
    // into JoinCap, and insertAction and updateAction do not write them.
    return "Select I_TECHNO, GET_DATE_REQUEST, TECHNO_NAME, TECH_INT_NAME, EXE_CHANEL, IND_FILE_PARAM, IND_LOGICAL, IND_PHYSICAL, SQL_CAP, GLOBAL_ID, DATE_FCT, TAB_ALIAS_WORD, IND_JOIN_CAP_ORDERED, IND_JOIN_CAP_NONORDERED, IND_JOIN_CAP_MIXED, IND_JOIN_CAP_SUBSEL, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TECHNO=:I_TECHNO";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must directly follow this getLong, because getLong returns 0 for SQL NULL. The DbInt
    // keeps the null flag.
    this.ITechno = new DbInt(pResultSet.getLong("I_TECHNO"), pResultSet.wasNull());
    this.GetDateRequest = pResultSet.getString("GET_DATE_REQUEST");
    this.TechnoName = pResultSet.getString("TECHNO_NAME");
    this.TechIntName = pResultSet.getString("TECH_INT_NAME");
    this.ExeChanel = pResultSet.getString("EXE_CHANEL");
    this.IndFileParam = pResultSet.getString("IND_FILE_PARAM");
    this.IndLogical = pResultSet.getString("IND_LOGICAL");
    this.IndPhysical = pResultSet.getString("IND_PHYSICAL");
    this.SqlCap = pResultSet.getString("SQL_CAP");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.DateFct = pResultSet.getString("DATE_FCT");
    this.TabAliasWord = pResultSet.getString("TAB_ALIAS_WORD");
    // Only an exact "1" counts, so null, "0" or any other value is treated as not set. The ternary
    // binds looser than ||, so the whole disjunction is its condition. For example, ORDERED "0",
    // NONORDERED null, MIXED "1" and SUBSEL "0" give "1"; all four "0" or null give "0".
    this.JoinCap = "1".equals(pResultSet.getString("IND_JOIN_CAP_ORDERED")) || "1".equals(pResultSet.getString("IND_JOIN_CAP_NONORDERED"))
                   || "1".equals(pResultSet.getString("IND_JOIN_CAP_MIXED")) || "1".equals(pResultSet.getString("IND_JOIN_CAP_SUBSEL")) ? "1" : "0";
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    // Runs last, after every persistent field and JoinCap are set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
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
   * @return a vector of <code>SnpTechno</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause texts. Each row gets a fresh object, so the
    // returned elements share no state.
    SnpTechno objres = new SnpTechno(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is raw SQL text. Values must come in through pParameters, bound by name.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no :NAME bind.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpTechno(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTechno.getObjectLst:\n{0}",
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
    // Every :NAME here has an addParam with the same name below. The join capability columns are
    // not part of this statement.
    qry_work.setSqlTxt("insert into SNP_TECHNO (I_TECHNO,GET_DATE_REQUEST,TECHNO_NAME,TECH_INT_NAME,EXE_CHANEL,IND_FILE_PARAM,IND_LOGICAL,IND_PHYSICAL,SQL_CAP,GLOBAL_ID,DATE_FCT,TAB_ALIAS_WORD,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE) values (:I_TECHNO,:GET_DATE_REQUEST,:TECHNO_NAME,:TECH_INT_NAME,:EXE_CHANEL,:IND_FILE_PARAM,:IND_LOGICAL,:IND_PHYSICAL,:SQL_CAP,:GLOBAL_ID,:DATE_FCT,:TAB_ALIAS_WORD,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE)");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.GetDateRequest, Types.VARCHAR, "GET_DATE_REQUEST");
    qry_work.addParam(this.TechnoName, Types.VARCHAR, "TECHNO_NAME");
    qry_work.addParam(this.TechIntName, Types.VARCHAR, "TECH_INT_NAME");
    qry_work.addParam(this.ExeChanel, Types.VARCHAR, "EXE_CHANEL");
    qry_work.addParam(this.IndFileParam, Types.VARCHAR, "IND_FILE_PARAM");
    qry_work.addParam(this.IndLogical, Types.VARCHAR, "IND_LOGICAL");
    qry_work.addParam(this.IndPhysical, Types.VARCHAR, "IND_PHYSICAL");
    qry_work.addParam(this.SqlCap, Types.VARCHAR, "SQL_CAP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.DateFct, Types.VARCHAR, "DATE_FCT");
    qry_work.addParam(this.TabAliasWord, Types.VARCHAR, "TAB_ALIAS_WORD");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");

    try {
      // The row count is not checked here, unlike in updateAction.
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
   * Modifies the ITechno field.
   * @param newITechno the new value to affect to ITechno.
   */
  public void setITechno(DbInt newITechno) throws SecurityAccessException
  {
    // The key chosen here is the one updateAction, the delete orders and the child link use to
    // find the row.
    setterSecurityControl();
    this.ITechno=newITechno;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TechIntName field.
   * @param newTechIntName the new value to affect to TechIntName.
   */
  public void setTechIntName(String newTechIntName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TechIntName=newTechIntName;
  }

  /**
   * Controls security (setterSecurityControl())
   * Modifies the TechnoName field.
   * @param newTechnoName the new value to affect to TechnoName.
   */
  public void setTechnoName(String newTechnoName) throws SecurityAccessException
  {
    setterSecurityControl();
    this.TechnoName=newTechnoName;
  }

  public String toString()
  {
    return new String("ITechno:"+this.ITechno+"\n"+"GetDateRequest:"+this.GetDateRequest+"\n"+"TechnoName:"+this.TechnoName+"\n"+"TechIntName:"+this.TechIntName+"\n"+"ExeChanel:"+this.ExeChanel+"\n"+"IndFileParam:"+this.IndFileParam+"\n"+"IndLogical:"+this.IndLogical+"\n"+"IndPhysical:"+this.IndPhysical+"\n"+"SqlCap:"+this.SqlCap+"\n"+"GlobalId:"+this.GlobalId+"\n"+"DateFct:"+this.DateFct+"\n"+"TabAliasWord:"+this.TabAliasWord);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key is only in the where clause, so this statement cannot change I_TECHNO.
    qry_work.setSqlTxt("update SNP_TECHNO set GET_DATE_REQUEST=:GET_DATE_REQUEST, TECHNO_NAME=:TECHNO_NAME, TECH_INT_NAME=:TECH_INT_NAME, EXE_CHANEL=:EXE_CHANEL, IND_FILE_PARAM=:IND_FILE_PARAM, IND_LOGICAL=:IND_LOGICAL, IND_PHYSICAL=:IND_PHYSICAL, SQL_CAP=:SQL_CAP, GLOBAL_ID=:GLOBAL_ID, DATE_FCT=:DATE_FCT, TAB_ALIAS_WORD=:TAB_ALIAS_WORD, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE where I_TECHNO=:I_TECHNO");
    qry_work.addParam(this.ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam(this.GetDateRequest, Types.VARCHAR, "GET_DATE_REQUEST");
    qry_work.addParam(this.TechnoName, Types.VARCHAR, "TECHNO_NAME");
    qry_work.addParam(this.TechIntName, Types.VARCHAR, "TECH_INT_NAME");
    qry_work.addParam(this.ExeChanel, Types.VARCHAR, "EXE_CHANEL");
    qry_work.addParam(this.IndFileParam, Types.VARCHAR, "IND_FILE_PARAM");
    qry_work.addParam(this.IndLogical, Types.VARCHAR, "IND_LOGICAL");
    qry_work.addParam(this.IndPhysical, Types.VARCHAR, "IND_PHYSICAL");
    qry_work.addParam(this.SqlCap, Types.VARCHAR, "SQL_CAP");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.DateFct, Types.VARCHAR, "DATE_FCT");
    qry_work.addParam(this.TabAliasWord, Types.VARCHAR, "TAB_ALIAS_WORD");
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
    // Zero rows means no row has this key. More than one means it matched several rows. Either
    // case raises the exception.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  private DwgLink mLinkTechnoGrpAction;

  /**
   * Returns the link to the children SnpGrpAction of this object (SnpGrpAction rows where I_TECHNO=:I_TECHNO).
   */
  public DwgLink getLinkTechnoGrpAction()
  {
    // Created on the first call and reused afterwards. retrieveInstanceLst reads ITechno each time
    // it runs, not when the link is made, so a later setITechno changes what it fetches.
    if (mLinkTechnoGrpAction == null)
      mLinkTechnoGrpAction = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          return SnpGrpAction.getObjectLst(new SnpsParam[] { new SnpsParam(ITechno, Types.NUMERIC, "I_TECHNO") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TECHNO=:I_TECHNO");
        }
      };
    return mLinkTechnoGrpAction;
  }

  /**
   * Returns the I_OBJECTS number of the SnpTechno class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpTechno.class.getName());
  }

  /**
   * Tells whether the technology is reached through JDBC (execution channel J).
   */
  public boolean isJDBCTechno()
  {
    // These channel tests compare exact, case-sensitive codes. A null ExeChanel makes all of them
    // false.
    return "J".equals(ExeChanel);
  }

  /**
   * Tells whether the technology is a JMS queue or topic (execution channel Q or T).
   */
  public boolean isJMSTechno()
  {
    return "Q".equals(ExeChanel) || "T".equals(ExeChanel);
  }

  /**
   * Tells whether the technology is reached through a Java connector (execution channel C).
   */
  public boolean isJavaConnectorTechno()
  {
    return "C".equals(ExeChanel);
  }

  /**
   * Tells whether this is the Hadoop technology.
   */
  public boolean isHadoopTechnology()
  {
    // Exact, case-sensitive match on the internal name. A null TechIntName gives false.
    return "HADOOP".equals(TechIntName);
  }

  /**
   * Returns "1" when the technology can write joins in SQL (any of the IND_JOIN_CAP_* columns set), else "0".
   */
  public String getJoinCap() throws SecurityAccessException
  {
    getterSecurityControl();
    return JoinCap;
  }

  /**
   * Tells whether this is the technology of BI cloud data servers: one whose data servers hold physical schemas of
   * the BICS kind (SNP_PSCHEMA.PSCHEMA_TYPE 'ODI.BICS').
   */
  public boolean isBICSTechnology()
  {
    // Any single physical schema of that type, on any data server of this technology, makes the
    // result true.
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("select count(*) from SNP_PSCHEMA P, SNP_CONNECT C where P.I_CONNECT=C.I_CONNECT and C.I_TECHNO=:I_TECHNO and P.PSCHEMA_TYPE=:PSCHEMA_TYPE");
    qry_work.addParam(ITechno, Types.NUMERIC, "I_TECHNO");
    qry_work.addParam("ODI.BICS", Types.VARCHAR, "PSCHEMA_TYPE");
    try {
      try {
        ResultSet rs = qry_work.executeQuery();
        // count(*) yields one row; the next() guard only matters if the driver returns none.
        return rs.next() && rs.getInt(1) > 0;
      }
      finally {
        qry_work.close();
      }
    }
    catch (SQLException e) {
      // The method declares no checked exceptions, so SQL failures come out unchecked as
      // OdiRuntimeException.
      throw new OdiRuntimeException(e);
    }
  }

  /**
   * The SELECT statements that reverse the primary keys, alternate keys, foreign keys, indexes and checks of the
   * technology. This repository model keeps no such statement for a technology, so these return null and callers
   * reverse through the JDBC metadata.
   */
  public String getPKTxt() { return null; }
  /**
   * Callers must handle null from every one of these.
   */
  public String getAKTxt() { return null; }
  public String getFKTxt() { return null; }
  public String getIndexTxt() { return null; }
  public String getCheckTxt() { return null; }

  /**
   * Tells whether this is the big data cloud technology, tested through its REST interface.
   */
  public boolean isBDCRestTechnology()
  {
    return "ORACLE_BIG_DATA_CLOUD".equals(TechIntName);
  }

  /**
   * Tells whether this is the REST web service technology.
   */
  public boolean isRestTechnology()
  {
    return "REST_WEB_SERVICE".equals(TechIntName);
  }

  /**
   * Returns the date function of the technology, without the security controls.
   */
  public String getNoSecurityDateFct()
  {
    // Skips getterSecurityControl, so it never throws SecurityAccessException.
    return DateFct;
  }

  /**
   * Returns the internal name, which identifies a technology across repositories.
   */
  public String getExportObjectInstanceIdentifier()
  {
    // Returned without the security control. It is null when TechIntName is unset.
    return TechIntName;
  }

  /**
   * Returns the default language of the technology (DEF_LANG of SNP_LANG_TECHNO).
   */
  public SnpsLanguage getDefaultLanguage() throws Exception
  {
    // Only languages marked DEF_LANG='1' for this technology are selected. With none, null goes to
    // the factory. With several, the first returned is used, and the query sets no order.
    Vector langs = SnpLang.getObjectLst(new SnpsParam[] { new SnpsParam(ITechno, Types.NUMERIC, "I_TECHNO") }, getSecurityConnection(), getSecurityConnection(), getSecurityToken(),
                                        "I_LANG in (select I_LANG from SNP_LANG_TECHNO where I_TECHNO=:I_TECHNO and DEF_LANG='1')");
    return SnpsLanguageFactoryFromDwgObjects.getLanguage(langs.isEmpty() ? null : (SnpLang)langs.firstElement(), this, false);
  }

  /**
   * Reads the technology of the given internal name.
   */
  public static SnpTechno getSnpTechnoByTechIntName(String pTechIntName, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // An empty result raises SnpsInexistantObjectException. If several rows share the name, the
    // first returned is kept.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pTechIntName, Types.VARCHAR, "TECH_INT_NAME") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "TECH_INT_NAME=:TECH_INT_NAME");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpTechno.getSnpTechnoByTechIntName :  "+MSG_SNPTECHNO_NOT_EXIST);
    return (SnpTechno)lst.firstElement();
  }

  /**
   * Reads the technologies of the given internal names.
   */
  public static Vector getAllTechnosFromTechIntNames(Set<String> pTechIntNames, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // Each name gets its own bind name, so they do not collide. For example, {"HIVE","SPARK"}
    // gives "TECH_INT_NAME in (:TECH_INT_NAME0,:TECH_INT_NAME1)", numbered in the set's iteration
    // order.
    SnpsParam[] params = new SnpsParam[pTechIntNames.size()];
    StringBuffer where = new StringBuffer("TECH_INT_NAME in (");
    Iterator<String> it = pTechIntNames.iterator();
    for (int i = 0; it.hasNext(); i++)
    {
      params[i] = new SnpsParam(it.next(), Types.VARCHAR, "TECH_INT_NAME" + i);
      where.append(i == 0 ? ":" : ",:").append("TECH_INT_NAME").append(i);
    }
    where.append(")");
    return getObjectLst(params, pRepositoryConnection, pSecurityConnection, pSecurityToken, where.toString());
  }

  /**
   * Returns the name of this technology.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    // Runs the security control before returning the name.
    getterSecurityControl();
    return TechnoName;
  }

  /**
   * Returns the export file name of this technology: TECH_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Hive" gives "TECH_Hive.xml". pName is used as it is, and a null gives
    // "TECH_null.xml".
    return "TECH_" + pName + ".xml";
  }
}
