package oracle.odi.platformcompiler.support.listener;

import oracle.odi.platformcompiler.IOdiTechnologySwitchListener;

/**
 * Technology switch listener which dispatch the message to child listeners.
 * 
 *
 */
public class OdiTechnologySwitchListenerDispatcher implements IOdiTechnologySwitchListener {

	private IOdiTechnologySwitchListener mListeners[];

	/**
	 * Initialize the dispatcher with an array containing all listeners which will be notified.
	 * 
	 * @param pListeners
	 */
	public OdiTechnologySwitchListenerDispatcher(IOdiTechnologySwitchListener pListeners[]) {
		mListeners = pListeners;
	}

	@Override
	public void message(String pMessage) {
		// A null array makes the dispatcher silent; a null element in the array throws when
		// reached.
		if (mListeners != null) {
			// Listeners are notified in array order with the same message.
			for (IOdiTechnologySwitchListener listener : mListeners) {
				listener.message(pMessage);
			}
		}
	}
}
