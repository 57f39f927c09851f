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
 * Cube of a dimensional model: one row of SNP_CUBE in the work repository, identified by I_CUBE.
 */
public class SnpCube extends DwgObject implements ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt ICube;
  private DbInt IOwnerDimMod;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String Name;
  private String Description;
  private String PatternName;
  private String OrphanInvDimKey;
  private String OrphanNullDimKey;
  private DbInt ICubeTable;
  private DbInt IErrTable;
  private DbInt IntVersion;

  //Constructors
  public SnpCube(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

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
   * Reads the object identified by the given parameters (I_CUBE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpCube objres = new SnpCube(pSecurityToken);
    // This object's location is "W", so the object and its read both use pRepositoryConnection,
    // whereas SnpContext and SnpConnectProp use the security connection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // If no row has this I_CUBE, SnpsInexistantObjectException is thrown, and the finally block
      // still closes the query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpCube.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCube.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_CUBE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // IND_CHANGE is selected with the declared columns, and getObjectFieldsFromDb reads it last.
    return "Select SNP_CUBE.I_CUBE, SNP_CUBE.I_OWNER_DIM_MOD, SNP_CUBE.GLOBAL_ID, SNP_CUBE.FIRST_USER, SNP_CUBE.LAST_USER, SNP_CUBE.FIRST_DATE, SNP_CUBE.LAST_DATE, SNP_CUBE.NAME, SNP_CUBE.DESCRIPTION, SNP_CUBE.PATTERN_NAME, SNP_CUBE.ORPHAN_INV_DIM_KEY, SNP_CUBE.ORPHAN_NULL_DIM_KEY, SNP_CUBE.I_CUBE_TABLE, SNP_CUBE.I_ERR_TABLE, SNP_CUBE.INT_VERSION, SNP_CUBE.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_CUBE=:I_CUBE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must follow the getLong of its own column. Moving a getString between them
    // would test the wrong column.
    this.ICube = new DbInt(pResultSet.getLong("I_CUBE"), pResultSet.wasNull());
    this.IOwnerDimMod = new DbInt(pResultSet.getLong("I_OWNER_DIM_MOD"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.Name = pResultSet.getString("NAME");
    this.Description = pResultSet.getString("DESCRIPTION");
    this.PatternName = pResultSet.getString("PATTERN_NAME");
    this.OrphanInvDimKey = pResultSet.getString("ORPHAN_INV_DIM_KEY");
    this.OrphanNullDimKey = pResultSet.getString("ORPHAN_NULL_DIM_KEY");
    this.ICubeTable = new DbInt(pResultSet.getLong("I_CUBE_TABLE"), pResultSet.wasNull());
    this.IErrTable = new DbInt(pResultSet.getLong("I_ERR_TABLE"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ICube, Types.NUMERIC);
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
   * @return a vector of <code>SnpCube</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This first instance only supplies the SQL clauses. Each row below gets a new one.
    SnpCube objres = new SnpCube(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause goes into the SQL text as it stands, so values belong in pParameters. With a
    // null clause, every cube is read.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Each cube is bound to pRepositoryConnection. When no row matches, the vector is empty.
      while (infoobj.next()) {
        objres = new SnpCube(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpCube.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    // Only the key, the owner and GLOBAL_ID go into the text, which keeps the FINER log lines
    // short.
    return "ICube:" + this.ICube + "\n" + "IOwnerDimMod:" + this.IOwnerDimMod + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is keyed by the fully qualified class name, so moving or renaming this class
    // changes the result.
    return SnpObject.getIObjectsOfClass(SnpCube.class.getName());
  }

  /**
   * Returns the export file name of this cube: CUB_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "SALES" gives "CUB_SALES.xml". A null pName gives "CUB_null.xml".
    return "CUB_" + pName + ".xml";
  }

  /**
   * Returns the name of this cube.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return Name;
  }

  /**
   * Returns the container of this object: its dimensional model (I_OWNER_DIM_MOD).
   */
  public DwgObject getParentObject() throws Exception
  {
    // With no owner, this returns null without a query. Otherwise each call reads the dimensional
    // model again. The bind variable is named I_DIM_MOD, not I_OWNER_DIM_MOD.
    return DbInt.isNull(IOwnerDimMod) ? null : SnpDimensionMod.getObjectByIdent(new SnpsParam[] { new SnpsParam(IOwnerDimMod, Types.NUMERIC, "I_DIM_MOD") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
