package com.torrorix.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.logging.CoreSQLLogger;
import oracle.odi.logging.OdiLevels;

/**
 * A SQL order run on a {@link SnpsConnection}. The SQL text names its binds <code>:NAME</code>; each
 * is replaced by a JDBC parameter, filled from the parameter of that name, else from the unnamed
 * parameters in order (a <code>?</code> in the text also takes the next unnamed parameter).
 */
public class SnpsQuery {

  private static final HashMap sSnpsQueryPool = new HashMap();
  private static final Set<SnpsQuery> sOpenQueries =
    Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<SnpsQuery, Boolean>()));

  private SnpsConnection mDbConnection;
  private String mSqlTxt;
  private Vector<SnpsParam> mParams = new Vector<SnpsParam>();
  private PreparedStatement mStatement;
  private ResultSet mResultSet;

  public SnpsQuery() {
  }

  public SnpsQuery(SnpsConnection pDbConnection, String pSqlTxt) {
    mDbConnection = pDbConnection;
    mSqlTxt = pSqlTxt;
  }

  /** The statement pool, keyed by SnpsQueryPoolKey (see SnpsQueryPoolManager). */
  public static HashMap getSnpsQueryPool() {
    return sSnpsQueryPool;
  }

  public SnpsConnection getDbConnection() {
    return mDbConnection;
  }

  public void setDbConnection(SnpsConnection pDbConnection) {
    mDbConnection = pDbConnection;
  }

  public String getSqlTxt() {
    return mSqlTxt;
  }

  /** Sets the SQL text; the parameters given so far stay. */
  public void setSqlTxt(String pSqlTxt) {
    mSqlTxt = pSqlTxt;
  }

  public void addParam(Object pValue, int pType, String pName) {
    mParams.add(new SnpsParam(pValue, pType, pName));
  }

  public void addParam(Object pValue, int pType) {
    mParams.add(new SnpsParam(pValue, pType));
  }

  public void addParam(SnpsParam pParam) {
    mParams.add(pParam);
  }

  public void addParam(SnpsParam[] pParams) {
    for (SnpsParam param : pParams)
      mParams.add(param);
  }

  public void addParam(List<SnpsParam> pParams) {
    mParams.addAll(pParams);
  }

  public Vector<SnpsParam> getParams() {
    return mParams;
  }

  public void setParams(List<SnpsParam> pParams) {
    mParams = new Vector<SnpsParam>(pParams);
  }

  public void clearParams() {
    mParams.clear();
  }

  /** Runs the query and returns its result set, closed by close(). */
  public ResultSet executeQuery() throws SQLException {
    prepare();
    mResultSet = mStatement.executeQuery();
    return mResultSet;
  }

  /** Runs an insert, update or delete and returns the number of rows it touched. */
  public int executeUpdate() throws SQLException {
    prepare();
    return mStatement.executeUpdate();
  }

  /** Runs any order; true when it gave a result set (then available from getResultSet()). */
  public boolean execute() throws SQLException {
    prepare();
    boolean hasResultSet = mStatement.execute();
    if (hasResultSet)
      mResultSet = mStatement.getResultSet();
    return hasResultSet;
  }

  public ResultSet getResultSet() {
    return mResultSet;
  }

  /** Closes the result set and the statement. */
  public void close() throws SQLException {
    sOpenQueries.remove(this);
    try {
      if (mResultSet != null)
        mResultSet.close();
    } finally {
      mResultSet = null;
      if (mStatement != null) {
        PreparedStatement stmt = mStatement;
        mStatement = null;
        stmt.close();
      }
    }
  }

  /** Logs the queries executed and not closed. */
  public static void checkForLeakedCursors() {
    synchronized (sOpenQueries) {
      for (SnpsQuery query : sOpenQueries)
        CoreSQLLogger.LOGGER.log(OdiLevels.WARNING, "Query not closed: {0}", query.mSqlTxt);
    }
  }

  private void prepare() throws SQLException {
    if (mDbConnection == null || mDbConnection.getdBConnection() == null)
      throw new SnpsQueryException("No connection for the query: " + mSqlTxt);
    if (mSqlTxt == null)
      throw new SnpsQueryException("No SQL text for the query");
    close();
    List<String> binds = new ArrayList<String>();
    String jdbcSql = toJdbcSql(mSqlTxt, binds);
    if (CoreSQLLogger.LOGGER.isLoggable(OdiLevels.FINE))
      CoreSQLLogger.LOGGER.log(OdiLevels.FINE, "{0}\n{1}", new Object[] { jdbcSql, mParams });
    mStatement = mDbConnection.getdBConnection().prepareStatement(jdbcSql);
    sOpenQueries.add(this);
    int nextUnnamed = 0;
    for (int i = 0; i < binds.size(); i++) {
      String name = binds.get(i);
      SnpsParam param = name == null ? null : findParam(name);
      if (param == null) {
        while (nextUnnamed < mParams.size() && mParams.get(nextUnnamed).getName() != null)
          nextUnnamed++;
        if (nextUnnamed < mParams.size())
          param = mParams.get(nextUnnamed++);
        else if (i < mParams.size())
          param = mParams.get(i);
        else
          throw new SnpsQueryException("No value for the bind " + (name == null ? "?" : ":" + name) + " of: " + mSqlTxt);
      }
      bind(i + 1, param);
    }
  }

  /** The parameter of that name added last, so a query reused for another order takes its new values. */
  private SnpsParam findParam(String pName) {
    for (int i = mParams.size() - 1; i >= 0; i--)
      if (mParams.get(i).getName() != null && mParams.get(i).getName().equalsIgnoreCase(pName))
        return mParams.get(i);
    return null;
  }

  private void bind(int pIndex, SnpsParam pParam) throws SQLException {
    Object value = pParam.getValue();
    if (value == null)
      mStatement.setNull(pIndex, pParam.getType());
    else if (value instanceof String)
      mStatement.setString(pIndex, (String) value);
    else
      mStatement.setObject(pIndex, value, pParam.getType());
  }

  /**
   * Replaces each bind of the text (<code>:NAME</code> or <code>?</code>, outside quotes and comments)
   * by <code>?</code> and lists the bind names in order (null for a <code>?</code>).
   */
  static String toJdbcSql(String pSql, List<String> pBinds) {
    StringBuilder res = new StringBuilder(pSql.length());
    int len = pSql.length();
    int i = 0;
    while (i < len) {
      char c = pSql.charAt(i);
      if (c == '\'' || c == '"') {
        int end = pSql.indexOf(c, i + 1);
        end = end < 0 ? len : end + 1;
        res.append(pSql, i, end);
        i = end;
      } else if (c == '-' && i + 1 < len && pSql.charAt(i + 1) == '-') {
        int end = pSql.indexOf('\n', i);
        end = end < 0 ? len : end;
        res.append(pSql, i, end);
        i = end;
      } else if (c == '/' && i + 1 < len && pSql.charAt(i + 1) == '*') {
        int end = pSql.indexOf("*/", i + 2);
        end = end < 0 ? len : end + 2;
        res.append(pSql, i, end);
        i = end;
      } else if (c == ':' && i + 1 < len && Character.isJavaIdentifierStart(pSql.charAt(i + 1))
                 && (i == 0 || pSql.charAt(i - 1) != ':')) {
        int end = i + 1;
        while (end < len && (Character.isJavaIdentifierPart(pSql.charAt(end))))
          end++;
        pBinds.add(pSql.substring(i + 1, end));
        res.append('?');
        i = end;
      } else if (c == '?') {
        pBinds.add(null);
        res.append('?');
        i++;
      } else {
        res.append(c);
        i++;
      }
    }
    return res.toString();
  }

  @Override
  public String toString() {
    return mSqlTxt + " " + mParams;
  }
}
