package oracle.odi.core.service.vcs.svn.adapter;

import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception thrown by the SVN adapter, carrying an ODI message and its
 * arguments and, optionally, the underlying cause.
 */
public class OdiSvnAdapterException extends OdiSvnException {

	private static final long serialVersionUID = 6443332411368940582L;

	/**
	 * Message handle plus format arguments, with no underlying cause.
	 */
	public OdiSvnAdapterException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}
	
	/**
	 * Keeps the original failure as the cause so its stack trace is not lost.
	 */
	public OdiSvnAdapterException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}
	
}
