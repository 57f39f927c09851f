/*
 * Checked base exception for the Git integration; it passes a message handle, its format arguments
 * and an optional cause unchanged to the generic VCS exception.
 */
package oracle.odi.core.service.vcs.git.exceptions;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Generic base class for the various ODI-Git integration checked exceptions.
 */
public class OdiGitException extends OdiVcsException {
	private static final long serialVersionUID = 4780455369264895072L;

	public OdiGitException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	public OdiGitException(Throwable pCause, MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
