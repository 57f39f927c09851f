/*
 * Runs a Pig script in MapReduce mode as a Hadoop user and turns job failures reported by the
 * listener into an agent exception. execute tries a Kerberos LoginContext for the Hadoop data
 * server, then runAsUser wraps executeBatch in UserGroupInformation.doAs. Inside that call a new
 * PigServer is built, the session's job listener is registered on the script state, and the script
 * runs as a batch. The server is kept in mPigServer so that execute's finally block and killJobs
 * can shut it down. In execute, shutdown runs under the same user before the login context is
 * logged out.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.oozie.util.OdiHadoopKerberosAuthenticator;

import org.apache.hadoop.security.UserGroupInformation;
import org.apache.pig.PigException;
import org.apache.pig.PigServer;
import org.apache.pig.backend.executionengine.ExecJob;
import org.apache.pig.impl.util.LogUtils;
import org.apache.pig.tools.pigstats.ScriptState;

public class OdiPigMRExecutor extends AbstractOdiPigExecutor {

   private PigServer mPigServer = null;
   /**
    * Set to false the first time getUGIFromSubject is found missing, so later calls skip the
    * reflection lookup and the repeated warning.
    */
   private boolean mGetUgiMethodAvailable = true;

   public OdiPigMRExecutor(OdiPigJobConf pOdiPigConfiguration) {
      super();
      mOdiPigConfiguration = pOdiPigConfiguration;
   }

   /** 
    * {@inheritDoc}
    * @return {@code ExecJob} object for the overall job execution. {@code null} is returned
    *         if the {@code pScript} does not include any Pig jobs to execute.
    */
   @Override
   public ExecJob execute(final String pScript, final ISessionTaskContext pSessTaskCtx) throws OdiPigExecutorException {

      OdiPigJobListener pigListener = null;
      LoginContext loginContext = null;
      try {
         pigListener = OdiPigJobListener.getInstance(pSessTaskCtx);

         List<ExecJob> jobList = null;

         Callable<List<ExecJob>> pigExecBatchCallable = new Callable<List<ExecJob>>(){
            @Override
            public List<ExecJob> call() throws Exception {
               return executeBatch(pScript, pSessTaskCtx);
            }
         };
         
         try {
            // If login fails, loginContext stays null, and runAsUser then acts as a remote user
            // named in the configuration.
            loginContext = OdiHadoopKerberosAuthenticator.getLoginContext(mOdiPigConfiguration.getHadoopDataServer());
         }
         
         catch (LoginException ex) {
            // Report exception and try to run with current JAAS environment.
            AgentLogger.log(Level.WARNING, "Unable to log in using Hadoop DS user/password.  Fall back to execute in current login context.\n" + AgentLogger.getShortTrace(ex), ex);
         }
         
         jobList = runAsUser(loginContext, pigExecBatchCallable);

         ExecJob lExecJob = null;
         // A script with no jobs gives a null or empty list, so null is returned and nothing is
         // audited; otherwise only the first ExecJob is audited and returned.
         if (jobList != null && !jobList.isEmpty()) {
            lExecJob = jobList.get(0);
            doAudit("mapreduce", pSessTaskCtx, lExecJob);
         }

         // Throw exception if there are failures in job listener
         List<String> failedJobList = pigListener.getFailedJobs();
         // Checked even when the batch returned normally, because the listener records failed job
         // ids on its own. Example: failed ids a, b and c give count "3" and the string "a,b,c".
         if (failedJobList.size() > 0) {

            String failedJobsCount = String.valueOf(failedJobList.size());
            // Construct concatenated job ids
            String failedJobsStr = failedJobList.get(0);
            for (int i=1; i < failedJobList.size(); i++) {
               failedJobsStr += ("," + failedJobList.get(i));
            }

            OdiAgentException exceptionToReport = new OdiAgentException(AgentExceptionKey.PIG_MRJOB_EXECUTION_FAILED, failedJobsCount, failedJobsStr);

            AgentLogger.log(exceptionToReport);
            throw exceptionToReport;
         }

         return lExecJob;
      }
      catch (OdiAgentException e) {
         // Simply rethrow OdiAgentException
         throw e;
      }
      catch (Exception e) {
         // When a PigException can be drawn from e, its message is reported in place of that of
         // the outer wrapper.
         PigException pe = LogUtils.getPigException(e);
         if(null!=pe) {
            throw new OdiPigExecutorException(pe.getLocalizedMessage(),pe);
         } 
         else {
            throw new OdiPigExecutorException(e.getLocalizedMessage(),e);
         }
      }
      finally {
         // Removes the per-session listener instance taken by getInstance, on success and on
         // failure alike.
         if (null != pigListener ) {
            pigListener.removeInstance(pSessTaskCtx);
         }         

         if (null != mPigServer ) {
            try {
               // Shutdown runs under the same user as the batch, and before the logout below, so
               // the subject is still logged in.
               runAsUser(loginContext, new Callable<Object>(){
                  @Override
                  public Object call() throws Exception {
                     mPigServer.shutdown();
                     return null;
                  }
               });
            }
            catch (Exception e) {
               AgentLogger.log(Level.WARNING, "Unable to shutdown PigServer.");
            }
         }
         try {
            if (loginContext != null) {
               loginContext.logout();
            }
         } catch (LoginException e) {
           AgentLogger.log(Level.INFO, "Problem logging out of LoginContext", e);
         }
      }
   }

   @Override
   public void killJobs(final ISessionTaskContext pSessTaskCtx) {
      OdiPigJobListener pigListener = null;
      try {
         pigListener = OdiPigJobListener.getInstance(pSessTaskCtx);
         // Sets a JVM-wide system property, so it applies to the whole process and not just this
         // session.
         System.setProperty("HADOOP_USER_NAME", mOdiPigConfiguration.getHadoopUserName());
         pigListener.killRunningJobsforCurrentSession();
      } catch (Exception e) {
         AgentLogger.log(Level.WARNING, e.getMessage());
      }
      finally {
         // Unlike execute, this shutdown is not wrapped in runAsUser.
         if (null != mPigServer ) {
            mPigServer.shutdown();
         }
      }
      return;
   }

   public List<ExecJob> executeBatch(final String pScript, final ISessionTaskContext pSessTaskCtx) throws Exception {

      // Each call replaces mPigServer, so later shutdowns act on the most recently created server.
      mPigServer = createMRPigServer(mOdiPigConfiguration);   
      OdiPigJobListener pigListener = OdiPigJobListener.getInstance(pSessTaskCtx);
      // The listener is registered before the query is registered, so it can see the jobs that
      // executeBatch launches.
      ScriptState.start("", mPigServer.getPigContext()).registerListener(pigListener);

      ScriptState.get().setScript(pScript);

      mPigServer.registerQuery(pScript);      
      mPigServer.setBatchOn();
      return mPigServer.executeBatch();
   }

   private <T> T runAsUser(LoginContext pLoginContext, final Callable<T> callable) throws Exception {
      final UserGroupInformation currentUGI;
      UserGroupInformation ugi = null;
      // A null login context, or a missing reflective method, leaves ugi null and falls through to
      // createRemoteUser.
      if (null != pLoginContext) {
         ugi = getUgiFromLoginContextSubject(pLoginContext);
      }
      if (ugi == null) {
         // createRemoteUser builds a user from the configured name only, with no Kerberos
         // credentials attached.
         ugi = UserGroupInformation.createRemoteUser(mOdiPigConfiguration.getHadoopUserName());
      }
      currentUGI = ugi;
      
      return currentUGI.doAs(new PrivilegedExceptionAction<T>() {
         @Override
         public T run() throws Exception {
            return callable.call();
         }
      });
   }
   
   private UserGroupInformation getUgiFromLoginContextSubject (LoginContext loginContext) throws Exception {
      
      if (!mGetUgiMethodAvailable) {
         return null;
      }
      
      if (loginContext == null) {
         return null;
      }
      
      Method ugi_getUGIFromSubject_method = null;
      try {
          // Looked up by reflection, so a Hadoop library without this method is handled at runtime
          // instead of failing to link.
          ugi_getUGIFromSubject_method = UserGroupInformation.class.getMethod("getUGIFromSubject", Subject.class);
      }
      catch (NoSuchMethodException ex) {
         // UserGroupInformation.getUGIFromSubject not available.  
         // Catch and report exception and fall back to use Kerberos principal in env.
         mGetUgiMethodAvailable = false;
         AgentLogger.log(Level.WARNING, "UserGroupInformation.getUGIFromSubject(Subject) method not available for multiple Kerberos principals authentication.  Fall back to use Kerberos principal in login environment." , ex);
         return null;
      }
      
      try {
         UserGroupInformation.isSecurityEnabled(); // result unused; called for its side effects
         // getUGIFromSubject is static, so invoke takes a null receiver.
         return (UserGroupInformation) ugi_getUGIFromSubject_method.invoke(null, loginContext.getSubject());
      }
      catch (Exception e) {
         Throwable cause = e;
         // Unwraps the reflection wrapper so that callers see the exception thrown by
         // getUGIFromSubject itself. A non-Exception throwable, such as an Error, is wrapped in a
         // plain Exception.
         if (e instanceof InvocationTargetException) {
            cause = e.getCause();
         }
         if (cause instanceof Exception) {
            throw (Exception)cause;
         }
         else {
            throw new Exception(cause);
         }
      }
   }
}
