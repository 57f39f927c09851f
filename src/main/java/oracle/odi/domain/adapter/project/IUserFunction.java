package oracle.odi.domain.adapter.project;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.topology.ITechnology;

/**
 * Interface for a user function.
 * 
 * 
 */
public interface IUserFunction extends IModelObject
{

  /**
   * Gets the project encapsulating this user function.
   * 
   * @return The encapsulating project.
   */
  public IProject getProject();

  /**
   * Returns the user function implementation for the desired parameters. The supported technologies interfaces of the desired implementation is also passed as parameters. In case more than one
   * function implementations can be used (e.g. function PI for a particular technology A and function PI for a super technology B), the most specific function implementation is returned (e.g.
   * function PI for technology A is used).
   * 
   * @param technology
   *          The technology for desired implementation.
   * @param supportedTechnologyInterfaces
   *          The supported interfaces of the desired implementation.
   * @return Returns the user function implementation for the desired parameters.
   */
  public IUserFunctionImpl getImpl(ITechnology technology, List<ITechnology> supportedTechnologyInterfaces);

  /**
   * Returns the function string of this user function.
   * 
   * @return The function string of this user function.
   */
  public String getFunctionString();

  /**
   * Returns the user function group if this function is part of a group.
   * 
   * @return The user function group if this function is part of a group, or null if it is not part of a group.
   */
  public String getGroupName();

  /**
   * Returns the description of this user function.
   * 
   * @return The description of this user function.
   */
  public String getDescription();

}
