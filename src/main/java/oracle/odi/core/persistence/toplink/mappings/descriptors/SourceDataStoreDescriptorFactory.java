/*
 * Builds the EclipseLink descriptor that maps SourceDataStore objects to rows of SNP_SOURCE_TAB,
 * keyed by I_SOURCE_TAB. createClassDescriptor first sets the class, table, key, cache and event
 * handling. It then adds column mappings built by the inherited create* helpers, so each call
 * returns a new, fully configured descriptor. Each row links through foreign keys to its data set,
 * source set, context, logical schema and partition. It also links to the data store or interface
 * it reads from, either directly or through a shortcut column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for SourceDataStore.
 */
public class SourceDataStoreDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.interfaces.SourceDataStore.class);
        descriptor.addTableName("SNP_SOURCE_TAB");
        descriptor.addPrimaryKeyFieldName("SNP_SOURCE_TAB.I_SOURCE_TAB");
        // Objects are kept in a weak identity map that also holds up to 100 recent entries through
        // soft references, so unused objects can still be reclaimed by the collector.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("SourceDataStore");
        // Existence is decided from the identity map alone. An object not found in the cache is
        // treated as new and inserted rather than updated, with no database query.
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new oracle
                .odi.core.persistence.toplink.handlers.MissingRefDeletionHandler());
        addSecondClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("alias", "SNP_SOURCE_TAB.SRC_TAB_ALIAS"));
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_SOURCE_TAB.TAB_ORD"));
        // The primary key column is also mapped as an ordinary attribute, so the identifier can be
        // read like any other field.
        descriptor.addMapping(createDirectToFieldMapping("sourceDataStoreId", "SNP_SOURCE_TAB.I_SOURCE_TAB"));
        descriptor.addMapping(createDirectToFieldMapping("tableName", "SNP_SOURCE_TAB.TABLE_NAME"));
        descriptor.addMapping(createOneToOneMapping("dataSet", oracle.odi.domain.project.interfaces.DataSet.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_DATA_SET", "SNP_DATA_SET.I_DATA_SET" }, }, false, false, (String[][]) null, null));
        // forcedContext and contextCode both map SNP_SOURCE_TAB.CONTEXT_CODE, and the same pairing
        // recurs for lSchema/lschemaName and partition/partitionId. Only these three references
        // pass true as the sixth argument, and changing one side of a pair without the other
        // leaves two attributes disagreeing about one column.
        descriptor.addMapping(createOneToOneMapping("forcedContext", oracle.odi.domain.topology.OdiContext.class, false,
                new String[][] { { "SNP_SOURCE_TAB.CONTEXT_CODE", "SNP_CONTEXT.CONTEXT_CODE" }, }, false, true, (String[][]) null, null));
        descriptor.addMapping(createDirectToFieldMapping("contextCode", "SNP_SOURCE_TAB.CONTEXT_CODE"));
        descriptor.addMapping(createOneToOneMapping("lSchema", oracle.odi.domain.topology.OdiLogicalSchema.class, false,
                new String[][] { { "SNP_SOURCE_TAB.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" }, }, false, true, (String[][]) null, null));
        descriptor.addMapping(createDirectToFieldMapping("lschemaName", "SNP_SOURCE_TAB.LSCHEMA_NAME"));
        descriptor.addMapping(createOneToOneMapping("partition", oracle.odi.domain.model.OdiPartition.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_PARTITION", "SNP_PARTITION.I_PARTITION" }, }, false, true, (String[][]) null, null));
        descriptor.addMapping(createDirectToFieldMapping("partitionId", "SNP_SOURCE_TAB.I_PARTITION"));
        descriptor.addMapping(createOneToOneMapping("sourceSet", oracle.odi.domain.project.interfaces.SourceSet.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_SRC_SET", "SNP_SRC_SET.I_SRC_SET" }, }, false, false, (String[][]) null, null));
        // Both underlying data store references point at SNP_TABLE.I_TABLE, but through different
        // columns: I_TABLE for the direct link and I_SC_TABLE for the shortcut. The interface pair
        // below does the same with I_POP_SUB and I_SC_POP_SUB against SNP_POP.I_POP.
        descriptor.addMapping(createOneToOneMapping("underlyingOdiDataStore", oracle.odi.domain.model.OdiDataStore.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_TABLE", "SNP_TABLE.I_TABLE" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("underlyingOdiDataStoreShortcut", oracle.odi.domain.model.OdiDataStore.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_SC_TABLE", "SNP_TABLE.I_TABLE" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("underlyingOdiInterface", oracle.odi.domain.project.OdiInterface.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_POP_SUB", "SNP_POP.I_POP" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("underlyingOdiInterfaceShortcut", oracle.odi.domain.project.OdiInterface.class, false,
                new String[][] { { "SNP_SOURCE_TAB.I_SC_POP_SUB", "SNP_POP.I_POP" }, }, false, false, (String[][]) null, null));
        // The four flags name their columns without the table prefix used by the mappings above.
        descriptor.addMapping(createBooleanMapping("lookup", "IND_LOOKUP"));
        descriptor.addMapping(createBooleanMapping("selectLookup", "IND_SELECT_LK"));
        descriptor.addMapping(createBooleanMapping("journalized", "IND_JRN"));
        descriptor.addMapping(createBooleanMapping("subInterfaceAsDerived", "IND_SUB_AS_DRVD"));

        return descriptor;
    }

}
