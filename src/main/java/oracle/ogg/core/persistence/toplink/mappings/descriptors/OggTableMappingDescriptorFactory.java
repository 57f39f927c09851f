/*
 * Builds the EclipseLink relational descriptor that persists OggTableMapping objects in
 * OGG_TABLE_MAPPING, keyed by I_TABLE_MAPPING. Each call to createClassDescriptor configures a new
 * descriptor in one pass: identity caching, alias, a deletion listener, inherited common mappings,
 * direct fields, then relationships. Owner schema mapping, column mapping, and source and target
 * table names are non-owned one-to-one links. Mapping details, expression parameters and exception
 * mapping joins are owned one-to-many collections whose child tables point back at
 * I_TABLE_MAPPING. The source and target foreign key columns are the same ones
 * OggTableNameDescriptorFactory uses for its inverse collections.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggExceptionMappingJoin;
import oracle.ogg.domain.OggExpressionParameter;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggSchemaMapping;
import oracle.ogg.domain.OggTableMapping;
import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Factory class to provide table mapping descriptor configuration and initialization.
 * 
 */
public class OggTableMappingDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * @see AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        // A new descriptor is built on every call, so the returned descriptors share no
        // configuration.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        // Class, table and primary key
        descriptor.setJavaClass(OggTableMapping.class);
        descriptor.addTableName("OGG_TABLE_MAPPING");
        // The key column is qualified with its table name. The same column is mapped to
        // tableMappingId and is the join target of all three owned collections below.
        descriptor.addPrimaryKeyFieldName("OGG_TABLE_MAPPING.I_TABLE_MAPPING");
        // Identity
        descriptor.useSoftCacheWeakIdentityMap();
        // With the soft-cache weak identity map, up to 100 recently used OggTableMapping instances
        // are held softly. Other instances stay cached only while something else references them.
        descriptor.setIdentityMapSize(100);

        // aliases
        descriptor.setAlias("OggTableMapping");
        // Existence checks before a write consult the identity cache instead of querying the
        // table, so an instance that is not in the cache is treated as new.
        descriptor.getQueryManager().checkCacheForDoesExist();

        //add back-reference deletion handler
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // Common initial mappings
        addSecondClassMappings(descriptor);

        // Add mappings for direct fields
        descriptor.addMapping(createDirectToFieldMapping("tableMappingId",
                "OGG_TABLE_MAPPING.I_TABLE_MAPPING"));
        descriptor.addMapping(createDirectToFieldMapping("order", "OGG_TABLE_MAPPING.POSITION"));

        // Add mappings for components
        addOneToOneNonOwnedMapping(
                descriptor,
                "ownerSchemaMapping",
                OggSchemaMapping.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_OWNER_SCHEMA_MAPPING",
                        "OGG_SCHEMA_MAPPING.I_SCHEMA_MAPPING" } });

        // Add Column Mapping
        addOneToOneNonOwnedMapping(
                descriptor,
                "columnMapping",
                OggMapping.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_COLUMN_MAPPING",
                        "OGG_MAPPING.I_MAPPING" } });

        // Add Source table name. source table is not owned by mapping object.
        addOneToOneNonOwnedMapping(descriptor, "sourceTableName", OggTableName.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_TABLE_NAME_SOURCE",
                        "OGG_TABLE_NAME.I_TABLE_NAME" } });

        // Add target table name. target table is not owned by mapping object.
        addOneToOneNonOwnedMapping(descriptor, "targetTableName", OggTableName.class,
                new String[][] { { "OGG_TABLE_MAPPING.I_TABLE_NAME_TARGET",
                        "OGG_TABLE_NAME.I_TABLE_NAME" } });

        // Mapping Details
        addOneToManyOwnedMapping(descriptor, "mappingDetails", OggMappingDetail.class,
                new String[][] { { "OGG_MAPPING_DETAIL.I_OWNER_TABLE_MAPPING",
                        "OGG_TABLE_MAPPING.I_TABLE_MAPPING" } });
        // Expression Parameters
        addOneToManyOwnedMapping(descriptor, "expressionParameters", OggExpressionParameter.class,
                new String[][] { { "OGG_EXPRESSION_PARAMETER.I_OWNER_TABLE_MAPPING",
                        "OGG_TABLE_MAPPING.I_TABLE_MAPPING" } });
        // Exception Mappings
        addOneToManyOwnedMapping(descriptor, "joinTableExceptionMappings", OggExceptionMappingJoin.class,
                new String[][] { { "OGG_EXCEPTION_MAPPING_JOIN.I_TABLE_MAPPING",
                        "OGG_TABLE_MAPPING.I_TABLE_MAPPING" } });

        return descriptor;
    }

}
