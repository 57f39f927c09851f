/*
 * Checked exception holding a message, an underlying cause, or both, which callers must catch or
 * declare.
 */
package oracle.odi.platformcompiler;

/**
 * custom Odi Technology Switch Exception
 * 
 */
public class OdiTechnologySwitchException extends Exception {
	public OdiTechnologySwitchException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	public OdiTechnologySwitchException(String pMessage) {
		super(pMessage);
	}

	public OdiTechnologySwitchException(Throwable pCause) {
		super(pCause);
	}
}
