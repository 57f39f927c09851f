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
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToChildLink;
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
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.logging.OdiLevels;

/**
 * Package of a project folder: one row of SNP_PACKAGE in the work repository, identified by I_PACKAGE.
 */
public class SnpPackage extends DwgScenSource implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpShortcutable, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IPackage;
  private DbInt IFolder;
  private String PackName;
  private String GlobalId;
  private DbInt IScPackage;
  private DbInt IScBasePackage;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String ScOrigPackageTag;
  private DbInt ITxtPack;
  private DbInt IScOrigPackage;
  private DbInt IntVersion;
  private String IndChange;

  //Constructors
  public SnpPackage(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // The bind :I_PACKAGE is filled by the parameter of the same name from getDeleteParam. Only
    // the SNP_PACKAGE row is deleted by this order.
    return new String[] { "delete from SNP_PACKAGE where I_PACKAGE=:I_PACKAGE" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IPackage, Types.NUMERIC, "I_PACKAGE"));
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
   * Reads the object identified by the given parameters (I_PACKAGE) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpPackage objres = new SnpPackage(pSecurityToken);
    // This is a work repository object ("W"), so it is read and kept on pRepositoryConnection
    // rather than on the security connection.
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
        throw new SnpsInexistantObjectException("SnpPackage.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      // The query is closed in finally, so it is released even when reading the row throws or the
      // not-found exception is raised.
      qry_work.close();
    }
    // The level is checked first so that toString is only built when FINER logging is on.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPackage.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PACKAGE";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_PACKAGE.I_PACKAGE, SNP_PACKAGE.I_FOLDER, SNP_PACKAGE.PACK_NAME, SNP_PACKAGE.GLOBAL_ID, SNP_PACKAGE.I_SC_PACKAGE, SNP_PACKAGE.I_SC_BASE_PACKAGE, SNP_PACKAGE.FIRST_USER, SNP_PACKAGE.LAST_USER, SNP_PACKAGE.FIRST_DATE, SNP_PACKAGE.LAST_DATE, SNP_PACKAGE.SC_ORIG_PACKAGE_TAG, SNP_PACKAGE.I_TXT_PACK, SNP_PACKAGE.I_SC_ORIG_PACKAGE, SNP_PACKAGE.INT_VERSION, SNP_PACKAGE.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_PACKAGE=:I_PACKAGE";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull refers to the column read just before it, so each getLong is directly followed by
    // its own wasNull. getLong gives 0 for SQL NULL.
    this.IPackage = new DbInt(pResultSet.getLong("I_PACKAGE"), pResultSet.wasNull());
    this.IFolder = new DbInt(pResultSet.getLong("I_FOLDER"), pResultSet.wasNull());
    this.PackName = pResultSet.getString("PACK_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.IScPackage = new DbInt(pResultSet.getLong("I_SC_PACKAGE"), pResultSet.wasNull());
    this.IScBasePackage = new DbInt(pResultSet.getLong("I_SC_BASE_PACKAGE"), pResultSet.wasNull());
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.ScOrigPackageTag = pResultSet.getString("SC_ORIG_PACKAGE_TAG");
    this.ITxtPack = new DbInt(pResultSet.getLong("I_TXT_PACK"), pResultSet.wasNull());
    this.IScOrigPackage = new DbInt(pResultSet.getLong("I_SC_ORIG_PACKAGE"), pResultSet.wasNull());
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    this.IndChange = pResultSet.getString("IND_CHANGE");
    // This runs only after every field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IPackage, Types.NUMERIC);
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
   * @return a vector of <code>SnpPackage</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses; each row gets its own new object in the loop.
    SnpPackage objres = new SnpPackage(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null parameters nothing is bound, so the where clause must then contain no bind
    // variables.
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpPackage(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpPackage.getObjectLst:\n{0}",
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
    qry_work.setSqlTxt("insert into SNP_PACKAGE (I_PACKAGE,I_FOLDER,PACK_NAME,GLOBAL_ID,I_SC_PACKAGE,I_SC_BASE_PACKAGE,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,SC_ORIG_PACKAGE_TAG,I_TXT_PACK,I_SC_ORIG_PACKAGE,INT_VERSION,IND_CHANGE) values (:I_PACKAGE,:I_FOLDER,:PACK_NAME,:GLOBAL_ID,:I_SC_PACKAGE,:I_SC_BASE_PACKAGE,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:SC_ORIG_PACKAGE_TAG,:I_TXT_PACK,:I_SC_ORIG_PACKAGE,:INT_VERSION,:IND_CHANGE)");
    // I_PACKAGE must already be set, because the statement takes the key from this object and does
    // not generate one.
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.PackName, Types.VARCHAR, "PACK_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IScPackage, Types.NUMERIC, "I_SC_PACKAGE");
    qry_work.addParam(this.IScBasePackage, Types.NUMERIC, "I_SC_BASE_PACKAGE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ScOrigPackageTag, Types.VARCHAR, "SC_ORIG_PACKAGE_TAG");
    qry_work.addParam(this.ITxtPack, Types.NUMERIC, "I_TXT_PACK");
    qry_work.addParam(this.IScOrigPackage, Types.NUMERIC, "I_SC_ORIG_PACKAGE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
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

  public String toString()
  {
    return "IPackage:" + this.IPackage + "\n" + "IFolder:" + this.IFolder + "\n" + "PackName:" + this.PackName + "\n" + "GlobalId:" + this.GlobalId + "\n" + "IScPackage:" + this.IScPackage + "\n" + "IScBasePackage:" + this.IScBasePackage + "\n" + "FirstUser:" + this.FirstUser + "\n" + "LastUser:" + this.LastUser + "\n" + "FirstDate:" + this.FirstDate + "\n" + "LastDate:" + this.LastDate + "\n" + "ScOrigPackageTag:" + this.ScOrigPackageTag + "\n" + "ITxtPack:" + this.ITxtPack + "\n" + "IScOrigPackage:" + this.IScOrigPackage + "\n" + "IntVersion:" + this.IntVersion + "\n" + "IndChange:" + this.IndChange;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt("update SNP_PACKAGE set I_FOLDER=:I_FOLDER, PACK_NAME=:PACK_NAME, GLOBAL_ID=:GLOBAL_ID, I_SC_PACKAGE=:I_SC_PACKAGE, I_SC_BASE_PACKAGE=:I_SC_BASE_PACKAGE, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, SC_ORIG_PACKAGE_TAG=:SC_ORIG_PACKAGE_TAG, I_TXT_PACK=:I_TXT_PACK, I_SC_ORIG_PACKAGE=:I_SC_ORIG_PACKAGE, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_PACKAGE=:I_PACKAGE");
    // I_PACKAGE is only the key of the where clause and is never updated. Each parameter name must
    // match its :name in the statement.
    qry_work.addParam(this.IPackage, Types.NUMERIC, "I_PACKAGE");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.PackName, Types.VARCHAR, "PACK_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.IScPackage, Types.NUMERIC, "I_SC_PACKAGE");
    qry_work.addParam(this.IScBasePackage, Types.NUMERIC, "I_SC_BASE_PACKAGE");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ScOrigPackageTag, Types.VARCHAR, "SC_ORIG_PACKAGE_TAG");
    qry_work.addParam(this.ITxtPack, Types.NUMERIC, "I_TXT_PACK");
    qry_work.addParam(this.IScOrigPackage, Types.NUMERIC, "I_SC_ORIG_PACKAGE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change, and any other count raises. The check comes after close, so the
    // query is released either way.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpPackage.class.getName());
  }

  /**
   * Returns the name of the column that identifies a SnpPackage.
   */
  public static String getIdentifierColumns()
  {
    return "I_PACKAGE";
  }

  /**
   * Returns the folder holding this package.
   */
  public DwgObject getParentObject() throws Exception
  {
    // The folder is read through I_FOLDER, with the same connections and security token as this
    // package.
    return SnpFolder.getObjectByIdent(new SnpsParam[] { new SnpsParam(IFolder, Types.NUMERIC, "I_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }

  /**
   * Tells whether this package is a shortcut (I_SC_PACKAGE set).
   */
  public boolean isShortcut()
  {
    // A shortcut is recognized by I_SC_PACKAGE alone; the other shortcut columns are not checked
    // here.
    return IScPackage != null && !IScPackage.isIsNull();
  }

  /**
   * Returns the base package of this shortcut (I_SC_BASE_PACKAGE), or null when this package is not a shortcut.
   */
  public DwgObject getShortcutBaseObject() throws Exception
  {
    if (!isShortcut())
      return null;
    // The base is looked up by I_SC_BASE_PACKAGE, bound under the name I_PACKAGE to match the
    // standard where clause. A missing base row raises SnpsInexistantObjectException.
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(IScBasePackage, Types.NUMERIC, "I_PACKAGE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken());
  }

  private DwgLink mLinkPackageStep;

  /**
   * Returns the link to the children SnpStep of this object (SnpStep rows where I_PACKAGE=:I_PACKAGE).
   */
  public DwgLink getLinkPackageStep()
  {
    // The link is built at the first call and reused afterwards.
    if (mLinkPackageStep == null)
      mLinkPackageStep = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IPackage is read each time the list is retrieved, so the key held at that moment is
          // used.
          return SnpStep.getObjectLst(new SnpsParam[] { new SnpsParam(IPackage, Types.NUMERIC, "I_PACKAGE") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_PACKAGE=:I_PACKAGE");
        }
      };
    return mLinkPackageStep;
  }

  /**
   * Adds this package and (when pRecursive) its steps and the options they override as DwgObject does, then the
   * texts (SNP_TXT_HEADER rows) they refer to: its description and those of the steps and options.
   */
  protected void addForExport(List<DwgObject> pObjects, boolean pRecursive) throws Exception
  {
    // The size is taken before the super call, so the loop below sees only the objects this call
    // added, not those already in the list.
    int first = pObjects.size();
    super.addForExport(pObjects, pRecursive);
    // Ids that DbInt treats as equal are read only once, in the order first met, when several
    // objects share a text.
    Set<DbInt> txts = new LinkedHashSet<DbInt>();
    // subList is a view on pObjects, so text ids are only collected here and the texts are added
    // after this loop. Adding to pObjects inside the loop would break the view.
    for (DwgObject obj : pObjects.subList(first, pObjects.size()))
      if (obj instanceof SnpPackage)
        txts.add(((SnpPackage) obj).ITxtPack);
      else if (obj instanceof SnpStep)
        txts.addAll(Arrays.asList(((SnpStep) obj).getTxtIds()));
      else if (obj instanceof SnpUeUsed)
        txts.add(((SnpUeUsed) obj).getITxtValue());
    // Null ids are skipped: the package, step or option has no such text.
    for (DbInt txt : txts)
      if (!DbInt.isNull(txt))
        pObjects.addAll(SnpTxtHeader.getObjectLst(new SnpsParam[] { new SnpsParam(txt, Types.NUMERIC, "I_TXT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_TXT=:I_TXT"));
  }

  /**
   * The description of a package (I_TXT_PACK) is a text id.
   */
  protected String getReferencedIdName(String pFieldName)
  {
    // Only ITxtPack is renamed, to ITxt, so that it is resolved as a text id; every other name
    // passes through unchanged.
    return pFieldName.equals("ITxtPack") ? "ITxt" : pFieldName;
  }

  /**
   * Returns the export file name of this package: PACK_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, pName "X" gives "PACK_X.xml".
    return "PACK_" + pName + ".xml";
  }

  /**
   * Returns the name of this package.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return PackName;
  }
}
