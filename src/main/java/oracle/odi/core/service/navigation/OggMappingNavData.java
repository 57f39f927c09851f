package oracle.odi.core.service.navigation;

import java.util.HashMap;
import java.util.Map;

import oracle.ogg.domain.OggMapping;

/**
 * This is used for delivering Navigation Data to the client . it Provides a
 * POJO structure and utility methods to update attributes / get attributes from
 * native queries
 * 
 * 
 */
class OggMappingNavData extends NavigationDataImpl implements IChangeNavData, IOggMappingNavData
{
  
  /**
   * This map is used to map the char value from the database to a MappingType.
   */
  private static Map<String, OggMapping.OggMappingType> mappingType = new HashMap<String, OggMapping.OggMappingType>();
  
  /**
   * Initializes the map
   */
  static 
  {
    // Database codes map to mapping types. Any other code, or null, gives a null type through
    // setOggMappingType(String).
    mappingType.put("C", OggMapping.OggMappingType.COLUMN_MAPPING);
    mappingType.put("X", OggMapping.OggMappingType.EXCEPTION_MAPPING);
    mappingType.put("S", OggMapping.OggMappingType.SCHEMA_MAPPING);
  }
  
  /**
   * Type of Mapping  
   */
  private OggMapping.OggMappingType type;
  
  /**
   * {@inheritDoc}
   */
  @Override
  public OggMapping.OggMappingType getOggMappingType()
  {
    return type;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOggMappingType(OggMapping.OggMappingType type)
  {
    this.type = type;
  }

  /**
   * This setter is used to inject the char value from the database that identifies
   * the type of mapping and converts it to a value of the enum.
   * 
   * @param type String, char identifying the type of mapping.
   */
  void setOggMappingType(String type)
  {
    // An unknown code sets the type to null instead of throwing.
    this.type = mappingType.get(type);
  }

}
