/*
 * Holds a LIST command of the template parse tree, whose children may only be text or variable
 * nodes. One split index divides the children: those before it form the list item and those from
 * it onward form the separator. setNextChildAsSeparator has to be called just before the first
 * separator child is added, because it records the current child count. Visitors reach the node
 * through accept, and getVariables collects the variables attached to its variable children.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;
import java.util.List;

public class OdiTemplateListNode extends OdiTemplateNode {
    /**
     * -1 until a separator is marked; after that, the index of the first separator child.
     */
    int separatorIndex = -1;
    
    public OdiTemplateListNode() {
        super();
        setNodeType(OdiTemplateNode.LIST);
    }
    
    public ArrayList<OdiTemplateNode> getChildren() {
        return children;
    }
    
    // Only text and variable items are allowed as children
    public void addChild(OdiTemplateNode n) {
        // A rejected node throws RuntimeException and is not added, so its parent link is left
        // unchanged.
        if(!(n instanceof OdiTemplateTextNode || n instanceof OdiTemplateVarNode))
            throw new RuntimeException("A template LIST command can only have text or variable items as child items.");
        super.addChild(n);
    }
    
    public List<OdiTemplateNode> getListItemNodes() {
        // An index of 0 or -1 counts as no separator and returns the live children list. Otherwise
        // the result is a new list of the leading children; e.g. four children with index 3 give
        // three items and one separator.
        if(separatorIndex > 0) {
            List<OdiTemplateNode> result = new ArrayList();
            for(int i=0;i<separatorIndex;i++) {
                result.add(children.get(i));
            }
            return result;
        } else
            return children;
    }

    public List<OdiTemplateNode> getSeparatorNodes() {
        List<OdiTemplateNode> result = new ArrayList();
        if(separatorIndex > 0) {
            for(int i=separatorIndex;i<children.size();i++) {
                result.add(children.get(i));
            }
            return result;
        } else
            return result;
    }

    public int getSeparatorIndex() { return separatorIndex; }
    
    public List<OdiTemplateVarNode> getVarNodes() {
        List<OdiTemplateVarNode> varNodes = new ArrayList();
        for(OdiTemplateNode node : children) {
            if(node instanceof OdiTemplateVarNode)
                varNodes.add((OdiTemplateVarNode)node);
        }
        return varNodes;
    }
    
    public List<OdiTemplateVariable> getVariables() {
        List<OdiTemplateVariable> result = new ArrayList<OdiTemplateVariable>();
        List<OdiTemplateVarNode> varNodes = getVarNodes();
        for(OdiTemplateVarNode varNode : varNodes) {
            // Variable nodes with no variable attached are skipped.
            if(varNode.getVar() != null)
                result.add(varNode.getVar());
        }
        return result;
    }

    public void setNextChildAsSeparator() {
        // Only the first call takes effect; later calls keep the index already recorded.
        if(separatorIndex<0)
            separatorIndex = children.size();
    }
    
    public void accept(OdiTemplateNodeVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
}
