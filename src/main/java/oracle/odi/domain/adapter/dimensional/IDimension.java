package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.EnumAdapter;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.ISequence;

/**
 * 
 * A collection of grouped attributes representing the main analytical contexts of a business.
 * <p>
 * The dimension model object represents a collection of related <b>levels</b> and
 * <b>hierarchies</b>.
 * </p>
 * 
 */
@SuppressWarnings("unchecked")
public interface IDimension<L extends ILevel, H extends IHierarchy, D extends IDataStore, S extends ISequence>
        extends IModelObject {

    /**
     * Returns the raw IDimensionalModel, so a typed model needs a cast.
     */
    public IDimensionalModel getDimensionalModel();

    public String getName();

    /**
     * Sets the dimension name.
     * <p>
     * The dimension code is also changed. Code = Name in UPPER CASE.
     * </p>
     * 
     * @param name The dimension name to set.
     */
    public void setName(String name);

    public void setDescription(String description);

    public String getDescription();

    /**
     * The caller picks ImplType at the call site. If the assignment target differs from the enum
     * actually stored, a ClassCastException is thrown at the assignment, not inside this method.
     */
    public <ImplType extends Enum> ImplType getImplementationType();

    /**
     * Accepts any Enum. The defined values are in ImplementationType below, and getPatternName is
     * only meaningful for STAR.
     */
    public <ImplType extends Enum> void setImplementationType(ImplType implementation);

    /**
     * No order is documented for this list. Use getLevelsOrderedByPosition for attribute order, or
     * getLevelsOrderedForLoading when loading data.
     */
    public List<L> getLevels();

    /**
     * Return levels in the order of dimension attributes.
     */
    public List<L> getLevelsOrderedByPosition();

    /**
     * Return levels ordered for loading their data.
     */
    public List<? extends ILevel> getLevelsOrderedForLoading();

    public void removeLevel(L level);

    /**
     * 
     * Move a level in a dimension after an anchor. The anchor is used the same way as in the core
     * framework for moving objects.
     * 
     * 
     * @param level A level to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code level} should be moved.
     */
    public void moveLevelAfter(L level, L anchor);

    /**
     * Returns the raw ILevel, unlike findHierarchy, which returns H.
     */
    public ILevel findLevel(String name);

    public List<? extends IHierarchy> getOrderedHierarchies();

    public List<? extends IHierarchy> getHierarchies();

    /**
     * Move a hierarchy in a dimension after an anchor. The anchor is used the same way as in the
     * core framework for moving objects.
     * 
     * 
     * @param hierarchy A hierarchy to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code hierarchy} should be moved.
     */
    public void moveHierarchyAfter(H hierarchy, H anchor);

    /**
     * <p>
     * Removes an hierarchy from a dimension.
     * </p>
     * <p>
     * Logical cascade will remove all sub-objects of this hierarchy.
     * </p>
     * <p>
     * The default hierarchy cannot be removed.
     * </p>
     * 
     * 
     * @param hierarchy The hierarchy to be removed from the dimension.
     */
    public void removeHierarchy(H hierarchy);

    /**
     * <p>
     * Find an hierarchy by name.
     * </p>
     * 
     * @param name The name of the hierarchy.
     * 
     * @return The hierarchy corresponding to the passed name or {@code null} if the hierarchy
     *         cannot be found.
     * 
     */
    public H findHierarchy(String name);

    /**
     * isOrphanEnabled depends on this option and the null parent option. It reports false only
     * when both are NONE.
     */
    public <OrphRowOpt extends Enum> void setInvalidParentOption(OrphRowOpt orphRowOpt);

    public <OrphRowOpt extends Enum> OrphRowOpt getInvalidParentOption();

    public <OrphRowOpt extends Enum> void setNullParentOption(OrphRowOpt orphRowOpt);

    public <OrphRowOpt extends Enum> OrphRowOpt getNullParentOption();

    public IDataStore getBoundDataStore();

    public IDataStore getBoundErrorDataStore();

    public void setBoundDataStore(D dataStore);

    public void setBoundErrorDataStore(D dataStore);

    public void setBoundSequence(S sequence);

    public ISequence getBoundSequence();

    /**
     * removeHierarchy refuses whichever hierarchy is the default, so to drop the current default,
     * another hierarchy has to become the default first.
     */
    public void setDefaultHierarchy(H hierarchy);

    public IHierarchy getDefaultHierarchy();

    /**
     * Flag indicating if the dimension is associated with a validation error.
     * 
     * @return true if the dimension is associated with a validation error, false otherwise.
     */
    public boolean hasValidationError();

    /**
     * Flag indicating if the dimension is associated with a validation warning.
     * 
     * @return true if the dimension is associated with a validation warning, false otherwise.
     */
    public boolean hasValidationWarning();

    /**
     * <p>
     * Gets the name of the dimension loading pattern.
     * </p>
     * <p>
     * Note that the result of this method is only applicable for dimension that are associated with
     * a {@code Star}-schema implementation type.
     * </p>
     * 
     * @return the name of the dimension loading pattern.
     */
    public String getPatternName();

    /**
     * Gives the orphan management status for this dimension, i.e :
     * <ul>
     * <li>If the invalid parent option or null parent option is different from NONE,
     * {@link #isOrphanEnabled()} will return true.
     * <li>If invalid and null option are both set to NONE, {@link #isOrphanEnabled()} will return
     * false (no need to generate maintenance process for orphan management).
     * </ul>
     * 
     * @return Orphan behaviour status for the dimension.
     */
    public boolean isOrphanEnabled();

    /**
     * Represents the different implementation type for dimensions.
     * 
     */
    static class ImplementationType extends EnumAdapter {

        /**
         * Both constants below are requested through valueOf with this class name.
         */
        static String CLASS = "oracle.odi.domain.dimension.OdiDimension$ImplementationType";

        public static final Enum STAR = valueOf(CLASS, "STAR");

        public static final Enum SNOWFLAKE = valueOf(CLASS, "SNOWFLAKE");
    }
    
    /**
     * Holds the values for the invalid and null parent options. NONE is the value isOrphanEnabled
     * checks.
     */
    static class OrphanRowOption extends EnumAdapter {
        static final String CLASS = "oracle.odi.domain.dimension.OdiDimension$OrphanRowOption";

        public static final Enum REJECT_ORPHAN = valueOf(CLASS, "REJECT_ORPHAN");

        public static final Enum DEFAULT_PARENT = valueOf(CLASS, "DEFAULT_PARENT");

        /**
         * With the orphan option at NONE, ILevel.removeLevelAttribute may remove a surrogate key
         * attribute and leave the level without one until it is set again.
         */
        public static final Enum NONE = valueOf(CLASS, "NONE");
    }

    static class OrphanRemovalOption extends EnumAdapter {
        static final String CLASS = "oracle.odi.domain.dimension.OdiDimension$OrphanRemovalOption";

        /**
         * Shares its name with ICube.OrphanRowOption.NO_MAINTENANCE, but is requested under a
         * different class name, so the two are not interchangeable.
         */
        public static final Enum NO_MAINTENANCE = valueOf(CLASS, "NO_MAINTENANCE");

        public static final Enum REJECT_REMOVAL = valueOf(CLASS, "REJECT_REMOVAL");

    }

}
