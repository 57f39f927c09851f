package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Model folder: one row of SNP_MOD_FOLDER in the work repository, identified by I_MOD_FOLDER.
 */
public class SnpModFolder extends DwgObject implements ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IModFolder;
  private DbInt ParIModFolder;
  private String ModFolderName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt ITxtDescription;
  private DbInt IntVersion;

  //Constructors
  public SnpModFolder(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the GlobalId field.
   * @return the GlobalId field.
   */
  public String getGlobalId() throws SecurityAccessException
  {
    // The security check runs before the field is returned; if it throws, nothing is returned.
    getterSecurityControl();
    return GlobalId;
  }

  /**
   * Reads the object identified by the given parameters (I_MOD_FOLDER) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpModFolder objres = new SnpModFolder(pSecurityToken);
    // SNP_MOD_FOLDER is in the work repository ("W"), so reads use the repository connection, not
    // the security one.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpModFolder.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpModFolder.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MOD_FOLDER";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_MOD_FOLDER.I_MOD_FOLDER, SNP_MOD_FOLDER.PAR_I_MOD_FOLDER, SNP_MOD_FOLDER.MOD_FOLDER_NAME, SNP_MOD_FOLDER.GLOBAL_ID, SNP_MOD_FOLDER.FIRST_USER, SNP_MOD_FOLDER.LAST_USER, SNP_MOD_FOLDER.FIRST_DATE, SNP_MOD_FOLDER.LAST_DATE, SNP_MOD_FOLDER.I_TXT_DESCRIPTION, SNP_MOD_FOLDER.INT_VERSION, SNP_MOD_FOLDER.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MOD_FOLDER=:I_MOD_FOLDER";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull refers to the getLong just before it, so keep the pairs intact. A NULL column
    // gives a null DbInt, not 0.
    this.IModFolder = new DbInt(pResultSet.getLong("I_MOD_FOLDER"), pResultSet.wasNull());
    this.ParIModFolder = new DbInt(pResultSet.getLong("PAR_I_MOD_FOLDER"), pResultSet.wasNull());
    this.ModFolderName = pResultSet.getString("MOD_FOLDER_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.ITxtDescription = new DbInt(pResultSet.getLong("I_TXT_DESCRIPTION"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class. It is the inherited field, filled from the
    // IND_CHANGE column that the select clause adds last.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IModFolder, Types.NUMERIC);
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
   * @return a vector of <code>SnpModFolder</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpModFolder objres = new SnpModFolder(pSecurityToken);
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
      // No row gives an empty vector, not an exception.
      while (infoobj.next()) {
        objres = new SnpModFolder(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpModFolder.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Lists only the key, parent, name and global id; the FINER logs use it.
    return "IModFolder:" + this.IModFolder + "\n" + "ParIModFolder:" + this.ParIModFolder + "\n" + "ModFolderName:" + this.ModFolderName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the class name, so renaming or moving this class changes which SNP_OBJECT
    // row is found.
    return SnpObject.getIObjectsOfClass(SnpModFolder.class.getName());
  }

  /**
   * Returns the export file name of this model folder: MFOL_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "Sales" gives "MFOL_Sales.xml".
    return "MFOL_" + pName + ".xml";
  }

  /**
   * Returns the name of this model folder.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ModFolderName;
  }

  /**
   * Returns the container of this object: its parent model folder (PAR_I_MOD_FOLDER), or null at the top.
   */
  public DwgObject getParentObject() throws Exception
  {
    // A null PAR_I_MOD_FOLDER marks a top-level folder. Otherwise the parent is read again from
    // the database on each call, so walking up n levels costs n queries. The parameter is named
    // I_MOD_FOLDER to match the where clause. A parent row that is gone throws
    // SnpsInexistantObjectException.
    return DbInt.isNull(ParIModFolder) ? null : SnpModFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(ParIModFolder, Types.NUMERIC, "I_MOD_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
