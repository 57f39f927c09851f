/*
 * Maps step containers, the parent type of serial and parallel steps, on SNP_LP_STEP. Its only own
 * mapping is a one-way list of child steps. The list holds rows whose PAR_I_LP_STEP equals this
 * step's I_LP_STEP, sorted by the order attribute that the base step descriptor maps to
 * STEP_ORDER.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * Descriptor for step containers, which hold other steps.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepContainerDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStepContainer.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        // Children are typed as OdiLoadPlanStep, so any step kind can appear in the list, nested
        // containers included.
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanStep.class);
        descriptor.setAlias("OdiLoadPlanStepContainer");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // child steps, linked through their parent step and ordered by step order
        descriptor.addMapping(createUnidirectionalOneToManyMapping("childrenSteps",  // $NON-NLS-1$
                OdiLoadPlanStep.class, false, true, IndirectList.class,  new String[][]
                {{"SNP_LP_STEP.PAR_I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"}}, // $NON-NLS-1$ $NON-NLS-2$
                new String[] { "order" }, false, false));


        // The list is unidirectional here. Each child separately maps parentLoadPlanElement over
        // the same PAR_I_LP_STEP column in the base step descriptor.
        return descriptor;
    }

}
