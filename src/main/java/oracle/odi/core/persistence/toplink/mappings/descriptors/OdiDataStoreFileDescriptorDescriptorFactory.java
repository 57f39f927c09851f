/*
 * Builds the aggregate descriptor for OdiDataStore.FileDescriptor, which has no table of its own
 * and lives inside the owning SNP_TABLE row. Its field names, such as "fieldSeparator->DIRECT",
 * are the ones the data-store factory pairs with real SNP_TABLE columns. The aggregate adds five
 * direct mappings and one coded enum.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiDataStoreFileDescriptorDescriptorFactory extends AbstractClassDescriptorFactory {

  public OdiDataStoreFileDescriptorDescriptorFactory()
  {
  }

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    // Marking the descriptor as an aggregate means it gets no table, key or identity map; its
    // values are read and written only through the owner that embeds it.
    descriptor.descriptorIsAggregate();
    descriptor.setJavaClass(OdiDataStore.FileDescriptor.class);
    descriptor.setAlias("OdiDataStore$FileDescriptor");

    DirectToFieldMapping decimalSeparatorMapping =
      createDirectToFieldMapping("decimalSeparator", "decimalSeparator->DIRECT");
    descriptor.addMapping(decimalSeparatorMapping);

    DirectToFieldMapping fieldSeparatorMapping =
      createDirectToFieldMapping("fieldSeparator", "fieldSeparator->DIRECT");
    descriptor.addMapping(fieldSeparatorMapping);

    DirectToFieldMapping rowSeparatorMapping =
      createDirectToFieldMapping("rowSeparator", "rowSeparator->DIRECT");
    descriptor.addMapping(rowSeparatorMapping);

    DirectToFieldMapping skipHeadingLinesMapping =
            createDirectToFieldMapping("skipHeadingLines", "skipHeadingLines->DIRECT");
    descriptor.addMapping(skipHeadingLinesMapping);

    DirectToFieldMapping textDelimiterMapping =
            createDirectToFieldMapping("textDelimiter", "textDelimiter->DIRECT");
    descriptor.addMapping(textDelimiterMapping);

    // Enumerations

    org.eclipse.persistence.mappings.DatabaseMapping formatMapping =
      createEnumMapping("format",
                        "FILE_FORMAT",
                        OdiDataStore.FileDescriptor.Format.DELIMITED,
                        new Object[][] {
          { OdiDataStore.FileDescriptor.Format.DELIMITED, "D" },
          { OdiDataStore.FileDescriptor.Format.FIXED, "F" } });
    // The format enum stores DELIMITED as "D" and FIXED as "F". DELIMITED is also passed as the
    // third argument.
    descriptor.addMapping(formatMapping);

    return descriptor;
  }

}
