/*
 * Checked exception for import and export errors, built from a message handle with optional format
 * arguments and cause; every constructor passes straight to OdiCheckedException.
 */
package oracle.odi.core.service.impexp;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiImportExportException extends  OdiCheckedException{

    public OdiImportExportException(MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiImportExportException(MessageHandle pErrorMsg) {
        super(pErrorMsg);
    }

    public OdiImportExportException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
        super(pCause, pErrorMsg,pMsgArgs);
    }

}
