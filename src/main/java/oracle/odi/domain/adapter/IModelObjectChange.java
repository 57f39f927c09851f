/*
 * Pairs a model object with whether it was inserted, updated or deleted.
 */
package oracle.odi.domain.adapter;

public interface IModelObjectChange
{
  public abstract IModelObject getModelObject();

  public abstract ChangeType getChangeType();

  public static enum ChangeType {
    INSERT,
    UPDATE,  DELETE;
  }
}
