/*
 * Maps OdiDataStoreFormatType onto SNP_TABLE_FORMAT_TYPE rows, keyed by I_TABLE_FORMAT_TYPE. The
 * Hadoop storage aggregate reaches these rows through a one-to-one link. Each call configures
 * caching, then a single insert/update/delete listener, then the shared base mappings, an id, a
 * name and three indicator flags, and returns a new descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.model.OdiDataStoreFormatType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiDataStoreFormatTypeDescriptorFactory extends AbstractClassDescriptorFactory {

  public OdiDataStoreFormatTypeDescriptorFactory()
  {
  }

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiDataStoreFormatType.class);
    descriptor.addTableName("SNP_TABLE_FORMAT_TYPE");
    descriptor.addPrimaryKeyFieldName("SNP_TABLE_FORMAT_TYPE.I_TABLE_FORMAT_TYPE");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiDataStoreFormatType");
    // As with data stores, existence is judged from the cache alone: a format type absent from the
    // cache is treated as new on write.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor Events

    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());

    // These are the same shared first-class mappings the data-store and data-type factories add,
    // and they come before the type's own columns.
    addFirstClassMappings(descriptor);

    // formatTypeId reads the primary-key column itself, so it always equals the row's identity.
    DirectToFieldMapping formatTypeIdMapping =
      createDirectToFieldMapping("formatTypeId", "SNP_TABLE_FORMAT_TYPE.I_TABLE_FORMAT_TYPE");
    descriptor.addMapping(formatTypeIdMapping);

    DirectToFieldMapping nameMapping =
      createDirectToFieldMapping("name", "SNP_TABLE_FORMAT_TYPE.NAME");
    descriptor.addMapping(nameMapping);

    // The three flags below are independent booleans on IND_IS_SEEDED, IND_HIVE_TYPE and
    // IND_GENERIC_TYPE; nothing here stops more than one from being set.
    DatabaseMapping isSeededMapping = createBooleanMapping("isSeeded",
                                                           "SNP_TABLE_FORMAT_TYPE.IND_IS_SEEDED");
    descriptor.addMapping(isSeededMapping);

    DatabaseMapping isHiveTypeMapping = createBooleanMapping("isHiveType",
                                                             "SNP_TABLE_FORMAT_TYPE.IND_HIVE_TYPE");
    descriptor.addMapping(isHiveTypeMapping);

    DatabaseMapping isGenericTypeMapping = createBooleanMapping("isGenericType",
                                                                "SNP_TABLE_FORMAT_TYPE.IND_GENERIC_TYPE");
    descriptor.addMapping(isGenericTypeMapping);


    return descriptor;
  }

}
