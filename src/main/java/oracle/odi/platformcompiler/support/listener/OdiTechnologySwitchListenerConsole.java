package oracle.odi.platformcompiler.support.listener;

import oracle.odi.platformcompiler.IOdiTechnologySwitchListener;

/**
 * This class is able to print messages on the console.
 *
 *
 */
public class OdiTechnologySwitchListenerConsole implements IOdiTechnologySwitchListener {

	@Override
	public void message(String pMessage) {
		// Each message goes to standard output on its own line.
		System.out.println(pMessage);
	}

}
