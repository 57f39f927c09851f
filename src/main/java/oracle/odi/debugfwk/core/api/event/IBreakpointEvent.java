/*
 * A locatable event that also exposes the thread it occurred on.
 */
package oracle.odi.debugfwk.core.api.event;

import oracle.odi.debugfwk.core.api.bean.IThreadBean;

public interface IBreakpointEvent extends ILocatableEvent
{
    public IThreadBean getThreadBean();
}
