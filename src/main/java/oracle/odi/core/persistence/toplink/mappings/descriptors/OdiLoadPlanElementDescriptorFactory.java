/*
 * Builds the root EclipseLink descriptor for the load plan elements stored in SNP_LP_STEP under
 * the key (I_LOAD_PLAN, I_LP_STEP). The LP_STEP_TYPE column picks the Java subclass for each row
 * from seven two-letter codes. Subclass descriptors such as OdiLoadPlanException and
 * OdiLoadPlanCaseCondition name this class as their parent and inherit the mappings defined here.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanElementDeletionHandler;
import oracle.odi.domain.runtime.loadplan.OdiCaseElse;
import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepParallel;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <b>
 * Db object mapping for the OdiLoadPlanElement entity.
 * </b>
 *  
 * 
 * @hidden 
 */
 
 
public class OdiLoadPlanElementDescriptorFactory  extends AbstractClassDescriptorFactory
{
	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ClassDescriptor createClassDescriptor() throws Exception 
	{
		  final String tablePrefix = "SNP_LP_STEP";
		  final String alias = "OdiLoadPlanElement";
		  final RelationalDescriptor descriptor = new RelationalDescriptor();
		  //
		  // set the description properties
		  //
		  descriptor.setJavaClass(OdiLoadPlanElement.class);
		  descriptor.addTableName(tablePrefix);
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LOAD_PLAN");
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LP_STEP");
		  //
		  descriptor.getInheritancePolicy().setClassIndicatorFieldName(
		    tablePrefix + ".LP_STEP_TYPE");
		  //
		  descriptor.getInheritancePolicy().addClassIndicator(OdiCaseWhen.class,"CW");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanStepSerial.class, "SE");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanStepRunScenario.class, "RS");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiCaseElse.class,"CE");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanStepParallel.class, "PA");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanException.class, "EX");
		  descriptor.getInheritancePolicy().addClassIndicator(OdiLoadPlanStepCase.class,"CS");
		  //
		  descriptor.useSoftCacheWeakIdentityMap();
		  descriptor.setIdentityMapSize(100);
		  descriptor.setAlias(alias);
		  //
		  descriptor.getQueryManager().checkCacheForDoesExist();
		  descriptor.getDescriptorEventManager().addListener(new LoadPlanElementDeletionHandler());		  
		  //
		  addSecondClassMappings(descriptor);
		  //  
		  descriptor.addMapping(createDirectToFieldMapping("name",
		    tablePrefix + ".LP_STEP_NAME"));
		  // I_LP_STEP is also a primary key column, so stepId carries the key value itself.
		  descriptor.addMapping(createDirectToFieldMapping("stepId",
		    tablePrefix + ".I_LP_STEP"));
		  //
		  descriptor.addMapping(createOneToOneMapping("loadPlan",
		  		  OdiLoadPlan.class, false, 
		  		  		  new String[][]{new String[] { tablePrefix + ".I_LOAD_PLAN", 
		  		  		  				  "SNP_LOAD_PLAN.I_LOAD_PLAN"}
		  		  				  },true,false, (String[][])null, null));		  
	
		// The loadPlan link reuses I_LOAD_PLAN, the first key column, so the plan an element
		// belongs to is fixed by its key.
		return descriptor;	
	}
}
