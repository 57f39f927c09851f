package oracle.odi.domain.project.interfaces;

import oracle.odi.domain.relational.IColumn;

/**
 * ISourceColumn is the common interface used for all columns that are part of an Interface Source
 * resource. In order to provide a unified facade to all of these columns types, ISourceColumn
 * extends IColumn. Columns implementing ISourceColumn are usually strict copies of an underlying
 * column (so far, {@link SourceColumn} implements such a behaviour).
 * 
 * 
 */

public interface ISourceColumn extends IColumn<SourceDataStore>, IInterfaceSubComponent
{
  /**
   * If any, return the column from which this SourceColumn was created.
   * 
   * @return The underlying column
   */
  public IColumn getUnderlyingColumn();
}
