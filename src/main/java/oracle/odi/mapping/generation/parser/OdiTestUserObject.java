/*
 * An object with an ID and a name, readable by property name or by getter.
 */
package oracle.odi.mapping.generation.parser;

public interface OdiTestUserObject extends OdiTemplateObject {

public String getPropertyValue(String propName);
    
    public String getID();
    
    public String getNAME();
    
    public void setID(String id);
    
    public void setName(String name);
}
