/*
 * Gathers the EclipseLink class descriptors for one group of mapped types into a single read-only
 * collection, which a caller can register with a persistence session or project. The one static
 * method creates each descriptor factory, calls its createClassDescriptor method once, and appends
 * the result to a local list in the order the calls are written. The class holds no fields and
 * keeps nothing between calls, so each invocation builds a new list from newly created factory
 * objects. A failure in any factory ends the method with that exception, and no partial collection
 * reaches the caller.
 */
package oracle.odi.core.persistence.toplink.mappings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * Has only a static method and no state, so instances serve no purpose, though the class still has
 * the implicit public constructor. To add a mapped type to this group, add one more factory call
 * inside getDescriptors; nothing else here needs to change.
 */
public class WorkRuntimeDescriptors
{
	/**
	 * Returns 79 descriptors, one for each factory call below, in call order. The broad throws
	 * clause lets any checked exception from a factory's createClassDescriptor pass to the caller
	 * unchanged. The method neither catches nor retries, so the first failing factory stops the
	 * build, and descriptors already made for earlier entries are dropped along with the local
	 * list. Calling it twice produces two separate collections, built from separate factory
	 * instances.
	 */
	public static Collection<ClassDescriptor> getDescriptors()
		throws Exception
	{
		// The backing list is local and is never returned directly; only the read-only wrapper
		// leaves this method. Callers therefore cannot add or remove entries, and the list cannot
		// change after the method returns. An ArrayList keeps insertion order, so the iteration
		// order of the result matches the order of the calls that follow.
		ArrayList<ClassDescriptor> descriptors = new ArrayList<ClassDescriptor>();
		// Each entry follows the same pattern. A new factory is created inline, used once for its
		// createClassDescriptor call, and then discarded without being stored. Any configuration
		// the descriptor needs must therefore come from the factory itself, because nothing is
		// passed in from here.
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.ExplicitDateDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.ExpTextDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.IFlexFieldUserDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCaseElseDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCaseElseInstanceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCaseWhenDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCaseWhenInstanceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCecScenarioDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiJobStartupParamDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanCaseConditionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanElementDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanExceptionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceCaseConditionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceElementDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceExceptionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceExceptionLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceExceptionVariableLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceRunDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepCaseDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepContainerDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepParallelDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepRunScenarioDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepSerialDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceStepVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanInstanceVariableLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanScheduleDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepCaseDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepContainerDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepParallelDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepRunScenarioDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepSerialDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanStepVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiLoadPlanVariableDescriptorFactory()).createClassDescriptor());
		// The list is not kept in strict alphabetical order, because this call comes after the
		// OdiLoadPlan entries rather than beside OdiCecScenario. Position in the result follows
		// line order here, not name order. Keep that in mind before sorting or regrouping these
		// calls if anything downstream reads the collection by position.
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiCecLoadPlanDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioFolderDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioReportDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioScheduleDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioSequenceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioTaskDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScenarioVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiScheduleDescriptorFactory()).createClassDescriptor());
		// Nothing checks for duplicates, so the same factory written on two lines would put two
		// descriptors into the collection. Whatever registers the result would then receive both.
		// When adding an entry, check that its factory does not already appear somewhere in this
		// list.
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintBreakpointDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintSequenceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintTaskDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionBlueprintVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionFolderDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionCustomStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionCustomTaskDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionCustomVariableDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionParameterDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionStepDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionStepLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionTaskDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiSessionTaskLogDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiStandardSequenceValueDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiStepReportDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiTrackedSequenceValueDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiTrackedVariableValueDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.OdiVariableValueDescriptorFactory()).createClassDescriptor());
		// The calls run one after another on the calling thread. If this call throws, the calls
		// after it never run, and the caller gets the exception rather than a shorter collection.
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.PeriodDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.RecurrenceAttributesDayOfMonthDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.RecurrenceAttributesTimeOfDayDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.RecurrenceAttributesYearDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.RecurrenceDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.RepetitionDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.TagDescriptorFactory()).createClassDescriptor());
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.TimeRangeDescriptorFactory()).createClassDescriptor());
		// This is the final entry and the 79th element of the result. Any new factory call belongs
		// before the return statement, either here or at the point in the list where the new
		// descriptor should appear in iteration order.
		descriptors.add((new oracle.odi.core.persistence.toplink.mappings.descriptors.WorkRuntimeOverridenFlexFieldValueDescriptorFactory()).createClassDescriptor());
		// The unmodifiable view stops callers from changing which descriptors the collection
		// holds, since add, remove and clear throw UnsupportedOperationException. It does not
		// freeze the descriptors themselves. Any ClassDescriptor taken from the result can still
		// be configured through its own methods.
		return Collections.unmodifiableCollection(descriptors);
	}

}
