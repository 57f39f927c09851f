/*
 * Runs ITransactionCallback objects inside one shared transaction, either at once or queued until
 * executeAll. executeAll runs the queue in order, commits only if the transaction was new when
 * opened, then runs the after-transaction Runnables. A failure in an immediate callback rolls
 * back, is kept in mTxnException, turns later immediate callbacks into no-ops, and is thrown by
 * the next executeAll. The template also keeps a key-value cache for its callers.
 */
package oracle.odi.scripting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.di.util.DiLogger;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;

public class MultiCallTransactionTemplate extends TransactionTemplate
{
  public static Logger JAVA_LOGGER = Logger.getLogger(MultiCallTransactionTemplate.class.getName());

  private List<ITransactionCallback> mCallbackList = null;
  private List<Runnable> mDoAfterTransactionList = null;
  /**
   * Null until opened and again after a commit, so the next callback or executeAll opens a fresh
   * transaction.
   */
  private ITransactionStatus mTransaction = null;
  /**
   * False when the transaction joined one already running, leaving the commit to whoever began it.
   */
  private boolean mDoCommit;
  /**
   * Once set it is never reset, so each later executeAll throws it again.
   */
  private RuntimeException mTxnException;
  
  public MultiCallTransactionTemplate(ITransactionManager pTransactionManager)
  {
    super(pTransactionManager);

    // Opens the transaction at once, unlike the other constructor.
    mTransaction = pTransactionManager.getTransaction(new DefaultTransactionDefinition());
    mDoCommit = mTransaction.isNewTransaction();
  }

  public MultiCallTransactionTemplate(
    ITransactionManager pTransactionManager, 
    ITransactionDefinition pDefinition)
  {
    // No transaction is opened here; it is opened lazily with this template as the
    // definition, and executeAll commits it only if it is new.
    super(pTransactionManager, pDefinition);
  }

  /**
   * Opens only when none is held; the template itself is passed as the definition.
   */
  private void openTransaction()
  {
    if (mTransaction == null)
    {
      mTransaction = this.getTransactionManager().getTransaction(this);
      mDoCommit = mTransaction.isNewTransaction();
    }
  }
  
  public void addCallback(ITransactionCallback callback)
  {
    addCallback(callback, false);
  }
  
  /**
   * With defer false the callback runs now and its return value is dropped.
   */
  public void addCallback(ITransactionCallback callback, boolean defer)
  {
    if(defer)
    {
      if(mCallbackList == null)
        mCallbackList = new ArrayList<ITransactionCallback>();
      mCallbackList.add(callback);
    }
    else
    {
      executeCallback(callback);
    }
  }
  
  /**
   * These run only after the callbacks and the commit step finish; if executeAll throws first,
   * they are not run and stay queued.
   */
  public void addDoAfterTransaction(Runnable r)
  {
    if(mDoAfterTransactionList == null)
    {
      mDoAfterTransactionList = new ArrayList<Runnable>();
    }
    mDoAfterTransactionList.add(r);
  }
  
  public List<Object> executeAll()
  {
    openTransaction();

    List<Object> result = new ArrayList<Object>();
    // A stored failure wins over the queue: queued callbacks are dropped unrun and the stored
    // exception is thrown.
    if (mTxnException != null)
    {
      if(mCallbackList != null)
      {
        // clear the callbacks so the next commit will NOT execute these functions
        mCallbackList.clear();
      }
      throw mTxnException;
    }
    
    if(mCallbackList != null)
    {
      try
      {
        // Results are returned in the order the callbacks were queued.
        for (ITransactionCallback callback : mCallbackList)
        {
          result.add(callback.doInTransaction(mTransaction));
        }
      }
      catch (RuntimeException ex)
      {
        // The queue is not cleared on this path, so its callbacks stay queued after the rethrow.
        this.rollbackOnException(mTransaction, ex);
        JAVA_LOGGER.log(Level.SEVERE, "TransactionTemplate: Runtime exception when executing callback list");
        throw ex;
      }
      catch (Error err)
      {
        this.rollbackOnException(mTransaction, err);
        JAVA_LOGGER.log(Level.SEVERE, "TransactionTemplate: Error exception when executing callback list", err);
        // The Error is rethrown wrapped in a RuntimeException after the rollback.
        throw new RuntimeException(err);
      }
      
      // clear out the list of callbacks after each execution.
      mCallbackList.clear();
    }
    if (mDoCommit)
    {
      this.getTransactionManager().commit(mTransaction);
      mTransaction = null;
    }
    
    if(mDoAfterTransactionList != null)
    {
      for(Runnable r : mDoAfterTransactionList)
      {
        r.run();
      }
      mDoAfterTransactionList.clear();
    }
    
    return result;
  }
  
  /**
   * Returns null when an earlier failure is stored or when this callback throws; the exception is
   * only recorded, not passed on.
   */
  private Object executeCallback(ITransactionCallback callback)
  {
    Object result = null;
    if (mTxnException != null)
      return null;
    
    openTransaction();
    try
    {
      result = callback.doInTransaction(mTransaction);
    }
    catch (RuntimeException ex)
    {
      this.rollbackOnException(mTransaction, ex);
      DiLogger.logStackTrace(JAVA_LOGGER, Level.SEVERE, ex);
      mTxnException = ex;
    }
    catch (Error err)
    {
      this.rollbackOnException(mTransaction, err);
      DiLogger.logStackTrace(JAVA_LOGGER, Level.SEVERE, err);
      mTxnException = new RuntimeException(err);
    }
    return result;
  }

  /**
   * Created on first put and kept across commits. As a Hashtable it throws NullPointerException on
   * a null key or value.
   */
  private Hashtable<Object, Object> m_txnCache = null;
  
  public void addToCache(Object key, Object cacheObj)
  {
    if (m_txnCache == null)
    {
      m_txnCache = new Hashtable<Object, Object>();
    }
    m_txnCache.put(key, cacheObj);
  }
  
  public Object getFromCache(Object key)
  {
    if (m_txnCache == null)
    {
      return null;
    }
    return m_txnCache.get(key);
  }
  
}
