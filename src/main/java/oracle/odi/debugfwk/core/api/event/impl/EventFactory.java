/*
 * Builds the events sent when a running thread stops. It turns live thread and stage state into
 * bean snapshots through BeanFactory and then wraps them. Breakpoint hits carry only the thread
 * snapshot plus the stage's location. Step and suspend events also carry an execution-stage bean
 * built for the given beforeOrAfter position, and they take their location from that bean.
 */
package oracle.odi.debugfwk.core.api.event.impl;

import oracle.odi.debugfwk.client.impl.request.AbstractThreadBasedEventRequest;
import oracle.odi.debugfwk.client.impl.request.BreakpointRequest;
import oracle.odi.debugfwk.client.impl.request.StepRequest;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.internal.bean.BeanFactory;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;

public class EventFactory
{
    public static BreakpointEvent createBreakpointHitEvent(IExecutionThread thread,
            IExecutionStage frame,
            BreakpointRequest request)
    {
        // The second flag follows the thread's own suspended state, while the step and suspend
        // paths pass true; the last flag is true only here.
        IThreadBean threadBean = BeanFactory.createBeanFromThread(thread, thread.getSuspended(), true);
        return new BreakpointEvent(request,
            frame.getLocation(),
            threadBean);
    }
    
    public static StepEvent createSteppedEvent(IExecutionThread thread,
            IExecutionStage frame,
            StepRequest request,
            short beforeOrAfter)
    {
        IThreadBean threadBean = BeanFactory.createBeanFromThread(thread, true, false);
        // beforeOrAfter goes straight to the stage bean, whose location StatefulEvent copies into
        // the event.
        IExecutionStageBean executionBean = BeanFactory.createBeanFromExecutionStage(frame, beforeOrAfter);
        return new StepEvent(threadBean, executionBean, request);
    }

    
    public static SuspendEvent createSuspendedEvent(IExecutionThread thread,
            IExecutionStage frame,
            AbstractThreadBasedEventRequest request,
            short beforeOrAfter)
    {
        IThreadBean threadBean = BeanFactory.createBeanFromThread(thread, true, false);
        IExecutionStageBean executionBean = BeanFactory.createBeanFromExecutionStage(frame, beforeOrAfter);
        return new SuspendEvent(threadBean, executionBean, request);
    }


}
