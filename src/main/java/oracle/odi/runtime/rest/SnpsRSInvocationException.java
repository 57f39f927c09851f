/*
 * Exception type for REST invocation failures, thrown for example by RetryOnConnectionError when
 * retries run out; each constructor passes its arguments straight to SnpsAbstractException.
 */
package oracle.odi.runtime.rest;

import com.torrorix.tools.core.exception.SnpsAbstractException;

public class SnpsRSInvocationException extends SnpsAbstractException {
    public SnpsRSInvocationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public SnpsRSInvocationException(Throwable pCause) {
        super(pCause);
    }

    public SnpsRSInvocationException() {
        super();
    }

    public SnpsRSInvocationException(String pMessage) {
        super(pMessage);
    }
}
