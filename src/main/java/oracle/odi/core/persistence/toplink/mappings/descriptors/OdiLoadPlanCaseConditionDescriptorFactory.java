/*
 * Builds the EclipseLink descriptor for OdiLoadPlanCaseCondition, a subclass of OdiLoadPlanElement
 * stored in the same SNP_LP_STEP table under the same (I_LOAD_PLAN, I_LP_STEP) key. Both of its
 * mappings self-join SNP_LP_STEP through PAR_I_LP_STEP: one points up to the owning case step, and
 * one points down to the serial steps nested under the condition.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanCaseCondition;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/** 
 * <b>
 * Db object mapping for the OdiLoadPlanCaseCondition entity.
 * </b>
 *  
 * 
 * @hidden 
 */

public class OdiLoadPlanCaseConditionDescriptorFactory 
extends AbstractClassDescriptorFactory 
{
	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	@SuppressWarnings({ "unchecked", "deprecation" })
	public ClassDescriptor createClassDescriptor() throws Exception 
	{
		final String tablePrefix = "SNP_LP_STEP";
		final String alias = "OdiLoadPlanCaseCondition";
		final RelationalDescriptor descriptor = new RelationalDescriptor();
		// set the description properties
		descriptor.setJavaClass(OdiLoadPlanCaseCondition.class);
		descriptor.addTableName(tablePrefix);
		descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LOAD_PLAN");
		descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LP_STEP");
		// As a child descriptor it inherits the table, the type column and the mappings of the
		// OdiLoadPlanElement descriptor, so only the links below are added here.
		descriptor.getInheritancePolicy().setParentClass(
		        OdiLoadPlanElement.class);
		descriptor.setAlias(alias);
		descriptor.getQueryManager().checkCacheForDoesExist();
		descriptor.addMapping(createOneToOneMapping("loadPlanStepCase", 
				OdiLoadPlanStepCase.class, false, 
				new String[][]{
				new String[] { tablePrefix + ".PAR_I_LP_STEP", tablePrefix + ".I_LP_STEP" }
				}, false,false,(String[][])null,null));
		// This uses the same column pair as loadPlanStepCase, read the other way. It selects rows
		// whose PAR_I_LP_STEP equals this condition's I_LP_STEP, so under condition 5 the serial
		// steps 8 and 9, each with parent 5, are returned.
		descriptor.addMapping(createOneToManyMapping("rootStepList", 
				OdiLoadPlanStepSerial.class, true,true, IndirectList.class,  
				new String[][]{new String[] {tablePrefix + ".PAR_I_LP_STEP", tablePrefix + ".I_LP_STEP"}},
				null,false));
		return descriptor;
	}
}
