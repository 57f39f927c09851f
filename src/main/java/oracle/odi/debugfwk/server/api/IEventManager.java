/*
 * Runtime callbacks around each execution stage: enter when it starts, exit or error when it ends,
 * dispose to pop its frame, childInitiate to forward an event; enter, exit and error may suspend
 * the calling thread.
 */
package oracle.odi.debugfwk.server.api;

import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.AbstractExecutionThread;

/**
 * An interface that should be implemented to receive/handle runtime callbacks for step and threads entry points.
 *
 */
public interface IEventManager {
	/**
	 * With requireNewStack, enter registers the given thread as a new stack; continueStack pushes
	 * the frame onto the thread already recorded for the caller.
	 */
	public enum StackBehavior {
		continueStack, requireNewStack
	};

	IExecutionThread enter(IExecutionStage frame, StackBehavior beh, AbstractExecutionThread pThread)
			throws InterruptedException;

	void exit(IExecutionThread thread, IExecutionStage frame, boolean dispose) throws InterruptedException;

	void error(IExecutionThread thread, IExecutionStage frame) throws InterruptedException;

	void dispose(IExecutionThread thread, IExecutionStage frame);

	void childInitiate(IEvent pEvt);

}
