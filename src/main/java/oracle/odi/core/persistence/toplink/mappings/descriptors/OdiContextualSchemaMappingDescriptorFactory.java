/*
 * Maps OdiContextualSchemaMapping onto table SNP_PSCHEMA_CONT, which ties a context and a logical
 * schema to a physical schema. The primary key is made of I_CONTEXT and I_LSCHEMA, with
 * OdiContextualSchemaMappingId set as the composite key class. The context and logical-schema
 * links join on those same key columns. The physical schema is read from I_PSCHEMA. The cache,
 * existence check and listener setup match the agent mapping descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiContextualSchemaMappingDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiContextualSchemaMapping.class);

        // Table setup
        descriptor.addTableName("SNP_PSCHEMA_CONT");
        // One row per context and logical schema pair, so a logical schema resolves to at most one
        // physical schema per context.
        descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA_CONT.I_CONTEXT");
        descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA_CONT.I_LSCHEMA");

        // Indentity map configuration
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        // Other common configuration
        descriptor.setAlias("OdiContextualSchemaMapping");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        addFirstClassMappings(descriptor);
        
        descriptor.addMapping(createOneToOneMapping("context", OdiContext.class, false, new String[][] { { "SNP_PSCHEMA_CONT.I_CONTEXT", "SNP_CONTEXT.I_CONTEXT" } }, false, false, null, null));
        // Here the logical schema is joined on its numeric I_LSCHEMA key, whereas KM lines
        // reference it by LSCHEMA_NAME.
        descriptor.addMapping(createOneToOneMapping("logicalSchema", OdiLogicalSchema.class, false, new String[][] { { "SNP_PSCHEMA_CONT.I_LSCHEMA", "SNP_LSCHEMA.I_LSCHEMA" } }, false, false, null, null));
        // I_PSCHEMA is the only mapped column that is not part of the key.
        descriptor.addMapping(createOneToOneMapping("physicalSchema", OdiPhysicalSchema.class, false, new String[][] { { "SNP_PSCHEMA_CONT.I_PSCHEMA", "SNP_PSCHEMA.I_PSCHEMA" } }, false, false, null, null));

        // Sets the id class for the two-column key, after the mappings are added.
        setCompositeKeyClass(descriptor, OdiContextualSchemaMapping.OdiContextualSchemaMappingId.class);

        return descriptor;
    }

}
