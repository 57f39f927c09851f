package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

/**
 * 
 * <p>
 * A dimensional model represents a space of analytical contexts and the hierarchies defined within.
 * </p>
 * <p>
 * Dimensional model is a simple container of <b>dimensions</b> and <b>cubes</b>.
 * <p>
 * dimension objects can potentially be shared among several dimensional models. cube objects should
 * not be shared among several dimensional models (in order to avoid joins on wrong cube data).
 * </p>
 * 
 */
public interface IDimensionalModel<D extends IDimension, C extends ICube>
        extends
            IModelObject {

    /**
     * <p>
     * Sets the name of the dimensional model.
     * </p>
     * <p>
     * This method should not be called after insertion. If needed, you should use
     * {@link IOdiDimensionalModel#setName(String)}.
     * </p>
     * 
     * @param name The name to be set.
     */
    public void setName(String name);

    public String getName();

    public void setDescription(String description);

    public String getDescription();

    /**
     * A dimension listed here may also appear in other models, because dimensions can be shared. A
     * cube in getCubes should belong to this model only, or joins may use the wrong cube data.
     */
    public List<D> getDimensions();

    public void removeDimension(D dimension);

    public void setModelCode(String modelCode);

    public List<C> getCubes();

    public void removeCube(C cube);

    public String getModelCode();

}
