package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * TopLink Descriptor Builder for OdiNaturalKeyMember, a second-class object
 * that belongs to a dimension level and references a level attribute.
 */
public class OdiNaturalKeyMemberDescriptorFactory extends
        AbstractClassDescriptorFactory {

    // change to true to instantiate using indirection instead of values
    static boolean USE_INDIRECTION = false;

    /**
     * Passed as the private-ownership flag of both references, so deleting a natural key member
     * never deletes its level or attribute.
     */
    static boolean NOT_PRIVATELY_OWNED = false;

    /**
     * Builds the class descriptor for OdiNaturalKeyMember.
     * 
     * @return The descriptor for the class.
     * 
     * @throws Exception
     *                 in case of failure to create the descriptor
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiNaturalKeyMember.class);
        descriptor.addTableName("SNP_DIM_NATKEY_MEM");
        // Unlike the other descriptors, the key field carries no table prefix; the single table
        // SNP_DIM_NATKEY_MEM is implied.
        descriptor.addPrimaryKeyFieldName("I_DIM_NATKEY_MEMBER");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("NaturalKeyMember");

        descriptor.getQueryManager().checkCacheForDoesExist();

        // Delete missing ref Handler
        descriptor.getDescriptorEventManager().addListener(
                new MissingRefDeletionHandler());

        // internalId maps the primary key column.
        descriptor.addMapping(createDirectToFieldMapping("internalId",
                "I_DIM_NATKEY_MEMBER"));

        // Second-class mappings are used here, as this object belongs to a dimension level rather
        // than standing alone.
        addSecondClassMappings(descriptor);

        // Many to one to owner
        descriptor.addMapping(createOneToOneMapping("level",
                OdiLevel.class,
                NOT_PRIVATELY_OWNED,
                new String[][] { { "SNP_DIM_NATKEY_MEM.I_OWNER_DIM_LEVEL",
                        "SNP_DIM_LEVEL.I_DIM_LEVEL" } }, USE_INDIRECTION,
                false, (String[][]) null, null));

        // Many to One ref
        descriptor.addMapping(createOneToOneMapping("refAttribute",
                OdiLevelAttribute.class,
                NOT_PRIVATELY_OWNED,
                new String[][] { {
                                "SNP_DIM_NATKEY_MEM.I_DIM_LEVEL_ATTR",
                                "SNP_DIM_LEVEL_ATTR.I_DIM_LEVEL_ATTR" } },
                USE_INDIRECTION, false, (String[][]) null, null));

        // POS holds the member's position within its key.
        descriptor.addMapping(createDirectToFieldMapping("position",
                "POS"));
        return descriptor;
    }
}
