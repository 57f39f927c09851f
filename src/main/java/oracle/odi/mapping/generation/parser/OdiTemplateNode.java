/*
 * Base of the template parse tree: each node keeps its children in order, a link to its parent and
 * an integer type code that its subclass constructor sets from the constants below. addChild links
 * both ways, while removeChild only drops the child from the list and leaves the child's parent
 * link in place. Traversal goes through the abstract accept, which subclasses route to the
 * matching visitor method.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

/**
 * Base class for Templates
 * 
 */
public abstract class OdiTemplateNode { 

    public ArrayList<OdiTemplateNode> children = new ArrayList<OdiTemplateNode>();
    public OdiTemplateNode parent;
    public int nodeType;

    public static final int ROOT = 0;
    public static final int TEXT = 1;
    public static final int VAR = 2;
    public static final int IF = 3;
    public static final int ELSIF = 4;
    public static final int ELSE = 5;
    public static final int FOR = 6;
    public static final int CONDITION = 7;
    public static final int COMP = 8;
    public static final int BOOLEAN = 9;
    public static final int INCLUDE = 10;
    public static final int LIST = 11;
    public static final int TEMPLATE = 12;
    
    public OdiTemplateNode() {
    }
    
    public ArrayList<OdiTemplateNode> getChildren() {
        return this.children;
    }
    
    public void addChild(OdiTemplateNode n) {
        children.add(n);
        n.setParent(this);
    }
    
    public void removeChild(OdiTemplateNode n) {
        children.remove(n);
    }
    
    public void setParent(OdiTemplateNode parentNode){
        parent = parentNode;
    }

    public void setNodeType(int nodeType){
        this.nodeType = nodeType;
    }
    
    public int getNodeType() {
        return this.nodeType;
    }
    
    /**
     * Walks up the parent links and returns the nearest template node, counting this node, or null
     * when the chain ends without one.
     */
    public OdiTemplateTemplateNode getParentTemplateNode() {
        if(this instanceof OdiTemplateTemplateNode)
            return (OdiTemplateTemplateNode)this;
        else if(parent!= null)
            return parent.getParentTemplateNode();
        else
            return null;
    }
    
    public abstract void accept(OdiTemplateNodeVisitor expressionVisitor);
    
}
