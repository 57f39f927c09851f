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
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.generation.GenerationOptions;
import oracle.odi.logging.OdiLevels;

/**
 * Folder of a project: one row of SNP_FOLDER in the work repository, identified by I_FOLDER.
 */
public class SnpFolder extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpSmartExportable, ISnpFCO, IDwgWorkPersistableEntity {
  // Fields
  private DbInt IFolder;
  private DbInt IProject;
  private DbInt ParIFolder;
  private String FolderName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private String ReleaseTag;
  private DbInt IntVersion;

  //Constructors
  public SnpFolder(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    return new String[] { "delete from SNP_FOLDER where I_FOLDER=:I_FOLDER" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IFolder, Types.NUMERIC, "I_FOLDER"));
    return res;
  }

  /**
   * Returns the IFolder field (column I_FOLDER).
   */
  public DbInt getIFolder() throws SecurityAccessException
  {
    getterSecurityControl();
    return IFolder;
  }

  /**
   * Returns the IProject field (column I_PROJECT).
   */
  public DbInt getIProject() throws SecurityAccessException
  {
    getterSecurityControl();
    return IProject;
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
   * Reads the object identified by the given parameters (I_FOLDER) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpFolder objres = new SnpFolder(pSecurityToken);
    // Unlike the master-repository objects, a folder is read and kept through the repository
    // connection (location "W").
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // A missing row throws SnpsInexistantObjectException after the finally block closes the
      // query.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        throw new SnpsInexistantObjectException("SnpFolder.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpFolder.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_FOLDER";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_FOLDER.I_FOLDER, SNP_FOLDER.I_PROJECT, SNP_FOLDER.PAR_I_FOLDER, SNP_FOLDER.FOLDER_NAME, SNP_FOLDER.GLOBAL_ID, SNP_FOLDER.FIRST_USER, SNP_FOLDER.LAST_USER, SNP_FOLDER.FIRST_DATE, SNP_FOLDER.LAST_DATE, SNP_FOLDER.RELEASE_TAG, SNP_FOLDER.INT_VERSION, SNP_FOLDER.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_FOLDER=:I_FOLDER";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull call must directly follow its getLong so that DbInt records SQL NULL rather
    // than 0. A null PAR_I_FOLDER marks a folder at the top of the project.
    this.IFolder = new DbInt(pResultSet.getLong("I_FOLDER"), pResultSet.wasNull());
    this.IProject = new DbInt(pResultSet.getLong("I_PROJECT"), pResultSet.wasNull());
    this.ParIFolder = new DbInt(pResultSet.getLong("PAR_I_FOLDER"), pResultSet.wasNull());
    this.FolderName = pResultSet.getString("FOLDER_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    this.ReleaseTag = pResultSet.getString("RELEASE_TAG");
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IND_CHANGE is read, inserted and updated with the other columns, so the select, insert and
    // update lists must stay in step.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IFolder, Types.NUMERIC);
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
   * @return a vector of <code>SnpFolder</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpFolder objres = new SnpFolder(pSecurityToken);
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
      while (infoobj.next()) {
        objres = new SnpFolder(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpFolder.getObjectLst:\n{0}",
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
    // Every column, key included, comes from the fields. I_FOLDER must be set before the insert.
    qry_work.setSqlTxt("insert into SNP_FOLDER (I_FOLDER,I_PROJECT,PAR_I_FOLDER,FOLDER_NAME,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,RELEASE_TAG,INT_VERSION,IND_CHANGE) values (:I_FOLDER,:I_PROJECT,:PAR_I_FOLDER,:FOLDER_NAME,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:RELEASE_TAG,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ParIFolder, Types.NUMERIC, "PAR_I_FOLDER");
    qry_work.addParam(this.FolderName, Types.VARCHAR, "FOLDER_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ReleaseTag, Types.VARCHAR, "RELEASE_TAG");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      // Any SQL error is passed on once the query has been closed.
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
    return "IFolder:" + this.IFolder + "\n" + "IProject:" + this.IProject + "\n" + "ParIFolder:" + this.ParIFolder + "\n" + "FolderName:" + this.FolderName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // I_FOLDER is only in the where clause, so an update can never move the row to another key.
    qry_work.setSqlTxt("update SNP_FOLDER set I_PROJECT=:I_PROJECT, PAR_I_FOLDER=:PAR_I_FOLDER, FOLDER_NAME=:FOLDER_NAME, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, RELEASE_TAG=:RELEASE_TAG, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_FOLDER=:I_FOLDER");
    qry_work.addParam(this.IFolder, Types.NUMERIC, "I_FOLDER");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ParIFolder, Types.NUMERIC, "PAR_I_FOLDER");
    qry_work.addParam(this.FolderName, Types.VARCHAR, "FOLDER_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.ReleaseTag, Types.VARCHAR, "RELEASE_TAG");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Zero rows means the row is gone or the key changed, and more than one means the key is not
    // unique. Both raise SnpsInconsistentStateException.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    return SnpObject.getIObjectsOfClass(SnpFolder.class.getName());
  }

  /**
   * Generates the scenarios of the objects of this folder and of its sub-folders, one source at a time through the
   * scenario generator. In replace mode each selected source gets its scenario (re)generated, in regenerate mode its
   * existing scenarios are generated again, in incremental mode only the sources without a scenario get one.
   * @param pMode GenerationOptions mode: 1 replace, 2 incremental, 3 regenerate
   * @param pIssues the list receiving the generation issues, may be null
   * @return the generated scenarios.
   */
  public SnpScen[] generateAllScen(int pMode, List<RootIssue> pIssues, SnpsInteractor pInteractor, boolean pGenerateFromPackage, boolean pGenerateFromInterface, boolean pGenerateFromProcedure, boolean pGenerateFromMapping, boolean pMaterialized) throws Exception
  {
    // One generator is built here and shared by every folder visited below. Its id mode is taken
    // from the master repository.
    SnpGeneratorSQLCIT cit = new SnpGeneratorSQLCIT(pInteractor, getSecurityToken(), RepositoryConnection, SecurityConnection,
                                                     getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());
    Vector<SnpScen> res = new Vector<SnpScen>();
    // Results are added in order: sources of this folder, then each sub-folder depth-first.
    generateScen(cit, res, pMode, pIssues, pGenerateFromPackage, pGenerateFromInterface, pGenerateFromProcedure, pGenerateFromMapping);
    return res.toArray(new SnpScen[res.size()]);
  }

  void generateScen(SnpGeneratorSQLCIT pCit, Vector<SnpScen> pRes, int pMode, List<RootIssue> pIssues, boolean pGenerateFromPackage, boolean pGenerateFromInterface, boolean pGenerateFromProcedure, boolean pGenerateFromMapping) throws Exception
  {
    // The folder key is bound as I_FOLDER to match the where clauses below.
    SnpsParam[] key = new SnpsParam[] { new SnpsParam(IFolder, Types.NUMERIC, "I_FOLDER") };
    Vector sources = new Vector();
    // Sources are gathered in this order: packages, interfaces, mappings, then procedures. The
    // flags in the parameter list come in a different order.
    if (pGenerateFromPackage)
      sources.addAll(SnpPackage.getObjectLst(key, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_PACKAGE.I_FOLDER=:I_FOLDER"));
    if (pGenerateFromInterface)
      sources.addAll(SnpPop.getObjectLst(key, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_POP.I_FOLDER=:I_FOLDER"));
    if (pGenerateFromMapping)
      sources.addAll(SnpMapping.getObjectLst(key, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_MAPPING.I_FOLDER=:I_FOLDER"));
    if (pGenerateFromProcedure)
      sources.addAll(SnpTrt.getObjectLst(key, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_TRT.I_FOLDER=:I_FOLDER and SNP_TRT.TRT_TYPE='U'"));
    for (Object o : sources) {
      DwgScenSource src = (DwgScenSource)o;
      Collection<SnpScen> scens = src.getScenarios();
      // In regenerate mode, each existing scenario is generated again, so a source with no
      // scenario adds nothing.
      if (pMode == GenerationOptions.REGENERATE_MODE) {
        for (SnpScen scen : scens)
          pRes.add((SnpScen)pCit.regenerate(scen, pIssues));
      }
      else if (pMode != GenerationOptions.INCREMENTAL_MODE || scens.isEmpty()) {
        // Any mode other than incremental generates for every source, and incremental mode only
        // for a source with no scenario. The replace flag is true only in REPLACE_MODE.
        pRes.add((SnpScen)pCit.mainGenScenSourceScenario(src, null, null, pMode == GenerationOptions.REPLACE_MODE, pIssues));
      }
    }
    // The recursion follows PAR_I_FOLDER, so the parent links must form a tree. A folder with no
    // sub-folders ends the recursion.
    for (Object o : getObjectLst(new SnpsParam[] { new SnpsParam(IFolder, Types.NUMERIC, "PAR_I_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_FOLDER.PAR_I_FOLDER=:PAR_I_FOLDER"))
      ((SnpFolder)o).generateScen(pCit, pRes, pMode, pIssues, pGenerateFromPackage, pGenerateFromInterface, pGenerateFromProcedure, pGenerateFromMapping);
  }

  /**
   * Returns the name of this folder.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return FolderName;
  }

  /**
   * Returns the export file name of this folder: FOLD_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    // For example, "Sales" gives "FOLD_Sales.xml".
    return "FOLD_" + pName + ".xml";
  }

  /**
   * Returns the folder holding this folder, or its project for a folder at the top of the project.
   */
  public DwgObject getParentObject() throws Exception
  {
    // A null ParIFolder means the folder sits at the top, so the parent is the project found by
    // I_PROJECT.
    if (DbInt.isNull(ParIFolder))
      return SnpProject.getObjectByIdent(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, SecurityConnection, getSecurityToken());
    // The PAR_I_FOLDER value is bound under the name I_FOLDER to fit this class's where clause.
    return getObjectByIdent(new SnpsParam[] { new SnpsParam(ParIFolder, Types.NUMERIC, "I_FOLDER") }, RepositoryConnection, SecurityConnection, getSecurityToken());
  }
}
