/*
 * Builds the EclipseLink descriptor that maps OdiSessionStep to SNP_SESS_STEP, keyed by step
 * number NNO and session number SESS_NO. Besides direct column mappings, it links each step to its
 * owning OdiSession, to its OdiSessionTask rows through both key columns, and to its next steps on
 * success and on failure through self-joins within the same session. Enum and boolean mappings
 * translate the stored codes for step type, logging method and the exit and error-percentage
 * flags.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStep;
import oracle.odi.domain.runtime.session.OdiSessionTask;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiSessionStepDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {

		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiSessionStep.class);

		descriptor.addTableName("SNP_SESS_STEP");
		// NNO alone is not the key; only NNO together with SESS_NO identifies a step, which is why
		// every join below also carries SESS_NO.
		descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP.NNO");
		descriptor.addPrimaryKeyFieldName("SNP_SESS_STEP.SESS_NO");
		// Keeps up to the 100 most recently used steps softly referenced and the rest weakly;
		// checkCacheForDoesExist below then answers existence checks from this cache instead of
		// querying the table.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		descriptor.setAlias("OdiSessionStep");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);

		//
		// native mappings
		//
		descriptor.addMapping(createOneToOneMapping("odiSession", OdiSession.class,
				false, new String[][] { { "SNP_SESS_STEP.SESS_NO",
						"SNP_SESSION.SESS_NO" } }, false, false, null, null));
		descriptor.addMapping(createDirectToFieldMapping("stepNumber",
				"SNP_SESS_STEP.NNO"));
		descriptor.addMapping(createDirectToFieldMapping("executionNumber",
				"SNP_SESS_STEP.NB_RUN"));
		descriptor.addMapping(createDirectToFieldMapping("stepName",
				"SNP_SESS_STEP.STEP_NAME"));

		descriptor.addMapping(createDirectToFieldMapping("stepContextCode",
				"SNP_SESS_STEP.CONTEXT_CODE"));

		descriptor.addMapping(createDirectToFieldMapping("variableName",
				"SNP_SESS_STEP.VAR_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("variableIncrement",
				"SNP_SESS_STEP.VAR_INCR"));
		descriptor.addMapping(createDirectToFieldMapping("variableOperator",
				"SNP_SESS_STEP.VAR_OP"));
		descriptor.addMapping(createDirectToFieldMapping("variableValue",
				"SNP_SESS_STEP.VAR_VALUE"));

		descriptor.addMapping(createDirectToFieldMapping("okExitCode",
				"SNP_SESS_STEP.OK_EXIT_CODE"));

		descriptor.addMapping(createDirectToFieldMapping("failureRetryNumber",
				"SNP_SESS_STEP.KO_RETRY"));
		descriptor.addMapping(createDirectToFieldMapping("failureRetryDelay",
				"SNP_SESS_STEP.KO_RETRY_INTERV"));

		descriptor.addMapping(createDirectToFieldMapping("failureExitCode",
				"SNP_SESS_STEP.KO_EXIT_CODE"));

		descriptor.addMapping(createDirectToFieldMapping("maxErrorCount",
				"SNP_SESS_STEP.MAX_ERR"));
		
		descriptor.addMapping(createDirectToFieldMapping("stepLogicalSchemaName",
				"SNP_SESS_STEP.LSCHEMA_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("stepModelCode",
				"SNP_SESS_STEP.MOD_CODE"));
		descriptor.addMapping(createDirectToFieldMapping("stepTableName",
				"SNP_SESS_STEP.TABLE_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("stepResourceName",
				"SNP_SESS_STEP.RES_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("stepForcedContextName",
				"SNP_SESS_STEP.F_CONTEXT_CODE"));

		descriptor.addMapping(createDirectToFieldMapping("variableLongValue",
				"SNP_SESS_STEP.VAR_LONG_VALUE"));
		// The raw next-step numbers are mapped here as plain values and again below as the
		// nextStepAfterSuccess and nextStepAfterFailure relationships over the same columns, so
		// both views must stay on OK_NEXT_STEP and KO_NEXT_STEP.
		descriptor.addMapping(createDirectToFieldMapping("nextStepIdAfterSuccess",
				"SNP_SESS_STEP.OK_NEXT_STEP"));
		descriptor.addMapping(createDirectToFieldMapping("nextStepIdAfterFailure",
				"SNP_SESS_STEP.KO_NEXT_STEP"));

		// Tasks are matched on both SESS_NO and NNO; joining on NNO alone would also pull in tasks
		// of the same-numbered step in other sessions.
		descriptor.addMapping(createOneToManyMapping("sessionTasks",
				OdiSessionTask.class, true, true, IndirectList.class,
				new String[][] {
						{ "SNP_SESS_TASK.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_SESS_TASK.NNO", "SNP_SESS_STEP.NNO" } }, null,
				false));

		//
		// enum mappings
		//
		//
		// Mapping enum for stepType
		//
		Object[][] typesMapping = {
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
				{ StepType.OWB_STEP, "WB" } };
		// Each pair in typesMapping links a StepType constant to its code in STEP_TYPE, for
		// example "VP" reads as POPULATE_VARIABLE and "VS" as SET_VARIABLE; the codes must stay
		// distinct so each stored value resolves to exactly one constant.
		descriptor.addMapping(createEnumMapping("stepType", "SNP_SESS_STEP.STEP_TYPE",
				null, typesMapping));

		descriptor.addMapping(createBooleanMapping("maxErrorCountAsPercentage",
				"SNP_SESS_STEP.MAX_ERR_PRCT"));
		descriptor.addMapping(createBooleanMapping("exitOnFailure",
				"SNP_SESS_STEP.KO_EXIT"));
		descriptor.addMapping(createBooleanMapping("exitOnSuccess",
				"SNP_SESS_STEP.OK_EXIT"));

		Object[][] logMappings = {
				{ StepLoggingMethod.ALWAYS_KEEP_LOG, "Y" },
				{ StepLoggingMethod.ALWAYS_REMOVE_LOG, "N" },
				{ StepLoggingMethod.KEEP_LOG_ON_ERROR, "E" } };
		// A stored "Y" reads as ALWAYS_KEEP_LOG, "N" as ALWAYS_REMOVE_LOG and "E" as
		// KEEP_LOG_ON_ERROR; ALWAYS_KEEP_LOG is also passed as the third argument.
		descriptor.addMapping(createEnumMapping("loggingMethod",
				"SNP_SESS_STEP.IND_LOG_METHOD",
				StepLoggingMethod.ALWAYS_KEEP_LOG, logMappings));

		// Self-join on the step table: the target step shares this row's SESS_NO and its NNO
		// equals this row's OK_NEXT_STEP, so OK_NEXT_STEP 3 in session 42 resolves to step 3 of
		// session 42.
		descriptor.addMapping(createOneToOneMapping("nextStepAfterSuccess",
				OdiSessionStep.class, false, new String[][] {
						{ "SNP_SESS_STEP.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_SESS_STEP.OK_NEXT_STEP", "SNP_SESS_STEP.NNO" } },
				false, true, null, null));
		// The same self-join as above, but through KO_NEXT_STEP, giving the step reached after a
		// failure.
		descriptor.addMapping(createOneToOneMapping("nextStepAfterFailure",
				OdiSessionStep.class, false, new String[][] {
						{ "SNP_SESS_STEP.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_SESS_STEP.KO_NEXT_STEP", "SNP_SESS_STEP.NNO" } },
				false, true, null, null));

		return descriptor;
	}
}
