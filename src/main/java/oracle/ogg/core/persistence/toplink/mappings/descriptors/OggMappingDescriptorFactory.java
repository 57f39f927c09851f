/*
 * Builds the EclipseLink descriptor for OggMapping, stored in OGG_MAPPING. createClassDescriptor
 * sets the key, cache and three event listeners, one of them a mapping-specific deletion handler.
 * It then maps scalars, a three-value type enum, a display flag and two parent references. It also
 * adds three non-owned collections found through other tables' I_MAPPING columns, and two owned
 * collections of schema names and schema mappings. The folder link uses the same column that
 * OggFolderDescriptorFactory reads for its mappings collection.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.core.persistence.toplink.handlers.MappingDeletionHandler;
import oracle.ogg.domain.OggExceptionMappingJoin;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggMappingUsedInReplicationPath;
import oracle.ogg.domain.OggSchemaMapping;
import oracle.ogg.domain.OggSchemaName;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggTableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggMappingDescriptorFactory extends AbstractClassDescriptorFactory {

    public OggMappingDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggMapping.class);
        descriptor.addTableName("OGG_MAPPING");
        descriptor.addPrimaryKeyFieldName("OGG_MAPPING.I_MAPPING");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OggMapping");

        // parentName holds parentFolder, not parentSolution, although both parent references are
        // mapped below.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "parentFolder");

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        // Registered last, after the two generic handlers that the folder and profile descriptors
        // also use.
        descriptor.getDescriptorEventManager().addListener(new MappingDeletionHandler());

        this.addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("mappingId", "OGG_MAPPING.I_MAPPING"));
        descriptor.addMapping(createDirectToFieldMapping("name", "OGG_MAPPING.NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "OGG_MAPPING.DESCRIPTION"));
        // Unlike the other enum mappings in these factories, the default passed is null rather
        // than a constant; the codes are S, C and X.
        descriptor.addMapping(createEnumMapping("type", "OGG_MAPPING.TYPE",
                                                null,
                                                new Object[][] {
                                                               { OggMapping.OggMappingType.SCHEMA_MAPPING, "S" }, {
                                                               OggMapping.OggMappingType.COLUMN_MAPPING, "C" }, {
                                                               OggMapping.OggMappingType.EXCEPTION_MAPPING, "X" } }));
        // The display flag is held in IND_DISPLAY through the boolean helper.
        descriptor.addMapping(createBooleanMapping("displayed", "OGG_MAPPING.IND_DISPLAY"));

        addOneToOneNonOwnedMapping(descriptor, "parentSolution", OggSolution.class,
                                   new String[][] { { "OGG_MAPPING.I_OWNER_SOLUTION", "OGG_SOLUTION.I_SOLUTION" } });
        addOneToOneNonOwnedMapping(descriptor, "parentFolder", OggFolder.class,
                                   new String[][] { { "OGG_MAPPING.I_OWNER_FOLDER", "OGG_FOLDER.I_FOLDER" } });
        // Three non-owned collections, each joined on a foreign key in another table that points
        // back to I_MAPPING. OGG_EXCEPTION_MAPPING_JOIN.I_MAPPING is also part of that table's
        // composite key.
        addOneToManyNonOwnedMapping(descriptor, "columnTableMappings", OggTableMapping.class,
                                    new String[][] { { "OGG_TABLE_MAPPING.I_COLUMN_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        addOneToManyNonOwnedMapping(descriptor, "replicationPathMappings", OggMappingUsedInReplicationPath.class,
                                    new String[][] { { "OGG_MAPPING_IN_REP_PATH.I_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        addOneToManyNonOwnedMapping(descriptor, "joinTableExceptionMappings", OggExceptionMappingJoin.class,
                                    new String[][] { { "OGG_EXCEPTION_MAPPING_JOIN.I_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        // The two schema collections are the only ones on this descriptor that use the owned
        // helper.
        addOneToManyOwnedMapping(descriptor, "schemaNames", OggSchemaName.class,
                                 new String[][] { { "OGG_SCHEMA_NAME.I_OWNER_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        addOneToManyOwnedMapping(descriptor, "schemaMappings", OggSchemaMapping.class,
                                 new String[][] { { "OGG_SCHEMA_MAPPING.I_OWNER_MAPPING", "OGG_MAPPING.I_MAPPING" } });
        return descriptor;
    }

}
