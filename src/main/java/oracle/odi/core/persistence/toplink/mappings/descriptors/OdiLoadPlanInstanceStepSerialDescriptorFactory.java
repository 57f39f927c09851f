/*
 * Builds the EclipseLink descriptor for serial load plan instance steps, kept in SNP_LPI_STEP
 * under the instance-and-step key. OdiLoadPlanInstanceStepContainer is set as the parent class, so
 * only the enabled flag and the restart type are added here.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepContainer;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLoadPlanInstanceStepSerialDescriptorFactory extends AbstractClassDescriptorFactory 
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
			
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceStepSerial.class);
		descriptor.addTableName("SNP_LPI_STEP");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");
		descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceStepContainer.class);
		descriptor.setAlias("OdiLoadPlanInstanceStepSerial");
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		descriptor.addMapping(
				createBooleanMapping(
						"enabled",
						"IND_ENABLED"));
		// Restart type is coded SF for SERIAL_STEP_FROM_FAILURE and SC for
		// SERIAL_STEP_ALL_CHILDREN. These codes differ from those of the parallel and run-scenario
		// steps, which store theirs in the same RESTART_TYPE column.
		descriptor.addMapping(
				createEnumMapping(
						"restartType",
						"RESTART_TYPE",
						OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_FROM_FAILURE,
						new Object[][]{
								{OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_FROM_FAILURE, "SF"},
								{OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_ALL_CHILDREN, "SC"}
						}));
		return descriptor;
	}
}
