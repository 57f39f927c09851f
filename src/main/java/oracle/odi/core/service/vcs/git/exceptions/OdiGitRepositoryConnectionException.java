/*
 * Checked exception for failures reaching a Git repository, with the same three constructor forms
 * as the operation exception.
 */
package oracle.odi.core.service.vcs.git.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiGitRepositoryConnectionException extends OdiGitException {

	/**
	 * Carries only the cause; the message handle and the argument array are both null.
	 */
	public OdiGitRepositoryConnectionException(Throwable pCause) {
		super(pCause, null, (Object[]) null);
	}

	public OdiGitRepositoryConnectionException(MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	public OdiGitRepositoryConnectionException(Throwable pCause,
			MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}

	private static final long serialVersionUID = 8910216968050699601L;

}
