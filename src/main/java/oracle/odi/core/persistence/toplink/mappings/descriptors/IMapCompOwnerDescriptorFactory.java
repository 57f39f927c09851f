/*
 * Builds an interface descriptor for IMapComponentOwner, registered under that same alias rather
 * than the shorter class-file name.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.mapping.IMapComponentOwner;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IMapCompOwnerDescriptorFactory extends
    AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // No table, key or mappings are set; the descriptor only gives queries and relationships an
    // IMapComponentOwner target backed by implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IMapComponentOwner.class);
    descriptor.setAlias("IMapComponentOwner");

    return descriptor;
  }

}
