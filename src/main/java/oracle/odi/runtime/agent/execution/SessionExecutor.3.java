package oracle.odi.runtime.agent.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.UniqueNameManager;
import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpScriptingInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpTaskNameCodeInterpretor;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsSortedVector;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.security.Authentication;
import oracle.odi.dms.DMSSensorManager;
import oracle.odi.runtime.agent.AuthenticationUser;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.event.ExecutionEventDispatcher;
import oracle.odi.runtime.agent.execution.event.SequenceTracker;
import oracle.odi.runtime.agent.execution.event.VariableTracker;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

import org.springframework.util.Assert;

public class SessionExecutor implements ISessionContext, IDebuggableSession, ISessionNavigator {

	private SnpSession session;
	private SessionBluePrint sb;
	private ISessionInformation sessInfo;
	private SessionStep curSessStep;
	private long dmsExecStartTime = 0;
	private ReentrantLock sessionCompletionLock = new ReentrantLock();
	private SnpsSortedVector<SnpVarSess> VarLst;
	private ExecutionEventDispatcher mStepExecEventDispatcher;
	private volatile SessionContext mSessionContext;
	private String mrepoTimestamp;
	private SessionStep lastStep;
	private AuthenticationUser currentAuthenticationUser;
	private ExecutionInfo mExecInfo = null;
	private SessionConnectionPool sessConnPool;
	private AgentTask mAgentTask;
	private volatile Authentication mSessAuthentication = null;
	private String keywordsForInstrumentation;

	/**
	 * Runs one task under the session's own authentication and restores the caller's thread
	 * authentication afterwards. Failures are handled here and not rethrown, so the returned log
	 * can be null.
	 */
	public SnpSessTaskLog executeSessionTask(boolean isResolveCmdOnly,
			IStepNode pStepNode, ITaskNode pTaskNode) {
		SerialTrain serTrain = null;
		oracle.odi.core.security.SecurityManager sm = null;
		Authentication origAuth = null;
		TaskContext taskContext = null;
		SnpSessTaskLog sessTaskLog = null;
		try {
			sm = getOdiInstance().getSecurityManager();
			mSessAuthentication = createAuthentication();

			// If we are already logged in as a particular user, we should
			// keep track of who they are.
			if (sm.hasCurrentThreadAuthentication()) {
				// The caller's authentication is kept so the finally block can put it back once
				// the session is done.
				origAuth = sm.getCurrentAuthentication();
				sm.clearCurrentThreadAuthentication();
			}
			sm.setCurrentThreadAuthentication(mSessAuthentication);

			// Setting up the step execution event listener.
			mStepExecEventDispatcher = new ExecutionEventDispatcher(this);
			mStepExecEventDispatcher.addStepCallbackHandler(new VariableTracker(mStepExecEventDispatcher));
			mStepExecEventDispatcher.addStepCallbackHandler(new SequenceTracker.SequenceTrackerInitializer(mStepExecEventDispatcher));
			initSequences();
			initSessVariables();
			// This reads the session authentication installed just above, so it must stay after
			// the swap.
			currentAuthenticationUser = new AuthenticationUser(
					getOdiInstance().getSecurityManager()
							.getCurrentAuthentication());
			keywordsForInstrumentation = session.getSessKeywords();
			session.setSessStatus(SnpSession.STATUS_RUNNING_CODE);
			session.setSessRc("0");
			session.setErrorMessage(null);
			session.initContextSnpSession();
			serTrain = new SerialTrain();
			if (pStepNode != null) {
				this.curSessStep = new SessionStep(serTrain, pStepNode);
				this.curSessStep.getCurrentExecutionStepLog().setSecurityToken(
						this.session.getSecurityToken());
				this.curSessStep.setNbRun(this.session.getNbRun());
			}
			// The step is only replaced when a step node is given, so with a null node a step left
			// from an earlier call still sets the start node.
			if (curSessStep != null) {
				serTrain.setStartNode(curSessStep.getStepNode());
			}

			// Spring's Assert throws IllegalArgumentException on null, which the generic catch
			// below passes to treatException.
			Assert.notNull(mSessAuthentication,
					"The user has not been authenticated, the session cannot be executed");

			setRepositoryConnection(session.getRepositoryConnection());

			setSecurityConnection(session.getSecurityConnection());

			taskContext = new TaskContext(
					this.getSessionContext(), isResolveCmdOnly);

			// start the oozie interceptor cycle for oozie execution
			sessTaskLog = serTrain.runOozieTask(taskContext, pStepNode,pTaskNode);

			// make sure in Oozie mode we call commit
			commitWork(serTrain.getCurrentConnCtx(), true);

		} catch (SQLException e) {
			// check for repo issue and handle gracefully
			handleSqlExceptionCheckRepoIsDown(e);
		} catch (Exception e) {
			e.printStackTrace();
			treatException(e);
		}finally {
			// save the oozie task log if oozie execution
			if(curSessStep != null && isOozieExecution()) {
				try {
					((OozieLogWriter)curSessStep.getSessTaskLogWriter()).saveTaskLog(sessTaskLog);
				}catch (Exception e) { 
					AgentLogger.log(Level.FINE, e, "Error while saving oozie task log");				
				}
			}
			// check if CleanUp is generating Exception(s)
			if (mExecInfo != null && this.getCleanUpExceptions().length() > 0) {
				// Messages from cleanup override the repository status and return code, and are
				// appended to any existing status message after a separator line.
				mExecInfo.setSessionStatusInRepository("M");
				mExecInfo.setReturnCode(new Integer(
						7000));
				OdiAgentException cleanUpMessage = new OdiAgentException(
						AgentExceptionKey.MESSAGES_DURING_CLEANUP,
						this.getSessName(), this.getSessNo().toString(),
						this.howManyCleanUpExceptions() + "",
						"\n" + this.getCleanUpExceptions());

				if (mExecInfo.getStatusMessage() == null
						|| mExecInfo.getStatusMessage().length() == 0) {
					mExecInfo.setStatusMessage(cleanUpMessage.toString());
				} else {
					mExecInfo.setStatusMessage(mExecInfo.getStatusMessage()
							+ "\n\n********************************\n"
							+ cleanUpMessage.toString());
				}
			}
			if (dmsExecStartTime > 0) {
				// profile end time
				DMSSensorManager.stopAgentPhaseEventSensor(mrepoTimestamp,
						session.getAgentName(),
						DMSSensorManager.AgentSensor.agentExecTimer,
						dmsExecStartTime);
			}
			// Set to -1 so the timer is not stopped twice for this executor.
			dmsExecStartTime = -1;
			
			// The lock is held while the interpreter instances and the session's entry in sessInfo
			// are released, one session at a time.
			sessionCompletionLock.lock();
			// Interpreters are keyed both by the session number's hash code and by the session
			// object's hash code, so both keys are removed.
			SnpCodeInterpretor.removeInstance(String.valueOf(getSessNo().hashCode()));
			SnpCodeInterpretor.removeInstance(String.valueOf(session.hashCode()));
			SnpTaskNameCodeInterpretor.removeInstance(String.valueOf(session
					.hashCode()) + "TASKNAME");
			SnpScriptingInterpretor.disposeInstanceFromSession(String
					.valueOf(getSessNo().hashCode()));
			sessInfo.removeSessionExecutionThreadSet(getSessNo().getLongValue());
			sessInfo.decrementRunningAgentTask();
			sessionCompletionLock.unlock();

			// sm is null only if getting the security manager failed. In that case the thread
			// authentication was never changed.
			if (sm != null) {
				if (sm.hasCurrentThreadAuthentication()) {
					sm.clearCurrentThreadAuthentication();
				}
				if (origAuth != null) {
					sm.setCurrentThreadAuthentication(origAuth);
				}
			}
		}
		return sessTaskLog;
	}

	@Override
	public SessionBluePrint getSessionBluePrint() {
		return sb;
	}

	@Override
	public String getCurrentVariableValuesString() {
		return session.getCurrentVariableValuesString();
	}


	@Override
	public DbInt getSessNo() {
		return session.getSessNo();
	}

	@Override
	public DbInt getSbNo() {
		return session.getSbNo();
	}

	@Override
	public String getExecNodeFQId() {
		return getSessNo().toString();
	}

	@Override
	public String getSessName() {
		return session.getSessName();
	}

	@Override
	public String getScenName() {
		return session.getScenName();
	}

	@Override
	public String getScenVersion() {
		return session.getScenVersion();
	}

	@Override
	public String getContextCode() {
		return session.getContextCode();
	}

	@Override
	public String getAgentName() {
		return session.getAgentName();
	}

	@Override
	public Timestamp getSessBeg() {
		return session.getSessBeg();
	}

	@Override
	public String getGlobalId() {
		return session.getGlobalId();
	}

	private boolean isInternalExecution() {
		return mAgentTask.isInternalExecution();
	}

	@Override
	public DbInt getLogLevel() {
		return session.getLogLevel();
	}

	@Override
	public SessionContext getSessionContext() throws SecurityAccessException, Exception {
		// Double-checked creation: the volatile field and the second check inside the lock make
		// sure only one context is ever built per executor.
		if (mSessionContext == null) {
			synchronized (this) {
				if (mSessionContext == null) {
					mSessionContext = new SessionContext();
					mSessionContext.setInputVariables(getInputVariables());
					mSessionContext.setInputSequences(getInputSequences(mSessionContext));
					mSessionContext
							.setAttribute(
									IBlockingCallsListener.class,
									getBlockingCallsListener());
					mSessionContext.setAttribute(
							SnpSession.class, session);
					mSessionContext.setAttribute(
							ISessionContext.class, this);
					mSessionContext.setAttribute(
							UniqueNameManager.class, new UniqueNameManager());
				}
			}
		}
		return mSessionContext;
	}

	@Override
	public ISessionNavigator getSessionNavigator() {
		return this;
	}

	@Override
	public SnpConnect getSnpConnect(String pLogicalSchemaName,
			String pContextName, String pTaskType, boolean pTargetDataServer)
			throws Exception {
		SnpConnect connect = null;

		// Repository tasks on the target share one fixed cache key, so the work repository
		// connection is built and its variables replaced only once. Cache hits here return the
		// shared instance itself.
		if ("R".equals(pTaskType) && (pTargetDataServer)) {
			Vector<Object> cacheKey = new Vector<Object>();
			cacheKey.addElement("#####");
			cacheKey.addElement("#####");
            Map<List<Object>, SnpConnect> connMap = getConnectionMap();
			// The lock makes the lookup and the insert one step, so two threads cannot both build
			// and store a connection for the same key.
			synchronized (connMap)
			{
				connect = connMap.get(cacheKey);
				if (connect == null) {
					// Create a new instance from the work jdbc Connection
					connect = getRepositoryConnection()
							.getDefaultConnectDefinition();
					replaceVars(connect, this.getVarLst());
					getConnectionMap().put(cacheKey, connect);
				}
			}
		} else {
			connect = this.getSnpConnect(pLogicalSchemaName, pContextName);
		}
		return connect;
	}

	@Override
	public SnpConnect getSnpConnect(String pLogicalSchemaName,
			String pContextName) throws Exception {
		SnpConnect connect = null;
		// A null schema or context name skips the cache and returns null.
		if (pLogicalSchemaName != null && pContextName != null) {
			// Vector compares element by element, so equal name pairs find the same cache entry.
			Vector<Object> cacheKey = new Vector<Object>();
			cacheKey.addElement(pLogicalSchemaName);
			cacheKey.addElement(pContextName);
            Map<List<Object>, SnpConnect> connMap = getConnectionMap();
            synchronized (connMap) {
				connect = connMap.get(cacheKey);
				if (connect == null) {
					connect = SnpConnect.getSnpConnect(pLogicalSchemaName,
							pContextName, this.getRepositoryConnection(),
							this.getSecurityConnection(), this.getSecurityToken());
					replaceVars(connect, this.getVarLst());
					getConnectionMap().put(cacheKey, connect);
				} else {
					// Cache hits get a copy bound to the current repository and security
					// connections. Only the first caller receives the cached instance itself.
					SnpConnect newConnect = new SnpConnect(connect);
					connect = newConnect;
					connect.setRepositoryConnection(this.getRepositoryConnection());
					connect.setSecurityConnection(this.getSecurityConnection());
				}
			}
		}
		return connect;
	}

	@Override
	public SnpsSortedVector<SnpVarSess> getVarLst() {
		return VarLst;
	}

	@Override
	public SessionStep getLastStep() {
		return lastStep;
	}

	@Override
	public void addExternalConnection(Connection jdbcConnection)  {
		sessConnPool.addExternalConnection(jdbcConnection) ;
	}

	@Override
	public ISessionStepContext getCurrentStep() {
		return curSessStep;
	}

	@Override
	public IAgentCredentialProvider getCredentialProvider() {
		return session.getCrendentialProvider();
	}

	@Override
	public DbInt getNbChildKo() {
		return session.getNbChildKo();
	}

	@Override
	public DbInt getNbChildOk() {
		return session.getNbChildOk();
	}

	@Override
	public DbInt getNbChildRun() {
		return session.getNbChildRun();
	}

	@Override
	public RuntimeAgent getRuntimeAgent() {
		return session.getRuntimeAgent();
	}

	@Override
	public String getWorkRepositoryName() {
		return session.getWorkRepositoryName();
	}

	@Override
	public void setNbChildKo(DbInt nbFailedChildren) {
		session.setNbChildKo(nbFailedChildren);		
	}

	@Override
	public void setNbChildOk(DbInt nbSuccessfulChildren) {
		session.setNbChildOk(nbSuccessfulChildren);	
	}
}
