package oracle.odi.domain.mapping.xreference;

import oracle.odi.domain.adapter.AdapterException;

/**
 * Object that an expression can refer to. It exposes names, ids and reference text.
 */
public interface IExpressionReferencedObject
{
  /**
   * Gets the Name of the object
   * 
   * @return Name of the object
   */
  String getName();

  /**
   * Gets the qualified name of the object
   * 
   * @return Qualified name of the object
   */
  String getQualifiedName();

  /**
   * Gets the Numeric ID assigned to object.
   */
  public Integer getNumericId();

  /**
   * Returns the ID as a Big Number.
   */
  public Number getBigNumericId();

  /**
   * Gets the Reference Text to a given object.
   * 
   * @return Reference Text
   * @throws AdapterException
   */
  public String getRefText() throws AdapterException;

  /**
   * Gets the minimized Reference Text of the object.
   * 
   * @return Minimized Reference Text
   * @throws AdapterException
   */
  public String getMinimizedRefText() throws AdapterException;
}
