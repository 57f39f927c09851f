package oracle.odi.debugfwk.core.internal.response;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.IExecutionStageVariables;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.VariableBean;

/**
 * Data response 202 carrying the variables of an execution stage, each written as a VariableBean
 * inside a "vars" wrapper.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetVariablesResponse extends DataResponse implements IExecutionStageVariables, IJsonAble {
    @XmlElementWrapper(name = "vars")
    @XmlAnyElement
    @XmlElementRef(type = VariableBean.class)
    private IVariableBean[] currentVariables;

    /**
     * default constructor required by JSON
     */
    public GetVariablesResponse() {
        // Sets data type 202 with a null variable array and request id -1.
        this(-1, null);
    }

    /**
     * constructor for creating a get-variables-response object with given variables as payload
     * @param pVars the payload for this response
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public GetVariablesResponse(int pCorrelatingRequestId, IVariableBean[] pVars) {
        super(pCorrelatingRequestId);
        // data response type 202: current variables
        this.setDataResponseType(ProtocolIds.VARIABLES_RESPONSE);
        // Stored by reference; null is accepted and kept.
        this.setCurrentVariables(pVars);
    }

    /**
     * accessor method for the array of current variables
     *
     * @return IVariableBean-array of current variables
     */
    @Override
    public IVariableBean[] getCurrentVariables() {
        return currentVariables;
    }

    /**
     * setter for the variables-array
     *
     * @param pVars
     */
    void setCurrentVariables(IVariableBean[] pVars) {
        this.currentVariables = pVars;
    }

    /**
     * Equals method
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            // The extra instanceof check keeps a different DataResponse subclass with matching ids
            // from causing a ClassCastException.
            if (obj instanceof GetVariablesResponse) {
                GetVariablesResponse res = (GetVariablesResponse) obj;

                // Element-wise comparison in order; two null arrays are equal.
                return Arrays.equals(this.getCurrentVariables(), res.getCurrentVariables());
            }
        }

        return false;
    }
}
