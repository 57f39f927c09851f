/*
 * Maps Case steps, which share SNP_LP_STEP with the other step kinds and inherit the base step
 * mappings through the parent class. It adds the variable the case tests, matched on VAR_NAME
 * together with a load plan column pair, and two branch lists. Both lists select child rows whose
 * PAR_I_LP_STEP equals this step's I_LP_STEP. Only the When list is sorted, by the order attribute
 * that the base step descriptor maps to STEP_ORDER. It ends with the enabled flag.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiCaseElse;
import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

/**
 * Descriptor for Case steps.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanStepCaseDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanStepCase.class);
        descriptor.addTableName("SNP_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LOAD_PLAN");
        // Keyed by load plan and step id, the same pair used by each step descriptor on
        // SNP_LP_STEP, so identity stays consistent across the step hierarchy.
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP.I_LP_STEP");

        // Naming OdiLoadPlanStep as parent lets this descriptor inherit the shared step mappings,
        // such as order and exceptions, instead of repeating them.
        descriptor.getInheritancePolicy().setParentClass(OdiLoadPlanStep.class);
        descriptor.setAlias("OdiLoadPlanStepCase");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Test variable
        descriptor.addMapping(createOneToOneMapping("testVariable", OdiLoadPlanVariable.class, false,
                new String[][] {
                {"SNP_LP_STEP.VAR_NAME", "SNP_LP_VAR.VAR_NAME"}, // $NON-NLS-1$ $NON-NLS-2$
        }, false, false, new String[][] { {"SNP_LP_VAR.I_LOAD_PLAN", "SNP_LP_STEP.I_LOAD_PLAN"} }, null)); // $NON-NLS-1$ $NON-NLS-2$

        // Case-Else list
        descriptor.addMapping(
                createOneToManyMapping("caseElseList", OdiCaseElse.class,  // $NON-NLS-1$
                        true, true, IndirectList.class,
                        new String[][] {{"SNP_LP_STEP.PAR_I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"}}, // $NON-NLS-1$ $NON-NLS-2$
                        null, false));

        // Case-When list
        descriptor.addMapping(
                createOneToManyMapping("caseWhenList", OdiCaseWhen.class, //  $NON-NLS-1$
                        true, true, IndirectList.class,
                        new String[][] {{"SNP_LP_STEP.PAR_I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"}}, // $NON-NLS-1$ $NON-NLS-2$
                        new String[] { "order" }, false)); // $NON-NLS-1$

        // The enabled flag is mapped by bare column name, without the SNP_LP_STEP prefix used for
        // other columns. Each concrete step descriptor repeats this mapping; the base step
        // descriptor does not have it.
        descriptor.addMapping(createBooleanMapping("enabled", "IND_ENABLED")); // $NON-NLS-1$ $NON-NLS-2$
        return descriptor;
    }

}
