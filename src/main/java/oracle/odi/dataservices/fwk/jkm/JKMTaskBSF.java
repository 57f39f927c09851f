/*
 * Runs the task text as a script in the BSF engine for the configured language, with the task's
 * own connection made available to the script.
 */
package oracle.odi.dataservices.fwk.jkm;

import org.apache.bsf.BSFEngine;

public class JKMTaskBSF extends JKMTask{
   
   private String mLanguage;   
   
   public JKMTaskBSF(String pLanguage, int pConnectionId, int pTransactionLevel, int pCommitType, String pTaskText, boolean pIgnoreError) {
      super(pConnectionId, pTransactionLevel, pCommitType, pTaskText, pIgnoreError);
      mLanguage = pLanguage;
   }

   public void doExecuteTask(TaskContext pTaskContext) throws Throwable {
               
      // Needs a TaskContextBSF; any other context throws ClassCastException, which executeTask
      // rolls back and rethrows unless errors are ignored.
      TaskContextBSF bsfTaskContext = (TaskContextBSF) pTaskContext;
      BSFEngine engine = bsfTaskContext.getBSFEngineCache().getEngine(mLanguage, getConnection(pTaskContext));           

      engine.exec("JKM_TASK", 0, 0, getTaskText()); // NOI18N

   }
}
