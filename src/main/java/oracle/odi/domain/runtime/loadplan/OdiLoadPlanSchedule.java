package oracle.odi.domain.runtime.loadplan;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.scheduling.OdiJobStartupParam;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.scheduling.Recurrence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.util.Assert;

/**
 * LoadPlanSchedule represents a scheduled execution of an OdiLoadPlan.
 * <p>
 * Usage:
 * <ul>
 * <li>
 * Create a new Schedule using the <code>OdiLoadPlanSchedule</code> constructor.</li> 
 * <li>
 * Use {@link #getLoadPlan()} to get the scheduled OdiLoadPlan object</li>
 * <li>
 * Use {@link #createJobStartupParam(OdiLoadPlanVariable, Object)} to create a parameter
 * for a variable of the load plan</li>
 * </ul>
 * <p>
 * For more details, see the {@link OdiSchedule} documentation. 
 */
public final class OdiLoadPlanSchedule extends OdiSchedule {

   /**
    * The scheduled plan. Only the private no-argument constructor leaves it null.
    */
   private OdiLoadPlan loadPlan;

   @SuppressWarnings("unused")
	private OdiLoadPlanSchedule() {
      super();
	}

   /**
    * Constructor, using an on-agent-startup recurrence.  
    * @param pLoadPlan load plan to schedule
    * @param pContextCode context code in which the load plan will be executed
    * @param pLogicalAgentName logical agent name used to locate the executing agent
    * @see #OdiLoadPlanSchedule(OdiLoadPlan, String, String, Recurrence)
    */
   public OdiLoadPlanSchedule(OdiLoadPlan pLoadPlan, String pContextCode, String pLogicalAgentName) {
      // With no recurrence given, the schedule fires each time the agent starts.
      this(pLoadPlan, pContextCode, pLogicalAgentName, Recurrence.createOnAgentStartupRecurrence());
   }

   /**
    * Constructor.  
    * @param pLoadPlan LoadPlan to refer to
    * @param pContextCode context code in which the load plan will be executed
    * @param pLogicalAgentName logical agent name used to locate the executing agent (similar to sessions)
    * @param pRecurrence recurrence object of this load plan schedule.
    */
   public OdiLoadPlanSchedule(OdiLoadPlan pLoadPlan, String pContextCode, String pLogicalAgentName, Recurrence pRecurrence) {
      // The superclass constructor must run first, so the load plan null check comes after it.
      super(pContextCode, pLogicalAgentName, pRecurrence);

      Assert.notNull(pLoadPlan, "pLoadPlan");
      this.loadPlan = pLoadPlan;
   }

   @Override
   public IRepositoryEntity getSecurityContainer() {
      return getLoadPlan();
   }

   /**
    * @return the Load plan associated to this load plan schedule
    */
   public OdiLoadPlan getLoadPlan() {
      return loadPlan;
   }

   /**
    * @return a fully formed parameter based on the given Variable
    */
   public OdiJobStartupParam createJobStartupParam(OdiLoadPlanVariable pVariable, Object pValue) {
      Assert.notNull(pVariable, "pVariable");
      // The variable must belong to this same plan, as decided by equals. Otherwise the assertion
      // fails with the wrong-parent message.
      Assert.isTrue(getLoadPlan().equals(pVariable.getLoadPlan()), Messages.ERR_RUNTIME_WRONG_VARIABLE_PARENT, new Object[]{"Load Plan."});
      // The data type is mapped by its toString name. A name with no matching VariableType
      // constant makes valueOf throw IllegalArgumentException.
      return super.createJobStartupParam(pVariable.getName(), VariableType.valueOf(pVariable.getDataType().toString()), pValue);
   }

}
