package oracle.odi.debugfwk.core.internal.response;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Data response 205 returning the thread state after a resume.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ResumeResponse extends DataResponse implements IJsonAble {
    @XmlElement(type = ThreadBean.class)
    private IThreadBean threadBean;

    /**
     * default constructor required by JSON
     */
    public ResumeResponse() {
        // Sets data type 205 with no thread and request id -1.
        this(-1, null);
    }

    /**
     * constructor used for instantiating and initializing an Object
     *
     * @param pCorrelatingRequestId correlating SetThreadCommand-Id
     * @param thBean                modified ThreadBean
     */
    public ResumeResponse(int pCorrelatingRequestId, IThreadBean thBean) {
        super(pCorrelatingRequestId);
        // data response type 205: resume
        this.setDataResponseType(ProtocolIds.RESUME_RESPONSE);
        // The thread bean is stored by reference and may be null.
        this.threadBean = thBean;
    }

    /**
     * getter for modified ThreadBean
     */
    public IThreadBean getThreadBean() {
        return this.threadBean;
    }

    /**
     * setter for modified ThreadBean (if necessary)
     */
    void setThreadBean(IThreadBean thBean) {
        this.threadBean = thBean;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            // Guards the cast against a different DataResponse subclass that matched on ids and
            // type.
            if (o instanceof ResumeResponse) {
                // Null thread beans on both sides count as equal.
                return Objects.equals(this.threadBean, ((ResumeResponse) o).getThreadBean());
            }
        }

        return false;
    }
}
