package oracle.odi.platformcompiler;

/**
 * message listener during the transformation
 * 
 */
public interface IOdiTechnologySwitchListener {

	/**
	 * Receives each progress text produced while a transformation runs.
	 */
	void message(String pMessage);
}
