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
 * Persistent object backed by one row of SNP_TXT_HEADER, identified by I_TXT; every field read and write goes through the security controls.
 */
public class SnpTxtHeader extends DwgObject implements DwgEditableObjectDb, DwgInsertObjectDb, DwgUpdateObjectDb, DwgDeleteObjectDb {
  // Fields
  private DbInt ITxt;
  /**
   * A non-null EncKey marks the text as encrypted (see getEnc). FullText then holds what
   * encryptData returned.
   */
  private String EncKey;
  private String FullText;
  private String EncKeyVect;
  /**
   * Set from SnpOrigTxt only when store creates the row.
   */
  private DbInt ITxtOrig;
  private String GlobalId;

  /**
   * Built once, when the class loads, in the default locale of that moment.
   */
  protected static final String MSG_SNPTXTHEADER_NOT_EXIST =
        ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                            "This_SnpTxtHeader_does_not_e");

  //Constructors
  public SnpTxtHeader(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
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
    // Removes the header row only; nothing here touches SNP_TXT_CROSSR.
    vctWork[0] = "delete from SNP_TXT_HEADER where I_TXT=:I_TXT";
    return vctWork;
  }

  /**
   * Returns a Vector of parameters for the SQL statements.
   * @return SnpsParam containing the key.
   */
  protected Vector getDeleteParam()
  {
    Vector res = new Vector();
    res.addElement(new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT"));
    return res;
  }

  /**
   * Returns the EncKey field.
   * @return the EncKey field.
   */
  public String getEncKey() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKey;
  }

  /**
   * Returns the EncKeyVect field (the encoded initialization vector of an encrypted text).
   */
  public String getEncKeyVect() throws SecurityAccessException
  {
    getterSecurityControl();
    return EncKeyVect;
  }

  /**
   * Returns the FullText field.
   * @return the FullText field.
   */
  public String getFullText() throws SecurityAccessException
  {
    getterSecurityControl();
    return FullText;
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
   * Reads the object identified by the given parameters and sets its state to positioned.
   * @param pParameters list of identifiers of the object.
   * @param pRepositoryConnection connection that should be used by the newly created object to access the repository.
   * @param pSecurityConnection connection that should be used by the newly created object to access the security tables.
   * @param pSecurityToken current security state.
   * @return the initialized object.
   */
  public static DwgObject getObjectByIdent(SnpsParam[] pParameters, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws SnpsInexistantObjectException, SQLException, SecurityAccessException, Exception {
    SnpTxtHeader objres = new SnpTxtHeader(pSecurityToken);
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
        throw new SnpsInexistantObjectException("SnpTxtHeader.getObjectByIdent :  "+MSG_SNPTXTHEADER_NOT_EXIST);
      }
    }
    finally {
      qry_work.close();
    }
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINER)) {
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTxtHeader.getObjectByIdent:\n{0}",
                                         new Object[] { objres.toString() });
    }
    return objres;
  }

  /**
   * Fetches the From clause for the SQL query.
   * @return the "from" clause.
   */
  protected String getObjectDbGetStdFromClause() {
    return "SNP_TXT_HEADER";
  }

  /**
   * Fetches the Select clause for the SQL query.
   * @return the "select" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdSelectClause() {
    return "Select I_TXT, ENC_KEY, FULL_TEXT, ENC_KEY_VECT, I_TXT_ORIG, GLOBAL_ID";
  }

  /**
   * Fetches the Where clause for the SQL query.
   * @return the "where" clause for the query made by the corresponding getObjectByIdent.
   */
  protected String getObjectDbGetStdWhereClause() {
    return "I_TXT=:I_TXT";
  }

  /**
   * Sets the fields of the object to the resultset's current row data.
   * @param pResultSet the resultset's current row data.
   */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception, SQLException {
    // Each wasNull must come right after its getLong, since the arguments are evaluated left to
    // right. A SQL NULL reads as 0 with the flag true.
    this.ITxt = new DbInt(pResultSet.getLong("I_TXT"), pResultSet.wasNull());
    this.EncKey = pResultSet.getString("ENC_KEY");
    this.FullText = pResultSet.getString("FULL_TEXT");
    this.EncKeyVect = pResultSet.getString("ENC_KEY_VECT");
    this.ITxtOrig = new DbInt(pResultSet.getLong("I_TXT_ORIG"), pResultSet.wasNull());
    this.GlobalId = pResultSet.getString("GLOBAL_ID");
    // Runs after every persistent field is set.
    initializeNonPersistantFields();
  }

  /**
   * Returns the object's identification fields.
   * @return the identifiers of the object.
   */
  public SnpsParam[] getObjectIdentfiers() {
    SnpsParam[] LParams = new SnpsParam[1];
    LParams[0] = new SnpsParam(this.ITxt, Types.NUMERIC, "I_TXT");
    return LParams;
  }

  /**
   * Returns the object's location.
   * @return "M" when the object is located in the master repository, "W" when it's in the work repository.
   */
  public String getObjectLocation() {
    // SNP_TXT_HEADER rows live in the work repository.
    return "W";
  }

  /**
   * Creates a vector of this objects according to the parameters.
   * @param pParameters List of parameters, can be null.
   * @param pRepositoryConnection repository connection used to read the objects and given to each of them
   * @param pSecurityConnection security connection given to each object
   * @param pSecurityToken current security state.
   * @param pWhereClause the where clause to select objects.
   * @return a vector of <code>SnpTxtHeader</code> objects.
   */
  public static Vector getObjectLst(
      SnpsParam[] pParameters,
      DwgConnectConnection pRepositoryConnection,
      DwgConnectConnection pSecurityConnection,
      DwgSecurityManager pSecurityToken,
      String pWhereClause)
      throws Exception, SQLException {
    Vector vctres = new Vector();
    // This instance only supplies the clause strings; each row gets its own object below.
    SnpTxtHeader objres = new SnpTxtHeader(pSecurityToken);
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(pRepositoryConnection.getConnectConnection());
    // pWhereClause is appended verbatim. With null, every row is read. No match gives an empty
    // Vector.
    if (pWhereClause != null)
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause() + " where " + pWhereClause);
    else
       qry_work.setSqlTxt(objres.getObjectDbGetStdSelectClause() + " from " + objres.getObjectDbGetStdFromClause());
    if (pParameters != null) {
      qry_work.addParam(pParameters);
    }
    ResultSet infoobj = qry_work.executeQuery();
    try {
      while (infoobj.next()) {
        objres = new SnpTxtHeader(pSecurityToken);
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
        CorePersistenceLogger.LOGGER.log(OdiLevels.FINER, "SnpTxtHeader.getObjectLst:\n{0}",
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
    // Writes all six columns with no check; insertBeforeAction is the place for one.
    qry_work.setSqlTxt("insert into SNP_TXT_HEADER (I_TXT,ENC_KEY,FULL_TEXT,ENC_KEY_VECT,I_TXT_ORIG,GLOBAL_ID) values (:I_TXT,:ENC_KEY,:FULL_TEXT,:ENC_KEY_VECT,:I_TXT_ORIG,:GLOBAL_ID)");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.FullText, Types.VARCHAR, "FULL_TEXT");
    qry_work.addParam(this.EncKeyVect, Types.VARCHAR, "ENC_KEY_VECT");
    qry_work.addParam(this.ITxtOrig, Types.NUMERIC, "I_TXT_ORIG");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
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
    // Prints every field but GlobalId, including the stored text and key; the FINER logs show it.
    return new String("ITxt:"+this.ITxt+"\n"+"EncKey:"+this.EncKey+"\n"+"FullText:"+this.FullText+"\n"+"EncKeyVect:"+this.EncKeyVect+"\n"+"ITxtOrig:"+this.ITxtOrig);
  }

  /**
   * Executes the update statement. Sub-methods for this operation must be surrounded by begin transaction and end
   * transaction and are not supposed to do any validation.
   */
  public void updateAction() throws Exception, SQLException {
    int nbrows=0;
    SnpsQuery qry_work = new SnpsQuery();
    qry_work.setDbConnection(this.RepositoryConnection.getConnectConnection());
    // Only I_TXT selects the row. The other five columns are overwritten with the current values,
    // nulls included.
    qry_work.setSqlTxt("update SNP_TXT_HEADER set ENC_KEY=:ENC_KEY, FULL_TEXT=:FULL_TEXT, ENC_KEY_VECT=:ENC_KEY_VECT, I_TXT_ORIG=:I_TXT_ORIG, GLOBAL_ID=:GLOBAL_ID where I_TXT=:I_TXT");
    qry_work.addParam(this.ITxt, Types.NUMERIC, "I_TXT");
    qry_work.addParam(this.EncKey, Types.VARCHAR, "ENC_KEY");
    qry_work.addParam(this.FullText, Types.VARCHAR, "FULL_TEXT");
    qry_work.addParam(this.EncKeyVect, Types.VARCHAR, "ENC_KEY_VECT");
    qry_work.addParam(this.ITxtOrig, Types.NUMERIC, "I_TXT_ORIG");
    qry_work.addParam(this.GlobalId, Types.VARCHAR, "GLOBAL_ID");

    try {
      nbrows = qry_work.executeUpdate();
    }
    finally {
      qry_work.close();
    }
    // Exactly one row must be updated; 0 means the row with this I_TXT is gone.
    if (nbrows != 1) throw new SnpsInconsistentStateException(MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT);
  }

  public String getTxt() throws SecurityAccessException
  {
    // Goes through getFullText, so the getter security control applies.
    return getFullText();
  }

  public void setTxt(String pTxt) throws SecurityAccessException
  {
    // The control runs before the assignment: if it throws, FullText keeps its old value.
    setterSecurityControl();
    this.FullText = pTxt;
  }

  /**
   * Sets the text read from an export file.
   */
  public void setFullText_export(String pTxt) throws SecurityAccessException
  {
    // Goes through setTxt, so the same setter security control applies.
    setTxt(pTxt);
  }

  /**
   * Returns "1" when the text is encrypted, else "0".
   */
  public String getEnc() throws SecurityAccessException
  {
    getterSecurityControl();
    // Only a null EncKey gives "0".
    return EncKey != null ? "1" : "0";
  }

  /**
   * Reads the text of the given identifier: element 0 is the text, null when there is none.
   */
  public static String[] getString(DbInt pITxt, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // A null id, or a DbInt holding SQL NULL, returns {null} without running a query.
    if (pITxt == null || pITxt.isIsNull())
      return new String[] { null };
    Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pITxt, Types.NUMERIC, "I_TXT") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_TXT=:I_TXT");
    // No row also gives {null}. FullText is read directly, without the getter security control,
    // and as stored: nothing decrypts it here.
    return new String[] { lst.isEmpty() ? null : ((SnpTxtHeader)lst.firstElement()).FullText };
  }


  /**
   * Stores a text in SNP_TXT_HEADER: the row of pITxt when there is one, else a new row of the given origin.
   * @return the identifier of the text's row.
   */
  public static DbInt setString(DbInt pITxt, String pText, SnpOrigTxt pOrig, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    // No key and no vector are passed. A text stored this way is plain, and an encrypted text
    // stored through here loses its key.
    return store(pITxt, pText, null, null, pOrig, pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * As setString, the text being stored encrypted with the key given in its encrypted form.
   */
  public static DbInt setStringEncrypt(DbInt pITxt, String pText, SnpOrigTxt pOrig, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, String pEncKey) throws Exception
  {
    // pEncKey is decrypted only to encrypt pText. ENC_KEY receives pEncKey as given.
    String[] enc = oracle.odi.core.security.cryptography.SnpsCryptoFacade.encryptData(
        oracle.odi.core.security.cryptography.SnpsCryptoFacade.decryptKey(pEncKey, pSecurityToken.getOdiInstance()), pText, pSecurityToken.getOdiInstance());
    // enc[0] becomes the text. enc[1], when present, becomes the vector; otherwise the vector is
    // null.
    return store(pITxt, enc[0], pEncKey, enc.length > 1 ? enc[1] : null, pOrig, pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /**
   * As setString, the references that the text makes to the given tags being stored in SNP_TXT_CROSSR.
   */
  public static DbInt setStringWithXRefs(DbInt pITxt, String pText, SnpOrigTxt pOrig, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken, Collection pTags, String pLanguageName) throws Exception
  {
    // References are computed from pText before anything is stored.
    Collection<SnpsCrossRef> refs = SnpTxtCrossR.computeCrossRef(pText, pTags, pLanguageName);
    DbInt res = setString(pITxt, pText, pOrig, pRepositoryConnection, pSecurityConnection, pSecurityToken);
    // References are written only when the header has an id, and under the returned id, which may
    // differ from pITxt.
    if (!res.isIsNull())
      SnpTxtCrossR.crossRefInsertion(res, pLanguageName, refs);
    return res;
  }

  private static DbInt store(DbInt pITxt, String pText, String pEncKey, String pEncKeyVect, SnpOrigTxt pOrig, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception
  {
    SnpTxtHeader txt = null;
    // An existing row is updated in place, keeping its ITxtOrig and GlobalId.
    if (pITxt != null && !pITxt.isIsNull()) {
      Vector lst = getObjectLst(new SnpsParam[] { new SnpsParam(pITxt, Types.NUMERIC, "I_TXT") }, pRepositoryConnection, pSecurityConnection, pSecurityToken, "I_TXT=:I_TXT");
      if (!lst.isEmpty())
        txt = (SnpTxtHeader)lst.firstElement();
    }
    // No id, or an id with no row, gives a new row whose id comes from computeNextId, never from
    // pITxt. Callers must keep the returned id: a pITxt of 42 with no row 42 is stored under
    // whatever computeNextId yields.
    if (txt == null) {
      txt = new SnpTxtHeader(pSecurityToken);
      txt.setRepositoryConnection(pRepositoryConnection);
      txt.setSecurityConnection(pSecurityConnection);
      txt.ITxt = txt.computeNextId(pRepositoryConnection, pSecurityConnection, pSecurityToken);
      // ITxtOrig is set only for a new row; with a null pOrig it is a new DbInt().
      txt.ITxtOrig = pOrig == null ? new DbInt() : pOrig.getITxtOrig();
    }
    txt.FullText = pText;
    // Both are always overwritten, so each store decides afresh whether the text is encrypted.
    txt.EncKey = pEncKey;
    txt.EncKeyVect = pEncKeyVect;
    // Only rows read through getObjectLst are positioned; a newly built object is inserted.
    if (txt.getInitialState() == STATE_POSITIONED)
      txt.update();
    else
      txt.insert();
    return txt.ITxt;
  }

  /** The aggregate functions that make an expression a group expression. */
  private static final java.util.regex.Pattern GROUP_FUNCTION = java.util.regex.Pattern.compile(
      "(?i)(?<![A-Za-z0-9_$#.])(SUM|AVG|COUNT|MIN|MAX|STDDEV|STDDEV_POP|STDDEV_SAMP|VARIANCE|VAR_POP|VAR_SAMP|MEDIAN|LISTAGG|GROUP_CONCAT|STRING_AGG)\\s*\\(");

  /**
   * Tells how an expression groups: "1" if it calls an aggregate function (outside string
   * literals), else "0" if it is constant, else "2".
   * @param pExpression the expression
   * @param pIsConstant true if the expression references no column
   */
  public static String indGroupFunction(String pExpression, boolean pIsConstant)
  {
    // String literals are first replaced by '' so a name inside quotes cannot match: "'SUM(x)' ||
    // b" gives no match. The lookbehind rejects a name glued to an identifier character or a dot,
    // so MYSUM(x) and t.SUM(x) do not match. "count (x)" does match, since case is ignored and
    // spaces are allowed before the parenthesis. STDDEV_POP still matches although STDDEV comes
    // first, because the regex backtracks to the next alternative.
    if (pExpression != null && GROUP_FUNCTION.matcher(pExpression.replaceAll("'[^']*'", "''")).find())
      return "1";
    // pIsConstant only counts when no aggregate was found.
    return pIsConstant ? "0" : "2";
  }

  /**
   * Returns the group indicator ("0", "1" or "2" as indGroupFunction) that the references of an expression force,
   * or null when they force none. No reference kind of this model carries a group indicator of its own, so none is
   * forced and callers work the indicator out from the text (indGroupFunction).
   */
  public static String getForcedSqlIndGroup(Collection<SnpsCrossRef> pSnpsCrossRefs, SnpsLanguage pSnpsLanguage, String pExpression)
  {
    return null;
  }

  /**
   * "1" if the text calls an aggregate function (an expression that groups), "0" otherwise.
   */
  public String getSqlIndGrp() throws SecurityAccessException
  {
    // false is passed, so "0" and "2" both map to "0". A null text also gives "0".
    return "1".equals(indGroupFunction(getTxt(), false)) ? "1" : "0";
  }

  /**
   * Returns the GlobalId field (column GLOBAL_ID).
   */
  public String getGlobalId() throws SecurityAccessException
  {
    getterSecurityControl();
    return GlobalId;
  }
}
