package oracle.odi.agent.debugfwk;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpSessionDbg;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpSessionDbg;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import oracle.odi.agent.debugfwk.server.internal.message.RemoteAgentMessageBroker;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.debugfwk.client.api.request.ISessionRuntimeContainer;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.impl.ChildSessionInitiatedEvent;
import oracle.odi.debugfwk.core.api.event.impl.SessionEndEvent;
import oracle.odi.debugfwk.core.api.exceptions.DebuggerClientInfoUpdateException;
import oracle.odi.debugfwk.core.api.message.IMessageTransferAgent;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.json.JSONSerializer;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.IDebugDataProvider;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.IFrameVariablesContainer;
import oracle.odi.debugfwk.core.internal.state.IVariable;
import oracle.odi.debugfwk.core.internal.state.impl.AbstractExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.Breakpoint;
import oracle.odi.debugfwk.core.internal.state.impl.Code;
import oracle.odi.debugfwk.core.internal.state.impl.SessionExecutionStage;
import oracle.odi.debugfwk.core.internal.state.impl.SessionExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.SessionStepExecutionStage;
import oracle.odi.debugfwk.core.internal.state.impl.SessionTaskExecutionStage;
import oracle.odi.debugfwk.core.internal.state.impl.SessionTaskExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.Variable;
import oracle.odi.debugfwk.server.IAgentDebugService;
import oracle.odi.debugfwk.server.IDebugSessionObserver;
import oracle.odi.debugfwk.server.IDisconnectListener;
import oracle.odi.debugfwk.server.api.IEventManager;
import oracle.odi.debugfwk.server.api.exceptions.OdiClientAlreadyConnectedException;
import oracle.odi.debugfwk.server.api.exceptions.OdiInvalidDebugClientIdException;
import oracle.odi.debugfwk.server.api.message.IServerMessageBroker;
import oracle.odi.debugfwk.server.internal.message.InternalAgentMessageBroker;
import oracle.odi.debugfwk.server.internal.model.DebugConfiguration;
import oracle.odi.debugfwk.server.internal.model.DebugStateManager;
import oracle.odi.debugfwk.server.internal.model.RequestManager;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionNavigator;
import oracle.odi.runtime.agent.execution.VariableSessionTask;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionStep;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionTask;
import oracle.odi.runtime.agent.processor.task.IBlockingCall;
import oracle.odi.runtime.agent.processor.task.IBlockingCallsListener;

import org.springframework.util.StringUtils;

/**
 * The ODI Debug Observer implements the behaviour for hooking onto the agent
 * code during session execution. This class is invoked by the agent core to
 * provide callbacks to the observer of various life cycle steps during the
 * execution of this session. Accordingly it has a number of methods that get
 * called at the start and end of step execution, start and end of task
 * execution and various other events. These methods update the debugger state
 * model (The debug session tree) and a frame is pushed onto its corresponding
 * parent frame and graphically displayed in the GUI to visualize the state of
 * the session execution at every point during debugging.
 *
 *
 */
public class DebugSessionObserver implements IDebugSessionObserver, IDisconnectListener, ISessionExecutionCallback {

	/**
	 * The frameset that represents the debug tree
	 */
	private SessionHierarchyFrameset frameset;

	/**
	 * The message broker object used to send messages to the client.
	 */
	private IServerMessageBroker mMessageBroker;

	/**
	 * The debug state and event manager object
	 */
	private DebugStateManager mDebugEventManager;

	/**
	 * The request manager used for handling client requests attached to this
	 * session
	 */
	private RequestManager mRequestManager;

	/**
	 * The thread group corresponding to the debug session. The master session
	 * on the debug agent resides in this group.
	 */
	private ThreadGroup agentDebugThreadGroup;

	/**
	 * The debug configuration which specifies aspects such as whether the
	 * session is being debugged, whether it should be suspended at the
	 * beginning or not etc.
	 */
	private DebugConfiguration mDebugConfig;

	/**
	 * Set after the first step so the session variables are copied into the root frame only once;
	 * volatile because step callbacks may come from different threads.
	 */
	private volatile boolean mFirstStep = true;

	/**
	 * The client id to which the debug session is connected to
	 */
	private String mConnectedClientId = null;

	/**
	 * The host from which the client is connecting to the session
	 */
	private String mConnectedClientHost = null;

	/**
	 * The username from which the client is connecting from
	 */
	private String mConnectedClientUserName = null;

	/**
	 * The parent session id to which this session belongs
	 */
	private String mParentSessionId;

	/**
	 * One daemon worker runs the child-session lookup, so a lookup never keeps the JVM alive and
	 * at most one runs at a time; shut down in cleanUpState.
	 */
	private ExecutorService mOneThreadExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());

	/**
	 * Pending lookup of a synchronous child session id; cancelled when the task or step ends, on
	 * task error, or at session end, so a late result is not reported against a later frame.
	 */
	private FutureTask<String> mSyncSessionIdRetriever;

	/**
	 * Poll interval in milliseconds between child-session queries.
	 */
	private int mSyncPollDelta = 1000;
	/**
	 * Lookup timeout in seconds; compared against the elapsed milliseconds divided by 1000.
	 */
	private int mSyncSessionTimeout = 600;

	/**
	 * Selects running child sessions of a given parent started synchronously on a given agent;
	 * used both for the snapshot before the child starts and for the polling after.
	 */
	private static final String RUNNING_SYNCHRO_CHILD_SESS_ON_AGENT = "SESS_STATUS='R' and PARENT_SESS_NO=:PARENT_SESS_NO and AGENT_NAME=:AGENT_NAME and SYNCHRO=:SYNCHRO";

	/**
	 * The ODI Debug Observer implements the behaviour for hooking onto the
	 * agent code during session execution. This class is invoked by the agent
	 * code to allow the observer to handle certain events during the lifecycle
	 * of a session. Accordingly it has a number of methods that get called at
	 * the start and end of step execution, start and end of task execution and
	 * various other events. These methods update the debugger state model (The
	 * debug session tree) and a frame is pushed onto its corresponding parent
	 * frame(The frames - i.e Step frame is pushed onto the session frame, and
	 * Task frame is pushed onto the step frame and so on) and graphically (in
	 * the GUI) to show the step hierarchy and the execution as it debugs the
	 * session.
	 *
	 * @param pSessId
	 *            The session id of the session being debugged.
	 * @param pParentSessId
	 *            The parent session id of the parent of the session being
	 *            debugged.
	 * @param pIsSuspendOnFirstStep
	 *            Specifies whether the debugger should suspend the execution and
	 *            listen for requests from the client/GUI the first time.
	 * @param pIsBreakOnError
	 *            Specifies whether the debugger should suspend the execution and
	 *            wait for requests from the client on first occurence of an
	 *            error.
	 */
	public DebugSessionObserver(final String pSessId, final String pParentSessId, final int pDebugServiceType,
			final boolean pIsSuspendOnFirstStep, final boolean pIsBreakOnError) {
		mParentSessionId = pParentSessId;
		mDebugConfig = new DebugConfiguration(pSessId, pIsSuspendOnFirstStep, pIsBreakOnError);
		// A service type of 0 selects the in-process broker; any other value selects the remote
		// broker.
		mMessageBroker = pDebugServiceType == IAgentDebugService.INTERNAL_AGENT_SERVICE ? new InternalAgentMessageBroker(pSessId)
				: new RemoteAgentMessageBroker(pSessId);
		mDebugEventManager = new DebugStateManager(mDebugConfig);
		agentDebugThreadGroup = new ThreadGroup("ODI Agent debug observer group");
		// The broker is started before the managers are wired so its threads live in the group
		// that cleanUpState interrupts.
		mMessageBroker.start(agentDebugThreadGroup);
		mRequestManager = new RequestManager(pSessId);
		mRequestManager.init(mMessageBroker, mDebugEventManager);
		// The request manager and state manager reference each other, so both are created before
		// either init call.
		mDebugEventManager.init(mRequestManager);
		mMessageBroker.addConnectDisconnectListener(mDebugEventManager);
		mMessageBroker.addConnectDisconnectListener(mRequestManager);
		// This observer listens too, so a disconnect clears the client columns in the debug table.
		mMessageBroker.addConnectDisconnectListener(this);

		// An unparsable property is ignored and the default of 1000 ms stays in place.
		if (StringUtils.hasText(System.getProperty("oracle.odi.debugger.syncpoll.delta"))) {
			try {
				mSyncPollDelta = Integer.parseInt(System.getProperty("oracle.odi.debugger.syncpoll.delta"));
			} catch (NumberFormatException nfe) {

			}
		}

		// An unparsable property is ignored and the default of 600 s stays in place.
		if (StringUtils.hasText(System.getProperty("oracle.odi.debugger.syncpoll.timeout"))) {
			try {
				mSyncSessionTimeout = Integer.parseInt(System.getProperty("oracle.odi.debugger.syncpoll.timeout"));
			} catch (NumberFormatException nfe) {

			}
		}

		// Caps the poll interval at the timeout value, for example a delta of 1000 with a timeout
		// of 600 becomes 600. The delta is in milliseconds and the timeout in seconds, so this
		// only bites when the timeout is below the delta number.
		mSyncPollDelta = mSyncPollDelta > mSyncSessionTimeout ? mSyncSessionTimeout : mSyncPollDelta;
	}

	/**
	 * Gets the parent session id.
	 *
	 * @return parent session id.
	 */
	@Override
	public String getParentSessionId() {
		return mParentSessionId;
	}

	/**
	 * Gets the Debug Configuration object associated with this session
	 * observer.
	 *
	 * @return Debug configuration associated with this session observer.
	 */
	@Override
	public DebugConfiguration getDebugConfiguration() {
		return mDebugConfig;
	}

	/**
	 * Implementation of {@link IDisconnectListener#disconnected()}. Invokes
	 * {@link #editSnpSessionDbgTable} to flag that the client has
	 * disconnected.
	 */
	@Override
	public void disconnected() {
		// Only a connected client has a row to clear; the fields are reset even if the repository
		// update fails.
		if (mConnectedClientId != null) {
			try {
				editSnpSessionDbgTable(mConnectedClientId, mConnectedClientHost, mConnectedClientUserName,
						SESSION_STATE4_DBGTABLE.DISCONNECT);
			} catch (DebuggerClientInfoUpdateException dciue) {
				AgentDebuggerLogger.log(Level.INFO, "agent.debugger.disconnect_error", dciue, mDebugConfig.getSessId());
			}
		}
		mConnectedClientId = null;
		mConnectedClientHost = null;
		mConnectedClientUserName = null;
	}

	/**
	 * Connection bookkeeping is done in connectClient, so nothing is needed here.
	 */
	@Override
	public void connected() {
	};

	/**
	 * Tests if the session is being currently debugged.
	 *
	 * @return <code>true</code> if the session is being connected to by a
	 *         client from the GUI.
	 */
	@Override
	public boolean isBeingDebugged() {
		// A client counts as attached only when its id has non-blank text.
		return StringUtils.hasText(mConnectedClientId);
	}

	/**
	 * This call back is invoked at the very beginning of a sess execution.
	 *
	 * @param sess
	 *            The debuggable session being started.
	 */
	@Override
	public void onSessionStart(final IDebuggableSession sess) throws InterruptedException {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Starting session " + sess.getSessNo().getLongValue());
			// Registered so that the agent can release a session suspended in the debugger by
			// calling unblock.
			mBlockingCall = new IBlockingCall() {

				@Override
				public void unblock(final String pOdiUser) {
					mDebugEventManager.unblock();
				}
			};

			mBlockingCallsListener = sess.getSessionContext().getAttribute(IBlockingCallsListener.class);
			// The previously registered blocking call is kept so cleanUpState can restore it with
			// pop.
			mSavedBlockingCall = mBlockingCallsListener.push(mBlockingCall);

			final AbstractExecutionThread sessionExecutionThread = createNewSessionThread(sess);
			IExecutionStage stackFrame = createNewSessionFrame(sessionExecutionThread, sess);
			frameset = new SessionHierarchyFrameset(this, sess, sessionExecutionThread);
			// The root frame is marked as not newly created because its stack is opened right
			// below with requireNewStack.
			frameset.getRootFrame().setCreated(false);
			mRequestManager.setSessionRuntimeContainer(getSessionRuntimeContainer(sess));
			getEventManager().enter(stackFrame, IEventManager.StackBehavior.requireNewStack, sessionExecutionThread);

		} catch (InterruptedException e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.session_start_error", e,
					sess.getSessNo().toString());
			// Interruption is passed on to the agent; any other failure is logged so the session
			// keeps running without debugging.
			throw e;
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.session_start_error", e,
					sess.getSessNo().toString());
		}
	}

	/**
	 * This call back is invoked at the very end of a sess execution
	 */
	@Override
	public void onSessionEnd(final IDebuggableSession sess) {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Ending session " + sess.getSessNo().getLongValue());
			// The session frame is always the first frame of the root thread.
			final SessionHierarchyFrameset.ThreadlaunchingFrame root = frameset.findThreadFrame(sess);
			final IExecutionThread thread = root.thread;
			root.thread.getFrames().get(0).getLocation().getAttributes()
					.put("Current-Execution-Location", "After-Execution");
			final ILocation location = root.thread.getFrames().get(0).getLocation();
			getEventManager().exit(thread, root.thread.getFrames().get(0), true);
			// The end event is sent synchronously before cleanUpState disconnects the broker.
			mMessageBroker.send(new JSONSerializer().serialize(new SessionEndEvent(location)), true);
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.session_end_error", e,
					sess.getSessNo().toString());
		} finally {
			// Runs even when ending fails, so the repository row, threads and listeners are always
			// released.
			cleanUpState(sess.getSessNo().toString());
		}
	}

	/**
	 * Tears down in order: stop the lookup and its executor, interrupt broker threads, stop
	 * requests, disconnect, delete the debug table row, then drop the frameset.
	 */
	private void cleanUpState(final String pSessNo) {
		try {

			// Cancelled first so the lookup cannot post a child event after the broker is gone.
			if (mSyncSessionIdRetriever != null) {
				mSyncSessionIdRetriever.cancel(true);
				mSyncSessionIdRetriever = null;
			}

			mOneThreadExecutor.shutdownNow();

			agentDebugThreadGroup.interrupt();

			mRequestManager.terminate();

			mMessageBroker.disconnect();
			mMessageBroker.removeConnectDisconnectListener(mDebugEventManager);
			mMessageBroker.removeConnectDisconnectListener(mRequestManager);
			mMessageBroker.removeMessageListener(mRequestManager);
			// SESSION_END deletes the debug row rather than clearing its columns.
			editSnpSessionDbgTable(mConnectedClientId, mConnectedClientHost, mConnectedClientUserName,
					SESSION_STATE4_DBGTABLE.SESSION_END);
			mConnectedClientId = null;
			mConnectedClientHost = null;
			mConnectedClientUserName = null;

			// Needs frameset non-null; editSnpSessionDbgTable above also reads it, so it must be
			// released last.
			frameset.cleanup();
			frameset = null;

		} catch (DebuggerClientInfoUpdateException dciue) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.cleanup_error", dciue, pSessNo);
		} finally {
			// Restores the agent's previous blocking call even if the repository update failed.
			if (mBlockingCallsListener != null) {
				mBlockingCallsListener.pop(mBlockingCall, mSavedBlockingCall);
				mBlockingCallsListener = null;
			}
		}
	}

	private IBlockingCallsListener mBlockingCallsListener;
	private IBlockingCall mBlockingCall;
	private IBlockingCall mSavedBlockingCall;

	/**
	 * This call back is invoked at the very beginning of every step
	 * execution. On the first step the root session frame also receives the
	 * session variables.
	 *
	 * @param step
	 *            The step being executed
	 */
	@Override
	public void onSessionStepStart(final IDebuggableSessionStep step) throws InterruptedException {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Starting step " + step.getNno().getLongValue());
			IExecutionThread stepExecutionThread = null;
			IExecutionStage stackFrame = null;
			// Frameset lookups and frame creation are serialized since steps and tasks may report
			// from parallel threads.
			synchronized (frameset) {
				SessionHierarchyFrameset.ThreadlaunchingFrame root = frameset.findThreadFrame(step);
				stepExecutionThread = root.thread;
				stackFrame = createNewSessionStepFrame(stepExecutionThread, step);
				// Variables are re-read at the first step because the session frame was built at
				// session start, before steps ran.
				if (mFirstStep) {
					// Fill in the variables of the root session frame
					SessionExecutionStage sessStage = (SessionExecutionStage)frameset.getRootFrame().getThread()
							.getFrames().get(0);
					sessStage.setVariables(populateVariables(step.getDebuggableSession()));
					sessStage.setVariablesContainer(getSessionVariablesContainer(step.getDebuggableSession()));
				}
				mFirstStep = false;
				getEventManager().enter(stackFrame, IEventManager.StackBehavior.continueStack,
						((AbstractExecutionThread)stepExecutionThread));
			}
		} catch (InterruptedException e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.step.exception", e,
					mDebugConfig.getSessId(), step.getNno().toString());
			throw e;
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.step.exception", e,
					mDebugConfig.getSessId(), step.getNno().toString());
		}
	}

	/**
	 * This call back is invoked when a step returns from its execution.
	 */
	@Override
	public void onSessionStepEnd(final IDebuggableSessionStep step) throws InterruptedException {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Ending step " + step.getNno().getLongValue());
			IExecutionStage stepFrame = null;
			IExecutionThread stepExecutionThread = null;
			synchronized (frameset) {
				SessionHierarchyFrameset.ThreadlaunchingFrame root = frameset.findThreadFrame(step);
				stepExecutionThread = root.thread;
				// The step frame is found by identifier on the thread's frame list; a missing
				// frame is only logged.
				for (IExecutionStage stackFrame : stepExecutionThread.getFrames()) {
					if (stackFrame.getId().equals(step.getIdentifier())) {
						stepFrame = stackFrame;
						break;
					}
				}
			}
			if (stepFrame != null) {
				stepFrame.getLocation().getAttributes()
						.put("Current-Execution-Location", "After-Execution");
				getEventManager().exit(stepExecutionThread, stepFrame, true);

				// Give up on a child session lookup that is still pending
				try {
					if (mSyncSessionIdRetriever != null) {
						mSyncSessionIdRetriever.cancel(true);
						mSyncSessionIdRetriever = null;
						AgentDebuggerLogger.log(Level.WARNING,
								"Unable to get information about child session in sync mode");
					}
				} catch (Exception e) {
				}

			} else {
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.step.not_found",
						step.getNno().toString());
			}
		} catch (InterruptedException e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.step.exception", e,
					mDebugConfig.getSessId(), step.getNno().toString());
			throw e;
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.step.exception", e,
					mDebugConfig.getSessId(), step.getNno().toString());
		}
	}

	/**
	 * This call back is invoked at the very beginning of a task start in any
	 * step of the session.
	 *
	 * @param task
	 *            The task being executed
	 * @param pSrcConn
	 *            A data server connector to the source technology if it
	 *            exists, null otherwise.
	 * @param pTgtConn
	 *            A data server connector to the target technology if it
	 *            exists, null otherwise.
	 */
	@Override
	public void onSessionStepTaskStart(final IDebuggableSessionTask task, final DwgConnectConnection pSrcConn,
			final DwgConnectConnection pTgtConn) throws InterruptedException {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Starting task " + task.getScenTaskNo().getLongValue());
			// Nothing to track once the session has been stopped
			if (isSessionStopped(task.getSessionContext())) {
				return;
			}

			IExecutionThread taskExecutionThread = null;
			IExecutionStage stackFrame = null;
			SessionHierarchyFrameset.ThreadlaunchingFrame root = null;
			synchronized (frameset) {
				root = frameset.findThreadFrame(task);
				taskExecutionThread = root.thread;
				stackFrame = createNewSessionTaskFrame(taskExecutionThread, task, pSrcConn, pTgtConn);
			}
			// A thread frame just created for this task starts a new stack; after the first task
			// it continues the existing one.
			getEventManager().enter(stackFrame,
					root.created ? IEventManager.StackBehavior.requireNewStack
							: IEventManager.StackBehavior.continueStack,
					((AbstractExecutionThread)taskExecutionThread));
			root.created = false;
			// Code edited by the client while suspended is written back into the task before it
			// runs.
			updateTaskCode(task, mRequestManager.getCodeChange(taskExecutionThread, stackFrame));
			// While the client asks for a query at this point, run it on the task frame's
			// connections and suspend again until released.
			while (taskExecutionThread.shouldWaitForJDBCQuery()) {
				((IDebugDataProvider)stackFrame).executeQuery();
				taskExecutionThread.prepareSuspend();
				taskExecutionThread.suspend();
			}
		} catch (InterruptedException e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.task.exception", e,
					mDebugConfig.getSessId(), task.getScenTaskNo().toString());
			throw e;
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.task.exception", e,
					mDebugConfig.getSessId(), task.getScenTaskNo().toString());
		}
	}

	/**
	 * This call back is invoked at the very end of a task of any step in
	 * the session.
	 */
	@Override
	public void onSessionStepTaskEnd(final IDebuggableSessionTask task) throws InterruptedException {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Ending task " + task.getScenTaskNo().getLongValue());
			// Nothing to track once the session has been stopped
			if (isSessionStopped(task.getSessionContext())) {
				return;
			}
			IExecutionThread taskExecutionThread = null;
			IExecutionStage taskFrame = null;
			synchronized (frameset) {
				SessionHierarchyFrameset.ThreadlaunchingFrame root = frameset.findThreadFrame(task);
				taskExecutionThread = root.thread;
				taskFrame = null;
				for (IExecutionStage stackFrame : taskExecutionThread.getFrames()) {
					if (stackFrame.getId().equals(task.getIdentifier())) {
						taskFrame = stackFrame;
						break;
					}
				}
			}
			// Variable tasks refresh the root frame's variable values before the task frame is
			// exited.
			if (task.isVarTask()) {
				onVariableUpdate((VariableSessionTask)task);
			}
			if (taskFrame != null) {
				taskFrame.getLocation().getAttributes()
						.put("Current-Execution-Location", "After-Execution");
				getEventManager().exit(taskExecutionThread, taskFrame, false);
				// Queries requested after the task finishes are served the same way as at task
				// start.
				while (taskExecutionThread.shouldWaitForJDBCQuery()) {
					((IDebugDataProvider)taskFrame).executeQuery();
					taskExecutionThread.prepareSuspend();
					taskExecutionThread.suspend();
				}

				if (mSyncSessionIdRetriever != null) {
					mSyncSessionIdRetriever.cancel(true);
					mSyncSessionIdRetriever = null;
				}

				// The task frame is disposed only after any pending queries and the child lookup
				// are handled.
				getEventManager().dispose(taskExecutionThread, taskFrame);
			} else {
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.task.not_found",
						task.getScenTaskNo().toString());
			}
			// Empty block; this check currently has no effect.
			if (taskExecutionThread != null && taskExecutionThread.getFrames().size() == 0) {
			}
		} catch (InterruptedException e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.task.exception", e,
					mDebugConfig.getSessId(), task.getScenTaskNo().toString());
			throw e;
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.task.exception", e,
					mDebugConfig.getSessId(), task.getScenTaskNo().toString());
		}
	}

	@Override
	public void onSessionStepTaskError(final IDebuggableSessionTask pTask) {
		try {
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: Task on error " + pTask.getScenTaskNo().getLongValue());
			// Nothing to track once the session has been stopped
			if (isSessionStopped(pTask.getSessionContext())) {
				return;
			}
			IExecutionThread taskExecutionThread = null;
			IExecutionStage taskFrame = null;
			synchronized (frameset) {
				SessionHierarchyFrameset.ThreadlaunchingFrame root = frameset.findThreadFrame(pTask);
				taskExecutionThread = root.thread;
				taskFrame = null;
				for (IExecutionStage stackFrame : taskExecutionThread.getFrames()) {
					if (stackFrame.getId().equals(pTask.getIdentifier())) {
						taskFrame = stackFrame;
						break;
					}
				}
			}
			if (taskFrame != null) {
				taskFrame.getLocation().getAttributes()
						.put("Current-Execution-Location", "After-Execution");
				// Reported through the event manager's error path so break-on-error can suspend
				// here.
				getEventManager().error(taskExecutionThread, taskFrame);
				while (taskExecutionThread.shouldWaitForJDBCQuery()) {
					((IDebugDataProvider)taskFrame).executeQuery();
					taskExecutionThread.prepareSuspend();
					taskExecutionThread.suspend();
				}

				if (mSyncSessionIdRetriever != null) {
					mSyncSessionIdRetriever.cancel(true);
					mSyncSessionIdRetriever = null;
				}

			} else {
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.task.not_found",
						pTask.getScenTaskNo().toString());
			}
		} catch (Exception e) {
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.task.exception", e,
					mDebugConfig.getSessId(), pTask.getScenTaskNo().toString());
		}
	}

	@Override
	public void onStartScenToolInvocation(final IDebuggableSessionTask pTask, final String pChildSessionId,
			final String pAgentName, final String pAgentURL) {
		// A child session is only tracked when an agent name is given; a URL without a name is
		// just logged.
		if (StringUtils.hasText(pAgentName)) {
			// With a known child id the event is sent at once; otherwise the id is found by
			// polling the repository.
			if (StringUtils.hasText(pChildSessionId)) {
				IEvent childSessionInitiationEvent = new ChildSessionInitiatedEvent(pAgentName, pAgentURL,
						pChildSessionId);
				getEventManager().childInitiate(childSessionInitiationEvent);
			} else {
				final IDebuggableSession sess = ((SessionHierarchyFrameset.RootThreadlaunchingFrame)frameset
						.getRootFrame()).sessRef.get();
				if (sess != null) {
					final Set<DbInt> sessIdsBefore = new HashSet<DbInt>();
					final List<String> childSessionIdHolder = new ArrayList<String>(1);
					// One permit orders the snapshot query before the polling task: the snapshot
					// takes it and releases it, the polling side acquires it before being built
					// and releases it when done.
					final Semaphore permit = new Semaphore(1, true);
					oracle.odi.core.security.SecurityManager sm = sess.getOdiInstance().getSecurityManager();
					IAgentCredential cred = sess.getCredentialProvider().getCredential();
					Authentication userAuth = null;
					// When the agent runs as the client's user, repository access uses that user;
					// if this fails it falls back to the agent credential.
					if (cred.isRunAsStrategy() && mConnectedClientUserName != null) {
						try {
							userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword(),
									mConnectedClientUserName);
						} catch (Exception e) {
							AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e,
									sess.getSessNo().toString(), getClass().getName());
						}
					}
					if (userAuth == null)
						userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
					Authentication origAuth = null;
					try {
						// Saves and clears the thread's current authentication so it can be put
						// back in the finally block.
						if (sm.hasCurrentThreadAuthentication()) {
							origAuth = sm.getCurrentAuthentication();
							sm.clearCurrentThreadAuthentication();
						}
						sm.setCurrentThreadAuthentication(userAuth);
						DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(sess.getOdiInstance());
						permit.acquire();
						dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {

							@Override
							public Object doAction(final DwgSecurityManager pSecurityToken,
									final DwgConnectConnection pMasterRepository,
									final DwgConnectConnection pWorkRepository) {
								try {
									// Snapshot of running synchronous children before the new one
									// starts, so the new child can be told apart.
									Vector<?> sessions = SnpSession.getObjectLst(
											new SnpsParam[] { new SnpsParam(sess.getSessNo().getLongValue(),
													Types.NUMERIC, "PARENT_SESS_NO"),
													new SnpsParam(pAgentName, Types.VARCHAR, "AGENT_NAME"),
													new SnpsParam("1", Types.VARCHAR, "SYNCHRO") },
											pWorkRepository, pMasterRepository, pSecurityToken,
											RUNNING_SYNCHRO_CHILD_SESS_ON_AGENT);
									if (sessions != null) {
										for (Object sess : sessions) {
											sessIdsBefore.add(((SnpSession)sess).getSessNo());
										}
									}
									permit.release();
								} catch (Exception ex) {
									AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.exception", ex,
											mDebugConfig.getSessId());
								}
								return null;
							}
						});

					} catch (InterruptedException ie) {

					} finally {
						// Releases here as well in case the callback failed before releasing, so
						// the acquire below does not block forever.
						permit.release();
						if (sm.hasCurrentThreadAuthentication()) {
							sm.clearCurrentThreadAuthentication();
						}
						if (origAuth != null) {
							sm.setCurrentThreadAuthentication(origAuth);
						}
					}

					try {
						permit.acquire();
						mSyncSessionIdRetriever = new FutureTask<String>(new Callable<String>() {

							@Override
							public String call() {
								oracle.odi.core.security.SecurityManager sm = sess.getOdiInstance()
										.getSecurityManager();
								IAgentCredential cred = sess.getCredentialProvider().getCredential();
								Authentication userAuth = null;
								if (cred.isRunAsStrategy() && mConnectedClientUserName != null) {
									try {
										userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword(),
												mConnectedClientUserName);
									} catch (Exception e) {
										AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e,
												sess.getSessNo().toString(), getClass().getName());
									}
								}
								if (userAuth == null)
									userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
								Authentication origAuth = null;
								try {
									if (sm.hasCurrentThreadAuthentication()) {
										origAuth = sm.getCurrentAuthentication();
										sm.clearCurrentThreadAuthentication();
									}
									sm.setCurrentThreadAuthentication(userAuth);
									final DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(
											sess.getOdiInstance());
									dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {

										@Override
										public Object doAction(final DwgSecurityManager pSecurityToken,
												final DwgConnectConnection pMasterRepository,
												final DwgConnectConnection pWorkRepository) {
											try {
												int timer = 0;
												// Polls until the timeout, for example 600 s with
												// 1000 ms steps gives about 600 queries.
												while (timer / 1000 < mSyncSessionTimeout) {
													try {
														Vector<?> sessions = SnpSession.getObjectLst(new SnpsParam[] {
																new SnpsParam(sess.getSessNo().getLongValue(),
																		Types.NUMERIC, "PARENT_SESS_NO"),
																new SnpsParam(pAgentName, Types.VARCHAR,
																		"AGENT_NAME"),
																new SnpsParam("1", Types.VARCHAR, "SYNCHRO") },
																pWorkRepository, pMasterRepository, pSecurityToken,
																RUNNING_SYNCHRO_CHILD_SESS_ON_AGENT);

														if (sessions != null) {
															// With no children before and exactly one now, that
															// one is taken as the new child.
															if (sessIdsBefore.isEmpty() && sessions.size() == 1) {
																childSessionIdHolder.add(
																		((SnpSession)sessions.get(0)).getSessNo()
																				.toString());
																break;
															}
															for (Object sess : sessions) {
																// Otherwise the first session id absent from the
																// snapshot is taken.
																if (!sessIdsBefore
																		.contains(((SnpSession)sess).getSessNo())) {
																	childSessionIdHolder
																			.add(((SnpSession)sess).getSessNo()
																					.toString());
																	break;
																}
															}
															if (!childSessionIdHolder.isEmpty()) {
																break;
															}
														}

														// Sleeps only when no child was found; interruption
														// from cancel ends the loop.
														Thread.sleep(mSyncPollDelta);

														timer = timer + mSyncPollDelta;
													} catch (InterruptedException ie) {
														break;
													}
												}

											} catch (Exception ex) {
												AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.exception", ex,
														mDebugConfig.getSessId());
											}
											return null;
										}
									});

								} finally {
									permit.release();
									if (sm.hasCurrentThreadAuthentication()) {
										sm.clearCurrentThreadAuthentication();
									}
									if (origAuth != null) {
										sm.setCurrentThreadAuthentication(origAuth);
									}
								}

								// The child event is sent only when an id with text was found
								// before the timeout or cancel.
								if (!childSessionIdHolder.isEmpty()
										&& StringUtils.hasText(childSessionIdHolder.get(0))) {

									IEvent childSessionInitiationEvent = new ChildSessionInitiatedEvent(pAgentName,
											pAgentURL, childSessionIdHolder.get(0));
									getEventManager().childInitiate(childSessionInitiationEvent);
								}
								return null;
							}
						});
					} catch (InterruptedException ie) {

					}

					// Runs on the single daemon worker so the agent thread does not wait for the
					// child to appear.
					mOneThreadExecutor.execute(mSyncSessionIdRetriever);

				}
			}
		} else {
			AgentDebuggerLogger.log(Level.WARNING,
					"OdiStartScen invocation had URL, but no agent name : " + pAgentURL);
		}

	}

	/**
	 * Update values for modified variables.
	 *
	 * @param varTask
	 */
	private void onVariableUpdate(final VariableSessionTask varTask) {
		SnpVarSess modifiedVar = varTask.getCurrentVar();
		String varName = modifiedVar.getVarName();
		// Variable values live on the session frame, the first frame of the root thread.
		SessionExecutionStage sessionStage = (SessionExecutionStage)frameset.getRootFrame()
				.getThread().getFrames().get(0);
		Variable var = (Variable)sessionStage.getVariable(varName);

		// Known variable: refresh its current value
		if (var != null) {
			try {
				var.setValue(modifiedVar.getValueAsString());
			} catch (Exception e) {
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.exception", e,
						mDebugConfig.getSessId());
			}
		} else {
			String value;
			try {
				value = modifiedVar.getValueAsString();
			} catch (Exception e) {
				value = null;
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.exception", e,
						mDebugConfig.getSessId());
			}
			String dataType = modifiedVar.getVarDatatype();

			IVariable newVar = new Variable(varName, getVarDataType(dataType),
					varName.startsWith("GLOBAL.") ? 1 : 0, value);
			sessionStage.addOrSetVariable(varName, newVar);
		}
	}

	/**
	 * Create a new task thread in the sess hierarchy tree.
	 *
	 * @param task
	 *            The task the for which the thread must be created
	 * @param pParentThread
	 *            The parent thread of the new task thread
	 * @return an instance of IExecutionThread representing the created task
	 *         thread
	 */
	AbstractExecutionThread createNewSessionTaskThread(final IDebuggableSessionTask task,
			final AbstractExecutionThread pParentThread) {
		AbstractExecutionThread thread;
		thread = new SessionTaskExecutionThread(
				task.getDebuggableSessionStep().getDebuggableSession().getSessNo().getLongValue(),
				task.getDebuggableSessionStep().getNno().getLongValue(), task.getScenTaskNo().getLongValue(),
				task.getIdentifier(), pParentThread);
		return thread;
	}

	/**
	 * Create a new execution thread for the session
	 *
	 * @param sess
	 *            Debuggable session
	 * @return An instance of IExecutionThread representing the session thread
	 */
	private AbstractExecutionThread createNewSessionThread(final IDebuggableSession sess) {
		AbstractExecutionThread thread;
		thread = new SessionExecutionThread(sess.getSessNo().toString(), sess.getIdentifier());
		return thread;
	}

	/**
	 * Create a new session frame under the parent session thread.
	 *
	 * @param thread
	 *            The parent session thread
	 * @param sess
	 *            The debuggable session
	 * @return An instance of IExecutionStage representing the session frame
	 */
	private IExecutionStage createNewSessionFrame(final IExecutionThread thread, final IDebuggableSession sess) {

		Map<String, String> locationAttributes = new LinkedHashMap<String, String>();
		locationAttributes.put("ODI-SessNo", sess.getSessNo().toString());
		locationAttributes.put("Current-Execution-Location", "Before-Execution");
		ILocation location = new DebugLocation("None", "No-name", locationAttributes);
		IExecutionStage stackFrame = new SessionExecutionStage(String.valueOf(sess.getSessNo().getLongValue()),
				populateVariables(sess), location, getSessionVariablesContainer(sess));
		return stackFrame;
	}

	/**
	 * Test if the session identified by sessNo is being stopped.
	 *
	 * @param sess
	 *            - the session context
	 *
	 * @return - <code>true</code> if the session is stopped.<code>False</code>
	 *         session is still running and is currently not stopped
	 */
	private boolean isSessionStopped(final ISessionContext sess) {
		// Asks the session information whether a stop was requested for this session number.
		return sess.getSessionInformation().checkSessionToStop(sess.getSessNo().getLongValue());
	}

	/**
	 * Fetch the variables in the parameter list along with their names and
	 * values.
	 *
	 * @param sess
	 *            The debuggable session to which this sess belongs
	 * @return The session variables, keyed by name
	 */
	@SuppressWarnings("unchecked")
	private Map<String, IVariable> populateVariables(final IDebuggableSession sess) {

		SnpsSortedVector<SnpVarSess> variables = sess.getVarLst();
		Map<String, IVariable> varList = new LinkedHashMap<String, IVariable>();
		if (variables != null) {
			for (SnpVarSess varSess : variables) {
				String varName = varSess.getVarName();
				String value;
				try {
					value = varSess.getValueAsString();
				} catch (Exception e) {
					// A variable whose value cannot be read is still listed, with a null value.
					value = null;
				}
				String dataType = varSess.getVarDatatype();
				IVariable var = new Variable(varName, getVarDataType(dataType),
						varName.startsWith("GLOBAL.") ? 1 : 0,
						value);
				varList.put(varName, var);
			}
		}
		return varList;
	}

	/**
	 * Get the variables container of session.
	 *
	 * @param sess
	 *            session
	 * @return The container holding weak references to the session variables
	 */
	@SuppressWarnings("unchecked")
	private IFrameVariablesContainer getSessionVariablesContainer(final IDebuggableSession sess) {
		SnpsSortedVector<SnpVarSess> variables = sess.getVarLst();
		// Weak references keep this container from holding session variables alive after the
		// session ends.
		Map<String, WeakReference<SnpVarSess>> varList = new LinkedHashMap<String, WeakReference<SnpVarSess>>();
		if (variables != null) {
			for (SnpVarSess varSess : variables) {
				varList.put(varSess.getVarName(), new WeakReference<SnpVarSess>(varSess));
			}
		}
		return new SessionFrameVariablesContainer(varList);
	}

	/**
	 * Get session runtime container.
	 *
	 * @param sess
	 *            session
	 * @return The runtime container wrapping the session navigator
	 */
	private ISessionRuntimeContainer getSessionRuntimeContainer(final IDebuggableSession sess) {
		// The navigator is held weakly for the same reason.
		return new SessionRuntimeContainer(new WeakReference<ISessionNavigator>(sess.getSessionNavigator()));
	}

	/**
	 * Translate the data type read from the table to a meaningful description
	 * to display on the GUI
	 *
	 * @param pVarSessDataType
	 *            The ODI repository string representing the data type of the
	 *            variable.
	 * @return Data Type for the variable
	 */
	private int getVarDataType(final String pVarSessDataType) {
		// Maps "N" to 2, "A" to 0, "D" to 1 and any other code, null included, to 3.
		return "N".equals(pVarSessDataType) ? 2
				: "A".equals(pVarSessDataType) ? 0
						: "D".equals(pVarSessDataType) ? 1 : 3;
	}

	/**
	 * Create a new session step frame under the parent session step thread.
	 *
	 * @param thread
	 *            The parent session step thread
	 * @param step
	 *            The debuggable session step
	 * @return An instance of IExecutionStage representing the session step
	 *         frame
	 */
	private IExecutionStage createNewSessionStepFrame(final IExecutionThread thread,
			final IDebuggableSessionStep step) {
		long stepNo = step.getNno().getLongValue();
		boolean isLastSessionStep = false;
		ISessionNavigator sessionNavigator = step.getDebuggableSession().getSessionNavigator();
		// A step with no successors is flagged as the last step of the session.
		if ((null == sessionNavigator.getSuccessors(stepNo)) || sessionNavigator.getSuccessors(stepNo).size() <= 0) {
			isLastSessionStep = true;
		}
		Map<String, String> locationAttributes = new LinkedHashMap<String, String>();
		locationAttributes.put("ODI-SessNo", String.valueOf(step.getSessionContext().getSessNo().getLongValue()));
		locationAttributes.put("ODI-StepNo", String.valueOf(stepNo));
		locationAttributes.put("Current-Execution-Location", "Before-Execution");
		locationAttributes.put("Is-Last-Session-Step", String.valueOf(isLastSessionStep));
		ILocation location = new DebugLocation("None", "No-name", locationAttributes);
		IExecutionStage stackFrame = new SessionStepExecutionStage(step.getIdentifier(), location);
		stackFrame.setRunNo(step.getCurrentExecutionStepLog().getNbRun().getLongValue());
		// A breakpoint id of -1 means no design-time breakpoint; with an id but no details, an
		// enabled breakpoint with hit count 0 that stops before is used.
		if (step.getBreakpointID() != -1) {
			if (step.getBreakpoint() != null) {
				boolean enabled = step.getBreakpoint().getBrpEnabled().equals("1");
				long hitCount = step.getBreakpoint().getBrpHitCnt().getLongValue();
				long bpId = step.getBreakpoint().getBrpId().getLongValue();
				boolean stopAfter = step.getBreakpoint().getBrpStopAfter().equals("1");
				stackFrame.setDesignTimeBreakpoint(new Breakpoint(bpId, enabled, hitCount, stopAfter));
			} else {
				stackFrame.setDesignTimeBreakpoint(new Breakpoint(step.getBreakpointID(), true, 0, false));
			}
		}
		return stackFrame;
	}

	/**
	 * Create a new session task frame under the parent session task thread.
	 *
	 * @param thread
	 *            The parent session task thread
	 * @param task
	 *            The debuggable session task
	 * @param pSrcConn
	 *            The source connection. Null if no source connection exists
	 * @param pTgtConn
	 *            The target connection. Null if no target connection exists
	 * @return An instance of IExecutionStage representing the session task
	 *         frame
	 */
	private IExecutionStage createNewSessionTaskFrame(final IExecutionThread thread,
			final IDebuggableSessionTask task, final DwgConnectConnection pSrcConn,
			final DwgConnectConnection pTgtConn) {
		long stepNo = task.getSessStep().getNno().getLongValue();
		long taskNo = task.getScenTaskNo().getLongValue();
		boolean isLastSessionStep = false;
		boolean isLastStepTask = false;
		ISessionNavigator sessionNavigator = task.getDebuggableSessionStep().getDebuggableSession()
				.getSessionNavigator();
		if ((null == sessionNavigator.getSuccessors(stepNo)) || sessionNavigator.getSuccessors(stepNo).size() <= 0) {
			isLastSessionStep = true;
		}

		// Only tasks directly under a step are checked for being the step's last task.
		if ((null == task.getParentExecNode()) || task.getParentExecNode().isStep()) {

			if (null == sessionNavigator.getNextSibling(stepNo, taskNo)) {
				isLastStepTask = true;
			}
		}

		Map<String, String> locationAttributes = new LinkedHashMap<String, String>();
		locationAttributes.put("ODI-SessNo",
				String.valueOf(task.getSessStep().getSessionContext().getSessNo().getLongValue()));
		locationAttributes.put("ODI-StepNo", String.valueOf(stepNo));
		locationAttributes.put("ODI-TaskNo", String.valueOf(taskNo));
		locationAttributes.put("ODI-TASK-Type",
				task.isParallel() ? "Parallel-Task" : task.isSerial() ? "Serial-Task" : "Normal-Task");
		locationAttributes.put("Current-Execution-Location", "Before-Execution");
		locationAttributes.put("Is-Last-Session-Step", String.valueOf(isLastSessionStep));
		locationAttributes.put("Is-Last-Step-Task", String.valueOf(isLastStepTask));

		ILocation location = new DebugLocation("None", "No-name", locationAttributes);
		// Empty strings are kept for a missing connection; a failing interpretation marks that
		// side invalid instead of failing the frame.
		String defaultSourceQuery = "";
		String defaultTargetQuery = "";
		boolean invalidSource = false;
		boolean invalidTarget = false;
		try {
			if (pSrcConn != null) {
				defaultSourceQuery = task.getInterpretedSourceCommand();
			}
		} catch (Exception e) {
			invalidSource = true;
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: unable to retrive default source data query text for task ["
							+ location.toStringFormat() + "] due to " + e);
		}
		try {
			if (pTgtConn != null) {
				defaultTargetQuery = task.getInterpretedTargetCommand();
			}
		} catch (Exception e) {
			invalidTarget = true;
			AgentDebuggerLogger.log(Level.FINE,
					"Server says: unable to retrive default target data query text for task ["
							+ location.toStringFormat() + "] due to " + e);
		}

		// A JDBC unit is built only for a connection that exists, so the frame can run client
		// queries on it.
		IExecutionStage stackFrame = new SessionTaskExecutionStage(task.getIdentifier(), location,
				pSrcConn == null ? null : new JDBCExecutionUnit(pSrcConn, thread),
				pTgtConn == null ? null : new JDBCExecutionUnit(pTgtConn, thread),
				new Code(defaultSourceQuery, defaultTargetQuery, invalidSource, invalidTarget));
		stackFrame.setRunNo(task.getCurrentSessTaskLog().getNbRun().getLongValue());
		if (task.getBreakpointID() != -1) {
			if (task.getBreakpoint() != null) {
				boolean enabled = task.getBreakpoint().getBrpEnabled().equals("1");
				long hitCount = task.getBreakpoint().getBrpHitCnt().getLongValue();
				long bpId = task.getBreakpoint().getBrpId().getLongValue();
				boolean stopAfter = task.getBreakpoint().getBrpStopAfter().equals("1");
				stackFrame.setDesignTimeBreakpoint(new Breakpoint(bpId, enabled, hitCount, stopAfter));
			} else {
				// Unlike steps, a task breakpoint without details gets no breakpoint, only a
				// warning.
				AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.breakpoint_details.not_found",
						task.getBreakpointID());
			}
		}
		return stackFrame;
	}

	private IEventManager getEventManager() {
		return mDebugEventManager;
	}

	private void updateTaskCode(final IDebuggableSessionTask task, final ICode code) throws Exception {
		// A null code means no edit from the client; null parts are replaced through replaceNVL
		// before writing.
		if (code != null) {
			task.updateColTxt(SnpsStringTools.replaceNVL(code.getSourceCode()));
			task.updateDefTxt(SnpsStringTools.replaceNVL(code.getTargetCode()));
		}
	}

	/**
	 * Get the message broker associated with this debug session observer.
	 *
	 * @return The IServerMessageBroker which is used to put messages to/from
	 *         the client (GUI).
	 */
	@Override
	public IServerMessageBroker getMessageBroker() {
		return mMessageBroker;
	}

	/**
	 * Connect a client to this session observer. A client can be a GUI or
	 * another agent instance (master/slave combination).
	 *
	 * @param pClientId
	 *            The id of the client connecting to this observer.
	 * @param pHostName
	 *            The host the client is connecting from
	 * @param pUserName
	 *            The user to connect as.
	 * @return The message broker which can be used to send/receive messages from
	 *         the connected client.
	 * @throws IOException
	 *             Thrown if another client is already connected to this
	 *             observer, or if the connection fails.
	 */
	@Override
	public IMessageTransferAgent connectClient(final IMessageTransferAgent pMsgTxfrAgent, final String pClientId,
			final String pHostName, final String pUserName) throws IOException {
		try {
			// A second client with a different id is refused; reconnecting with the same id is
			// allowed.
			if (mConnectedClientId != null && !mConnectedClientId.equals(pClientId)) {
				throw new OdiClientAlreadyConnectedException("Client with id :" + mConnectedClientId + " of user "
						+ pUserName + " currently debugging this session from " + pHostName);
			}
			if (pClientId == null || "".equals(pClientId.trim()))
				throw new OdiInvalidDebugClientIdException("Client ID for debug connection cannot be null or empty");

			// Fields are set before the repository update so a later disconnect can clear the row.
			mConnectedClientId = pClientId;
			mConnectedClientHost = pHostName;
			mConnectedClientUserName = pUserName;
			editSnpSessionDbgTable(pClientId, pHostName, pUserName, SESSION_STATE4_DBGTABLE.CONNECT);
			mMessageBroker.connect(pMsgTxfrAgent);
			return (IMessageTransferAgent)mMessageBroker;
		} catch (Exception e) {
			// Any failure, including a refused client, reaches the caller as an IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Edits the {@link SnpSessionDbg} repository data to record or clear the
	 * connected client, or to remove the entry when the session ends.
	 *
	 * @param pClientId
	 *            The client id
	 * @param pHostName
	 *            The host name
	 * @param pUserName
	 *            The user name
	 * @param pAction
	 *            The state change to record.
	 */
	synchronized private void editSnpSessionDbgTable(final String pClientId, final String pHostName,
			final String pUserName, final SESSION_STATE4_DBGTABLE pAction) throws DebuggerClientInfoUpdateException {
		final SessionHierarchyFrameset.RootThreadlaunchingFrame rootFrame = (SessionHierarchyFrameset.RootThreadlaunchingFrame)frameset
				.getRootFrame();
		if (rootFrame != null && rootFrame.sessRef != null) {
			// The root frame only holds a weak reference to the session
			IDebuggableSession sess = rootFrame.sessRef.get();
			if (sess != null) {
				oracle.odi.core.security.SecurityManager sm = sess.getOdiInstance().getSecurityManager();
				IAgentCredential cred = sess.getCredentialProvider().getCredential();
				Authentication userAuth = null;
				if (cred.isRunAsStrategy() && pUserName != null) {
					try {
						userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword(), pUserName);
					} catch (Exception e) {
						AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e,
								sess.getSessNo().toString(), getClass().getName());
					}
				}
				if (userAuth == null)
					userAuth = sm.createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
				Authentication origAuth = null;
				try {
					if (sm.hasCurrentThreadAuthentication()) {
						origAuth = sm.getCurrentAuthentication();
						sm.clearCurrentThreadAuthentication();
					}
					sm.setCurrentThreadAuthentication(userAuth);
					DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(sess.getOdiInstance());
					// Auto-commit so the client information is visible at once outside this
					// transaction.
					dwgTemplate.setUseAutoCommit(true);
					dwgTemplate.execute(new IWorkRepositoryDwgObjectCallback() {

						@Override
						public Object doAction(final DwgSecurityManager pSecurityToken,
								final DwgConnectConnection pMasterRepository,
								final DwgConnectConnection pWorkRepository) {
							try {
								SnpSessionDbg dbgEntry = (SnpSessionDbg)GeneratedSnpSessionDbg.getObjectByIdent(
										new SnpsParam[] {
												new SnpsParam(sess.getSessNo(), Types.NUMERIC, "SESS_NO") },
										pWorkRepository, pMasterRepository, pSecurityToken);
								if (dbgEntry != null) {
									// CONNECT writes the client fields, DISCONNECT blanks them,
									// SESSION_END deletes the row; with no row nothing happens.
									if (pAction != SESSION_STATE4_DBGTABLE.SESSION_END) {
										dbgEntry.setDbgClientId(
												pAction == SESSION_STATE4_DBGTABLE.DISCONNECT ? "" : pClientId);
										dbgEntry.setDbgClientHost(pHostName != null
												&& pAction != SESSION_STATE4_DBGTABLE.DISCONNECT ? pHostName : "");
										dbgEntry.setDbgClientUser(pUserName != null
												&& pAction != SESSION_STATE4_DBGTABLE.DISCONNECT ? pUserName : "");
										dbgEntry.update();
									} else {
										dbgEntry.delete();
									}
								}
							} catch (Exception ex) {
								AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.exception", ex,
										mDebugConfig.getSessId());
								throw new DebuggerClientInfoUpdateException(
										"Unable to update client connection information", ex);
							}
							return null;
						}
					});

				} finally {
					// Make sure that we restore our original authentication
					if (sm.hasCurrentThreadAuthentication()) {
						sm.clearCurrentThreadAuthentication();
					}
					if (origAuth != null) {
						sm.setCurrentThreadAuthentication(origAuth);
					}
				}
			}
		} else {
			// Without a root frame or session reference the row cannot be located, so the failure
			// is raised.
			String error = "Unexpected state in DebugSessionObserver.editSnpSessionDbgTable, rootFrame [" + rootFrame
					+ "]";
			if (rootFrame != null) {
				error += ("\n rootFrame.sessRef [" + rootFrame.sessRef + "]");
			}
			AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.exception", error);
			throw new DebuggerClientInfoUpdateException(error);
		}
	}

	private static enum SESSION_STATE4_DBGTABLE {
		CONNECT,

		DISCONNECT,

		SESSION_END
	};

	static final String SESSION_TASK_THREAD = "SESS_TASK__";
	static final String SESSION_THREAD = "SESS__";
	private static final String SESSION_STEP_THREAD = "SESS_STEP__";

	private static class DaemonThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		DaemonThreadFactory() {
			// Threads join the security manager's group when one is installed, otherwise the
			// creating thread's group.
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = "daemon_pool-" + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(final Runnable r) {
			// A stack size of 0 leaves the choice to the JVM.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			t.setDaemon(true);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}

}
