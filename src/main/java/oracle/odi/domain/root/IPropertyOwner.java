package oracle.odi.domain.root;

import java.util.List;

import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;

/**
 * Base interface for all objects that implement a Property owner.
 * 
 * <p>
 * The interface defines standard api's to manage properties.
 * </p>
 * 
 */

public interface IPropertyOwner extends INamedObject
{

  /**
   * Get the list of all properties for the implementor.
   * <p>
   * Typically used to get all the properties that could be mapped by the Mapping editor.
   */
  public List<Property> getProperties();

  /**
   * Get the list of all properties for the implementor that are displayed in the Property Sheet.
   * <p>
   * Typically used to get all the properties that could be updated by the Property Sheet Editor.
   */
  public List<Property> getDisplayableProperties();

  /**
   * Allows retrieving properties for the implementor.
   * <p>
   * The list of properties includes properties defined at the mapping level.
   * </p>
   * @return List<Property>
   * @see oracle.odi.domain.mapping.IPropertyDefinitionOwner#getAllPropertyDefinitions()
   */
  public List<Property> getAllProperties();

  /**
   * <p>Returns the value for the property named <code>pPropertyName</code>. The
   * property's class should equal
   * <code>pPropertyDefinition.getPropertyClass()</code>. Otherwise, an argument
   * cast exception will be generated.</p>
   */
  public Object getPropertyValue(String pPropertyName)
    throws PropertyException;

  /**
   * <p>Change the value of an existing property.</p>
   * <p>
   * The property must be either inherited or defined in the corresponding PropertyDefinition object.
   * The Class of the provided value must match the Class that contains the definition of the property,
   * otherwise a PropertyClassMismatch will be thrown.
   * </p>
   *
   */
  public void setPropertyValue(String pPropertyName, Object value)
    throws PropertyException;

  /**
   * Reads the value as a primitive, so the property has to hold a boolean value.
   */
  public boolean getBooleanPropertyValue(String pPropertyName)
    throws PropertyException;
  
  /**
   * Returns a boxed Integer, so a property with no value may come back as null.
   */
  public Integer getIntPropertyValue(String pPropertyName)
    throws PropertyException;

  /**
   * Setter that matches getIntPropertyValue.
   */
  public void setIntPropertyValue(String pPropertyName, int value)
    throws PropertyException;
  
  /**
   * For properties whose values are mapping expressions rather than plain values.
   */
  public MapExpression getExpressionPropertyValue(String pPropertyName)
  throws PropertyException;

  /**
   * The value is stored as a boolean and read back with getBooleanPropertyValue.
   */
  public void setBooleanPropertyValue(String pPropertyName, boolean value)
    throws PropertyException;

  /**
   * Returns the Property object, not its value, so the caller can read its definition.
   */
  public Property getProperty(String pPropertyName)
    throws PropertyException;

  /**
   * Verifies if property created for the mapping exists.
   */
  public boolean isPropertyDefined(String pPropertyName)
    throws PropertyException;


  /**
   * Adds a property to the internal interface properties list.
   * <p>
   * This function allows overriding existing Interface Properties.<br>
   * Used by
   * <ul><li>Model.addProperty</li>
   *     <li>Folder.addProperty</li>
   *     <li>Datastore.addProperty</li>
   * </ul>
   * </p>
   * <p>NOTE: The property shall be created from the Property Definition before to add the property
   * <pre><code>
   * // Example of adding a new property in a model:
   * Property namespaceProperty = model.createProperty(model.getPropertyDefinition(Property.MODEL_PROPERTY_NAMESPACE));
   * namespaceProperty.setStringValue("DEV");
   * model.addProperty(namespaceProperty);
   * </code></pre>
   * </p>
   */
  public void addProperty(Property pProperty)
    throws PropertyException;

  /**
   * Creates a property from its definition without adding it; call addProperty to register it.
   */
  public Property createProperty(PropertyDefinition pPropertyDef)
    throws MappingException;

  /**
   * @param pIssues
   * @param pRecursive
   * @return boolean
   */
  public boolean validateProperties(java.util.List<RootIssue> pIssues,boolean pRecursive);

  /**
   * Removes an existing interface's Property.
   * <p>
   * This function allows overriding existing Interface Properties.<br>
   * Used by
   * <ul><li>Model.addProperty</li>
   *     <li>Folder.addProperty</li>
   *     <li>Datastore.addProperty</li>
   * </ul>
   * </p>
   * <p>NOTE: This function can set an overriding property from an inherited to a local scope.<br>
   * When performed from
   * <ul><li>Model</li> the property is removed completly from
   *     <li>Folder</li>
   *     <li>Datastore</li>
   * </ul>
   * </p>
   * <p>
   * Usage example:
   * <pre><code> folder.addProperty(folder.getProperty("Namespace")); // This shall register a new property from the PropertyDefinition.
   * folder.removeProperty("Namespace"); // This shall totally remove this property.</code></pre>
   * </p>
   */
  public void removeProperty(String pPropertyName)
    throws PropertyException;

  /**
   * @return The label of the type of this object.
   */
  public String getDisplayableTypeName();

  /**
   * Gets the string property value.  Same as calling 
   * <code>
   * (String)getPropertyValue(pPropertyName);
   * </code>
   * 
   */
  public String getStringPropertyValue(String pPropertyName)
    throws PropertyException;

  /**
   * Invokes a method defined at your ICU object level and return the method's returned value.<br>
   * 
   * Example:
   * <pre><code>
   * void testInvoke()
   * {
   *   MyICUProjectCodeFragment icuObject = (MyICUProjectCodeFragment) getInterface();
   *   List<Object> list  = new ArrayList<Object>();
   *   list.add("methodToInvoke");
   * InvokeContext.fromJava(getInterface());
   *   try
   *   {
   *     icuObject.invokeMethod("printStep", list.toArray());
   *   }
   *   catch (PropertyException e)
   *   {
   *     InvokeContext.getLogger().fine("PropertyException: " + e.getMessage());
   *   }
   * }</code></pre>
   * 
   * @param pMethodName The name of the method to invoke
   * @param pArguments The array of objects to send as parameters of the method.
   * @return The method's returned value
   *
   * @throws PropertyException If the method or its arguments cause an error during method execution or does not exist
   */
  public Object invokeMethod(String pMethodName, Object... pArguments)
    throws PropertyException;

}
