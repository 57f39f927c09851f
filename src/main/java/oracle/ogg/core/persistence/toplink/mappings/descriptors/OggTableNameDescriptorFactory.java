package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.domain.model.OdiDataStore;
import oracle.ogg.core.persistence.toplink.handlers.TableNameDeletionHandler;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggTableMapping;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Factory class to provide table name descriptor configuration and initialization.
 * 
 */

public class OggTableNameDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * @see AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        // Builds the EclipseLink descriptor for OggTableName, one row of OGG_TABLE_NAME keyed by
        // I_TABLE_NAME.
        RelationalDescriptor descriptor = new RelationalDescriptor();

        // Class, table and primary key
        descriptor.setJavaClass(OggTableName.class);
        descriptor.addTableName("OGG_TABLE_NAME");
        descriptor.addPrimaryKeyFieldName("OGG_TABLE_NAME.I_TABLE_NAME");

        // aliases
        descriptor.setAlias("OggTableName");

        // Identity
        descriptor.useSoftCacheWeakIdentityMap();
        // Same cache policy as the table mapping descriptor: 100 soft entries backed by weak
        // references.
        descriptor.setIdentityMapSize(100);

        // An existence check is answered from the cache alone, so an uncached instance is written
        // as an insert.
        descriptor.getQueryManager().checkCacheForDoesExist();
        //add back-reference deletion handler
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        // Both listeners receive every descriptor event; MissingRefDeletionHandler is registered
        // first.
        descriptor.getDescriptorEventManager().addListener(new TableNameDeletionHandler());

        // Common initial mappings
        addSecondClassMappings(descriptor);

        // Add mappings for direct fields
        descriptor.addMapping(createDirectToFieldMapping("tableNameId", "OGG_TABLE_NAME.I_TABLE_NAME"));
        // tableNameId and the primary key share column I_TABLE_NAME, so both must hold the same
        // value.
        descriptor.addMapping(createDirectToFieldMapping("tableName", "OGG_TABLE_NAME.TABLE_NAME"));

        // include/exclude flag
        descriptor.addMapping(createBooleanMapping("exclude", "OGG_TABLE_NAME.IND_EXCLUDE"));

        // Add mappings for components
        // Add parent schema name
        addOneToOneNonOwnedMapping(
                descriptor,
                "schemaName",
                OggSchemaName.class,
                new String[][] { { "OGG_TABLE_NAME.I_OWNER_SCHEMA_NAME",
                        "OGG_SCHEMA_NAME.I_SCHEMA_NAME" } });

        // Add ODI table to which the ogg table name is mapped
        addOneToOneNonOwnedMapping(descriptor, "tableDefinition", OdiDataStore.class,
                new String[][] { { "OGG_TABLE_NAME.I_TABLE", "SNP_TABLE.I_TABLE" } });

        // For Source : add table mapping - bidirectional. It is non owned.
        addOneToManyNonOwnedMapping(descriptor, "sourceTableMappings", OggTableMapping.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_TABLE_NAME_SOURCE",
                        "OGG_TABLE_NAME.I_TABLE_NAME" } });

        // For Target : add table mapping - bidirectional. It is non owned.
        addOneToManyNonOwnedMapping(descriptor, "targetTableMappings", OggTableMapping.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_TABLE_NAME_TARGET",
                        "OGG_TABLE_NAME.I_TABLE_NAME" } });

        // Source and target mapping lists use the same foreign keys that
        // OggTableMappingDescriptorFactory maps from the other side, so the two descriptors must
        // be changed together.
        return descriptor;
    }

}
