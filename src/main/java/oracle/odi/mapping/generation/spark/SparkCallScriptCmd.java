/*
 * Holds the data for a Spark command that calls a script and turns it into template placeholders.
 * Callers fill the per-input expression lists, input attribute names, target attribute names,
 * script path and script text through the setters. getPlaceholderMap then renders each input's
 * expressions twice, once as plain text and once in DataFrame form, against the parent script's
 * input connector point at the same index. copyFrom takes these fields from another command of the
 * same class, either sharing its lists or copying them.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkCallScriptCmd.class)
public class SparkCallScriptCmd extends SparkCommand {
  /**
   * The outer index is the input position: entry i holds the expressions for the parent script's
   * input connector point i, so its order must match the connectors.
   */
  private List<List<MapExpression>> inputExprsList;

  /**
   * Attribute names for each input, passed to templates as given under INPUT_ATTRNAMES_LIST; a
   * deep copy copies both list levels.
   */
  private List<List<String>> inputAttrNamesList;

  /**
   * Target attribute names, put under TGT_ATTRNAMES; copyFrom always gives the copy its own list.
   */
  private List<String> tgtAttrNames;

  private String scriptPath;

  private String script;

  /**
   * Constructor
   *
   * @param templateUtils The template utils
   * @param physicalNode The Physical node associated with the command
   */
  public SparkCallScriptCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  public SparkCommandType getTypeEnum() {
    return SparkCommandType.CALLSCRIPT;
  }

  public List<List<MapExpression>> getInputExprsList() {
    return inputExprsList;
  }

  public void setInputExprsList(List<List<MapExpression>> inputExprsList) {
    this.inputExprsList = inputExprsList;
  }

  public List<List<String>> getInputAttrNamesList() {
    return inputAttrNamesList;
  }

  /**
   * Setter for the input attribute names, used under this name by copyFrom.
   */
  public void setInputAttrNamesListp(List<List<String>> inputAttrNamesList) {
    this.inputAttrNamesList = inputAttrNamesList;
  }

  public List<String> getTgtAttrNames() {
    return tgtAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames) {
    this.tgtAttrNames = tgtAttrNames;
  }

  public String getScriptPath() {
    return scriptPath;
  }

  public void setScriptPath(String scriptPath) {
    this.scriptPath = scriptPath;
  }
  
  public String getScript() {
    return script;
  }
  
  public void setScript(String script) {
    this.script = script;
  }

  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    // Starts from the base class's placeholders, then adds this command's entries on top.
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    boolean qualified = true;
    // With SQL expressions enabled, the DataFrame texts are rendered unqualified; otherwise
    // qualified is passed as true.
    if(useSQLExpressions())
    {
      qualified = false;
    }

    List<List<String>> inputExprTextsList = null;
    List<List<String>> inputExprTextsListDF = null;
    List<List<MapExpression>> inputExprsList = getInputExprsList();
    // When no expression lists were set, INPUT_EXPRS_LIST and INPUT_EXPRS_LIST_DF are both put as
    // null rather than as empty lists.
    if (inputExprsList != null)
    {
      inputExprTextsList = new ArrayList<List<String>>();
      inputExprTextsListDF = new ArrayList<List<String>>();
      for (int i = 0; i < inputExprsList.size(); i++)
      {
        List<MapExpression> inputExprs = inputExprsList.get(i);
        List<String> inputExprTexts = new ArrayList<String>();
        List<String> inputExprTextsDF = new ArrayList<String>();
        // Each input's expressions are rendered against the connector point with the same index,
        // so with two inner lists, list 0 uses connector 0 and list 1 uses connector 1. An inner
        // list with no expressions still adds an empty entry, which keeps the indices aligned.
        MapConnectorPoint inputCP = getParentScript().getInputConnectorPoint(i);
        for (MapExpression inputExpr : inputExprs)
        {
          inputExprTexts.add(getExprText(inputCP, inputExpr));
          // The DataFrame rendering passes false and the qualified flag computed above.
          inputExprTextsDF.add(getExprTextDF(inputCP, inputExpr, false, qualified));
        }
        inputExprTextsList.add(inputExprTexts);
        inputExprTextsListDF.add(inputExprTextsDF);
      }
    }

    placeholderMap.put("INPUT_EXPRS_LIST", inputExprTextsList);
    placeholderMap.put("INPUT_EXPRS_LIST_DF", inputExprTextsListDF);
    placeholderMap.put("INPUT_ATTRNAMES_LIST", getInputAttrNamesList());
    placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
    placeholderMap.put("SCRIPT_PATH", getScriptPath());
    placeholderMap.put("SCRIPT", getScript());
    // Connector names come from the parent script's input schemas in their iteration order, apart
    // from inputExprsList, so this list is built even when no expressions were set.
    List<String> inputCpNames = new ArrayList<String>();
    for (SparkSchema inputSchema : getParentScript().getInputSchemas())
    {
      MapConnectorPoint cp = getParentScript().getInputConnectorPoint(inputSchema);
      inputCpNames.add(cp.getName());
    }
    placeholderMap.put("INPUT_CP_LIST", inputCpNames);
    return placeholderMap;
  }

  @Override
  protected SparkCommand createNewCommand()
  {
    return new SparkCallScriptCmd(getTemplateUtils(), getPhysicalNode());
  }

  @Override
  protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
  {
    // Only a source of the same class is copied; any other command leaves this one untouched,
    // including its base-class state.
    if (fromCmd instanceof SparkCallScriptCmd)
    {
      super.copyFrom(fromCmd, deep);
      SparkCallScriptCmd fromCallScriptCmd = (SparkCallScriptCmd) fromCmd;

      // A shallow copy shares the source's outer and inner lists, so later edits to either
      // command's lists show in both.
      if (!deep)
      {
        setInputExprsList(fromCallScriptCmd.getInputExprsList());
        setInputAttrNamesListp(fromCallScriptCmd.getInputAttrNamesList());
        setTgtAttrNames(fromCallScriptCmd.getTgtAttrNames());
        setScriptPath(fromCallScriptCmd.getScriptPath());
        setScript(fromCallScriptCmd.getScript());
      }
      else
      {
        // A deep copy builds new outer and inner lists, but the MapExpression objects are the same
        // references as in the source; a null source list stays null.
        List<List<MapExpression>> clonedInputExprsList = null;
        if (fromCallScriptCmd.getInputExprsList() != null)
        {
          clonedInputExprsList = new ArrayList<List<MapExpression>>();
          for(List<MapExpression> inputExprs : fromCallScriptCmd.getInputExprsList())
          {
            List<MapExpression> clonedInputExprs = new ArrayList<MapExpression>();
            clonedInputExprs.addAll(inputExprs);
            clonedInputExprsList.add(clonedInputExprs);
          }
        }
        setInputExprsList(clonedInputExprsList);

        List<List<String>> clonedInputAttrNamesList = null;
        if (fromCallScriptCmd.getInputAttrNamesList() != null)
        {
          clonedInputAttrNamesList = new ArrayList<List<String>>();
          for(List<String> inputAttrNames : fromCallScriptCmd.getInputAttrNamesList())
          {
            List<String> clonedInputAttrAliases = new ArrayList<String>();
            clonedInputAttrAliases.addAll(inputAttrNames);
            clonedInputAttrNamesList.add(clonedInputAttrAliases);
          }
        }
        setInputAttrNamesListp(clonedInputAttrNamesList);
      }
      
      // Runs after either branch, so even a shallow copy ends with its own target-name list,
      // replacing the one shared above; a null source list stays null.
      List<String> clonedTgtAttrNames = null;
      
      if (fromCallScriptCmd.getTgtAttrNames() != null)
      {
        clonedTgtAttrNames = new ArrayList<String>();
        clonedTgtAttrNames.addAll(fromCallScriptCmd.getTgtAttrNames());
      }
      
      setTgtAttrNames(clonedTgtAttrNames);
      
      // Strings are immutable, so reassigning the path and the script is enough in both modes.
      setScriptPath(fromCallScriptCmd.getScriptPath());
      setScript(fromCallScriptCmd.getScript());

    }
  }

  /**
   * Both flags are false here, while the expression command reports true for both.
   */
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
