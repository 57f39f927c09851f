/*
 * Builds an interface descriptor for IColumn under the alias "IColumn".
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.relational.IColumn;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class IColumnDescriptorFactory extends AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor descriptor = new RelationalDescriptor();
    // The descriptor has no table, key or mappings; it only lets queries and relationships name
    // IColumn, while the rows come from the descriptors of implementing classes.
    descriptor.descriptorIsForInterface();
    descriptor.setJavaClass(IColumn.class);
    descriptor.setAlias("IColumn");

    return descriptor;
  }

}
