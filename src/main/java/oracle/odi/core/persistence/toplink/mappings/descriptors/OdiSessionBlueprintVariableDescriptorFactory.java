/*
 * Builds the EclipseLink descriptor that maps OdiSessionBlueprintVariable objects onto table
 * SNP_VAR_SB, keyed by blueprint number and variable name. Each call creates a new descriptor and
 * adds the inherited shared mappings. It then maps the default values, the description text, the
 * enum codes and the link back to the blueprint.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintVariable;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionBlueprintVariableDescriptorFactory extends AbstractClassDescriptorFactory {

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {

    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionBlueprintVariable.class);
    descriptor.addTableName("SNP_VAR_SB");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_SB.SB_NO");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_SB.VAR_NAME");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprintVariable");
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    // The four default-value columns match the datatypes of the type mapping below: date, long
    // text, number and short text.
    descriptor.addMapping(createDirectToFieldMapping("defaultDateValue", "SNP_VAR_SB.DEF_DATE"));
    descriptor.addMapping(createDirectToFieldMapping("defaultLongText", "SNP_VAR_SB.VAR_LONG_VALUE"));
    descriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_VAR_SB.DEF_N"));
    descriptor.addMapping(createDirectToFieldMapping("defaultShortText", "SNP_VAR_SB.DEF_V"));
    // name maps to VAR_NAME, which is a key column alongside SB_NO, so renaming a variable changes
    // its cached identity.
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_VAR_SB.VAR_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("variableOrder", "SNP_VAR_SB.VAR_PARAM_ORDER"));
    descriptor.addMapping(createOneToOneMapping("description", ExpText.class, true,
        new String[][] {{"SNP_VAR_SB.I_TXT_VAR", "SNP_EXP_TXT_HEADER.I_TXT"}}, false, false, (String[][])null, null));
    // Datatype codes are T for long text, A for short text, D for date and N for numeric;
    // SHORT_TEXT is passed as the third argument.
    descriptor.addMapping(createEnumMapping("type", "VAR_DATATYPE", VariableType.SHORT_TEXT, new Object[][] {
        {VariableType.LONG_TEXT, "T"}, {VariableType.SHORT_TEXT, "A"}, {VariableType.DATE, "D"},
        {VariableType.NUMERIC, "N"}}));
    // Store modes are coded H, S, N and L, and HISTORIZE is passed as the third argument.
    descriptor.addMapping(createEnumMapping("valuePersistence", "SNP_VAR_SB.IND_STORE", ValuePersistence.HISTORIZE,
        new Object[][] {{ValuePersistence.HISTORIZE, "H"}, {ValuePersistence.NON_PERSISTENT, "S"},
            {ValuePersistence.NON_TRACKABLE, "N"}, {ValuePersistence.LATEST_VALUE, "L"}}));
    // readOnly uses the four-argument boolean helper with false and true as its extra arguments,
    // unlike the two-argument form used elsewhere.
    descriptor.addMapping(createBooleanMapping("readOnly", "SNP_VAR_SB.VAR_PARAM", false, true));

    // Links to the owning blueprint through SB_NO, which is also the first key column.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprint", OdiSessionBlueprint.class, false,
        new String[][] {{"SNP_VAR_SB.SB_NO", "SNP_SB.SB_NO"}}, false, false, (String[][])null, null));

    return descriptor;
  }
}
