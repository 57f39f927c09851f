/*
 * Builds the EclipseLink relational descriptor that stores OdiCaseElseInstance rows in
 * SNP_LPI_STEP as a subclass of OdiLoadPlanInstanceCaseCondition. Besides the two-column key and
 * the inheritance link, it maps only the enabled flag.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiCaseElseInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceCaseCondition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiCaseElseInstanceDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiCaseElseInstance.class);
    descriptor.addTableName("SNP_LPI_STEP");
    // The key is the pair of load plan instance and step, so equal step numbers under different
    // instances stay distinct objects.
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");
    descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceCaseCondition.class);
    descriptor.setAlias("OdiCaseElseInstance");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED"));
    return descriptor;
  }
}
