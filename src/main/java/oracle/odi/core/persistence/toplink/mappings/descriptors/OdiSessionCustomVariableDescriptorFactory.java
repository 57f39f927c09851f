/*
 * Builds the EclipseLink descriptor for OdiSessionCustomVariable, one row of SNP_VAR_SESS per
 * variable in a session. It adds the helper-provided second-class mappings, the direct column
 * mappings, and a one-to-one link to the session blueprint's variable of the same name.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionCustomVariable;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiSessionCustomVariableDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor relationalDescriptor = new RelationalDescriptor();

        relationalDescriptor.setJavaClass(OdiSessionCustomVariable.class);
        relationalDescriptor.addTableName("SNP_VAR_SESS");

        // Within one session a variable name is unique, because SESS_NO plus VAR_NAME forms the
        // key.
        relationalDescriptor.addPrimaryKeyFieldName("SNP_VAR_SESS.SESS_NO");
        relationalDescriptor.addPrimaryKeyFieldName("SNP_VAR_SESS.VAR_NAME");

        relationalDescriptor.useSoftCacheWeakIdentityMap();
        relationalDescriptor.setIdentityMapSize(100);
        relationalDescriptor.setAlias("OdiSessionCustomVariable");

        relationalDescriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(relationalDescriptor);

        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionId", "SNP_VAR_SESS.SESS_NO"));

        // The blueprint variable is found by VAR_NAME and SB_NO, so the name in this row doubles
        // as the lookup key into SNP_VAR_SB.
        OneToOneMapping sessionBlueprintVariableOneToOneMapping = createOneToOneMapping(
            "sessionBlueprintVariable",
            OdiSessionBlueprintVariable.class,
            false,
            (String[][]) null,
            false,
            false,

            new String[][] {
                {"SNP_VAR_SB.VAR_NAME", "SNP_VAR_SESS.VAR_NAME"},
                {"SNP_VAR_SB.SB_NO", "SNP_VAR_SESS.SB_NO"},
            },

            null);

        relationalDescriptor.addMapping(sessionBlueprintVariableOneToOneMapping);

        // VAR_NAME and SB_NO are mapped both here and in the blueprint join above, so both must
        // carry the same values.
        relationalDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_VAR_SESS.VAR_NAME"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionBlueprintId", "SNP_VAR_SESS.SB_NO"));
        // Four columns hold the default value in different forms: date, long text, number and
        // short text.
        relationalDescriptor.addMapping(createDirectToFieldMapping("defaultDateValue", "SNP_VAR_SESS.DEF_DATE"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("defaultLongText", "SNP_VAR_SESS.VAR_LONG_VALUE"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_VAR_SESS.DEF_N"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("defaultShortText", "SNP_VAR_SESS.DEF_V"));

        return relationalDescriptor;
    }
}
