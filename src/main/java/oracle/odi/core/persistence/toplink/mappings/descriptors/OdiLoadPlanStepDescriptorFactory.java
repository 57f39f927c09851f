/*
 * Builds the base descriptor for load plan steps, stored in SNP_LP_STEP under the
 * OdiLoadPlanElement hierarchy. It maps what all step kinds share: order, keywords and timeout,
 * the exception step and the parent element, the list of exceptions, the step variables and the
 * exception behavior code. The case, container, run scenario, serial and parallel descriptors name
 * this class, directly or through the container, as parent and add only their own columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * The class descriptor builder for the OdiLoadPlanStep class.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStep.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanElement.class);
        descriptor.setAlias("OdiLoadPlanStep");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // STEP_ORDER backs the order attribute by which the container and case-when lists sort
        // their children. Changing this mapping changes child ordering there.
        descriptor.addMapping(createDirectToFieldMapping("order", "SNP_LP_STEP.STEP_ORDER")); // $NON-NLS-1$ $NON-NLS-2$
        // Keywords are kept as one string column; this descriptor does no splitting into separate
        // keywords.
        descriptor.addMapping(createDirectToFieldMapping("sessionKeywordsAsString", "SNP_LP_STEP.SESS_KEYWORDS"));
        descriptor.addMapping(createDirectToFieldMapping("timeout", "SNP_LP_STEP.STEP_TIMEOUT")); // $NON-NLS-1$ $NON-NLS-2$

        // I_LP_STEP_EXCEPT holds the I_LP_STEP of the step row used as this step's exception. A
        // null column leaves exception without a target.
        descriptor.addMapping(createOneToOneMapping("exception",
                OdiLoadPlanException.class, false, new String[][] { {"SNP_LP_STEP.I_LP_STEP_EXCEPT", "SNP_LP_STEP.I_LP_STEP"} }, // $NON-NLS-1$ $NON-NLS-2$
                false, false,  (String[][]) null, null));

        // PAR_I_LP_STEP is the same column the container and case descriptors read to build their
        // child lists. The parent link and those lists therefore describe one relation from both
        // sides.
        descriptor.addMapping(createOneToOneMapping("parentLoadPlanElement",
                OdiLoadPlanElement.class, false, new String[][] { {"SNP_LP_STEP.PAR_I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"} }, // $NON-NLS-1$ $NON-NLS-2$
                        false, false,  (String[][]) null, null));

        // Uses the same column pair as exception, seen from the other side: it lists exception
        // rows whose I_LP_STEP_EXCEPT equals this step's I_LP_STEP.
        descriptor.addMapping(createOneToManyMapping("stepExceptions",
                OdiLoadPlanException.class, false, true, IndirectList.class,
                new String[][] { {"SNP_LP_STEP.I_LP_STEP_EXCEPT", "SNP_LP_STEP.I_LP_STEP"} }, // $NON-NLS-1$ $NON-NLS-2$
                        null, false));

        // step variables
        descriptor.addMapping(createOneToManyMapping("stepVariables", OdiLoadPlanStepVariable.class, true, true, IndirectList.class,
                new String[][]
                {{"SNP_LP_STEP_VAR.I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"}}, // $NON-NLS-1$ $NON-NLS-2$
                null, false));

        descriptor.addMapping(createEnumMapping(
                "exceptionBehavior", "EXCEPT_BEHAVIOR",  // $NON-NLS-1$
                OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_IGNORE_ERROR,
                new Object[][] {
                        // run the exception step and raise the error
                        {OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_RAISE_ERROR, "R"},
                        // run the exception step and ignore the error
                        {OdiLoadPlanStep.ExceptionBehavior.RUN_EXCEPTION_AND_IGNORE_ERROR, "I"}}));

        return descriptor;
    }

}
