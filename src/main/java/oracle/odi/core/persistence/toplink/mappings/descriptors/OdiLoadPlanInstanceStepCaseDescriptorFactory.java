/*
 * Builds the EclipseLink mapping for a case step of a load plan instance, a child descriptor that
 * shares the SNP_LPI_STEP table and key with the step descriptor. Besides the tested variable and
 * the enabled flag, it maps two lists of child rows from the same table, the else branches and the
 * when branches. Both lists are found through each row's parent step column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiCaseElseInstance;
import oracle.odi.domain.runtime.lpi.OdiCaseWhenInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepCase;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiLoadPlanInstanceStepCaseDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    // Create the class descriptor object for a
    // RelationalDescriptor class and set the Java class
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLoadPlanInstanceStepCase.class);

    // Table mappings
    descriptor.addTableName("SNP_LPI_STEP");

    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
    // Same table and key as the parent step descriptor, since the step subclasses all map to
    // SNP_LPI_STEP.
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");

    // Inheritance
    descriptor.getInheritancePolicy().setParentClass(
        OdiLoadPlanInstanceStep.class);

    // Cache management
    descriptor.setAlias("OdiLoadPlanInstanceStepCase");
    // No cache type is set here; in EclipseLink a child descriptor uses the identity map of its
    // inheritance root.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor properties
    descriptor.addMapping(createOneToOneMapping(
        "testVariable",
        OdiLoadPlanInstanceVariable.class,
        false,
        new String[][] {
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_VAR.I_LP_INST"},
            {
                "SNP_LPI_STEP.VAR_NAME",
                "SNP_LPI_VAR.VAR_NAME"}},
        false,
        false,
        (String[][]) null,
        null));

    // This is a self-join on SNP_LPI_STEP. It selects rows whose PAR_I_LP_STEP equals this step's
    // I_LP_STEP in the same instance, limited to the else-branch class. For step 4 of instance 7,
    // the candidates are rows with PAR_I_LP_STEP 4 and I_LP_INST 7.
    OneToManyMapping oneToManyMapping = createOneToManyMapping(
        "caseElseList",
        OdiCaseElseInstance.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP.PAR_I_LP_STEP",
                "SNP_LPI_STEP.I_LP_STEP"},
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"}},
        null,
        false);
    descriptor.addMapping(oneToManyMapping);

    // Uses the same join as the else list but targets the when-branch class. It also passes the
    // order attribute, which the step descriptor maps to STEP_ORDER, where the else list passes
    // null.
    oneToManyMapping = createOneToManyMapping(
        "caseWhenLst",
        OdiCaseWhenInstance.class,
        true,
        true,
        IndirectList.class,
        new String[][] {
            {
                "SNP_LPI_STEP.PAR_I_LP_STEP",
                "SNP_LPI_STEP.I_LP_STEP"},
            {
                "SNP_LPI_STEP.I_LP_INST",
                "SNP_LPI_STEP.I_LP_INST"}},
        new String[] {
            "order"},
        false);
    descriptor.addMapping(oneToManyMapping);

    descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED"));

    return descriptor;
  }

}
