/*
 * Maps XKMs as a subclass of ComponentKM stored in SNP_TRT and keyed by I_TRT, with no mappings of
 * their own.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiXKM;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Maps XKMs, component KMs of SNP_TRT that inherit all their mappings (lines included) from
 * ComponentKM.
 */
public class OdiXKMDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiXKM.class);
    descriptor.addTableName("SNP_TRT");
    descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    // Setting ComponentKM as the parent makes every attribute mapping come from its descriptor,
    // which is why none are added here.
    descriptor.getInheritancePolicy().setParentClass(ComponentKM.class);
    descriptor.setAlias("OdiXKM");
    descriptor.getQueryManager().checkCacheForDoesExist();
    return descriptor;
  }
}
