/*
 * Lends DwgConnectConnection objects to the steps of one session and takes them back for reuse
 * instead of reopening them. Connections with a real transaction id are kept pool-wide under this
 * object's monitor, keyed by data server and id, held by one thread at a time and set to manual
 * commit until commitWork or rollbackWork runs. Connections with no id, or the special id value,
 * live in a ConnectionContext, a tree node made by pushConnectionContext and closed by
 * popConnnectionContext, and are set to auto-commit. Each lent entry keeps two reference counts,
 * and the connection goes back to its available map when both reach zero or the return is forced.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.connection.DataServerConnectionCustomizer;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionCreator;
import oracle.odi.runtime.agent.execution.interpreter.SessionScriptingManager;

public class SessionConnectionPool
{
  /**
  Map of DWGConnectConnection objects currently available for use in a transaction
  They can not be used in Auto commit mode.
  key = ConnectionKey
  value = DwgConnectConnection object
  */
  private Map<ConnectionKey, DwgConnectConnection> availableTx
    = new LinkedHashMap<ConnectionKey, DwgConnectConnection>();
  
  /**
   * Map of the transactional connections currently borrowed by the steps of the Session.
   * key = ConnectionKey
   * value = ConnectionHolder holding the owner Thread of the connection and the
   *         reference counts of its borrowers.
   */
  private Map<ConnectionKey, ConnectionHolder> borrowedTxConns
    = new LinkedHashMap<ConnectionKey, ConnectionHolder>();

  
  /**
   * Vector to keep track of external connections that are made available to the current Session
   */
  private Vector<Connection> externalConnections = new Vector<Connection>();
  
  /**
   * Receives connectionAcquired and connectionReleased with the transaction id, once for each
   * change of a holder's borrowedByScriptingCode in the transactional path; auto-commit
   * connections never reach it.
   */
  private SessionScriptingManager mSessScriptingManager;
  
  public SessionConnectionPool(SessionScriptingManager pSessScriptingManager)
  {
    super();
    this.mSessScriptingManager = pSessScriptingManager;
  }
  
  /**
   * Scope for auto-commit connections, keyed by data server alone with a null transaction id.
   * Contexts form a tree through parent and children, but each context has its own maps, so parent
   * and child open separate connections to the same data server. Its methods take no lock of their
   * own.
   */
  public final class ConnectionContext
  {
    private ConnectionContext parent;
    private List<ConnectionContext> children;

    /**
     * Auto-commit connections lent out in this context. Their holders have a null owner, so every
     * caller in the context shares the same connection and only the counts decide when it comes
     * back.
     */
    private Map<ConnectionKey, ConnectionHolder> borrowedAutoCommitConns = 
      new LinkedHashMap<ConnectionKey, ConnectionHolder>();

    /**
     * Auto-commit connections returned in this context and ready for reuse; close disconnects
     * them.
     */
    private Map<ConnectionKey, DwgConnectConnection> availableAutoCommit = 
      new LinkedHashMap<ConnectionKey, DwgConnectConnection>();
    
    public ConnectionContext(ConnectionContext parent)
    {
      super();
      this.children = new ArrayList<ConnectionContext>();
      
      // setParent also adds this context to the parent's children list, so a pushed context stays
      // reachable from its parent until popConnnectionContext removes it.
      this.setParent(parent);
    }

    public ConnectionContext getParent()
    {
      return parent;
    }

    public void setParent(ConnectionContext parent)
    {
      this.parent = parent;
      if (this.parent != null)
      {
        this.parent.addChild(this);
      }
    }
    
    /**
     * Returns the live values view of the map, so it reflects later returns and removals.
     */
    public Collection<DwgConnectConnection> getAvailableAutoCommitConnections()
    {
      return availableAutoCommit.values();
    }

    private List<ConnectionContext> getChildren()
    {
      return children;
    }

    private void addChild(ConnectionContext child)
    {
      this.children.add(child);
    }
    
    /**
     * Looks up the key (data server, null), so pTransactionId plays no part here. A connection
     * already lent in this context is handed out again with its holder's counts raised; otherwise
     * an idle one is taken from availableAutoCommit, or a new one is created with the special
     * connect id and auto-commit on. Example: two calls for the same data server, the second from
     * scripting code, leave one shared connection with borrowerCount 2 and borrowedByScriptingCode
     * 1.
     */
    private DwgConnectConnection getDwgConnectConnection(IDataServerConnectionCreator pDataServerConnectionCreator,
      SnpConnect pSnpConnect, String pTransactionId, boolean pScriptingConnection) throws SQLException
    {
      DwgConnectConnection conn = null;
      ConnectionKey connKey = new ConnectionKey(pSnpConnect, null);

      ConnectionHolder connHolder = null;
      if (this.borrowedAutoCommitConns.containsKey(connKey))
      {
        connHolder = this.borrowedAutoCommitConns.get(connKey);
        conn = connHolder.getConnection();
      }
      else
      {
        if (this.availableAutoCommit.get(connKey) != null)
        {
          conn = this.availableAutoCommit.get(connKey);
          this.availableAutoCommit.remove(connKey);
        }
        else
        {
          conn = createDwgConnectConnection(pDataServerConnectionCreator, pSnpConnect, 
            "NO_CONNECT_ID_SPECIAL_VALUE");
          // A ConnectionDefinitionException from the creator surfaces as an OdiRuntimeException.
          conn.getConnectConnection().setAutoCommit(true);
        }
        connHolder = new ConnectionHolder(conn, null, pScriptingConnection);
        this.borrowedAutoCommitConns.put(connKey, connHolder);
      }
      if (pScriptingConnection)
      {
        connHolder.borrowedByScriptingCode++;
      }
      connHolder.borrowerCount++;
      
      return conn;
    }
    
    /**
     * The key is built from the connection's default connect definition, which must equal the
     * SnpConnect used to borrow it for the holder to be found. Scripting customization is removed
     * once the scripting count is zero or the return is forced, even while other borrowers remain.
     * The connection moves to availableAutoCommit only when both counts are zero or pForce is set;
     * with pForce it moves even if no holder was found.
     */
    private void returnDwgConnectConnection(DwgConnectConnection pConn, boolean pReturnedByScriptingCode, boolean pForce)
    {
      ConnectionKey connKey = new ConnectionKey(pConn.getDefaultConnectDefinition(), null);

      ConnectionHolder connHolder = this.borrowedAutoCommitConns.get(connKey);

      if (connHolder != null)
      {
        if (pReturnedByScriptingCode)
        {
          connHolder.borrowedByScriptingCode--;
        }
        connHolder.borrowerCount--;
        if (pForce || (connHolder.borrowedByScriptingCode <= 0))
        {
          unProxyScriptingConnection(pConn);
        }
      }
      
      if (pForce || (connHolder != null 
          && connHolder.borrowedByScriptingCode <= 0
          && connHolder.borrowerCount <= 0))
      {              
        this.borrowedAutoCommitConns.remove(connKey);
        this.availableAutoCommit.put(connKey, pConn);
      }
    }

    /**
     * Order matters: transactional connections held by the calling thread are force-returned
     * first, then every auto-commit connection still lent out is force-returned, and only then are
     * connections disconnected. The borrowed list is copied before the forced returns, because
     * each of those removes its entry from borrowedAutoCommitConns.
     */
    public void close()
    {
      returnTransactionalConnsBorrowedByCurrentThread();
      Collection<DwgConnectConnection> borrowedDwgConns = 
        ConnectionHolder.getDwgConnectConnectionList(this.borrowedAutoCommitConns.values());

      this.returnAutoCommitConnsBorrowed(borrowedDwgConns);      
      this.closeConnections(this.availableAutoCommit.values());
      this.closeConnections(borrowedDwgConns);
    }
    
    /**
     * Routes through the outer pool with this context and the connection's own connect id. The
     * outer method only uses the context when that id is empty or the special value.
     */
    public void returnAutoCommitConnsBorrowed(Collection<DwgConnectConnection> pConnList) 
    {
      for (DwgConnectConnection dwgConn : pConnList)
      {
        // Null entries are skipped; the forced return releases each connection whatever its
        // counts.
        if (dwgConn != null)
        {
          SessionConnectionPool.this.returnDwgConnectConnection(
            ConnectionContext.this,
            dwgConn,
            dwgConn.getConnectId(),
            false,
            true);
        }
      }
    }

    /**
     * Every connection is tried even when one fails: a RuntimeException from disconnect is kept
     * and only the last one is rethrown after the loop. Connections with no underlying
     * SnpsConnection are skipped, and a null list does nothing.
     */
    private void closeConnections(Collection<DwgConnectConnection> pConnList)
    {
      RuntimeException exceptionInClosingConn = null;
      if (pConnList != null)
      {
        for (DwgConnectConnection conn : pConnList)
        {
          SnpsConnection snpConn = conn.getConnectConnection();
          if (snpConn != null)
          {
            try
            {
              snpConn.disconnect();
            }
            catch (RuntimeException e)
            {
              exceptionInClosingConn = e;
            }
          }
        }
        if (exceptionInClosingConn != null)
        {
          throw exceptionInClosingConn;
        }
      }
    }
  }

  
  
  
  
  /**
   * Creates a child of current, or a root when current is null; the constructor links it into
   * current's children. Later borrow and return calls take the returned context.
   */
  public synchronized ConnectionContext pushConnectionContext(ConnectionContext current)
  {
    ConnectionContext newContext = new ConnectionContext(current);
    return newContext;
  }
  
  /**
   * Detaches current from its parent, closes it, which disconnects its auto-commit connections and
   * force-returns the calling thread's transactional ones, and returns the parent for the caller
   * to continue with. Children of current are not closed here. A null context returns null and
   * changes nothing.
   */
  public synchronized ConnectionContext popConnnectionContext(ConnectionContext current)
  {
    if (current == null)
    {
      return null;
    }
    
    ConnectionContext parContext = current.getParent();
    if (parContext != null)
    {
      parContext.getChildren().remove(current);
    }
    
    current.close();

    return parContext;
  }
  
  /**
   * The id picks the pool: an empty id or the special value delegates to currentContext without
   * taking the pool lock, and any other id makes a transactional borrow under this object's
   * monitor. A transactional connection is lent to one thread at a time: a repeat call from the
   * owner thread reuses it and raises the counts, while another thread blocks until the owner has
   * fully returned it.
   */
  public DwgConnectConnection getDwgConnectConnection(
    IDataServerConnectionCreator dataServerConnectionCreator,
    ConnectionContext currentContext,
    SnpConnect pSnpConnect, 
    String pTransactionId,
    boolean pScriptingConnection) throws SQLException
  {
    DwgConnectConnection conn = null;
    
    if (SnpsStringTools.isEmpty(pTransactionId) || "NO_CONNECT_ID_SPECIAL_VALUE".equals(pTransactionId))
    {
      conn = currentContext.getDwgConnectConnection(dataServerConnectionCreator, 
        pSnpConnect, pTransactionId, pScriptingConnection);
    }
    else
    {
      synchronized (this)
      {
        // transactional connection
        ConnectionKey connKey = new ConnectionKey(pSnpConnect, pTransactionId);
        
        ConnectionHolder connHolder = this.borrowedTxConns.get(connKey);

        
        // if somebody else is using the connection, block until it is available to use it      
        if (connHolder != null)
        {
          connHolder = this.borrowedTxConns.get(connKey);
          // the connection is owned by a thread other than this one
          if (!Thread.currentThread().equals(connHolder.owner))
          {
            // wait releases the monitor so returns can proceed, and the loop rechecks after every
            // notifyAll because one wake-up is shared by all keys. Example: thread A borrows (ds1,
            // T1) twice, so borrowerCount is 2; thread B waits here until A's second return drops
            // the count to 0 and moves the connection into availableTx.
            while (!this.availableTx.containsKey(connKey))
            {
              try
              {
                wait();
              }
              catch (InterruptedException e)
              {
                // After an interrupt the wait is abandoned and no connection is handed out.
                SQLException interruptedEx = new SQLException("Interrupted while waiting for a transactional connection");
                interruptedEx.initCause(e);
                throw interruptedEx;
              }          
            }
            conn = this.availableTx.remove(connKey);
            // The new holder starts both counts at zero and records this thread as owner, so the
            // counts raised below belong to this borrower alone.
            connHolder = new ConnectionHolder(conn, Thread.currentThread(), pScriptingConnection);
            this.borrowedTxConns.put(connKey, connHolder);
          }
          else
          {
            conn = connHolder.getConnection(); 
          }
        }
        else
        {
          // With no holder yet, an idle connection returned earlier for this key is reused;
          // otherwise a new one is opened with manual commit, so its work stays uncommitted until
          // commitWork or rollbackWork.
          if (this.availableTx.containsKey(connKey))
          {
            conn = this.availableTx.remove(connKey);
          }
          else
          {
            conn = createDwgConnectConnection(dataServerConnectionCreator, pSnpConnect, pTransactionId);
            conn.getConnectConnection().setAutoCommit(false);
          }
          connHolder = new ConnectionHolder(conn, Thread.currentThread(), pScriptingConnection);
          this.borrowedTxConns.put(connKey, connHolder);
        }
        if (pScriptingConnection)
        {
          // Se è una connessione abbinata al run di uno step tipo Interpreter, notifica
          // al SessionScriptingManager che tale connessione è stata presa in prestito. Si
          // incrementa il reference count
            this.mSessScriptingManager.connectionAcquired(pTransactionId);
          connHolder.borrowedByScriptingCode++;
        }
        // Every borrow, scripting or not, raises borrowerCount once, so each call must be matched
        // by one return.
        connHolder.borrowerCount++;
      }
    }
    return conn;
}
    
  /**
   * A ConnectionDefinitionException is wrapped in an unchecked OdiRuntimeException.
   */
  private DwgConnectConnection createDwgConnectConnection(IDataServerConnectionCreator pDataServerConnectionCreator, SnpConnect pSnpConnect, String pTransactionId)
  {
    DwgConnectConnection conn = null;
    try
    {
      // The auto-commit path passes the special value here instead of a transaction id.
      conn = pDataServerConnectionCreator.createDwgConnectConnection(pSnpConnect, pTransactionId);
    }
    catch (ConnectionDefinitionException e)
    {
      throw new OdiRuntimeException(e);
    }

    return conn;
  }
  
  
  /**
   * Returns a connection without forcing its release.
   */
  public void returnDwgConnectConnection(
    ConnectionContext currentContext,
    DwgConnectConnection pConn, 
    String pTransactionId,
    boolean pReturnedByScriptingCode
  )
  {
    this.returnDwgConnectConnection(
      currentContext,
      pConn,
      pTransactionId,
      pReturnedByScriptingCode,
      false);
  }
  
  
  /**
   * Returns a connection; when pForce is set, the connection is released
   * regardless of its reference counts.
   */
  public void returnDwgConnectConnection(
    ConnectionContext currentContext,
    DwgConnectConnection pConn, 
    String pTransactionId,
    boolean pReturnedByScriptingCode,
    boolean pForce
  )
  {
    // Same routing rule as borrowing, so the id passed here must be the one used to borrow, or the
    // connection is looked up in the wrong pool.
    if (!SnpsStringTools.isEmpty(pTransactionId) && !"NO_CONNECT_ID_SPECIAL_VALUE".equals(pTransactionId))
    {
      synchronized (this)
      {
        ConnectionKey connKey = new ConnectionKey(pConn.getDefaultConnectDefinition(), pTransactionId);
        
        ConnectionHolder connHolder = this.borrowedTxConns.get(connKey);

        // notify the scripting manager about the decrementing of the scripting step's connection
        if (connHolder != null && (pReturnedByScriptingCode || pForce))
        {
          // A forced return reports one connectionReleased for each outstanding scripting borrow,
          // bringing the scripting count to zero; a normal scripting return reports at most one
          // and never lets the count go below zero. Example: a scripting count of 3 with pForce
          // gives three connectionReleased calls.
          if (pForce)
          {
            while (connHolder.borrowedByScriptingCode>0)
            {
              this.mSessScriptingManager.connectionReleased(pTransactionId);
              connHolder.borrowedByScriptingCode--;
            }
          }
          else
          {
            if (connHolder.borrowedByScriptingCode>0)
            {
              this.mSessScriptingManager.connectionReleased(pTransactionId);
              connHolder.borrowedByScriptingCode--;
            }
            else
            {
              connHolder.borrowedByScriptingCode = 0;
            }
          }
        }
        
        
        if (connHolder != null)
        {
          // borrowerCount drops once per return, scripting or not, matching the single raise made
          // for every borrow.
          connHolder.borrowerCount--;
        }
        
        // it is really returned
        if (pForce 
          || (connHolder != null 
              && connHolder.borrowerCount <= 0
            && connHolder.borrowedByScriptingCode <= 0) )
        {
          // Scripting customization is removed before the connection is put back for the next
          // borrower.
          unProxyScriptingConnection(pConn);
          this.borrowedTxConns.remove(connKey);
          this.availableTx.put(connKey, pConn);
          // Wakes every thread waiting in getDwgConnectConnection; each one rechecks whether its
          // own key is now available.
          notifyAll();
        }
      }
    }
    else
    {
      currentContext.returnDwgConnectConnection(pConn, pReturnedByScriptingCode, pForce);
    }
  }
  
  /**
   * Force-returns each transactional connection owned by the calling thread, whatever its counts.
   * It iterates over a copy because each forced return removes its entry from borrowedTxConns. The
   * connection's own connect id selects the transactional branch only when it is neither empty nor
   * the special value.
   */
  public synchronized void returnTransactionalConnsBorrowedByCurrentThread()
  {
    for (ConnectionHolder connHolder : new ArrayList<ConnectionHolder>(borrowedTxConns.values()))
    {
      if (connHolder != null && Thread.currentThread().equals(connHolder.owner))
      {
        returnDwgConnectConnection(
          null,
          connHolder.getConnection(),
          connHolder.getConnection().getConnectId(),
          false,
          true);
      }
    }
  }



  /**
   * Commits the idle transactional connections. With pClose it also disconnects them,
   * force-returns the calling thread's borrowed ones, commits and disconnects those too, empties
   * both transactional maps, closes pConnCtx and closes each open external connection. Without
   * pClose, connections still lent out are not committed here.
   */
  public synchronized void commitWork(ConnectionContext pConnCtx, boolean pClose) throws Exception {
    commitTxConnections(this.availableTx.values(), pClose);
    if (pClose)
    {
      returnTransactionalConnsBorrowedByCurrentThread();
      commitTxConnections(this.availableTx.values(), pClose);
      this.availableTx.clear();
      this.borrowedTxConns.clear();
      
      if (pConnCtx != null)
      {
        pConnCtx.close();
      }
      
      Vector<Connection> externalConnections = this.getExternalConnections();
            
      // A RuntimeException from close is kept so the remaining connections are still closed, and
      // the last one is rethrown after the loop; a SQLException is only logged as a warning.
      RuntimeException exceptionInClosingConn = null;
      for (Connection c : externalConnections)
      {
        if (!c.isClosed())
        {
          try
          {
            c.close();
          }
          catch (RuntimeException e)
          {
            exceptionInClosingConn = e;
          }
          catch (SQLException sqlEx)
          {
          if (AgentLogger.isLoggable(OdiLevels.WARNING))
          {
            String MSG_UNABLE_TO_CLOSE_CONN = ErrorMessageUtils.buildErrorMessage(
              "oracle/odi/agent/logging/agent_logging",
              "agent.snpsession.commitwork.unableto_close_conn", //$NON-NLS-1$
              c.toString());
            AgentLogger.log(OdiLevels.WARNING, MSG_UNABLE_TO_CLOSE_CONN, sqlEx);
          }
          }
        }
      }
      if (exceptionInClosingConn != null)
      {
        throw exceptionInClosingConn;
      }
    }
  }
  
  /**
   * Follows commitWork with rollback in place of commit. Only SQLException from close is caught
   * here, so a RuntimeException stops the loop and propagates at once.
   */
  public synchronized void rollbackWork(ConnectionContext pConnCtx, boolean pClose) throws SecurityAccessException,
      Exception {
    rollbackTxConnections(this.availableTx.values(), pClose);
    if (pClose)
    {
      returnTransactionalConnsBorrowedByCurrentThread();
      rollbackTxConnections(this.availableTx.values(), pClose);
      this.availableTx.clear();
      this.borrowedTxConns.clear();
    
      if (pConnCtx != null)
      {
        pConnCtx.close();
      }
      Vector<Connection> externalConnections = this.getExternalConnections();
      
      for (Connection c : externalConnections)
      {
        if (!c.isClosed())
        {
          try
          {
            c.close();
          }
          catch (SQLException sqlEx)
          {
          if (AgentLogger.isLoggable(OdiLevels.WARNING))
          {
            String MSG_UNABLE_TO_CLOSE_CONN = ErrorMessageUtils.buildErrorMessage(
              "oracle/odi/agent/logging/agent_logging",
              "agent.snpsession.commitwork.unableto_close_conn", //$NON-NLS-1$
              c.toString());
            AgentLogger.log(OdiLevels.WARNING, MSG_UNABLE_TO_CLOSE_CONN, sqlEx);
          }
        }
      }
      }
    }
  }

  /**
   * Commits only connections that are open and not in auto-commit mode. A failed commit triggers a
   * rollback of that connection, both errors are logged as warnings, and the loop goes on to the
   * next connection. With pClose each connection is disconnected in the finally block whether the
   * commit succeeded or not.
   */
  private void commitTxConnections(Collection<DwgConnectConnection> pConnList, boolean pClose) throws SQLException
  {
    Iterator<DwgConnectConnection> iter = pConnList.iterator();
    while (iter.hasNext())
    {
      DwgConnectConnection conn = iter.next();
      try
      {
        if (
          (conn != null) && 
          (conn.getConnectConnection().getdBConnection() != null) &&
          !conn.getConnectConnection().getdBConnection().isClosed() &&
          !conn.getConnectConnection().getdBConnection().getAutoCommit())
        {
          conn.getConnectConnection().getdBConnection().commit();
        }
      }
      catch (SQLException except)
      {
        // If the commit fails, the transaction is rolled back and the error logged.
        try
        {
          conn.getConnectConnection().getdBConnection().rollback();
        }
        catch (SQLException rollbackEx)
        {
          AgentLogger.log(OdiLevels.WARNING, LoggerUtils.getNonNullExceptionMessage(rollbackEx), rollbackEx);
        }
        AgentLogger.log(OdiLevels.WARNING, LoggerUtils.getNonNullExceptionMessage(except), except);
      }
      finally
      {
        if (pClose)
        {
          if (conn != null && conn.getConnectConnection() != null)
          {
            conn.getConnectConnection().disconnect();
          }
        }
      }
    }
  }

  /**
   * Rolls back every open connection, without the auto-commit check that commitTxConnections
   * makes; a SQLException is logged and the loop goes on. With pClose each connection is
   * disconnected afterwards, even on failure.
   */
  private void rollbackTxConnections(Collection<DwgConnectConnection> pConnList, boolean pClose)
  {
    Iterator<DwgConnectConnection> iter = pConnList.iterator();
    while (iter.hasNext())
    {
      DwgConnectConnection conn = iter.next();
      try
      {
        if (
          (conn.getConnectConnection() != null) && 
          (conn.getConnectConnection().getdBConnection() != null) &&
          !conn.getConnectConnection().getdBConnection().isClosed())
        {
              conn.getConnectConnection().getdBConnection().rollback();
        }
      }
      catch (SQLException except)
      {
        // If an SQLException occurs in the rollback action,
        // we log it and go on...
        AgentLogger.log(OdiLevels.WARNING, LoggerUtils.getNonNullExceptionMessage(except), except);
      }
      finally
      {
        if (pClose)
        {
          if (conn != null && conn.getConnectConnection() != null)
          {
            conn.getConnectConnection().disconnect();
          }
        }
      }
    }
  }

  /**
   * External connections are not pooled or lent; they are only closed when commitWork or
   * rollbackWork runs with pClose.
   */
  public void addExternalConnection(Connection pConnection)
  {
    this.externalConnections.add(pConnection);
  }
  
  /**
   * Returns the live Vector rather than a copy, so connections added later are seen by the close
   * loops.
   */
  public Vector getExternalConnections()
  {
    return this.externalConnections;
  }

  private void unProxyScriptingConnections(Collection<DwgConnectConnection> pConList) throws SQLException
  {
    for (DwgConnectConnection pDwgConn : pConList)
    {
      unProxyScriptingConnection(pDwgConn);
    }
  }

  /**
   * Acts only when the JDBC connection implements IScriptingConnection; uncustomizeConnection is
   * then called on the SnpsConnection, and a SQLException from it is rethrown unchecked as
   * OdiRuntimeException.
   */
  private void unProxyScriptingConnection(DwgConnectConnection pDwgConn)
  {
    Connection dbConn = pDwgConn.getConnectConnection().getdBConnection();
    if (dbConn != null && dbConn instanceof DataServerConnectionCustomizer.IScriptingConnection)
    {
      try
      {
        pDwgConn.getConnectConnection().uncustomizeConnection();
      }
      catch (SQLException e)
      {
        throw new OdiRuntimeException(e);
      }
    }
  }
  
  /**
   * Tracks one lent connection: its owner thread, null for auto-commit connections, the total
   * borrow count and the scripting borrow count. Both counts start at zero and are raised by the
   * borrow methods after the holder is created.
   */
  private static class ConnectionHolder
  {
    private DwgConnectConnection dwgConnectConnection;
    private Thread owner;
    private int borrowerCount = 0;
    private int borrowedByScriptingCode = 0;
    
    
    public ConnectionHolder(
      DwgConnectConnection dwgConnectConnection, Thread owner, boolean scripting)
    {
      this.dwgConnectConnection = dwgConnectConnection;
      this.owner = owner;
    }
    
    public DwgConnectConnection getConnection()
    {
      return this.dwgConnectConnection;
    }
    
    /**
     * Builds a new list of the held connections in iteration order, so the source map can change
     * afterwards; null or empty input yields an empty list.
     */
    public static Collection<DwgConnectConnection> getDwgConnectConnectionList(Collection<ConnectionHolder> pConnHolderLst)
    {
      Collection<DwgConnectConnection> dwgConnList = new ArrayList<DwgConnectConnection>();
      if (pConnHolderLst != null && pConnHolderLst.size() >0)
      {
        for (ConnectionHolder connHolder : pConnHolderLst)
        {
          dwgConnList.add(connHolder.getConnection());
        }
      }
      return dwgConnList;
    }
    
  }
  
  /**
   * Identifies a pooled connection by data server and transaction id. A null transaction id marks
   * auto-commit entries, so an auto-commit and a transactional connection to the same server never
   * share a key.
   */
  private static class ConnectionKey
  {
    private SnpConnect dataServer;
    private String transactionId;
    
    public ConnectionKey(SnpConnect dataServer, String transactionId)
    {
      this.dataServer = dataServer;
      this.transactionId = transactionId;
    }
    
    @Override
    public boolean equals(Object pConnKey)
    {

      if (!(pConnKey instanceof ConnectionKey))
      {
        return false;
      }
      if (this == pConnKey) 
      {
          return true;
      }
      
      ConnectionKey connKey = (ConnectionKey) pConnKey;
      

      
      // Two null data servers count as equal; otherwise SnpConnect.equals decides.
      boolean dataServerEqual = (connKey.dataServer == null && this.dataServer == null)
        || (this.dataServer != null && this.dataServer.equals(connKey.dataServer));
      
      boolean transIdEqual = (connKey.transactionId == null && this.transactionId == null)
        || (this.transactionId != null && this.transactionId.equals(connKey.transactionId));

      return (dataServerEqual && transIdEqual);
    }
    
    @Override
    public int hashCode()
    {
      // Consistent with equals: equal keys give the same data server hash and, when present, the
      // same transaction id hash, combined by XOR. Example: (ds, null) hashes as ds.hashCode()
      // alone.
      return (this.transactionId != null? 
        this.dataServer.hashCode() ^ this.transactionId.hashCode()
      : this.dataServer.hashCode());
    }
  }
}
