package oracle.odi.runtime.agent.execution.interpreter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import oracle.odi.runtime.agent.execution.ISessionContext;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * A class for managing the session's scripting interpreter.
 * It serializes access to the interpreter between threads, taking into account the connections each thread holds.
 */
public class SessionScriptingManager {
  private ISessionContext mSessContext;
  private Thread owner;
  private SessionTaskScriptingInterpretor interpretor;
  //<Thread, <Connection, Counter>>
  private Map<Thread, HashMap<String, MutableInt>> connectionCounters = new HashMap<Thread, HashMap<String, MutableInt>>();
  Lock mainLock = new ReentrantLock();
  Condition connReturned = mainLock.newCondition();

  public SessionScriptingManager(ISessionContext pSessContext) {
    mSessContext = pSessContext;
  }
  
  /**
   * Request the session's scripting interpreter.
   * Access is immediate if no other thread owns the interpreter or holds connections,
   * otherwise the request is stalled until they are released.
   */
  public SessionTaskScriptingInterpretor getScriptingInterpretor() throws InterruptedException {
    mainLock.lock();
    try {
      // Loop rather than a single wait, because signalAll wakes every waiter and the condition
      // must be checked again after each wake-up.
      while (acquiredByOthers())
        connReturned.await();
      
      if (interpretor == null)
        interpretor = new SessionTaskScriptingInterpretor(mSessContext);
      
      // Re-entrant for the same thread: the owner passes straight through acquiredByOthers.
      owner = Thread.currentThread();
      
      return interpretor;
    } finally {
      mainLock.unlock();
    }
  }
  
  /**
   * Clear the acquired interpreter.
   */
  public void releaseInstance() {
    mainLock.lock();
    try {
      this.owner = null;
    } finally {
      // Signalled in finally so waiters re-check even if clearing the owner were interrupted.
      connReturned.signalAll();
      mainLock.unlock();
    }
  }
  
  /**
   * Register a new connections acquired by the thread.
   * @param pTransactionId transaction id that acquired the connection.
   */
  public void connectionAcquired(String pTransactionId) {
    mainLock.lock();
    try {
      HashMap<String, MutableInt> threadConnCounters = this.connectionCounters.get(Thread.currentThread());
      if (threadConnCounters == null){
        threadConnCounters = new HashMap<String, MutableInt>();
        this.connectionCounters.put(Thread.currentThread(), threadConnCounters);
      }
      
      MutableInt count = threadConnCounters.get(pTransactionId);
      if (count == null){
        count = new MutableInt(0);
        threadConnCounters.put(pTransactionId, count);
      }
      
      count.increment();
    } finally {
      mainLock.unlock();
    }
  }
  
  /**
   * Register new connections released by the thread.
   * @param pTransactionId transaction id that released the connection.
   */
  public void connectionReleased(String pTransactionId) {
    mainLock.lock();
    try {
      HashMap<String, MutableInt> threadConnCounters = this.connectionCounters.get(Thread.currentThread());
      if (threadConnCounters != null){
        MutableInt count = threadConnCounters.get(pTransactionId);
        // A release with no matching acquire is ignored, so counts never go negative in the map.
        if (count != null){  
          count.decrement();
          if (count.intValue() <= 0){
            threadConnCounters.remove(pTransactionId);
            if (threadConnCounters.size() == 0)
              this.connectionCounters.remove(Thread.currentThread());
          }
        }
      }
    } finally {
      // Waiters are woken after every release, including ignored ones; each checks its own
      // condition again.
      connReturned.signalAll();
      mainLock.unlock();
    }
  }
  
  // True if another thread owns the interpreter or still holds open connections.
  private boolean acquiredByOthers(){
    // While an owner is set, connection counts are not considered; another thread's held
    // connections block only when the interpreter is free.
    if (owner != null) {
      return !Thread.currentThread().equals(owner);
    }
    else {
      for (Thread th:connectionCounters.keySet()) {
        if (!Thread.currentThread().equals(th)){
          HashMap<String, MutableInt> threadConnCounter = connectionCounters.get(th);
          for (MutableInt connCounter:threadConnCounter.values()) {
            if (connCounter!= null && connCounter.intValue() > 0)
              return true;
          }
        }
      }
    }
    return false;
  }
}
