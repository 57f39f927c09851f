package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStep;
import oracle.odi.domain.runtime.session.OdiSessionTask;
import oracle.odi.domain.runtime.step.StepLoggingMethod;
import oracle.odi.domain.runtime.step.StepType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * Builds the descriptor for OdiSessionStep, one row of SNP_SESS_STEP keyed by step number within a
 * session.
 */
public class OdiSessionStepDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {

		RelationalDescriptor r = new RelationalDescriptor();
		r.setJavaClass(OdiSessionStep.class);

		r.addTableName("SNP_SESS_STEP");
		// NNO is unique only within a session, so SESS_NO must stay part of the key.
		r.addPrimaryKeyFieldName("SNP_SESS_STEP.NNO");
		r.addPrimaryKeyFieldName("SNP_SESS_STEP.SESS_NO");
		r.useSoftCacheWeakIdentityMap();
		r.setIdentityMapSize(100);

		r.setAlias("OdiSessionStep");
		r.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(r);

		//
		// native mappings
		//
		r.addMapping(createOneToOneMapping("odiSession", OdiSession.class,
				false, new String[][] { { "SNP_SESS_STEP.SESS_NO",
						"SNP_SESSION.SESS_NO" } }, false, false, null, null));
		// NNO is both a key field and mapped to stepNumber, so the field and key always agree.
		r.addMapping(createDirectToFieldMapping("stepNumber",
				"SNP_SESS_STEP.NNO"));
		r.addMapping(createDirectToFieldMapping("executionNumber",
				"SNP_SESS_STEP.NB_RUN"));
		r.addMapping(createDirectToFieldMapping("stepName",
				"SNP_SESS_STEP.STEP_NAME"));

		r.addMapping(createDirectToFieldMapping("stepContextCode",
				"SNP_SESS_STEP.CONTEXT_CODE"));

		r.addMapping(createDirectToFieldMapping("variableName",
				"SNP_SESS_STEP.VAR_NAME"));
		r.addMapping(createDirectToFieldMapping("variableIncrement",
				"SNP_SESS_STEP.VAR_INCR"));
		r.addMapping(createDirectToFieldMapping("variableOperator",
				"SNP_SESS_STEP.VAR_OP"));
		r.addMapping(createDirectToFieldMapping("variableValue",
				"SNP_SESS_STEP.VAR_VALUE"));

		r.addMapping(createDirectToFieldMapping("okExitCode",
				"SNP_SESS_STEP.OK_EXIT_CODE"));

		r.addMapping(createDirectToFieldMapping("failureRetryNumber",
				"SNP_SESS_STEP.KO_RETRY"));
		r.addMapping(createDirectToFieldMapping("failureRetryDelay",
				"SNP_SESS_STEP.KO_RETRY_INTERV"));

		r.addMapping(createDirectToFieldMapping("failureExitCode",
				"SNP_SESS_STEP.KO_EXIT_CODE"));

		r.addMapping(createDirectToFieldMapping("maxErrorCount",
				"SNP_SESS_STEP.MAX_ERR"));
		
		r.addMapping(createDirectToFieldMapping("stepLogicalSchemaName",
				"SNP_SESS_STEP.LSCHEMA_NAME"));
		r.addMapping(createDirectToFieldMapping("stepModelCode",
				"SNP_SESS_STEP.MOD_CODE"));
		r.addMapping(createDirectToFieldMapping("stepTableName",
				"SNP_SESS_STEP.TABLE_NAME"));
		r.addMapping(createDirectToFieldMapping("stepResourceName",
				"SNP_SESS_STEP.RES_NAME"));
		r.addMapping(createDirectToFieldMapping("stepForcedContextName",
				"SNP_SESS_STEP.F_CONTEXT_CODE"));

		r.addMapping(createDirectToFieldMapping("variableLongValue",
				"SNP_SESS_STEP.VAR_LONG_VALUE"));
		// These raw step numbers share their columns with the nextStepAfterSuccess and
		// nextStepAfterFailure references below; the number and the reference must always be kept
		// consistent.
		r.addMapping(createDirectToFieldMapping("nextStepIdAfterSuccess",
				"SNP_SESS_STEP.OK_NEXT_STEP"));
		r.addMapping(createDirectToFieldMapping("nextStepIdAfterFailure",
				"SNP_SESS_STEP.KO_NEXT_STEP"));

		// Tasks join on both SESS_NO and NNO; joining on NNO alone would pull tasks with the same
		// step number from other sessions.
		r.addMapping(createOneToManyMapping("sessionTasks",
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
		// Null default: a STEP_TYPE code not in the table is not mapped to any step type.
		r.addMapping(createEnumMapping("stepType", "SNP_SESS_STEP.STEP_TYPE",
				null, typesMapping));

		r.addMapping(createBooleanMapping("maxErrorCountAsPercentage",
				"SNP_SESS_STEP.MAX_ERR_PRCT"));
		r.addMapping(createBooleanMapping("exitOnFailure",
				"SNP_SESS_STEP.KO_EXIT"));
		r.addMapping(createBooleanMapping("exitOnSuccess",
				"SNP_SESS_STEP.OK_EXIT"));

		Object[][] logMappings = {
				{ StepLoggingMethod.ALWAYS_KEEP_LOG, "Y" },
				{ StepLoggingMethod.ALWAYS_REMOVE_LOG, "N" },
				{ StepLoggingMethod.KEEP_LOG_ON_ERROR, "E" } };
		// A missing or unknown IND_LOG_METHOD code is read as ALWAYS_KEEP_LOG.
		r.addMapping(createEnumMapping("loggingMethod",
				"SNP_SESS_STEP.IND_LOG_METHOD",
				StepLoggingMethod.ALWAYS_KEEP_LOG, logMappings));

		// Self-reference to the step that runs after success: SESS_NO is joined to itself so the
		// target is always a step in the same session, and OK_NEXT_STEP picks its NNO.
		r.addMapping(createOneToOneMapping("nextStepAfterSuccess",
				OdiSessionStep.class, false, new String[][] {
						{ "SNP_SESS_STEP.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_SESS_STEP.OK_NEXT_STEP", "SNP_SESS_STEP.NNO" } },
				false, true, null, null));
		// Same as the success link, but through KO_NEXT_STEP for the step that runs after a
		// failure.
		r.addMapping(createOneToOneMapping("nextStepAfterFailure",
				OdiSessionStep.class, false, new String[][] {
						{ "SNP_SESS_STEP.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_SESS_STEP.KO_NEXT_STEP", "SNP_SESS_STEP.NNO" } },
				false, true, null, null));

		return r;
	}
}
