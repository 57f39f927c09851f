package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Internal class use for expression.
 * All class members are internal and are subject to change in future releases.
 */

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.ExpressionCmd")
public class ExpressionCmd extends CustomizableCommand {

    // The list of target attributes. In a text command, the {tgtAttrName} substitution method will be 
    // implemented as the replacement of the text by all the attr names in tgtAttrs separated by delim
    private List<MapExpression> tgtAttrExprs;
    private List<String> tgtAttrNames;

  public ExpressionCmd(TemplateUtils pTemplateUtils, MapPhysicalNode physicalNode ) {
     super(pTemplateUtils, physicalNode);
  }


    public List<MapExpression> getTgtAttrExprs() {
        return tgtAttrExprs;
    }
    
  public void setTgtAttrExprs(List<MapExpression> tgtAttrs){
    this.tgtAttrExprs = tgtAttrs;
  }


    public List<String> getTgtAttrNames() {
        return tgtAttrNames;
    }

    public void setTgtAttrNames(List<String> tgtAttrNames) {
        this.tgtAttrNames = tgtAttrNames;
    }

    @Override
    public CommandType getTypeEnum() {
        return CommandType.EXPRESSION;
    }
    
    /**
     * An expression command both selects and decorates, unlike a filter, which only selects.
     */
    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    public boolean isDecorator() {
        return true;
    }

    /**
     * @see oracle.odi.mapping.generation.Command#copyFrom(oracle.odi.mapping.generation.Command,boolean)
     */
    @Override
    protected void copyFrom(Command fromCmd, boolean deep) 
    throws GenerationException
    {
        // Commands of any other class are ignored completely, and the superclass copy is skipped
        // as well.
        if (fromCmd instanceof ExpressionCmd) {
            super.copyFrom(fromCmd, deep);

            ExpressionCmd fromExpressionCmd = (ExpressionCmd)fromCmd;
            
            // A shallow copy shares the same lists with the source command. A deep copy makes new
            // lists, but the MapExpression elements and name strings inside them are still shared.
            if (!deep) {
                setTgtAttrExprs(fromExpressionCmd.getTgtAttrExprs());
                setTgtAttrNames(fromExpressionCmd.getTgtAttrNames());
            } else {
                // A null source list remains null in the copy rather than becoming an empty list.
                List<MapExpression> clonedTgtAttrExprs = null;
                if (fromExpressionCmd.getTgtAttrExprs() != null) {
                    clonedTgtAttrExprs = new ArrayList<MapExpression>();
                    clonedTgtAttrExprs.addAll(fromExpressionCmd.getTgtAttrExprs());
                }
                setTgtAttrExprs(clonedTgtAttrExprs);

                List<String> clonedTgtAttrNames = null;
                if (fromExpressionCmd.getTgtAttrNames() != null) {
                    clonedTgtAttrNames = new ArrayList<String>(); 
                    clonedTgtAttrNames.addAll(fromExpressionCmd.getTgtAttrNames());
                }
                setTgtAttrNames(clonedTgtAttrNames);
            } 
        }
    }


}
