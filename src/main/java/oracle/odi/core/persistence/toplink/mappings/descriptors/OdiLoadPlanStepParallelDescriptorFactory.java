/*
 * Maps parallel steps, a kind of step container on SNP_LP_STEP, and adds the error threshold, the
 * enabled flag and the restart type. Child steps come from the container descriptor named as
 * parent. PA and PF are the only restart codes this mapping translates.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepParallel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * The class descriptor builder for the OdiLoadPlanStepParallel class.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepParallelDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStepParallel.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        // The parent is the container descriptor, not the base step, so parallel steps get the
        // childrenSteps list as well as the base step mappings.
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanStepContainer.class);
        descriptor.setAlias("OdiLoadPlanStepParallel");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // The error count is stored as is, with no range check in this descriptor.
        descriptor.addMapping(createDirectToFieldMapping("maxErrorChildCount", "SNP_LP_STEP.MAX_PAR_ERROR")); // $NON-NLS-1$ $NON-NLS-2$
        // The enabled flag is mapped here, not in the container descriptor, because serial and
        // parallel steps each declare it themselves.
        descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED")); // $NON-NLS-1$ $NON-NLS-2$

        // map restart type - PA = Restart all children, PF = Restart failed children
        descriptor.addMapping(createEnumMapping(
                "restartType", "RESTART_TYPE",  // $NON-NLS-1$
                OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_ALL_CHILDREN,
                new Object[][] {
                        {OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_ALL_CHILDREN, "PA"},
                        {OdiLoadPlanStepParallel.RestartType.PARALLEL_STEP_FAILED_CHILDREN, "PF"}}));
        return descriptor;
    }

}
