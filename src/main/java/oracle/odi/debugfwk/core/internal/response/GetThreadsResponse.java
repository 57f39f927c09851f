package oracle.odi.debugfwk.core.internal.response;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.IRunningThreadsResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Data response 200 listing the running threads, each written as a ThreadBean inside a "threads"
 * wrapper.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD) 
public class GetThreadsResponse extends DataResponse implements IRunningThreadsResponse, IJsonAble
{
    @XmlElementWrapper(name="threads")
    @XmlAnyElement
    @XmlElementRef(type=ThreadBean.class)
    private IThreadBean[] runningThreads;

    /**
     * default constructor required by JSON
     */
    public GetThreadsResponse() {
        // Goes through the full constructor, so a freshly created instance already has data type
        // 200 and a null thread array.
        this(-1, null);
    }

    /**
     * constructor for creating a get-running-threads-response object with given threads as payload
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     * @param pRunningThreads the payload for this response
     */
    public GetThreadsResponse(int pCorrelatingRequestId, IThreadBean[] pRunningThreads) {
        super(pCorrelatingRequestId);
        // data response type 200: running threads
        this.setDataResponseType(ProtocolIds.THREADS_RESPONSE);
        // The array is stored by reference; a null array is allowed.
        this.setRunningThreads(pRunningThreads);
    }

    /**
     * accessor method for the array of currently running threads
     */
    @Override
    public IThreadBean[] getRunningThreads()
    {
        return runningThreads;
    }

    /**
     * setter for the thread-array
     */
    void setRunningThreads(IThreadBean[] pThreads)
    {
        this.runningThreads = pThreads;
    }

    /**
     * Equals method
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if(super.equals(obj))
        {
            // Safe to cast only while data type 200 is used by this class alone; super.equals
            // matches on ids, not class.
            GetThreadsResponse res = (GetThreadsResponse)obj;

            // Null arrays on both sides compare equal; element order matters.
            return Arrays.equals(this.getRunningThreads(), res.getRunningThreads());
        }

        return false;
    }
}
