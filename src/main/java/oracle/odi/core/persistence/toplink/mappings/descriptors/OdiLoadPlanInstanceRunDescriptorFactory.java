/*
 * Builds the EclipseLink mapping for one run of a load plan instance, stored in SNP_LPI_RUN and
 * keyed by instance id and run number. After key and cache setup and the inherited first-class
 * helper, it maps the run's scalar columns and a name-to-value parameter map held in
 * SNP_PARAM_LPI_RUN. It then adds links to the context and the owning instance, the list of step
 * logs, and two enum columns. The composite id class is set last, once all mappings are in place,
 * and the descriptor is returned.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.math.BigDecimal;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.session.ExecutionMode;
import oracle.odi.domain.topology.OdiContext;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiLoadPlanInstanceRunDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    // Create the class descriptor object for a
    // RelationalDescriptor class and set the Java class
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLoadPlanInstanceRun.class);

    // Table mappings
    descriptor.addTableName("SNP_LPI_RUN");

    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_LPI_RUN.I_LP_INST");
    // Because NB_RUN is part of the key, each run number of an instance is stored as its own row.
    descriptor.addPrimaryKeyFieldName("SNP_LPI_RUN.NB_RUN");

    // Cache management
    descriptor.useSoftCacheWeakIdentityMap();
    // Up to 100 recently used runs stay softly cached; older ones are held weakly and can be
    // collected.
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiLoadPlanInstanceRun");
    descriptor.getQueryManager().checkCacheForDoesExist();

    addFirstClassMappings(descriptor);

    // Descriptor properties
    descriptor.addMapping(createDirectToFieldMapping(
        "duration",
        "SNP_LPI_RUN.DURATION"));
    descriptor.addMapping(createDirectToFieldMapping(
        "endTime",
        "SNP_LPI_RUN.END_DATE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "errorMessage",
        "SNP_LPI_RUN.ERROR_MESSAGE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "physicalAgentName",
        "SNP_LPI_RUN.PAGENT_NAME"));
    descriptor.addMapping(createDirectToFieldMapping(
        "returnCode",
        "SNP_LPI_RUN.RETURN_CODE"));
    // NB_RUN is both a key column and the source of runCount, so runCount carries the same value
    // as the run's key.
    descriptor.addMapping(createDirectToFieldMapping(
        "runCount",
        "SNP_LPI_RUN.NB_RUN"));
    descriptor.addMapping(createDirectToFieldMapping(
        "startTime",
        "SNP_LPI_RUN.START_DATE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "userName",
        "SNP_LPI_RUN.USER_NAME"));
    // Each SNP_PARAM_LPI_RUN row whose instance id and run number match this run becomes one map
    // entry, with PARAM_NAME as the key and PARAM_VALUE as the value. For run 2 of instance 7,
    // rows (7, 2, X, 10) and (7, 2, Y, 20) give the entries X to 10 and Y to 20.
    descriptor.addMapping(createDirectMapMapping(
        "loadPlanInstanceRunParameters",
        true,
        "SNP_PARAM_LPI_RUN",
        "SNP_PARAM_LPI_RUN.PARAM_VALUE",
        new String[][] {
            {
                "SNP_PARAM_LPI_RUN.I_LP_INST",
                "SNP_LPI_RUN.I_LP_INST"},
            {
                "SNP_PARAM_LPI_RUN.NB_RUN",
                "SNP_LPI_RUN.NB_RUN"}},
        "SNP_PARAM_LPI_RUN.PARAM_NAME"));
    descriptor.addMapping(createOneToOneMapping(
        "context",
        OdiContext.class,
        false,
        new String[][] {
            {
                "SNP_LPI_RUN.CONTEXT_CODE",
                "SNP_CONTEXT.CONTEXT_CODE"}},
        false,
        false,
        (String[][]) null,
        null));
    // Only I_LP_INST is joined, so every run of an instance points to the same instance row.
    descriptor.addMapping(createOneToOneMapping(
        "loadPlanInstance",
        OdiLoadPlanInstance.class,
        false,
        new String[][] {{"SNP_LPI_RUN.I_LP_INST", "SNP_LP_INST.I_LP_INST"}},
        false,
        false,
        (String[][]) null,
        null));

    // Step logs are matched on both run number and instance id, so a run lists only the logs
    // carrying its own NB_RUN, not those of other runs of the same instance.
    OneToManyMapping oneToManyMapping = createOneToManyMapping(
        "stepLogs",
        OdiLoadPlanInstanceStepLog.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP_LOG.NB_RUN",
                "SNP_LPI_RUN.NB_RUN"},
            {
                "SNP_LPI_STEP_LOG.I_LP_INST",
                "SNP_LPI_RUN.I_LP_INST"}},
        null,
        false);
    descriptor.addMapping(oneToManyMapping);

    // Uses the same status letters as the exception variable log descriptor.
    descriptor.addMapping(createEnumMapping(
        "status",
        "STATUS",
        OdiLoadPlanInstanceRun.Status.DONE,
        new Object[][] {
            {
                OdiLoadPlanInstanceRun.Status.DONE_IN_PREVIOUS_EXECUTION,
                "A"},
            {
                OdiLoadPlanInstanceRun.Status.RUNNING,
                "R"},
            {
                OdiLoadPlanInstanceRun.Status.ERROR,
                "E"},
            {
                OdiLoadPlanInstanceRun.Status.DONE,
                "D"},
            {
                OdiLoadPlanInstanceRun.Status.WARNING,
                "M"},
            {
                OdiLoadPlanInstanceRun.Status.WAITING,
                "W"}}));

    // EXEC_MODE holds the numbers 0 to 6, with 6 for tracking mode. STANDARD_MODE_OFF is paired
    // with null, so a null EXEC_MODE column corresponds to that mode.
    descriptor.addMapping(createEnumMapping(
        "executionMode",
        "EXEC_MODE",
        ExecutionMode.STANDARD_MODE_5,
        new Object[][] {
            {
                ExecutionMode.STANDARD_MODE_5,
                new BigDecimal(5)},
            {
                ExecutionMode.STANDARD_MODE_OFF,
                null},
            {
                ExecutionMode.STANDARD_MODE_0,
                new BigDecimal(0)},
            {
                ExecutionMode.TRACKING_MODE,
                new BigDecimal(6)},
            {
                ExecutionMode.STANDARD_MODE_4,
                new BigDecimal(4)},
            {
                ExecutionMode.STANDARD_MODE_3,
                new BigDecimal(3)},
            {
                ExecutionMode.STANDARD_MODE_2,
                new BigDecimal(2)},
            {
                ExecutionMode.STANDARD_MODE_1,
                new BigDecimal(1)}}));

    // Registers the id class for the two-column key only after every mapping has been added.
    setCompositeKeyClass(descriptor, OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId.class);

    return descriptor;
  }
}
