/*
 * Builds the EclipseLink descriptor for OdiLogicalSchema rows of SNP_LSCHEMA, keyed by I_LSCHEMA.
 * Besides id and name it maps a process-type code, a one-to-one link to the technology and a
 * one-to-many collection of contextual schema mappings from SNP_PSCHEMA_CONT. It also maps a link
 * back into SNP_LSCHEMA for a target database schema, and flex field values.
 * OdiLoadPlanVariableDescriptorFactory links to these rows by LSCHEMA_NAME rather than by id.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiLogicalSchemaDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLogicalSchema.class);
        descriptor.addTableName("SNP_LSCHEMA");
        descriptor.addPrimaryKeyFieldName("SNP_LSCHEMA.I_LSCHEMA");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLogicalSchema");

        // Only stores a flag under the key hasIndChange in the descriptor's property map, and
        // EclipseLink itself does not act on it.
        descriptor.setProperty("hasIndChange", true);

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

        addFirstClassMappings(descriptor);

        // Id
        DirectToFieldMapping logicalSchemaId = createDirectToFieldMapping("logicalSchemaId", "SNP_LSCHEMA.I_LSCHEMA");
        descriptor.addMapping(logicalSchemaId);

        // Name
        DirectToFieldMapping name = createDirectToFieldMapping("name", "SNP_LSCHEMA.LSCHEMA_NAME");
        descriptor.addMapping(name);
        
        // EXTRACT is stored as E and REPLICAT as R in PROCESS_TYPE.
        descriptor.addMapping(createEnumMapping("oggProcessType", "SNP_LSCHEMA.PROCESS_TYPE",null,
            new Object[][]{
                {OdiLogicalSchema.OggProcessType.EXTRACT, "E"},
                {OdiLogicalSchema.OggProcessType.REPLICAT,"R"}
        }));

        // Technology
        OneToOneMapping oneToOneMapping = createOneToOneMapping("technology", OdiTechnology.class, false,
            new String[][]{{"SNP_LSCHEMA.I_TECHNO", "SNP_TECHNO.I_TECHNO"}},
            false, false, (String[][]) null, null );
        
        // The technology is resolved through I_TECHNO in SNP_TECHNO.
        descriptor.addMapping(oneToOneMapping);

        //Contextual Schema Mapping
        OneToManyMapping contextualSchemaMapping = createOneToManyMapping("contextualSchemaMappings", OdiContextualSchemaMapping.class, false, true, OdiIndirectList.class,
            new String[][] {
                {"SNP_PSCHEMA_CONT.I_LSCHEMA", "SNP_LSCHEMA.I_LSCHEMA"},
        }, null, false );

        // Holds each SNP_PSCHEMA_CONT row whose I_LSCHEMA equals this schema's id.
        descriptor.addMapping(contextualSchemaMapping);

        // Target Database Logical Schema
        OneToOneMapping tgtDStore = createOneToOneMapping("targetDatabaseLogicalSchema", OdiLogicalSchema.class, false,
            new String[][]{{"SNP_LSCHEMA.I_TGT_DB_LS", "SNP_LSCHEMA.I_LSCHEMA"}},
            false, false, (String[][]) null, null );
        
        // Self-reference within SNP_LSCHEMA: I_TGT_DB_LS holds the I_LSCHEMA of another logical
        // schema, so a row with I_TGT_DB_LS 12 links to the schema whose key is 12.
        descriptor.addMapping(tgtDStore);

        // Flex Fields
        addMasterOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

        return descriptor;
    }
}
