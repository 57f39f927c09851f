/*
 * Builds the descriptor for OdiLevel, a level of a dimension stored in SNP_DIM_LEVEL under
 * I_DIM_LEVEL. It maps the scalar columns, a reference to the owning dimension and three data
 * stores in SNP_TABLE. It also maps three child collections held in other tables, each pointing
 * back through its I_OWNER_DIM_LEVEL column: level attributes, natural key members and parent
 * references. The collections receive the PRIVATELY_OWNED flag and weights 100, 200 and 300, which
 * fix their relative order among this descriptor's mappings.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.model.OdiDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * Persistence descriptor factory for OdiLevel
 * [SNP_DIM_LEVEL]
 */
public class
OdiLevelDescriptorFactory 
    extends AbstractClassDescriptorFactory 
{
    /**
     * These named flags stand for the positional booleans of the mapping helpers. They are static
     * and not final, so a change applies only to descriptors built afterwards.
     */
    static boolean USE_INDIRECTION = false;
    static boolean NOT_PRIVATELY_OWNED = false;
    /**
     * Passed as the ownership argument of the three child collections, in contrast to
     * NOT_PRIVATELY_OWNED on the single-valued references.
     */
    static boolean PRIVATELY_OWNED = true;

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLevel.class);
        descriptor.addTableName("SNP_DIM_LEVEL");
        // The unprefixed key field refers to the descriptor's only table, SNP_DIM_LEVEL.
        descriptor.addPrimaryKeyFieldName("I_DIM_LEVEL");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("Level");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // MissingRefDeletionHandler is registered on this descriptor's event manager, as it is in
        // the level attribute factory.
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        //Internal id mapping
        descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM_LEVEL"));

        addSecondClassMappings(descriptor);

        //Property mappings
        descriptor.addMapping(createDirectToFieldMapping("name", "NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));
        
        //Private mappings
        descriptor.addMapping(createOneToOneMapping("dimension", OdiDimension.class, NOT_PRIVATELY_OWNED, 
                                                    new String[][] 
                                                        {{"SNP_DIM_LEVEL.I_OWNER_DIM", "SNP_DIMENSION.I_DIM"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // The list holds the SNP_DIM_LEVEL_ATTR rows whose I_OWNER_DIM_LEVEL equals this level's
        // I_DIM_LEVEL. That is the same column each attribute maps as its level reference.
        OneToManyMapping levelAttrMapping = createOneToManyMapping(
                                                    "levelAttributes", OdiLevelAttribute.class, PRIVATELY_OWNED,
                                                    true, OdiIndirectList.class,
                                                    new String[][] {{"SNP_DIM_LEVEL_ATTR.I_OWNER_DIM_LEVEL", "SNP_DIM_LEVEL.I_DIM_LEVEL"}},
                                                    null, false);
        // EclipseLink sorts a descriptor's mappings by weight, lowest first, when it initializes.
        // Processing that follows the sorted order therefore reaches this collection before the
        // higher-weighted ones.
        levelAttrMapping.setWeight(100);
        descriptor.addMapping(levelAttrMapping);
        // Parent references live in SNP_DIM_PAR_REF and point back through I_OWNER_DIM_LEVEL.
        OneToManyMapping parentRefMapping = createOneToManyMapping(
                                                "parentRefs", OdiParentRef.class, PRIVATELY_OWNED,
                                                true, OdiIndirectList.class,
                                                new String[][] {{"SNP_DIM_PAR_REF.I_OWNER_DIM_LEVEL", "SNP_DIM_LEVEL.I_DIM_LEVEL"}},
                                                null, false);
        // Natural key members live in SNP_DIM_NATKEY_MEM and are linked the same way.
        OneToManyMapping natKeyMemberMapping = createOneToManyMapping(
                                                        "naturalKeyMembers", OdiNaturalKeyMember.class, PRIVATELY_OWNED,
                                                        true, OdiIndirectList.class,
                                                        new String[][] {{"SNP_DIM_NATKEY_MEM.I_OWNER_DIM_LEVEL", "SNP_DIM_LEVEL.I_DIM_LEVEL"}},
                                                        null, false);
        // The weights order the three children: attributes at 100, natural key members at 200 and
        // parent references at 300. Members and references are thus handled after the attributes
        // in the sorted order.
        levelAttrMapping.setWeight(100);
        natKeyMemberMapping.setWeight(200);
        parentRefMapping.setWeight(300);
        descriptor.addMapping(levelAttrMapping);
        descriptor.addMapping(natKeyMemberMapping);
        descriptor.addMapping(parentRefMapping);
              
        // levelPosition is stored in POS, the same column name that level attributes use for their
        // position.
        descriptor.addMapping(createDirectToFieldMapping("levelPosition", "POS"));
        // boundDataStore, boundErrorDataStore and boundStagingDataStore all target
        // SNP_TABLE.I_TABLE, through I_LEVEL_TABLE, I_ERR_TABLE and I_STG_TABLE. This mirrors the
        // three bound columns on each level attribute.
        descriptor.addMapping(createOneToOneMapping("boundDataStore", OdiDataStore.class, NOT_PRIVATELY_OWNED,
                                                    new String[][]
                                                        {{"SNP_DIM_LEVEL.I_LEVEL_TABLE", "SNP_TABLE.I_TABLE"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("boundErrorDataStore", OdiDataStore.class, NOT_PRIVATELY_OWNED,
                                                    new String[][]
                                                        {{"SNP_DIM_LEVEL.I_ERR_TABLE", "SNP_TABLE.I_TABLE"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("boundStagingDataStore", OdiDataStore.class, NOT_PRIVATELY_OWNED,
                                                    new String[][]
                                                        {{"SNP_DIM_LEVEL.I_STG_TABLE", "SNP_TABLE.I_TABLE"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        
        return descriptor;
    }
}
