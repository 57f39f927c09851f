/*
 * Builds an interface descriptor for IKey under the alias "IKey".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.relational.IKey;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IKeyDescriptorFactory extends AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // The descriptor has no table, key or mappings; queries and relationships can name IKey, and
    // the rows are supplied by the descriptors of implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IKey.class);
    descriptor.setAlias("IKey");

    return descriptor;
  }

}
