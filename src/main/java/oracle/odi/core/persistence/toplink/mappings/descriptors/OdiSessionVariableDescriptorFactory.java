/*
 * Builds the EclipseLink descriptor for OdiSessionVariable, stored in SNP_VAR_SESS and keyed by
 * session number plus variable name. Default values go to separate columns by kind: date, numeric,
 * short text and long text. The description is a one-to-one link into SNP_EXP_TXT_HEADER, and two
 * code-table enums hold the persistence mode and the data type.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionVariable;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionVariableDescriptorFactory extends AbstractClassDescriptorFactory {

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiSessionVariable.class);
        descriptor.addTableName("SNP_VAR_SESS");
        // Both key columns are also mapped as attributes, name and sessionId, so changing either
        // attribute changes which row the object is.
        descriptor.addPrimaryKeyFieldName("SNP_VAR_SESS.SESS_NO");
        descriptor.addPrimaryKeyFieldName("SNP_VAR_SESS.VAR_NAME");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiSessionVariable");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);
        // Each kind of default value has its own column: DEF_DATE, VAR_LONG_VALUE, DEF_N and
        // DEF_V. The type mapping below records which kind the variable holds.
        descriptor.addMapping(createDirectToFieldMapping("defaultDateValue", "SNP_VAR_SESS.DEF_DATE"));
        descriptor.addMapping(createDirectToFieldMapping("defaultLongText", "SNP_VAR_SESS.VAR_LONG_VALUE"));
        descriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_VAR_SESS.DEF_N"));
        descriptor.addMapping(createDirectToFieldMapping("defaultShortText", "SNP_VAR_SESS.DEF_V"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_VAR_SESS.VAR_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("sessionId", "SNP_VAR_SESS.SESS_NO"));
        // The description is reached by matching I_TXT_VAR to I_TXT in SNP_EXP_TXT_HEADER.
        descriptor.addMapping(createOneToOneMapping(
                               "description",
                               ExpText.class,
                               false,
                               new String[][]{{"SNP_VAR_SESS.I_TXT_VAR", "SNP_EXP_TXT_HEADER.I_TXT"}},
                               false,
                               false,
                               (String[][]) null,
                               null));

        // Persistence modes use four distinct letters (H, S, N, L), and HISTORIZE is passed as the
        // third argument. The field name is given without a table prefix.
        descriptor.addMapping(createEnumMapping(
                               "valuePersistence",
                               "IND_STORE",
                               ValuePersistence.HISTORIZE,
                               new Object[][]{
                               {ValuePersistence.HISTORIZE, "H"},
                               {ValuePersistence.NON_PERSISTENT, "S"},
                               {ValuePersistence.NON_TRACKABLE, "N"},
                               {ValuePersistence.LATEST_VALUE, "L"}}));

        // Data types are stored as letters: "N" numeric, "A" short text, "T" long text and "D"
        // date, with SHORT_TEXT as the third argument. Codes are per column, so "N" means
        // NON_TRACKABLE in IND_STORE but NUMERIC here.
        descriptor.addMapping(createEnumMapping(
                               "type",
                               "VAR_DATATYPE",
                               VariableType.SHORT_TEXT,
                               new Object[][]{
                                {VariableType.NUMERIC, "N"},
                                {VariableType.SHORT_TEXT, "A"},
                                {VariableType.LONG_TEXT, "T"},
                                {VariableType.DATE, "D"}}));
        
        return descriptor;
    }

}
