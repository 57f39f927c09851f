/*
 * Holds the expressions and names of the target attributes of a Spark distinct command and exposes
 * them to generation templates. getPlaceholderMap converts the expressions through the base
 * class's converters, both plain and in DataFrame form. It then adds the names, the DataFrame
 * names prefixed with the output schema's name, and the streaming windowing setting. copyFrom
 * takes the two lists from another distinct command, either sharing or copying them.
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

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkDistinctCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkDistinctCmd.class)
public class SparkDistinctCmd extends SparkCommand{
  /**
   * Target attribute expressions, read by getPlaceholderMap for both TGT_ATTREXPRS and
   * TGT_ATTREXPRS_DF.
   */
  private List<MapExpression> targetAttrExprs;

  /**
   * Target attribute names; getPrefixedTgtAttrNamesDF derives the DataFrame names from them, so
   * they must be set before that method or the placeholder map is requested.
   */
  private List<String> targetAttrNames;
  
  private List<List<MapExpression>> tgtAttrExprsList;
  
  private List<String> tgtAttrNames;

  /**
   * Constructor
   *
   * @param templateUtils The template utils
   * @param physicalNode The Physical node associated with the command
   */
  public SparkDistinctCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkDistinctCmd.getTypeEnum")
  public SparkCommandType getTypeEnum() {
    return SparkCommandType.DISTINCT;
  }

  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkDistinctCmd.getTargetAttrExprs")
  public List<MapExpression> getTargetAttrExprs() {
      return targetAttrExprs;
  }

  public void setTargetAttrExprs(List<MapExpression> targetAttrExprs) {
      this.targetAttrExprs = targetAttrExprs;
  }

  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkDistinctCmd.getTargetAttrNames")
  public List<String> getTargetAttrNames() {
      return targetAttrNames;
  }

  public void setTargetAttrNames(List<String> targetAttrNames) {
      this.targetAttrNames = targetAttrNames;
  }


  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    // Base placeholders come first; the entries below add to them.
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    
    List<String> targetAttrExprTexts = null;
    List<MapExpression> targetAttrExprs = getTargetAttrExprs();
    if (targetAttrExprs != null)
    {
      targetAttrExprTexts = new ArrayList<String>();
      for (MapExpression targetAttrExpr : targetAttrExprs)
      {
        targetAttrExprTexts.add(getExprText(null, targetAttrExpr));
      }
      
    }
    // Expressions are converted with a null connector point, both here and in the DataFrame form
    // below.
    placeholderMap.put("TGT_ATTREXPRS", convertExprs(null, getTargetAttrExprs(), false));
    placeholderMap.put("TGT_ATTRNAMES", getTargetAttrNames());
    // WINDOWING carries the base class's streaming windowing setting into the template.
    placeholderMap.put("WINDOWING", getStreamEnableWindowing());
    boolean qualified = true;
    // SQL expression mode switches the DataFrame rendering to unqualified.
    if(useSQLExpressions())
    {
      qualified = false;
    }
    placeholderMap.put("TGT_ATTREXPRS_DF", convertExprsDF(null, getTargetAttrExprs(), false, qualified));
    // Can throw GenerationException when the output schema or the names cannot be read, which
    // aborts building the whole map.
    placeholderMap.put("TGT_ATTRNAMES_DF", getPrefixedTgtAttrNamesDF());
  
    return placeholderMap;
  }
  
  /**
   * Gets the target attribute names prefixed with the output schema name
   */
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getPrefixedTgtAttrNamesDF")
  public List<String> getPrefixedTgtAttrNamesDF() throws GenerationException
  {
    // Each name becomes the output schema name, an underscore and the attribute, so schema OUT and
    // attribute ID give OUT_ID; the order follows the names list.
    List<String> prefixedAttrNames = new ArrayList<String>();
    try
    {
      for (String attrName : getTargetAttrNames())
      {
        String prefixedName = this.getParentScript().getOutputSchema().getName() + "_" + attrName;
        prefixedAttrNames.add(prefixedName);
      }
    }
    catch (Exception e)
    {
      // Any failure in the loop, including a null names list or a missing output schema, is
      // rethrown under the InvalidOutputSchema key with the cause attached.
      throw new GenerationException("SparkExpressionCmd.InvalidOutputSchema", e);
    }
    return prefixedAttrNames;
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

  @Override
  protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
      // Sources of another class are ignored entirely, without calling the base copy.
      if (fromCmd instanceof SparkDistinctCmd) {
          super.copyFrom(fromCmd, deep);
          SparkDistinctCmd fromDistinctCmd = (SparkDistinctCmd)fromCmd;
              // A shallow copy shares both lists with the source.
              if (!deep) {
                setTargetAttrExprs(fromDistinctCmd.getTargetAttrExprs());
                setTargetAttrNames(fromDistinctCmd.getTargetAttrNames());

              } else {
                  // A deep copy creates new lists holding the same MapExpression references and
                  // name strings; null lists stay null.
                  List<MapExpression> clonedTargetAttrExprs = null;
                  if(fromDistinctCmd.getTargetAttrExprs() != null)
                  {
                    clonedTargetAttrExprs = new ArrayList<MapExpression>();
                    clonedTargetAttrExprs.addAll(fromDistinctCmd.getTargetAttrExprs());
                  }
                  setTargetAttrExprs(clonedTargetAttrExprs);
          
                  List<String> clonedTargetAttrAliases = null;
                  if(fromDistinctCmd.getTargetAttrNames() != null)
                  {
                    clonedTargetAttrAliases = new ArrayList<String>();
                    clonedTargetAttrAliases.addAll(fromDistinctCmd.getTargetAttrNames());
                  }
                  setTargetAttrNames(clonedTargetAttrAliases);
              }

          }
      }

  @Override
  protected SparkCommand createNewCommand() {
    // Returns a new command on the same template utilities and physical node, with its own lists
    // unset.
    return new SparkDistinctCmd(getTemplateUtils(), getPhysicalNode());
  }
  }
