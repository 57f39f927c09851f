/*
 * Unchecked exception raised by adapter code that carries either a plain message or an
 * IMessageHandle. When a handle is set, every message query delegates to it; otherwise each query
 * falls back to the plain Throwable message or to null.
 */
package oracle.odi.domain.adapter;

import java.util.Locale;

public class AdapterException extends RuntimeException {
	/**
	 * Null means plain-message mode; the two handle constructors set it.
	 */
	private IMessageHandle mMessageHandle = null;

	public AdapterException(String msg) {
		super(msg);
	}

	public AdapterException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * No message is passed to RuntimeException, so the inherited message is null and all text
	 * comes from the handle.
	 */
	public AdapterException(IMessageHandle messageHandle) {
		this.mMessageHandle = messageHandle;
	}

	/**
	 * The inherited message becomes the cause's toString, but getMessage ignores it because the
	 * handle is set.
	 */
	public AdapterException(IMessageHandle messageHandle, Throwable cause) {
		super(cause);
		this.mMessageHandle = messageHandle;
	}

	public String getMessage() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessage();
		}
		return super.getMessage();
	}

	/**
	 * Without a handle no locale is applied and the plain message is returned.
	 */
	public String getMessage(Locale locale) {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessage(locale);
		}
		return super.getMessage();
	}

	/**
	 * With no handle the message text itself serves as the key.
	 */
	public String getMessageKey() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessageKey();
		}
		return getMessage();
	}

	public Object[] getMessageArguments() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessageArguments();
		}
		return null;
	}

	public String getMessageID() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessageID();
		}
		return null;
	}

	public String getMessageCause() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getCause();
		}
		return null;
	}

	public String getMessageAction() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getAction();
		}
		return null;
	}

	/**
	 * Returns the plain message when there is no handle, matching
	 * getMessage.
	 */
	public String getLocalizedMessage() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.getMessage();
		}
		return super.getMessage();
	}
}
