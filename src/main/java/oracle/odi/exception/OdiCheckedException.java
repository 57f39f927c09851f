package oracle.odi.exception;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.internal.util.MessageHandle;

/**
 * abstract class for all checked exceptions in the ODI environment
 * 
 */
public abstract class OdiCheckedException extends Exception {

	/**
	 * The class keeps this serialVersionUID, so streams written by other builds that keep the same
	 * value can still be read.
	 */
	private static final long serialVersionUID = 2478281120080865527L;

	/**
	 * Must be non-null for getErrorID, which dereferences it without a check.
	 */
	private MessageHandle mErrorMsgHandle;

	private transient Object[] mMessageArgs;

	/**
	 * Constructs this exception object.
	 * 
	 * @param pErrorMsg
	 *            The message handle for this exception.
	 * @param pMsgArgs
	 *            The arguments of the message (optional)
	 */
	protected OdiCheckedException(final MessageHandle pErrorMsg, Object... pMsgArgs) {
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
	protected OdiCheckedException(final Throwable pCause, final MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pCause);
		mErrorMsgHandle = pErrorMsg;
		mMessageArgs = pMsgArgs;
	}

	public String getLocalizedMessage(final Locale pLocale) {
		// The message is rebuilt on every call from the handle, the arguments and the cause, so
		// nothing localized is cached in the exception.
		return ErrorMessageUtils.buildErrorMessage(this.getCause(), pLocale, mErrorMsgHandle, mMessageArgs);
	}

	@Override
	public String getLocalizedMessage() {
		final Locale lLocale = Locale.getDefault();
		return getLocalizedMessage(lLocale);
	}

	@Override
	public String getMessage() {
		// Delegating here makes getMessage follow the default locale at the moment it is called,
		// not the locale in effect when the exception was thrown.
		return getLocalizedMessage();
	}

	public MessageHandle getErrorMsgHandle() {
		return mErrorMsgHandle;
	}

	/**
	 * Gets the error code associated with this exception.
	 * 
	 * @return The error code.
	 */
	public String getErrorID() {
		// Throws NullPointerException when the exception was built with a null handle, unlike the
		// unchecked sibling, which returns an empty string.
		return mErrorMsgHandle.getMessageID();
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
		// The default fields come first; readObject must read them in the same order, followed by
		// the count and then the arguments.
		pOutputStream.defaultWriteObject();
		if (mMessageArgs == null) { // handles safely the null-size case
			// A null array is written as length zero, so after a round trip it stays null rather
			// than becoming an empty array.
			pOutputStream.writeInt(0);
		} else {
			pOutputStream.writeInt(mMessageArgs.length);
			for (Object lArg : mMessageArgs) {
				if(lArg != null && !(lArg instanceof Serializable)) {
					// A non-serializable argument would make the whole write fail, so its toString
					// form is sent instead; the reader then gets a String in that slot.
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
		// A zero or negative count leaves the arguments null, which matches how writeObject
		// encodes a null array.
		if (lMessageArgsLength > 0) {
			mMessageArgs = new Object[lMessageArgsLength];
			for (int i = 0; i < lMessageArgsLength; ++i) {
				mMessageArgs[i] = pInputStream.readObject();
			}
		}
	}

}
