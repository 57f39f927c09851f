/*
 * Maps OdiKeyPartUse onto SNP_CUBE_KEY_PART_USE. Besides an id and a POS number, each row holds
 * four one-to-one references, each resolved from its own foreign-key column: a cube-uses-dimension
 * owner, a natural-key member, a bound column and a bound error column. Only
 * MissingRefDeletionHandler is registered here, not the InsertUpdateDeleteHandler that descriptors
 * such as OdiKey also add, and second-class mappings are used instead of first-class ones.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiKeyPartUse;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.model.OdiColumn;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * The mapping descriptor for {@link OdiKeyPartUse}.
 */
public class OdiKeyPartUseDescriptorFactory
        extends AbstractClassDescriptorFactory {

    public OdiKeyPartUseDescriptorFactory() {
    }

    @Override
    public ClassDescriptor createClassDescriptor()
            throws Exception {

        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiKeyPartUse.class);
        descriptor.addTableName("SNP_CUBE_KEY_PART_USE");
        // The key column has no table prefix, unlike the join columns below, and internalId maps
        // that same column.
        descriptor.addPrimaryKeyFieldName("I_CUBE_KEY_PART_USE");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiKeyPartUse");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(
                new MissingRefDeletionHandler());

        addSecondClassMappings(descriptor);
        descriptor.addMapping(createDirectToFieldMapping("internalId",
                "I_CUBE_KEY_PART_USE"));
        descriptor.addMapping(createDirectToFieldMapping("position", "POS"));
        // None of the four references passes true in the boolean slots, matching the dataStore
        // link in OdiKeyDescriptorFactory.
        descriptor.addMapping(createOneToOneMapping("cubeUsesDimension",
                OdiCubeUsesDimension.class,
                false,
                new String[][] {{"SNP_CUBE_KEY_PART_USE.I_OWNER_CUBE_USES_DIM",
                    "SNP_CUBE_USES_DIM.I_CUBE_USES_DIM"}},
                false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("naturalKeyUse",
                OdiNaturalKeyMember.class,
                false,
                new String[][] {{"SNP_CUBE_KEY_PART_USE.I_NATKEY_MEM_USE",
                    "SNP_DIM_NATKEY_MEM.I_DIM_NATKEY_MEMBER"}},
                false, false, (String[][]) null, null));
        // boundColumn and boundErrorColumn both target SNP_COL.I_COL but read different source
        // columns, I_COL and I_ERR_COL, so one part use can point at two different OdiColumn rows.
        descriptor.addMapping(createOneToOneMapping("boundColumn",
                OdiColumn.class, false,
                new String[][] {{"SNP_CUBE_KEY_PART_USE.I_COL",
                    "SNP_COL.I_COL"}},
                false, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("boundErrorColumn",
                OdiColumn.class, false,
                new String[][] {{"SNP_CUBE_KEY_PART_USE.I_ERR_COL",
                    "SNP_COL.I_COL"}},
                false, false, (String[][]) null, null));
        return descriptor;
    }
}
