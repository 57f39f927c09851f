/*
 * Builds the EclipseLink mapping for a load plan instance step. This is the parent descriptor that
 * the case and container step descriptors name, and it is itself a child of the instance element
 * descriptor. It maps step order, keywords and timeout, then self-joins on SNP_LPI_STEP for three
 * links: the exception step a row points to, its parent element, and the steps that name it as
 * their exception. Logs and step variables are loaded from their own tables by instance and step
 * id, and the exception behavior is stored as a one-letter code.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceElement;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceException;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiLoadPlanInstanceStepDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    // Create the class descriptor object for a
    // RelationalDescriptor class and set the Java class
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLoadPlanInstanceStep.class);

    // Table mappings
    descriptor.addTableName("SNP_LPI_STEP");

    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");

    // Inheritance
    descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanInstanceElement.class);

    // Cache management
    descriptor.setAlias("OdiLoadPlanInstanceStep");
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor properties
    descriptor.addMapping(createDirectToFieldMapping(
        "order",
        "SNP_LPI_STEP.STEP_ORDER"));
    descriptor.addMapping(createDirectToFieldMapping(
        "sessionKeywordsAsString",
        "SNP_LPI_STEP.SESS_KEYWORDS"));
    descriptor.addMapping(createDirectToFieldMapping(
        "timeout",
        "SNP_LPI_STEP.STEP_TIMEOUT"));
    // Reads this row's I_LP_STEP_EXCEPT and finds the step with that id in the same instance. A
    // row with I_LP_STEP_EXCEPT 9 in instance 7 links to step 9 of instance 7.
    descriptor.addMapping(createOneToOneMapping(
        "exceptionStep",
        OdiLoadPlanInstanceException.class,
        false,
        new String[][] {
            {
                "SNP_LPI_STEP.I_LP_STEP_EXCEPT",
                "SNP_LPI_STEP.I_LP_STEP"},
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"}},
        false,
        true,
        (String[][]) null,
        null));
    // Follows PAR_I_LP_STEP to the parent row; the children lists in the container and case
    // descriptors join on the same column pair from the other side.
    descriptor.addMapping(createOneToOneMapping(
        "parentLoadPlanInstanceElement",
        OdiLoadPlanInstanceElement.class,
        false,
        new String[][] {
            {
                "SNP_LPI_STEP.PAR_I_LP_STEP",
                "SNP_LPI_STEP.I_LP_STEP"},
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"}},
        false,
        false,
        (String[][]) null,
        null));

    // Inverse of exceptionStep: collects the exception rows in the same instance whose
    // I_LP_STEP_EXCEPT equals this step's I_LP_STEP.
    OneToManyMapping oneToManyMapping = createOneToManyMapping(
        "exceptionSteps",
        OdiLoadPlanInstanceException.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP.I_LP_STEP_EXCEPT",
                "SNP_LPI_STEP.I_LP_STEP"},
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"}},
        null,
        false);
    descriptor.addMapping(oneToManyMapping);

    // Log rows are matched by instance and step only, so the logs of every run of the step are
    // included. The run descriptor's step logs differ because they also filter on NB_RUN.
    oneToManyMapping = createOneToManyMapping(
        "logs",
        OdiLoadPlanInstanceStepLog.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP_LOG.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"},
            {
                "SNP_LPI_STEP_LOG.I_LP_STEP",
                "SNP_LPI_STEP.I_LP_STEP"}},
        null,
        false);
    descriptor.addMapping(oneToManyMapping);

    // Step variables are matched to this step by instance and step id in SNP_LPI_STEP_VAR; the
    // exception variable log reaches these same rows through its exception step id.
    oneToManyMapping = createOneToManyMapping(
        "stepVariables",
        OdiLoadPlanInstanceStepVariable.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP_VAR.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"},
            {
                "SNP_LPI_STEP_VAR.I_LP_STEP",
                "SNP_LPI_STEP.I_LP_STEP"}},
        null,
        false);
    descriptor.addMapping(oneToManyMapping);

    // RUN_EXCEPTION_AND_RAISE_ERROR is stored as R and RUN_EXCEPTION_AND_IGNORE_ERROR as I; no
    // other code is mapped.
    descriptor.addMapping(createEnumMapping(
        "exceptionBehavior",
        "EXCEPT_BEHAVIOR",
        OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_IGNORE_ERROR,
        new Object[][] {
            {
              OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_RAISE_ERROR,
                "R"},
            {
              OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_IGNORE_ERROR,
                "I"}}));

    return descriptor;
  }
}
