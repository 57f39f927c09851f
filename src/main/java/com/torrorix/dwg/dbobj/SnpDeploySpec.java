package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.DwgToParentLink;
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
 * Physical design (deployment specification) of a mapping: one row of SNP_DEPLOY_SPEC in the work repository,
 * identified by I_DEPLOY_SPEC. A scenario can be generated from it.
 */
public class SnpDeploySpec extends DwgScenSource {
  // Fields
  private DbInt IDeploySpec;
  private DbInt IOwnerMapping;
  private String Name;
  private String GlobalId;

  //Constructors
  public SnpDeploySpec(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
   * Reads the object identified by the given parameters (I_DEPLOY_SPEC) and sets its state to positioned.
   * @param pParameters identifiers of the object, in the order of the where clause.
   * @param pRepositoryConnection connection used to read the object and given to it.
   * @param pSecurityConnection connection to the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpDeploySpec objres = new SnpDeploySpec(pSecurityToken);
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
        throw new SnpsInexistantObjectException("SnpDeploySpec.getObjectByIdent :  " + MSG_OBJ_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDeploySpec.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_DEPLOY_SPEC";
  }

  /**
   * Fetches the Select clause for the SQL query.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select SNP_DEPLOY_SPEC.I_DEPLOY_SPEC, SNP_DEPLOY_SPEC.I_OWNER_MAPPING, SNP_DEPLOY_SPEC.NAME, SNP_DEPLOY_SPEC.GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query made by getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_DEPLOY_SPEC=:I_DEPLOY_SPEC";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // wasNull() is checked right after each getLong(), so a NULL I_OWNER_MAPPING becomes a null
    // DbInt, not 0.
    this.IDeploySpec = new DbInt(pResultSet.getLong("I_DEPLOY_SPEC"), pResultSet.wasNull());
    this.IOwnerMapping = new DbInt(pResultSet.getLong("I_OWNER_MAPPING"), pResultSet.wasNull());
    // String columns keep SQL NULL as a Java null.
    this.Name = pResultSet.getString("NAME");
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Holds only the key. It must stay consistent with getIdentifierColumns() and the where clause
    // I_DEPLOY_SPEC=:I_DEPLOY_SPEC.
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.IDeploySpec, Types.NUMERIC);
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
   * @return a vector of <code>SnpDeploySpec</code> objects.
   */
  public static Vector getObjectLst(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pWhereClause) throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the SQL clauses. Each row gets a new object in the loop, so no
    // rows gives an empty vector.
    SnpDeploySpec objres = new SnpDeploySpec(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause becomes raw SQL text, and its placeholders are filled only from pParameters.
    if (pWhereClause != null)
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
      qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null)
      qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpDeploySpec(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpDeploySpec.getObjectLst:\n{0}",
                                         new Object[] { vctres.toString() });
    }
    return vctres;
  }

  public String toString()
  {
    return "IDeploySpec:" + this.IDeploySpec + "\n" + "IOwnerMapping:" + this.IOwnerMapping + "\n" + "Name:" + this.Name + "\n" + "GlobalId:" + this.GlobalId;
  }

  /**
   * Returns the name of the column that identifies a SnpDeploySpec.
   */
  public static String getIdentifierColumns()
  {
    // Must match the single key column used in getObjectDbGetStdWhereClause() and
    // getObjectIdentfiers().
    return "I_DEPLOY_SPEC";
  }

  private DwgLink mLinkDeploySpecMapping;

  /**
   * Returns the link to the parent SnpMapping of this object (SnpMapping rows where I_MAPPING=:I_MAPPING).
   */
  public DwgLink getLinkDeploySpecMapping()
  {
    // Created on first use and then reused for the life of this object.
    if (mLinkDeploySpecMapping == null)
      mLinkDeploySpecMapping = new DwgToParentLink(this) {
        protected Vector retrieveInstanceLst() throws Exception {
          // The parent key column is I_MAPPING, so this object's IOwnerMapping is bound under that
          // name. Its value is read each time the link is retrieved.
          return SnpMapping.getObjectLst(new SnpsParam[] { new SnpsParam(IOwnerMapping, Types.NUMERIC, "I_MAPPING") }, RepositoryConnection, getSecurityConnection(), getSecurityToken(), "I_MAPPING=:I_MAPPING");
        }
      };
    return mLinkDeploySpecMapping;
  }
}
