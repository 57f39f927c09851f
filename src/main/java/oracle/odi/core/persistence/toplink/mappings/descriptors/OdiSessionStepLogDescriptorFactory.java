/*
 * Builds the EclipseLink descriptor that maps OdiSessionStepLog to SNP_STEP_LOG, one row per run
 * of a step, keyed by step number, session number and run number. Direct mappings carry counts,
 * timings, messages and external references. Relationships link the log to its session and to its
 * task logs and tracked variable values over all three key columns. They also link it to the
 * blueprint step or the custom step it ran from, matched on the step number. Status codes and
 * flags are translated by enum and boolean mappings.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionCustomStep;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.OdiTrackedVariableValue;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiSessionStepLogDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiSessionStepLog.class);

		descriptor.addTableName("SNP_STEP_LOG");
		descriptor.addPrimaryKeyFieldName("SNP_STEP_LOG.NNO");
		descriptor.addPrimaryKeyFieldName("SNP_STEP_LOG.SESS_NO");
		// Adding NB_RUN to the key lets the same step of a session have one log row per run;
		// NB_RUN is also mapped to executionCount below.
		descriptor.addPrimaryKeyFieldName("SNP_STEP_LOG.NB_RUN");
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		descriptor.setAlias("OdiSessionStepLog");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);

		//
		// basic mappings
		//
		descriptor.addMapping(createDirectToFieldMapping("deleteCount",
				"SNP_STEP_LOG.NB_DEL"));
		descriptor.addMapping(createDirectToFieldMapping("duration",
				"SNP_STEP_LOG.STEP_DUR"));
		descriptor.addMapping(createDirectToFieldMapping("endTime",
				"SNP_STEP_LOG.STEP_END"));
		descriptor.addMapping(createDirectToFieldMapping("errorCount",
				"SNP_STEP_LOG.NB_ERR"));
		descriptor.addMapping(createDirectToFieldMapping("errorMessage",
				"SNP_STEP_LOG.ERROR_MESSAGE"));
		descriptor.addMapping(createDirectToFieldMapping("executionCount",
				"SNP_STEP_LOG.NB_RUN"));
		descriptor.addMapping(createDirectToFieldMapping("insertCount",
				"SNP_STEP_LOG.NB_INS"));
		descriptor.addMapping(createDirectToFieldMapping("recordCount",
				"SNP_STEP_LOG.NB_ROW"));
		descriptor.addMapping(createDirectToFieldMapping("returnCode",
				"SNP_STEP_LOG.STEP_RC"));
		descriptor.addMapping(createDirectToFieldMapping("startTime",
				"SNP_STEP_LOG.STEP_BEG"));
		descriptor.addMapping(createDirectToFieldMapping("stepNumber",
				"SNP_STEP_LOG.NNO"));
		descriptor.addMapping(createDirectToFieldMapping("updateCount",
				"SNP_STEP_LOG.NB_UPD"));



		descriptor.addMapping(createDirectToFieldMapping("sessionBlueprintId",
				"SNP_STEP_LOG.SB_NO"));
		descriptor.addMapping(createDirectToFieldMapping("externalId",
				"SNP_STEP_LOG.EXT_ID"));
		descriptor.addMapping(createDirectToFieldMapping("externalUrl",
				"SNP_STEP_LOG.EXT_URL"));
		descriptor.addMapping(createDirectToFieldMapping("summaryMessage",
				"SNP_STEP_LOG.EXECUTION_SUMMARY"));
		descriptor.addMapping(createDirectToFieldMapping("lastUpdated",
				"SNP_STEP_LOG.LAST_UPDATED"));

	descriptor.addMapping(createOneToOneMapping("session", OdiSession.class, false,
				new String[][] { { "SNP_STEP_LOG.SESS_NO",
						"SNP_SESSION.SESS_NO" } }, false, false, null, null));

		// Task logs and tracked values join on all three key columns, so each list holds only the
		// rows of this run; dropping NB_RUN from the join would mix in entries from every run of
		// the step.
		descriptor.addMapping(createOneToManyMapping("sessionTaskLogs",
				OdiSessionTaskLog.class, true, true, IndirectList.class,
				new String[][] {
						{ "SNP_SESS_TASK_LOG.NB_RUN", "SNP_STEP_LOG.NB_RUN" },
						{ "SNP_SESS_TASK_LOG.SESS_NO", "SNP_STEP_LOG.SESS_NO" },
						{ "SNP_SESS_TASK_LOG.NNO", "SNP_STEP_LOG.NNO" } },
				null, false));
		descriptor.addMapping(createOneToManyMapping("trackedVariableValues",
				OdiTrackedVariableValue.class, true, true, IndirectList.class,
				new String[][] {
						{ "SNP_SESS_STEP_LV.NB_RUN", "SNP_STEP_LOG.NB_RUN" },
						{ "SNP_SESS_STEP_LV.NNO", "SNP_STEP_LOG.NNO" },
						{ "SNP_SESS_STEP_LV.SESS_NO", "SNP_STEP_LOG.SESS_NO" } },
				null, false));

		//
		// enum mapping
		//
		Object[][] typesMapping = {
				{ Status.WAITING, "W" },
				{ Status.ERROR, "E" },
				{ Status.QUEUED, "Q" },
				{ Status.DONE, "D" },
				{ Status.WARNING, "M" },
				{ Status.RUNNING, "R" }
		};
		// Status codes are single letters, and WARNING is stored as "M" because "W" already means
		// WAITING, so a row with STEP_STATUS "M" reads back as Status.WARNING.
		descriptor.addMapping(createEnumMapping("status", "SNP_STEP_LOG.STEP_STATUS",
				null, typesMapping));

		descriptor.addMapping(createBooleanMapping("trackingEnabled",
				"SNP_STEP_LOG.IND_VALUE_TRACK"));
		descriptor.addMapping(createDefaultNullValueMapping("executionOrder",
				"SNP_STEP_LOG.EXECUTION_ORDER", -1));

		// The blueprint step is found by SB_NO plus NNO in SNP_SB_STEP, while the custom step
		// below is found by SESS_NO plus NNO in SNP_SESS_STEP; both reuse this row's step number.
		descriptor.addMapping(createOneToOneMapping("sessionBlueprintStep",
				OdiSessionBlueprintStep.class, false, new String[][] {
						{ "SNP_STEP_LOG.SB_NO", "SNP_SB_STEP.SB_NO" },
						{ "SNP_STEP_LOG.NNO", "SNP_SB_STEP.NNO" } }, false,
				true, null, null));
		descriptor.addMapping(createOneToOneMapping("sessionCustomStep",
				OdiSessionCustomStep.class, false, new String[][] {
						{ "SNP_STEP_LOG.SESS_NO", "SNP_SESS_STEP.SESS_NO" },
						{ "SNP_STEP_LOG.NNO", "SNP_SESS_STEP.NNO" } }, false,
				true, null, null));

		descriptor.addMapping(createBooleanMapping(
				"cleanedUp", "SNP_STEP_LOG.IS_CLEANED_UP"));
		return descriptor;
	}
}
