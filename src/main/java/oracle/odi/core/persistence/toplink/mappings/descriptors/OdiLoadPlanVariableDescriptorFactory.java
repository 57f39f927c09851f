/*
 * Builds the EclipseLink descriptor for OdiLoadPlanVariable rows of SNP_LP_VAR, identified by load
 * plan and variable name. Plain columns map onto fields, and one-to-one links resolve the
 * description text, the owning load plan and a logical schema. A code table turns VAR_DATATYPE
 * into OdiVariable.DataType. OdiLoadPlanStepVariableDescriptorFactory reaches these rows by
 * joining on the same two key columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanVariable;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiLoadPlanVariableDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLoadPlanVariable.class);
        descriptor.addTableName("SNP_LP_VAR");
        descriptor.addPrimaryKeyFieldName("SNP_LP_VAR.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_VAR.VAR_NAME");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLoadPlanVariable");
        descriptor.getQueryManager().checkCacheForDoesExist();
        addSecondClassMappings(descriptor);

        // VAR_NAME is a key column, so name carries half of the object's identity.
        DirectToFieldMapping nameMapping = createDirectToFieldMapping("name", "SNP_LP_VAR.VAR_NAME");
        descriptor.addMapping(nameMapping);

        DirectToFieldMapping refreshSqlText = createDirectToFieldMapping("sqlText", "SNP_LP_VAR.REFRESH_SQL");
        descriptor.addMapping(refreshSqlText);

        // The description is a separate ExpText entry reached through I_TXT_DESC.
        OneToOneMapping descriptionMapping = createOneToOneMapping("description", ExpText.class, true,
                new String[][]{{"SNP_LP_VAR.I_TXT_DESC", "SNP_EXP_TXT_HEADER.I_TXT"}},
                false, false, (String[][]) null, null );
        descriptor.addMapping(descriptionMapping);

        OneToOneMapping loadPlanMapping = createOneToOneMapping("loadPlan", OdiLoadPlan.class, false,
                new String[][]{{"SNP_LP_VAR.I_LOAD_PLAN", "SNP_LOAD_PLAN.I_LOAD_PLAN"}},
                false, false, (String[][]) null, null );
        descriptor.addMapping(loadPlanMapping);
        
        // The logical schema is matched by name on LSCHEMA_NAME, not by an id column.
        OneToOneMapping logicalSchemaMapping = createOneToOneMapping("logicalSchema", OdiLogicalSchema.class, false,
                new String[][]{{"SNP_LP_VAR.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"}},
                false, false, (String[][]) null, null );
        descriptor.addMapping(logicalSchemaMapping);
        
        // Each DataType constant is stored as one letter in VAR_DATATYPE: writing NUMERIC stores
        // N, and a row holding T reads back as LONG_TEXT.
        descriptor.addMapping(createEnumMapping("dataType", "VAR_DATATYPE",null,
            new Object[][]{
                {OdiVariable.DataType.SHORT_TEXT, "A"},
                { OdiVariable.DataType.NUMERIC, "N"},
                { OdiVariable.DataType.LONG_TEXT, "T"},
                { OdiVariable.DataType.DATE, "D"}
        }));

        return descriptor;
    }

}
