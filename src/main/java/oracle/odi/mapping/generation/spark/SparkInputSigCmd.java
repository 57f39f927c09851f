package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass (descriptionKey="ASTClass.SparkInputSigCmd")
@AbstractSyntaxTree.SubstitutionVariable(name="CMD", type=SparkInputSigCmd.class)
public class SparkInputSigCmd extends SparkCommand {
    private List<MapExpression> tgtAttrExprs;
    private List<String> tgtAttrNames;

    public SparkInputSigCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    /**
     * Gets the list of the target attribute expressions related to the
     * input signature.
     * @return the tgtAttrExprs
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkInputSigCmd.getTgtAttrExprs")
    public List<MapExpression> getTgtAttrExprs() {
        return tgtAttrExprs;
    }

    /**
     * Sets the list of the target attribute expressions related to the
     * input signature.
     * @param tgtAttrExprs the tgtAttrExprs to set
     */
    public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
        this.tgtAttrExprs = tgtAttrExprs;
    }

    /**
     * Gets the list of the target attribute aliases related to the
     * input signature.
     * @return the tgtAttrNames
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkInputSigCmd.getTgtAttrNames")
    public List<String> getTgtAttrNames() {
        return tgtAttrNames;
    }

    /**
     * Sets the list of the target attribute names related to the
     * input signature.
     * @param tgtAttrNames the tgtAttrNames to set
     */
    public void setTgtAttrNames(List<String> tgtAttrNames) {
        this.tgtAttrNames = tgtAttrNames;
    }

    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkInputSigCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.INPUTSIG;
    }

    /**
     * Get the specific input signature related placeholders
     */
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        // A null list of expressions is passed straight to convertExprs; TGT_ATTRNAMES may
        // likewise be null.
        placeholderMap.put("TGT_ATTREXPRS", convertExprs(null, 
                                                         getTgtAttrExprs(), 
                                                         false));
        placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
        return placeholderMap;
    }

    @Override
    protected SparkCommand createNewCommand() {
        return new SparkInputSigCmd(getTemplateUtils(), getPhysicalNode());
    }
    
    /**
     * Copy the state of the given command into this command.
     * @param deep -- If false, the list fields are shared with fromCmd.
     *                Otherwise they are copied into new lists holding
     *                the same elements.
     */
    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) 
        throws GenerationException {
        // Any other command type is ignored completely, including the parent state, so nothing at
        // all is copied.
        if (fromCmd instanceof SparkInputSigCmd){
            super.copyFrom(fromCmd, deep);
            SparkInputSigCmd fromInputSigCmd = (SparkInputSigCmd)fromCmd;
            
            // A shallow copy shares the source's lists, so changing one command's list changes the
            // other's as well.
            if (!deep){
                this.setTgtAttrExprs(fromInputSigCmd.getTgtAttrExprs());
                this.setTgtAttrNames(fromInputSigCmd.getTgtAttrNames());
            } else {
                // A deep copy makes new lists holding the same expression and name objects; a null
                // list stays null rather than becoming empty.
                List<MapExpression> clonedTgtAttrExprs = null;
                if (fromInputSigCmd.getTgtAttrExprs() != null) {
                    clonedTgtAttrExprs = new ArrayList<MapExpression>();
                    clonedTgtAttrExprs.addAll(fromInputSigCmd.getTgtAttrExprs());
                }
                this.setTgtAttrExprs(clonedTgtAttrExprs);
                
                List<String> clonedTgtAttrNames = null;
                if (fromInputSigCmd.getTgtAttrNames() != null) {
                    clonedTgtAttrNames = new ArrayList<String>();
                    clonedTgtAttrNames.addAll(fromInputSigCmd.getTgtAttrNames());
                }
                this.setTgtAttrNames(clonedTgtAttrNames);
            }
        }
    }
    
    @Override
    protected boolean isSelector() {
        return false;
    }
    
    @Override
    protected boolean isDecorator() {
        return false;
    }
}
