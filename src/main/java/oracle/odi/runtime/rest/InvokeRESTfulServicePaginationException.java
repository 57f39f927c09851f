package oracle.odi.runtime.rest;

import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

/**
 * Exception reporting a failure during REST Pagination. 
 */
public class InvokeRESTfulServicePaginationException extends SnpsSimpleMessageException {

	/**
	 * Serial version id
	 */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public InvokeRESTfulServicePaginationException() {
	}
    
    /**
     * Message and cause constructor.
     * @param pMessage The message
     * @param pCause The initial exception. 
     */
    public InvokeRESTfulServicePaginationException(String pMessage, Throwable pCause) {
		// The cause is kept, so the underlying failure still shows in the stack trace.
		super(pMessage, pCause);
	}
    
    /**
     * Single message constructor. 
     */
    public InvokeRESTfulServicePaginationException(String pMessage) {
		super(pMessage);
	}

}
