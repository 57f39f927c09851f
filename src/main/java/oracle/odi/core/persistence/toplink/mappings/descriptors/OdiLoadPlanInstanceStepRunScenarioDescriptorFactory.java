/*
 * Builds the EclipseLink descriptor for run-scenario load plan instance steps, sharing the
 * SNP_LPI_STEP table and its instance-and-step key with the other step kinds. Its parent class is
 * OdiLoadPlanInstanceStep directly, not the container class used by serial and parallel steps. The
 * mappings add scenario name, version, priority and agent name, links to the context and logical
 * agent, the enabled flag and a coded restart type.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepRunScenario;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLoadPlanInstanceStepRunScenarioDescriptorFactory extends AbstractClassDescriptorFactory 
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
			
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceStepRunScenario.class);
		descriptor.addTableName("SNP_LPI_STEP");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");
		descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceStep.class);
		descriptor.setAlias("OdiLoadPlanInstanceStepRunScenario");
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		// LAGENT_NAME is read twice: as this plain string and as the foreign key of the
		// logicalAgent link below, so both values come from the same column.
		descriptor.addMapping(
				createDirectToFieldMapping(
						"logicalAgentName",
						"SNP_LPI_STEP.LAGENT_NAME"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"priority",
						"SNP_LPI_STEP.STEP_PRIORITY"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"scenarioName",
						"SNP_LPI_STEP.SCEN_NAME"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"scenarioVersion",
						"SNP_LPI_STEP.SCEN_VERSION"));
		// Joins on CONTEXT_CODE alone, so the step points at the context whose code equals the
		// stored one.
		descriptor.addMapping(
				createOneToOneMapping(
						"context",
						OdiContext.class,
						false,
						new String[][] {{"SNP_LPI_STEP.CONTEXT_CODE","SNP_CONTEXT.CONTEXT_CODE"}},
						false,
						false,
						(String[][]) null,
						null));
		descriptor.addMapping(
				createOneToOneMapping(
						"logicalAgent",
						OdiLogicalAgent.class,
						false,
						new String[][] {{"SNP_LPI_STEP.LAGENT_NAME","SNP_LAGENT.LAGENT_NAME"}},
						false,
						false,
						(String[][]) null,
						null));
		descriptor.addMapping(
				createBooleanMapping(
						"enabled",
						"IND_ENABLED"));
		// RN, RT and RS store the three restart types: new session, from task and from step.
		descriptor.addMapping(
				createEnumMapping(
						"restartType",
						"RESTART_TYPE",
						OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_NEW_SESSION,
						new Object[][]{
								{OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_NEW_SESSION, "RN"},
								{OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_FROM_TASK, "RT"},
								{OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_FROM_STEP, "RS"}
						}));
		return descriptor;
	}
}
