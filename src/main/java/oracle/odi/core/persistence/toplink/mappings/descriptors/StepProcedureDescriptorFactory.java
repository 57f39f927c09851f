/*
 * Builds the EclipseLink descriptor for StepProcedure, a Step subclass stored in SNP_STEP. Its
 * only mapping of its own is the overridden-option list.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepProcedure;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class StepProcedureDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(StepProcedure.class);
        desc.addTableName("SNP_STEP");
        desc.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        desc.getInheritancePolicy().setParentClass(Step.class);
        desc.getInheritancePolicy().dontReadSubclassesOnQueries();
        desc.setAlias("StepProcedure");
        desc.getQueryManager()
            .checkCacheForDoesExist();

        // The helper is inherited and receives the descriptor and the attribute name, so the list
        // mapping is attached here rather than through a local addMapping call.
        this.addOverridenOptionsMapping(desc, "overridenOptionList");

        return desc;
    }
}
