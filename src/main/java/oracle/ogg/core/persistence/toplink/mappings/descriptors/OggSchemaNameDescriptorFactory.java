/*
 * Builds the EclipseLink descriptor for OggSchemaName, a row of OGG_SCHEMA_NAME that carries a
 * name and two boolean indicator columns. It links the name to its owning OggMapping, to a model
 * row and a logical schema row, and to its OggTableName children. It also links back to the schema
 * mappings that use this name as their source or target. Two deletion listeners are registered on
 * the same event manager: a generic missing-reference handler and a schema-name handler added
 * after it.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.ogg.core.persistence.toplink.handlers.SchemaNameDeletionHandler;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggSchemaMapping;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor for {@link oracle.ogg.domain.OggSchemaName}.
 */
public class OggSchemaNameDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggSchemaName.class);
        descriptor.addTableName("OGG_SCHEMA_NAME");
        descriptor.addPrimaryKeyFieldName("OGG_SCHEMA_NAME.I_SCHEMA_NAME");
        descriptor.setAlias("OggSchemaName");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new SchemaNameDeletionHandler());

        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("schemaNameId", "OGG_SCHEMA_NAME.I_SCHEMA_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("schemaName", "OGG_SCHEMA_NAME.SCHEMA_NAME"));
        descriptor.addMapping(createBooleanMapping("exclude", "OGG_SCHEMA_NAME.IND_EXCLUDE"));
        descriptor.addMapping(createBooleanMapping("isSource", "OGG_SCHEMA_NAME.IND_ISSOURCE"));

        addOneToOneNonOwnedMapping(descriptor, "mapping", OggMapping.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_NAME.I_OWNER_MAPPING", "OGG_MAPPING.I_MAPPING"}});
        // Links into the model table SNP_MODEL through its key I_MOD, held in column I_MOD of this
        // table.
        addOneToOneNonOwnedMapping(descriptor, "model", OdiModel.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_NAME.I_MOD",
                                            "SNP_MODEL.I_MOD"}});
        // This link matches on the logical schema name instead of a numeric key. The stored
        // LSCHEMA_NAME must equal SNP_LSCHEMA.LSCHEMA_NAME exactly, and a row whose name no longer
        // matches finds no target.
        addOneToOneNonOwnedMapping(descriptor, "logicalSchema", OdiLogicalSchema.class,
                                   new String[][]{
                                           {"OGG_SCHEMA_NAME.LSCHEMA_NAME",
                                            "SNP_LSCHEMA.LSCHEMA_NAME"}});

        // As in the other collections, the pair lists the foreign key in the child table first and
        // this table's key second.
        addOneToManyOwnedMapping(descriptor, "tableNames", OggTableName.class,
                                 new String[][]{
                                         {"OGG_TABLE_NAME.I_OWNER_SCHEMA_NAME", "OGG_SCHEMA_NAME.I_SCHEMA_NAME"}});
        // These two collections are the inverse of the sourceSchemaName and targetSchemaName links
        // in the schema-mapping descriptor and use the same foreign-key columns. A schema mapping
        // therefore shows up here under whichever side names this schema.
        addOneToManyNonOwnedMapping(descriptor, "sourceSchemaMappings",
                                    OggSchemaMapping.class,
                                    new String[][]{
                                            {"OGG_SCHEMA_MAPPING.I_SCHEMA_NAME_SOURCE",
                                             "OGG_SCHEMA_NAME.I_SCHEMA_NAME"}});
        addOneToManyNonOwnedMapping(descriptor, "targetSchemaMappings",
                                    OggSchemaMapping.class,
                                    new String[][]{
                                            {"OGG_SCHEMA_MAPPING.I_SCHEMA_NAME_TARGET",
                                             "OGG_SCHEMA_NAME.I_SCHEMA_NAME"}});
        return descriptor;
    }
}
