/*
 * Represents a DISTINCT command that carries the expressions and names of its target attributes as
 * two lists supplied through setters. copyFrom first lets the parent classes copy their state. It
 * then either shares both lists with the source command or gives this command new lists holding
 * the same elements.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Represents the DISTINCT operator.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.DistinctCmd")
public class DistinctCmd extends CustomizableCommand {

    /**
     * Constructs a very uninitialized DISTINCT operator.
     * 
     * @param templateUtils
     * @param physicalNode
     */
    public DistinctCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see oracle.odi.mapping.generation.Command#getTypeEnum()
     */
    @Override
    public CommandType getTypeEnum() {
        return CommandType.DISTINCT;
    }    

    public List<MapExpression> getTargetAttrExprs() {
        return targetAttrExprs;
    }

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * this command.
     */
    public void setTargetAttrExprs(List<MapExpression> mTargetAttrs) {
        this.targetAttrExprs = mTargetAttrs;
    }
    
    public List<String> getTargetAttrNames() {
        return targetAttrNames;
    }

    public void setTargetAttrNames(List<String> mTargetAttrNames) {
        this.targetAttrNames = mTargetAttrNames;
    }

    /**
     * The command reports itself as neither a selector nor a decorator.
     */
    @Override
    public boolean isSelector() {
        return false;
    }

    @Override
    public boolean isDecorator() {
        return false;
    }

    @Override
    protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException {
        // When the source is not a DistinctCmd, nothing is copied, not even the state handled by
        // the parent copyFrom.
        if (fromCmd instanceof DistinctCmd) {
            super.copyFrom(fromCmd, deep);

            DistinctCmd fromDistinctCmd = (DistinctCmd) fromCmd;
            // A shallow copy makes both commands share the very same two lists.
            if (deep == false) {
                this.setTargetAttrExprs(fromDistinctCmd.getTargetAttrExprs());
                this.setTargetAttrNames(fromDistinctCmd.getTargetAttrNames());
            } else {
                // new list, elements are copied by reference
                List<MapExpression> clonedTargetAttrExprs = null;
                // A null list on the source stays null here instead of becoming an empty list.
                if (fromDistinctCmd.getTargetAttrExprs() != null) {
                    clonedTargetAttrExprs = new ArrayList<MapExpression>();
                    clonedTargetAttrExprs.addAll(fromDistinctCmd.getTargetAttrExprs());
                }
                this.setTargetAttrExprs(clonedTargetAttrExprs);

                // new list, elements are copied by reference
                List<String> clonedTargetAttrAliases = null;
                if (fromDistinctCmd.getTargetAttrNames() != null) {
                    clonedTargetAttrAliases = new ArrayList<String>();
                    clonedTargetAttrAliases.addAll(fromDistinctCmd.getTargetAttrNames());
                }
                this.setTargetAttrNames(clonedTargetAttrAliases);
            }
        }
        
    }
    
    /**
     * Null until setTargetAttrExprs is called, since neither the constructor nor the declaration
     * assigns it.
     */
    private List<MapExpression> targetAttrExprs;
    
    private List<String> targetAttrNames;
}
