/*
 * Model object that adds a simple name and a qualified name.
 */
package oracle.odi.domain.adapter;

/**
 * Both names are strings; AdapterManager can split the qualified one into elements.
 */
public abstract interface IModelObject
  extends IModelObjectBase
{
  public abstract String getName();
  
  public abstract String getQualifiedName();
}
