/*
 * Builds the EclipseLink descriptor for StepMapping, a Step subclass that shares SNP_STEP rows
 * keyed by I_STEP. It declares no mappings of its own and inherits every attribute from Step.
 * Step's getClassFromRow, not this factory, decides which rows become StepMapping objects.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for StepMapping.
 */
public class StepMappingDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.StepMapping.class);
        descriptor.addTableName("SNP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        descriptor.getInheritancePolicy().setParentClass(Step.class);
        // Queries for this class read its own rows only, not those of any subclass.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("StepMapping");
        descriptor.getQueryManager().checkCacheForDoesExist();

        return descriptor;
    }

}
