/*
 * Builds the EclipseLink descriptor that maps OdiSessionCustomStep objects onto table
 * SNP_SESS_STEP, keyed by session number and step number. Each call creates a new descriptor and
 * adds the inherited shared mappings. It then maps the identifiers, error limits, name and step
 * type code, and joins the step to its blueprint step.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionCustomStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.step.StepType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionCustomStepDescriptorFactory extends AbstractClassDescriptorFactory {

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {

    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionCustomStep.class);
    descriptor.addTableName("SNP_SESS_STEP");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP.SESS_NO");
    descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP.NNO");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionCustomStep");
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    // sessionId and stepNumber map the two key columns, so both form the cached identity;
    // sessionBlueprintId carries SB_NO, which the join below uses.
    descriptor.addMapping(createDirectToFieldMapping("sessionId", "SNP_SESS_STEP.SESS_NO"));
    descriptor.addMapping(createDirectToFieldMapping("stepNumber", "SNP_SESS_STEP.NNO"));
    descriptor.addMapping(createDirectToFieldMapping("sessionBlueprintId", "SNP_SESS_STEP.SB_NO"));
    // No foreign-key array is given. The blueprint step is matched through the join array instead:
    // SNP_SB_STEP.NNO to this row's NNO and SNP_SB_STEP.SB_NO to this row's SB_NO, so it shares
    // the session step's number.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintStep", OdiSessionBlueprintStep.class, false,
        (String[][])null, false, false,
        new String[][] {{"SNP_SB_STEP.NNO", "SNP_SESS_STEP.NNO"}, {"SNP_SB_STEP.SB_NO", "SNP_SESS_STEP.SB_NO"}},
        null));
    descriptor.addMapping(createDirectToFieldMapping("maxErrorCount", "SNP_SESS_STEP.MAX_ERR"));
    descriptor.addMapping(createBooleanMapping("maxErrorCountAsPercentage", "SNP_SESS_STEP.MAX_ERR_PRCT"));
    descriptor.addMapping(createDirectToFieldMapping("name", "SNP_SESS_STEP.STEP_NAME"));

    // Codes are one or two letters and each is used once, so "V" reads back only as
    // REFRESH_VARIABLE, while "VP", "VS", "VD" and "VE" map to the other variable step types.
    descriptor.addMapping(createEnumMapping(
        "type",
        "SNP_SESS_STEP.STEP_TYPE",
        null,
        new Object[][] {{StepType.INTERFACE, "F"}, {StepType.POPULATE_VARIABLE, "VP"}, {StepType.CONTROL_MODEL, "CM"},
            {StepType.ON_CONNECT, "OC"}, {StepType.USER_PROCEDURE, "T"}, {StepType.SET_VARIABLE, "VS"},
            {StepType.REVERSE_MODEL, "RM"}, {StepType.OS_COMMAND, "OE"}, {StepType.CDC_DATASTORE, "JD"},
            {StepType.REFRESH_VARIABLE, "V"}, {StepType.DECLARE_VARIABLE, "VD"}, {StepType.CONTROL_SUB_MODEL, "CS"},
            {StepType.CONTROL_DATASTORE, "CD"}, {StepType.CDC_MODEL, "JM"}, {StepType.ODI_COMMAND, "SE"},
            {StepType.ON_DISCONNECT, "OD"}, {StepType.EVALUATE_VARIBALE, "VE"}, {StepType.OWB_STEP, "WB"},}));

    return descriptor;
  }
}
