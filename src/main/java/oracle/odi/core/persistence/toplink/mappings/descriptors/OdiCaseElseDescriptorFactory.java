/*
 * Maps OdiCaseElse load plan steps, a child of OdiLoadPlanCaseCondition, onto SNP_LP_STEP and adds
 * only an enabled flag read from IND_ENABLED.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCaseElse;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanCaseCondition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for OdiCaseElse objects.
 */
public class OdiCaseElseDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Creates descriptor.
	 * 
	 * @return the descriptor.
	 * 
	 * @throws Exception
	 *             if error occurs creating the descriptor.
	 */
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		
		descriptor.setJavaClass(OdiCaseElse.class);
		
		descriptor.addTableName("SNP_LP_STEP");
		// A step is identified by its load plan and its step id together, so the same I_LP_STEP
		// value can appear under different load plans.
		descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
		descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");
		
		// No filter or indicator is set here, so which step rows are read as OdiCaseElse follows
		// the parent's inheritance policy.
		descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanCaseCondition.class);
		
		descriptor.setAlias("OdiCaseElse");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED"));
		
		return descriptor;
	}
	
}
