/*
 * Asks the debugger to suspend one thread of a session, as a thread-based request of type
 * EVENT_OR_REQ_TYPE_SUSPEND. Every constructor chains down to the three-argument one. The
 * no-argument form, used by JAXB, starts with session -1, no thread and no client id.
 */
package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.ISuspendRequest;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SuspendRequest extends AbstractThreadBasedEventRequest implements ISuspendRequest
{
    public SuspendRequest()
    {
        //Used by JAXB implementation..
        this(-1, null);
    }
    
    public SuspendRequest(long pSessId, IThreadBean thread)
    {
        this(pSessId,thread,null);
    }
    
    public SuspendRequest(long pSessId, IThreadBean thread,String pClientId)
    {
        super(ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND, pSessId, thread,pClientId);
    }
}
