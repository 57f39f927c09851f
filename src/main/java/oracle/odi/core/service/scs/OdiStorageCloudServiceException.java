/*
 * Checked exception raised by the storage cloud service operations; both constructors pass a
 * message handle and its format arguments to the parent, and the second also attaches the
 * underlying cause.
 */
package oracle.odi.core.service.scs;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiStorageCloudServiceException extends OdiCheckedException
{

	private static final long serialVersionUID = -3364172694944535412L;

	public OdiStorageCloudServiceException(MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pErrorMsg, pMsgArgs);
    }

    public OdiStorageCloudServiceException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
    {
        super(pCause, pErrorMsg, pMsgArgs);
    }
}
