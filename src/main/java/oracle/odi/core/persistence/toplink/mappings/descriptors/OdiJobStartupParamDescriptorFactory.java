/*
 * Builds the EclipsePersistence descriptor that maps OdiJobStartupParam objects onto rows of
 * SNP_VAR_PLAN_AGENT. createClassDescriptor makes a new RelationalDescriptor on each call. It
 * first sets the table, a two-column key and the cache settings. It then adds plain column
 * mappings, a one-to-one link to the owning OdiSchedule and an enum mapping for the data type.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scheduling.OdiJobStartupParam;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;
import oracle.odi.domain.runtime.variable.VariableType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiJobStartupParamDescriptorFactory
        extends AbstractClassDescriptorFactory {

    public OdiJobStartupParamDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor()
            throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiJobStartupParam.class);
        descriptor.addTableName("SNP_VAR_PLAN_AGENT");
        // The key is the pair of schedule id and variable name, so a schedule can hold many
        // parameters but each name only once. Both columns are reused below: VAR_NAME by the
        // "name" mapping and I_PLAN_AGENT as the join column to SNP_PLAN_AGENT, so they must be
        // changed together.
        descriptor.addPrimaryKeyFieldName("SNP_VAR_PLAN_AGENT.I_PLAN_AGENT");
        descriptor.addPrimaryKeyFieldName("SNP_VAR_PLAN_AGENT.VAR_NAME");
        // With a soft-cache-weak identity map, up to the 100 most recently used instances are held
        // by soft references and the rest only weakly; checkCacheForDoesExist answers existence
        // checks from that cache instead of querying the table.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiJobStartupParam");
        descriptor.getQueryManager().checkCacheForDoesExist();
        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("longTextValue",
                "SNP_VAR_PLAN_AGENT.VAR_LONG_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("name",
                "SNP_VAR_PLAN_AGENT.VAR_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("value",
                "SNP_VAR_PLAN_AGENT.VAR_VALUE"));
        descriptor
                .addMapping(createOneToOneMapping(
                        "schedule",
                        OdiSchedule.class,
                        false,
                        new String[][] {{"SNP_VAR_PLAN_AGENT.I_PLAN_AGENT",
                            "SNP_PLAN_AGENT.I_PLAN_AGENT"}},
                        true, false, (String[][]) null, null));
        // Type codes stored in VAR_DATA_TYPE are LONG_TEXT as "T", SHORT_TEXT as "A", DATE as "D"
        // and NUMERIC as "N". SHORT_TEXT is also handed to the helper on its own, ahead of the
        // table. A new VariableType value needs a new pair here.
        descriptor
                .addMapping(createEnumMapping(
                        "type",
                        "VAR_DATA_TYPE",
                        VariableType.SHORT_TEXT,
                        new Object[][] {
                            {VariableType.LONG_TEXT, "T"},
                            {VariableType.SHORT_TEXT, "A"},
                            {VariableType.DATE, "D"},
                            {VariableType.NUMERIC, "N"}
                        }));
        return descriptor;
    }
}
