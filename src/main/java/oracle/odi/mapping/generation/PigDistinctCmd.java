/*
 * Holds the data of a Pig DISTINCT command: the node's target attribute expressions and the target
 * attribute names. getPlaceholderMap renders the expressions to text and adds them, with the
 * names, to the superclass's placeholder map. createNewPigCommand and copyFrom support duplicating
 * the command, either sharing the source's lists or copying them. The command reports itself as
 * neither selector nor decorator.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigDistinctCmd extends PigCommand {
  /* target expressions of node */ 
  private List<MapExpression> targetAttrExprs;

  /* distinct target attribute names for use by node */ 
  private List<String> targetAttrNames;
  
  public PigDistinctCmd(TemplateUtils templateUtils, 
    MapPhysicalNode physicalNode) {
    super(templateUtils, physicalNode);
  }

  public PigCommandType getTypeEnum() {
    return PigCommandType.DISTINCT;
  }

  public List<MapExpression> getTargetAttrExprs() {
    return targetAttrExprs;
  }

  public void setTargetAttrExprs(List<MapExpression> targetAttrExprs) {
    this.targetAttrExprs = targetAttrExprs;
  }

  public List<String> getTargetAttrNames() {
    return targetAttrNames;
  }

  public void setTargetAttrNames(List<String> targetAttrNames) {
    this.targetAttrNames = targetAttrNames;
  }

  /**
   * Adds TGT_ATTREXPRS, one text per expression in the same order, and TGT_ATTRNAMES, the stored
   * name list as is. If no expressions are set, TGT_ATTREXPRS is put as null rather than as an
   * empty list.
   */
  protected Map<String, Object> getPlaceholderMap() 
    throws GenerationException {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();

    List<String> targetAttrExprTexts = null;
    List<MapExpression> targetAttrExprs = this.getTargetAttrExprs();
    if (targetAttrExprs != null) {
      targetAttrExprTexts = new ArrayList<String>();
      for (MapExpression targetAttrExpr : targetAttrExprs) {
        // The expressions are rendered with a null connector point, unlike the call-script
        // command, which renders against a specific input connector point.
        targetAttrExprTexts.add(this.getExprText(null, targetAttrExpr));
      }
    }
    placeholderMap.put("TGT_ATTREXPRS", targetAttrExprTexts);
    placeholderMap.put("TGT_ATTRNAMES", this.getTargetAttrNames());

    return placeholderMap;
  }

  @Override
  protected PigCommand createNewPigCommand() {
    return new PigDistinctCmd(this.getTemplateUtils(),
      this.getPhysicalNode());
  }

  /**
   * Copies nothing, not even the superclass state, unless fromCmd is a PigDistinctCmd. A shallow
   * copy shares the source's lists.
   */
  protected void copyFrom(PigCommand fromCmd, boolean deep) 
    throws GenerationException {
    if (fromCmd instanceof PigDistinctCmd) {
      super.copyFrom(fromCmd, deep);
      PigDistinctCmd fromDistinctCmd = (PigDistinctCmd)fromCmd;
      if (!deep) {
        this.setTargetAttrExprs(fromDistinctCmd.getTargetAttrExprs());
        this.setTargetAttrNames(fromDistinctCmd.getTargetAttrNames());
      }
      else {
        // A deep copy builds new ArrayLists holding the same MapExpression and String references,
        // so adding to or removing from one command's lists leaves the other's unchanged. Null
        // lists stay null.
        List<MapExpression> clonedTargetAttrExprs = null;
        if (fromDistinctCmd.getTargetAttrExprs() != null) {
          clonedTargetAttrExprs = new ArrayList<MapExpression>();
          clonedTargetAttrExprs.addAll(fromDistinctCmd.getTargetAttrExprs());
        }
        this.setTargetAttrExprs(clonedTargetAttrExprs);
        List<String> clonedTargetAttrAliases = null;
        if (fromDistinctCmd.getTargetAttrNames() != null) {
          clonedTargetAttrAliases = new ArrayList<String>();
          clonedTargetAttrAliases.addAll(fromDistinctCmd.getTargetAttrNames());
        }
        this.setTargetAttrNames(clonedTargetAttrAliases);
      }
    }
  }
  
  protected boolean isSelector() {
    return false;
  }

  protected boolean isDecorator() {
    return false;
  }
}
