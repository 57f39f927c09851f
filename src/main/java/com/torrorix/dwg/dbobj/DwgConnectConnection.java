package com.torrorix.dwg.dbobj;

import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * A connection to the repository or to a data server: the data source it is opened from, the data
 * server definition (SnpConnect) it was built for, and the open {@link SnpsConnection}. While a session
 * runs, it also knows the session, task and code interpreter that use it.
 */
public class DwgConnectConnection {

  private final DataSource mDataSource;
  private final SnpConnect mConnectDefinition;
  private final SnpsConnection mConnectConnection;
  private final boolean mAutoCommit;
  private final String mConnectId;
  private SnpTechno mTechno;
  /**
   * One parallel writer until setTgtParallelConfig gives another value.
   */
  private DbInt mTgtParallelConfig = new DbInt(1L);
  private Object mCodeInterpretor;
  private Object mSession;
  private Object mSessionTask;

  public DwgConnectConnection(DataSource pDataSource, SnpConnect pConnectDefinition, boolean pAutoCommit) {
    this(pDataSource, pConnectDefinition, pAutoCommit, null);
  }

  public DwgConnectConnection(DataSource pDataSource, SnpConnect pConnectDefinition, boolean pAutoCommit,
                              String pConnectId) {
    mDataSource = pDataSource;
    mConnectDefinition = pConnectDefinition;
    mAutoCommit = pAutoCommit;
    mConnectId = pConnectId;
    // The SnpsConnection is only built here. The factory methods connect it, and
    // getConnectionTechno connects it when it must read database metadata.
    mConnectConnection = new SnpsConnection(pDataSource, pAutoCommit);
  }

  /**
   * Opens a connection to the master repository reached by the data source. Its definition is a new
   * SnpConnect acting as its own repository and security connection; its technology is read from the
   * repository (see getConnectionTechno()).
   */
  public static DwgConnectConnection createMasterDwgConnectConnection(DataSource pDataSource, boolean pAutoCommit) {
    // The master definition gets a fresh InternalSecurityManager. Work connections made from this
    // master reuse that token.
    SnpConnect def = new SnpConnect(new InternalSecurityManager());
    DwgConnectConnection conn = new DwgConnectConnection(pDataSource, def, pAutoCommit);
    conn.getConnectConnection().setConnectionTypeMaster();
    // The connection is its own repository and security connection, so getConnectionTechno looks
    // up the technology in this same master repository.
    def.setRepositoryConnection(conn);
    def.setSecurityConnection(conn);
    try {
      conn.getConnectConnection().connect();
    } catch (SQLException e) {
      // A failed connect surfaces as an unchecked IllegalStateException that keeps the
      // SQLException as its cause, so the factory methods declare no checked exception.
      throw new IllegalStateException(e.getMessage(), e);
    }
    return conn;
  }

  /**
   * Opens a connection to the work repository reached by the data source; its repository and security
   * lookups go through the given master repository connection.
   */
  public static DwgConnectConnection createWorkDwgConnectConnection(DwgConnectConnection pMasterConnection,
                                                                    DataSource pDataSource, boolean pAutoCommit) {
    // The work definition shares the master definition's security token, not a new one.
    SnpConnect def = new SnpConnect(pMasterConnection.getDefaultConnectDefinition().getSecurityToken());
    DwgConnectConnection conn = new DwgConnectConnection(pDataSource, def, pAutoCommit);
    conn.getConnectConnection().setConnectionTypeWork();
    // Repository and security lookups of a work connection go to the master repository, never to
    // the work repository itself.
    def.setRepositoryConnection(pMasterConnection);
    def.setSecurityConnection(pMasterConnection);
    try {
      conn.getConnectConnection().connect();
    } catch (SQLException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    return conn;
  }

  /** A new, not yet connected, connection on the same data source and definition. */
  public DwgConnectConnection cloneDwgConnectConnection() {
    DwgConnectConnection res = new DwgConnectConnection(mDataSource, mConnectDefinition, mAutoCommit, mConnectId);
    // Copies the master or work type. A connection of neither type leaves the clone with the type
    // a new SnpsConnection starts with.
    if (mConnectConnection.isMasterConnection())
      res.mConnectConnection.setConnectionTypeMaster();
    else if (mConnectConnection.isWorkConnection())
      res.mConnectConnection.setConnectionTypeWork();
    // Only the SnpsConnection is new. The technology, parallel setting and session objects are the
    // same references as in this connection.
    res.mTechno = mTechno;
    res.mTgtParallelConfig = mTgtParallelConfig;
    res.mCodeInterpretor = mCodeInterpretor;
    res.mSession = mSession;
    res.mSessionTask = mSessionTask;
    return res;
  }

  public SnpsConnection getConnectConnection() {
    return mConnectConnection;
  }

  public SnpConnect getDefaultConnectDefinition() {
    return mConnectDefinition;
  }

  public DataSource getDataSource() {
    return mDataSource;
  }

  public String getConnectId() {
    return mConnectId;
  }

  /**
   * The technology of the data server: the one of the definition, or for a repository connection whose
   * definition names none, the technology whose internal name matches the database product.
   */
  public SnpTechno getConnectionTechno() throws Exception {
    // The technology is looked up once and then kept, even if the definition changes later.
    if (mTechno != null)
      return mTechno;
    DbInt iTechno = mConnectDefinition.getITechno();
    DwgConnectConnection repos = mConnectDefinition.getRepositoryConnection();
    DwgSecurityManager token = mConnectDefinition.getSecurityToken();
    // A DbInt that holds SQL NULL counts as no technology, the same as a null reference.
    if (iTechno != null && !iTechno.isIsNull()) {
      mTechno = (SnpTechno) SnpTechno.getObjectByIdent(new SnpsParam[] { new SnpsParam(iTechno, Types.NUMERIC) },
                                                       repos, repos, token);
    } else {
      // Reading the metadata needs an open JDBC connection, so this lookup may open it.
      mConnectConnection.connect();
      String product = mConnectConnection.getdBConnection().getMetaData().getDatabaseProductName();
      // A technology guessed from the JDBC URL wins. Otherwise the product name is trimmed,
      // upper-cased and its spaces become underscores, e.g. " My Db Server" gives "MY_DB_SERVER".
      oracle.odi.setup.TechnologyName name = oracle.odi.setup.TechnologyName.guessTechnologyByUrl(
        mConnectConnection.getdBConnection().getMetaData().getURL());
      Vector technos = SnpTechno.getObjectLst(
        new SnpsParam[] { new SnpsParam(name != null ? name.name() : product.trim().toUpperCase().replace(' ', '_'),
                                        Types.VARCHAR, "TECH_INT_NAME") },
        repos, repos, token, "TECH_INT_NAME=:TECH_INT_NAME");
      // No matching technology throws an SQLException naming the product. With several matches,
      // the first one returned is kept.
      if (technos.isEmpty())
        throw new SQLException("No technology for the database " + product);
      mTechno = (SnpTechno) technos.firstElement();
    }
    return mTechno;
  }

  /** The date of the data server, read with the get-date request of its technology. */
  public Timestamp getCurrentDate() throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(mConnectConnection);
    qry.setSqlTxt(getConnectionTechno().getGetDateRequest());
    try {
      ResultSet rs = qry.executeQuery();
      // Only the first column of the first row of the get-date request is read.
      rs.next();
      return rs.getTimestamp(1);
    } finally {
      // The query is closed whether reading the date succeeds or throws.
      qry.close();
    }
  }

  /** True when the JDBC connection is open and answers. */
  public boolean isValidInPool() {
    Connection conn = mConnectConnection.getdBConnection();
    try {
      // A never-connected (null) or closed connection is invalid. Timeout 0 lets isValid wait with
      // no time limit, and any SQLException counts as invalid.
      return conn != null && !conn.isClosed() && conn.isValid(0);
    } catch (SQLException e) {
      return false;
    }
  }

  public DbInt getBatchUpdateSize() {
    return mConnectDefinition.getBatchUpdateSize();
  }

  public DbInt getFetchArrayServ() throws Exception {
    return mConnectDefinition.getFetchArrayServ();
  }

  /** Number of parallel writers to the target. */
  public DbInt getTgtParallelConfig() {
    return mTgtParallelConfig;
  }

  public void setTgtParallelConfig(DbInt pTgtParallelConfig) {
    mTgtParallelConfig = pTgtParallelConfig;
  }

  public Object getCodeInterpretor() {
    return mCodeInterpretor;
  }

  public void setCodeInterpretor(Object pCodeInterpretor) {
    mCodeInterpretor = pCodeInterpretor;
  }

  public Object getSession() {
    return mSession;
  }

  public void setSession(Object pSession) {
    mSession = pSession;
  }

  public Object getSessionTask() {
    return mSessionTask;
  }

  public void setSessionTask(Object pSessionTask) {
    mSessionTask = pSessionTask;
  }

  @Override
  public String toString() {
    // Connections made by the factory methods have no id and print as
    // "DwgConnectConnection[null]".
    return "DwgConnectConnection[" + mConnectId + "]";
  }
}
