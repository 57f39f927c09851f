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
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Value of a flexfield on an object of the master repository: one row of SNP_FF_VALUEM, identified by I_OBJECTS,
 * I_INSTANCE and FF_CODE.
 */
public class SnpFfValue extends DwgObject {
  // Fields
  private DbInt IObjects;
  private DbInt IInstance;
  private String FfCode;
  private String ShortTxtValue;
  private String LongTxtValue;
  private String NumValue;

  //Constructors
  public SnpFfValue(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the FfCode field (column FF_CODE).
   */
  public String getFfCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return FfCode;
  }

  /**
   * Returns the IInstance field (column I_INSTANCE).
   */
  public DbInt getIInstance() throws SecurityAccessException
  {
    getterSecurityControl();
    return IInstance;
  }

  /**
   * Returns the IObjects field (column I_OBJECTS).
   */
  public DbInt getIObjects() throws SecurityAccessException
  {
    getterSecurityControl();
    return IObjects;
  }

  /**
   * Reads the object identified by the given parameters (I_OBJECTS, I_INSTANCE, FF_CODE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpFfValue objres = new SnpFfValue(pSecurityToken);
    // The row is read through the security connection, not pRepositoryConnection, and the object
    // keeps that connection as its repository connection too. This matches location "M" returned
    // by getObjectLocation.
    objres.setRepositoryConnection(pSecurityConnection); // Force the repository connection !
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The parameters bind in order to I_OBJECTS, I_INSTANCE and FF_CODE in the where clause, the
    // same order getObjectIdentfiers returns.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is used. With no row, SnpsInexistantObjectException is thrown, and the
      // finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpFfValue.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // The guard keeps toString from building its text unless FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpFfValue.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_FF_VALUEM";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_FF_VALUEM.I_OBJECTS, SNP_FF_VALUEM.I_INSTANCE, SNP_FF_VALUEM.FF_CODE, SNP_FF_VALUEM.SHORT_TXT_VALUE, SNP_FF_VALUEM.LONG_TXT_VALUE, SNP_FF_VALUEM.NUM_VALUE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_OBJECTS=:I_OBJECTS and I_INSTANCE=:I_INSTANCE and FF_CODE=:FF_CODE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must come right after the getLong it checks. getLong gives 0 for SQL NULL, and DbInt
    // keeps the null flag apart from that 0.
    this.IObjects = new DbInt(pResultSet.getLong("I_OBJECTS"), pResultSet.wasNull());
    this.IInstance = new DbInt(pResultSet.getLong("I_INSTANCE"), pResultSet.wasNull());
    this.FfCode = pResultSet.getString("FF_CODE");
    this.ShortTxtValue = pResultSet.getString("SHORT_TXT_VALUE");
    this.LongTxtValue = pResultSet.getString("LONG_TXT_VALUE");
    // NUM_VALUE is read as a string, so getValue hands back text even for a number.
    this.NumValue = pResultSet.getString("NUM_VALUE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[3];
    // The positions must follow the where clause, since these parameters carry no bind names.
    LParams[0] = new SnpsParam(this.IObjects, Types.NUMERIC);
    LParams[1] = new SnpsParam(this.IInstance, Types.NUMERIC);
    LParams[2] = new SnpsParam(this.FfCode, Types.VARCHAR);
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
   * @return a vector of <code>SnpFfValue</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause strings. Each row gets its own new object, so
    // the vector never holds the same instance twice.
    SnpFfValue objres = new SnpFfValue(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is added word for word. Its bind names must match pParameters, and null selects
    // every row.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpFfValue(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpFfValue.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  /**
   * Controls security (setterSecurityControl()) and modifies the IInstance field (column I_INSTANCE).
   */
  public void setIInstance(DbInt newIInstance) throws SecurityAccessException
  {
    setterSecurityControl();
    // I_INSTANCE is part of the key, so changing it changes which row the identifiers point at.
    this.IInstance=newIInstance;
  }

  public String toString()
  {
    return "IObjects:" + this.IObjects + "\n" + "IInstance:" + this.IInstance + "\n" + "FfCode:" + this.FfCode + "\n" + "ShortTxtValue:" + this.ShortTxtValue + "\n" + "LongTxtValue:" + this.LongTxtValue + "\n" + "NumValue:" + this.NumValue;
  }

  /**
   * Returns the value of the flexfield: its short text, else its long text, else its number.
   */
  public Object getValue() throws SecurityAccessException
  {
    getterSecurityControl();
    // The first non-null value wins. For example, short "A" and number "5" give "A", and short
    // null with long null and number "5" gives "5". All three null gives null.
    return ShortTxtValue != null ? ShortTxtValue : LongTxtValue != null ? LongTxtValue : NumValue;
  }
}
