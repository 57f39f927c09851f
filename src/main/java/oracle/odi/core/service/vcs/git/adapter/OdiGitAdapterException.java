/*
 * Exception for Git adapter failures, carrying a message handle with format arguments and
 * optionally a cause. Both constructors pass their arguments unchanged to OdiGitException.
 */
package oracle.odi.core.service.vcs.git.adapter;

import oracle.odi.core.service.vcs.git.exceptions.OdiGitException;
import oracle.odi.internal.util.MessageHandle;

public class OdiGitAdapterException extends OdiGitException {

	private static final long serialVersionUID = 2563088798868089145L;

	public OdiGitAdapterException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	public OdiGitAdapterException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}
}
