package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.procusage.OverridenOptionOrig;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.VariableOneToOneMapping;

/**
 * ClassDescriptorFactory implementation for the OverridenOption Entity: the value an option of a
 * procedure takes in one of its users, stored in SNP_UE_USED. A row is identified by the option,
 * the kind of user (I_UE_ORIG) and the instance id of the user.
 */
public class OverridenOptionDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OverridenOption.class);

        descriptor.addTableName("SNP_UE_USED");

        // A row is keyed by option, kind of user and user instance. The composite key class set at
        // the end is built from these three columns.
        descriptor.addPrimaryKeyFieldName("SNP_UE_USED.I_USER_EXIT");
        descriptor.addPrimaryKeyFieldName("SNP_UE_USED.I_UE_ORIG");
        descriptor.addPrimaryKeyFieldName("SNP_UE_USED.I_INSTANCE");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OverridenOption");

        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("shortValue", "SNP_UE_USED.SHORT_VALUE"));
        // A long value is a WorkText, reached through SNP_TXT_HEADER.I_TXT.
        descriptor.addMapping(createOneToOneMapping("longValue", WorkText.class, true,
                new String[][] {{"SNP_UE_USED.I_TXT_VALUE", "SNP_TXT_HEADER.I_TXT"}}, false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("procedureOption", ProcedureOption.class, false,
                new String[][] {{"SNP_UE_USED.I_USER_EXIT", "SNP_USER_EXIT.I_USER_EXIT"}}, true, false, (String[][]) null, null));

        // I_UE_ORIG is written by the owner mapping below, as its type field.
        DirectToFieldMapping origineIdMapping = createDirectToFieldMapping("origineId", "SNP_UE_USED.I_UE_ORIG");
        // Two writable mappings on one column would clash, so this mapping only reads the column.
        origineIdMapping.setIsReadOnly(true);
        descriptor.addMapping(origineIdMapping);

        // The owner is found by its kind (I_UE_ORIG) and its id, reached through the query key
        // I_INSTANCE_QUERY_KEY that addOverridenOptionsMapping defines on every procedure user.
        VariableOneToOneMapping ownerMapping = new VariableOneToOneMapping();

        ownerMapping.setAttributeName("owner");
        ownerMapping.setReferenceClass(IProcedureUser.class);
        ownerMapping.setTypeFieldName("SNP_UE_USED.I_UE_ORIG");
        // Without indirection, the owner is read together with the option.
        ownerMapping.setUsesIndirection(false);
        ownerMapping.addForeignQueryKeyName("SNP_UE_USED.I_INSTANCE", "I_INSTANCE_QUERY_KEY");

        // Each procedure user class is bound to its OverridenOptionOrig id. The I_UE_ORIG value of
        // a row picks the class the owner is read as, so a class missing from sProcedureUsers
        // cannot be an owner.
        for (Class<?> procedureUserClass : sProcedureUsers)
        {
            ownerMapping.addClassIndicator(procedureUserClass,
                OverridenOptionOrig.getOverridenOptionOrig(procedureUserClass).getId());
        }

        descriptor.addMapping(ownerMapping);

        setCompositeKeyClass(descriptor, OverridenOption.OverridenOptionId.class);

        return descriptor;
    }
}
