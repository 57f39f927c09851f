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
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.ISnpFCO;
import com.torrorix.dwg.IVersionableContainer;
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
 * Project of the work repository: one row of SNP_PROJECT, identified by I_PROJECT.
 */
public class SnpProject extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb, ISnpFCO, IVersionableContainer, IDwgWorkPersistableEntity, ISnpSmartExportable {
  // Fields
  private DbInt IProject;
  /**
   * IProject is the key; updateAction rewrites all of the other fields.
   */
  private String ProjectCode;
  private String ProjectName;
  private String GlobalId;
  private String FirstUser;
  private String LastUser;
  private Timestamp FirstDate;
  private Timestamp LastDate;
  private DbInt IntVersion;

  //Constructors
  public SnpProject(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }


  //Methods

  /**
   * Returns the list of instructions to be perform when the user deletes this object: the deletion of its row.
   * @return SQL orders that take the key as bind variables.
   */
  protected String[] getDeleteOrders()
  {
    // Only the SNP_PROJECT row is deleted here. Its key comes from getDeleteParam under the same
    // name, I_PROJECT.
    return new String[] { "delete from SNP_PROJECT where I_PROJECT=:I_PROJECT" };
  }

  /**
   * Returns the key of this object as named parameters for the delete orders.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.IProject, Types.NUMERIC, "I_PROJECT"));
    return res;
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
   * Returns the ProjectCode field (column PROJECT_CODE).
   */
  public String getProjectCode() throws SecurityAccessException
  {
    getterSecurityControl();
    return ProjectCode;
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
   * Reads the object identified by the given parameters (I_PROJECT) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpProject objres = new SnpProject(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must hold the I_PROJECT value, as getObjectIdentfiers builds it. Only the first
    // row is read.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // When no project has this key, the exception is raised and the finally block still closes
        // the query.
        throw new SnpsInexistantObjectException("SnpProject.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpProject.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_PROJECT";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_PROJECT.I_PROJECT, SNP_PROJECT.PROJECT_CODE, SNP_PROJECT.PROJECT_NAME, SNP_PROJECT.GLOBAL_ID, SNP_PROJECT.FIRST_USER, SNP_PROJECT.LAST_USER, SNP_PROJECT.FIRST_DATE, SNP_PROJECT.LAST_DATE, SNP_PROJECT.INT_VERSION, SNP_PROJECT.IND_CHANGE";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_PROJECT=:I_PROJECT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull must directly follow the getLong of its own column to tell SQL NULL from 0.
    this.IProject = new DbInt(pResultSet.getLong("I_PROJECT"), pResultSet.wasNull());
    this.ProjectCode = pResultSet.getString("PROJECT_CODE");
    this.ProjectName = pResultSet.getString("PROJECT_NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    this.FirstUser = pResultSet.getString("FIRST_USER");
    this.LastUser = pResultSet.getString("LAST_USER");
    this.FirstDate = pResultSet.getTimestamp("FIRST_DATE");
    this.LastDate = pResultSet.getTimestamp("LAST_DATE");
    // A NULL INT_VERSION is kept as a null DbInt rather than as 0.
    this.IntVersion = new DbInt(pResultSet.getLong("INT_VERSION"), pResultSet.wasNull());
    // IndChange is not declared in this class; it is inherited, and it is read, inserted and
    // updated like the other columns.
    this.IndChange = pResultSet.getString("IND_CHANGE");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IProject, Types.NUMERIC);
    return LParams;
  }

  /**
   * Returns the object's location: "M" for the master repository, "W" for the work repository.
   */
  public String getObjectLocation() {
    // This is a work repository object, read and written through the repository connection.
    return "W";
  }

  /**
   * Creates a vector of these objects read with the given where clause and parameters.
   * @param pParameters list of parameters, can be null.
   * @param pRepositoryConnection connection used to read the objects and given to each of them.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects, or null for all of them.
   * @return a vector of <code>SnpProject</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    SnpProject objres = new SnpProject(pSecurityToken);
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
        // A fresh object is made for each row; the one created before the loop only builds the SQL
        // text.
        objres = new SnpProject(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpProject.getObjectLst:\n{0}",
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
    // The column list, the bind names and the addParam calls below must stay aligned name for
    // name.
    qry_work.setSqlTxt("insert into SNP_PROJECT (I_PROJECT,PROJECT_CODE,PROJECT_NAME,GLOBAL_ID,FIRST_USER,LAST_USER,FIRST_DATE,LAST_DATE,INT_VERSION,IND_CHANGE) values (:I_PROJECT,:PROJECT_CODE,:PROJECT_NAME,:GLOBAL_ID,:FIRST_USER,:LAST_USER,:FIRST_DATE,:LAST_DATE,:INT_VERSION,:IND_CHANGE)");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ProjectCode, Types.VARCHAR, "PROJECT_CODE");
    qry_work.addParam(this.ProjectName, Types.VARCHAR, "PROJECT_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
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
    return "IProject:" + this.IProject + "\n" + "ProjectCode:" + this.ProjectCode + "\n" + "ProjectName:" + this.ProjectName + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows = 0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Every non-key column is rewritten, FIRST_USER and FIRST_DATE included. The object must
    // therefore still hold the values read from the row, or those values are overwritten.
    qry_work.setSqlTxt("update SNP_PROJECT set PROJECT_CODE=:PROJECT_CODE, PROJECT_NAME=:PROJECT_NAME, GLOBAL_ID=:GLOBAL_ID, FIRST_USER=:FIRST_USER, LAST_USER=:LAST_USER, FIRST_DATE=:FIRST_DATE, LAST_DATE=:LAST_DATE, INT_VERSION=:INT_VERSION, IND_CHANGE=:IND_CHANGE where I_PROJECT=:I_PROJECT");
    qry_work.addParam(this.IProject, Types.NUMERIC, "I_PROJECT");
    qry_work.addParam(this.ProjectCode, Types.VARCHAR, "PROJECT_CODE");
    qry_work.addParam(this.ProjectName, Types.VARCHAR, "PROJECT_NAME");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");
    qry_work.addParam(this.FirstUser, Types.VARCHAR, "FIRST_USER");
    qry_work.addParam(this.LastUser, Types.VARCHAR, "LAST_USER");
    qry_work.addParam(this.FirstDate, Types.TIMESTAMP, "FIRST_DATE");
    qry_work.addParam(this.LastDate, Types.TIMESTAMP, "LAST_DATE");
    qry_work.addParam(this.IntVersion, Types.NUMERIC, "INT_VERSION");
    qry_work.addParam(this.IndChange, Types.VARCHAR, "IND_CHANGE");
    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must change. Zero rows (the project was deleted or IProject changed) or
    // several rows raise SnpsInconsistentStateException.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS of SNP_OBJECT that designates this kind of object.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup is by class name, so renaming or moving SnpProject changes which SNP_OBJECT entry
    // is found.
    return SnpObject.getIObjectsOfClass(SnpProject.class.getName());
  }

  /**
   * Generates the scenarios of the objects of the folders of this project, one source at a time through the scenario
   * generator (see SnpFolder.generateAllScen for the modes), and, when asked, those of the project's variables.
   * @return the generated scenarios.
   */
  public SnpScen[] generateAllScen(SnpsInteractor pInteractor, int pMode, List<RootIssue> pIssues, boolean pGenerateFromPackage, boolean pGenerateFromInterface, boolean pGenerateFromProcedure, boolean pGenerateFromVariable, boolean pGenerateFromMapping, boolean pMaterialized) throws Exception
  {
    // One generator serves every variable and folder of this call.
    SnpGeneratorSQLCIT cit = new SnpGeneratorSQLCIT(pInteractor, getSecurityToken(), RepositoryConnection, SecurityConnection,
                                                     getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());
    Vector<SnpScen> res = new Vector<SnpScen>();
    // Variables are handled before folders, so their scenarios come first in the result.
    if (pGenerateFromVariable) {
      // Only variables whose I_PROJECT is this project are taken.
      for (Object o : SnpVar.getObjectLst(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, SecurityConnection, getSecurityToken(), "I_PROJECT=:I_PROJECT")) {
        Collection<SnpScen> scens = ((SnpVar)o).getScenarios();
        // In REGENERATE_MODE each existing scenario of the variable is regenerated, and a variable
        // without scenarios yields nothing.
        if (pMode == GenerationOptions.REGENERATE_MODE) {
          for (SnpScen scen : scens)
            res.add((SnpScen)cit.regenerate(scen, pIssues));
        }
        else if (pMode != GenerationOptions.INCREMENTAL_MODE || scens.isEmpty()) {
          // Outside REGENERATE_MODE a new scenario is generated, except in INCREMENTAL_MODE when
          // the variable already has one. The replace flag is true only in REPLACE_MODE.
          res.add((SnpScen)cit.mainGenScenSourceScenario((SnpVar)o, null, null, pMode == GenerationOptions.REPLACE_MODE, pIssues));
        }
      }
    }
    // Only top-level folders are listed (PAR_I_FOLDER is null). Each one is given the shared
    // generator and the result vector, which it adds to.
    for (Object o : SnpFolder.getObjectLst(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, SecurityConnection, getSecurityToken(), "SNP_FOLDER.I_PROJECT=:I_PROJECT and SNP_FOLDER.PAR_I_FOLDER is null"))
      ((SnpFolder)o).generateScen(cit, res, pMode, pIssues, pGenerateFromPackage, pGenerateFromInterface, pGenerateFromProcedure, pGenerateFromMapping);
    // The result is an empty array when nothing was generated.
    return res.toArray(new SnpScen[res.size()]);
  }

  /**
   * Returns the name of this project.
   */
  public String getObjectInstanceName() throws SecurityAccessException
  {
    getterSecurityControl();
    return ProjectName;
  }

  /**
   * Returns the export file name of this project: PROJ_, then the name part, then .xml.
   */
  public String getExportRealFileNameSuffix(String pName)
  {
    return "PROJ_" + pName + ".xml";
  }

  /**
   * This link is created on first use by getLinkProjectFolder and then reused.
   */
  private DwgLink mLinkProjectFolder;

  /**
   * Returns the link to the children SnpFolder at the top of this project (SnpFolder rows where
   * I_PROJECT=:I_PROJECT and no parent folder).
   */
  public DwgLink getLinkProjectFolder()
  {
    // The link is built once; later calls return the same instance.
    if (mLinkProjectFolder == null)
      mLinkProjectFolder = new DwgToChildLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // IProject is read from the project when the list is retrieved, not when the link is
          // built, so a later key change is seen.
          return SnpFolder.getObjectLst(new SnpsParam[] { new SnpsParam(IProject, Types.NUMERIC, "I_PROJECT") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "SNP_FOLDER.I_PROJECT=:I_PROJECT and SNP_FOLDER.PAR_I_FOLDER is null");
        }
      };
    return mLinkProjectFolder;
  }
}
