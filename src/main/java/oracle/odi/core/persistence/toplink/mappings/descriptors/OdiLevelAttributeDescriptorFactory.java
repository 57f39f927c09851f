/*
 * Builds the descriptor for OdiLevelAttribute, an attribute of a dimension level stored in
 * SNP_DIM_LEVEL_ATTR under I_DIM_LEVEL_ATTR. Besides scalar columns, it maps a data type whose
 * generated join is narrowed to the GENERIC_SQL technology. It also maps a back-reference to the
 * owning level, two self-references for the scd3 roles, and three bound columns. Two enums are
 * stored as single-letter codes. Every one-to-one reference passes the two static flags below in
 * the same argument positions. OdiLevelDescriptorFactory supplies the owning side, listing these
 * rows by I_OWNER_DIM_LEVEL.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.topology.OdiDataType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.mappings.OneToOneMapping;

/**
 * Persistence descriptor factory for OdiLevelAttribute
 * [SNP_DIM_LEVEL_ATTR]
 */
public class
OdiLevelAttributeDescriptorFactory 
    extends AbstractClassDescriptorFactory 
{
    /**
     * Passed as the indirection argument of each one-to-one mapping here. Because it is static and
     * not final, a change applies to descriptors built afterwards.
     */
    static boolean USE_INDIRECTION = false;
    /**
     * Passed as the ownership argument of each one-to-one mapping here, and false for all of them.
     */
    static boolean NOT_PRIVATELY_OWNED = false;

    public ClassDescriptor
    createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLevelAttribute.class);
        descriptor.addTableName("SNP_DIM_LEVEL_ATTR");
        // The key field has no table prefix, so it refers to the descriptor's only table,
        // SNP_DIM_LEVEL_ATTR.
        descriptor.addPrimaryKeyFieldName("I_DIM_LEVEL_ATTR");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("LevelAttribute");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // MissingRefDeletionHandler is registered on the event manager and receives this
        // descriptor's events.
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        //Internal id mapping
        descriptor.addMapping(createDirectToFieldMapping("internalId", "I_DIM_LEVEL_ATTR"));

        // The inherited second-class mappings are added after internalId and before the property
        // columns.
        addSecondClassMappings(descriptor);
        
        //Property mappings
        descriptor.addMapping(createDirectToFieldMapping("name", "NAME"));
        descriptor.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));
        descriptor.addMapping(createDirectToFieldMapping("defaultValue", "ORPHAN_DEF_VALUE"));

        //DataType mapping
        OneToOneMapping dtMapping = createOneToOneMapping(
                                            "dataType", OdiDataType.class, NOT_PRIVATELY_OWNED, 
                                             new String[][] {{"SNP_DIM_LEVEL_ATTR.SOURCE_DT", "SNP_DT.DT_SOURCE"}}, 
                                             USE_INDIRECTION, false, (String[][]) null, null);
        //override selection criteria for DataType to account for technology in OdiDataType key
        Expression defaultSelectionCriteria = dtMapping.buildSelectionCriteria();
        // Reusing the builder of the generated criteria makes the extra terms refer to the same
        // query and the same SNP_DT alias. Expressions built from a separate builder would not
        // join with it.
        ExpressionBuilder builder = defaultSelectionCriteria.getBuilder();
        // Matching on SOURCE_DT alone can return a data type row from any technology. These terms
        // join SNP_DT.I_TECHNO to SNP_TECHNO and keep only the row whose technology has
        // TECH_INT_NAME GENERIC_SQL. For example, if two technologies both define the code held in
        // SOURCE_DT, only the GENERIC_SQL one is selected.
        Expression additionalCriteria = builder.getField("SNP_DT.I_TECHNO").equal(builder.getTable("SNP_TECHNO").getField("I_TECHNO"))
                                               .and(builder.getTable("SNP_TECHNO").getField("TECH_INT_NAME").equal("GENERIC_SQL"));
        // The combined criteria is set on the mapping before the descriptor is initialized. The
        // mapping then uses this join instead of generating the foreign-key join alone.
        dtMapping.setSelectionCriteria(defaultSelectionCriteria.and(additionalCriteria));
        
        descriptor.addMapping(dtMapping);
        descriptor.addMapping(createDirectToFieldMapping("size", "LENGTH"));
        descriptor.addMapping(createDirectToFieldMapping("scale", "SCALE"));
        descriptor.addMapping(createDirectToFieldMapping("position", "POS"));

        // level reads I_OWNER_DIM_LEVEL, the same column OdiLevelDescriptorFactory uses to fill a
        // level's levelAttributes list. Both sides therefore rest on one foreign key.
        descriptor.addMapping(createOneToOneMapping("level", OdiLevel.class, NOT_PRIVATELY_OWNED, 
                                                    new String[][] 
                                                        {{"SNP_DIM_LEVEL_ATTR.I_OWNER_DIM_LEVEL", "SNP_DIM_LEVEL.I_DIM_LEVEL"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // This is a self-reference: I_SCD3_PREVIOUS holds the key of another SNP_DIM_LEVEL_ATTR
        // row, which is read as an OdiLevelAttribute.
        descriptor.addMapping(createOneToOneMapping("scd3PriorValueAttr", OdiLevelAttribute.class, NOT_PRIVATELY_OWNED,
                                                    new String[][] 
                                                        {{"SNP_DIM_LEVEL_ATTR.I_SCD3_PREVIOUS", "SNP_DIM_LEVEL_ATTR.I_DIM_LEVEL_ATTR"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // This is another self-reference, through I_SCD3_EFF_DATE. The target row may be any
        // attribute in the table, including one used by scd3PriorValueAttr.
        descriptor.addMapping(createOneToOneMapping("scd3EffectiveDateAttr", OdiLevelAttribute.class, NOT_PRIVATELY_OWNED,
                                                    new String[][] 
                                                        {{"SNP_DIM_LEVEL_ATTR.I_SCD3_EFF_DATE", "SNP_DIM_LEVEL_ATTR.I_DIM_LEVEL_ATTR"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // boundColumn, boundErrorColumn and boundStagingColumn all target SNP_COL.I_COL, each
        // through its own source column (I_COL, I_ERR_COL and I_STG_COL). One attribute can
        // therefore reference up to three different columns.
        descriptor.addMapping(createOneToOneMapping("boundColumn", OdiColumn.class, NOT_PRIVATELY_OWNED,
                                                    new String[][] 
                                                        {{"SNP_DIM_LEVEL_ATTR.I_COL", "SNP_COL.I_COL"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // Enum attribute mappings
        descriptor.addMapping(createEnumMapping("scd2Type", "SNP_DIM_LEVEL_ATTR.SCD2_ROLE", 
                                                OdiLevelAttribute.SCD2LevelAttributeType.NONE, 
                                                new Object[][] {{OdiLevelAttribute.SCD2LevelAttributeType.NONE, null},
                                                                {OdiLevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE, "S"},
                                                                {OdiLevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE, "E"},
                                                                {OdiLevelAttribute.SCD2LevelAttributeType.SCD2_CURRENT_FLAG, "C"},
                                                                {OdiLevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER, "T"}}));
        // As with scd2Type above (null, S, E, C, T), NONE is passed as the third argument and is
        // also the value paired with null. The letter S stands for SURROGATE_KEY in this column
        // but for SCD2_START_DATE in SCD2_ROLE, so a code only has meaning within its own column.
        descriptor.addMapping(createEnumMapping("levelAttributeRole", "SNP_DIM_LEVEL_ATTR.LEVEL_ATTR_ROLE", 
                                                OdiLevelAttribute.LevelAttributeRole.NONE, 
                                                new Object[][] {{OdiLevelAttribute.LevelAttributeRole.SURROGATE_KEY, "S"},
                                                                {OdiLevelAttribute.LevelAttributeRole.NONE, null}}));
        // The error-column link uses the same target key as boundColumn, but reads I_ERR_COL.
        descriptor.addMapping(createOneToOneMapping("boundErrorColumn", OdiColumn.class, NOT_PRIVATELY_OWNED,
                                                    new String[][]
                                                        {{"SNP_DIM_LEVEL_ATTR.I_ERR_COL", "SNP_COL.I_COL"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        // The staging-column link reads I_STG_COL, again into SNP_COL.I_COL.
        descriptor.addMapping(createOneToOneMapping("boundStagingColumn", OdiColumn.class, NOT_PRIVATELY_OWNED,
                                                    new String[][]
                                                        {{"SNP_DIM_LEVEL_ATTR.I_STG_COL", "SNP_COL.I_COL"}},
                                                        USE_INDIRECTION, false, (String[][]) null, null));
        
        return descriptor;
    }
}
