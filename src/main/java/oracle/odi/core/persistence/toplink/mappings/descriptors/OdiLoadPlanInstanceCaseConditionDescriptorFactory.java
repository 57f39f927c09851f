/*
 * Builds the EclipseLink descriptor for OdiLoadPlanInstanceCaseCondition, stored in SNP_LPI_STEP,
 * where rows are keyed by instance and step (I_LP_INST, I_LP_STEP). It is a subclass of
 * OdiLoadPlanInstanceElement. It links up to its case step and down to its nested serial steps
 * through self-joins.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceCaseCondition;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepCase;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/** 
 * <b>
 * Db object mapping for the OdiLoadPlanInstanceCaseCondition entity.
 * </b>
 *  
 * 
 * @hidden 
 */

public class OdiLoadPlanInstanceCaseConditionDescriptorFactory 
	 extends AbstractClassDescriptorFactory 
 {

	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception 
	{
		  final String tablePrefix = "SNP_LPI_STEP";
		  final String alias = "OdiLoadPlanInstanceCaseCondition";
		  final RelationalDescriptor descriptor = new RelationalDescriptor();
		  //
		  // set the description properties
		  //
		  descriptor.setJavaClass(OdiLoadPlanInstanceCaseCondition.class);
		  descriptor.addTableName(tablePrefix);
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LP_INST");
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LP_STEP");
		  descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceElement.class);
		  descriptor.setAlias(alias);
		  descriptor.getQueryManager().checkCacheForDoesExist();		
		  
		  // Step ids alone do not identify a row here, so each self-join pairs PAR_I_LP_STEP with
		  // I_LP_STEP and also I_LP_INST with itself, keeping the match inside one instance.
		  // Condition (instance 7, step 12, parent 5) finds case (7, 5), not step 5 of instance 8.
		  descriptor.addMapping(createOneToOneMapping("loadPlanInstanceStepCase", 
				  OdiLoadPlanInstanceStepCase.class, false, 
				  new String[][]{
					new String[] { tablePrefix + ".PAR_I_LP_STEP", tablePrefix + ".I_LP_STEP" },
					new String[] {tablePrefix + ".I_LP_INST",tablePrefix + ".I_LP_INST"}}
		  ,false,false, (String[][])null, null));	  
		  
		  // The same two pairs are read downward here, selecting the serial steps of instance 7
		  // whose parent is step 12.
		  descriptor.addMapping((createOneToManyMapping("rootStepList", 
			OdiLoadPlanInstanceStepSerial.class, true,
			true, IndirectList.class, 
			new String[][]{
				new String [] { tablePrefix + ".PAR_I_LP_STEP", tablePrefix + ".I_LP_STEP" },
				new String [] { tablePrefix + ".I_LP_INST", tablePrefix + ".I_LP_INST" }
			}, null,false)));
 
		  return descriptor;
	}
}
