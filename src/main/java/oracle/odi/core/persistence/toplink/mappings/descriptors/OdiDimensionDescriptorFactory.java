/*
 * Builds the EclipseLink descriptor that maps OdiDimension onto SNP_DIMENSION with I_DIM as its
 * key. Besides scalar columns, it wires a link to the owning OdiDimensionalModel and privately
 * owned lists of levels and hierarchies held in OdiIndirectList. It also maps enum columns stored
 * as letter or digit codes, references to a bound data store, an error data store and a sequence,
 * and overridden flex field values. The class-level flags supply the privately-owned and
 * indirection arguments, so each one-to-one mapping here passes USE_INDIRECTION, currently false.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimension.ImplementationType;
import oracle.odi.domain.dimension.OdiDimension.OrphanRemovalOption;
import oracle.odi.domain.dimension.OdiDimension.OrphanRowOption;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiHierarchy;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * The static flags are mutable and are read only when createClassDescriptor runs, so a change to
 * them affects only descriptors built afterwards.
 */
public class OdiDimensionDescriptorFactory extends AbstractClassDescriptorFactory {
  /** Whether the one-to-one mappings use indirection. */
  static boolean USE_INDIRECTION = false;
  /** A missing reference is not deleted by Toplink. */
  static boolean NOT_PRIVATELY_OWNED = false;
  /** The reference is privately owned and deleted with its owner. */
  static boolean PRIVATELY_OWNED = true;

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    // Creation of the descriptor
    RelationalDescriptor descriptor = new RelationalDescriptor();

    // Setting the java class
    descriptor.setJavaClass(OdiDimension.class);

    // Primary table.
    descriptor.addTableName("SNP_DIMENSION");
    // The unqualified column names here and in the direct mappings refer to SNP_DIMENSION, the
    // descriptor's only table, while the relationship joins spell out table-qualified names.
    descriptor.addPrimaryKeyFieldName("I_DIM");

    // Caching strategy
    descriptor.useSoftCacheWeakIdentityMap();
    // With a soft-cache weak identity map, this size bounds how many recently used dimensions are
    // held by soft references; the others are held weakly and may be garbage collected.
    descriptor.setIdentityMapSize(100);

    //Descriptors naming
    descriptor.setAlias("Dimension");

    descriptor.setProperty("hasIndChange", true);

    //Parent name.
    descriptor.setProperty("parentName", "dimensionalModel");

    //By default this tells to get object only from the cache and not to hit the
    //database for an exists check.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Event listeners
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    // Registered after InsertUpdateDeleteHandler, so it is notified second for each descriptor
    // event.
    descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

    // internal ID
    descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM"));

    // Common first-class object mappings.
    addFirstClassMappings(descriptor);

    // NAME
    descriptor.addMapping(createDirectToFieldMapping("name", "NAME"));

    // DESCRIPTION
    descriptor.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));

    // PATTERN_NAME
    descriptor.addMapping(createDirectToFieldMapping("patternName", "PATTERN_NAME"));

    // Parent Dimensional Model
    descriptor.addMapping(createOneToOneMapping("dimensionalModel", OdiDimensionalModel.class,
        NOT_PRIVATELY_OWNED, new String[][] { { "SNP_DIMENSION.I_OWNER_DIM_MOD", "SNP_DIMENSION_MOD.I_DIM_MOD" } },
        USE_INDIRECTION, false, null, null));

    // levels
    OneToManyMapping levelMapping = createOneToManyMapping("levels",
        OdiLevel.class,
        PRIVATELY_OWNED,
        true,
        OdiIndirectList.class,
        new String[][] { { "SNP_DIM_LEVEL.I_OWNER_DIM", "SNP_DIMENSION.I_DIM" } },
        null,
        false);

    // hierarchies
    OneToManyMapping hierMapping = createOneToManyMapping("hierarchies",
        OdiHierarchy.class,
        PRIVATELY_OWNED,
        true,
        OdiIndirectList.class,
        new String[][] { { "SNP_DIM_HIER.I_OWNER_DIM", "SNP_DIMENSION.I_DIM" } },
        null,
        false);
    // EclipseLink processes a descriptor's mappings in ascending weight order, so levels (100) are
    // handled before hierarchies (200).
    levelMapping.setWeight(100);
    hierMapping.setWeight(200);

    // The weights are set before the mappings are added, and once the weights differ they, not the
    // order of these addMapping calls, decide the processing order.
    descriptor.addMapping(levelMapping);
    descriptor.addMapping(hierMapping);

    // DIMENSION_TYPE enum mapping
    descriptor.addMapping(createEnumMapping("implementationType",
        "SNP_DIMENSION.DIMENSION_TYPE",
        ImplementationType.STAR,
        new Object[][] { { ImplementationType.STAR, "0" }, { ImplementationType.SNOWFLAKE, "1" } }));

    // ORPHAN_INV_PARENT and ORPHAN_NULL_PARENT enum mappings
    descriptor.addMapping(createEnumMapping("invalidParentOption",
        "SNP_DIMENSION.ORPHAN_INV_PARENT",
        OrphanRowOption.REJECT_ORPHAN,
        new Object[][] { { OrphanRowOption.NONE, "N" }, { OrphanRowOption.DEFAULT_PARENT, "D" },
            { OrphanRowOption.REJECT_ORPHAN, "R" } }));

    // Uses the same code table and the same REJECT_ORPHAN default argument as invalidParentOption:
    // for example, a stored "D" reads back as DEFAULT_PARENT, and NONE is written as "N".
    descriptor.addMapping(createEnumMapping("nullParentOption",
        "SNP_DIMENSION.ORPHAN_NULL_PARENT",
        OrphanRowOption.REJECT_ORPHAN,
        new Object[][] { { OrphanRowOption.NONE, "N" }, { OrphanRowOption.DEFAULT_PARENT, "D" },
            { OrphanRowOption.REJECT_ORPHAN, "R" } }));

    // ORPHAN_DEL_POLICY enum mapping
    descriptor
        .addMapping(createEnumMapping("orphanRemovalOption",
            "SNP_DIMENSION.ORPHAN_DEL_POLICY",
            OrphanRemovalOption.REJECT_REMOVAL,
            new Object[][] { { OrphanRemovalOption.NO_MAINTENANCE, "N" },
                { OrphanRemovalOption.REJECT_REMOVAL, "R" } }));

    // Bound data store
    descriptor.addMapping(createOneToOneMapping("boundDataStore",
        OdiDataStore.class,
        NOT_PRIVATELY_OWNED,
        new String[][] { { "SNP_DIMENSION.I_DIM_TABLE", "SNP_TABLE.I_TABLE" } },
        USE_INDIRECTION,
        false,
        null,
        null));

    // Bound error table
    descriptor.addMapping(createOneToOneMapping("boundErrorDataStore",
        OdiDataStore.class,
        NOT_PRIVATELY_OWNED,
        new String[][] { { "SNP_DIMENSION.I_ERR_TABLE", "SNP_TABLE.I_TABLE" } },
        USE_INDIRECTION,
        false,
        null,
        null));

    // Bound sequence
    descriptor.addMapping(createOneToOneMapping("boundSequence",
        OdiSequence.class,
        NOT_PRIVATELY_OWNED,
        new String[][] { { "SNP_DIMENSION.I_SEQ", "SNP_SEQUENCE.SEQ_ID" } },
        USE_INDIRECTION,
        false,
        null,
        null));

    // The attribute name is passed exactly as spelled and must match the OdiDimension attribute it
    // maps.
    addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

    return descriptor;
  }
}
