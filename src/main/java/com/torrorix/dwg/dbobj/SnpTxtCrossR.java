package com.torrorix.dwg.dbobj;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInconsistentStateException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDeleteObjectDb;
import com.torrorix.dwg.DwgEditableObjectDb;
import com.torrorix.dwg.DwgInsertObjectDb;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgUpdateObjectDb;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsCrossRef;
import com.torrorix.language.parser.SnpsExpressionTag;
import com.torrorix.language.parser.SnpsLangParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

/**
 * Persistent object backed by one row of SNP_TXT_CROSSR (a reference from a text to a column, variable, sequence or function at one position), identified by I_TXT, OBJECT_TYPE and STRING_POS; every field read and write goes through the security controls.
 */
public class SnpTxtCrossR extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ITxt;
  private String ObjectType;
  private DbInt StringPos;
  private String StringElt;
  private String TabAlias;
  private String UfuncTechName;
  private DbInt ICol;
  private DbInt IPopCol;
  private DbInt SeqId;
  private DbInt IUfunc;
  private DbInt IVar;
  private String GlobalId;

  /**
   * Built once, when the class loads, in the default locale of the JVM at that moment.
   */
  protected static final String MSG_SNPTXTCROSSR_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTxtCrossR_does_not_e");

  //Constructors
  public SnpTxtCrossR(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // Deletes only the row with this full three-column key. The bind names must match the ones
    // getDeleteParam supplies.
    vctWork[0] = "delete from SNP_TXT_CROSSR where I_TXT=:I_TXT and OBJECT_TYPE=:OBJECT_TYPE and STRING_POS=:STRING_POS";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    // Same three key columns, names and order as getObjectIdentfiers, so a delete targets the row
    // that getObjectByIdent reads.
    res.addElement(new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT"));
    res.addElement(new SnpsParam(this.ObjectType, Types.VARCHAR, "OBJECT_TYPE"));
    res.addElement(new SnpsParam(this.StringPos, Types.NUMERIC, "STRING_POS"));
    return res;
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
   * Returns the ICol field.
   * @return the ICol field.
   */
  public DbInt getICol() throws SecurityAccessException
  {
    getterSecurityControl();
    return ICol;
  }

  /**
   * Returns the ITxt field.
   * @return the ITxt field.
   */
  public DbInt getITxt() throws SecurityAccessException
  {
    getterSecurityControl();
    return ITxt;
  }

  /**
   * Returns the ObjectType field.
   * @return the ObjectType field.
   */
  public String getObjectType() throws SecurityAccessException
  {
    getterSecurityControl();
    return ObjectType;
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
    SnpTxtCrossR objres = new SnpTxtCrossR(pSecurityToken);
    objres.setRepositoryConnection(pRepositoryConnection);
    objres.setSecurityConnection(pSecurityConnection);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pParameters must supply the three binds of the where clause, as getObjectIdentfiers builds
    // them.
    qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + objres.getObjectDbGetStdWhereClause());
    qry_work.addParam(pParameters);
    ResultSet infoobj = qry_work.executeQuery();
    try {
      // Only the first row of the result is read.
      if (infoobj.next()) {
        objres.getObjectFieldsFromDb(infoobj);
        objres.setInitialState(STATE_POSITIONED);
      } else {
        // With no row, the exception still passes through the finally block, which closes the
        // query.
        throw new SnpsInexistantObjectException("SnpTxtCrossR.getObjectByIdent :  "+MSG_SNPTXTCROSSR_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    // Logging happens only after the query is closed, and only at FINER, so toString is not built
    // otherwise.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTxtCrossR.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TXT_CROSSR";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_TXT, OBJECT_TYPE, STRING_POS, STRING_ELT, TAB_ALIAS, UFUNC_TECH_NAME, I_COL, I_POP_COL, SEQ_ID, I_UFUNC, I_VAR, GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TXT=:I_TXT and OBJECT_TYPE=:OBJECT_TYPE and STRING_POS=:STRING_POS";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must come right after its getLong. Java evaluates the two arguments left to
    // right, so wasNull reports on the column just read. A SQL NULL reads as 0 with the flag true.
    // Putting another read between the two would attach the wrong null flag.
    this.ITxt = new DbInt(pResultSet.getLong("I_TXT"), pResultSet.wasNull());
    this.ObjectType = pResultSet.getString("OBJECT_TYPE");
    this.StringPos = new DbInt(pResultSet.getLong("STRING_POS"), pResultSet.wasNull());
    this.StringElt = pResultSet.getString("STRING_ELT");
    this.TabAlias = pResultSet.getString("TAB_ALIAS");
    this.UfuncTechName = pResultSet.getString("UFUNC_TECH_NAME");
    this.ICol = new DbInt(pResultSet.getLong("I_COL"), pResultSet.wasNull());
    this.IPopCol = new DbInt(pResultSet.getLong("I_POP_COL"), pResultSet.wasNull());
    this.SeqId = new DbInt(pResultSet.getLong("SEQ_ID"), pResultSet.wasNull());
    this.IUfunc = new DbInt(pResultSet.getLong("I_UFUNC"), pResultSet.wasNull());
    this.IVar = new DbInt(pResultSet.getLong("I_VAR"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // Runs after every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    // Same order and bind names as getObjectDbGetStdWhereClause, so the result can be passed to
    // getObjectByIdent.
    SnpsParam[] LParams = new SnpsParam[3];
    LParams[0] = new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT");
    LParams[1] = new SnpsParam(this.ObjectType, Types.VARCHAR, "OBJECT_TYPE");
    LParams[2] = new SnpsParam(this.StringPos, Types.NUMERIC, "STRING_POS");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // SNP_TXT_CROSSR rows live in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpTxtCrossR</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause strings. Each row gets a new object below, so no two
    // entries share state.
    SnpTxtCrossR objres = new SnpTxtCrossR(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim after "where". With null, every row of the table is read.
    // No matching row gives an empty Vector.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    // With null pParameters nothing is bound, so pWhereClause must then hold no bind variables.
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpTxtCrossR(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTxtCrossR.getObjectLst:\n{0}",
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
    // Writes all twelve columns. No check is made here; insertBeforeAction is the place for one.
    qry_work.setSqlTxt("insert into SNP_TXT_CROSSR (I_TXT,OBJECT_TYPE,STRING_POS,STRING_ELT,TAB_ALIAS,UFUNC_TECH_NAME,I_COL,I_POP_COL,SEQ_ID,I_UFUNC,I_VAR,GLOBAL_ID) values (:I_TXT,:OBJECT_TYPE,:STRING_POS,:STRING_ELT,:TAB_ALIAS,:UFUNC_TECH_NAME,:I_COL,:I_POP_COL,:SEQ_ID,:I_UFUNC,:I_VAR,:GLOBAL_ID)");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.ObjectType, Types.VARCHAR, "OBJECT_TYPE");
    qry_work.addParam(this.StringPos, Types.NUMERIC, "STRING_POS");
    qry_work.addParam(this.StringElt, Types.VARCHAR, "STRING_ELT");
    qry_work.addParam(this.TabAlias, Types.VARCHAR, "TAB_ALIAS");
    qry_work.addParam(this.UfuncTechName, Types.VARCHAR, "UFUNC_TECH_NAME");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.SeqId, Types.NUMERIC, "SEQ_ID");
    qry_work.addParam(this.IUfunc, Types.NUMERIC, "I_UFUNC");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
      // The statement is closed in finally, also when the insert throws.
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
    // Prints all twelve fields, one per line; this is what the FINER logs show.
    return new String("ITxt:"+this.ITxt+"\n"+"ObjectType:"+this.ObjectType+"\n"+"StringPos:"+this.StringPos+"\n"+"StringElt:"+this.StringElt+"\n"+"TabAlias:"+this.TabAlias+"\n"+"UfuncTechName:"+this.UfuncTechName+"\n"+"ICol:"+this.ICol+"\n"+"IPopCol:"+this.IPopCol+"\n"+"SeqId:"+this.SeqId+"\n"+"IUfunc:"+this.IUfunc+"\n"+"IVar:"+this.IVar+"\n"+"GlobalId:"+this.GlobalId);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // The key columns appear only in the where clause: they select the row and are never changed.
    // Changing ITxt, ObjectType or StringPos on a positioned object therefore aims the update at
    // another key.
    qry_work.setSqlTxt("update SNP_TXT_CROSSR set STRING_ELT=:STRING_ELT, TAB_ALIAS=:TAB_ALIAS, UFUNC_TECH_NAME=:UFUNC_TECH_NAME, I_COL=:I_COL, I_POP_COL=:I_POP_COL, SEQ_ID=:SEQ_ID, I_UFUNC=:I_UFUNC, I_VAR=:I_VAR, GLOBAL_ID=:GLOBAL_ID where I_TXT=:I_TXT and OBJECT_TYPE=:OBJECT_TYPE and STRING_POS=:STRING_POS");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.ObjectType, Types.VARCHAR, "OBJECT_TYPE");
    qry_work.addParam(this.StringPos, Types.NUMERIC, "STRING_POS");
    qry_work.addParam(this.StringElt, Types.VARCHAR, "STRING_ELT");
    qry_work.addParam(this.TabAlias, Types.VARCHAR, "TAB_ALIAS");
    qry_work.addParam(this.UfuncTechName, Types.VARCHAR, "UFUNC_TECH_NAME");
    qry_work.addParam(this.ICol, Types.NUMERIC, "I_COL");
    qry_work.addParam(this.IPopCol, Types.NUMERIC, "I_POP_COL");
    qry_work.addParam(this.SeqId, Types.NUMERIC, "SEQ_ID");
    qry_work.addParam(this.IUfunc, Types.NUMERIC, "I_UFUNC");
    qry_work.addParam(this.IVar, Types.NUMERIC, "I_VAR");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must match. 0 means the row is gone or the key was changed; more than one
    // means the key matched several rows.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  /**
   * Returns the I_OBJECTS number of the SnpTxtCrossR class in SNP_OBJECT.
   */
  public static DbInt getSnpObjectIObject()
  {
    // The lookup uses the fully qualified class name, so moving or renaming the class changes what
    // is found.
    return SnpObject.getIObjectsOfClass(SnpTxtCrossR.class.getName());
  }

  /**
   * Finds the references that a text makes to the objects of the given expression tags.
   * @param pText the text
   * @param pTags the SnpsExpressionTag the text may refer to
   * @param pLanguage the language of the text
   * @return the SnpsCrossRef found, in the order of the tags
   */
  public static Collection<SnpsCrossRef> computeCrossRef(String pText, Collection<? extends SnpsExpressionTag> pTags, SnpsLanguage pLanguage)
  {
    // pTags is copied into a new list (a null stays null), so later changes to the caller's
    // collection do not reach the parser.
    return new SnpsLangParser(pTags == null ? null : new java.util.ArrayList<SnpsExpressionTag>(pTags), pLanguage).computeCrossRef(pText);
  }

  /**
   * As {@link #computeCrossRef(String, Collection, SnpsLanguage)} for a language given by its name:
   * finding the tags needs no more of the language than that.
   */
  public static Collection<SnpsCrossRef> computeCrossRef(String pText, Collection<? extends SnpsExpressionTag> pTags, String pLanguageName)
  {
    // Only the name is given; the other language settings are null and false.
    return computeCrossRef(pText, pTags, new SnpsLanguage(pLanguageName, null, null, false));
  }

  /**
   * A reference of type pObjectType ("V": the variable pId, "S": the sequence pId) held by the tag of the object,
   * in the repository of pObject; crossRefInsertion writes it for each place a text names the object.
   */
  public static SnpTxtCrossR getReference(String pObjectType, DbInt pId, DwgObject pObject) throws SecurityAccessException
  {
    SnpTxtCrossR ref = new SnpTxtCrossR(pObject.getSecurityToken());
    ref.setRepositoryConnection(pObject.getRepositoryConnection());
    ref.setSecurityConnection(pObject.getSecurityConnection());
    // ITxt, StringPos and StringElt stay unset. crossRefInsertion fills them in on a copy for each
    // place.
    ref.ObjectType = pObjectType;
    // Only "V" selects IVar. Every other type, null included, sets SeqId.
    if ("V".equals(pObjectType))
      ref.IVar = pId;
    else
      ref.SeqId = pId;
    return ref;
  }

  /**
   * Stores in SNP_TXT_CROSSR the references computed for the text pITxt: one row a place where the text names a
   * variable or sequence, with its position, the name as written and the id of the object (the SnpTxtCrossR
   * reference that the tag of the object holds, see getReference). References to other objects are not stored.
   */
  public static void crossRefInsertion(DbInt pITxt, String pLanguageName, Collection pCrossRefs) throws Exception
  {
    // A null collection inserts nothing, as does an empty one.
    if (pCrossRefs == null)
      return;
    for (Object o : pCrossRefs) {
      SnpsCrossRef xref = (SnpsCrossRef) o;
      // References whose object reference is not a SnpTxtCrossR are skipped. Each element must be
      // a SnpsCrossRef, or the cast throws ClassCastException.
      if (!(xref.getObjectReference() instanceof SnpTxtCrossR))
        continue;
      // The tag's reference is duplicated so the template it holds is left unchanged and every
      // place gets its own row object.
      SnpTxtCrossR row = (SnpTxtCrossR) ((SnpTxtCrossR) xref.getObjectReference()).duplicate();
      row.ITxt = pITxt;
      // The position is part of the key. Two references of one object type at one position of one
      // text would give the same key.
      row.StringPos = new DbInt(xref.getStringPosition());
      row.StringElt = xref.getStringElement();
      // Each row is inserted on its own; rows inserted before a failing one are not undone here.
      row.insert();
    }
  }
}
