package oracle.odi.debugfwk.core.api.event;

import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;

/**
 * Unlike breakpoints events, classes listening for this event type are probably interested in the current thread as well.
 */
public interface IStatefulEvent extends ILocatableEvent
{
    
    /**
     * Thread state at the moment the event was raised.
     */
    public IThreadBean getThreadBean();

    /**
     * Stage being executed when the event was raised; its location is the event's location.
     */
    public IExecutionStageBean getExecutionStage();

}
