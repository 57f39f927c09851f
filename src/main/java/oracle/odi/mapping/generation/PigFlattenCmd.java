package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * This class represents a PigLatin flatten statement.
 */
public class PigFlattenCmd extends PigCommand
{
    /**
     * List of attributes to select in a simple nested block.
     */
    private List<String> simpleAttributes;
    
    /**
     * List of expressions corresponding to attributes to select in a simple
     * nested block.
     */
    private List<MapExpression> simpleAttributeExprs;
    
    /**
     * Complex attribute to flatten.
     */
    private MapExpression complexAttribute;

    /**
     * (Simple) default value to use for complex attribute.
     */
    private String complexAttrDefaultValue;
    
    /**
     * Attributes of the target field.
     */
    private List<String> complexFieldAttrs;
    
    /**
     * Indicates if nulls are included with nested transformation.
     */
    private boolean includeNulls;

    /**
     * User defined property: data format
     */
    public static final String PROPKEY_DATA_FORMAT = "DATA_FORMAT";
    
    /**
     * Create a flatten command.
     * 
     * @param physicalNode
     *            Map physical node from which this command is created.
     */
    public PigFlattenCmd(TemplateUtils templateUtils,
            MapPhysicalNode physicalNode)
    {
        super(templateUtils, physicalNode);
    }

    /**
     * Set the list of attributes to select in a simple nested block.
     * 
     * @param simpleAttributes
     *            List of attribute names.
     */
    public void setSimpleAttributes(List<String> simpleAttributes, List<MapExpression> expressions)
    {
        // Both lists are stored as given and are expected to line up index by index, one
        // expression per attribute name.
        this.simpleAttributes = simpleAttributes;
        this.simpleAttributeExprs = expressions;
    }

    /**
     * Set the complex attribute to flatten.
     * 
     * @param complexExpr
     *            Expression for complex attribute.
     * @param childAttributes
     *            List of attribute names for complex attribute.
     * @param defaultValue 
     *              (Simple) default value to use for complex attribute.
     */
    public void setComplexAttribute(MapExpression complexExpr,
            List<String> childAttributes, String defaultValue)
    {
        this.complexAttribute = complexExpr;
        this.complexAttrDefaultValue = defaultValue;
        this.complexFieldAttrs = childAttributes;
    }

    /**
     * Indicate if the nulls have to be included with nested transformation.
     * 
     * @param includeNulls
     *            Decides whether nulls to be incuded.
     */
    public void includeNulls(boolean includeNulls)
    {
        this.includeNulls = includeNulls;
    }

    /**
     * Get the command type.
     * 
     * @return Pig command type.
     * 
     * @see PigCommand#getTypeEnum()
     */
    public PigCommandType getTypeEnum()
    {
        return PigCommandType.FLATTEN;
    }


    /**
     * Creates a new PigFlattenCmd instance.
     * 
     * @returns PigFlattenCmd instance.
     * 
     */
    protected PigCommand createNewPigCommand()
    {
        return new PigFlattenCmd(this.getTemplateUtils(), this.getPhysicalNode());
    }


    /**
     * Copy values of one PigCommand to another.
     * 
     * @param fromCmd
     *            PigCommand to copy values from.
     * 
     * @param deep
     *            deep copy or not
     * 
     * @throws GenerationException
     *             Error copying values.
     * 
     * @see PigCommand#copyFrom(PigCommand, boolean)
     */
    protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException
    {
        if (fromCmd instanceof PigFlattenCmd) {
            super.copyFrom(fromCmd, deep);
            PigFlattenCmd flattenCmd = (PigFlattenCmd) fromCmd;
            // The complex expression is always shared; only the lists below are cloned when deep
            // is true.
            this.complexAttribute = flattenCmd.complexAttribute;
            this.includeNulls = flattenCmd.includeNulls;
            if (deep) {
                // In a deep copy a null source list leaves this command's own list unchanged, not
                // null.
                if (flattenCmd.complexFieldAttrs != null) {
                    List<String> clonedAttrs = new ArrayList<String>();
                    clonedAttrs.addAll(flattenCmd.complexFieldAttrs);
                    this.complexFieldAttrs = clonedAttrs;
                }
                if (flattenCmd.simpleAttributes != null) {
                  List<String> clonedAttrs = new ArrayList<String>();
                  clonedAttrs.addAll(flattenCmd.simpleAttributes);
                  this.simpleAttributes = clonedAttrs;
              }
                if (flattenCmd.simpleAttributeExprs != null) {
                  List<MapExpression> clonedExprs = new ArrayList<MapExpression>();
                  clonedExprs.addAll(flattenCmd.simpleAttributeExprs);
                  this.simpleAttributeExprs = clonedExprs;
                }
            } else {
                // A shallow copy shares the source lists, so later changes to them are seen by
                // both commands.
                this.complexFieldAttrs = flattenCmd.complexFieldAttrs;
                this.simpleAttributes = flattenCmd.simpleAttributes;
                this.simpleAttributeExprs = flattenCmd.simpleAttributeExprs;
            }
        }
    }

    /**
     * Get a map that associates keys with template parameter attributes.
     * 
     * @return Map of keys and template parameter values.
     * 
     * @throws GenerationException
     *             Error generating script content.
     * 
     * @see PigCommand#getPlaceholderMap()
     */
    protected Map<String, Object> getPlaceholderMap()
            throws GenerationException
    {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        
        placeholderMap.put("SIMPLE_ATTRS", this.simpleAttributes);
        
        // SIMPLE_ATTR_EXPRS stays null, not empty, when no expressions were set.
        List<String> simpleAttrExprTexts = null;
        if (simpleAttributeExprs != null) {
          simpleAttrExprTexts = new ArrayList<String>(simpleAttributeExprs.size());
          for (MapExpression attrExpr : simpleAttributeExprs) {
              simpleAttrExprTexts.add(this.getExprText(null, attrExpr));
          }
        }
        
        List<String> targetAttrs = null;
        if (complexFieldAttrs != null) {
            try
            {
                // Each complex field name becomes one entry, either "name:type" or the bare name.
                targetAttrs = new ArrayList<String>(complexFieldAttrs.size());
                MapConnectorPoint outputCP = this.getPhysicalNode()
                        .getLogicalConnectorPoint();
                List<MapAttribute> mapAttributes = outputCP.getAttributes();
                for (String complexFieldAttr : complexFieldAttrs) {
                    IDataType.ConvertedDataType convertedDataType = null;
                    // A name with no matching output attribute keeps isComplex false and a null
                    // converted type, so it is emitted bare.
                    boolean isComplex = false; // isComplex flag is added to
                                                // supply only simple attrs as
                                                // nested attrs for complex
                                                // (flattened attrs)
                    for (MapAttribute outputAttr : mapAttributes) {
                        if (complexFieldAttr.equals(outputAttr.getName())) {
                            IDataType logicalDataType = outputAttr
                                    .getDataType();
                            Integer size = outputAttr.getSize();
                            Integer scale = outputAttr.getScale();
                            convertedDataType = logicalDataType
                                    .getConvertedDataType(this
                                            .getTemplateUtils().getTechno(),
                                            size, scale);
                            // check if DATA_FORMAT property is defined for
                                // this attr in target
                            String dataFormat = outputAttr
                                    .getStringPropertyValue(PROPKEY_DATA_FORMAT);
                            // A DATA_FORMAT containing "record", "array" or "object" marks a
                            // nested value, which gets no type suffix. For example, "json record"
                            // matches.
                            isComplex = (dataFormat != null && ((dataFormat
                                    .indexOf("record") != -1)
                                    || (dataFormat.indexOf("array") != -1) || (dataFormat
                                    .indexOf("object") != -1)));
                            // Only the first output attribute with a matching name is used.
                            break;
                        }
                    }
                    // For example, a field "age" whose type converts to int becomes "age:int".
                    if (convertedDataType != null
                            && convertedDataType.dataType != null
                            && !isComplex) {
                        targetAttrs.add(complexFieldAttr
                                + ":"
                                + convertedDataType.dataType.getName());
                    } else {
                        targetAttrs.add(complexFieldAttr);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, checked or not, is rethrown unchecked, so it bypasses the
                // GenerationException declared here.
                throw new RuntimeException(e);
            }
        }

        placeholderMap.put("SIMPLE_ATTR_EXPRS", simpleAttrExprTexts);
        if (simpleAttrExprTexts != null && !simpleAttrExprTexts.isEmpty()) {
          // The index is set only for a non-empty list, so for example 3 expressions give 2.
          // Templates must not rely on it when the list is empty.
          placeholderMap.put("LAST_SIMPLE_ATTR_IDX", simpleAttrExprTexts.size() - 1);
        }
        placeholderMap.put("COMPLEX_ATTRS", targetAttrs);

        // COMPLEX_FIELD is rendered with no connector point, just like the simple expressions.
        placeholderMap.put("COMPLEX_FIELD",
                this.getExprText(null, this.complexAttribute));
        
        placeholderMap.put("COMPLEX_FIELD_DEFAULT", this.complexAttrDefaultValue);
        
        placeholderMap.put("INCLUDE_NULLS", this.includeNulls);

        return placeholderMap;
    }


    
    @Override
    protected boolean isSelector()
    {
      return false;
    }
    
    
    @Override
    protected boolean isDecorator()
    {
      return false;
    }
}
