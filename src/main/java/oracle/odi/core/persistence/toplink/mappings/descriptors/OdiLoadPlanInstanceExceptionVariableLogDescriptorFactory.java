/*
 * Builds the EclipseLink mapping for one logged variable value of an exception step run, stored in
 * SNP_LPI_EC_VAR_LOG. A relational descriptor gets a five-column key and cache settings, then the
 * inherited helper is applied, and each column and link is added before the descriptor is
 * returned. Both links reuse this table's key columns. Four of them locate the exception log row
 * and three locate the step variable, so the key values alone drive both joins.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionVariableLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLoadPlanInstanceExceptionVariableLogDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    // Create the class descriptor object for a
    // RelationalDescriptor class and set the Java class
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLoadPlanInstanceExceptionVariableLog.class);

    // Table mappings
    descriptor.addTableName("SNP_LPI_EC_VAR_LOG");

    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_LPI_EC_VAR_LOG.I_LP_INST");
    // A row is identified by instance, step, run number, exception step and variable name
    // together, so a variable name can appear only once for a given exception step of a given run.
    descriptor.addPrimaryKeyFieldName("SNP_LPI_EC_VAR_LOG.I_LP_STEP");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_EC_VAR_LOG.NB_RUN");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_EC_VAR_LOG.I_LP_STEP_EXCEPT");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_EC_VAR_LOG.VAR_NAME");

    // Cache management
    descriptor.useSoftCacheWeakIdentityMap();
    // With a soft cache weak identity map, EclipseLink keeps up to this many recently used objects
    // softly referenced and holds the rest only weakly, so the garbage collector can reclaim them.
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiLoadPlanInstanceExceptionVariableLog");
    // Existence checks for this class are answered from the cache rather than by a database query.
    descriptor.getQueryManager().checkCacheForDoesExist();

    addSecondClassMappings(descriptor);

    // Descriptor properties
    descriptor.addMapping(createDirectToFieldMapping(
        "duration",
        "SNP_LPI_EC_VAR_LOG.DURATION"));
    descriptor.addMapping(createDirectToFieldMapping(
        "endTime",
        "SNP_LPI_EC_VAR_LOG.END_DATE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "errorMessage",
        "SNP_LPI_EC_VAR_LOG.ERROR_MESSAGE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "returnCode",
        "SNP_LPI_EC_VAR_LOG.RETURN_CODE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "startTime",
        "SNP_LPI_EC_VAR_LOG.START_DATE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "variableLongValue",
        "SNP_LPI_EC_VAR_LOG.VAR_LONG_VALUE"));
    descriptor.addMapping(createDirectToFieldMapping(
        "variableValue",
        "SNP_LPI_EC_VAR_LOG.VAR_VALUE"));
    // Joins on four of the five key columns. For example, a row with I_LP_INST 7, I_LP_STEP 3,
    // NB_RUN 2 and I_LP_STEP_EXCEPT 9 links to the exception log row keyed 7, 3, 2, 9.
    descriptor.addMapping(createOneToOneMapping(
        "instanceExceptionLog",
        OdiLoadPlanInstanceExceptionLog.class,
        false,
        new String[][] {
            {
                "SNP_LPI_EC_VAR_LOG.I_LP_STEP",
                "SNP_LPI_EXC_LOG.I_LP_STEP"},
            {
                "SNP_LPI_EC_VAR_LOG.I_LP_INST",
                "SNP_LPI_EXC_LOG.I_LP_INST"},
            {
                "SNP_LPI_EC_VAR_LOG.NB_RUN",
                "SNP_LPI_EXC_LOG.NB_RUN"},
            {
                "SNP_LPI_EC_VAR_LOG.I_LP_STEP_EXCEPT",
                "SNP_LPI_EXC_LOG.I_LP_STEP_EXCEPT"}},
        false,
        false,
        (String[][]) null,
        null));
    // Here the exception step column, not I_LP_STEP, is joined to the step variable's step id. The
    // row above with VAR_NAME V therefore links to variable V of step 9 in instance 7, not to a
    // variable of step 3.
    descriptor.addMapping(createOneToOneMapping(
        "instanceStepVariable",
        OdiLoadPlanInstanceStepVariable.class,
        false,
        new String[][] {
            {
                "SNP_LPI_EC_VAR_LOG.I_LP_STEP_EXCEPT",
                "SNP_LPI_STEP_VAR.I_LP_STEP"},
            {
                "SNP_LPI_EC_VAR_LOG.I_LP_INST",
                "SNP_LPI_STEP_VAR.I_LP_INST"},
            {
                "SNP_LPI_EC_VAR_LOG.VAR_NAME",
                "SNP_LPI_STEP_VAR.VAR_NAME"}},
        false,
        false,
        (String[][]) null,
        null));
    // Each status is paired with the one-letter STATUS code stored for it, for example ERROR as E
    // and WARNING as M. The table matches the status table in the run descriptor, so a letter
    // means the same status in both tables.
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
    return descriptor;
  }
}
