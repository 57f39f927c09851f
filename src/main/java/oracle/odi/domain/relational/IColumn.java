package oracle.odi.domain.relational;

import oracle.odi.domain.topology.OdiDataType;

/**
 * <p>
 * A <code>IColumn</code> is a generic representation of column which can be contained into a data store (table, view, etc.)
 * </p>
 * 
 * @param <DataStoreType> the type of the parent data store.
 */
public interface IColumn<DataStoreType extends IDataStore<?, ?>>
{
  /**
   * Column name
   * 
   * @return the column name
   */
  public String getName();

  /**
   * Parent data store
   * 
   * @return the parent data store
   */
  public DataStoreType getTable();

  /**
   * Data type of the column
   * 
   * @return the data type.
   */
  public OdiDataType getDataType();

  /**
   * Set the column data type
   * 
   * @param pDataType the data type
   */
  public void setDataType(OdiDataType pDataType);

  /**
   * @return the scale of this column
   */
  public Integer getScale();

  /**
   * @param pScale the new scale of this column
   */
  public void setScale(Integer pScale);

  /**
   * @return the length of this column
   */
  public Integer getLength();

  /**
   * @param pLength the length of this column
   */
  public void setLength(Integer pLength);
}
