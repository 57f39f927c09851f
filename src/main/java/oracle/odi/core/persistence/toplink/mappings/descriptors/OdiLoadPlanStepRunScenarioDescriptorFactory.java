/*
 * Maps steps that run a scenario, on SNP_LP_STEP under the base step descriptor. Besides priority,
 * scenario name and version, it maps the context and the logical agent twice: once as plain code
 * strings and once as objects joined on those same columns. It ends with the enabled flag and the
 * restart type codes RN, RT and RS.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * RunScenario Step objects descriptor.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepRunScenarioDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStepRunScenario.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        // The parent is the base step, not the container, so this step has no child list.
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanStep.class);
        descriptor.setAlias("OdiLoadPlanStepRunScenario");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Priority, scenario name and version are plain columns; no scenario object is linked in
        // this descriptor.
        descriptor.addMapping(createDirectToFieldMapping("priority", "SNP_LP_STEP.STEP_PRIORITY")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("scenarioName","SNP_LP_STEP.SCEN_NAME")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("scenarioVersion","SNP_LP_STEP.SCEN_VERSION")); // $NON-NLS-1$ $NON-NLS-2$

        // logical agent name as a direct to field mapping
        descriptor.addMapping(createDirectToFieldMapping("logicalAgentName","SNP_LP_STEP.LAGENT_NAME", true, null, null));

        // context code as a direct to field mapping
        descriptor.addMapping(createDirectToFieldMapping("contextCode","SNP_LP_STEP.CONTEXT_CODE", true, null, null));

        // the context and logical agent objects are also mapped on the same columns
        descriptor.addMapping(createOneToOneMapping("context", OdiContext.class, false,
                new String[][] { {"SNP_LP_STEP.CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE"} }, // $NON-NLS-1$ $NON-NLS-2$
                false, false, (String[][]) null, null));
        // The agent is found by LAGENT_NAME, the column that logicalAgentName also reads. The
        // string and the object should change together, or they describe different agents.
        descriptor.addMapping(createOneToOneMapping("logicalAgent", OdiLogicalAgent.class, false,
                new String[][] { {"SNP_LP_STEP.LAGENT_NAME", "SNP_LAGENT.LAGENT_NAME"} }, // $NON-NLS-1$ $NON-NLS-2$
                false, false, (String[][]) null, null));

        // The enabled flag is repeated per concrete step kind, as in the case, serial and parallel
        // descriptors.
        descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED")); // $NON-NLS-1$ $NON-NLS-2$

        // Only three restart codes are listed, and RUN_SCENARIO_NEW_SESSION is passed as a
        // separate argument ahead of the table.
        descriptor.addMapping(createEnumMapping(
                "restartType", "RESTART_TYPE",  // $NON-NLS-1$
                OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_NEW_SESSION,
                new Object[][] {
                {OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_NEW_SESSION, "RN"},
                {OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_FROM_TASK, "RT"},
                {OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_FROM_STEP, "RS"}}));
        return descriptor;
    }

}
