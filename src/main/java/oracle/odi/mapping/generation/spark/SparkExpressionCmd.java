/*
 * Holds the target attribute expressions and names of a Spark expression command and exposes them
 * to generation templates through annotated getters and a placeholder map. The expressions are
 * converted both as plain text and in DataFrame form. The DataFrame names are built by prefixing
 * each name with the parent script's output schema name. copyFrom copies both lists from another
 * expression command, either sharing or copying them, and the command reports itself as both a
 * selector and a decorator.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Spark Expression Command class
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkExpressionCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkExpressionCmd.class)
public class SparkExpressionCmd extends SparkCommand
{
  /**
   * Converted for TGT_ATTREXPRS and TGT_ATTREXPRS_DF.
   */
  private List<MapExpression> tgtAttrExprs;

  /**
   * Names used as given for TGT_ATTRNAMES and, once prefixed, for TGT_ATTRNAMES_DF.
   */
  private List<String> tgtAttrNames;

  /**
   * Constructor
   *
   * @param templateUtils The template utils
   * @param physicalNode The Physical node associated with the command
   */
  public SparkExpressionCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getTypeEnum")
  public SparkCommandType getTypeEnum()
  {
    return SparkCommandType.EXPRESSION;
  }

  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getTgtAttrExprs")
  public List<MapExpression> getTgtAttrExprs()
  {
    return tgtAttrExprs;
  }

  public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs)
  {
    this.tgtAttrExprs = tgtAttrExprs;
  }

  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getTgtAttrNames")
  public List<String> getTgtAttrNames()
  {
    return tgtAttrNames;
  }
  
  
  /**
   * Gets the target attribute names prefixed with the output schema name
   */
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getPrefixedTgtAttrNamesDF")
  public List<String> getPrefixedTgtAttrNamesDF() throws GenerationException
  {
    // With output schema SRC and names A and B, this returns SRC_A and SRC_B, in list order.
    List<String> prefixedAttrNames = new ArrayList<String>();
    try
    {
      for (String attrName : getTgtAttrNames())
      {
        String prefixedName = this.getParentScript().getOutputSchema().getName() + "_" + attrName;
        prefixedAttrNames.add(prefixedName);
      }
    }
    catch (Exception e)
    {
      // Any exception in the loop, such as a null names list or a null parent script or output
      // schema, surfaces as this GenerationException with the cause attached.
      throw new GenerationException("SparkExpressionCmd.InvalidOutputSchema", e);
    }
    return prefixedAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames)
  {
    this.tgtAttrNames = tgtAttrNames;
  }

  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    // Expressions are converted with a null connector point.
    placeholderMap.put("TGT_ATTREXPRS", convertExprs(null, getTgtAttrExprs(), false));
    placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
    boolean qualified = true;
    // SQL expression mode renders the DataFrame expressions unqualified.
    if(useSQLExpressions())
    {
      qualified = false;
    }
    placeholderMap.put("TGT_ATTREXPRS_DF", convertExprsDF(null, getTgtAttrExprs(), false, qualified));
    // Computed eagerly, so a failed output-schema lookup fails the whole placeholder map.
    placeholderMap.put("TGT_ATTRNAMES_DF", getPrefixedTgtAttrNamesDF());
    return placeholderMap;
  }

  @Override
  protected SparkCommand createNewCommand()
  {
    // Returns a new command on the same template utilities and physical node, with both lists
    // unset.
    return new SparkExpressionCmd(getTemplateUtils(), getPhysicalNode());
  }

  @Override
  protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
  {
    // Sources of another type are skipped without calling the base copy.
    if (fromCmd instanceof SparkExpressionCmd)
    {
      super.copyFrom(fromCmd, deep);
      SparkExpressionCmd fromExpressionCmd = (SparkExpressionCmd) fromCmd;

      // A shallow copy shares both lists with the source, so edits to either show in both.
      if (!deep)
      {
        setTgtAttrExprs(fromExpressionCmd.getTgtAttrExprs());
        setTgtAttrNames(fromExpressionCmd.getTgtAttrNames());
      }
      else
      {
        // A deep copy makes new lists with the same elements; null lists stay null.
        List<MapExpression> clonedTgtAttrExprs = null;
        if (fromExpressionCmd.getTgtAttrExprs() != null)
        {
          clonedTgtAttrExprs = new ArrayList<MapExpression>();
          clonedTgtAttrExprs.addAll(fromExpressionCmd.getTgtAttrExprs());
        }
        setTgtAttrExprs(clonedTgtAttrExprs);

        List<String> clonedTgtAttrNames = null;
        if (fromExpressionCmd.getTgtAttrNames() != null)
        {
          clonedTgtAttrNames = new ArrayList<String>();
          clonedTgtAttrNames.addAll(fromExpressionCmd.getTgtAttrNames());
        }
        setTgtAttrNames(clonedTgtAttrNames);
      }
    }
  }

  /**
   * Unlike the distinct and call-script commands, both flags are true here.
   */
  @Override
  protected boolean isSelector()
  {
    return true;
  }

  @Override
  protected boolean isDecorator()
  {
    return true;
  }
}
