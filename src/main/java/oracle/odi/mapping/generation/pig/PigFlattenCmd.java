package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.FlattenCmd;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * An implementation of FlattenCmd
 * specific to Pig
 */
public class PigFlattenCmd extends FlattenCmd implements PigCommand
{
  public PigFlattenCmd(TemplateUtils templateUtils,
                      MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  /**
   * Returns the list of JAR paths which need to be registered
   * with the Pig command
   *
   * @return the JAR paths, or null if no JARs are needed
   */
  public List<String> getRegisterPaths()
  {
    // Unchecked cast: the property must hold a List of Strings or null.
    return (List<String>) getPropertyValue("REGISTER_PATHS");
  }

  public void setRegisterPaths(List<String> registerPaths)
  {
    setPropertyValue("REGISTER_PATHS", registerPaths);
  }

  public void addRegisterPath(String registerPath)
  {
    // When a list already exists it is extended in place and then stored again.
    List<String> existingRegisterPaths = getRegisterPaths();
    if (existingRegisterPaths == null)
      existingRegisterPaths = new ArrayList<String>();

    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  /**
   * Initializes the placeholder map.
   * Subclasses must override this method to define the placeholder
   * map for their specific command, i.e., to provide values for
   * each placeholder in the template.
   * <p>
   * The values are usually derived from the values provided by
   * calling the set<PropertyName>
   * methods for the various predefined properties
   * associated with the command. Use of appropriate template utilities
   * may be required to convert the values to suitable form before
   * adding to the placeholder map.
   *
   * @throws GenerationException for
   * any error situation
   */
  protected void initPlaceholderMap() throws GenerationException
  {
    // Runs at most once: once the map exists, later calls keep its contents unchanged.
    if (placeholderMap != null) return;

    // first invoke super so that placeholder map is started
    // based on super class
    super.initPlaceholderMap();

    // now add our own placeholder values
    placeholderMap.put("SIMPLE_ATTRS",
      simpleAttributes);
    // Stays null when there are no simple expressions, and a null list goes into the map
    // unchanged.
    List<String> simpleAttrExprTexts = null;
    if (simpleAttributeExprs != null)
    {
      simpleAttrExprTexts =
        new ArrayList<String>(simpleAttributeExprs.size());
      for (MapExpression attrExpr : simpleAttributeExprs)
      {
        simpleAttrExprTexts.add(getExprText(null, attrExpr));
      }
    }
    List<String> targetAttrs = null;
    if (complexFieldAttrs != null)
    {
      // Any failure while looking up a data type is rethrown unchecked, so it is not reported as a
      // GenerationException.
      try {
      targetAttrs =
        new ArrayList<String>(complexFieldAttrs.size());

      MapConnectorPoint outputCP =
        getPhysicalNode().getLogicalConnectorPoint();
      List<MapAttribute> mapAttributes = outputCP.getAttributes();
      // Each complex attribute takes its type from the output attribute with the same name,
      // converted to the technology of the template utilities, e.g. "price" becomes
      // "price:double". With no match or no converted type, only the bare name is used.
      for (String complexFieldAttr : complexFieldAttrs)
      {
        IDataType.ConvertedDataType convertedDataType = null;
        for (MapAttribute outputAttr : mapAttributes)
        {
          if (complexFieldAttr.equals(outputAttr.getName()))
          {
            IDataType logicalDataType = outputAttr.getDataType();
            Integer size = outputAttr.getSize();
            Integer scale = outputAttr.getScale();
            convertedDataType = logicalDataType.getConvertedDataType(
              getTemplateUtils().getTechno(), size, scale);
            // Only the first output attribute with a matching name is used.
            break;
          }
        }
        if (convertedDataType != null &&
          convertedDataType.dataType != null)
        {
          targetAttrs.add(
            complexFieldAttr + ":" + convertedDataType.dataType.getName()
          );
        }
        else targetAttrs.add(complexFieldAttr);
      }
      } catch (Exception e) {throw new RuntimeException(e);}
    }
    placeholderMap.put("SIMPLE_ATTR_EXPRS",
      simpleAttrExprTexts);
    // The index is set only for a non-empty list, e.g. 3 expressions give 2. It is left out for
    // null or empty lists.
    if (simpleAttrExprTexts != null && !simpleAttrExprTexts.isEmpty())
    {
      placeholderMap.put("LAST_SIMPLE_ATTR_IDX",
        simpleAttrExprTexts.size()-1);
    }
    placeholderMap.put("COMPLEX_ATTRS",
      targetAttrs);
    placeholderMap.put("COMPLEX_FIELD",
      getExprText(null, complexAttribute));
    placeholderMap.put("COMPLEX_FIELD_DEFAULT",
      complexAttrDefaultValue);
    placeholderMap.put("INCLUDE_NULLS", includeNulls);

    // The last-index key is registered even when its value was not stored above.
    placeholderKeys.add("SIMPLE_ATTRS");
    placeholderKeys.add("SIMPLE_ATTR_EXPRS");
    placeholderKeys.add("LAST_SIMPLE_ATTR_IDX");
    placeholderKeys.add("COMPLEX_ATTRS");
    placeholderKeys.add("COMPLEX_FIELD");
    placeholderKeys.add("COMPLEX_FIELD_DEFAULT");
    placeholderKeys.add("INCLUDE_NULLS");
  }
}
