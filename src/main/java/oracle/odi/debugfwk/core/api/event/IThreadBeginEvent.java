package oracle.odi.debugfwk.core.api.event;

import oracle.odi.debugfwk.core.api.bean.IThreadBean;

/**
 * Raised when a thread begins its execution of the scenario.
 */
public interface IThreadBeginEvent extends ILocatableEvent
{
    /**
     * The thread that has just started executing.
     */
    public IThreadBean getThreadBean();
}
