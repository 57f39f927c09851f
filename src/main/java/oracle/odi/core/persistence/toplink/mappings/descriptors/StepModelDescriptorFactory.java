/*
 * Builds the EclipseLink descriptor for StepModel, a Step subclass stored in SNP_STEP rows keyed
 * by I_STEP that inherits Step's mappings. It adds the model code, a reference to an OdiModel and
 * a subscriber text. It also adds flag columns for journal installation, subscriber creation and
 * locking, window extension and purging.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for StepModel.
 */
public class StepModelDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.StepModel.class);
        descriptor.addTableName("SNP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        descriptor.getInheritancePolicy().setParentClass(Step.class);
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("StepModel");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // modelCode holds MOD_COD as a plain value, while model follows SNP_STEP.I_MOD to
        // SNP_MODEL.I_MOD. The two columns are mapped independently, so nothing here keeps them
        // consistent with each other.
        descriptor.addMapping(createDirectToFieldMapping("modelCode", "SNP_STEP.MOD_COD"));
        descriptor.addMapping(createOneToOneMapping("model", oracle.odi.domain.model.OdiModel.class, false,
                new String[][] { { "SNP_STEP.I_MOD", "SNP_MODEL.I_MOD" }, }, false, false, (String[][]) null, null));
        // Same column and attribute name as in StepDataStore, so both subclasses load subscriber
        // lists the same way.
        descriptor.addMapping(createOneToOneMapping("subscriberList", oracle.odi.domain.texts.WorkText.class, true,
                new String[][] { { "SNP_STEP.I_TXT_SUBSCRIBERS", "SNP_TXT_HEADER.I_TXT" }, }, false, false, (String[][]) null, null));
        descriptor.addMapping(createBooleanMapping("controlDeleteErrors", "DELETE_ERRORS"));
        // recurseSubModels is the only flag here that passes true as a third argument.
        descriptor.addMapping(createBooleanMapping("recurseSubModels", "RECURSE_SUBMOD", true));
        descriptor.addMapping(createBooleanMapping("createSubscribers", "CREATE_SUBCRIBER"));
        descriptor.addMapping(createBooleanMapping("dropSubscribers", "DROP_SUBSCRIBER"));
        descriptor.addMapping(createBooleanMapping("extendWindow", "EXTEND_JRN"));
        // Install and uninstall, like lock and unlock, are separate columns, so both of a pair can
        // be set at once. Nothing in this descriptor ties them together.
        descriptor.addMapping(createBooleanMapping("installJournalization", "SET_INSTALL_JRN"));
        descriptor.addMapping(createBooleanMapping("lockSubscribers", "LOCK_JRN"));
        descriptor.addMapping(createBooleanMapping("purgeJournal", "PURGE_JRN"));
        descriptor.addMapping(createBooleanMapping("uninstallJournalization", "SET_UNINSTALL_JRN"));
        descriptor.addMapping(createBooleanMapping("unlockSubscribers", "UNLOCK_JRN"));

        return descriptor;
    }

}
