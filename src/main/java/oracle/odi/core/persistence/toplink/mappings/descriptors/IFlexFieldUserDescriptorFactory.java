/*
 * Builds an interface descriptor for IFlexFieldUser under the alias "IFlexFieldUser".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IFlexFieldUserDescriptorFactory extends
    AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // No table, key or mappings are set, so IFlexFieldUser serves only as a name that queries and
    // relationships can target; the rows come from the descriptors of implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IFlexFieldUser.class);
    descriptor.setAlias("IFlexFieldUser");

    return descriptor;
  }

}
