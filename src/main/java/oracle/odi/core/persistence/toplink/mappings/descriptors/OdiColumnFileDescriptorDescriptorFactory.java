/*
 * Describes OdiColumn.FileDescriptor as an aggregate with no table or key of its own, so its
 * values live in the owning column's row. Its field names are the same strings the OdiColumn
 * factory pairs with SNP_COL columns, so renaming either side requires renaming the other.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiColumn;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiColumnFileDescriptorDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.descriptorIsAggregate();
    descriptor.setJavaClass(OdiColumn.FileDescriptor.class);
    descriptor.setAlias("OdiColumn$FileDescriptor");
    descriptor.addMapping(createDirectToFieldMapping("bytes", "bytes->DIRECT"));
    descriptor.addMapping(createDirectToFieldMapping("decimalSeparator", "decimalSeparator->DIRECT"));
    descriptor.addMapping(createDirectToFieldMapping("logicalFormat", "logicalFormat->DIRECT"));
    descriptor.addMapping(createDirectToFieldMapping("recordCodes", "recordCodes->DIRECT"));
    descriptor.addMapping(createDirectToFieldMapping("startPosition", "startPosition->DIRECT"));
    // FAIL is paired with a null column value and is also passed as the third argument. The codes
    // "1", "2" and "0" select SET_NULL_TRACE, SET_NULL_NO_TRACE and REJECT in turn.
    descriptor.addMapping(createEnumMapping("onErrorOption", "COL_NULL_IF_ERR", OdiColumn.FileDescriptor.OnErrorOption.FAIL, new Object[][] {
            {OdiColumn.FileDescriptor.OnErrorOption.FAIL, null}, {OdiColumn.FileDescriptor.OnErrorOption.SET_NULL_TRACE, "1"},
            {OdiColumn.FileDescriptor.OnErrorOption.SET_NULL_NO_TRACE, "2"},
            {OdiColumn.FileDescriptor.OnErrorOption.REJECT, "0"}}));
    return descriptor;
  }
}
