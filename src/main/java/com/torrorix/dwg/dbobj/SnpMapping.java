package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Mapping of the work repository: one row of SNP_MAPPING, identified by I_MAPPING.
 */
public class SnpMapping extends DwgScenSource implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpShortcutable, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IMapping;
  /**
   * I_FOLDER keys the folder that getParentObject reads; a SQL NULL here is held as a DbInt
   * flagged null, not as a Java null.
   */
  private DbInt IFolder;
  private String Name;
  private String IsReusable;
  private String PropValues;
  /**
   * Only the null state of this field decides isShortcut; its value is never read in this class.
   */
  private DbInt IScMapping;
  /**
   * getShortcutBaseObject reads the mapping keyed by this field.
   */
  private DbInt IScBaseMapping;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String BusinessName;
  private String Descript;
  private String ScOrigMappingTag;
  private DbInt IScOrigMapping;
  private String MetadataVersion;
  private DbInt IOwnerMapping;
  private DbInt IntVersion;

  //Constructors
  public SnpMapping(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Only the SNP_MAPPING row is deleted; the SnpMapProp rows reached through
    // getLinkMappingMapProp are not touched by this order.
    return new String[] { "delete from SNP_MAPPING where I_MAPPING=:I_MAPPING" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // The parameter name must match the bind variable :I_MAPPING in the delete order.
    res.addElement(new SnpsParam(this.IMapping, Types.NUMERIC, "I_MAPPING"));
    return res;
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
   * Returns the IsReusable field (column IS_REUSABLE).
   */
  public String getIsReusable() throws SecurityAccessException
  {
    getterSecurityControl();
    return IsReusable;
  }

  /**
   * Reads the object identified by the given parameters (I_MAPPING) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpMapping objres = new SnpMapping(pSecurityToken);
    // The connections are set before the query so the returned object can later insert, update or
    // follow links on the same connection.
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // The where clause names :I_MAPPING, so pParameters must carry a parameter of that name.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row is read; the key is expected to match at most one row.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        // The state is set only after every field is loaded; if loading throws, it is never set.
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpMapping.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // Runs on every path, including the not-found throw, so the query is always closed.
      qry_work.close();
    }
    // The level test keeps toString from being built when FINER is off.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapping.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_MAPPING";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    // Each column here must be read by name in getObjectFieldsFromDb. IND_CHANGE has no field
    // declared in this class, so IndChange comes from a superclass.
    return "Select SNP_MAPPING.I_MAPPING, SNP_MAPPING.I_FOLDER, SNP_MAPPING.NAME, SNP_MAPPING.IS_REUSABLE, SNP_MAPPING.PROP_VALUES, SNP_MAPPING.I_SC_MAPPING, SNP_MAPPING.I_SC_BASE_MAPPING, SNP_MAPPING.GLOBAL_ID, SNP_MAPPING.FIRST_USER, SNP_MAPPING.LAST_USER, SNP_MAPPING.FIRST_DATE, SNP_MAPPING.LAST_DATE, SNP_MAPPING.BUSINESS_NAME, SNP_MAPPING.DESCRIPT, SNP_MAPPING.SC_ORIG_MAPPING_TAG, SNP_MAPPING.I_SC_ORIG_MAPPING, SNP_MAPPING.METADATA_VERSION, SNP_MAPPING.I_OWNER_MAPPING, SNP_MAPPING.INT_VERSION, SNP_MAPPING.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_MAPPING=:I_MAPPING";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must come right after its getLong, because getLong returns 0 for SQL NULL. For a
    // NULL I_FOLDER, getLong gives 0 and wasNull gives true, so DbInt keeps the null rather than a
    // zero key.
    this.IMapping = new DbInt(pResultSet.getLong("I_MAPPING"), pResultSet.wasNull());
    this.IFolder = new DbInt(pResultSet.getLong("I_FOLDER"), pResultSet.wasNull());
    this.Name = pResultSet.getString("NAME");
    this.IsReusable = pResultSet.getString("IS_REUSABLE");
    this.PropValues = pResultSet.getString("PROP_VALUES");
    this.IScMapping = new DbInt(pResultSet.getLong("I_SC_MAPPING"), pResultSet.wasNull());
    this.IScBaseMapping = new DbInt(pResultSet.getLong("I_SC_BASE_MAPPING"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.BusinessName = pResultSet.getString("BUSINESS_NAME");
    this.Descript = pResultSet.getString("DESCRIPT");
    this.ScOrigMappingTag = pResultSet.getString("SC_ORIG_MAPPING_TAG");
    this.IScOrigMapping = new DbInt(pResultSet.getLong("I_SC_ORIG_MAPPING"), pResultSet.wasNull());
    this.MetadataVersion = pResultSet.getString("METADATA_VERSION");
    this.IOwnerMapping = new DbInt(pResultSet.getLong("I_OWNER_MAPPING"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // Runs last, after every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    // The parameter has no name, so callers bind it by position; the key has a single column.
    LParams[0] = new SnpsParam(this.IMapping, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // "W" matches the use of pRepositoryConnection, not the security connection, for reads and
    // writes in this class.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpMapping</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause methods; each row gets a fresh instance below.
    SnpMapping objres = new SnpMapping(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is pasted into the SQL as is; its bind names must match the names in
    // pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters and a null where clause, every row of SNP_MAPPING is returned.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        // A new instance per row keeps the vector's elements distinct.
        objres = new SnpMapping(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpMapping.getObjectLst:\n{0}",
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
    // The column list, the bind list and the addParam calls below must stay in step with the
    // select clause, or the column is written as NULL or the bind fails.
    qry_work.setSqlTxt("insert into SNP_MAPPING (I_MAPPING,I_FOLDER,NAME,IS_REUSABLE,PROP_VALUES,I_SC_MAPPING,I_SC_BASE_MAPPING,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,BUSINESS_NAME,DESCRIPT,SC_ORIG_MAPPING_TAG,I_SC_ORIG_MAPPING,METADATA_VERSION,I_OWNER_MAPPING,INT_VERSION,IND_CHANGE) values (:I_MAPPING,:I_FOLDER,:NAME,:IS_REUSABLE,:PROP_VALUES,:I_SC_MAPPING,:I_SC_BASE_MAPPING,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:BUSINESS_NAME,:DESCRIPT,:SC_ORIG_MAPPING_TAG,:I_SC_ORIG_MAPPING,:METADATA_VERSION,:I_OWNER_MAPPING,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.IsReusable, Types.VARCHAR, "IS_REUSABLE");
    qry_work.addParam(this.PropValues, Types.VARCHAR, "PROP_VALUES");
    qry_work.addParam(this.IScMapping, Types.NUMERIC, "I_SC_MAPPING");
    qry_work.addParam(this.IScBaseMapping, Types.NUMERIC, "I_SC_BASE_MAPPING");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.BusinessName, Types.VARCHAR, "BUSINESS_NAME");
    qry_work.addParam(this.Descript, Types.VARCHAR, "DESCRIPT");
    qry_work.addParam(this.ScOrigMappingTag, Types.VARCHAR, "SC_ORIG_MAPPING_TAG");
    qry_work.addParam(this.IScOrigMapping, Types.NUMERIC, "I_SC_ORIG_MAPPING");
    qry_work.addParam(this.MetadataVersion, Types.VARCHAR, "METADATA_VERSION");
    qry_work.addParam(this.IOwnerMapping, Types.NUMERIC, "I_OWNER_MAPPING");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    // IndChange is inherited and is written with the other columns.
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      // The row count is not checked; a failed insert surfaces only as an exception.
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

  public String toString()
  {
    // Only the first eight fields are printed, so the FINER logs show nothing after GlobalId.
    return "IMapping:" + this.IMapping + "\n" + "IFolder:" + this.IFolder + "\n" + "Name:" + this.Name + "\n" + "IsReusable:" + this.IsReusable + "\n" + "PropValues:" + this.PropValues + "\n" + "IScMapping:" + this.IScMapping + "\n" + "IScBaseMapping:" + this.IScBaseMapping + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_MAPPING appears only in the where clause; the key itself is never updated.
    qry_work.setSqlTxt("update SNP_MAPPING set I_FOLDER=:I_FOLDER, NAME=:NAME, IS_REUSABLE=:IS_REUSABLE, PROP_VALUES=:PROP_VALUES, I_SC_MAPPING=:I_SC_MAPPING, I_SC_BASE_MAPPING=:I_SC_BASE_MAPPING, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, BUSINESS_NAME=:BUSINESS_NAME, DESCRIPT=:DESCRIPT, SC_ORIG_MAPPING_TAG=:SC_ORIG_MAPPING_TAG, I_SC_ORIG_MAPPING=:I_SC_ORIG_MAPPING, METADATA_VERSION=:METADATA_VERSION, I_OWNER_MAPPING=:I_OWNER_MAPPING, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_MAPPING=:I_MAPPING");
    // The key is bound even though it is absent from the set list, because the where clause needs
    // it.
    qry_work.addParam(this.IMapping, Types.NUMERIC, "I_MAPPING");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.Name, Types.VARCHAR, "NAME");
    qry_work.addParam(this.IsReusable, Types.VARCHAR, "IS_REUSABLE");
    qry_work.addParam(this.PropValues, Types.VARCHAR, "PROP_VALUES");
    qry_work.addParam(this.IScMapping, Types.NUMERIC, "I_SC_MAPPING");
    qry_work.addParam(this.IScBaseMapping, Types.NUMERIC, "I_SC_BASE_MAPPING");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.BusinessName, Types.VARCHAR, "BUSINESS_NAME");
    qry_work.addParam(this.Descript, Types.VARCHAR, "DESCRIPT");
    qry_work.addParam(this.ScOrigMappingTag, Types.VARCHAR, "SC_ORIG_MAPPING_TAG");
    qry_work.addParam(this.IScOrigMapping, Types.NUMERIC, "I_SC_ORIG_MAPPING");
    qry_work.addParam(this.MetadataVersion, Types.VARCHAR, "METADATA_VERSION");
    qry_work.addParam(this.IOwnerMapping, Types.NUMERIC, "I_OWNER_MAPPING");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows, for a row deleted or a key changed since it was read, or more than one row, raise
    // this. The check runs after the query is closed.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup key is the fully qualified class name, so moving or renaming this class changes
    // which SNP_OBJECT row is found.
    return SnpObject.getIObjectsOfClass(SnpMapping.class.getName());
  }

  /**
   * Returns the name of the column that identifies a SnpMapping.
   */
  public static String getIdentifierColumns()
  {
    return "I_MAPPING";
  }

  private DwgLink mLinkMappingMapProp;

  /**
   * Returns the link to the children SnpMapProp of this object (SnpMapProp rows where I_OWNER_MAPPING=:I_OWNER_MAPPING).
   */
  public DwgLink getLinkMappingMapProp()
  {
    // Created on first call and then reused for the life of this object.
    if (mLinkMappingMapProp == null)
      mLinkMappingMapProp = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IMapping is read when the list is retrieved, not when the link is created, so a key
          // set later is still used.
          return SnpMapProp.getObjectLst(new SnpsParam[] { new SnpsParam(IMapping, Types.NUMERIC, "I_OWNER_MAPPING") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_OWNER_MAPPING=:I_OWNER_MAPPING");
        }
      };
    return mLinkMappingMapProp;
  }

  /**
   * Reads the SnpMapping whose GLOBAL_ID is pGlobalId.
   */
  public static DwgObject getObjectByGlobalId(String pGlobalId, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // A GLOBAL_ID matched by several rows yields whichever comes first, as the query has no
    // ordering. No match throws rather than returning null.
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    if (lst.isEmpty())
      throw new SnpsInexistantObjectException("SnpMapping.getObjectByGlobalId :  " + MSG_OBJ_NOT_EXIST);
    return (SnpMapping) lst.firstElement();
  }

  /**
   * Returns the folder holding this mapping.
   */
  public DwgObject getParentObject() throws Exception
  {
    // The folder is read anew on every call; nothing is cached.
    return SnpFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(IFolder, Types.NUMERIC, "I_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }

  /**
   * Tells whether this mapping is a shortcut (I_SC_MAPPING set).
   */
  public boolean isShortcut()
  {
    // Both a field never loaded (Java null) and a SQL NULL count as not a shortcut.
    return IScMapping != null && !IScMapping.isIsNull();
  }

  /**
   * Returns the base mapping of this shortcut (I_SC_BASE_MAPPING), or null when this mapping is not a shortcut.
   */
  public DwgObject getShortcutBaseObject() throws Exception
  {
    if (!isShortcut())
      return null;
    // Shortcut status is tested on I_SC_MAPPING, but the row read is the one keyed by
    // I_SC_BASE_MAPPING. The name I_MAPPING matches this class's where clause.
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(IScBaseMapping, Types.NUMERIC, "I_MAPPING") }, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  /**
   * Tells whether this mapping is a reusable mapping.
   */
  public boolean isReusable() throws SecurityAccessException
  {
    // Goes through getIsReusable, so the getter security control can throw here.
    return SnpsStringTools.booleanValue(getIsReusable());
  }

  /**
   * Would give the global ids of the reusable mappings kept for this mapping (for the shape, "_RMS", and for the
   * temporary table, "_RMT"), read from its hidden properties. Those properties live in the mapping model, which this
   * row class does not read, so this fails naming it.
   */
  public String[] getPropValues_RMS_RMT() throws Exception
  {
    // Always throws. getObjectInstanceName runs first and can throw SecurityAccessException before
    // this exception is built.
    throw new UnsupportedOperationException("SnpMapping.getPropValues_RMS_RMT : no mapping model to read the hidden properties of " + getObjectInstanceName());
  }

  /**
   * Would give the target data store of this mapping, found through its components. The mapping model is not read by
   * this row class, so this fails naming it.
   */
  public DwgObject getTargetDataStore() throws Exception
  {
    // Always throws, with the same SecurityAccessException that may come first from
    // getObjectInstanceName.
    throw new UnsupportedOperationException("SnpMapping.getTargetDataStore : no mapping model to find the target of " + getObjectInstanceName());
  }

  /**
   * Returns the export file name of this mapping: MAP_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, "LOAD" gives "MAP_LOAD.xml"; a null pName gives "MAP_null.xml".
    return "MAP_" + pName + ".xml";
  }

  /**
   * Returns the name of this mapping.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    // Reading the name is subject to the same getter security control as the other getters.
    getterSecurityControl();
    return Name;
  }
}
