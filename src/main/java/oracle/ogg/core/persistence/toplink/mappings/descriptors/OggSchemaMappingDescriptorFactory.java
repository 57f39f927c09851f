/*
 * Builds the EclipseLink descriptor for OggSchemaMapping rows of OGG_SCHEMA_MAPPING. Each row
 * links a source and a target OggSchemaName under an owning OggMapping and holds a collection of
 * OggTableMapping children. The schema-name descriptor maps the same source and target foreign
 * keys from the other side, so column names must stay in step across both factories.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggSchemaMapping;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggTableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggSchemaMapping}.
 */
public class OggSchemaMappingDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggSchemaMapping.class);
        descriptor.addTableName("OGG_SCHEMA_MAPPING");
        descriptor.addPrimaryKeyFieldName("OGG_SCHEMA_MAPPING.I_SCHEMA_MAPPING");
        descriptor.setAlias("OggSchemaMapping");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        addSecondClassMappings(descriptor);
        descriptor.addMapping(
                createDirectToFieldMapping("schemaMappingId", "OGG_SCHEMA_MAPPING.I_SCHEMA_MAPPING"));
        // The Java attribute order is stored in column POSITION, so queries on the table use
        // POSITION while object queries use order.
        descriptor.addMapping(createDirectToFieldMapping("order", "OGG_SCHEMA_MAPPING.POSITION"));

        // Both one-to-one links target the OggSchemaName table but through different columns,
        // I_SCHEMA_NAME_SOURCE and I_SCHEMA_NAME_TARGET. This lets a mapping point at one schema
        // name on both sides or at two different ones.
        addOneToOneNonOwnedMapping(descriptor, "sourceSchemaName", OggSchemaName.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_MAPPING.I_SCHEMA_NAME_SOURCE", "OGG_SCHEMA_NAME.I_SCHEMA_NAME"}});
        addOneToOneNonOwnedMapping(descriptor, "targetSchemaName", OggSchemaName.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_MAPPING.I_SCHEMA_NAME_TARGET", "OGG_SCHEMA_NAME.I_SCHEMA_NAME"}});
        addOneToOneNonOwnedMapping(descriptor, "parentMapping", OggMapping.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_MAPPING.I_OWNER_MAPPING", "OGG_MAPPING.I_MAPPING"}});
        // For the collection, the first field is the foreign key in OGG_TABLE_MAPPING and the
        // second is this table's key. Children are therefore the rows whose I_OWNER_SCHEMA_MAPPING
        // equals this row's I_SCHEMA_MAPPING.
        addOneToManyOwnedMapping(descriptor, "tableMappings", OggTableMapping.class,
                                 new String[][]{
                                         {"OGG_TABLE_MAPPING.I_OWNER_SCHEMA_MAPPING",
                                          "OGG_SCHEMA_MAPPING.I_SCHEMA_MAPPING"}});
        return descriptor;
    }
}
