/*
 * Builds the EclipseLink descriptor for OdiLoadPlanException, an OdiLoadPlanElement subclass
 * stored in SNP_LP_STEP under the same two-column key. An exception row is linked two ways through
 * self-joins on that table. Steps point at it through I_LP_STEP_EXCEPT, and the serial steps it
 * contains point at it through PAR_I_LP_STEP.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.LoadPlanExceptionDeletionHandler;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/** 
 * <b>
 * Db object mapping for the OdiLoadPlanException entity.
 * </b>
 *  
 * 
 * @hidden 
 */

public class OdiLoadPlanExceptionDescriptorFactory 
extends AbstractClassDescriptorFactory
{
	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ClassDescriptor createClassDescriptor() throws Exception 
	{
		  final String tablePrefix = "SNP_LP_STEP";
		  final String alias = "OdiLoadPlanException";
		  final RelationalDescriptor descriptor = new RelationalDescriptor();
		  //
		  // set the description properties
		  //
		  descriptor.setJavaClass(OdiLoadPlanException.class);
		  descriptor.addTableName(tablePrefix);
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LOAD_PLAN");
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LP_STEP");
		  descriptor.getInheritancePolicy().setParentClass(
		    OdiLoadPlanElement.class);
		  //
		  descriptor.setAlias(alias);
		  //
		  descriptor.getQueryManager().checkCacheForDoesExist();
		  // Deletion events for exceptions go to this listener, which is separate from the element
		  // deletion listener registered on the parent descriptor.
		  descriptor.getDescriptorEventManager().addListener(new LoadPlanExceptionDeletionHandler());		  
	
		  descriptor.addMapping(createDirectToFieldMapping("lp_except_dummy",tablePrefix +
		   ".I_LP_STEP_EXCEPT"));
		  descriptor.addMapping(createDirectToFieldMapping("sessionKeywordsAsString",
		    tablePrefix + ".SESS_KEYWORDS"));
	
		  // This lists the steps whose I_LP_STEP_EXCEPT equals this exception's I_LP_STEP. For
		  // exception 20, steps 4 and 7, which carry 20 in that column, are returned.
		  addOneToManyNonOwnedMapping(descriptor, "referringSteps", 
		      OdiLoadPlanStep.class, new String[][]{
		        new String[] { tablePrefix + ".I_LP_STEP_EXCEPT", 
		              tablePrefix +
		            ".I_LP_STEP" } }
	);
	
		  // create OdiLoadPlanStepSerial owned mappings
		  addOneToManyOwnedMapping(descriptor, "rootStepList", OdiLoadPlanStepSerial.class,
		      new String[][]{
		        new String[] { tablePrefix + ".PAR_I_LP_STEP", 
		              tablePrefix + ".I_LP_STEP" } }
		      );
	
		  descriptor.addMapping(createBooleanMapping("enabled",
		    "IND_ENABLED"));
		  
		  return descriptor;
	}
}
