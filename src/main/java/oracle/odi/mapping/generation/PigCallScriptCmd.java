/*
 * Holds the data of a Pig command that calls a script: per-input expression lists, per-input
 * attribute name lists, the target attribute names and the script text. getPlaceholderMap adds
 * these to the superclass's placeholder map. Each input expression is turned into text against the
 * parent script's connector point with the same position as its inner list. createNewPigCommand
 * and copyFrom let a command be duplicated; nested lists are rebuilt level by level on a deep
 * copy. The command reports itself as neither selector nor decorator.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigCallScriptCmd extends PigCommand {
  /* input attribute info of node */ 
  private List<List<MapExpression>> inputExprsList;
  private List<List<String>> inputAttrNamesList;
  
  /* output attribute info of node */ 
  private List<String> tgtAttrNames;
  
  /* pig script file contents */
  private String scriptContent;

  public PigCallScriptCmd(TemplateUtils templateUtils, 
    MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  public PigCommandType getTypeEnum() {
    return PigCommandType.CALLSCRIPT;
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

  public void setInputAttrNamesList(List<List<String>> inputAttrNamesList) {
    this.inputAttrNamesList = inputAttrNamesList;
  }

  public List<String> getTgtAttrNames() {
    return tgtAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames) {
    this.tgtAttrNames = tgtAttrNames;
  }

  public String getScriptContent() {
    return scriptContent;
  }

  public void setScriptContent(String pigScriptContent) {
    this.scriptContent = pigScriptContent;
  }

  /**
   * Starts from the superclass map and adds four keys. INPUT_EXPRS_LIST holds the rendered text
   * lists, in the same order as the stored expressions. The attribute name lists, target names and
   * script content are stored as they are, without copying, so a null field gives a null value
   * under its key.
   */
  protected Map<String, Object> getPlaceholderMap() 
    throws GenerationException {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();

    List<List<String>> inputExprTextsList = null;
    List<List<MapExpression>> inputExprsList = this.getInputExprsList();
    // With no expression lists set, INPUT_EXPRS_LIST is put as null rather than as an empty list.
    // An outer list of two inner lists produces two text lists, rendered against connector points
    // 0 and 1.
    if (inputExprsList != null) {
      inputExprTextsList = new ArrayList<List<String>>();
      for (int i = 0; i < inputExprsList.size(); i++) {
        List<MapExpression> inputExprs = inputExprsList.get(i);
        List<String> inputExprTexts = new ArrayList<String>();
        // Each inner list is rendered against its own connector point, so the outer list may not
        // hold more inner lists than the parent script has input connector points.
        MapConnectorPoint inputCP = 
          this.getParentScript().getInputConnectorPoint(i);
        for (MapExpression inputExpr : inputExprs) {
          inputExprTexts.add(this.getExprText(inputCP, inputExpr));
        }
        inputExprTextsList.add(inputExprTexts);
      }
    }
    placeholderMap.put("INPUT_EXPRS_LIST", inputExprTextsList);
    placeholderMap.put("INPUT_ATTRNAMES_LIST", this.getInputAttrNamesList());

    placeholderMap.put("TGT_ATTRNAMES", this.getTgtAttrNames());
    placeholderMap.put("SCRIPT_CONTENT", this.getScriptContent());

    return placeholderMap;
  }

  @Override
  protected PigCommand createNewPigCommand() {
    return new PigCallScriptCmd(this.getTemplateUtils(),
      this.getPhysicalNode());
  }

  /**
   * Copies nothing, not even the superclass state, unless fromCmd is a PigCallScriptCmd.
   */
  protected void copyFrom(PigCommand fromCmd, boolean deep) 
    throws GenerationException {
    if (fromCmd instanceof PigCallScriptCmd) {
      super.copyFrom(fromCmd, deep);
      PigCallScriptCmd fromPigCallScriptCmd = (PigCallScriptCmd)fromCmd;
      // The shallow branch shares the source's outer lists, and therefore their inner lists too.
      if (!deep) {
        this.setInputExprsList(fromPigCallScriptCmd.getInputExprsList());
        this.setInputAttrNamesList(
          fromPigCallScriptCmd.getInputAttrNamesList());
        this.setTgtAttrNames(fromPigCallScriptCmd.getTgtAttrNames());
        this.setScriptContent(fromPigCallScriptCmd.getScriptContent());
      }
      else {
        // Each inner list is copied into a new ArrayList, so the outer and inner lists are both
        // independent. The MapExpression and String elements themselves are still shared. A null
        // outer list stays null.
        List<List<MapExpression>> clonedInputExprsList = null;
        if (fromPigCallScriptCmd.getInputExprsList() != null) {
          clonedInputExprsList = new ArrayList<List<MapExpression>>();
          for (List<MapExpression> inputExprs : 
                 fromPigCallScriptCmd.getInputExprsList()) {
            List<MapExpression> clonedInputExprs = 
              new ArrayList<MapExpression>();
            clonedInputExprs.addAll(inputExprs);
            clonedInputExprsList.add(clonedInputExprs);
          }
        }
        this.setInputExprsList(clonedInputExprsList);
        List<List<String>> clonedInputAttrNamesList = null;
        if (fromPigCallScriptCmd.getInputAttrNamesList() != null) {
          clonedInputAttrNamesList = new ArrayList<List<String>>();
          for (List<String> inputAttrNames : 
                 fromPigCallScriptCmd.getInputAttrNamesList()) {
            List<String> clonedInputAttrAliases = new ArrayList<String>();
            clonedInputAttrAliases.addAll(inputAttrNames);
            clonedInputAttrNamesList.add(clonedInputAttrAliases);
          }
        }
        this.setInputAttrNamesList(clonedInputAttrNamesList);        
      }
      // These steps run after both branches. Even a shallow copy therefore ends with its own new
      // list of target names, or null, and the script string set again from the source.
      List<String> clonedTgtAttrNames = null;
      if (fromPigCallScriptCmd.getTgtAttrNames() != null) {
        clonedTgtAttrNames = new ArrayList<String>();
        clonedTgtAttrNames.addAll(fromPigCallScriptCmd.getTgtAttrNames());
      }
      this.setTgtAttrNames(clonedTgtAttrNames);
      this.setScriptContent(fromPigCallScriptCmd.getScriptContent());
    }
  }
  
  protected boolean isSelector() {
    return false;
  }

  protected boolean isDecorator() {
    return false;
  }
}
