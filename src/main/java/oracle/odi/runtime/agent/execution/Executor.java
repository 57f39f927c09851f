package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.execution.sql.concurrent.EOFRowRecordImpl;
import oracle.odi.runtime.agent.execution.sql.concurrent.ExecutorController;
import oracle.odi.runtime.agent.execution.sql.concurrent.FastJDBCRecordSet;
import oracle.odi.runtime.agent.execution.sql.concurrent.TargetParallelConfiguration;

/**
 * 
 * Base executor used to execute commands.
 */
public abstract class Executor<T extends ICommand> 
         implements ICommandFactory<String>, IExecutionSummary {

  protected TaskContext                      mOdiTaskContext;
  private volatile boolean                         mHasFailed = false;
  private IRecordSet                               m_recordSet = null;
  private String                                   m_ID="";
  private ICommand                                 mTargetCommand = null;
  private String                                   mExecutionSummary = null;
  private long                                     m_NChildRecords = 0;
  protected int                                    m_NSQLRecords = 0;
  private Authentication                           m_origAuth = null;
  private ExecutorController                       m_ExecController = null;
  private PerformanceStatistic                     m_statsRecorder = null;
  private boolean                                  m_ConnectionMade = false;
  private Executor<? extends ICommand>             m_MasterExecutor = null;

  
  /**
   * The task context is shared with any child executors that copy it; this class never replaces it
   * after construction.
   */
  public Executor(TaskContext pTaskContext){
    mOdiTaskContext = pTaskContext;
  }
  

  /**
   * Set only on child executors; a null master means this is the top-level executor, which reports
   * failures to its controller instead.
   */
  public Executor<? extends ICommand> getMasterExecutor(){
    return m_MasterExecutor;
  }
  public void setMasterExecutor(Executor<? extends ICommand> pMaster){
    m_MasterExecutor = pMaster;
  }
  
  
  public TaskContext getOdiTaskContext(){
    return mOdiTaskContext;
  }
  
  
  
  public abstract void execute(T pCommand);

  
  
  /**
   * 
   * Here we proxy the performAction call in the DataConsumer and Producer.
   * This allows us to descriminate any exception that might occur between the
   * two different threads in the PES process.  Also in this method we handle
   * the setting up of the connection for the thread, cloned from the master
   * executor's connection.
   * 
   * @param pController
   * @param pRecordSet
   * @param pThreadName
   * @return 
   * @throws Exception 
   */
  public ExecutorResult invokeOnThread(ExecutorController pController, IRecordSet pRecordSet,
                                       String pThreadName) throws Exception{
    // The caller's execution context is captured and activated on this worker thread before any
    // work, and deactivated in the finally block below.
    String wrappedExecutionCtx = ExecutionContextManager.getWrappedChildContext();
    ExecutionContextManager.activateContextFromWrappedEcStr(wrappedExecutionCtx, true);
    SessionTask sessTask = null;
    try{
    // Setup is serialized on the controller so that the okToStartChild check and the connection
    // setup happen together with respect to other threads locking the same controller.
    synchronized(pController){
      if (pController.okToStartChild()){
        
        // Binds the shared record set and thread name before performAction reads them.
        beforeExecution(pRecordSet, pThreadName);
        // Set up the thread state and its own connection.
        sessTask = initializeThread();
        // Each child thread gets its own clone of the master's connection; if the master returns
        // null here (the default), this line throws.
        DwgConnectConnection newConnection = 
          getMasterExecutor().getConnectConnection().cloneDwgConnectConnection();
        setConnectConnection(newConnection);
        newConnection.getConnectConnection().connect();
        // Marked connected only after connect() returns, so a failed connect leaves the flag false
        // and the finally block skips closing.
        setIsConnected();
      }
    }
      // okToStartChild is checked again outside the lock, so a child whose start was vetoed after
      // connecting still closes and deinitializes.
      if (isConnected() && pController.okToStartChild())
        performAction();
     }finally{
       // Closes the connection even though performAction closes it in its own finally; overriding
       // classes must accept a second close.
       if (isConnected()){
        closeConnectConnection();
       }
       // Only threads that ran initializeThread restore their repository connections and
       // authentication.
       if (sessTask != null)
        deInitializeThread(sessTask);
       ExecutionContextManager.deactivateContext();
     }
     // Failure flag and the SQL record count are reported back to the controller, even when the
     // child never ran.
     return new ExecutorResult(new Boolean(mHasFailed), getNSqlRecords());
  }
  
  
  private void setIsConnected(){
    m_ConnectionMade = true;
  }
  public boolean isConnected(){
    return m_ConnectionMade;
  }
  
  
  /**
   * Hook called once per processed command and once for the template target and source commands;
   * the default does nothing.
   */
  public void endExecution(T pCommand){
        
  }
  
  
  /**
   * Must run before performAction, which reads m_recordSet and uses m_ID to pick the statistics
   * recorder.
   */
  public void beforeExecution(IRecordSet pRecordSet, String pId) {
    m_recordSet = pRecordSet;
    m_ID = pId;
  }
  
  public void afterExecution(ICommand pCommand) throws Exception{
    
  }
  
 
  /**
   * Test if execution has failed.
   * @return boolean
   */
  public boolean hasFailed() {
    return mHasFailed;
  }

  /**
   * 
   * @param pHasFailed
   */
  public void setHasFailed(boolean pHasFailed){
    // Same as passing true: the master or controller is also told about the failure.
    setHasFailed(pHasFailed, true);
  }
  /**
   * Set the failure flag. True is passed to indicate that the execution has failed.
   * @param pHasFailed when true, indicate a failure in the execution.
   * @param pInformOthers indicate if the master and controller should be informed
   */
  public void setHasFailed(boolean pHasFailed, boolean pInformOthers) {
    
    // Written before informing others; the field is volatile so other threads calling hasFailed()
    // see it.
    mHasFailed = pHasFailed;
    AgentLogger.fine("Executor.setHasFailed(boolean, " + pInformOthers + ") "  + 
                     Thread.currentThread().getName() + " Master=" +
                     getMasterExecutor() + " execC=" + m_ExecController);
    if (pInformOthers){
      // A child reports to its master only; the master then reports to its controller. A failure
      // is always propagated as true, even when pHasFailed is false.
      if (getMasterExecutor() != null){
        getMasterExecutor().setHasFailed(true);
      }
      else if (m_ExecController != null){
        m_ExecController.setHasFailed(this);
      }
    }
  }
  
  
  /**
   * Default batch size for this executor. By default batch is not activated.
   * @return The expected batch size.
   */
  public int getBatchSize(){
    return 0;
  }

  
  /**
   * Get the target command
   * @return
   */
  public ICommand getTargetCommand(){
    // Built lazily from the "DefaultCode" attribute on first use and then reused; a missing
    // attribute throws a NullPointerException.
    if (mTargetCommand==null){
      mTargetCommand=makeCommand(getOdiTaskContext().getAttribute("DefaultCode").toString());
      mTargetCommand.initialize(getOdiTaskContext());
    }
    return mTargetCommand;
  }
  
  
  /**
   * Creates a child Object of this Class. Used by the Executor controller.
   * 
   * @return
   * @throws Exception 
   */
  
  public Executor<? extends ICommand> createChildExecutor() throws Exception{
    // Default of null; subclasses used with target parallelism return a new executor.
    return null;
  }
  
  
  /**
   * Connection handling is a no-op by default; subclasses that run on worker threads must override
   * all three methods.
   */
  public void setConnectConnection(DwgConnectConnection pConnectConnection){
    
  }
  public DwgConnectConnection getConnectConnection(){
    return null;
  }
  public void closeConnectConnection(){
    
  }
  
  public int getNSqlRecords(){
    return m_NSQLRecords;
  }
  public long getNChildRecords(){
    return m_NChildRecords;
  }
    /**
     * This is the main flow for data movement.
     * 
     * The process is as follows 
     * 
     * Get Source Command
     * Read Source Records 
     * If there are source 
     *   While More Source
     *     Get Target Command 
     *     Set Source Record 
     *     end Target Command
   *       close target command
     *  End while
     * endif
     * 
     * @param pDataProvider
     * @param mContext
     * @throws Exception
     */
    public void handleDataMovementTask(DataProvider<ICommand> pDataProvider, TaskContext mContext) throws Exception{
      // The source command is built from the "SourceCode" attribute; a failure there happens
      // before the try, so no cleanup runs.
      ICommand sourceCommand = pDataProvider.makeCommand( (String) mContext.getAttribute("SourceCode"));
      IRecordSet recordSet = null;
      String origName = Thread.currentThread().getName();
      try {
        sourceCommand.initialize(mContext);
        recordSet = pDataProvider.readData(sourceCommand);
        if (recordSet != null) {
          // The main thread is renamed as target thread 0; the original name is restored in the
          // finally block.
          String threadName = ExecutorController.getTargetThreadName(getOdiTaskContext(),0);
          Thread.currentThread().setName(threadName);
          beforeExecution(recordSet, threadName);
          try{
            // A failure to set up parallelism is only logged; processing continues on this single
            // thread.
            m_ExecController = initParallelism();
  
            // Check that the configuration type requires us to start up some extra producers and consumers
            if (m_ExecController != null)
              m_ExecController.startChildExecutors( getOdiTaskContext());
          }catch(Exception ex){
            AgentLogger.log(Level.FINE, "Problem Setting up Parallelism", ex);
          }
  
          // The main thread also consumes records, alongside any child executors.
          performAction();
        }
      }finally{
        if (recordSet != null){
          String childExecutionSummary="";
          // Child summaries and the extra record count are gathered before the record set is
          // closed.
          if (m_ExecController != null){
            childExecutionSummary = m_ExecController.getChildSummary();
            m_NChildRecords  = m_ExecController.getNExtraRecords();
          }
          // log file stats and add to summary
          recordSet.close();
          // m_statsRecorder is set only in performAction, so this depends on performAction having
          // started.
          mExecutionSummary =  m_statsRecorder.getCompleteExecutionSummary(m_recordSet, mExecutionSummary, 
                              childExecutionSummary);
          AgentLogger.fine("Executor Summary is " + mExecutionSummary);
        }
        // Runs even when no record set was read, which may build the target command at this point.
        afterExecution(getTargetCommand());      
        Thread.currentThread().setName(origName);
        if ( m_ExecController != null)
          m_ExecController.close();
        
        if (sourceCommand != null){
          endExecution((T)sourceCommand);
          sourceCommand.close();
        }
      }

    }
  
  
  
  /**
   * Reads the records of the record set and executes the target command for each of them.
   */
  @SuppressWarnings("unchecked")
  public void performAction(){
    // Records are read in batches with nextRows; when none are ready, nextRow blocks for a single
    // record and the blocking time is added to waitMillis.
    boolean finished = false;
    IRowRecord<?> rowRecord = null;
    List<IRowRecord<?>> rowRecords = new ArrayList<IRowRecord<?>>();
    long waitMillis = 0;
    int rowCounter = 0;
    m_statsRecorder = PerformanceStatistic.getStatisticsRecorder(m_ID);
    ICommand targetCommand = getTargetCommand();
    ICommand processedCommand = null;

    try{
      while (!finished) {
        m_statsRecorder.startLoop();
        int nRows = 0;
        try {
          // The list is assumed to be refilled by nextRows; entries 0..nRows-1 are the batch.
          nRows=m_recordSet.nextRows(rowRecords);
          if (nRows==0){
            // no more record. Wait for one
            m_statsRecorder.countWait();
            long t0 = System.currentTimeMillis();
            rowRecord = m_recordSet.nextRow();
            waitMillis = waitMillis + (System.currentTimeMillis() - t0);
            // A blocking single read counts as a batch of one.
            nRows=1;
          }else{
            rowRecord=rowRecords.get(0);
          }
        }catch (ExecutionEngineException ex) {
          throw ex;
        }catch (Exception ex) {
          throw new ExecutionEngineException(ex);
        }
        m_statsRecorder.postNextRecord(nRows);
        int r=0;
        do{
          // Processing stops at the EOF marker record or as soon as any thread has flagged
          // failure; records left in the batch are skipped.
          finished = (rowRecord instanceof EOFRowRecordImpl) || hasFailed();
          if (finished){
            break;
          }
          m_statsRecorder.preProcessRecord(rowCounter);
  
          // Each record produces its own command, which is always ended and closed, even if
          // execute throws.
          processedCommand = targetCommand.processRecord(rowRecord);
          m_statsRecorder.preExecute();
  
          try{
            execute((T)processedCommand);
          }
          finally{
            endExecution((T)processedCommand);
            processedCommand.close();
          }
          m_statsRecorder.postExecute();
          r++;
          // Loads the next record of the batch; for example, with nRows=3 the records at indexes
          // 0, 1 and 2 are processed.
          if (r<nRows)
            rowRecord=rowRecords.get(r);
          rowCounter++;
  
  
        }while(r<nRows);
      }
    }
    finally {
      // reset context data
      if ( targetCommand!=null){
          try{
            endExecution((T)targetCommand);
            targetCommand.close();
          }finally{
            closeConnectConnection();
          }
      }
      // Overwrites any earlier summary with the consumer statistics; handleDataMovementTask later
      // merges this value.
      mExecutionSummary =  m_statsRecorder.getConsumerInfo(rowCounter, waitMillis);
    }
  }

  
  /**
   * This method is responsible for setting the state of the Session Task on the thread
   * */
  private SessionTask initializeThread(){
    // Authentication must be set before repository connections are acquired for this thread.
    authenticateThread();
    SessionTask sessTask = getOdiTaskContext().getAttribute(SessionTask.class);
    sessTask.getSessionContext().acquireRepoConnections();
    getOdiTaskContext().registerTaskThread();
    
    return sessTask;
  }
  
   
  /**
   *  This method is responsible for resetting the state of the Session Task on the thread
   * @param pTask
   */
  private void deInitializeThread(SessionTask pTask){
    // Reverses initializeThread: releases connections, unregisters the thread, then restores the
    // thread's earlier authentication, if any was saved.
    pTask.getSessionContext().releaseRepoConnections();
    
    getOdiTaskContext().unregisterTaskThread();
    SnpSession theSession = getOdiTaskContext().getSessionContext().getAttribute(SnpSession.class);
    oracle.odi.core.security.SecurityManager sm = theSession.getOdiInstance().getSecurityManager();

    if (sm.hasCurrentThreadAuthentication()) {
      sm.clearCurrentThreadAuthentication();
    }

    if (m_origAuth != null){
      sm.setCurrentThreadAuthentication(m_origAuth);
    }
  }
  
  
  
  
  /**
   * Method determines if the execute method of the Executor supports being called
   * from a pool of threads. This should be overridden by subclasses to describe their
   * execute behavior.
   * 
   * @return boolean 
   */
  public boolean supportsTargetParallelism() {
    return false;
  }
  
  /**
   * Saves any existing thread authentication in m_origAuth, then applies the task's Authentication
   * to the current thread.
   */
  private void authenticateThread(){
    SnpSession theSession = getOdiTaskContext().getSessionContext().getAttribute(SnpSession.class);
    oracle.odi.core.security.SecurityManager sm = theSession.getOdiInstance().getSecurityManager();
    if (sm.hasCurrentThreadAuthentication()){
      m_origAuth = sm.getCurrentAuthentication();
      sm.clearCurrentThreadAuthentication();
    }
    Authentication theAuth = getOdiTaskContext().getAttribute(Authentication.class);
    theSession.getOdiInstance().getSecurityManager().setCurrentThreadAuthentication(theAuth);
  }
  
  
  
  private ExecutorController initParallelism() throws Exception{
    // Only FastJDBCRecordSet sources can be consumed in parallel; other record sets return null
    // and run single-threaded.
    if (m_recordSet instanceof FastJDBCRecordSet){
      TargetParallelConfiguration tgtConfig = 
        ((FastJDBCRecordSet)m_recordSet).getQueueConfig();
      if (supportsTargetParallelism()){
        tgtConfig = ((FastJDBCRecordSet)m_recordSet).getQueueConfig();
        // A controller is created only when more than one consumer is configured.
        if (tgtConfig.getNConsumers() > 1 ){
          ExecutorController childController =  new ExecutorController((Executor<ICommand>)this, m_recordSet);
          childController.createChildExecutors(getOdiTaskContext(), 
                                               tgtConfig );
          return childController;
        }
      }else{
        // An executor that cannot run in parallel forces the queue configuration to a single
        // consumer.
        tgtConfig.setNConsumers(TargetParallelConfiguration.ConfigType.NOT_APPLICABLE, 1);
      }
    }
    return null;
  }
  /**
   * 
   * @return String summary of execution to be written into session task log.
   */
  @Override
  public String getExecutionSummary(){
    return mExecutionSummary;
  }
}
