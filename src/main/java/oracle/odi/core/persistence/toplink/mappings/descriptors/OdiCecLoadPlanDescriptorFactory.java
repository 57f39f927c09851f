/*
 * Registers a minimal descriptor for OdiCecLoadPlan over SNP_CEC_LP. Its only mapped attribute is
 * the load plan id, which is also the primary key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCecLoadPlan;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiCecLoadPlanDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiCecLoadPlan.class);
    descriptor.addTableName("SNP_CEC_LP");
    descriptor.addPrimaryKeyFieldName("SNP_CEC_LP.I_LOAD_PLAN");
    // Objects are cached in a soft-weak identity map; the size of 100 bounds how many recently
    // used entries are held by soft references.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiCecLoadPlan");
    descriptor.getQueryManager().checkCacheForDoesExist();
    descriptor.addMapping(createDirectToFieldMapping("loadPlanId", "SNP_CEC_LP.I_LOAD_PLAN"));
    return descriptor;
  }
}
