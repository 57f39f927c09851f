/*
 * Builds the EclipseLink descriptor that maps scenario variables onto rows of SNP_VAR_SCEN. Plain
 * columns hold the name, parameter order and default values, and one-to-one links lead to a
 * description text and the owning scenario. Data type and value persistence are stored as codes.
 * createClassDescriptor sets the table, key and caching first, then adds the shared mappings from
 * the base factory, then the class-specific ones, and returns the finished descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiScenarioVariableDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiScenarioVariable.class);
    descriptor.addTableName("SNP_VAR_SCEN");
    // The key is composite: a variable is identified by its scenario number together with its
    // name, so one name can appear once per scenario. Both key columns are also mapped below, as
    // the scenario reference and as the name attribute.
    descriptor.addPrimaryKeyFieldName("SNP_VAR_SCEN.SCEN_NO");
    descriptor.addPrimaryKeyFieldName("SNP_VAR_SCEN.VAR_NAME");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiScenarioVariable");
    // Existence checks look in the identity map instead of querying the table.
    descriptor.getQueryManager().checkCacheForDoesExist();
    addSecondClassMappings(descriptor);
    descriptor.addMapping(createDirectToFieldMapping("defaultDateValue", "SNP_VAR_SCEN.DEF_DATE"));
    descriptor.addMapping(createDirectToFieldMapping("defaultLongText", "SNP_VAR_SCEN.VAR_LONG_VALUE"));
    descriptor.addMapping(createDirectToFieldMapping("defaultNumericValue", "SNP_VAR_SCEN.DEF_N"));
    descriptor.addMapping(createDirectToFieldMapping("defaultShortText", "SNP_VAR_SCEN.DEF_V"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_VAR_SCEN.VAR_NAME"));
    descriptor.addMapping(createDirectToFieldMapping("variableOrder", "SNP_VAR_SCEN.VAR_PARAM_ORDER"));
    descriptor.addMapping(createOneToOneMapping("description", ExpText.class, true, new String[][] { { "SNP_VAR_SCEN.I_TXT_VAR", "SNP_EXP_TXT_HEADER.I_TXT" } }, false, false, (String[][])null, null));
    descriptor.addMapping(createOneToOneMapping("scenario", OdiScenario.class, false, new String[][] { { "SNP_VAR_SCEN.SCEN_NO", "SNP_SCEN.SCEN_NO" } }, true, false, (String[][])null, null));
    // The data type is stored as a one-letter code: a DATE variable writes "D", and reading "N"
    // yields NUMERIC.
    descriptor.addMapping(createEnumMapping("type", "VAR_DATATYPE", VariableType.SHORT_TEXT, new Object[][] { { VariableType.LONG_TEXT, "T" }, { VariableType.SHORT_TEXT, "A" }, { VariableType.DATE, "D" }, { VariableType.NUMERIC, "N" } }));
    // Value persistence uses the same scheme: HISTORIZE is "H", NON_PERSISTENT "S", NON_TRACKABLE
    // "N" and LATEST_VALUE "L".
    descriptor.addMapping(createEnumMapping("valuePersistence", "IND_STORE", ValuePersistence.HISTORIZE, new Object[][] { { ValuePersistence.HISTORIZE, "H" }, { ValuePersistence.NON_PERSISTENT, "S" }, { ValuePersistence.NON_TRACKABLE, "N" }, { ValuePersistence.LATEST_VALUE, "L" } }));
    descriptor.addMapping(createBooleanMapping("readOnly", "VAR_PARAM", false, true));
    return descriptor;
  }
}
