package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Command of type FLATTEN. It is neither a selector nor a decorator.
 */
public class FlattenCmd extends CustomizableCommand
{
  /** the list of attributes to preserve from the parent */
  protected List<String> simpleAttributes;
  
  /** the list of expression of attributes to preserve from the parent */
  protected List<MapExpression> simpleAttributeExprs;

  /** the complex object attributes to flatten */
  protected MapExpression complexAttribute;

  /** The default value of the complex attribute */
  protected String complexAttrDefaultValue;
  
  protected List<String> complexFieldAttrs;

  protected boolean includeNulls;
  
  public FlattenCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  /**  
   *  The list of simple attributes must be the list of atomic attributes from the 
   *  top level of the object structure which are not being flattened
   *  
   *  @param simpleAttributes List of simple attributes from the parent object
   */
  public void setSimpleAttributes(List<String> simpleAttributes, List<MapExpression> expressions)
  {
    this.simpleAttributes = simpleAttributes;
    this.simpleAttributeExprs = expressions;
  }

  /**
   * 
   * @param complexAttribute Complex object attribute to flatten
   * @param childAttributes Child attributes of the complex object having simple types
   * @param defaultValue Default value to be set if complex object is NULL
   */
  public void setComplexAttribute(MapExpression complexAttribute, List<String> childAttributes, String defaultValue)
  {
    this.complexAttribute = complexAttribute;
    this.complexAttrDefaultValue = defaultValue;
    this.complexFieldAttrs = childAttributes;
  }
  
  public void includeNulls(boolean includeNulls)
  {
    this.includeNulls = includeNulls;
  }
  
  @Override
  public CommandType getTypeEnum()
  {
    return CommandType.FLATTEN;
  }

  @Override
  public boolean isSelector()
  {
    return false;
  }

  @Override
  public boolean isDecorator()
  {
    return false;
  }

  /**
   * Does nothing at all unless fromCmd is a FlattenCmd; not even the superclass state is copied.
   * Field values are read from fromCmd into this instance.
   */
  @Override
  protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException
  {
    if (fromCmd instanceof FlattenCmd)
    {
      super.copyFrom(fromCmd, deep);
      FlattenCmd flattenCmd = (FlattenCmd) fromCmd;
      this.complexAttribute = flattenCmd.complexAttribute;
      this.includeNulls = flattenCmd.includeNulls;

      // A deep copy makes new lists but shares their elements. A null list in fromCmd leaves this
      // command's existing list in place, whereas a shallow copy overwrites it, including with null.
      if (deep)
      {
        if (flattenCmd.complexFieldAttrs != null)
        {
          List<String> clonedAttrs = new ArrayList<String>();
          clonedAttrs.addAll(flattenCmd.complexFieldAttrs);
          this.complexFieldAttrs = clonedAttrs;
        }
        
        if (flattenCmd.simpleAttributes != null)
        {
          List<String> clonedAttrs = new ArrayList<String>();
          clonedAttrs.addAll(flattenCmd.simpleAttributes);
          this.simpleAttributes = clonedAttrs;
        }
        
        if (flattenCmd.simpleAttributeExprs != null)
        {
          List<MapExpression> clonedExprs = new ArrayList<MapExpression>();
          clonedExprs.addAll(flattenCmd.simpleAttributeExprs);
          this.simpleAttributeExprs = clonedExprs;
        }
      }
      else
      {
        this.complexFieldAttrs = flattenCmd.complexFieldAttrs;
        this.simpleAttributes = flattenCmd.simpleAttributes;
        this.simpleAttributeExprs = flattenCmd.simpleAttributeExprs;
      }
    }
  }
}
