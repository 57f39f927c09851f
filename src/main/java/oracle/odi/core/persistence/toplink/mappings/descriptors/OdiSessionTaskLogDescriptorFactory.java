/*
 * Builds the EclipseLink descriptor for OdiSessionTaskLog, stored in SNP_SESS_TASK_LOG. Its key is
 * the task's three columns plus NB_RUN, so one task can have several log rows, told apart by run
 * number. After the key and cache settings it maps counters, timestamps, texts and a status code.
 * It then links each log row up to its step log, down to its tracked sequence values, and across
 * to a blueprint task and a custom task that share its columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSessionCustomTask;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.runtime.session.OdiTrackedSequenceValue;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiSessionTaskLogDescriptorFactory extends AbstractClassDescriptorFactory {

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiSessionTaskLog.class);
        descriptor.addTableName("SNP_SESS_TASK_LOG");
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LOG.SESS_NO");
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LOG.NNO");
        // NB_RUN is what separates runs. For example, a task with SESS_NO 7, NNO 3 and
        // SCEN_TASK_NO 10 that runs twice yields two rows differing only in NB_RUN.
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LOG.NB_RUN");
        descriptor.addPrimaryKeyFieldName("SNP_SESS_TASK_LOG.SCEN_TASK_NO");
        // Uses the same cache policy as the task descriptor: weak references, with the 100 most
        // recent entries held softly, plus cache-only existence checks.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiSessionTaskLog");
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);
        // The row-count attributes map to the NB_ columns: NB_DEL, NB_ERR, NB_INS, NB_ROW and
        // NB_UPD.
        descriptor.addMapping(createDirectToFieldMapping("deleteCount", "SNP_SESS_TASK_LOG.NB_DEL"));
        descriptor.addMapping(createDirectToFieldMapping("duration", "SNP_SESS_TASK_LOG.TASK_DUR"));
        descriptor.addMapping(createDirectToFieldMapping("endTime", "SNP_SESS_TASK_LOG.TASK_END"));
        descriptor.addMapping(createDirectToFieldMapping("errorCount", "SNP_SESS_TASK_LOG.NB_ERR"));
        descriptor.addMapping(createDirectToFieldMapping("errorMessage", "SNP_SESS_TASK_LOG.ERROR_MESSAGE"));
        descriptor.addMapping(createDirectToFieldMapping("insertCount", "SNP_SESS_TASK_LOG.NB_INS"));
        descriptor.addMapping(createDirectToFieldMapping("recordCount", "SNP_SESS_TASK_LOG.NB_ROW"));
        descriptor.addMapping(createDirectToFieldMapping("returnCode", "SNP_SESS_TASK_LOG.TASK_RC"));
        // scenarioTaskNumber is mapped onto the key column SCEN_TASK_NO, so it is part of this
        // row's identity.
        descriptor.addMapping(createDirectToFieldMapping("scenarioTaskNumber", "SNP_SESS_TASK_LOG.SCEN_TASK_NO"));
        descriptor.addMapping(createDirectToFieldMapping("sourceCommand", "SNP_SESS_TASK_LOG.COL_TXT"));
        descriptor.addMapping(createDirectToFieldMapping("taskName3", "SNP_SESS_TASK_LOG.TASK_NAME3"));
        // Data server names use COL_CONN_NAME and DEF_CONN_NAME here, while the task table spells
        // them COL_CON_NAME and DEF_CON_NAME. Copy column names between the two factories with
        // care.
        descriptor.addMapping(createDirectToFieldMapping("sourceDataServerName", "SNP_SESS_TASK_LOG.COL_CONN_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("startTime", "SNP_SESS_TASK_LOG.TASK_BEG"));
        descriptor.addMapping(createDirectToFieldMapping("targetCommand", "SNP_SESS_TASK_LOG.DEF_TXT"));
        descriptor.addMapping(createDirectToFieldMapping("targetDataServerName", "SNP_SESS_TASK_LOG.DEF_CONN_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("updateCount", "SNP_SESS_TASK_LOG.NB_UPD"));
        descriptor.addMapping(createDirectToFieldMapping("progress", "SNP_SESS_TASK_LOG.PROGRESS"));
        descriptor.addMapping(createDirectToFieldMapping("externalId", "SNP_SESS_TASK_LOG.EXT_ID"));
        descriptor.addMapping(createDirectToFieldMapping("externalUrl", "SNP_SESS_TASK_LOG.EXT_URL"));
        descriptor.addMapping(createDirectToFieldMapping("summaryMessage", "SNP_SESS_TASK_LOG.EXECUTION_SUMMARY"));
        descriptor.addMapping(createDirectToFieldMapping("lastUpdated", "SNP_SESS_TASK_LOG.LAST_UPDATED"));
        // Joins NB_RUN, SESS_NO and NNO to SNP_STEP_LOG, linking the task log to the step log of
        // the same session, step and run.
        descriptor.addMapping(createOneToOneMapping(
                               "sessionStepLog",
                               OdiSessionStepLog.class,
                               false,
                               new String[][]{{"SNP_SESS_TASK_LOG.NB_RUN", "SNP_STEP_LOG.NB_RUN"},
                                     {"SNP_SESS_TASK_LOG.SESS_NO", "SNP_STEP_LOG.SESS_NO"},
                                     {"SNP_SESS_TASK_LOG.NNO", "SNP_STEP_LOG.NNO"}},
                               false,
                               false,
                               (String[][]) null,
                               null));

        // Loads the SNP_SESS_TASK_LS rows whose four columns match all four key columns of this
        // log row. They are held in IndirectList, EclipseLink's lazy list, which is filled on
        // first access. In these pairs the child column comes first and this table's column
        // second, the opposite of the one-to-one pairs.
        descriptor.addMapping(createOneToManyMapping(
                               "trackedSequenceValues",
                               OdiTrackedSequenceValue.class,
                               true,
                               true,
                               IndirectList.class,
                               new String[][]{{"SNP_SESS_TASK_LS.SESS_NO", "SNP_SESS_TASK_LOG.SESS_NO"},
                                     {"SNP_SESS_TASK_LS.SCEN_TASK_NO", "SNP_SESS_TASK_LOG.SCEN_TASK_NO"},
                                     {"SNP_SESS_TASK_LS.NNO", "SNP_SESS_TASK_LOG.NNO"},
                                     {"SNP_SESS_TASK_LS.NB_RUN", "SNP_SESS_TASK_LOG.NB_RUN"}},
                               null,
                               false));

        // Each status has its own letter. WARNING is stored as "M" because "W" already stands for
        // WAITING in this column.
        descriptor.addMapping(createEnumMapping(
                               "status",
                               "SNP_SESS_TASK_LOG.TASK_STATUS",
                               null,
                               new Object[][]{
                               {Status.WAITING, "W"},
                               {Status.ERROR, "E"},
                               {Status.QUEUED, "Q"},
                               {Status.DONE, "D"},
                               {Status.WARNING, "M"},
                               {Status.RUNNING, "R"}}));
        
        // Same flag column name as in SNP_SESS_TASK.
        descriptor.addMapping(createBooleanMapping("logFinalCommand", "SNP_SESS_TASK_LOG.IND_LOG_FINAL_CMD"));
        
        // Tracking modes are stored as digits: "0" is NO_TRACKING, "1" SEQUENCE_AND_VARIABLE and
        // "2" SEQUENCE_ONLY. NO_TRACKING is passed as the third argument.
        descriptor.addMapping(createEnumMapping(
                    "valueTrackingMode",
                    "SNP_SESS_TASK_LOG.IND_VALUE_TRACK",
                    OdiSessionTaskLog.ValueTrackingMode.NO_TRACKING,
                    new Object[][]{
                    {OdiSessionTaskLog.ValueTrackingMode.SEQUENCE_ONLY, "2"},
                    {OdiSessionTaskLog.ValueTrackingMode.SEQUENCE_AND_VARIABLE, "1"},
                    {OdiSessionTaskLog.ValueTrackingMode.NO_TRACKING, "0"}}));

        // Associated blueprint task
        descriptor.addMapping(createOneToOneMapping(
                               "sessionBlueprintTask",
                               OdiSessionBlueprintTask.class,
                               false,
                               new String[][]{{"SNP_SESS_TASK_LOG.SB_NO", "SNP_SB_TASK.SB_NO"},
                                     {"SNP_SESS_TASK_LOG.NNO", "SNP_SB_TASK.NNO"},
                                     {"SNP_SESS_TASK_LOG.SCEN_TASK_NO", "SNP_SB_TASK.SCEN_TASK_NO"}},
                                 false,
                                 true,
                                 (String[][]) null,
                                 null));
        
        // Associated custom task
        descriptor.addMapping(createOneToOneMapping(
                               "sessionCustomTask",
                               OdiSessionCustomTask.class,
                               false,
                               new String[][]{{"SNP_SESS_TASK_LOG.SCEN_TASK_NO", "SNP_SESS_TASK.SCEN_TASK_NO"},
                                     {"SNP_SESS_TASK_LOG.NNO", "SNP_SESS_TASK.NNO"},
                                     {"SNP_SESS_TASK_LOG.SESS_NO", "SNP_SESS_TASK.SESS_NO"}},
                                 false,
                                 true,
                                 (String[][]) null,
                                 null));
        
        return descriptor;
    }

}
