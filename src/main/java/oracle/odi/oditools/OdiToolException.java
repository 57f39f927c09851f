/*
 * Checked exception for ODI tool failures, with the four standard Exception constructor forms so
 * that callers can pass a message, a cause, both or neither.
 */
package oracle.odi.oditools;

@SuppressWarnings("serial")
public class OdiToolException extends Exception {
    public OdiToolException() {
        super();
    }

    public OdiToolException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public OdiToolException(String pMessage) {
        super(pMessage);
    }

    public OdiToolException(Throwable pCause) {
        super(pCause);
    }

}
