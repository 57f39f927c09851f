package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.core.ILocatable;
import oracle.odi.debugfwk.core.internal.state.ICode;

/**
 * Implementations of this interface represent code change requests.  Code change requests are associated with
 * an <code>ICode</code> instance that represents the changed code, and with the location it applies to.
 *
 */
public interface ICodeChangeRequest extends IEventRequest, ILocatable {

    /**
     * Returns the <code>ICode Object</code> 
     * @return ICode
     */
    public ICode getCode();

    /**
     * Sets the changed <code>ICode</code> object
     * @param theCode
     */
    public void setCode( ICode theCode);
}
