package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioStep;
import oracle.odi.domain.runtime.scenario.OdiScenarioTask;
import oracle.odi.domain.runtime.session.VariableOperator;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * EclipseLink mapping descriptor factory for <code>OdiScenarioStep</code>
 */
public class OdiScenarioStepDescriptorFactory
    extends AbstractClassDescriptorFactory
{

    /**
     * Builds the mapping of one scenario step onto a row of SNP_SCEN_STEP. Each call returns a new
     * descriptor, so two calls never share mapping state.
     */
    @Override
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        // This is a plain relational descriptor: one table, no inheritance, and every attribute
        // mapped explicitly below.
        RelationalDescriptor descriptor = new RelationalDescriptor();

        /* Descriptor creation */
        descriptor.setJavaClass(OdiScenarioStep.class);
        // Every field name in this method is qualified with this table name. A rename must touch
        // the key fields, the mappings, and the join arrays of OdiScenarioTaskDescriptorFactory,
        // which refer to SNP_SCEN_STEP.SCEN_NO and SNP_SCEN_STEP.NNO.
        descriptor.addTableName("SNP_SCEN_STEP");
        // The key is composite: a step is identified by its scenario number plus its step number.
        // The same pair is the join in the scenario, scenarioTasks and next-step mappings, so
        // these two key fields must stay in step with those arrays.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_STEP.SCEN_NO");
        // NNO alone is only unique within a scenario. The self-references nextStepAfterSuccess and
        // nextStepAfterFailure also join on SCEN_NO, so a step can only point to a step of its own
        // scenario.
        descriptor.addPrimaryKeyFieldName("SNP_SCEN_STEP.NNO");
        // EclipseLink keeps a bounded set of recently used steps through soft references and the
        // rest through weak references. Cached steps can therefore be dropped under memory
        // pressure and reread from the database later.
        descriptor.useSoftCacheWeakIdentityMap();
        // This bounds the softly held subset to 100 steps. Steps beyond that stay cached only
        // while something else still references them.
        descriptor.setIdentityMapSize(100);
        // Queries name this entity by the alias, so changing it breaks every query text that uses
        // "OdiScenarioStep".
        descriptor.setAlias("OdiScenarioStep");
        // Existence checks, such as those made before an insert or update, answer from the
        // identity map without querying the database. A row deleted outside this session can still
        // be reported as existing while its object is cached.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // This runs before the attribute mappings below are added.
        addSecondClassMappings(descriptor);

        // <<<<<<<<<< ATTRIBUTE
        // definition: scenario
        // comment(s): The Scenario.
        descriptor.addMapping(
                createOneToOneMapping("scenario", OdiScenario.class, false
                    , new String[][] {{"SNP_SCEN_STEP.SCEN_NO", "SNP_SCEN.SCEN_NO"} }
                     , false, false, (String[][]) null, null));
        // >>>>>>>>>> ATTRIBUTE: scenario

        // <<<<<<<<<< ATTRIBUTE
        // definition: stepNumber
        // comment(s): Step's number identifies the step within a scenario.
        descriptor.addMapping(createDirectToFieldMapping("stepNumber", "SNP_SCEN_STEP.NNO"));
        // >>>>>>>>>> ATTRIBUTE: stepNumber

        // <<<<<<<<<< ATTRIBUTE
        // definition: contextCode
        // comment(s): Code of the context.
        descriptor.addMapping(createDirectToFieldMapping("contextCode", "SNP_SCEN_STEP.CONTEXT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: contextCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: variableIncrement
        // comment(s): this value will be added to a numerical variable's current
        //             value at the end of an iteration.
        descriptor.addMapping(createDirectToFieldMapping("variableIncrement", "SNP_SCEN_STEP.VAR_INCR"));
        // >>>>>>>>>> ATTRIBUTE: variableIncrement

        // <<<<<<<<<< ATTRIBUTE
        // definition: variableName
        // comment(s): Name of the variable
        descriptor.addMapping(createDirectToFieldMapping("variableName", "SNP_SCEN_STEP.VAR_NAME"));
        // >>>>>>>>>> ATTRIBUTE: variableName

        // <<<<<<<<<< ATTRIBUTE
        // definition: variableValue
        // comment(s): Value of the variable.
        descriptor.addMapping(createDirectToFieldMapping("variableValue", "SNP_SCEN_STEP.VAR_LONG_VALUE"));
        // >>>>>>>>>> ATTRIBUTE: variableValue

        // <<<<<<<<<< ATTRIBUTE
        // definition: maxErrorCount
        // comment(s): Maximum number of errors that can occur before the scenario aborts.
        descriptor.addMapping(createDirectToFieldMapping("maxErrorCount", "SNP_SCEN_STEP.MAX_ERR"));
        // >>>>>>>>>> ATTRIBUTE: maxErrorCount

        // <<<<<<<<<< ATTRIBUTE
        // definition: maxErrorCountAsPercentage
        // comment(s): if true maxErrorCount has to be handled as a percentage.
        descriptor.addMapping(createBooleanMapping("maxErrorCountAsPercentage", "SNP_SCEN_STEP.MAX_ERR_PRCT"));
        // >>>>>>>>>> ATTRIBUTE: maxErrorCountAsPercentage

        // <<<<<<<<<< ATTRIBUTE
        // definition: name
        // comment(s): Name of the step.
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_SCEN_STEP.STEP_NAME"));
        // >>>>>>>>>> ATTRIBUTE: name

        // <<<<<<<<<< ATTRIBUTE
        // definition: okExitCode
        // comment(s): Exit code to be considered as a successful execution of the step.

        descriptor.addMapping(createDirectToFieldMapping("okExitCode", "SNP_SCEN_STEP.OK_EXIT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: okExitCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: koExitCode
        // comment(s): Exit code to be considered as a failed execution of the step.
        descriptor.addMapping(createDirectToFieldMapping("koExitCode", "SNP_SCEN_STEP.KO_EXIT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: koExitCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: okExit
        // comment(s): Successful exit flag of the step.

        descriptor.addMapping(createBooleanMapping("okExit", "SNP_SCEN_STEP.OK_EXIT"));
        // >>>>>>>>>> ATTRIBUTE: okExit

        // <<<<<<<<<< ATTRIBUTE
        // definition: koExit
        // comment(s): Failure exit flag of the step.
        descriptor.addMapping(createBooleanMapping("koExit", "SNP_SCEN_STEP.KO_EXIT"));
        // >>>>>>>>>> ATTRIBUTE: koExit

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetLogicalSchemaName
        // comment(s): Name of the Target Logical Schema to which the step belongs.
        descriptor.addMapping(createDirectToFieldMapping("targetLogicalSchemaName", "SNP_SCEN_STEP.LSCHEMA_NAME"));
        // >>>>>>>>>> ATTRIBUTE: targetLogicalSchemaName

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetModelCode
        // comment(s): Code of the Target Model to which the step belongs.

        descriptor.addMapping(createDirectToFieldMapping("targetModelCode", "SNP_SCEN_STEP.MOD_CODE"));
        // >>>>>>>>>> ATTRIBUTE: targetModelCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetResourceName
        // comment(s): Target Resource name
        descriptor.addMapping(createDirectToFieldMapping("targetResourceName", "SNP_SCEN_STEP.RES_NAME"));
        // >>>>>>>>>> ATTRIBUTE: targetResourceName

        // <<<<<<<<<< ATTRIBUTE
        // definition: targetTableName
        // comment(s): Target Table name
        descriptor.addMapping(createDirectToFieldMapping("targetTableName", "SNP_SCEN_STEP.TABLE_NAME"));
        // >>>>>>>>>> ATTRIBUTE: targetTableName

        // <<<<<<<<<< ATTRIBUTE
        // definition: failureRetryDelay
        // comment(s): Interval between two retries
        descriptor.addMapping(createDirectToFieldMapping("failureRetryDelay", "SNP_SCEN_STEP.KO_RETRY_INTERV"));
        // >>>>>>>>>> ATTRIBUTE: failureRetryDelay

        // <<<<<<<<<< ATTRIBUTE
        // definition: failureRetryNumber
        // comment(s): Number of times that the step is re-executed upon error.
        descriptor.addMapping(createDirectToFieldMapping("failureRetryNumber", "SNP_SCEN_STEP.KO_RETRY"));
        // >>>>>>>>>> ATTRIBUTE: failureRetryNumber

        // <<<<<<<<<< ATTRIBUTE
        // definition: forcedContextCode
        // comment(s): Code of the context overriding the context code attribute.
        descriptor.addMapping(createDirectToFieldMapping("forcedContextCode", "SNP_SCEN_STEP.F_CONTEXT_CODE"));
        // >>>>>>>>>> ATTRIBUTE: forcedContextCode

        // <<<<<<<<<< ATTRIBUTE
        // definition: jagentLogicalSchemaName
        // comment(s): Name of the Logical Schema corresponding on a schema to which the JavaAgent is attached.
        descriptor.addMapping(createDirectToFieldMapping("jagentLogicalSchemaName", "SNP_SCEN_STEP.JAGENT_LSCHEMA_NAME"));
        // >>>>>>>>>> ATTRIBUTE: jagentLogicalSchemaName

        // <<<<<<<<<< ATTRIBUTE
        // definition: type
        // comment(s): Type of the step.
        descriptor.addMapping(createEnumMapping("type", "SNP_SCEN_STEP.STEP_TYPE", null, new Object[][]{
                {  StepType.INTERFACE,          "F" }
                , {  StepType.POPULATE_VARIABLE,  "VP" }
                , {  StepType.CONTROL_MODEL,      "CM" }
                , {  StepType.ON_CONNECT,         "OC" }
                , {  StepType.USER_PROCEDURE,     "T" }
                , {  StepType.SET_VARIABLE,       "VS" }
                , {  StepType.REVERSE_MODEL,      "RM" }
                , {  StepType.OS_COMMAND,         "OE" }
                , {  StepType.CDC_DATASTORE,      "JD" }
                , {  StepType.REFRESH_VARIABLE,   "V" }
                , {  StepType.DECLARE_VARIABLE,   "VD" }
                , {  StepType.CONTROL_SUB_MODEL,  "CS" }
                , {  StepType.CONTROL_DATASTORE,  "CD" }
                , {  StepType.CDC_MODEL,          "JM" }
                , {  StepType.ODI_COMMAND,        "SE" }
                , {  StepType.ON_DISCONNECT,      "OD" }
                , {  StepType.EVALUATE_VARIBALE,  "VE" }
                , {  StepType.OWB_STEP,  "WB" }
                , {  StepType.MAPPING,  "M" }
            }));
        // >>>>>>>>>> ATTRIBUTE: type

        // <<<<<<<<<< ATTRIBUTE
        // definition: variableOperator
        // comment(s): Operator to be used to compare the variable's current value to the boundary.
        descriptor.addMapping(createEnumMapping("variableOperator", "SNP_SCEN_STEP.VAR_OP", null, new Object[][]{
                      {  VariableOperator.LESS_THAN_OR_EQUAL,    "<=" }
                      , {  VariableOperator.GREATER_THAN_OR_EQUAL,  ">=" }
                      , {  VariableOperator.EQUALS,                 "=" }
                      , {  VariableOperator.IN,                     "IN" }
                      , {  VariableOperator.LESS_THAN,              "<" }
                      , {  VariableOperator.GREATER_THAN,           ">" }
                      , {  VariableOperator.DIFFERENT,              "<>" }
            }));
        // >>>>>>>>>> ATTRIBUTE: variableOperator

        // <<<<<<<<<< ATTRIBUTE
        // definition: logMethod
        // comment(s): Log option of the step
        descriptor.addMapping(createEnumMapping("logMethod", "SNP_SCEN_STEP.IND_LOG_METHOD", StepLoggingMethod.ALWAYS_KEEP_LOG, new Object[][]{
                        {  StepLoggingMethod.ALWAYS_KEEP_LOG,     "Y" }
                      , {  StepLoggingMethod.ALWAYS_REMOVE_LOG,   "N" }
                      , {  StepLoggingMethod.KEEP_LOG_ON_ERROR ,  "E" }
            }));
        // >>>>>>>>>> ATTRIBUTE: logMethod

        // <<<<<<<<<< ATTRIBUTE
        // definition: nextStepAfterFailure
        // comment(s): Next Step which will be executed after this step fails.
        descriptor.addMapping(
                createOneToOneMapping("nextStepAfterFailure",
                     OdiScenarioStep.class, false
                    , new String[][] {{"SNP_SCEN_STEP.KO_NEXT_STEP", "SNP_SCEN_STEP.NNO"}, {"SNP_SCEN_STEP.SCEN_NO", "SNP_SCEN_STEP.SCEN_NO"} }
                    , false, true, (String[][]) null, null));
        // >>>>>>>>>> ATTRIBUTE: nextStepAfterFailure

        // <<<<<<<<<< ATTRIBUTE
        // definition: nextStepAfterSuccess
        // comment(s): Next Step which will be executed after this step succeeds.
        descriptor.addMapping(
                createOneToOneMapping("nextStepAfterSuccess"
                    , OdiScenarioStep.class, false
                    , new String[][] {{"SNP_SCEN_STEP.OK_NEXT_STEP", "SNP_SCEN_STEP.NNO"}, {"SNP_SCEN_STEP.SCEN_NO", "SNP_SCEN_STEP.SCEN_NO"} }
                    , false, true, (String[][]) null, null));
        // >>>>>>>>>> ATTRIBUTE: nextStepAfterSuccess

        descriptor.addMapping(createDirectToFieldMapping("nextStepAfterSuccessNumber", "SNP_SCEN_STEP.OK_NEXT_STEP"));
        // KO_NEXT_STEP is mapped twice: as this raw number and as the foreign key of
        // nextStepAfterFailure, which joins it to NNO together with SCEN_NO. OK_NEXT_STEP is
        // mapped the same way. If the number and the referenced step disagree, each mapping can
        // write a different value to the same column, so both must be set together.
        descriptor.addMapping(createDirectToFieldMapping("nextStepAfterFailureNumber", "SNP_SCEN_STEP.KO_NEXT_STEP"));

        // Relational 1-N: scenarioTasks

        // <<<<<<<<<< COLLECTION
        // definition: scenarioTasks
        // multiplicity: 0-n
        // comment(s): List of tasks executed during a step.
        descriptor.addMapping(createOneToManyMapping("scenarioTasks", OdiScenarioTask.class, true
                                                     , true, IndirectList.class, new String[][] {
                                                         {"SNP_SCEN_TASK.SCEN_NO", "SNP_SCEN_STEP.SCEN_NO"}
                                                        , {"SNP_SCEN_TASK.NNO", "SNP_SCEN_STEP.NNO"}
                                                     }  , null, false));
        // >>>>>>>>>> COLLECTION: scenarioTasks

        // <<<<<<<<<< ATTRIBUTE
        // definition: cleanupOnError
        // comment(s): Cleanup on error flag of the step.
        descriptor.addMapping(createBooleanMapping("cleanupOnError","SNP_SCEN_STEP.CLEANUP_ON_ERROR"));
        // >>>>>>>>>> ATTRIBUTE: cleanupOnError


        descriptor.addMapping(createDirectToFieldMapping("genInfo","SNP_SCEN_STEP.GEN_INFO"));

        // The descriptor is returned uninitialized. Mapping validation happens only when the
        // session registers and initializes it.
        return descriptor;
    }
}
