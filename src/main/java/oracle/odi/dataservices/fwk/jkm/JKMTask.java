package oracle.odi.dataservices.fwk.jkm;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.odi.dataservices.fwk.DataServiceException;

/**
 * Task from Service Knowledge Module.
 */
public abstract class JKMTask{ 

   
   /**
    * Indicate that the task should not be committed.
    */
   public final static int COMMIT_TYPE_NO_COMMIT = 0;
   
   /**
    * Indicate that the task should be committed.
    */
   public final static int COMMIT_TYPE_COMMIT = 1;
   
   
   /**
    * -1 selects the auto-commit connection in TaskConnectionCache; any other value names a shared
    * connection that stays open across tasks.
    */
   private int mConnectionId;   
   private int mTransactionLevel;   
   /**
    * Only COMMIT_TYPE_COMMIT triggers an explicit commit; other values leave work pending on the
    * shared connection.
    */
   private int mCommitType;   
   private String mTaskText;
   private boolean mIgnoreError;
   
   
   /**
    * JKM Task Constructor
    *
    * @param  pConnectionId connection identifier
    *                       (-1 automatic commit, else deferred connection)
    * @param  pTransactionLevel Connection transaction level.
    * @param  pCommitType task commit type
    * @param  pTaskText task text
    * @param  pIgnoreError Ignors Exception if set to True
    */
   public JKMTask(int pConnectionId, int pTransactionLevel, int pCommitType, String pTaskText, boolean pIgnoreError) {
     super();
     
     mConnectionId = pConnectionId;
     mTransactionLevel = pTransactionLevel;
     mCommitType = pCommitType;     
     mTaskText = pTaskText;
     mIgnoreError = pIgnoreError;
   }


   /**
    * Retrieve the task text.
    *
    * @return task text
    */   
   public String getTaskText() {
      return mTaskText;
   }


  /**
   * Execute The task context.
   *
   * @param  pTaskContext Task Context
   *
   * @throws oracle.odi.dataservices.fwk.DataServiceException Task exception
   */
   public void executeTask(TaskContext pTaskContext) throws DataServiceException {
      // The connection is fetched before the task body runs, so isolation level changes apply
      // before any statement.
      Connection c = null;
      try {
          c = getConnection(pTaskContext);
          doExecuteTask(pTaskContext);
          // The auto-commit connection is never committed explicitly, since each statement is
          // already committed.
          if(mConnectionId != -1 && COMMIT_TYPE_COMMIT == mCommitType){
               c.commit();
          }
      }
      catch (Throwable e) {  
         // With mIgnoreError set, failures are dropped silently and nothing is rolled back, so
         // earlier uncommitted work on the connection survives.
         if (!mIgnoreError) {
            try {
               // Rollback is skipped on auto-commit connections, and c stays null if obtaining the
               // connection itself failed.
               if (c != null && !c.getAutoCommit()) {
                  c.rollback();
               }
            }
            catch (SQLException e1) {
               //$$IGNORE
            }
            // Rollback failures are ignored so the original task failure is the one reported.
            manageException(e);
         }

      }
   }


   /**
    * Execute the task implementation
    *
    * @param  pTaskContext Task Context.
    * @throws java.lang.Throwable Task Exception.
    */
   public abstract void doExecuteTask(TaskContext pTaskContext) throws Throwable;

   
   /**
   * Retrieves JDBC Connection
   * 
   * @param  pTaskContext 
   *
   * @return Connection
   *
   * @throws oracle.odi.dataservices.fwk.DataServiceException Data Service Exception.
   */
   public Connection getConnection(TaskContext pTaskContext) throws DataServiceException {
      // Repeated calls with the same id return the same cached connection, reapplying the
      // isolation level each time.
      return pTaskContext.getConnectionCache().getConnection(mConnectionId, mTransactionLevel);
   }

  
   /**
    * Set the task text.
    *
    * @param  pTaskText task text
    */
   public void setTaskText(String pTaskText) {
      mTaskText = pTaskText;
   }


   /**
    * Data Service Exception wrapping a Java Throwable.
    *
    * @param  pException throwable.
    *
    * @exception  DataServiceException
    */
   protected void manageException(Throwable pException) throws DataServiceException {
      // Existing DataServiceExceptions are rethrown unwrapped to avoid double wrapping.
      if (pException instanceof DataServiceException) {
         throw (DataServiceException) pException;
      }
      throw new DataServiceException(pException);
   }
}
