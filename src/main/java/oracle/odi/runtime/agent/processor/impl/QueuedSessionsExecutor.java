package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.IAgentNameAware;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.exec.SessionIdentifier;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.execution.SessionExecutor;
import oracle.odi.runtime.agent.execution.job.IOdiJobManager;
import oracle.odi.runtime.agent.execution.job.OdiJob;
import oracle.odi.runtime.agent.instrumentation.AbstractAgentInstrumenter;
import oracle.odi.runtime.agent.instrumentation.ISessionInstrumenter;
import oracle.odi.runtime.agent.processor.task.AgentTask;
import oracle.odi.runtime.agent.processor.task.AgentTaskHelper;
import oracle.odi.runtime.agent.processor.task.ISessAgentTask;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.springframework.core.task.TaskExecutor;
import org.springframework.util.Assert;

/**
*
* The QueuedSessionsExecutor dequeues queued sessions and executes them.
*
* Sessions are dequeued under the global agent lock of the shared session
* information and each session is locked for dequeue in the repository,
* so that several threads and agents do not run the same session.
*/
public class QueuedSessionsExecutor implements IAgentNameAware {

	/**
	* The name of the agent on behalf of which sessions are executed.
	*/
	private static String sAgentName = "Internal";

	/**
	* The shared session information, used for the global agent lock and
	* to record dequeued, stale and repository-down states.
	*/
	private ISessionInformation mSessionInformation;

	/**
	* The TaskExecutor used to run the dequeue job when no job manager is available.
	*/
	private TaskExecutor mAsynchronousExecutor;

	/**
	* The credential provider used to retrieve the agent credential
	* in order to authenticate a session execution.
	*/
	private IAgentCredentialProvider mCredProvider;

	/**
	* The debug service passed on to the executed tasks.
	*/
	private IAgentDebugService mDebugService;

	/**
	* Constructor for QueuedSessionsExecutor.
	* Just initializes and assigns fields with values passed in parameters.
	*
	* @param pSessionInformation	the session information storage, contains some shared information
	* @param pAsynchronousExecutor	the TaskExecutor used to run the dequeue job if no job manager is available
	* @param pCredProvider			the IAgentCredentialProvider used to get the agent user/password credential
	* @param pDebugService			the debug service passed on to the executed tasks
	*/
	public QueuedSessionsExecutor(ISessionInformation pSessionInformation
			, TaskExecutor pAsynchronousExecutor
			, IAgentCredentialProvider pCredProvider
			, IAgentDebugService pDebugService) {
		super();

		mSessionInformation = pSessionInformation;
		mAsynchronousExecutor = pAsynchronousExecutor;
		mCredProvider = pCredProvider;
		mDebugService = pDebugService;
	}

	private ISessionInformation getSessionInformation(){
		return mSessionInformation;
	}

	public void setAgentName(String pAgentName) {
		// The name is held in a static field, so every instance in the JVM shares the last name
		// set.
		sAgentName = pAgentName;
	}

	private String getAgentName(){
		return sAgentName;
	}

	public boolean isInternalAgent() {
		return SnpAgent.isInternalAgent(sAgentName);
	}
	/**
	 * Submits a dequeue job in multi-sessions mode, in which each dequeued
	 * session submits a further dequeue job. Does nothing for the internal agent.
	 */
	final void submitMultipleDequeueAndRunSessionJobs(final OdiInstance pOdiInstance) {
		// The internal agent never runs the self-chaining dequeue mode.
		if (!isInternalAgent()) { // Make sure agent is External
			submitDequeueAndRunSessionJob(pOdiInstance, true);
		}
	}
	
	/**
	* Submits an asynchronous task on the JobManager, or
	* on the configured TaskExecutor if no JobManager is available,
	* which will dequeue and run the next queued session.
	*/
	public void submitDequeueAndRunSessionJob(final OdiInstance pOdiInstance) {
		submitDequeueAndRunSessionJob(pOdiInstance, false);
	}
	
	private void submitDequeueAndRunSessionJob(final OdiInstance pOdiInstance, final boolean isMultiSessionsMode) {
		// Retrieve the configured agent credential
		final IAgentCredential cred = mCredProvider.getCredential();
		final oracle.odi.core.security.SecurityManager sm = pOdiInstance.getSecurityManager();
		final QueuedTask queuedTask = new QueuedTask(pOdiInstance);
		Runnable runnable = new Runnable() {
			public void run() {
				// Each job authenticates with the agent credential on its own thread, because
				// thread authentication does not carry over from the submitting thread.
				Authentication auth = null;
				try {
					// Authenticate with the agent credential
					auth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
					sm.setCurrentThreadAuthentication(auth);
					((InternalAuthentication)sm.getCurrentAuthentication()).setSecurityCheckDisabled(true);
						
					dequeueAndRunSession(queuedTask, pOdiInstance, isMultiSessionsMode);
				} catch (RuntimeException re) {
					AgentLogger.log(Level.WARNING,
							"Exception occurred in dequeueAndRunSession.", re);
					throw re;
				} catch (Error e) {
					AgentLogger.log(Level.WARNING,
							"Error occurred in dequeueAndRunSession.", e);
					throw e;
				} finally {
					if (sm.hasCurrentThreadAuthentication()) {
						sm.clearCurrentThreadAuthentication();
					}
					if (auth != null) {
						auth.close();
					}
				}
			}
		};
		// The job manager is used when available, and the TaskExecutor is used otherwise.
		IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
		if (jobMgr!=null){
			jobMgr.submit(queuedTask.getOdiJobSession(), new OdiJob(runnable));
		} else {
			mAsynchronousExecutor.execute(runnable);
		}
	}
	
	protected final void dequeueAndRunSession(QueuedTask pQueuedTask,
			OdiInstance pOdiInstance, boolean isMultiSessionsMode) {
		AgentTask task = doPrepareAgentTask(pQueuedTask, pOdiInstance);

		// Nothing was dequeued, because the queue was empty, the agent was full or every lock
		// failed, so no further job is chained.
		if (task.getSessTotreat() == null) {
			return;
		}
		
		// In multi-sessions mode, each dequeued session submits the next dequeue job before it
		// runs. As a result, queued sessions are picked up while this one executes, up to the
		// agent's maximum. The chain stops when a dequeue finds nothing.
		if (isMultiSessionsMode) {
			try {
				/**
				 * Submit a new job, with its own QueuedTask, for the next queued session.
				 */
				submitDequeueAndRunSessionJob(pOdiInstance, isMultiSessionsMode);
			} catch (Exception ex) {
				// A failed submission must not prevent running the dequeued session
				AgentLogger.log(Level.WARNING,
						"Error while submitting dequeueAndRunSessionJob.", ex);
			}
		}

		try {
			IOdiJobManager jobMgr = AgentContext.getInstance().getJobManager();
			if (jobMgr != null) {
				// Appends the session id to the worker thread name so that thread dumps show which
				// session a job thread is running.
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				thread.setName(threadName + task.getSessionId());
			}
			task.execute();
		} finally {
			SnpConnect workConnect = pOdiInstance.getWorkRepository().getLegacyConnectionDef();

			int dequeuedSessionCount = 1;
			AgentTracker.notify(new OdiAgentMessage(
					AgentEventKey.AGENT_RESTARTED_SESSIONS, getAgentName(),
					String.valueOf(dequeuedSessionCount), workConnect
							.getConName(), workConnect.getJavaUrl()));
		}
	}

	private AgentTask doPrepareAgentTask(final QueuedTask task,
			OdiInstance pOdiInstance) {
		DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
		template.setUseAutoCommit(true);
		template.execute(new IWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				SnpSession session = null;
				try {
					SnpAgent executionAgent = SnpAgent.getAgentByName(
							getAgentName(), pWorkRepository,
							pMasterRepository, pSecurityToken);

					session = dequeueNextSessionForExecution(executionAgent,
							pMasterRepository, pWorkRepository,
							pSecurityToken);

					if (session == null) {
						return null;
					}
					
					Vector<?> paramSessRecords = SnpParamSess.getObjectLst(
							new SnpsParam[] { new SnpsParam(Long.valueOf(session.getSessNo()
									.getLongValue()), Types.NUMERIC,
									"SESS_NO") }, pWorkRepository,
							pMasterRepository, pSecurityToken, "SESS_NO=:SESS_NO");
					Properties invocationProperties = new Properties();

					if (paramSessRecords != null) {
						for (Object elem : paramSessRecords) {
							SnpParamSess paramSess = (SnpParamSess)elem;

							String paramSessName = paramSess.getParamName();
							String paramSessValue = SnpsStringTools
									.replaceNVL(paramSess.getValue());
							invocationProperties.setProperty(paramSessName,
									paramSessValue);

							if (paramSessName.equals("LoadPlanSummary")) {
								task.setLoadPlanSummary(paramSessValue);
							} else if (paramSessName.equals("Ecid")) {
								task.setEcid(paramSessValue);
								// The Ecid value activates the stored execution context on this
								// thread. It is placed in the invocation properties, but the
								// remaining checks are skipped.
								ExecutionContextManager
										.activateContextFromWrappedEcStr(
												paramSessValue, true);
								continue;
							} else if (task instanceof QueuedTask) {
								QueuedTask queuedTask = task;
								if (paramSessName
										.equals("RestartAllTasksInFailedStep")) {
									queuedTask
											.setRestartAllTasksInFailedStep(Boolean
													.valueOf(paramSessValue));
								} else if (paramSessName.equals("Restart")) {
									queuedTask.setRestart(Boolean
											.valueOf(paramSessValue));
								} else if (paramSessName.equals("Keep")) {
									queuedTask.setKeepSessParams(Boolean
											.valueOf(paramSessValue));
								}
							}
						}
					}

					String workRepName = session.getWorkRepositoryName();

					session.setInvocationProperties(invocationProperties);

					session.setCrendentialProvider(mCredProvider);

					// The session is reported as unqueued only after its parameters have been
					// read, so that the load plan summary is included.
					getSessionInformation().sessionUnqueued(
							session.getSessNo().getLongValue(),
							workRepName,
							task.getLoadPlanSummary());

					task.setSessTotreat(session);
					task.setWorkRepositoryName(workRepName);
					task.setCreationTime(System.currentTimeMillis());
					task.setExecutionAgent(executionAgent);
					task.setFrontalAgent(executionAgent);
					task.setEffectiveVariablesList(VariablesEncoder
							.decode(session
									.getCurrentVariableValuesString()));
					task.setSessionId(session.getSessNo().getLongValue());
					task.setSessionIdentifier(new SessionIdentifier(session
							.getSessNo().getLongValue(), task
							.getWorkRepositoryName()));

					// Only a SYNCHRO value of "1" makes the task synchronous. A null value or any
					// other value makes it asynchronous.
					if ("1".equals(session.getSynchro())) {
						task.setSynchronous(true);
					} else {
						task.setSynchronous(false);
					}

					task.setDebuggableService(mDebugService);

					return null;
				} catch (Exception e) {
					// If the repository connections are no longer valid, the session is marked
					// stale and the down state is recorded, so that it can be handled later. A
					// plain failure is wrapped in a RuntimeException because doAction cannot throw
					// checked exceptions.
					boolean masterDown = false;
					boolean workDown = false;

					if (session != null) {
						String workRepName = session
								.getWorkRepositoryName();

						if (!pMasterRepository.isValidInPool()) {
							masterDown = true;
							getSessionInformation()
									.masterRepositoryWentDown(workRepName,
											getAgentName(), true);
						}
						if (!pWorkRepository.isValidInPool()) {
							workDown = true;
							getSessionInformation()
									.workRepositoryWentDown(workRepName,
											getAgentName(), true);
						}

						getSessionInformation().addStaleSession(
								workRepName,
								session.getSessNo().getLongValue());
					}

					if (masterDown || workDown) {
						throw new RepositoryDownException(e, masterDown,
								workDown);
					} else {
						// A RepositoryDownException that was already thrown inside is passed on
						// unchanged, not wrapped again.
						if (e instanceof RepositoryDownException) {
							throw (RepositoryDownException)e;
						} else {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
		return task;
	}
	protected final int doProcessStartAgentTask(final AgentTask pTask) {
		DwgObjectTemplate template = new DwgObjectTemplate(pTask
				.getOdiInstance());
		template.setUseAutoCommit(true);

		AgentTaskHelper.EndOfSessionData endOfSessionData = (AgentTaskHelper.EndOfSessionData) template
				.execute(new IWorkRepositoryDwgObjectCallback() {

					@SuppressWarnings("deprecation")
					public AgentTaskHelper.EndOfSessionData doAction(
							DwgSecurityManager pSecurityToken,
							DwgConnectConnection pMasterRepository,
							DwgConnectConnection pWorkRepository) {

						OdiInstance odiInstance = pTask.getOdiInstance();

						// The return code stays at -1 when the session did not execute.
						int retcode = -1;
						Exception endSessException = null;
						boolean sessionExecuted = false;

						pTask.setErrorMessage(null);

						SnpAgent frontalAgent = pTask.getFrontalAgent();
						if (frontalAgent != null) {
							frontalAgent.setSecurityToken(pSecurityToken);
							frontalAgent
									.setSecurityConnection(pMasterRepository);
							frontalAgent
									.setRepositoryConnection(pMasterRepository);
						}

						SnpAgent execAgent = pTask.getExecutionAgent();
						if (execAgent != null) {
							execAgent.setSecurityToken(pSecurityToken);
							execAgent.setSecurityConnection(pMasterRepository);
							execAgent
									.setRepositoryConnection(pMasterRepository);
						}

						SnpSession session = pTask.getSessTotreat();
						if (session != null) {
							session.setSecurityToken(pSecurityToken);
							session.setSecurityConnection(pMasterRepository);
							session
									.setRepositoryConnection(pWorkRepository);
						}

						//Session must run as the user of the session
						try {
							String sessionUser = session.getUserName();
							Authentication origAuth = odiInstance.getSecurityManager()
									.getCurrentAuthentication();
							
							//If not the same user, create a security context for the session user
							if ((sessionUser.equals(origAuth.getUserName()))) {
								SessionExecutor sessExecutor = new SessionExecutor(pTask);
								sessExecutor.setSessionInstrumenter(getSessionInstrumenter());
								sessExecutor.executeSession();
							} else {
								Authentication newAuth = null;
								try {
									IAgentCredential cred = mCredProvider.getCredential();
									 newAuth = odiInstance.getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword(),sessionUser);
										// Clear current context
										odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
										// Assign the new authentication
										odiInstance.getSecurityManager().setCurrentThreadAuthentication(newAuth);
										try {
											((InternalAuthentication)odiInstance.getSecurityManager().getCurrentAuthentication()).setSecurityCheckDisabled(true); 
											// Execute the session
											SessionExecutor sessExecutor = new SessionExecutor(pTask);
											sessExecutor.executeSession();
										} finally {
											//Reset current execution context
											odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
											newAuth.close();
										}
								} catch (Exception e) {
									String workRepName = session.getWorkRepositoryName();
									boolean masterDown = false;
									boolean workDown = false;

									if (!pMasterRepository.isValidInPool()) {
										masterDown = true;
										getSessionInformation()
												.masterRepositoryWentDown(workRepName,
														getAgentName(), true);
									}
									if (!pWorkRepository.isValidInPool()) {
										workDown = true;
										getSessionInformation()
												.workRepositoryWentDown(workRepName,
														getAgentName(), true);
									}

									getSessionInformation().addStaleSession(
											workRepName,
											session.getSessNo().getLongValue());

									if (masterDown || workDown) {
										throw new RepositoryDownException(e, masterDown,
												workDown);
									} else {
										throw e;
									}
								} finally {
									// Restores the original authentication whether the session
									// succeeded or failed.
									odiInstance.getSecurityManager().setCurrentThreadAuthentication(origAuth);
								}
							}
							sessionExecuted = true;
							String sessRc = session.getSessRc();
							// A blank return code means success. Otherwise the code comes from the
							// message key.
							retcode = SnpsStringTools.isEmptyOrBlank(sessRc) ? 0 : AgentExceptionKey.getErrorCode(sessRc);
							// A session in error without a return code gets a generic error code
							if (retcode == 0 && DwgObject.STATUS_ERROR_CODE.equals(session.getSessStatus())) {
								// A session whose status is error but has no return code gets the
								// code 8000, so that a failure is never reported as 0.
								retcode = 8000;
							}
							if (AgentLogger.isLoggable(Level.FINE)) {
								AgentLogger.log(Level.FINE, "agent.session.completed",
										String.valueOf(session.getSessNo()), getAgentName(),
										String.valueOf(retcode));
							}
						} catch (SQLException sqle) {
							endSessException = sqle;
						} catch (RepositoryDownException rde) {
							session.closeAllConnections();
							endSessException = rde;
						} catch (Exception e) {
							endSessException = e;
						}
						if (endSessException != null) {
							AgentLogger.log(Level.WARNING,
									"Exception occurred while executing the session.", endSessException);
						}

						return new AgentTaskHelper.EndOfSessionData(
								retcode, endSessException, sessionExecuted,
								false);

					}
				});

		return endOfSessionData.sessionReturnCode;
	}

	/**
	* Calls getNextSession to dequeue the next queued session for this agent.
	*
	* If a session is dequeued, it is set with the following parameters :
	* - sessionInformation	: the shared ISessionInformation instance
	* - agentName		: the name of the agent this QueuedSessionsExecutor operates on behalf of
	* - crendentialProvider	: the credential provider of this executor
	*
	*/
	private SnpSession dequeueNextSessionForExecution(SnpAgent executionAgent,
			DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository,
			DwgSecurityManager pSecurityToken)
																	throws SQLException,
																	SnpsQueryException,
																	Exception {
		SnpSession session = getNextSession(executionAgent, pMasterRepository,
				pWorkRepository, pSecurityToken);
		
		if (session != null) {
			session.setSessionInformation(mSessionInformation);
			session.setAgentName(getAgentName());
			session.setCrendentialProvider(mCredProvider);
		}
		return session;
	}

	/**
	* Get the next queued session with lowest SESS_NO that this agent may run
	* and lock it for dequeue, or null if there is none or the agent has
	* reached its maximum number of running sessions.
	*/
	private SnpSession getNextSession(SnpAgent executionAgent
			, DwgConnectConnection pSecurityConnection, DwgConnectConnection pRepositoryConnection
			, DwgSecurityManager pSecurityToken)
																		throws SQLException,
																		Exception {
		Assert
				.notNull(
						executionAgent,
						"executionAgent instance is required in order to dequeue next session for execution");

		SnpsUserParam useLoadBalancing = SnpsUserParamList
				.getInstance().getUserParam("USE_NEW_LOAD_BALANCING");

		// The new load balancing is the default when neither the agent property nor the user
		// parameter disables it.
		boolean newLoadBalancing = true;

		if (!isInternalAgent()) {
			String propValue = null;
			try {
				propValue = SnpAgent.getPropertyForAgent(getAgentName(), "USE_ACTIVE_LOAD_BALANCING",
						pRepositoryConnection, pSecurityConnection, pSecurityToken);
			} catch (SnpsInexistantObjectException siee) {
				AgentLogger.log(Level.FINE,
						"Error getting value for USE_ACTIVE_LOAD_BALANCING",
						siee);
			}

			// An agent property, when present, decides the mode and overrides the global user
			// parameter, which is then ignored.
			if (propValue != null) {
				newLoadBalancing = Boolean.parseBoolean(propValue);
				// disable old load balancing setting because active load balancing is configured on the agent
				useLoadBalancing = null;
			}
		}

		if (useLoadBalancing != null) {
			String upperCaseTrimed = SnpsStringTools.replaceNVL(
					useLoadBalancing.getValue()).toUpperCase().trim();

			// Only the values "NO" or "NON", in any case and with any surrounding spaces, turn off
			// the new load balancing. Any other value, and an empty one, keeps the new mode.
			if (upperCaseTrimed.equals("NO") || upperCaseTrimed.equals("NON")) { //$NON-NLS-1$//$NON-NLS-2$
				newLoadBalancing = false;
			}
		}

		Vector<?> sessionLst = null;

		if (newLoadBalancing) {
			//code for new load balancing
			// retrieve SnpAgent instances for Master Agents
			Vector<SnpAgent> masterAgentList = SnpAgent.getObjectLst(
					new SnpsParam[] { new SnpsParam(executionAgent.getIAgent(), Types.NUMERIC, "I_AGENT") },
					pRepositoryConnection, pSecurityConnection, pSecurityToken,
					"I_AGENT in ( SELECT I_MASTER from SNP_LB_AGENT where I_SLAVE = :I_AGENT )"
			);

			// put the MasterAgents names in a list for use in the Sql Query variables needed
			LinkedHashSet<String> masterAgentNames = new LinkedHashSet<String>();
			for (SnpAgent masterAgent : masterAgentList) {
				masterAgentNames.add(masterAgent.getAgentName());
			}

			// don't forget to include current agent
			masterAgentNames.add(getAgentName());

			// put variable names used in SQL in a StringBuilder ( :A1, :A2, :A3, etc )
			// create SnpsParam instance for each variable
			StringBuilder masterAgentVars = new StringBuilder();
			ArrayList<SnpsParam> snpsParams = new ArrayList<SnpsParam>();
			int n = 0;
			for (String masterAgentName : masterAgentNames) {
				n++;
				final String varName = "A" + String.valueOf(n);
				// Builds the placeholder list from a set, so duplicate names appear once. Example:
				// for master agents M1 and M2 and this agent, the list is ":A1, :A2, :A3", bound
				// to M1, M2 and the agent name in insertion order.
				masterAgentVars.append(masterAgentVars.length() == 0 ? ":" : ", :").append(varName);
				snpsParams.add(new SnpsParam(masterAgentName, Types.VARCHAR, varName));
			}

			//note : don't forget spaces surrounding 'in' keyword in sql query so that it is seen as an operator and not part of a word
			final String whereClause =
					"SESS_STATUS='Q' "
					+ "and( SYNCHRO='0' or SYNCHRO is null ) "
					+ "and ( MASTER_AGENT_NAME is not null and MASTER_AGENT_NAME in ( "
					+ masterAgentVars + " ) ) "
					+ "order by SESS_NO";

			sessionLst = SnpSession.getObjectLst(snpsParams.toArray(new SnpsParam[0]),
					pRepositoryConnection, pSecurityConnection, pSecurityToken, whereClause);
		}
		else {
			//old code for load balancing
			final String whereClause =
					"AGENT_NAME=:AGENT_NAME "
					+ "and SESS_STATUS='Q' "
					+ "and ( SYNCHRO='0' or SYNCHRO is null ) "
					+ "order by SESS_NO";

			sessionLst = SnpSession.getObjectLst(new SnpsParam[] { new SnpsParam(
					getAgentName(), Types.VARCHAR, "AGENT_NAME") },
					pRepositoryConnection, pSecurityConnection, pSecurityToken, whereClause);
		}

		// When no session is queued, this returns before the global lock is taken, so an idle poll
		// does not contend for it.
		if (sessionLst.size() == 0) {
			return null;
		}

		AgentLogger.log(Level.FINE, Thread.currentThread().getName()
				+ "::getNex tSession::globalAgentLock()"); //$NON-NLS-1$
		// Everything from the running-session count to the dequeue lock runs under the global
		// agent lock. Without it, two threads could both see a free slot and go past the agent's
		// maximum session count.
		mSessionInformation.globalAgentLock();

		try {
			AgentLogger
					.log(Level.FINE, Thread.currentThread().getName()
							+ " ::getNextSession::getRunningSessions()"); //$NON-NLS-1$
			int runningSessionCount = SnpAgent.getRunningSessions(
					getAgentName(), pRepositoryConnection);

			int maxSessCount = (int)executionAgent.getMaxSess()
					.getLongValue();

			AgentLogger.log(Level.FINE, Thread.currentThread().getName()
					+ " ::getNextSession:: Total queued sessions: " //$NON-NLS-1$
					+ sessionLst.size() + " runningSessionCount: " //$NON-NLS-1$
					+ runningSessionCount + " maxThreadCount: " //$NON-NLS-1$
					+ maxSessCount);

			// Takes a session only when the agent has a free slot. Example: with a maximum of 5
			// and 5 sessions already running, no session is taken and null is returned.
			if (runningSessionCount < maxSessCount) {
				boolean originalAutoCommit = pRepositoryConnection.getConnectConnection().getAutoCommit();
				for (int i = 0; i < sessionLst.size(); ++i) {
					// Take the first session that can be locked for dequeue
					SnpSession session = (SnpSession) sessionLst.elementAt(i);
					DbInt sessNo = session.getSessNo();
					AgentLogger.log(Level.FINE,Thread.currentThread().getName()  + "::getNextSession::lockSessionForDequeue(" + i  + ": "  + sessNo + ": " + session.getSessName() + ")");
					// The repository lock decides which thread or agent gets the session. A
					// session that cannot be locked is skipped and the next one is tried, so a
					// session is not run twice even when other agents read the same queue.
					boolean runSession = InternalAgentUtils.lockSessionForDequeue(originalAutoCommit,pRepositoryConnection, sessNo,pSecurityToken);
					if (runSession) {
							AgentLogger.log(Level.INFO, "agent.dequeued.session.execute", getAgentName(), sessNo == null?null:Long.valueOf(sessNo.getLongValue()));
							session.setSessStatus("R"); //$NON-NLS-1$
							return session;
					}
				}
			}

			// This is reached only when no session was taken, either because the agent is full or
			// because every lock failed. The first queued session is logged only as a sample of
			// what was skipped.
			SnpSession session = (SnpSession) sessionLst
					.elementAt(0);
			AgentLogger.log(Level.FINE, Thread.currentThread().getName()
					+ "::getNextSession::skipped session "
					+ session.getSessName() + " (" + session.getSessNo()
					+ "). " + "Total skipped queued sessions: "
					+ sessionLst.size());

			AgentLogger.log(Level.FINER,
					"agent.dequeued.session.skip", session
							.getSessName(), session.getSessNo(),
					getAgentName(), Integer.valueOf(runningSessionCount),
					Integer.valueOf(maxSessCount));
			return null;
		} finally {
			// Unlocks in finally so that an exception from the count or the lock does not leave
			// every other dequeue thread blocked.
			mSessionInformation.globalAgentUnlock();
			AgentLogger
					.log(Level.FINE, Thread.currentThread().getName()
							+ " ::getNextSession::globalAgentUnlock() completed"); //$NON-NLS-1$
		}
	}

	private ISessionInstrumenter sessionInstrumenter;
	
	private ISessionInstrumenter getSessionInstrumenter() {
		// Loaded lazily by class name on first use. There is no synchronization, so concurrent
		// first calls may create more than one instance.
		if (sessionInstrumenter == null) {
			sessionInstrumenter = (ISessionInstrumenter) AbstractAgentInstrumenter
					.getAgentInstrumeter("oracle.odi.runtime.agent.instrumentation.SessionInstrumenterImpl");
		}

		return sessionInstrumenter;
	}
	
	/**
	 * A private AgentTask implementing the ISessAgentTask interface,
	 * representing a queued session executed asynchronously.
	 */
	private class QueuedTask extends AgentTask implements
			ISessAgentTask {
		private boolean mRestartAllTasksInFailedStep = false;


		protected QueuedTask(OdiInstance pOdiInstance) {
			super(pOdiInstance, QueuedSessionsExecutor.this);
		}

		protected void doExecute() throws ExecutionException {
			doProcessStartAgentTask(this);
		}

		public boolean isRestartAllTasksInFailedStep() {
			return mRestartAllTasksInFailedStep;
		}

		public void setRestartAllTasksInFailedStep(boolean pRestartAllTasksInFailedStep) {
			mRestartAllTasksInFailedStep = pRestartAllTasksInFailedStep;
		}

	}

}
