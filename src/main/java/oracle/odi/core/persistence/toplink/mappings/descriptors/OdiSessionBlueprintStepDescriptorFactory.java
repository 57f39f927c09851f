/*
 * Builds the relational descriptor that maps OdiSessionBlueprintStep to SNP_SB_STEP, one row per
 * step of a session blueprint, keyed by SB_NO plus the step number NNO. After the caching setup it
 * maps the owning blueprint, the plain step settings, enum columns for step type, variable
 * operator and log method, several boolean flags, and the step's successors after success and
 * after failure. The successor links and the task collection join on both SB_NO and a step number,
 * so they only ever reach rows of the same blueprint. Each step also carries its tasks and a
 * breakpoint link.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.VariableOperator;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiSessionBlueprintStepDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiSessionBlueprintStep.class);
    descriptor.addTableName("SNP_SB_STEP");
    descriptor.addPrimaryKeyFieldName("SNP_SB_STEP.SB_NO");
    // NNO numbers the steps within one blueprint. It is also mapped to stepNumber and is the
    // target column of both successor links below.
    descriptor.addPrimaryKeyFieldName("SNP_SB_STEP.NNO");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprintStep");
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    // This points at the owning SNP_SB row through the same SB_NO column that forms the first key
    // part, and it is the reverse side of the blueprint's sessionBlueprintSteps collection.
    descriptor.addMapping(
      createOneToOneMapping(
        "sessionBlueprint",
        OdiSessionBlueprint.class,
        false,
        new String[][] { 
          { "SNP_SB_STEP.SB_NO", "SNP_SB.SB_NO" } },
        false,
        false,
        (String[][]) null,
        null));

    descriptor.addMapping(
      createDirectToFieldMapping(
        "stepNumber",
        "SNP_SB_STEP.NNO"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "contextCode",
        "SNP_SB_STEP.CONTEXT_CODE"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "variableIncrement",
        "SNP_SB_STEP.VAR_INCR"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "variableName",
        "SNP_SB_STEP.VAR_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "variableValue",
        "SNP_SB_STEP.VAR_LONG_VALUE"));
    // maxErrorCount and the boolean maxErrorCountAsPercentage are stored side by side in MAX_ERR
    // and MAX_ERR_PRCT, so the threshold can only be read correctly from the two together.
    descriptor.addMapping(
      createDirectToFieldMapping(
        "maxErrorCount",
        "SNP_SB_STEP.MAX_ERR"));
    descriptor.addMapping(createBooleanMapping(
      "maxErrorCountAsPercentage",
      "SNP_SB_STEP.MAX_ERR_PRCT"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "name",
        "SNP_SB_STEP.STEP_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "okExitCode",
        "SNP_SB_STEP.OK_EXIT_CODE"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "koExitCode",
        "SNP_SB_STEP.KO_EXIT_CODE"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "targetLogicalSchemaName",
        "SNP_SB_STEP.LSCHEMA_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "targetModelCode",
        "SNP_SB_STEP.MOD_CODE"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "targetResourceName",
        "SNP_SB_STEP.RES_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "targetTableName",
        "SNP_SB_STEP.TABLE_NAME"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "failureRetryDelay",
        "SNP_SB_STEP.KO_RETRY_INTERV"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "failureRetryNumber",
        "SNP_SB_STEP.KO_RETRY"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "forcedContextCode",
        "SNP_SB_STEP.F_CONTEXT_CODE"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "script",
        "SNP_SB_STEP.SCRIPT"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "jagentLogicalSchemaName",
        "SNP_SB_STEP.JAGENT_LSCHEMA_NAME"));

    // STEP_TYPE holds one- or two-letter codes; for example, "VP" reads as POPULATE_VARIABLE and
    // "M" as MAPPING. No default is passed for this mapping.
    descriptor.addMapping(
      createEnumMapping(
        "type",
        "SNP_SB_STEP.STEP_TYPE",
        null,
        new Object[][] { 
          { StepType.INTERFACE, "F" }, 
          { StepType.POPULATE_VARIABLE, "VP" }, 
          { StepType.CONTROL_MODEL, "CM" }, 
          { StepType.ON_CONNECT, "OC" }, 
          { StepType.USER_PROCEDURE, "T" }, 
          { StepType.SET_VARIABLE, "VS" }, 
          { StepType.REVERSE_MODEL, "RM" }, 
          { StepType.OS_COMMAND, "OE" }, 
          { StepType.CDC_DATASTORE, "JD" }, 
          { StepType.REFRESH_VARIABLE, "V" }, 
          { StepType.DECLARE_VARIABLE, "VD" }, 
          { StepType.CONTROL_SUB_MODEL, "CS" }, 
          { StepType.CONTROL_DATASTORE, "CD" }, 
          { StepType.CDC_MODEL, "JM" }, 
          { StepType.ODI_COMMAND, "SE" }, 
          { StepType.ON_DISCONNECT, "OD" }, 
          { StepType.EVALUATE_VARIBALE, "VE" }, 
          { StepType.OWB_STEP, "WB" }, 
          { StepType.MAPPING, "M" } }));

    // VAR_OP stores the operator symbol itself, so "<>" reads as DIFFERENT and "IN" reads as IN.
    // No default is passed.
    descriptor.addMapping(
      createEnumMapping(
        "variableOperator",
        "SNP_SB_STEP.VAR_OP",
        null,
        new Object[][] { 
          { VariableOperator.LESS_THAN_OR_EQUAL, "<=" }, 
          { VariableOperator.GREATER_THAN_OR_EQUAL, ">=" }, 
          { VariableOperator.EQUALS, "=" }, 
          { VariableOperator.IN, "IN" }, 
          { VariableOperator.LESS_THAN, "<" }, 
          { VariableOperator.GREATER_THAN, ">" }, 
          { VariableOperator.DIFFERENT, "<>" } }));

    // The log method defaults to ALWAYS_KEEP_LOG, and its three codes are Y, N and E.
    descriptor.addMapping(
      createEnumMapping(
        "logMethod",
        "SNP_SB_STEP.IND_LOG_METHOD",
        StepLoggingMethod.ALWAYS_KEEP_LOG,
        new Object[][] { 
          { StepLoggingMethod.ALWAYS_KEEP_LOG, "Y" }, 
          { StepLoggingMethod.ALWAYS_REMOVE_LOG, "N" }, 
          { StepLoggingMethod.KEEP_LOG_ON_ERROR, "E" } }));

    descriptor.addMapping(createBooleanMapping(
      "okExit",
      "SNP_SB_STEP.OK_EXIT"));

    descriptor.addMapping(createBooleanMapping(
      "koExit",
      "SNP_SB_STEP.KO_EXIT"));

    // The success successor is resolved within the same blueprint: OK_NEXT_STEP is matched to
    // another row's NNO, and SB_NO to that row's SB_NO. For example, a step in blueprint 5 with
    // OK_NEXT_STEP 3 links to the row with SB_NO 5 and NNO 3.
    descriptor.addMapping(
      createOneToOneMapping(
        "nextStepAfterSuccess",
        OdiSessionBlueprintStep.class,
        false,
        new String[][] { 
          { "SNP_SB_STEP.OK_NEXT_STEP", "SNP_SB_STEP.NNO" }, 
          { "SNP_SB_STEP.SB_NO", "SNP_SB_STEP.SB_NO" } },
        false,
        true,
        (String[][]) null,
        null));

    // The failure successor works the same way through KO_NEXT_STEP, so a step in blueprint 5 with
    // KO_NEXT_STEP 7 links to step 7 of blueprint 5.
    descriptor.addMapping(
      createOneToOneMapping(
        "nextStepAfterFailure",
        OdiSessionBlueprintStep.class,
        false,
        new String[][] { 
          { "SNP_SB_STEP.KO_NEXT_STEP", "SNP_SB_STEP.NNO" }, 
          { "SNP_SB_STEP.SB_NO", "SNP_SB_STEP.SB_NO" } },
        false,
        true,
        (String[][]) null,
        null));

    // OK_NEXT_STEP and KO_NEXT_STEP are also mapped as raw numbers. Each successor is therefore
    // available both as a number and as a resolved step object, and the two describe the same
    // column.
    descriptor.addMapping(
      createDirectToFieldMapping(
        "nextStepAfterSuccessNumber",
        "SNP_SB_STEP.OK_NEXT_STEP"));

    descriptor.addMapping(
      createDirectToFieldMapping(
        "nextStepAfterFailureNumber",
        "SNP_SB_STEP.KO_NEXT_STEP"));

    // Tasks belong to one step of one blueprint, so the join uses both SB_NO and NNO. Matching on
    // SB_NO alone would pull every task of the blueprint into each step.
    descriptor.addMapping(
      createOneToManyMapping(
        "sessionBlueprintTasks",
        OdiSessionBlueprintTask.class,
        true,
        true,
        IndirectList.class,
        new String[][] { 
          { "SNP_SB_TASK.SB_NO", "SNP_SB_STEP.SB_NO" }, 
          { "SNP_SB_TASK.NNO", "SNP_SB_STEP.NNO" } },
        null,
        false));

    // breakpoint mapping
    descriptor.addMapping(
      createOneToOneMapping(
        "breakpoint",
        OdiSessionBlueprintBreakpoint.class,
        true,
        new String[][] {                             
          { "SNP_SB_STEP.BRP_ID", "SNP_RT_BRP.BRP_ID" } },
        false,
        false,
        (String[][]) null,
        "sessionBlueprintStep"));

    // CLEANUP_ON_ERROR is read as a boolean flag through the same helper as OK_EXIT and KO_EXIT.
    descriptor.addMapping(
      createBooleanMapping(
        "cleanupOnError",
        "SNP_SB_STEP.CLEANUP_ON_ERROR"));
    descriptor.addMapping(
      createDirectToFieldMapping(
        "genInfo",
        "SNP_SB_STEP.GEN_INFO"));

    return descriptor;
  }
}
