/*
 * Builds the EclipseLink relational descriptor that stores OdiCube objects in SNP_CUBE rows keyed
 * by I_CUBE. createClassDescriptor first sets the class, table, key and cache, then attaches event
 * listeners and the inherited first-class mappings, then adds the cube's own columns, references,
 * collections and enum options before returning the finished descriptor. Measures and dimension
 * usages are found through I_OWNER_CUBE columns in their own tables. The OdiCubeUsesDimension
 * descriptor maps the other end of the second link with a cube reference over the same column
 * pair.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiCube.OrphanRowOption;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.model.OdiDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorQueryManager;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.dimension.OdiCube} type.
 * </p>
 * <p>
 * Database Table: SNP_CUBE
 * </p>
 * 
 */
public class OdiCubeDescriptorFactory extends AbstractClassDescriptorFactory
{

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiCube.class);

        descriptor.addTableName("SNP_CUBE");
        descriptor.addPrimaryKeyFieldName("I_CUBE");

        // Configure object caching
        descriptor.useSoftCacheWeakIdentityMap();
        // Objects sit in a weak identity map whose 100 most recently used entries are also held by
        // soft references, so up to 100 cubes stay cached across garbage collections while memory
        // allows.
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("OdiCube");
        // Both values are stored on the descriptor under string keys; parentName holds the name of
        // the dimensionalModel attribute mapped below, so keep the two matching if either is
        // renamed.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "dimensionalModel");
        
        // verify existence against the cache
        final DescriptorQueryManager doesExistQueryHolder = descriptor.getQueryManager();
        // With the cache-only check, a cube that is not in the identity map counts as nonexistent,
        // so writing it issues an insert rather than an update.
        doesExistQueryHolder.checkCacheForDoesExist(); // also available with check database

        // The cube gets both the insert/update/delete handler and the missing-reference handler,
        // while OdiCubeUsesDimension registers only the missing-reference one.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // Cubes take the inherited first-class mapping set, unlike OdiCubeUsesDimension and
        // OdiDataServerProperty, which use the second-class set.
        addFirstClassMappings(descriptor);

        // Data attributes
        descriptor.addMapping(createDirectToFieldMapping("name", "NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));
        descriptor.addMapping(createDirectToFieldMapping("patternName", "PATTERN_NAME"));
        // internalId reads the primary-key column I_CUBE, so the object's id and its row key are
        // the same value.
        descriptor.addMapping(createDirectToFieldMapping("internalId", "I_CUBE"));

        // For a one-to-one the pair lists the SNP_CUBE foreign key first, then the referenced key:
        // I_OWNER_DIM_MOD holds the I_DIM_MOD of the owning dimensional model.
        descriptor.addMapping(createOneToOneMapping("dimensionalModel", OdiDimensionalModel.class, false,
                                                    new String[][]{{"SNP_CUBE.I_OWNER_DIM_MOD","SNP_DIMENSION_MOD.I_DIM_MOD"}},
                                                    false, false, (String[][]) null, null));

        // For a one-to-many the pair is reversed: measure rows whose I_OWNER_CUBE equals this
        // cube's I_CUBE are loaded into an OdiIndirectList.
        descriptor.addMapping(createOneToManyMapping("measures", OdiMeasure.class, true, true, OdiIndirectList.class,
                                                     new String[][]{{"SNP_CUBE_MEASURE.I_OWNER_CUBE", "SNP_CUBE.I_CUBE"}},
                                                     null, false));

        descriptor.addMapping(createOneToManyMapping("cubeUsesDimensions", OdiCubeUsesDimension.class, true, true, OdiIndirectList.class,
                                                     new String[][]{{"SNP_CUBE_USES_DIM.I_OWNER_CUBE", "SNP_CUBE.I_CUBE"}},
                                                     null, false));

        // The column stores one-letter codes, so REJECT_ORPHAN is written as R and R reads back as
        // REJECT_ORPHAN; NO_MAINTENANCE is passed in as the default option.
        descriptor.addMapping(createEnumMapping("invalidDimensionKeyOption", "SNP_CUBE.ORPHAN_INV_DIM_KEY", OrphanRowOption.NO_MAINTENANCE,
            new Object[][]{
            { OrphanRowOption.NO_MAINTENANCE        , "N" }, // No Maintenance
            { OrphanRowOption.DEFAULT_DIMENSION_RECORD  , "D" }, // Default Dimension Record
            { OrphanRowOption.REJECT_ORPHAN         , "R" }, // Reject Orphan
        }));
        // Uses the same code table as the invalid-key option but a separate column, so any change
        // to the codes has to be made in both mappings.
        descriptor.addMapping(createEnumMapping("nullDimensionKeyOption", "SNP_CUBE.ORPHAN_NULL_DIM_KEY", OrphanRowOption.NO_MAINTENANCE,
            new Object[][]{
            { OrphanRowOption.NO_MAINTENANCE        , "N" }, // No Maintenance
            { OrphanRowOption.DEFAULT_DIMENSION_RECORD  , "D" }, // Default Dimension Record
            { OrphanRowOption.REJECT_ORPHAN         , "R" }, // Reject Orphan
        }));

        // Both data store references target SNP_TABLE.I_TABLE, each through its own cube column:
        // I_CUBE_TABLE here and I_ERR_TABLE for the error data store below.
        descriptor.addMapping(createOneToOneMapping("boundDataStore", OdiDataStore.class, false,
            new String[][]{{"SNP_CUBE.I_CUBE_TABLE","SNP_TABLE.I_TABLE"}},
            false, false, (String[][]) null, null));

        descriptor.addMapping(createOneToOneMapping("boundErrorDataStore", OdiDataStore.class, false,
            new String[][]{{"SNP_CUBE.I_ERR_TABLE","SNP_TABLE.I_TABLE"}},
            false, false, (String[][]) null, null));

        // Overridden flex field values use the work-repository variant of the helper, whereas
        // OdiDataServer uses the master-repository variant.
        addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

        return descriptor;
    }
}
