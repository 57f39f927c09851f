/*
 * Builds an interface descriptor for IProcedureUser under the alias "IProcedureUser".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.project.IProcedureUser;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IProcedureUserDescriptorFactory extends
    AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // With no table, key or mappings, the descriptor only lets queries and relationships target
    // IProcedureUser, while the data comes from the descriptors of implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IProcedureUser.class);
    descriptor.setAlias("IProcedureUser");

    return descriptor;
  }

}
