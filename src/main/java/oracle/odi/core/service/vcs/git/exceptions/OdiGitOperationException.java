/*
 * Checked exception for failed Git operations, wrapping adapter or VCS errors.
 */
package oracle.odi.core.service.vcs.git.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiGitOperationException extends OdiGitException {

	private static final long serialVersionUID = 2716387793741723471L;

	/**
	 * The null cast to Object[] passes a null argument array instead of a one-element array
	 * holding null.
	 */
	public OdiGitOperationException(Throwable pCause) {
		super(pCause, null, (Object[]) null);
	}

	public OdiGitOperationException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	public OdiGitOperationException(Throwable pCause, MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
