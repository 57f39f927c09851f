/*
 * Builds the EclipseLink descriptor for OggExceptionMappingJoin, a link row between an OggMapping
 * and an OggTableMapping. The key is the pair of the two foreign-key columns, and each column also
 * drives one of the two one-to-one mappings. As a result, a given mapping and table mapping can
 * share only one row.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggExceptionMappingJoin;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggTableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggExceptionMappingJoinDescriptorFactory extends AbstractClassDescriptorFactory {

    public OggExceptionMappingJoinDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggExceptionMappingJoin.class);
        descriptor.addTableName("OGG_EXCEPTION_MAPPING_JOIN");
        // Composite key: both fields are needed to find a row, and the cache identifies objects by
        // the pair.
        descriptor.addPrimaryKeyFieldName("OGG_EXCEPTION_MAPPING_JOIN.I_MAPPING");
        descriptor.addPrimaryKeyFieldName("OGG_EXCEPTION_MAPPING_JOIN.I_TABLE_MAPPING");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggExceptionMappingJoin");

        descriptor.getQueryManager().checkCacheForDoesExist();

        this.addSecondClassMappings(descriptor);

        // Same column as the first key field; OggMappingDescriptorFactory also joins its
        // joinTableExceptionMappings collection on it.
        addOneToOneNonOwnedMapping(descriptor, "mapping", OggMapping.class,
                                   new String[][] { { "OGG_EXCEPTION_MAPPING_JOIN.I_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        addOneToOneNonOwnedMapping(descriptor, "tableMapping", OggTableMapping.class,
                                   new String[][] { { "OGG_EXCEPTION_MAPPING_JOIN.I_TABLE_MAPPING",
                                                      "OGG_TABLE_MAPPING.I_TABLE_MAPPING" } });
        return descriptor;
    }

}
