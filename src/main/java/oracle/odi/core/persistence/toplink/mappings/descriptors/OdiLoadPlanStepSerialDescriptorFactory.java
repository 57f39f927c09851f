/*
 * Maps serial steps, a kind of step container on SNP_LP_STEP, and adds the enabled flag and the
 * restart type. Child steps and their order come from the container descriptor named as parent.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * The class descriptor builder for the OdiLoadPlanStepSerial class.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepSerialDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStepSerial.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        // The parent is the container descriptor, so serial steps inherit the childrenSteps list
        // ordered by STEP_ORDER along with the base step mappings.
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanStepContainer.class);
        descriptor.setAlias("OdiLoadPlanStepSerial");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // The enabled flag is declared here rather than in the container, as in the parallel
        // descriptor.
        descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED")); // $NON-NLS-1$ $NON-NLS-2$

        // map restart type - SF = Restart from failure, SC = Restart all children
        descriptor.addMapping(createEnumMapping(
                "restartType", "RESTART_TYPE",  // $NON-NLS-1$
                OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_FROM_FAILURE,
                new Object[][] {
                        {OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_FROM_FAILURE, "SF"},
                        {OdiLoadPlanStepSerial.RestartType.SERIAL_STEP_ALL_CHILDREN, "SC"}}));
        // SF and SC are the only restart codes, and SERIAL_STEP_FROM_FAILURE is passed as a
        // separate argument ahead of the table.
        return descriptor;
    }

}
