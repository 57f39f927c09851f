package oracle.odi.runtime.agent.invocation;

import oracle.odi.core.exception.OdiException;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;

/**
 * This class is used during agent invocation operations.
 */
public class InvocationException extends OdiException {

	/** The internal error model object. */
	private OdiAgentErrorAckType mError = null;

	/**
	 * Instantiates a new invocation exception.
	 * 
	 * @param pMessageInvoked
	 *            the message invoked
	 * @param pCode
	 *            the code
	 * @param pMessage
	 *            the message
	 */
	public InvocationException(String pMessageInvoked, int pCode, String pMessage) {

		super(pMessage);
		// Every constructor except the response-based one builds a fresh error object, so getCode
		// and getInvocationRequestName never see a null mError there.
		mError = XmlBindHelper.getInstance().createOdiAgentErrorResponse()
				.getValue();
		mError.setMessageInvoked(pMessageInvoked);
		mError.setCode(pCode);
		mError.setErrorMessage(pMessage);
	}

	/**
	 * Instantiates a new invocation exception.
	 * 
	 * @param pMessageInvoked
	 *            the message invoked
	 * @param pCode
	 *            the code
	 * @param pException
	 *            the exception
	 */
	public InvocationException(String pMessageInvoked, int pCode,
			Exception pException) {

		// No error message is set on mError here; only the invoked message name and the code are
		// recorded, and the text comes from the cause.
		super(pException);
		mError = XmlBindHelper.getInstance().createOdiAgentErrorResponse()
				.getValue();
		mError.setMessageInvoked(pMessageInvoked);
		mError.setCode(pCode);
	}

	/**
	 * Instantiates a new invocation exception.
	 * 
	 * @param pMessageInvoked
	 *            the message invoked
	 * @param pCode
	 *            the code
	 * @param pMessage
	 *            the message
	 * @param pException
	 *            the exception
	 */
	public InvocationException(String pMessageInvoked, int pCode,
			String pMessage, Exception pException) {

		super(pMessage, pException);
		mError = XmlBindHelper.getInstance().createOdiAgentErrorResponse()
				.getValue();
		mError.setMessageInvoked(pMessageInvoked);
		mError.setCode(pCode);
		mError.setErrorMessage(pMessage);
	}

	/**
	 * Instantiates a new invocation exception.
	 * 
	 * @param pResponse
	 *            the response
	 */
	public InvocationException(OdiAgentErrorAckType pResponse) {

		// pResponse must not be null; it is dereferenced at once and kept as the error object, so
		// later changes to it show through the getters.
		super(pResponse.getErrorMessage());
		mError = pResponse;
	}

	/**
	 * Gets the invocation request name.
	 * 
	 * @return the invocation request name
	 */
	public String getInvocationRequestName() {

		return mError.getMessageInvoked();
	}

	/**
	 * Gets the code.
	 * 
	 * @return the code
	 */
	public int getCode() {

		return mError.getCode();
	}
}
