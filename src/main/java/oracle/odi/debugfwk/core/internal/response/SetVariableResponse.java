package oracle.odi.debugfwk.core.internal.response;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.VariableBean;

/**
 * Data response 204 returning the variable as it is after being changed.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SetVariableResponse extends DataResponse implements IJsonAble {
    @XmlElement(type = VariableBean.class)
    private IVariableBean modifiedVar;

    /**
     * default constructor required by JSON
     */
    public SetVariableResponse() {
        // Sets data type 204 with no variable and request id -1.
        this(-1, null);
    }

    /**
     * constructor used for instantiating and initializing an Object
     *
     * @param pCorrelatingRequestId correlating SetVariablesCommand-Id
     * @param newVar                modified (new) variable
     */
    public SetVariableResponse(int pCorrelatingRequestId, IVariableBean newVar) {
        super(pCorrelatingRequestId);
        // data response type 204: set variable
        this.setDataResponseType(ProtocolIds.SET_VARIABLE_RESPONSE);
        // The variable bean is stored by reference and may be null.
        this.modifiedVar = newVar;
    }

    /**
     * getter for modified Variable
     */
    public IVariableBean getModifiedVar() {
        return this.modifiedVar;
    }

    /**
     * setter for modified Variable (if necessary)
     */
    void setModifiedVar(IVariableBean pVar) {
        this.modifiedVar = pVar;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            // Guards the cast against a different DataResponse subclass that matched on ids and
            // type.
            if (o instanceof SetVariableResponse) {
                // Null on both sides counts as equal; otherwise the variable's own equals decides.
                return Objects.equals(this.modifiedVar, ((SetVariableResponse) o).getModifiedVar());
            }
        }

        return false;
    }
}
