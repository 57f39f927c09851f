/*
 * Extends the task context with a BSF engine cache created per context, so each context has its
 * own BSF manager.
 */
package oracle.odi.dataservices.fwk.jkm;

public class TaskContextBSF extends TaskContext{

   private TaskBSFEngineCache mBSFEngineCache = new TaskBSFEngineCache();

   public TaskContextBSF(TaskConnectionCache pTaskConnectionCache) {
      super(pTaskConnectionCache);
   }

  
   public TaskBSFEngineCache getBSFEngineCache(){
      return mBSFEngineCache;
   }

}
