/*
 * A TEMPLATE node of the parse tree, carrying the template name, base language and technology name
 * given at construction. It also holds default, generic and local override flags that are set
 * after construction. Nodes below it find it through getParentTemplateNode.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateTemplateNode extends OdiTemplateNode {
    String templateName;
    String baseLanguageName;
    String technoName;
    /**
     * All three flags stay false unless their setter is called.
     */
    boolean isDefault = false;
    boolean isGeneric = false;
    boolean isLocalOverride = false;
        
    public OdiTemplateTemplateNode(String templateName, String baseLanguageName, String technoName) {
        super();
        this.templateName = templateName;
        // The text "null" is stored as a real null, so getBaseLanguageName returns null both for
        // that text and for a null argument.
        if("null".equals(baseLanguageName)){
            baseLanguageName = null;
        }
        this.baseLanguageName = baseLanguageName;
        this.technoName = technoName;
        setNodeType(OdiTemplateNode.TEMPLATE);
    }
    
    public String getTemplateName() {
        return this.templateName;
    }
    
    public void setIsGeneric(boolean value) {
        this.isGeneric = value;
    }
    
    public void setIsDefault(boolean value) {
        this.isDefault = value;
    }
    

    public void setIsLocalOverride(boolean value) {
        this.isLocalOverride = value;
    }    

    public boolean isLocalOverride() {
        return this.isLocalOverride;
    }    

    public String getBaseLanguageName() {
        return this.baseLanguageName;
    }    
    
    public String getTechnologyName() {
        return this.technoName;
    }
    
    public boolean isDefault() {
        return this.isDefault;
    }
    
    public boolean isGeneric() {
        return this.isGeneric;
    }
    

    public ArrayList<OdiTemplateNode> getChildren() {
        return children;
    }
    
    public void accept(OdiTemplateNodeVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }
}
