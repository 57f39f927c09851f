/*
 * Builds the EclipseLink descriptor for parallel load plan instance steps, stored in SNP_LPI_STEP
 * under the same instance-and-step key as the other step kinds. OdiLoadPlanInstanceStepContainer
 * is set as the parent class, so the shared table and inherited mappings come through the
 * inheritance policy, and only the parallel-specific columns are added here.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepParallel;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepContainer;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepParallel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLoadPlanInstanceStepParallelDescriptorFactory extends AbstractClassDescriptorFactory 
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
			
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceStepParallel.class);
		descriptor.addTableName("SNP_LPI_STEP");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");
		descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceStepContainer.class);
		descriptor.setAlias("OdiLoadPlanInstanceStepParallel");
		descriptor.getQueryManager().checkCacheForDoesExist();
			
		descriptor.addMapping(
				createDirectToFieldMapping(
						"maxErrorChildCount",
						"SNP_LPI_STEP.MAX_PAR_ERROR"));
		descriptor.addMapping(
				createBooleanMapping(
						"enabled",
						"IND_ENABLED"));
		// Restart type is stored as a two-letter code: PA for PARALLEL_STEP_ALL_CHILDREN and PF
		// for PARALLEL_STEP_FAILED_CHILDREN.
		descriptor.addMapping(
				createEnumMapping(
						"restartType",
						"RESTART_TYPE",
						OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_ALL_CHILDREN,
						new Object[][]{
								{OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_ALL_CHILDREN, "PA"},
								{OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_FAILED_CHILDREN, "PF"}
						}));
		return descriptor;
	}
}
