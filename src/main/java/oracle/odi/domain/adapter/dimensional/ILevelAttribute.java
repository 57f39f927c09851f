package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.EnumAdapter;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.IDataType;

/**
 * setDataType also updates size and scale, so set size and scale after the data type, or they are
 * overwritten. Getters return raw ILevelAttribute while setters take A, so typed results need a
 * cast.
 */
public interface ILevelAttribute<A extends ILevelAttribute, DT extends IDataType, C extends IColumn>
                extends
                IModelObject {

    /**
     * <p>
     * Sets the level attribute name.
     * </p>
     * 
     * @param name Level attribute name to set.
     */
    public void setName(String name);

    /**
     * @return the level attribute name.
     */
    public String getName();

    /**
     * <p>
     * Sets the level attribute description.
     * </p>
     * 
     * @param description Level attribute description to set.
     */
    public void setDescription(String description);

    /**
     * @return the level attribute description.
     */
    public String getDescription();

    /**
     * <p>
     * Gets the level attribute data type.
     * </p>
     * <p>
     * Extended data types (represented by parent data type codes) are returned as is.
     * </p>
     * 
     * @return the level attribute data type.
     */

    public DT getDataType();

    /**
     * Set the logical datatype of the attribute.
     * <p>
     * 
     * This will also update the size and scale depending of this new data type. It will also delete
     * surrogate key map entries (of the level) and parent key entries (of parent reference owned
     * by the level) if the data type is changed after physical metadata generation.
     * </p>
     * <p>
     * Important note: Setting a new datatype on a level attribute with an existing surrogate key
     * will cause the removal of the surrogate key map entries considered as invalid. As mentioned
     * previously, the odi dimension API will consider as invalid the surrogate key map entries that
     * doesn't have any corresponding entries in the surrogate key attribute bound store if the
     * surrogate key is a business decision.
     * </p>
     * 
     * 
     * @param dataType The data type to set on the attribute.
     */
    public void setDataType(DT dataType);

    /**
     * @return the position of the level attribute in its level.
     */
    public int getPosition();

    /**
     * <p>
     * Gets the size of the level attribute.
     * </p>
     * 
     * @return the size of the level attribute.
     */
    public Integer getSize();

    /**
     * <p>
     * Sets the size of the level attribute.
     * </p>
     * 
     * @param size the size of the level attribute.
     */
    public void setSize(Integer size);

    /**
     * <p>
     * Gets the scale of the level attribute.
     * </p>
     * 
     * @return the scale of the level attribute.
     */
    public Integer getScale();

    /**
     * <p>
     * Sets the scale of the level attribute.
     * </p>
     * 
     * @param scale the scale of the level attribute.
     */
    public void setScale(Integer scale);

    /**
     * Returns the raw ILevel.
     */
    public ILevel getLevel();

    /**
     * Under SCD Type 3, this attribute receives the old value when the current one changes. While
     * the link exists, this attribute cannot be removed from its level.
     */
    public ILevelAttribute getSCD3PriorValueAttr();

    /**
     * <p>
     * Returns true if this attribute is used as the surrogate key of the level.
     * </p>
     * 
     * @return True if this attribute is used as the surrogate key of the level.
     */
    public boolean isSurrogateKeyAttr();

    /**
     * <p>
     * Returns true if this attribute is used as a natural key by the hierarchy or is a business
     * decision parent key.
     * </p>
     * 
     * @return True if this attribute is used as a natural key by the hierarchy or is a business
     *         decision parent key.
     */
    public boolean isNaturalKeyAttr();

    /**
     * Takes A, while the matching getter returns the raw type.
     */
    public void setSCD3PriorValueAttr(A priorAttr);

    /**
     * Under SCD Type 3, this attribute receives the change date. See
     * SCD3LevelAttributeType.SCD3_EFFECTIVE_DATE.
     */
    public ILevelAttribute getSCD3EffectiveDateAttr();

    public void setSCD3EffectiveDateAttr(A effDateAttr);

    /**
     * <p>
     * Set the default value of the attribute.
     * </p>
     * 
     * @param defaultValue The default of the attribute to set.
     */
    public void setDefaultValue(String defaultValue);

    /**
     * <p>
     * Get the default value of the attribute.
     * </p>
     * 
     * @return The default value of the attribute.
     */
    public String getDefaultValue();

    /**
     * <p>
     * Sets the SCD type 2 management mode for this level attribute. For more information on
     * available modes, refer to {@link SCD2LevelAttributeType}.
     * </p>
     * 
     * @param type Expected SCD type 2 management mode.
     */
    public <SCD2LevAttrType extends Enum> void setSCD2Type(SCD2LevAttrType type);

    /**
     * <p>
     * Retrieves the SCD type 2 management mode for this level attribute. For more information on
     * available modes, refer to {@link SCD2LevelAttributeType}.
     * </p>
     * 
     * @return Expected SCD type 2 management mode.
     */
    public <SCD2LevAttrType extends Enum> SCD2LevAttrType getSCD2Type();

    /**
     * <p>
     * Retrieves the SCD type 3 management mode for this level attribute. For more information on
     * available modes, refer to {@link SCD3LevelAttributeType}.
     * </p>
     * 
     * @return Expected SCD type 3 management mode.
     */
    public <SCD3LevAttrType extends Enum> SCD3LevAttrType getSCD3Type();

    /**
     * <p>
     * Retrieves a column that is bound to this Dimensional element.
     * </p>
     * 
     * @return A reference to an Odi Column within the designer repository.
     */
    public C getBoundColumn();

    /**
     * <p>
     * Retrieves a column for error management that is bound to this Dimensional element.
     * </p>
     * 
     * @return A reference to an Odi Column within the designer repository.
     */
    public C getBoundErrorColumn();

    /**
     * Pairs with ILevel.getBoundStagingDataStore. Measures and key part uses carry no staging
     * binding, only the normal and error columns.
     */
    public C getBoundStagingColumn();

    public void setBoundColumn(C column);

    public void setBoundErrorColumn(C column);

    public void setBoundStagingColumn(C column);

    /**
     * These are the values for setSCD2Type. That setter accepts any Enum, so the compiler will not
     * reject a value from SCD3LevelAttributeType or LevelAttributeRole.
     */
    static class SCD2LevelAttributeType extends EnumAdapter {
        /**
         * Every constant below is requested through valueOf with this name. OdiLevelAttribute
         * appears in three such names, each a separate option set.
         */
        static final String CLASS = "oracle.odi.domain.dimension.OdiLevelAttribute$SCD2LevelAttributeType";

        /**
         * No SCD Type 2 behavior requested, this is the default behavior, updates will simply
         * overwrite the current row.
         */
        public static final Enum NONE = valueOf(CLASS, "NONE");

        /**
         * Activates the SCD Type 2 logic. New rows will be inserted with a new surrogate value.
         * Row versions (corresponding to a particular surrogate key value) are distinguished
         * through a start date and an end date attribute.
         */
        public static final Enum SCD2_START_DATE = valueOf(CLASS, "SCD2_START_DATE");

        /**
         * Activates the SCD Type 2 logic. New rows will be inserted with a new surrogate value.
         * Row versions (corresponding to a particular surrogate key value) are distinguished
         * through a start date and an end date attribute.
         */
        public static final Enum SCD2_END_DATE = valueOf(CLASS, "SCD2_END_DATE");

        /**
         * Activates the SCD Type 2 logic, usually following creation of SCD-enabled hierarchies.
         * Configures this attribute as a current row flag, indicating which row is the last version
         * the attribute.
         */
        public static final Enum SCD2_CURRENT_FLAG = valueOf(CLASS, "SCD2_CURRENT_FLAG");

        /**
         * Identifies this level attribute as an SCD2 trigger.
         * <p>
         * Choices made on data stores and attributes to trigger end date closing and new start date
         * activation should be expressed with SCD2_TRIGGER attributes marked as clustered columns.
         * </p>
         * <p>
         * If no attributes are marked as SCD2_TRIGGER, all non-scd attributes are used to detect
         * the changes, even if not marked as index clustered columns.
         * </p>
         */
        public static final Enum SCD2_TRIGGER = valueOf(CLASS, "SCD2_TRIGGER");

    }

    /**
     * There is no setSCD3Type. The SCD3 links that can be set are setSCD3PriorValueAttr and
     * setSCD3EffectiveDateAttr.
     */
    static class SCD3LevelAttributeType extends EnumAdapter {
        /**
         * Every constant below is requested through valueOf with this class name.
         */
        static final String CLASS = "oracle.odi.domain.dimension.OdiLevelAttribute$SCD3LevelAttributeType";

        /**
         * None attribute type. This is the default behavior, updates will simply overwrite the
         * current row.
         */
        public static final Enum NONE = valueOf(CLASS, "NONE");

        /**
         * Activates the SCD Type 3 logic. Whenever a non-surrogate key attribute changes, the old
         * value is moved into a additional {@code SCD3_PRIOR_VALUE} level attribute for the level.
         * You can configure attributes in order to keep the historical value of them.
         */
        public static final Enum SCD3_PRIOR_VALUE = valueOf(CLASS, "SCD3_PRIOR_VALUE");

        /**
         * Activates the SCD Type 3 logic. Whenever a non-surrogate key attribute changes, We save
         * the change date to the additional {@code SCD3_EFFECTIVE_DATE} level attribute for the
         * level.
         */
        public static final Enum SCD3_EFFECTIVE_DATE = valueOf(CLASS, "SCD3_EFFECTIVE_DATE");

    }

    /**
     * isSurrogateKeyAttr answers the SURROGATE_KEY case as a boolean.
     */
    static class LevelAttributeRole extends EnumAdapter {
        /**
         * Both constants below are requested through valueOf with this class name.
         */
        static final String CLASS = "oracle.odi.domain.dimension.OdiLevelAttribute$LevelAttributeRole";

        /**
         * Default, unspecified role.
         */
        public static final Enum NONE = valueOf(CLASS, "NONE");

        /**
         * Indicates that the level attribute is a surrogate key replacement for its level.
         * <p>
         * All level attributes must declare this role. However, if orphan management is declared on
         * the dimension, then this role is optional.
         * </p>
         */
        public static final Enum SURROGATE_KEY = valueOf(CLASS, "SURROGATE_KEY");

    }
}
