/*
 * Builds a thread-based request whose type is always ProtocolIds.EVENT_BREAK_ON_ERROR, because
 * every constructor chains down to the three-argument one, which passes that type to the parent.
 */
package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BreakOnErrorRequest extends AbstractThreadBasedEventRequest implements IJsonAble {

	public BreakOnErrorRequest(){
		// No-argument form for JSON or XML binding: session -1, a null thread and a null client
		// id, though a fresh request id is still drawn from the shared counter.
		this(-1,null);	
	}
	
    public BreakOnErrorRequest(long pSessId, IThreadBean thread){
    	this(pSessId,thread,null);		
		
	}
	
    public BreakOnErrorRequest(long pSessId, IThreadBean thread, String pClientId){
    	super(ProtocolIds.EVENT_BREAK_ON_ERROR,pSessId,thread,pClientId);		
		
	}
}
