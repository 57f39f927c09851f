package oracle.odi.debugfwk.server.internal.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.client.impl.request.AbstractThreadBasedEventRequest;
import oracle.odi.debugfwk.client.impl.request.BreakOnErrorRequest;
import oracle.odi.debugfwk.client.impl.request.BreakpointRequest;
import oracle.odi.debugfwk.client.impl.request.StepRequest;
import oracle.odi.debugfwk.client.impl.request.SuspendRequest;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.api.event.impl.EventFactory;
import oracle.odi.debugfwk.core.api.event.impl.ThreadBeginEvent;
import oracle.odi.debugfwk.core.api.event.impl.ThreadEndEvent;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.bean.BeanFactory;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.AbstractExecutionThread;
import oracle.odi.debugfwk.server.IDisconnectListener;
import oracle.odi.debugfwk.server.api.IEventManager;
import oracle.odi.debugfwk.server.api.IJavaThreadToExecutionThreadMap;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * Decides, at each step entry, exit or error, whether the executing thread should suspend, and
 * keeps the map of live execution threads by key.
 */
public class DebugStateManager implements IEventManager, IDisconnectListener {

	private DebugConfiguration mDebugConfig;
	private boolean mIsConnected;
	private Map<ExecutionThreadKey, AbstractExecutionThread> threadsMap;
	/**
	 * Single shared slot rather than per Java thread: the key from the most recent newThread
	 * applies to every caller.
	 */
	private IJavaThreadToExecutionThreadMap mThreadMapper = new IJavaThreadToExecutionThreadMap() {
		Object mKey;

		@Override
		public void set(Object pKey) {
			mKey = pKey;
		}

		@Override
		public Object get() {
			return mKey;
		}
	};
	private RequestManager mRequestManager;
	
	/**
	 * Counts root-thread entries of type 1 frames; suspend-on-first-step fires only when this
	 * count is exactly 1, then the increment keeps it from firing again.
	 */
	private int count = 0;

	public DebugStateManager(DebugConfiguration pDebugConfig) {
		mDebugConfig = pDebugConfig;
		threadsMap = new ConcurrentHashMap<ExecutionThreadKey, AbstractExecutionThread>();
	}

	public void init(RequestManager pRequestManager) {
		mRequestManager = pRequestManager;
	}

	public IExecutionThread enter(IExecutionStage frame, IEventManager.StackBehavior behavior,
			AbstractExecutionThread pThread) throws InterruptedException {
		//TODO:: Verify the position of code
		//++++ only when currently root execution thread is passing ++++
		if (frame.getType() == IExecutionStage.Type.SESS_STEP && pThread.getParentThread() == null
				&& behavior == StackBehavior.continueStack) {
			++count;
		}
		//++++===========++++
		IExecutionThread thread = null;
		if (behavior == StackBehavior.requireNewStack) {
			thread = newThread(frame, pThread);
		} else if (behavior == StackBehavior.continueStack) {
			ExecutionThreadKey key = getThreadKey();
			// No key recorded yet, so a continueStack entry starts a new thread instead.
			if (key == null) {
				/*
				 * Above condition implies there is trace by fwk but not by the server - when debugging and started
				 * session by running part of the scenario in designer ... it will attach the session to the debugger
				 * yet the trace points are not encountered while in normal mode
				 */
				thread = newThread(frame, pThread);
			} else {
				thread = continueThread(key, frame, pThread);
			}
		}
		// Reached only when behavior is null, since both enum values assign a thread.
		if (thread == null) {
			throw new IllegalStateException("Invalid StackBehavior");
		}

		//+++ first step for supporting suspend before executing first step ++++
		// TODO :: Why count check?
		// TODO :: requestManagerへmIsConnected経由でアクセスするの何とかなりそう
		if (mDebugConfig.isSuspendOnFirstStep() && count == 1) {
			// Suspends pThread without notifying the client, and without checking mIsConnected.
			suspend(pThread, frame, ProtocolIds.STAGE_ABOUT_TO_START_STATE, null, false);
			++count;
		} else if (mIsConnected) {
			// Request matching is skipped entirely while no client is connected.
			IEventRequest request = mRequestManager.match(thread, frame);
			if (request != null) {
				suspend(thread, frame, ProtocolIds.STAGE_ABOUT_TO_START_STATE, request, true);
			}
		}

		return thread;
	}

	public void exit(IExecutionThread thread, IExecutionStage frame, boolean dispose) throws InterruptedException {
		// The match runs even while disconnected, so a matching step request is still consumed
		// from the request list.
		IEventRequest request = mRequestManager.match(thread, frame);
		if (mIsConnected && request != null) {
			suspend(thread, frame, ProtocolIds.STAGE_ABOUT_TO_END_STATE, request, true);
		}
		if (dispose) {
			dispose(thread, frame);
		}
	}

	public void error(IExecutionThread thread, IExecutionStage frame) throws InterruptedException {
		if (mIsConnected && mDebugConfig.isBreakOnError()) {
			// NumberFormatException if the session id is not numeric.
			IEventRequest cause = new BreakOnErrorRequest(Long.parseLong(mDebugConfig.getSessId()),
					BeanFactory.createBeanFromThread(thread, true, false));
			suspend(thread, frame, ProtocolIds.STAGE_ABOUT_TO_END_STATE, cause, true);
		}
	}

	public void childInitiate(IEvent pEvt) {
		mRequestManager.sendEvent(pEvt);
	}

	public void disconnected() {
		mIsConnected = false;
		// Releases every suspended thread so execution does not stay blocked with no client
		// attached.
		for (AbstractExecutionThread thread : this.threads().values()) {
			if (thread.getSuspended()) {
				resume(thread, true);
			}
		}
	}

	public void connected() {
		mIsConnected = true;
	}

	/*
	 * Resumes the given thread. The pDebugDataDone flag mainly acts as indicator for detaching the client that all
	 * the data is prepared
	 */
	public void resume(AbstractExecutionThread thread, boolean pDebugDataDone) {
		thread.resume(pDebugDataDone);
	}

	/**
	 * Terminates every thread in the map, suspended or not.
	 */
	public void unblock() {
		for (AbstractExecutionThread thread : this.threads().values()) {
			thread.terminate();
		}
	}

	public Map<ExecutionThreadKey, AbstractExecutionThread> threads() {
		return threadsMap;
	}

	@Override
	public void dispose(IExecutionThread thread, IExecutionStage frame) {
		thread.remove(frame);
		if (thread.getFrames().isEmpty()) {
			// A suspended thread keeps its map entry and sends no end event.
			if (thread.getSuspended()) {
				// TODO investigate if we need a log here
				return;
			}
			// Root threads are never removed from the map and get no ThreadEndEvent.
			if (thread.getParentThread() == null) {
				// don't publish the event
			} else if (threadsMap.remove(thread.getKey()) != null) {
				IEvent event = new ThreadEndEvent(frame.getLocation(), thread.getIdentifier());
				mRequestManager.sendEvent(event);
			}
		}
	}

	/**
	 * Puts the event thread to suspend and sends the corresponding the event to client
	 * 
	 * @param thread
	 * @param frame
	 * @param beforeOrAfter
	 * @param cause
	 * @param pNotifyClient
	 * @throws InterruptedException 
	 */
	private void suspend(IExecutionThread thread, IExecutionStage frame, short beforeOrAfter, IEventRequest cause,
			boolean pNotifyClient) throws InterruptedException {
		if (cause == null) {
			cause = new SuspendRequest(Long.parseLong(mDebugConfig.getSessId()),
					BeanFactory.createBeanFromThread(thread, true, false));
		}
		// prepareSuspend runs before the event is sent so the thread is already marked for
		// suspension when the client reacts; suspend() then blocks.
		thread.prepareSuspend();
		if (pNotifyClient) {
		    AgentDebuggerLogger.log(Level.FINE,"Server says: Informing client that about to suspend thread");
			IEvent event = createEvent(thread, frame, cause, beforeOrAfter);
			mRequestManager.sendEvent(event);
		}
		thread.suspend();
	}

	/**
	 * Convenience method to create steppedEvent or BreakpointHit event or suspendedEvent
	 * 
	 * @param thread
	 * @param frame
	 * @param request
	 * @param beforeOrAfter
	 * @return the event, or null for other request types
	 */
	private IEvent createEvent(IExecutionThread thread, IExecutionStage frame, IEventRequest request,
			short beforeOrAfter) {

		// Types: 1 breakpoint, 2 step, 3 suspend, 6 break on error. Any other type yields null,
		// which is then sent.
		if (request.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT) { // breakpoint
			return EventFactory.createBreakpointHitEvent(thread, frame, (BreakpointRequest) request);
		} else if (request.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND
				|| request.getRequestType() == ProtocolIds.EVENT_BREAK_ON_ERROR) { // suspend or break on error
			return EventFactory.createSuspendedEvent(thread, frame, (AbstractThreadBasedEventRequest) request, beforeOrAfter);
		} else if (request.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_STEP) { // step
			return EventFactory.createSteppedEvent(thread, frame, (StepRequest) request, beforeOrAfter);
		} else {
		    return null;
		}
	}

	/**
	 * Creates a new thread for the session with the given frame
	 * 
	 * @param frame
	 * @param thread
	 * @return
	 */
	private AbstractExecutionThread newThread(IExecutionStage frame, AbstractExecutionThread thread) {
		// Uses the caller-supplied thread; its key becomes the shared mapper slot.
		thread.add(frame);
		setThreadKey(thread.getKey());
		threadsMap.put(thread.getKey(), thread);
		if (thread.getParentThread() != null) {
			// only child threads are announced to the client
			IEvent event = new ThreadBeginEvent(frame.getLocation(),
					BeanFactory.createBeanFromThread(thread, false));
			mRequestManager.sendEvent(event);
		}
		return thread;
	}

	private AbstractExecutionThread continueThread(ExecutionThreadKey key, IExecutionStage frame,
			AbstractExecutionThread pThread) {
		// Adds the frame under the thread's own lock; the key argument is not used.
		pThread.acquire();
		try {
			pThread.add(frame);
			return pThread;
		} finally {
			pThread.release();
		}
	}

	private ExecutionThreadKey getThreadKey() {
		if (mThreadMapper != null) {
			return (ExecutionThreadKey) mThreadMapper.get();
		}
		return null;
	}

	private void setThreadKey(ExecutionThreadKey key) {
		if (mThreadMapper != null) {
			mThreadMapper.set(key);
		}
	}

}
