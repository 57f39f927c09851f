/*
 * Describes a variable reference parsed from a template: its name, its original name, a property
 * name, an optional flag and a chain of method calls with their arguments. Methods and argument
 * arrays are kept in two parallel lists, built by addMethod and addArgList and matched by
 * position. toString renders the name and call chain back in template syntax.
 */
package oracle.odi.mapping.generation.parser;

import java.util.ArrayList;

public class OdiTemplateVariable {
    private String varName = null;
    private String origVarName = null;
    private String propName = null;
    private ArrayList<String> methodList = null;
    private ArrayList<String[]> argList = null;
    private boolean isMethod = false;
    private boolean isOptional = false;
    
    public OdiTemplateVariable() {
        super();
    }
    
    public void setVarName(String varName) {
        this.varName = varName;
    }
    
    public String getVarName() {
        return this.varName;
    }

    public void setOrigVarName(String varName) {
        this.origVarName = varName;
    }
    
    public String getOrigVarName() {
        return this.origVarName;
    }
    
    public void setPropName(String propName) {
        this.propName = propName;
    }
    
    public String getPropName() {
        return this.propName;
    }
    
    public void addArgList(String[] argList) {
        if(this.argList == null)
            this.argList = new ArrayList<String[]>();
        this.argList.add(argList);
    }
    
    public ArrayList<String[]> getArgList() {
        return argList;
    }

    /**
     * Creates the list on first use and marks the variable as a method call, which is what makes
     * toString print the call chain.
     */
    public void addMethod(String methodName) {
        if(this.methodList == null)
            this.methodList = new ArrayList<String>();
        this.methodList.add(methodName);
        this.isMethod = true;
    }
    
    public ArrayList<String> getMethodList() {
        return methodList;
    }

    public void setIsOptional(boolean value) {
        this.isOptional = value;
    }
    
    public boolean isOptional() {
        return this.isOptional;
    }    

    /**
     * Each method needs an argument array at the same index, added with addArgList, or the lookup
     * throws. For example, name COL, methods upper and trim, and arguments [a, b] and [] give
     * $[COL.upper(a, b).trim()].
     */
    public String toString() {
        String result = "$[";
        result += getVarName(); 
        if(isMethod) {
            int index = 0;
            for(String method:methodList) {
                result += "."+method+"(";
                String[] args = argList.get(index);
                boolean first = true;
                for(String arg:args) {
                    if(!first)
                        result +=", ";
                    result+=arg;
                    first = false;
                }
                result += ")";
                index+=1;
            }
        }
        result +="]";
        return result;
    }


}
