/*
 * Builds an interface descriptor for IDataStore under the alias "IDataStore".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.relational.IDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IDataStoreDescriptorFactory extends AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // With no table, key or mappings set, this descriptor lets queries and relationships refer to
    // IDataStore, while the data comes from the descriptors of implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IDataStore.class);
    descriptor.setAlias("IDataStore");

    return descriptor;
  }

}
