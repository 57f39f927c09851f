/*
 * Checked exception for merge errors, built from a message handle, format arguments and an
 * optional cause. The arguments-only constructor is protected, so it is reachable only from this
 * package or from subclasses.
 */
package oracle.odi.core.service.merge;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiSmartMergeException extends OdiCheckedException {

    protected OdiSmartMergeException(MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiSmartMergeException(MessageHandle pErrorMsg) {
        super(pErrorMsg);
    }

    public OdiSmartMergeException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg, pMsgArgs);
    }

}
