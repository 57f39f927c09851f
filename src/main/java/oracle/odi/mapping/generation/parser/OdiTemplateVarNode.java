/*
 * A VAR node of the parse tree that carries the variable it refers to, attached after construction
 * through addVar.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

/**
 * ODI Template VAR node
 * 
 */
public class OdiTemplateVarNode extends OdiTemplateNode {

    private String varName = null;
    private String origVarName = null;
    private String propName = null;
    private ArrayList<String[]> argList = null;
    private ArrayList<String> methodList = null;
    private OdiTemplateVariable var = null;
    private boolean isMethod = false;
    
    public OdiTemplateVarNode() {
        super();
        setNodeType(OdiTemplateNode.VAR);
    }
    
    public ArrayList<OdiTemplateNode> getChildren() {
        return children;
    }

    /**
     * Replaces any variable attached before. Until this is called, getVar returns null, and the
     * list node's getVariables skips such nodes.
     */
    public void addVar(OdiTemplateVariable v) {
        this.var = v;
    }

    public OdiTemplateVariable getVar() {
        return var;
    }
    
    public void accept(OdiTemplateNodeVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
    
}
