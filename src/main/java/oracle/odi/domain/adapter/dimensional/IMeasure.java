package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.IDataType;

/**
 * A measure is a numeric fact.
 * 
 * 
 * <p>
 * The metrics available for analysis within the dimensional model are expressed as measures known
 * as the fact measures. On DataStores participating a cube, measures are significant columns that
 * can be aggregated over any of the analytical contexts.
 * </p>
 * <p>
 * Measures define following tasks:
 * </p>
 * <ul>
 * <li>Bind a measure to a column (including error management) in a data store that is a source or a
 * target of a map. Additivity rules on aggregate functions and data transformations are declared
 * directly in the mapper.
 * <li>Declare additive rules over dimensions.
 * </ul>
 * 
 */
public interface IMeasure<U extends ICube, DT extends IDataType, C extends IColumn>
                extends
                IModelObject {

    public void setName(String name);

    public void setDescription(String description);

    public String getDescription();

    /**
     * setDataType also updates size and scale, so call setSize and setScale after it, or the
     * values just set are overwritten.
     */
    public String getDataTypeName();

    /**
     * <p>
     * Gets the measure data type.
     * </p>
     * <p>
     * Extended data types (represented by parent data type codes) are returned as is.
     * </p>
     * 
     * @return the measure data type.
     */

    public IDataType getDataType();

    /**
     * Set the logical datatype of the measure.
     * <p>
     * 
     * This will also update the size and scale depending of this new data type.
     * </p>
     * 
     * 
     * @param dataType The data type to set on the measure.
     */
    public void setDataType(DT dataType);

    /**
     * @return the size of the measure.
     */
    public Integer getSize();

    /**
     * Set the size of the measure.
     * 
     * @param size The size to set on the measure.
     */
    public void setSize(Integer size);

    /**
     * @return the scale of the measure.
     */
    public Integer getScale();

    /**
     * Set the scale of the measure.
     * 
     * @param size The scale to set on the measure.
     */
    public void setScale(Integer size);

    /**
     * Getters return the raw IColumn while the setters take C, so only the setters are checked
     * against C at compile time. Measures have no staging column, unlike level attributes.
     */
    public IColumn getBoundColumn();

    public IColumn getBoundErrorColumn();

    public void setBoundColumn(C column);

    public void setBoundErrorColumn(C column);

    /**
     * @return the position of the measure.
     */
    public int getPosition();

    /**
     * Returns the raw ICube, so a typed cube needs a cast.
     */
    public ICube getCube();
}
