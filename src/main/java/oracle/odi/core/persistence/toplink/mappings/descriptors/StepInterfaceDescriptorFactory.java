/*
 * Builds the EclipseLink descriptor for StepInterface, a Step subclass that shares SNP_STEP rows
 * keyed by I_STEP. It adds no mappings of its own, so every attribute comes from the Step
 * descriptor. Which rows become StepInterface objects is decided by Step's getClassFromRow, not
 * here.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for StepInterface.
 */
public class StepInterfaceDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.StepInterface.class);
        descriptor.addTableName("SNP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        descriptor.getInheritancePolicy().setParentClass(Step.class);
        // Queries for this class read its own rows only, not those of any subclass.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("StepInterface");
        descriptor.getQueryManager().checkCacheForDoesExist();

        return descriptor;
    }

}
