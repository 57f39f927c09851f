/*
 * Builds the EclipseLink descriptor for exception log rows in SNP_LPI_EXC_LOG, with one row per
 * instance, step, exception step and run number. Counts, times, the error message and the session
 * number are mapped as plain columns. Each row is linked to its exception step and to the step log
 * of the same run, and it gathers the variable logs that share all four of its key columns. The
 * status column is translated through an enum table whose default is DONE, and the base factory's
 * second-class mappings are added before the specific ones.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionVariableLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * Class descriptor factory for Load Plan Instance Step Exception Logs.
 * <p>
 * To be persisted in the SNP_LPI_EXC_LOG table;
 * </p>
 * 
 */
public class OdiLoadPlanInstanceExceptionLogDescriptorFactory extends
        AbstractClassDescriptorFactory {

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        // Create the descriptor of the class.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanInstanceExceptionLog.class);
        // The key has four columns, so a log row is unique for one exception step handling one
        // step in one run; the same pair of steps in run 1 and in run 2 gives two rows.
        descriptor.addTableName("SNP_LPI_EXC_LOG");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_EXC_LOG.I_LP_INST");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_EXC_LOG.I_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_EXC_LOG.I_LP_STEP_EXCEPT");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_EXC_LOG.NB_RUN");
        // This uses the same soft cache weak identity map as the other runtime descriptors, with a
        // 100-entry soft sub-cache.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLoadPlanInstanceExceptionLog");

        // Check the cache when checking whether an object exists.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Add the mappings or inherited mappings.
        addSecondClassMappings(descriptor);

        // Add the direct to field mappings.

        descriptor.addMapping(createDirectToFieldMapping("deleteCount",
                "SNP_LPI_EXC_LOG.NB_DEL"));
        // Nothing here derives the duration from startTime and endTime; each of the three values
        // is read from its own column.
        descriptor.addMapping(createDirectToFieldMapping("duration",
                "SNP_LPI_EXC_LOG.DURATION"));
        descriptor.addMapping(createDirectToFieldMapping("endTime",
                "SNP_LPI_EXC_LOG.END_DATE"));
        // The error count and error message are separate columns, so a row can have a message with
        // a zero count, or the other way round, as the writer stored them.
        descriptor.addMapping(createDirectToFieldMapping("errorCount",
                "SNP_LPI_EXC_LOG.NB_ERR"));
        descriptor.addMapping(createDirectToFieldMapping("errorMessage",
                "SNP_LPI_EXC_LOG.ERROR_MESSAGE"));
        descriptor.addMapping(createDirectToFieldMapping(
                "executedSessKeywords", "SNP_LPI_EXC_LOG.SESS_KEYWORDS"));
        descriptor.addMapping(createDirectToFieldMapping("insertCount",
                "SNP_LPI_EXC_LOG.NB_INS"));
        descriptor.addMapping(createDirectToFieldMapping("recordCount",
                "SNP_LPI_EXC_LOG.NB_ROW"));
        descriptor.addMapping(createDirectToFieldMapping("returnCode",
                "SNP_LPI_EXC_LOG.RETURN_CODE"));
        // sessionId holds SESS_NO as a plain value rather than a relation, so reading a log loads
        // no session object.
        descriptor.addMapping(createDirectToFieldMapping("sessionId",
                "SNP_LPI_EXC_LOG.SESS_NO"));
        descriptor.addMapping(createDirectToFieldMapping("startTime",
                "SNP_LPI_EXC_LOG.START_DATE"));
        descriptor.addMapping(createDirectToFieldMapping("updateCount",
                "SNP_LPI_EXC_LOG.NB_UPD"));

        // One-to-one mappings
        descriptor
                .addMapping(createOneToOneMapping(
                        "loadPlanInstanceException",
                        OdiLoadPlanInstanceElement.class,
                        false,
                        new String[][] {
                                { "SNP_LPI_EXC_LOG.I_LP_STEP_EXCEPT",
                                        "SNP_LPI_STEP.I_LP_STEP" },
                                { "SNP_LPI_EXC_LOG.I_LP_INST",
                                        "SNP_LPI_STEP.I_LP_INST" } }, false,
                        false, (String[][]) null, null));

        // The exception relation above is typed as OdiLoadPlanInstanceElement, so LP_STEP_TYPE of
        // the joined row picks its class. This step log join uses instance, run and step but not
        // the exception column, so several exception logs of one step and run point to the same
        // step log.
        descriptor
                .addMapping(createOneToOneMapping(
                        "loadPlanInstanceStepLog",
                        OdiLoadPlanInstanceStepLog.class,
                        false,
                        new String[][] {
                                { "SNP_LPI_EXC_LOG.I_LP_INST",
                                        "SNP_LPI_STEP_LOG.I_LP_INST" },
                                { "SNP_LPI_EXC_LOG.NB_RUN",
                                        "SNP_LPI_STEP_LOG.NB_RUN" },
                                { "SNP_LPI_EXC_LOG.I_LP_STEP",
                                        "SNP_LPI_STEP_LOG.I_LP_STEP" } },
                        false, false, (String[][]) null, null));

        // One to many mappings
        descriptor
                .addMapping(createOneToManyMapping(
                        "variableLogs",
                        OdiLoadPlanInstanceExceptionVariableLog.class,
                        true,
                        true,
                        IndirectList.class,
                        new String[][] {
                                { "SNP_LPI_EC_VAR_LOG.I_LP_STEP",
                                        "SNP_LPI_EXC_LOG.I_LP_STEP" },
                                { "SNP_LPI_EC_VAR_LOG.I_LP_INST",
                                        "SNP_LPI_EXC_LOG.I_LP_INST" },
                                { "SNP_LPI_EC_VAR_LOG.NB_RUN",
                                        "SNP_LPI_EXC_LOG.NB_RUN" },
                                { "SNP_LPI_EC_VAR_LOG.I_LP_STEP_EXCEPT",
                                        "SNP_LPI_EXC_LOG.I_LP_STEP_EXCEPT" } },
                        null, false));

        // Enum Mapping. Maps the OdiLoadPlanInstanceRun.Status to/from the
        // STATUS field.
        // 'A' Done in previous execution, 'R' Running, 'E' Error, 'D' Done,
        // 'M' Warning, 'W' Waiting
        descriptor
                .addMapping(createEnumMapping(
                        "status",
                        "STATUS",
                        OdiLoadPlanInstanceRun.Status.DONE,
                        new Object[][] {
                                {
                                        OdiLoadPlanInstanceRun.Status.DONE_IN_PREVIOUS_EXECUTION,
                                        "A" },
                                { OdiLoadPlanInstanceRun.Status.RUNNING, "R" },
                                { OdiLoadPlanInstanceRun.Status.ERROR, "E" },
                                { OdiLoadPlanInstanceRun.Status.DONE, "D" },
                                { OdiLoadPlanInstanceRun.Status.WARNING, "M" },
                                { OdiLoadPlanInstanceRun.Status.WAITING, "W" } }));
        // The variable log join uses all four key columns, so each variable log belongs to a
        // single exception log row. These joins, like every field above, are only checked when a
        // session initializes the returned descriptor.
        return descriptor;
    }
}
