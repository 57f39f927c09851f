package oracle.odi.domain.root;

import oracle.odi.domain.mapping.exception.MappingException;

/**
 * General interface for all named objects.
 */
public interface INamedObject extends IRoot
{
  /**
   * Gets the business name of the object.
   * <p>
   * This name is used for documentation purposes when displaying the object. When this
   * name has not been set, the name is returned.
   */
  public String getBusinessName();
  /**
   * Gets the description of the object.
   */
  public String getDescription();
  /**
   * Gets the name of this object.
   */
  public String getName();


  /**
   * Sets the business name of the object. The business name is a name which is used
   * for documentation and display purposes. If this name is not set, it is the same
   * value that the name.
   */
  public void setBusinessName(String value);
  /**
   * Sets the description of this object.
   */
  public void setDescription(String value);

  /**
   * Sets the name of this object.
   */
  public void setName(String value)
    throws MappingException;
}
