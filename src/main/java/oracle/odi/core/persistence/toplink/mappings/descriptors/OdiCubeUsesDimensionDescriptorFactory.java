/*
 * Builds the EclipseLink descriptor for OdiCubeUsesDimension rows in SNP_CUBE_USES_DIM, each tying
 * one cube to one dimension level with a position and a role. The object points up to its cube and
 * level through foreign keys. It points down to its key part uses, which are found through their
 * I_OWNER_CUBE_USES_DIM column. Caching and the cache-only existence check follow the same pattern
 * as the cube descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiKeyPartUse;
import oracle.odi.domain.dimension.OdiLevel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorQueryManager;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.dimension.OdiCubeUsesDimension} type.
 * </p>
 * <p>
 * Database Table: SNP_CUBE_USES_DIM
 * </p>
 * 
 */
public class OdiCubeUsesDimensionDescriptorFactory extends AbstractClassDescriptorFactory
{

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiCubeUsesDimension.class);

        descriptor.addTableName("SNP_CUBE_USES_DIM");
        descriptor.addPrimaryKeyFieldName("I_CUBE_USES_DIM");

        // Configure object caching
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiCubeUsesDimension");

        // verify existence against the cache
        final DescriptorQueryManager doesExistQueryHolder = descriptor.getQueryManager();
        doesExistQueryHolder.checkCacheForDoesExist(); // also available with check database

        // Only the missing-reference listener is attached, so no insert/update/delete handler
        // receives events for this type.
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());


        // Uses the second-class mapping set, not the first-class set used by OdiCube.
        addSecondClassMappings(descriptor);

        // Data attributes
        descriptor.addMapping(createDirectToFieldMapping("internalId", "I_CUBE_USES_DIM"));
        descriptor.addMapping(createDirectToFieldMapping("position", "POS"));
        descriptor.addMapping(createDirectToFieldMapping("role", "ROLE"));

        // Same column pair as the cube's cubeUsesDimensions collection, so this reference and that
        // list describe one link from both ends.
        descriptor.addMapping(createOneToOneMapping("cube", OdiCube.class, false,
                                                    new String[][]{{"SNP_CUBE_USES_DIM.I_OWNER_CUBE","SNP_CUBE.I_CUBE"}},
                                                    false, false, (String[][]) null, null));

        // I_DIM_LEVEL is joined to SNP_DIM_LEVEL's key to resolve the level this usage refers to.
        descriptor.addMapping(createOneToOneMapping("refLevel", OdiLevel.class, false,
                                                    new String[][]{{"SNP_CUBE_USES_DIM.I_DIM_LEVEL","SNP_DIM_LEVEL.I_DIM_LEVEL"}},
                                                    false, false, (String[][]) null, null));

        // Key part uses whose I_OWNER_CUBE_USES_DIM equals this row's I_CUBE_USES_DIM are loaded
        // lazily into an OdiIndirectList.
        descriptor.addMapping(createOneToManyMapping("keyPartUses", OdiKeyPartUse.class, true, true, OdiIndirectList.class,
                                                     new String[][]{{"SNP_CUBE_KEY_PART_USE.I_OWNER_CUBE_USES_DIM", "SNP_CUBE_USES_DIM.I_CUBE_USES_DIM"}},
                                                     null, false));

        return descriptor;
    }
}
