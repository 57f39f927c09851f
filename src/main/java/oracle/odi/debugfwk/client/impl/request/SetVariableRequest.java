/*
 * Asks to set one variable for a given execution thread. It holds the thread key and the variable
 * bean beside the base request fields, and the type is fixed to ProtocolIds.REQ_SET_VARIABLE. The
 * no-argument constructor exists for binding and passes session -1 with null key, client id and
 * variable.
 */
package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.bean.VariableBean;

/**
 * implementation for setting a variable at runtime in the ODI Debugging Run
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SetVariableRequest extends AbstractRequest implements IJsonAble {

	@XmlElement 
	private ExecutionThreadKey key;
	
	/**
	 * Bound as the concrete VariableBean so unmarshalling can fill this interface-typed field.
	 */
	@XmlElement(type = VariableBean.class)
	private IVariableBean varToSet;

	
	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public SetVariableRequest() {
		this(null, -1,null,null);
	}
	
	public SetVariableRequest(ExecutionThreadKey pKey, long pSessId,
			String pClientId, IVariableBean pVarToSet) {
		super(ProtocolIds.REQ_SET_VARIABLE,pSessId,pClientId);
		this.key = pKey;
		this.varToSet = pVarToSet;
	}

	public ExecutionThreadKey getKey() {
		return key;
	}

	void setKey(ExecutionThreadKey pKey) {
		this.key = pKey;
	}

	public IVariableBean getVarToSet() {
		return varToSet;
	}

	void setVarToSet(IVariableBean pVar) {
		this.varToSet = pVar;
	}
	
	@Override
	public boolean equals(Object o){
		// Equal only when the base fields match (client id, request id, type and session) and both
		// the key and the variable bean compare equal; an instance of a subclass also passes the
		// instanceof test.
		if(super.equals(o) && o instanceof SetVariableRequest){
			SetVariableRequest req = (SetVariableRequest)o;
			return this.getKey().equals(req.getKey()) && this.getVarToSet().equals(req.getVarToSet());
		}
		return false;
	}

	
}
