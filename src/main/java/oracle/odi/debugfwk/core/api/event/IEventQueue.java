package oracle.odi.debugfwk.core.api.event;

/**
 * Consumers take events one at a time, in the order they were queued.
 */
public interface IEventQueue {

	/**
	 * Blocks. Removes an event from the event queue.
	 * @throws InterruptedException
	 */
	public IEvent remove() throws InterruptedException;


	/**
	 * Blocks with a timeout.
	 * @param timeout how long to wait for an event before returning.
	 */
	public IEvent remove(long timeout) throws InterruptedException;
}
