/*
 * Identity of a model object: its domain interface type name, global id and numeric ids.
 */
package oracle.odi.domain.adapter;

public abstract interface IModelObjectBase
{
  public abstract String getDomainInterfaceType();

  public abstract String getGlobalId();
  
  public abstract Integer getNumericId();

  public abstract Number getBigNumericId();
}
