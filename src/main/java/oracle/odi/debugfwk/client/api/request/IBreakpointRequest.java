package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.core.ILocatable;
import oracle.odi.debugfwk.core.internal.state.IBreakpoint;

/**
 * Implementations of this interface represent breakpoint requests.  Breakpoint requests are associated with
 * the following:
 * <ol>
 * <li>an <code>IBreakpoint</code> instance that represents the requested breakpoint.
 * <li>the <code>ILocation</code> of the breakpoint
 * </ol>.
 * The <code>IEventRequestManager</code>'s <code>createBreakpointRequest</code> is the most definitive way of creating/understanding
 * the semantics of the class usage.
 *
 */
public interface IBreakpointRequest extends IEventRequest, ILocatable {

    /**
     * Returns the <code>IBreakpoint</code> object representing the breakpoint
     * @return IBreakpoint
     */
    public IBreakpoint getBreakpoint();

    /**
     * Sets the <code>IBreakpoint</code> object representing the breakpoint
     * @param theBrkpt
     */
    public void setBreakpoint( IBreakpoint theBrkpt );

}
