/*
 * Builds the EclipseLink descriptor for StepDataStore, a subclass of Step stored in the same
 * SNP_STEP rows and keyed by I_STEP. Because Step is declared as the parent, Step's mappings are
 * inherited. This factory adds only a subscriber text reference, seven flag columns and an "id"
 * query key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for StepDataStore.
 */
public class StepDataStoreDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(oracle.odi.domain.project.StepDataStore.class);
        descriptor.addTableName("SNP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_STEP.I_STEP");
        descriptor.getInheritancePolicy().setParentClass(Step.class);
        // Queries for StepDataStore read rows of this class only, without also reading any
        // subclasses.
        descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
        descriptor.setAlias("StepDataStore");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Queries can name "id", which resolves to SNP_STEP.I_MOD, the column StepModel maps as
        // its model reference. It is a query key only, not a mapped attribute.
        descriptor.addDirectQueryKey("id", "SNP_STEP.I_MOD");

        // Maps the same column, SNP_STEP.I_TXT_SUBSCRIBERS, under the same attribute name as
        // StepModel does.
        descriptor.addMapping(createOneToOneMapping("subscriberList", oracle.odi.domain.texts.WorkText.class, true,
                new String[][] { { "SNP_STEP.I_TXT_SUBSCRIBERS", "SNP_TXT_HEADER.I_TXT" }, }, false, false, (String[][]) null, null));

        // DELETE_ERRORS, CREATE_SUBCRIBER, DROP_SUBSCRIBER, EXTEND_JRN and PURGE_JRN are also
        // mapped by StepModel under the same attribute names. Column names are used exactly as
        // spelled.
        descriptor.addMapping(createBooleanMapping("controlDeleteErrors", "DELETE_ERRORS"));
        descriptor.addMapping(createBooleanMapping("createJournal", "CREATE_JOURNAL"));
        descriptor.addMapping(createBooleanMapping("createSubscribers", "CREATE_SUBCRIBER"));
        descriptor.addMapping(createBooleanMapping("dropJournal", "DROP_JOURNAL"));
        descriptor.addMapping(createBooleanMapping("dropSubscribers", "DROP_SUBSCRIBER"));
        descriptor.addMapping(createBooleanMapping("extendWindow", "EXTEND_JRN"));
        descriptor.addMapping(createBooleanMapping("purgeJournal", "PURGE_JRN"));

        return descriptor;
    }

}
