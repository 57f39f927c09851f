package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * Interface for a user function implementation.
 * 
 */
public interface IUserFunctionImpl extends IModelObject
{

  /**
   * Returns the function implementation string (code).
   * 
   * @return The function implementation string (code).
   */
  public String getImplString();
}
