package oracle.odi.exception;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.internal.util.MessageHandle;

/**
 * abstract class for all unchecked exceptions in the ODI environment
 * 
 */
public abstract class OdiUncheckedException extends RuntimeException {

	private static final long serialVersionUID = -2280686261932540485L;

	/**
	 * The message handle for this exception.
	 */
	private MessageHandle mErrorMsgHandle;

	/**
	 * The arguments of the message
	 */
	private transient Object[] mMessageArgs;

	/**
	 * Constructs this exception object.
	 * 
	 * @param pErrorMsg
	 *            The message handle for this exception.
	 * @param pMsgArgs
	 *            The arguments of the message (optional)
	 */
	protected OdiUncheckedException(final MessageHandle pErrorMsg, Object... pMsgArgs) {
		this(null, pErrorMsg, pMsgArgs);
	}

	/**
	 * Constructs this exception object.
	 * 
	 * @param pCause
	 *            another exception causing this one (optional)
	 * @param pErrorMsg
	 *            The message handle for this exception.
	 * @param pMsgArgs
	 *            The arguments of the message (optional)
	 */
	protected OdiUncheckedException(final Throwable pCause, final MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pCause);
		mErrorMsgHandle = pErrorMsg;
		mMessageArgs = pMsgArgs;
	}

	public String getLocalizedMessage(final Locale pLocale) {
		return ErrorMessageUtils.buildErrorMessage(this.getCause(), pLocale, mErrorMsgHandle, mMessageArgs);
	}

	@Override
	public String getLocalizedMessage() {
		final Locale lLocale = Locale.getDefault();
		return getLocalizedMessage(lLocale);
	}

	@Override
	public String getMessage() {
		return getLocalizedMessage();
	}

	public MessageHandle getErrorMsgHandle() {
		return mErrorMsgHandle;
	}

	/**
	 * Gets the error code associated with this exception.
	 * 
	 * @return The error code, or an empty string if there is no message handle.
	 */
	public String getErrorID() {
		// With a null handle this returns an empty string instead of throwing.
		return mErrorMsgHandle == null ? "" : mErrorMsgHandle.getMessageID();
	}

	/**
	 * Method used for serialization of the object. The arguments of the
	 * message are written after the default fields; non-serializable arguments
	 * are written as their string form.
	 * 
	 * @param pOutputStream
	 *            The stream into which the data is written.
	 * @throws java.io.IOException
	 *             An error occured during the serialization of the data.
	 */
	private void writeObject(final ObjectOutputStream pOutputStream) throws java.io.IOException {
		// The default fields are written first, then the argument count, then each argument;
		// readObject relies on exactly that order.
		pOutputStream.defaultWriteObject();
		if (mMessageArgs == null) { // handles safely the null-size case
			pOutputStream.writeInt(0);
		} else {
			pOutputStream.writeInt(mMessageArgs.length);
			for (Object lArg : mMessageArgs) {
				if(lArg != null && !(lArg instanceof Serializable)) {
					// A non-serializable argument is replaced by its toString form, so after
					// deserialization that slot holds a String.
					pOutputStream.writeObject(lArg.toString());
				} else {
					pOutputStream.writeObject(lArg);
				}
			}
		}
	}

	/**
	 * Method used for deserialization of the object. The arguments of the
	 * message are read after the default fields.
	 * 
	 * @param pInputStream
	 *            The stream from which the data is read.
	 * @throws java.io.IOException
	 *             An error occured during the deserialization of the data.
	 * @throws java.lang.ClassNotFoundException
	 *             The class of the object has not been found.
	 */
	private void readObject(final ObjectInputStream pInputStream) throws java.io.IOException,
			java.lang.ClassNotFoundException {
		pInputStream.defaultReadObject();
		final int lMessageArgsLength = pInputStream.readInt();
		// A count of zero, which is also what a null array is written as, leaves the arguments
		// null after deserialization.
		if (lMessageArgsLength > 0) {
			mMessageArgs = new Object[lMessageArgsLength];
			for (int i = 0; i < lMessageArgsLength; ++i) {
				mMessageArgs[i] = pInputStream.readObject();
			}
		}
	}

}
