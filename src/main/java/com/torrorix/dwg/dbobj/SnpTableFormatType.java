package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_TABLE_FORMAT_TYPE, identified by I_TABLE_FORMAT_TYPE; every field read and write goes through the security controls.
 */
public class SnpTableFormatType extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt ITableFormatType;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String Name;
  private String IndIsSeeded;
  private String IndHiveType;
  private String IndGenericType;
  private DbInt IntVersion;

  /**
   * Resolved once, when the class loads, using the default locale at that moment. Later locale
   * changes do not alter the text.
   */
  protected static final String MSG_SNPTABLEFORMATTYPE_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTableFormatType_does_not_e");

  //Constructors
  public SnpTableFormatType(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    vctWork[0] = "delete from SNP_TABLE_FORMAT_TYPE where I_TABLE_FORMAT_TYPE=:I_TABLE_FORMAT_TYPE";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE"));
    return res;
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
    SnpTableFormatType objres = new SnpTableFormatType(pSecurityToken);
    objres.setRepositoryConnection(pSecurityConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    // The identifiers must bind I_TABLE_FORMAT_TYPE, because that is the only bind name in the
    // standard where clause.
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first matching row is read. With no row, the exception is thrown inside the try,
      // so the finally block still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpTableFormatType.getObjectByIdent :  "+MSG_SNPTABLEFORMATTYPE_NOT_EXIST);
      }
    }
    finally {
      // Closing in finally releases the query on every path, including a failure while reading
      // fields and the missing-row exception.
      qry_work.close();
    }
    // The level check skips building the toString text when FINER logging is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTableFormatType.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TABLE_FORMAT_TYPE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_TABLE_FORMAT_TYPE, GLOBAL_ID, FIRST_USER, LAST_USER, FIRST_DATE, LAST_DATE, NAME, IND_IS_SEEDED, IND_HIVE_TYPE, IND_GENERIC_TYPE, INT_VERSION";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TABLE_FORMAT_TYPE=:I_TABLE_FORMAT_TYPE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must follow the getLong of the same column directly, because getLong returns 0 for
    // SQL NULL. The DbInt keeps that null flag, so moving another read between the two calls would
    // attach the wrong flag.
    this.ITableFormatType = new DbInt(pResultSet.getLong("I_TABLE_FORMAT_TYPE"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.Name = pResultSet.getString("NAME");
    this.IndIsSeeded = pResultSet.getString("IND_IS_SEEDED");
    this.IndHiveType = pResultSet.getString("IND_HIVE_TYPE");
    this.IndGenericType = pResultSet.getString("IND_GENERIC_TYPE");
    // Same pairing as the key: a NULL INT_VERSION becomes a DbInt flagged null, not a real zero.
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // Runs last, after every persistent field holds the row's values.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // This format type is always located in the master repository.
    return "M";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpTableFormatType</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the clause texts. Each row gets its own new object, so the
    // returned elements never share state.
    SnpTableFormatType objres = new SnpTableFormatType(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pSecurityConnection.getConnectConnection());
    // pWhereClause is appended as raw SQL text. Values reach it only through pParameters, bound by
    // name.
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
        objres = new SnpTableFormatType(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTableFormatType.getObjectLst:\n{0}",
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
    // Every :NAME in this text has an addParam below with the same name. Adding a column needs the
    // column, the bind and the addParam together.
    qry_work.setSqlTxt("insert into SNP_TABLE_FORMAT_TYPE (I_TABLE_FORMAT_TYPE,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,NAME,IND_IS_SEEDED,IND_HIVE_TYPE,IND_GENERIC_TYPE,INT_VERSION) values (:I_TABLE_FORMAT_TYPE,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:NAME,:IND_IS_SEEDED,:IND_HIVE_TYPE,:IND_GENERIC_TYPE,:INT_VERSION)");
    qry_work.addParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.IndIsSeeded, Types.VARCHAR, "IND_IS_SEEDED");
    qry_work.addParam(this.IndHiveType, Types.VARCHAR, "IND_HIVE_TYPE");
    qry_work.addParam(this.IndGenericType, Types.VARCHAR, "IND_GENERIC_TYPE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");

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

  public String toString()
  {
    // Prints only the key; the FINER logs of the readers show this text.
    return new String("ITableFormatType:"+this.ITableFormatType);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key appears both in the set list (assigned its own value) and in the where clause, both
    // taken from the one I_TABLE_FORMAT_TYPE bind.
    qry_work.setSqlTxt("update SNP_TABLE_FORMAT_TYPE set I_TABLE_FORMAT_TYPE=:I_TABLE_FORMAT_TYPE, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, NAME=:NAME, IND_IS_SEEDED=:IND_IS_SEEDED, IND_HIVE_TYPE=:IND_HIVE_TYPE, IND_GENERIC_TYPE=:IND_GENERIC_TYPE, INT_VERSION=:INT_VERSION where I_TABLE_FORMAT_TYPE=:I_TABLE_FORMAT_TYPE");
    qry_work.addParam(this.ITableFormatType, Types.NUMERIC, "I_TABLE_FORMAT_TYPE");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.IndIsSeeded, Types.VARCHAR, "IND_IS_SEEDED");
    qry_work.addParam(this.IndHiveType, Types.VARCHAR, "IND_HIVE_TYPE");
    qry_work.addParam(this.IndGenericType, Types.VARCHAR, "IND_GENERIC_TYPE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means no row has this key any more. More than one means the key matched several
    // rows. Either case raises the exception.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS number of the SnpTableFormatType class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so renaming or moving this class changes
    // the result.
    return SnpObject.getIObjectsOfClass(SnpTableFormatType.class.getName());
  }

  /**
   * Returns the export file name of this datastore format: FORMAT_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Parquet" gives "FORMAT_Parquet.xml". pName is used as it is, and a null
    // gives "FORMAT_null.xml".
    return "FORMAT_" + pName + ".xml";
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security control runs before the value is returned and may throw
    // SecurityAccessException.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Returns the name of this table format type.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return Name;
  }
}
