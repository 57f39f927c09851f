package com.torrorix.dwg;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsNotConsistentSynonymImport;
import com.torrorix.core.SnpsRdbmsForeignKey;
import com.torrorix.core.SnpsRdbmsKey;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpFKXRef;
import com.torrorix.dwg.dbobj.SnpLockedObject;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbFloat;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.impexp.IImportService;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.OdiLevels;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Base of every persistent repository object (one row of a SNP_* table). It holds the security token of
 * the session, the connection to the repository holding the row and the one to the security tables,
 * and writes the row with the orders its subclass gives: insertAction(), updateAction(), and the
 * delete orders (SQL with :NAME binds) with their parameters.
 */
public abstract class DwgObject implements Cloneable {

  public static final String STATUS_DONE_CODE = "D";
  public static final String STATUS_ERROR_CODE = "E";
  public static final String STATUS_QUEUED_CODE = "Q";
  public static final String STATUS_RUNNING_CODE = "R";
  public static final String STATUS_WAITING_CODE = "W";
  /**
   * Warning uses "M", as "W" already stands for waiting.
   */
  public static final String STATUS_WARNING_CODE = "M";

  /**
   * Built once when the class loads, in the default locale of that moment; a later locale change
   * does not alter it.
   */
  public static final String MSG_OBJ_NOT_EXIST =
    ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                        "This_object_does_not_exist");

  /** Initial states: not yet in the repository, read from it. */
  public static final int STATE_NEW = 0;
  public static final int STATE_POSITIONED = 1;

  /**
   * Static: one setting for every object and thread of the JVM.
   */
  private static boolean sToCheckShortcutAccess = true;
  private static boolean sDeltaFlag = false;
  /** By table name, whether the table has the FIRST_DATE, FIRST_USER, LAST_DATE and LAST_USER columns. */
  private static final Map<String, Boolean> sTablesWithDates = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();

  /**
   * These are capitalized like the persistent fields, but getXmlFields stops before DwgObject, so
   * they are never written to an export or read from one.
   */
  protected DwgConnectConnection RepositoryConnection;
  protected DwgConnectConnection SecurityConnection;
  protected DwgSecurityManager SecurityToken;
  protected int InitialState = STATE_NEW;
  protected String IndChange;
  private String mRepositoryId;
  private boolean mForeignKeyRetrieve;
  private boolean mIsUsedLinkLst;
  private Timestamp mDeltaExportTimeStamp;
  /**
   * Null until the object is positioned or written; getLastDate then falls back to the LastDate
   * field or the row.
   */
  private Object mLastDate;

  public DwgObject(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    SecurityToken = pSecurityToken;
  }

  // ----- hooks given by each subclass -----

  /** The SQL orders deleting this object, with :NAME binds filled from getDeleteParam(). */
  protected String[] getDeleteOrders() {
    // With no orders, delete() runs no SQL but still sets the object back to STATE_NEW.
    return new String[0];
  }

  /**
   * Bound to every delete order alike, by the :NAME of each parameter.
   */
  protected Vector getDeleteParam() {
    return new Vector();
  }

  /** Run before insertAction(); checks constraints. */
  protected void insertBeforeAction() throws Exception {
  }

  /** Inserts the row of this object. */
  public void insertAction() throws Exception {
    // Subclasses that can be inserted override this; the default refuses.
    throw new UnsupportedOperationException(getObjectName() + " cannot be inserted");
  }

  /** Run before updateAction(); checks constraints. */
  protected void updateBeforeAction() throws Exception {
  }

  /** Updates the row of this object. */
  public void updateAction() throws Exception {
    throw new UnsupportedOperationException(getObjectName() + " cannot be updated");
  }

  /** Run before the delete orders. */
  protected void deleteBeforeAction() throws Exception {
  }

  /** The values identifying this object, in the order of getObjectDbGetStdWhereClause(). */
  public SnpsParam[] getObjectIdentfiers() {
    // The order must match the binds of getObjectDbGetStdWhereClause. getIdField handles a numeric
    // id only when there is exactly one identifier.
    return new SnpsParam[0];
  }

  /** "M" for an object of the master repository, "W" for the work repository. */
  public String getObjectLocation() {
    // setConnectionProperties and computeNextId choose master or work by this value; anything but
    // "M" counts as work.
    return "W";
  }

  /**
   * When this or the where clause is null, setDatesAndUsers does nothing. The first word is taken
   * as the table name (see computeNextId).
   */
  protected String getObjectDbGetStdFromClause() {
    return null;
  }

  protected String getObjectDbGetStdSelectClause() {
    return null;
  }

  protected String getObjectDbGetStdWhereClause() {
    return null;
  }

  /** Reads the fields of this object from the current row. */
  protected void getObjectFieldsFromDb(ResultSet pResultSet) throws Exception {
  }

  /** Computes the fields that are not stored, once the stored ones are read. */
  protected void initializeNonPersistantFields() throws Exception {
  }

  // ----- security -----

  /**
   * Checks that the object may be read. Objects kept in caches without a security token (the
   * session blueprints) are read too, so nothing is refused here.
   */
  protected void getterSecurityControl() throws SecurityAccessException {
  }

  /**
   * Checks that the object may be changed: it must be editable. Objects built without a security
   * token (connection definitions made on the fly) are changed too.
   */
  protected void setterSecurityControl() throws SecurityAccessException {
    // Runs before any before-action or SQL of insert, update and delete.
    if (!isEditable())
      throw new SecurityAccessException(getObjectName() + " is not editable", getClass(), null, 0L);
  }

  public boolean isEditable() {
    return true;
  }

  public DwgSecurityManager getSecurityToken() {
    return SecurityToken;
  }

  public void setSecurityToken(DwgSecurityManager pSecurityToken) {
    SecurityToken = pSecurityToken;
  }

  public OdiInstance getOdiInstance() {
    return SecurityToken == null ? null : SecurityToken.getOdiInstance();
  }

  public DwgConnectConnection getRepositoryConnection() {
    return RepositoryConnection;
  }

  public void setRepositoryConnection(DwgConnectConnection pRepositoryConnection) {
    RepositoryConnection = pRepositoryConnection;
  }

  public DwgConnectConnection getSecurityConnection() {
    return SecurityConnection;
  }

  public void setSecurityConnection(DwgConnectConnection pSecurityConnection) {
    SecurityConnection = pSecurityConnection;
  }

  /** Binds the object to the repository it lives in (see getObjectLocation); the security tables are in the master. */
  public void setConnectionProperties(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                      DwgConnectConnection pWorkRepository) {
    SecurityToken = pSecurityToken;
    // The security tables always go to the master, whatever the location.
    RepositoryConnection = "M".equals(getObjectLocation()) ? pMasterRepository : pWorkRepository;
    SecurityConnection = pMasterRepository;
  }

  public static boolean getToCheckShortcutAccess() {
    return sToCheckShortcutAccess;
  }

  public static void turnShortcutAccessCheckOn() {
    sToCheckShortcutAccess = true;
  }

  public static void turnShortcutAccessCheckOff() {
    sToCheckShortcutAccess = false;
  }

  // ----- persistence -----

  /** Sets the state; an object read from its row (positioned) keeps the LAST_DATE of the row, when its table has one. */
  public void setInitialState(int pInitialState) {
    InitialState = pInitialState;
    try {
      // Any failure reading the row (no such column, no row) leaves mLastDate null instead of
      // failing the call.
      mLastDate = pInitialState == STATE_POSITIONED ? getLastUserLastDateInDb()[1] : null;
    } catch (Exception e) {
      mLastDate = null;
    }
  }

  public int getInitialState() {
    return InitialState;
  }

  /** True when the object was read from (or written to) the repository. */
  public boolean isInRepository() {
    return InitialState == STATE_POSITIONED;
  }

  /** Inserts the object in the repository, with its creation and update dates and users (see setDatesAndUsers). */
  public void insert() throws Exception {
    // Security check, then constraints, then the row, so a refusal writes nothing.
    setterSecurityControl();
    insertBeforeAction();
    insertAction();
    // Marked positioned once the row exists, even if the date update below then fails.
    InitialState = STATE_POSITIONED;
    setDatesAndUsers(true);
  }

  /** Writes the changes of the object to the repository, with its update date and user. */
  public void update() throws Exception {
    setterSecurityControl();
    updateBeforeAction();
    updateAction();
    // The state is not changed, because an update assumes the row is there.
    setDatesAndUsers(false);
  }

  /**
   * Sets the FIRST_DATE, FIRST_USER, LAST_DATE and LAST_USER columns of this object's row, when its table has them,
   * as the entities of the persistence layer get them: a new row keeps those it was written with and takes the
   * current date and user for the others; an updated row takes the current date and user as its last ones.
   */
  private void setDatesAndUsers(boolean pInsert) throws Exception {
    if (getObjectDbGetStdFromClause() == null || getObjectDbGetStdWhereClause() == null)
      return;
    // The first word of the from clause: "SNP_TABLE T" gives SNP_TABLE.
    String table = getObjectDbGetStdFromClause().trim().split("\\s+")[0];
    // Cached per table name for the life of the JVM. Two threads may both read the metadata; both
    // store the same answer.
    Boolean hasDates = sTablesWithDates.get(table);
    if (hasDates == null) {
      List<String> columns = new ArrayList<String>();
      // Columns are looked up by the table name as the from clause writes it, with no catalog or
      // schema filter.
      ResultSet rs = RepositoryConnection.getConnectConnection().getdBConnection().getMetaData().getColumns(null, null, table, null);
      try {
        while (rs.next())
          columns.add(rs.getString("COLUMN_NAME"));
      } finally {
        rs.close();
      }
      // All four columns are needed; a table with only some of them is left alone.
      hasDates = columns.containsAll(Arrays.asList("FIRST_DATE", "FIRST_USER", "LAST_DATE", "LAST_USER"));
      sTablesWithDates.put(table, hasDates);
    }
    if (!hasDates)
      return;
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(RepositoryConnection.getConnectConnection());
    // On insert, coalesce keeps any date or user the row was written with (such as one read from
    // an export file) and fills only the empty ones. On update, the last date and user are always
    // replaced.
    qry.setSqlTxt("update " + table + " set FIRST_DATE=coalesce(FIRST_DATE,:NOW_DATE), FIRST_USER=coalesce(FIRST_USER,:NOW_USER), "
                  + (pInsert ? "LAST_DATE=coalesce(LAST_DATE,:NOW_DATE), LAST_USER=coalesce(LAST_USER,:NOW_USER)"
                             : "LAST_DATE=:NOW_DATE, LAST_USER=:NOW_USER") + " where " + getObjectDbGetStdWhereClause());
    Timestamp now = new Timestamp(System.currentTimeMillis());
    qry.addParam(now, Types.TIMESTAMP, "NOW_DATE");
    // Without a token the user is null, so the user columns of a new row stay as written.
    qry.addParam(SecurityToken == null ? null : SecurityToken.getUniqueUserName(), Types.VARCHAR, "NOW_USER");
    // The identifier binds follow the two NOW binds and fill the where clause.
    qry.addParam(getObjectIdentfiers());
    try {
      qry.executeUpdate();
    } finally {
      qry.close();
    }
    Field lastDate = getXmlField("LastDate");
    // Mirrors the update above: a new row keeps a LastDate it was written with; otherwise both
    // cases take now.
    mLastDate = pInsert && lastDate != null && lastDate.get(this) != null ? lastDate.get(this) : now;
  }

  /** Deletes the object: runs each delete order with the delete parameters. */
  public void delete() throws Exception {
    setterSecurityControl();
    deleteBeforeAction();
    String[] orders = getDeleteOrders();
    // The same parameters go to every order.
    Vector params = getDeleteParam();
    // Orders run in array order. A failing order stops the loop and leaves the state unchanged,
    // with the earlier orders applied as the connection holds them.
    for (int i = 0; i < orders.length; i++) {
      SnpsQuery qry = new SnpsQuery();
      qry.setDbConnection(RepositoryConnection.getConnectConnection());
      qry.setSqlTxt(orders[i]);
      qry.addParam(params);
      try {
        qry.executeUpdate();
      } finally {
        qry.close();
      }
    }
    // Reached only when every order ran.
    InitialState = STATE_NEW;
  }

  /**
   * Deletes the object as delete() does; with pUseIndChange, its parents are then marked as changed. This model keeps
   * no missing reference rows, so pDeleteMissingRef and pEventManager have nothing to act on.
   */
  public void delete(boolean pUseIndChange, boolean pDeleteMissingRef, ImportEventManager pEventManager) throws Exception {
    delete();
    // Parents are marked only after the delete went through.
    if (pUseIndChange)
      propagateIndChangeToParent();
  }

  /** Writes the changes; pCheck false skips the before-update checks. */
  public void update(boolean pCheck) throws Exception {
    setterSecurityControl();
    // Only the constraint check is skipped; the security check still runs.
    if (pCheck)
      updateBeforeAction();
    updateAction();
    setDatesAndUsers(false);
  }

  /**
   * Allocates the next id of the table of this object: the counter of the table in SNP_ENT_ID (master)
   * or SNP_ID (work) is increased, or set to 1 when the table has none yet, and the id is that counter
   * times 1000 plus the short id of the repository, as the persistence sequences give them. Within a
   * running transaction the counter is taken, as those sequences take it, on a connection of its own
   * that commits at once, so that neither keeps the other waiting on the counter row until the end.
   */
  public DbInt computeNextId(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                             DwgSecurityManager pSecurityToken) throws Exception {
    // Uses SNP_ENT_ID and SNP_LOC_REP for a master object, and SNP_ID and SNP_LOC_REPW otherwise.
    boolean master = "M".equals(getObjectLocation());
    String table = getObjectDbGetStdFromClause().trim().split("\\s+")[0]; // the table, without its joins
    String idTable = master ? "SNP_ENT_ID" : "SNP_ID";
    DataSource ds = pRepositoryConnection.getDataSource();
    // A connection of its own is opened only when the data source has a transaction bound to the
    // thread. Otherwise the repository connection is used in whatever state it is.
    Connection own = ds != null && TransactionSynchronizationManager.hasResource(ds) ? ds.getConnection() : null;
    Connection conn = own != null ? own : pRepositoryConnection.getConnectConnection().getdBConnection();
    try {
      if (own != null)
        own.setAutoCommit(true);
      PreparedStatement upd = conn.prepareStatement("update " + idTable + " set ID_NEXT=ID_NEXT+1 where ID_TBL=?");
      upd.setString(1, table);
      // No row updated means no counter yet: it is created at 1, which is the id taken now. ID_SEQ
      // is always 1.
      if (upd.executeUpdate() == 0) {
        PreparedStatement ins = conn.prepareStatement("insert into " + idTable + " (ID_SEQ, ID_TBL, ID_NEXT) values (1, ?, 1)");
        ins.setString(1, table);
        ins.executeUpdate();
        ins.close();
      }
      upd.close();
      PreparedStatement sel = conn.prepareStatement("select ID_NEXT from " + idTable + " where ID_TBL=?");
      sel.setString(1, table);
      ResultSet rs = sel.executeQuery();
      if (!rs.next())
        throw new SQLException("No id counter for " + table);
      // Read after the increment, so this is the value just taken.
      long next = rs.getLong(1);
      sel.close();
      Statement st = conn.createStatement();
      rs = st.executeQuery("select REP_SHORT_ID from " + (master ? "SNP_LOC_REP" : "SNP_LOC_REPW"));
      // The short id of the first row of the local repository table.
      rs.next();
      long repositoryId = rs.getLong(1);
      st.close();
      // Counter 42 and short id 5 give 42005. Ids of two repositories stay apart only while their
      // short ids are below 1000.
      return new DbInt(next * 1000L + repositoryId);
    } finally {
      // Only the connection opened here is closed; the repository connection stays open.
      if (own != null)
        own.close();
    }
  }

  /** Reads again the stored fields of the object and forgets its linked objects. */
  public void refreshAll() throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(RepositoryConnection.getConnectConnection());
    // Reads the same row existsInRepository looks for; no row raises
    // SnpsInexistantObjectException.
    qry.setSqlTxt(getObjectDbGetStdSelectClause() + " from " + getObjectDbGetStdFromClause() + " where "
                  + getObjectDbGetStdWhereClause());
    qry.addParam(getObjectIdentfiers());
    try {
      ResultSet rs = qry.executeQuery();
      if (!rs.next())
        throw new com.torrorix.core.SnpsInexistantObjectException(getObjectName() + ": " + MSG_OBJ_NOT_EXIST);
      getObjectFieldsFromDb(rs);
    } finally {
      qry.close();
    }
    // Done after the fields are read, so the links are read again with the new key values.
    refreshLinks();
  }

  /** The links of the object: the values of its public no-argument getLink... methods (none: an empty array). */
  public DwgLink[] getLinkLst() {
    Map<String, DwgLink> links = getLinksByName();
    return links.values().toArray(new DwgLink[links.size()]);
  }

  /** The links by name (the getter without "get", e.g. LinkConnectTechno). */
  private Map<String, DwgLink> getLinksByName() {
    Map<String, DwgLink> links = new LinkedHashMap<String, DwgLink>();
    // getMethods includes inherited public methods and gives them in no set order, so the order of
    // the links is not fixed between runs.
    for (Method m : getClass().getMethods()) {
      if (m.getName().startsWith("getLink") && m.getParameterTypes().length == 0
          && DwgLink.class.isAssignableFrom(m.getReturnType()) && !Modifier.isStatic(m.getModifiers())) {
        DwgLink link;
        try {
          link = (DwgLink) m.invoke(this);
        } catch (Exception e) {
          throw new IllegalStateException(m.getName(), e);
        }
        // A getter giving null adds no link.
        if (link != null)
          links.put(m.getName().substring(3), link);
      }
    }
    return links;
  }

  /**
   * The references of this object to other objects: for each link to a parent that leads to an object,
   * the name of the link, the class of that object and its identifiers; then, for each text it refers to (a field
   * ITxt... or ...ITxt, such as DefITxt, other than its own id), the name of the field, SnpTxtHeader and the text id
   * under the column of the field (DEF_I_TXT).
   */
  public Vector<SnpsRdbmsForeignKey> getForeignKeyLst() {
    Vector<SnpsRdbmsForeignKey> res = new Vector<SnpsRdbmsForeignKey>();
    try {
      // The column is the field name with "_" before each capital but the first: DefITxt gives
      // DEF_I_TXT and ITxt gives I_TXT. The object's own id and null values give no reference.
      for (Field f : getXmlFields())
        if (f.getType() == DbInt.class && (f.getName().startsWith("ITxt") || f.getName().endsWith("ITxt"))
            && !f.equals(getIdField()) && !DbInt.isNull((DbInt) f.get(this)))
          res.add(new SnpsRdbmsForeignKey(f.getName(), com.torrorix.dwg.dbobj.SnpTxtHeader.class.getName(),
            new SnpsRdbmsKey(f.getName(), new SnpsParam[] { new SnpsParam(f.get(this), Types.NUMERIC,
                                                                          f.getName().replaceAll("(?<=.)([A-Z])", "_$1").toUpperCase()) })));
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    for (Map.Entry<String, DwgLink> e : getLinksByName().entrySet()) {
      // Only links to parents are references; links to children lead to the objects that refer to
      // this one.
      if (!(e.getValue() instanceof DwgToParentLink))
        continue;
      DwgObject ref;
      try {
        // May read the parent from the repository on first use (see DwgLink).
        ref = e.getValue().getInstance();
      } catch (Exception ex) {
        throw new IllegalStateException(e.getKey(), ex);
      }
      if (ref != null)
        res.add(new SnpsRdbmsForeignKey(e.getKey(), ref.getClass().getName(),
                                        new SnpsRdbmsKey(e.getKey(), ref.getObjectIdentfiers())));
    }
    return res;
  }

  /** The reference pForeignKeyName of this object (as getForeignKeyLst names it), or null. */
  public SnpsRdbmsForeignKey getForeignKey(String pForeignKeyName) {
    // Rebuilds the whole list on each call, reading any parents not read yet.
    for (SnpsRdbmsForeignKey fk : getForeignKeyLst())
      if (fk.getForeignKeyName().equals(pForeignKeyName))
        return fk;
    return null;
  }

  /** The links of the object that lead to an object or a list of objects. */
  public DwgLink[] getRealLinkLst() throws Exception {
    List<DwgLink> res = new ArrayList<DwgLink>();
    for (DwgLink link : getLinksByName().values())
      if (link instanceof DwgToChildLink ? link.getInstanceLst() != null : link.getInstance() != null)
        res.add(link);
    return res.toArray(new DwgLink[res.size()]);
  }

  /**
   * Fills pRefObjXRefs, by reference key (ImpExpFkXrefManager.getMapKey), with the cross reference of each object
   * that an object of pObjectLst points at: its global id, qualified name and type.
   */
  public static void computeReferencedObjectsMap(List pObjectLst, Map<String, SnpFKXRef> pRefObjXRefs) throws Exception {
    for (Object o : pObjectLst)
      for (DwgLink link : ((DwgObject) o).getLinksByName().values()) {
        DwgObject ref = link instanceof DwgToParentLink ? link.getInstance() : null;
        if (ref == null)
          continue;
        String type = DwgImportObjectNames.getImportObjectNameFromFullClassName(ref.getClass().getName());
        String key = ImpExpFkXrefManager.getMapKey(type, ref.getObjectIdentfiers());
        String name = ref.getFullyQualifiedName();
        // The last argument is the length of the qualified name as text ("PRJ.F1" gives "6"), or
        // "0" with no name. Several objects pointing at the same object store it once, under one
        // key.
        pRefObjXRefs.put(key, new SnpFKXRef(key, ref.getGlobalId(), name, type,
                                            String.valueOf(name == null ? 0 : name.length())));
      }
  }

  /**
   * Points the reference pForeignKeyName of this object (a link to a parent, as getForeignKeyLst names it) at the
   * row whose key is pValues: each key column (such as I_MOD) is written through the setter of the field of the same
   * name (setIMod), then the link is read again.
   */
  public void setForeignKeyValue(String pForeignKeyName, SnpsParam[] pValues) throws Exception {
    for (SnpsParam param : pValues) {
      // The column gives the field: I_MOD gives IMod, so the setter is setIMod.
      String field = getFieldName(param.getName());
      Object value = param.getRawValue();
      Method setter = null;
      // isInstance never matches a primitive parameter type, so a non-null value finds only a
      // setter taking an object type. Null matches any one-argument setter of the name. With
      // several matches, the last one in getMethods order is used, and that order is not fixed.
      for (Method m : getClass().getMethods())
        if (m.getName().equals("set" + field) && m.getParameterTypes().length == 1
            && (value == null || m.getParameterTypes()[0].isInstance(value)))
          setter = m;
      if (setter == null)
        throw new NoSuchMethodException(getClass().getName() + ".set" + field + " (foreign key " + pForeignKeyName + ")");
      // Goes through the setter, so any check the setter holds runs.
      setter.invoke(this, value);
    }
    DwgLink link = getLinksByName().get(pForeignKeyName);
    // Without a link of that name, only the fields change.
    if (link != null)
      link.refresh();
  }

  public void refreshLinks() {
    DwgLink[] links = getLinkLst();
    if (links != null)
      for (DwgLink link : links)
        link.refresh();
  }

  public void setForeignKeyRetrieve(boolean pForeignKeyRetrieve) {
    mForeignKeyRetrieve = pForeignKeyRetrieve;
  }

  public boolean getForeignKeyRetrieve() {
    return mForeignKeyRetrieve;
  }

  public void setIsUsedLinkLst(boolean pIsUsedLinkLst) {
    mIsUsedLinkLst = pIsUsedLinkLst;
  }

  public boolean getIsUsedLinkLst() {
    return mIsUsedLinkLst;
  }

  /** The parent object (container) of this object, or null. */
  public DwgObject getParentObject() throws Exception {
    // No parent: the qualified name is the instance name alone, and IND_CHANGE propagation stops
    // here.
    return null;
  }

  // ----- naming -----

  /** The object name of the class of the object (e.g. SNP_TABLE). */
  public String getObjectName() {
    return getObjectName(getClass().getName());
  }

  /** The object name of a class name (com.torrorix.dwg.dbobj.SnpTable gives SNP_TABLE). */
  public static String getObjectName(String pClassName) {
    return DwgImportObjectNames.getImportObjectNameFromFullClassName(pClassName);
  }

  /** The sub type of the object; by default its class name. */
  public String getObjectSubType() {
    return getObjectName();
  }

  /** The name of this instance; by default its identifiers. */
  public String getObjectInstanceName() {
    StringBuilder res = new StringBuilder();
    for (SnpsParam p : getObjectIdentfiers())
      res.append(res.length() > 0 ? "." : "").append(p.getRawValue());
    return res.toString();
  }

  /** The full name of this instance: the one of its parent, then its own. */
  public String getFullyQualifiedName() throws Exception {
    DwgObject parent = getParentObject();
    return parent == null ? getObjectInstanceName() : parent.getFullyQualifiedName() + "." + getObjectInstanceName();
  }

  /** The internal id of this instance: its first identifier when it is numeric. */
  public DbInt getObjectInstanceIdentifier() {
    SnpsParam[] ids = getObjectIdentfiers();
    // Only the first identifier, and only when it is numeric. Otherwise null, which version() and
    // isObjectLocked() then bind.
    if (ids.length > 0 && ids[0].getRawValue() instanceof DbInt)
      return (DbInt) ids[0].getRawValue();
    return null;
  }

  /** The global id (GLOBAL_ID column) of the object; null for an object that has none. */
  public String getGlobalId() {
    return null;
  }

  /** The id of the repository the object comes from (null when not known). */
  public String getRepositoryId() {
    return mRepositoryId;
  }

  public void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
  }

  /** The parent exported with pObject when it is exported with its parents. */
  public DwgObject getParentObjForExpWithParents(DwgObject pObject) throws Exception {
    return pObject.getParentObject();
  }

  /** The export file name of the object from the name part pName: its class, then the name, then .xml. */
  public String getExportRealFileNameSuffix(String pName) {
    // SnpTable with "12" gives SNP_TABLE_12.xml.
    return getObjectName() + "_" + pName + ".xml";
  }

  /** The name part of the export file of the object (see getExportRealFileNameSuffix): its instance name. */
  public String getExportFileName() {
    return getObjectInstanceName();
  }

  /** The I_OBJECTS number of the class of this object (its static getSnpObjectIObject()). */
  public DbInt getThisIObjects() throws NoSuchMethodException {
    try {
      // Static, so invoked without an instance. A class without the method passes
      // NoSuchMethodException on; other failures become IllegalStateException.
      return (DbInt) getClass().getMethod("getSnpObjectIObject").invoke(null);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Records a version of this object (a SNP_VERSION row: its I_OBJECTS, its id and the version name).
   * The comment is not stored: SNP_VERSION has no column for it.
   */
  public void version(String pVersionName, String pVersionComment) throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(RepositoryConnection.getConnectConnection());
    // Only the type, the id and the name are stored, which is why versionCheckOut has nothing to
    // restore.
    qry.setSqlTxt("insert into SNP_VERSION (I_OBJECTS,I_INSTANCE,VERSION) values (:I_OBJECTS,:I_INSTANCE,:VERSION)");
    qry.addParam(getThisIObjects(), Types.NUMERIC, "I_OBJECTS");
    qry.addParam(getObjectInstanceIdentifier(), Types.NUMERIC, "I_INSTANCE");
    qry.addParam(pVersionName, Types.VARCHAR, "VERSION");
    try {
      qry.executeUpdate();
    } finally {
      qry.close();
    }
  }

  /**
   * Would bring this object back to the state recorded by the version pVersionName. SNP_VERSION keeps only the
   * name of a version, not the object's content, so this fails naming what is missing.
   */
  public void versionCheckOut(DwgConnectConnection pMasterRepository, String pVersionName) throws Exception {
    throw new UnsupportedOperationException("DwgObject.versionCheckOut : the repository keeps no content for version "
                                            + pVersionName + " of " + getObjectInstanceName());
  }

  /**
   * Turns this shortcut into a real object: the export of its base object (the base object and, recursively, the
   * objects of its links to children) is imported under the identity of the shortcut (see importUnder), in the
   * container of the shortcut; the shortcut is then read again. Only the objects that record shortcuts
   * (ISnpShortcutable) can be shortcuts.
   */
  public void materializeShortcut(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                  DwgSecurityManager pSecurityToken) throws Exception {
    // Only ISnpShortcutable objects have a base; a null base also means this is not a shortcut.
    DwgObject base = this instanceof com.torrorix.dwg.dbobj.ISnpShortcutable
                     ? ((com.torrorix.dwg.dbobj.ISnpShortcutable) this).getShortcutBaseObject() : null;
    if (base == null)
      throw new IllegalStateException(getObjectName() + " " + getObjectInstanceName() + " is not a shortcut");
    List<DwgObject> objects = new ArrayList<DwgObject>();
    // Root first, then what it holds, as importUnder expects.
    base.addForExport(objects, true);
    // SYNONYM_UPDATE: the shortcut's row must already be there. Nothing is committed here.
    importUnder(objects, this, getParentObject(), IImportService.IMPORT_MODE_SYNONYM_UPDATE, false,
                pRepositoryConnection, pSecurityConnection, pSecurityToken);
    // Picks up the values now stored under the shortcut's identity.
    refreshAll();
  }

  /**
   * Imports the objects of the XML export file pFileName (the Object elements toXml writes) under pParentObject, in
   * the import mode pImportMode (see importObjectList). The file holds the values as the repository stores them:
   * pIsGui, the event manager, the coherence callback and the export key have nothing to act on.
   */
  public static void importFromXml(String pFileName, int pImportMode, DwgObject pParentObject, boolean pCommit,
                                   boolean pIsGui, DwgConnectConnection pRepositoryConnection,
                                   DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                   ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallBack,
                                   char[] pExportKey, boolean pImportWithoutCipherData) throws Exception {
    // pIsGui goes as pArg4, and the event manager and callback as pArg10 and pArg11, all unused
    // there; pExportKey is not passed.
    importObjectList(readXmlFile(pFileName, pSecurityToken), pCommit, pParentObject, pImportMode, pIsGui, false, false,
                     pRepositoryConnection, pSecurityConnection, pSecurityToken, pEventManager, pCallBack, null,
                     pImportWithoutCipherData, null, null, false, false);
  }

  /** The objects of the XML export file pFileName, in the order of the file, each with the fields it holds. */
  public static List<DwgObject> readXmlFile(String pFileName, final DwgSecurityManager pSecurityToken) throws Exception {
    SnpsXmlObjectParser<DwgObject> parser = new SnpsXmlObjectParser<DwgObject>() {
      protected DwgObject createObject(String pClassName) throws Exception {
        // Each class in the file needs a public constructor taking a DwgSecurityManager.
        return (DwgObject) Class.forName(pClassName).getConstructor(DwgSecurityManager.class).newInstance(pSecurityToken);
      }

      protected void setField(DwgObject pObject, String pName, String pType, String pValue) throws Exception {
        pObject.setXmlField(pName, pType, pValue);
      }
    };
    // The file is checked against the export schema while it is parsed.
    parser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
    parser.parseXmlFile(new java.io.File(pFileName).toURI().toURL());
    return parser.getObjectList();
  }

  /**
   * Replaces this object by the one of the XML export file at pUrl (the objects readXmlFile gives): a procedure or
   * knowledge module (SnpTrt) is updated in place by DwgSnpTrtImportReplaceManager; another object (a scenario) is
   * deleted with the objects it holds, and the export imported under its identity (see importUnder). The file holds
   * the values as the repository stores them: the coherence callback and the export key have nothing to act on.
   */
  public void importReplace(java.net.URL pUrl, ICheckImportRepCoherenceCallback pCallBack, char[] pExportKey,
                            boolean pImportWithoutCipherData) throws Exception {
    // Only a file: URL converts; File(URI) refuses any other scheme with IllegalArgumentException.
    List<DwgObject> objects = readXmlFile(new java.io.File(pUrl.toURI()).getPath(), SecurityToken);
    if (this instanceof com.torrorix.dwg.dbobj.SnpTrt) {
      // Procedures and knowledge modules stop here; nothing below runs for them.
      new DwgSnpTrtImportReplaceManager((com.torrorix.dwg.dbobj.SnpTrt) this, new Vector(objects)).importReplace();
      return;
    }
    // Objects before the first one of this class, such as the parents an export with parents
    // writes, are dropped.
    while (!objects.isEmpty() && objects.get(0).getClass() != getClass())
      objects.remove(0);
    if (objects.isEmpty())
      throw new SnpsNotConsistentSynonymImport("The file " + pUrl + " holds no " + getObjectName());
    List<DwgObject> old = new ArrayList<DwgObject>();
    addForExport(old, true);
    // Deleted in reverse export order, so contents go before their containers. Index 0 is this
    // object, whose row must be gone for the SYNONYM_INSERT below.
    for (int i = old.size() - 1; i >= 0; i--)
      old.get(i).delete();
    // Imported under this object's identity; committing is left to the caller.
    importUnder(objects, this, null, IImportService.IMPORT_MODE_SYNONYM_INSERT, false, RepositoryConnection,
                SecurityConnection, SecurityToken);
  }

  /**
   * Deletes the objects that this object holds in the repository as its export writes them (recursively, unless it
   * is a container) and that pObjects, an export of this object, doesn't hold: updated from pObjects, the object then
   * keeps only their children.
   */
  public void deleteHeldObjectsNotIn(List<DwgObject> pObjects) throws Exception {
    List<String> kept = new ArrayList<String>();
    // Objects are compared by class and identifiers, not by reference.
    for (DwgObject obj : pObjects)
      kept.add(obj.getIdentityKey());
    List<DwgObject> held = new ArrayList<DwgObject>();
    addForExport(held, !(this instanceof IVersionableContainer));
    // Reverse order, contents first. Index 0 is this object, which is never deleted here.
    for (int i = held.size() - 1; i > 0; i--)
      if (!kept.contains(held.get(i).getIdentityKey()))
        held.get(i).delete();
  }

  /** The class and the identifiers of the object. */
  private String getIdentityKey() {
    // SnpTable with id 12 gives com.torrorix.dwg.dbobj.SnpTable:12.
    StringBuilder res = new StringBuilder(getClass().getName());
    for (SnpsParam p : getObjectIdentfiers())
      res.append(':').append(p.getRawValue());
    return res.toString();
  }

  /** As importFromXml above; pFromVcs tells that the file comes from version control. */
  public static void importFromXml(String pFileName, int pImportMode, DwgObject pParentObject, boolean pCommit,
                                   boolean pIsGui, DwgConnectConnection pRepositoryConnection,
                                   DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                   ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallBack,
                                   char[] pExportKey, boolean pImportWithoutCipherData, boolean pFromVcs) throws Exception {
    // pFromVcs is dropped.
    importFromXml(pFileName, pImportMode, pParentObject, pCommit, pIsGui, pRepositoryConnection, pSecurityConnection,
                  pSecurityToken, pEventManager, pCallBack, pExportKey, pImportWithoutCipherData);
  }

  /**
   * Would upgrade the interfaces just imported to mappings. importObjectList refuses interfaces (that upgrade engine
   * is not part of this code base), so no imported interface is left to upgrade.
   */
  public static void runImportListener4PopUpgradeForImport(DwgConnectConnection pWorkRepository,
                                                           DwgConnectConnection pMasterRepository,
                                                           DwgSecurityManager pSecurityToken, int pImportMode) throws Exception {
  }

  /**
   * Imports the objects of pObjList (the first one is the root, the others follow their containers) into the
   * repository of pRepositoryConnection. In IMPORT_MODE_DUPLICATION each object with a single numeric identifier
   * gets a new id (computeNextId), each object a new global id, and the references between the objects of the list
   * follow the new ids (see getReferencedIdName). In the synonym modes the ids are kept: IMPORT_MODE_SYNONYM_INSERT inserts the objects,
   * IMPORT_MODE_SYNONYM_UPDATE updates them, IMPORT_MODE_SYNONYM_INSERT_UPDATE updates those in the repository and
   * inserts the others; an object that is (insert) or is not (update) in the repository raises
   * SnpsNotConsistentSynonymImport. With pParentObject (when it is not itself imported), the root goes into it: its
   * reference to a container of the kind of pParentObject, and those it shares with pParentObject, take the values
   * of pParentObject, and the objects of the list follow. With pCommit, the repository connection is committed
   * unless it belongs to a running transaction. The other arguments are not used. An object in the repository whose
   * class cannot be updated (not a DwgUpdateObjectDb, such as the reference data a repository is created with) is
   * left as the repository holds it.
   */
  public static void importObjectList(List pObjList, boolean pCommit, DwgObject pParentObject, int pImportMode,
                                      boolean pArg4, boolean pArg5, boolean pArg6,
                                      DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                      DwgSecurityManager pSecurityToken, Object pArg10, Object pArg11, Object pArg12,
                                      boolean pArg13, Object pArg14, Object pArg15, boolean pArg16, boolean pArg17)
    throws Exception {
    List<DwgObject> objects = new ArrayList<DwgObject>(pObjList);
    // By id field name (IFolder), the old value of each id or reference to change and its new value.
    Map<String, Map<DbInt, DbInt>> newIds = new LinkedHashMap<String, Map<DbInt, DbInt>>();
    // A first pass over all objects, before any row is written.
    for (DwgObject obj : objects) {
      // Refused in the first pass, so no row is written. In duplication, ids already computed for
      // earlier objects are spent.
      if (obj instanceof SnpPop)
        throw new UnsupportedOperationException("DwgObject.importObjectList : no interface to mapping upgrade engine to import "
                                                + obj.getObjectInstanceName());
      // The security connection is passed as the master and the repository connection as the work
      // one, so a master object writes through pSecurityConnection.
      obj.setConnectionProperties(pSecurityToken, pSecurityConnection, pRepositoryConnection);
      Field id = obj.getIdField();
      if (pImportMode == IImportService.IMPORT_MODE_DUPLICATION) {
        // Maps old id to new id under the id field's name: IFolder 12 may become 42005.
        if (id != null)
          getIdMap(newIds, id.getName()).put((DbInt) id.get(obj),
                                             obj.computeNextId(obj.getRepositoryConnection(), pSecurityConnection, pSecurityToken));
        Field globalId = obj.getXmlField("GlobalId");
        // A new random UUID for every copy.
        if (globalId != null)
          globalId.set(obj, java.util.UUID.randomUUID().toString());
      }
    }
    // The references of the root to its containers, with the values they take in pParentObject.
    Map<Field, DbInt> rootRefs = new LinkedHashMap<Field, DbInt>();
    // Only when the parent is not itself among the imported objects.
    if (pParentObject != null && !objects.contains(pParentObject) && !objects.isEmpty()) {
      DwgObject root = objects.get(0);
      Field parentId = pParentObject.getIdField();
      for (Field f : root.getXmlFields()) {
        if (f.getType() != DbInt.class || f.equals(root.getIdField()))
          continue;
        // A field whose name ends with the parent's id field name points at a container of the
        // parent's kind, e.g. IFolder or any field ending with it.
        boolean toParent = parentId != null && f.getName().endsWith(parentId.getName());
        String name = toParent ? parentId.getName() : f.getName();
        // Other fields take the parent's value only when the parent has a numeric field of the
        // same name.
        Field shared = toParent ? parentId : pParentObject.getXmlField(name);
        if (shared == null || shared.getType() != DbInt.class)
          continue;
        DbInt value = (DbInt) shared.get(pParentObject);
        rootRefs.put(f, value);
        // The root's old value is mapped too, so other objects of the list that referred to the
        // same container follow it.
        if (!DbInt.isNull((DbInt) f.get(root)))
          getIdMap(newIds, name).put((DbInt) f.get(root), value);
      }
    }
    for (DwgObject obj : objects)
      for (Field f : obj.getXmlFields()) {
        if (f.getType() != DbInt.class || f.get(obj) == null)
          continue;
        // By default this is the field's own name, so the id fields themselves are renumbered
        // here, along with the references named like them.
        Map<DbInt, DbInt> ids = newIds.get(obj.getReferencedIdName(f.getName()));
        // Otherwise the first id name, in the order the maps were made, that the field name ends
        // with: DefITxt follows ITxt.
        for (Iterator<String> it = newIds.keySet().iterator(); ids == null && it.hasNext(); ) {
          String name = it.next();
          if (f.getName().endsWith(name))
            ids = newIds.get(name);
        }
        // Values with no new id, such as references outside the list, keep their value.
        if (ids != null && ids.containsKey(f.get(obj)))
          f.set(obj, ids.get(f.get(obj)));
      }
    // Set last, so these values stand even where the mapping gave another value or none.
    for (Map.Entry<Field, DbInt> e : rootRefs.entrySet())
      e.getKey().set(objects.get(0), e.getValue());
    // Written in list order, so containers are written before what they hold.
    for (DwgObject obj : objects) {
      boolean exists = obj.existsInRepository();
      if (pImportMode == IImportService.IMPORT_MODE_SYNONYM_INSERT && exists)
        throw new SnpsNotConsistentSynonymImport(obj.getObjectName() + " " + obj.getObjectInstanceName()
                                                 + " is already in the repository");
      if (pImportMode == IImportService.IMPORT_MODE_SYNONYM_UPDATE && !exists)
        throw new SnpsNotConsistentSynonymImport(obj.getObjectName() + " " + obj.getObjectInstanceName()
                                                 + " is not in the repository");
      // In duplication every object is inserted under its new id. An object in the repository
      // whose class is not a DwgUpdateObjectDb is left untouched.
      if (exists && pImportMode != IImportService.IMPORT_MODE_DUPLICATION) {
        if (obj instanceof DwgUpdateObjectDb)
          obj.update();
      } else
        obj.insert();
    }
    java.sql.Connection conn = pRepositoryConnection.getConnectConnection().getdBConnection();
    // No commit under auto-commit or inside a transaction bound to the data source; that
    // transaction's owner commits.
    if (pCommit && conn != null && !conn.getAutoCommit()
        && !DataSourceUtils.isConnectionTransactional(
          pRepositoryConnection.getConnectConnection().getConnectionProxyInvocationHandler().getTargetConnection(),
          pRepositoryConnection.getDataSource()))
      conn.commit();
  }

  /**
   * Imports copies of pObjList (an export list: the root, then the objects it holds) by importObjectList in the mode
   * pImportMode, into pParentObject when given, and gives the imported root. With pTarget (an object of the class
   * of the root), the root is imported under the identity of pTarget: it takes its id and global id, the references
   * to the root follow, and the objects it holds are imported as copies (new ids, as in IMPORT_MODE_DUPLICATION),
   * which the references of the root follow.
   */
  public static DwgObject importUnder(List pObjList, DwgObject pTarget, DwgObject pParentObject, int pImportMode,
                                      boolean pCommit, DwgConnectConnection pRepositoryConnection,
                                      DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken)
    throws Exception {
    List<DwgObject> objects = new ArrayList<DwgObject>();
    // Copies are made with clone(), so the caller's objects keep their fields. The copies share
    // the links and field values of the originals.
    for (Object o : pObjList)
      objects.add(((DwgObject) o).duplicate());
    DwgObject root = objects.get(0);
    if (pTarget != null) {
      Field id = root.getIdField();
      // The root must have a single numeric id, and pTarget must have the same id field.
      DbInt oldId = (DbInt) id.get(root);
      DbInt newId = (DbInt) id.get(pTarget);
      // Every numeric field named like the id and holding the old id takes the target's id, in the
      // root and in what it holds.
      for (DwgObject obj : objects)
        for (Field f : obj.getXmlFields())
          if (f.getType() == DbInt.class && f.getName().endsWith(id.getName()) && oldId.equals(f.get(obj)))
            f.set(obj, newId);
      Field globalId = root.getXmlField("GlobalId");
      // The root takes pTarget's global id as well as its id.
      if (globalId != null)
        globalId.set(root, globalId.get(pTarget));
      // A view of the copies: the import below renumbers these very objects.
      List<DwgObject> held = objects.subList(1, objects.size());
      // Taken before that import changes them.
      List<Object> heldIds = new ArrayList<Object>();
      for (DwgObject obj : held)
        heldIds.add(obj.getIdField() == null ? null : obj.getIdField().get(obj));
      // The held objects are written first, as new copies, uncommitted and with no parent.
      importObjectList(held, false, null, IImportService.IMPORT_MODE_DUPLICATION,
                       false, false, false, pRepositoryConnection, pSecurityConnection, pSecurityToken, null, null,
                       null, false, null, null, false, false);
      // The references of the root to the objects it holds (such as its description text) follow their copies.
      for (Field f : root.getXmlFields())
        for (int i = 0; i < held.size(); i++)
          if (f.getType() == DbInt.class && heldIds.get(i) != null && heldIds.get(i).equals(f.get(root))
              && held.get(i).getIdField().getName().equals(root.getReferencedIdName(f.getName()))) {
            // A match needs both the old id and the id field it refers to, so equal numbers from
            // two id spaces are not confused.
            f.set(root, held.get(i).getIdField().get(held.get(i)));
            break;
          }
      // The root is then imported alone.
      objects = objects.subList(0, 1);
    }
    importObjectList(objects, pCommit, pParentObject, pImportMode, false, false, false, pRepositoryConnection,
                     pSecurityConnection, pSecurityToken, null, null, null, false, null, null, false, false);
    // The copy, with the ids it was imported under.
    return root;
  }

  /**
   * The name of the id field (such as ITxt) that the reference field pFieldName of this object holds, for the
   * references an import follows; by default the field's own name (a reference is then also followed when its name
   * ends with the id field's name, as DefITxt).
   */
  protected String getReferencedIdName(String pFieldName) {
    // Override this where a reference field's name neither equals nor ends with the id field it
    // holds.
    return pFieldName;
  }

  private static Map<DbInt, DbInt> getIdMap(Map<String, Map<DbInt, DbInt>> pNewIds, String pName) {
    // Created on first use. Insertion order is kept, which the suffix search in importObjectList
    // relies on.
    if (!pNewIds.containsKey(pName))
      pNewIds.put(pName, new LinkedHashMap<DbInt, DbInt>());
    return pNewIds.get(pName);
  }

  /** True when the row of this object is in the repository. */
  private boolean existsInRepository() throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(RepositoryConnection.getConnectConnection());
    qry.setSqlTxt("select 1 from " + getObjectDbGetStdFromClause() + " where " + getObjectDbGetStdWhereClause());
    qry.addParam(getObjectIdentfiers());
    try {
      // Any row means the object exists.
      return qry.executeQuery().next();
    } finally {
      qry.close();
    }
  }

  /** A copy of this object in memory (same field values, same links). */
  public DwgObject duplicate() {
    try {
      // DwgObject is Cloneable, so this does not fail; the copy is shallow.
      return (DwgObject) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Copies this object, with the objects of its links to children (its export, see addForExport), into the
   * repository under pParentObject (when given) by an import in IMPORT_MODE_DUPLICATION (see importUnder), and gives
   * the copy.
   */
  public DwgObject duplicate(DwgObject pParentObject, DwgConnectConnection pWorkRepository,
                             DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken, Object pArg4,
                             Object pArg5) throws Exception {
    List<DwgObject> objects = new ArrayList<DwgObject>();
    addForExport(objects, true);
    // The work repository goes as the repository connection and the master as the security
    // connection. Nothing is committed.
    return importUnder(objects, null, pParentObject, IImportService.IMPORT_MODE_DUPLICATION, false, pWorkRepository,
                       pMasterRepository, pSecurityToken);
  }

  public DwgObject duplicate(DwgObject pParentObject, DwgConnectConnection pWorkRepository,
                             DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken) throws Exception {
    return duplicate(pParentObject, pWorkRepository, pMasterRepository, pSecurityToken, null, null);
  }

  /** The lock held on this object, or null. */
  public SnpLockedObject isObjectLocked() throws Exception {
    // Looked up by the class's I_OBJECTS and the object's numeric id; when there are several
    // locks, the first is given.
    Vector locks = SnpLockedObject.getObjectLst(
      new SnpsParam[] { new SnpsParam(getThisIObjects(), Types.NUMERIC, "I_OBJECT"),
                        new SnpsParam(getObjectInstanceIdentifier(), Types.NUMERIC, "I_INSTANCE") },
      RepositoryConnection, SecurityConnection, SecurityToken, "I_OBJECT=:I_OBJECT and I_INSTANCE=:I_INSTANCE");
    return locks.isEmpty() ? null : (SnpLockedObject) locks.firstElement();
  }

  /** Reads the object of type pIObjects (I_OBJECTS) and id pInstanceId. */
  public static DwgObject getInstanceFor(DbInt pIObjects, DbInt pInstanceId, DbInt pParentInstanceId,
                                         DwgConnectConnection pRepositoryConnection,
                                         DwgConnectConnection pSecurityConnection,
                                         DwgSecurityManager pSecurityToken) throws Exception {
    // Type number to type name to class; the class needs a static getObjectByIdent.
    Class c = Class.forName(DwgImportObjectNames.getFullClassNameForImportObjectName(
      DwgImportObjectNames.getIObjectObjectType(pIObjects)));
    return (DwgObject) c.getMethod("getObjectByIdent", SnpsParam[].class, DwgConnectConnection.class,
                                   DwgConnectConnection.class, DwgSecurityManager.class)
                        .invoke(null, new SnpsParam[] { new SnpsParam(pInstanceId, Types.NUMERIC) },
                                pRepositoryConnection, pSecurityConnection, pSecurityToken);
  }

  /** Reads the object of type pIObjects (I_OBJECTS) and global id pGlobalId; null if there is none. */
  public static DwgObject getInstanceForGlobalId(DbInt pIObjects, String pGlobalId,
                                                 DwgConnectConnection pRepositoryConnection,
                                                 DwgConnectConnection pSecurityConnection,
                                                 DwgSecurityManager pSecurityToken) throws Exception {
    Class c = Class.forName(DwgImportObjectNames.getFullClassNameForImportObjectName(
      DwgImportObjectNames.getIObjectObjectType(pIObjects)));
    Vector lst = (Vector) c.getMethod("getObjectLst", SnpsParam[].class, DwgConnectConnection.class,
                                      DwgConnectConnection.class, DwgSecurityManager.class, String.class)
                           .invoke(null, new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") },
                                   pRepositoryConnection, pSecurityConnection, pSecurityToken, "GLOBAL_ID=:GLOBAL_ID");
    // The first match when several share the global id.
    return lst.isEmpty() ? null : (DwgObject) lst.firstElement();
  }

  // ----- change tracking -----

  /** True when the table of the object has an IND_CHANGE column. */
  public boolean hasIndChangeField() {
    // By default there is no column, so a parent of this kind stops IND_CHANGE propagation.
    return false;
  }

  public String getIndChange() {
    return IndChange;
  }

  public void setIndChange(String pIndChange) {
    IndChange = pIndChange;
  }

  /** The order setting the IND_CHANGE column of this object's row to :IND_CHANGE (pAlias prefixes the table). */
  public String getUpdateIndChangeQry(String pAlias) {
    // pAlias is put after the whole from clause.
    return "update " + getObjectDbGetStdFromClause() + (pAlias == null ? "" : " " + pAlias)
           + " set IND_CHANGE=:IND_CHANGE where " + getObjectDbGetStdWhereClause();
  }

  /** Sets IND_CHANGE of this object's row through pConnection (its repository connection when null), then marks its parents when pPropagate. */
  public void updateIndChange(String pIndChange, boolean pPropagate, DwgConnectConnection pConnection) throws Exception {
    // Set in memory first; it stays even when the update fails.
    IndChange = pIndChange;
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection((pConnection != null ? pConnection : RepositoryConnection).getConnectConnection());
    qry.setSqlTxt(getUpdateIndChangeQry(null));
    qry.addParam(pIndChange, Types.VARCHAR, "IND_CHANGE");
    qry.addParam(getObjectIdentfiers());
    try {
      qry.executeUpdate();
    } finally {
      qry.close();
    }
    if (pPropagate)
      propagateIndChangeToParent();
  }

  /** Marks the parents of this object as changed. */
  public void propagateIndChangeToParent() throws Exception {
    DwgObject parent = getParentObject();
    // Stops at the first parent without IND_CHANGE, even if those above it have one.
    if (parent != null && parent.hasIndChangeField()) {
      parent.setIndChange("U");
      SnpsQuery qry = new SnpsQuery();
      qry.setDbConnection(parent.getRepositoryConnection().getConnectConnection());
      qry.setSqlTxt(parent.getUpdateIndChangeQry(null));
      qry.addParam("U", Types.VARCHAR, "IND_CHANGE");
      qry.addParam(parent.getObjectIdentfiers());
      try {
        qry.executeUpdate();
      } finally {
        qry.close();
      }
      // Continues up to the top parent.
      parent.propagateIndChangeToParent();
    }
  }

  /** LAST_USER and LAST_DATE of the row of this object as stored. */
  public Object[] getLastUserLastDateInDb() throws Exception {
    return readColumns("LAST_USER, LAST_DATE");
  }

  /** LAST_DATE and IND_CHANGE of the row of this object as stored (IND_CHANGE null when it has none). */
  public Object[] getLastDateIndChangeInDb() throws Exception {
    // The literal null keeps two columns, so the result always has two entries.
    return readColumns(hasIndChangeField() ? "LAST_DATE, IND_CHANGE" : "LAST_DATE, null");
  }

  private Object[] readColumns(String pColumns) throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(RepositoryConnection.getConnectConnection());
    qry.setSqlTxt("select " + pColumns + " from " + getObjectDbGetStdFromClause() + " where "
                  + getObjectDbGetStdWhereClause());
    qry.addParam(getObjectIdentfiers());
    try {
      ResultSet rs = qry.executeQuery();
      // No row gives two nulls, not an error.
      if (!rs.next())
        return new Object[2];
      return new Object[] { rs.getObject(1), rs.getObject(2) };
    } finally {
      qry.close();
    }
  }

  public String getLastUser() throws Exception {
    return (String) getLastUserLastDateInDb()[0];
  }

  /**
   * The LAST_DATE of the object: as read with it from its row, else its own LastDate field (one read from an export
   * file), else as stored in the repository.
   */
  public Timestamp getLastDate() throws Exception {
    Field field = getXmlField("LastDate");
    // Preference: the value read or written with the row, then the field, then a query.
    Object date = mLastDate != null ? mLastDate : (field != null && field.get(this) != null ? field.get(this) : getLastUserLastDateInDb()[1]);
    // Other Date types are converted through getTime(); a value of any other type raises
    // ClassCastException.
    return date instanceof Timestamp ? (Timestamp) date
                                     : (date == null ? null : new Timestamp(((java.util.Date) date).getTime()));
  }

  public void setDeltaExportTimeStamp(Timestamp pDeltaExportTimeStamp) {
    mDeltaExportTimeStamp = pDeltaExportTimeStamp;
  }

  public Timestamp getDeltaExportTimeStamp() {
    return mDeltaExportTimeStamp;
  }

  public static void setDeltaFlag(boolean pDeltaFlag) {
    sDeltaFlag = pDeltaFlag;
  }

  public static boolean getDeltaFlag() {
    return sDeltaFlag;
  }

  // ----- XML -----

  /**
   * The fields of the object as an &lt;Object&gt; XML element: one Field element per persistent field (the
   * capitalized non-transient fields its classes declare), with its name and type, the value in CDATA or the text null.
   */
  public String toXml() throws SecurityAccessException {
    StringBuilder res = new StringBuilder("<Object class=\"" + getClass().getName() + "\">\n");
    try {
      for (Field f : getXmlFields()) {
        Object value = f.get(this);
        res.append("\t<Field name=\"").append(f.getName()).append("\" type=\"").append(f.getType().getName())
           .append("\">").append(value != null ? "<![CDATA[" + value + "]]>" : "null").append("</Field>\n");
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    return res.append("</Object>\n").toString();
  }

  /**
   * The persistent fields of the object, as toXml writes them: the capitalized fields its classes declare, but the
   * transient ones (runtime state).
   */
  private List<Field> getXmlFields() {
    List<Class> classes = new ArrayList<Class>();
    // From the class up to just below DwgObject, each put first, so fields of superclasses come
    // before those of subclasses. DwgObject's own capitalized fields (RepositoryConnection,
    // SecurityToken, InitialState, IndChange) are thereby left out.
    for (Class c = getClass(); c != DwgObject.class; c = c.getSuperclass())
      classes.add(0, c);
    List<Field> res = new ArrayList<Field>();
    for (Class c : classes)
      for (Field f : c.getDeclaredFields())
        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && Character.isUpperCase(f.getName().charAt(0))) {
          // Private fields are read and set by reflection.
          f.setAccessible(true);
          res.add(f);
        }
    return res;
  }

  /** The persistent field pName of the object (see getXmlFields), or null. */
  private Field getXmlField(String pName) {
    // When two classes declare pName, the one of the outermost superclass comes first and is
    // returned.
    for (Field f : getXmlFields())
      if (f.getName().equals(pName))
        return f;
    return null;
  }

  /** The field of the identifier of the object (IProject for I_PROJECT) when it has a single numeric one, else null. */
  private Field getIdField() {
    String where = getObjectDbGetStdWhereClause();
    if (where == null || getObjectIdentfiers().length != 1)
      return null;
    // The column before the first '=' of the where clause: "I_PROJECT=:I_PROJECT" gives IProject.
    // The id column must come first there.
    Field f = getXmlField(getFieldName(where.substring(0, where.indexOf('=')).trim()));
    return f != null && f.getType() == DbInt.class ? f : null;
  }

  /** The name of the field of the column pColumn: I_MOD gives IMod. */
  private static String getFieldName(String pColumn) {
    StringBuilder field = new StringBuilder();
    for (String part : pColumn.split("_"))
      if (part.length() > 0)
        field.append(part.substring(0, 1).toUpperCase()).append(part.substring(1).toLowerCase());
    return field.toString();
  }

  /**
   * Sets the persistent field pName of type pType, as toXml writes them, from its text pValue (null for the text
   * null).
   */
  public void setXmlField(String pName, String pType, String pValue) throws IllegalAccessException {
    Field f = getXmlField(pName);
    // The type must be named exactly as toXml wrote it, e.g. com.torrorix.sql.DbInt.
    if (f == null || !f.getType().getName().equals(pType))
      throw new IllegalArgumentException(getClass().getName() + " has no field " + pName + " of type " + pType);
    Class type = f.getType();
    Object value;
    // DbInt and DbFloat are handled before the null test, so the text null gives a DbFloat with no
    // value rather than null; for other types null stays null. A Timestamp is read in the form
    // Timestamp.toString writes (yyyy-mm-dd hh:mm:ss.f). A boolean is true only for "true", in any
    // case.
    if (type == DbInt.class)
      value = DbInt.valueOf(pValue);
    else if (type == DbFloat.class)
      value = pValue == null ? new DbFloat() : new DbFloat(new BigDecimal(pValue.trim()));
    else if (pValue == null || type == String.class)
      value = pValue;
    else if (type == Timestamp.class)
      value = Timestamp.valueOf(pValue.trim());
    else if (type == boolean.class || type == Boolean.class)
      value = Boolean.valueOf(pValue.trim());
    else if (type == int.class || type == Integer.class)
      value = Integer.valueOf(pValue.trim());
    else
      throw new IllegalArgumentException(getClass().getName() + "." + pName + ": no value of type " + pType
                                         + " is read from its text");
    f.set(this, value);
  }

  /** Writes the object (with its children when pRecursive) as an export file. */
  public void exportToXmlFile(String pFileName, boolean pOverwrite, boolean pRecursive, String pXmlVersion,
                              String pJavaCharset, String pXmlCharset) throws Exception {
    List<DwgObject> objects = new ArrayList<DwgObject>();
    // This object first, then its contents.
    addForExport(objects, pRecursive);
    writeExportFile(pFileName, pOverwrite, objects, pXmlVersion, pJavaCharset, pXmlCharset);
  }

  /**
   * As exportToXmlFile; the stored passwords are written as the repository holds them (pExportKey and
   * pWithoutCipherData are not applied).
   */
  public void exportToXmlFile(String pFileName, boolean pOverwrite, boolean pRecursive, String pXmlVersion,
                              String pJavaCharset, String pXmlCharset, char[] pExportKey,
                              boolean pWithoutCipherData) throws Exception {
    exportToXmlFile(pFileName, pOverwrite, pRecursive, pXmlVersion, pJavaCharset, pXmlCharset);
  }

  /** Writes a container with all it holds. */
  public void exportContainerToXmlFileForLCM(String pFileName, boolean pOverwrite, boolean pRecursive,
                                             String pXmlVersion, String pJavaCharset, String pXmlCharset,
                                             char[] pExportKey, boolean pWithoutCipherData, boolean pForLCM)
    throws Exception {
    exportToXmlFile(pFileName, pOverwrite, pRecursive, pXmlVersion, pJavaCharset, pXmlCharset);
  }

  /**
   * Writes the export file of this object as the version-control file of an object that generates scenarios: the
   * object first (its readers take the first object of a file as the one it is of), as exportToXmlFile does.
   */
  public void exportChildFCOsParentToXml(String pFileName, boolean pOverwrite, boolean pRecursive,
                                         String pXmlVersion, String pJavaCharset, String pXmlCharset,
                                         char[] pExportKey, boolean pWithoutCipherData, boolean pForLCM)
    throws Exception {
    exportToXmlFile(pFileName, pOverwrite, pRecursive, pXmlVersion, pJavaCharset, pXmlCharset);
  }

  /** As exportToXmlFile with an export key, unless the export is cancelled. */
  public void exportToXmlFile(String pFileName, boolean pOverwrite, boolean pRecursive, String pXmlVersion,
                              String pJavaCharset, String pXmlCharset, ExportEventManager pEventManager,
                              IExportCoherenceCallback pCallBack, char[] pExportKey,
                              boolean pWithoutCipherData) throws Exception {
    checkForCancelEvent(pEventManager, pCallBack);
    exportToXmlFile(pFileName, pOverwrite, pRecursive, pXmlVersion, pJavaCharset, pXmlCharset, pExportKey,
                    pWithoutCipherData);
  }

  /** Writes the parents of this object (outermost first), then the object, unless the export is cancelled. */
  public void exportToXmlFileWithParents(String pFileName, boolean pOverwrite, boolean pRecursive,
                                         String pXmlVersion, String pJavaCharset, String pXmlCharset,
                                         ExportEventManager pEventManager, IExportCoherenceCallback pCallBack,
                                         char[] pExportKey, boolean pWithoutCipherData) throws Exception {
    checkForCancelEvent(pEventManager, pCallBack);
    // Parents come first, so the object is not the first of the file; importReplace skips such
    // leading objects.
    List<DwgObject> objects = getParentsForExpWithParents();
    addForExport(objects, pRecursive);
    writeExportFile(pFileName, pOverwrite, objects, pXmlVersion, pJavaCharset, pXmlCharset);
  }

  /** Checks that the export encodings are known. */
  public static void exportValidationForLCM(String pXmlVersion, String pJavaCharset, String pXmlCharset) {
    // Charset.forName rejects unknown or illegal names; the XML version is not checked.
    java.nio.charset.Charset.forName(pJavaCharset);
    java.nio.charset.Charset.forName(pXmlCharset);
  }

  /** The parents of this object that an export with parents writes, outermost first. */
  public List<DwgObject> getParentsForExpWithParents() throws Exception {
    List<DwgObject> parents = new ArrayList<DwgObject>();
    // Each parent is put first, giving e.g. a project, a folder, then the object.
    for (DwgObject p = getParentObjForExpWithParents(this); p != null; p = p.getParentObjForExpWithParents(p))
      parents.add(0, p);
    return parents;
  }

  /** Adds this object, then (when pRecursive) the objects of its links to children, recursively. */
  protected void addForExport(List<DwgObject> pObjects, boolean pRecursive) throws Exception {
    // Each object comes before what it holds. Imports write in this order, and deletions walk it
    // backwards.
    pObjects.add(this);
    if (!pRecursive)
      return;
    DwgLink[] links = getLinkLst();
    // A child link with no list adds nothing.
    if (links != null)
      for (DwgLink link : links)
        if (link instanceof DwgToChildLink && link.getInstanceLst() != null)
          for (Object child : link.getInstanceLst())
            ((DwgObject) child).addForExport(pObjects, true);
  }

  private static void writeExportFile(String pFileName, boolean pOverwrite, List<DwgObject> pObjects,
                                      String pXmlVersion, String pJavaCharset, String pXmlCharset) throws Exception {
    java.io.File file = new java.io.File(pFileName);
    // Without pOverwrite, an existing file raises FileAlreadyExistException before anything is
    // written.
    if (!pOverwrite && file.exists())
      throw new com.torrorix.core.FileAlreadyExistException("This file already exists.");
    // A bare file name has no parent directory.
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    // pJavaCharset encodes the bytes, while pXmlCharset is only declared. Readers decode by the
    // declaration, so both must name the same encoding.
    Writer w = new OutputStreamWriter(new FileOutputStream(file), pJavaCharset);
    try {
      w.write("<?xml version=\"" + pXmlVersion + "\" encoding=\"" + pXmlCharset + "\"?>\n");
      w.write("<TorrorixExport>\n");
      // The file holds the objects in list order.
      for (DwgObject obj : pObjects)
        w.write(obj.toXml());
      w.write("</TorrorixExport>\n");
    } finally {
      w.close();
    }
  }

  // ----- passwords -----

  /** Encrypts a password with the cipher of the instance. */
  public static String snpsEncode(char[] pPassword, OdiInstance pOdiInstance) {
    try {
      return new String(CipherFactory.getCipherFactory(pOdiInstance.getSecurityManager()).getDefaultOdiCipher()
                                      .encryptPassword(pPassword));
    } catch (GeneralSecurityException e) {
      // Checked exceptions are turned into SecurityAccessException.
      throw new SecurityAccessException(e);
    } catch (java.io.IOException e) {
      throw new SecurityAccessException(e);
    }
  }

  public static String snpsEncode(String pPassword, OdiInstance pOdiInstance) {
    // A null password throws NullPointerException here; snpsNullSafeEncode gives null instead.
    return snpsEncode(pPassword.toCharArray(), pOdiInstance);
  }

  /** Like snpsEncode, but a null password gives null. */
  public static String snpsNullSafeEncode(String pPassword, OdiInstance pOdiInstance) {
    return pPassword == null ? null : snpsEncode(pPassword, pOdiInstance);
  }

  public static String snpsNullSafeEncode(char[] pPassword, OdiInstance pOdiInstance) {
    return pPassword == null ? null : snpsEncode(pPassword, pOdiInstance);
  }

  /** Decrypts a password encrypted by snpsEncode. */
  public static char[] snpsDecode(String pEncoded, OdiInstance pOdiInstance) {
    try {
      // pEncoded must not be null; snpsDecypher checks it.
      return CipherFactory.getCipherFactory(pOdiInstance.getSecurityManager()).getDefaultOdiCipher()
                          .decryptPassword(pEncoded.toCharArray());
    } catch (GeneralSecurityException e) {
      throw new SecurityAccessException(e);
    }
  }

  /** Decrypts a password encrypted by snpsEncode, as a string. */
  public static String snpsDecypher(String pEncoded, OdiInstance pOdiInstance) {
    return pEncoded == null ? null : new String(snpsDecode(pEncoded, pOdiInstance));
  }

  /** Decrypts a password encrypted with the native cipher (no repository key), as a string. */
  public static String snpsDecypher(String pEncoded) {
    try {
      return pEncoded == null ? null
                              : new String(CipherFactory.getOdiNativeCipher().decryptPassword(pEncoded.toCharArray()));
    } catch (GeneralSecurityException e) {
      throw new SecurityAccessException(e);
    }
  }

  /** Overwrites a password held in a char array. */
  public static void snpsCleanPasswordCharArray(char[] pPassword) {
    if (pPassword != null)
      Arrays.fill(pPassword, '\0');
  }

  /** Raises SnpsIsCancelledException when the user cancelled the operation. */
  public static void checkForCancelEvent(ICancellableEventManager pEventManager, ICancellableEventCallBack pCallBack)
    throws SnpsIsCancelledException {
    // pEventManager is not read; only the callback signals a cancel.
    if (pCallBack != null && pCallBack.isCancelled())
      throw new SnpsIsCancelledException();
  }

  /** "1" for true, "0" for false, as stored in the IND_* columns. */
  public static String strBooleanValue(boolean pValue) {
    return pValue ? "1" : "0";
  }

  /** Logs an elapsed time (ms) with its message key and arguments. */
  public static void logElapseTime(String pKey, double pElapsedMillis, Object[] pArgs) {
    // The message is built only when FINE is logged; the arguments fill {0} as one list.
    if (CorePersistenceLogger.LOGGER.isLoggable(OdiLevels.FINE))
      CorePersistenceLogger.LOGGER.log(OdiLevels.FINE, pKey + " " + pElapsedMillis + " ms {0}",
                                       new Object[] { pArgs == null ? "" : Arrays.asList(pArgs) });
  }
}
