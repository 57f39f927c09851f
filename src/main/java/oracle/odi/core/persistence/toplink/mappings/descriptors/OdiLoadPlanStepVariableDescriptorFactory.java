/*
 * Builds the EclipseLink descriptor that stores OdiLoadPlanStepVariable objects in
 * SNP_LP_STEP_VAR, one row per load plan, step and variable name. The two value columns and the
 * refresh flag map straight onto fields. Two one-to-one links resolve the owning OdiLoadPlanStep
 * and the OdiLoadPlanVariable; the second joins on the same two columns that form SNP_LP_VAR's key
 * in OdiLoadPlanVariableDescriptorFactory.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepVariable;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanVariable;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiLoadPlanStepVariableDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLoadPlanStepVariable.class);
        descriptor.addTableName("SNP_LP_STEP_VAR");
        // Three-column key: for load plan 7 and step 3, VAR_NAME values A and B give two objects,
        // and A under step 4 gives a third.
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP_VAR.I_LOAD_PLAN");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP_VAR.I_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LP_STEP_VAR.VAR_NAME");
        // Weak identity map with a soft sub-cache, sized to 100 entries on the next line.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLoadPlanStepVariable");
        // Lets existence checks on this class be answered from the identity map set up above
        // rather than by a query.
        descriptor.getQueryManager().checkCacheForDoesExist();
        addSecondClassMappings(descriptor);

        DirectToFieldMapping valueMapping = createDirectToFieldMapping("value", "SNP_LP_STEP_VAR.VAR_VALUE");
        descriptor.addMapping(valueMapping);

        DirectToFieldMapping varLongValue = createDirectToFieldMapping("varLongValue", "SNP_LP_STEP_VAR.VAR_LONG_VALUE");
        descriptor.addMapping(varLongValue);
        
        // Only I_LP_STEP is joined, so the step is found by its own id alone.
        OneToOneMapping loadPlanStepMapping = createOneToOneMapping("loadPlanStep", OdiLoadPlanStep.class, false,
                new String[][]{{"SNP_LP_STEP_VAR.I_LP_STEP", "SNP_LP_STEP.I_LP_STEP"}},
                false, false, (String[][]) null, null );
        descriptor.addMapping(loadPlanStepMapping);

        // Joins on both columns of SNP_LP_VAR's key, and each is also part of this row's key, so
        // the linked variable follows from the row's identity.
        OneToOneMapping loadPlanVariableMapping = createOneToOneMapping("loadPlanVariable", OdiLoadPlanVariable.class, false,
                new String[][]{{"SNP_LP_STEP_VAR.VAR_NAME", "SNP_LP_VAR.VAR_NAME"},{"SNP_LP_STEP_VAR.I_LOAD_PLAN", "SNP_LP_VAR.I_LOAD_PLAN"}},
                false, false, (String[][]) null, null );
        descriptor.addMapping(loadPlanVariableMapping);

        DirectToFieldMapping refreshMapping = createBooleanMapping( "refresh", "IND_REFRESH" );
        descriptor.addMapping(refreshMapping);

        return descriptor;
    }

}
