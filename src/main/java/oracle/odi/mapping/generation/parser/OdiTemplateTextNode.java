/*
 * A TEXT node holding a run of literal template text, which can be set whole or built up piece by
 * piece.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

/**
 * ODI Template TEXT node
 * 
 */
public class OdiTemplateTextNode extends OdiTemplateNode {
    
    private String text;
    
    public OdiTemplateTextNode() {
        super();
        setNodeType(OdiTemplateNode.TEXT);
    }
    
    public ArrayList<OdiTemplateNode> getChildren() {
        return children;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public String getText() {
        return this.text;
    }
    
    public void addText(String pText) {
        // A null text counts as empty, so the first addText("ab") after construction leaves
        // exactly "ab" rather than "nullab".
        if(text == null) 
            text = "";
        text += pText;
    }
    

    public void accept(OdiTemplateNodeVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
    
    @Override
    public String toString() {
        return text;
    }

}
