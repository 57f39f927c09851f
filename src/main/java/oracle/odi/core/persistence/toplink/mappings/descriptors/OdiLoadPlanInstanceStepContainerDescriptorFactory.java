/*
 * Builds the EclipseLink mapping for a container step of a load plan instance, as a child of the
 * step descriptor on the shared SNP_LPI_STEP table; the only mapping it adds is the list of its
 * child steps.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepContainer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiLoadPlanInstanceStepContainerDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    // Create the class descriptor object for a
    // RelationalDescriptor class and set the Java class
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLoadPlanInstanceStepContainer.class);

    // Table mappings
    descriptor.addTableName("SNP_LPI_STEP");

    // Primary key
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_INST");
    descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP.I_LP_STEP");

    // Inheritance
    descriptor.getInheritancePolicy().setParentClass(
        OdiLoadPlanInstanceStep.class);

    // Cache management
    descriptor.setAlias("OdiLoadPlanInstanceStepContainer");
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor properties
    OneToManyMapping oneToManyMapping = createOneToManyMapping(
        "childrenSteps",
        OdiLoadPlanInstanceStep.class,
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
    // The child list targets the base step class, so children of any step subclass are loaded. For
    // container step 4 of instance 7, it holds every SNP_LPI_STEP row with PAR_I_LP_STEP 4 and
    // I_LP_INST 7, and the order attribute is passed along with the join.
    descriptor.addMapping(oneToManyMapping);

    return descriptor;
  }
}
