package oracle.odi.domain.mapping.component;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;

/**
 * The delegate adds typed access to Jagged properties on the wrapped MapComponent. The
 * component-level key lives on the component, the connector-point keys on output connector points,
 * and the attribute keys on output attributes only.
 */
public class JaggedComponent extends DefaultDelegate
{
  //Component class name
  public static final String COMPONENT_TYPE_NAME  = "Jagged";

  //Component property keys
  public static final String PROPKEY_EODI = "End of Data Indicator";

  //Output connector point property keys
  public static final String PROPKEY_CP_SERIALIZATION_FILE = "Serialization File";
  /**
   * These strings are the stored property names. Renaming one makes the getters and setters read
   * and write a different property.
   */
  public static final String PROPKEY_CP_CONSOLIDATE_DATA = "Consolidate Data";

  //Output attribute property keys
  public static final String PROPKEY_ATTR_DEFAULT= "Default";
  /**
   * Record Id, Unique Index and Required are read and written as booleans. Default and the
   * component and connector-point string keys go through the string accessors.
   */
  public static final String PROPKEY_ATTR_RECORD_ID = "Record Id";
  public static final String PROPKEY_ATTR_UNIQUE_INDEX = "Unique Index";
  public static final String PROPKEY_ATTR_REQUIRED = "Required";


  /**
   * Constructor used for Obtaining a JaggedComponent delegate from an existing MapComponent
   *
   * @param p_component pre-existing MapComponent
   */
  public JaggedComponent(MapComponent p_component)
     throws MappingException
  {
    super(p_component);
  }

  /**
   * Constructor used for Creating a JaggedComponent delegate from a passed MapComponentType.
   *
   * @param p_type MapComponentType of the component
   */
  public JaggedComponent(MapComponentType p_type)
      throws MapComponentException
  {
    super(p_type);
  }


  /**
   * Constructor used for constructing a JaggedComponent delegate using
   * a MapComponentOwner (typically a Mapping) and component name.
   *
   * @param p_owner owner of the new component
   * @param p_name name of the new component
   */
   public JaggedComponent(MapComponentOwner p_owner, String p_name)
      throws MappingException, AdapterException
   {
       // The type is always requested by COMPONENT_TYPE_NAME, so changing that constant changes
       // which component type this constructor asks for.
       super(p_owner, COMPONENT_TYPE_NAME, p_name);
   }

  /**
    * Obtain the value of the End of Data Indicator property.
    *
    * @return the String propery value
    * @throws  PropertyException
    */
  public String getEndofDataIndicator() throws PropertyException
  {
    // This property is read from the component itself, with no connector-point or attribute
    // validation.
    String endofDataIndicator = getComponent().getStringPropertyValue(PROPKEY_EODI);
    return endofDataIndicator;
  }

  /**
   * Set the value of the End of Data Indicator property
   *
   * @param p_edi the new String property value
   * @throws MappingException
   */
  public void setEndofDataIndicator(String p_edi) throws MappingException
  {
    getComponent().setPropertyValue(PROPKEY_EODI, p_edi);
  }


  /**
   * Obtain the value of Serialization File for the passed Output Connector Point
   *
   * @param p_outputConnectorPoint must be an Output Connector Point
   * @throws PropertyException
   */
  public String getSerializationFile(MapConnectorPoint p_outputConnectorPoint) throws PropertyException
  {
    // Validation runs before the read, so a lookup on an input or foreign connector point throws
    // instead of returning a value.
    validateOutputCP( p_outputConnectorPoint );
    return p_outputConnectorPoint.getStringPropertyValue(PROPKEY_CP_SERIALIZATION_FILE);
  }

  /**
   * set the value of Serialization File for the passed Output Connector Point
   *
   * @param p_outputConnectorPoint must be an Output Connector Point
   * @throws PropertyException
   */
   public void setSerializationFile(MapConnectorPoint p_outputConnectorPoint, String p_serializationFile)
     throws PropertyException
   {
     // The value is written only after validation passes.
     validateOutputCP( p_outputConnectorPoint );
     p_outputConnectorPoint.setPropertyValue(PROPKEY_CP_SERIALIZATION_FILE, p_serializationFile);
   }



  /**
   * Obtain the value of Consolidate Data for the passed Output Connector Point
   *
   * @param p_outputConnectorPoint must be an Output Connector Point
   * @return true if Consolidate Data is TRUE: false otherwise.
   * @throws PropertyException Thrown if the passed connector point is not an output connecto point.
   */
  public boolean isConsolidateData(MapConnectorPoint p_outputConnectorPoint)
    throws PropertyException
  {
    validateOutputCP( p_outputConnectorPoint );
    return p_outputConnectorPoint.getBooleanPropertyValue(PROPKEY_CP_CONSOLIDATE_DATA);
  }

  /**
   * Set the value of Consolidate Data for the passed Output Connector Point.
   *
   * @param p_outputConnectorPoint must be an Output Connector Point
   * @param p_consolidateData the value to set
   * @throws PropertyException Thrown if the passed connector point is not an output connecto point.
   */
  public void setConsolidateData(MapConnectorPoint p_outputConnectorPoint,
                                 boolean p_consolidateData) throws PropertyException
  {
    validateOutputCP( p_outputConnectorPoint );
    p_outputConnectorPoint.setBooleanPropertyValue(PROPKEY_CP_CONSOLIDATE_DATA, p_consolidateData);
  }


  /**
  * Obtain the value  of Record Id for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @return true if Record Id is TRUE: false otherwise.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public boolean isRecordId( MapAttribute p_outputAttribute )
    throws PropertyException, MappingException
  {
      // Validation runs before the read, so an input attribute or an attribute of another
      // component throws PropertyException instead of returning false.
      validateOutputAttribute( p_outputAttribute );
      return p_outputAttribute.getBooleanPropertyValue(PROPKEY_ATTR_RECORD_ID);
  }

  /**
  * Set the value of Record Id for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @param p_recordId  the value to set.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public void setRecordId(MapAttribute p_outputAttribute, boolean p_recordId)
  throws PropertyException, MappingException
  {
    // The flag is written only after validation passes, so a rejected attribute keeps its previous
    // value.
    validateOutputAttribute( p_outputAttribute );
    p_outputAttribute.setBooleanPropertyValue( PROPKEY_ATTR_RECORD_ID, p_recordId);
  }


 /**
  * Obtain the value of Unique Index for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @return true if Unique Index is TRUE: false otherwise.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public boolean isUniqueIndex( MapAttribute p_outputAttribute )
  throws PropertyException, MappingException
  {
    validateOutputAttribute( p_outputAttribute );
    return p_outputAttribute.getBooleanPropertyValue(PROPKEY_ATTR_UNIQUE_INDEX);
  }

  /**
  * Set the value of Unique Index for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @param p_uniqueIndex the value to set.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public void setUniqueIndex(MapAttribute p_outputAttribute, boolean p_uniqueIndex)
  throws PropertyException, MappingException
  {
    validateOutputAttribute( p_outputAttribute );
    p_outputAttribute.setBooleanPropertyValue( PROPKEY_ATTR_UNIQUE_INDEX, p_uniqueIndex);
  }


  /**
  * Obtain the value of Required for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @return true if Required is TRUE: false otherwise.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public boolean isRequired( MapAttribute p_outputAttribute )
  throws PropertyException, MappingException
  {
    validateOutputAttribute( p_outputAttribute );
    return p_outputAttribute.getBooleanPropertyValue(PROPKEY_ATTR_REQUIRED);
  }

  /**
  * Set the value of Required for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @param p_required the value to set.
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public void setRequired(MapAttribute p_outputAttribute, boolean p_required)
  throws PropertyException, MappingException
  {
    validateOutputAttribute( p_outputAttribute );
    p_outputAttribute.setBooleanPropertyValue( PROPKEY_ATTR_REQUIRED, p_required);
  }



 /**
  * Obtain the value  of Default for the passed Output Attribute.
  *
  * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
  * @return the value of Default
  * @throws PropertyException Thrown if the passed attribute is not an output attribute.
  */
  public String getDefault( MapAttribute p_outputAttribute )
    throws PropertyException, MappingException
  {
    // Default is stored as a string, unlike the three boolean attribute flags.
    validateOutputAttribute( p_outputAttribute );
    return p_outputAttribute.getStringPropertyValue(PROPKEY_ATTR_DEFAULT);
  }

  /**
   * Set the value of Default for the passed Output attribute.
   *
   * @param p_outputAttribute The passed attribute must be an output attribute of this component: it cannot be an input attribute.
   * @param p_default New Default property value
   * @throws PropertyException Thrown if the passed attribute is not an output attribute.
   */
  public void setDefault(MapAttribute p_outputAttribute,
                                   String p_default) throws PropertyException, MappingException
  {
    // The value is written only after validation passes.
    validateOutputAttribute( p_outputAttribute );
    p_outputAttribute.setPropertyValue( PROPKEY_ATTR_DEFAULT, p_default);
  }


  /**
   * Ensures that the passed attribute is an output attribute of this jagged component.
   *
   * @param p_attribute Attribute to validate
   * @throws PropertyException Thrown if the passed attribute is not an output attribute.
   */
  private void validateOutputAttribute( MapAttribute p_attribute )
  throws PropertyException, MappingException
  {
    //reject the passed attribute if it is an input attribute
    if ( p_attribute.getOwningConnectorPoint().isInputPoint() )
    {
      // Direction is checked before membership, so an input attribute of this component fails with
      // the input-specific message rather than NotValidAttribute. A null attribute fails here with
      // a NullPointerException before any check. The message carries the component name so the
      // error identifies which Jagged component was used.
      throw new PropertyException("JaggedComponent.CannotSetPropertyForInputAttribute", getComponent().getName());
    }

    // validate the passed attribute belongs to this node.
    if ( ! getAttributes().contains( p_attribute ) )
    {
      // This rejects output attributes owned by another component. The input check above has
      // already run, so only output attributes reach this point.
      throw new PropertyException("JaggedComponent.NotValidAttribute", getComponent().getName());
    }
  }



  /***
   * Ensure that the passed ConnectorPoint is an Output connector point
   *
   * @param p_CP ConnectorPoint to check
   * @throws PropertyException
   */
   private void validateOutputCP( MapConnectorPoint p_CP )
   throws PropertyException
   {
     //Ensure the passed CP is an output CP
     if ( p_CP.isInputPoint() )
     {
       // Direction is checked first, so an input point of this component gets the input-specific
       // message rather than NotValidCP. A null connector point fails here with a
       // NullPointerException.
       throw new PropertyException("JaggedComponent.CannotSetPropertyForInputCP", getComponent().getName());
     }

     //Ensure the passed CP belongs to this node.
     if ( ! getOutputConnectorPoints().contains( p_CP ) )
     {
       // This rejects output connector points of other components. Every connector-point getter
       // and setter calls this check before touching the property, so a failure leaves the point
       // unchanged.
       throw new PropertyException("JaggedComponent.NotValidCP", getComponent().getName());
     }
   }
}
