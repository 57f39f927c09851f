/*
 * Builds the EclipseLink descriptor that maps OdiLoadPlanInstanceStepVariable to SNP_LPI_STEP_VAR,
 * one row per variable per step of a load plan instance. After the key and cache settings it maps
 * the short and long values, links to the instance, the step and the instance-level variable, a
 * lazily loaded list of variable logs and a refresh flag. Each link reuses columns of the
 * three-part key, so no extra foreign key columns are needed.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepVariable;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariable;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariableLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiLoadPlanInstanceStepVariableDescriptorFactory extends AbstractClassDescriptorFactory
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
		
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceStepVariable.class);
		descriptor.addTableName("SNP_LPI_STEP_VAR");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_VAR.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_VAR.I_LP_STEP");
		// Instance, step and variable name form the key, so the same variable used in steps 3 and
		// 4 of instance 5 gives two rows.
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_VAR.VAR_NAME");
		// Unlike the step log descriptor, this one neither forces refresh nor disables cache hits,
		// so repeated reads by key can be answered from the weak identity map sized at 100.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiLoadPlanInstanceStepVariable");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);
		
		descriptor.addMapping(
				createDirectToFieldMapping(
						"longValue",
						"SNP_LPI_STEP_VAR.VAR_LONG_VALUE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"value",
						"SNP_LPI_STEP_VAR.VAR_VALUE"));
		descriptor.addMapping(
				createOneToOneMapping(
						"loadPlanInstance",
						OdiLoadPlanInstance.class,
						false,
						new String[][] {{"SNP_LPI_STEP_VAR.I_LP_INST","SNP_LP_INST.I_LP_INST"}},
						false,
						false,
						(String[][]) null,
						null));
		descriptor.addMapping(
				createOneToOneMapping(
						"loadPlanInstanceStep",
						OdiLoadPlanInstanceStep.class,
						false,
						new String[][] {
								{"SNP_LPI_STEP_VAR.I_LP_INST","SNP_LPI_STEP.I_LP_INST"},
								{"SNP_LPI_STEP_VAR.I_LP_STEP","SNP_LPI_STEP.I_LP_STEP"}
						},
						false,
						false,
						(String[][]) null,
						null));
		// Joins on instance and variable name only, so steps 3 and 4 of instance 5 that use
		// variable V both link to the single SNP_LPI_VAR row for instance 5 and V.
		descriptor.addMapping(
				createOneToOneMapping(
						"loadPlanInstanceVariable",
						OdiLoadPlanInstanceVariable.class,
						false,
						new String[][] {
								{"SNP_LPI_STEP_VAR.I_LP_INST","SNP_LPI_VAR.I_LP_INST"},
								{"SNP_LPI_STEP_VAR.VAR_NAME","SNP_LPI_VAR.VAR_NAME"}
						},
						false,
						false,
						(String[][]) null,
						null));
		// The variable logs are joined on instance, step and variable name, so a step variable
		// sees only the logs of its own step.
		descriptor.addMapping(
				createOneToManyMapping(
						"loadPlanStepVariableLogs",
						OdiLoadPlanInstanceVariableLog.class,
						true,
						true,
						IndirectList.class,
						new String[][] {
								{"SNP_LPI_VAR_LOG.I_LP_INST","SNP_LPI_STEP_VAR.I_LP_INST"},
								{"SNP_LPI_VAR_LOG.I_LP_STEP","SNP_LPI_STEP_VAR.I_LP_STEP"},
								{"SNP_LPI_VAR_LOG.VAR_NAME","SNP_LPI_STEP_VAR.VAR_NAME"}
						},
						null,
						false));
		descriptor.addMapping(
				createBooleanMapping(
						"refresh",
						"IND_REFRESH"));
		return descriptor;
	}
}
