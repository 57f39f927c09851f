package oracle.odi.platformcompiler.support.listener;

import oracle.odi.platformcompiler.IOdiTechnologySwitchListener;

/**
 * Silent listener : don't print any message.
 *
 *
 */
public class OdiTechnologySwitchListenerSilent implements IOdiTechnologySwitchListener {

	/**
	 * Discards every message, for callers that must supply a listener but want no output.
	 */
	@Override
	public void message(String pMessage) {
		// doing nothing
	}

}
