package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.EnumAdapter;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;

/**
 * A container of measures sharing their granularity.
 * 
 * <p>
 * The cube represents a fact table and can be used to trigger some loading process. It can
 * implement incremental updated (where the loading process does not empty and reload the table) or
 * slowly changing dimensions of type 2 for example.
 * </p>
 * <p>
 * Cubes define a list of measures and have a many to many relationship with dimensions through a
 * <i>Cube</i> <i>Uses</i> <i>Dimensions</i> association object. The many to many relationship is
 * materialized through the definition of key parts that can be levels or natural attributes of
 * levels.
 * </p>
 */

@SuppressWarnings("unchecked")

public interface ICube<D extends IDimensionalModel, M extends IMeasure, U extends ICubeUsesDimension, DS extends IDataStore>
                extends IModelObject {

    /**
     * Returns the raw IDimensionalModel rather than the type parameter D, so callers that need the
     * concrete model type must cast the result.
     */
    public IDimensionalModel getDimensionalModel();

    public void setName(String name);

    public void setDescription(String description);

    public String getDescription();

    public void addMeasure(M measure);

    /**
     * <p>
     * Removes a dimensional measure from a cube.
     * </p>
     * <p>
     * Warning, this operation is not cascaded. Beware of orphans object creation.
     * </p>
     * 
     * 
     * @param measure The measure to be removed from the cube.
     */
    public void removeMeasure(M measure);

    /**
     * This list has no documented order. Use getOrderedMeasures wherever measure position matters,
     * for example after moveMeasureAfter or moveMeasureBefore.
     */
    public List<M> getMeasures();

    /**
     * This is the list whose order moveMeasureAfter and moveMeasureBefore change. Read positions
     * from here, not from getMeasures.
     */
    public List<M> getOrderedMeasures();

    /**
     * <p>
     * Move a measure in a cube after an anchor.
     * </p>
     * 
     * @param measure A measure to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code measure} should be moved.
     */
    public void moveMeasureAfter(M measure, M anchor);

    /**
     * <p>
     * Move a measure in a cube before an anchor.
     * </p>
     * 
     * @param measure A measure to be moved before the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code measure} should be moved.
     */
    public void moveMeasureBefore(M measure, M anchor);

    /**
     * <p>
     * Find a measure by name.
     * </p>
     * 
     * @param name The name of the measure.
     * 
     * @return The measure corresponding to the passed name or {@code null} if the measure cannot
     *         be found.
     * 
     */
    public IMeasure findMeasure(String name);

    /**
     * If the dimensional model holding this dimension has automatic keys management activated,
     * removing an use will as well remove the corresponding foreign keys.
     * 
     * @param cubeUsesDim The cube uses dimension association to remove.
     */
    public void removeCubeUsesDimension(U cubeUsesDim);

    /**
     * The cube uses dimension objects define the many to many relationship between dimensions and
     * cube.
     * 
     * @return The list of cube uses dimension objects.
     */
    public List<U> getCubeUsesDimensions();

    /**
     * The cube uses dimension objects, ordered.
     * 
     * @return The ordered list of cube uses dimension objects.
     */
    public List<U> getOrderedCubeUsesDimensions();

    /**
     * Add a {@link ICubeUsesDimension} object.
     * 
     * @param cubeUsesDim The {@link ICubeUsesDimension} to add.
     */
    public void addCubeUsesDimension(U cubeUsesDim);

    /**
     * <p>
     * Move a cube uses dimension library object in a cube after an anchor.
     * </p>
     * 
     * @param cubeUsesDim A cube uses dimension to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code cubeUsesDim} should be moved.
     */
    public void moveCubeUsesDimensionAfter(U cubeUsesDim, U anchor);

    /**
     * <p>
     * Move a cube uses dimension library object in a cube before an anchor.
     * </p>
     * 
     * @param cubeUsesDim A cube uses dimension to be moved before the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code cubeUsesDim} should be moved.
     */
    public void moveCubeUsesDimensionBefore(U cubeUsesDim, U anchor);

    /**
     * @return the possible options set to manage orphan row integrity issues on dimension keys.
     */
    public <OrphRowOpt extends Enum> OrphRowOpt getInvalidDimensionKeyOption();

    /**
     * Set the policy dealing with orphan rows.
     * 
     * @param orphRowOpt The policy to apply.
     */
    public <OrphRowOpt extends Enum> void setInvalidDimensionKeyOption(OrphRowOpt orphRowOpt);

    /**
     * @return the possible options set to manage null row issues on dimension keys.
     */
    public <OrphRowOpt extends Enum> OrphRowOpt getNullDimensionKeyOption();

    /**
     * Set the policy dealing with null rows.
     * 
     * @param orphRowOpt The policy to apply.
     */
    public <OrphRowOpt extends Enum> void setNullDimensionKeyOption(OrphRowOpt orphRowOpt);

    /**
     * <p>
     * Retrieves a data store that is bound to this Dimensional element.
     * </p>
     * 
     * @return A reference to DataStore.
     */
    public IDataStore getBoundDataStore();

    /**
     * <p>
     * Retrieves the error data store that is bound to this Dimensional element.
     * </p>
     * 
     * @return A reference to DataStore.
     */
    public IDataStore getBoundErrorDataStore();

    /**
     * <p>
     * Binds this data store to the underlying data model.
     * </p>
     * 
     * 
     * @param dataStore The data store to bind.
     */
    public void setBoundDataStore(DS dataStore);

    /**
     * <p>
     * Binds this error data store to the underlying data model.
     * </p>
     * 
     * 
     * @param dataStore The data store to bind.
     */
    public void setBoundErrorDataStore(DS dataStore);

    /**
     * Flag indicating if the cube is associated with a validation error.
     * 
     * @return true if the cube is associated with a validation error, false otherwise.
     */
    public boolean hasValidationError();

    /**
     * Flag indicating if the cube is associated with a validation warning.
     * 
     * @return true if the cube is associated with a validation warning, false otherwise.
     */
    public boolean hasValidationWarning();

    /**
     * <p>
     * Gets the name of the cube loading pattern.
     * </p>
     * <p>
     * Note that the result of this method is only applicable for cube that are associated with a
     * {@code Star}-schema implementation type.
     * </p>
     * 
     * @return the name of the cube loading pattern.
     */
    public String getPatternName();

    /**
     * <p>
     * Sets the name of the cube loading pattern.
     * </p>
     * 
     * @param processName The name of the process to use.
     */
    public void setPatternName(String processName);

    /**
     * Gives the orphan management status for this cube, i.e :
     * <ul>
     * <li>If one of the uses dimension has something else than not maintenance (default behaviour),
     * {@link #isOrphanEnabled()} will return true.
     * <li>If all cube uses dimension has the no maintenance option (orphan already handled in
     * dimension), {@link #isOrphanEnabled()} will return false.
     * </ul>
     * 
     * @return Orphan behaviour status for the cube.
     */
    public boolean isOrphanEnabled();

    /**
     * Represents the different choices when dealing with orphan children rows.
     * 
     */
    static class OrphanRowOption extends EnumAdapter {
        /**
         * Each constant below is obtained by passing this class name and its own name to valueOf,
         * so editing this string changes where all three are looked up. The dimension-key option
         * setters above accept any Enum, so the compiler will not reject a value from
         * IDimension.OrphanRowOption, which is requested under a different class name.
         */
        static final String CLASS = "oracle.odi.domain.dimension.OdiCube$OrphanRowOption";

        /**
         * IDimension.OrphanRowOption also defines REJECT_ORPHAN, but requests it under another
         * class name, so the two constants are not interchangeable.
         */
        public static final Enum REJECT_ORPHAN = valueOf(CLASS, "REJECT_ORPHAN");

        public static final Enum DEFAULT_DIMENSION_RECORD = valueOf(CLASS,
                "DEFAULT_DIMENSION_RECORD");

        /**
         * When every cube uses dimension carries this option, isOrphanEnabled reports false and no
         * orphan maintenance is needed for the cube. Any other option on even one use makes it
         * report true.
         */
        public static final Enum NO_MAINTENANCE = valueOf(CLASS, "NO_MAINTENANCE");
    }

}
