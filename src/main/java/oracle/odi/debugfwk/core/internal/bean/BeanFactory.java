package oracle.odi.debugfwk.core.internal.bean;

import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.state.IDebugDataProvider;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.IVariable;
import oracle.odi.debugfwk.core.internal.state.impl.Code;

/**
 * Provides the ability to create contextual Beans for consumption by Clients.
 *
 */
public class BeanFactory
{
   /**
    * Create a Thread Bean for a Thread object with the given suspension state.
    *
    * @param thread -> Thread object to convert into Bean
    * @param isSuspended true if thread is suspended
    * @param isAtBreakpoint true if thread is at breakpoint
    * @return The converted Thread Bean
    */
   public static IThreadBean createBeanFromThread(IExecutionThread thread, boolean isSuspended,
           boolean isAtBreakpoint)
   {
      // Ancestors are built through the two-argument overload. Each parent therefore reports its
      // own suspended state, while all of them carry this thread's isAtBreakpoint flag. Recursion
      // stops at the first thread whose parent is null.
      return new ThreadBean(thread.getKey(), isAtBreakpoint, isSuspended, thread
            .getIdentifier(), thread.getType(), (thread.getParentThread() == null) ? null
            : BeanFactory.createBeanFromThread(thread.getParentThread(), isAtBreakpoint));
   }

   /**
    * Create a Thread Bean for a Thread object, taking the suspension state from the thread.
    *
    * @param thread -> Thread object to convert into Bean
    * @param isAtBreakpoint true if thread is at breakpoint
    * @return Thread Bean
    */
   public static IThreadBean createBeanFromThread(IExecutionThread thread, boolean isAtBreakpoint)
   {
      // The suspended state comes from the thread itself. The parent goes through the
      // three-argument overload with its own getSuspended(), so every bean in the chain reflects
      // its own thread's state.
      return new ThreadBean(thread.getKey(), isAtBreakpoint, thread.getSuspended(), thread.getIdentifier(), 
            thread.getType(), (thread.getParentThread() == null) ? null : BeanFactory
                  .createBeanFromThread(thread.getParentThread(), thread.getParentThread().getSuspended(),
                        isAtBreakpoint));
   }

   public static IVariableBean createBeanFromVariable(IVariable pVar)
   {
      return new VariableBean(pVar.getName(), pVar.getScope(), pVar.getDataType(), pVar
            .getValue());
   }

   /**
    * Stages that are not IDebugDataProvider get DEBUG_DATA_PROVIDER_NONE and a newly built Code
    * instead of their interpreted code.
    */
   public static IExecutionStageBean createBeanFromExecutionStage(IExecutionStage stage,
            short currrentStageState)
   {
      return new ExecutionStageBean(stage.getId(), stage.getLocation(), stage.getType(),
            currrentStageState, stage instanceof IDebugDataProvider ? ((IDebugDataProvider) stage)
                  .getDebugDataProvidingMode() : ProtocolIds.DEBUG_DATA_PROVIDER_NONE,
            stage instanceof IDebugDataProvider ? ((IDebugDataProvider) stage)
                  .getInterpretedCode() : new Code("", "", true, true));
   }
}
